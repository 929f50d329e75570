// Stand-in for Minecraft 1.20.1's class_3300 (intermediary name; the resource manager): only what the
// mod calls. Resources are read from the classpath at assets/<namespace>/<path>; a missing one is
// absent (empty optional, or FileNotFoundException where one is required).
package net.minecraft;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Optional;

public class class_3300 {
    private final ClassLoader loader;

    public class_3300() { this(class_3300.class.getClassLoader()); }

    public class_3300(ClassLoader loader) { this.loader = loader; }

    private static String path(class_2960 id) { return "assets/" + id.method_12836() + "/" + id.method_12832(); }

    public Optional<class_3298> getResource(class_2960 id) {
        String path = path(id);
        URL url = loader.getResource(path);
        if (url == null) return Optional.empty();
        // Every resource reports the fixed pack name "classpath", where the game reports the pack
        // the file came from.
        return Optional.of(new class_3298("classpath", () -> {
            InputStream in = loader.getResourceAsStream(path);
            if (in == null) throw new FileNotFoundException(id.toString());
            return in;
        }));
    }

    public class_3298 getResourceOrThrow(class_2960 id) throws FileNotFoundException {
        return getResource(id).orElseThrow(() -> new FileNotFoundException(id.toString()));
    }

    public InputStream open(class_2960 id) throws IOException {
        return getResourceOrThrow(id).method_14482();
    }
}

// Stand-in for Minecraft 1.20.1's class_1060 (intermediary name; the texture manager): only what the
// mod calls. Registered textures by id; an unregistered id is loaded from the classpath as an image
// texture when it exists there, else it is the missing texture.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class class_1060 {
    private final class_3300 resources;
    private final Map<class_2960, class_1044> textures = new HashMap<>();
    private final Map<String, Integer> dynamicIds = new HashMap<>();
    private class_1043 missing;

    public class_1060(class_3300 resources) { this.resources = resources; }

    public void method_4616(class_2960 id, class_1044 texture) {
        class_1044 old = textures.put(id, texture);
        if (old != null && old != texture) old.close();
    }

    /** Registers a texture under a fresh dynamic id made from the prefix. */
    public class_2960 method_4617(String prefix, class_1043 texture) {
        int n = dynamicIds.merge(prefix, 1, Integer::sum);
        class_2960 id = new class_2960("minecraft", "dynamic/" + prefix + "_" + n);
        method_4616(id, texture);
        return id;
    }

    public class_1044 method_4619(class_2960 id) {
        class_1044 texture = textures.get(id);
        if (texture != null) return texture;
        try (InputStream in = resources.open(id)) {
            // This builds an image texture straight from the opened resource. Minecraft instead
            // registers a resource texture that reads the image through the resource manager.
            texture = new class_1043(class_1011.method_4309(in));
        } catch (IOException e) {
            texture = missing();
        }
        textures.put(id, texture);
        return texture;
    }

    public void method_4615(class_2960 id) {
        class_1044 texture = textures.remove(id);
        if (texture != null && texture != missing) texture.close();
    }

    public boolean has(class_2960 id) { return textures.containsKey(id); }

    private class_1043 missing() {
        if (missing == null) missing = new class_1043(class_1047.image());
        return missing;
    }
}

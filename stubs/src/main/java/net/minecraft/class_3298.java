// Stand-in for Minecraft 1.20.1's class_3298 (intermediary name; one resource): only what the mod
// reaches.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;

public class class_3298 {
    /** Opens the resource's bytes. */
    @FunctionalInterface
    public interface Opener { InputStream open() throws IOException; }

    private final String packName;
    private final Opener opener;

    public class_3298(String packName, Opener opener) {
        this.packName = packName;
        this.opener = opener;
    }

    public InputStream method_14482() throws IOException { return opener.open(); }

    public String packName() { return packName; }
}

// Stand-in for Minecraft 1.20.1's class_7764 (intermediary name; a sprite's pixels): only what the mod
// calls.
package net.minecraft;

public class class_7764 {
    private final class_2960 id;
    private final class_1011 image;

    public class_7764(class_2960 id, class_1011 image) {
        this.id = id;
        this.image = image;
    }

    public class_2960 method_45816() { return id; }

    /**
     * Returns the whole image's width here; in the game this is one animation frame's width.
     */
    public int method_45807() { return image.method_4307(); }

    public int method_45815() { return image.method_4323(); }

    /** Whether a pixel of a frame is fully transparent. */
    public boolean method_45810(int frame, int x, int y) { return (image.method_4315(x, y) >>> 24) == 0; }

    public class_1011 getOriginalImage() { return image; }
}

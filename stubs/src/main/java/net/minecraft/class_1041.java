// Stand-in for Minecraft 1.20.1's class_1041 (intermediary name; the game window): only what the mod
// reaches. A size and a GUI scale; there is no real window.
package net.minecraft;

/**
 * GUI sizes are worked out from the current size on every call here. Minecraft instead stores them
 * when the scale factor is set.
 */
public class class_1041 {
    private int width, height;
    private double scaleFactor;

    public class_1041(int width, int height, double scaleFactor) {
        this.width = width;
        this.height = height;
        this.scaleFactor = scaleFactor;
    }

    /** Window handle: none. */
    public long method_4490() { return 0L; }

    public int framebufferWidth() { return width; }

    public int framebufferHeight() { return height; }

    public double method_4495() { return scaleFactor; }

    /** Width in GUI units. */
    public int method_4486() { return (int) Math.ceil(width / scaleFactor); }

    /** Height in GUI units. */
    public int method_4502() { return (int) Math.ceil(height / scaleFactor); }

    public void resize(int width, int height, double scaleFactor) {
        this.width = width;
        this.height = height;
        this.scaleFactor = scaleFactor;
    }
}

// Stand-in for Minecraft 1.20.1's class_8002 (intermediary name; the tooltip background): only what the
// mod calls. Draws the background as fills into the draw context.
package net.minecraft;

public class class_8002 {
    private class_8002() {}

    /**
     * The z argument is ignored here, and the purple gradient border that the game draws inside
     * the background is left out.
     */
    public static void method_47946(class_332 context, int x, int y, int width, int height, int z) {
        context.method_25296(x - 3, y - 4, x + width + 3, y - 3, 0xF0100010, 0xF0100010);
        context.method_25296(x - 3, y + height + 3, x + width + 3, y + height + 4, 0xF0100010, 0xF0100010);
        context.method_25296(x - 3, y - 3, x + width + 3, y + height + 3, 0xF0100010, 0xF0100010);
        context.method_25296(x - 4, y - 3, x - 3, y + height + 3, 0xF0100010, 0xF0100010);
        context.method_25296(x + width + 3, y - 3, x + width + 4, y + height + 3, 0xF0100010, 0xF0100010);
    }
}

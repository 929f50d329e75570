// Stand-in for Minecraft 1.20.1's class_1163 (intermediary name; biome tint colours): only what the mod
// calls. One water colour everywhere (the plains water).
package net.minecraft;

public class class_1163 {
    private static final int WATER = 0x3F76E4;

    private class_1163() {}

    /** Water colour at a position. */
    public static int method_4961(class_1922 world, class_2338 pos) { return WATER; }
}

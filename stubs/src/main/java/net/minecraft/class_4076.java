// Stand-in for Minecraft 1.20.1's class_4076 (intermediary name; a 16x16x16 chunk section's position): only what the mod calls.
package net.minecraft;

public class class_4076 {
    private class_4076() {}

    /** Block coordinate to section coordinate. */
    public static int method_18675(int block) { return block >> 4; }

    /** Section x, y, z packed as 22, 20 and 22 bits. */
    public static long method_33706(class_2338 pos) {
        return method_18685(method_18675(pos.method_10263()), method_18675(pos.method_10264()), method_18675(pos.method_10260()));
    }
    public static long method_18685(int x, int y, int z) {
        return ((long) x & 0x3FFFFFL) << 42 | ((long) y & 0xFFFFFL) | ((long) z & 0x3FFFFFL) << 20;
    }
    public static int method_18686(long p) { return (int) (p << 0 >> 42); }
    public static int method_18689(long p) { return (int) (p << 44 >> 44); }
    public static int method_18690(long p) { return (int) (p << 22 >> 42); }
}

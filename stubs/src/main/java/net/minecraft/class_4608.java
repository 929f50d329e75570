// Stand-in for Minecraft 1.20.1's class_4608 (intermediary name; the overlay texture): only what the
// mod calls.
package net.minecraft;

public class class_4608 {
    /** Packed overlay coordinates for "no overlay" (u 0, v 10). */
    public static final int field_21444 = pack(0, 10);

    private static int pack(int u, int v) { return u | v << 16; }

    private class_4608() {}
}

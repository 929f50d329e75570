// Stand-in for Minecraft 1.20.1's class_3620 (intermediary name; a block's map colour): only what the mod calls.
package net.minecraft;

public final class class_3620 {
    public static final class_3620 field_16008 = new class_3620(0, 0x000000);  // clear (no colour)
    public static final class_3620 field_15999 = new class_3620(1, 0x7FB238);
    public static final class_3620 field_15997 = new class_3620(2, 0x6E8A2A);
    public static final class_3620 field_16004 = new class_3620(3, 0x007C00);
    public static final class_3620 field_16000 = new class_3620(4, 0x976D4D);
    public static final class_3620 field_16023 = new class_3620(5, 0x707070);
    public static final class_3620 field_16005 = new class_3620(6, 0xA7A7A7);
    public static final class_3620 field_15995 = new class_3620(7, 0x58A03A);
    /**
     * Indices here run 0 to 9; in the game water's index is 12 and wood's 13.
     */
    public static final class_3620 field_16019 = new class_3620(8, 0x4040FF);   // water
    public static final class_3620 field_16002 = new class_3620(9, 0x8F7748);   // wood

    public final int field_16021;  // index
    public final int field_16011;  // RGB colour, 0 for none

    private class_3620(int id, int color) { this.field_16021 = id; this.field_16011 = color; }
}

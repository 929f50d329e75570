// Stand-in for Minecraft 1.20.1's class_1047 (intermediary name; the missing sprite): only what the mod
// calls. A 16x16 magenta and black checker.
package net.minecraft;

public class class_1047 {
    private static final class_2960 ID = new class_2960("minecraft", "missingno");

    private class_1047() {}

    public static class_2960 method_4539() { return ID; }

    /** The checker image. */
    static class_1011 image() {
        class_1011 img = new class_1011(16, 16, false);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) img.method_4305(x, y, (x < 8) ^ (y < 8) ? 0xFFF800F8 : 0xFF000000);
        }
        return img;
    }
}

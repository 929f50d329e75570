// Stand-in for Minecraft 1.20.1's class_765 (intermediary name; the lightmap): only what the mod calls.
// Packed light: block light in the low word, sky light in the high word (each level times 16).
package net.minecraft;

public class class_765 {
    private class_765() {}

    public static int method_23687(int blockLight, int skyLight) { return blockLight << 4 | skyLight << 20; }

    public static int method_24186(int packedLight) { return packedLight >> 4 & 0xFFFF; }

    public static int method_24187(int packedLight) { return packedLight >> 20 & 0xFFFF; }
}

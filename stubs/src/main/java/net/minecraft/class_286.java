// Stand-in for Minecraft 1.20.1's class_286 (intermediary name; draws finished buffers): only what the
// mod calls. Nothing is drawn; draws and vertices are counted.
package net.minecraft;

public class class_286 {
    private static long draws, vertices;

    private class_286() {}

    public static void method_43433(class_287.class_7433 built) {
        // The batch is neither uploaded nor released, unlike Minecraft.
        draws++;
        vertices += built.vertexCount();
    }

    public static long draws() { return draws; }
    public static long vertices() { return vertices; }
}

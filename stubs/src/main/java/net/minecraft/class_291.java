// Stand-in for Minecraft 1.20.1's class_291 (intermediary name; a vertex buffer object): only what
// the mod calls. Keeps the uploaded batch and counts draws; nothing reaches the GPU.
package net.minecraft;

import org.joml.Matrix4f;

public class class_291 implements AutoCloseable {
    private static class_291 bound;
    private final class_8555 usage;
    private class_287.class_7433 uploaded;
    private int draws;
    private boolean closed;

    public class_291(class_8555 usage) { this.usage = usage; }

    /** Usage hints. */
    public enum class_8555 { field_44794 } // dynamic

    public void method_1353() { bound = this; }

    public static void method_1354() { bound = null; }

    public void method_1352(class_287.class_7433 built) {
        // Throws when closed and keeps the batch; Minecraft returns quietly when closed and
        // releases the batch after uploading.
        if (closed) throw new IllegalStateException("closed vertex buffer");
        uploaded = built;
    }

    /** Draws with the given matrices and shader: counted only. */
    public void method_34427(Matrix4f modelView, Matrix4f projection, class_5944 shader) {
        if (uploaded != null) draws++;
    }

    public int vertexCount() { return uploaded == null ? 0 : uploaded.vertexCount(); }
    public int draws() { return draws; }
    public static class_291 bound() { return bound; }

    @Override public void close() { closed = true; uploaded = null; }
}

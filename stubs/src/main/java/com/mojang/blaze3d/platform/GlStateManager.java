// Stand-in for Mojang's blaze3d GlStateManager: only what the mod calls. Nothing reaches OpenGL;
// framebuffer names are handed out from a counter and bindings are only remembered.
package com.mojang.blaze3d.platform;

public final class GlStateManager {
    private static int nextFramebuffer = 1;
    private static int readFramebuffer, drawFramebuffer;
    private static int blits;

    private GlStateManager() {}

    /** Source blend factors. */
    public enum class_4535 { ZERO, ONE, SRC_ALPHA, ONE_MINUS_SRC_ALPHA, SRC_COLOR, ONE_MINUS_SRC_COLOR, DST_ALPHA, ONE_MINUS_DST_ALPHA, DST_COLOR, ONE_MINUS_DST_COLOR }

    /** Destination blend factors. */
    public enum class_4534 { ZERO, ONE, SRC_ALPHA, ONE_MINUS_SRC_ALPHA, SRC_COLOR, ONE_MINUS_SRC_COLOR, DST_ALPHA, ONE_MINUS_DST_ALPHA, DST_COLOR, ONE_MINUS_DST_COLOR }

    public static int glGenFramebuffers() {
        return nextFramebuffer++;
    }

    /** Remembers the binding (0x8CA8 read, 0x8CA9 draw, 0x8D40 both). */
    public static void _glBindFramebuffer(int target, int framebuffer) {
        if (target == 0x8CA8 || target == 0x8D40) readFramebuffer = framebuffer;
        if (target == 0x8CA9 || target == 0x8D40) drawFramebuffer = framebuffer;
    }

    /**
     * Ignores every argument and only counts the call; the real method passes them on to
     * glBlitFramebuffer.
     */
    public static void _glBlitFrameBuffer(int srcX0, int srcY0, int srcX1, int srcY1, int dstX0, int dstY0,
                                          int dstX1, int dstY1, int mask, int filter) {
        blits++;
    }

    public static int readFramebuffer() { return readFramebuffer; }
    public static int drawFramebuffer() { return drawFramebuffer; }
    public static int blits() { return blits; }
}

// Stand-in for Minecraft 1.20.1's class_1044 (intermediary name; a texture): only what the mod reaches.
// Texture names come from a counter; binding and filtering are remembered, not sent to OpenGL.
package net.minecraft;

public abstract class class_1044 implements AutoCloseable {
    private static int nextId = 1;
    private static int bound;

    private int glId = -1;
    protected boolean blur;
    protected boolean mipmap;

    public void method_4527(boolean blur, boolean mipmap) {
        this.blur = blur;
        this.mipmap = mipmap;
    }

    public int method_4624() {
        if (glId == -1) glId = nextId++;
        return glId;
    }

    public void clearGlId() { glId = -1; }

    protected void method_23207() { bound = method_4624(); }

    public static int bound() { return bound; }

    public boolean blur() { return blur; }

    @Override
    public void close() { clearGlId(); }
}

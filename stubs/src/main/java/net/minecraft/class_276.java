// Stand-in for Minecraft 1.20.1's class_276 (intermediary name; a framebuffer): only what the mod
// calls. Sizes and attachment names are bookkeeping only; nothing reaches OpenGL.
package net.minecraft;

public abstract class class_276 {
    private static int nextName = 1;
    private static class_276 writing;

    public int field_1482; // width
    public int field_1481; // height
    public int field_1476;  // framebuffer name
    public final boolean useDepth;
    protected int colorAttachment;
    protected int depthAttachment;
    private boolean stencil;
    private int filter;
    private int depthCopies;

    protected class_276(boolean useDepth) {
        this.useDepth = useDepth;
        this.field_1476 = -1;
    }

    /** (Re)allocates the attachments for a size. */
    public void method_1234(int width, int height, boolean onMac) {
        method_1238();
        field_1482 = width;
        field_1481 = height;
        field_1476 = nextName++;
        colorAttachment = nextName++;
        depthAttachment = useDepth ? nextName++ : -1;
    }

    /** Frees the attachments. */
    public void method_1238() {
        if (writing == this) writing = null;
        field_1476 = -1;
        colorAttachment = -1;
        depthAttachment = -1;
    }

    public void method_1232(int filter) { this.filter = filter; }

    /** Makes this the framebuffer being written. */
    public void method_1235(boolean setViewport) { writing = this; }

    /** Copies the depth of another framebuffer into this one. */
    public void method_29329(class_276 other) {
        // Skipped when either lacks depth; Minecraft blits the depth regardless.
        if (!useDepth || !other.useDepth) return;
        depthCopies++;
    }

    public int method_30277() { return colorAttachment; }

    public int method_30278() { return depthAttachment; }

    public boolean isStencilEnabled() { return stencil; }

    public void enableStencil() { stencil = true; }

    public static class_276 writing() { return writing; }
    public int depthCopies() { return depthCopies; }
}

// Stand-in for Minecraft 1.20.1's class_6367 (intermediary name; a plain framebuffer): only what the
// mod calls.
package net.minecraft;

public class class_6367 extends class_276 {
    public class_6367(int width, int height, boolean useDepth, boolean onMac) {
        super(useDepth);
        method_1234(width, height, onMac);
    }
}

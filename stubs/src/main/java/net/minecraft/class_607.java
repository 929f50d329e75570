// Stand-in for Minecraft 1.20.1's class_607 (intermediary name; a skull/head model): only what the mod
// calls.
package net.minecraft;

public class class_607 {
    protected final class_630 root;
    protected final class_630 head;

    public class_607(class_630 root) {
        this.root = root;
        this.head = root.method_32086("head");
    }

    /** Turns the head (degrees). */
    public void method_2821(float animationProgress, float yaw, float pitch) {
        head.field_3675 = yaw * ((float) Math.PI / 180f);
        head.field_3654 = pitch * ((float) Math.PI / 180f);
        if (root.hasChild("hat")) root.method_32086("hat").method_17138(head);
    }

    public void method_2828(class_4587 matrices, class_4588 vertices, int light, int overlay,
                           float red, float green, float blue, float alpha) {
        root.method_22699(matrices, vertices, light, overlay, red, green, blue, alpha);
    }
}

// Stand-in for Minecraft 1.20.1's class_1059 (intermediary name; a sprite atlas): only what the mod
// calls. Nothing is stitched here, so every sprite asked for is the missing sprite.
package net.minecraft;

public class class_1059 extends class_1044 {
    /** The block atlas. */
    public static final class_2960 field_5275 = new class_2960("minecraft", "textures/atlas/blocks.png");

    private final class_2960 id;
    private class_1058 missing;

    public class_1059(class_2960 id) { this.id = id; }

    public class_2960 id() { return id; }

    public class_1058 method_4608(class_2960 spriteId) {
        if (missing == null) {
            missing = new class_1058(id, new class_7764(class_1047.method_4539(), class_1047.image()), 0f, 1f, 0f, 1f);
        }
        return missing;
    }
}

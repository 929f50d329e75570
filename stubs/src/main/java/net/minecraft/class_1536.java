// Stand-in for Minecraft 1.20.1's class_1536 (intermediary name; a fishing bobber): only what the mod calls.
package net.minecraft;

public class class_1536 extends class_1676 {
    public class_1536(class_1299<? extends class_1536> type, class_1937 world) {
        super(type, world);
    }
}

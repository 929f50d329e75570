// Stand-in for Minecraft 1.20.1's class_1606 (intermediary name; a shulker): only what the mod calls.
package net.minecraft;

public class class_1606 extends class_1588 {
    public class_1606(class_1299<? extends class_1606> type, class_1937 world) {
        super(type, world);
    }
}

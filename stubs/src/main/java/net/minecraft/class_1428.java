// Stand-in for Minecraft 1.20.1's class_1428 (intermediary name; a chicken): only what the mod calls.
package net.minecraft;

public abstract class class_1428 extends class_1429 {
    protected class_1428(class_1299<? extends class_1428> type, class_1937 world) {
        super(type, world);
    }
}

// Stand-in for Minecraft 1.20.1's class_1433 (intermediary name; a dolphin): only what the mod calls.
package net.minecraft;

public abstract class class_1433 extends class_1314 {
    protected class_1433(class_1299<? extends class_1433> type, class_1937 world) {
        super(type, world);
    }
}

// Stand-in for Minecraft 1.20.1's class_1496 (intermediary name; the horse base): only what the mod calls.
package net.minecraft;

public abstract class class_1496 extends class_1429 {
    protected class_1496(class_1299<? extends class_1496> type, class_1937 world) {
        super(type, world);
    }
}

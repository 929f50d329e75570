// Stand-in for Minecraft 1.20.1's class_1429 (intermediary name; an animal): only what the mod calls.
package net.minecraft;

public abstract class class_1429 extends class_1296 {
    protected class_1429(class_1299<? extends class_1429> type, class_1937 world) {
        super(type, world);
    }

    public boolean method_6481(class_1799 stack) { return false; }
}

// Stand-in for Minecraft 1.20.1's class_1543 (intermediary name; an illager): only what the mod calls.
package net.minecraft;

public abstract class class_1543 extends class_1588 {
    protected class_1543(class_1299<? extends class_1543> type, class_1937 world) {
        super(type, world);
    }
}

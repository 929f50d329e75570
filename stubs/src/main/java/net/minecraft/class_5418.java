// Stand-in for Minecraft 1.20.1's class_5418 (intermediary name; a piglin-like mob): only what the mod calls.
package net.minecraft;

public abstract class class_5418 extends class_1588 {
    protected class_5418(class_1299<? extends class_5418> type, class_1937 world) {
        super(type, world);
    }
}

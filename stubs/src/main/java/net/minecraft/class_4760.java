// Stand-in for Minecraft 1.20.1's class_4760 (intermediary name; the base of piglins): only what the mod
// calls.
package net.minecraft;

public abstract class class_4760 extends class_1588 {
    protected class_4760(class_1299<? extends class_4760> type, class_1937 world) {
        super(type, world);
    }
}

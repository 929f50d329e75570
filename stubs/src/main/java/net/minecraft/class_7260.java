// Stand-in for Minecraft 1.20.1's class_7260 (intermediary name; a large blind hostile mob): only what the mod calls.
package net.minecraft;

public abstract class class_7260 extends class_1588 {
    protected class_7260(class_1299<? extends class_7260> type, class_1937 level) {
        super(type, level);
    }
}

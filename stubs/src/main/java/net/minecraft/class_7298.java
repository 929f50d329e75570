// Stand-in for Minecraft 1.20.1's class_7298 (intermediary name; a living entity of a kind the mod tests for): only what the mod calls.
package net.minecraft;

public abstract class class_7298 extends class_1309 {
    protected class_7298(class_1299<? extends class_7298> type, class_1937 level) {
        super(type, level);
    }
}

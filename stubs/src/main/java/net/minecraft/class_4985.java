// Stand-in for Minecraft 1.20.1's class_4985 (intermediary name; a mob of a kind the mod tests for): only what the mod calls.
package net.minecraft;

public abstract class class_4985 extends class_1588 {
    protected class_4985(class_1299<? extends class_4985> type, class_1937 level) {
        super(type, level);
    }
}

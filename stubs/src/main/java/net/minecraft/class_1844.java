// Stand-in for Minecraft 1.20.1's class_1844 (intermediary name; potion tags on item stacks): only what the mod calls.
package net.minecraft;

public final class class_1844 {
    private class_1844() {}

    /** Writes the potion's name into the stack's "Potion" tag. */
    public static class_1799 method_8061(class_1799 stack, class_1842 potion) {
        // Always writes "minecraft:" plus the name; the game writes the potion's registry id and
        // removes the tag for the empty potion.
        stack.method_7948().method_10582("Potion", "minecraft:" + potion.method_8051());
        return stack;
    }
}

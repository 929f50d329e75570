// Stand-in for Minecraft 1.20.1's class_1264 (intermediary name; drops item stacks into the world): only what the mod calls.
package net.minecraft;

public class class_1264 {
    /** Drops the stack as an item entity at the given point. */
    public static void method_5449(class_1937 world, double x, double y, double z, class_1799 stack) {
        if (stack == null || stack.method_7960()) return;
        // Here one copy is dropped and the stack is left as it was. Minecraft splits the stack
        // into scattered entities.
        class_1542 item = new class_1542(world, x, y, z, stack.method_7972());
        world.method_8649(item);
    }
}

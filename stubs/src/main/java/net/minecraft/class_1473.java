// Stand-in for Minecraft 1.20.1's class_1473 (intermediary name; a snow golem): only what the mod calls.
package net.minecraft;

public class class_1473 extends class_1427 {
    public class_1473(class_1299<? extends class_1473> type, class_1937 world) {
        super(type, world);
    }
}

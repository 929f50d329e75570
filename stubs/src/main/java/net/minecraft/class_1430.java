// Stand-in for Minecraft 1.20.1's class_1430 (intermediary name; a chicken): only what the mod calls.
package net.minecraft;

public class class_1430 extends class_1429 {
    public class_1430(class_1299<? extends class_1430> type, class_1937 world) {
        super(type, world);
    }
}

// Stand-in for Minecraft 1.20.1's class_1550 (intermediary name; a hostile mob): only what the mod calls.
package net.minecraft;

public class class_1550 extends class_1588 {
    public class_1550(class_1299<? extends class_1550> type, class_1937 world) {
        super(type, world);
    }
}

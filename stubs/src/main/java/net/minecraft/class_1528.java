// Stand-in for Minecraft 1.20.1's class_1528 (intermediary name; a wither): only what the mod calls.
package net.minecraft;

public class class_1528 extends class_1588 {
    public class_1528(class_1299<? extends class_1528> type, class_1937 world) {
        super(type, world);
    }
}

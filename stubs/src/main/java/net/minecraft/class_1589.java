// Stand-in for Minecraft 1.20.1's class_1589 (intermediary name; a hostile mob): only what the mod calls.
package net.minecraft;

public class class_1589 extends class_1588 {
    public class_1589(class_1299<? extends class_1589> type, class_1937 world) {
        super(type, world);
    }
}

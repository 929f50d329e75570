// Stand-in for Minecraft 1.20.1's class_1564 (intermediary name; an evoker): only what the mod calls.
package net.minecraft;

public class class_1564 extends class_1588 {
    public class_1564(class_1299<? extends class_1564> type, class_1937 world) {
        super(type, world);
    }
}

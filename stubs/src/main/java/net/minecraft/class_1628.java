// Stand-in for Minecraft 1.20.1's class_1628 (intermediary name; a spider): only what the mod calls.
package net.minecraft;

public class class_1628 extends class_1588 {
    public class_1628(class_1299<? extends class_1628> type, class_1937 world) {
        super(type, world);
    }
}

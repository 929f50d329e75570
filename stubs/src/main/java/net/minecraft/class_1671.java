// Stand-in for Minecraft 1.20.1's class_1671 (intermediary name; a firework rocket): only what the mod calls.
package net.minecraft;

public class class_1671 extends class_1676 {
    public class_1671(class_1299<? extends class_1671> type, class_1937 world) {
        super(type, world);
    }
}

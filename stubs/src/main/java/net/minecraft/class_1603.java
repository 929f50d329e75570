// Stand-in for Minecraft 1.20.1's class_1603 (intermediary name; a shulker): only what the mod calls.
package net.minecraft;

public class class_1603 extends class_1427 implements class_1569 {
    public class_1603(class_1299<? extends class_1603> type, class_1937 world) {
        super(type, world);
    }
}

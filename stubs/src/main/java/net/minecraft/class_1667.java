// Stand-in for Minecraft 1.20.1's class_1667 (intermediary name; an arrow): only what the mod calls.
package net.minecraft;

public class class_1667 extends class_1665 {
    public class_1667(class_1299<? extends class_1667> type, class_1937 world) {
        super(type, world);
    }
}

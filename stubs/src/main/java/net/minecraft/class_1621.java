// Stand-in for Minecraft 1.20.1's class_1621 (intermediary name; a slime): only what the mod calls.
package net.minecraft;

public class class_1621 extends class_1308 implements class_1569 {
    public class_1621(class_1299<? extends class_1621> type, class_1937 world) {
        super(type, world);
    }
}

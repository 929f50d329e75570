// Stand-in for Minecraft 1.20.1's class_1593 (intermediary name; a phantom): only what the mod calls.
package net.minecraft;

public class class_1593 extends class_1308 implements class_1569 {
    public class_1593(class_1299<? extends class_1593> type, class_1937 world) {
        super(type, world);
    }
}

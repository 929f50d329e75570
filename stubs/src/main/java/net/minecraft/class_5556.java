// Stand-in for Minecraft 1.20.1's class_5556 (intermediary name; a block with a level): only what the mod calls.
package net.minecraft;

public class class_5556 extends class_2248 {
    public static final class_2758 field_27206 = class_2758.method_11867("level", 1, 3);

    public class_5556(class_4970.class_2251 settings) {
        super(settings);
    }
}

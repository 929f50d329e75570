// Stand-in for Minecraft 1.20.1's class_6089 (intermediary name; a light block): only what the mod calls.
package net.minecraft;

public class class_6089 extends class_2248 {
    public static final class_2758 field_31187 = class_2758.method_11867("level", 0, 15);

    public class_6089(class_4970.class_2251 settings) {
        super(settings);
    }
}

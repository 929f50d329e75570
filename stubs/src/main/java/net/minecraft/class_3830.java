// Stand-in for Minecraft 1.20.1's class_3830 (intermediary name; the sweet berry bush): only what the mod calls.
package net.minecraft;

public class class_3830 extends class_2248 {
    public static final class_2758 field_17000 = class_2758.method_11867("age", 0, 3);

    public class_3830(class_4970.class_2251 settings) {
        super(settings);
    }
}

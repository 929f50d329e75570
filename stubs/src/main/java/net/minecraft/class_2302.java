// Stand-in for Minecraft 1.20.1's class_2302 (intermediary name; a crop block): only what the mod calls.
package net.minecraft;

public class class_2302 extends class_2248 {
    public static final class_2758 field_10835 = class_2758.method_11867("age", 0, 7);

    public class_2302(class_4970.class_2251 settings) {
        super(settings);
    }

    public boolean method_9825(class_2680 state) {
        return state.method_11654(field_10835) >= 7;
    }
}

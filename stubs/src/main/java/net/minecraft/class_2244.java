// Stand-in for Minecraft 1.20.1's class_2244 (intermediary name; a bed block): only what the mod calls.
package net.minecraft;

public class class_2244 extends class_2248 {
    public static final class_2753 field_11177 = class_2741.field_12481; // facing
    public static final class_2754<class_2742> field_9967 = class_2754.method_11850("part", class_2742.class); // head or foot

    public class_2244(class_4970.class_2251 settings) {
        super(settings);
    }
}

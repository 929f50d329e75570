// Stand-in for Minecraft 1.20.1's class_2399 (intermediary name; a ladder block): only what the mod calls.
package net.minecraft;

public class class_2399 extends class_2248 {
    public static final class_2753 field_11253 = class_2741.field_12481; // facing

    public class_2399(class_4970.class_2251 settings) {
        super(settings);
    }
}

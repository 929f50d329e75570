// Stand-in for Minecraft 1.20.1's class_3715 (intermediary name; a block facing sideways): only what the mod calls.
package net.minecraft;

public class class_3715 extends class_2248 {
    public static final class_2753 field_16404 = class_2741.field_12481; // facing

    public class_3715(class_4970.class_2251 settings) {
        super(settings);
    }
}

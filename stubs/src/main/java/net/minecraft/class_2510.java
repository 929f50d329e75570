// Stand-in for Minecraft 1.20.1's class_2510 (intermediary name; a stairs block): only what the mod calls.
package net.minecraft;

public class class_2510 extends class_2248 {
    public static final class_2753 field_11571 = class_2741.field_12481;

    public class_2510(class_4970.class_2251 settings) { super(settings); }
}

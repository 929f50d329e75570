// Stand-in for Minecraft 1.20.1's class_2533 (intermediary name; a switch block that is on or off (e.g. a lever)): only what the mod calls.
package net.minecraft;

public class class_2533 extends class_2248 {
    public static final class_2746 field_11631 = class_2741.field_12484;

    public class_2533(class_4970.class_2251 settings) { super(settings); }
}

// Stand-in for Minecraft 1.20.1's class_2453 (intermediary name; a lamp block): only what the mod calls.
package net.minecraft;

public class class_2453 extends class_2248 {
    public static final class_2746 field_11413 = class_2741.field_12548; // lit

    public class_2453(class_4970.class_2251 settings) {
        super(settings);
    }
}

// Stand-in for Minecraft 1.20.1's class_2397 (intermediary name; a leaves block): only what the mod calls.
package net.minecraft;

public class class_2397 extends class_2248 {
    public static final class_2746 field_11200 = class_2746.method_11825("persistent");

    public class_2397(class_4970.class_2251 settings) {
        super(settings);
    }
}

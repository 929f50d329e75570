// Stand-in for Minecraft 1.20.1's class_2349 (intermediary name; a fence gate block): only what the mod calls.
package net.minecraft;

public class class_2349 extends class_2248 {
    public static final class_2746 field_11026 = class_2746.method_11825("open");

    public class_2349(class_4970.class_2251 settings) {
        super(settings);
    }
}

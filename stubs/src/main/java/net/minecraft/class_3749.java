// Stand-in for Minecraft 1.20.1's class_3749 (intermediary name; a block with a hanging state): only what the mod calls.
package net.minecraft;

public class class_3749 extends class_2248 {
    public static final class_2746 field_16545 = class_2746.method_11825("hanging");

    public class_3749(class_4970.class_2251 settings) {
        super(settings);
    }
}

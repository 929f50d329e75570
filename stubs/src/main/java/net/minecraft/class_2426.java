// Stand-in for Minecraft 1.20.1's class_2426 (intermediary name; a block facing any way): only what the mod calls.
package net.minecraft;

/**
 * Concrete here, while Minecraft's block that faces any way is abstract.
 */
public class class_2426 extends class_2248 {
    public static final class_2753 field_10927 = class_2753.of("facing", class_2350.field_11033, class_2350.field_11036, class_2350.field_11043, class_2350.field_11035, class_2350.field_11039, class_2350.field_11034);

    public class_2426(class_4970.class_2251 settings) {
        super(settings);
    }
}

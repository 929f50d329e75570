// Stand-in for Minecraft 1.20.1's class_2741 (intermediary name; the shared block properties): only what the mod calls.
package net.minecraft;

public final class class_2741 {
    private class_2741() {}

    public static final class_2746 field_12548 = class_2746.method_11825("lit");
    public static final class_2746 field_12508 = class_2746.method_11825("waterlogged");
    public static final class_2746 field_12484 = class_2746.method_11825("powered");
    public static final class_2753 field_12481 = class_2753.of("facing", class_2350.field_11043, class_2350.field_11035, class_2350.field_11039, class_2350.field_11034);
}

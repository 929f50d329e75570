// Stand-in for Minecraft 1.20.1's class_290 (intermediary name; the standard vertex formats): only
// what the mod calls.
package net.minecraft;

import java.util.List;

public class class_290 {
    /** Position, texture, colour. */
    public static final class_293 field_1575 = new class_293("position_tex_color", List.of("Position", "UV0", "Color"), 24);
    /** Position, colour. */
    public static final class_293 field_1576 = new class_293("position_color", List.of("Position", "Color"), 16);
    /** Entity: position, colour, texture, overlay, light, normal. */
    public static final class_293 field_1580 = new class_293("new_entity", List.of("Position", "Color", "UV0", "UV1", "UV2", "Normal"), 36);
    /** Position only. */
    public static final class_293 field_1592 = new class_293("position", List.of("Position"), 12);
    /** Particle: position, texture, colour, light. */
    public static final class_293 field_20887 = new class_293("particle", List.of("Position", "UV0", "Color", "UV2"), 28);

    private class_290() {}
}

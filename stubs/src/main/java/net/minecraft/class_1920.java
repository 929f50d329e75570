// Stand-in for Minecraft 1.20.1's class_1920 (intermediary name; a block view used for rendering): only
// what the mod calls.
package net.minecraft;

public interface class_1920 extends class_1922 {
    /** Face shading: full on top, darker on the sides and bottom (all full when unshaded). */
    default float method_24852(class_2350 direction, boolean shaded) {
        // Values are fixed; the game's client level returns 0.9 for unshaded, up and down faces in
        // darkened dimensions.
        if (!shaded) return 1.0f;
        return switch (direction) {
            case field_11033 -> 0.5f;
            case field_11036 -> 1.0f;
            case field_11043, field_11035 -> 0.8f;
            case field_11039, field_11034 -> 0.6f;
        };
    }
}

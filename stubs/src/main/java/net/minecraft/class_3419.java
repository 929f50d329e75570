// Stand-in for Minecraft 1.20.1's class_3419 (intermediary name; the sound categories with their own volume): only what the mod calls.
package net.minecraft;

/**
 * Lacks the game's master, ambient and voice categories.
 */
public enum class_3419 {
    field_15253("music"),
    field_15247("record"),
    field_15252("weather"),
    field_15245("block"),
    field_15251("hostile"),
    field_15254("neutral"),
    field_15248("player");

    private final String name;

    class_3419(String name) { this.name = name; }

    public String method_14840() { return name; }
}

// Stand-in for Minecraft 1.20.1's class_1934 (intermediary name; a game mode): only what the mod calls.
package net.minecraft;

public enum class_1934 {
    field_9215, // survival
    field_9220, // creative
    field_9216, // adventure
    field_9219; // spectator

    /** Adventure and spectator players cannot break blocks freely. */
    public boolean method_8387() { return this == field_9216 || this == field_9219; }

    public boolean method_8386() { return this == field_9220; }
}

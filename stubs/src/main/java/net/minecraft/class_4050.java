// Stand-in for Minecraft 1.20.1's class_4050 (intermediary name; an entity pose): only what the mod calls.
package net.minecraft;

/**
 * Holds only seven constants; the game's pose enum has more.
 */
public enum class_4050 {
    field_18076, field_18077, field_18078, field_18079, field_18080, field_18081, field_18082
}

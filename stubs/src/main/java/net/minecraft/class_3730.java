// Stand-in for Minecraft 1.20.1's class_3730 (intermediary name; why a mob was spawned): only what the mod calls.
package net.minecraft;

/**
 * Holds only five of the game's spawn reasons, so the ordinals differ from the game's.
 */
public enum class_3730 {
    field_16459, // natural
    field_16462, // chunk generation
    field_16465, // spawner
    field_16467, // event
    field_16469  // command
}

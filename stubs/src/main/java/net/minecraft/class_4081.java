// Stand-in for Minecraft 1.20.1's class_4081 (intermediary name; whether a status effect helps or harms): only what the mod calls.
package net.minecraft;

public enum class_4081 {
    field_18271, // beneficial
    field_18272, // harmful
    field_18273  // neutral
}

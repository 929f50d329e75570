// Stand-in for Minecraft 1.20.1's class_1313 (intermediary name; what moved an entity): only what the mod calls.
package net.minecraft;

public enum class_1313 {
    field_6308, field_6305, field_6306, field_6309, field_6307
}

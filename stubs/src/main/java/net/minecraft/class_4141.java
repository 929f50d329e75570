// Stand-in for Minecraft 1.20.1's class_4141 (intermediary name; whether a brain memory must be present or absent): only what the mod calls.
package net.minecraft;

public enum class_4141 {
    field_18456, field_18457, field_18458
}

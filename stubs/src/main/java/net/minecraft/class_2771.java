// Stand-in for Minecraft 1.20.1's class_2771 (intermediary name; where a slab sits in its block): only what the mod calls.
package net.minecraft;

public enum class_2771 {
    /**
     * Bottom comes first here; Minecraft lists top first.
     */
    field_12679, // bottom (the default)
    field_12681, // top
    DOUBLE
}

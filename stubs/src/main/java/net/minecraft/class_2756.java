// Stand-in for Minecraft 1.20.1's class_2756 (intermediary name; which half of a two-block-tall block): only what the mod calls.
package net.minecraft;

public enum class_2756 {
    /**
     * Lower comes first here; Minecraft lists upper first.
     */
    field_12607, // lower (the default)
    UPPER
}

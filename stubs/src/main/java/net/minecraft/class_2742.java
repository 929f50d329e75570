// Stand-in for Minecraft 1.20.1's class_2742 (intermediary name; which part of a bed a block is): only what the mod calls.
package net.minecraft;

public enum class_2742 {
    /**
     * Foot comes first here; Minecraft lists head first.
     */
    field_12557, // foot (the default)
    field_12560  // head
}

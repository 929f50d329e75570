// Stand-in for Minecraft 1.20.1's class_2464 (intermediary name; how a block is drawn): only what the mod calls.
package net.minecraft;

public enum class_2464 {
    field_11455, // not drawn
    field_11456, // drawn by its block entity
    field_11458  // drawn from its model
}

// Stand-in for Minecraft 1.20.1's class_811 (intermediary name; where an item model is being shown):
// only what the mod calls.
package net.minecraft;

/**
 * The game's none, head and ground modes are missing here.
 */
public enum class_811 {
    field_4317, // in a GUI slot
    field_4319, // fixed display (frames, pedestals)
    field_4323, // third person, left hand
    field_4320, // third person, right hand
    field_4321, // first person, left hand
    field_4322  // first person, right hand
}

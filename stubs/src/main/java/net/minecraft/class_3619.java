// Stand-in for Minecraft 1.20.1's class_3619 (intermediary name; how a block reacts to pistons): only what the mod calls.
package net.minecraft;

public enum class_3619 {
    field_15974, // normal
    field_15971, // destroyed when pushed
    field_15972, // blocks pistons
    field_15975, // ignored
    field_15970  // push only
}

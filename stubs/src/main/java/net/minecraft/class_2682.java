// Stand-in for Minecraft 1.20.1's class_2682 (intermediary name; a view with no blocks, only air): only what the mod calls.
package net.minecraft;

public enum class_2682 implements class_1922 {
    field_12294
}

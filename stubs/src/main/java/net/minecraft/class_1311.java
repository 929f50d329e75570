// Stand-in for Minecraft 1.20.1's class_1311 (intermediary name): only what the mod calls.
package net.minecraft;

public enum class_1311 {
    ;
}

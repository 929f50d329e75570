// Stand-in for Minecraft 1.20.1's class_2464 (intermediary name): only what the mod calls.
package net.minecraft;

public enum class_2464 {
    ;
}

// Stand-in for Minecraft 1.20.1's class_2350 (intermediary name): only what the mod calls.
package net.minecraft;

public enum class_2350 {
    ;
    public enum class_2351 {
        ;
    }
    public enum class_2353 {
        ;
    }
}

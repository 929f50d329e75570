// Stand-in for Minecraft 1.20.1's class_1352 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_1352 {
    public enum class_4134 {
        ;
    }
}

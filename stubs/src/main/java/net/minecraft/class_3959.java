// Stand-in for Minecraft 1.20.1's class_3959 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_3959 {
    public enum class_242 {
        ;
    }
    public enum class_3960 {
        ;
    }
}

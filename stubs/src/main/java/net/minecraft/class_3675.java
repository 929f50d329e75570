// Stand-in for Minecraft 1.20.1's class_3675 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_3675 {
    public static class class_306 {
    }
    public enum class_307 {
        ;
    }
}

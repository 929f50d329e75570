// Stand-in for Minecraft 1.20.1's class_1928 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_1928 {
    public static class class_4310 {
    }
    public static class class_4313<T> {
    }
    public enum class_5198 {
        ;
    }
}

// Stand-in for Minecraft 1.20.1's class_1259 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_1259 {
    public enum class_1260 {
        ;
    }
    public enum class_1261 {
        ;
    }
}

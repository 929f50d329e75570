// Stand-in for Minecraft 1.20.1's class_1322 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_1322 {
    public enum class_1323 {
        ;
    }
}

// Stand-in for Minecraft 1.20.1's class_1665 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_1665 extends class_1676 {
    public enum class_1666 {
        ;
    }
}

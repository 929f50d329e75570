// Stand-in for Minecraft 1.20.1's class_5132 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_5132 {
    public static class class_5133 {
    }
}

// Stand-in for Minecraft 1.20.1's class_1792 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_1792 {
    public static class class_1793 {
    }
}

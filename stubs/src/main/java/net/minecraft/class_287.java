// Stand-in for Minecraft 1.20.1's class_287 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_287 {
    public static class class_7433 {
    }
}

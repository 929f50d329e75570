// Stand-in for Minecraft 1.20.1's class_291 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_291 {
    public static class class_8555 {
    }
}

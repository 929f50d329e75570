// Stand-in for Minecraft 1.20.1's class_327 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_327 {
    public static class class_6415 {
    }
}

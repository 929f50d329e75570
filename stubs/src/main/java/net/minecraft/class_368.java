// Stand-in for Minecraft 1.20.1's class_368 (intermediary name): only what the mod calls.
package net.minecraft;

public interface class_368 {
    public static class class_369 {
    }
}

// Stand-in for Minecraft 1.20.1's class_2689 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_2689 {
    public static class class_2690<T0, T1> {
    }
}

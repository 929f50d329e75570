// Stand-in for Minecraft 1.20.1's class_2338 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_2338 extends class_2382 {
    public static class class_2339 extends class_2338 {
    }
}

// Stand-in for Minecraft 1.20.1's class_4587 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_4587 {
    public static class class_4665 {
    }
}

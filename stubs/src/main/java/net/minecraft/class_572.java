// Stand-in for Minecraft 1.20.1's class_572 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_572<T> extends class_583<Object> {
    public static class class_573 {
    }
}

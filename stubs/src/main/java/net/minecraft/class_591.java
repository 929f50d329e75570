// Stand-in for Minecraft 1.20.1's class_591 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_591<T> extends class_572<Object> {
}

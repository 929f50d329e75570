// Stand-in for Minecraft 1.20.1's class_827 (intermediary name): only what the mod calls.
package net.minecraft;

public interface class_827<T> {
}

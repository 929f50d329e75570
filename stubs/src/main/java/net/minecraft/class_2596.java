// Stand-in for Minecraft 1.20.1's class_2596 (intermediary name; a packet for a listener of type T): only what the mod calls.
package net.minecraft;

public interface class_2596<T> {
}

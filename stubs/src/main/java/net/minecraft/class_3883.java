// Stand-in for Minecraft 1.20.1's class_3883 (intermediary name): only what the mod calls.
package net.minecraft;

public interface class_3883<T0, T1> {
}

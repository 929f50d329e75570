// Stand-in for Minecraft 1.20.1's class_1924 (intermediary name): only what the mod calls.
package net.minecraft;

public interface class_1924 {
}

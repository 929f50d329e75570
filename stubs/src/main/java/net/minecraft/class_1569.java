// Stand-in for Minecraft 1.20.1's class_1569 (intermediary name; marks hostile monsters): only what the mod calls.
package net.minecraft;

public interface class_1569 {
}

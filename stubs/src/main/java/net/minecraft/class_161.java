// Stand-in for Minecraft 1.20.1's class_161 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_161 {
}

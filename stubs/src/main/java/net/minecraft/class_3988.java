// Stand-in for Minecraft 1.20.1's class_3988 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_3988 extends class_1296 {
}

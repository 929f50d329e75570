// Stand-in for Minecraft 1.20.1's class_922 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_922<T0, T1> extends class_897<Object> {
}

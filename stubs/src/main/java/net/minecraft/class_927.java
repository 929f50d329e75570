// Stand-in for Minecraft 1.20.1's class_927 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_927<T0, T1> extends class_922<Object, Object> {
}

// Stand-in for Minecraft 1.20.1's class_1924 (intermediary name; a view that answers collision questions): only what the mod calls.
package net.minecraft;

public interface class_1924 extends class_1922 {
}

// Stand-in for Minecraft 1.20.1's class_2602 (intermediary name; the client side's listener of play packets): only what the mod calls.
package net.minecraft;

public interface class_2602 {
}

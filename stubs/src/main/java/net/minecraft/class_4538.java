// Stand-in for Minecraft 1.20.1's class_4538 (intermediary name; a readable world view): only what the mod calls.
package net.minecraft;

public interface class_4538 extends class_1924, class_1920 {
}

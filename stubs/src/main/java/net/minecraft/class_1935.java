// Stand-in for Minecraft 1.20.1's class_1935 (intermediary name; anything that stands for an item): only what the mod calls.
package net.minecraft;

public interface class_1935 {
    class_1792 method_8389();
}

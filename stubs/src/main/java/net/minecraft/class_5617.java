// Stand-in for Minecraft 1.20.1's class_5617 (intermediary name): only what the mod calls.
package net.minecraft;

public interface class_5617 {
    public static class class_5618 {
    }
}

// Stand-in for Minecraft 1.20.1's class_1113 (intermediary name): only what the mod calls.
package net.minecraft;

public interface class_1113 {
    public enum class_1114 {
        ;
    }
}

// Stand-in for Minecraft 1.20.1's class_1297 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_1297 {
    public interface class_4738 {
    }
    public enum class_5529 {
        ;
    }
}

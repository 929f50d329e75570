// Stand-in for Minecraft 1.20.1's class_4668 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_4668 {
    public static class class_4678 {
    }
    public static class class_4683 {
    }
    public static class class_5942 {
    }
}

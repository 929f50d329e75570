// Stand-in for Minecraft 1.20.1's class_47 (intermediary name; what a loot roll happens in): only what the mod calls.
package net.minecraft;

public class class_47 {
    private final class_3218 world;

    public class_47(class_3218 world) { this.world = world; }

    public class_3218 method_299() { return world; }
}

// Stand-in for Minecraft 1.20.1's class_161 (intermediary name; an advancement): only what the mod calls.
package net.minecraft;

public class class_161 {
    private final class_2960 id;

    public class_161(class_2960 id) { this.id = id; }

    public class_2960 id() { return id; }
    @Override public String toString() { return "advancement " + id; }
}

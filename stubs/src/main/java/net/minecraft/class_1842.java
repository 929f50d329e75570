// Stand-in for Minecraft 1.20.1's class_1842 (intermediary name; a potion kind): only what the mod calls.
package net.minecraft;

public class class_1842 {
    private final String name;

    public class_1842(String name) { this.name = name; }

    public String method_8051() { return name; }

    @Override public String toString() { return name; }
}

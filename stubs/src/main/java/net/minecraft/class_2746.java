// Stand-in for Minecraft 1.20.1's class_2746 (intermediary name; a true/false block property): only what the mod calls.
package net.minecraft;

public final class class_2746 {
    private final String name;

    private class_2746(String name) { this.name = name; }

    public static class_2746 method_11825(String name) { return new class_2746(name); }

    public String method_11899() { return name; }
    @Override public String toString() { return name; }
}

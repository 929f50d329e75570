// Stand-in for Minecraft 1.20.1's class_2940 (intermediary name; the key of one tracked entity value): only what the mod calls.
package net.minecraft;

public final class class_2940<T> {
    private final int id;
    private final class_2941<T> handler;

    public class_2940(int id, class_2941<T> handler) { this.id = id; this.handler = handler; }

    public int id() { return id; }
    public class_2941<T> handler() { return handler; }

    @Override public boolean equals(Object o) { return o instanceof class_2940<?> d && d.id == id; }
    @Override public int hashCode() { return id; }
    @Override public String toString() { return "<entity data: " + id + ">"; }
}

// Stand-in for Minecraft 1.20.1's class_3230 (intermediary name; a kind of chunk-loading ticket): only what the mod calls.
package net.minecraft;

import java.util.Comparator;

public class class_3230<T> {
    private final String name;
    private final Comparator<T> order;
    private final long lifetime;

    protected class_3230(String name, Comparator<T> order, long lifetime) {
        this.name = name;
        this.order = order;
        this.lifetime = lifetime;
    }

    /** A ticket kind that lasts until removed. */
    public static <T> class_3230<T> method_14291(String name, Comparator<T> order) {
        return new class_3230<>(name, order, 0L);
    }

    /** A ticket kind that expires after a number of ticks. */
    public static <T> class_3230<T> method_20628(String name, Comparator<T> order, int lifetime) {
        return new class_3230<>(name, order, lifetime);
    }

    public long method_20629() { return lifetime; }

    public Comparator<T> method_14292() { return order; }

    @Override public String toString() { return name; }
}

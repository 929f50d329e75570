// Stand-in for Minecraft 1.20.1's class_2941 (intermediary name; how one kind of tracked entity value is copied): only what the stand-ins need.
package net.minecraft;

import java.util.function.UnaryOperator;

public final class class_2941<T> {
    private final String name;
    private final UnaryOperator<T> copier;

    public class_2941(String name, UnaryOperator<T> copier) { this.name = name; this.copier = copier; }

    /** A copy safe to hand to another side (mutable values are copied). */
    public T copy(T value) { return value == null ? null : copier.apply(value); }
    @Override public String toString() { return name; }
}

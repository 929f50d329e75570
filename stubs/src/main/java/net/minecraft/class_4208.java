// Stand-in for Minecraft 1.20.1's class_4208 (intermediary name; a position in a named level): only what the mod calls.
package net.minecraft;

/**
 * Pairs a dimension key with a block position; two instances are equal when both parts are equal.
 */
public final class class_4208 {
    private final class_5321<class_1937> dimension;
    private final class_2338 pos;

    private class_4208(class_5321<class_1937> dimension, class_2338 pos) {
        this.dimension = dimension;
        this.pos = pos;
    }

    public static class_4208 method_19443(class_5321<class_1937> dimension, class_2338 pos) {
        return new class_4208(dimension, pos.method_10062());
    }

    public class_5321<class_1937> method_19442() { return dimension; }

    public class_2338 method_19446() { return pos; }

    @Override public boolean equals(Object o) {
        return o instanceof class_4208 g && g.dimension.equals(dimension) && g.pos.equals(pos);
    }

    @Override public int hashCode() { return dimension.hashCode() * 31 + pos.hashCode(); }

    @Override public String toString() { return dimension + " " + pos; }
}

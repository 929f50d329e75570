// Stand-in for Minecraft 1.20.1's class_2350 (intermediary name; the six block directions): only what the mod calls.
package net.minecraft;

import java.util.Arrays;
import java.util.Iterator;

public enum class_2350 {
    field_11033(0, -1, 0, -1), // down
    field_11036(0, 1, 0, -1),  // up
    field_11043(0, 0, -1, 2),  // north
    field_11035(0, 0, 1, 0),   // south
    field_11039(-1, 0, 0, 1),  // west
    field_11034(1, 0, 0, 3);   // east

    private final int dx, dy, dz, horizontal;

    class_2350(int dx, int dy, int dz, int horizontal) { this.dx = dx; this.dy = dy; this.dz = dz; this.horizontal = horizontal; }

    public int method_10146() { return ordinal(); }
    public static class_2350 method_10143(int id) { return values()[Math.floorMod(id, 6)]; }
    /** Horizontal index: south 0, west 1, north 2, east 3 (-1 for up and down). */
    public int method_10161() { return horizontal; }
    public static class_2350 method_10139(int h) {
        int i = Math.floorMod(h, 4);
        for (class_2350 d : values()) if (d.horizontal == i) return d;
        throw new IllegalStateException();
    }
    /** Yaw in degrees this horizontal direction faces. */
    public float method_10144() { return (horizontal & 3) * 90f; }
    public static class_2350 method_10150(double yaw) { return method_10139((int) Math.floor(yaw / 90.0 + 0.5)); }

    /** The direction closest to a vector. */
    public static class_2350 method_10142(double x, double y, double z) {
        class_2350 best = field_11043;
        // Minecraft starts from the smallest positive float, so a zero vector gives north there;
        // starting from negative infinity here, (0, 0, 0) gives down, because down's dot product
        // of 0 beats it first and no later 0 is greater.
        double bestDot = Double.NEGATIVE_INFINITY;
        for (class_2350 d : values()) {
            double dot = x * d.dx + y * d.dy + z * d.dz;
            if (dot > bestDot) { bestDot = dot; best = d; }
        }
        return best;
    }
    public static class_2350 method_10147(double x, double y, double z) { return method_10142(x, y, z); }

    public int method_10148() { return dx; }
    public int method_10164() { return dy; }
    public int method_10165() { return dz; }
    public class_2382 method_10163() { return new class_2382(dx, dy, dz); }
    public class_2350 method_10153() { return values()[ordinal() ^ 1]; }
    /** Clockwise seen from above: north, east, south, west. */
    public class_2350 method_10170() {
        if (horizontal < 0) throw new IllegalStateException("no clockwise of " + this);
        return method_10139(horizontal + 1);
    }
    public class_2351 method_10166() { return dx != 0 ? class_2351.field_11048 : dy != 0 ? class_2351.field_11052 : class_2351.field_11051; }

    /** Axis. */
    public enum class_2351 {
        field_11048, field_11052, field_11051; // x, y, z
        public boolean method_10179() { return this != field_11052; }
    }

    /** Horizontal or vertical set of directions. */
    public enum class_2353 implements Iterable<class_2350> {
        field_11062(field_11043, field_11034, field_11035, field_11039),
        field_11064(field_11036, field_11033);
        private final class_2350[] dirs;
        class_2353(class_2350... dirs) { this.dirs = dirs; }
        @Override public Iterator<class_2350> iterator() { return Arrays.asList(dirs).iterator(); }
    }
}

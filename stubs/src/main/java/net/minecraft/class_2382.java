// Stand-in for Minecraft 1.20.1's class_2382 (intermediary name; an integer 3D vector): only what the mod calls.
package net.minecraft;

public class class_2382 implements Comparable<class_2382> {
    protected int x, y, z;

    public class_2382(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }

    public int method_10263() { return x; }
    public int method_10264() { return y; }
    public int method_10260() { return z; }

    public int method_19455(class_2382 o) {
        return Math.abs(x - o.x) + Math.abs(y - o.y) + Math.abs(z - o.z);
    }

    public double method_10262(class_2382 o) {
        double dx = x - o.x, dy = y - o.y, dz = z - o.z;
        return dx * dx + dy * dy + dz * dz;
    }
    /** Squared distance from this cell's centre to a point. */
    public double method_19770(class_243 v) {
        double dx = x + 0.5 - v.field_1352, dy = y + 0.5 - v.field_1351, dz = z + 0.5 - v.field_1350;
        return dx * dx + dy * dy + dz * dz;
    }
    public boolean method_19771(class_2382 o, double d) { return method_10262(o) < d * d; }

    @Override public boolean equals(Object o) {
        return o instanceof class_2382 v && v.x == x && v.y == y && v.z == z;
    }
    @Override public int hashCode() { return (y + z * 31) * 31 + x; }
    @Override public int compareTo(class_2382 o) {
        return y != o.y ? Integer.compare(y, o.y) : z != o.z ? Integer.compare(z, o.z) : Integer.compare(x, o.x);
    }
    /**
     * Gives [x, y, z] in this stub, unlike Minecraft, whose vector prints through Guava's
     * toStringHelper as its class name with x=, y= and z=.
     */
    @Override public String toString() { return "[" + x + ", " + y + ", " + z + "]"; }
}

// Stand-in for the playerAnimator mod's Vec3f: an immutable three-float vector.
package dev.kosmx.playerAnim.core.util;

public final class Vec3f {
    private final float x, y, z;

    public Vec3f(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getX() { return x; }

    public float getY() { return y; }

    public float getZ() { return z; }

    public Vec3f add(Vec3f other) { return new Vec3f(x + other.x, y + other.y, z + other.z); }

    public Vec3f scale(float scalar) { return new Vec3f(x * scalar, y * scalar, z * scalar); }

    @Override public boolean equals(Object o) {
        return o instanceof Vec3f v && Float.compare(x, v.x) == 0 && Float.compare(y, v.y) == 0 && Float.compare(z, v.z) == 0;
    }

    @Override public int hashCode() { return Float.hashCode(x) * 961 + Float.hashCode(y) * 31 + Float.hashCode(z); }

    @Override public String toString() { return "Vec3f[" + x + ", " + y + ", " + z + "]"; }
}

// Stand-in for Minecraft 1.20.1's class_1927 (intermediary name; an explosion: where, how strong, who caused it): only what the mod calls.
package net.minecraft;

public class class_1927 {
    private final class_1937 world;
    private final class_1297 entity;
    private final double x, y, z;
    private final float power;

    public class_1927(class_1937 world, class_1297 entity, double x, double y, double z, float power) {
        this.world = world;
        this.entity = entity;
        this.x = x;
        this.y = y;
        this.z = z;
        this.power = power;
    }

    public class_1937 world() { return world; }
    public float power() { return power; }
    public class_1297 entity() { return entity; }

    /** Forge extension: the centre of the blast. */
    public class_243 getPosition() { return new class_243(x, y, z); }

    /** The living entity to blame: the exploding entity itself, or the owner of a projectile or primed TNT. */
    public class_1309 method_8347() {
        if (entity instanceof class_1309 living) return living;
        if (entity instanceof class_1541 tnt) return tnt.method_6970();
        if (entity instanceof class_1676 projectile && projectile.method_24921() instanceof class_1309 owner) return owner;
        return null;
    }
}

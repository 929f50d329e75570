// Stand-in for Minecraft 1.20.1's class_1333 (intermediary name; a mob's look control: turns the head toward a point).
package net.minecraft;

public class class_1333 {
    protected final class_1308 mob;
    protected double x, y, z;
    protected float maxYaw, maxPitch;
    protected boolean active;

    public class_1333(class_1308 mob) { this.mob = mob; }

    public void method_6226(class_1297 entity, float maxYaw, float maxPitch) {
        method_6230(entity.method_23317(), entity.method_23320(), entity.method_23321(), maxYaw, maxPitch);
    }

    public void method_6230(double x, double y, double z, float maxYaw, float maxPitch) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.maxYaw = maxYaw;
        this.maxPitch = maxPitch;
        this.active = true;
    }

    public void method_6231() {
        // The game aims for two ticks per call, then eases the head back toward the body; this
        // aims once.
        if (!active) return;
        active = false;
        double dx = x - mob.method_23317(), dy = y - mob.method_23320(), dz = z - mob.method_23321();
        double h = Math.sqrt(dx * dx + dz * dz);
        float yaw = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F;
        float pitch = (float) -(Math.atan2(dy, h) * 180.0 / Math.PI);
        mob.field_6241 = class_1335.turn(mob.field_6241, yaw, maxYaw);
        mob.method_36457(class_1335.turn(mob.method_36455(), pitch, maxPitch));
    }
}

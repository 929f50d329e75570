// Stand-in for Minecraft 1.20.1's class_1335 (intermediary name; a mob's move control: turns and walks toward a wanted point): only what the mod calls.
package net.minecraft;

public class class_1335 {
    protected final class_1308 field_6371;
    protected double field_6370, field_6369, field_6367;
    protected double field_6372;
    protected float field_6368, field_6373;
    protected boolean moving, strafing;

    public class_1335(class_1308 mob) { this.field_6371 = mob; }

    public boolean method_6241() { return moving; }
    public double method_6242() { return field_6372; }

    public void method_6239(double x, double y, double z, double speed) {
        field_6370 = x;
        field_6369 = y;
        field_6367 = z;
        field_6372 = speed;
        moving = true;
        strafing = false;
    }

    public void method_6243(float forward, float sideways) {
        field_6368 = forward;
        field_6373 = sideways;
        field_6372 = 0.25;
        strafing = true;
        moving = false;
    }

    /** One tick: sets the mob's yaw and forward input toward the wanted point. */
    public void method_6240() {
        class_1308 mob = field_6371;
        float speed = (float) (field_6372 * mob.method_26825(class_5134.field_23719));
        if (strafing) {
            mob.method_6125(speed);
            mob.field_6250 = field_6368;
            mob.field_6212 = field_6373;
            strafing = false;
            return;
        }
        if (!moving) {
            mob.field_6250 = 0.0F;
            return;
        }
        moving = false;
        double dx = field_6370 - mob.method_23317(), dy = field_6369 - mob.method_23318(), dz = field_6367 - mob.method_23321();
        if (dx * dx + dy * dy + dz * dz < 2.5E-7) {
            mob.field_6250 = 0.0F;
            return;
        }
        float want = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F;
        mob.method_36456(turn(mob.method_36454(), want, 90.0F));
        mob.method_6125(speed);
        mob.field_6250 = speed; // as the game's mob speed setter: the forward input is the speed itself
        // The game instead activates the jump control, also when standing in a block whose
        // collision top is above the feet (doors and fences aside); this jumps at once, and only
        // on the ground.
        if (dy > mob.method_49476() && dx * dx + dz * dz < Math.max(1.0F, mob.method_17681()) && mob.method_24828()) mob.method_6043();
    }

    protected static float turn(float from, float to, float max) {
        float d = ((to - from) % 360.0F + 540.0F) % 360.0F - 180.0F;
        d = Math.max(-max, Math.min(max, d));
        return from + d;
    }
}

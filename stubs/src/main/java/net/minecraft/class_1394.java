// Stand-in for Minecraft 1.20.1's class_1394 (intermediary name; a goal: wander to random nearby spots): only what the mod calls.
package net.minecraft;

import java.util.EnumSet;

public class class_1394 extends class_1352 {
    protected final class_1314 mob;
    protected final double speed;
    private final float probability;

    public class_1394(class_1314 mob, double speed) { this(mob, speed, 0.001F); }

    public class_1394(class_1314 mob, double speed, float probability) {
        this.mob = mob;
        this.speed = speed;
        this.probability = probability;
        method_6265(EnumSet.of(class_1352.class_4134.field_18405));
    }

    @Override
    public boolean method_6264() {
        if (mob.method_5782()) return false;
        // The game rolls 1 in 60 here (120 halved to goal ticks); this stub also ignores the
        // probability.
        return mob.method_6051().method_43048(120) == 0;
    }

    @Override public boolean method_6266() { return !mob.method_5942().method_6357() && !mob.method_5782(); }

    @Override
    public void method_6269() {
        class_5819 r = mob.method_6051();
        double x = mob.method_23317() + r.method_43048(21) - 10, z = mob.method_23321() + r.method_43048(21) - 10;
        mob.method_5942().method_6337(x, mob.method_23318(), z, speed);
    }

    @Override public void method_6270() { mob.method_5942().method_6340(); }
}

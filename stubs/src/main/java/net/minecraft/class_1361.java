// Stand-in for Minecraft 1.20.1's class_1361 (intermediary name; a goal: look at a nearby entity of a class): only what the mod calls.
package net.minecraft;

import java.util.EnumSet;

public class class_1361 extends class_1352 {
    protected final class_1308 mob;
    protected final Class<? extends class_1309> targetType;
    protected final float range;
    protected class_1297 target;
    private int lookTime;

    public class_1361(class_1308 mob, Class<? extends class_1309> targetType, float range) {
        this.mob = mob;
        this.targetType = targetType;
        this.range = range;
        method_6265(EnumSet.of(class_1352.class_4134.field_18406));
    }

    @Override
    public boolean method_6264() {
        if (mob.method_6051().method_43057() >= 0.02F) return false;
        if (mob.method_5968() != null) target = mob.method_5968();
        else {
            target = null;
            double best = range * range;
            for (class_1309 e : mob.method_37908().method_8390(targetType, mob.method_5829().method_1014(range), x -> x != mob && x.method_5805())) {
                double d = mob.method_5858(e);
                if (d < best) { best = d; target = e; }
            }
        }
        return target != null;
    }

    @Override
    public boolean method_6266() {
        return target != null && target.method_5805() && mob.method_5858(target) <= range * range && lookTime > 0;
    }

    /**
     * The game passes this through the goal tick count, halving it (40 to 79 becomes 20 to 40);
     * this stub keeps the full count.
     */
    @Override public void method_6269() { lookTime = 40 + mob.method_6051().method_43048(40); }
    @Override public void method_6270() { target = null; }

    @Override
    public void method_6268() {
        if (target != null && target.method_5805()) mob.method_5988().method_6226(target, 10.0F, 10.0F);
        lookTime--;
    }
}

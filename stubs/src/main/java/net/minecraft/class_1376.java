// Stand-in for Minecraft 1.20.1's class_1376 (intermediary name; a goal: look around idly): only what the mod calls.
package net.minecraft;

import java.util.EnumSet;

public class class_1376 extends class_1352 {
    private final class_1308 mob;
    private double dx, dz;
    private int lookTime;

    public class_1376(class_1308 mob) {
        this.mob = mob;
        method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
    }

    @Override public boolean method_6264() { return mob.method_6051().method_43057() < 0.02F; }
    @Override public boolean method_6266() { return lookTime >= 0; }

    @Override
    public void method_6269() {
        double a = Math.PI * 2 * mob.method_6051().method_43058();
        dx = Math.cos(a);
        dz = Math.sin(a);
        lookTime = 20 + mob.method_6051().method_43048(20);
    }

    @Override
    public void method_6268() {
        lookTime--;
        mob.method_5988().method_6230(mob.method_23317() + dx, mob.method_23320(), mob.method_23321() + dz, 10.0F, 40.0F);
    }
}

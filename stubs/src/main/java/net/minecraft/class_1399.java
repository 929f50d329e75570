// Stand-in for Minecraft 1.20.1's class_1399 (intermediary name; a goal: target whoever last hurt the mob, optionally calling its kind): only what the mod calls.
package net.minecraft;

import java.util.EnumSet;

public class class_1399 extends class_1405 {
    private final Class<?>[] noRevengeTypes;
    private boolean groupRevenge;
    private int lastAttackedTime;

    public class_1399(class_1314 mob, Class<?>... noRevengeTypes) {
        super(mob, true);
        this.noRevengeTypes = noRevengeTypes;
        method_6265(EnumSet.of(class_1352.class_4134.field_18408));
    }

    @Override
    public boolean method_6264() {
        class_1309 attacker = field_6660.method_6065();
        if (attacker == null || field_6660.method_6117() == lastAttackedTime || !attacker.method_5805()) return false;
        for (Class<?> c : noRevengeTypes) if (c.isInstance(attacker)) return false;
        return field_6660.method_18395(attacker);
    }

    public class_1399 method_6318(Class<?>... noHelpTypes) {
        // The no-help types are ignored here; the game skips helpers of those types and, for
        // tameable mobs, helpers with another owner.
        groupRevenge = true;
        return this;
    }

    @Override
    public void method_6269() {
        class_1309 attacker = field_6660.method_6065();
        field_6660.method_5980(attacker);
        field_6664 = attacker;
        lastAttackedTime = field_6660.method_6117();
        if (groupRevenge && attacker != null) {
            double r = method_6326();
            for (class_1308 other : field_6660.method_37908().method_8390(field_6660.getClass(), field_6660.method_5829().method_1009(r, 10, r),
                    m -> m != field_6660 && m.method_5968() == null && !m.method_5722(attacker))) {
                other.method_5980(attacker);
            }
        }
    }
}

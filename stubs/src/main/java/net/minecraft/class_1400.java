// Stand-in for Minecraft 1.20.1's class_1400 (intermediary name; a goal: target the nearest entity of a class that passes a test): only what the mod calls.
package net.minecraft;

import java.util.EnumSet;
import java.util.function.Predicate;

public class class_1400<T extends class_1309> extends class_1405 {
    protected final Class<T> field_6643;
    protected final int field_6641;
    private final Predicate<class_1309> test;
    /** The target found (not the base's kept target, so a target cleared by others ends the goal). */
    protected class_1309 field_6644;

    public class_1400(class_1308 mob, Class<T> targetClass, boolean checkVisibility) {
        this(mob, targetClass, 10, checkVisibility, false, null);
    }

    public class_1400(class_1308 mob, Class<T> targetClass, int reciprocalChance, boolean checkVisibility, boolean checkCanNavigate,
                      Predicate<class_1309> targetPredicate) {
        super(mob, checkVisibility);
        this.field_6643 = targetClass;
        // The game halves this to goal ticks (10 becomes 5); this stub keeps it raw.
        this.field_6641 = reciprocalChance;
        this.test = targetPredicate;
        method_6265(EnumSet.of(class_1352.class_4134.field_18408));
    }

    @Override
    public boolean method_6264() {
        if (field_6641 > 0 && field_6660.method_6051().method_43048(field_6641) != 0) return false;
        method_18415();
        return field_6644 != null;
    }

    /** Finds the nearest fitting target in follow range. */
    protected void method_18415() {
        double r = method_6326();
        double best = Double.MAX_VALUE;
        field_6644 = null;
        for (T e : field_6660.method_37908().method_8390(field_6643, field_6660.method_5829().method_1009(r, 4.0, r), x -> x != field_6660)) {
            if (!e.method_5805() || e.method_7325()) continue;
            if (e instanceof class_1657 p && p.method_31549().field_7480) continue;
            if (test != null && !test.test(e)) continue;
            if (field_6658 && !field_6660.method_6057(e)) continue;
            // The game also drops candidates beyond the follow range, shortened for sneaking or
            // invisible ones; this stub checks only the box.
            double d = field_6660.method_5858(e);
            if (d < best) { best = d; field_6644 = e; }
        }
    }

    @Override
    public void method_6269() {
        field_6660.method_5980(field_6644);
    }
}

// Stand-in for Minecraft 1.20.1's class_5532 (intermediary name; finds spots for a mob to walk to): only what the mod calls.
package net.minecraft;

public class class_5532 {
    /** A random standable spot within the ranges, on the side away from the point; null if none of ten tries fits. */
    public static class_243 method_31511(class_1314 mob, int horizontalRange, int verticalRange, class_243 awayFrom) {
        class_243 away = mob.method_19538().method_1020(awayFrom);
        double len = Math.sqrt(away.field_1352 * away.field_1352 + away.field_1350 * away.field_1350);
        double ax = len < 1e-6 ? 1 : away.field_1352 / len, az = len < 1e-6 ? 0 : away.field_1350 / len;
        class_5819 r = mob.method_6051();
        for (int i = 0; i < 10; i++) {
            double dist = horizontalRange * (0.5 + 0.5 * r.method_43058());
            double spread = (r.method_43058() - 0.5) * Math.PI / 2;
            double dx = (ax * Math.cos(spread) - az * Math.sin(spread)) * dist;
            double dz = (az * Math.cos(spread) + ax * Math.sin(spread)) * dist;
            double dy = r.method_43048(2 * verticalRange + 1) - verticalRange;
            class_2338 pos = class_2338.method_49637(mob.method_23317() + dx, mob.method_23318() + dy, mob.method_23321() + dz);
            class_1937 w = mob.method_37908();
            while (pos.method_10264() > w.method_31607() && w.method_8320(pos.method_10074()).method_26215()) pos = pos.method_10074();
            while (!w.method_8320(pos).method_26215() && pos.method_10264() < w.method_31600()) pos = pos.method_10084();
            // The spot is only dropped to the ground and lifted clear of solid blocks; the game's
            // search also rejects spots that carry a pathfinding penalty.
            return class_243.method_24955(pos);
        }
        return null;
    }
}

package com.talvevik;

import net.minecraft.class_1309;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3959;

public final class MeleeReach {

    /** Targets narrower than this get their hit box padded toward this width. */
    static final double SMALL = 1.6;

    /** Padding added on each side of a target's box so thin targets are as easy to hit as a SMALL-wide one. */
    public static double grow(class_1309 entity) {
        class_238 box = entity.method_5829();
        // A box 0.6 wide gets (1.6 − 0.6) × 0.5 = 0.5 on each side. Boxes 1.6 or wider get 0.
        return Math.max(0.0, SMALL - Math.min(box.method_17939(), box.method_17940())) * 0.5;
    }

    /**
     * Search box covering the swing from both the origin and the point along the look direction,
     * widened by the height plus SMALL.
     */
    public static class_238 query(class_243 origin, class_243 point, class_243 look, double reach, double height) {
        return new class_238(origin, origin.method_1019(look.method_1021(reach)))
                .method_991(new class_238(point, point.method_1019(look.method_1021(reach))))
                .method_1014(height + SMALL);
    }

    /** The entity's position raised by the given height. */
    public static class_243 low(class_1309 entity, double height) {
        return entity.method_19538().method_1031(0.0, height, 0.0);
    }

    /**
     * Finds where a swing from one of the tips meets the target, clamped onto the target's box.
     * Falls back to the box center for a target close in front of the attacker at a similar height.
     * Returns null when nothing connects or the line of sight is blocked.
     */
    public static class_243 hit(class_1309 attacker, class_1309 target, class_243 look, double reach,
                           double height, double skew, class_243... tips) {
        class_238 now = target.method_5829();
        double pad = grow(target);
        class_238 box = now.method_1014(height + pad);
        for (class_243 candidate : tips) {
            class_243 far = candidate.method_1019(look.method_1021(reach + pad));
            // A tip already inside the padded box counts as entering there.
            class_243 entered = box.method_1006(candidate) ? candidate
                    : box.method_992(candidate, far).orElse(null);
            if (entered == null) continue;
            // The point is pulled back onto the unpadded box, so the result lies on the real
            // target.
            class_243 hidden = clamp(now, entered);
            // Padding extends the allowed distance as well as the box.
            if (candidate.method_1022(hidden) > reach + height + pad) continue;
            // Either a clear line from the tip or a clear line from the attacker's eye to the
            // target center is enough.
            if (clear(attacker, candidate, hidden)
                    || clear(attacker, attacker.method_33571(), now.method_1005())) return hidden;
        }
        class_243 flat = new class_243(look.field_1352, 0.0, look.field_1350);
        // A look with almost no horizontal part gives no direction for the fallback.
        if (flat.method_1027() < 1.0E-4) return null;
        class_243 along = flat.method_1029();
        class_243 mass = now.method_1005();
        class_243 to = new class_243(mass.field_1352 - attacker.method_23317(), 0.0,
                mass.field_1350 - attacker.method_23321());
        // The edge gap is the center distance minus both half widths and must not exceed skew. The
        // target center may be no more than 1.5 below the attacker.
        if (to.method_1033() - now.method_17939() * 0.5 - attacker.method_17681() * 0.5 > skew
                || mass.field_1351 < attacker.method_23318() - 1.5
                || now.field_1322 > attacker.method_23320() + 0.5) return null;
        // A dot product below 0.25 means the target is more than about 75.5° off the look
        // direction.
        if (to.method_1027() > 1.0E-4 && to.method_1029().method_1026(along) < 0.25) return null;
        return clear(attacker, attacker.method_33571(), mass) ? mass : null;
    }

    static class_243 clamp(class_238 box, class_243 point) {
        return new class_243(Math.max(box.field_1323, Math.min(box.field_1320, point.field_1352)),
                Math.max(box.field_1322, Math.min(box.field_1325, point.field_1351)),
                Math.max(box.field_1321, Math.min(box.field_1324, point.field_1350)));
    }

    static boolean clear(class_1309 attacker, class_243 from, class_243 to) {
        return attacker.method_37908().method_17742(new class_3959(from, to,
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, attacker))
                .method_17783() == class_239.class_240.field_1333;
    }

    private MeleeReach() {}
}

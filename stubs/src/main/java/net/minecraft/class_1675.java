// Stand-in for Minecraft 1.20.1's class_1675 (intermediary name; projectile helpers): only what the mod calls.
package net.minecraft;

import java.util.Optional;
import java.util.function.Predicate;

public class class_1675 {
    /** The nearest entity (to start) in the box, passing the test, that the segment enters, within maxDistanceSq. */
    public static class_3966 method_18075(class_1297 except, class_243 start, class_243 end, class_238 box, Predicate<class_1297> test, double maxDistanceSq) {
        // Boxes grow by 0.3 here, and a start inside one counts only if the segment enters it; the
        // game uses each entity's targeting margin and counts such a start as a hit at distance
        // zero.
        class_3966 hit = method_18077(except.method_37908(), except, start, end, box, test);
        if (hit == null || start.method_1025(hit.method_17784()) > maxDistanceSq) return null;
        return hit;
    }

    /** The entity in the box, passing the test, whose grown box the segment enters first; null if none. */
    public static class_3966 method_18077(class_1937 world, class_1297 except, class_243 start, class_243 end, class_238 box, Predicate<class_1297> test) {
        double best = Double.MAX_VALUE;
        class_1297 found = null;
        class_243 at = null;
        for (class_1297 e : world.method_8333(except, box, test)) {
            Optional<class_243> hit = e.method_5829().method_1014(0.3).method_992(start, end);
            if (hit.isPresent()) {
                double d = start.method_1025(hit.get());
                if (d < best) { best = d; found = e; at = hit.get(); }
            }
        }
        return found == null ? null : new class_3966(found, at);
    }
}

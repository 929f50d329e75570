// Stand-in for Minecraft 1.20.1's class_265 (intermediary name; a block's shape as boxes in block-local coordinates): only what the mod calls.
package net.minecraft;

import java.util.List;

public class class_265 {
    private final List<class_238> boxes;

    public class_265(List<class_238> boxes) { this.boxes = List.copyOf(boxes); }

    public boolean method_1110() { return boxes.isEmpty(); }
    public List<class_238> method_1090() { return boxes; }
    /** Highest extent along an axis (0 when empty). */
    public double method_1105(class_2350.class_2351 axis) {
        double max = Double.NEGATIVE_INFINITY;
        for (class_238 b : boxes)
            max = Math.max(max, switch (axis) { case field_11048 -> b.field_1320; case field_11052 -> b.field_1325; case field_11051 -> b.field_1324; });
        // An empty shape gives 0 here; Minecraft's gives negative infinity.
        return boxes.isEmpty() ? 0 : max;
    }
}

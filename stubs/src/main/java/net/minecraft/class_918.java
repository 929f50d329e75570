// Stand-in for Minecraft 1.20.1's class_918 (intermediary name; the item renderer): only what the mod
// calls. Items have no baked models here: rendering an item counts it and notes where the pose put it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joml.Vector3f;

public class class_918 {
    private int rendered;

    /** The items drawn since the host last cleared it: item, display mode and the pose's origin (view space). */
    public final List<String> drawn = new ArrayList<>();

    public void method_23178(class_1799 stack, class_811 mode, int light, int overlay, class_4587 matrices,
                             class_4597 vertexConsumers, class_1937 world, int seed) {
        if (stack == null || stack.method_7960()) return;
        // The world, seed, light and overlay are ignored here.
        rendered++;
        Vector3f at = matrices.method_23760().method_23761().transformPosition(new Vector3f());
        drawn.add(String.format(Locale.ROOT, "%s %s at %.2f %.2f %.2f", stack.method_7909(), mode, at.x, at.y, at.z));
    }

    public int rendered() { return rendered; }
}

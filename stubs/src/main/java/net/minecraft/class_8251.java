// Stand-in for Minecraft 1.20.1's class_8251 (intermediary name; the order transparent quads are drawn in): only what the mod calls.
package net.minecraft;

import org.joml.Vector3f;
import java.util.Arrays;
import java.util.Comparator;

@FunctionalInterface
public interface class_8251 {
    /** Farthest from the camera first. */
    class_8251 field_43360 = byKey(v -> -v.lengthSquared());
    /** Deepest along z first. */
    class_8251 field_43361 = byKey(v -> v.z);

    /** The indices of the centres in drawing order. */
    int[] method_49906(Vector3f[] centres);

    static class_8251 byKey(java.util.function.ToDoubleFunction<Vector3f> key) {
        return centres -> {
            Integer[] idx = new Integer[centres.length];
            for (int i = 0; i < idx.length; i++) idx[i] = i;
            Arrays.sort(idx, Comparator.comparingDouble(i -> key.applyAsDouble(centres[i])));
            return Arrays.stream(idx).mapToInt(Integer::intValue).toArray();
        };
    }
}

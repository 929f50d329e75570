// Stand-in for Minecraft 1.20.1's class_1087 (intermediary name; a baked model): only what the mod
// calls.
package net.minecraft;

import java.util.List;

public interface class_1087 {
    /** The quads facing a side (null: the ones facing no side in particular). */
    List<class_777> method_4707(class_2680 state, class_2350 face, class_5819 random);

    /** The particle sprite. */
    class_1058 method_4711();

    /** A model with no quads. */
    static class_1087 empty(class_1058 particle) {
        return new class_1087() {
            @Override public List<class_777> method_4707(class_2680 state, class_2350 face, class_5819 random) { return List.of(); }
            @Override public class_1058 method_4711() { return particle; }
        };
    }
}

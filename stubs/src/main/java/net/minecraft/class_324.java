// Stand-in for Minecraft 1.20.1's class_324 (intermediary name; block tint colours): only what the mod
// calls. Colour providers may be registered per block; a block without one is untinted (-1).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_324 {
    /** Gives a block's tint. */
    @FunctionalInterface
    public interface Provider { int color(class_2680 state, class_1922 world, class_2338 pos, int tintIndex); }

    private final Map<class_2248, Provider> providers = new HashMap<>();

    public void register(Provider provider, class_2248... blocks) {
        for (class_2248 b : blocks) providers.put(b, provider);
    }

    public int method_1697(class_2680 state, class_1922 world, class_2338 pos, int tintIndex) {
        Provider p = providers.get(state.method_26204());
        return p == null ? -1 : p.color(state, world, pos, tintIndex);
    }
}

// Stand-in for Minecraft 1.20.1's class_174 (intermediary name; the advancement criteria): only what the
// mod calls. A trigger counts how often it fired per player.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class class_174 {
    /** Consuming an item. */
    public static final ConsumeItem field_1198 = new ConsumeItem();

    private class_174() {}

    /** The consume-item trigger. */
    public static final class ConsumeItem {
        private final Map<UUID, Integer> fired = new HashMap<>();

        public void method_8821(class_3222 player, class_1799 stack) {
            // Only counts the call; no advancement criterion is checked or granted.
            fired.merge(player.method_5667(), 1, Integer::sum);
        }

        public int fired(UUID player) { return fired.getOrDefault(player, 0); }
    }
}

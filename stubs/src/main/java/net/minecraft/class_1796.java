// Stand-in for Minecraft 1.20.1's class_1796 (intermediary name; a player's item cooldowns).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1796 {
    private final Map<class_1792, int[]> cooldowns = new HashMap<>();
    private int tick;

    public boolean method_7904(class_1792 item) { return method_7905(item, 0.0F) > 0.0F; }

    public float method_7905(class_1792 item, float tickDelta) {
        int[] c = cooldowns.get(item);
        if (c == null) return 0.0F;
        float total = c[1] - c[0];
        float left = c[1] - (tick + tickDelta);
        return Math.max(0.0F, Math.min(1.0F, left / total));
    }

    /**
     * Unlike the game, setting or removing a cooldown calls no update hook, so nothing is sent on
     * to a client.
     */
    public void method_7906(class_1792 item, int duration) { cooldowns.put(item, new int[]{tick, tick + duration}); }

    public void method_7903(class_1792 item) { cooldowns.remove(item); }

    public void update() {
        tick++;
        cooldowns.values().removeIf(c -> c[1] <= tick);
    }
}

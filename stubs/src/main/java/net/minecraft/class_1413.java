// Stand-in for Minecraft 1.20.1's class_1413 (intermediary name; a mob's line-of-sight cache, cleared each tick).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1413 {
    private final class_1308 owner;
    private final Map<Integer, Boolean> seen = new HashMap<>();
    private long tick = Long.MIN_VALUE;

    public class_1413(class_1308 owner) { this.owner = owner; }

    public boolean method_6369(class_1297 entity) {
        long now = owner.method_37908().method_8510();
        if (now != tick) {
            seen.clear();
            tick = now;
        }
        return seen.computeIfAbsent(entity.method_5628(), id -> owner.method_6057(entity));
    }
}

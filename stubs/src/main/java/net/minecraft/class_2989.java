// Stand-in for Minecraft 1.20.1's class_2989 (intermediary name; the server's loaded advancements): only what the mod calls.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** Advancements by id (none are loaded unless added). */
public class class_2989 {
    private final Map<class_2960, class_161> byId = new HashMap<>();

    public void add(class_2960 id, class_161 advancement) { byId.put(id, advancement); }

    /**
     * Finds only what add put in; the game loads advancements from data packs.
     */
    public class_161 method_12896(class_2960 id) { return byId.get(id); }
}

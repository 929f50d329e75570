// Stand-in for Minecraft 1.20.1's class_5778 (intermediary name; blocks that grow on several faces):
// only what the mod calls.
package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

public class class_5778 {
    private static final Map<class_2350, class_2746> FACES = new EnumMap<>(class_2350.class);

    static {
        String[] names = {"down", "up", "north", "south", "west", "east"};
        for (class_2350 d : class_2350.values()) FACES.put(d, class_2746.method_11825(names[d.ordinal()]));
    }

    private class_5778() {}

    /** The boolean property for growth on a face. */
    public static class_2746 method_33374(class_2350 direction) { return FACES.get(direction); }
}

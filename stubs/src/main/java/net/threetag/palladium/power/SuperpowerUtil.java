// Stand-in for the Palladium mod's SuperpowerUtil (absent here): each player's superpower ids, kept in memory.
package net.threetag.palladium.power;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_1657;
import net.minecraft.class_2960;

public final class SuperpowerUtil {
    private static final Map<class_1657, List<class_2960>> IDS = new WeakHashMap<>();

    public static List<class_2960> getSuperpowerIds(class_1657 player) {
        return IDS.getOrDefault(player, List.of());
    }

    public static void setSuperpowerIds(class_1657 player, List<class_2960> ids) {
        IDS.put(player, List.copyOf(ids));
    }

    private SuperpowerUtil() {}
}

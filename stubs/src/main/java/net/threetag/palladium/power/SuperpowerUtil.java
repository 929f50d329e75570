// Stand-in for the Palladium mod's SuperpowerUtil (another mod; the host stands in for it): the superpower ids
// given to each living entity, kept in memory. The entity's power handler (PowerManager) holds these powers.
package net.threetag.palladium.power;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_1309;
import net.minecraft.class_2960;

public final class SuperpowerUtil {
    private static final Map<class_1309, List<class_2960>> IDS = new WeakHashMap<>();

    public static List<class_2960> getSuperpowerIds(class_1309 entity) {
        return IDS.getOrDefault(entity, List.of());
    }

    public static void setSuperpowerIds(class_1309 entity, List<class_2960> ids) {
        IDS.put(entity, List.copyOf(ids));
    }

    private SuperpowerUtil() {}
}

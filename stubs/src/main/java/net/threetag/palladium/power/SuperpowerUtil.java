// Stand-in for the Palladium mod's SuperpowerUtil (another mod; the host stands in for it): the superpower ids
// given to each living entity, kept in memory and stored with the entity as Palladium stores its data: under "Palladium"
// ("Properties", list "superpowers") of the entity's NBT, written and read back when the host saves and loads the entity.
// The entity's power handler (PowerManager) holds these powers.
package net.threetag.palladium.power;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_1309;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2960;

public final class SuperpowerUtil {
    private static final Map<class_1309, List<class_2960>> IDS = new WeakHashMap<>();

    public static List<class_2960> getSuperpowerIds(class_1309 entity) {
        return IDS.getOrDefault(entity, List.of());
    }

    public static void setSuperpowerIds(class_1309 entity, List<class_2960> ids) {
        IDS.put(entity, List.copyOf(ids));
    }

    /** Palladium's part of the entity save: its superpower ids under Palladium/Properties/superpowers. */
    public static void save(class_1309 entity, class_2487 nbt) {
        class_2499 list = new class_2499();
        for (class_2960 id : getSuperpowerIds(entity)) list.add(class_2519.method_23256(id.toString()));
        class_2487 palladium = nbt.method_10562("Palladium");
        class_2487 properties = palladium.method_10562("Properties");
        properties.method_10566("superpowers", list);
        palladium.method_10566("Properties", properties);
        nbt.method_10566("Palladium", palladium);
    }

    /** Palladium's part of the entity load: the superpower ids read back from the save (none when it has no list). */
    public static void load(class_1309 entity, class_2487 nbt) {
        List<class_2960> ids = new ArrayList<>();
        for (var s : nbt.method_10562("Palladium").method_10562("Properties").method_10554("superpowers", 8)) {
            class_2960 id = class_2960.method_12829(s.method_10714());
            if (id != null && !ids.contains(id)) ids.add(id);
        }
        setSuperpowerIds(entity, ids);
    }

    private SuperpowerUtil() {}
}

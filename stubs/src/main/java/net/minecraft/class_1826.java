// Stand-in for Minecraft 1.20.1's class_1826 (intermediary name; a spawn egg): only what the mod calls.
package net.minecraft;

import com.zemobaki.forgeport.common.ForgeSpawnEggItem;
import java.util.HashMap;
import java.util.Map;

public class class_1826 extends class_1792 {
    private static final Map<class_1299<?>, class_1826> EGGS = new HashMap<>();

    private final class_1299<?> type;
    private final int primaryColor;
    private final int secondaryColor;

    public class_1826(class_1299<? extends class_1308> type, int primaryColor, int secondaryColor, class_1792.class_1793 settings) {
        super(settings);
        this.type = type;
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        if (type != null) EGGS.put(type, this);
    }

    /** Colour of a layer: 0 the background, 1 the spots. */
    public int method_8016(int layer) {
        return layer == 0 ? primaryColor : secondaryColor;
    }

    /** The egg for an entity type, or null. */
    public static class_1826 method_8019(class_1299<?> type) {
        class_1826 egg = EGGS.get(type);
        return egg != null ? egg : ForgeSpawnEggItem.fromEntityType(type);
    }
}

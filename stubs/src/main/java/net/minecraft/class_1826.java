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

    /** Used on a block: the server makes one of its entity on the clicked face; the egg is used up outside creative. */
    @Override
    public class_1269 method_7884(class_1838 context) {
        class_1937 level = context.method_8045();
        if (level.field_9236) return class_1269.field_5812;
        // Unlike the game, this never reads the stack's entity tag and never changes a clicked
        // spawner.
        class_1299<?> kind = this instanceof ForgeSpawnEggItem egg ? egg.getType() : type;
        class_1297 e = kind == null ? null : kind.method_5883(level);
        if (e == null) return class_1269.field_5811;
        // Always the block beside the clicked face; the game uses the clicked block itself when it
        // has no collision.
        class_2338 at = context.method_8037().method_10093(context.method_8038());
        e.method_5808(at.method_10263() + 0.5, at.method_10264(), at.method_10260() + 0.5, 0.0F, 0.0F);
        level.method_8649(e);
        if (context.method_8036() == null || !context.method_8036().method_7337()) context.method_8041().method_7934(1);
        return class_1269.field_21466;
    }

    /** The egg for an entity type, or null. */
    public static class_1826 method_8019(class_1299<?> type) {
        class_1826 egg = EGGS.get(type);
        return egg != null ? egg : ForgeSpawnEggItem.fromEntityType(type);
    }
}

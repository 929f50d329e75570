package com.talvevik;

import com.talvevik.compat.PalladiumLink;
import com.zemobaki.forgeport.registries.ForgeRegistries;

import net.minecraft.class_1291;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2960;

/**
 * Lets an active Hulk sense targets that are hidden from ordinary sight.
 */

public final class HulkSenses {

    /**
     * Whether the entity is hidden: vanilla invisibility, Fsang's invisibility
     * effect, or Fsang's invisibility power granted through Palladium.
     */
    public static boolean hidden(class_1309 e) {
        if (e.method_5767()) return true;
        // Looked up on every call. When no such effect is registered the lookup is null, and only
        // the other checks count.
        class_1291 fsang = ForgeRegistries.MOB_EFFECTS.getValue(FSANG_EFFECT);
        if (fsang != null && e.method_6059(fsang)) return true;
        // Some abilities grant invisibility through Palladium rather than as a potion effect.
        return PalladiumLink.enabled(e, FSANG_POWER, "invisibility");
    }

    static final class_2960 FSANG_EFFECT = new class_2960("fsang", "invisibility");
    static final class_2960 FSANG_POWER = new class_2960("fsang", "invisibility_effect");

    /** True for a hidden, living, non-spectator target within 48 blocks of an active Hulk. */
    public static boolean canSense(class_1657 self, class_1309 target) {
        // A Hulk never senses himself.
        if (self == target) return false;
        if (!target.method_5805() || target.method_7325()) return false;
        if (!TalveVik.active(self)) return false;
        // Comparing squared distance avoids a square root; 48 squared is 2304.
        if (self.method_5858(target) > 48.0 * 48.0) return false;
        return hidden(target);
    }
}

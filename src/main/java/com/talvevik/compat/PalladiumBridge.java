package com.talvevik.compat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1309;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.PowerManager;
import net.threetag.palladium.power.SuperpowerUtil;

/**
 * Direct calls into Palladium; only reached through {@link PalladiumLink} once
 * {@link PalladiumLink#loaded()} is true.
 */
final class PalladiumBridge {
    /** The power ids Palladium holds for this entity. */
    static List<class_2960> powers(class_1309 entity) {
        // Any RuntimeException from Palladium is treated as "no powers" rather than reaching the
        // caller.
        try {
            // List.copyOf returns an unmodifiable snapshot, so later changes to the holder map do
            // not show through.
            return PowerManager.getPowerHandler(entity)
                    .map(h -> List.copyOf(h.getPowerHolders().keySet()))
                    .orElse(List.of());
        } catch (RuntimeException e) {
            return List.of();
        }
    }

    static boolean enabled(class_1309 entity, class_2960 id, String ability) {
        try {
            return PowerManager.getPowerHandler(entity).map(h -> {
                IPowerHolder holder = h.getPowerHolders().get(id);
                // An unknown power or ability counts as disabled, and so does any Palladium
                // failure.
                if (holder == null) return false;
                var instance = holder.getAbilities().get(ability);
                return instance != null && instance.isEnabled();
            }).orElse(false);
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Remove every talvevik id from the player's Palladium superpowers. */
    static void forget(class_3222 player) {
        try {
            // The ids are copied into an ArrayList so removeIf runs on a list this method owns.
            List<class_2960> ids = new ArrayList<>(SuperpowerUtil.getSuperpowerIds(player));
            // The new ids are written only when a talvevik id was actually removed.
            if (ids.removeIf(i -> i.method_12836().equals("talvevik"))) {
                SuperpowerUtil.setSuperpowerIds(player, ids);
            }
        } catch (RuntimeException ignored) {
            /* Failures from Palladium are ignored. */
        }
    }

    private PalladiumBridge() {}
}

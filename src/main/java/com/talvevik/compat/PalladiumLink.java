package com.talvevik.compat;

import com.zemobaki.forgeport.fml.ModList;

import java.util.List;

import net.minecraft.class_1309;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

/**
 * Palladium access guarded by {@link ModList#isLoaded}: {@code PalladiumBridge}, which names
 * Palladium's classes, is only called once {@code loaded()} is true.
 */
public final class PalladiumLink {
    /**
     * Null until the first loaded() call. After that it is fixed for the rest of the run.
     */
    static Boolean loaded;

    public static boolean loaded() {
        if (loaded == null) {
            // If ModList.get() is still null at the first call, false is cached and Palladium
            // counts as absent from then on.
            loaded = ModList.get() != null && ModList.get().isLoaded("palladium");
        }
        return loaded;
    }

    /** Every power id this entity's superpowers carry (empty without Palladium). */
    public static List<class_2960> powers(class_1309 entity) {
        // Without Palladium this returns an empty list, never null.
        return loaded() ? PalladiumBridge.powers(entity) : List.of();
    }

    /** Is {@code ability} on power {@code id} currently enabled. */
    public static boolean enabled(class_1309 entity, class_2960 id, String ability) {
        return loaded() && PalladiumBridge.enabled(entity, id, ability);
    }

    /** Remove this mod's superpowers from Palladium, if it is loaded. */
    public static void forget(class_3222 player) {
        if (loaded()) PalladiumBridge.forget(player);
    }

    private PalladiumLink() {}
}

package com.talvevik.redhulk;

import com.zemobaki.core.api.ZemoBakiAPI;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

/**
 * Public surface of the Red Hulk power: the power id, the ownership check and
 * the form flag, all kept through {@link ZemoBakiAPI}.
 */
public final class RedHulk {

    /** The power id used for every ZemoBakiAPI lookup. */
    public static final class_2960 POWER = new class_2960("talvevik", "red_hulk");

    /** True if the entity is a player holding the Red Hulk power. */
    public static boolean has(class_1309 ent) {
        // Non-players never count as holding the power.
        return ent instanceof class_1657 pl && ZemoBakiAPI.has(pl, POWER);
    }

    /** True while the player's form flag is set and the player is alive and
     *  not a spectator. */
    public static boolean form(class_1309 ent) {
        // A dead or spectating player reads as not in form while the flag stays set.
        return ent instanceof class_1657 pl
                && ZemoBakiAPI.flagged(pl, POWER, "form")
                && ent.method_5805() && !pl.method_7325();
    }

    /** Sets or clears the form flag; only server players holding the power
     *  are affected, any other call is a no-op. */
    public static void setForm(class_1657 pl, boolean on) {
        // Only a server player holding the power gets the flag written; other calls change
        // nothing.
        if (pl instanceof class_3222 sp && has(sp)) {
            ZemoBakiAPI.setFlag(sp, POWER, "form", on);
        }
    }

    private RedHulk() {}
}

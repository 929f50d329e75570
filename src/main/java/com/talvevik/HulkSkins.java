package com.talvevik;

import com.talvevik.amadeus.Amadeus;
import com.talvevik.redhulk.RedHulk;
import com.zemobaki.core.api.ZemoBakiAPI;

import net.minecraft.class_1657;

/**
 * The skin variant the Hulk is drawn with.
 */
public final class HulkSkins {

    /**
     * Declaration order matters: the style flag picks by ordinal, so only entries before ROSS are
     * selectable.
     */
    public enum Variant {
        GREEN(false),
        GREY(true),
        RED(true),
        SAVAGE(true),
        WORLD_WAR(false),
        IMMORTAL(false),
        MAESTRO(false),
        CLASSIC(false),
        ROSS(true),
        AMADEUS(false);

        public final boolean recolors;

        Variant(boolean recolors) {
            this.recolors = recolors;
        }
    }

    /**
     * Red Hulk and Amadeus forms always get their own variant; otherwise the
     * "style" flag picks one of the selectable variants, falling back to GREEN.
     */
    public static Variant variant(class_1657 player) {
        if (RedHulk.form(player)) return Variant.ROSS;
        if (Amadeus.hulk(player)) return Variant.AMADEUS;
        int i = Math.round(ZemoBakiAPI.flag(player, TalveVik.POWER, "style"));
        // Only 1 to 7 (GREY to CLASSIC) select a variant. Zero, negatives and anything from ROSS
        // up fall back to GREEN. A style of 2.4 rounds to 2, RED.
        return i > 0 && i < Variant.ROSS.ordinal() ? Variant.values()[i] : Variant.GREEN;
    }
}

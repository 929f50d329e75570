package com.talvevik;

import net.minecraft.class_1922;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3481;
import net.minecraft.class_3620;

/** Dust colour taken from the surface underfoot. */
public final class GroundDust {
    /** The surface's map colour, or {@code fallback} for air, a missing level or a colourless
     *  map entry. Some map colours and blocks are remapped to one substitute colour. */
    public static int color(class_2680 state, class_1922 level, class_2338 pos, int fallback) {
        // A null level or an air state returns fallback before any map colour lookup.
        if (level == null || state.method_26215()) return fallback;
        class_3620 map = state.method_26205(level, pos);
        // The listed map colours, blocks and tag all collapse to one substitute colour.
        if (map == class_3620.field_15999 || map == class_3620.field_16004
                || state.method_27852(class_2246.field_28681)
                || state.method_27852(class_2246.field_28680)
                || state.method_27852(class_2246.field_10402)
                || state.method_27852(class_2246.field_10520)
                || state.method_26164(class_3481.field_15503)) map = class_3620.field_16000;
        // A colour value of 0 counts as no colour, so fallback is returned.
        return map.field_16011 == 0 ? fallback : map.field_16011;
    }

    private GroundDust() {}
}

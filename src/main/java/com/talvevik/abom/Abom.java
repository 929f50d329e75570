/*
 * Static checks on an entity's abomination power. has tests for the power, flagged adds the FORM
 * flag, and form also requires AbomForm.complete. bearer accepts either an Abomination entity or
 * any class_1657 whose AbomForm growth is above zero.
 */
package com.talvevik.abom;

import com.talvevik.abomination.Abomination;
import com.zemobaki.core.api.ZemoBakiAPI;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2960;

public final class Abom {
    public static final class_2960 POWER = new class_2960("talvevik", "abomination");
    public static final String FORM = "form";
    public static final float WIDTH = 1.1F;
    public static final float HEIGHT = 3.3F;
    public static final float EYES = 2.8F;

    public static boolean has(class_1297 e) {
        return e instanceof class_1657 p && ZemoBakiAPI.has(p, POWER);
    }

    public static boolean flagged(class_1657 p) {
        return ZemoBakiAPI.has(p, POWER) && ZemoBakiAPI.flagged(p, POWER, FORM);
    }

    public static boolean form(class_1297 e) {
        return e instanceof class_1657 p && flagged(p) && AbomForm.complete(p);
    }

    public static boolean bearer(class_1297 e) {
        return e instanceof Abomination || shaped(e);
    }

    public static boolean shaped(class_1297 e) {
        // Any growth above zero counts, even before the form is complete.
        return e instanceof class_1657 p && AbomForm.growth(p, 0F) > 0F;
    }

    private Abom() {}
}

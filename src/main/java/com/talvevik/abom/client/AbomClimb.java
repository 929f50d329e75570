package com.talvevik.abom.client;

import com.talvevik.WallParkour;
import com.talvevik.abom.Abom;
import com.talvevik.abom.AbomForm;

import net.minecraft.class_1309;
import net.minecraft.class_1657;

/**
 * Shared climb conditions for the Abomination: a player in form, not changing
 * form, not in water or lava, not riding, not flying and not mid-move.
 */
public final class AbomClimb {

    /**
     * Every condition must hold. A non-player entity is never able, so callers need no separate
     * player check.
     */
    static boolean able(class_1309 e) {
        return e instanceof class_1657 p && Abom.form(p) && !AbomForm.changing(p) && !e.method_5816()
                && !e.method_5771() && !e.method_5765() && !p.method_31549().field_7479
                && !AbomMovesClient.busy(e);
    }

    /**
     * Only players can be attached to a wall; any other entity gives false.
     */
    static boolean wall(class_1309 e) {
        return e instanceof class_1657 p && WallParkour.attached(p);
    }

    private AbomClimb() {}
}

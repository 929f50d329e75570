/*
 * Keeps the last shape bits per player in separate weak-keyed maps for each side. Each flag adds
 * one power of two; for example, RedHulk and Absorb together give 2 + 32 = 34.
 */
package com.talvevik;

import com.talvevik.abom.Abom;
import com.talvevik.abom.AbomForm;
import com.talvevik.absorb.Absorb;
import com.talvevik.juggernaut.Juggernaut;
import com.talvevik.redhulk.RedHulk;
import com.zemobaki.core.api.ZemoBakiAPI;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_1657;

/** Tick-diff of the owner shapes that change a player's renderer. When the shape bits
 *  change between ticks, the player's dimensions are recalculated. Client and server
 *  sides are tracked separately. */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class ShapeWatch {
    private ShapeWatch() {}

    static final Map<class_1657, Integer> SERVER = Collections.synchronizedMap(new WeakHashMap<>());
    static final Map<class_1657, Integer> CLIENT = Collections.synchronizedMap(new WeakHashMap<>());

    static int shape(class_1657 player) {
        int bits = 0;
        if (TalveVik.active(player)) {
            bits |= 1;
        }
        if (RedHulk.form(player)) {
            bits |= 2;
        }
        if (Abom.form(player)) {
            bits |= 4;
        }
        if (AbomForm.state(player) != null) {
            bits |= 8;
        }
        if (Juggernaut.form(player)) {
            bits |= 16;
        }
        if (ZemoBakiAPI.has(player, Absorb.POWER)) {
            bits |= 32;
        }
        return bits;
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        class_1657 player = event.player;
        var shape = shape(player);
        // field_9236 picks the map for this side. The put returns the previous bits, which is null
        // on a player's first tick, so nothing is recalculated then.
        var last = (player.method_37908().field_9236 ? CLIENT : SERVER).put(player, shape);
        // last is unboxed here, so this compares the values rather than the Integer objects.
        if (last != null && last != shape) {
            player.method_18382();
        }
    }
}

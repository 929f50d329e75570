package com.talvevik.juggernaut;

import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1657;
import net.minecraft.class_5134;

/**
 * The Juggernaut's body: its dimensions, the growth animation, and the speed modifiers applied
 * while the form is active.
 */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class Size {
    public static final float WIDTH = 2.0F; // blocks
    public static final float HEIGHT = 1.9F;
    public static final float EYES = 1.75F;
    public static final float RENDER = 1.5F;
    static final UUID SPEED = UUID.fromString("7f1c2b8e-5a51-4d8e-9c55-1a8e6d2f4b11");
    static final UUID SPRINT = UUID.fromString("0b6d3f42-9e1a-4c7b-8f3d-2e5c9a7b6d21");

    /**
     * scale = 1 + 0.25 × growth, e.g. 1.25 at growth 1 and 1.125 at 0.5.
     */
    public static final float AVATAR = 0.25F; // 1.25× at full growth
    /**
     * Weak keys let a player's entry go with the player object.
     */
    static final Map<class_1657, Boolean> ACTIVE =
            Collections.synchronizedMap(new WeakHashMap<>());
    /** Growth: current scale, last tick's for interpolation, and the target. */
    static final Map<class_1657, float[]> GROWTH =
            Collections.synchronizedMap(new WeakHashMap<>());

    public static boolean active(class_1657 player) {
        return ACTIVE.getOrDefault(player, false);
    }

    /** Sets the growth target; the body eases toward it over the next few ticks. */
    public static void grow(class_1657 player, float target) {
        // A new entry starts at growth 0, so the first grow eases up from normal size.
        GROWTH.computeIfAbsent(player, p -> new float[3])[2] = target;
    }

    public static float scale(class_1657 player) {
        float[] g = GROWTH.get(player);
        return g == null ? 1F : 1F + AVATAR * g[0];
    }

    /** {@link #scale} between the last two ticks, for the renderer. */
    public static float scale(class_1657 player, float partialTick) {
        float[] g = GROWTH.get(player);
        return g == null ? 1F : 1F + AVATAR * (g[1] + (g[0] - g[1]) * partialTick);
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Only the START phase runs, so the work happens once per tick.
        if (event.phase != TickEvent.Phase.START) return;
        class_1657 p = event.player;
        // Dead players and spectators drop the form's body.
        boolean on = p.method_5805() && !p.method_7325() && Juggernaut.form(p);
        if (on != active(p)) {
            ACTIVE.put(p, on);
            // Dimensions are recomputed whenever the form turns on or off.
            p.method_18382();
        }
        else if (on && Math.abs(p.method_17682() - p.method_18377(p.method_18376()).field_18068) > 0.01F) {
            // The current height drifted from the pose's: recompute the dimensions.
            p.method_18382();
        }

        float[] g = GROWTH.get(p);
        if (g != null) {
            if (!on) g[2] = 0; // the form ended: shrink back
            g[1] = g[0];
            // Growing from 0 to 1 takes 15 ticks at 0.07, shrinking back takes 10 at 0.10.
            float up = 0.07F, down = 0.10F;
            float step = g[2] > g[0] ? up : down;
            // Clamped so the last step lands exactly on the target without overshoot.
            float next = g[0] + Math.max(-step, Math.min(step, g[2] - g[0]));
            if (next != g[0]) {
                g[0] = next;
                p.method_18382();
            } else if (g[0] == 0 && g[2] == 0) GROWTH.remove(p); // back at rest: stop tracking
        }

        // Speed modifiers are applied only on the server side.
        if (p.method_37908().field_9236) return;
        speed(p, on);
    }

    static void speed(class_1657 p, boolean on) {
        class_1324 attr = p.method_5996(class_5134.field_23719);
        if (attr == null) return;
        // Each modifier is checked by UUID, so it is added at most once and removed only when
        // present.
        boolean has = attr.method_6199(SPEED) != null;
        if (on && !has) attr.method_26835(new class_1322(SPEED, "Juggernaut stride", 0.3,
                class_1322.class_1323.field_6330));
        if (!on && has) attr.method_6200(SPEED);
        // Extra speed while sprinting in form.
        boolean sprinting = on && p.method_5624();
        boolean had = attr.method_6199(SPRINT) != null;
        if (sprinting && !had) attr.method_26835(new class_1322(SPRINT, "Juggernaut charge",
                0.35, class_1322.class_1323.field_6331));
        if (!sprinting && had) attr.method_6200(SPRINT);
    }

    private Size() {}
}

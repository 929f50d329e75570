package com.talvevik.wendigo;

import com.zemobaki.core.api.ZemoBakiAPI;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.ToDoubleFunction;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

/**
 * Terms shared by the Wendigo power, its transform and the beast: the form's size, eye height,
 * growth and the per-player form flag.
 */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class Wendigo {
    public static final class_2960 POWER = new class_2960("talvevik", "wendigo");

    /** Flag key that is set while the form is active. */
    public static final String FORM = "form";

    public static final float WIDTH = 1.25f, HEIGHT = 3.4f;

    public static boolean has(class_1297 e) {
        return e instanceof class_1657 p && ZemoBakiAPI.has(p, POWER);
    }

    public static boolean form(class_1297 e) {
        return e instanceof class_1657 p && ZemoBakiAPI.has(p, POWER) && ZemoBakiAPI.flagged(p, POWER, FORM);
    }

    /** Either the beast mob or a player in Wendigo form. */
    public static boolean beast(class_1297 e) {
        return e instanceof WendigoBeast || form(e);
    }

    /** Client side reads {@link #clientGrowth}; the server asks {@link WendigoMoves}. */
    public static float growth(class_1309 e, float partialTicks) {
        if (e.method_37908().field_9236) return (float) clientGrowth.applyAsDouble(e);
        return WendigoMoves.urGrowth(e, partialTicks);
    }

    /**
     * Returns 0 until something replaces it, so on the client size() is 1.0 until then.
     */
    public static ToDoubleFunction<class_1309> clientGrowth = e -> 0.0;
    public static float size(class_1309 e) {
        // Scale of the form: growth 0 gives 1.0 and growth 1 gives 1.4.
        return 1.0f + 0.4f * growth(e, 0);
    }
    /**
     * Separate maps per side keep a client and a server in one process from sharing entries. Weak
     * keys let players that are gone drop out.
     */
    static final Map<class_1657, Boolean> SEEN = new WeakHashMap<>();
    static final Map<class_1657, Boolean> SEEN_CLIENT = new WeakHashMap<>();

    /** Eye height of the form, in blocks. */
    public static final float EYES = 3.0f;

    public static final float SCALE = 0.075f;

    public static final float UR = 0.4f;

    public static final UUID SPRINT = UUID.fromString("4c1e8a52-7d3b-4f0e-9b6a-2e5d8c1f7a01");

    /** Turns the form on or off, refreshes the player's dimensions and notifies the moves. */
    public static void setForm(class_3222 p, boolean on) {
        // Does nothing when the state is unchanged, so transformed() fires only on a real change.
        if (on == form(p)) return;
        ZemoBakiAPI.setFlag(p, POWER, FORM, on);
        // Dimensions are refreshed after the flag is set so the new size is used.
        p.method_18382();
        WendigoMoves.transformed(p, on);
    }

    /** Refreshes a player's dimensions whenever their form state changes, on either side. */
    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        boolean now = form(e.player);
        var seen = e.player.method_37908().field_9236 ? SEEN_CLIENT : SEEN;
        // Missing entries count as false, so a player first seen outside the form causes no
        // refresh.
        if (seen.getOrDefault(e.player, false) != now) {
            seen.put(e.player, now);
            e.player.method_18382();
        }
    }

    private Wendigo() {}
}

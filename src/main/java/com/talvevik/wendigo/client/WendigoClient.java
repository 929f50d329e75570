package com.talvevik.wendigo.client;

import com.talvevik.wendigo.Wendigo;
import com.talvevik.wendigo.WendigoMoves;
import com.talvevik.wendigo.WendigoNet;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.ClientPlayerNetworkEvent;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_5498;
import net.minecraft.class_746;

/**
 * Client state for Wendigo entities: action + animation clock per entity, fed by
 * {@link com.talvevik.wendigo.WendigoNet.Sync}. Also owns the form cache
 * (see {@link #scanForms}).
 */
@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "talvevik")
public final class WendigoClient {

    /** Client-side mirror of one Wendigo's synced state. */
    public static final class St {
        /**
         * seq -1 means nothing has been received, so the first sync always counts as new; target
         * -1 means no target.
         */
        public int action, seq = -1, flags, target = -1, step, previous, hunger;
        public double start;
        boolean predicted;

        public boolean on(int f) { return (flags & f) != 0; }
        /** Ticks the current action has been running; partialTick is not used. */
        public float age(float partialTick) { return (float) Math.max(0, clock - start); }
        /**
         * a must be a valid index into WendigoMoves.LENGTH.
         */
        public boolean doing(int a, float pt) { return action == a && age(pt) < WendigoMoves.LENGTH[a]; }
    }

    static final Map<Integer, St> STATES = new HashMap<>();
    /** Tick at which each state's entity was last seen in the level (see {@link #tick}). */
    static final Map<Integer, Integer> SEEN = new HashMap<>();
    static int pruneTick;
    static {
        // The callbacks are set when this class is first loaded; until then WendigoNet has no
        // client handlers.
        WendigoNet.sync = WendigoClient::sync;
        WendigoNet.fx = WendigoFx::play;
        WendigoNet.show = g -> {
            // Kind 900 switches the camera instead of playing an animation.
            if (g.kind() == 900) cinematic(g.entity());
            else WendigoAnim.shown(g);
        };
        Wendigo.clientGrowth = WendigoAnim::growth;
        // An entity without a synced state reads as hunger 0.
        WendigoMoves.clientHunger = e -> { St st = get(e); return st == null ? 0.0 : st.hunger; };
    }

    /** Client animation clock in ticks, advanced every frame. */
    public static double clock;
    static long lastNanos;

    static void sync(WendigoNet.Sync p) {
        // Syncs that arrive without a level are dropped, not queued.
        if (class_310.method_1551().field_1687 == null) return;
        St st = STATES.computeIfAbsent(p.entity(), k -> new St());
        // A same-seq report of action 0 while action 23 is showing keeps action 23.
        int action = st.action == 23
                && p.action() == 0 && p.seq() == st.seq
                ? 23 : p.action();
        // The clock restarts only on a new seq or action; repeated reports just refresh the other
        // fields.
        if (p.seq() != st.seq || action != st.action) {
            // A locally predicted action 1 keeps its clock when the server confirms it;
            // everything else restarts from the reported age.
            boolean keep = st.predicted && p.action() == 1
                    && st.action == 1
                    && clock - st.start < WendigoMoves.LENGTH[1];
            // Backdating the start by the server's age keeps late joiners in step with the move's
            // progress.
            if (!keep) { st.previous = st.action; st.start = clock - p.age(); }
            st.predicted = false;
        }
        st.action = action;
        st.seq = p.seq();
        st.flags = p.flags();
        st.target = p.target();
        st.step = p.step();
        st.hunger = p.hunger();
    }

    /** Live state for {@code e}, or null if it's not a Wendigo we've synced. */
    public static St get(class_1297 e) {
        // Keyed by entity network id, so states are per level session.
        return e == null ? null : STATES.get(e.method_5628());
    }

    /** True when flag {@code f} is live on {@code e}. */
    public static boolean on(class_1297 e, int f) {
        St st = get(e);
        return st != null && st.on(f);
    }

    /** True when {@code e} is running a non-idle action that has not yet finished. */
    public static boolean acting(class_1309 e) {
        St st = get(e);
        return st != null && st.action != 0 && st.doing(st.action, 0);
    }

    /**
     * The living entity whose state targets {@code e} while flag 4 is on or action 4, 6 or 17
     * is running, or null.
     */
    public static class_1309 holder(class_1297 e) {
        if (STATES.isEmpty()) return null;
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return null;
        for (Map.Entry<Integer, St> ent : STATES.entrySet()) {
            St st = ent.getValue();
            // e must be non-null here.
            if (st.target != e.method_5628()) continue;
            if (!(st.on(4) || st.doing(4, 0)
                    || st.doing(6, 0) || st.doing(17, 0))) continue;
            if (mc.field_1687.method_8469(ent.getKey()) instanceof class_1309 hold)
                return hold;
        }
        return null;
    }

    @SubscribeEvent
    public static void frame(TickEvent.RenderTickEvent e) {
        if (e.phase != TickEvent.Phase.START) return;
        long now = System.nanoTime();
        // Holds the previous frame's time; it is 0 only before the first frame.
        long dt = lastNanos;
        lastNanos = now;
        // The clock advances in 50 ms ticks, at most 2.5 per frame; it skips the very first
        // frame and stands still while the game is paused.
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 != null) {
            scanForms(mc);
            calm(mc);
        }
        if (dt != 0 && mc.field_1687 != null && !mc.method_1493())
            clock += Math.min((now - dt) / 5.0e7, 2.5);
    }

    /** Tracks each player's form; a switch into Wendigo form starts a predicted action 1. */
    static void scanForms(class_310 mc) {
        java.util.Set<Integer> live = new HashSet<>();
        for (class_1657 p : mc.field_1687.method_18456()) {
            boolean form = Wendigo.form(p);
            live.add(p.method_5628());
            // A null result means this is the first sighting, which never starts a prediction.
            Boolean was = FORMS.put(p.method_5628(), form);
            if (was != null && !was && form) predict(p.method_5628());
        }
        // Forgets players no longer in the level, so their return is treated as a first sighting.
        FORMS.keySet().retainAll(live);
    }

    /** Player id -> whether the player was in Wendigo form at the last scan. */
    static final Map<Integer, Boolean> FORMS = new HashMap<>();

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        class_310 mc = class_310.method_1551();
        // Clearing here stops a stale form from starting a prediction after rejoining.
        if (mc.field_1687 == null) { FORMS.clear(); return; }
        // Every 40 ticks, drop states whose entity has not been seen for over 400 ticks.
        if (++pruneTick % 40 == 0) {
            // Records the last prune tick at which each state's entity was present.
            for (Integer id : STATES.keySet()) if (mc.field_1687.method_8469(id) != null) SEEN.put(id, pruneTick);
            STATES.keySet().removeIf(id -> pruneTick - SEEN.getOrDefault(id, pruneTick) > 400);
            SEEN.keySet().retainAll(STATES.keySet());
        }
        scanForms(mc);
        calm(mc);
        // Cinematic camera: hold the cinematic perspective until it ends, then hand back.
        if (cinematicUntil >= 0) {
            if (mc.field_1724 == null || clock >= cinematicUntil) {
                // Ends when the clock passes the deadline or the player is gone, restoring the
                // saved perspective.
                if (savedCamera != null) mc.field_1690.method_31043(savedCamera);
                savedCamera = null;
                cinematicUntil = -1;
            } else mc.field_1690.method_31043(class_5498.field_26665);
        }
    }

    /**
     * Zeroes the local player's field_6235 and field_6254 from four ticks before the end of
     * action 23 until 40 ticks after it.
     */
    static void calm(class_310 mc) {
        class_746 p = mc.field_1724;
        // Nothing to zero when field_6235 is already 0.
        if (p == null || p.field_6235 <= 0) return;
        St st = get(p);
        if (st != null && st.action == 23
                && st.age(0) >= WendigoMoves.LENGTH[23] - 4
                && st.age(0) < WendigoMoves.LENGTH[23] + 40) {
            p.field_6235 = 0;
            p.field_6254 = 0;
        }
    }

    /** Local prediction: start action 1 at once instead of waiting on the server. */
    static void predict(int id) {
        St st = STATES.computeIfAbsent(id, k -> new St());
        // A repeat within 20 ticks of a running action 1 keeps the existing clock.
        if (st.action == 1 && clock - st.start < 20) return;
        st.previous = st.action;
        st.action = 1;
        st.start = clock;
        st.predicted = true;
    }

    /** Camera saved across the cinematic; cinematicUntil is -1 while none is running. */
    static class_5498 savedCamera;
    static double cinematicUntil = -1;

    /** Local form flip: switch the camera for the length of the transition. */
    static void cinematic(int id) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1724.method_5628() != id) return;
        // Saves only the first camera, so a repeated cinematic does not store the cinematic
        // perspective as the one to restore.
        if (savedCamera == null) savedCamera = mc.field_1690.method_31044();
        mc.field_1690.method_31043(class_5498.field_26665);
        // Action 1's length plus 14 ticks.
        cinematicUntil = clock + WendigoMoves.LENGTH[1] + 14;
    }

    @SubscribeEvent
    public static void login(ClientPlayerNetworkEvent.LoggingIn e) {
        // Load the model data off the main thread.
        CompletableFuture.runAsync(WendigoGeo::load);
        class_310.method_1551().method_1531().method_4619(WendigoGeo.TEXTURE);
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut e) {
        STATES.clear();
        FORMS.clear();
        WendigoAnim.STATES.clear();
        WendigoTrails.clear();
        // Puts the saved camera back if a cinematic is still running at logout.
        if (savedCamera != null) class_310.method_1551().field_1690.method_31043(savedCamera);
        savedCamera = null;
        cinematicUntil = -1;
    }

    private WendigoClient() {}

}

/*
 * Stores a per-entity St action record keyed by entity id, written by sync from server messages
 * (installed in the static block) and by predict when a player is seen entering the form. scan
 * runs at each render-frame start and each client tick end; it records every player's form in
 * FORMS so that a false-to-true change starts a local prediction, and it drops players no longer
 * present. Other code reads the records through get, on and holder, and through the lambdas
 * installed on Abomb. Logging out clears these maps and AbombCamo's.
 */
package com.talvevik.abomb.client;

import com.talvevik.abomb.Abomb;
import com.talvevik.abomb.AbombMoves;
import com.talvevik.abomb.AbombNet;
import com.talvevik.wendigo.client.WendigoClient;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.ClientPlayerNetworkEvent;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_746;

/**
 * Client-side abomb action state, kept in sync with the server. Each state keeps its own start time;
 * entering the form is predicted locally and corrected by the server.
 */
@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class AbombClient {

    /** Tracked visual state for one abomination. */
    public static final class St {
        public int action;
        public int seq = -1, flags, target = -1, step;
        public double start;
        boolean predicted;
        public boolean on(int bits) { return (flags & bits) != 0; }
        /**
         * Age is time since start, clamped at zero.
         */
        public float age(float pt) { return (float) Math.max(0.0, clock() - start); }
        public boolean doing(int id, float pt) { return action == id && age(pt) < AbombMoves.LENGTH[id]; }
    }

    static double clock() { return WendigoClient.clock; }

    /** Authoritative next state from the server. */
    static void sync(AbombNet.Sync m) {
        if (class_310.method_1551().field_1687 == null) return;
        St st = STATES.computeIfAbsent(m.entity(), e -> new St());
        // A server action 0 with an unchanged seq does not cut a local action 25 short.
        int action = st.action == 25 && m.action() == 0
                && m.seq() == st.seq ? 25 : m.action();
        // start is only reset when seq or action changes, so repeated syncs of one action keep its
        // timing.
        if (m.seq() != st.seq || action != st.action) {
            // Keep the locally predicted start while the server confirms the same running action.
            boolean flight = st.predicted && action == 24 && st.action == 24
                    && clock() - st.start < AbombMoves.LENGTH[24];
            // Otherwise start is back-dated by the server-reported age.
            if (!flight) st.start = clock() - m.age();
            st.predicted = false;
        }
        st.action = action;
        st.seq = m.seq();
        st.flags = m.flags();
        st.target = m.target();
        st.step = m.step();
    }

    static final Map<Integer, St> STATES = new HashMap<>();

    /**
     * A null entity yields null.
     */
    public static St get(class_1297 entity) { return entity == null ? null : STATES.get(entity.method_5628()); }
    public static boolean on(class_1297 entity, int flag) { St s = get(entity); return s != null && s.on(flag); }

    /**
     * Action ids in which target is treated as held.
     */
    static boolean holding(int action) {
        return action == 10 || action == 22 || action == 19 || action == 20;
    }

    /** The living abomination holding {@code id}, or null. */
    public static class_1309 holder(class_1297 id) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return null;
        for (var en : STATES.entrySet()) {
            St s = en.getValue();
            // Returns the first match in map iteration order; id must not be null.
            if (s.target == id.method_5628() && holding(s.action)
                    && mc.field_1687.method_8469(en.getKey()) instanceof class_1309 be)
                return be;
        }
        return null;
    }

    static final Map<Integer, Boolean> FORMS = new HashMap<>();

    static void scan(class_310 mc) {
        HashSet<Integer> seen = new HashSet<>();
        for (class_1657 p : mc.field_1687.method_18456()) {
            boolean form = Abomb.form(p);
            seen.add(p.method_5628());
            Boolean was = FORMS.put(p.method_5628(), form);
            // A prediction starts only on a known false-to-true change; a player seen for the
            // first time never triggers one.
            if (was != null && !was && form) predict(p.method_5628());
        }
        // Forgets players no longer in the level.
        FORMS.keySet().retainAll(seen);
        // Near the end of action 25, reset the local player's hurt timers.
        class_746 self = mc.field_1724;
        if (self != null && self.field_6235 > 0) {
            St s = get(self);
            int len = AbombMoves.LENGTH[25];
            // The window runs from 4 ticks before the end of action 25 until 40 ticks after it.
            if (s != null && s.action == 25 && s.age(0) >= len - 4 && s.age(0) < len + 40) {
                self.field_6235 = 0;
                self.field_6254 = 0;
            }
        }
    }

    /** Starts action 24 locally when a player enters the form; the server's sync follows. */
    static void predict(int entity) {
        St st = STATES.computeIfAbsent(entity, e -> new St());
        // A 24 started under 20 time units ago is left alone, so the next scan does not restart
        // it.
        if (st.action == 24 && clock() - st.start < 20.0) return;
        st.action = 24;
        st.start = clock();
        st.predicted = true;
    }

    /** Rescans forms at the start of each render frame. */
    @SubscribeEvent
    public static void frame(TickEvent.RenderTickEvent event) {
        class_310 mc = class_310.method_1551();
        if (event.phase == TickEvent.Phase.START && mc.field_1687 != null) scan(mc);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        class_310 mc = class_310.method_1551();
        if (event.phase != TickEvent.Phase.END) return;
        // With no level loaded, form history is dropped, so the first scan after loading predicts
        // nothing.
        if (mc.field_1687 == null) { FORMS.clear(); return; }
        scan(mc);
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        STATES.clear();
        FORMS.clear();
        AbombCamo.STATES.clear();
    }

    private AbombClient() {}

    static {
        // Runs on class load and installs this class's handlers as hooks on Abomb and AbombNet.
        AbombNet.sync = AbombClient::sync;
        Abomb.clientRolling = AbombAnim::steering;
        Abomb.clientCling = e -> on(e, 64);
        Abomb.clientCarry = e -> {
            St state = get(e);
            // Flag 1024 marks carrying; -1 means none. During action 19 the value ramps from 0 to
            // 1 over 5 units, so age 2.5 gives 0.5.
            if (state == null || !state.on(1024)) return -1.0;
            return state.action == 19 ? Math.min(1F, state.age(0F) / 5F) : 1.0;
        };
        AbombNet.fx = AbombFx::play;
    }
}

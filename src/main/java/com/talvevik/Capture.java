/*
 * Runs a per-player capture sequence on the server: a death during a raid creates a Hold keyed by
 * UUID, the player tick moves it through knockout, cell, breakout, escape and finale, and release
 * or logout takes it down again. Each hold takes the lowest free slot, which places its own copy
 * of the complex 320 blocks further along X, and a region ticket keeps that copy loaded while the
 * hold lives. The Hold object carries the moment-to-moment state: an age counter reset at each
 * phase change, heart rate, door dents and the UUIDs of spawned units. The player's persistent tag
 * keeps the Active flag, the return point, the stashed items and the escape count, which is what
 * lets login rebuild a hold. The event handlers gate damage, block edits, dismounting and item use
 * by phase, and Sync and Line packets mirror the state to the client.
 */
package com.talvevik;

import com.talvevik.juggernaut.JuggernautMoves;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.event.entity.EntityMountEvent;
import com.zemobaki.forgeport.event.entity.living.LivingAttackEvent;
import com.zemobaki.forgeport.event.entity.living.LivingDeathEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerInteractEvent;
import com.zemobaki.forgeport.event.level.BlockEvent;
import com.zemobaki.forgeport.event.server.ServerStoppedEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;
import com.zemobaki.forgeport.network.NetworkDirection;
import com.zemobaki.forgeport.network.PacketDistributor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2478;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2520;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3230;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3730;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

/**
 * The capture minigame: knockout, cell, breakout, escape and finale.
 *
 * Everything is server-authoritative. The cell and base are built out of real blocks in
 * the {@link Containment#DIM containment dimension}. {@link Sync} packets let the client
 * draw the HUD, {@link Line} packets carry the spoken lines.
 */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class Capture {
    /**
     * Every member is static and the nested types are static, so no instance of this class is ever
     * made.
     */
    private Capture() {}

    // ===== phases =====
    public static final int KNOCKOUT = 0, CELL = 1, BREAKOUT = 2, ESCAPE = 3, FINALE = 4;

    // ===== tuning =====
    public static final int   KO_TICKS    = 110;      // 5.5s knocked out
    /**
     * Base for the first taunt after waking: WAKE + 150 = 220 ticks on a first capture, WAKE + 60
     * = 130 ticks after a recapture.
     */
    public static final int   WAKE        = 70;       // 3.5s
    /**
     * After each dose resolves, doseAt moves on by this amount. send also uses it as the
     * denominator of the HUD dose fraction.
     */
    public static final int   DOSE_EVERY  = 120;      // dart interval  (6s)
    /**
     * The finale counts its age up to this value and then calls release with escape set.
     */
    public static final int   FINALE_TICKS = 46;
    /**
     * The cell's relaxation pulls bpm toward this value, but bpm is never allowed below CALM - 8 =
     * 64 there.
     */
    public static final float CALM        = 72f;      // Banner's resting heartbeat
    /**
     * Reaching this in the cell triggers overload, which pins bpm here and starts the breakout.
     */
    public static final float OVERLOAD    = 200f;     // heart monitor redlines at 200bpm

    // ===== persistent data key =====
    static final String KEY = "HulkCapture";

    // ===== speakers =====
    public static final int PA = 0, SOLDIER = 1, HULK = 2, HINT = 3;

    // ===== sync flags =====
    public static final int FLAG_ALARM    = 1;
    public static final int FLAG_RESISTED = 2;      // the sedative dose was resisted
    /**
     * Set when a dose lands unresisted and bpm falls by 20, with the floor still at 64.
     */
    public static final int FLAG_DOSED    = 4;
    /**
     * Raised by the automatic suppressor zap in the cell and by collarStops.
     */
    public static final int FLAG_SHOCK    = 8;
    public static final int FLAG_HIT      = 16;     // a door took a hit
    public static final int FLAG_BREACH   = 32;     // a door just caved in
    public static final int FLAG_BACK     = 64;     // recaptured, back in the cell

    /** Client hook, called on a handled {@link Sync}. */
    public static Consumer<Sync> synced = s -> {};
    /** Client hook for the speaker lines. */
    public static Consumer<Line> spoken = l -> {};

    // ===== live state =====
    static final Map<UUID, Hold> HOLDS = new HashMap<>();

    /** Region ticket that keeps the complex loaded while a player is held. */
    static final class_3230<class_1923> BASE = class_3230.method_14291("talvevik_base",
            Comparator.comparingLong(class_1923::method_8324));

    /** Ticket that pre-loads the return point before the player is dropped back; expires after 400 ticks. */
    static final class_3230<class_1923> LANDING_ZONE = class_3230.method_20628("talvevik_landing",
            Comparator.comparingLong(class_1923::method_8324), 400);

    /** Players dropped back after an escape, with the game time they were released. */
    static final Map<UUID, Long> LANDING = new HashMap<>();

    /**
     * Spoken at knockout ages 8, 30, 58 and 86 on a first capture. The indices are literal, so the
     * array needs four entries.
     */
    static final String[] KO_LINES = {
            "Target is down! TARGET IS DOWN!",
            "Sedative, now! The whole dose, he's still moving!",
            "He's shrinking... it's Banner. Get the restraints on him.",
            "Load him up. Containment, we're bringing him home."
    };
    /**
     * Used instead of KO_LINES when the hold is flagged again, at knockout ages 8 and 50.
     */
    static final String[] AGAIN_LINES = {
            "He's down again! Dart him!",
            "Back in the chair, doc. Nice try."
    };
    /**
     * Indexed by min(taunts, 7), so once eight taunts have been spoken the last line repeats.
     */
    static final String[] TAUNTS = {
            "Morning, doc. Don't make us use the collar.",
            "Hey Banner. Smile, you're on camera.",
            "Big green guy's not coming, doc. Not in here.",
            "They say he cries in there. Do you hear him crying, Banner?",
            "You know what they do to specimens in the lab? You'll find out.",
            "Look at him shaking. Pathetic.",
            "Your little army raid cost us two tanks. You're paying that back. For years.",
            "Nobody's looking for you, Banner. Nobody."
    };
    /**
     * Cycled in order through hulkReplies++ % 4, so the fifth non-calming call reuses the first
     * line.
     */
    static final String[] HULK_REPLIES = {
            "Banner... Hulk hears you. Let Hulk OUT!",
            "Puny collar. Puny box. Hulk is RIGHT HERE.",
            "Hulk is angry, Banner. Be angry with Hulk!",
            "More! Hulk needs more! Make the heart LOUD!"
    };
    /**
     * One of these is picked at random whenever the chat text matches the calming words.
     */
    static final String[] HULK_CALM = {
            "No calm. Not in here. NOT IN THE BOX.",
            "Calm is how they keep us in. Get ANGRY."
    };
    /**
     * One row per gate index 0 to 2. Column 0 is spoken on a door's first dent and column 1 when
     * it is breached.
     */
    static final String[][] DOOR_LINES = {
            { "He's at door A! It won't hold!", "Lab team, fall back! He's through door A!" },
            { "Door B is buckling- get the Abrams up here!", "All units to the hangar! He's through door B!" },
            { "The main gate! Stop him at the main gate!", "He's OUT! He's through the gate! ...God help us." }
    };

    // ---------------- forced chunk-loading ----------------

    static class_1923 baseChunk(Hold h) {
        // The anchor is the chunk holding origin shifted 48 blocks along Z. That is near the
        // middle of the slice depths -2 to 97 that knockout builds.
        return new class_1923(h.origin.method_10069(0, 0, 48));
    }

    /** Adds or removes the region ticket around the complex. */
    static void holdBase(class_3222 player, Hold h, boolean on) {
        class_3218 level = base(player);
        // Without the base level or an origin there is nothing to anchor, so the call does
        // nothing.
        if (level == null || h.origin == null) return;
        class_1923 anchor = baseChunk(h);
        // Adding and removing use the same ticket type, anchor, radius 4 and argument, so a later
        // removal matches this exact ticket.
        if (on) level.method_14178().method_17297(BASE, anchor, 4, anchor);
        else    level.method_14178().method_17300(BASE, anchor, 4, anchor);
    }

    /** True once every chunk the next slice will write is loaded. */
    static boolean sliceReady(class_3218 level, Hold h, int depth) {
        // depth is the slice's Z offset from origin. For example, origin z 0 and depth 37 give
        // chunk row 37 >> 4 = 2.
        int chunkZ = (h.origin.method_10260() + depth) >> 4;
        // Steps X from origin - 18 to origin + 33 in 16-block strides. With origin x 20000 the
        // samples are 19982, 19998, 20014 and 20030, which are chunk columns 1248 to 1251, so the
        // chunk holding origin + 18 is reached too.
        for (int x = h.origin.method_10263() - 18; x <= h.origin.method_10263() + 18 + 15; x += 16) {
            if (!level.method_14178().method_12123(x >> 4, chunkZ)) return false;
        }
        // Each sampled chunk column in the slice's row was reported loaded.
        return true;
    }

    /** Pre-loads the chunks around the saved return point. */
    static void warmLanding(class_3222 player) {
        // A capture with no saved return point gives a tag without X, so nothing is pre-loaded.
        class_2487 ret = data(player).method_10562("Return");
        if (!ret.method_10545("X")) return;
        // Starts from the server's default level, as release does, so both pick the same
        // destination.
        class_3218 dest = player.field_13995.method_30002();
        // Same parsing as release: an unknown or malformed dimension id, or one naming the base,
        // keeps the default level.
        try {
            class_2960 rl = new class_2960(ret.method_10558("Dimension"));
            class_3218 found = player.field_13995.method_3847(class_5321.method_29179(class_7924.field_41223, rl));
            if (found != null && found.method_27983() != Containment.DIM) dest = found;
        } catch (Exception ignored) {}
        // Only X and Z are needed for the chunk. The ticket lapses on its own after 400 ticks, so
        // nothing here removes it.
        class_1923 cp = new class_1923(class_2338.method_49637(ret.method_10574("X"), 0, ret.method_10574("Z")));
        dest.method_14178().method_17297(LANDING_ZONE, cp, 2, cp);
    }

    // ---------------- networking ----------------

    public static void register() {
        // Sync is message 50. The encoder writes phase, age, bpm, dose, flags, origin and dents,
        // and the decoder reads them back in the same order, so the two must change together.
        Combat.NET.messageBuilder(Sync.class, 50, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> {
                    // Integers go out as var-ints and bpm and dose as plain floats, matching the
                    // method_10816 and readFloat calls in the decoder.
                    b.method_10804(m.phase); b.method_10804(m.age); b.writeFloat(m.bpm);
                    b.writeFloat(m.dose); b.method_10804(m.flags); b.method_10807(m.origin);
                    b.method_10804(m.dents);
                })
                .decoder(b -> new Sync(b.method_10816(), b.method_10816(), b.readFloat(),
                        b.readFloat(), b.method_10816(), b.method_10811(), b.method_10816()))
                .consumerMainThread((m, ctx) -> { synced.accept(m); ctx.get().setPacketHandled(true); })
                .add();

        // Line is message 51. The text passes through HulkJournal.cut with the same 300 limit the
        // decoder reads with.
        Combat.NET.messageBuilder(Line.class, 51, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> { b.method_10804(m.speaker); b.method_10788(HulkJournal.cut(m.text, 300), 300); })
                .decoder(b -> new Line(b.method_10816(), b.method_10800(300)))
                .consumerMainThread((m, ctx) -> { spoken.accept(m); ctx.get().setPacketHandled(true); })
                .add();

        // the minigame input: struggle presses from the client
        Combat.NET.messageBuilder(Struggle.class, 52, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> {}).decoder(b -> new Struggle())
                .consumerMainThread((m, ctx) -> {
                    // Struggle carries no data: the sender is the only input, and struggle itself
                    // checks that the player is in the cell.
                    class_3222 sp = ctx.get().getSender();
                    if (sp != null) struggle(sp);
                    ctx.get().setPacketHandled(true);
                }).add();
    }

    // ---------------- state helpers ----------------

    static Hold hold(class_1657 p) { return HOLDS.get(p.method_5667()); }
    /**
     * Checks the level's client flag before the map, so a call made on a client-side player object
     * never reports a hold.
     */
    public static boolean held(class_1657 p) { return !p.method_37908().field_9236 && HOLDS.containsKey(p.method_5667()); }
    /**
     * True in the two phases where the player is held still and powerless: knockout and cell.
     */
    static boolean suppressed(class_3222 p) { Hold h = hold(p); return h != null && (h.phase == KNOCKOUT || h.phase == CELL); }
    /**
     * True in the two phases where the player is transformed and fighting: breakout and escape.
     */
    static boolean forcing(class_3222 p) { Hold h = hold(p); return h != null && (h.phase == BREAKOUT || h.phase == ESCAPE); }
    /**
     * True in cell, breakout and escape, and false with no hold or in knockout or finale.
     */
    static boolean hunting(UUID id) { Hold h = HOLDS.get(id); return h != null && h.phase != KNOCKOUT && h.phase != FINALE; }

    /**
     * Creates the sub-tag under KEY on first use, so callers can read and write it without
     * checking.
     */
    static class_2487 data(class_3222 p) {
        class_2487 root = p.getPersistentData();
        // Without this step, method_10562 would hand back a detached tag and writes such as Active
        // would be lost.
        if (!root.method_10545(KEY)) root.method_10566(KEY, new class_2487());
        return root.method_10562(KEY);
    }

    /**
     * Null when the base dimension is not loaded; most callers check for null before building or
     * spawning.
     */
    static class_3218 base(class_3222 p) { return p.field_13995.method_3847(Containment.DIM); }

    /**
     * Turns a hold-local offset into absolute coordinates. For example, origin (20000, 64, 0) and
     * offset (3.5, 1.5, 3.5) give (20003.5, 65.5, 3.5).
     */
    static class_243 world(Hold h, double x, double y, double z) {
        return new class_243(h.origin.method_10263() + x, h.origin.method_10264() + y, h.origin.method_10260() + z);
    }
    /**
     * Inverse of world: with origin (20000, 64, 0), a player at (20002, 64, 30) becomes (2, 0,
     * 30), which is what the escape's Z thresholds of 26 and 52 are measured against.
     */
    static class_243 local(Hold h, class_243 p) {
        return p.method_1023(h.origin.method_10263(), h.origin.method_10264(), h.origin.method_10260());
    }

    /**
     * The packet goes to this player only; nobody else sees the hold's dialogue.
     */
    static void say(class_3222 p, int speaker, String text) {
        Combat.NET.send(PacketDistributor.PLAYER.with(() -> p), new Line(speaker, text));
    }

    /**
     * Always ORs in the alarm and recapture bits from the hold, so callers only pass the flags for
     * one-off events.
     */
    static void send(class_3222 p, Hold h, int flags) {
        if (h.alarm) flags |= FLAG_ALARM;
        if (h.again) flags |= FLAG_BACK;
        // Each door's dent count takes a 4-bit nibble at bits 0, 4 and 8, and the breach flags sit
        // at bits 12 to 14. For example, dents {3, 1, 0} with door 0 breached pack to 3 + 16 +
        // 4096 = 4115.
        int packed = h.dents[0] | (h.dents[1] << 4) | (h.dents[2] << 8)
                | (h.breached[0] ? 1 << 12 : 0)
                | (h.breached[1] ? 1 << 13 : 0)
                | (h.breached[2] ? 1 << 14 : 0);
        // Shows how far the current dose cycle has run. With doseAt 180 and age 120, 60 ticks
        // remain, so the value is 1 - 60/120 = 0.5. Once the age passes doseAt it reads 1 until
        // the dose resolves, and outside the cell it is 0.
        float dose = h.phase == CELL ? 1f - (float) Math.max(0, h.doseAt - h.age) / DOSE_EVERY : 0;
        // Sends the zero position when the hold has no origin, so the packet never carries a null.
        Combat.NET.send(PacketDistributor.PLAYER.with(() -> p),
                new Sync(h.phase, h.age, h.bpm, dose, flags, h.origin == null ? class_2338.field_10980 : h.origin, packed));
    }

    /**
     * Plays in the player's own level, so the position given must be in that same level.
     */
    static void sound(class_3222 p, class_243 v, class_3414 s, float vol, float pitch) {
        p.method_37908().method_43128(null, v.field_1352, v.field_1351, v.field_1350, s, class_3419.field_15251, vol, pitch);
    }

    // ---------------- the capture ----------------

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void death(LivingDeathEvent e) {
        // Three cases are checked in order: already held, beaten during an active raid, and merely
        // standing in the base dimension.
        if (!(e.getEntity() instanceof class_3222 p)) return;
        Hold h = hold(p);
        if (h != null) {
            // A held player never dies. Health is set to half of max with a minimum of 1, and only
            // the two fighting phases turn a fatal blow into a recapture.
            e.setCanceled(true);
            p.method_6033(Math.max(1F, p.method_6063() * 0.5F));
            if (h.phase == ESCAPE || h.phase == BREAKOUT) recapture(p, h);
            return;
        }
        // Going down while the raid's troops are on him ends in the army's "captured" verdict.
        if (Army.active(p.method_5667())) {
            e.setCanceled(true);
            capture(p);
            return;
        }
        if (p.method_37908().method_27983() == Containment.DIM) {
            // nobody dies inside the base
            e.setCanceled(true);
            // Full heal. This covers players in the base without a hold, such as those arriving
            // before login sends them home.
            p.method_6033(p.method_6063());
        }
    }

    /** Starts a capture: ends any raid, saves the return point and freezes the player. */
    static void capture(class_3222 p) {
        // The raid is closed with the captured verdict before any hold state exists.
        Army.Raid raid = Army.RAIDS.get(p.method_5667());
        if (raid != null) Army.end(p, raid, "captured");
        // Leaves the player at 30% of max health, and never below 1.
        p.method_6033(Math.max(1F, p.method_6063() * 0.3F));
        p.method_5646();

        // Callers reach here only when no hold exists, so put never replaces a live hold.
        Hold h = new Hold(p.method_5667());
        h.slot = slot();
        // The slot spaces the complexes 320 blocks apart on X. For example, slot 2 gives origin x
        // = 20000 + 640 = 20640.
        h.origin = new class_2338(20_000 + h.slot * 320, 64, 0);
        HOLDS.put(p.method_5667(), h);
        // The ticket goes on before knockout starts building, so sliceReady can find the slice
        // chunks loaded.
        holdBase(p, h, true);

        class_2487 d = data(p);
        d.method_10556("Active", true);
        // The return point is written only when absent. A second capture before a release keeps
        // the first location, and release removes it.
        if (!d.method_10545("Return")) {
            class_2487 ret = new class_2487();
            ret.method_10582("Dimension", p.method_37908().method_27983().method_29177().toString());
            ret.method_10549("X", p.method_23317()); ret.method_10549("Y", p.method_23318()); ret.method_10549("Z", p.method_23321());
            ret.method_10548("Yaw", p.method_36454());
            d.method_10566("Return", ret);
        }

        // Motion is zeroed before the position is recorded, so freeze snaps the player back to
        // where they actually stopped.
        stopEverything(p);
        h.frozen = p.method_19538();
        h.frozenYaw = p.method_36454();
        p.method_37908().method_8396(null, p.method_24515(), class_3417.field_15115, class_3419.field_15248, 1f, 0.5f);
        // The first sync carries phase KNOCKOUT at age 0 so the client can switch its HUD straight
        // away.
        send(p, h, 0);
    }

    static int slot() {
        // Picks the lowest slot number no live hold uses. With slots 0, 1 and 3 taken it returns
        // 2, so slots freed by a release are reused.
        int n = 0; Set<Integer> used = new HashSet<>();
        for (Hold o : HOLDS.values()) used.add(o.slot);
        while (used.contains(n)) n++;
        return n;
    }

    /** Stops every Hulk ability and all movement. */
    static void stopEverything(class_3222 p) {
        HulkTactics.release(p);
        HulkProjectiles.release(p, false);
        HulkGestures.clear(p);
        SuperPunch.stop(p);
        HulkLeap.stop(p);
        SeismicSlam.stop(p);
        GammaBomb.stop(p);
        // A wall-clinging player is detached first; the other abilities are stopped without
        // checks.
        if (WallParkour.attached(p)) WallParkour.release(p, WallParkour.state(p), 12);
        HulkLife.State st = HulkLife.obtain(p);
        // Clears the HulkLife state's autonomous movement and control fields so nothing drives the
        // player while held.
        st.mode = 0; st.age = 0; st.brain = null; st.roam = null;
        st.forward = 0; st.strafe = 0; st.jump = false; st.control = 1; st.resisting = false;
        // Dismounts the player, stops all velocity and resets fall distance so a later landing
        // does no damage.
        p.method_5848(); p.method_18799(class_243.field_1353); p.field_6017 = 0;
    }

    static void toBanner(class_3222 p) {
        HulkLife.State st = HulkLife.obtain(p);
        // Rage is cleared before the form is switched off, and the state is saved last so the
        // saved copy holds both changes.
        st.rage = 0;
        HulkLife.setForm(p, false);
        Transformation.remove(p);
        Combat.updateForm(p);
        HulkLife.save(p, st);
    }

    // ---------------- phase 0: knockout ----------------

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent e) {
        // Works only at the end of the tick and only for server players, so each hold advances
        // once per tick.
        if (e.phase != TickEvent.Phase.END || !(e.player instanceof class_3222 p)) return;
        Hold h = hold(p);
        if (h == null) {
            // landing after an escape drop
            Long until = LANDING.get(p.method_5667());
            // The landing entry ends on touching the ground or after 200 ticks of the level's game
            // time, whichever comes first.
            if (until != null && (p.method_24828() || p.method_37908().method_8510() - until > 200)) {
                LANDING.remove(p.method_5667());
                // The stomp and roar happen only for a grounded, transformed player. A timed-out
                // entry is simply dropped.
                if (p.method_24828() && TalveVik.active(p)) {
                    HulkLeap.land(p, 1.6f);
                    p.method_37908().method_8396(null, p.method_24515(), TalveVik.STOMP_IMPACT.get(),
                            class_3419.field_15248, 1.4f, 0.8f);
                    p.method_37908().method_8396(null, p.method_24515(), TalveVik.ROAR.get(), class_3419.field_15248, 1f, 1f);
                }
            }
            return;
        }
        // A dead player's age does not advance, so the phase timers pause.
        if (!p.method_5805()) return;
        // The age is incremented before dispatch, so a phase's first handled tick sees age 1.
        h.age++;
        switch (h.phase) {
            case KNOCKOUT -> knockout(p, h);
            case CELL -> cell(p, h);
            case BREAKOUT -> breakout(p, h);
            case ESCAPE -> escape(p, h);
            case FINALE -> finale(p, h);
        }
    }

    static void freeze(class_3222 p, Hold h) {
        // Horizontal motion is cancelled and only downward vertical speed is kept, so the player
        // can settle but not jump or walk.
        p.method_18800(0, Math.min(0, p.method_18798().field_1351), 0);
        p.field_6017 = 0; p.method_5646();
        // The squared distance 0.04 means a grounded player is teleported back once they drift
        // more than 0.2 blocks from the frozen spot.
        if (h.frozen != null && p.method_19538().method_1025(h.frozen) > 0.04 && p.method_24828())
            p.field_13987.method_14363(h.frozen.field_1352, h.frozen.field_1351, h.frozen.field_1350, p.method_36454(), p.method_36455());
    }

    static void knockout(class_3222 p, Hold h) {
        freeze(p, h);
        class_3218 level = base(p);
        // build the complex slice by slice while he's out
        if (level != null && !h.ready && (sliceReady(level, h, h.built) || h.age > 80)) {
            Containment.slice(level, h.origin, h.built++);
            // Depths -2 through 97 make 100 slices, so at least about 100 ticks pass before ready
            // is set. Only this line and recapture set ready.
            if (h.built > 97) { Containment.finish(level, h.origin); h.ready = true; }
        }
        // A recaptured player gets the shorter AGAIN_LINES script instead.
        if (!h.again) {
            if (h.age == 8) say(p, 1, KO_LINES[0]);
            if (h.age == 30) say(p, 1, KO_LINES[1]);
            if (h.age == 58) say(p, 1, KO_LINES[2]);
            if (h.age == 86) say(p, 1, KO_LINES[3]);
        } else {
            if (h.age == 8) say(p, 1, AGAIN_LINES[0]);
            if (h.age == 50) say(p, 1, AGAIN_LINES[1]);
        }
        // the sedative makes him human before he wakes in the chair
        if (h.age == KO_TICKS - 48 && TalveVik.active(p)) toBanner(p);
        // Syncs every 10 ticks while knocked out.
        if (h.age % 10 == 0) send(p, h, 0);
        // Both the timer and the finished build are needed. If building runs late, the knockout
        // simply lasts longer than KO_TICKS.
        if (h.age >= KO_TICKS && h.ready && level != null) wake(p, h, level);
    }

    static void wake(class_3222 p, Hold h, class_3218 level) {
        // Repeats the Banner switch in case the age-62 step was skipped, for example on a
        // recapture that started at age 40 in a transformed form.
        if (TalveVik.active(p)) toBanner(p);
        giveBack(p);
        // Removes the units left from any earlier run before new guards are spawned.
        clearUnits(p, h);
        // Zone markers are 0 for not deployed, 1 for live and 2 for cleared. Live zones go back to
        // 0 so they deploy afresh, while cleared zones stay cleared.
        for (int i = 0; i < 3; i++) if (h.zone[i] == 1) h.zone[i] = 0;
        // put Banner in the chair inside the cell
        class_243 chair = world(h, Containment.CHAIR.method_10263() + 0.5, Containment.CHAIR.method_10264(), Containment.CHAIR.method_10260() + 0.5);
        // Places the player half a block above the chair position inside the base level, before
        // seat mounts them.
        p.method_14251(level, chair.field_1352, chair.field_1351 + 0.5, chair.field_1350, 90f, 0f);
        p.method_18799(class_243.field_1353); p.field_6017 = 0;
        // The seat is spawned after the teleport so it lands in the same level.
        seat(p, h, level);
        // guards in the corner
        for (class_243 gp : Containment.GUARDS) {
            ArmySoldier g = soldier(p, h, level, gp, ArmyWeapon.M4);
            // Guards start passive and are only turned loose by the breakout.
            if (g != null) { g.passive = true; h.guards.add(g.method_5667()); }
        }
        // A wolf is spawned only while the dog is unfreed and no existing wolf entity is found, so
        // a recapture reuses the wolf already there.
        if (!h.dog && (h.wolf == null || level.method_14190(h.wolf) == null)) {
            GammaWolf w = GammaWolf.TYPE.get().method_5883(level);
            if (w != null) {
                class_243 wp = world(h, Containment.WOLF.method_10263() + 0.5, 0, Containment.WOLF.method_10260() + 0.5);
                w.method_5808(wp.field_1352, wp.field_1351, wp.field_1350, 90f, 0f);
                w.method_5971();
                w.method_5665(class_2561.method_43470("Specimen G-7"));
                w.method_6173(false); level.method_8649(w); h.wolf = w.method_5667();
            }
        }
        h.alarm = false;
        Containment.alarms(level, h.origin, false);
        // A recapture starts hotter: min(140, 72 + 24 + 12 × attempt). Attempt 1 gives 108, and
        // attempt 4 would give 144 but is capped at 140.
        h.phase = CELL; h.age = 0; h.bpm = h.again ? Math.min(140, CALM + 24 + 12 * h.attempt) : CALM;
        // The first dose is due at 180 and resolves at age 183; taunts start at 220, or at 130
        // after a recapture.
        h.doseAt = 180; h.nextTaunt = WAKE + (h.again ? 60 : 150); h.shocks = 0; h.presses.clear();
        send(p, h, 0);
    }

    static void seat(class_3222 p, Hold h, class_3218 level) {
        UUID old = h.seat;
        // Any previous seat entity is discarded first, so repeated calls leave at most one seat
        // per hold.
        class_1297 oldSeat = old == null ? null : level.method_14190(old);
        if (oldSeat != null) oldSeat.method_31472();
        Containment.Seat s = Containment.SEAT.get().method_5883(level);
        // If spawning fails the player stays unseated, and the cell phase retries on the next tick
        // because the player is not riding.
        if (s == null) return;
        class_243 sp = world(h, Containment.CHAIR.method_10263() + 0.5, 0, Containment.CHAIR.method_10260() + 0.5);
        s.method_5808(sp.field_1352, sp.field_1351, sp.field_1350, 90f, 0f);
        level.method_8649(s);
        h.seat = s.method_5667();
        p.method_5873(s, true);
    }

    static ArmySoldier soldier(class_3222 p, Hold h, class_3218 level, class_243 offset, ArmyWeapon wep) {
        ArmySoldier s = Army.SOLDIER.get().method_5883(level);
        if (s == null) return null;
        class_243 sp = world(h, offset.field_1352, offset.field_1351, offset.field_1350);
        // Yaw is atan2(dz, dx) in degrees minus 90, so the soldier faces the player. With the
        // player 5 blocks further along +Z and dx 0, atan2 gives 90 and the yaw is 0.
        float yaw = (float) Math.toDegrees(Math.atan2(p.method_23321() - sp.field_1350, p.method_23317() - sp.field_1352)) - 90;
        s.method_5808(sp.field_1352, sp.field_1351, sp.field_1350, yaw, 0);
        // The spawn is finalized before the target and weapon are set and the soldier is added to
        // the level.
        s.method_5943(level, level.method_8404(class_2338.method_49638(sp)), class_3730.field_16467, null, null);
        s.hunt(p); s.arm(wep);
        level.method_8649(s);
        return s;
    }

    static void clearUnits(class_3222 p, Hold h) {
        class_3218 level = base(p);
        if (level == null) return;
        // Only the unit lists are emptied here; the zone state markers are left to wake and the
        // escape to manage.
        for (UUID id : h.guards) { class_1297 e = level.method_14190(id); if (e != null) e.method_31472(); }
        h.guards.clear();
        for (List<UUID> z : h.zones) { for (UUID id : z) { class_1297 e = level.method_14190(id); if (e != null) e.method_31472(); } z.clear(); }
    }

    // ---------------- phase 1: the cell ----------------

    static void cell(class_3222 p, Hold h) {
        class_3218 level = base(p);
        // Re-seats the player on every tick they are found not riding, which together with the
        // dismount handler keeps them in the chair.
        if (level != null && !p.method_5765()) seat(p, h, level);
        p.field_6017 = 0;
        p.method_5646();
        int flags = 0;

        // natural relax toward baseline
        float decay = (0.9f + Math.max(0, h.bpm - CALM) * 0.045f) / 20f;
        h.bpm = Math.max(CALM - 8, h.bpm - decay);

        // press decay
        while (!h.presses.isEmpty() && h.age - h.presses.peekFirst() > 20) h.presses.pollFirst();

        // the handler talks at you
        if (h.age == 30) say(p, 0, "Subject Banner is awake. Heart rate " + Math.round(h.bpm) + ". Keep it there.");
        // Reuses KO_TICKS as a plain age, so the hint comes 110 ticks into the cell.
        if (h.age == KO_TICKS) say(p, 3, "The collar keeps the Hulk down. Fight it: tap JUMP or click fast, "
                + "and tap right when the sedative fires. Call the Hulk in the chat.");
        if (h.age >= h.nextTaunt) {
            say(p, 1, TAUNTS[Math.min(h.taunts, TAUNTS.length - 1)]);
            // The taunt bump grows by 2.5 per taunt from 9 and caps at 22: the first adds 9, the
            // sixth 21.5, and every later one 22, plus 18 once past age 3600.
            float scale = Math.min(22f, 9f + 2.5f * h.taunts);
            // after three minutes in the cell the taunts hit harder
            int psy = h.age > 3600 ? 18 : 0;
            h.bpm += scale + psy; h.taunts++;
            // The next taunt comes 200 to 259 ticks later.
            h.nextTaunt = h.age + 200 + p.method_6051().method_43048(60);
        }

        // sedative fires
        if (h.age == h.doseAt + 3) {
            boolean caught = h.lastPress >= h.doseAt - 6 && h.lastPress <= h.doseAt + 3;
            if (caught) { h.bpm += 7; flags |= FLAG_RESISTED; }
            else { h.bpm = Math.max(CALM - 8, h.bpm - 20); flags |= FLAG_DOSED; }
            if (level != null) sound(p, p.method_19538(), Containment.HISS.get(), 0.8f, caught ? 1.3f : 1f);
            // Moving doseAt forward also restarts the HUD dose fraction from zero.
            h.doseAt += DOSE_EVERY;
        }

        // suppressor zap
        if ((h.shocks == 0 && h.bpm >= 150f) || (h.shocks == 1 && h.bpm >= 182f)) {
            h.shocks++;
            // The first zap takes off 12 bpm and the second 9.
            h.bpm -= h.shocks == 1 ? 12 : 9;
            flags |= FLAG_SHOCK;
            sound(p, p.method_19538(), Containment.ZAP.get(), 1f, 1f);
            say(p, 0, h.shocks == 1 ? "Heart rate spiking. Shock him." : "Again! Hit him again! Keep that heart DOWN!");
            // Deals half a point of damage; death would be cancelled anyway while held.
            p.method_5643(p.method_48923().method_48831(), 0.5f);
        }

        // Checked after every bump this tick. The return skips the regular sync because overload
        // sends its own.
        if (h.bpm >= OVERLOAD) { overload(p, h); return; }
        // Syncs every 4 ticks, and immediately on any event flag so the client sees it the same
        // tick.
        if (h.age % 4 == 0 || flags != 0) send(p, h, flags);
    }

    /** Struggle press from the client: raises the heart rate. */
    static void struggle(class_3222 p) {
        Hold h = hold(p);
        // Presses are ignored during the first 80 ticks of the cell.
        if (h == null || h.phase != CELL || h.age < 80) return;
        // At most nine presses count in any 20-tick window, so struggling alone adds at most 9 ×
        // 2.6 = 23.4 bpm per second before decay.
        if (h.presses.size() >= 9) return; // cap on presses within the window
        h.presses.addLast(h.age); h.lastPress = h.age; h.bpm += 2.6f;
        // The press sound plays on the 1st, 4th and 7th press in the window.
        if (h.presses.size() % 3 == 1)
            p.method_37908().method_8396(null, p.method_24515(), class_3417.field_24062, class_3419.field_15248,
                    0.5f, 0.7f + p.method_6051().method_43057() * 0.3f);
    }

    /** Chat to the Hulk while in the cell: raises the heart rate, less when the words are calming. */
    static boolean talk(class_3222 p, String text) {
        Hold h = hold(p);
        // Returns false when there is no hold or the phase is breakout or escape, and true
        // whenever the hold handled the text.
        if (h == null) return false;
        if (h.phase == KNOCKOUT || h.phase == FINALE) return true; // swallow the line
        if (h.phase != CELL) return false;
        // Calls are rate-limited to one every 180 ticks; a call inside the cooldown gets a grunt
        // and no bpm change.
        if (h.age < h.nextCall) { say(p, 2, "Hrrr..."); return true; }
        // A null text is treated as empty, which never counts as calming.
        boolean calming = HulkConversation.words(text == null ? "" : HulkConversation.normalize(text),
                "calm|relax|breathe|peace|easy|slow down|chill");
        say(p, 2, calming ? HULK_CALM[p.method_6051().method_43048(HULK_CALM.length)]
                : HULK_REPLIES[h.hulkReplies++ % HULK_REPLIES.length]);
        h.bpm += calming ? 6f : 16f; // calm words raise it less
        h.nextCall = h.age + 180;
        send(p, h, 0);
        return true;
    }

    /**
     * Called when the player tries to transform in the cell: the collar zaps and
     * shows a hint, at most once every 50 ticks.
     */
    static void collarStops(class_3222 p) {
        Hold h = hold(p);
        if (h == null || h.phase != CELL) return;
        // nextZap starts at 0, so the first attempt in the cell always zaps. It is never reset in
        // wake, but the cell age restarts at 0 there.
        if (h.age < h.nextZap) return;
        h.nextZap = h.age + 50;
        sound(p, p.method_19538(), Containment.ZAP.get(), 0.7f, 1.2f);
        h.bpm += 3f;
        say(p, 3, "The suppressor collar stops the change. Get your heart rate up first.");
        send(p, h, FLAG_SHOCK);
    }

    static void overload(class_3222 p, Hold h) {
        // The age is reset to start breakout timing, and bpm is pinned at OVERLOAD for the HUD.
        h.phase = BREAKOUT; h.age = 0; h.bpm = OVERLOAD;
        sound(p, p.method_19538(), Containment.FLATLINE.get(), 1f, 1f);
        say(p, 0, "His heart rate is off the charts- SEDATE HIM! SEDATE HI-");
        class_3218 level = base(p);
        class_1297 chair = level == null || h.seat == null ? null : level.method_14190(h.seat);
        // The player is dismounted before the chair entity is discarded.
        p.method_5848();
        if (chair != null) chair.method_31472();
        // Freeze now holds the player at their spot out of the chair instead of the capture
        // position.
        h.frozen = p.method_19538(); // pinned during the breakout
        // Starts the transformation that breakout measures through Transformation.age.
        HulkLife.setForm(p, true);
        Combat.updateForm(p);
        send(p, h, 0);
    }

    // ---------------- phase 2: the breakout ----------------

    static void breakout(class_3222 p, Hold h) {
        freeze(p, h);
        float m = Transformation.age(p, 0);
        // On the first breakout tick the form is forced again if the player is still not
        // transformed.
        if (h.age == 1 && !TalveVik.active(p)) { HulkLife.setForm(p, true); Combat.updateForm(p); }
        // the cell bars go once the transformation is far enough along
        if (!h.alarm && (m >= 84f || h.age > 200)) {
            class_3218 level = base(p);
            h.alarm = true;
            if (level != null) {
                Containment.alarms(level, h.origin, true);
                List<Long> cells = new ArrayList<>();
                List<Integer> ids = new ArrayList<>();
                // Scans the 20 positions at x + 3, z 1 to 5, y 0 to 3, the same columns recapture
                // refills, and removes only the bar block type found there.
                for (int z = 1; z <= 5; z++)
                    for (int y = 0; y <= 3; y++) {
                        class_2338 pos = h.origin.method_10069(3, y, z);
                        class_2680 s = level.method_8320(pos);
                        if (s.method_27852(class_2246.field_10576)) {
                            cells.add(pos.method_10063());
                            ids.add(class_2248.method_9507(s));
                            level.method_8652(pos, class_2246.field_10124.method_9564(), 3);
                        }
                    }
                class_243 center = world(h, 3.5, 1.5, 3.5);
                // Debris is thrown toward -X, and only if at least one bar was removed.
                if (!cells.isEmpty()) JuggernautMoves.debris(p, center, cells, ids, new class_243(-1, 0, 0), 1.4f);
                sound(p, center, Containment.SLAM.get(), 2f, 0.8f);
                sound(p, center, TalveVik.PUNCH_IMPACT.get(), 1.5f, 0.6f);
                // the guards are thrown back and join the first zone
                for (UUID id : h.guards) {
                    // Guards still present are freed, pushed toward -X and upward, and moved into
                    // zone 0's list so the escape tracks their deaths.
                    if (level.method_14190(id) instanceof ArmySoldier g) {
                        g.passive = false;
                        g.method_18800(-0.7, 0.35, 0);
                        g.field_6037 = true;
                        h.zones.get(0).add(id);
                    }
                }
                h.guards.clear();
                // Zone 0 is marked live only when the base level exists; otherwise the alarm is
                // still raised without it.
                h.zone[0] = 1;
            }
            say(p, 0, "CONTAINMENT BREACH! CELL BLOCK C! All units, all units!");
            send(p, h, FLAG_BREACH);
        }
        // Spoken at breakout age 40, whatever the transformation's progress.
        if (h.age == 40) say(p, 2, "HULK... IS... OUT!");
        // bars gone and the transformation done: start the escape
        if (h.alarm && Transformation.ready(p)) {
            // Clearing frozen means freeze would no longer pin the player, though escape never
            // calls it.
            h.phase = ESCAPE; h.age = 0; h.frozen = null;
            say(p, 3, "Smash the blast doors and get out of the base.");
            send(p, h, 0);
        } else if (h.age % 10 == 0) send(p, h, 0);
    }

    // ---------------- phase 3: the escape ----------------

    static void escape(class_3222 p, Hold h) {
        class_3218 level = base(p);
        // Without the base level, or once the player has left it, the hold ends as a plain
        // release.
        if (level == null) { release(p, false); return; }
        if (p.method_37908() != level) { release(p, false); return; }
        class_243 lp = local(h, p.method_19538());

        // zones wake up as you advance
        if (h.zone[1] == 0 && (h.breached[0] || lp.field_1350 >= 26)) deploy(p, h, level, 1);
        if (h.zone[2] == 0 && (h.breached[1] || lp.field_1350 >= 52)) deploy(p, h, level, 2);

        // drop dead units; an emptied zone is cleared
        for (int i = 0; i < 3; i++) {
            if (h.zone[i] != 1) continue;
            List<UUID> ids = h.zones.get(i);
            // Units that are gone or dead leave the list. When a live zone's list empties it
            // becomes cleared (2), and only the hangar announces it.
            ids.removeIf(id -> { class_1297 e = level.method_14190(id); return e == null || !e.method_5805(); });
            if (ids.isEmpty()) {
                h.zone[i] = 2;
                if (i == 2) say(p, 0, "Hangar is lost... someone get that gate shut!");
            }
        }

        // a shoulder bash counts as a punch on the doors
        if (ShoulderBash.casting(p) && h.age % 4 == 0) punched(p, true);

        if (h.age % 20 == 0) send(p, h, 0);
        // fell through the floor
        if (lp.field_1351 < -6) p.field_13987.method_14363(h.origin.method_10263() + 0.5, h.origin.method_10264(), h.origin.method_10260() + 12.5, 0, 0);
    }

    static void deploy(class_3222 p, Hold h, class_3218 level, int zone) {
        // The zone is marked live before spawning, so a tick that finds no survivors can clear it
        // straight away.
        h.zone[zone] = 1;
        List<UUID> ids = h.zones.get(zone);
        if (zone == 1) {
            // kit[i] arms squad position i, so each kit array is read once per position of its
            // squad.
            ArmyWeapon[] kit = { ArmyWeapon.M4, ArmyWeapon.M1014, ArmyWeapon.M4 };
            for (int i = 0; i < Containment.LAB_SQUAD.length; i++) {
                ArmySoldier s = soldier(p, h, level, Containment.LAB_SQUAD[i], kit[i]);
                if (s != null) ids.add(s.method_5667());
            }
        }
        if (zone == 2) {
            ArmyWeapon[] kit = { ArmyWeapon.M249, ArmyWeapon.AT4, ArmyWeapon.M2010, ArmyWeapon.M4 };
            for (int i = 0; i < Containment.HANGAR_SQUAD.length; i++) {
                ArmySoldier s = soldier(p, h, level, Containment.HANGAR_SQUAD[i], kit[i]);
                if (s != null) ids.add(s.method_5667());
            }
            // The tank faces yaw 180 and joins zone 2's list, so the hangar clears only after it
            // dies too.
            ArmyTank t = Army.TANK.get().method_5883(level);
            if (t != null) {
                class_243 pos = world(h, Containment.TANK.field_1352, 0, Containment.TANK.field_1350);
                t.method_5808(pos.field_1352, pos.field_1351, pos.field_1350, 180f, 0f); t.hunt(p);
                level.method_8649(t); ids.add(t.method_5667());
            }
        }
    }

    /** A punch or bash during the escape: hits the door in front, or opens the dog's cage. */
    static void punched(class_3222 p, boolean bash) {
        Hold h = hold(p);
        if (h == null || h.phase != ESCAPE) return;
        class_3218 level = base(p);
        if (level == null || p.method_37908() != level) return;
        class_243 lp = local(h, p.method_19538());
        class_243 look = p.method_5720();
        for (int i = 0; i < 3; i++) {
            Containment.Gate g = Containment.GATES[i];
            if (h.breached[i]) continue;
            double dz = g.z() - lp.field_1350;
            // A door is in reach when it is -0.4 to 3.8 blocks ahead on local Z, within half + 1.6
            // blocks sideways, and the look vector points toward +Z. For a gate at z 30, a player
            // at z 27 has dz 3 and can hit it.
            if (dz >= -0.4 && dz <= 3.8 && Math.abs(lp.field_1352) <= g.half() + 1.6 && look.field_1350 > 0.25) {
                // A bash counts double. Only the first unbreached door in reach is hit, and a door
                // hit skips the dog check.
                hitDoor(p, h, level, i, bash ? 2 : 1);
                return;
            }
        }
        // The cage is hit from local x 4.2 to 7.2 and z 40.2 to 48.8 while looking toward +X.
        if (!h.dog && lp.field_1352 >= 4.2 && lp.field_1352 <= 7.2 && lp.field_1350 >= 40.2 && lp.field_1350 <= 48.8
                && look.field_1352 > 0.25) freeDog(p, h, level);
    }

    static void hitDoor(class_3222 p, Hold h, class_3218 level, int door, int power) {
        long now = level.method_8510();
        // Each door accepts one hit per 6 ticks of level game time, however many sources call in.
        if (now - h.doorHit[door] < 6) return;
        h.doorHit[door] = now;
        Containment.Gate g = Containment.GATES[door];
        int before = h.dents[door];
        // Dents never exceed the gate's hits, so the packed nibble stays at that value once the
        // door caves in.
        h.dents[door] = Math.min(g.hits(), h.dents[door] + power);
        sound(p, world(h, g.center().field_1352, g.center().field_1351, g.center().field_1350),
                Containment.SLAM.get(), 1.6f, 0.8f + p.method_6051().method_43057() * 0.2f);
        if (h.dents[door] >= g.hits()) { breach(p, h, level, door); return; }
        // show the damage on the door blocks
        int stage = Math.max(1, Math.min(3, h.dents[door] * 4 / g.hits()));
        class_2338.class_2339 pos = new class_2338.class_2339();
        for (int x = -g.half(); x <= g.half(); x++)
            for (int y = 0; y < g.height(); y++) {
                pos.method_10103(h.origin.method_10263() + x, h.origin.method_10264() + y, h.origin.method_10260() + g.z());
                class_2680 s = level.method_8320(pos);
                // Only door blocks whose stage differs are rewritten, and flag 2 updates them
                // without neighbour updates.
                if (s.method_27852(Containment.DOOR.get()) && s.method_11654(Containment.Door.DENT) != stage)
                    level.method_8652(pos, s.method_11657(Containment.Door.DENT, stage), 2);
            }
        // The warning plays only on the door's first dent.
        if (before == 0) say(p, 0, DOOR_LINES[door][0]);
        send(p, h, FLAG_HIT);
    }

    static void breach(class_3222 p, Hold h, class_3218 level, int door) {
        Containment.Gate g = Containment.GATES[door];
        h.breached[door] = true;
        List<Long> cells = new ArrayList<>();
        List<Integer> ids = new ArrayList<>();
        // the main gate is two blocks thick
        for (int d = 0; d <= (door == 2 ? 1 : 0); d++)
            for (int x = -g.half(); x <= g.half(); x++)
                for (int y = 0; y < g.height(); y++) {
                    class_2338 pos = h.origin.method_10069(x, y, g.z() + d);
                    class_2680 s = level.method_8320(pos);
                    if (s.method_26215()) continue;
                    // Debris comes from the front layer only, capped at 90 positions and 90 block
                    // ids.
                    if (d == 0 && cells.size() < 90) cells.add(pos.method_10063());
                    if (d == 0 && ids.size() < 90) ids.add(class_2248.method_9507(s));
                    level.method_8652(pos, class_2246.field_10124.method_9564(), 3);
                }
        class_243 center = world(h, g.center().field_1352, g.center().field_1351, g.center().field_1350);
        JuggernautMoves.debris(p, center, cells, ids, new class_243(0, 0, 1), door == 2 ? 2.2f : 1.7f);
        sound(p, center, Containment.SLAM.get(), 3f, 0.6f);
        sound(p, center, class_3417.field_15152, 1.4f, 0.7f);
        sound(p, center, TalveVik.PUNCH_IMPACT.get(), 2f, 0.55f);
        // soldiers near the door are blown back
        for (class_1309 e : level.method_8390(class_1309.class, new class_238(center, center).method_1009(7, 4, 7),
                t -> t != p && t instanceof ArmySoldier)) {
            e.method_18799(e.method_18798().method_1031(0, 0.45, 0.9));
            e.field_6037 = true;
            e.method_5643(p.method_48923().method_48802(p), 6f);
        }
        say(p, 0, DOOR_LINES[door][1]);
        send(p, h, FLAG_BREACH);
        // The main gate ends the escape. warmLanding starts loading the destination now, so the
        // chunks have the 46 finale ticks to load.
        if (door == 2) {
            h.phase = FINALE; h.age = 0;
            warmLanding(p);
            // A second breach sync carries the new FINALE phase; the first went out while still in
            // ESCAPE.
            send(p, h, FLAG_BREACH);
        }
    }

    static void freeDog(class_3222 p, Hold h, class_3218 level) {
        // dog is set first, so a second punch or break cannot free the cage twice even if no wolf
        // is found.
        h.dog = true;
        List<Long> cells = new ArrayList<>();
        List<Integer> ids = new ArrayList<>();
        // Clears the bar blocks at x + 7, z 41 to 47, y 0 to 3, keeping at most 40 for the debris.
        for (int z = 41; z <= 47; z++)
            for (int y = 0; y <= 3; y++) {
                class_2338 pos = h.origin.method_10069(7, y, z);
                class_2680 s = level.method_8320(pos);
                if (s.method_27852(class_2246.field_10576)) {
                    if (cells.size() < 40) { cells.add(pos.method_10063()); ids.add(class_2248.method_9507(s)); }
                    level.method_8652(pos, class_2246.field_10124.method_9564(), 3);
                }
            }
        class_243 center = world(h, 7.5, 1.5, 44.5);
        JuggernautMoves.debris(p, center, cells, ids, new class_243(1, 0, 0), 1.2f);
        sound(p, center, TalveVik.PUNCH_IMPACT.get(), 1.4f, 0.8f);
        // Taming, naming and the milestone happen only if the wolf entity still exists and is
        // alive.
        if ((h.wolf == null ? null : level.method_14190(h.wolf)) instanceof GammaWolf w && w.method_5805()) {
            w.method_6170(p); w.method_6173(true); w.method_6174(p.method_5667()); w.method_24346(false);
            w.method_5665(class_2561.method_43470("G-7"));
            w.method_37908().method_8396(null, w.method_24515(), class_3417.field_15117, class_3419.field_15254, 1.2f, 0.8f);
            say(p, 2, "Puny dog in a box too. Come. Nobody puts us in boxes.");
            HulkMilestones.add(p, "Hulk freed a gamma dog from the army's cage. It follows Hulk now.");
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void blockBreak(BlockEvent.BreakEvent e) {
        // Every rule below applies only inside the base dimension.
        if (!(e.getLevel() instanceof class_1937 lvl) || lvl.method_27983() != Containment.DIM) return;
        if (e.getState().method_27852(Containment.DOOR.get())) {
            // doors only give way to the Hulk during the escape
            e.setCanceled(true);
            if (e.getPlayer() instanceof class_3222 p && TalveVik.active(p)) {
                Hold h = hold(p);
                // Door blocks always survive. During the escape, a transformed player breaking one
                // lands a power-2 hit on whichever unbreached gate contains that position.
                if (h != null && h.phase == ESCAPE) {
                    class_2338 lp = e.getPos().method_10059(h.origin);
                    for (int i = 0; i < 3; i++)
                        if (!h.breached[i] && Containment.GATES[i].contains(lp.method_10263(), lp.method_10264(), lp.method_10260()))
                            hitDoor(p, h, (class_3218) lvl, i, 2);
                }
            }
            return;
        }
        // Other blocks may be broken only by a transformed player and only if they are not
        // class_2478 blocks; everything else is cancelled.
        if (e.getPlayer() instanceof class_3222 p && TalveVik.active(p) && !(e.getState().method_26204() instanceof class_2478)) {
            if (e.getState().method_27852(class_2246.field_10576)) {
                Hold h = hold(p);
                if (h != null && !h.dog) {
                    class_2338 lp = e.getPos().method_10059(h.origin);
                    // Breaking a cage bar is cancelled and opens the whole cage through freeDog
                    // instead.
                    if (Containment.cage(lp.method_10263(), lp.method_10264(), lp.method_10260())) {
                        e.setCanceled(true);
                        freeDog(p, h, (class_3218) lvl);
                    }
                }
            }
        } else {
            e.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void place(BlockEvent.EntityPlaceEvent e) {
        // No block can be placed in the base dimension by any entity.
        if (e.getLevel() instanceof class_1937 lvl && lvl.method_27983() == Containment.DIM) e.setCanceled(true);
    }

    // ---------------- phase 4: finale ----------------

    static void finale(class_3222 p, Hold h) {
        // The finale only syncs every 5 ticks and waits; all its effects were set up by the
        // breach.
        if (h.age % 5 == 0) send(p, h, 0);
        if (h.age >= FINALE_TICKS) release(p, true);
    }

    /** Ends the hold and sends the player back; {@code escape} marks a real breakout. */
    static void release(class_3222 p, boolean escape) {
        // The hold is removed first, so the tick handler stops advancing it and optOut or logout
        // find nothing left to do.
        Hold h = HOLDS.remove(p.method_5667());
        if (h != null) holdBase(p, h, false);
        class_3218 level = base(p);
        if (h != null && level != null) {
            // Chair, guards and zone units are discarded. The wolf is dealt with further down,
            // depending on how the hold ended.
            class_1297 chair = h.seat == null ? null : level.method_14190(h.seat);
            if (chair != null) chair.method_31472();
            for (UUID id : h.guards) { class_1297 e = level.method_14190(id); if (e != null) e.method_31472(); }
            for (List<UUID> z : h.zones) for (UUID id : z) { class_1297 e = level.method_14190(id); if (e != null) e.method_31472(); }
        }
        class_2487 d = data(p);
        d.method_10556("Active", false);
        if (p.method_5765()) p.method_5848();

        class_3218 dest = p.field_13995.method_30002();
        float yaw = p.method_36454();
        class_2487 ret = d.method_10562("Return");
        // The return point is consumed here, so the next capture records a fresh one.
        d.method_10551("Return");
        try {
            class_2960 rl = new class_2960(ret.method_10558("Dimension"));
            class_3218 found = p.field_13995.method_3847(class_5321.method_29179(class_7924.field_41223, rl));
            if (found != null && found.method_27983() != Containment.DIM) dest = found;
        } catch (Exception ignored) {}

        double tx, ty, tz;
        // Without a saved point the player goes to the destination level's spawn position, centred
        // in the block.
        if (ret.method_10545("X")) { tx = ret.method_10574("X"); tz = ret.method_10574("Z"); ty = ret.method_10574("Y"); yaw = ret.method_10583("Yaw"); }
        else { class_2338 spawn = dest.method_43126(); tx = spawn.method_10263() + 0.5; tz = spawn.method_10260() + 0.5; ty = spawn.method_10264(); }

        // For this one dimension key, the target chunk is loaded and Y is raised to at least the
        // heightmap at X/Z, so the drop never ends underground.
        if (dest.method_27983() == class_1937.field_25179) {
            dest.method_22350(class_2338.method_49637(tx, 0, tz));
            ty = Math.max(ty, dest.method_8624(class_2902.class_2903.field_13203, (int) Math.floor(tx), (int) Math.floor(tz)));
        }
        // the freed dog comes along on a real escape
        class_1297 mount = null;
        // The wolf follows only on a real escape, after being freed, while alive and tamed.
        if (h != null && escape && h.dog && level != null && h.wolf != null
                && level.method_14190(h.wolf) instanceof GammaWolf w) {
            if (w.method_5805() && w.method_6181()) mount = w;
        }
        // An escape drops the player from 18 blocks above the return point, and LANDING then waits
        // for them to touch down.
        p.method_14251(dest, tx, ty + (escape ? 18 : 0), tz, yaw, 0f);
        p.method_18800(0, -0.6, 0); p.field_6017 = 0;
        if (TalveVik.active(p)) Transformation.settle(p);
        // The release time is stored in the destination level's game time, the same clock the tick
        // handler compares against after the teleport.
        if (escape) LANDING.put(p.method_5667(), dest.method_8510());
        if (mount != null) mount.method_48105(dest, tx + 1.5, ty, tz + 1.5, Set.of(), yaw, 0f);
        if (h != null && level != null && !escape && h.wolf != null) {
            // an untamed wolf stays behind
            class_1297 w = level.method_14190(h.wolf);
            // After a plain release an untamed wolf is discarded, while a tamed one is left in the
            // base.
            if (w != null && !(w instanceof GammaWolf t && t.method_6181())) w.method_31472();
        }
        // Items come back last, after the teleport, so any leftovers drop at the destination.
        boolean rearmed = giveBack(p);

        // Phase -1 tells the client the hold is over; the breach flag marks an escape.
        Combat.NET.send(PacketDistributor.PLAYER.with(() -> p), new Sync(-1, 0, 0, 0, escape ? FLAG_BREACH : 0, class_2338.field_10980, 0));

        // long-game consequences
        class_2487 ego = HulkEgo.data(p);
        if (escape) {
            // Counts escapes, resets raid heat, and pushes the next raid 48000 ticks past the
            // destination's current time.
            d.method_10569("Escapes", d.method_10550("Escapes") + 1);
            Army.data(p).method_10548("Heat", 0f);
            Army.data(p).method_10544("Next", dest.method_8510() + 48_000L);
            HulkEgo.change(ego, "Trust", 4f); HulkEgo.change(ego, "Anger", -20f);
            HulkMilestones.add(p, "The army put Hulk in a box under the ground. Hulk made a door.");
            ego.method_10582("Memory", "Banner pushed his own heart past the collar. "
                    + "Together we broke out of the army's base.");
            // Read after the increment, so the second and later escapes get the repeat line.
            HulkEgo.voice(p, d.method_10550("Escapes") > 1
                    ? "Again they build a box. Again Hulk makes a door. Puny army never learns."
                    : "Puny army made a box. Hulk made a DOOR.");
            HulkJournal.escaped(p, h != null && h.dog, d.method_10550("Escapes"));
            HulkLair.collar(p);
        }
        else {
            p.method_43496(class_2561.method_43470("[U.S. Army] Subject released. Transfer order cancelled.")
                    .method_27692(class_124.field_1065));
            if (rearmed)
                p.method_43496(class_2561.method_43470("Your gear was returned.")
                        .method_27692(class_124.field_1080));
        }
    }

    /** Dropped during the breakout or escape: back to the knockout with the cell bars restored. */
    static void recapture(class_3222 p, Hold h) {
        // attempt drives the hotter restart bpm in wake, and again switches the script and sets
        // the recapture flag in every sync.
        h.attempt++; h.again = true;
        // Age 40 means wake comes 70 ticks later. ready skips the rebuild because the complex is
        // still standing.
        h.phase = KNOCKOUT; h.age = KO_TICKS - 70; h.ready = true; h.alarm = false;
        h.frozen = p.method_19538();
        stopEverything(p);
        clearUnits(p, h);
        class_3218 level = base(p);
        if (level != null) {
            // put the cell bars back
            for (int z = 1; z <= 5; z++)
                for (int y = 0; y <= 3; y++)
                    level.method_8652(h.origin.method_10069(3, y, z), class_2246.field_10576.method_9564(), 2);
        }
        // Runs only when the base level exists.
        if (level != null) Containment.finishBars(level, h.origin);
        send(p, h, 0);
    }

    /**
     * Restore the player's stashed inventory. A stack goes back to its saved slot only if
     * that slot is empty; otherwise it is added normally or dropped.
     */
    static boolean giveBack(class_3222 p) {
        class_2487 d = data(p);
        // Without stashed items there is nothing to do, and it returns false.
        if (!d.method_10545("Items")) return false;
        class_2499 list = d.method_10554("Items", 10);
        // Both tags are removed before anything is restored, so a second call finds nothing and
        // cannot duplicate items.
        d.method_10551("Items"); d.method_10551("Gear");
        class_1661 inv = p.method_31548();
        List<class_1799> leftover = new ArrayList<>();
        for (class_2520 t : list) {
            class_2487 tag = (class_2487) t;
            class_1799 s = class_1799.method_7915(tag);
            if (s.method_7960()) continue;
            int slot = tag.method_10550("Slot");
            // A stack returns to its saved slot only if the slot index is in range and the slot is
            // empty.
            if (slot >= 0 && slot < inv.method_5439() && inv.method_5438(slot).method_7960()) inv.method_5447(slot, s);
            else leftover.add(s); // slot re-used since capture → don't overwrite, add normally
        }
        // Leftovers are inserted normally, and whatever does not fit is dropped at the player.
        for (class_1799 s : leftover) { inv.method_7394(s); if (!s.method_7960()) p.method_7328(s, false); }
        p.field_7498.method_7623();
        // True whenever the saved list had entries, even if every stack in it was empty.
        return !list.isEmpty();
    }

    // ---------------- event guards ----------------

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void attacked(LivingAttackEvent e) {
        if (!(e.getEntity() instanceof class_3222 p)) return;
        Hold h = hold(p);
        // invulnerable until the escape begins
        if (h != null && h.phase != ESCAPE && !(h.phase == BREAKOUT && h.alarm && Transformation.ready(p)))
            e.setCanceled(true);
    }

    @SubscribeEvent
    public static void dismount(EntityMountEvent e) {
        // Reacts only to a player dismounting one of the base's seats.
        if (!e.isDismounting() || !(e.getEntityMounting() instanceof class_3222 p)) return;
        if (!(e.getEntityBeingMounted() instanceof Containment.Seat)) return;
        Hold h = hold(p);
        // no getting out of the chair while in the cell
        if (h != null && h.phase == CELL) e.setCanceled(true);
    }

    @SubscribeEvent
    public static void use(PlayerInteractEvent.RightClickBlock e) {
        if (!(e.getEntity() instanceof class_3222 p)) return;
        // Inside the base, every right-click on a block is cancelled except on the one block type
        // checked here.
        if (p.method_37908().method_27983() == Containment.DIM
                && !e.getLevel().method_8320(e.getPos()).method_27852(class_2246.field_10034))
            e.setCanceled(true);
    }

    @SubscribeEvent
    public static void useItem(PlayerInteractEvent.RightClickItem e) {
        if (!(e.getEntity() instanceof class_3222 p)) return;
        Hold h = hold(p);
        // Item use is blocked in every phase except the escape.
        if (h != null && h.phase != ESCAPE) e.setCanceled(true);
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent e) {
        if (!(e.getEntity() instanceof class_3222 p)) return;
        // Unlike release, this keeps the Active flag, the return point and the stashed items, so
        // login can rebuild the hold.
        Hold h = HOLDS.remove(p.method_5667());
        if (h == null) return;
        holdBase(p, h, false);
        class_3218 level = base(p);
        if (level == null) return;
        class_1297 chair = h.seat == null ? null : level.method_14190(h.seat);
        if (chair != null) chair.method_31472();
        for (UUID id : h.guards) { class_1297 en = level.method_14190(id); if (en != null) en.method_31472(); }
        for (List<UUID> z : h.zones) for (UUID id : z) { class_1297 en = level.method_14190(id); if (en != null) en.method_31472(); }
        // Tamed wolves are kept, as on a plain release.
        if (h.wolf != null) { class_1297 w = level.method_14190(h.wolf); if (w != null && !(w instanceof GammaWolf t && t.method_6181())) w.method_31472(); }
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent e) {
        if (!(e.getEntity() instanceof class_3222 p)) return;
        // A player in the base without the Active flag is sent home through release.
        if (!data(p).method_10577("Active")) {
            // in the base without an active capture: send them home
            if (p.method_37908().method_27983() == Containment.DIM) release(p, false);
            return;
        }
        // Without the base level or the player's power, the capture is abandoned with a plain
        // release.
        if (base(p) == null || !HulkLife.hasPower(p)) { release(p, false); return; }
        // rebuild the hold and restart the knockout
        Hold h = new Hold(p.method_5667());
        // The rejoining player may get a different slot and origin than before, so built and ready
        // start fresh and knockout rebuilds the complex.
        h.slot = slot(); h.origin = new class_2338(20_000 + h.slot * 320, 64, 0);
        // Restarting at age 60 means the wake comes at the earliest 50 ticks later, once building
        // is done.
        h.age = KO_TICKS - 50; h.frozen = p.method_19538();
        HOLDS.put(p.method_5667(), h);
        // the region ticket does not survive a logout; take it again
        holdBase(p, h, true);
        send(p, h, 0);
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent e) { HOLDS.clear(); }

    @SubscribeEvent
    public static void changed(PlayerEvent.PlayerChangedDimensionEvent e) {
        // Only moves out of the base dimension matter.
        if (!(e.getEntity() instanceof class_3222 p) || e.getFrom() != Containment.DIM) return;
        // leaving the base ends the hold
        Hold h = hold(p);
        // A knockout is left alone, so the player can change dimension while knocked out without
        // ending the hold.
        if (h != null && h.phase != KNOCKOUT) release(p, false);
    }

    /** Releases the player if a capture is active. */
    static void optOut(class_3222 p) {
        // Covers both a live hold and a capture that exists only as the persistent Active flag.
        if (HOLDS.containsKey(p.method_5667()) || data(p).method_10577("Active")) release(p, false);
    }

    // ---------------- payloads ----------------

    public record Sync(int phase, int age, float bpm, float dose, int flags, class_2338 origin, int dents) {}
    /**
     * The speaker is one of PA, SOLDIER, HULK or HINT, and the text is limited to 300 characters
     * on the wire.
     */
    public record Line(int speaker, String text) {}
    /**
     * The message has no fields, so its encoder writes nothing and each packet is one press.
     */
    public record Struggle() {}

    /** A capture case for one player held in the base dimension, indexed by UUID in HOLDS. */
    static final class Hold {
        final UUID id;
        /**
         * One of KNOCKOUT to FINALE. Each transition resets age to 0, apart from recapture, which
         * sets its own start age.
         */
        int phase;
        /**
         * Ticks since the current phase began, counted by the tick handler and compared against
         * every timer in the hold.
         */
        int age;
        /**
         * The lowest free slot number; it sets origin and must stay unique among live holds.
         */
        int slot;
        /**
         * Corner of this hold's complex. Every local offset, gate position and bar column is
         * measured from it.
         */
        class_2338 origin;
        /**
         * Next slice depth to build. It starts at -2, and once past 97 finish runs and ready is
         * set.
         */
        int built = -2;
        boolean ready;
        /**
         * Heart rate in beats per minute. In the cell it rises with taunts, presses and chat, and
         * falls through decay, doses and zaps.
         */
        float bpm = CALM;
        /**
         * Game age of the next dose, in cell ticks. wake resets it to 180 in every run.
         */
        int doseAt = KO_TICKS + 70;
        /**
         * Age of the last struggle press, starting far below any dose window.
         */
        int lastPress = -100;
        /**
         * Automatic zaps given in the current cell stay, 0 to 2.
         */
        int shocks;
        int taunts;
        int nextTaunt = WAKE + 150;
        /**
         * Age before which a chat call only gets a grunt; 0 lets the first call through.
         */
        int nextCall;
        /**
         * Age before which another collar zap is suppressed.
         */
        int nextZap;
        /**
         * Number of recaptures, which raises the heart rate after each wake.
         */
        int attempt;
        /**
         * Ages of recent presses, oldest first, trimmed to the last 20 ticks.
         */
        final ArrayDeque<Integer> presses = new ArrayDeque<>();
        /**
         * Hits taken by each door, capped at the gate's hits.
         */
        final int[] dents = new int[3];
        /**
         * Breached doors are skipped by punches and block breaks, and door 0 or 1 also trigger the
         * next zone.
         */
        final boolean[] breached = new boolean[3];
        /**
         * Zone states: 0 not deployed, 1 live, 2 cleared.
         */
        final int[] zone = new int[3];
        /**
         * Level game time of each door's last accepted hit, for the 6-tick cooldown.
         */
        final long[] doorHit = new long[3];
        /**
         * UUIDs of the passive cell guards. They move into zone 0 at the breakout.
         */
        final List<UUID> guards = new ArrayList<>();
        final List<UUID> squad = new ArrayList<>();
        /**
         * Always exactly three lists. The outer list cannot change size, while the inner lists are
         * filled and emptied.
         */
        final List<List<UUID>> zones = List.of(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        /**
         * UUIDs of the current chair entity and the wolf; each is null until spawned.
         */
        UUID seat, wolf;
        /**
         * dog means the cage has been opened, alarm that the breach has begun, and again that this
         * run follows a recapture.
         */
        boolean dog, alarm, again;
        /**
         * Counts non-calming replies, cycling through HULK_REPLIES.
         */
        int hulkReplies;
        /**
         * Position that freeze pins the player to. When it is null, freeze only zeroes motion.
         */
        class_243 frozen;
        float frozenYaw;
        Hold(UUID id) { this.id = id; }
    }
}

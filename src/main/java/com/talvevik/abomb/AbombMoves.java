/*
 * Catalogue of The Abomination's moves plus a per-player state record, kept in a static map by
 * entity UUID and persisted in the player's "PlayerPersisted" data. The END phase of each server
 * player tick drives it: while the player is alive, not a spectator and in form, the record is
 * fetched or loaded. The transform and revert timelines play, passives and skills tick, and the
 * state is sent to tracking clients when it changed. Key presses go through press, which checks
 * locks, toggles, cooldowns and busy state before AbombSkills.start. Logout, clone, dimension
 * change and server stop shut the state down, move it or drop it.
 */
package com.talvevik.abomb;

import com.talvevik.HulkLeap;
import com.talvevik.TalveVik;
import com.talvevik.MoveClock;
import com.talvevik.abom.AbomSounds;
import com.talvevik.skill.SkillTrees;
import com.talvevik.skill.Skills;
import com.zemobaki.core.api.ZemoBakiAPI;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerEvent;
import com.zemobaki.forgeport.event.server.ServerStoppedEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;
import com.zemobaki.forgeport.network.PacketDistributor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3417;

/**
 * Catalogue and per-player brain of The Abomination.
 */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class AbombMoves {

    private AbombMoves() {}

    /**
     * cooldown is in game ticks: cool adds it to the world time, and cooling shows the remainder
     * divided by 20 as seconds. slot is one of the slot constants and decides which equipped slot
     * may hold the move.
     */
    public record Entry(String id, String title, int kind, int cooldown, int limit, int slot, String hint) {}

    // ===== slots =====
    public static final int TRANSFORM = 0, CANNONBALL = 1, BRAWLER = 2, SURVIVOR = 3, ULTIMATE = 4, SLOTS = 5;
    /**
     * Indexed by the slot constants above, so its order must follow TRANSFORM..ULTIMATE.
     */
    public static final String[] SLOT_NAMES = {"A-Bomb", "Cannonball", "Brawler", "Survivor", "Life Force"};

    // ===== kinds =====
    public static final int ACTION = 0, TIMED = 1;

    // ===== ids (also the ordinals of MOVES) =====
    public static final int M_BOWL = 0, M_PINBALL = 1, M_METEOR = 2, M_SHELL = 3, M_SAW = 4, M_HARPY = 5,
            M_KO = 6, M_RIDE = 7, M_CAMO = 8, M_CONTAIN = 9, M_ABSORB = 10, M_RESCUE = 11, M_LIFE = 12;

    /**
     * The array index is the move id: code indexes MOVES with the M_* constants, and Body sizes
     * ready and since by MOVES.length, so entries must stay in M_* order. ULTIMATE holds only
     * life_force and no entry uses TRANSFORM.
     */
    public static final Entry[] MOVES = {
            new Entry("bowling_strike", "Bowling Strike", ACTION, 160, 0, CANNONBALL,
                    "Curl up into your spiked ball and bowl straight through them: hit three at once for a STRIKE"),
            new Entry("pinball", "Pinball", ACTION, 260, 90, CANNONBALL,
                    "Bounce off the walls as a spiked ball, every rebound hits harder"),
            new Entry("meteor_drop", "Meteor Drop", ACTION, 280, 0, CANNONBALL,
                    "Leap sky high and crash down as a ball: the higher, the bigger the crater"),
            new Entry("bulletproof_ball", "Bulletproof Shell", TIMED, 300, 120, CANNONBALL,
                    "Curl into your armored ball: even fireballs bounce off, blows barely hurt and nothing moves you"),
            new Entry("buzzsaw_wrists", "Buzzsaw Wrists", TIMED, 420, 240, BRAWLER,
                    "Your wrist spikes spin like saws: punches cut, bleed and slice through wood"),
            new Entry("harpy_takedown", "Harpy Takedown", ACTION, 260, 0, BRAWLER,
                    "Leap at a flying enemy, catch it in mid-air and crash it into the ground"),
            new Entry("knockout_punch", "Knockout Punch", ACTION, 220, 0, BRAWLER,
                    "One huge blow that sends them flying far through the rocks, stunned when they land"),
            new Entry("monster_rider", "Back Grapple", TIMED, 360, 100, BRAWLER,
                    "Leap onto an enemy's back like a grappling hook and lock your arms around its neck, sneak to let go"),
            new Entry("camouflage", "Camouflage", TIMED, 600, 400, SURVIVOR,
                    "Take the look of the wall you touch or the ground you stand on: enemies lose you, your first hit is doubled"),
            new Entry("contain_the_blast", "Contain the Blast", TIMED, 500, 160, SURVIVOR,
                    "Smother every explosion and fire around you with your own body"),
            new Entry("gamma_absorption", "Gamma Absorption", TIMED, 480, 200, SURVIVOR,
                    "Soak up shots, fire and energy to heal: absorb too much and you go berserk"),
            new Entry("rescue_leap", "Rescue Leap", ACTION, 300, 0, SURVIVOR,
                    "Lift an ally onto your shoulders and leap really far and high with them, you both land safely"),
            new Entry("life_force", "Life Force Absorption", ACTION, 4800, 0, ULTIMATE,
                    "Grab an enemy and drain its life force into you. Needs full Momentum"),
    };

    /** old skill id -> current id */
    static final String[][] RENAMED = {
            {"drill_spin", "bulletproof_ball"},
            {"bulletproof_shell", "contain_the_blast"},
            {"spike_volley", "gamma_absorption"},
            {"whisperer_scan", "rescue_leap"},
            {"spike_charge", "harpy_takedown"},
            {"shell_shock", "knockout_punch"},
            {"human_bowling", "monster_rider"},
            {"uber_bomb", "life_force"},
    };

    /**
     * Returns the lowest index whose slot matches, e.g. first(BRAWLER) is 4 (buzzsaw_wrists). It
     * falls back to 0 when nothing matches, which in this table happens for TRANSFORM.
     */
    public static int first(int slot) {
        for (int i = 0; i < MOVES.length; i++) {
            if (MOVES[i].slot() == slot) return i;
        }
        return 0;
    }

    // ===== action ids, sent to the client and read by the animation =====
    public static final int A_NONE = 0;
    /**
     * A_* values double as indices into LENGTH, so that table must keep the same order; e.g.
     * A_BOWL = 1 lasts LENGTH[1] = 40 ticks, A_TRANSFORM = 24 lasts 54 and A_REVERT = 25 lasts 40.
     */
    public static final int A_BOWL = 1;
    public static final int A_PINBALL = 2;
    public static final int A_METEOR_UP = 3;
    public static final int A_METEOR_DOWN = 4;
    public static final int A_METEOR_LAND = 5;
    public static final int A_SHELL = 6;
    public static final int A_SHELL_OPEN = 7;
    public static final int A_SAW = 8;
    public static final int A_HARPY = 9;
    public static final int A_HARPY_FALL = 10;
    public static final int A_HARPY_LAND = 11;
    public static final int A_KO = 12;
    public static final int A_RIDE_LEAP = 13;
    public static final int A_RIDE = 14;
    public static final int A_RIDE_OFF = 15;
    public static final int A_CAMO = 16;
    public static final int A_CONTAIN = 17;
    public static final int A_ABSORB = 18;
    public static final int A_RESCUE = 19;
    public static final int A_RESCUE_AIR = 20;
    public static final int A_RESCUE_LAND = 21;
    public static final int A_LIFE = 22;
    public static final int A_BERSERK = 23;
    public static final int A_TRANSFORM = 24;
    public static final int A_REVERT = 25;

    /** how long each action lasts in ticks */
    public static final int[] LENGTH = {0, 40, 90, 60, 60, 24, 14, 16, 20, 30, 40, 22, 24, 24, 100, 14, 14, 22, 22, 10, 120, 16, 66, 30, 54, 40};

    // ===== flags =====
    public static final int F_ROLL = 1, F_SAW = 2, F_CAMO = 4, F_SHELL = 8, F_CONTAIN = 16, F_ABSORB = 32,
            F_RIDE = 64, F_BERSERK = 128, F_AIR = 512, F_CARRY = 1024;

    // ===== effect ids synced to tracking players =====
    public static final int FX_IMPACT = 0, FX_WALL = 1, FX_GROUND = 2, FX_ROLL = 3, FX_STRIKE = 4,
            FX_TRAIL = 5, FX_CRATER = 6, FX_SMOTHER = 7, FX_SAW = 8, FX_SOAK = 9, FX_DEFLECT = 10,
            FX_BERSERK = 11, FX_DRAIN = 12, FX_DRAINED = 13, FX_LEAP = 14, FX_TRANSFORM = 15, FX_CHARGE = 16,
            FX_CAMO = 17, FX_KO = 18, FX_BRACE = 19, FX_TF_START = 20, FX_TF_SPIKES = 21, FX_TF_SHED = 22;

    public static final String MOMENTUM = "momentum";
    /**
     * Filled lazily by body(), read without creating by peek(), removed on logout and clone and
     * cleared when the server stops.
     */
    static final Map<UUID, Body> BODIES = new HashMap<>();

    /** per-player move state */
    static final class Body {

        /**
         * Each entry is an index into MOVES; the constructor fills every slot with first(slot).
         */
        final int[] equipped = new int[SLOTS];   // equipped move per slot
        /**
         * Absolute world times from method_8510; save writes this array, and load copies it back
         * up to the shorter of the two lengths.
         */
        final long[] ready = new long[MOVES.length];   // game time the move is usable again, persisted
        /**
         * Not persisted; passed together with ready to MoveClock.settle on every body() call.
         */
        final long[] since;

        Body() {
            since = new long[MOVES.length];
            for (int slot = 0; slot < SLOTS; slot++) equipped[slot] = first(slot);
        }

        /**
         * Bit set of F_* values, read with on() and changed with set(); shutdown zeroes it.
         */
        int flags;
        int action;            // A_* of the current move
        /**
         * Starts far in the past, so a fresh record's elapsed time is large; broadcast clamps it
         * to 30000.
         */
        long actionStart = -1000;
        int seq;               // bumped on every new action so the client can tell moves apart
        int step;
        class_243 dir = class_243.field_1353;
        int bounces, hits, crushed;
        double peakY;
        float drop;
        boolean flyer, landed, koHit;
        boolean active;        // the form's body is running (set on its first tick, cleared by shutdown)
        class_243 anchor = class_243.field_1353;
        class_243 landing = class_243.field_1353;
        class_243 koDir = class_243.field_1353;
        boolean steer;
        long lastHit = -1000;          // when momentum was last gained
        /**
         * Its entity id, or -1 when null, is what broadcast sends as the target.
         */
        class_1309 target;             // held entity
        class_1309 flung;
        final Map<Integer, Long> struck = new HashMap<>();
        final Set<Integer> victims = new HashSet<>();
        long sawUntil, camoUntil, shellUntil, containUntil, absorbUntil, berserkUntil;
        long rideUntil, koUntil, koStart;
        long lastSoak = -100;
        long formStart = -1000;        // when the form became active
        float absorbed;
        float drained;
        float momentum;
        // last state sent to tracking clients
        int sentFlags = -1, sentAction = -1, sentSeq = -1, sentTarget = -2, sentStep = -1;

        /**
         * True when any of the given bits is set, so on(F_ROLL | F_SHELL | F_RIDE) means at least
         * one of the three.
         */
        boolean on(int flag) {
            return (flags & flag) != 0;
        }

        /**
         * Sets or clears all given bits at once and leaves the others untouched.
         */
        void set(int flag, boolean on) {
            flags = on ? flags | flag : flags & ~flag;
        }

        int age(long now) {
            return (int) (now - actionStart);
        }

        /**
         * True while an action is set and its age is below LENGTH[action]; an A_BOWL started at
         * tick 100 is acting through 139 and not at 140. action itself is not reset here, so
         * action() and running() still see it afterwards.
         */
        boolean acting(long now) {
            return action != A_NONE && now - actionStart < LENGTH[action];
        }
    }

    // ===== state =====

    static Body body(class_1309 player) {
        // Loads from NBT only the first time for a UUID, but MoveClock.settle runs on every call
        // for players, even with an existing record.
        Body b = BODIES.computeIfAbsent(player.method_5667(), id -> load(player));
        if (player instanceof class_1657 p) MoveClock.settle(p, b.ready, b.since);
        return b;
    }

    /**
     * Never creates or loads a record, so the read-only getters below return defaults for players
     * with no state yet.
     */
    static Body peek(class_1309 player) {
        return BODIES.get(player.method_5667());
    }

    /**
     * Non-players get defaults. Server players have old skill ids migrated before their data is
     * read.
     */
    static Body load(class_1309 player) {
        Body b = new Body();
        if (!(player instanceof class_1657 p)) return b;
        if (p instanceof class_3222 sp) migrate(sp);
        class_2487 tag = p.getPersistentData().method_10562("PlayerPersisted");
        int[] picks = tag.method_10561("AbombEquipped");
        // Each stored pick is kept only if it is a valid move index whose slot matches; e.g. slot
        // 2 accepts 4 (buzzsaw_wrists, BRAWLER) but rejects 8 (camouflage, SURVIVOR), leaving
        // first(2). Shorter arrays leave the remaining slots at their defaults.
        for (int slot = 0; slot < Math.min(SLOTS, picks.length); slot++) {
            if (picks[slot] >= 0 && picks[slot] < MOVES.length && MOVES[picks[slot]].slot() == slot) {
                b.equipped[slot] = picks[slot];
            }
        }
        long[] ready = tag.method_10565("AbombReady");
        for (int i = 0; i < Math.min(ready.length, MOVES.length); i++) b.ready[i] = ready[i];
        b.momentum = tag.method_10583("AbombMomentum");
        return b;
    }

    /**
     * carries skill picks over from renamed skill ids
     */
    static void migrate(class_3222 sp) {
        // Grants the current id for each old id the player owned and revokes every old id. It
        // returns early when nothing was bought or no old id is present, so once migrated it does
        // nothing.
        class_2960 tree = SkillTrees.ABOMB.power();
        List<String> bought = ZemoBakiAPI.skillsBought(sp, tree);
        if (bought.isEmpty()) return;
        boolean legacy = false;
        for (String[] m : RENAMED) legacy |= bought.contains(m[0]);
        if (!legacy) return;
        // Snapshot taken before revoking, so the grant loop checks what was owned before any
        // change. Revoking every old id first means no grant can be undone by a later revoke.
        Set<String> had = new HashSet<>(bought);
        for (String[] m : RENAMED) {
            ZemoBakiAPI.setSkillBought(sp, tree, m[0], false);
        }
        for (String[] m : RENAMED) {
            if (had.contains(m[0])) ZemoBakiAPI.setSkillBought(sp, tree, m[1], true);
        }
    }

    static void save(class_1309 player, Body b) {
        if (!(player instanceof class_1657 p)) return;
        class_2487 data = p.getPersistentData();
        // The compound is put back under the same key before writing, so a newly created compound
        // ends up attached to the player data.
        class_2487 tag = data.method_10562("PlayerPersisted");
        data.method_10566("PlayerPersisted", tag);
        tag.method_10539("AbombEquipped", b.equipped);
        tag.method_10564("AbombReady", b.ready);
        tag.method_10548("AbombMomentum", b.momentum);
    }

    // ===== momentum =====

    public static float momentum(class_1309 player) {
        // 0 when the player has no record; unlike feed this never loads one.
        Body b = peek(player);
        return b == null ? 0f : b.momentum;
    }

    /** positive amounts add momentum, negative ones drain it */
    public static void feed(class_1309 player, float amount) {
        // Goes through body(), so this can load or create a record.
        Body b = body(player);
        // Only gains are blocked during life force; drains still apply.
        if (b.action == A_LIFE && amount > 0) return;   // no momentum gain during life force absorption
        // Clamped to 0..100: 95 + 10 gives 100 and 3 - 5 gives 0. lastHit is stamped on any
        // positive amount, even one that adds nothing because momentum is already at 100.
        b.momentum = Math.max(0f, Math.min(100f, b.momentum + amount));
        if (amount > 0) b.lastHit = player.method_37908().method_8510();
    }

    // ===== per-tick brain =====

    public static boolean flag(class_1309 player, int flag) {
        Body b = peek(player);
        return b != null && b.on(flag);
    }

    public static int action(class_1309 player) {
        Body b = peek(player);
        return b == null ? A_NONE : b.action;
    }

    public static class_1309 held(class_1309 player) {
        Body b = peek(player);
        return b == null ? null : b.target;
    }

    /** rescue leap carry progress, -1 when not carrying, 0..1 it builds over five ticks while lifting */
    public static double carry(class_1657 player) {
        Body b = peek(player);
        if (b == null || !b.on(F_CARRY)) return -1;
        // During A_RESCUE it is age / 5 capped at 1: age 2 gives 0.4 and age 5 or more gives 1.
        // Under any other action with F_CARRY set it is 1.
        return b.action == A_RESCUE ? Math.min(1, b.age(player.method_37908().method_8510()) / 5.0) : 1;
    }

    public static boolean busy(class_1309 player) {
        Body b = peek(player);
        if (b == null) return false;
        // Busy while an action's length is running or while rolling, shelled or riding, even after
        // the action has ended.
        return b.acting(player.method_37908().method_8510()) || b.on(F_ROLL | F_SHELL | F_RIDE);
    }

    public static float power(class_1309 player) {
        Body b = peek(player);
        if (b == null) return 1;
        float mult = 1f;
        // Only berserk changes the multiplier; e.g. berserk gives 1.4, otherwise 1.
        if (b.on(F_BERSERK)) mult *= 1.4f;
        return mult;
    }

    // ===== input =====

    static boolean cooling(class_3222 sp, Body b, int move, long now) {
        // The remaining seconds are rounded up: ready at 130 and now at 100 leaves 30 ticks, i.e.
        // 1.5, shown as "2s". The true argument sends it as the overlay message.
        if (now >= b.ready[move]) return false;
        sp.method_7353(class_2561.method_43470(MOVES[move].title() + " recharging: "
                + (int) Math.ceil((b.ready[move] - now) / 20.0) + "s"), true);
        return true;
    }

    static void cool(class_3222 sp, Body b, int move, long now) {
        // Saved right away so the cooldown survives a logout or restart; life_force locks itself
        // for 4800 ticks this way.
        b.ready[move] = now + MOVES[move].cooldown();
        save(sp, b);
    }

    static void act(Body b, int action, long now) {
        b.action = action;
        b.actionStart = now;
        // The bump lets clients tell the same action started twice in a row apart.
        b.seq++;
    }

    /**
     * Blocks any new move while an action runs, while rolling, shelled or riding, while the player
     * has a vehicle or is a spectator, and while HulkLeap is charging.
     */
    static boolean free(class_3222 sp, Body b, long now) {
        if (b.acting(now) || b.on(F_ROLL | F_SHELL | F_RIDE)) return false;
        return !sp.method_5765() && !sp.method_7325() && !HulkLeap.charging(sp);
    }

    /** whether a move is already up, so a second press does nothing */
    static boolean running(Body b, int move) {
        // Moves not listed here are either stopped by a second press in press or cannot be
        // running, so they report false.
        return switch (move) {
            case M_PINBALL -> b.action == A_PINBALL;
            case M_SHELL -> b.on(F_SHELL);
            case M_SAW -> b.on(F_SAW);
            case M_RIDE -> b.on(F_RIDE) || b.action == A_RIDE_LEAP;
            case M_CAMO -> b.on(F_CAMO);
            case M_CONTAIN -> b.on(F_CONTAIN);
            case M_ABSORB -> b.on(F_ABSORB);
            case M_LIFE -> b.action == A_LIFE;
            default -> false;
        };
    }

    /**
     * The toggles come before cooling and free because those would refuse the press: free fails
     * while F_SHELL is set or an action is acting, so the shell could not be opened and a roll
     * could not be stopped.
     */
    static void press(class_3222 sp, Body b, int slot, long now) {
        int move = b.equipped[slot];
        if (Skills.locked(sp, SkillTrees.ABOMB, MOVES[move].id())) return;
        if (move == M_SHELL && b.on(F_SHELL)) {
            AbombSkills.shellOpen(sp, b, now);
            return;
        }
        // && binds tighter than ||, so this reads as bowling while bowling, or pinball while
        // pinball.
        if (move == M_BOWL && b.action == A_BOWL || move == M_PINBALL && b.action == A_PINBALL) {
            AbombSkills.rollStop(sp, b, now);
            return;
        }
        if (move == M_METEOR && (b.action == A_METEOR_UP || b.action == A_METEOR_DOWN)) {
            AbombSkills.rollStop(sp, b, now);
            return;
        }
        // Pressing a running move does nothing; this check runs before the cooldown message can
        // appear.
        if (running(b, move)) return;
        if (cooling(sp, b, move, now)) return;
        if (!free(sp, b, now)) return;
        // The 99.5 threshold lets momentum that rounds to 100 pass; a value of 99.4 is refused and
        // shown as "99%".
        if (move == M_LIFE && b.momentum < 99.5f) {
            sp.method_7353(class_2561.method_43470("Not enough Momentum: " + Math.round(b.momentum) + "%"), true);
            return;
        }
        AbombSkills.start(sp, b, move, now);
    }

    static void pick(class_3222 sp, int slot, int move) {
        // Rejects out-of-range ids, moves from another slot and the ULTIMATE slot, so that slot
        // keeps first(ULTIMATE), life_force. Locked moves cannot be equipped either.
        if (move < 0 || move >= MOVES.length || MOVES[move].slot() != slot || slot == ULTIMATE) return;
        if (Skills.locked(sp, SkillTrees.ABOMB, MOVES[move].id())) return;
        Body b = body(sp);
        b.equipped[slot] = move;
        save(sp, b);
    }

    // ===== lifecycle =====

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Only the END phase of server players is handled.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof class_3222 sp)) return;
        boolean on = sp.method_5805() && !sp.method_7325() && Abomb.form(sp);
        Body b = peek(sp);
        if (!on) {
            // shutdown runs only for a record that is still active, so it fires once when the form
            // drops rather than every tick.
            if (b != null && b.active) shutdown(sp);
            AbombPassives.clear(sp, on && Abomb.has(sp));
            return;
        }
        b = body(sp);
        long now = sp.method_37908().method_8510();
        // Once the revert action has run its 40 ticks, the form is turned off and the rest of this
        // tick is skipped.
        if (b.action == A_REVERT && now - b.actionStart >= LENGTH[A_REVERT]) {
            Abomb.setForm(sp, false);
            return;
        }
        // Marks the first running tick; transformStart sets these already, so formStart is not
        // reset here after a transform.
        if (!b.active) {
            b.active = true;
            b.formStart = now;
        }
        // The broadcast comes last so it carries this tick's changes. It is forced every tenth
        // tick.
        timeline(sp, b, now);
        AbombPassives.tick(sp, b, now);
        AbombSkills.tick(sp, b, now);
        broadcast(sp, b, now, now % 10 == 0);
    }

    static void transformStart(class_3222 sp) {
        Body b = body(sp);
        long now = sp.method_37908().method_8510();
        // Interrupt comes first so any running move is ended before the transform action replaces
        // it.
        AbombSkills.interrupt(sp, b, now);
        act(b, A_TRANSFORM, now);
        b.active = true;
        b.formStart = now;
        AbombSkills.fx(sp, FX_TF_START, sp.method_19538().method_1031(0, 1.0, 0), 1f, 0f, 0f, -1);
        AbombSkills.play(sp, sp.method_19538(), TalveVik.GAMMA_CHARGE.get(), 1.2f, 0.8f);
        broadcast(sp, b, now, true);
    }

    public static void revert(class_3222 sp) {
        if (!Abomb.form(sp)) return;
        Body b = body(sp);
        long now = sp.method_37908().method_8510();
        // A second revert while one is still playing is ignored, so the revert timeline does not
        // restart.
        if (b.action == A_REVERT && b.acting(now)) return;
        AbombSkills.interrupt(sp, b, now);
        act(b, A_REVERT, now);
        AbombSkills.fx(sp, FX_TF_SHED, sp.method_19538().method_1031(0, 1.4, 0), 1f, 0f, 0f, -1);
        AbombSkills.play(sp, sp.method_19538(), class_3417.field_15102, 0.9f, 0.55f);
        broadcast(sp, b, now, true);
    }

    /** sounds and effects keyed to the transform and revert animations */
    static void timeline(class_3222 sp, Body b, long now) {
        // Effects key on exact ages and tick runs once per tick, so each cue fires once. For the
        // transform bone sound the two floats move with t: 1.18 and 1.074 at t=9, 1.46 and 0.878
        // at t=23.
        int t = (int) (now - b.actionStart);
        if (b.action == A_TRANSFORM) {
            if (t == 9 || t == 16 || t == 23) {
                AbombSkills.play(sp, sp.method_19538(), AbomSounds.BONE.get(), 1.0f + t * 0.02f, 1.2f - t * 0.014f);
            }
            if (t == 27) {
                AbombSkills.fx(sp, FX_TF_SPIKES, sp.method_19538().method_1031(0, 1.6, 0), 1f, 0f, 0f, -1);
                AbombSkills.play(sp, sp.method_19538(), AbomSounds.HEAVY.get(), 1.2f, 0.7f);
            }
            if (t == 36) {
                AbombSkills.fx(sp, FX_TRANSFORM, sp.method_19538().method_1031(0, 1.6, 0), 1f, 0f, 0f, -1);
                AbombSkills.play(sp, sp.method_19538(), TalveVik.GAMMA_ROAR.get(), 2.2f, 1.15f);
            }
        }
        if (b.action == A_REVERT) {
            if (t == 7 || t == 15) {
                AbombSkills.play(sp, sp.method_19538(), AbomSounds.BONE.get(), 0.9f, 1.35f);
            }
            if (t == 22) {
                AbombSkills.fx(sp, FX_TF_SHED, sp.method_19538().method_1031(0, 1.0, 0), 0.6f, 0f, 0f, -1);
                AbombSkills.play(sp, sp.method_19538(), AbomSounds.HEAVY.get(), 0.5f, 1.3f);
            }
        }
    }

    /**
     * No-op without a record. Forcing the broadcast makes clients receive the cleared state, and
     * save persists cooldowns and momentum.
     */
    static void shutdown(class_3222 sp) {
        Body b = peek(sp);
        if (b == null) return;
        long now = sp.method_37908().method_8510();
        AbombSkills.interrupt(sp, b, now);
        b.flags = 0;
        b.action = A_NONE;
        b.active = false;
        broadcast(sp, b, now, true);
        save(sp, b);
    }

    static int id(class_1309 entity) {
        // -1 stands for "no entity" in the sync packet.
        return entity == null ? -1 : entity.method_5628();
    }

    /** sends the state to tracking players when it changed, or always when forced */
    static void broadcast(class_1309 player, Body b, long now, boolean force) {
        int target = id(b.target);
        // sentTarget starts at -2 and the other sent fields at -1, so the first call always counts
        // as changed, even with no target.
        boolean changed = b.flags != b.sentFlags || b.action != b.sentAction || b.seq != b.sentSeq
                || target != b.sentTarget || b.step != b.sentStep;
        if (!changed && !force) return;
        b.sentFlags = b.flags;
        b.sentAction = b.action;
        b.sentSeq = b.seq;
        b.sentTarget = target;
        b.sentStep = b.step;
        // The elapsed time is clamped so it fits the int field: a record with actionStart at -1000
        // sends 30000 at world time 50000, not 51000.
        AbombNet.NET.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new AbombNet.Sync(player.method_5628(), b.action, (int) Math.min(30000L, now - b.actionStart),
                        b.seq, b.flags, target, b.step));
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // shutdown saves before the entry is removed, so a rejoin loads the saved cooldowns, picks
        // and momentum.
        if (event.getEntity() instanceof class_3222 sp) {
            shutdown(sp);
            BODIES.remove(sp.method_5667());
        }
    }

    @SubscribeEvent
    public static void clone(PlayerEvent.Clone event) {
        // The record is taken out under the old entity's UUID and written into the new entity's
        // data, so the next body() call for the new entity loads it from there.
        Body b = BODIES.remove(event.getOriginal().method_5667());
        if (b != null && event.getEntity() instanceof class_3222 sp) save(sp, b);
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Only stops the running state; the record stays in the map with its cooldowns and picks.
        if (event.getEntity() instanceof class_3222 sp) shutdown(sp);
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        // Drops every record without saving.
        BODIES.clear();
    }
}

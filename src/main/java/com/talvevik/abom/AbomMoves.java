/*
 * Keeps each Abomination body's move state on the server and turns client use messages into move
 * starts. handle checks every message and then binds a move, sends a press through press, or
 * forwards a swing to AbomSkills. press runs its checks first: lock, follow-ups of a running move,
 * cooldown, readiness, then Bloodlust for Pure. The per-player tick runs growth, passives, skill
 * timelines and a queued press, then sends changed action state to trackers and the binding tab to
 * the owner. Bodies sit in a static map keyed by UUID and persist in the player's PlayerPersisted
 * data.
 */
package com.talvevik.abom;

import com.talvevik.HulkLeap;
import com.talvevik.MoveClock;
import com.talvevik.skill.SkillTrees;
import com.talvevik.skill.Skills;
import com.zemobaki.forgeport.common.util.FakePlayer;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerEvent;
import com.zemobaki.forgeport.event.server.ServerStoppedEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;
import com.zemobaki.forgeport.network.PacketDistributor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.BiPredicate;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * The Abomination's move set: bindings per slot, cooldowns, the server-side action state of each body and its sync
 * to the clients.
 *
 * Split across this package: {@link AbomSkills} runs every action's timeline and effects, {@link AbomCombat} the
 * landed-hit layer and {@link AbomPassives} the passive side.
 */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class AbomMoves {
    // binding slots, one tab row each
    public static final int TRANSFORM = 0, SOLDIER = 1, MONSTER = 2, VENOM = 3, PURE = 4, SLOTS = 5;
    /**
     * Indexed by the slot constants above, so its five names line up with SLOTS and with each
     * Entry's slot field.
     */
    public static final String[] SLOT_NAMES =
            {"Abomination", "Soldier", "Monster", "Venom", "Pure Abomination"};

    // move kinds
    public static final int ACTION = 0, TIMED = 1, HELD = 2;

    // soldier moves
    public static final int M_COMBO = 0, M_COUNTER = 1, M_MARK = 2, M_EXECUTE = 3;
    // monster moves
    public static final int M_BITE = 4, M_FLAIL = 5, M_SKY = 6, M_POUNCE = 7;
    // venom moves
    public static final int M_TOXIC = 8, M_GRIP = 9, M_SCALES = 10, M_STASIS = 11;
    // pure
    public static final int M_PURE = 12;

    /**
     * id, title, kind, cooldown in ticks, limit, binding slot, hint
     */
    public static final Entry[] MOVES = {
        new Entry("killer_combo", "Killer Combo", ACTION, 20 * 11, 0, SOLDIER,
                "Four trained blows: press again on the beat, the last kick crushes them into a wall"),
        new Entry("counter_throw", "Counter Throw", TIMED, 12 * 20, 26, SOLDIER,
                "Brace: catch the next attacker and throw him into the ground"),
        new Entry("prey_mark", "Prey Mark", ACTION, 20 * 20, 600, SOLDIER,
                "Scent your prey: see it through walls, run it down, hit it harder"),
        new Entry("execute", "Execute", ACTION, 15 * 20, 0, SOLDIER,
                "Finish an enemy under 25% health and feed on the kill"),
        new Entry("savage_bite", "Savage Bite", ACTION, 9 * 20, 0, MONSTER,
                "Lunge, sink your teeth in and tear: heals you, makes them bleed"),
        new Entry("human_flail", "Human Flail", HELD, 18 * 20, 160, MONSTER,
                "Grab an enemy by the ankle and beat the others with it, press again to throw"),
        new Entry("sky_breaker", "Sky Breaker", ACTION, 15 * 20, 0, MONSTER,
                "Uppercut them into the sky, jump after them and smash them back down"),
        new Entry("pounce", "Pounce", ACTION, 17 * 20, 160, MONSTER,
                "Leap onto a big enemy's back and maul it while it runs, sneak to jump off"),

        new Entry("toxic_blood", "Toxic Blood", ACTION, 15 * 20, 0, VENOM,
                "Open your veins and fling your radioactive blood: the puddles poison"),
        new Entry("radiation_grip", "Radiation Grip", HELD, 21 * 20, 60, VENOM,
                "Grab a face and pour your gamma into it: radiation sickness"),
        new Entry("scale_armor", "Scale Armor", TIMED, 30 * 20, 200, VENOM,
                "10 s: hardened scales, blows bounce off and hurt the attacker"),
        new Entry("suspended_animation", "Suspended Animation", TIMED, 45 * 20, 60, VENOM,
                "3 s of stasis: untouchable, healing fast, forgotten by your enemies"),

        new Entry("pure_abomination", "Pure Abomination", TIMED, 240 * 20, 500, PURE,
                "25 s at twice the Hulk's strength. Needs full Bloodlust")
    };

    // action ids
    public static final int A_NONE = 0, A_COMBO = 1, A_GUARD = 2, A_THROW = 3, A_MARK = 4, A_EXECUTE = 5,
            A_BITE = 6, A_FLAIL_GRAB = 7, A_FLAIL_SWING = 8, A_FLAIL_THROW = 9, A_SKY = 10, A_SKY_LAND = 11,
            A_POUNCE = 12, A_RIDE = 13, A_POUNCE_OFF = 14, A_TOXIC = 15, A_GRIP = 16, A_GRIP_END = 17,
            A_SCALES = 18, A_STASIS = 19, A_WAKE = 20, A_PURE = 21, A_TIRED = 22, A_LAND = 23, A_TACKLE = 24;

    // how long each action runs, in ticks
    public static final int[] LENGTH = {
        0,  14, 20 * 13 / 10, 20 * 7 / 5, 30, 20 * 12 / 5, 20 * 17 / 10, 20 / 2, 32 / 2, 14, 64,
        18, 20 * 7 / 10, 1000, 20 * 3 / 5, 36, 1000, 20 * 3 / 5, 20 * 11 / 10, 60,
        16, 42, 34, 20 * 7 / 10, 20 * 11 / 10
    };

    // state flags, sent with the body sync
    public static final int F_GUARD = 1, F_FLAIL = 1 << 1, F_AIR = 1 << 2, F_RIDE = 1 << 3, F_GRIP = 1 << 4,
            F_SCALES = 1 << 5, F_STASIS = 1 << 6, F_PURE = 1 << 7, F_TIRED = 1 << 8, F_MARK = 1 << 9,
            F_PERFECT = 1 << 10;

    // effect kinds
    public static final int FX_HIT = 0, FX_BLOOD = 1, FX_WALL = 2, FX_GROUND = 3, FX_THROW = 4, FX_SNIFF = 5,
            FX_EXECUTE = 6, FX_BITE = 7, FX_TEAR = 8, FX_CUT = 9, FX_GLOB = 10, FX_PUDDLE = 11, FX_SCALES = 12,
            FX_DEFLECT = 13, FX_STASIS = 14, FX_WAKE = 15, FX_PURE = 16, FX_PURE_END = 17, FX_LEAP = 18,
            FX_LAND = 19, FX_CATCH = 20, FX_PERFECT = 21, FX_SPLASH = 22, FX_GRIP = 23, FX_MARKED = 24,
            FX_DRIP = 25, FX_SWING = 26, FX_POUND = 27, FX_UPPERCUT = 28, FX_SPIKE = 29, FX_SICK = 30,
            FX_OVERLOAD = 31;

    /**
     * 20 * 6 = 120 ticks, six seconds at the 20 ticks per second that cooling assumes when it
     * prints seconds.
     */
    public static final int TIRED = 20 * 6;

    // client-side hooks, replaced from client code so common code never loads client classes
    public static Predicate<class_1309> clientBusy = e -> false;
    /**
     * flag() defers to this on the client path; the default answers false for every bit.
     */
    public static BiPredicate<class_1309, Integer> clientFlag = (e, f) -> false;
    /**
     * power() uses this as the base multiplier for non-players; the default gives 1.
     */
    public static ToDoubleFunction<class_1309> bossDamage = e -> 1;

    /**
     * Linear scan for the first MOVES index bound to the slot, e.g. MONSTER gives 4 (Savage Bite);
     * a slot with no entry gives A_NONE. The Body constructor uses it for default bindings.
     */
    public static int first(int slot) {
        for (int i = 0; i < MOVES.length; i++) if (MOVES[i].slot == slot) return i;
        return A_NONE;
    }

    // ── per-entity server state ───────────────────────────────────────────────────────────────────────────────────

    static final Map<UUID, Body> BODIES = new HashMap<>();

    /** Gets the server state of an entity, loading it on first use. */
    static Body body(class_1309 e) {
        // Keyed by UUID rather than the entity object, so the state lasts as long as the map entry
        // and is loaded only once.
        Body body = BODIES.computeIfAbsent(e.method_5667(), u -> load(e));

        // players' cooldown clocks are settled through MoveClock
        if (e instanceof class_1657 p) {
            // Runs on every lookup, not only on load, handing MoveClock the cooldown array and its
            // since array.
            MoveClock.settle(p, body.ready, body.since);
        }
        return body;
    }

    /** Reads the state without creating it. */
    static Body peek(class_1309 e) {
        // Null means the entity was never touched; callers read that as idle, with no Bloodlust
        // and no flags.
        return BODIES.get(e.method_5667());
    }

    /**
     * Non-players always start from a fresh Body with default bindings and zero Bloodlust.
     */
    static Body load(class_1309 e) {
        Body body = new Body();
        if (e instanceof class_1657 p) {
            class_2487 data = p.getPersistentData().method_10562("PlayerPersisted");
            int[] equipped = data.method_10561("AbomEquipped");
            // A stored binding is kept only if it is a valid MOVES index whose own slot is this
            // slot; otherwise the constructor default stays. A short array leaves later slots at
            // their defaults.
            for (int i = 0; i < Math.min(SLOTS, equipped.length); i++)
                if (equipped[i] >= 0 && equipped[i] < MOVES.length && MOVES[equipped[i]].slot == i)
                    body.equipped[i] = equipped[i];
            long[] ready = data.method_10565("AbomReady");
            // Ready values are absolute tick numbers, so a stored cooldown ends on the same tick
            // after a reload. Extra entries beyond MOVES.length are ignored.
            for (int i = 0; i < Math.min(ready.length, MOVES.length); i++) body.ready[i] = ready[i];
            body.bloodlust = data.method_10583("AbomBloodlust");
        }
        return body;
    }

    /**
     * Only players persist; other bodies live only in BODIES until the server stops.
     */
    static void save(class_1309 e, Body body) {
        if (!(e instanceof class_1657 p)) {
            return;
        }
        class_2487 persistent = p.getPersistentData();
        class_2487 data = persistent.method_10562("PlayerPersisted");
        // The compound is put back under its key before it is filled. The three keys written here
        // are the ones load reads.
        persistent.method_10566("PlayerPersisted", data);
        data.method_10539("AbomEquipped", body.equipped);
        data.method_10564("AbomReady", body.ready);
        data.method_10548("AbomBloodlust", body.bloodlust);
    }

    /**
     * Uses peek, so reading Bloodlust never creates state.
     */
    public static float bloodlust(class_1309 e) {
        Body body = peek(e);
        return body == null ? 0 : body.bloodlust;
    }

    /** Adds Bloodlust, clamped to 0..100; a gain records the time of the hit. */
    public static void feed(class_1309 e, float amount) {
        // Uses body(), so feeding an entity with no state creates it.
        Body body = body(e);
        // Clamped to 0..100, e.g. 95 + 10 gives 100 and 3 - 5 gives 0.
        body.bloodlust = Math.max(0, Math.min(100, body.bloodlust + amount));
        // Only gains stamp lastHit; a drain or zero leaves it unchanged.
        if (amount > 0) {
            body.lastHit = e.method_37908().method_8510();
        }
    }

    /** Whether the entity is in a running action or in a flail, air, ride, grip or stasis state. */
    public static boolean busy(class_1309 e) {
        // On the client path the answer comes from the clientBusy hook, since the server map is
        // not consulted there.
        if (e.method_37908().field_9236) return clientBusy.test(e);

        Body b = peek(e);
        if (b == null) {
            return false;
        }
        // acting checks elapsed ticks against LENGTH, e.g. A_COMBO (14) started at tick 100 is
        // acting through 113 and not at 114. The listed flags count as busy even after the action
        // timer runs out.
        return b.acting(e.method_37908().method_8510()) || b.on(F_FLAIL | F_AIR | F_RIDE | F_GRIP | F_STASIS);
    }

    /** Whether the entity is in its landing action and in none of the busy states. */
    public static boolean landing(class_1309 e) {
        // Unlike busy, this ignores elapsed time: the action id alone must still be A_LAND.
        Body b = peek(e);
        return b != null && b.action == A_LAND && !b.on(F_FLAIL | F_AIR | F_RIDE | F_GRIP | F_STASIS);
    }

    public static boolean flag(class_1309 e, int bit) {
        // The server path treats an entity without state as having no flags.
        return e.method_37908().field_9236 ? clientFlag.test(e, bit) : (peek(e) != null && peek(e).on(bit));
    }

    /** Damage multiplier: doubled in Pure Abomination, lowered while tired; non-players start from bossDamage. */
    public static float power(class_1309 e) {
        // Players always start from 1; other entities start from the bossDamage hook.
        Body b = peek(e);
        float base = e instanceof class_1657 ? 1 : (float)bossDamage.applyAsDouble(e);
        if (b == null) return base;
        // Pure wins over tired, e.g. a boss at 1.5 in Pure gives 3.0, and a tired player gives
        // 0.8.
        return base * (b.on(F_PURE) ? 2 : b.on(F_TIRED) ? 0.8F : 1);
    }

    // the Pure Abomination's growth per entity: [current, previous tick, target]
    static final Map<class_1309, float[]> GROW =
            Collections.synchronizedMap(new WeakHashMap<>());

    /** The partial-tick-eased growth, 0 when the entity isn't growing. */
    public static float pureGrowth(class_1309 e, float pt) {
        // g[1] is the value before the last growTick and g[0] the value after it.
        float[] g = GROW.get(e);
        // Linear blend between the two ticks, e.g. 0.2 to 0.25 at pt 0.5 gives 0.225.
        return g == null ? 0 : g[1] + (g[0] - g[1]) * pt;
    }

    /**
     * Returns the current growth. An entry is created only when growth starts, so inactive
     * entities that never grew cost nothing.
     */
    public static float growTick(class_1309 e, boolean active) {
        float[] g = GROW.get(e);
        if (g == null) {
            if (!active) {
                return 0;
            }
            GROW.put(e, g = new float[3]);
        }

        // moves toward the target by at most 0.05 up or 0.06 down per tick
        g[2] = active ? 1 : 0;
        // Saving the old value first is what lets pureGrowth blend across the tick.
        g[1] = g[0];
        // Step clamped to +0.05 or -0.06, e.g. from 0 while active it takes 20 ticks to reach 1.
        float rate = Math.max(-0.06F, Math.min(0.05F, g[2] - g[0]));
        float was = g[0];
        g[0] += rate;
        // method_18382 is called on the entity only on ticks where the value moved.
        if (g[0] != was) e.method_18382();
        else if (g[0] == 0 && g[2] == 0) GROW.remove(e);
        return g[0];
    }

    // ── activation (every client press lands here) ────────────────────────────────────────────────────────────────

    static boolean cooling(class_3222 p, Body b, int move, long now) {
        // Ready on or after the stored tick; otherwise the player is told how long is left.
        if (now >= b.ready[move]) return false;
        // Remaining ticks round up to whole seconds, e.g. ready 300 at now 250 gives 2.5, shown as
        // "3s".
        p.method_7353(
                class_2561.method_43470(MOVES[move].title + " recharging: " + (int)Math.ceil((b.ready[move] - now) / 20.0) + "s"), true);
        return true;
    }

    static void cool(class_1309 e, Body b, int move, long now) {
        // Uses the move's table cooldown; the overload takes a custom length.
        cool(e, b, move, now, MOVES[move].cooldown);
    }

    static void cool(class_1309 e, Body b, int move, long now, int ticks) {
        // An absolute tick is stored. Players are saved and resynced at once, so the tab shows the
        // recharge right away.
        b.ready[move] = now + ticks;
        if (e instanceof class_3222 p) {
            save(p, b);
            sendState(p, b);
        }
    }

    /**
     * seq rises on every start, so broadcast still sees a change when the same action restarts
     * with the same flags.
     */
    static void act(Body b, int action, long now) {
        b.action = action;
        b.actionStart = now;
        b.seq++;
    }

    /**
     * Free only with no timed action, none of the busy flags, no attack from AbomCombat, and when
     * the player is not riding, spectating or charging a HulkLeap.
     */
    static boolean free(class_3222 p, Body b, long now) {
        return !b.acting(now) && !b.on(F_FLAIL | F_AIR | F_RIDE | F_GRIP | F_STASIS)
                && !AbomCombat.attacking(p, now)
                && !p.method_5765() && !p.method_7325() && !HulkLeap.charging(p);
    }

    // ── packet handling (main thread, validated) ──────────────────────────────────────────────────────────────────

    static int timedFlag(int move) {
        // Maps a timed move to the flag it holds while running; moves without one give 0.
        return move == M_COUNTER ? F_GUARD : move == M_SCALES ? F_SCALES : move == M_STASIS ? F_STASIS
                : move == M_PURE ? F_PURE : 0;
    }

    /** Whether a bound move is currently running. */
    static boolean running(Body b, int move) {
        // Running is judged only by flags, so an action whose timer has run out still counts while
        // its flag stays set.
        return move == M_FLAIL ? b.on(F_FLAIL)
                : move == M_POUNCE ? b.on(F_RIDE)
                : move == M_GRIP ? b.on(F_GRIP)
                : move == M_MARK ? b.on(F_MARK)
                : timedFlag(move) != 0 && b.on(timedFlag(move));
    }

    /**
     * Called for client presses and for queued presses from the tick.
     */
    static void press(class_3222 p, Body b, int slot, long now) {
        int move = b.equipped[slot];
        // The lock is checked before anything else, so a locked move can't even be followed up.
        if (Skills.locked(p, SkillTrees.ABOMINATION, MOVES[move].id)) return;

        // a running move pressed again is followed up or called off
        if (move == M_FLAIL && b.on(F_FLAIL)) {
            AbomSkills.flailThrow(p, b, now);
            return;
        }

        if (move == M_GRIP && b.on(F_GRIP)) {
            AbomSkills.gripEnd(p, b, now);
            return;
        }
        if (move == M_POUNCE && b.on(F_RIDE)) {
            AbomSkills.dismount(p, b, now, true);
            return;
        }

        // A combo press counts as the next beat only while the combo action is set and comboStep
        // is not negative.
        if (move == M_COMBO && b.action == A_COMBO && b.comboStep >= 0) {
            AbomSkills.comboPress(p, b, now);
            return;
        }

        if (move == M_SCALES && b.on(F_SCALES)) {
            AbomSkills.stopTimed(p, b, move, now);
            return;
        }

        // From here on the press would start a new move.
        if (cooling(p, b, move, now)) return;

        // a press refused during an attack is remembered for a few ticks
        if (!free(p, b, now)) {
            // A press is queued only when an attack, and not a running action, blocks it; it waits
            // 12 ticks, e.g. a refusal at tick 500 may still fire through tick 512.
            if (AbomCombat.attacking(p, now) && !b.acting(now)) { b.pending = slot; b.pendingUntil = now + 12; }
            return;
        }
        // A press that got this far replaces any queued one.
        b.pending = -1;

        if (move == M_PURE && b.on(F_TIRED)) {
            p.method_7353(class_2561.method_43470("Still exhausted"), true);
            return;
        }
        // 99.5 rather than 100, e.g. 99.6 passes while 99.4 is refused and shows "99%".
        if (move == M_PURE && b.bloodlust < 99.5F) {
            p.method_7353(class_2561.method_43470("Not enough Bloodlust: " + Math.round(b.bloodlust) + "%"), true);
            return;
        }

        AbomSkills.start(p, b, move, now);
    }

    static void handle(class_3222 p, AbomNet.Use use) {
        // Slot range and form are checked before body() is called, so bad messages never create
        // state.
        if (p == null || !Abom.form(p) || use.slot() < 0 || use.slot() >= SLOTS) return;
        Body b = body(p);
        long now = p.method_37908().method_8510();
        switch (use.action()) {
            case 0 -> { // bind
                // The move must exist and belong to the slot it is bound to.
                if (use.move() < 0 || use.move() >= MOVES.length || MOVES[use.move()].slot != use.slot()) return;
                // break rather than return, so a refused bind still resyncs the client's tab.
                if (Skills.locked(p, SkillTrees.ABOMINATION, MOVES[use.move()].id)) break;

                int prev = b.equipped[use.slot()];
                // Rebinding is refused while the old flail, grip or pounce is running, so its
                // follow-up press still reaches it.
                if (running(b, prev) && (prev == M_FLAIL || prev == M_GRIP || prev == M_POUNCE)) break;
                b.equipped[use.slot()] = use.move();
                save(p, b);
            }
            case 1 -> press(p, b, use.slot(), now);
            case 2 -> AbomSkills.swing(p, b, now);
        }
        sendState(p, b); // bind changes, refusals and recharge starts all resync the tab
    }

    // ── the server tick ───────────────────────────────────────────────────────────────────────────────────────────

    /** Clears every flag except exhaustion, and the current action. */
    static void transformed(class_3222 p) {
        // Example: flags F_TIRED | F_PURE become F_TIRED, so exhaustion survives a transformation.
        Body b = body(p);
        b.flags &= F_TIRED;
        b.action = A_NONE;
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Handles only the END phase and only server-side players.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof class_3222 p)) return;
        boolean formed = p.method_5805() && !p.method_7325() && Abom.form(p);
        // growth follows Pure Abomination while formed
        Body peeked = peek(p);
        // Growth ticks even out of form, so an entity that leaves Pure shrinks back instead of
        // staying large.
        growTick(p, formed && peeked != null && peeked.on(F_PURE));

        if (!formed) {
            // out of form: a body still marked active is shut down
            if (peeked != null && peeked.active) {
                // shutdown clears active, so it runs only once per exit from form.
                shutdown(p);
            }
            if (Abom.flagged(p) && Abom.has(p)) {
                // Reuses the peeked body when there is one; body() would load it otherwise.
                AbomPassives.attributes(p, peeked == null ? body(p) : peeked, false);
            } else {
                AbomPassives.clear(p);
            }
            return;
        }

        Body b = body(p);
        // The first formed tick sends the full tab, since the client may have none.
        if (!b.active) { // fresh form: hand the whole tab to the client
            b.active = true;
            sendState(p, b);
        }

        long now = p.method_37908().method_8510();
        AbomPassives.tick(p, b, now);
        AbomSkills.tick(p, b, now);

        // A queued press fires on the first free tick inside its window; once the window passes it
        // is dropped unused.
        if (b.pending >= 0) { // a press that was refused earlier: take it as soon as the window opens
            if (now > b.pendingUntil) b.pending = -1;
            else if (free(p, b, now)) {
                int slot = b.pending;
                b.pending = -1;

                press(p, b, slot, now);
            }
        }

        // Unchanged state still goes out every 10 ticks, so trackers that missed a packet catch
        // up.
        broadcast(p, b, now, now % 10 == 0); // forced resync every 10 ticks
        if (now % 20 == 0) sendState(p, b); // bindings and cooldowns, once a second
    }

    /**
     * Does nothing for an entity without state.
     */
    static void shutdown(class_3222 p) {
        Body b = peek(p);
        if (b == null) return;
        long now = p.method_37908().method_8510();
        // Interrupt runs before the flags are cleared, so AbomSkills still sees what was running.
        AbomSkills.interrupt(p, b, now);

        b.flags &= F_TIRED;
        b.action = A_NONE;
        b.active = false;
        // Forced, so trackers learn of the reset even if the action was already A_NONE.
        broadcast(p, b, now, true);
        save(p, b);
    }

    // ── sync out ──────────────────────────────────────────────────────────────────────────────────────────────────

    static int id(class_1309 e) {
        // -1 stands for no entity in the sync packet.
        return e == null ? -1 : e.method_5628();
    }

    static void broadcast(class_1309 e, Body b, long now, boolean force) {
        // The mark id is sent only while F_MARK is set; otherwise -1.
        int target = id(b.target), mark = b.on(F_MARK) ? id(b.mark) : -1;
        // Compared with the last sent copies. Their starting values (-1, or -2 for the ids) differ
        // from any real state, so the first call always sends.
        boolean changed = b.flags != b.sentFlags || b.action != b.sentAction || b.seq != b.sentSeq
                || target != b.sentTarget || mark != b.sentMark || b.step != b.sentStep;
        if (!changed && !force) return;

        b.sentFlags = b.flags;
        b.sentAction = b.action;
        b.sentSeq = b.seq;
        b.sentTarget = target;
        b.sentMark = mark;
        b.sentStep = b.step;
        // Elapsed ticks are capped at 30000, e.g. the default actionStart of -1000 at tick 50000
        // gives 51000, sent as 30000.
        AbomNet.NET.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> e),
                new AbomNet.Sync(e.method_5628(), b.action, (int)Math.min(30_000, now - b.actionStart),
                        b.seq, b.flags, target, mark, b.step));
    }

    /**
     * FakePlayer instances get no tab packets.
     */
    static void sendState(class_3222 p, Body b) {
        if (p instanceof FakePlayer) return;

        long now = p.method_37908().method_8510();
        int[] remaining = new int[MOVES.length];
        // Absolute ready ticks are turned into remaining ticks, never below 0. The bindings are
        // sent as a clone of the array.
        for (int i = 0; i < remaining.length; i++) remaining[i] = (int)Math.max(0, b.ready[i] - now);
        AbomNet.NET.send(PacketDistributor.PLAYER.with(() -> p),
                new AbomNet.State(b.equipped.clone(), remaining));
    }

    /**
     * Sent to everyone within 128 blocks of the point, in the actor's dimension.
     */
    static void fx(class_1309 actor, int kind, class_243 at, float nx, float ny, float nz, int seed) {
        AbomNet.NET.send(PacketDistributor.NEAR.with(
                PacketDistributor.TargetPoint.p(at.field_1352, at.field_1351, at.field_1350, 128,
                        actor.method_37908().method_27983())),
                new AbomNet.Fx(kind, actor.method_5628(), (float)at.field_1352, (float)at.field_1351,
                        (float)at.field_1350, nx, ny, nz, seed));
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // shutdown saves before removal, so the next login reloads the same bindings and
        // cooldowns.
        if (event.getEntity() instanceof class_3222 p) {
            shutdown(p);
            BODIES.remove(p.method_5667());
        }
    }

    @SubscribeEvent
    public static void clone(PlayerEvent.Clone event) {
        // The old player's body leaves the map and is written into the new player's data, which
        // body() then loads fresh.
        Body kept = BODIES.remove(event.getOriginal().method_5667());
        if (kept != null && event.getEntity() instanceof class_3222 p) save(p, kept); // death keeps the tab
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // The body stays in the map; active becomes false, so the next formed tick sends the full
        // tab again.
        if (event.getEntity() instanceof class_3222 p) shutdown(p);
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        // Both static maps would otherwise carry entries into the next server start in the same
        // JVM.
        BODIES.clear();
        GROW.clear();
    }

    private AbomMoves() {}

    /** One move on the binding tab. */
    public record Entry(String id, String title, int kind, int cooldown, int limit, int slot, String hint) {}

    /** Server bookkeeping of one body's running actions. */
    static final class Body {
        /**
         * One MOVES index per slot, always one whose Entry slot matches.
         */
        final int[] equipped = new int[SLOTS];
        /**
         * Absolute tick at which each move is usable again, indexed like MOVES.
         */
        final long[] ready = new long[MOVES.length];
        /**
         * Handed to MoveClock.settle with ready on every body() lookup.
         */
        final long[] since = new long[MOVES.length];
        int flags, action, seq, step; // step: the current timeline phase
        /**
         * Last values sent by broadcast; the starting values can never match real state.
         */
        int sentFlags = -1, sentAction = -1, sentSeq = -1, sentTarget = -2, sentMark = -2, sentStep = -1;
        /**
         * actionStart of -1000 makes age large, so a new body is not acting.
         */
        long actionStart = -1000, lastHurt = -1000, lastHit = -1000,
                tiredUntil, comboNext = -1, comboStep = -1;
        float bloodlust, dealt, leapCharge;
        boolean active, landed, airborne, smashed, perfect, leaping;
        long leapStart;
        double leapPeak;
        class_1309 target, mark, thrown;
        long markUntil, smashAt, thrownAt = -1000;
        class_243 dir = class_243.field_1353, anchor = class_243.field_1353, thrownDir = class_243.field_1353;
        double peakY;
        int pounds, swings;
        /**
         * A slot index waiting to be pressed, or -1 for none.
         */
        int pending = -1;
        long pendingUntil;
        final Map<Integer, Long> struck = new HashMap<>();
        final List<AbomSkills.Glob> globs = new ArrayList<>();
        final List<AbomSkills.Puddle> puddles = new ArrayList<>();

        /**
         * Each slot starts on its first move in MOVES.
         */
        Body() {
            for (int i = 0; i < SLOTS; i++) equipped[i] = first(i);
        }

        boolean on(int bit) {
            return (flags & bit) != 0;
        }

        /**
         * Ticks since the current action began.
         */
        int age(long now) {
            return (int)(now - actionStart);
        }

        /**
         * A_NONE never counts. Otherwise the action counts until LENGTH[action] ticks have passed,
         * whatever the flags.
         */
        boolean acting(long now) {
            return action != A_NONE && now - actionStart < LENGTH[action];
        }
    }
}

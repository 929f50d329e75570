/*
 * Maps each player's Juggernaut key presses onto thirteen moves in five slots, keeps per-player
 * state in a Body, and keeps clients in step through five packet types. A Use packet reaches
 * handle(), which checks form and slot and then either equips a move or routes the press through
 * press(). press() checks skill locks, cooldown() and free() before handing off to
 * JuggernautSkills. Each server tick runs passives and skills, then broadcast() sends a Sync frame
 * when visible state changed, while sendState() pushes equipment and remaining cooldowns to the
 * owner. Bodies live in BODIES keyed by UUID and are shut down or dropped on logout, clone,
 * dimension change and server stop.
 */
package com.talvevik.juggernaut;

import com.talvevik.MoveClock;
import com.talvevik.skill.SkillTrees;
import com.talvevik.skill.Skills;
import com.zemobaki.forgeport.common.util.FakePlayer;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerEvent;
import com.zemobaki.forgeport.event.server.ServerStoppedEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;
import com.zemobaki.forgeport.network.NetworkDirection;
import com.zemobaki.forgeport.network.PacketDistributor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.IntStream;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3532;

/**
 * Juggernaut's five ability slots, their moves and the server tick that
 * turns player input into actions. Cooldowns live per move and only one
 * action plays at a time.
 */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class JuggernautMoves {

    /**
     * Slot indices; they index SLOT_IDS, SLOT_NAMES and Body.equipped, and are what Entry.slot
     * holds.
     */
    public static final int CHARGE = 0, UNSTOPPABLE = 1, STRENGTH = 2, CYTTORAK = 3, AVATAR = 4;
    public static final int SLOTS = 5;
    /**
     * Both arrays are ordered by the slot constants, so index 2 gives "strength_moves" and
     * "Strength".
     */
    public static final String[] SLOT_IDS = {"charge", "unstoppable_moves", "strength_moves", "cyttorak_moves", "avatar"};
    public static final String[] SLOT_NAMES = {"Charge", "Unstoppable", "Strength", "Cyttorak", "Avatar"};

    // Move kinds carried by Entry.
    public static final int ACTION = 0, TOGGLE = 1, TIMED = 2, HELD = 3;

    // Move identities: indices into MOVES, stored as such in saved equipment.
    public static final int M_CHARGE = 0, M_RAM = 1, M_UNSTOPPABLE = 2, M_LEAP = 3, M_BURST = 4,
            M_FISSURE = 5, M_TEAR = 6, M_CLAP = 7, M_GRAB = 8, M_BANDS = 9, M_SHIELD = 10,
            M_STRIDE = 11, M_AVATAR = 12;
    /**
     * Cooldown and limit are in ticks at 20 per second; limit is 0 for moves that do not run for a
     * set time, and slot names the only slot that may equip the move.
     */
    public record Entry(String id, String title, int kind, int cooldown, int limit, int slot, String hint) {}
    /**
     * Entry order must match the M_ constants, because move ids are array indices and are saved as
     * such; e.g. entry 3 is Leap with a 360-tick cooldown.
     */
    public static final Entry[] MOVES = {
            new Entry("charge", "Juggernaut Charge", TOGGLE, 8 * 20, 0, CHARGE, "Press to charge through anything, press again to stop"),
            new Entry("ram", "Battering Ram", ACTION, 10 * 20, 0, UNSTOPPABLE, "Shoulder dash: the first enemy flies and breaks on walls"),
            new Entry("unstoppable", "Nothing Stops Me", TIMED, 40 * 20, 10 * 20, UNSTOPPABLE, "10 s: no knockback, no slowing, walls give way"),
            new Entry("leap", "Crushing Leap", ACTION, 18 * 20, 0, UNSTOPPABLE, "Huge leap: the higher the fall, the bigger the crater"),
            new Entry("burst", "Burst Free", ACTION, 25 * 20, 0, UNSTOPPABLE, "Blow apart everything around you, even when buried"),
            new Entry("fissure", "Hammer Fissure", ACTION, 16 * 20, 0, STRENGTH, "Double-fist slam that splits the ground ahead"),
            new Entry("tear", "Ground Tear", HELD, 20 * 20, 6 * 20, STRENGTH, "Rip out a slab of ground, press again to throw it"),
            new Entry("clap", "Crimson Clap", ACTION, 15 * 20, 0, STRENGTH, "A clap that blasts a cone of force"),
            new Entry("grab", "Grab and Throw", HELD, 14 * 20, 5 * 20, STRENGTH, "Lift an enemy overhead, press again to throw"),
            new Entry("bands", "Crimson Bands", ACTION, 30 * 20, 0, CYTTORAK, "Bands of Cyttorak bind up to five enemies"),
            new Entry("shield", "Shield of Cyttorak", TIMED, 35 * 20, 6 * 20, CYTTORAK, "6 s: almost no damage, projectiles bounce back"),
            new Entry("stride", "Seismic Stride", TIMED, 28 * 20, 12 * 20, CYTTORAK, "12 s: every step shakes the ground"),
            new Entry("avatar", "Avatar of Cyttorak", TIMED, 240 * 20, 25 * 20, AVATAR, "25 s: bigger, stronger, truly unstoppable"),
    };

    // Action kinds shared with the client and their lengths in ticks.
    public static final int A_NONE = 0, A_CHARGE = 1, A_SKID = 2, A_CRASH = 3, A_RAM = 4,
            A_ROAR = 5, A_LEAP = 6, A_LAND = 7, A_BURST = 8, A_FISSURE = 9,
            A_TEAR = 10, A_THROW = 11, A_CLAP = 12, A_GRAB = 13, A_BANDS = 14,
            A_SHIELD = 15, A_STRIDE = 16, A_AVATAR = 17;
    /**
     * Indexed by the A_ constant: acting() treats an action as playing while its age is below this
     * value, so A_AVATAR (17) plays for 40 ticks and A_NONE for none.
     */
    public static final int[] LENGTH = {0, 10, 14, 20, 24, 20, 12, 16, 22, 28, 22, 14, 22, 12, 24, 14, 16, 40};

    // State flags broadcast to the tracking players.
    public static final int F_CHARGING = 1, F_UNSTOPPABLE = 2, F_SHIELD = 4,
            F_STRIDE = 8, F_AVATAR = 16, F_SLAB = 32, F_GRAB = 64, F_LEAPING = 128,
            F_TIRED = 256;
    /**
     * Length of the tired state in ticks: 6 × 20 = 120.
     */
    public static final int TIRED = 6 * 20;

    // Effect kinds sent to clients.
    public static final int FX_HIT = 0, FX_CRASH = 1, FX_ROAR = 2, FX_LAND = 3, FX_BURST = 4, FX_SLAM = 5,
            FX_FISSURE = 6, FX_CLAP = 7, FX_GRAB = 8, FX_THROW_IMPACT = 9, FX_BAND = 10,
            FX_SHIELD_ON = 11, FX_SHIELD_HIT = 12, FX_STOMP = 13, FX_AVATAR = 14,
            FX_AVATAR_END = 15, FX_SLAB_SHATTER = 16, FX_REFLECT = 17, FX_RAM = 18,
            FX_WALL_SLAM = 19, FX_TEAR = 20, FX_THROWN = 21, FX_CHARGE_START = 22,
            FX_LEAP_OFF = 23, FX_WHIFF = 24, FX_BODY_CHECK = 25, FX_BANDS_CAST = 26,
            FX_CLASH = 27;

    /**
     * Client request; action reuses the kind codes, which handle() reads as ACTION = equip move,
     * TOGGLE = press slot, TIMED = release what is held, HELD = toggle armor.
     */
    public record Use(int action, int slot, int move) {}
    /**
     * Owner-only snapshot: the move id equipped in each slot and the ticks left on each move's
     * cooldown, never negative.
     */
    public record State(int[] equipped, int[] remaining) {}
    /**
     * Visual frame for the player and trackers; target is -1 when nothing is grabbed, age is ticks
     * since the action began, and carried lists entity ids.
     */
    public record Sync(int entity, int action, int age, int seq, int flags, int momentum,
                       int target, float heading, int[] carried) {}
    /**
     * Effect event: kind is an FX_ code, x/y/z the position, a/b/c and data free parameters chosen
     * by the caller.
     */
    public record Fx(int kind, int entity, float x, float y, float z, float a, float b, float c, int data) {}
    /**
     * Packed positions paired by index with block state ids, plus the horizontal aim and the throw
     * force.
     */
    public record Debris(long[] pos, int[] states, float dx, float dz, float power) {}

    /**
     * Thrown entity with a tick, a kind code and a direction; Body keeps a list of these.
     */
    record Thrown(class_1309 target, long since, int kind, class_243 dir) {}

    /** Client hooks for incoming packets and input checks; no-ops until replaced. */
    public static Predicate<class_1657> clientBusy = p -> false;
    /**
     * The consumers registered in register() hand each decoded packet to these fields, so the
     * client must assign them before packets are acted on.
     */
    public static Consumer<State> state = s -> {};
    public static Consumer<Sync> sync = s -> {};
    public static Consumer<Fx> fx = f -> {};
    public static Consumer<Debris> debris = d -> {};

    /** Charge speed: smoothstep ramp over CHARGE_RAMP ticks from 0.3 up to the
     *  cap. Negative time means no charge. */
    public static final int CHARGE_RAMP = 50;
    /**
     * Example, not jumping, airTime 25: t = 0.5, smoothstep 0.5 × 0.5 × (3 − 1) = 0.5, speed 0.30
     * + 0.5 × 0.65 = 0.625; from 50 ticks on it stays at the cap of 0.95, or 1.15 when jumping.
     */
    public static float chargeSpeed(boolean jumping, float airTime) {
        if (airTime < 0) return 0.0f;
        float t = class_3532.method_15363(airTime / CHARGE_RAMP, 0.0f, 1.0f);
        return class_3532.method_16439(t * t * (3.0f - 2.0f * t), 0.30f, jumping ? 1.15f : 0.95f);
    }
    /**
     * Turn rate falls linearly from 3.2 to 0.75 as the argument moves from 0.30 up to the speed
     * cap and is then scaled by 1.25 when jumping; e.g. not jumping with 0.625 gives t = 0.5 and
     * 1.975.
     */
    public static float chargeTurn(boolean jumping, float airTime) {
        float t = class_3532.method_15363((airTime - 0.30f) / ((jumping ? 1.15f : 0.95f) - 0.30f), 0.0f, 1.0f);
        return class_3532.method_16439(t, 3.2f, 0.75f) * (jumping ? 1.25f : 1.0f);
    }

    /** First move listed for a slot, 0 if none. */
    public static int first(int slot) {
        // Scans MOVES in order, so the Unstoppable slot yields 1 (Ram) and the Strength slot
        // yields 5 (Fissure).
        for (int m = 0; m < MOVES.length; m++) if (MOVES[m].slot == slot) return m;
        return 0;
    }
    /**
     * All move ids for a slot in MOVES order; the Unstoppable slot yields {1, 2, 3, 4}.
     */
    public static int[] moves(int slot) {
        return IntStream.range(0, MOVES.length).filter(m -> MOVES[m].slot == slot).toArray();
    }

    /**
     * A carried entity paired with a tick; carriedIds() reads the targets in list order to build
     * the Sync carried array.
     */
    static final class Carry {
        final class_1309 target;
        final long since;
        Carry(class_1309 target, long since) { this.target = target; this.since = since; }
    }

    /**
     * Mutable per-player ability state, held in BODIES and passed to JuggernautSkills,
     * JuggernautPassives and the networking helpers.
     */
    static final class Body {
        final int[] equipped = new int[SLOTS];     // move id per slot
        final long[] ready = new long[MOVES.length]; // absolute per-move ready tick
        final long[] since = new long[MOVES.length];
        int flags;
        int action;                                // current A_* action
        /**
         * Starts at -1000 so the first age() reads as long past.
         */
        long actionStart = -1000;
        int seq;                                   // bumps on every new action
        long tiredUntil;

        // Runtime state.
        long leapStart, lastStep, lastBreak, lastBump = -1000, lastSprint = -1000, lastHurt = -1000;
        float momentum, heading;
        long severedUntil;
        long burstStart = -1000;
        float burstTaken;
        boolean active, fromCharge, rammed, fissureDone, stepSide;
        double peakY, walked, fissureY;
        class_243 dashDir = class_243.field_1353, last, momentumLast, strideLast, checkLast;
        /**
         * grabbed is -1 when nothing is held; broadcast() reports it only while F_GRAB is set.
         */
        int stuck, grabbed = -1, still;
        UUID slab;
        final List<Carry> carried = new ArrayList<>();
        final Map<Integer, Long> struck = new HashMap<>();
        final List<Thrown> thrown = new ArrayList<>();

        /** Values last broadcast, so unchanged state can be skipped. */
        int sentFlags = -1, sentAction = -1, sentSeq = -1, sentTarget = -2, sentMomentum = -1, sentCarried = -1;

        /**
         * True if any bit of the mask is set, so on(F_SLAB | F_GRAB) means either one.
         */
        boolean on(int flag) { return (flags & flag) != 0; }
        /**
         * Ticks since the current action began, narrowed to int.
         */
        int age(long now) { return (int) (now - actionStart); }
        /**
         * A_NONE never counts as acting, whatever actionStart is.
         */
        boolean acting(long now) { return action != A_NONE && now - actionStart < LENGTH[action]; }

        /**
         * A fresh body equips the first move of each slot: Charge, Ram, Fissure, Bands and Avatar.
         */
        Body() {
            for (int i = 0; i < SLOTS; i++) equipped[i] = first(i);
        }
    }

    /** Per-player body state. Equipment and cooldowns persist in the player's
     *  persistent data. */
    static final Map<UUID, Body> BODIES = new HashMap<>();

    /**
     * Loads from persistent data only the first time for a UUID; every call then passes the ready
     * and since arrays to MoveClock.settle before returning.
     */
    static Body body(class_1657 player) {
        Body b = BODIES.computeIfAbsent(player.method_5667(), u -> load(player));
        MoveClock.settle(player, b.ready, b.since);
        return b;
    }

    /**
     * Returns null for players without a body; unlike body() it never loads or creates one, so the
     * read-only checks below allocate nothing.
     */
    static Body peek(class_1657 player) {
        return BODIES.get(player.method_5667());
    }

    /**
     * Builds a body from the "PlayerPersisted" compound, keeping defaults wherever stored values
     * are missing or invalid.
     */
    static Body load(class_1657 player) {
        Body b = new Body();
        class_2487 data = player.getPersistentData().method_10562("PlayerPersisted");
        int[] equipped = data.method_10561("JuggernautEquipped");
        for (int i = 0; i < Math.min(SLOTS, equipped.length); i++) {
            // A stored id is kept only when it is in range and its entry belongs to this slot;
            // anything else leaves the first() default.
            if (equipped[i] >= 0 && equipped[i] < MOVES.length && MOVES[equipped[i]].slot == i)
                b.equipped[i] = equipped[i];
        }
        long[] ready = data.method_10565("JuggernautReady");
        // Copies only as many cooldowns as both arrays hold; moves with no stored value keep 0 and
        // are ready at once.
        for (int i = 0; i < Math.min(ready.length, MOVES.length); i++) b.ready[i] = ready[i];
        return b;
    }

    /**
     * Writes equipment and absolute ready ticks into the player's persistent data, where load()
     * reads them back.
     */
    static void save(class_1657 player, Body b) {
        class_2487 tag = player.getPersistentData();
        class_2487 data = tag.method_10562("PlayerPersisted");
        // Putting the compound back keeps it attached when the lookup had to create a new one.
        tag.method_10566("PlayerPersisted", data);
        data.method_10539("JuggernautEquipped", b.equipped);
        data.method_10564("JuggernautReady", b.ready);
    }

    // ===== Ability timing =========================================================

    /** True while an action plays or the player charges, carries or leaps. */
    public static boolean busy(class_1657 player) {
        // Uses peek(), so players without a body are never busy.
        Body b = peek(player);
        return b != null && (b.acting(player.method_37908().method_8510()) || b.on(F_CHARGING | F_SLAB | F_GRAB | F_LEAPING));
    }

    /** True while holding a slab or a grabbed enemy. */
    public static boolean holding(class_1657 player) {
        Body b = peek(player);
        return b != null && b.on(F_SLAB | F_GRAB);
    }

    /**
     * Tests any mask of F_ bits against the body, false when there is no body.
     */
    public static boolean flag(class_1657 player, int flag) {
        Body b = peek(player);
        return b != null && b.on(flag);
    }

    /** Ability power multiplier; 1 for players without a body. */
    public static float power(class_1657 player) {
        // Delegates to JuggernautSkills for the bodied case.
        Body b = peek(player);
        return b == null ? 1.0f : JuggernautSkills.power(b);
    }

    /** True when the move is still cooling down. Tells the player how long
     *  is left. */
    static boolean cooling(class_3222 player, Body b, int move, long now) {
        // A ready tick at or before now means the move is usable, and nothing is shown.
        if (now >= b.ready[move]) return false;
        if (JuggernautSkills.DEBUG)
            System.out.println("JUGG_COOLING " + MOVES[move].id() + " " + (b.ready[move] - now));
        // Seconds are rounded up, e.g. 31 ticks left shows "2s" since ceil(31 / 20.0) = 2.
        player.method_7353(class_2561.method_43470(MOVES[move].title()
                + " recharging: " + (int) Math.ceil((b.ready[move] - now) / 20.0) + "s"), true);
        return true;
    }

    /** Stamps a move's cooldown and saves it. */
    static void cool(class_3222 player, Body b, int move, long now) {
        // E.g. Leap used at tick 1000 becomes ready at 1360; saving straight away keeps the
        // cooldown across logout.
        b.ready[move] = now + MOVES[move].cooldown();
        save(player, b);
    }

    /**
     * seq grows even when the same action starts again, so clients can tell a restart from a
     * continuation.
     */
    static void act(Body b, int action, long at) {
        b.action = action;
        b.actionStart = at;
        b.seq++;
    }

    // ===== Input dispatch ===========================================================

    /** Key press for a slot. Charge is a toggle on its own slot; every other
     *  slot follows the selected move's kind. */
    static void press(class_3222 player, Body b, int slot, long now) {
        int move = b.equipped[slot];
        Entry m = MOVES[move];
        // A locked move does nothing at all, with no message.
        if (Skills.locked(player, SkillTrees.JUGGERNAUT, m.id())) return;
        // Charge only needs to be off cooldown and free to start; a second press stops it, passing
        // true where the break-out paths below pass false.
        if (move == M_CHARGE) {
            if (b.on(F_CHARGING)) JuggernautSkills.stopCharge(player, b, now, true);
            else if (!cooling(player, b, move, now) && free(player, b, now))
                JuggernautSkills.startCharge(player, b, now);
            return;
        }
        if (b.on(F_CHARGING)) {
            // Ram and Leap can break straight out of a charge.
            if (move == M_RAM && !cooling(player, b, move, now)) {
                JuggernautSkills.stopCharge(player, b, now, false);
                JuggernautSkills.start(player, b, move, now, true);
            } else if (move == M_LEAP && !cooling(player, b, move, now)) {
                JuggernautSkills.stopCharge(player, b, now, false);
                JuggernautSkills.start(player, b, move, now, true);
            } else {
                player.method_7353(class_2561.method_43470("Stop charging first"), true);
            }
            return;
        }
        // A second press of Tear or Grab while its hold is active releases the hold instead of
        // starting the move again.
        if (m.kind() == HELD && ((move == M_TEAR && b.on(F_SLAB)) || (move == M_GRAB && b.on(F_GRAB)))) {
            JuggernautSkills.release(player, b, now);
            return;
        }
        // Pressing a running timed move ends it early, except Avatar, which still returns here.
        if (m.kind() == TIMED && b.on(timedFlag(move))) {
            // Avatar cannot be ended early.
            if (move != M_AVATAR) JuggernautSkills.stopTimed(player, b, move, now);
            return;
        }
        // Cooldown is checked before free(), so the recharge message shows even while the body is
        // busy; the tired check for Avatar only runs once both pass.
        if (!cooling(player, b, move, now) && free(player, b, now)) {
            if (move == M_AVATAR && b.on(F_TIRED)) {
                player.method_7353(class_2561.method_43470("Still exhausted"), true);
                return;
            }
            JuggernautSkills.start(player, b, move, now, false);
        }
    }

    /** Actions need a free body: nothing playing, held or leaping, no attack
     *  in progress, not riding and not spectating. */
    static boolean free(class_3222 player, Body b, long now) {
        // Leaping, holding or an unfinished action all block a new move.
        if (b.acting(now) || b.on(F_SLAB | F_GRAB | F_LEAPING)) return false;
        if (JuggernautCombat.attacking(player, now)) return false;
        if (player.method_5765() || player.method_7325()) return false;
        return true;
    }

    /**
     * Other moves give 0, and on(0) is always false.
     */
    static int timedFlag(int move) {
        return switch (move) {
            case M_UNSTOPPABLE -> F_UNSTOPPABLE;
            case M_SHIELD -> F_SHIELD;
            case M_STRIDE -> F_STRIDE;
            case M_AVATAR -> F_AVATAR;
            default -> 0;
        };
    }

    /**
     * Entry point for Use packets; the sender can be null, which is ignored.
     */
    static void handle(class_3222 player, Use use) {
        if (player == null) return;
        // Armor toggling needs only the Juggernaut power, not the active form or a valid slot.
        if (use.action() == HELD) {
            if (Juggernaut.has(player)) JuggernautArmor.toggle(player);
            return;
        }
        // Every other request needs the form and a slot index from 0 to 4.
        if (!Juggernaut.form(player) || use.slot() < 0 || use.slot() >= SLOTS) return;
        Body b = body(player);
        long now = player.method_37908().method_8510();
        if (JuggernautSkills.DEBUG)
            System.out.println("JUGG_USE action=" + use.action() + " slot=" + use.slot()
                    + " move=" + use.move() + " equipped=" + b.equipped[use.slot()]
                    + " ready=" + (b.ready[b.equipped[use.slot()]] - now) + " acting=" + b.acting(now)
                    + " flags=" + b.flags);
        switch (use.action()) {
            case ACTION -> {
                // An equip request is ignored unless the move exists and belongs to the requested
                // slot; a locked move is not equipped.
                if (use.move() < 0 || use.move() >= MOVES.length || MOVES[use.move()].slot() != use.slot()) return;
                if (!Skills.locked(player, SkillTrees.JUGGERNAUT, MOVES[use.move()].id())) {
                    b.equipped[use.slot()] = use.move();
                    save(player, b);
                }
            }
            case TOGGLE -> press(player, b, use.slot(), now);
            case TIMED -> {
                // Drops a held slab or grabbed enemy.
                if (b.on(F_SLAB | F_GRAB)) JuggernautSkills.release(player, b, now);
            }
            default -> {}
        }
        // State goes back after every request, even an ignored one, so the client view is
        // corrected.
        sendState(player, b);
    }

    // ===== Updates ===================================================================

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick at the end phase and only for server players.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof class_3222 player)) return;
        // Form counts only while the player is alive and not spectating.
        boolean form = player.method_5805() && !player.method_7325() && Juggernaut.form(player);
        Body b = peek(player);

        if (!form) {
            // Only an active body is shut down, so this runs once per loss of form rather than
            // every tick.
            if (b != null && b.active) shutdown(player, b);
            // Armor state resets once the Juggernaut power is gone.
            if (JuggernautArmor.unmasked(player) && !Juggernaut.has(player))
                JuggernautArmor.set(player, false);
            JuggernautPassives.clear(player);
            return;
        }

        // Loads or creates the body now that the form is held.
        b = body(player);
        // The first active tick sends state at once instead of waiting for the next 20-tick mark.
        if (!b.active) {
            b.active = true;
            sendState(player, b);
        }
        long now = player.method_37908().method_8510();
        // Passives and skills run before broadcast(), so the frame reflects this tick's changes.
        JuggernautPassives.tick(player, b, now);
        JuggernautSkills.tick(player, b, now);
        // Forced keepalive sync every 10 ticks.
        broadcast(player, b, now, now % 10 == 0);
        // Cooldown and equipment refresh to the owner once per second.
        if (now % 20 == 0) sendState(player, b);
    }

    /** Drops every active state on form loss, logout or dimension change. */
    static void shutdown(class_3222 player, Body b) {
        // Stops the charge, drops what is held and ends each running timed move before the flags
        // are wiped, so each stop routine still sees its flag set.
        long now = player.method_37908().method_8510();
        if (b.on(F_CHARGING)) JuggernautSkills.stopCharge(player, b, now, false);
        JuggernautSkills.drop(player, b, now);
        for (int move : new int[]{M_UNSTOPPABLE, M_SHIELD, M_STRIDE, M_AVATAR})
            if (b.on(timedFlag(move))) JuggernautSkills.stopTimed(player, b, move, now);
        b.flags = 0;
        b.action = A_NONE;
        b.active = false;
        b.momentum = 0;
        // Calls Size.grow with 0 as part of the reset.
        Size.grow(player, 0);
        // Forced, so trackers get the cleared frame even when the change check would skip it.
        broadcast(player, b, now, true);
        save(player, b);
    }

    // ===== Networking ================================================================

    static int[] carriedIds(Body b) {
        // Entity ids of carried targets in list order; empty when nothing is carried.
        int[] ids = new int[b.carried.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = b.carried.get(i).target.method_5628();
        return ids;
    }

    /** Sends a sync frame to the player and the players tracking them.
     *  Unchanged state is skipped, except on keepalive ticks. */
    static void broadcast(class_3222 player, Body b, long now, boolean keepalive) {
        // Momentum travels in hundredths, e.g. 0.5 as 50; a drift under 8 (0.08) alone does not
        // trigger a send.
        int momentum = Math.round(b.momentum * 100);
        int target = b.on(F_GRAB) ? b.grabbed : -1;
        // A hash stands in for the id list in the change test; an empty list is 0.
        int carried = b.carried.isEmpty() ? 0 : Arrays.hashCode(carriedIds(b));
        // sent fields start at -1 or -2, values the live state does not hold at first, so the
        // first call always sends.
        boolean changed = b.flags != b.sentFlags || b.action != b.sentAction
                || b.seq != b.sentSeq || target != b.sentTarget
                || Math.abs(momentum - b.sentMomentum) >= 8 || carried != b.sentCarried;
        if (!changed && !keepalive) return;
        // Recording what was sent makes the next call compare against this frame.
        b.sentFlags = b.flags;
        b.sentAction = b.action;
        b.sentSeq = b.seq;
        b.sentTarget = target;
        b.sentMomentum = momentum;
        b.sentCarried = carried;
        // Goes to the player and everyone tracking them; age is capped at 30000 ticks.
        JuggernautCombat.NET.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new Sync(player.method_5628(), b.action, (int) Math.min(30000, now - b.actionStart), b.seq, b.flags,
                        momentum, target, b.heading, carriedIds(b)));
    }

    static void sendState(class_3222 player, Body b) {
        // Fake players get no state packet.
        if (player instanceof FakePlayer) return;
        long now = player.method_37908().method_8510();
        int[] remaining = new int[MOVES.length];
        // Turns absolute ready ticks into ticks left, clamped at 0.
        for (int i = 0; i < remaining.length; i++)
            remaining[i] = (int) Math.max(0, b.ready[i] - now);
        JuggernautCombat.NET.send(PacketDistributor.PLAYER.with(() -> player),
                new State(b.equipped.clone(), remaining));
    }

    static void fx(class_3222 player, int kind, class_243 pos, float x, float y, float z, int data) {
        // Sends to players within 128 blocks of pos in the player's dimension.
        JuggernautCombat.NET.send(PacketDistributor.NEAR.with(
                PacketDistributor.TargetPoint.p(pos.field_1352, pos.field_1351, pos.field_1350, 128,
                        player.method_37908().method_27983())),
                new Fx(kind, player.method_5628(), (float) pos.field_1352, (float) pos.field_1351,
                        (float) pos.field_1350, x, y, z, data));
    }

    /** Broadcast a slab for client spawn: node positions and block state ids. */
    public static void debris(class_3222 player, class_243 center, List<Long> nodes, List<Integer> states, class_243 aim, float force) {
        // An empty slab sends nothing.
        if (nodes.isEmpty()) return;
        long[] p = new long[nodes.size()];
        int[] s = new int[states.size()];
        // Nodes and states pair by index; the loop runs over the node count, so states needs at
        // least that many entries.
        for (int i = 0; i < p.length; i++) { p[i] = nodes.get(i); s[i] = states.get(i); }
        // Reaches players within 96 blocks of the center; only the x and z of aim are sent.
        JuggernautCombat.NET.send(PacketDistributor.NEAR.with(
                PacketDistributor.TargetPoint.p(center.field_1352, center.field_1351, center.field_1350, 96,
                        player.method_37908().method_27983())),
                new Debris(p, s, (float) aim.field_1352, (float) aim.field_1350, force));
    }

    static void register() {
        var ch = JuggernautCombat.NET;
        // Ids start at 2 and rise in registration order, so both sides must register these
        // messages in the same order.
        int id = 2;
        // Client presses are cheap packets; the per-move cooldown and the
        // one-action-at-a-time rule above still gate what actually happens.
        ch.messageBuilder(Use.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> { b.method_10804(m.action()); b.method_10804(m.slot()); b.method_10804(m.move()); })
                .decoder(b -> new Use(b.method_10816(), b.method_10816(), b.method_10816()))
                .consumerMainThread((m, c) -> { handle(c.get().getSender(), m); c.get().setPacketHandled(true); })
                .add();
        // The decoder caps the arrays at SLOTS and MOVES.length entries.
        ch.messageBuilder(State.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> { b.method_10806(m.equipped()); b.method_10806(m.remaining()); })
                .decoder(b -> new State(b.method_10799(SLOTS), b.method_10799(MOVES.length)))
                .consumerMainThread((m, c) -> { state.accept(m); c.get().setPacketHandled(true); })
                .add();
        ch.messageBuilder(Sync.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> {
                    b.method_10804(m.entity()); b.method_10804(m.action()); b.method_10804(m.age());
                    b.method_10804(m.seq()); b.method_10804(m.flags()); b.method_10804(m.momentum());
                    // target is written plus one so "no target" (-1) goes out as 0; the decoder
                    // subtracts one.
                    b.method_10804(m.target() + 1); b.writeFloat(m.heading());
                    b.method_10806(m.carried());
                })
                .decoder(b -> new Sync(b.method_10816(), b.method_10816(), b.method_10816(),
                        b.method_10816(), b.method_10816(), b.method_10816(), b.method_10816() - 1, b.readFloat(),
                        b.method_10799(8)))
                .consumerMainThread((m, c) -> { sync.accept(m); c.get().setPacketHandled(true); })
                .add();
        ch.messageBuilder(Fx.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> {
                    b.method_10804(m.kind()); b.method_10804(m.entity());
                    b.writeFloat(m.x()); b.writeFloat(m.y()); b.writeFloat(m.z());
                    b.writeFloat(m.a()); b.writeFloat(m.b()); b.writeFloat(m.c());
                    // data is shifted by one in the same way as Sync.target.
                    b.method_10804(m.data() + 1);
                })
                .decoder(b -> new Fx(b.method_10816(), b.method_10816(), b.readFloat(), b.readFloat(), b.readFloat(),
                        b.readFloat(), b.readFloat(), b.readFloat(), b.method_10816() - 1))
                .consumerMainThread((m, c) -> { fx.accept(m); c.get().setPacketHandled(true); })
                .add();
        // The decoder caps block states at 256 entries, while positions take no cap.
        ch.messageBuilder(Debris.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> {
                    b.method_10789(m.pos()); b.method_10806(m.states());
                    b.writeFloat(m.dx()); b.writeFloat(m.dz()); b.writeFloat(m.power());
                })
                .decoder(b -> new Debris(b.method_10801(new long[0]), b.method_10799(256), b.readFloat(), b.readFloat(), b.readFloat()))
                .consumerMainThread((m, c) -> { debris.accept(m); c.get().setPacketHandled(true); })
                .add();
    }

    /**
     * On logout any active state is stopped and saved, then the body is removed.
     */
    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof class_3222 player)) return;
        Body b = peek(player);
        if (b != null) shutdown(player, b);
        BODIES.remove(player.method_5667());
    }

    /**
     * The new entity has the same UUID, so the next body() reloads from persistent data.
     */
    @SubscribeEvent
    public static void clone(PlayerEvent.Clone event) {
        // Forget the old entity's body; the new one loads lazily.
        BODIES.remove(event.getOriginal().method_5667());
    }

    /**
     * State stops on a dimension change, but the body stays in BODIES.
     */
    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof class_3222 player) {
            Body b = peek(player);
            if (b != null) shutdown(player, b);
        }
    }

    /**
     * Clears every body when the server stops, so nothing carries over to the next run.
     */
    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        BODIES.clear();
    }

    /**
     * Static holder; never instantiated.
     */
    private JuggernautMoves() {}
}

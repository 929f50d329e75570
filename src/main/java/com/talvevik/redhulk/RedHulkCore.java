/*
 * Keeps the Red Hulk state for each entity on the server and drives it from packets, ticks and
 * combat events. A Body is built lazily per UUID in BODIES from the player's persisted data, saved
 * back periodically and on logout, and dropped when the power, the player or the server goes away.
 * Client Use packets enter through handle, which routes to press or blaze and on to RedSkills.
 * Each end-phase player tick runs tick() and then live(), which moves heat and energy, applies
 * attribute modifiers, triggers overheats and sends throttled Sync packets; bosses reach live()
 * through boss(). Event handlers reshape incoming and outgoing damage, knockback, lightning and
 * falls, using RedSkills.moveHit to tell move damage from plain blows.
 */
package com.talvevik.redhulk;

import com.talvevik.BlockBreaks;
import com.talvevik.HulkGestures;
import com.talvevik.TalveVik;
import com.talvevik.MoveClock;
import com.talvevik.PowerClash;
import com.talvevik.skill.SkillTrees;
import com.talvevik.skill.Skills;
import com.zemobaki.forgeport.common.ForgeMod;
import com.zemobaki.forgeport.common.util.FakePlayer;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.event.entity.EntityStruckByLightningEvent;
import com.zemobaki.forgeport.event.entity.living.LivingAttackEvent;
import com.zemobaki.forgeport.event.entity.living.LivingEvent;
import com.zemobaki.forgeport.event.entity.living.LivingFallEvent;
import com.zemobaki.forgeport.event.entity.living.LivingHurtEvent;
import com.zemobaki.forgeport.event.entity.living.LivingKnockBackEvent;
import com.zemobaki.forgeport.event.entity.player.AttackEntityEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerEvent;
import com.zemobaki.forgeport.event.server.ServerStoppedEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;
import com.zemobaki.forgeport.network.NetworkDirection;
import com.zemobaki.forgeport.network.NetworkRegistry;
import com.zemobaki.forgeport.network.PacketDistributor;
import com.zemobaki.forgeport.network.simple.SimpleChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.IntStream;

import net.minecraft.class_124;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1531;
import net.minecraft.class_1657;
import net.minecraft.class_1676;
import net.minecraft.class_1928;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2743;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_5134;
import net.minecraft.class_6025;
import net.minecraft.class_8103;
import net.minecraft.class_8111;

@Mod.EventBusSubscriber(modid = "talvevik")
public final class RedHulkCore {
    /**
     * The version supplier and both acceptance predicates use the same literal, so a peer is
     * accepted only when its channel reports exactly that string; changing one of the three
     * without the others makes the sides refuse each other.
     */
    public static final SimpleChannel NET = NetworkRegistry.newSimpleChannel(
        new class_2960("talvevik", "redhulk"), () -> "3", v -> "3".equals(v), v -> "3".equals(v));

    /** Slots: 0 = the transform itself, 1..4 = move slots. */
    public static final int TRANSFORM = 0, THUNDER = 1, THERMAL = 2, ABSORB = 3, ULTIMATE = 4;
    /**
     * Length of Body.equipped and the bound the State decoder uses. Index 0 is never written by
     * selection or loading, because handle rejects slot < 1 and body() starts its copy loop at 1,
     * so equipped[0] keeps its default 0.
     */
    public static final int SLOTS = 5;
    /**
     * Indexed by slot number like SLOT_NAMES, so both arrays must keep SLOTS entries in the slot
     * order above.
     */
    public static final String[] SLOT_IDS =
        {"transform", "thunderbolt_moves", "thermal_moves", "absorption_moves", "meltdown"};
    public static final String[] SLOT_NAMES =
        {"Red Hulk", "Thunderbolt", "Thermal", "Absorption", "Meltdown"};

    /**
     * kind is ACTION, TIMED or HELD and decides how press() treats the move; cooldown is in ticks
     * and is read by cool(); slot must match the slot the move is equipped in, which handle and
     * body() both check before accepting an id.
     */
    public record Entry(String id, String title, int kind, int cooldown, int limit, int slot, String hint) { }

    // Move kinds
    public static final int ACTION = 0, TIMED = 1, HELD = 2;

    // Move ids — registration order matches ids.
    public static final int M_THUNDER = 0, M_RUSH = 1, M_HAMMER = 2, M_POUND = 3;
    public static final int M_BEAM = 4, M_BURST = 5, M_SEAR = 6, M_GUARD = 7, M_SIPHON = 8;
    public static final int M_GRAB = 9, M_REDIRECT = 10, M_OVERFLOW = 11, M_MELTDOWN = 12;

    /**
     * The array index is the move id, so Body.ready, the State remaining array and the persisted
     * RedHulkMoveReady all line up with it; inserting an entry anywhere but the end shifts every
     * later id, so saved cooldowns and equipped ids point at other moves or get rejected. The
     * first entry per slot is the default equip: slot 1 starts on 0, slot 2 on 4, slot 3 on 8,
     * slot 4 on 12.
     */
    public static final Entry[] MOVES = {
        new Entry("thunder_punch", "Thunderbolt Punch", HELD, 220, 40, 1,
            "Hold to charge a white-hot haymaker, let go to strike"),
        new Entry("bull_rush", "Bull Rush", ACTION, 200, 0, 1,
            "Shoulder down: charge through enemies and soft walls"),
        new Entry("hammer_smash", "Hammer Smash", ACTION, 340, 0, 1,
            "Leap and bring both fists down in a burning crater"),
        new Entry("ground_pound", "Ground and Pound", ACTION, 360, 0, 1,
            "Grab an enemy, slam it into the ground and pound it"),
        new Entry("heat_vision", "Heat Vision", TIMED, 260, 60, 2,
            "Burning beams from the eyes, aimed with your view"),
        new Entry("heat_burst", "Heat Burst", ACTION, 300, 0, 2,
            "Dump your heat in a blast of fire and steam"),
        new Entry("searing_grip", "Searing Grip", ACTION, 340, 0, 2,
            "Grab an enemy with white-hot hands, melt its armor, then hurl it away in flames"),
        new Entry("absorb_guard", "Absorption Guard", TIMED, 400, 80, 2,
            "Soak up attacks and blast the energy back out"),
        new Entry("energy_siphon", "Energy Siphon", TIMED, 360, 64, 3,
            "Plant your feet and drink every energy around you: beings, fire, lava, End crystals"),
        new Entry("power_grab", "Power Grab", ACTION, 600, 0, 3,
            "Grab a being by the throat and tear its power out of it"),
        new Entry("energy_redirect", "Energy Redirect", TIMED, 360, 60, 3,
            "Brace to catch the next energy attack, then fire it back stronger"),
        new Entry("energy_overflow", "Energy Overflow", ACTION, 300, 0, 3,
            "Unleash all your stored energy in one blast shaped by what you absorbed"),
        new Entry("meltdown", "Meltdown", TIMED, 4800, 500, 4,
            "Burn at full heat for 25 s, then explode")
    };

    // Flags (status) bits
    public static final int F_MELTDOWN = 1, F_OVERHEAT = 2, F_BEAM = 4, F_SEAR = 8, F_RUSH = 16;
    /**
     * Each flag is a separate power of two, so Body.flags can OR any mix into one int for Sync and
     * each can be tested with a bitwise AND; F_BLAZE, the highest, is bit 18.
     */
    public static final int F_GAMMA = 32, F_WINDUP = 64, F_GUARD = 128, F_SIPHON = 256;
    public static final int F_SMASH = 512, F_POUND = 1024, F_SUPER = 2048, F_LEAP = 4096;
    public static final int F_STORM = 8192, F_COSMIC = 16384, F_OVERFLOW = 32768;
    public static final int F_GRAB = 65536, F_REDIRECT = 131072;
    public static final int F_BLAZE = 262144;

    /**
     * Ticks Blazing Fists stays lit: blaze() sets blazeUntil to now + 120, which is 6 s at the 20
     * ticks per second the code uses when it prints seconds.
     */
    public static final int BLAZE_TIME = 120;
    /**
     * Counted from activation, not from the end of the burn: blazeReady = now + 300, so after the
     * 120-tick burn another 180 ticks (9 s) pass before it can be lit again.
     */
    public static final int BLAZE_COOLDOWN = 300;

    /**
     * Action codes stored in Body.action by act() and sent in every Sync; busy() treats A_NONE as
     * no recent action.
     */
    public static final int A_NONE = 0, A_THUNDER = 1, A_RUSH = 2, A_HAMMER = 3, A_POUND = 4;
    public static final int A_BURST = 5, A_RELEASE = 6, A_STORM = 7, A_COSMIC = 8;
    public static final int A_OVERFLOW = 9, A_LEAP = 10, A_BEAM = 11, A_DISCHARGE = 12;
    public static final int A_GRAB = 13, A_CATCH = 14, A_FIRE = 15, A_SEAR = 16;

    /**
     * Values for Fx.kind. fx() only carries the code; the meaning of a, b, c and data depends on
     * the kind, e.g. FX_OVERHEAT carries heat in b and the seizure length in data.
     */
    public static final int FX_TRANSFORM = 0, FX_REVERT = 1, FX_PUNCH = 2, FX_THUNDER = 3;
    public static final int FX_SMASH = 4, FX_RUSH_HIT = 5, FX_WALL = 6, FX_DEBRIS = 7;
    public static final int FX_POUND_SLAM = 8, FX_POUND_HIT = 9, FX_BEAM_HIT = 10;
    public static final int FX_BURST = 11, FX_ABSORB = 12, FX_RELEASE = 13;
    public static final int FX_SIPHON_PULL = 14, FX_SIPHON_END = 15;
    public static final int FX_STORM_BOLT = 16, FX_CHAIN = 17;
    public static final int FX_COSMIC_ON = 18, FX_COSMIC_WAVE = 19;
    public static final int FX_MELTDOWN = 20, FX_OVERLOAD = 21, FX_OVERHEAT = 22;
    public static final int FX_STEAM = 23, FX_LANDING = 24, FX_SUPER = 25, FX_LAUNCH = 26;
    public static final int FX_COSMIC_END = 27, FX_OVERFLOW = 28, FX_BURST_CHARGE = 29, FX_DISCHARGE = 30;
    public static final int FX_DRAINED = 31;
    public static final int FX_CATCH = 32, FX_REDIRECT = 33, FX_BOIL = 34, FX_SEAR = 35, FX_SEAR_THROW = 36;

    /**
     * Seizure length used when a meltdown ends; live passes it with blackout off, so it never
     * counts toward the double-overheat lockout.
     */
    public static final int MELTDOWN_OVERHEAT = 200;     // 10 s after a meltdown
    /**
     * Seizure length when heat reaches the cap outside a meltdown; this one passes blackout on, so
     * two of them within 1200 ticks black out a player.
     */
    public static final int OVERHEAT_TICKS = 150;        // 7.5 s seizure

    // === Client-side reactions (no-ops until the client replaces them) ===

    public static Consumer<State> clientState = s -> { };
    /**
     * jump() runs on both sides; on the client it asks this hook whether a meltdown is running
     * instead of reading Body timers.
     */
    public static Predicate<class_1657> clientMelting = p -> false;
    /**
     * clientState, clientSync, clientFx and clientVision are each called from the matching
     * packet's main-thread consumer in register(), after decoding.
     */
    public static Consumer<Sync> clientSync = s -> { };
    public static Consumer<Fx> clientFx = f -> { };
    public static Consumer<Vision> clientVision = v -> { };
    /**
     * Server-side bodies keyed by entity UUID, shared by players and bosses. In this class entries
     * are created only by body() and removed when the power is lost, on logout, on clone, by
     * forget(), and all at once on server stop; removal does not save, so logout saves explicitly.
     */
    static final Map<UUID, Body> BODIES = new HashMap<>();
    // Last form seen per client player, to refresh the hitbox when it flips.
    static final Map<class_1657, Boolean> CLIENT_FORM = new WeakHashMap<>();

    /**
     * addHeat multiplies positive gains by this, e.g. +8 from Blazing Fists becomes +2. live also
     * reuses it as the per-tick cooling outside the form: 0.25 per tick takes a full gauge of 100
     * to 0 in 400 ticks.
     */
    static final float HEAT_GAIN = 0.25f;          // scale applied to positive heat gains

    // Attribute modifier ids.
    static final UUID HEALTH = UUID.fromString("5e1c0d6a-7a42-4b8e-9f3a-11c0a7e00001");
    static final UUID ARMOR = UUID.fromString("5e1c0d6a-7a42-4b8e-9f3a-11c0a7e00002");
    static final UUID TOUGHNESS = UUID.fromString("5e1c0d6a-7a42-4b8e-9f3a-11c0a7e00003");
    static final UUID KNOCKBACK = UUID.fromString("5e1c0d6a-7a42-4b8e-9f3a-11c0a7e00004");
    static final UUID DAMAGE = UUID.fromString("5e1c0d6a-7a42-4b8e-9f3a-11c0a7e00005");
    static final UUID SPEED = UUID.fromString("5e1c0d6a-7a42-4b8e-9f3a-11c0a7e00006");
    static final UUID STEP = UUID.fromString("5e1c0d6a-7a42-4b8e-9f3a-11c0a7e00007");
    static final UUID REACH = UUID.fromString("5e1c0d6a-7a42-4b8e-9f3a-11c0a7e00008");
    static final UUID BLOCK_REACH = UUID.fromString("5e1c0d6a-7a42-4b8e-9f3a-11c0a7e00009");
    public static final UUID SPRINT = UUID.fromString("5e1c0d6a-7a42-4b8e-9f3a-11c0a7e0000a");

    /** The first move belonging to a slot, or 0 if none does. */
    public static int first(int slot) {
        // Linear scan in id order, so the lowest id in the slot wins. The fallback 0 is also a
        // real slot-1 move id, so a slot without moves would default to it.
        for (int i = 0; i < MOVES.length; i++) if (MOVES[i].slot == slot) return i;
        return 0;
    }

    // === Body state ===

    public static int[] moves(int slot) {
        // Ids come out ascending, e.g. moves(3) gives {8, 9, 10, 11} with the current table.
        return IntStream.range(0, MOVES.length).filter(i -> MOVES[i].slot == slot).toArray();
    }

    /**
     * Builds a body from the persisted compound the first time a UUID is seen, then returns the
     * cached one. Only heat, energy, cooldowns, equipped moves, the lockout and the absorbed
     * charges are loaded; every other timer starts at its field default.
     */
    static Body body(class_1309 player) {
        Body b = BODIES.computeIfAbsent(player.method_5667(), id -> {
            Body fresh = new Body();
            class_2487 data = player.getPersistentData().method_10562("PlayerPersisted");
            fresh.heat = data.method_10583("RedHulkHeat");
            fresh.energy = data.method_10583("RedHulkEnergy");
            long[] ready = data.method_10565("RedHulkMoveReady");
            // Copies at most MOVES.length entries, so a shorter saved array leaves later moves
            // ready at 0 and a longer one is cut off.
            for (int i = 0; i < Math.min(ready.length, MOVES.length); i++) fresh.ready[i] = ready[i];
            int[] equipped = data.method_10561("RedHulkEquipped");
            for (int slot = 1; slot < Math.min(SLOTS, equipped.length); slot++) {
                // A saved id is kept only if it is in range and its entry belongs to this slot;
                // otherwise the constructor's default from first(slot) stays.
                if (equipped[slot] >= 0 && equipped[slot] < MOVES.length && MOVES[equipped[slot]].slot == slot) {
                    fresh.equipped[slot] = equipped[slot];
                }
            }
            fresh.lockUntil = data.method_10537("RedHulkLock");
            int[] charge = data.method_10561("RedHulkCharge");
            // Charges were stored as rounded tenths, e.g. 12.34 was saved as 123 and reads back as
            // 12.3.
            for (int i = 0; i < Math.min(charge.length, 7); i++) fresh.charge[i] = charge[i] / 10f;
            // settle runs only once both energy and the charges are in place.
            RedAbsorption.settle(fresh);
            return fresh;
        });
        // This server-only step runs on every call, cached body or not, so timers are adjusted
        // before any caller reads them.
        if (!player.method_37908().field_9236) {
            long now = player.method_37908().method_8510();
            MoveClock.settle(b.ready, now);
            // 48000 ticks is 40 minutes. overheat() never sets a lock more than 600 ticks ahead,
            // so a gap this large points to the level clock having moved backwards.
            if (b.lockUntil - now > 48000) b.lockUntil = 0; // clock reset: drop a stale blackout
            if (b.meltdownUntil - now > 48000) b.meltdownUntil = 0;
        }
        return b;
    }

    static Body peek(class_1309 player) {
        // Lookup that never creates a body, so queries on entities without the power return
        // defaults instead of adding map entries.
        return BODIES.get(player.method_5667());
    }

    /**
     * Writes exactly the fields body() loads; meltdown, overheat, blaze and all move timers are
     * not persisted and restart at their defaults after a reload.
     */
    static void save(class_1309 player, Body b) {
        class_2487 data = player.getPersistentData();
        class_2487 persisted = data.method_10562("PlayerPersisted");
        persisted.method_10548("RedHulkHeat", b.heat);
        persisted.method_10548("RedHulkEnergy", b.energy);
        persisted.method_10564("RedHulkMoveReady", b.ready);
        persisted.method_10539("RedHulkEquipped", b.equipped);
        persisted.method_10544("RedHulkLock", b.lockUntil);
        int[] charge = new int[7];
        // Rounded tenths, matching the division by 10 in body().
        for (int i = 0; i < charge.length; i++) charge[i] = Math.round(b.charge[i] * 10);
        persisted.method_10539("RedHulkCharge", charge);
        // The sub-compound is put back under its key so the written values end up in the entity's
        // persistent data.
        data.method_10566("PlayerPersisted", persisted);
    }

    public static float heat(class_1309 player) {
        // Uses peek, so an entity without a body reads 0 and none is created.
        Body b = peek(player);
        return b == null ? 0 : b.heat;
    }

    public static void setHeat(class_1309 player, float heat) {
        // Bounded to the 0-100 gauge. Unlike commandHeat this ignores meltdown and overheat and
        // sends no Sync, so clients see the value at a later sync.
        body(player).heat = class_3532.method_15363(heat, 0, 100);
    }

    /** Starts the ~4.5 s change back to Ross. */
    public static void revert(class_3222 player) {
        // The three guards make a call while untransformed, while already counting down, or
        // mid-morph a no-op, so revertAt is set once per revert.
        Body b = body(player);
        long now = player.method_37908().method_8510();
        if (!RedHulk.form(player) || b.revertAt > 0 || RedMorph.morphing(player)) return;
        // Running moves are stopped first so nothing stays mid-cast during the countdown.
        RedSkills.interrupt(player, b, now);
        // 90 ticks is 4.5 s; tick() watches revertAt and drops the form once now reaches it.
        b.revertAt = now + 90;
        b.roarAt = 0;
        RedMorph.start(player, true);
        // Form actually drops in the tick once revertAt is reached.
    }

    /** Becomes the Red Hulk. No-op if already transformed or morphing. */
    public static void transform(class_3222 player) {
        Body b = body(player);
        // Shares the morph check with revert(), so a transform cannot begin while any morph is
        // playing.
        if (RedHulk.form(player) || RedMorph.morphing(player)) return;
        // The form is set even while locked out; the tick then reverts it and says why.
        if (player.method_37908().method_8510() >= b.lockUntil && player.method_5805() && !player.method_7325()) {
            RedMorph.start(player, false);
        }
        RedHulk.setForm(player, true);
    }

    // === Commands ===

    /** Whether the delayed revert is running. */
    public static boolean reverting(class_1309 player) {
        // True from revert() until the tick clears revertAt; an entity with no body reads false.
        Body b = peek(player);
        return b != null && b.revertAt > 0;
    }

    /** Sets the heat gauge (0-100). Sub-100 cancels an overheat seizure in progress. */
    public static boolean commandHeat(class_3222 player, float heat) {
        // Refuses with false and changes nothing during a meltdown, where live pins heat at 100
        // anyway.
        Body b = body(player);
        long now = player.method_37908().method_8510();
        if (now < b.meltdownUntil) return false; // heat is locked during a meltdown
        // Setting overheatUntil to now ends the seizure at once, because every check compares now
        // < overheatUntil; a value of 100 leaves a running seizure alone.
        if (heat < 100 && now < b.overheatUntil) b.overheatUntil = now;
        b.heat = class_3532.method_15363(heat, 0, 100);
        // Forced so the client gauge updates now instead of waiting for the change threshold or
        // the 40-tick heartbeat in sync().
        sync(player, b, now, true);
        return true;
    }

    /** Sets the stored-energy gauge (0-100). */
    public static void setEnergy(class_3222 player, float energy) {
        Body b = body(player);
        // No meltdown check and no sync here; settle runs after the change, as it does after every
        // energy change in this class, and the next sync call in live carries the new value.
        b.energy = class_3532.method_15363(energy, 0, 100);
        RedAbsorption.settle(b);
    }

    /** Adds absorbed energy of one type. */
    public static void charge(class_3222 player, int type, float amount) {
        // Creates the body if needed and passes the current tick to RedAbsorption.gain together
        // with the type.
        RedAbsorption.gain(body(player), player.method_37908().method_8510(), amount, type);
    }

    /** The dominant absorbed type, 0 without a body. */
    public static int absorbed(class_1309 player) {
        Body b = peek(player);
        // Returns whatever RedAbsorption.dominant gives; sync() packs the same value into the low
        // bits of Sync.kinds.
        return b == null ? 0 : RedAbsorption.dominant(b);
    }

    public static float energy(class_1309 player) {
        Body b = peek(player);
        return b == null ? 0 : b.energy;
    }

    /** Wipes all Red Hulk move cooldowns. */
    public static void refresh(class_3222 player) {
        Body b = body(player);
        // Zero is earlier than any level tick, so every move passes cooling() at once; State is
        // sent so the client's countdowns clear too.
        Arrays.fill(b.ready, 0L);
        sendState(player, b);
    }

    // === Queries the other powers use ===

    public static boolean meltdown(class_1309 player) {
        Body b = peek(player);
        // Both timer queries use peek, so they answer false for entities without a body rather
        // than creating one.
        return b != null && player.method_37908().method_8510() < b.meltdownUntil;
    }

    public static boolean overheated(class_1309 player) {
        Body b = peek(player);
        return b != null && player.method_37908().method_8510() < b.overheatUntil;
    }

    // Casting a move, or acted within the last 8 ticks.
    public static boolean busy(class_1309 player) {
        Body b = peek(player);
        if (b == null) return false;
        long now = player.method_37908().method_8510();
        // && binds tighter than ||, so this reads: casting, or (an action within the last 8 ticks
        // and that action is not A_NONE). With actionStart 100 he is busy at tick 107 but not at
        // 108 unless casting.
        return casting(b, now) || now - b.actionStart < 8 && b.action != A_NONE;
    }

    static boolean casting(Body b, long now) {
        // Differs from free(): this list counts an overheat and redirectAt, but not the beam,
        // guard or redirect window timers, which free() checks instead.
        return b.windupStart >= 0 || b.thunderAt >= 0 || now < b.rushUntil
                || b.hammerStart >= 0 || b.poundStart >= 0 || b.burstAt >= 0
                || b.stormAt >= 0 || b.overflowAt >= 0 || b.cosmicBurstAt >= 0
                || now < b.siphonUntil || b.grabStart >= 0 || b.searStart >= 0
                || b.redirectAt >= 0 || now < b.overheatUntil;
    }

    /** Mid-leap with no move being cast. */
    public static boolean leapAirborne(class_1309 player) {
        Body b = peek(player);
        // True only while the last recorded action is A_LEAP and casting() is false at this tick.
        return b != null && b.action == A_LEAP && !casting(b, player.method_37908().method_8510());
    }

    // === Net packets ===

    public record Use(int action, int slot, int move) { } // action: 0 select, 1 press, 2 release, 3 blaze
    /**
     * equipped is a copy of Body.equipped per slot; remaining holds ticks left per move id, never
     * negative.
     */
    public record State(int[] equipped, int[] remaining) { }
    /** target: entity held by a grab (-1 none). extra: windup progress, siphon gain, stored energy,
     *  or seconds left of meltdown/overheat. kinds: dominant absorbed type, 8 with a perk,
     *  (drain or redirect type + 1) << 4 while grabbing or redirecting. */
    public record Sync(int entity, float heat, float energy, int flags, int action, int age, int seq,
                       int target, float extra, int kinds) { }
    /** Entity ids and their absorption types the requester can currently see. */
    public record Vision(int[] ids, int[] types) { }
    /**
     * entity is an entity id or -1 and x/y/z a world position; a, b, c and data are kind-specific
     * payload, e.g. an overheat sends 1, heat, 0 and the seizure length.
     */
    public record Fx(int kind, int entity, float x, float y, float z, float a, float b, float c,
                     int data) { }

    public static void register() {
        // Message ids follow call order: Use 0, State 1, Sync 2, Fx 3, Vision 4. Both sides must
        // register in this same order, and reordering changes the ids on the wire.
        int id = 0;
        NET.messageBuilder(Use.class, id++, NetworkDirection.PLAY_TO_SERVER)
            .encoder((m, b) -> { b.method_10804(m.action); b.method_10804(m.slot); b.method_10804(m.move); })
            .decoder(b -> new Use(b.method_10816(), b.method_10816(), b.method_10816()))
            .consumerMainThread((m, ctx) -> {
                // The sender is null when no player is attached; such packets are marked handled
                // and dropped.
                class_3222 player = ctx.get().getSender();
                // Values come from the client, so handle() validates slot and move before using
                // them.
                if (player != null) handle(player, m);
                ctx.get().setPacketHandled(true);
            }).add();
        NET.messageBuilder(State.class, id++, NetworkDirection.PLAY_TO_CLIENT)
            .encoder((m, b) -> { b.method_10806(m.equipped); b.method_10806(m.remaining); })
            .decoder(b -> new State(b.method_10799(SLOTS), b.method_10799(MOVES.length)))
            .consumerMainThread((m, ctx) -> { clientState.accept(m); ctx.get().setPacketHandled(true); }).add();
        NET.messageBuilder(Sync.class, id++, NetworkDirection.PLAY_TO_CLIENT)
            .encoder((m, b) -> {
                b.method_10804(m.entity); b.writeFloat(m.heat); b.writeFloat(m.energy); b.method_10804(m.flags);
                // target is shifted up by one so the -1 for no target travels as 0, and the
                // decoder's -1 restores it.
                b.method_10804(m.action); b.method_10804(m.age); b.method_10804(m.seq); b.method_10804(m.target + 1);
                b.writeFloat(m.extra); b.method_10804(m.kinds);
            })
            .decoder(b -> new Sync(b.method_10816(), b.readFloat(), b.readFloat(), b.method_10816(),
                b.method_10816(), b.method_10816(), b.method_10816(), b.method_10816() - 1, b.readFloat(),
                b.method_10816()))
            .consumerMainThread((m, ctx) -> { clientSync.accept(m); ctx.get().setPacketHandled(true); }).add();
        NET.messageBuilder(Fx.class, id++, NetworkDirection.PLAY_TO_CLIENT)
            .encoder((m, b) -> {
                // entity and data use the same +1/-1 shift, so -1 round-trips as 0.
                b.method_10804(m.kind); b.method_10804(m.entity + 1);
                b.writeFloat(m.x); b.writeFloat(m.y); b.writeFloat(m.z);
                b.writeFloat(m.a); b.writeFloat(m.b); b.writeFloat(m.c); b.method_10804(m.data + 1);
            })
            .decoder(b -> new Fx(b.method_10816(), b.method_10816() - 1, b.readFloat(), b.readFloat(), b.readFloat(),
                b.readFloat(), b.readFloat(), b.readFloat(), b.method_10816() - 1))
            .consumerMainThread((m, ctx) -> { clientFx.accept(m); ctx.get().setPacketHandled(true); }).add();
        NET.messageBuilder(Vision.class, id++, NetworkDirection.PLAY_TO_CLIENT)
            .encoder((m, b) -> { b.method_10806(m.ids); b.method_10806(m.types); })
            .decoder(b -> new Vision(b.method_10799(64), b.method_10799(64)))
            .consumerMainThread((m, ctx) -> { clientVision.accept(m); ctx.get().setPacketHandled(true); }).add();
    }

    /** Public hook for gamma blasts from outside this power. */
    public static void gammaBlast(class_3218 level, class_243 at, float radius) {
        // Only broadcasts the effect; no damage or heat change happens here. a carries the radius
        // and the entity is null, which goes out as id -1.
        fx(level, FX_DISCHARGE, null, at, radius, 0, 1, 1);
    }

    static void fx(class_3218 level, int kind, class_1297 entity, class_243 at, float a, float b, float c, int data) {
        // Reaches clients within 128 blocks of the point in this level's dimension; the position
        // is narrowed to float for the packet.
        NET.send(PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(
                at.field_1352, at.field_1351, at.field_1350, 128, level.method_27983())),
            new Fx(kind, entity == null ? -1 : entity.method_5628(),
                (float) at.field_1352, (float) at.field_1351, (float) at.field_1350, a, b, c, data));
    }

    static int stateId(class_2680 state) {
        // Numeric id of a block state, used by leapt() as Fx data for the block underfoot.
        return class_2248.method_9507(state);
    }

    // === Helpers ===

    static void say(class_1309 player, String text, class_124 color) {
        // Non-players are skipped without a message; the true argument is the actionBar flag, as
        // tell() names it, so the text goes to the action bar.
        if (player instanceof class_1657 p) {
            p.method_7353(class_2561.method_43470(text).method_27692(color), true);
        }
    }

    static class_3218 lvl(class_1309 entity) {
        // Unchecked cast that holds only for server-side levels, so callers use it from
        // server-only paths.
        return (class_3218) entity.method_37908();
    }

    static boolean build(class_1309 entity) {
        // Players answer through their own method_7294 check; other entities fall back to a level
        // game rule. melt() uses this to decide whether terrain may change at all.
        if (entity instanceof class_1657 p) return p.method_7294();
        return entity.method_37908().method_8450().method_8355(class_1928.field_19388);
    }

    static class_1282 attack(class_1309 entity) {
        // Picks the damage source by whether the entity is a player, so aura and splash hits are
        // attributed to him.
        return entity instanceof class_1657 p
            ? entity.method_48923().method_48802(p) : entity.method_48923().method_48812(entity);
    }

    static void tell(class_1309 entity, class_2561 message, boolean actionBar) {
        if (entity instanceof class_1657 p) p.method_7353(message, actionBar);
    }

    static boolean interact(class_3218 lvl, class_1309 entity, class_2338 pos) {
        // Non-players pass without a check; players need the level's method_8505 check for that
        // position.
        return !(entity instanceof class_1657 p) || lvl.method_8505(p, pos);
    }

    static boolean guarded(class_3218 lvl, class_2338 pos, class_1309 entity) {
        // Only players are tested, through the server's method_3785 check for that level and
        // position; for any other entity this returns false.
        return entity instanceof class_1657 p && lvl.method_8503().method_3785(lvl, pos, p);
    }

    static boolean breakable(class_3218 lvl, class_1309 entity, class_2338 pos) {
        // Server players go through BlockBreaks.check with the value from p.field_13974; any
        // result other than -1 counts as allowed.
        if (entity instanceof class_3222 p) {
            return BlockBreaks.check(lvl, p.field_13974.method_14257(), p, pos) != -1;
        }
        // Other entities follow the same game rule as build().
        return lvl.method_8450().method_8355(class_1928.field_19388);
    }

    static void motion(class_1309 entity) {
        // Sets field_6037 and, for server players, sends a motion packet at once so their client
        // applies the push.
        entity.field_6037 = true;
        if (entity instanceof class_3222 p) p.field_13987.method_14364(new class_2743(p));
    }

    /** Targets he must not hit: himself, the dead, stands, spectators, his own pets, allies and protected players. */
    static boolean spared(class_1309 self, class_1297 other) {
        // Checked in order: the entity itself and three quick entity checks, then mobs owned by
        // him, then the player-only checks, and finally the alliance check for everyone else; the
        // first match spares the target.
        if (other == self || !other.method_5805() || other instanceof class_1531 || other.method_7325()) return true;
        if (other instanceof class_6025 owned && self.method_5667().equals(owned.method_6139())) return true;
        if (other instanceof class_1657 p && (!lvl(self).method_8503().method_3852() || self.method_5722(p)
                || p.method_7337())) return true;
        return self.method_5722(other);
    }

    static List<class_1309> around(class_1309 entity, class_243 at, double reach) {
        // The box query over-collects; each candidate is then kept only if the distance from its
        // mid-height to at is within reach plus half its width, e.g. reach 2.5 and width 0.6 allow
        // 2.8 blocks.
        return entity.method_37908().method_8390(class_1309.class,
            new class_238(at, at).method_1014(reach), e -> !spared(entity, e)
                && e.method_19538().method_1031(0, e.method_17682() * 0.5, 0).method_1022(at)
                    <= reach + e.method_17681() * 0.5);
    }

    // === Gauges ===

    static float power(Body b, long now) {
        // Multiplies independent boosts. Energy 100 and heat 50 with nothing else active give 1.35
        // × 1.1 = 1.485; a meltdown at heat 100 and energy 100 gives 1.35 × 1.2 × 1.5 = 2.43.
        // hurt() applies it to his plain blows.
        return (1 + b.energy * 0.0035f) * (1 + b.heat / 500) * (b.perk == 1 ? 1.15f : 1)
            * (now < b.meltdownUntil ? 1.5f : 1) * (now < b.superUntil ? 1.25f : 1)
            * (now < b.stormUntil ? 1.15f : 1) * (b.cosmicStart >= 0 && now < b.cosmicUntil ? 1.35f : 1);
    }

    /** Absorbed energy of type 0. */
    static void addEnergy(Body b, long now, float amount) {
        // Both overloads forward to RedAbsorption.gain; this one files the amount under type 0.
        RedAbsorption.gain(b, now, amount, 0);
    }

    /** Absorbed energy of the given type. */
    static void addEnergy(Body b, long now, float amount, int type) {
        RedAbsorption.gain(b, now, amount, type);
    }

    static void addHeat(Body b, long now, float amount) {
        // During a meltdown heat is pinned at 100 and the amount is ignored, cooling included.
        if (now < b.meltdownUntil) { b.heat = 100; return; }
        // Only gains are scaled by HEAT_GAIN; losses apply in full. A +3 melee gain adds 0.75,
        // while -3 removes 3.
        b.heat = class_3532.method_15363(b.heat + (amount > 0 ? amount * HEAT_GAIN : amount), 0, 100);
    }

    // === Move casting ===

    static void act(Body b, int action, long now) {
        // seq grows on every call, so repeating the same action still gives sync() a changed value
        // and resends.
        b.action = action;
        b.actionStart = now;
        b.seq++;
    }

    static boolean cooling(class_1309 player, Body b, int move, long now) {
        // ready[move] holds the absolute tick at which the move is usable again; 0 means usable
        // now.
        return now < b.ready[move];
    }

    static void cool(class_1309 player, Body b, int move, long now) {
        int cooldown = MOVES[move].cooldown;
        // Integer halving: Heat Burst's 300 becomes 150. Meltdown itself is exempt.
        if (move != M_MELTDOWN && now < b.meltdownUntil) cooldown /= 2; // halved during a meltdown
        b.ready[move] = now + cooldown;
        // Saved and sent at once so the cooldown is on disk and the client's countdown starts
        // immediately.
        save(player, b);
        sendState(player, b);
    }

    static void handle(class_3222 player, Use use) {
        // Every action, the slot-free blaze toggle included, must carry a slot from 1 to 4, or the
        // packet is dropped without a State reply.
        if (!RedHulk.has(player) || use.slot < 1 || use.slot >= SLOTS) return;
        Body b = body(player);
        long now = player.method_37908().method_8510();
        switch (use.action) {
            // Select
            case 0 -> {
                // An invalid move returns before the final sendState, while a locked skill breaks
                // out of the switch and still sends State with the unchanged equip.
                if (use.move < 0 || use.move >= MOVES.length || MOVES[use.move].slot != use.slot) return;
                if (Skills.locked(player, SkillTrees.RED_HULK, MOVES[use.move].id)) break;
                b.equipped[use.slot] = use.move;
                save(player, b);
            }
            // Press
            case 1 -> press(player, b, use.slot, now);
            // Throw the charged punch
            case 2 -> { if (b.windupStart >= 0) RedSkills.releaseThunder(player, b, now); }
            // Toggle Blazing Fists
            case 3 -> blaze(player, b, now);
            default -> { }
        }
        // Sent after every accepted packet, so the client's slot and cooldown view follows each
        // select, press, release or toggle.
        sendState(player, b);
    }

    static void blaze(class_3222 player, Body b, long now) {
        // Ignored without any message while untransformed, while already lit, or during a revert.
        if (!RedHulk.form(player) || now < b.blazeUntil || reverting(player)) return;
        if (now < b.blazeReady) {
            // Rounds up to whole seconds: 41 ticks left shows 3s.
            say(player, "Blazing Fists recharging: " + (int) Math.ceil((b.blazeReady - now) / 20.0) + "s",
                class_124.field_1065);
            return;
        }
        // Both timers start together; heat gets +8, which addHeat scales to +2, or pins at 100
        // during a meltdown.
        b.blazeUntil = now + BLAZE_TIME;
        b.blazeReady = now + BLAZE_COOLDOWN;
        addHeat(b, now, 8);
        player.method_37908().method_8396(null, player.method_24515(), class_3417.field_14970,
            class_3419.field_15248, 1.1F, 0.6F);
        player.method_37908().method_8396(null, player.method_24515(), class_3417.field_15013,
            class_3419.field_15248, 1.0F, 0.7F);
    }

    static void press(class_3222 player, Body b, int slot, long now) {
        // The checks run in a fixed order: form, skill lock, thunder release, stop of a running
        // timed move, overheat, cooldown, freedom, then start. The timed-move stop must stay above
        // the cooldown check, since a started timed move is already cooling and would otherwise be
        // unstoppable by its key.
        if (!RedHulk.form(player)) {
            say(player, "Become the Red Hulk first: press your transform key.", class_124.field_1061);
            return;
        }
        int m = b.equipped[slot];
        Entry e = MOVES[m];
        if (Skills.locked(player, SkillTrees.RED_HULK, e.id)) return;

        // A second press during the windup throws the punch, as a release packet would.
        if (m == M_THUNDER && b.windupStart >= 0) {
            RedSkills.releaseThunder(player, b, now);
            return;
        }
        if (e.kind == TIMED && RedSkills.running(b, m, now)) {
            RedSkills.stop(player, b, m, now);
            return;
        }
        // Heat Burst is the only move let through during a seizure.
        if (now < b.overheatUntil && m != M_BURST) {
            say(player, "OVERHEATED! Heat Burst it out or wait.", class_124.field_1065);
            return;
        }
        if (cooling(player, b, m, now)) return;
        // Heat Burst can sneak out from under an overheat seizure.
        if (!free(player, b, now) && (m != M_BURST || now >= b.overheatUntil)) return;
        // The cooldown starts only when RedSkills.start reports that the move began; HELD moves
        // are not cooled here.
        if (RedSkills.start(player, b, m, now) && e.kind != HELD) cool(player, b, m, now);
    }

    static boolean free(class_1309 player, Body b, long now) {
        // Unlike casting(), this list blocks on the beam, guard and redirect window but leaves out
        // the overheat, which press() handles itself.
        if (b.windupStart >= 0 || b.thunderAt >= 0 || now < b.rushUntil || b.hammerStart >= 0 || b.poundStart >= 0
            || b.burstAt >= 0 || now < b.beamUntil || b.searStart >= 0 || now < b.guardUntil || now < b.siphonUntil
            || b.stormAt >= 0 || b.overflowAt >= 0 || b.cosmicBurstAt >= 0 || b.grabStart >= 0
            || now < b.redirectUntil) return false;
        return !player.method_5765() && !player.method_7325();
    }

    // === Attributes & tick ===

    static void modifier(class_1309 entity, class_1320 attribute, UUID id, double amount,
                         class_1322.class_1323 operation, boolean on) {
        // Attributes the entity lacks are skipped.
        class_1324 inst = entity.method_5996(attribute);
        if (inst == null) return;
        class_1322 existing = inst.method_6199(id);
        // Keeping an equal modifier avoids a remove and re-add every tick, which is why stats()
        // rounds its amounts.
        if (existing != null && on && Math.abs(existing.method_6186() - amount) < 0.0001) return; // unchanged — don't churn
        // Every other case removes the old modifier first, so a call with on false only removes.
        if (existing != null) inst.method_6200(id);
        if (on) {
            class_1322 created = new class_1322(id, "Red Hulk", amount, operation);
            // HEALTH goes in through method_26837, every other id through method_26835.
            if (id.equals(HEALTH)) inst.method_26837(created);
            else inst.method_26835(created);
        }
    }

    static void stats(class_1309 entity, boolean form, boolean meltdown, boolean siphoning, float heat, int perk) {
        // Health and max health are read before any modifier changes, so current health can be
        // rescaled afterwards.
        float maxHealth = entity.method_6063();
        float health = entity.method_6032();
        class_1322.class_1323 add = class_1322.class_1323.field_6328;
        // +60 max health in form, for players and bosses alike.
        modifier(entity, class_5134.field_23716, HEALTH, 60, class_1322.class_1323.field_6328, form);
        boolean vanilla = form && entity instanceof class_1657;
        // Armor and toughness apply only to transformed players; heat adds up to 20 armor, e.g.
        // heat 75 gives 50 + 15 = 65.
        modifier(entity, class_5134.field_23724, ARMOR, 50 + Math.round(20f * heat / 100), add, vanilla);
        modifier(entity, class_5134.field_23725, TOUGHNESS, perk == 6 ? 24 : 16, add, vanilla);
        // Rounded to steps of 0.05 so the amount changes rarely: heat 60 gives 0.85 × 20 = 17, so
        // 0.85; a meltdown or perk 2 forces 1.0.
        modifier(entity, class_5134.field_23718, KNOCKBACK,
            meltdown || perk == 2 ? 1.0 : Math.round((0.7f + 0.25f * heat / 100) * 20) / 20.0, add, form);
        // Attack damage runs from +13 at heat 0 to +23 at heat 100, in whole steps.
        modifier(entity, class_5134.field_23721, DAMAGE, 13 + Math.round(10f * heat / 100), add, form);
        // The siphoning argument is true for each slowed state live passes (overheat, windup,
        // guard, siphon), swapping +0.4 for -0.35 under operation field_6330.
        modifier(entity, class_5134.field_23719, SPEED, siphoning ? -0.35 : 0.4,
            class_1322.class_1323.field_6330, form);

        // SPRINT needs the form, no slowed state and every listed entity check; modifier() removes
        // it as soon as any of them fails.
        boolean sprintLeap = form && !siphoning && entity.method_5805() && entity.method_5624()
            && !entity.method_5681() && !entity.method_6128()
            && !(entity instanceof class_1657 p && p.method_31549().field_7479)
                && !entity.method_5765();
        modifier(entity, class_5134.field_23719, SPRINT, 1.0,
            class_1322.class_1323.field_6331, sprintLeap);
        modifier(entity, ForgeMod.STEP_HEIGHT_ADDITION.get(), STEP, 0.6, add, form);
        modifier(entity, ForgeMod.ENTITY_REACH.get(), REACH, 1.5, add, form);
        modifier(entity, ForgeMod.BLOCK_REACH.get(), BLOCK_REACH, 1.0, add, form);

        // Keeps the health fraction when max health changes: 20 of 20 becomes 80 of 80 after the
        // +60, and 40 of 80 becomes 10 of 20 on revert. Skipped at 0 health.
        if (maxHealth != entity.method_6063() && health > 0) {
            entity.method_6033(Math.min(entity.method_6063(),
                health * entity.method_6063() / maxHealth));
        }
    }

    // === Networking ===

    static void sendState(class_1309 player, Body b) {
        // Only real server players get State; fake players and other entities such as the boss are
        // skipped.
        if (!(player instanceof class_3222 p) || player instanceof FakePlayer) return;
        long now = p.method_37908().method_8510();
        int[] remaining = new int[MOVES.length];
        // Ticks left per move, floored at 0 for moves already ready.
        for (int i = 0; i < MOVES.length; i++) remaining[i] = (int) Math.max(0, b.ready[i] - now);
        // The packet gets its own copy of the equipped array.
        NET.send(PacketDistributor.PLAYER.with(() -> p), new State(b.equipped.clone(), remaining));
    }

    static int target(Body b, long now) {
        // If holds overlap, sear wins over pound and pound over grab; -1 means none.
        if (b.searStart >= 0) return b.searTarget;
        if (b.poundStart >= 0) return b.poundTarget;
        if (b.grabStart >= 0) return b.grabTarget;
        return -1;
    }

    static float extra(Body b, long now) {
        // Branches are exclusive and checked in this order. Windup reports progress over 30 ticks
        // capped at 1, so 15 ticks in gives 0.5.
        if (b.windupStart >= 0) return Math.min(1, (now - b.windupStart) / 30f);
        if (now < b.siphonUntil) return b.siphonGain;
        if (now < b.guardUntil) return b.stored;
        // Meltdown and overheat report seconds left, e.g. 100 ticks give 5.0.
        if (now < b.meltdownUntil) return (b.meltdownUntil - now) / 20f;
        if (now < b.overheatUntil) return (b.overheatUntil - now) / 20f;
        return 0;
    }

    static void sync(class_1309 player, Body b, long now, boolean force) {
        int flags = b.flags(now);
        int target = target(b, now);
        // Packs three parts: the dominant type in the low bits, 8 for any perk above 0, and the
        // grab drain type + 1 or redirect type + 1 shifted left by 4 (the shift binds tighter than
        // |). Type 2, perk 1, grabbing with drain type 3 gives 2 | 8 | 64 = 74.
        int kinds = RedAbsorption.dominant(b) | (b.perk > 0 ? 8 : 0)
            | (b.grabStart >= 0 ? b.drainType + 1 : b.redirectAt >= 0 ? b.redirectType + 1 : 0) << 4;
        float extra = extra(b, now);
        // Heat and energy must move by 0.6 and extra by 0.05 from the last sent values before a
        // change counts; smaller drift waits for that or for the 40-tick heartbeat below.
        boolean changed = flags != b.sentFlags || b.action != b.sentAction || b.seq != b.sentSeq
            || target != b.sentTarget || kinds != b.sentKinds
            || Math.abs(b.heat - b.sentHeat) >= 0.6f || Math.abs(extra - b.sentExtra) >= 0.05f
            || Math.abs(b.energy - b.sentEnergy) >= 0.6f;
        if (!changed && !force && now - b.sentAt < 40) return;
        // The sent values are stored before sending, so the next call compares against what
        // clients last received.
        b.sentHeat = b.heat;
        b.sentEnergy = b.energy;
        b.sentFlags = flags;
        b.sentAction = b.action;
        b.sentSeq = b.seq;
        b.sentTarget = target;
        b.sentExtra = extra;
        b.sentAt = now;
        b.sentKinds = kinds;
        // Goes to every client tracking the entity plus the entity itself when it is a player; age
        // is capped at 30000 ticks.
        NET.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), new Sync(
            player.method_5628(), b.heat, b.energy, flags, b.action, (int) Math.min(30000, now - b.actionStart),
            b.seq, target, extra, kinds));
    }

    // === Overheat ===

    static void overheat(class_1309 player, Body b, long now, int ticks, boolean blackout) {
        // Any running move is cut off before the seizure starts.
        RedSkills.interrupt(player, b, now);
        // overheatStart is kept so live can measure progress through the seizure.
        b.overheatUntil = now + ticks;
        b.overheatStart = now;
        fx(lvl(player), FX_OVERHEAT, player, player.method_19538().method_1031(0, 1.6, 0), 1, b.heat, 0, ticks);
        player.method_37908().method_8396(null, player.method_24515(), class_3417.field_15102,
            class_3419.field_15248, 1.8F, 0.4F);
        player.method_37908().method_8396(null, player.method_24515(), class_3417.field_19198,
            class_3419.field_15248, 1.4F, 0.6F);
        // The gesture is capped at 92 ticks even for the 200-tick meltdown seizure.
        HulkGestures.play(player, 46, 1, Math.min(ticks, 92));
        // A second overheat within a minute blacks him out for 30 s.
        if (blackout && player instanceof class_1657 p && now - b.lastOverheat < 1200) {
            b.lockUntil = now + 600;
            b.lastOverheat = now;
            RedHulk.setForm(p, false);
            say(player, "Ross blacks out from the heat. He can't change again for 30 s.", class_124.field_1065);
            return;
        }
        // A single overheat only records its time. Calls with blackout false skip even this, so
        // meltdown seizures never count toward the pair.
        if (blackout) b.lastOverheat = now;
        tell(player, class_2561.method_43470("OVERHEATED! Too hot to fight. Heat Burst or cool down.")
            .method_27695(class_124.field_1065, class_124.field_1067), true);
    }

    // === Terrain ===

    /** Whether his surroundings cool him down. */
    static boolean cold(class_1309 player) {
        // Called once per 20 ticks from live, where true costs 3 heat.
        class_1937 level = player.method_37908();
        class_2338 at = player.method_24515();
        class_2680 under = level.method_8320(at.method_10074());
        // A player field and four block kinds under the feet each count as cold on their own.
        if (player.field_27857 || under.method_27852(class_2246.field_10295) || under.method_27852(class_2246.field_10225)
            || under.method_27852(class_2246.field_10384) || under.method_27852(class_2246.field_10491)) return true;
        // Then one block kind at the feet, and finally a check on what method_23753 returns for
        // that position.
        if (level.method_8320(at).method_27852(class_2246.field_10477)) return true;
        return level.method_23753(at).comp_349().method_33599(at);
    }

    /** Heat melts the blocks around a spot; a deep melt changes more of them. */
    static void melt(class_1309 player, class_243 centre, int radius, boolean deep) {
        class_3218 lvl = lvl(player);
        // Ends before any block is touched where build() refuses.
        if (!build(player)) return; // only where he may build
        class_2338 c = class_2338.method_49638(centre);
        // Scans a box of radius in x and z and from 2 below to 1 above, then keeps positions whose
        // squared distance to the centre is at most radius squared; radius 2 scans 5 × 4 × 5 = 100
        // positions.
        for (class_2338 pos : class_2338.method_10097(
            c.method_10069(-radius, -2, -radius), c.method_10069(radius, 1, radius))) {
            // Unloaded, non-interactable and guarded positions are skipped before their state is
            // read.
            if (pos.method_10262(c) > radius * radius || !lvl.method_22340(pos) || !interact(lvl, player, pos)
                || guarded(lvl, pos, player)) continue;
            class_2680 state = lvl.method_8320(pos);
            class_2680 to = null;
            // Each matching state maps to one fixed replacement; deep melts add two more rules,
            // the last only when the block above passes method_26215.
            if (state.method_27852(class_2246.field_10477) || state.method_27852(class_2246.field_27879)) {
                to = class_2246.field_10124.method_9564();
            } else if (state.method_27852(class_2246.field_10295) || state.method_27852(class_2246.field_10110)) {
                to = class_2246.field_10382.method_9564();
            } else if (state.method_27852(class_2246.field_10491) && deep) {
                to = class_2246.field_10382.method_9564();
            } else if (deep && (state.method_27852(class_2246.field_10102) || state.method_27852(class_2246.field_10534))
                && lvl.method_8320(pos.method_10084()).method_26215()) {
                to = class_2246.field_10033.method_9564();
            }
            // RedSkills.permitted has the last say per position, and only positions with a
            // replacement are written.
            if (to != null && RedSkills.permitted(player, pos.method_10062())) lvl.method_8652(pos, to, 3);
        }
    }

    // === Tick ===

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Work happens once per tick, in the END phase.
        if (event.phase != TickEvent.Phase.END) return;

        if (event.player.method_37908().field_9236) {
            // Refresh the hitbox the moment the synced form flips.
            boolean form = RedHulk.form(event.player);
            // put returns the previous value; a player seen for the first time triggers a refresh
            // only if already transformed.
            Boolean prev = CLIENT_FORM.put(event.player, form);
            if (prev == null ? form : prev != form) event.player.method_18382();
            return;
        }
        // From here on only server players are handled; bosses come in through boss().
        if (!(event.player instanceof class_3222 player)) return;

        // Losing the power removes the body, stops its moves and undoes every modifier by calling
        // stats with form false.
        if (!RedHulk.has(player)) {
            Body b = BODIES.remove(player.method_5667());
            if (b != null) {
                RedSkills.interrupt(player, b, player.method_37908().method_8510());
                stats(player, false, false, false, 0, -1);
                player.method_18382();
            } else if (!player.method_37908().field_9236 && player.field_6012 % 40 == 0) {
                // Drop a leftover health modifier.
                class_1324 healthAttr = player.method_5996(class_5134.field_23716);
                // This sweep runs only every 40 ticks; after removal health is clipped so it
                // cannot exceed the lowered maximum.
                if (healthAttr != null && healthAttr.method_6199(HEALTH) != null) {
                    healthAttr.method_6200(HEALTH);
                    if (player.method_6032() > player.method_6063()) player.method_6033(player.method_6063());
                }
            }
            return;
        }

        Body b = body(player);
        long now = player.method_37908().method_8510();
        boolean form = RedHulk.form(player);
        class_3218 lvl = lvl(player);

        // First tick with the power: send the move state; a blacked-out Ross can't stay transformed.
        if (!b.active) {
            b.active = true;
            sendState(player, b);
        }
        // Enforces the lockout for a form set while locked; the local form is cleared too so the
        // rest of this tick treats him as untransformed.
        if (form && now < b.lockUntil) {
            RedHulk.setForm(player, false);
            say(player, "Ross is still out of it: " + (int) Math.ceil((b.lockUntil - now) / 20.0)
                + "s before he can change.", class_124.field_1065);
            form = false;
        }

        // Refresh the hitbox whenever the form flips.
        if (form != b.wasForm) {
            b.wasForm = form;
            player.method_18382();
            if (form) {
                // The instant effects and delayed roar are skipped while a morph is playing.
                if (!RedMorph.morphing(player)) {
                    fx(lvl, FX_TRANSFORM, player, player.method_19538().method_1031(0, 1.4, 0), 1, b.heat, 0, 0);
                    lvl.method_8396(null, player.method_24515(), class_3417.field_15102,
                        class_3419.field_15248, 1.0F, 0.6F);
                    HulkGestures.play(player, 22, 1, 34);
                    // The roar follows 32 ticks later; the check further down plays it.
                    b.roarAt = now + 32;
                }
                // Transforming raises heat to at least 10 and cancels any pending revert.
                b.heat = Math.max(b.heat, 10);
                b.revertAt = 0;
            } else {
                RedMorph.clear(player);
                b.roarAt = 0;
                b.revertAt = 0;
                fx(lvl, FX_REVERT, player, player.method_19538().method_1031(0, 1.0, 0), 1, b.heat, 0, 0);
                lvl.method_8396(null, player.method_24515(), class_3417.field_15102,
                    class_3419.field_15248, 1.0F, 1.2F);
                // Moves and cosmic state end with the form; the timers use min, so values already
                // in the past are left as they are.
                RedSkills.interrupt(player, b, now);
                RedSkills.endCosmic(player, b, now, false);
                // Timed states end with the form.
                b.stormUntil = Math.min(b.stormUntil, now);
                b.meltdownUntil = Math.min(b.meltdownUntil, now);
                b.melted = false;
                b.overheatUntil = Math.min(b.overheatUntil, now);
                b.leaping = false;
            }
            save(player, b);
        }

        // roarAt 0 means no roar pending; it is cleared before playing so it fires once.
        if (form && b.roarAt > 0 && now >= b.roarAt) {
            b.roarAt = 0;
            HulkGestures.play(player, 29, 1, 40);
            lvl.method_8396(null, player.method_24515(), TalveVik.ROAR.get(),
                class_3419.field_15248, 1.6F, 0.78F);
        }

        // Reversion steam.
        if (form && b.revertAt > 0) {
            // Steam every 4 ticks during the countdown.
            if (now % 4 == 0) fx(lvl, FX_STEAM, player,
                player.method_19538().method_1031(0, player.method_17682() * 0.7, 0), 1, b.heat, 0, 0);
            // The local form stays true, so this tick still runs live in form; the next tick sees
            // the flip and runs the revert branch.
            if (now >= b.revertAt) {
                b.revertAt = 0;
                RedHulk.setForm(player, false);
            }
        }

        // Shared tail for players and bosses.
        live(player, b, now, form);
    }

    static void live(class_1309 player, Body b, long now, boolean form) {
        class_3218 lvl = lvl(player);
        // Craters are ticked only while some exist.
        if (!b.craters.isEmpty()) RedSkills.craterTick(player, b, now);

        boolean melting = now < b.meltdownUntil;
        // stats runs every tick and modifier() leaves unchanged amounts alone; the slowed flag
        // combines overheat, windup, guard and siphon.
        stats(player, form, melting, form && (now < b.overheatUntil || b.windupStart >= 0
            || now < b.guardUntil || now < b.siphonUntil), b.heat, b.perk);
        RedSkills.flightSafety(player, b, now);
        // Outside the form heat falls 0.25 and energy 0.05 per tick (100 to 0 in 400 and 2000
        // ticks), followed by a sync and nothing else.
        if (!form) {
            b.heat = Math.max(0, b.heat - HEAT_GAIN);
            b.energy = Math.max(0, b.energy - 0.05f);
            RedAbsorption.settle(b);
            sync(player, b, now, false);
            return;
        }

        // hurt() sets lastCombat whenever he takes or deals damage, so the 200 ticks (10 s) after
        // either count as combat.
        boolean combat = now - b.lastCombat < 200;
        boolean wet = player.method_5637();
        // Read before this tick's cooling, so heat that sat at the cap still overheats even if it
        // cools below it this tick.
        boolean cap = b.heat >= 99.9f;
        if (melting) {
            b.heat = 100;
        } else if (now < b.overheatUntil) {
            // Math.max keeps the span at least 1 so the division cannot be by zero. t is the
            // fraction of the seizure elapsed, e.g. 75 ticks into a 150-tick seizure gives 0.5,
            // and heat is recomputed from t each tick rather than decayed.
            long span = Math.max(1, b.overheatUntil - b.overheatStart);
            float t = (float) (now - b.overheatStart) / span;
            b.heat = class_3532.method_16439(t, 100, 30);
        } else {
            // Ordinary cooling: extra loss when wet, 3 more every 20 ticks in cold surroundings,
            // then a base rate that is slowest in combat. Out of combat, dry and standing still,
            // heat drops 0.2 per tick, so 75 falls to 40 in 175 ticks.
            if (wet) b.heat = Math.max(0, b.heat - (player.method_5799() ? 0.35f : 0.2f));
            if (now % 20 == 0 && cold(player)) b.heat = Math.max(0, b.heat - 3);
            b.heat = Math.max(0, b.heat - (combat ? 0.015f
                : player.method_18798().method_37268() < 0.001 ? 0.2f : 0.12f));
        }
        boolean cosmic = b.cosmicStart >= 0 && now < b.cosmicUntil;
        // Cosmic adds 0.05 per tick after cooling, so on balance it can still warm him.
        if (cosmic) b.heat = Math.min(100, b.heat + 0.05f);
        // Energy bleeds 0.03 per tick only out of combat and outside cosmic and siphon.
        if (!combat && !cosmic && now >= b.siphonUntil) { // never drain under fire
            b.energy = Math.max(0, b.energy - 0.03f);
            RedAbsorption.settle(b);
        }
        RedAbsorption.announce(player, b, now);

        // Regeneration pauses during an overheat: 3 health every 60 ticks, plus 2 every 30 with
        // perk 1.
        if (now >= b.overheatUntil && player.method_5805()) {
            if (now % 60 == 0) player.method_6025(3f);
            if (b.perk == 1 && now % 30 == 0) player.method_6025(2f);
        }
        // Perk 2 shows up in several places: ramming here, full knockback resistance in stats,
        // immunity in knockback(), and a shove on melee hits.
        if (b.perk == 2) RedSkills.ram(player, b, now);

        // Energy sense for nearby beings.
        if (now - b.lastVision >= 10) vision(player, b, now);

        // Overload discharge.
        if (b.overload) RedSkills.discharge(player, b, now);

        // Steam puffs every 8 ticks while wet above 20 heat.
        if (wet && b.heat > 20 && now % 8 == 0) {
            fx(lvl, FX_STEAM, player, player.method_19538().method_1031(0, 1.8, 0), 1, b.heat, 0, 0);
        }
        // now + 1 catches the last meltdown tick before the timer would run out by itself, so the
        // overload and the 200-tick seizure start instead of a plain expiry.
        if (b.melted && now + 1 >= b.meltdownUntil) {
            b.melted = false;
            RedSkills.overload(player, b, now);
            b.meltdownUntil = now;
            b.heat = 100;
            overheat(player, b, now, MELTDOWN_OVERHEAT, false);
        } else if (!melting && cap && now >= b.overheatUntil) {
            overheat(player, b, now, OVERHEAT_TICKS, true);
        }

        // A 30-tick effect renewed every 20 ticks never lapses during the seizure.
        if (now < b.overheatUntil && now % 20 == 0) {
            player.method_6092(new class_1293(class_1294.field_5911, 30, 0, false, false));
            fx(lvl, FX_STEAM, player, player.method_19538().method_1031(0, 2.2, 0), 1, b.heat, 0, 1);
        }

        if (b.heat >= 75 || melting) {
            // The burn aura pulses once per 20 ticks at 75+ heat or in a meltdown: 1 damage in a
            // 2.5-block radius, or 3 in 4.5.
            if (now - b.lastAura >= 20) {
                b.lastAura = now;
                double reach = melting ? 4.5 : 2.5;
                // moveHit marks these hits as move damage, so hurt() neither treats them as melee
                // nor scales them by power; it is reset right after the loop.
                RedSkills.moveHit = true;
                for (class_1309 other : around(player, player.method_19538().method_1031(0, 1, 0), reach)) {
                    other.method_5643(attack(player), melting ? 3 : 1);
                    other.method_5639(3);
                }
                RedSkills.moveHit = false;
            }
        }

        // Thermal trail: terrain underfoot melts while grounded, wider when hotter.
        if ((b.heat >= 40 || melting) && now - b.lastMelt >= 10 && player.method_24828()) {
            b.lastMelt = now;
            melt(player, player.method_19538(), !melting && !(b.heat >= 75) ? 1 : 2, melting);
        }

        // Heat handling, method_5646 and the move tick run in this order after the gauges are
        // settled.
        RedHeat.tick(player, b, now);
        player.method_5646();
        RedSkills.tick(player, b, now);
        // A leap lands once grounded and more than 4 ticks after launch, so the launch itself
        // cannot count as a landing; the fall distance is raised to at least 6.
        if (b.leaping && player.method_24828() && now - b.actionStart > 4) {
            RedSkills.landing(player, b, Math.max(6, player.field_6017), now);
        }

        // Periodic save every 100 ticks, State every 20, and a throttled Sync each tick.
        if (now % 100 == 0) save(player, b);
        if (now % 20 == 0) sendState(player, b);
        sync(player, b, now, false);
    }

    /** Boss tick: the Red Hulk body on an always-transformed mob. */
    public static void boss(RedHulkBoss boss) {
        // Bosses skip tick()'s lockout and form-flip logic; on the first tick the body is marked
        // transformed with at least 10 heat.
        Body b = body(boss);
        long now = boss.method_37908().method_8510();
        if (!b.wasForm) { // first tick: mark as transformed
            b.wasForm = true;
            b.heat = Math.max(b.heat, 10);
        }
        if (b.roarAt > 0 && now >= b.roarAt) {
            b.roarAt = 0;
            HulkGestures.play(boss, 29, 1, 40);
            // Same roar as players, played in a different sound category.
            boss.method_37908().method_8396(null, boss.method_24515(), TalveVik.ROAR.get(),
                class_3419.field_15251, 1.6F, 0.78F);
        }
        // form is passed as true, so a boss never takes live's untransformed branch.
        live(boss, b, now, true);
    }

    /** Boss emergence: the transform effects, with the roar following. */
    public static void emerge(RedHulkBoss boss) {
        // Plays the transform effects and schedules the roar 32 ticks on; setting wasForm makes
        // boss() skip its first-tick setup.
        Body b = body(boss);
        long now = boss.method_37908().method_8510();
        fx(lvl(boss), FX_TRANSFORM, boss, boss.method_19538().method_1031(0, 1.4, 0), 1, b.heat, 0, 0);
        boss.method_37908().method_8396(null, boss.method_24515(), class_3417.field_15102,
            class_3419.field_15251, 1.0F, 0.6F);
        HulkGestures.play(boss, 22, 1, 34);
        b.heat = Math.max(b.heat, 10);
        b.roarAt = now + 32;
        b.wasForm = true;
    }

    public static void forget(class_1309 entity) {
        // Drops the body without saving and stops any running moves.
        Body b = BODIES.remove(entity.method_5667());
        if (b != null) RedSkills.interrupt(entity, b, entity.method_37908().method_8510());
    }

    /** A transformed server-side player, or a living Red Hulk boss. */
    static boolean red(class_1297 entity) {
        // Client-side players always fail; bosses must be alive and not removed.
        if (entity instanceof class_1657 p) return !p.method_37908().field_9236 && RedHulk.form(p);
        return entity instanceof RedHulkBoss b && b.method_5805() && !b.method_31481();
    }

    /**
     * Energy sense: ids and absorption types of beings within 32 blocks, sent while sneaking,
     * siphoning or guarding. One empty packet clears it when the sense stops.
     */
    static void vision(class_1309 player, Body b, long now) {
        if (!(player instanceof class_3222 p)) return;
        // The sense is on while sneaking, siphoning or guarding.
        boolean sensing = p.method_18276() || now < b.siphonUntil || now < b.guardUntil;
        // lastVision < 0 means the clearing packet was already sent, so idle ticks return here.
        if (!sensing && b.lastVision < 0) return;
        // -100 makes live's 10-tick gate pass on every tick, so the sense resumes without delay.
        b.lastVision = sensing ? now : -100;
        List<Integer> ids = new ArrayList<>();
        List<Integer> types = new ArrayList<>();
        if (sensing) {
            // A box grown by 32 blocks, not a sphere; entities with a negative absorption type are
            // skipped and the lists stop at 48.
            for (class_1309 other : p.method_37908().method_8390(class_1309.class, p.method_5829().method_1014(32.0),
                e -> e != p && e.method_5805() && !e.method_7325() && !(e instanceof class_1531))) {
                int type = RedAbsorption.type(other);
                if (type < 0) continue;
                ids.add(other.method_5628());
                types.add(type);
                if (ids.size() >= 48) break;
            }
        }
        // When not sensing both lists are empty, which clears the client's view.
        NET.send(PacketDistributor.PLAYER.with(() -> p), new Vision(
            ids.stream().mapToInt(Integer::intValue).toArray(), types.stream().mapToInt(Integer::intValue).toArray()));
    }

    /** Upward speed whose jump arc rises the given number of blocks. */
    static double jumpVelocity(double blocks) {
        // Bisects the launch speed over [0, 4] for 40 rounds. Each trial adds v to the height per
        // tick, then sets v to (v - 0.08) × 0.98 until v ≤ 0; v = 0.5 climbs 0.5, 0.41, 0.32,
        // 0.24, 0.16, 0.08, about 1.71 blocks. Height grows with v, so the halving converges.
        double lo = 0, hi = 4;
        for (int i = 0; i < 40; i++) {
            double mid = (lo + hi) / 2, h = 0;
            for (double v = mid; v > 0; v = (v - 0.08) * 0.98) h += v;
            if (h < blocks) lo = mid; else hi = mid;
        }
        return (lo + hi) / 2;
    }

    @SubscribeEvent
    public static void jump(LivingEvent.LivingJumpEvent event) {
        // Skipped for non-players, the untransformed, and when method_5816 holds.
        if (!(event.getEntity() instanceof class_1657 player) || !RedHulk.form(player)
            || player.method_5816()) return;
        // Jumps rise 3.4 blocks, 1.5 more during a meltdown.
        boolean melting = player.method_37908().field_9236 ? clientMelting.test(player) : meltdown(player);
        // Keeps the larger of the current vertical speed and the computed one, so a jump is never
        // weakened; the target rise is 3.4 blocks, or 4.9 in a meltdown.
        class_243 motion = player.method_18798();
        player.method_18800(motion.field_1352, Math.max(motion.field_1351, jumpVelocity(3.4 + (melting ? 1.5 : 0))),
            motion.field_1350);
    }

    /** Marks a leap and plays its launch. */
    public static void leapt(class_1309 player, float rise) {
        // lvl() casts the level, so this is a server-side call.
        Body b = body(player);
        long now = player.method_37908().method_8510();
        // leaping makes live call RedSkills.landing once he is grounded again.
        b.leaping = true;
        act(b, A_LEAP, now);
        // a carries the rise and data the state id of the block underfoot.
        fx(lvl(player), FX_LAUNCH, player, player.method_19538(), rise, 0, 0,
            stateId(player.method_37908().method_8320(player.method_24515().method_10074())));
        player.method_37908().method_8396(null, player.method_24515(), TalveVik.STOMP_IMPACT.get(),
            class_3419.field_15248, 1.2F, 0.7F);
        // Forced so clients learn of the leap immediately.
        sync(player, b, now, true);
    }

    // === Combat ===

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void attacked(LivingAttackEvent event) {
        // HIGH priority runs this before normal-priority handlers. First, a busy transformed
        // server player has his own plain hits of type field_42320 cancelled, unless they come
        // from a move.
        if (event.getSource().method_5526() instanceof class_3222 attacker) {
            // A busy Red Hulk's own plain attacks are cancelled.
            if (attacker != event.getEntity() && !RedSkills.moveHit && RedHulk.form(attacker)
                && busy(attacker) && event.getSource().method_49708(class_8111.field_42320)) {
                event.setCanceled(true);
                return;
            }
        }
        class_1309 victim = event.getEntity();
        // Everything below applies only when the victim is a transformed server player or a live
        // boss.
        if (!red(victim)) return;
        class_1282 source = event.getSource();
        Body b = body(victim);
        long now = victim.method_37908().method_8510();

        // Energy Redirect catches the attack.
        if (now < b.redirectUntil && b.redirectAt < 0
            && RedSkills.catchable(victim, source)) {
            // Redirect catches any catchable attack while its window is open and nothing has been
            // caught yet; the attack is cancelled outright.
            event.setCanceled(true);
            class_1297 from0 = source.method_5526();
            // The origin falls back from the direct entity's mid-height, to the source position,
            // to a point 2 blocks along his look from his eyes.
            class_243 origin = from0 != null ? from0.method_19538().method_1031(0, from0.method_17682() * 0.5, 0)
                : source.method_5510() != null ? source.method_5510()
                : victim.method_33571().method_1019(victim.method_5720().method_1021(2));
            RedSkills.catchEnergy(victim, b, event.getAmount(), RedAbsorption.source(source, victim),
                origin, source.method_5529(), now);
            // Projectiles are discarded so they do not fly on after being caught.
            if (from0 instanceof class_1676 p) p.method_31472();
            return;
        }

        // These sources are soaked up as heat instead of hurting.
        if (source.method_48789(class_8103.field_42246) || source.method_49708(class_8111.field_42338)
            || source.method_49708(class_8111.field_42339)) {
            // Soaked sources never hurt. Heat is added at most once per 10 ticks, +1 before
            // scaling (+0.25), and above 75 heat only field_42338 still warms him.
            event.setCanceled(true);
            if (now - b.lastFireSoak >= 10) {
                b.lastFireSoak = now;
                if (b.heat < 75 || source.method_49708(class_8111.field_42338)) addHeat(b, now, 1);
            }
            return;
        }
        if (source.method_49708(class_8111.field_42354)) {
            event.setCanceled(true);
            // field_42354 damage is cancelled and method_32317 is called with 0.
            victim.method_32317(0);
            return;
        }
        // Guard in this handler cancels only projectiles and the two tagged kinds, feeding damage
        // + 3 to absorb; other guarded hits go on to hurt(), which lets 25% through.
        if (now < b.guardUntil && !source.method_48789(class_8103.field_42242)) {
            class_1297 from = source.method_5526();
            if (from instanceof class_1676 || source.method_48789(class_8103.field_42249)
                || source.method_48789(class_8103.field_42253)) {
                event.setCanceled(true);
                class_243 ab = from != null ? from.method_19538()
                    : victim.method_19538().method_1019(victim.method_5720().method_1021(2)).method_1031(0, 1.6, 0);
                RedSkills.absorb(victim, b, event.getAmount() + 3, ab, now, RedAbsorption.source(source, victim));
                if (from instanceof class_1676 p) p.method_31472();
            }
        }
    }

    /**
     * LOW priority lets earlier handlers change the amount first. One hit can run both branches,
     * e.g. a boss and a transformed player hitting each other.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void hurt(LivingHurtEvent event) {
        class_1282 source = event.getSource();
        class_1309 victim = event.getEntity();
        if (red(victim)) {
            Body b = body(victim);
            long now = victim.method_37908().method_8510();
            // lastCombat is refreshed on any damage that reaches this handler.
            b.lastCombat = now;
            if (now < b.guardUntil && !source.method_48789(class_8103.field_42242)) {
                // Guard splits the hit: 25% is taken and 75% absorbed, e.g. 12 damage takes 3 and
                // absorbs 9.
                float dmg = event.getAmount();
                event.setAmount(dmg * 0.25f); // the shield still cracks
                RedSkills.absorb(victim, b, dmg * 0.75f,
                    source.method_5510() != null ? source.method_5510().method_1031(0, 1, 0)
                    : victim.method_19538().method_1031(0, 1.6, 0), now, RedAbsorption.source(source, victim));
            } else if (!source.method_48789(class_8103.field_42249) && !source.method_48789(class_8103.field_42253)
                && !source.method_48789(class_8103.field_42248)) {
                // Ordinary hits add half their damage as heat input, capped at 6, so at most 1.5
                // after scaling.
                addHeat(b, now, Math.min(6, event.getAmount() * 0.5f));
            } else {
                // The three tagged kinds are mostly soaked: 30% is taken, heat input is 1.5×
                // capped at 20, and a quarter heals him. 10 damage takes 3, adds 3.75 heat and
                // heals 2.5.
                float dmg = event.getAmount();
                event.setAmount(dmg * 0.3f);
                addHeat(b, now, Math.min(20, dmg * 1.5f));
                victim.method_6025(dmg * 0.25f);
            }
            if (victim instanceof class_1657) {
                // Players take a further heat-based cut: ×0.9 at heat 0 down to ×0.8 at 100, times
                // 0.85 with perk 6, so 0.68 at full heat.
                float mult = 0.9f - 0.1f * b.heat / 100;
                if (b.perk == 6) mult *= 0.85f;
                event.setAmount(event.getAmount() * mult);
            }
        }
        // On the attacker side a red entity counts as in combat even when the damage came from a
        // move.
        if (source.method_5529() instanceof class_1309 attacker && attacker != event.getEntity()
            && red(attacker)) {
            Body b = body(attacker);
            long now = attacker.method_37908().method_8510();
            b.lastCombat = now;
            // Only his own direct blows count, not damage dealt by his moves.
            boolean melee = source.method_5526() == attacker
                && (source.method_49708(class_8111.field_42320) || source.method_49708(class_8111.field_42360))
                && !RedSkills.moveHit;
            // Move damage and zero-damage hits stop here.
            if (!melee || event.getAmount() <= 0) return;
            // Order matters: power multiplies first and the +3 bonuses are flat afterwards. Base
            // 20 with power 1.485 gives 29.7, then +3 for Blazing Fists 32.7, then +3 for perk 5
            // 35.7.
            event.setAmount(event.getAmount() * power(b, now));
            addHeat(b, now, 3);
            class_1309 struck = event.getEntity();
            // Blazing Fists guarantees at least 6 s of fire on top of what RedHeat gives.
            int fireSeconds = RedHeat.fireSeconds(b, now);
            if (now < b.blazeUntil) {
                fireSeconds = Math.max(fireSeconds, 6);
                event.setAmount(event.getAmount() + 3);
            }
            if (fireSeconds > 0) struck.method_5639(fireSeconds);
            fx(lvl(attacker), FX_PUNCH, attacker, struck.method_19538().method_1031(0, struck.method_17682() * 0.6, 0),
                b.heat, attacker.method_36454(), 0, now < b.meltdownUntil ? 1 : 0);
            // Meltdown splash: 4 damage and 3 s of fire to others within 2.5 blocks of the struck
            // target, flagged as move damage so the splash hits do not count as melee.
            if (now < b.meltdownUntil) {
                RedSkills.moveHit = true;
                for (class_1309 other : around(attacker, struck.method_19538().method_1031(0, 1, 0), 2.5)) {
                    if (other != struck) {
                        other.method_5643(attack(attacker), 4);
                        other.method_5639(3);
                    }
                }
                RedSkills.moveHit = false;
            }
            // An active cosmic gives a full wave; otherwise perk 3 gives a 0.6 wave. Storm or perk
            // 4 chains either way.
            boolean wave = now < b.cosmicUntil && b.cosmicStart >= 0;
            if (now < b.stormUntil || b.perk == 4) RedSkills.chain(attacker, b, struck, now);
            if (wave) RedSkills.cosmicWave(attacker, b, struck, now, 1);
            else if (b.perk == 3) RedSkills.cosmicWave(attacker, b, struck, now, 0.6f);
            if (b.perk == 5) {
                event.setAmount(event.getAmount() + 3);
                struck.method_5639(6);
            }
            // Perk 2 shoves the struck target along RedSkills.flat of the attacker-to-target
            // offset, scaled by 1.3, plus 0.35 up.
            if (b.perk == 2) {
                RedSkills.push(struck, RedSkills.flat(struck.method_19538().method_1020(attacker.method_19538()))
                    .method_1021(1.3).method_1031(0, 0.35, 0));
            }
        }
    }

    /**
     * Knockback is cancelled in each listed casting state, during an active cosmic, and always
     * with perk 2; peek avoids creating a body.
     */
    @SubscribeEvent
    public static void knockback(LivingKnockBackEvent event) {
        class_1309 victim = event.getEntity();
        if (!red(victim)) return;
        Body b = peek(victim);
        long now = victim.method_37908().method_8510();
        if (b != null && (now < b.guardUntil || now < b.rushUntil || b.poundStart >= 0
            || b.windupStart >= 0 || now < b.siphonUntil || b.overflowAt >= 0 || b.stormAt >= 0
            || (b.cosmicStart >= 0 && now < b.cosmicUntil) || b.perk == 2
            || b.grabStart >= 0 || b.searStart >= 0 || now < b.redirectUntil)) {
            event.setCanceled(true);
        }
    }

    /** Lightning charges the Red Hulk, or is caught by Energy Redirect. */
    @SubscribeEvent
    public static void lightning(EntityStruckByLightningEvent event) {
        // All lightning is cancelled for red entities, so it never does its normal damage to them.
        if (!(event.getEntity() instanceof class_1309 victim) || !red(victim)) return;
        event.setCanceled(true);
        Body b = body(victim);
        long now = victim.method_37908().method_8510();
        // An open redirect window with nothing caught turns the bolt into a type-4 catch worth 24,
        // aimed from 3 blocks above the bolt.
        if (now < b.redirectUntil && b.redirectAt < 0) {
            b.lastStruck = now;
            RedSkills.catchEnergy(victim, b, 24, 4,
                event.getLightning().method_19538().method_1031(0, 3, 0), null, now);
            return;
        }
        // Once something is caught bolts are ignored; otherwise charges are spaced at least 40
        // ticks apart through lastStruck.
        if (b.redirectAt >= 0) return;
        if (now - b.lastStruck < 40) return;
        b.lastStruck = now;
        RedSkills.charged(victim, b, now);
    }

    /**
     * HIGHEST priority hands each swing of a transformed server player to PowerClash before other
     * handlers run.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void swing(AttackEntityEvent event) {
        if (event.getEntity() instanceof class_3222 player && RedHulk.form(player)) {
            PowerClash.swing(player);
        }
    }

    /**
     * Fall damage is zeroed for transformed players on both sides and for red entities; falls of 6
     * blocks or more also trigger RedSkills.landing on the server.
     */
    @SubscribeEvent
    public static void fall(LivingFallEvent event) {
        class_1309 entity = event.getEntity();
        if (!(entity instanceof class_1657 p ? RedHulk.form(p) : red(entity))) return;
        float distance = event.getDistance();
        event.setDamageMultiplier(0);
        if (!entity.method_37908().field_9236 && distance >= 6) {
            RedSkills.landing(entity, body(entity), distance, entity.method_37908().method_8510());
        }
    }

    // === Session hygiene ===

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // The body is removed, its moves stopped and saved; revokeFlight runs even when no body
        // existed, and then receives null.
        if (event.getEntity() instanceof class_3222 player) {
            Body b = BODIES.remove(player.method_5667());
            if (b != null) {
                RedSkills.interrupt(player, b, player.method_37908().method_8510());
                save(player, b);
            }
            RedSkills.revokeFlight(player, b);
        }
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // A dimension change drops the craters and stops moves; the body itself stays.
        if (event.getEntity() instanceof class_3222 player) {
            Body b = peek(player);
            if (b != null) {
                b.craters.clear();
                RedSkills.interrupt(player, b, player.method_37908().method_8510());
            }
        }
    }

    @SubscribeEvent
    public static void clone(PlayerEvent.Clone event) {
        // Old data is read first. Only two keys are copied, through method_10707, so heat, energy,
        // charges and the lockout start over on the new entity.
        class_2487 oldData = event.getOriginal().getPersistentData()
            .method_10562("PlayerPersisted");
        // The old body is removed; its moves are interrupted only when the old entity is a server
        // player.
        Body b = BODIES.remove(event.getOriginal().method_5667());
        if (b != null && event.getOriginal() instanceof class_3222 old) {
            RedSkills.interrupt(old, b, old.method_37908().method_8510());
        }
        // Only cooldowns and equipped moves carry over to the new body.
        class_2487 data = event.getEntity().getPersistentData();
        class_2487 persisted = data.method_10562("PlayerPersisted");
        for (String key : new String[] { "RedHulkMoveReady", "RedHulkEquipped" }) {
            if (oldData.method_10545(key)) {
                persisted.method_10566(key, Objects.requireNonNull(oldData.method_10580(key)).method_10707());
            }
        }
        data.method_10566("PlayerPersisted", persisted);
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        // Drops every body without saving.
        BODIES.clear();
    }

    /**
     * No instances; everything is static.
     */
    private RedHulkCore() { }

    /**
     * Mutable per-entity state. Tick fields hold absolute level times: *Until fields are active
     * while now is below them, and most *Start and *At fields use -1 for not running. Most last*
     * fields start in the past so their throttles pass on the first tick.
     */
    static final class Body {
        float heat;
        float stored;
        float energy;
        /**
         * The sent* fields start at values a real body cannot produce, so the first sync() always
         * sees a change and sends.
         */
        float sentHeat = -1;
        float sentExtra = -1;
        float sentEnergy = -1;
        float siphonGain;
        final int[] equipped = new int[SLOTS];
        final long[] ready = new long[MOVES.length];
        long meltdownUntil;
        long overheatStart;
        long overheatUntil;
        /**
         * Far in the past, so the first overheat cannot count as a second one within 1200 ticks.
         */
        long lastOverheat = -100000;
        long lockUntil;
        long superUntil;
        /**
         * -1000 keeps combat false at first, since combat means fewer than 200 ticks since this
         * value.
         */
        long lastCombat = -1000;
        long lastAura;
        long lastMelt;
        long roarAt;
        long revertAt;
        long windupStart = -1;
        long thunderAt = -1;
        long rushUntil;
        long hammerStart = -1;
        long poundStart = -1;
        long beamStart;
        long beamUntil;
        long burstAt = -1;
        long guardUntil;
        long searStart = -1;
        long siphonStart = -1;
        long siphonUntil;
        long stormAt = -1;
        long stormUntil;
        long cosmicStart = -1;
        long cosmicBurstAt = -1;
        long cosmicUntil;
        long overflowAt = -1;
        long dischargeAt = -1;
        long lastDischarge = -1000;
        long lastChain = -100;
        long lastWave = -100;
        long actionStart = -1000;
        long blazeUntil;
        long blazeReady;
        float thunderCharge;
        float thunderYaw;
        float thunderPitch;
        int action;
        int seq;
        int sentFlags = -1;
        int sentAction = -1;
        int sentSeq = -1;
        /**
         * -2 because -1 is the valid no-target value, and the first sync must still differ from
         * it.
         */
        int sentTarget = -2;
        int searTarget = -1;
        int poundTarget = -1;
        /**
         * -1 means no perk; the code tests exact values 1 to 6, and sync() flags only perks above
         * 0.
         */
        int perk = -1;
        int drainType = -1;
        int sentKinds = -1;
        /**
         * Seven per-type absorbed amounts, persisted as rounded tenths.
         */
        final float[] charge = new float[7];
        long lastVision = -100;
        long lastBoil = -100;
        long lastFireSoak = -100;
        long grabStart = -1;
        long redirectUntil;
        long redirectAt = -1;
        long lastStruck = -100;
        int grabTarget = -1;
        int redirectSource = -1;
        int redirectType;
        class_3218 grabLevel;
        class_3218 poundLevel;
        class_3218 searLevel;
        float redirectAmount;
        boolean grabNoAi;
        boolean searNoAi;
        class_243 redirectFrom = class_243.field_1353;
        final Map<Integer, Long> rammed = new HashMap<>();
        class_243 ramFrom;
        long ramAt = -100;
        boolean wasForm;
        boolean poundNoAi;
        boolean active;
        boolean leaping;
        boolean melted;
        boolean overload;
        boolean granted;
        class_243 rushDir = class_243.field_1353;
        float poundYaw;
        final Set<Integer> rushHit = new HashSet<>();
        final List<RedSkills.Crater> craters = new ArrayList<>();
        long sentAt;

        Body() {
            // Every slot starts on its first move; body() then overrides slots with valid saved
            // ids.
            for (int slot = 1; slot < SLOTS; slot++) equipped[slot] = first(slot);
        }

        /** Status bits sent to clients. */
        int flags(long now) {
            // Rebuilt from the timers on each call, so no bit needs clearing; sync() compares the
            // result with sentFlags.
            int f = 0;
            if (now < meltdownUntil) f |= F_MELTDOWN;
            if (now < overheatUntil) f |= F_OVERHEAT;
            if (now < beamUntil) f |= F_BEAM;
            if (searStart >= 0) f |= F_SEAR;
            if (now < rushUntil) f |= F_RUSH;
            if (windupStart >= 0) f |= F_WINDUP;
            if (now < guardUntil) f |= F_GUARD;
            if (now < siphonUntil) f |= F_SIPHON;
            if (now < stormUntil) f |= F_STORM;
            if (cosmicStart >= 0 && now < cosmicUntil) f |= F_COSMIC;
            if (overflowAt >= 0) f |= F_OVERFLOW;
            if (hammerStart >= 0) f |= F_SMASH;
            if (poundStart >= 0) f |= F_POUND;
            if (now < superUntil) f |= F_SUPER;
            if (leaping) f |= F_LEAP;
            if (grabStart >= 0) f |= F_GRAB;
            if (now < redirectUntil) f |= F_REDIRECT;
            if (now < blazeUntil) f |= F_BLAZE;
            return f;
        }
    }
}

/*
 * Keeps the server-side move state of each Wendigo creature and drives it from subscribed events.
 * A Body per UUID is created lazily by body() from the player's persisted data, and save() writes
 * it back when equipment or cooldowns change and on shutdown. Each player tick advances the
 * Ur-Wendigo scale, hands in-form players to WendigoPassives and WendigoSkills, and ends in
 * broadcast(), which sends a Sync packet when visible state changed or every 10 ticks. Slot
 * presses pass through press(), which checks skill locks, finishing re-presses, running moves,
 * cooldowns and free() before WendigoSkills.start. Logout, dimension change, player cloning and
 * server stop clear the state or carry it over.
 */
package com.talvevik.wendigo;

import com.talvevik.HulkLeap;
import com.talvevik.MoveClock;
import com.talvevik.skill.SkillTrees;
import com.talvevik.skill.Skills;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerEvent;
import com.zemobaki.forgeport.event.server.ServerStoppedEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;
import com.zemobaki.forgeport.network.PacketDistributor;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.ToDoubleFunction;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * The Wendigo kit: five move slots and the Ur-Wendigo form.
 *
 * <p>Each of the Claws, Hunter and Brute slots offers four moves; every creature
 * keeps its own move state.
 */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class WendigoMoves {
    // -- slots --------------------------------------------------------------
    public static final int TRANSFORM = 0;
    public static final int CLAWS = 1;
    public static final int HUNTER = 2;
    public static final int BRUTE = 3;
    public static final int ULTIMATE = 4;
    /**
     * SLOTS sizes Body.equipped. No MOVES entry has slot 0 (TRANSFORM), so first(0) falls back to
     * 0 and pick() rejects every move for that slot.
     */
    public static final int SLOTS = 5;
    public static final String[] SLOT_NAMES = {"Wendigo", "Claws", "Hunter", "Brute", "Ur-Wendigo"};

    // -- move kinds ----------------------------------------------------------
    public static final int ACTION = 0;
    /**
     * Each MOVES entry uses one of these kinds. Only Blood Scent and Ur-Wendigo are TIMED, and
     * only Crushing Grapple is HELD.
     */
    public static final int TIMED = 1;
    public static final int HELD = 2;

    // -- move indices ----------------------------------------------------------
    public static final int M_RAKE = 0;
    public static final int M_BITE = 1;
    public static final int M_FRENZY = 2;
    public static final int M_GUT = 3;
    public static final int M_POUNCE = 4;
    public static final int M_SCENT = 5;
    public static final int M_HOWL = 6;
    public static final int M_FEAST = 7;
    public static final int M_TREE = 8;
    public static final int M_RAMPAGE = 9;
    public static final int M_GRAPPLE = 10;
    public static final int M_SMASH = 11;
    /**
     * Each M_ constant is the position of its move in MOVES, which is ordered by slot. running()
     * and press() test these positions as bare numbers (4, 5, 8, 9, 10, 12), so reordering MOVES
     * changes them and breaks saved equipment and cooldown arrays.
     */
    public static final int M_UR = 12;

    /** The move registry. Indices are stored in the equipment NBT. */
    public static final Entry[] MOVES = {
        new Entry("gutting_rake", "Gutting Rake", ACTION, 160, 0, 1,
            "Lunge and rip them open from hip to shoulder: deep bleeding wounds"),
        new Entry("savage_bite", "Savage Bite", ACTION, 200, 0, 1,
            "Grab them and sink your fangs in: heals you, they bleed and carry your curse"),
        new Entry("claw_frenzy", "Claw Frenzy", ACTION, 240, 0, 1,
            "A storm of claw swipes as you push forward, every cut bleeds deeper"),
        new Entry("disembowel", "Disembowel", ACTION, 360, 0, 1,
            "Lift an enemy in one hand and tear its belly open with the other"),

        new Entry("pounce", "Pounce", ACTION, 220, 0, 2,
            "Spring from far away onto your prey, pin it down and maul it"),
        new Entry("blood_scent", "Blood Scent", TIMED, 600, 400, 2,
            "Smell every living thing through the walls: the wounded glow red and you run them down faster"),
        new Entry("terror_howl", "Terror Howl", ACTION, 420, 0, 2,
            "A howl from the frozen north: mobs flee in terror, players freeze in fear"),
        new Entry("feast", "Feast", ACTION, 300, 0, 2,
            "Devour a fresh kill or finish a dying enemy: heals you and feeds your Hunger"),

        new Entry("tree_toppler", "Tree Toppler", ACTION, 300, 0, 3,
            "Tear a whole tree out of the ground and hurl it at them"),
        new Entry("forest_rampage", "Forest Rampage", ACTION, 340, 0, 3,
            "Charge on all fours and plow through trunks, leaves and anyone in the way"),
        new Entry("crushing_grapple", "Crushing Grapple", HELD, 360, 100, 3,
            "Crush an enemy against your chest, press again to slam it into the ground"),
        new Entry("hammer_smash", "Hammer Smash", ACTION, 260, 0, 3,
            "Both fists hammer the ground: the shockwave throws everyone up"),

        new Entry("ur_wendigo", "Ur-Wendigo", TIMED, 4800, 600, 4,
            "Grow into the towering Ur-Wendigo for 30 s: huge strength and reach. Needs full Hunger"),
    };

    // -- action state machine ------------------------------------------------
    public static final int A_NONE = 0;
    public static final int A_TRANSFORM = 1;
    public static final int A_RAKE = 2;
    public static final int A_BITE_LUNGE = 3;
    public static final int A_BITE = 4;
    public static final int A_FRENZY = 5;
    public static final int A_GUT = 6;
    public static final int A_CROUCH = 7;
    public static final int A_LEAP = 8;
    public static final int A_MAUL = 9;
    public static final int A_SCENT = 10;
    public static final int A_HOWL = 11;
    public static final int A_FEAST = 12;
    public static final int A_UPROOT = 13;
    public static final int A_THROW = 14;
    public static final int A_RAMPAGE = 15;
    public static final int A_GRAPPLE = 16;
    public static final int A_SLAM = 17;
    public static final int A_SMASH = 18;
    public static final int A_UR = 19;
    public static final int A_DOWN = 20;
    public static final int A_RISE = 21;
    public static final int A_LAND = 22;
    /**
     * LENGTH below has one entry per action from A_NONE to A_REVERT, 24 in all. A new action needs
     * its length added at the matching index, or acting() reads the wrong length.
     */
    public static final int A_REVERT = 23;

    /** Action lengths in ticks, indexed by action. */
    public static final int[] LENGTH = {0, 46, 22, 10, 40, 50, 46, 8, 60, 36, 30, 50,
        60, 26, 16, 64, 1000, 18, 32, 40, 70, 34, 14, 30};

    // -- body flag bits -------------------------------------------------------
    /** Blood Scent active. */
    public static final int F_SCENT = 1;
    /** Ur-Wendigo active. */
    public static final int F_UR = 2;
    /** A body is crushed in the grapple. */
    public static final int F_GRAPPLE = 4;
    /** Airborne. */
    public static final int F_AIR = 8;
    /** Rampaging. */
    public static final int F_RAMPAGE = 16;
    /** On all fours. */
    public static final int F_DOWN = 32;
    /** Exhausted: weaker hits and no Ur-Wendigo. */
    public static final int F_TIRED = 64;
    /** Holding an uprooted tree. */
    public static final int F_HOLD = 128;

    // -- effect ids -----------------------------------------------------------
    public static final int FX_SLASH = 0;
    /**
     * Effect ids are passed as the second argument of WendigoSkills.fx, as transformed() does with
     * FX_REVERT.
     */
    public static final int FX_GORE = 1;
    public static final int FX_BITE = 2;
    public static final int FX_TEAR = 3;
    public static final int FX_LAND = 4;
    public static final int FX_HOWL = 5;
    public static final int FX_FEAST = 6;
    public static final int FX_UPROOT = 7;
    public static final int FX_TREE_HIT = 8;
    public static final int FX_RAMPAGE = 9;
    public static final int FX_SMASH = 10;
    public static final int FX_UR = 11;
    public static final int FX_TRANSFORM = 12;
    public static final int FX_REVIVE = 13;
    public static final int FX_BREATH = 14;
    public static final int FX_SQUEEZE = 15;
    public static final int FX_SCENT = 16;
    public static final int FX_LEAP = 17;
    public static final int FX_BURST = 18;
    public static final int FX_REVERT = 19;
    public static final int FX_UR_END = 20;
    public static final int FX_WHIFF = 21;
    public static final int FX_TAIL = 22;

    // -- tuning ---------------------------------------------------------------
    public static final String HUNGER = "hunger";
    /** Exhaustion length, ticks (10 s). */
    public static final int TIRED = 200;
    /** Revive cooldown, ticks (10 min). */
    public static final int REVIVE = 12000;

    /** Per-creature server states, by UUID. */
    static final Map<UUID, Body> BODIES = new HashMap<>();
    /** Per-wendigo Ur-Wendigo growth (entity scale): [current, previous, target]. */
    static final Map<class_1309, float[]> GROW = Collections.synchronizedMap(new WeakHashMap<>());
    /** Client-side hunger lookup. */
    public static ToDoubleFunction<class_1309> clientHunger = entity -> 0;
    public static final float MOVE_DAMAGE = 1.5F;

    private WendigoMoves() {}

    /**
     * cooldown and limit count ticks. cool() adds cooldown to now, so Gutting Rake's 160 is 8 s at
     * the 20 ticks per second that cooling() divides by. Ur-Wendigo's limit of 600 equals the 30 s
     * its hint states.
     */
    public record Entry(String id, String title, int kind, int cooldown, int limit, int slot, String hint) {}

    /** First move index bound to a slot (the default). */
    public static int first(int slot) {
        // Scans MOVES in order, so the default is the lowest index of that slot: first(2) is 4
        // (Pounce) and first(3) is 8.
        for (int i = 0; i < MOVES.length; i++) if (MOVES[i].slot() == slot) return i;
        return 0;
    }

    // ======================================================================
    // CREATURE STATE
    // ======================================================================

    static Body body(class_1309 entity) {
        // computeIfAbsent builds the Body from saved data only on the first lookup of a UUID. For
        // players, MoveClock.settle then receives the ready and since arrays on every lookup, not
        // only on creation. The query methods use peek instead, so reading never creates state.
        Body created = BODIES.computeIfAbsent(entity.method_5667(), id -> load(entity));
        if (entity instanceof class_1657 player) MoveClock.settle(player, created.ready, created.since);
        return created;
    }

    static Body peek(class_1309 entity) { return BODIES.get(entity.method_5667()); }

    /** Reads a player's saved equipment, cooldowns, Hunger and revive time. */
    static Body load(class_1309 entity) {
        // Non-player creatures always start from defaults: first() equipment, zero Hunger, every
        // move ready.
        Body body = new Body();
        if (entity instanceof class_1657 player) {
            class_2487 data = player.getPersistentData().method_10562("PlayerPersisted");
            int[] saved = data.method_10561("WendigoEquipped");
            // A saved index is kept only if it lies inside MOVES and belongs to that same slot, so
            // a stale value leaves the default from first(slot). Slot 0 always keeps its default
            // because no move has slot 0, and entries beyond five are ignored.
            for (int slot = 0; slot < Math.min(5, saved.length); slot++) {
                if (saved[slot] >= 0 && saved[slot] < MOVES.length && MOVES[saved[slot]].slot() == slot) {
                    body.equipped[slot] = saved[slot];
                }
            }
            long[] ready = data.method_10565("WendigoReady");
            // Deadlines are copied by move index up to the shorter length. Moves past the end of
            // the saved array keep 0, which cooling() treats as ready.
            for (int i = 0; i < Math.min(ready.length, MOVES.length); i++) body.ready[i] = ready[i];
            body.hunger = data.method_10583("WendigoHunger");
            body.reviveReady = data.method_10537("WendigoRevive");
        }
        return body;
    }

    static void save(class_1309 entity, Body body) {
        if (!(entity instanceof class_1657 player)) return;
        // Put the compound back so a freshly created one is stored.
        class_2487 root = player.getPersistentData();
        class_2487 data = root.method_10562("PlayerPersisted");
        root.method_10566("PlayerPersisted", data);
        // Only equipment, cooldown deadlines, Hunger and revive time are stored. since, flags,
        // action and the other Body timers live only in memory.
        data.method_10539("WendigoEquipped", body.equipped);
        data.method_10564("WendigoReady", body.ready);
        data.method_10548("WendigoHunger", body.hunger);
        data.method_10544("WendigoRevive", body.reviveReady);
    }

    /** Current Hunger of any entity (0 when none). */
    public static float hunger(class_1309 entity) {
        Body body = peek(entity);
        return body == null ? 0 : body.hunger;
    }

    /**
     * Adds or drains Hunger, clamped to 0..100. Gains are ignored in Ur-Wendigo form.
     */
    public static void feed(class_1309 entity, float amount) {
        // Uses body() rather than peek, so feeding creates the state if it is missing.
        Body body = body(entity);
        if (body.on(F_UR) && amount > 0) return;
        // Example: 95 plus 10 stores 100, and 20 minus 30 stores 0.
        body.hunger = Math.max(0, Math.min(100, body.hunger + amount));
        // Only gains that pass the Ur check stamp lastHit; drains and zero amounts leave it alone.
        if (amount > 0) body.lastHit = entity.method_37908().method_8510();
    }

    // ======================================================================
    // QUERIES
    // ======================================================================

    public static boolean flag(class_1309 entity, int bit) {
        // Entities without a Body report false for every bit.
        Body body = peek(entity);
        return body != null && body.on(bit);
    }

    public static int action(class_1309 entity) {
        Body body = peek(entity);
        return body == null ? A_NONE : body.action;
    }

    public static class_1309 held(class_1309 entity) {
        Body body = peek(entity);
        return body == null ? null : body.target;
    }

    /** Whether the wendigo is locked in an action or a running move. */
    public static boolean busy(class_1309 entity) {
        Body body = peek(entity);
        if (body == null) return false;
        long now = entity.method_37908().method_8510();
        // This is the same test as the first step of free(): an unfinished action or any of the
        // five lasting-state flags counts as busy.
        return body.acting(now) || body.on(F_GRAPPLE | F_AIR | F_RAMPAGE | F_DOWN | F_HOLD);
    }

    /** Outgoing damage multipliers (beast scale, tiredness, ur). */
    public static float power(class_1309 entity) {
        Body body = peek(entity);
        float base = entity instanceof WendigoBeast beast ? beast.damageScale() : 1;
        if (body == null) return base;
        // Ur outranks tiredness. A WendigoBeast with damageScale 1.5 hits for 2.7x in Ur form,
        // 1.2x when tired and 1.5x otherwise; players start from 1.
        return (body.on(F_UR) ? 1.8F : body.on(F_TIRED) ? 0.8F : 1) * base;
    }

    /**
     * Extra attack damage from Hunger for players: up to +100% at full Hunger,
     * none in Ur-Wendigo form.
     */
    public static float fury(class_1309 entity) {
        if (!(entity instanceof class_1657)) return 1;
        Body body = peek(entity);
        // Hunger 40 gives 1.4 and full Hunger gives 2.0. Entities with no Body, or in Ur form, get
        // 1.
        return body == null || body.on(F_UR) ? 1 : 1 + body.hunger / 100;
    }

    // ======================================================================
    // UR-WENDIGO SCALE
    // ======================================================================

    /** Interpolated Ur-Wendigo scale. */
    public static float urGrowth(class_1309 entity, float partialTicks) {
        float[] values = GROW.get(entity);
        // values[1] is the last tick's scale and values[0] this tick's. Blending 0.30 and 0.33 at
        // partialTicks 0.5 gives 0.315; creatures without an entry report 0.
        return values == null ? 0 : values[1] + (values[0] - values[1]) * partialTicks;
    }

    /** Advances the Ur-Wendigo scale of one creature, once per tick. */
    static float growTick(class_1309 entity, boolean ur) {
        float[] values = GROW.get(entity);
        if (values == null) {
            // No entry is created for a creature that isn't growing, so the map holds only
            // wendigos that are in Ur form or shrinking out of it.
            if (!ur) return 0;
            values = new float[3];
            GROW.put(entity, values);
        }
        values[2] = ur ? 1 : 0;
        // previous is shifted before the step so that urGrowth can blend the two values.
        values[1] = values[0];
        // Each tick moves at most 0.03 up or 0.04 down toward the target. Growing from 0 to 1
        // takes about 34 ticks, and shrinking back takes about 25.
        float grown = values[0] + Math.max(-0.04F, Math.min(0.03F, values[2] - values[0]));
        // method_18382 is called only on ticks where the scale moved. An entry that has settled at
        // 0 with target 0 is dropped, while one held at 1 stays in the map.
        if (grown != values[0]) {
            values[0] = grown;
            entity.method_18382();
        } else if (values[0] == 0 && values[2] == 0) {
            GROW.remove(entity);
        }
        return values[0];
    }

    // ======================================================================
    // COOLDOWNS, EQUIPMENT AND INPUT (server)
    // ======================================================================

    static boolean cooling(class_1309 entity, Body body, int index, long now) {
        // A deadline at or before now means the move is usable.
        if (now >= body.ready[index]) return false;
        if (entity instanceof class_3222 player) {
            // Remaining ticks are rounded up to whole seconds, so 45 ticks left shows "3s".
            // Creatures other than class_3222 are blocked without a message.
            player.method_7353(class_2561.method_43470(MOVES[index].title() + " recharging: "
                    + (int) Math.ceil((body.ready[index] - now) / 20.0) + "s"), true);
        }
        return true;
    }

    static void cool(class_1309 entity, Body body, int index, long now) {
        // since records the start of the use, and the Body is saved at once, so every use
        // persists.
        body.ready[index] = now + MOVES[index].cooldown();
        body.since[index] = now;
        save(entity, body);
    }

    static void act(Body body, int action, long now) {
        // seq grows on every start, so restarting the same action still differs from sentSeq and
        // forces a sync. struckThisAction resets for the new action.
        body.action = action;
        body.actionStart = now;
        body.seq++;
        body.struckThisAction = false;
    }

    static void say(class_1309 entity, String text) {
        if (entity instanceof class_3222 player) player.method_7353(class_2561.method_43470(text), true);
    }

    /** Whether an action may start right now (not acting, attacking, spectating, charging a leap or riding). */
    static boolean free(class_1309 entity, Body body, long now) {
        // Unlike busy(), this also blocks starts during a WendigoCombat attack, while spectating
        // or charging a HulkLeap, and whenever method_5765 is true.
        if (body.acting(now) || body.on(F_GRAPPLE | F_AIR | F_RAMPAGE | F_DOWN | F_HOLD)) return false;
        if (WendigoCombat.attacking(entity, now)) return false;
        if (entity instanceof class_1657 player && (player.method_7325() || HulkLeap.charging(player))) return false;
        return !entity.method_5765();
    }

    /** Whether a move is still running. */
    static boolean running(Body body, int index, long now) {
        // Case numbers are MOVES indices. Pounce runs while airborne in A_LEAP or during an
        // unfinished crouch or maul, and Tree Toppler while a tree is held or the uproot lasts.
        // Blood Scent, Rampage, Grapple and Ur run while their flag is set, and all other moves
        // return false.
        return switch (index) {
            case 4 -> body.on(F_AIR) && body.action == A_LEAP
                || body.acting(now) && (body.action == A_MAUL || body.action == A_CROUCH);
            case 5 -> body.on(F_SCENT);
            case 8 -> body.on(F_HOLD) || body.action == A_UPROOT && body.acting(now);
            case 9 -> body.on(F_RAMPAGE);
            case 10 -> body.on(F_GRAPPLE);
            case 12 -> body.on(F_UR);
            default -> false;
        };
    }

    /** Handles a press on a move slot. */
    static void press(class_1309 entity, Body body, int slot, long now) {
        int index = body.equipped[slot];
        // The skill-lock check applies only to class_3222 players.
        if (entity instanceof class_3222 player && Skills.locked(player, SkillTrees.WENDIGO, MOVES[index].id())) return;
        // Re-pressing these while running finishes them.
        if (index == 10 && body.on(F_GRAPPLE)) { WendigoSkills.grappleSlam(entity, body, now); return; }
        if (index == 8 && body.on(F_HOLD)) { WendigoSkills.hurl(entity, body, now); return; }
        if (index == 5 && body.on(F_SCENT)) { WendigoSkills.scentEnd(entity, body, now); return; }
        if (index == 9 && body.on(F_RAMPAGE)) { WendigoSkills.rampageEnd(entity, body, now, false); return; }
        if (running(body, index, now)) return;
        // cooling() comes before free(), so the recharge message shows even while the wendigo is
        // busy.
        if (cooling(entity, body, index, now)) return;
        if (!free(entity, body, now)) return;
        if (index == 12 && body.on(F_TIRED)) { say(entity, "Still exhausted"); return; }
        // The 99.5 threshold lets Hunger that rounds to 100 count as full. A value of 99.4 is
        // refused and reported as "99%".
        if (index == 12 && body.hunger < 99.5F) {
            say(entity, "Not enough Hunger: " + Math.round(body.hunger) + "%");
            return;
        }
        WendigoSkills.start(entity, body, index, now);
    }

    /** Equips a move in a slot; the Ur-Wendigo slot is fixed and a running grapple can't be swapped out. */
    static void pick(class_3222 player, int slot, int index) {
        // The slot == ULTIMATE test keeps Ur-Wendigo fixed. Slot 0 never matches any move, so it
        // never changes either.
        if (index < 0 || index >= MOVES.length || MOVES[index].slot() != slot || slot == ULTIMATE) return;
        if (Skills.locked(player, SkillTrees.WENDIGO, MOVES[index].id())) return;
        Body body = body(player);
        // Only a running Crushing Grapple (index 10) blocks a swap; other running moves may be
        // replaced.
        if (running(body, body.equipped[slot], player.method_37908().method_8510()) && body.equipped[slot] == 10) return;
        body.equipped[slot] = index;
        save(player, body);
    }

    /** Manual un-transformation. */
    public static void revert(class_3222 player) {
        if (!Wendigo.form(player)) return;
        Body body = body(player);
        long now = player.method_37908().method_8510();
        // A second press during the revert animation is ignored.
        if (body.action == A_REVERT && body.acting(now)) return;
        WendigoSkills.interrupt(player, body, now);
        body.flags &= F_TIRED;                // the un-form ends every persistent effect
        // tick() drops the form once A_REVERT has lasted LENGTH[A_REVERT], which is 30 ticks after
        // this call.
        act(body, A_REVERT, now);
        WendigoSkills.reverting(player, body, now);
        broadcast(player, body, now, true);
    }

    /** Called after the form changed. */
    static void transformed(class_3222 player, boolean now_is_wendigo) {
        Body body = body(player);
        long now = player.method_37908().method_8510();
        if (now_is_wendigo) {
            WendigoSkills.interrupt(player, body, now);
            body.flags &= F_TIRED;            // a fresh form starts with nothing running
            act(body, A_TRANSFORM, now);
            // formStart is set only when entering the form.
            body.formStart = now;
            WendigoSkills.transform(player, body, now);
        } else {
            WendigoSkills.interrupt(player, body, now);
            body.flags &= F_TIRED;
            body.action = A_NONE;
            // The revert effect is placed at an offset of (0, 1.0, 0) from the vector that
            // method_19538 returns.
            WendigoSkills.fx(player, FX_REVERT, player.method_19538().method_1031(0, 1.0, 0), 1, 0, 0, -1);
        }
        // Both branches force a sync, so trackers see the new action and the cleared flags at
        // once.
        broadcast(player, body, now, true);
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Only the END phase of class_3222 players is handled.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof class_3222 player)) return;
        boolean wendigo = player.method_5805() && !player.method_7325() && Wendigo.form(player);
        Body rested = peek(player);
        // growTick runs before the form check and uses peek, so a player who left the form still
        // shrinks back to 0. No Body is created for players who never transformed.
        growTick(player, wendigo && rested != null && rested.on(F_UR));
        if (!wendigo) {
            // shutdown clears active, so it runs only on the first tick after the player leaves
            // the form.
            if (rested != null && rested.active) shutdown(player);
            WendigoPassives.clear(player);
            return;
        }
        Body body = body(player);
        long now = player.method_37908().method_8510();
        // The revert animation has finished: drop the form.
        if (body.action == A_REVERT && now - body.actionStart >= LENGTH[A_REVERT]) {
            Wendigo.setForm(player, false);
            return;
        }
        // The first tick in form forces a full sync.
        if (!body.active) { body.active = true; broadcast(player, body, now, true); }
        WendigoPassives.tick(player, body, now);
        WendigoSkills.tick(player, body, now);
        // Changes are sent as soon as they happen, and the full state is resent every 10 ticks.
        broadcast(player, body, now, now % 10 == 0);
    }

    /** Cleans up everything one creature was doing (leaving the form, logout, dimension change). */
    static void shutdown(class_3222 player) {
        // Uses peek, so no state is created for a player who never had any. The final save
        // persists Hunger and cooldowns.
        Body body = peek(player);
        if (body == null) return;
        long now = player.method_37908().method_8510();
        WendigoSkills.interrupt(player, body, now);
        body.flags &= F_TIRED;
        body.action = A_NONE;
        body.active = false;
        broadcast(player, body, now, true);
        save(player, body);
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof class_3222 player) {
            shutdown(player);
            // Removing the entry makes the next login reload from saved data.
            BODIES.remove(player.method_5667());
        }
    }

    @SubscribeEvent
    public static void clone(PlayerEvent.Clone event) {
        // Carries the saved state over to the new player entity.
        Body body = BODIES.remove(event.getOriginal().method_5667());
        // Only what save() writes carries over. Because the old entry was removed, the new
        // entity's first body() call reloads it, while in-memory timers and flags start fresh.
        if (body != null && event.getEntity() instanceof class_3222 player) {
            save(player, body);
        }
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // The Body stays in BODIES; only the running moves and flags other than F_TIRED are
        // cleared.
        if (event.getEntity() instanceof class_3222 player) shutdown(player);
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        // Both maps are emptied, so a new server session reloads everything from saved data.
        BODIES.clear();
        GROW.clear();
    }

    // ======================================================================
    // SYNC
    // ======================================================================

    static int id(class_1309 entity) { return entity == null ? -1 : entity.method_5628(); }

    static void broadcast(class_1309 entity, Body body, long now, boolean periodic) {
        // A missing target maps to -1, which is why sentTarget starts at -2: the first call always
        // counts as changed.
        int target = id(body.target);
        int hungerInt = Math.round(body.hunger);
        // Hunger counts as changed only after moving 5 whole points. With sentHunger 40, a value
        // of 44.4 rounds to 44 and sends nothing, while 44.6 rounds to 45 and sends.
        boolean changed = body.flags != body.sentFlags || body.action != body.sentAction
            || body.seq != body.sentSeq || target != body.sentTarget || body.step != body.sentStep
            || Math.abs(hungerInt - body.sentHunger) >= 5;
        if (!changed && !periodic) return;
        body.sentFlags = body.flags;
        body.sentAction = body.action;
        body.sentSeq = body.seq;
        body.sentTarget = target;
        body.sentStep = body.step;
        body.sentHunger = hungerInt;
        // Elapsed action time is capped at 30000 ticks. Every sent field was recorded above, so
        // the next call compares against this packet.
        WendigoNet.NET.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity),
            new WendigoNet.Sync(entity.method_5628(), body.action,
                (int) Math.min(30000, now - body.actionStart), body.seq, body.flags,
                target, body.step, hungerInt));
    }

    /**
     * One creature's move state.
     */
    static final class Body {
        /**
         * equipped holds one MOVES index per slot, while ready and since are indexed by move.
         */
        final int[] equipped = new int[SLOTS];
        final long[] ready = new long[MOVES.length];
        final long[] since = new long[MOVES.length];

        int flags;
        int action;
        int seq;
        int step;
        int hits;
        int squeezes;
        /**
         * The sent values start at impossible values, so the first broadcast always sends.
         */
        int sentFlags = -1;
        int sentAction = -1;
        int sentSeq = -1;
        int sentTarget = -2;
        int sentStep = -1;
        int sentHunger = -1;

        /**
         * Starting times of -1000 put the last action, hit and hurt far in the past.
         */
        long actionStart = -1000;
        long lastHit = -1000;
        long lastHurt = -1000;
        long urUntil;
        long scentUntil;
        long tiredUntil;
        long reviveReady;
        long formStart = -1000;
        long airStart;
        long holdSince;

        float hunger;
        float healTo;
        boolean active;
        boolean airborne;
        boolean struckThisAction;

        class_1309 target;
        ThrownTree tree;

        final Map<Integer, Long> struck = new HashMap<>();

        class_243 dir = class_243.field_1353;
        class_243 anchor = class_243.field_1353;
        class_243 feast = null;
        final Set<Integer> victims = new HashSet<>();

        /**
         * A new Body equips the default move of every slot via first().
         */
        Body() { for (int slot = 0; slot < SLOTS; slot++) equipped[slot] = WendigoMoves.first(slot); }

        boolean on(int bit) { return (flags & bit) != 0; }

        /**
         * Example: with flags 5, set(F_GRAPPLE, false) leaves 1, and set(F_AIR, true) then gives
         * 9.
         */
        void set(int bit, boolean value) { flags = value ? flags | bit : flags & ~bit; }

        int age(long now) { return (int) (now - actionStart); }

        /**
         * Example: an A_RAKE started at 100 lasts 22 ticks, so acting(121) is true and acting(122)
         * is false. A_NONE never acts.
         */
        boolean acting(long now) { return action != A_NONE && now - actionStart < LENGTH[action]; }
    }
}

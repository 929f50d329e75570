/*
 * Runs the Red Hulk's skills: start, running and stop take an integer action id, and each skill
 * keeps its progress as tick stamps on the caller's RedHulkCore.Body. A value of -1, or a stamp
 * already in the past, means that stage is idle. tick is called once per game tick and moves every
 * active stage on by comparing its age against fixed tick offsets. crater and carve only queue
 * ordered block lists in st.craters, and craterTick digs them out over the following ticks. Damage
 * goes through hit or sets moveHit around its own damage call, so anything running inside that
 * call can tell skill damage from an ordinary blow.
 */
package com.talvevik.redhulk;

import com.talvevik.Army;
import com.talvevik.HulkGestures;
import com.talvevik.HulkLife;
import com.talvevik.TalveVik;
import com.talvevik.abom.Abom;
import com.talvevik.abomination.Abomination;
import com.talvevik.absorb.Absorb;
import com.talvevik.juggernaut.Juggernaut;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1510;
import net.minecraft.class_1511;
import net.minecraft.class_1528;
import net.minecraft.class_1657;
import net.minecraft.class_1675;
import net.minecraft.class_1676;
import net.minecraft.class_1799;
import net.minecraft.class_1928;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_2404;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_3922;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_4770;
import net.minecraft.class_5134;
import net.minecraft.class_5712;
import net.minecraft.class_5819;
import net.minecraft.class_7260;
import net.minecraft.class_7924;
import net.minecraft.class_8103;
import net.minecraft.class_8111;

/**
 * Holds only static members, so all per-entity state lives in RedHulkCore.Body; the two mutable
 * static fields below are shared by every entity that uses these skills.
 */
public final class RedSkills {

    /**
     * True only for the length of a skill's own damage call (hit, the sear burns, siphon pulses
     * and grab squeezes), so code that runs inside that call can read it; it is static, so one
     * flag serves every user.
     */
    static boolean moveHit;
    /** Tick of the last hammer slam; landing skips its own ring right after one. */
    static long lastSmash = -100;

    /**
     * Ticks between starting the beam and its first possible strike; beam adds this to the move
     * limit, so the firing window itself lasts the full limit.
     */
    public static final int BEAM_WINDUP = 8;

    /**
     * Used both as the radius of the siphon drain and as the growth of the box that is searched
     * for crystals.
     */
    static final double SIPHON_RADIUS = 9.5;
    /**
     * Length of the storm that charged starts; stormTick strikes once for every 20 of these ticks.
     */
    static final int STORM_TICKS = 300;
    /**
     * Cosmic time counts from the opening burst, not from ignite, so the whole ride lasts 12 + 400
     * ticks.
     */
    static final int COSMIC_TICKS = 400;
    static final int GRAB_LIFT = 8, GRAB_ROB = 40, GRAB_SLAM = 46, GRAB_END = 54;

    private RedSkills() {}

    // ---- crater engine ----------------------------------------------------

    static void crater(class_1309 self, RedHulkCore.Body st, class_243 at, float radius, long now) {
        // Queues a bowl of blocks around at; nothing is broken here. The shape is an ellipsoid
        // with horizontal radius radius, a shallower downward depth of 0.62 * radius and a full
        // radius upward, so things standing in the blast are cleared too.
        class_3218 level = RedHulkCore.lvl(self);
        // With building disallowed nothing is queued and no sound plays.
        if (!RedHulkCore.build(self)) return;
        class_2338 c = class_2338.method_49638(at);
        // Integer bound of the scan cube; radius 6.0 gives r = 6 and depth 3.72, so y runs from -4
        // to 6.
        int r = (int) Math.ceil(radius);
        float depth = radius * 0.62f;
        // Big craters also take harder material.
        float hardness = radius >= 8 ? 50f : 6f;
        class_5819 crackR = self.method_6051();
        List<class_2338> list = new ArrayList<>();
        // The y loop starts at the ceiling of depth, so the floor sits shallower than the sides
        // reach.
        for (int x = -r; x <= r; x++) for (int z = -r; z <= r; z++) for (int y = -(int) Math.ceil(depth); y <= r; y++) {
            // Normalised ellipsoid distance: inside when at most 1. For radius 6 (depth 3.72), the
            // cell (3, -2, 3) gives 18/36 + 4/13.84 ≈ 0.79, so it lies inside but in the rim band.
            double norm = (x * x + z * z) / (double) (radius * radius)
                    + (y < 0 ? (y * y) / (double) (depth * depth) : (y * y) / (double) (radius * radius));
            if (norm > 1.0d) continue;
            // Irregular rim: the crater bites into the ground unevenly instead of a perfect bowl.
            if (norm > 0.78d && crackR.method_43057() < 0.45f) continue;
            class_2338 p = c.method_10069(x, y, z);
            class_2680 s = level.method_8320(p);
            // Air, fluid blocks still holding fluid, and blocks with a block entity are left
            // alone.
            if (s.method_26215() || (!s.method_26227().method_15769() && s.method_26204() instanceof class_2404)
                    || s.method_31709()) continue;
            float d = s.method_26214(level, p);
            // Negative hardness marks unbreakable blocks; anything harder than the cap is skipped
            // as well.
            if (d < 0 || d > hardness) continue;
            list.add(p.method_10062());
        }
        // Sorting by squared distance from the centre lets craterTick stop at the first block
        // beyond its reach and still dig strictly outward.
        list.sort(Comparator.comparingDouble(p -> p.method_10262(c)));
        // An empty list queues nothing and plays no sound.
        if (list.isEmpty()) return;
        // Big craters dig 2.2 blocks per tick and smaller ones 1.7; the int[] holds the cursor
        // because a record's components cannot be reassigned.
        st.craters.add(new Crater(class_243.method_24953(c), list, now, radius >= 8 ? 2.2f : 1.7f, new int[]{0}));
        level.method_8396(null, c, TalveVik.STOMP_CRUMBLE.get(), class_3419.field_15248, 2.5f, 0.7f);
    }

    /**
     * Advances every queued crater and tunnel. A crater's reach grows from 1.5 blocks at (now -
     * start) * speed, so with speed 1.7 it is 18.5 blocks after 10 ticks, and every listed block
     * inside the reach is removed.
     */
    static void craterTick(class_1309 self, RedHulkCore.Body st, long now) {
        class_3218 level = RedHulkCore.lvl(self);
        var it = st.craters.iterator();
        while (it.hasNext()) {
            Crater k = it.next();
            double reach = (now - k.start()) * k.speed() + 1.5d;
            int broken = 0;
            // At most 220 blocks are actually removed per crater per tick; skipped positions still
            // move the cursor but do not count toward that cap.
            while (k.index()[0] < k.blocks().size() && broken < 220) {
                class_2338 p = k.blocks().get(k.index()[0]);
                // The list is sorted by distance, so the first block past the reach means every
                // later one is past it too.
                if (Math.sqrt(p.method_19770(k.center())) > reach) break;
                // The cursor moves before the checks, so a block skipped for protection or being
                // air is never retried.
                k.index()[0]++;
                class_2680 s = level.method_8320(p);
                if (s.method_26215() || s.method_31709()) continue;
                if (!RedHulkCore.interact(level, self, p) || RedHulkCore.guarded(level, p, self)) continue;
                if (!RedHulkCore.breakable(level, self, p)) continue;
                // Only some blocks drop loot, fewer on big craters.
                if ((k.index()[0] % (k.blocks().size() > 900 ? 18 : 7)) == 0)
                    class_2248.method_9511(s, level, p, null, self, class_1799.field_8037);
                // Debris fx for every fourth block, capped.
                if (k.index()[0] % 4 == 0 && k.index()[0] < 560) RedHulkCore.fx(level, 7, self,
                        class_243.method_24953(p), 0, 0, 0, RedHulkCore.stateId(s));
                // The block is removed without drops (those were handled above), followed by a
                // game event at its position.
                level.method_8650(p, false);
                level.method_33596(self, class_5712.field_28165, p);
                broken++;
            }
            // Once the cursor has passed the end, the floor is scorched and the entry removed
            // through the iterator, so the loop over st.craters can go on.
            if (k.index()[0] >= k.blocks().size()) {
                scorchFloor(self, k);
                it.remove();
            }
        }
    }

    /** Once a crater is dug out, part of its exposed floor is turned into scorched blocks. */
    static void scorchFloor(class_1309 self, Crater k) {
        // Works over every position the crater listed, including ones skipped while digging; only
        // those that are now air count as cleared.
        class_3218 level = RedHulkCore.lvl(self);
        class_5819 r = self.method_6051();
        HashSet<Long> floor = new HashSet<>();
        for (class_2338 rim : k.blocks()) {
            class_2338 beneath = rim.method_10074();
            // The packed long of the block below deduplicates, so each floor cell is considered
            // once even if listed twice.
            if (!floor.add(beneath.method_10063())) continue;
            class_2680 s = level.method_8320(beneath);
            // If the cell below was itself cleared it is air and skipped, so only the exposed
            // bottom layer is changed.
            if (s.method_26215() || s.method_31709()) continue;
            if (!level.method_8320(rim).method_26215()) continue; // the cell above was not cleared
            if (!RedHulkCore.interact(level, self, beneath)) continue;
            float d = s.method_26214(level, beneath);
            // Only blocks of hardness 0 to 6 can be scorched, whatever hardness cap the crater
            // used.
            if (d < 0 || d > 6f) continue;
            float roll = r.method_43057();
            // The permission check is only needed for rolls under 0.55, the ones that will change
            // a block; higher rolls leave it untouched.
            if (roll < 0.55f && !permitted(self, beneath)) continue;
            // Rolls split as 28%, 17% and 10% across three replacement blocks, so about 55% of
            // exposed floor changes and 45% stays; flag 3 updates neighbours and clients.
            if (roll < 0.28f) level.method_8652(beneath, class_2246.field_10092.method_9564(), 3);
            else if (roll < 0.45f) level.method_8652(beneath, class_2246.field_23869.method_9564(), 3);
            else if (roll < 0.55f) level.method_8652(beneath, class_2246.field_22091.method_9564(), 3);
        }
    }

    // ---- action controller --------------------------------------------

    static boolean running(RedHulkCore.Body st, int a, long now) {
        // Only the five timed actions report running: ids 4, 7, 8, 10 and 12 map to beam, guard,
        // siphon, redirect and meltdown. Every other id is a fire-and-forget start and always
        // reads as not running.
        return switch (a) {
            case 4 -> now < st.beamUntil;
            case 7 -> now < st.guardUntil;
            case 8 -> now < st.siphonUntil;
            case 10 -> now < st.redirectUntil;
            case 12 -> now < st.meltdownUntil;
            default -> false;
        };
    }

    static boolean start(class_1309 s, RedHulkCore.Body st, int a, long now) {
        // Dispatches an action id to its start method; false means the skill refused to begin (not
        // grounded, no target, too little heat or energy) and has already told the player why.
        return switch (a) {
            case 0 -> windup(s, st, now);
            case 1 -> rush(s, st, now);
            case 2 -> hammer(s, st, now);
            case 3 -> pound(s, st, now);
            case 4 -> beam(s, st, now);
            case 5 -> burst(s, st, now);
            case 6 -> sear(s, st, now);
            case 7 -> guard(s, st, now);
            case 8 -> siphon(s, st, now);
            case 9 -> grab(s, st, now);
            case 10 -> redirect(s, st, now);
            case 11 -> overflow(s, st, now);
            case 12 -> meltdown(s, st, now);
            default -> false;
        };
    }

    static void stop(class_1309 s, RedHulkCore.Body st, int a, long now) {
        // Ending beam or guard by setting its deadline to now makes tick see the deadline as
        // passed; for guard that fires release on the next tick, so stopping a guard still lets
        // out the stored pressure.
        switch (a) {
            case 4 -> st.beamUntil = now;
            case 7 -> st.guardUntil = now;
            case 8 -> endSiphon(s, st, now);
            // An already-caught shot still fires.
            case 10 -> { if (st.redirectAt < 0) endRedirect(s, st, now); }
            // Meltdown can only be cut short once more than 40 ticks have passed since it began.
            // With a limit of 400 started at tick 0, stopping at tick 30 (370 left) does nothing,
            // while at tick 50 (350 left, under 360) it ends at tick 52.
            case 12 -> { if (st.meltdownUntil - now < RedHulkCore.MOVES[12].limit() - 40) st.meltdownUntil = now + 2; }
            default -> {}
        }
        RedHulkCore.sync(s, st, now, true);
    }

    /**
     * Cancels every skill stage without its finishing effects; stormUntil and meltdownUntil are
     * not touched, so storm and meltdown outlive an interrupt.
     */
    static void interrupt(class_1309 s, RedHulkCore.Body st, long now) {
        st.windupStart = -1; st.thunderAt = -1; st.rushUntil = Math.min(st.rushUntil, now);
        // endPound and endSear run before their stamps are cleared because they need the target id
        // to give a frozen mob its AI back.
        st.hammerStart = -1; endPound(s, st, false); st.beamUntil = Math.min(st.beamUntil, now);
        // Setting guardUntil to 0 rather than now keeps tick's release check (guardUntil > 0) from
        // firing, and the stored pressure is thrown away instead of released.
        endSear(s, st, false); st.searStart = -1; st.guardUntil = 0; st.stored = 0; st.burstAt = -1;
        // Siphon is cut off here without endSiphon, so its closing gesture, effect and sounds do
        // not play.
        if (st.siphonStart >= 0) { st.siphonStart = -1; st.siphonUntil = Math.min(st.siphonUntil, now); }
        st.stormAt = -1; st.overflowAt = -1; st.dischargeAt = -1;
        endGrab(s, st, now, false);
        // Clearing redirectAt drops a queued shot; the window is pulled back to now so tick can
        // close it.
        st.redirectUntil = Math.min(st.redirectUntil, now); st.redirectAt = -1; st.overload = false;
        endCosmic(s, st, now, false); // also takes back cosmic flight
    }

    // ---- shared helpers ---------------------------------------------------

    /** Skill damage: flags moveHit while hurting and clears the hurt cooldown first. */
    static void hit(class_1309 s, class_1309 t, float amount, boolean distance) {
        // Only this call is wrapped in moveHit, so code hooked into the damage sees the flag.
        moveHit = true;
        // Zeroing this counter first lets back-to-back skill hits land even while the target would
        // normally still be shielded from repeated damage.
        t.field_6008 = 0;
        // distance picks a damage source built from the attacker's own damage-source factory with
        // it as both source and attacker; otherwise RedHulkCore.attack(s) supplies the source.
        t.method_5643(distance ? s.method_48923().method_48819(s, s) : RedHulkCore.attack(s), amount);
        moveHit = false;
    }

    static void push(class_1309 t, class_243 v) {
        // The push is scaled by knockback resistance but never below a quarter: resistance 0 gives
        // full force, 0.5 gives 0.65 and 1.0 gives 0.3, with the 0.25 floor only reached above
        // about 1.07.
        double resist = Math.max(0.25d, 1.0d - t.method_26825(class_5134.field_23718) * 0.7d);
        // The push is added to the current velocity on all three axes, so a target already flying
        // away keeps its speed.
        t.method_18799(t.method_18798().method_1031(v.field_1352 * resist, v.field_1351 * resist, v.field_1350 * resist));
        // Flagging the velocity as changed makes the new motion reach the client.
        t.field_6037 = true;
    }

    static class_243 flat(class_243 v) {
        class_243 h = new class_243(v.field_1352, 0, v.field_1350);
        // A vector with almost no horizontal part (squared length under 1e-6) falls back to +Z, so
        // callers never normalise a zero vector into NaN.
        return h.method_1027() < 1.0e-6 ? new class_243(0, 0, 1) : h.method_1029();
    }

    static class_243 yawDir(float yaw) {
        // Converts yaw in degrees to a horizontal unit vector: yaw 0 faces (0, 0, 1) and yaw 90
        // faces (-1, 0, 0).
        float rad = yaw * 0.017453292f;
        return new class_243(-class_3532.method_15374(rad), 0, class_3532.method_15362(rad));
    }

    static class_2680 ground(class_3218 l, class_243 at) {
        // Starts 0.2 below the feet and checks at most three blocks downward, returning the first
        // non-air state.
        class_2338 p = class_2338.method_49637(at.field_1352, at.field_1351 - 0.2, at.field_1350);
        for (int i = 0; i < 3; i++) {
            class_2680 s = l.method_8320(p);
            if (!s.method_26215()) return s;
            p = p.method_10074();
        }
        // In mid-air the fallback block state still gives the effects a ground id to work with.
        return class_2246.field_10566.method_9564();
    }

    /** Nearest living target in a forward cone — skill auto-aim. */
    static class_1309 pick(class_1309 s, double range, double minDot) {
        // Range is measured from the eye to the target's mid-height, and minDot 0.5 means within
        // 60 degrees of the look direction.
        class_243 eye = s.method_33571();
        class_243 look = s.method_5720();
        class_1309 best = null;
        double bestScore = Double.MAX_VALUE;
        for (class_1309 t : s.method_37908().method_8390(class_1309.class, s.method_5829().method_1014(range),
                t -> !RedHulkCore.spared(s, t))) {
            class_243 to = t.method_19538().method_1031(0, t.method_17682() * 0.5d, 0).method_1020(eye);
            double dist = to.method_1033();
            // Adding the target's width lets wide bodies at the edge of range still count.
            if (dist > range + t.method_17681()) continue;
            double dot = to.method_1029().method_1026(look);
            // Targets outside the cone or out of line of sight are ignored.
            if (dot < minDot || !s.method_6057(t)) continue;
            // dist * (2 - dot) favours aim over nearness: 3 blocks dead ahead scores 3.0, while
            // 2.5 blocks at dot 0.5 scores 3.75 and loses.
            double score = dist * (2.0d - dot); // closer to the crosshair scores better
            if (score < bestScore) { bestScore = score; best = t; }
        }
        return best;
    }

    /** Weak, non-liquid blocks without a block entity. */
    static boolean soft(class_1309 s, class_2338 p, class_2680 b) {
        // Air and fluid blocks never count as soft, so rushes and rams never drain lakes.
        if (b.method_26215() || b.method_26204() instanceof class_2404) return false;
        float h = b.method_26214(s.method_37908(), p);
        // Hardness 0 to 2 inclusive, so unbreakable blocks (negative hardness) are excluded.
        return h >= 0 && h <= 2.0f && !b.method_31709();
    }

    static boolean permitted(class_1309 s, class_2338 p) {
        // Breakability in the entity's own level, used as the permission check for floor scorching
        // and lava drinking.
        return RedHulkCore.breakable(RedHulkCore.lvl(s), s, p);
    }

    /** Breaks a soft block in his way; only about a third of positions drop items. */
    static boolean breakBlock(class_1309 s, class_2338 p, int n) {
        // Returns whether the block was broken, so callers can count breaks and limit their
        // effects.
        class_3218 l = RedHulkCore.lvl(s);
        class_2680 b = l.method_8320(p);
        if (!soft(s, p, b)) return false;
        // Building must be allowed, the entity must be able to interact there, and the position
        // must not be guarded; a false here lets rushTick treat the block as a wall.
        if (!RedHulkCore.build(s) || !RedHulkCore.interact(l, s, p) || RedHulkCore.guarded(l, p, s)) return false;
        if (!RedHulkCore.breakable(l, s, p)) return false;
        // n is the caller's break count so far, so only its first six breaks show debris effects.
        if (n < 6) RedHulkCore.fx(l, 7, s, class_243.method_24953(p), 0, 0, 0, RedHulkCore.stateId(b));
        // Whether a block drops is fixed by its coordinates: floorMod(31x + 7y + 13z, 3) == 0. (3,
        // 0, 0) gives 93, which drops, while (1, 0, 0) gives 31, which does not.
        l.method_8651(p, Math.floorMod(p.method_10263() * 31 + p.method_10264() * 7 + p.method_10260() * 13, 3) == 0, s);
        return true;
    }

    /**
     * Steps every active stage once per tick; each branch keys off its own stamp, so several
     * skills' stages can advance in the same tick.
     */
    static void tick(class_1309 s, RedHulkCore.Body st, long now) {
        RedHulkCore.lvl(s);
        if (st.windupStart >= 0) {
            // Holding the wind-up adds 0.3 heat every tick; reaching the move limit releases the
            // thunder on its own.
            RedHulkCore.addHeat(st, now, 0.3f);
            if (now - st.windupStart >= RedHulkCore.MOVES[0].limit()) releaseThunder(s, st, now);
        }
        // The thunder lands three ticks after release, and thunderAt is cleared first so it
        // strikes only once.
        if (st.thunderAt >= 0 && now >= st.thunderAt) { st.thunderAt = -1; thunder(s, st, now); }
        if (now < st.rushUntil) rushTick(s, st, now);
        if (st.hammerStart >= 0) hammerTick(s, st, now);
        if (st.poundStart >= 0) poundTick(s, st, now);
        if (now < st.beamUntil) beamTick(s, st, now);
        if (st.burstAt >= 0 && now >= st.burstAt) { st.burstAt = -1; burstImpact(s, st, now); }
        if (st.searStart >= 0) searTick(s, st, now);
        // A guard whose time ran out releases its stored pressure; stop and interrupt differ here
        // because interrupt sets guardUntil to 0.
        if (st.guardUntil > 0 && now >= st.guardUntil) { st.guardUntil = 0; release(s, st, now); }
        if (st.siphonStart >= 0) {
            // The siphon drains while inside its window and closes through endSiphon on the first
            // tick past it.
            if (now < st.siphonUntil) siphonTick(s, st, now); else endSiphon(s, st, now);
        }
        if (now < st.stormUntil) stormTick(s, st, now);
        if (st.cosmicStart >= 0) cosmicTick(s, st, now);
        if (st.grabStart >= 0) grabTick(s, st, now);
        // A queued shot fires when due; with nothing queued, a lapsed window is closed, and the
        // redirectUntil > 0 test keeps that from repeating after it is reset to 0.
        if (st.redirectAt >= 0 && now >= st.redirectAt) fireRedirect(s, st, now);
        else if (st.redirectAt < 0 && st.redirectUntil > 0 && now >= st.redirectUntil) endRedirect(s, st, now);
        if (st.overflowAt >= 0 && now >= st.overflowAt) overflowFire(s, st, now);
        // During meltdown the ground under the feet melts every 10 ticks, but only while standing
        // on it.
        if (now < st.meltdownUntil && now % 10 == 0 && s.method_24828()) RedHulkCore.melt(s, s.method_19538(), 2, true);
    }

    // ---- rippling thunder -------------------------------------------------

    static boolean windup(class_1309 s, RedHulkCore.Body st, long now) {
        // Begins the charge; releaseThunder measures the charge from this stamp.
        st.windupStart = now;
        RedHulkCore.addHeat(st, now, 2);
        HulkGestures.play(s, 34, 1.0f, 60);
        s.method_37908().method_8396(null, s.method_24515(), TalveVik.STOMP_WINDUP.get(), class_3419.field_15248, 0.9f, 0.75f);
        s.method_37908().method_8396(null, s.method_24515(), class_3417.field_14734, class_3419.field_15248, 0.8f, 0.6f);
        RedHulkCore.sync(s, st, now, true);
        return true;
    }

    static void releaseThunder(class_1309 s, RedHulkCore.Body st, long now) {
        // Charge is the held time over 30 ticks, clamped to 0.2 to 1: 15 ticks gives 0.5, 3 ticks
        // gives the 0.2 floor, and 30 or more gives full charge.
        float charge = class_3532.method_15363((now - st.windupStart) / 30.0f, 0.20f, 1.0f);
        st.windupStart = -1;
        st.thunderCharge = charge;
        // Yaw and pitch are captured now, so the strike three ticks later goes where he aimed at
        // release even if he turns.
        st.thunderAt = now + 3;
        st.thunderYaw = s.method_36454();
        st.thunderPitch = class_3532.method_15363(s.method_36455(), -40, 40); // aimed pitch, limited to ±40°
        RedHulkCore.act(st, 1, now);
        HulkGestures.play(s, 35, charge, 22);
        s.method_37908().method_8396(null, s.method_24515(), class_3417.field_14706, class_3419.field_15248, 1.2f, 0.5f);
        // The cooldown starts at release, not at the end of the strike.
        RedHulkCore.cool(s, st, 0, now);
        RedHulkCore.sync(s, st, now, true);
    }

    /**
     * Strikes a lane along the stored aim. With charge 0.5, reach is 5.4 blocks, the lane
     * half-width 1.6 and the damage 23 times RedHulkCore.power.
     */
    static void thunder(class_1309 s, RedHulkCore.Body st, long now) {
        class_3218 level = RedHulkCore.lvl(s);
        class_243 aim = class_243.method_1030(st.thunderPitch, st.thunderYaw);
        // The lane starts 0.75 below the eye, roughly chest height.
        class_243 origin = s.method_33571().method_1031(0, -0.75d, 0);
        float charge = st.thunderCharge;
        double reach = 4.6d + 1.6d * charge;
        float base = (12.0f + 22.0f * charge) * RedHulkCore.power(st, now);
        int struck = 0;
        // The searched box is the entity's own box stretched along the aim by reach + 9 and grown
        // by 2.5, wide enough for the full-charge long lane.
        for (class_1309 t : level.method_8390(class_1309.class,
                s.method_5829().method_18804(aim.method_1021(reach + 9.0d)).method_1014(2.5d),
                t -> !RedHulkCore.spared(s, t))) {
            class_243 mid = t.method_19538().method_1031(0, t.method_17682() * 0.5d, 0);
            // along is how far the target's middle lies down the aim line; lane is its sideways
            // distance from that line minus half its width, measured at along clamped to 0.
            double along = mid.method_1020(origin).method_1026(aim);
            double lane = mid.method_1020(origin.method_1019(aim.method_1021(Math.max(0, along)))).method_1033()
                    - t.method_17681() * 0.5d;
            // Targets more than half a block behind the origin, or out of sight, are skipped.
            if (along < -0.5d || !s.method_6057(t)) continue;
            if (along <= reach + t.method_17681() && lane <= 1.3d + charge * 0.6d) {
                hit(s, t, base, false);
                push(t, flat(aim).method_1021(1.2d + 2.6d * charge).method_1031(0, 0.45d + 0.35d * charge, 0));
                // Fire lasts 3 + 5 * charge seconds, truncated: 5 at charge 0.5 and 8 at full.
                t.method_5639(3 + (int) (5 * charge));
                struck++;
            } else if (charge >= 0.95f && along <= reach + 9.0d && lane <= 1.8d) {
                // Full charge only: a weaker hit reaches much further down a wider lane.
                hit(s, t, base * 0.45f, false);
                push(t, flat(aim).method_1021(1.5d).method_1031(0, 0.4d, 0));
                t.method_5639(3);
                struck++;
            }
        }
        RedHulkCore.fx(level, 3, s, origin.method_1019(aim.method_1021(2.2d)), st.thunderYaw, st.thunderPitch,
                charge, struck);
        level.method_8396(null, s.method_24515(), TalveVik.PUNCH_IMPACT.get(), class_3419.field_15248,
                1.2f + charge * 0.6f, 0.85f - charge * 0.15f);
        if (charge > 0.6f) level.method_8396(null, s.method_24515(), class_3417.field_14865,
                class_3419.field_15248, 0.5f + charge * 0.5f, 1.5f);
        level.method_8396(null, s.method_24515(), class_3417.field_15152, class_3419.field_15248,
                0.4f + charge * 0.5f, 1.2f);
        // Heat grows with charge (6 at full), whether or not anything was hit.
        RedHulkCore.addHeat(st, now, 6.0f * charge);
        // Only a strike that hit something counts as combat.
        if (struck > 0) st.lastCombat = now;
    }

    // ---- rush: charge, and tear through what stands in the way

    static boolean rush(class_1309 s, RedHulkCore.Body st, long now) {
        // The direction is fixed and horizontal for the whole rush; turning mid-rush does not
        // steer it.
        st.rushDir = flat(s.method_5720());
        st.rushUntil = now + 26;
        // Clearing the hit set lets each rush hit every body once again.
        st.rushHit.clear();
        RedHulkCore.act(st, 2, now);
        RedHulkCore.addHeat(st, now, 4);
        HulkGestures.play(s, 38, 1.0f, 28);
        s.method_37908().method_8396(null, s.method_24515(), class_3417.field_14733, class_3419.field_15248, 1.1f, 0.75f);
        s.method_37908().method_8396(null, s.method_24515(), TalveVik.STOMP_IMPACT.get(), class_3419.field_15248, 0.8f, 0.8f);
        RedHulkCore.sync(s, st, now, true);
        return true;
    }

    static void rushTick(class_1309 s, RedHulkCore.Body st, long now) {
        // The wind-up is measured from st.actionStart, not from a rush-specific stamp.
        long age = now - st.actionStart;
        if (age < 6) return; // wind-up before the charge connects
        class_3218 level = RedHulkCore.lvl(s);
        class_243 dir = st.rushDir;
        // Damage grows with heat: at heat 50 it is 15 times RedHulkCore.power.
        float base = (10.0f + st.heat * 0.1f) * RedHulkCore.power(st, now);
        // Each body in the lane is hit once per rush.
        for (class_1309 t : level.method_8390(class_1309.class,
                s.method_5829().method_1014(0.9d).method_18804(dir.method_1021(1.2d)), t -> !RedHulkCore.spared(s, t))) {
            // The set holds entity ids, so a body still in the lane on later ticks is not hit
            // again.
            if (!st.rushHit.add(t.method_5628())) continue;
            hit(s, t, base, false);
            push(t, dir.method_1021(2.2d).method_1031(0, 0.55d, 0));
            // Fire only when heat is at least 30 or during meltdown.
            if (st.heat >= 30 || now < st.meltdownUntil) t.method_5639(4);
            // Each body struck adds 2 heat.
            RedHulkCore.addHeat(st, now, 2);
            st.lastCombat = now;
            RedHulkCore.fx(level, 5, s, t.method_19538().method_1031(0, t.method_17682() * 0.5d, 0),
                    st.heat, (float) Math.atan2(dir.field_1350, dir.field_1352), 0, 0);
            level.method_8396(null, t.method_24515(), TalveVik.PUNCH_IMPACT.get(), class_3419.field_15248, 1.1f, 0.8f);
        }
        // Break soft blocks just ahead at body height.
        class_243 side = new class_243(-dir.field_1350, 0, dir.field_1352);
        class_243 ahead = s.method_19538().method_1019(dir.method_1021(1.1d));
        int broke = 0;
        boolean wall = false;
        // A 3 by 4 grid 1.1 blocks ahead: columns at -0.9, 0 and 0.9 sideways and heights 0.2 to
        // 3.2 above the feet, with at most 10 breaks per tick.
        for (int i = -1; i <= 1 && broke < 10; i++) for (int j = 0; j <= 3 && broke < 10; j++) {
            class_2338 p = class_2338.method_49638(ahead.method_1019(side.method_1021(i * 0.9d)).method_1031(0, j + 0.2d, 0));
            class_2680 b = level.method_8320(p);
            // Blocks with no collision shape, such as plants, neither stop the rush nor get
            // broken.
            if (b.method_26215() || b.method_26220(level, p).method_1110()) continue;
            if (breakBlock(s, p, broke)) broke++;
            else if (j >= 1 && i == 0) wall = true;
        }
        if (broke > 0) level.method_8396(null, class_2338.method_49638(ahead), class_3417.field_15152, class_3419.field_15248, 0.5f, 1.4f);
        // Walls are ignored until age 8, so starting the rush against a block still gets a little
        // way.
        if (wall && age > 8) {
            // An unbreakable block above foot height straight ahead ends the rush.
            RedHulkCore.fx(level, 6, s, ahead.method_1031(0, 1.6d, 0), st.heat,
                    (float) Math.atan2(dir.field_1350, dir.field_1352), 0, RedHulkCore.stateId(level.method_8320(
                            class_2338.method_49638(ahead.method_1031(0, 1.6d, 0)))));
            level.method_8396(null, s.method_24515(), TalveVik.SEISMIC_IMPACT.get(), class_3419.field_15248, 1.0f, 1.1f);
            st.rushUntil = now;
            // Action 0 clears the rush action on the body.
            RedHulkCore.act(st, 0, now);
            RedHulkCore.sync(s, st, now, true);
        }
    }

    // ---- ground hammer: leap, slam, shockwave ---------------------------

    static boolean hammer(class_1309 s, RedHulkCore.Body st, long now) {
        // The leap has to start from the ground.
        if (!s.method_24828()) {
            RedHulkCore.say(s, "Plant your feet first.", class_124.field_1080);
            return false;
        }
        st.hammerStart = now;
        RedHulkCore.act(st, 3, now);
        RedHulkCore.addHeat(st, now, 4);
        HulkGestures.play(s, 36, 1.0f, 70);
        s.method_37908().method_8396(null, s.method_24515(), TalveVik.STOMP_WINDUP.get(), class_3419.field_15248, 1.0f, 0.7f);
        RedHulkCore.sync(s, st, now, true);
        return true;
    }

    static void hammerTick(class_1309 s, RedHulkCore.Body st, long now) {
        // Age counts from the start; the slam fires on the first grounded tick from age 11 on.
        long age = now - st.hammerStart;
        class_3218 level = RedHulkCore.lvl(s);
        // Age 7 is the push-off, with ground debris and a stomp sound.
        if (age == 7) {
            RedHulkCore.fx(level, 26, s, s.method_19538(), 0.5f, 0, 0, RedHulkCore.stateId(ground(level, s.method_19538())));
            level.method_8396(null, s.method_24515(), TalveVik.STOMP_IMPACT.get(), class_3419.field_15248, 1.0f, 0.9f);
        }
        // A leap that has not landed within 90 ticks is dropped with no slam.
        if (age > 90) {
            st.hammerStart = -1;
            RedHulkCore.sync(s, st, now, true);
            return;
        }
        // Before age 11 he is still on the ground from the push-off, so being grounded does not
        // count as landing yet.
        if (age < 11 || !s.method_24828()) return;
        st.hammerStart = -1;
        lastSmash = now; // landing skips its own ring right after this
        HulkGestures.play(s, 37, 1.0f, 24);
        class_243 c = s.method_19538();
        boolean hot = now < st.meltdownUntil;
        // Radius 5 plus 0.02 per heat, plus 2 in meltdown: heat 50 gives 6, or 8 in meltdown.
        float radius = 5.0f + st.heat * 0.02f + (hot ? 2 : 0);
        float base = (14.0f + st.heat * 0.12f) * RedHulkCore.power(st, now);
        for (class_1309 t : RedHulkCore.around(s, c.method_1031(0, 0.5d, 0), radius)) {
            // Falloff is 1 - distance / (radius + 2), so at radius 6 a target 4 blocks away gets
            // 0.5.
            float falloff = (float) Math.max(0, 1.0d - t.method_19538().method_1022(c) / (radius + 2.0f));
            // Every target in range takes at least 4 damage, even at the edge.
            hit(s, t, Math.max(4.0f, base * falloff), false);
            push(t, flat(t.method_19538().method_1020(c)).method_1021(0.3d + 0.9d * falloff)
                    .method_1031(0, 0.55d + 0.45d * falloff, 0));
            t.method_5639(5);
            st.lastCombat = now;
        }
        RedHulkCore.melt(s, c, 3, hot);
        RedHulkCore.fx(level, 4, s, c, radius, st.heat, hot ? 1 : 0, RedHulkCore.stateId(ground(level, c)));
        level.method_8396(null, s.method_24515(), TalveVik.SEISMIC_IMPACT.get(), class_3419.field_15248, 1.8f, 0.75f);
        level.method_8396(null, s.method_24515(), Army.BOOM.get(), class_3419.field_15248, 1.4f, 0.8f);
        level.method_8396(null, s.method_24515(), class_3417.field_15152, class_3419.field_15248, 0.8f, 0.6f);
        RedHulkCore.addHeat(st, now, 6);
        RedHulkCore.sync(s, st, now, true);
    }

    // ---- ground pound: grab, slam, beat -----------------------------

    static boolean pound(class_1309 s, RedHulkCore.Body st, long now) {
        // A grab target must be within 4.6 blocks, inside a 60 degree cone and no taller than 4.4
        // blocks.
        class_1309 t = pick(s, 4.6d, 0.5d);
        if (t == null || t.method_17682() > 4.4f) {
            RedHulkCore.say(s, "Nobody close enough to grab.", class_124.field_1080);
            return false;
        }
        st.poundTarget = t.method_5628();
        st.poundStart = now;
        st.poundYaw = s.method_36454();
        st.poundLevel = RedHulkCore.lvl(s);
        // AI is disabled only if the mob had it on, and the flag remembers this so endPound does
        // not re-enable AI that was off before.
        st.poundNoAi = t instanceof class_1308 m && !m.method_5987();
        // The level is stored so endPound can find the target in the same level later.
        if (st.poundNoAi) ((class_1308) t).method_5977(true); // frozen while held
        RedHulkCore.act(st, 4, now);
        HulkGestures.play(s, 39, 1.0f, 58);
        s.method_37908().method_8396(null, s.method_24515(), class_3417.field_15240, class_3419.field_15248, 1.0f, 0.7f);
        RedHulkCore.sync(s, st, now, true);
        return true;
    }

    /** Moves a held target; players are teleported through their connection. */
    static void place(class_1309 s, class_243 to, float yaw) {
        // Players are moved through their network handler's teleport, keeping their own rotation;
        // other entities are set directly and their velocity is zeroed so they do not drift.
        if (s instanceof class_3222 sp) sp.field_13987.method_14363(to.field_1352, to.field_1351, to.field_1350,
                sp.method_36454(), sp.method_36455());
        else { s.method_5859(to.field_1352, to.field_1351, to.field_1350); s.method_18799(class_243.field_1353); }
        // Fall distance is reset every tick so being carried and dropped does not pile up fall
        // damage.
        s.field_6017 = 0;
    }

    /**
     * Each tick places the held target along a fixed path relative to his body and the yaw stored
     * at the grab; hits land on exact ages.
     */
    static void poundTick(class_1309 s, RedHulkCore.Body st, long now) {
        long age = now - st.poundStart;
        class_3218 level = RedHulkCore.lvl(s);
        // The hold ends early if the target is gone, dead, more than 9 blocks away, or past age
        // 58.
        if (!(level.method_8469(st.poundTarget) instanceof class_1309 t) || !t.method_5805()
                || age > 58 || t.method_5739(s) > 9) {
            endPound(s, st, true);
            RedHulkCore.sync(s, st, now, true);
            return;
        }
        class_243 dir = yawDir(st.poundYaw);
        class_243 chest = s.method_19538();
        class_243 at;
        // Ages 0 to 5 lift the target 1.7 blocks ahead from 1.0 up by 0.2 per tick; at age 3 that
        // is 1.6 up.
        if (age < 6) at = chest.method_1019(dir.method_1021(1.7d)).method_1031(0, 1.0d + age * 0.2d, 0); // snatch him up
        else if (age < 14) {
            // Over ages 6 to 13 it moves back and up over the shoulder; at age 10, r = 0.5 puts it
            // 1.45 ahead and 3.0 up.
            float r = (age - 6) / 8.0f;
            at = chest.method_1019(dir.method_1021(1.7d - 0.5d * r)).method_1031(0, 2.2d + 1.6d * r, 0);  // over the shoulder
        } else if (age < 17) {
            // Ages 14 to 16 bring it down in front; at age 15 it is 1.6 ahead and about 2.5 up.
            float r = (age - 14) / 3.0f;
            at = chest.method_1019(dir.method_1021(1.2d + 1.2d * r)).method_1031(0, 3.8d * (1 - r), 0);   // down to the ground
        } else at = chest.method_1019(dir.method_1021(2.4d));                                           // in the dust
        place(t, at, st.poundYaw);
        float power = RedHulkCore.power(st, now);
        // Ground impact at 17, three beats at 26, 33 and 40, a finisher with fire at 47: 34 damage
        // in total before RedHulkCore.power.
        if (age == 17) {
            hit(s, t, 8.0f * power, false);
            RedHulkCore.fx(level, 8, s, at, st.heat, st.poundYaw, 0, RedHulkCore.stateId(ground(level, at)));
            level.method_8396(null, t.method_24515(), TalveVik.SEISMIC_IMPACT.get(), class_3419.field_15248, 1.3f, 0.9f);
        } else if (age == 26 || age == 33 || age == 40) {
            hit(s, t, 5.0f * power, false);
            RedHulkCore.fx(level, 9, s, at.method_1031(0, 0.4d, 0), st.heat, st.poundYaw, age == 33 ? 1 : 0, RedHulkCore.stateId(ground(level, at)));
            // Each beat's pitch rises slightly: 0.9, 1.04 and then 1.18.
            level.method_8396(null, t.method_24515(), TalveVik.PUNCH_IMPACT.get(), class_3419.field_15248, 1.0f, 0.9f + (age - 26) * 0.02f);
        } else if (age == 47) {
            hit(s, t, 11.0f * power, false);
            t.method_5639(5);
            RedHulkCore.fx(level, 9, s, at.method_1031(0, 0.4d, 0), st.heat, st.poundYaw, 2, RedHulkCore.stateId(ground(level, at)));
            level.method_8396(null, t.method_24515(), TalveVik.SEISMIC_IMPACT.get(), class_3419.field_15248, 1.6f, 0.7f);
            level.method_8396(null, t.method_24515(), class_3417.field_15152, class_3419.field_15248, 0.7f, 0.8f);
            RedHulkCore.addHeat(st, now, 6);
        }
        st.lastCombat = now;
        // The normal end at 56 comes before the age-58 cut-off, and the target is shoved clear
        // after AI is restored.
        if (age >= 56) {
            endPound(s, st, true);
            push(t, dir.method_1021(0.5d).method_1031(0, 0.45d, 0)); // and a shove clear
            RedHulkCore.sync(s, st, now, true);
        }
    }

    static void endPound(class_1309 s, RedHulkCore.Body st, boolean ai) {
        // Returns at once when no pound is active, so interrupt can call it every time.
        if (st.poundStart < 0) return;
        // The target is looked up in the level stored at the grab, falling back to the entity's
        // current level.
        class_1297 e = (st.poundLevel != null ? st.poundLevel : RedHulkCore.lvl(s)).method_8469(st.poundTarget);
        if (st.poundNoAi && e instanceof class_1308 m) m.method_5977(false);
        st.poundNoAi = false;
        st.poundLevel = null;
        st.poundStart = -1;
        st.poundTarget = -1;
    }

    // ---- gaze beam ---------------------

    static boolean beam(class_1309 s, RedHulkCore.Body st, long now) {
        // Damage windows are timed against beamUntil, while the wind-up and sounds use beamStart.
        st.beamStart = now;
        // Total length is the wind-up plus the move limit, so the gesture is given four extra
        // ticks beyond that.
        st.beamUntil = now + BEAM_WINDUP + RedHulkCore.MOVES[4].limit();
        RedHulkCore.act(st, 11, now);
        HulkGestures.play(s, 25, 1.0f, BEAM_WINDUP + RedHulkCore.MOVES[4].limit() + 4);
        s.method_37908().method_8396(null, s.method_24515(), class_3417.field_14891, class_3419.field_15248, 1.3f, 1.7f);
        s.method_37908().method_8396(null, s.method_24515(), class_3417.field_15013, class_3419.field_15248, 1.0f, 0.5f);
        RedHulkCore.sync(s, st, now, true);
        return true;
    }

    /** Beam geometry: eye, first block-or-entity point along the gaze, and the hit entity's position if any. */
    public static class_243[] beamLine(class_1309 s, float yOffset) {
        class_243 eye = s.method_5836(yOffset);
        class_243 end = eye.method_1019(s.method_5828(yOffset).method_1021(32.0d));
        class_3965 br = s.method_37908().method_17742(new class_3959(eye, end, class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348, s));
        if (br.method_17783() != class_239.class_240.field_1333) end = br.method_17784();
        class_3966 er = class_1675.method_18077(s.method_37908(), s, eye, end,
                new class_238(eye, end).method_1014(1.2d),
                e -> e instanceof class_1309 && e != s && e.method_5805() && !e.method_7325());
        if (er != null) end = er.method_17784();
        // The third element is null when no entity is in the line.
        return new class_243[] { eye, end, er == null ? null : er.method_17782().method_19538() };
    }

    /**
     * A fresh ray is cast on each strike from the current eye and look, so he can sweep the beam
     * across targets.
     */
    static void beamTick(class_1309 s, RedHulkCore.Body st, long now) {
        long age = now - st.beamStart;
        // Nothing fires before the wind-up; the three ignition sounds play exactly once, at the
        // first firing tick.
        if (age < BEAM_WINDUP) return; // still winding up
        class_3218 level = RedHulkCore.lvl(s);
        if (age == BEAM_WINDUP) {
            level.method_8396(null, s.method_24515(), class_3417.field_14880, class_3419.field_15248, 1.6f, 0.6f);
            level.method_8396(null, s.method_24515(), class_3417.field_14970, class_3419.field_15248, 1.5f, 0.45f);
            level.method_8396(null, s.method_24515(), class_3417.field_15152, class_3419.field_15248, 0.6f, 1.7f);
        }
        if (age % 10 == 0) level.method_8396(null, s.method_24515(), class_3417.field_15045, class_3419.field_15248, 1.6f, 1.9f);
        if (age % 7 == 0) level.method_8396(null, s.method_24515(), class_3417.field_14734, class_3419.field_15248, 1.2f, 0.55f);
        // Heat rises by 0.45 every firing tick, even on ticks that do not strike.
        RedHulkCore.addHeat(st, now, 0.45f);
        // The beam only strikes every third tick.
        if ((st.beamUntil - now) % 3 != 0) return;
        class_243 eye = s.method_33571();
        class_243 end = eye.method_1019(s.method_5720().method_1021(32.0d));
        class_3965 br = level.method_17742(new class_3959(eye, end, class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348, s));
        if (br.method_17783() != class_239.class_240.field_1333) end = br.method_17784();
        class_3966 er = class_1675.method_18077(level, s, eye, end,
                new class_238(eye, end).method_1014(1.2d), e -> e instanceof class_1309 le && !RedHulkCore.spared(s, le));
        int variant = 0;
        if (er != null && er.method_17782() instanceof class_1309 t) {
            end = er.method_17784();
            // Damage is 2.6 plus 0.04 per heat, times RedHulkCore.power, and perk 5 adds 25%: at
            // heat 50 that is 4.6, or 5.75 with the perk.
            hit(s, t, (2.6f + st.heat * 0.04f) * RedHulkCore.power(st, now) * (st.perk == 5 ? 1.25f : 1.0f), false);
            t.method_5639(3);
            st.lastCombat = now;
            variant = 1;
        } else if (br.method_17783() == class_239.class_240.field_1332 && (st.beamUntil - now) % 6 == 0) {
            // On a block: melt it, and light a fire in front of it if fire may spread.
            RedHulkCore.melt(s, end, 1, true);
            // Fire is placed only if the fire-spread game rule is on and building is allowed.
            if (level.method_8450().method_8355(class_1928.field_19388)
                    && RedHulkCore.build(s)) {
                class_2338 hitPos = br.method_17777();
                // The fire goes in the neighbouring cell on the face the ray hit, and only if that
                // cell is empty and fire can stand there.
                class_2338 fp = hitPos.method_10093(br.method_17780());
                if (level.method_22347(fp) && class_4770.method_30032(level, fp, br.method_17780())
                        && RedHulkCore.interact(level, s, fp) && !RedHulkCore.guarded(level, fp, s))
                    level.method_8652(fp, class_4770.method_24416(level, fp), 11);
            }
            // Variant codes tell the effect what happened: 0 for nothing hit, 1 for an entity, 2
            // plus the block state id for a block.
            variant = 2 + RedHulkCore.stateId(level.method_8320(br.method_17777()));
        }
        RedHulkCore.fx(level, 10, s, end, st.heat, 0, 0, variant);
        // An impact sound plays on every twelfth remaining tick at the end point.
        if ((st.beamUntil - now) % 12 == 0) {
            level.method_8396(null, class_2338.method_49638(end), class_3417.field_14993, class_3419.field_15248, 1.4f, 1.4f);
        }
    }

    // ---- heat burst ----------

    static boolean burst(class_1309 s, RedHulkCore.Body st, long now) {
        // At least 15 heat is needed, unless he is overheated, in which case any heat will do.
        if (st.heat < 15 && now >= st.overheatUntil) {
            RedHulkCore.say(s, "Not enough heat to burst (" + Math.round(st.heat) + "%).", class_124.field_1080);
            return false;
        }
        // The blast comes 13 ticks later; its radius is worked out again then, so heat gained in
        // between widens it.
        st.burstAt = now + 13;
        RedHulkCore.act(st, 5, now);
        HulkGestures.play(s, 40, 1.0f, 36);
        // The warning effect is given the current radius and the 13-tick delay.
        RedHulkCore.fx(RedHulkCore.lvl(s), 29, s, s.method_19538().method_1031(0, 1.6d, 0), burstRadius(st, now), st.heat, 0, 13);
        s.method_37908().method_8396(null, s.method_24515(), TalveVik.STOMP_WINDUP.get(), class_3419.field_15248, 1.4f, 0.6f);
        s.method_37908().method_8396(null, s.method_24515(), class_3417.field_14891, class_3419.field_15248, 1.2f, 0.5f);
        s.method_37908().method_8396(null, s.method_24515(), class_3417.field_15102, class_3419.field_15248, 1.2f, 0.5f);
        RedHulkCore.sync(s, st, now, true);
        return true;
    }

    static float burstRadius(RedHulkCore.Body st, long now) {
        // 10 blocks plus 0.08 per heat, plus 3 in meltdown: heat 50 gives 14, and heat 100 in
        // meltdown gives 21.
        return 10.0f + st.heat * 0.08f + (now < st.meltdownUntil ? 3 : 0);
    }

    /**
     * Shared area blast for burst and discharge. Falloff runs from each target's middle to c over
     * radius + 1, clamped to 0 to 1, and damage never drops below 40% of base.
     */
    static void blast(class_1309 s, RedHulkCore.Body st, class_243 c, float radius, float base, float knock, int fire, long now) {
        for (class_1309 t : RedHulkCore.around(s, c, radius)) {
            float falloff = (float) class_3532.method_15350(1.0d - t.method_19538().method_1031(0, t.method_17682() * 0.5d, 0)
                    .method_1022(c) / (radius + 1.0f), 0.0d, 1.0d);
            hit(s, t, base * (0.4f + 0.6f * falloff), true);
            // Knockback shrinks with falloff and is multiplied by knock; the vertical lift runs
            // from 0.75 to 1.45 before knock.
            push(t, flat(t.method_19538().method_1020(c)).method_1021((0.9d + 2.3d * falloff) * knock)
                    .method_1031(0, (0.75d + 0.7d * falloff) * knock, 0));
            t.method_5639(fire);
            // Two status effects for 40 and 60 ticks, hidden particles and icon flags off.
            t.method_6092(new class_1293(class_1294.field_5919, 40, 0, false, false));
            t.method_6092(new class_1293(class_1294.field_5909, 60, 1, false, false));
            st.lastCombat = now;
        }
    }

    /**
     * Damage is 14 plus 0.32 per heat, times 1.5 in meltdown: at heat 60 that is 33.2.
     */
    static void burstImpact(class_1309 s, RedHulkCore.Body st, long now) {
        class_3218 level = RedHulkCore.lvl(s);
        class_243 origin = s.method_19538().method_1031(0, 1.2d, 0);
        float radius = burstRadius(st, now);
        blast(s, st, origin, radius, (14.0f + st.heat * 0.32f) * (now < st.meltdownUntil ? 1.5f : 1f), 1.0f, 7, now);
        // Crater radius is 6 plus 0.06 per heat, plus 1.5 in meltdown; heat 60 already gives 9.6,
        // which passes 8, so the crater takes harder blocks and digs faster.
        crater(s, st, s.method_19538().method_1031(0, -0.4d, 0), 6.0f + st.heat * 0.06f + (now < st.meltdownUntil ? 1.5f : 0f), now);
        RedHulkCore.fx(level, 11, s, s.method_19538(), radius, st.heat, 0, RedHulkCore.stateId(ground(level, s.method_19538())));
        level.method_8396(null, s.method_24515(), class_3417.field_15152, class_3419.field_15248, 4.0f, 0.55f);
        level.method_8396(null, s.method_24515(), Army.BOOM.get(), class_3419.field_15248, 4.0f, 0.7f);
        level.method_8396(null, s.method_24515(), TalveVik.SEISMIC_IMPACT.get(), class_3419.field_15248, 2.5f, 0.6f);
        level.method_8396(null, s.method_24515(), class_3417.field_15102, class_3419.field_15248, 3.0f, 0.45f);
        level.method_8396(null, s.method_24515(), class_3417.field_14970, class_3419.field_15248, 2.5f, 0.45f);
        // Ending an overheat early is the burst's side benefit.
        if (now < st.overheatUntil) { // a burst ends an overheat
            st.overheatUntil = now;
            RedHulkCore.say(s, "Heat blasted out. Ross is back in control.", class_124.field_1065);
        }
        // Heat drops to 5, not 0, after every burst.
        st.heat = 5; // heat vented
        RedHulkCore.sync(s, st, now, true);
    }

    // ---- sear -----------------------------------------------

    /** Whether the target carries gamma power. */
    static boolean gamma(class_1309 t) {
        // Players count if any of the listed forms or powers is active on them.
        if (t instanceof class_1657 p) return HulkLife.owns(p) || Juggernaut.form(p)
                || Absorb.has(p) || RedHulk.form(p) || Abom.form(p);
        // Other entities count if they are of that one class or carry a positive exposure value in
        // their persistent data.
        return t instanceof Abomination || t.getPersistentData().method_10550("HulkGammaExposure") > 0;
    }

    static boolean sear(class_1309 s, RedHulkCore.Body st, long now) {
        class_1309 t = pick(s, 4.6d, 0.5d);
        // Same reach and height limits as pound, and three more entity classes can never be
        // seared.
        if (t == null || t.method_17682() > 4.4f || t instanceof class_1510
                || t instanceof class_1528
                || t instanceof class_7260) {
            RedHulkCore.say(s, "Nobody close enough to grab.", class_124.field_1080);
            return false;
        }
        st.searTarget = t.method_5628();
        st.searStart = now;
        st.searLevel = RedHulkCore.lvl(s);
        st.searNoAi = t instanceof class_1308 m && !m.method_5987();
        // As with pound, AI is only turned off if it was on, so endSear knows whether to turn it
        // back on.
        if (st.searNoAi) ((class_1308) t).method_5977(true);
        RedHulkCore.act(st, 16, now);
        HulkGestures.play(s, 26, 1.0f, 66);
        class_1937 level = s.method_37908();
        level.method_8396(null, s.method_24515(), class_3417.field_15240, class_3419.field_15248, 1.0f, 0.65f);
        level.method_8396(null, s.method_24515(), class_3417.field_15013, class_3419.field_15248, 1.2f, 0.7f);
        // A random line from SEAR_LINES, each equally likely.
        RedHulkCore.say(s, SEAR_LINES[s.method_6051().method_43048(SEAR_LINES.length)], class_124.field_1065);
        RedHulkCore.sync(s, st, now, true);
        return true;
    }

    /** Fire damage credited to him; fire-immune targets take his plain attack instead. */
    static class_1282 burn(class_1309 s, class_1309 t) {
        // Fire-immune targets get his plain attack so the sear still does damage.
        if (t.method_5753()) return RedHulkCore.attack(s);
        // Otherwise a damage source is built from the level's damage-type registry for one fixed
        // key, with him as both source and attacker.
        return new class_1282(s.method_37908().method_30349().method_30530(class_7924.field_42534)
                .method_40290(class_8111.field_42335), s, s);
    }

    /** Damages every worn armour piece. */
    static void meltArmor(class_1309 t, int amount) {
        // Checks the four armour slots in a fixed order.
        for (class_1304 slot : new class_1304[] {class_1304.field_6169, class_1304.field_6174,
                class_1304.field_6172, class_1304.field_6166}) {
            class_1799 piece = t.method_6118(slot);
            // Empty stacks and items that cannot take damage are skipped; a breaking piece sends
            // the break status for its own slot.
            if (!piece.method_7960() && piece.method_7963())
                piece.method_7956(amount, t, e -> e.method_20235(slot));
        }
    }

    static final String[] SEAR_LINES = {
            "White-hot hands. Burn.", "Ross holds. You melt.", "Feel the heat of the Red Hulk.",
            "Nothing cools in Ross's grip."};

    // Sear timeline, in ticks.
    static final int SEAR_LIFT = 7, SEAR_WIND = 48, SEAR_THROW = 55, SEAR_END = 64;

    /**
     * Returns where the seared target is held at a given age, relative to his current position and
     * yaw.
     */
    static class_243 searHold(class_1309 s, class_1309 t, long age) {
        class_243 dir = yawDir(s.method_36454());
        class_243 side = new class_243(-dir.field_1350, 0, dir.field_1352);
        class_243 chest = s.method_19538();
        // Held out in front and lifted, with a slight sway; then swung aside for the throw.
        float mass = 1.0f;
        float rise = class_3532.method_15363(age / (float) SEAR_LIFT, 0, 1);
        // Rise eases from 0 to 1 over SEAR_LIFT ticks; a target 1.8 tall ends up 1.3 blocks above
        // his feet.
        double high = (0.35d + (1.85d - t.method_17682() * 0.5d)) * mass * rise; // drawn up off the ground as he rises
        // During the hold the sway swings sideways with a sine whose size grows with age: at age
        // 40 it is 0.1 block.
        float squeeze = (age >= SEAR_LIFT && age < SEAR_WIND)
                ? class_3532.method_15374(age * 2.3f) * 0.05f * (1 + age / 40f) : 0;
        if (age < SEAR_WIND) return chest.method_1019(dir.method_1021(1.75d * mass)).method_1019(side.method_1021(squeeze))
                .method_1031(0, high + squeeze * 0.6d, 0);
        // turning out to throw
        float g = class_3532.method_15363((age - SEAR_WIND) / (float) (SEAR_THROW - SEAR_WIND), 0, 1);
        // Smoothstep: e eases in and out, so at g = 0.5 it is 0.5 and at g = 0.25 about 0.16.
        float e = g * g * (3 - 2 * g);
        // The target swings from 1.75 ahead to 0.55 behind him, 0.9 to the side and 1.5 higher; at
        // e = 0.5 it is 0.6 ahead, 0.45 aside and 0.75 up.
        return chest.method_1019(dir.method_1021((1.75d - 2.3d * e) * mass)).method_1019(side.method_1021(0.9d * e * mass))
                .method_1031(0, high + 1.5d * e * mass, 0);
    }

    /**
     * Runs the sear from its start tick: a lift, burn pulses while held, a wind-up, a throw, then
     * a short recovery with no target.
     */
    static void searTick(class_1309 s, RedHulkCore.Body st, long now) {
        long age = now - st.searStart;
        class_3218 level = RedHulkCore.lvl(s);
        // The sear lasts SEAR_END ticks in all, including the recovery after the throw.
        if (age >= SEAR_END) { // the sear is over
            endSear(s, st, true);
            st.searStart = -1;
            RedHulkCore.sync(s, st, now, true);
            return;
        }
        // After the throw the target is gone but ticks go on, so the recovery runs until SEAR_END.
        if (st.searTarget < 0) return;
        if (!(level.method_8469(st.searTarget) instanceof class_1309 t) || !t.method_5805() || t.method_5739(s) > 9) {
            endSear(s, st, true);
            // If the target is lost early, the start is pushed back so the age is at least
            // SEAR_THROW; the sear then ends about nine ticks later instead of running out the
            // hold.
            st.searStart = Math.min(st.searStart, now - SEAR_THROW); // skip ahead past the hold
            RedHulkCore.sync(s, st, now, true);
            return;
        }
        class_243 hold = searHold(s, t, age);
        place(t, hold, s.method_36454());
        st.lastCombat = now;
        class_243 chest = hold.method_1031(0, t.method_17682() * 0.62d, 0);
        boolean hot = RedHeat.hot(st, now);
        // Burns every fourth tick from age 7 through 47: eleven pulses.
        if (age >= SEAR_LIFT && age < SEAR_WIND && (age - SEAR_LIFT) % 4 == 0) {
            // Damage per pulse is 1.7 (2.4 when hot) times 1 + heat/60 and RedHulkCore.power; at
            // heat 60 and hot that is 4.8 times power.
            float power = (1.0f + st.heat / 60.0f) * RedHulkCore.power(st, now);
            moveHit = true;
            t.field_6008 = 0;
            t.method_5643(burn(s, t), (hot ? 2.4f : 1.7f) * power);
            moveHit = false;
            // Fire lasts at least 5 seconds, longer if RedHeat gives more.
            t.method_5639(Math.max(5, RedHeat.fireSeconds(st, now)));
            // Armour wear is 3 (6 when hot) plus one per 25 heat, truncated.
            meltArmor(t, (hot ? 6 : 3) + (int) (st.heat / 25));
            t.method_6092(new class_1293(class_1294.field_5909, 30, 2, false, false));
            RedHulkCore.addHeat(st, now, 4);
            // A wet target gets steam instead of a burn sound, and the effect is told which.
            boolean wet = t.method_5721();
            RedHulkCore.fx(level, 35, s, chest, st.heat, wet ? 1 : 0,
                    t.method_17681(), t.method_5628());
            level.method_8396(null, t.method_24515(), wet ? class_3417.field_19198 : class_3417.field_15102,
                    class_3419.field_15248, 0.8f, 0.7f + s.method_6051().method_43057() * 0.4f);
            if ((age - SEAR_LIFT) % 12 == 0) level.method_8396(null, t.method_24515(), class_3417.field_14734, class_3419.field_15248, 1.0f, 0.6f);
        }
        if (age == SEAR_WIND) level.method_8396(null, s.method_24515(), class_3417.field_14733, class_3419.field_15248, 1.0f, 0.9f); // turning to fling
        // At the throw, endSear runs before the hit so the mob's AI is back when it is flung.
        if (age == SEAR_THROW) {
            class_243 fly = yawDir(s.method_36454());
            endSear(s, st, false);
            hit(s, t, 7.0f * RedHulkCore.power(st, now), false);
            t.method_5639(8 + (hot ? 4 : 0));
            // Fire during the throw lasts 8 seconds, 12 when hot.
            push(t, fly.method_1021(2.3d).method_1031(0, 0.75d, 0));
            RedHulkCore.fx(level, 36, s, chest, st.heat, s.method_36454(),
                    hot ? 1.0f : 0.0f, t.method_5628());
            level.method_8396(null, s.method_24515(), class_3417.field_14970, class_3419.field_15248, 1.4f, 0.6f);
            level.method_8396(null, s.method_24515(), TalveVik.SEISMIC_IMPACT.get(), class_3419.field_15248, 0.9f, 1.2f);
            RedHulkCore.sync(s, st, now, true);
        }
    }

    static void endSear(class_1309 s, RedHulkCore.Body st, boolean ai) {
        // Returns at once without a held target, so it can be called repeatedly.
        if (st.searTarget < 0) return;
        class_1297 e = (st.searLevel != null ? st.searLevel : RedHulkCore.lvl(s)).method_8469(st.searTarget);
        if (st.searNoAi && e instanceof class_1308 m) m.method_5977(false);
        st.searNoAi = false;
        st.searLevel = null;
        st.searTarget = -1;
        // With ai set, the body is synced using the level's current time, since no tick is passed
        // in.
        if (ai) RedHulkCore.sync(s, st, s.method_37908().method_8510(), true);
    }

    // ---- guard ------------------------------

    static boolean guard(class_1309 s, RedHulkCore.Body st, long now) {
        // The guard lasts exactly the move limit; tick then calls release.
        st.guardUntil = now + RedHulkCore.MOVES[7].limit();
        // Pressure from a previous guard is thrown away.
        st.stored = 0;
        HulkGestures.play(s, 41, 1.0f, RedHulkCore.MOVES[7].limit() + 2);
        s.method_37908().method_8396(null, s.method_24515(), TalveVik.SHIELD_ON.get(), class_3419.field_15248, 1.0f, 0.7f);
        s.method_37908().method_8396(null, s.method_24515(), class_3417.field_21866, class_3419.field_15248, 1.0f, 0.6f);
        RedHulkCore.sync(s, st, now, true);
        return true;
    }

    /** Stores a guarded blow as pressure, heat and energy. */
    static void absorb(class_1309 s, RedHulkCore.Body st, float dmg, class_243 from, long now, int type) {
        // Stored pressure is capped at 80, but heat and energy come from the full blow.
        st.stored = Math.min(80, st.stored + dmg);
        // Each blocked point of damage gives 0.4 heat and 1.1 energy of the given type; a 20-point
        // blow adds 8 heat and 22 energy.
        RedHulkCore.addHeat(st, now, dmg * 0.4f);
        RedHulkCore.addEnergy(st, now, dmg * 1.1f, type);
        st.lastCombat = now;
        RedHulkCore.fx(RedHulkCore.lvl(s), 12, s, from, dmg, st.stored, type, 0);
        s.method_37908().method_8396(null, s.method_24515(), TalveVik.SHIELD_HIT.get(), class_3419.field_15248, 1.0f, 0.7f);
        RedHulkCore.sync(s, st, now, true);
    }

    /** Dumps what was held: a pressure front that shoves and burns everything close by. */
    static void release(class_1309 s, RedHulkCore.Body st, long now) {
        // Stored pressure is taken and zeroed first, so a guard can only be released once.
        float held = st.stored;
        st.stored = 0;
        // Less than 4 stored produces no blast at all.
        if (held < 4) { RedHulkCore.sync(s, st, now, true); return; }
        class_3218 level = RedHulkCore.lvl(s);
        class_243 c = s.method_19538().method_1031(0, 1.4d, 0);
        // Radius grows 0.07 per stored point up to 60: 30 stored gives 5.1 blocks, and the most is
        // 7.2.
        float radius = 3.0f + Math.min(held, 60) * 0.07f;
        // Damage is the stored pressure capped at 40, times RedHulkCore.power, with a floor of 3
        // per target.
        float base = Math.min(40.0f, held) * RedHulkCore.power(st, now);
        for (class_1309 t : RedHulkCore.around(s, c, radius)) {
            float f = (float) Math.max(0, 1.0d - t.method_19538().method_1031(0, t.method_17682() * 0.5d, 0)
                    .method_1022(c) / (radius + 1.5d));
            hit(s, t, Math.max(3.0f, base * f), true);
            // Pushed away from his feet, not from the blast centre 1.4 blocks higher.
            push(t, flat(t.method_19538().method_1020(s.method_19538())).method_1021(0.5d + 1.2d * f).method_1031(0, 0.4d, 0));
            t.method_5639(4);
        }
        RedHulkCore.act(st, 6, now);
        HulkGestures.play(s, 42, 1.0f, 22);
        RedHulkCore.fx(level, 13, s, c, radius, held, 0, 0);
        level.method_8396(null, s.method_24515(), class_3417.field_15152, class_3419.field_15248, 1.4f, 0.8f);
        level.method_8396(null, s.method_24515(), class_3417.field_14970, class_3419.field_15248, 1.4f, 0.6f);
        RedHulkCore.sync(s, st, now, true);
    }

    // ---- siphon: drain the crowd and the land --------------------

    static boolean siphon(class_1309 s, RedHulkCore.Body st, long now) {
        // The siphon has to start on the ground.
        if (!s.method_24828()) { RedHulkCore.say(s, "Plant your feet first.", class_124.field_1080); return false; }
        st.siphonStart = now;
        st.siphonUntil = now + RedHulkCore.MOVES[8].limit();
        // siphonGain is reset so endSiphon reports only this siphon's total.
        st.siphonGain = 0;
        HulkGestures.play(s, 43, 1.0f, RedHulkCore.MOVES[8].limit() + 2);
        s.method_37908().method_8396(null, s.method_24515(), class_3417.field_14700, class_3419.field_15248, 1.6f, 0.6f);
        s.method_37908().method_8396(null, s.method_24515(), class_3417.field_38831, class_3419.field_15248, 1.2f, 0.75f);
        RedHulkCore.sync(s, st, now, true);
        return true;
    }

    /**
     * Every fourth tick from age 8 on, drains everything within SIPHON_RADIUS plus nearby fire,
     * lava and crystals, and turns it into typed energy.
     */
    static void siphonTick(class_1309 s, RedHulkCore.Body st, long now) {
        long age = now - st.siphonStart;
        class_3218 level = RedHulkCore.lvl(s);
        // A hum every 12 ticks, rising in pitch by 0.008 per tick of age.
        if (age % 12 == 0) level.method_8396(null, s.method_24515(), class_3417.field_15045, class_3419.field_15248, 1.8f, 0.7f + age * 0.008f);
        // The first pulse is at age 8, since age 6 is not a multiple of 4.
        if (age < 6 || age % 4 != 0) return; // pulses every fourth tick after a short start

        class_243 chest = s.method_19538().method_1031(0, 2.2d, 0);
        // Energy per type slot, 0 to 6; slot 0 starts at 0.8 so every pulse gains something even
        // with nothing around.
        float[] taken = new float[7];
        taken[0] = 0.8f;
        moveHit = true;
        for (class_1309 t : RedHulkCore.around(s, chest, SIPHON_RADIUS)) {
            int y = RedAbsorption.type(t);
            t.field_6008 = 0;
            // A fixed 1.8 damage per pulse, from a source built with him as both source and
            // attacker.
            t.method_5643(s.method_48923().method_48815(s, s), 1.8f);
            t.method_6092(new class_1293(class_1294.field_5909, 16, 3, false, false));
            t.method_6092(new class_1293(class_1294.field_5911, 40, 1, false, false));
            // Players are not pulled; everyone else drifts 0.07 toward him each pulse.
            if (!(t instanceof class_1657)) t.method_18799(t.method_18798()
                    .method_1019(flat(s.method_19538().method_1020(t.method_19538())).method_1021(0.07d)));
            // Type 1 targets give 2.4 to their slot, other non-negative types 1.8, and a negative
            // type gives 1.1 to slot 0.
            taken[Math.max(0, y)] += y == 1 ? 2.4f : (y >= 0 ? 1.8f : 1.1f);
            // The last argument turns true once the siphon is 40 ticks old.
            RedAbsorption.depower(s, st, t, 0.45f, age >= 40, now);
            st.lastCombat = now;
        }
        moveHit = false;
        // Fire and lava energy goes into slot 5.
        taken[5] += drinkBlocks(s);
        float sum = 0;
        for (float f : taken) sum += f;
        // Energy per pulse is capped at 5.5, spread over the types taken.
        float scale = sum > 5.5f ? 5.5f / sum : 1f;
        for (int i = 0; i < 7; i++) RedHulkCore.addEnergy(st, now, taken[i] * scale, i);
        // Crystal energy is added inside drinkCrystals, so the 5.5 cap does not apply to it.
        float gemGain = drinkCrystals(s, st, now);
        st.siphonGain += sum * scale + gemGain;
        RedHulkCore.addHeat(st, now, 0.5f);
    }

    /** Puts out up to four fires, lit campfires, lava or magma nearby and returns the energy gained. */
    static float drinkBlocks(class_1309 s) {
        class_3218 level = RedHulkCore.lvl(s);
        class_2338 c = s.method_24515();
        float total = 0;
        int done = 0;
        boolean build = RedHulkCore.build(s);
        List<class_2338> targets = new ArrayList<>();
        // Scans a box 17 wide and 8 high, then keeps cells whose squared distance is at most 81, a
        // sphere of radius 9.
        for (class_2338 p : class_2338.method_10097(c.method_10069(-8, -3, -8), c.method_10069(8, 4, 8))) {
            if (p.method_10262(c) > 81) continue; // a sphere, not a cube
            class_2680 b = level.method_8320(p);
            // Fire and lit campfires are always picked; lava and one other block only when
            // building is allowed.
            if (b.method_26204() instanceof class_4770
                    || (b.method_26204() instanceof class_3922 && b.method_11654(class_3922.field_17352))
                    || (build && (b.method_27852(class_2246.field_10164)
                    || b.method_27852(class_2246.field_10092)))) targets.add(p.method_10062());
        }
        // Nearest first, so the four it takes are the closest.
        targets.sort(Comparator.comparingDouble(p -> p.method_10262(c)));
        for (class_2338 p : targets) {
            if (done >= 4) break;
            class_2680 b = level.method_8320(p);
            int kind;
            // Putting out fire or a campfire gives 1.0; a lava block gives 2.0 and the other block
            // 0.6.
            if (b.method_26204() instanceof class_4770) {
                level.method_8650(p, false); kind = 1; total += 1.0f;
            } else if (b.method_26204() instanceof class_3922) {
                level.method_8652(p, b.method_11657(class_3922.field_17352, false), 3);
                kind = 1; total += 1.0f;
            } else if (RedHulkCore.interact(level, s, p) && !RedHulkCore.guarded(level, p, s) && permitted(s, p)) {
                if (b.method_27852(class_2246.field_10164)) {
                    // A lava source turns into one block and flowing lava into another.
                    level.method_8652(p, (b.method_26227().method_15771()
                            ? class_2246.field_10540 : class_2246.field_22091).method_9564(), 3);
                    kind = 2; total += 2.0f;
                } else {
                    level.method_8652(p, class_2246.field_23869.method_9564(), 3);
                    kind = 2; total += 0.6f;
                }
            } else continue;
            done++;
            RedHulkCore.fx(level, 14, s, class_243.method_24953(p), 0, 0, 0, kind);
        }
        if (done > 0) level.method_8396(null, c, class_3417.field_15102, class_3419.field_15248, 0.6f, 1.6f);
        return total;
    }

    /** Consumes one nearby end crystal for a burst of energy. */
    static float drinkCrystals(class_1309 s, RedHulkCore.Body st, long now) {
        class_3218 level = RedHulkCore.lvl(s);
        for (class_1511 gem : level.method_18467(class_1511.class, s.method_5829().method_1014(SIPHON_RADIUS))) {
            // The search box is grown by SIPHON_RADIUS, but a crystal must be within 10.5 of his
            // position.
            if (gem.method_5739(s) > 10.5d) continue;
            RedHulkCore.fx(level, 14, s, gem.method_19538().method_1031(0, 1.0d, 0), 0, 0, 0, 3);
            level.method_8396(null, gem.method_24515(), class_3417.field_19344, class_3419.field_15248, 2.0f, 1.2f);
            level.method_8396(null, gem.method_24515(), class_3417.field_26979, class_3419.field_15248, 2.0f, 0.6f);
            // The crystal is discarded, not exploded.
            gem.method_31472();
            RedHulkCore.addEnergy(st, now, 15.0f, 0);
            // Returns after the first crystal, so each pulse takes at most one.
            return 15.0f;
        }
        return 0;
    }

    static void endSiphon(class_1309 s, RedHulkCore.Body st, long now) {
        // Returns at once unless a siphon is running, so the closing effects play once.
        if (st.siphonStart < 0) return;
        st.siphonStart = -1;
        st.siphonUntil = Math.min(st.siphonUntil, now);
        class_3218 level = RedHulkCore.lvl(s);
        HulkGestures.play(s, 43, 2.0f, 16);
        // The effect is given the siphon's total gain and the current stored energy.
        RedHulkCore.fx(level, 15, s, s.method_19538().method_1031(0, 2.2d, 0), st.siphonGain, st.energy, 0, 0);
        level.method_8396(null, s.method_24515(), class_3417.field_14891, class_3419.field_15248, 1.6f, 0.7f);
        level.method_8396(null, s.method_24515(), class_3417.field_38068, class_3419.field_15248, 1.6f, 0.8f);
        RedHulkCore.sync(s, st, now, true);
    }

    // ---- storm ----------------------

    static void charged(class_1309 s, RedHulkCore.Body st, long now) {
        class_3218 level = RedHulkCore.lvl(s);
        RedHulkCore.fx(level, 16, s, s.method_19538().method_1031(0, 4, 0), 0, 0, 0, 0);
        level.method_8396(null, s.method_24515(), class_3417.field_14956, class_3419.field_15248, 2.5f, 0.7f);
        level.method_8396(null, s.method_24515(), TalveVik.ROAR.get(), class_3419.field_15248, 1.4f, 0.9f);
        HulkGestures.play(s, 44, 2.0f, 28);
        for (class_1309 t : RedHulkCore.around(s, s.method_19538().method_1031(0, 0.5d, 0), 5.0d)) {
            // Falloff is measured over 6 blocks against a 5-block search: at 3 blocks f = 0.5 and
            // damage is 8.5 times RedHulkCore.power.
            float f = (float) class_3532.method_15350(1.0d - t.method_19538().method_1022(s.method_19538()) / 6.0d, 0.0d, 1.0d);
            hit(s, t, (5.0f + 7.0f * f) * RedHulkCore.power(st, now), false);
            push(t, flat(t.method_19538().method_1020(s.method_19538())).method_1021(0.5d + 0.9d * f).method_1031(0, 0.4d, 0));
        }
        // A new strike restarts the full 300 ticks rather than adding to what is left.
        st.stormUntil = now + STORM_TICKS;
        RedHulkCore.addEnergy(st, now, 40, 4);
        RedHulkCore.addHeat(st, now, 10);
        s.method_6025(10.0f);
        RedHulkCore.say(s, "Struck by lightning: the storm is his now.", class_124.field_1075);
        RedHulkCore.sync(s, st, now, true);
    }

    static void stormTick(class_1309 s, RedHulkCore.Body st, long now) {
        // Counting back from stormUntil makes strikes fall every 20 ticks, lined up with the end
        // of the storm.
        if ((st.stormUntil - now) % 20 != 0) return; // one strike a second
        List<class_1309> near = RedHulkCore.around(s, s.method_19538().method_1031(0, 1.4d, 0), 4.5d);
        if (near.isEmpty()) return;
        // One random body in range per strike.
        class_1309 t = near.get(s.method_6051().method_43048(near.size()));
        hit(s, t, 3.0f * RedHulkCore.power(st, now), false);
        class_243 top = s.method_19538().method_1031(0, 2.2d, 0);
        class_243 ground = t.method_19538().method_1031(0, t.method_17682() * 0.6d, 0);
        // The bolt effect passes the target point as three floats.
        RedHulkCore.fx(RedHulkCore.lvl(s), 17, s, top, (float) ground.field_1352, (float) ground.field_1351, (float) ground.field_1350, 0);
        s.method_37908().method_8396(null, t.method_24515(), class_3417.field_14956, class_3419.field_15248, 0.5f, 1.9f);
    }

    // ---- chain lightning: arcs on to up to three nearby targets -----------

    static void chain(class_1309 s, RedHulkCore.Body st, class_1309 first, long now) {
        // At most one chain every 5 ticks.
        if (now - st.lastChain < 5) return;
        st.lastChain = now;
        List<class_1309> near = new ArrayList<>(RedHulkCore.around(s, first.method_19538().method_1031(0, 1, 0), 7.0d));
        near.remove(first);
        // Sorted by squared distance to the first target, so the arcs go to its nearest
        // neighbours.
        near.sort(Comparator.comparingDouble(t -> t.method_5858(first)));
        class_243 from = first.method_19538().method_1031(0, first.method_17682() * 0.6d, 0);
        class_3218 level = RedHulkCore.lvl(s);
        RedHulkCore.fx(level, 17, s, s.method_19538().method_1031(0, 2.4d, 0), (float) from.field_1352, (float) from.field_1351, (float) from.field_1350, 1);
        for (int i = 0; i < Math.min(3, near.size()); i++) {
            class_1309 t = near.get(i);
            class_243 to = t.method_19538().method_1031(0, t.method_17682() * 0.6d, 0);
            hit(s, t, 6.0f * RedHulkCore.power(st, now), false);
            RedHulkCore.fx(level, 17, s, from, (float) to.field_1352, (float) to.field_1351, (float) to.field_1350, 0);
            // Each arc starts where the last one ended, so the bolt hops from body to body.
            from = to;
        }
        level.method_8396(null, first.method_24515(), class_3417.field_14956, class_3419.field_15248, 0.8f, 1.6f);
    }

    // ---- power cosmic ------------------------------

    static void stealCosmic(class_1309 s, RedHulkCore.Body st, long now) {
        // 60 type-3 energy, then the ride starts right away.
        RedHulkCore.addEnergy(st, now, 60.0f, 3);
        ignite(s, st, now);
    }

    static void ignite(class_1309 s, RedHulkCore.Body st, long now) {
        st.cosmicStart = now;
        // The opening burst comes 12 ticks after ignite, and flight is only granted then.
        st.cosmicBurstAt = now + 12;
        st.cosmicUntil = st.cosmicBurstAt + COSMIC_TICKS;
        RedHulkCore.act(st, 8, now);
        HulkGestures.play(s, 45, 1.0f, 34);
        s.method_37908().method_8396(null, s.method_24515(), class_3417.field_23116, class_3419.field_15248, 1.5f, 0.6f);
        s.method_37908().method_8396(null, s.method_24515(), class_3417.field_14891, class_3419.field_15248, 1.4f, 0.5f);
        RedHulkCore.sync(s, st, now, true);
    }

    /**
     * Fires the opening burst once, then keeps the ride going until cosmicUntil.
     */
    static void cosmicTick(class_1309 s, RedHulkCore.Body st, long now) {
        class_3218 level = RedHulkCore.lvl(s);
        if (st.cosmicBurstAt >= 0 && now >= st.cosmicBurstAt) {
            // Clearing the stamp first makes the burst happen only once.
            st.cosmicBurstAt = -1;
            class_243 c = s.method_19538().method_1031(0, 1.6d, 0);
            RedHulkCore.fx(level, 18, s, c, 1.0f, 0, 0, 0);
            for (class_1309 t : RedHulkCore.around(s, c, 6.0d)) {
                // Falloff over 7 blocks with a 6-block search: at 3.5 blocks f = 0.5 and damage is
                // 7 times RedHulkCore.power.
                float f = (float) class_3532.method_15350(1.0d - t.method_19538().method_1022(s.method_19538()) / 7.0d,
                        0.0d, 1.0d);
                hit(s, t, (4.0f + 6.0f * f) * RedHulkCore.power(st, now), true);
                push(t, flat(t.method_19538().method_1020(s.method_19538())).method_1021(0.8d + 1.4d * f).method_1031(0, 0.6d, 0));
            }
            level.method_8396(null, s.method_24515(), class_3417.field_14703, class_3419.field_15248,
                    2.2f, 0.6f);
            level.method_8396(null, s.method_24515(), class_3417.field_43154, class_3419.field_15248, 2.5f, 0.5f);
            level.method_8396(null, s.method_24515(), class_3417.field_38830, class_3419.field_15248, 0.7f, 1.6f);
            grantFlight(s, st);
            RedHulkCore.say(s, "Power Cosmic! Hold jump to rise, sneak to dive.", class_124.field_1054);
            RedHulkCore.sync(s, st, now, true);
        }
        // Running out the clock ends the ride with a burst.
        if (now >= st.cosmicUntil) { endCosmic(s, st, now, true); return; }
        // Fall distance is held at 2 at most unless he is sneaking, so only a dive can hurt on
        // landing.
        if (!s.method_5715()) s.field_6017 = Math.min(s.field_6017, 2); // no fall damage unless diving
        if ((st.cosmicUntil - now) % 30 == 0)
            level.method_8396(null, s.method_24515(), class_3417.field_15045, class_3419.field_15248, 1.2f, 1.5f);
    }

    /**
     * Sends a cone of force down the shot from the target it hit; power below 1 gives a 10-tick
     * cooldown, otherwise 6.
     */
    static void cosmicWave(class_1309 s, RedHulkCore.Body st, class_1309 t, long now, float power) {
        if (now - st.lastWave < (power < 1.0f ? 10 : 6)) return;
        st.lastWave = now;
        class_243 dir = s.method_5720();
        class_243 from = t.method_19538().method_1031(0, t.method_17682() * 0.5d, 0);
        // a cone down the shot: the target is just the tip
        for (class_1309 e : RedHulkCore.around(s, from.method_1019(dir.method_1021(4.0d)), 6.0d)) {
            if (e == t) continue;
            class_243 to = e.method_19538().method_1031(0, e.method_17682() * 0.5d, 0).method_1020(from);
            double along = to.method_1026(dir);
            // Only bodies 0 to 8 blocks further along the look line count.
            if (along < 0 || along > 8) continue;
            // The cone widens by 0.35 per block from 1.4, so at 8 blocks along it is 4.2 wide.
            if (to.method_1020(dir.method_1021(along)).method_1033() > 1.4d + along * 0.35d) continue;
            hit(s, e, 7.0f * power * RedHulkCore.power(st, now), true);
            push(e, dir.method_1021(1.4d * power).method_1031(0, 0.3d, 0));
        }
        // The target itself is only pushed here, not damaged.
        push(t, dir.method_1021(1.2d).method_1031(0, 0.25d, 0));
        RedHulkCore.fx(RedHulkCore.lvl(s), 19, s, from,
                s.method_36454(), s.method_36455(), 0, 0);
        s.method_37908().method_8396(null, t.method_24515(), class_3417.field_14606, class_3419.field_15248,
                1.2f, 1.3f);
    }

    static void endCosmic(class_1309 s, RedHulkCore.Body st, long now, boolean burst) {
        // Returns at once when no ride is active, so interrupt can call it every time.
        if (st.cosmicStart < 0) return;
        st.cosmicStart = -1;
        st.cosmicBurstAt = -1;
        // Pulling cosmicUntil back to now keeps flightSafety from treating the ride as running.
        st.cosmicUntil = Math.min(st.cosmicUntil, now);
        revokeFlight(s, st);
        // interrupt passes false, so only a ride that runs out ends with the heat spike.
        if (burst) {
            // Running out the clock ends with a heat spike.
            RedHulkCore.addHeat(st, now, 28);
            RedHulkCore.fx(RedHulkCore.lvl(s), 27, s, s.method_19538().method_1031(0, 1.6d, 0),
                    1.0f, st.heat, 0, 0);
            s.method_37908().method_8396(null, s.method_24515(), class_3417.field_19344, class_3419.field_15248,
                    1.8f, 0.6f);
            s.method_37908().method_8396(null, s.method_24515(), class_3417.field_15102, class_3419.field_15248,
                    1.4f, 0.5f);
        }
        RedHulkCore.sync(s, st, now, true);
    }

    /** Lets a player fly during the cosmic ride, remembering that the permission was ours. */
    static void grantFlight(class_1309 s, RedHulkCore.Body st) {
        // Only a player who cannot already fly is given flight, so existing flight is never taken
        // over.
        if (s instanceof class_1657 p && !p.method_31549().field_7478) {
            p.method_31549().field_7478 = true;
            p.method_7355();
            st.granted = true;
            // The persistent tag marks the grant even when st.granted is lost, and revokeFlight
            // checks both.
            p.getPersistentData().method_10556("RedHulkFly", true);
        }
    }

    /**
     * A null st is accepted; flight is taken back only when this code granted it, shown by
     * st.granted or the tag.
     */
    static void revokeFlight(class_1309 s, RedHulkCore.Body st) {
        if (s instanceof class_1657 p) {
            boolean mine = p.getPersistentData().method_10577("RedHulkFly");
            if (st == null || st.granted || mine) {
                // Creative and spectator players keep their own flight.
                if (!p.method_7337() && !p.method_7325()) {
                    p.method_31549().field_7478 = false;
                    p.method_31549().field_7479 = false;
                    p.method_7355();
                }
                if (st != null) st.granted = false;
                // The tag is removed either way, so a creative or spectator player loses the mark
                // but keeps flight.
                p.getPersistentData().method_10551("RedHulkFly");
            }
        } else if (st != null) st.granted = false;
    }

    /** Takes granted flight back outside the cosmic ride, and keeps the player out of free flight during it. */
    static void flightSafety(class_1309 s, RedHulkCore.Body st, long now) {
        // The ride counts as running only while cosmicStart is set and cosmicUntil is ahead.
        boolean sky = st.cosmicStart >= 0 && now < st.cosmicUntil;
        if (!sky) {
            // Outside the ride, any granted flight is removed.
            if (st.granted || s.getPersistentData().method_10577("RedHulkFly")) revokeFlight(s, st);
        } else if (st.granted && s instanceof class_1657 p && p.method_31549().field_7479) {
            p.method_31549().field_7479 = false;
            p.method_7355();
        }
    }

    // ---- energy overflow: vent the whole battery down a line ---

    static boolean overflow(class_1309 s, RedHulkCore.Body st, long now) {
        // At least 15 stored energy is needed.
        if (st.energy < 15f) {
            RedHulkCore.say(s, "Not enough stored energy to unleash (" + Math.round(st.energy) + "%). Absorb more first.",
                    class_124.field_1065);
            return false;
        }
        // Fires 15 ticks later; discharge clears overflowAt, which cancels it.
        st.overflowAt = now + 15;
        RedHulkCore.act(st, 9, now);
        HulkGestures.play(s, 48, 1.0f, 42);
        s.method_37908().method_8396(null, s.method_24515(), class_3417.field_38831, class_3419.field_15248, 1.8f, 1.3f);
        s.method_37908().method_8396(null, s.method_24515(), class_3417.field_14891, class_3419.field_15248, 1.2f, 0.5f);
        RedHulkCore.sync(s, st, now, true);
        return true;
    }

    /** Fires stored energy down the look line; the dominant absorbed type shapes the hit. */
    static void overflowFire(class_1309 s, RedHulkCore.Body st, long now) {
        st.overflowAt = -1;
        class_3218 level = RedHulkCore.lvl(s);
        int type = RedAbsorption.dominant(st);
        // Power is energy over 100, clamped to 0.15 to 1; at 50 energy it is 0.5, giving range 25,
        // half-width 3.75 and damage 35 times RedHulkCore.power.
        float power = class_3532.method_15363(st.energy / 100f, 0.15f, 1f); // partial energy = a shorter beam, not none
        float range = 12f + 26f * power;
        float half = 2.0f + 3.5f * power;
        // Type 2 adds 10% damage and nearly doubles knockback.
        float base = (12f + 46f * power) * RedHulkCore.power(st, now)
                * (type == 2 ? 1.1f : 1f);
        class_243 look = s.method_5720();
        class_243 origin = s.method_33571().method_1031(0, -0.7d, 0).method_1019(look.method_1021(1.2d));
        class_243 end = origin.method_1019(look.method_1021(range));
        // Candidates come from a box around the whole line, grown by half-width plus 1.
        for (class_1309 t : level.method_8390(class_1309.class, new class_238(origin, end).method_1014(half + 1.0f),
                e -> !RedHulkCore.spared(s, e))) {
            class_243 mid = t.method_19538().method_1031(0, t.method_17682() * 0.5d, 0);
            double along = mid.method_1020(origin).method_1026(look);
            if (along < -1 || along > range + 1) continue;
            // The lane narrows near the origin: 35% of half-width at the start, full width at the
            // end.
            double width = half * (0.35d + 0.65d * class_3532.method_15350(along / range, 0, 1));
            if (mid.method_1020(origin.method_1019(look.method_1021(along))).method_1033() - t.method_17681() * 0.5d
                    > width) continue;
            // Damage falls from 100% near the origin to 55% at full range.
            hit(s, t, base * (0.55f + 0.45f * (float) class_3532.method_15350(1.0d - along / range, 0, 1)), true);
            push(t, look.method_1021((1.4d + 2.6d * power) * (type == 2 ? 1.9d : 1d))
                    .method_1031(0, type == 3 ? 0.8d : 0.45d, 0));
            if (type == 0 || type == 5) t.method_5639(4);
            RedAbsorption.strike(s, t, type, power);
            st.lastCombat = now;
        }
        // The tunnel is dug harder and wider for type 2: hardness 6 and full half-width, instead
        // of 3.5 and 85%.
        carve(s, st, origin, look, range, half * (type == 2 ? 1.0f : 0.85f), now, type == 2 ? 6.0f : 3.5f);
        RedHulkCore.fx(level, 28, s, origin,
                s.method_36454(), s.method_36455(), range, type * 10_000 + Math.round(half * 100));
        level.method_8396(null, s.method_24515(), class_3417.field_38830, class_3419.field_15248, 3.0f, 0.6f);
        level.method_8396(null, s.method_24515(), class_3417.field_15152, class_3419.field_15248, 3.0f, 0.5f);
        level.method_8396(null, class_2338.method_49638(origin.method_1019(look.method_1021(range * 0.5d))), Army.BOOM.get(),
                class_3419.field_15248, 4.0f, 0.7f);
        RedHulkCore.addHeat(st, now, 12);
        st.energy = 0; // all stored energy is spent
        // Energy is zeroed first so settle sees the emptied battery.
        RedAbsorption.settle(st);
        RedHulkCore.sync(s, st, now, true);
    }

    /** Queues a widening tunnel along the line, dug out over the next ticks like a crater. */
    static void carve(class_1309 s, RedHulkCore.Body st, class_243 origin, class_243 look, float range, float half,
                      long now, float hardness) {
        // With building disallowed no tunnel is queued.
        if (!RedHulkCore.build(s)) return;
        class_3218 level = RedHulkCore.lvl(s);
        HashSet<Long> seen = new HashSet<>();
        List<class_2338> list = new ArrayList<>();
        // Samples every 0.8 blocks from 1.5 out; the 1800 cap is checked per sample, so the last
        // sample can take it past that.
        for (float s2 = 1.5f; s2 <= range && list.size() < 1800; s2 += 0.8f) {
            // The tunnel radius grows from 35% of half at the start to full half at the end.
            float h = half * (0.35f + 0.65f * s2 / range);
            class_243 c = origin.method_1019(look.method_1021(s2));
            int r = (int) Math.ceil(h);
            for (int x = -r; x <= r; x++) for (int y = -r; y <= r; y++) for (int z = -r; z <= r; z++) {
                class_2338 p = class_2338.method_49637(c.field_1352 + x, c.field_1351 + y, c.field_1350 + z);
                // Packed positions in a set stop neighbouring samples from testing the same block
                // twice.
                if (!seen.add(p.method_10063())) continue;
                class_243 pc = class_243.method_24953(p);
                // Keeps only blocks whose centre is within the radius of the line, not of the
                // sample point.
                if (pc.method_1020(origin.method_1019(look.method_1021(pc.method_1020(origin).method_1026(look)))).method_1033() > h) continue;
                class_2680 b = level.method_8320(p);
                // Unlike crater, any block holding fluid is skipped here.
                if (b.method_26215() || !b.method_26227().method_15769() || b.method_31709()) continue;
                float d = b.method_26214(level, p);
                if (d < 0 || d > hardness) continue;
                list.add(p.method_10062());
            }
        }
        if (list.isEmpty()) return;
        // Sorted by distance from the origin, so the tunnel is dug outward along the line.
        list.sort(Comparator.comparingDouble(p -> p.method_19770(origin)));
        // Stored as a crater at 3.5 blocks per tick, so craterTick digs it and scorchFloor
        // scorches its floor when it is done.
        st.craters.add(new Crater(origin, list, now, 3.5f, new int[]{0}));
    }

    // ---- ram ------

    /** Sprinting on the ground: bowls over bodies just ahead and breaks soft blocks in the way. */
    static void ram(class_1309 s, RedHulkCore.Body st, long now) {
        // The last position is updated before every check, so the step is always measured over one
        // tick.
        class_243 prev = st.ramFrom;
        st.ramFrom = s.method_19538();
        if (prev == null || !s.method_5624() || !s.method_24828() || RedHulkCore.busy(s)) return;
        class_243 step = s.method_19538().method_1020(prev);
        // A horizontal step over 0.02 squared, about 0.14 blocks per tick, counts as moving.
        boolean moving = step.method_37268() > 0.02d;
        if (moving) st.ramAt = now;
        else if (now - st.ramAt > 10) return;
        class_243 dir = moving ? flat(step) : flat(s.method_5720());
        class_243 ahead = s.method_19538().method_1019(dir.method_1021(1.1d)).method_1031(0, 1.1d, 0);
        // Bodies are only bowled over while he is actually moving.
        if (moving) for (class_1309 t : RedHulkCore.around(s, ahead, 1.6d)) {
            // The map holds the last ram tick per entity id.
            Long last = st.rammed.get(t.method_5628()); // each body at most once every 12 ticks
            if (last != null && now - last < 12) continue;
            st.rammed.put(t.method_5628(), now);
            hit(s, t, 6.0f * RedHulkCore.power(st, now), false);
            push(t, dir.method_1021(1.6d).method_1031(0, 0.45d, 0));
            RedHulkCore.fx(RedHulkCore.lvl(s), 5, s, t.method_19538().method_1031(0, t.method_17682() * 0.5d, 0),
                    st.heat, (float) Math.atan2(dir.field_1350, dir.field_1352), 0, 0);
            s.method_37908().method_8396(null, t.method_24515(), TalveVik.STOMP_IMPACT.get(), class_3419.field_15248, 0.8f, 1.2f);
        }
        // Blocks are broken only on even ticks.
        if ((now & 1) != 0) return; // blocks are broken every other tick
        // Every 20 ticks, entries older than 40 ticks are dropped from the map.
        if ((now % 20) == 0) st.rammed.values().removeIf(a -> now - a > 40);
        int broke = 0;
        class_243 side = new class_243(-dir.field_1350, 0, dir.field_1352);
        // 18 positions in all: two distances ahead, three sideways offsets and three heights; the
        // count only limits debris effects, not the number of breaks.
        for (double ahead2 : new double[] {0.9d, 1.5d}) for (double wide : new double[] {0, -0.75d, 0.75d}) {
            class_2338 column = class_2338.method_49638(s.method_19538().method_1019(dir.method_1021(ahead2)).method_1019(side.method_1021(wide)));
            for (int up = 0; up < 3; up++)
                if (breakBlock(s, column.method_10086(up), broke)) broke++;
        }
    }

    // ---- grab-and-rob: drain a power out of them, then throw them away ------

    /** Reads the target's power type up front so the chat line matches what he is about to drain. */
    static boolean grab(class_1309 s, RedHulkCore.Body st, long now) {
        class_1309 t = pick(s, 4.6d, 0.5d);
        if (t == null || t.method_17682() > 4.4f || t instanceof class_1510
                || t instanceof class_1528
                || t instanceof class_7260) {
            RedHulkCore.say(s, "Nobody close enough to grab.", class_124.field_1080);
            return false;
        }
        // Type is read before anything else so the chat line names the power about to be drained.
        int type = RedAbsorption.type(t);
        st.grabTarget = t.method_5628();
        st.grabStart = now;
        // A negative type is stored as 0.
        st.drainType = Math.max(0, type);
        st.grabLevel = RedHulkCore.lvl(s);
        st.grabNoAi = t instanceof class_1308 m && !m.method_5987();
        if (st.grabNoAi) ((class_1308) t).method_5977(true); // frozen while held
        RedHulkCore.act(st, 13, now);
        HulkGestures.play(s, 51, 1.0f, 58);
        s.method_37908().method_8396(null, s.method_24515(), class_3417.field_15240, class_3419.field_15248, 1.0f, 0.6f);
        s.method_37908().method_8396(null, s.method_24515(), class_3417.field_14703, class_3419.field_15248, 1.2f, 1.4f);
        RedHulkCore.say(s, type > 0 ? "Got it by the throat. " + RedAbsorption.NAMES[type] + " power, his for the taking."
                : "Got it by the throat.", RedAbsorption.CHAT[Math.max(0, type)]);
        RedHulkCore.sync(s, st, now, true);
        return true;
    }

    /**
     * Holds the target at arm's length, squeezes energy out of it, robs its power at 40, slams it
     * at 48 and lets go at 54.
     */
    static void grabTick(class_1309 s, RedHulkCore.Body st, long now) {
        long age = now - st.grabStart;
        class_3218 level = RedHulkCore.lvl(s);
        // Lost, dead or distant targets end the grab at once.
        if (!(level.method_8469(st.grabTarget) instanceof class_1309 t) || !t.method_5805() || t.method_5739(s) > 9) {
            endGrab(s, st, now, true);
            return;
        }
        class_243 dir = yawDir(s.method_36454());
        class_243 chest = s.method_19538();
        class_243 at;
        if (age < 46) { // held out with one hand; it writhes a little
            // Rise eases over 8 ticks; a 1.8-tall target ends up 1.3 blocks up plus a 0.04-block
            // writhe.
            float rise = class_3532.method_15363(age / (float) 8, 0, 1);
            at = chest.method_1019(dir.method_1021(1.8d))
                    .method_1031(0, 0.3d + (1.9d - t.method_17682() * 0.5d) * rise
                            + class_3532.method_15374(age * 1.7f) * 0.04d * rise, 0);
        } else { // ...and down it goes
            // From age 46 the target drops 0.8 blocks per tick from 1.6, so it reaches the ground
            // at age 48, in time for the slam.
            at = chest.method_1019(dir.method_1021(2.2d)).method_1031(0, Math.max(0, 1.6d - (age - 46) * 0.8d), 0);
        }
        place(t, at, s.method_36454());
        st.lastCombat = now;
        int type = st.drainType;
        // Squeezes at ages 8, 13 and so on up to 38: seven in all.
        if (age >= 8 && age < 40 && (age - 8) % 5 == 0) {
            // Squeeze: a little damage, a little healing, and energy of the target's type.
            moveHit = true;
            t.field_6008 = 0;
            t.method_5643(s.method_48923().method_48815(s, s), 2.0f);
            moveHit = false;
            s.method_6025(2.0f);
            // Energy per squeeze is 70% of the type's drain gain, or 2.5 when the type was 0 or
            // below.
            RedHulkCore.addEnergy(st, now, type > 0 ? RedAbsorption.DRAIN_GAIN[type] * 0.7f : 2.5f,
                    type);
            level.method_8396(null, s.method_24515(), class_3417.field_38068, class_3419.field_15248, 1.0f, 1.3f + age * 0.01f);
        }
        if (age == 40) { // the rob
            RedAbsorption.rob(s, st, t, now);
            level.method_8396(null, t.method_24515(), class_3417.field_19344, class_3419.field_15248, 2.0f, 0.5f);
        }
        if (age == 48) { // the slam
            hit(s, t, 10.0f * RedHulkCore.power(st, now), false);
            RedHulkCore.fx(level, 8, s, at, st.heat, s.method_36454(), 0, RedHulkCore.stateId(ground(level, at)));
            level.method_8396(null, t.method_24515(), TalveVik.SEISMIC_IMPACT.get(), class_3419.field_15248, 1.4f, 0.8f);
        }
        // The push comes after endGrab, so AI is back when the target is shoved.
        if (age >= 54) {
            endGrab(s, st, now, true);
            push(t, dir.method_1021(0.6d).method_1031(0, 0.3d, 0));
        }
    }

    static void endGrab(class_1309 s, RedHulkCore.Body st, long now, boolean ai) {
        // Returns at once when no grab is active, so interrupt can call it every time.
        if (st.grabStart < 0) return;
        class_1297 e = (st.grabLevel != null ? st.grabLevel : RedHulkCore.lvl(s)).method_8469(st.grabTarget);
        if (st.grabNoAi && e instanceof class_1308 m) m.method_5977(false);
        st.grabNoAi = false;
        st.grabLevel = null;
        st.grabStart = -1;
        st.grabTarget = -1;
        if (ai) RedHulkCore.sync(s, st, now, true);
    }

    // ---- energy redirect: catch a hit and send it back --------

    static boolean redirect(class_1309 s, RedHulkCore.Body st, long now) {
        // A queued shot can only come from catchEnergy during this window.
        st.redirectUntil = now + RedHulkCore.MOVES[10].limit();
        st.redirectAt = -1;
        st.redirectAmount = 0;
        HulkGestures.play(s, 52, 1.0f, RedHulkCore.MOVES[10].limit() + 2);
        s.method_37908().method_8396(null, s.method_24515(), class_3417.field_14891, class_3419.field_15248, 1.2f, 1.5f);
        s.method_37908().method_8396(null, s.method_24515(), class_3417.field_21866, class_3419.field_15248, 1.0f, 0.7f);
        RedHulkCore.sync(s, st, now, true);
        return true;
    }

    /** Damage the redirect can catch. */
    static boolean catchable(class_1309 s, class_1282 src) {
        // Damage with a certain tag, and damage he caused himself, is never caught.
        if (src.method_48789(class_8103.field_42242) || src.method_5529() == s) return false;
        // Two damage types are caught only when there is an attacker.
        if (src.method_49708(class_8111.field_42349) || src.method_49708(class_8111.field_42329))
            return src.method_5529() != null;
        // Anything delivered directly by a projectile is caught.
        if (src.method_5526() instanceof class_1676) return true;
        if (src.method_48789(class_8103.field_42249) || src.method_48789(class_8103.field_42253)) return true;
        if (src.method_49708(class_8111.field_42333) || src.method_49708(class_8111.field_42351)
                || src.method_49708(class_8111.field_42327) || src.method_49708(class_8111.field_42325)) return true;
        // Otherwise only hits from a living attacker with a power type above 0 are caught, except
        // two damage types.
        return src.method_5529() instanceof class_1309 e && e != s
                && RedAbsorption.type(e) > 0                          // only from a powered attacker
                && !src.method_49708(class_8111.field_42320)
                && !src.method_49708(class_8111.field_42360);
    }

    /** Catches a hit: keeps part of it as energy and queues the return shot. */
    static void catchEnergy(class_1309 s, RedHulkCore.Body st, float amount, int type, class_243 src, class_1297 attacker, long now) {
        // Only one shot at a time; further hits during the delay are not caught.
        if (st.redirectAt >= 0) return; // a shot is already queued
        st.redirectAt = now + 7;
        // The shot's strength is clamped to 6 to 40, while the energy kept below uses the raw
        // amount: a 60-point hit gives a 40-point shot and 30 energy.
        st.redirectAmount = class_3532.method_15363(amount, 6f, 40f);
        st.redirectType = type;
        st.redirectFrom = src;
        // The attacker's id is kept only when it is someone else, so fireRedirect can aim back at
        // them.
        st.redirectSource = attacker != null && attacker != s ? attacker.method_5628() : -1;
        // The window is stretched to cover the 7-tick delay.
        st.redirectUntil = Math.max(st.redirectUntil, now + 8);
        RedHulkCore.addEnergy(st, now, amount * 0.5f, type); // he takes some for himself
        RedHulkCore.act(st, 14, now);
        HulkGestures.play(s, 52, 2.0f, 22);
        class_3218 level = RedHulkCore.lvl(s);
        RedHulkCore.fx(level, 32, s, src, type, amount, 0, 0);
        level.method_8396(null, s.method_24515(), TalveVik.SHIELD_HIT.get(), class_3419.field_15248, 1.4f, 0.6f);
        level.method_8396(null, s.method_24515(), class_3417.field_14891, class_3419.field_15248, 1.6f, 1.8f);
        RedHulkCore.say(s, RedAbsorption.NAMES[type] + " energy caught.", RedAbsorption.CHAT[type]);
        RedHulkCore.sync(s, st, now, true);
    }

    /** Fires the caught energy along his look, or at the attacker if it is still close. */
    static void fireRedirect(class_1309 s, RedHulkCore.Body st, long now) {
        class_3218 level = RedHulkCore.lvl(s);
        int type = st.redirectType;
        class_243 from = s.method_33571().method_1031(0, -0.7d, 0).method_1019(s.method_5720().method_1021(1.3d));
        class_243 dir = s.method_5720();
        if (st.redirectSource >= 0 && level.method_8469(st.redirectSource) instanceof class_1309 a
                && a.method_5805() && a.method_5739(s) < 48)
            dir = a.method_19538().method_1031(0, a.method_17682() * 0.55d, 0).method_1020(from).method_1029();
        // Shot damage is twice the caught amount with a floor of 12: 10 caught gives 20, times
        // RedHulkCore.power.
        float power = Math.max(12f, st.redirectAmount * 2f) * RedHulkCore.power(st, now);
        float range = 40f;
        float half = 1.6f;
        class_3965 wall = level.method_17742(new class_3959(from, from.method_1019(dir.method_1021(range)),
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, s));
        // A block in the way cuts the range at the block hit.
        if (wall.method_17783() == class_239.class_240.field_1332) range = (float) wall.method_17784().method_1022(from);
        class_243 far = from.method_1019(dir.method_1021(range));
        for (class_1309 t : level.method_8390(class_1309.class, new class_238(from, far).method_1014(half + 1.0f),
                e -> !RedHulkCore.spared(s, e))) {
            class_243 mid = t.method_19538().method_1031(0, t.method_17682() * 0.5d, 0);
            double along = mid.method_1020(from).method_1026(dir);
            // Targets must lie along the line, in a lane with a half-width of 1.6 after their own
            // half-width.
            if (along < -1 || along > range + 1) continue;
            if (mid.method_1020(from.method_1019(dir.method_1021(along))).method_1033() - t.method_17681() * 0.5d > half) continue;
            hit(s, t, power, true);
            push(t, dir.method_1021(1.6d).method_1031(0, 0.35d, 0));
            RedAbsorption.strike(s, t, type, 1.0f);
            st.lastCombat = now;
        }
        RedHulkCore.fx(level, 33, s, from,
                (float) Math.toDegrees(Math.atan2(-dir.field_1352, dir.field_1350)),
                (float) -Math.toDegrees(Math.asin(class_3532.method_15350(dir.field_1351, -1, 1))),
                range, type);
        level.method_8396(null, s.method_24515(), class_3417.field_38830, class_3419.field_15248, 2.0f, 1.1f);
        level.method_8396(null, class_2338.method_49638(far), class_3417.field_15152, class_3419.field_15248, 1.6f, 0.9f);
        RedHulkCore.act(st, 15, now);
        // Both stamps are cleared so tick neither fires again nor closes the window a second time.
        st.redirectAt = -1;
        st.redirectUntil = 0;
        RedHulkCore.sync(s, st, now, true);
    }

    static void endRedirect(class_1309 s, RedHulkCore.Body st, long now) {
        st.redirectUntil = 0;
        st.redirectAt = -1;
        RedHulkCore.sync(s, st, now, true);
    }

    // ---- discharge: too much stored energy at once --------

    /** The first call winds up; a later call after the delay releases the stored energy as a blast. */
    static void discharge(class_1309 s, RedHulkCore.Body st, long now) {
        // Two-phase: the first call sets the fuse, later calls wait for it, and the first call
        // after it runs out sets off the blast.
        class_3218 level = RedHulkCore.lvl(s);
        if (st.dischargeAt < 0) {
            st.dischargeAt = now + 7;
            // Winding up cancels a siphon and a pending overflow.
            if (st.siphonStart >= 0) { st.siphonStart = -1; st.siphonUntil = Math.min(st.siphonUntil, now); }
            st.overflowAt = -1;
            RedHulkCore.act(st, 12, now);
            HulkGestures.play(s, 50, 1.0f, 32);
            level.method_8396(null, s.method_24515(), class_3417.field_14891, class_3419.field_15248, 2.0f, 0.5f);
            level.method_8396(null, s.method_24515(), class_3417.field_38068, class_3419.field_15248, 2.5f, 1.4f);
            RedHulkCore.sync(s, st, now, true);
            return;
        }
        // Until the fuse runs out, later calls do nothing.
        if (now < st.dischargeAt) return; // wind-up (~0.35s) before the blast goes off
        st.dischargeAt = -1;
        st.overload = false;
        st.lastDischarge = now;
        int type = RedAbsorption.dominant(st);
        // A large gamma charge makes it a far bigger blast.
        boolean nuke = type == 1 && st.charge[1] >= 40f;
        float radius = nuke ? 16f : 9f;
        class_243 c = s.method_19538().method_1031(0, 1.4d, 0);
        // The big blast has radius 16, base 40 and knock 1.7; the normal one 9, 24 and 1.2, both
        // with 5 seconds of fire.
        blast(s, st, c, radius, nuke ? 40f : 24f, nuke ? 1.7f : 1.2f, 5, now);
        // Every body in the radius also gets the dominant type's strike.
        for (class_1309 t : RedHulkCore.around(s, c, radius)) RedAbsorption.strike(s, t, type, 1.0f);
        // Both crater sizes are at least 8, so either takes harder blocks and digs faster.
        crater(s, st, s.method_19538().method_1031(0, -0.4d, 0), nuke ? 13.0f : 8.0f, now);
        // The effect receives the energy before it is zeroed below.
        RedHulkCore.fx(level, 30, s, c, radius, st.energy, type, nuke ? 1 : 0);
        level.method_8396(null, s.method_24515(), class_3417.field_38830, class_3419.field_15248, 2.5f, 0.7f);
        level.method_8396(null, s.method_24515(), class_3417.field_15152, class_3419.field_15248, nuke ? 5.0f : 2.0f, nuke ? 0.45f : 0.7f);
        if (nuke) level.method_8396(null, s.method_24515(), Army.BOOM.get(), class_3419.field_15248, 5.0f, 0.45f);
        RedHulkCore.addHeat(st, now, 35);
        st.energy = 0; // all stored energy is spent
        RedAbsorption.settle(st);
        RedHulkCore.say(s, nuke ? "Too much gamma! Ross goes off like an atomic bomb." : "Too much energy! It tears out of him.",
                nuke ? class_124.field_1060 : class_124.field_1065);
        RedHulkCore.sync(s, st, now, true);
    }

    // ---- meltdown: 100% heat for a while ---

    static boolean meltdown(class_1309 s, RedHulkCore.Body st, long now) {
        // At least 60 heat is needed.
        if (st.heat < 60) {
            RedHulkCore.say(s, "Not hot enough. Meltdown needs 60% heat (" + Math.round(st.heat) + "%).",
                    class_124.field_1065);
            return false;
        }
        st.meltdownUntil = now + RedHulkCore.MOVES[12].limit();
        st.melted = true;
        // Heat is forced straight to 100, and melted stays set after meltdown ends.
        st.heat = 100;
        class_3218 level = RedHulkCore.lvl(s);
        RedHulkCore.fx(level, 20, s, s.method_19538().method_1031(0, 1.6d, 0), 1.0f, 100, 0, 0);
        level.method_8396(null, s.method_24515(), TalveVik.ROAR.get(), class_3419.field_15248, 1.6f, 0.78f);
        level.method_8396(null, s.method_24515(), class_3417.field_14970, class_3419.field_15248, 2.0f, 0.45f);
        HulkGestures.play(s, 29, 1.0f, 42);
        RedHulkCore.tell(s, class_2561.method_43470("MELTDOWN!")
                .method_27695(new class_124[] {class_124.field_1061, class_124.field_1067}), true);
        RedHulkCore.sync(s, st, now, true);
        return true;
    }

    // ---- overload: radial blast and crater ------------------

    static void overload(class_1309 s, RedHulkCore.Body st, long now) {
        // A fixed radial blast and crater; it does not change heat or energy.
        class_3218 level = RedHulkCore.lvl(s);
        class_243 c = s.method_19538().method_1031(0, 1.2d, 0);
        float radius = 18.0f;
        // Radius 18, base 50, knock 1.4 and 10 seconds of fire.
        blast(s, st, c, radius, 50f, 1.4f, 10, now);
        // Crater radius 13.
        crater(s, st, s.method_19538().method_1031(0, -0.4d, 0), 13.0f, now);
        HulkGestures.play(s, 47, 1.0f, 24);
        RedHulkCore.fx(level, 21, s, s.method_19538(), radius, 100, 0,
                RedHulkCore.stateId(ground(level, s.method_19538())));
        level.method_8396(null, s.method_24515(), class_3417.field_15152, class_3419.field_15248, 5.0f, 0.4f);
        level.method_8396(null, s.method_24515(), Army.BOOM.get(), class_3419.field_15248, 5.0f, 0.5f);
        level.method_8396(null, s.method_24515(), TalveVik.SEISMIC_IMPACT.get(), class_3419.field_15248, 3.0f, 0.5f);
        level.method_8396(null, s.method_24515(), class_3417.field_14865, class_3419.field_15248, 2.0f, 0.6f);
    }

    /** Landing from a fall slams a small ring scaled by the fall distance. */
    static void landing(class_1309 s, RedHulkCore.Body st, float fall, long now) {
        // The leap ends first, even when the ring below is skipped.
        st.leaping = false;           // touching down ends the leap
        // Within 3 ticks of a hammer slam the landing does not ring again.
        if (now - lastSmash < 3) return; // a hammer slam just landed
        class_3218 level = RedHulkCore.lvl(s);
        class_243 c = s.method_19538();
        // Radius is 2 plus 0.15 per block of fall, capped at 7; damage is 3 plus 0.35 per block,
        // capped at 18. A 20-block fall gives radius 5 and base 10, a 40-block fall radius 7 and
        // base 17.
        float radius = Math.min(7f, 2f + fall * 0.15f);
        float base = Math.min(18f, 3f + fall * 0.35f) * RedHulkCore.power(st, now);
        for (class_1309 t : RedHulkCore.around(s, c.method_1031(0, 0.5d, 0), radius)) {
            // Falloff over radius + 1.5, with at least 2 damage per target.
            float f = (float) Math.max(0, 1.0d - t.method_19538().method_1022(c) / (radius + 1.5d));
            hit(s, t, Math.max(2f, base * f), false);
            push(t, flat(t.method_19538().method_1020(c)).method_1021(0.3d + 0.7d * f).method_1031(0, 0.5d * f + 0.2d, 0));
        }
        RedHulkCore.fx(level, 24, s, c, radius, fall, 0, RedHulkCore.stateId(ground(level, c)));
        level.method_8396(null, s.method_24515(), TalveVik.SEISMIC_IMPACT.get(), class_3419.field_15248,
                Math.min(2.0f, 0.6f + fall * 0.04f), 0.8f);
        RedHulkCore.sync(s, st, now, true);
    }

    /**
     * One queued dig: centre, blocks sorted nearest first, start tick, blocks per tick, and a
     * one-element array used as the cursor because record components are final.
     */
    record Crater(class_243 center, List<class_2338> blocks, long start, float speed, int[] index) {}
}

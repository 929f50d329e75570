/*
 * Runs the server side of the Absorb move set for each player. The key handlers first, keep and
 * last route presses and releases. press and hold start a move by storing an Active in the
 * player's Absorb.Body, then broadcast one Absorb.Move. tick advances that Active once per server
 * tick and fires hits, knockback, craters and effects when its age equals a move's onset constant,
 * then clears body.move at the move's end age. The fist-path and geometry helpers (slam, whirl,
 * hook, bezier, spikePoints, shrapnelDirections) compute positions purely from their arguments and
 * the level. Absorb touches share the pending map between absorb and tick, and every hit runs
 * through onHit or punchHit into the per-matter hit.
 */
package com.talvevik.absorb;

import com.talvevik.TalveVik;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1675;
import net.minecraft.class_1747;
import net.minecraft.class_1755;
import net.minecraft.class_1826;
import net.minecraft.class_1928;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3610;
import net.minecraft.class_3612;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_3966;

/**
 * The Absorb move set. Every ability is {@code duration} ticks long and its effects resolve
 * server-side at exact ticks of its animation, while clients are told of the move through a single
 * broadcast.
 */
public final class Moves {

    /**
     * Move ids are sent in every Absorb.Move broadcast and pick the branch in duration and tick.
     * Ids 0 to 22 are assigned; any other id falls to the default branches, which give 20 ticks in
     * duration and clear the move after age 40 in tick.
     */
    public static final int ABSORB = 0;
    public static final int SLAM = 1;
    public static final int WHIRL = 2, HOOK = 3, MELD = 4, ERUPT = 5, RELEASE = 6, REVERT = 7;
    public static final int SPIKES = 8, SHRAPNEL = 9, METEOR = 10, RITUAL = 11;
    public static final int LIMB_ARM = 12, LIMB_LEGS = 13, DUAL = 14;
    public static final int CHARGE = 15, DRAIN = 16, RECALL = 17;
    public static final int FORM = 18, REFORM = 19, TITAN = 20, SETTLE = 21, WALL_ERUPT = 22;
    /**
     * Timing constants are ages in server ticks counted from Active.start. A *_TIME or *_MAX value
     * ends its move, and the others are the single age on which tick resolves an effect; for
     * example, the arm limb touches at age 9 of 32.
     */
    public static final int LIMB_TIME = 32, LIMB_TOUCH = 9;
    public static final int LEGS_TIME = 30, LEGS_STOMP = 10;
    public static final int DUAL_TIME = 30, DUAL_SPLIT = 12;
    public static final int CHARGE_TIME = 18, DRAIN_TIME = 22, DRAIN_TAKE = 6, RECALL_TIME = 22, RECALL_SWAP = 8;
    public static final int TITAN_TIME = 78, SETTLE_TIME = 50, WALL_ERUPT_TIME = 18, WALL_SINK = 10;
    /**
     * Spikes rise one row per tick from age 8, so the twelve rows fill ages 8 to 19 of the 46-tick
     * move. SHARDS is how many directions shrapnelDirections returns.
     */
    public static final int SPIKE_START = 8, SPIKE_COUNT = 12, SPIKES_TIME = 46;
    public static final int SHRAPNEL_TIME = 18, SHRAPNEL_FIRE = 7, SHARDS = 7;
    public static final int METEOR_TIME = 80, METEOR_LAUNCH = 4;
    public static final int RITUAL_TIME = 74, RITUAL_FLESH = 56, RITUAL_BURST = 60;
    public static final int ABSORB_TIME = 30, TOUCH = 7;
    /**
     * WHIRL_MAX is the age at which tick ends a held whirl; duration gives the whirl 10 more ticks
     * than that.
     */
    public static final int SLAM_TIME = 28, SLAM_HIT = 14, WHIRL_MAX = 140;
    /**
     * A floor meld sinks for MELD_SINK ticks. A meld never ended by its key erupts at age MELD_MAX
     * + MELD_SINK = 212, the same length duration reports for it.
     */
    public static final int HOOK_TIME = 20, HOOK_ARRIVE = 7, MELD_SINK = 12, MELD_MAX = 200;
    public static final int ERUPT_TIME = 16, RELEASE_TIME = 22, RELEASE_HIT = 10, REVERT_TIME = 22;
    /**
     * HOOK_RANGE is scaled by the square root of body scale for the hook, and the shrapnel uses it
     * unscaled as the length of each shard's ray.
     */
    public static final double CHAIN = 2.4, HOOK_RANGE = 18;
    /**
     * These are hook outcomes, stored in Active.mode and sent in the broadcast's last field. A
     * MISS flies out and back, CAUGHT strikes and pulls an entity, and ANCHORED pulls the player
     * toward a block.
     */
    public static final int MISS = 0, CAUGHT = 1, ANCHORED = 2;
    /**
     * Effect ids are passed to Absorb.fx to pick an effect. In this class each call also sends a
     * point, a size, a number and a block state.
     */
    public static final int FX_IMPACT = 0, FX_SHATTER = 1, FX_REFORM = 2, FX_RELEASE = 3, FX_ERUPT = 4;
    public static final int FX_HIT = 5, FX_CRUMBLE = 6, FX_TOUCH = 7, FX_ENERGY = 8, FX_HOOK = 9;
    public static final int FX_STEAM = 10, FX_SINK = 11, FX_SPLASH = 12, FX_GUST = 13, FX_ARC = 14;
    public static final int FX_BLINK = 15, FX_GILD = 16, FX_BLAST = 17, FX_GROWTH = 18, FX_RESONANCE = 19;
    public static final int FX_LAND = 20, FX_FALL = 21, FX_SPORES = 22, FX_RING = 23, FX_ZONE = 24;
    public static final int FX_HARDEN = 25, FX_TEARS = 26, FX_BEAM = 27, FX_EAT = 28, FX_BALL = 29;
    public static final int FX_LIMB = 30, FX_SEAM = 31, FX_DRAIN = 32, FX_RECALL = 33, FX_MEND = 34;
    public static final int FX_DRINK = 35, FX_RETURN = 36, FX_QUAKE = 37, FX_WALL = 38, FX_WALL_BURST = 39;

    /** Sources waiting to be taken on the absorb's touch tick. */
    static final Map<UUID, Source> pending = new HashMap<>();
    /** The matters the ritual cycles the body through. */
    static final class_2680[] RITUAL_MATTERS = {class_2246.field_10340.method_9564(),
            class_2246.field_10085.method_9564(), class_2246.field_10382.method_9564(),
            class_2246.field_10164.method_9564(), class_2246.field_10033.method_9564(),
            class_2246.field_10205.method_9564(), class_2246.field_10540.method_9564(),
            class_2246.field_10201.method_9564(), class_2246.field_10225.method_9564(),
            class_2246.field_10234.method_9564(), class_2246.field_27159.method_9564(),
            class_2246.field_10431.method_9564(), class_2246.field_10102.method_9564(),
            class_2246.field_22108.method_9564()};
    /** The ritual ticks on which the body takes its next matter. */
    static final int[] RITUAL_STEPS = {6, 13, 19, 24, 28, 32, 35, 38, 41, 43, 45, 47, 49, 51, 53};
    public static final int TITAN_COOLDOWN = 6000;

    /** The horizontal unit vector a yaw faces. */
    public static class_243 forward(float yaw) {
        // Yaw 0 gives (0, 0, 1) and yaw 90 gives (-1, 0, 0), so a growing yaw turns from +z toward
        // -x. Pitch is ignored.
        return new class_243(-Math.sin(Math.toRadians(yaw)), 0, Math.cos(Math.toRadians(yaw)));
    }

    /** The horizontal unit vector to the side of a yaw. */
    static class_243 side(float yaw) {
        // This equals forward(yaw + 90): yaw 0 gives (-1, 0, 0). slam negates it to work on the
        // resting fist's side.
        return new class_243(-Math.cos(Math.toRadians(yaw)), 0, -Math.sin(Math.toRadians(yaw)));
    }

    /** Where the fist rests at the body's side. */
    public static class_243 rest(class_243 eye, float yaw, float scale) {
        // Offsets the point by 0.55 along the negated side vector, 0.15 forward and 0.12 up, all
        // times scale. At yaw 0 and scale 1 that is point + (0.55, 0.12, 0.15). slam starts and
        // ends its path here.
        return eye.method_1019(side(yaw).method_1021(-0.55 * scale)).method_1019(forward(yaw).method_1021(0.15 * scale))
                .method_1031(0, 0.12 * scale, 0);
    }

    /**
     * Holds a chosen absorb target: the block state to become, its Matter, the world point where
     * the touch effect appears, and the living entity it came from. The entity is null for held
     * items, buckets, blocks, ground and air.
     */
    record Source(class_2680 state, Matter matter, class_243 at, class_1309 entity) {}

    /** One active move. */
    public static final class Active {

        /**
         * The move id selects the tick branch and the duration used by busy.
         */
        final int move;

        /**
         * The world time at the start, from method_8510; age subtracts it, so all onset checks
         * count from here.
         */
        final long start;

        /**
         * The yaw captured at the start keeps paths and spike rows aimed the same way when the
         * player turns. A wall meld replaces its Active to store the snapped yaw instead.
         */
        final float yaw;

        /**
         * The anchor chosen at the start: the slam's impact point, the hook target, the absorb
         * source point, the eye position for shrapnel, or the player position for most other
         * moves.
         */
        final class_243 point;

        /**
         * target is an entity id, -1 for none, which hook and drain look up each tick. mode
         * depends on the move: the hook outcome, the energy a release spends, or the shrapnel
         * pitch times 100.
         */
        int target = -1, mode;

        /**
         * Holds the ids of entities the spike rows have already struck, so a victim standing
         * across several rows is hit once per move.
         */
        final Set<Integer> hit = new HashSet<>();

        /**
         * Maps each entity id to the world time the whirl last struck it; tick skips that victim
         * until 12 ticks have passed.
         */
        final Map<Integer, Long> lastHit = new HashMap<>();

        /** Whether a held move is still in progress. */
        boolean held = true;

        /** Age in ticks at {@code now}. */
        float age(long now) {
            // Both ends are whole tick counts, so the float result is an integer and the == checks
            // in tick compare exactly.
            return now - start;
        }

        /**
         * A new move. {@code age} counts server ticks from {@code start}; effects resolve at the
         * tick whose age equals each move's onset constant (by exact equality, not ranges, so a
         * tick boundary is resolved once and only once).
         */
        public Active(int move, long start, float yaw, class_243 point) {
            this.move = move;
            this.start = start;
            this.yaw = yaw;
            this.point = point;
        }
    }

    /**
     * Where the slamming fist is: raised at the side, wound up over the head, brought down onto the
     * point, held there, then drawn back to rest.
     */
    public static class_243 slam(class_243 eye, float yaw, class_243 point, float age, float scale) {
        // side is the negated side(yaw), the same direction rest uses, so the raised and wound-up
        // points stay on the resting fist's side.
        class_243 look = forward(yaw), side = side(yaw).method_1021(-1.0);
        // Control points, each scaled except the last: start at the side rest; raised 1.6 out and
        // 1.2 up; wind 1.6 behind, 0.4 out and 3.3 up; strike 1.2 ahead and 4.4 up. rest is fixed
        // 0.45 above the impact point.
        class_243 start = rest(eye, yaw, scale), raised = eye.method_1019(side.method_1021(1.6 * scale)).method_1031(0, 1.2 * scale, 0),
                wind = eye.method_1019(look.method_1021(-1.6 * scale)).method_1019(side.method_1021(0.4 * scale))
                        .method_1031(0, 3.3 * scale, 0),
                strike = eye.method_1019(look.method_1021(1.2 * scale)).method_1031(0, 4.4 * scale, 0), rest = point.method_1031(0, 0.45, 0);

        // Ages 0 to 10 follow an eased quadratic curve from the rest toward the wind-up. The
        // raised point bends the curve but is not passed through.
        if (age < 10) {
            float follow = Absorb.ease(age / 10);
            return bezier(start, raised, wind, follow);
        }

        // Ages 10 to 14 square the fraction so the drop speeds up; age 12 gives lift 0.5 and curve
        // parameter 0.25. The fist reaches the point at age 14, the tick on which tick resolves
        // the slam's hit.
        if (age < SLAM_HIT) {
            float lift = (age - 10) / (SLAM_HIT - 10);
            return bezier(wind, strike, rest, lift * lift);
        }

        // From age 14 up to age 22 the fist stays planted just above the point.
        if (age < SLAM_TIME - 6) return rest;

        // The last 6 ticks ease the fist back to its side rest through a point 1.4 ahead and 0.8
        // up.
        return bezier(rest, eye.method_1019(look.method_1021(1.4 * scale)).method_1031(0, 0.8 * scale, 0), start,
                Absorb.ease((age - (SLAM_TIME - 6)) / 6));
    }

    /** Where the fist circles the body during the whirl. */
    public static class_243 whirl(class_243 eye, float yaw, float age, float scale) {
        // The angle starts at yaw + 90 degrees and the spin speeds up with age. The added term is
        // 0.08·age²/(1 + 0.12·age), about 3.64 radians by age 10, and its growth per tick
        // approaches about 0.67 radians.
        float angle = (float) Math.toRadians(yaw + 90) + 0.08f * age * age / (1 + age * 0.12f);
        // The radius widens linearly to its full 3.3 × scale by age 10, so the fist first sweeps
        // out from the body.
        double radius = Math.min(1, age / 10) * 3.3 * scale;
        // The height bobs between 0.8 and 1.3 times scale above the given point.
        double bob = 1.05 + 0.25 * Math.sin(age * 0.35);

        return eye.method_1031(Math.cos(angle) * radius, bob * scale, Math.sin(angle) * radius);
    }

    /** Living entities near the whirling fist's path between this tick and half a tick before. */
    static List<class_1309> whirlVictims(class_3222 player, float yaw, float age, float scale) {
        // The circle is centred on the player's position rather than the eyes, the same point tick
        // passes to whirl.
        class_243 origin = player.method_19538();
        // Sampling the fist now and half a tick earlier covers part of the arc swept between
        // ticks, which at full spin is over half a radian.
        class_243[] fists = {whirl(origin, yaw, age, scale), whirl(origin, yaw, age - 0.5f, scale)};
        // clear is the fraction of the arm, measured from the body, that cannot strike: 0.7 at
        // normal size, 0.25 above scale 1.05. reach only grows past scale 1.82: 0.95 at scale 1,
        // about 2.09 at scale 4. zone bounds the horizontal search box, and a large body reaches
        // down to 0.5 below its feet.
        double clear = scale > 1.05f ? 0.25 : 0.7, reach = 0.95 * Math.max(1, scale * 0.55),
                zone = Math.hypot(fists[0].field_1352 - origin.field_1352, fists[0].field_1350 - origin.field_1350)
                        + reach + 1,
                top = Math.max(fists[0].field_1351, fists[1].field_1351) + reach,
                bottom = scale > 1.05f ? origin.field_1351 - 0.5
                        : Math.min(fists[0].field_1351, fists[1].field_1351) - reach;
        List<class_1309> struck = new ArrayList<>();

        // Candidates come from a box around the body and are living entities other than the
        // player.
        for (class_1309 entity : player.method_37908().method_8390(class_1309.class,
                new class_238(origin.field_1352 - zone, bottom - 1, origin.field_1350 - zone, origin.field_1352 + zone, top,
                        origin.field_1350 + zone),
                e -> e != player && e.method_5805())) {
            // Entities whose feet are above top, or whose head is below bottom, are dropped before
            // the horizontal test.
            if (entity.method_23318() > top || entity.method_23318() + entity.method_17682() < bottom) continue;

            double fx = entity.method_23317() - origin.field_1352, fz = entity.method_23321() - origin.field_1350;

            for (class_243 fist : fists) {
                // Projects the entity onto the body-to-fist line and clamps t between clear and 1,
                // so the nearest point lies on the outer part of the arm. When the fist sits on
                // the body (length near zero), t is 1 and the distance is measured to the fist.
                double rx = fist.field_1352 - origin.field_1352, rz = fist.field_1350 - origin.field_1350,
                        length = rx * rx + rz * rz,
                        t = length < 1e-6 ? 1 : Math.max(clear, Math.min(1, (fx * rx + fz * rz) / length)), dx = fx - rx * t,
                        dz = fz - rz * t;

                // An entity is struck when the horizontal gap to that point, less half its width,
                // is within reach. The break adds each entity at most once even when both samples
                // touch it.
                if (Math.hypot(dx, dz) - entity.method_17681() * 0.5 <= reach) {
                    struck.add(entity);
                    break;
                }
            }
        }

        return struck;
    }

    /**
     * Where the projectile is: it flies to the target on an eased arc and, if it hit an entity,
     * follows it for the return leg. {@code mode}: 0 whiff, 1 caught, 2 anchor.
     */
    public static class_243 hook(class_243 eye, class_243 target, int mode, float age, class_243 attached) {
        // The outward leg eases out over HOOK_ARRIVE ticks with a sine lift. At age 3.5, flight is
        // 0.5, the hook is 75% of the way, and it sits 0.8 above the line.
        if (age < HOOK_ARRIVE) {
            float flight = age / HOOK_ARRIVE;
            return eye.method_35590(target, 1 - (1 - flight) * (1 - flight))
                    .method_1031(0, Math.sin(flight * Math.PI) * 0.8, 0);
        }

        // After arrival a caught hook follows the attached position; with no attached position it
        // falls through to the return leg.
        if (mode == CAUGHT && attached != null) return attached;

        if (mode == ANCHORED) return target;

        // Misses, and caught hooks without a position, come back over the remaining 13 ticks on an
        // eased lerp from target to eye with a 0.6 sine lift.
        float pull = Absorb.ease((age - HOOK_ARRIVE) / (HOOK_TIME - HOOK_ARRIVE));
        return target.method_35590(eye, pull).method_1031(0, Math.sin(pull * Math.PI) * 0.6, 0);
    }

    static class_243 bezier(class_243 a, class_243 b, class_243 c, float t) {
        // A quadratic Bézier curve with weights (1-t)², 2t(1-t) and t². t = 0 gives a, t = 1 gives
        // c, and b only pulls the curve toward it.
        return a.method_1021((1 - t) * (1 - t)).method_1019(b.method_1021(2 * t * (1 - t))).method_1019(c.method_1021(t * t));
    }

    public static int duration(int move) {
        // Gives the length busy waits on. Held moves get headroom: the whirl gets 150, though tick
        // ends it at 140, and the meld gets 212, matching tick's time limit.
        return switch (move) {
            case ABSORB -> ABSORB_TIME;
            case SLAM -> SLAM_TIME;
            case WHIRL -> WHIRL_MAX + 10;
            case HOOK -> HOOK_TIME;
            case MELD -> MELD_MAX + 12;
            case ERUPT -> ERUPT_TIME;
            case RELEASE -> RELEASE_TIME;
            case REVERT -> REVERT_TIME;
            case SPIKES -> SPIKES_TIME;
            case SHRAPNEL -> SHRAPNEL_TIME;
            case METEOR -> METEOR_TIME;
            case RITUAL -> RITUAL_TIME;
            case LIMB_ARM -> LIMB_TIME;
            case LIMB_LEGS -> LEGS_TIME;
            case DUAL -> DUAL_TIME;
            case CHARGE -> CHARGE_TIME;
            case DRAIN -> DRAIN_TIME;
            case RECALL -> RECALL_TIME;
            case FORM -> 14;
            case REFORM -> 12;
            case TITAN -> TITAN_TIME;
            case SETTLE -> SETTLE_TIME;
            case WALL_ERUPT -> WALL_ERUPT_TIME;
            // Unknown ids count as 20 ticks here.
            default -> 20;
        };
    }

    /** Whether an ability move is in progress (a meld doesn't count). */
    static boolean busy(Absorb.Body body, long now) {
        // A meld is left out so the meld key can still erupt. A move whose age has passed its
        // duration stops blocking even if body.move has not been cleared yet.
        return body.move != null && body.move.age(now) < duration(body.move.move)
                && body.move.move != MELD;
    }

    /** Starts a pressed ability; returns whether the move or the ball changed. */
    static boolean press(class_3222 player, String ability) {
        Absorb.Body body = Absorb.body(player);
        long now = player.method_37908().method_8510();

        // A shattered body or any non-zero form accepts no press.
        if (body.shattered || body.form != 0) return false;

        // While melded, only the meld key works, and it erupts.
        if (body.meld && !ability.equals("meld")) return false;

        // A titan body refuses absorb, the limb abilities, wheel, meld and touch.
        if (body.titan && (ability.equals("absorb") || ability.equals("partial")
                || ability.equals("partial_legs") || ability.equals("wheel")
                || ability.equals("meld") || ability.equals("touch"))) return false;

        // A move in progress blocks every key except meld on a melded body.
        if (busy(body, now) && !(ability.equals("meld") && body.meld)) return false;

        // before and hidden capture the state so the return value can report whether the move or
        // the ball changed.
        Active before = body.move;

        boolean hidden = body.ballHidden;

        switch (ability) {
            case "absorb" -> {
                if (!busy(body, now)) {
                    // Sneaking turns the absorb key into a revert to flesh.
                    if (player.method_5715()) revert(player, body, now);
                    else absorb(player, body, now);
                }
            }
            case "slam" -> {
                if (!busy(body, now)) {
                    // Slam and hook hide the ball before their move starts.
                    Absorb.setBall(player, false);
                    slam(player, body, now);
                }
            }
            case "hook" -> {
                if (!busy(body, now)) {
                    Absorb.setBall(player, false);
                    hook(player, body, now);
                }
            }
            case "ball" -> {
                // The ball key flips the ball's visibility.
                if (!busy(body, now)) Absorb.setBall(player, !body.ballHidden);
            }
            case "meld" -> {
                // On a melded body the meld key erupts; otherwise it starts a meld.
                if (body.meld) erupt(player, body, now);
                else if (!busy(body, now)) meld(player, body, now);
            }
            case "release" -> {
                if (!busy(body, now)) release(player, body, now);
            }
            case "spikes" -> {
                if (!busy(body, now)) spikes(player, body, now);
            }
            case "shrapnel" -> {
                if (!busy(body, now)) shrapnel(player, body, now);
            }
            case "meteor" -> {
                if (!busy(body, now)) meteor(player, body, now);
            }
            case "partial" -> {
                if (!busy(body, now)) Limbs.partial(player, body, now, false);
            }
            case "partial_legs" -> {
                if (!busy(body, now)) Limbs.partial(player, body, now, true);
            }
            case "touch" -> {
                if (!busy(body, now)) Limbs.charge(player, body, now);
            }
            case "wheel" -> {
                if (!busy(body, now)) Limbs.open(player, body);
            }
            default -> {}
        }

        // Compares Active references, so a new move counts as a change even with the same id.
        // wheel always reports true. An absorb that only resyncs leaves body.move and the ball as
        // they were, and so reports false.
        return body.move != before || body.ballHidden != hidden || ability.equals("wheel");
    }

    /** Held abilities (only the whirl is held). */
    static void hold(class_3222 player, String ability, boolean down) {
        Absorb.Body body = Absorb.body(player);
        long now = player.method_37908().method_8510();

        // Only whirl is handled; any other ability name is ignored.
        if (!ability.equals("whirl")) return;

        if (down) {
            // Pressing while the whirl is already the move does nothing. A new whirl needs a body
            // that is not busy, not melded and not shattered.
            if (body.move == null || body.move.move != WHIRL) {
                if (!busy(body, now) && !body.meld && !body.shattered) {
                    Absorb.setBall(player, false);
                    // The whirl's point is the player position, and its yaw is fixed at the start.
                    body.move = new Active(WHIRL, now, player.method_36454(), player.method_19538());
                    Absorb.move(player, new Absorb.Move(player.method_5628(), WHIRL, now, player.method_36454(),
                            0, 0, 0, -1, 0));
                }
            }
        } else if (body.move != null && body.move.move == WHIRL && body.move.held) {
            // Releasing a held whirl clears held, broadcasts a stop with start -1, and drops the
            // move at once instead of waiting for its duration.
            body.move.held = false;

            Absorb.move(player, new Absorb.Move(player.method_5628(), WHIRL, -1, 0, 0, 0, 0, -1, 0));

            body.move = null;
        }
    }

    /**
     * The matter the player reaches for: a living body in view (its material, or mimicked when it
     * has none), a held block or filled bucket, the block or source fluid looked at, or the ground
     * when looking down; air otherwise.
     */
    static Source source(class_3222 player) {
        class_243 eye = player.method_33571(), look = player.method_5720();
        // The touch reaches 4.5 times the body scale.
        double reach = 4.5 * Absorb.scale(player);
        class_3965 block = player.method_37908().method_17742(new class_3959(eye, eye.method_1019(look.method_1021(reach)),
                class_3959.class_3960.field_17559, class_3959.class_242.field_1345, player));
        // The entity search is cut at the block hit, so a body behind a wall is not chosen; with a
        // block 2 away, only entities within about 2 count.
        double to = block.method_17783() == class_239.class_240.field_1333 ? reach : block.method_17784().method_1022(eye);
        // Candidates must be living, alive, fail method_7325 and not be the player. The last
        // argument is the squared search distance.
        class_3966 hit = class_1675.method_18075(player, eye, eye.method_1019(look.method_1021(to)),
                player.method_5829().method_18804(look.method_1021(to)).method_1014(1),
                candidate -> candidate instanceof class_1309 living && living.method_5805() && !living.method_7325()
                        && candidate != player,
                to * to);

        // A living body in view wins over any held item or block.
        if (hit != null && hit.method_17782() instanceof class_1309 living) {
            class_2680 copied = Limbs.material(living);

            // A body with a material from Limbs.material is copied as that state. Otherwise it is
            // mimicked: air with Matter.MIMIC, still tied to the entity.
            if (copied != null) return new Source(copied, Limbs.matterOf(copied), hit.method_17784(), living);

            return new Source(class_2246.field_10124.method_9564(), Matter.MIMIC, hit.method_17784(), living);
        }

        // Next comes a held block item whose default state is not air.
        if (player.method_6047().method_7909() instanceof class_1747 item &&
                !item.method_7711().method_9564().method_26215()) {
            class_2680 state = item.method_7711().method_9564();
            return new Source(state, Matter.of(state), player.method_33571().method_1019(look), null);
        }

        // Then comes a bucket holding a fluid. The fluid maps to one block state when its
        // method_15780 check passes and to the other otherwise.
        if (player.method_6047().method_7909() instanceof class_1755 bucket
                && bucket.getFluid() != class_3612.field_15906) {
            class_2680 state = bucket.getFluid().method_15780(class_3612.field_15908)
                    ? class_2246.field_10164.method_9564() : class_2246.field_10382.method_9564();
            return new Source(state, Matter.of(state), player.method_33571().method_1019(look), null);
        }

        // Then comes the block looked at; a source fluid there replaces the state by the same
        // two-way choice.
        if (block.method_17783() == class_239.class_240.field_1332) {
            class_2338 pos = block.method_17777();
            class_2680 state = player.method_37908().method_8320(pos);
            class_3610 fluid = player.method_37908().method_8316(pos);

            if (!fluid.method_15769() && fluid.method_15771()) state = fluid.method_15772()
                    .method_15780(class_3612.field_15908)
                            ? class_2246.field_10164.method_9564() : class_2246.field_10382.method_9564();

            // An air state at the hit falls through to the ground case.
            if (!state.method_26215()) return new Source(state, Matter.of(state), block.method_17784(), null);
        }

        // With pitch above 60 the block under the feet is taken, touched at its centre raised by
        // half a block.
        class_2338 standing = player.method_24515().method_10074();
        class_2680 ground = player.method_37908().method_8320(standing);
        if (player.method_36455() > 60 && !ground.method_26215())
            return new Source(ground, Matter.of(ground), class_243.method_24953(standing).method_1031(0, 0.5, 0), null);

        // With nothing found the source is air, touched 1.2 ahead of the eyes.
        return new Source(class_2246.field_10124.method_9564(), Matter.AIR,
                eye.method_1019(look.method_1021(1.2)), null);
    }

    static void absorb(class_3222 player, Absorb.Body body, long now) {
        Source source = source(player);
        // Strength is copied from a mimicked entity right away, even when the absorb below is
        // skipped.
        if (source.entity != null && source.matter == Matter.MIMIC)
            Limbs.copyStrength(body, source.entity);
        // Re-absorbing the matter and display state the body already has only resyncs and starts
        // no move. MIMIC always goes ahead.
        if (source.matter == body.matter
                && Matter.display(source.state) == body.state
                && source.matter != Matter.MIMIC) {
            Absorb.sync(player);
            return;
        }

        // The move's point is the touch point, which the broadcast also carries.
        body.move = new Active(ABSORB, now, player.method_36454(), source.at);

        // The broadcast carries the touch point, the entity id or -1, and the block's raw id from
        // class_2248.method_9507.
        Absorb.move(player, new Absorb.Move(player.method_5628(), ABSORB, now, player.method_36454(),
                source.at.field_1352, source.at.field_1351, source.at.field_1350,
                source.entity == null ? -1 : source.entity.method_5628(), class_2248.method_9507(source.state)));

        // Stored for tick to apply at age TOUCH; the body's matter does not change until then. A
        // later put for the same player replaces an entry not yet taken.
        pending.put(player.method_5667(), source);
    }

    /** The colour a mimicked mob is shown in: its spawn egg's, a set one for active players, or a fallback. */
    static int mimicColor(class_1309 mob) {
        // A player that passes the project's active() check gets a fixed colour. Other mobs use
        // the method_8016(0) value of their spawn egg, and mobs with no egg get the fallback.
        if (mob instanceof class_1657 player && TalveVik.active(player))
            return 0x6FD23A;

        class_1826 egg = class_1826.method_8019(mob.method_5864());
        return egg != null ? egg.method_8016(0) : 0xD0C0A0;
    }

    static void ritual(class_3222 player) {
        Absorb.Body body = Absorb.body(player);
        long now = player.method_37908().method_8510();
        // The ritual shows the ball, and tick hides it again at age 58.
        Absorb.setBall(player, true);
        // Starts with no busy, form or meld check of its own.
        body.move = new Active(RITUAL, now, player.method_36454(), player.method_19538());
        Absorb.move(player, new Absorb.Move(player.method_5628(), RITUAL, now, player.method_36454(),
                player.method_23317(), player.method_23318(), player.method_23321(), -1, 0));
        // The integer's bits travel in the float argument through Float.intBitsToFloat.
        Absorb.fx(player, FX_ENERGY, player.method_19538().method_1031(0, 1, 0), 1.4f, Float.intBitsToFloat(0xF2C14A),
                class_2246.field_10205.method_9564());
        player.method_37908().method_8396(null, player.method_24515(), class_3417.field_15203,
                class_3419.field_15248, 0.5f, 1.4f);
    }

    static void revert(class_3222 player, Absorb.Body body, long now) {
        // Nothing to revert when the body is already flesh with its arm, legs and half all off.
        if (body.matter == Matter.FLESH && !body.arm.on && !body.legs.on && !body.half.on) return;

        body.move = new Active(REVERT, now, player.method_36454(), player.method_19538());
        Absorb.move(player, new Absorb.Move(player.method_5628(), REVERT, now, player.method_36454(),
                player.method_23317(), player.method_23318(), player.method_23321(), -1, 0));
        // The body turns to flesh as the revert starts, not on a later tick; REVERT only times the
        // animation.
        Absorb.become(player, class_2246.field_10124.method_9564(), Matter.FLESH);
    }

    /** Where the slam lands: the ground ahead of the player. */
    static class_243 impactPoint(class_3222 player, float scale) {
        // Measured from the player's position, the feet, not the eyes.
        class_243 eye = player.method_19538(), look = forward(player.method_36454());
        // The probe starts 4.2 ahead and 1.5 up, both times scale.
        class_243 origin = eye.method_1019(look.method_1021(4.2 * scale)).method_1031(0, 1.5 * scale, 0);
        // Casts 6 × scale straight down; at scale 1 that runs from 1.5 above to 4.5 below the
        // feet's height.
        class_3965 below = player.method_37908().method_17742(new class_3959(origin,
                origin.method_1031(0, -6f * scale, 0), class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348, player));
        // When no ground is found, the point is 1.5 × scale below the probe, level with the feet.
        return below.method_17783() == class_239.class_240.field_1333 ? origin.method_1031(0, -1.5 * scale, 0)
                : below.method_17784();
    }

    static void slam(class_3222 player, Absorb.Body body, long now) {
        // The impact point is fixed at the press, so the hit at age 14 lands where the ground was
        // when the key went down.
        class_243 point = impactPoint(player, Absorb.scale(player));
        body.move = new Active(SLAM, now, player.method_36454(), point);

        Absorb.move(player, new Absorb.Move(player.method_5628(), SLAM, now, player.method_36454(),
                point.field_1352, point.field_1351, point.field_1350, -1, 0));

        player.method_37908().method_8396(null, player.method_24515(), class_3417.field_24063,
                class_3419.field_15248, 1.4f, 0.6f);
    }

    static void hook(class_3222 player, Absorb.Body body, long now) {
        class_243 eye = player.method_33571(), look = player.method_5720();
        // Range grows with the square root of scale: 18 at scale 1, 36 at scale 4.
        double reach = HOOK_RANGE * Math.sqrt(Absorb.scale(player));
        class_3965 block = player.method_37908().method_17742(new class_3959(eye, eye.method_1019(look.method_1021(reach)),
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));
        // The distance to the block hit, or the full reach on a miss; it cuts the entity search so
        // walls block catches.
        double rangeSq = block.method_17783() == class_239.class_240.field_1333 ? reach
                : block.method_17784().method_1022(eye);
        // The entity search runs along the look in a box grown by 1.2, and the last argument is
        // the cut distance squared.
        class_3966 entityHit = class_1675.method_18075(player, eye, eye.method_1019(look.method_1021(rangeSq)),
                player.method_5829().method_18804(look.method_1021(rangeSq)).method_1014(1.2),
                e -> e instanceof class_1309 && e.method_5805() && !e.method_7325()
                        && e != player, rangeSq * rangeSq);

        class_243 target;
        int mode, targetId = -1;

        // An entity wins and is aimed at its box centre as CAUGHT. Otherwise a block hit is
        // ANCHORED. Failing both, the hook is a MISS at full reach.
        if (entityHit != null) {
            target = entityHit.method_17782().method_5829().method_1005();
            mode = CAUGHT;
            targetId = entityHit.method_17782().method_5628();
        } else if (block.method_17783() == class_239.class_240.field_1332) {
            target = block.method_17784();
            mode = ANCHORED;
        } else {
            target = eye.method_1019(look.method_1021(reach));
            mode = MISS;
        }

        // target and mode are kept on the Active so tick can find the entity and choose the pull;
        // the broadcast sends the same values.
        Active move = new Active(HOOK, now, player.method_36454(), target);

        move.target = targetId;
        move.mode = mode;
        body.move = move;

        Absorb.move(player, new Absorb.Move(player.method_5628(), HOOK, now, player.method_36454(),
                target.field_1352, target.field_1351, target.field_1350, targetId, mode));

        player.method_37908().method_8396(null, player.method_24515(), class_3417.field_24061,
                class_3419.field_15248, 1.5f, 0.7f);
    }

    /** The face of a wall just ahead of the player that the body also touches, or null. */
    static class_2350 wallAhead(class_3222 player) {
        float Scale = Absorb.scale(player);
        // The ray starts 1 × scale above the feet and runs 0.6 + 0.5 × scale ahead, which is 1.1
        // at scale 1.
        class_243 eye = player.method_19538().method_1031(0, 1 * Scale, 0), look = forward(player.method_36454());
        class_3965 hit = player.method_37908().method_17742(new class_3959(eye,
                eye.method_1019(look.method_1021(0.6 + 0.5 * Scale)),
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));

        // A face counts only when its axis passes method_10179.
        if (hit.method_17783() != class_239.class_240.field_1333 && hit.method_17780().method_10166().method_10179()) {
            class_2350 facing = hit.method_17780();

            // The struck block itself must pass wallBlock.
            if (!wallBlock(player, hit.method_17777())) return null;

            // A wall block must also sit one step by facing.method_10153() from the feet (0.2 up)
            // or from the head (1.6 × scale up), so the body touches the wall as well as facing
            // it.
            class_2338 feet = class_2338.method_49637(player.method_23317(), player.method_23318() + 0.2, player.method_23321())
                            .method_10093(facing.method_10153()),
                    head = class_2338.method_49637(player.method_23317(), player.method_23318() + 1.6 * Scale,
                            player.method_23321()).method_10093(facing.method_10153());
            if (wallBlock(player, feet) || wallBlock(player, head)) return facing;
        }

        return null;
    }

    static boolean wallBlock(class_3222 player, class_2338 pos) {
        class_2680 state = player.method_37908().method_8320(pos);
        // A wall block is not air, passes method_26234 at its position and holds no fluid, so a
        // block with fluid in it never counts.
        return !state.method_26215() && state.method_26234(player.method_37908(), pos)
                && state.method_26227().method_15769();
    }

    static class_2338 wallPos(class_3222 player, class_2350 facing, double height) {
        // The offset is half the body width plus 0.3, which is 0.6 for a 0.6-wide body, taken
        // against the face's step.
        double dist = player.method_17681() * 0.5 + 0.3;
        // height is multiplied by scale, so the sample points rise with a grown body.
        return class_2338.method_49637(player.method_23317() - facing.method_10148() * dist,
                player.method_23318() + height * Absorb.scale(player),
                player.method_23321() - facing.method_10165() * dist);
    }

    /** Whether any wall (solid, not a fluid) is immediately behind the body. */
    static boolean wallBehind(class_3222 player, class_2350 facing) {
        // Samples at heights 0.3, 1.0 and 1.6, scaled; one wall block at any of them is enough.
        for (double height : new double[] {0.3, 1.0, 1.6}) if (wallBlock(player, wallPos(player, facing, height))) return true;
        return false;
    }

    /** The block the body is pressed against (the current material if the wall is unreadable). */
    static class_2680 wallState(class_3222 player, Absorb.Body body, class_2350 facing) {
        // Tries the middle height first, then the feet, then the head.
        for (double height : new double[] {1.0, 0.3, 1.6}) {
            class_2338 pos = wallPos(player, facing, height);
            if (wallBlock(player, pos)) return player.method_37908().method_8320(pos);
        }

        // With no wall block found it falls back to the body's own state, so the effect still has
        // a block.
        return body.state;
    }

    /** Where the body meets the wall, for its effects. */
    static class_243 wallPoint(class_3222 player, class_2350 facing) {
        // Half a body width back against the face's step and 0.9 × scale up.
        return player.method_19538().method_1031(0, 0.9 * Absorb.scale(player), 0)
                .method_1031(-facing.method_10148() * player.method_17681() * 0.5, 0,
                        -facing.method_10165() * player.method_17681() * 0.5);
    }

    static void meld(class_3222 player, Absorb.Body body, long now) {
        // Only solid matter can meld; anything else gets the message and no move.
        if (!body.matter.solid()) {
            player.method_7353(class_2561.method_43470("Absorb a solid matter first"), true);
            return;
        }

        // Titans and giants never meld into a wall; they can only sink into the floor.
        class_2350 wall = !body.titan && !body.giant ? wallAhead(player) : null;

        // Without a wall, method_24828 must hold or nothing happens.
        if (wall == null && !player.method_24828()) return;

        // Starts the meld state: the start time, the wall face or null, a zeroed lost-wall
        // counter, and body.applied reset to empty.
        body.meld = true;
        body.meldSince = now;
        body.wall = wall;
        body.wallLost = 0;
        body.move = new Active(MELD, now, player.method_36454(), player.method_19538());
        body.applied = "";

        if (wall != null) {
            // half is the body half-width plus a 0.01 gap.
            double half = player.method_17681() * 0.5 + 0.01;
            class_243 eye = player.method_19538().method_1031(0, 0.9, 0);
            // Casts 2 blocks from chest height against the face's step to find the exact wall
            // surface.
            class_3965 contact = player.method_37908().method_17742(new class_3959(eye,
                    eye.method_1031(-wall.method_10148() * 2, 0, -wall.method_10165() * 2),
                    class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));

            if (contact.method_17783() == class_239.class_240.field_1332) {
                // Only the coordinate along the face's non-zero step is moved; the other keeps the
                // player's value. With method_10148 of 1 and a hit at x = 10, a 0.6-wide body ends
                // at x = 10.31.
                double x = wall.method_10148() != 0 ? contact.method_17784().field_1352 + wall.method_10148() * half
                                : player.method_23317(),
                        z = wall.method_10165() != 0 ? contact.method_17784().field_1350 + wall.method_10165() * half
                                : player.method_23321();
                player.method_5859(x, player.method_23318(), z);
            }

            // With method_10148 at 0 and method_10165 at 1, atan2(0, -1) gives 180 degrees, and
            // forward(180) = (0, 0, -1) points opposite that step, into the wall.
            float snap = (float) Math.toDegrees(Math.atan2(wall.method_10148(), -wall.method_10165()));
            // The Active is replaced so it holds the snapped yaw, which the broadcast below sends.
            body.move = new Active(MELD, now, snap, player.method_19538());
            // Velocity is zeroed so the body hangs in place against the wall.
            player.method_18800(0, 0, 0);
            player.field_6037 = true;

            class_2680 state = wallState(player, body, wall);
            Absorb.fx(player, FX_WALL, wallPoint(player, wall), Absorb.scale(player), wall.method_10146(), state);
            player.method_37908().method_8396(null, player.method_24515(), state.method_26231().method_10595(),
                    class_3419.field_15248, 1.6f, 0.55f);
            player.method_37908().method_8396(null, player.method_24515(), class_3417.field_15211,
                    class_3419.field_15248, 1f, 0.5f);
        } else {
            // A floor meld's sink effect and sound use the block underfoot, or the body's state
            // when that block is air.
            class_2680 floor = player.method_37908().method_8320(player.method_24515().method_10074());
            Absorb.fx(player, FX_SINK, player.method_19538(), Absorb.scale(player), 0,
                    floor.method_26215() ? body.state : floor);
            player.method_37908().method_8396(null, player.method_24515(), floor.method_26215()
                    ? class_3417.field_15211 : floor.method_26231().method_10595(), class_3419.field_15248, 1.6f, 0.5f);
        }

        // sync runs before the move broadcast, here and in erupt.
        Absorb.sync(player);

        // The last field is the face id for a wall meld, or -1 for a floor meld.
        Absorb.move(player, new Absorb.Move(player.method_5628(), MELD, now, body.move.yaw,
                player.method_23317(), player.method_23318(), player.method_23321(), -1,
                wall == null ? -1 : wall.method_10146()));
    }

    static void erupt(class_3222 player, Absorb.Body body, long now) {
        // The wall face is read before the meld fields are cleared, and it decides which eruption
        // follows.
        class_2350 wall = body.wall;

        body.meld = false;
        body.meldSince = now;
        body.wall = null;

        // Undoes the method_5648(true) that tick applies while melded.
        player.method_5648(false);

        body.applied = "";

        float scale = Absorb.scale(player);

        if (wall != null) {
            class_243 out = new class_243(wall.method_10148(), 0, wall.method_10165());
            // Gives the yaw facing out of the wall: out (0, 0, 1) gives atan2(0, 1) = 0, and
            // forward(0) = (0, 0, 1).
            float yaw = (float) Math.toDegrees(Math.atan2(-out.field_1352, out.field_1350));

            // The yaw is set on the entity, head and body, then sent through field_13987 along
            // with the unchanged position and pitch.
            player.method_36456(yaw);
            player.method_5847(yaw);
            player.method_5636(yaw);
            player.field_13987.method_14363(player.method_23317(), player.method_23318(), player.method_23321(), yaw,
                    player.method_36455());

            body.move = new Active(WALL_ERUPT, now, yaw, player.method_19538());
            Absorb.sync(player);

            Absorb.move(player, new Absorb.Move(player.method_5628(), WALL_ERUPT, now, yaw,
                    player.method_23317(), player.method_23318(), player.method_23321(), -1, wall.method_10146()));

            // Launches the body 1.45 along out and 0.32 up; field_6017 is zeroed.
            player.method_18800(out.field_1352 * 1.45, 0.32, out.field_1350 * 1.45);
            player.field_6037 = true;
            player.field_6017 = 0;
            // Reach is 5.2 × scale, searched in a box grown by that much horizontally and 2.5
            // vertically.
            double power = 5.2 * scale;
            class_243 from = player.method_19538().method_1031(0, 0.9 * scale, 0);

            for (class_1309 victim : player.method_37908().method_8390(class_1309.class,
                    player.method_5829().method_1009(power, 2.5, power),
                    e -> e != player && e.method_5805())) {
                class_243 there = victim.method_5829().method_1005().method_1020(from);
                double distance = there.method_1033();

                // Skips victims beyond reach + 0.5. Unless a victim is almost at the chest, it is
                // also skipped when its direction has a dot product below 0.3 with out, about 72.5
                // degrees off the outward axis.
                if (distance > power + 0.5
                        || distance > 0.01 && there.method_1029().method_1026(out) < 0.3) continue;

                // Damage is (15 + 1.6·heft), falling off linearly by up to 35% at full reach. At
                // scale 1, a victim 2.6 away takes 82.5%.
                victim.method_5643(player.method_48923().method_48802(player),
                        (float) (15 + Absorb.heft(body) * 1.6) * (float) (1 - 0.35 * distance / power));
                onHit(player, body, victim);
                // Adds 1.25 along out and 0.45 up to the victim's own motion.
                victim.method_18799(victim.method_18798().method_1019(out.method_1021(1.25)).method_1031(0, 0.45, 0));
                victim.field_6037 = true;
            }

            // The wall block is read after the launch velocity is set, and it drives the burst
            // effect and sound.
            class_2680 broken = wallState(player, body, wall);
            Absorb.fx(player, FX_WALL_BURST, wallPoint(player, wall), scale, wall.method_10146(), broken);
            player.method_37908().method_8396(null, player.method_24515(), class_3417.field_15152,
                    class_3419.field_15248, 1.1f, 0.8f);
            player.method_37908().method_8396(null, player.method_24515(), broken.method_26231().method_10595(),
                    class_3419.field_15248, 2f, 0.6f);
            return;
        }

        body.move = new Active(ERUPT, now, player.method_36454(), player.method_19538());
        Absorb.sync(player);

        Absorb.move(player, new Absorb.Move(player.method_5628(), ERUPT, now, player.method_36454(),
                player.method_23317(), player.method_23318(), player.method_23321(), -1, 0));

        // Keeps horizontal motion and springs up 1.05 + 0.15 × scale.
        player.method_18800(player.method_18798().field_1352, 1.05 + 0.15 * scale, player.method_18798().field_1350);
        player.field_6037 = true;
        player.field_6017 = 0;

        // The radius is 3.6 × scale; victims up to one block past it still count.
        double power = 3.6 * scale;

        for (class_1309 victim : player.method_37908().method_8390(class_1309.class,
                player.method_5829().method_1009(power, 2, power),
                e -> e != player && e.method_5805())) {
            double distance = victim.method_5739(player);
            if (distance > power + 1) continue;
            // Damage is (14 + 1.6·heft), losing 40% per radius of distance. At scale 1, a victim
            // 1.8 away takes 80% and one at 4.6 takes about 49%.
            victim.method_5643(player.method_48923().method_48802(player),
                    (float) (14 + Absorb.heft(body) * 1.6) * (float) (1 - 0.4 * distance / power));
            onHit(player, body, victim);
            // Pushes 0.6 straight away from the player in 3D, plus 0.9 up.
            victim.method_18799(victim.method_18798().method_1019(victim.method_19538()
                    .method_1020(player.method_19538()).method_1029().method_1021(0.6)).method_1031(0, 0.9, 0));
            victim.field_6037 = true;
        }

        // The floor is read before crater breaks blocks, so the effect shows the ground as it was.
        class_2680 floor = player.method_37908().method_8320(player.method_24515().method_10074());
        crater(player, player.method_19538(), 1.6 * scale, body.matter);
        Absorb.fx(player, FX_ERUPT, player.method_19538(), (float) power, body.matter.ordinal(),
                floor.method_26215() ? body.state : floor);
        player.method_37908().method_8396(null, player.method_24515(), class_3417.field_15152,
                class_3419.field_15248, 1.2f, 0.7f);
    }

    /** Spends the stored energy on a burst around the body. */
    static void release(class_3222 player, Absorb.Body body, long now) {
        // Energy under 10 refuses the release with a hint.
        int energy = Absorb.energy(player);

        if (energy < 10) {
            player.method_7353(class_2561.method_43470(
                    "Not enough energy: take hits, explosions, lightning, fire or magic while hardened"), true);
            return;
        }

        Active move = new Active(RELEASE, now, player.method_36454(), player.method_19538());
        // mode holds the energy at the press, and tick spends exactly that much at the hit.
        move.mode = energy;
        body.move = move;

        // The broadcast uses the target slot for energyColor and the mode slot for the energy.
        Absorb.move(player, new Absorb.Move(player.method_5628(), RELEASE, now, player.method_36454(),
                player.method_23317(), player.method_23318(), player.method_23321(), body.energyColor, energy));

        player.method_37908().method_8396(null, player.method_24515(), class_3417.field_14891,
                class_3419.field_15248, 1.4f, 0.6f);
    }

    /** Ground points along the spike row ahead, following slopes until the ground is lost. */
    public static List<class_243> spikePoints(class_1937 level, class_243 eye, float yaw, float scale) {
        List<class_243> points = new ArrayList<>();
        class_243 look = forward(yaw);
        // y follows the ground from row to row, so each probe is centred on the previous row's
        // height and the row climbs or drops with slopes.
        double y = eye.field_1351;

        for (int index = 0; index < SPIKE_COUNT; index++) {
            // Row i lies (1.6 + 1.05·i) × scale ahead, from 1.6 to 13.15 at scale 1.
            class_243 there = eye.method_1019(look.method_1021((1.6 + index * 1.05) * scale));
            // Casts vertically from 2.5 above to 4 below the current y, with no entity context.
            class_3965 ray = level.method_17742(new class_3959(new class_243(there.field_1352, y + 2.5, there.field_1350),
                    new class_243(there.field_1352, y - 4.0, there.field_1350), class_3959.class_3960.field_17558,
                    class_3959.class_242.field_1348, (class_1297) null));

            // The first row with no ground ends the list, so it can be shorter than SPIKE_COUNT or
            // empty.
            if (ray.method_17783() == class_239.class_240.field_1333) break;

            y = ray.method_17784().field_1351;
            points.add(new class_243(there.field_1352, y, there.field_1350));
        }

        return points;
    }

    /**
     * The shard directions fanned around the aim: deterministic from the seed, so every side that
     * knows the seed computes the same shards.
     */
    public static List<class_243> shrapnelDirections(long seed, float yaw, float pitch) {
        // Seeded, so the same seed, yaw and pitch always give the same shards. The two Gaussian
        // draws per shard must stay in this order or every direction changes.
        Random random = new Random(seed);
        List<class_243> shards = new ArrayList<>();

        for (int index = 0; index < SHARDS; index++) {
            // Yaw spreads with a standard deviation of 6 degrees and pitch with 4.
            float spread = yaw + (float) random.nextGaussian() * 6;
            // Builds each direction from pitch and yaw with class_243.method_1030.
            shards.add(class_243.method_1030(pitch + (float) random.nextGaussian() * 4, spread));
        }

        return shards;
    }

    static void spikes(class_3222 player, Absorb.Body body, long now) {
        // Spikes and meteor both need method_24828 to hold at the press.
        if (!player.method_24828()) return;

        body.move = new Active(SPIKES, now, player.method_36454(), player.method_19538());
        Absorb.move(player, new Absorb.Move(player.method_5628(), SPIKES, now, player.method_36454(),
                player.method_23317(), player.method_23318(), player.method_23321(), -1, 0));
        player.method_37908().method_8396(null, player.method_24515(), class_3417.field_14929,
                class_3419.field_15248, 1.4f, 0.5f);
    }

    static void shrapnel(class_3222 player, Absorb.Body body, long now) {
        // Shrapnel fires from the eyes, which are stored as the point and broadcast.
        Active move = new Active(SHRAPNEL, now, player.method_36454(), player.method_33571());
        // Keeps the pitch to two decimals in an int: -12.345 becomes -1234, and tick decodes it as
        // -12.34, the same value the broadcast carries.
        move.mode = Math.round(player.method_36455() * 100);
        body.move = move;

        Absorb.move(player, new Absorb.Move(player.method_5628(), SHRAPNEL, now, player.method_36454(),
                move.point.field_1352, move.point.field_1351, move.point.field_1350, -1, move.mode));
    }

    static void meteor(class_3222 player, Absorb.Body body, long now) {
        if (!player.method_24828()) return;

        body.move = new Active(METEOR, now, player.method_36454(), player.method_19538());
        Absorb.move(player, new Absorb.Move(player.method_5628(), METEOR, now, player.method_36454(),
                player.method_23317(), player.method_23318(), player.method_23321(), -1, 0));
    }

    /** Advances the active move by one server tick, resolving its effects on their exact ticks. */
    static void tick(class_3222 player, Absorb.Body body) {
        Active move = body.move;
        // With no move there is nothing to advance.
        if (move == null) return;

        long now = player.method_37908().method_8510();
        // age is taken once per call, and the checks below compare it with exact ages, so each
        // onset fires on one tick only.
        float age = move.age(now), scale = Absorb.scale(player);

        switch (move.move) {
            case ABSORB -> {
                // On the touch tick the pending source is removed, and only then does the body
                // become it and show the touch.
                if (age == TOUCH) {
                    Source source = pending.remove(player.method_5667());
                    if (source != null) {
                        Absorb.become(player, source.state, source.matter);
                        Absorb.fx(player, FX_TOUCH, source.at, source.matter.ordinal(),
                                source.matter == Matter.MIMIC ? body.mimicColor : 0, source.state);
                        // A touched entity takes 1 damage.
                        if (source.entity != null)
                            source.entity.method_5643(player.method_48923().method_48802(player), 1f);
                    }
                }
            }
            case SLAM -> {
                if (age == SLAM_HIT) {
                    // The radius is 2.8 × scale, resolved at SLAM_HIT, the age at which the fist
                    // path lands.
                    double power = 2.8 * scale;

                    for (class_1309 victim : player.method_37908().method_8390(class_1309.class,
                            new class_238(move.point, move.point).method_1009(power, 2.2 * scale, power),
                            e -> e != player && e.method_5805())) {
                        // Distance runs from the victim's feet to the point; up to 0.8 past the
                        // radius still hits.
                        double distance = victim.method_19538().method_1022(move.point);
                        if (distance > power + 0.8) continue;
                        // Damage is (14 + 1.8·heft), reduced linearly by at most 45% at the
                        // radius, then × 1.5 for a giant. At scale 1, distance 1.4 gives 77.5%.
                        victim.method_5643(player.method_48923().method_48802(player),
                                (float) (14 + Absorb.heft(body) * 1.8)
                                        * (float) (1 - 0.45 * Math.min(1, distance / power)) * (body.giant ? 1.5f : 1f));
                        // Pushes 0.9 horizontally away from the point, plus 0.55 up.
                        class_243 push = victim.method_19538().method_1020(move.point).method_18805(1, 0, 1)
                                .method_1029().method_1021(0.9);
                        victim.method_18799(victim.method_18798().method_1031(push.field_1352, 0.55, push.field_1350));
                        victim.field_6037 = true;
                        onHit(player, body, victim);
                    }

                    // The block just under the point drives the effect and the second sound; over
                    // air the body's state and a fixed sound are used.
                    class_2680 state = player.method_37908().method_8320(class_2338.method_49637(move.point.field_1352,
                            move.point.field_1351 - 0.2, move.point.field_1350));
                    crater(player, move.point, 1.4 * scale, body.matter);
                    Absorb.fx(player, FX_IMPACT, move.point, (float) power, body.matter.ordinal(),
                            state.method_26215() ? body.state : state);
                    player.method_37908().method_8396(null, class_2338.method_49638(move.point), class_3417.field_14833,
                            class_3419.field_15248, 1.3f, 0.55f);
                    player.method_37908().method_8396(null, class_2338.method_49638(move.point), state.method_26215()
                            ? class_3417.field_15026 : state.method_26231().method_10595(), class_3419.field_15248, 2f, 0.6f);
                }

                if (age >= SLAM_TIME) body.move = null;
            }
            case WHIRL -> {
                // At WHIRL_MAX the whirl ends as if released: hold broadcasts the stop, then the
                // move is cleared.
                if (age >= WHIRL_MAX) {
                    hold(player, "whirl", false);
                    body.move = null;
                    break;
                }

                // The fist position is used only to place the hit effect.
                class_243 fist = whirl(player.method_19538(), move.yaw, age, scale);

                // No hits in the first 4 ticks, while the arm is still widening.
                if (age > 4) for (class_1309 victim : whirlVictims(player, move.yaw, age, scale)) {
                    Long last = move.lastHit.get(victim.method_5628());
                    // A victim struck within the last 12 ticks is skipped. lastHit lives on this
                    // Active, so a new whirl starts with no cooldowns.
                    if (last != null && now - last < 12)
                        continue;

                    move.lastHit.put(victim.method_5628(), now);
                    // Deals a flat 7 + heft.
                    victim.method_5643(player.method_48923().method_48802(player), 7 + Absorb.heft(body));
                    // Pushes 1.1 horizontally away from the body, plus 0.35 up.
                    class_243 push = victim.method_19538().method_1020(player.method_19538()).method_18805(1, 0, 1)
                            .method_1029().method_1021(1.1);
                    victim.method_18799(victim.method_18798().method_1031(push.field_1352, 0.35, push.field_1350));
                    victim.field_6037 = true;
                    onHit(player, body, victim);
                    Absorb.fx(player, FX_HIT, fist, body.matter.ordinal(), 1, body.state);
                    player.method_37908().method_8396(null, victim.method_24515(), class_3417.field_14927,
                            class_3419.field_15248, 0.8f, 0.7f);
                }

                // Plays a whoosh every 6 ticks with pitch rising 0.004 per tick: 0.8 at the start,
                // 1.28 at age 120.
                if (((int) age) % 6 == 0) player.method_37908().method_8396(null, player.method_24515(),
                        class_3417.field_24064, class_3419.field_15248, 1.2f, 0.8f + age * 0.004f);
            }
            case HOOK -> {
                // The entity is looked up by id each tick; the result is null without an id or
                // once the id no longer resolves.
                class_1297 caught = move.target >= 0 ? player.method_37908().method_8469(move.target) : null;

                // On arrival a caught living target takes 6 + 0.8·heft. An anchor only shows its
                // effect, using the block 0.1 past the point along the current look.
                if (age == HOOK_ARRIVE) {
                    if (move.mode == CAUGHT && caught instanceof class_1309 victim) {
                        victim.method_5643(player.method_48923().method_48802(player), (float) (6 + Absorb.heft(body) * 0.8));
                        onHit(player, body, victim);
                        Absorb.fx(player, FX_HOOK, victim.method_5829().method_1005(), body.matter.ordinal(), 0,
                                body.state);
                        player.method_37908().method_8396(null, victim.method_24515(), class_3417.field_24065,
                                class_3419.field_15248, 1.5f, 0.6f);
                    } else if (move.mode == ANCHORED) {
                        Absorb.fx(player, FX_HOOK, move.point, body.matter.ordinal(), 1,
                                player.method_37908().method_8320(class_2338.method_49638(
                                        move.point.method_1020(player.method_5720().method_1021(-0.1)))));
                        player.method_37908().method_8396(null, class_2338.method_49638(move.point),
                                class_3417.field_14833, class_3419.field_15248, 0.8f, 1.2f);
                    }
                }

                // The pull runs between arrival and the end, both ages excluded.
                if (age > HOOK_ARRIVE && age < HOOK_TIME) {
                    if (move.mode == CAUGHT && caught != null && caught.method_5805()) {
                        // The target spot is 1.8 × scale ahead of the eyes along the horizontal
                        // look, lowered by half the caught entity's height; pull is that spot
                        // minus the entity's position.
                        class_243 pull = player.method_33571().method_1019(player.method_5720().method_18805(1, 0, 1)
                                        .method_1029().method_1021(1.8 * scale))
                                .method_1023(0, caught.method_17682() * 0.5, 0).method_1020(caught.method_19538());

                        // Beyond 0.6 away, the velocity is replaced by 0.32 of the gap plus 0.08
                        // up; a 5-block gap gives 1.6 toward the player.
                        if (pull.method_1033() > 0.6) {
                            caught.method_18799(pull.method_1021(0.32).method_1031(0, 0.08, 0));
                            caught.field_6037 = true;
                            caught.field_6017 = 0;
                        }
                    } else if (move.mode == ANCHORED) {
                        // The gap runs from chest height, 1 above the feet, to the anchor.
                        class_243 pull = move.point.method_1020(player.method_19538().method_1031(0, 1, 0));
                        // Beyond 1.5 away, the player flies toward the anchor at 0.35 +
                        // 0.14·distance, capped at 1.6. 5 blocks gives 1.05 and 10 gives 1.6.
                        if (pull.method_1033() > 1.5) {
                            player.method_18799(pull.method_1029()
                                    .method_1021(Math.min(1.6, 0.35 + pull.method_1033() * 0.14)).method_1031(0, 0.06, 0));
                            player.field_6037 = true;
                        }

                        // field_6017 is zeroed on every anchored pull tick, even when close.
                        player.field_6017 = 0;
                    }
                }

                if (age >= HOOK_TIME) body.move = null;
            }
            case MELD -> {
                // Once the meld flag has been cleared by erupt or anything else, the Active is
                // dropped.
                if (!body.meld) {
                    body.move = null;
                    break;
                }

                if (body.wall != null) {
                    // A wall meld zeroes field_6017 every tick and sets method_5648 from age 8.
                    player.field_6017 = 0;

                    if (age >= 8) player.method_5648(true);

                    // wallLost counts consecutive ticks with no wall behind. On the seventh such
                    // tick the body erupts and tick returns, since erupt has replaced body.move.
                    if (!wallBehind(player, body.wall)) {
                        if (++body.wallLost > 6) {
                            erupt(player, body, now);
                            return;
                        }
                    } else body.wallLost = 0;

                    // The effect plays every 5 ticks, and only while the position has moved more
                    // than 0.01 from field_6014, field_6036 and field_5969. Its size is the
                    // negated scale, unlike the positive one sent when the meld starts.
                    if (((int) age) % 5 == 0 && player.method_19538().method_1028(player.field_6014, player.field_6036,
                            player.field_5969) > 1e-4)
                        Absorb.fx(player, FX_WALL, wallPoint(player, body.wall), -scale, body.wall.method_10146(),
                                wallState(player, body, body.wall));
                } else {
                    // For the first 12 ticks of a floor meld, horizontal motion is zeroed and only
                    // downward motion is kept.
                    if (age < MELD_SINK) {
                        player.method_18800(0, Math.min(0, player.method_18798().field_1351), 0);
                        player.field_6037 = true;
                    }

                    // The flag is set on the sink tick and on every tick after it.
                    if (age == MELD_SINK) player.method_5648(true);

                    if (age > MELD_SINK) {
                        player.method_5648(true);
                        player.field_6017 = 0;

                        // The sink effect plays every 4 ticks, again with the negated scale.
                        if (((int) age) % 4 == 0) {
                            class_2680 floor = player.method_37908().method_8320(player.method_24515().method_10074());
                            Absorb.fx(player, FX_SINK, player.method_19538(), -Absorb.scale(player), 1,
                                    floor.method_26215() ? body.state : floor);
                        }
                    }
                }

                // The time limit erupts the body at age 212.
                if (age >= MELD_MAX + MELD_SINK) erupt(player, body, now);
            }
            case ERUPT -> {
                if (age >= ERUPT_TIME) body.move = null;
            }
            case RELEASE -> {
                // The burst resolves at age 10 using the energy stored at the press.
                if (age == RELEASE_HIT) {
                    int power = move.mode;
                    // The radius is (3 + energy/12) × √scale, so 60 energy at scale 1 gives 8.
                    double radius = (3 + power / 12.0) * Math.sqrt(scale);

                    for (class_1309 victim : player.method_37908().method_8390(class_1309.class,
                            player.method_5829().method_1014(radius), e -> e != player && e.method_5805())) {
                        double distance = victim.method_5739(player);
                        if (distance > radius) continue;
                        // Damage is (6 + 0.35·energy), halved at the edge, so 60 energy deals 27
                        // at the centre. Its source comes from method_48815 with the player passed
                        // twice, unlike the other hits here.
                        victim.method_5643(player.method_48923().method_48815(player, player),
                                (float) (6 + power * 0.35) * (float) (1 - 0.5 * distance / radius));
                        // Pushes 1 + energy/60 straight away in 3D, plus 0.45 + energy/200 up.
                        class_243 push = victim.method_19538().method_1020(player.method_19538()).method_1029()
                                .method_1021(1 + power / 60.0);
                        victim.method_18799(victim.method_18798().method_1031(push.field_1352, 0.45 + power / 200.0,
                                push.field_1350));
                        victim.field_6037 = true;
                        // One energyColor value also calls method_5639(6) on each victim, the same
                        // call the LAVA matter makes in hit.
                        if (body.energyColor == 0xFF6A1E) victim.method_5639(6);
                    }

                    // Spends exactly the stored amount, even if the energy changed since the
                    // press.
                    Absorb.addEnergy(player, -power);
                    Absorb.fx(player, FX_RELEASE, player.method_19538().method_1031(0, 1.1 * scale, 0), (float) radius,
                            Float.intBitsToFloat(body.energyColor), body.state);
                    player.method_37908().method_8396(null, player.method_24515(), class_3417.field_15152,
                            class_3419.field_15248, 1.6f, 1.2f);
                    player.method_37908().method_8396(null, player.method_24515(), class_3417.field_14865,
                            class_3419.field_15248, 0.9f, 1.6f);
                }

                if (age >= RELEASE_TIME) body.move = null;
            }
            case REVERT -> {
                if (age >= REVERT_TIME) body.move = null;
            }
            case SPIKES -> {
                // The row index is age - 8, giving one row per tick from age 8 to 19.
                int row = (int) age - SPIKE_START;

                if (row >= 0 && row < SPIKE_COUNT) {
                    // The points are recomputed each tick from the stored point and yaw. A row
                    // beyond the end of a short list does nothing.
                    List<class_243> points = spikePoints(player.method_37908(), move.point, move.yaw, scale);

                    if (row < points.size()) {
                        class_243 base = points.get(row);

                        // Searches a box 1.1 × scale wide and 2.5 × scale tall around the row; ids
                        // already hit are filtered out in the predicate.
                        for (class_1309 victim : player.method_37908().method_8390(class_1309.class,
                                new class_238(base, base).method_1009(1.1 * scale, 2.5 * scale, 1.1 * scale),
                                e -> e != player && e.method_5805() && !move.hit.contains(e.method_5628()))) {
                            move.hit.add(victim.method_5628());
                            // Deals 10 + 1.2·heft and launches the victim 0.85 up.
                            victim.method_5643(player.method_48923().method_48802(player),
                                    (float) (10 + Absorb.heft(body) * 1.2));
                            victim.method_18799(victim.method_18798().method_1031(0, 0.85, 0));
                            victim.field_6037 = true;
                            onHit(player, body, victim);
                        }

                        class_2680 under = player.method_37908().method_8320(class_2338.method_49637(base.field_1352,
                                base.field_1351 - 0.2, base.field_1350));
                        // The ground sound's pitch rises 0.03 per row.
                        player.method_37908().method_8396(null, class_2338.method_49638(base), under.method_26215()
                                        ? class_3417.field_15026 : under.method_26231().method_10595(),
                                class_3419.field_15248, 1.2f, 0.6f + row * 0.03f);
                    }
                }

                if (age >= SPIKES_TIME) body.move = null;
            }
            case SHRAPNEL -> {
                if (age == SHRAPNEL_FIRE) {
                    class_243 eye = player.method_33571();

                    // Seeds with start·31 + the player's entity id; with the stored yaw and
                    // decoded pitch, those inputs fix the shard directions.
                    for (class_243 shard : shrapnelDirections(move.start * 31L + player.method_5628(), move.yaw,
                            move.mode / 100f)) {
                        // Each shard reaches 18 blocks, shortened to the first block hit.
                        class_243 end = eye.method_1019(shard.method_1021(HOOK_RANGE));

                        class_3965 wall = player.method_37908().method_17742(new class_3959(eye, end,
                                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));

                        if (wall.method_17783() != class_239.class_240.field_1333) end = wall.method_17784();

                        // The entity search follows the shortened ray, and its distance argument
                        // is that ray's squared length.
                        class_3966 struck = class_1675.method_18075(player, eye, end,
                                player.method_5829().method_18804(end.method_1020(eye)).method_1014(1),
                                e -> e instanceof class_1309 && e.method_5805() && e != player, eye.method_1025(end));

                        // A shard deals 4 + 0.6·heft to the first living body on its ray. A wall
                        // hit shows an effect with 0 in place of 1, and a shard into open air
                        // shows nothing.
                        if (struck != null && struck.method_17782() instanceof class_1309 victim) {
                            victim.field_6008 = 0;
                            victim.method_5643(player.method_48923().method_48802(player),
                                    (float) (4 + Absorb.heft(body) * 0.6));
                            onHit(player, body, victim);
                            Absorb.fx(player, FX_HIT, struck.method_17784(), body.matter.ordinal(), 1, body.state);
                        } else if (wall.method_17783() != class_239.class_240.field_1333)
                            Absorb.fx(player, FX_HIT, end, body.matter.ordinal(), 0, body.state);
                    }

                    player.method_37908().method_8396(null, player.method_24515(), body.state.method_26215()
                                    ? class_3417.field_15026 : body.state.method_26231().method_10595(),
                            class_3419.field_15248, 1.6f, 1.3f);
                    player.method_37908().method_8396(null, player.method_24515(), class_3417.field_15187,
                            class_3419.field_15248, 1.2f, 0.6f);
                }

                if (age >= SHRAPNEL_TIME) body.move = null;
            }
            case METEOR -> {
                player.field_6017 = 0;

                if (age == METEOR_LAUNCH) {
                    // At age 4 the player leaps 1.25 along the stored yaw and 1.15 + 0.1 × scale
                    // up.
                    class_243 flight = forward(move.yaw).method_1021(1.25);
                    player.method_18800(flight.field_1352, 1.15 + 0.1 * scale, flight.field_1350);
                    player.field_6037 = true;
                }

                // Landing is checked from age 9 on, when method_24828 or method_5799 holds, and is
                // retried every tick until METEOR_TIME.
                if (age > METEOR_LAUNCH + 4 && (player.method_24828() || player.method_5799())) {
                    // The radius is 4 × scale; victims up to one block past it are hit.
                    double radius = 4f * scale;

                    for (class_1309 victim : player.method_37908().method_8390(class_1309.class,
                            player.method_5829().method_1009(radius, 2, radius), e -> e != player && e.method_5805())) {
                        double distance = victim.method_5739(player);
                        if (distance > radius + 1) continue;
                        // Damage is (15 + 1.8·heft), losing 45% per radius of distance.
                        victim.method_5643(player.method_48923().method_48802(player),
                                (float) (15 + Absorb.heft(body) * 1.8) * (float) (1 - 0.45 * distance / radius));
                        class_243 push = victim.method_19538().method_1020(player.method_19538()).method_18805(1, 0, 1)
                                .method_1029().method_1021(1.1);
                        victim.method_18799(victim.method_18798().method_1031(push.field_1352, 0.7, push.field_1350));
                        victim.field_6037 = true;
                        onHit(player, body, victim);
                    }

                    class_2680 floor = player.method_37908().method_8320(player.method_24515().method_10074());
                    // The crater is 2 × scale across in radius and is dug after the floor block is
                    // read.
                    crater(player, player.method_19538(), 2f * scale, body.matter);
                    Absorb.fx(player, FX_IMPACT, player.method_19538(), (float) radius, body.matter.ordinal(),
                            floor.method_26215() ? body.state : floor);
                    Absorb.fx(player, FX_LAND, player.method_19538(), (float) radius, body.matter.ordinal(),
                            floor.method_26215() ? body.state : floor);
                    player.method_37908().method_8396(null, player.method_24515(), class_3417.field_15152,
                            class_3419.field_15248, 1.4f, 0.6f);
                    // Landing ends the meteor: the move is cleared, a stop is broadcast with start
                    // -1, and return skips the checks below.
                    body.move = null;
                    Absorb.move(player, new Absorb.Move(player.method_5628(), METEOR, -1, 0, 0, 0, 0, -1, 0));
                    return;
                }

                // With no landing by age 80, the move is cleared with no impact.
                if (age >= METEOR_TIME) body.move = null;
            }
            case RITUAL -> {
                // Horizontal motion is held at zero for the whole ritual, and only downward motion
                // is kept.
                player.method_18800(0, Math.min(0, player.method_18798().field_1351), 0);
                player.field_6037 = true;

                // On each listed age the body takes the next matter. There are 15 steps and 14
                // matters, so the modulo sends the last step, at age 53, back to the first matter.
                for (int index = 0; index < RITUAL_STEPS.length; index++)
                    if (age == RITUAL_STEPS[index]) {
                        class_2680 state = RITUAL_MATTERS[index % RITUAL_MATTERS.length];
                        Absorb.become(player, state, Matter.of(state));
                    }

                if (age == 20 || age == 40) player.method_37908().method_8396(null, player.method_24515(),
                        class_3417.field_38068, class_3419.field_15248, 1.4f, age == 20 ? 0.8f : 1.1f);

                // At 56 the body returns to flesh, and the ball is hidden at 58.
                if (age == RITUAL_FLESH) Absorb.become(player, class_2246.field_10124.method_9564(), Matter.FLESH);

                if (age == 58) Absorb.setBall(player, false);

                // The burst at 60 pushes everyone in a box grown by 4 away horizontally (0.9, plus
                // 0.35 up) with no damage. The box's corners lie farther than 4 but are still
                // included.
                if (age == RITUAL_BURST) {
                    Absorb.fx(player, FX_RELEASE, player.method_19538().method_1031(0, 1.1, 0), 5,
                            Float.intBitsToFloat(0x58D65A), class_2246.field_10205.method_9564());

                    for (class_1309 victim : player.method_37908().method_8390(class_1309.class,
                            player.method_5829().method_1014(4), e -> e != player && e.method_5805())) {
                        class_243 push = victim.method_19538().method_1020(player.method_19538()).method_18805(1, 0, 1)
                                .method_1029().method_1021(0.9);
                        victim.method_18799(victim.method_18798().method_1031(push.field_1352, 0.35, push.field_1350));
                        victim.field_6037 = true;
                    }

                    player.method_37908().method_8396(null, player.method_24515(), class_3417.field_14931,
                            class_3419.field_15248, 1f, 0.8f);
                    player.method_37908().method_8396(null, player.method_24515(), class_3417.field_15152,
                            class_3419.field_15248, 0.8f, 1.3f);

                    player.method_43496(class_2561.method_43470("Loki's magic runs through you. Touch anything, and become it.")
                            .method_27692(class_124.field_1060));
                }

                if (age >= RITUAL_TIME) body.move = null;
            }
            case LIMB_ARM -> {
                // Limb, dual, drain and recall each hand their one exact age to a Limbs method.
                if (age == LIMB_TOUCH) Limbs.limbTouch(player, body, false, move);
                if (age >= LIMB_TIME) body.move = null;
            }
            case LIMB_LEGS -> {
                if (age == LEGS_STOMP) {
                    Limbs.limbTouch(player, body, true, move);
                    class_2680 floor = player.method_37908().method_8320(player.method_24515().method_10074());
                    // The stomp's impact effect passes -1 where the other impacts pass a matter
                    // ordinal.
                    Absorb.fx(player, FX_IMPACT, player.method_19538(), 0.8f * scale, -1,
                            floor.method_26215() ? body.state : floor);
                    player.method_37908().method_8396(null, player.method_24515(), class_3417.field_14929,
                            class_3419.field_15248, 1.1f, 0.6f);
                }
                if (age >= LEGS_TIME) body.move = null;
            }
            case DUAL -> {
                if (age == DUAL_SPLIT) Limbs.dualSplit(player, body, move);
                if (age >= DUAL_TIME) body.move = null;
            }
            case CHARGE -> {
                if (age >= CHARGE_TIME) body.move = null;
            }
            case DRAIN -> {
                class_1297 caught = move.target >= 0 ? player.method_37908().method_8469(move.target) : null;
                // Before DRAIN_TAKE, a caught living victim is pulled toward a spot 1.3 × scale
                // ahead of the eyes, lowered by 0.55 of its height.
                if (age < DRAIN_TAKE && caught instanceof class_1309 victim && victim.method_5805()) {
                    class_243 pull = player.method_33571().method_1019(forward(player.method_36454()).method_1021(1.3 * scale))
                            .method_1023(0, victim.method_17682() * 0.55, 0).method_1020(victim.method_19538());

                    // Pulls only when the squared gap exceeds 0.3, about 0.55 blocks, setting the
                    // velocity to 0.18 of the gap plus 0.04 up.
                    if (pull.method_1027() > 0.3) {
                        victim.method_18799(pull.method_1021(0.18).method_1031(0, 0.04, 0));
                        victim.field_6037 = true;
                    }
                }
                if (age == DRAIN_TAKE) Limbs.drained(player, body, move);
                if (age >= DRAIN_TIME) body.move = null;
            }
            case RECALL -> {
                if (age == RECALL_SWAP) Limbs.recalled(player, body);
                if (age >= RECALL_TIME) body.move = null;
            }
            case FORM -> {
                if (age >= 14) body.move = null;
            }
            case REFORM -> {
                if (age >= 12) body.move = null;
            }
            case TITAN -> {
                // The titan holds still horizontally for its first 20 ticks.
                if (age < 20) {
                    player.method_18800(0, Math.min(0, player.method_18798().field_1351), 0);
                    player.field_6037 = true;
                }
                if (age >= TITAN_TIME) body.move = null;
            }
            case SETTLE -> {
                if (age >= SETTLE_TIME) body.move = null;
            }
            case WALL_ERUPT -> {
                player.field_6017 = 0;
                if (age >= WALL_ERUPT_TIME) body.move = null;
            }
            default -> {
                // Unknown ids end after age 40, while duration reports 20, so busy stops blocking
                // first.
                if (age > 40) body.move = null;
            }
        }

        // ABSORB has no end in its case, so it is cleared here at age 30. The null check skips a
        // move already cleared this tick.
        if (body.move != null && move.move == ABSORB && age >= ABSORB_TIME) body.move = null;
    }

    static void onHit(class_3222 player, Absorb.Body body, class_1309 victim) {
        // The body's matter applies first. The half body's matter applies too, but only when it
        // differs, so one matter is never applied twice for the same hit.
        hit(player, body, body.matter, body.state, victim);

        if (body.half.on && body.half.matter != body.matter)
            hit(player, body, body.half.matter, body.half.state, victim);
    }

    /** On-hit effects of a punch, by the matter of the striking hand. */
    static void punchHit(class_3222 player, Absorb.Body body, class_1309 victim) {
        // Works like onHit, with the striking hand's matter and state in place of the body's.
        Matter kind = Absorb.hand(body);
        hit(player, body, kind, Absorb.handState(body), victim);

        if (body.half.on && body.half.matter != kind)
            hit(player, body, body.half.matter, body.half.state, victim);
    }

    static void hit(class_3222 player, Absorb.Body body, Matter matter, class_2680 state, class_1309 victim) {
        switch (matter) {
            case ICE -> {
                // Raises method_32315 by 120 but no higher than method_32312 plus 160, so repeated
                // ice hits stack up to a limit.
                victim.method_32317(Math.min(victim.method_32315() + 120, victim.method_32312() + 160));
                // Specials.effect takes the effect, a length in ticks and a number: 60 and 2 for
                // ice.
                victim.method_6092(Specials.effect(class_1294.field_5909, 60, 2));
            }
            case LAVA -> victim.method_5639(6);
            case GLASS -> victim.method_6092(Specials.effect(class_1294.field_5920, 50, 0));
            case SAND -> victim.method_6092(Specials.effect(class_1294.field_5919, 40, 0));
            case WATER -> {
                // WATER calls method_5646 before adding its effect.
                victim.method_5646();
                victim.method_6092(Specials.effect(class_1294.field_5909, 30, 0));
            }
            // Metal, obsidian and gem knock the victim 0.5 straight away from the player.
            case METAL, OBSIDIAN, GEM -> {
                victim.method_18799(victim.method_18798().method_1019(victim.method_19538()
                        .method_1020(player.method_19538()).method_1029().method_1021(0.5)));
                victim.field_6037 = true;
            }
            // Every other matter is handled by Specials.onHit.
            default -> Specials.onHit(player, body, matter, state, victim);
        }
    }

    static void crater(class_3222 player, class_243 center, double radius, Matter matter) {
        class_3218 level = player.method_51469();
        // No block breaks when the level's class_1928.field_19388 rule is off or the player fails
        // method_7294.
        if (!level.method_8450().method_8355(class_1928.field_19388) || !player.method_7294()) return;

        // Metal, gem and obsidian break blocks up to hardness 3; every other matter breaks up to
        // 1.6.
        float hardest = (matter == Matter.METAL || matter == Matter.GEM || matter == Matter.OBSIDIAN) ? 3f : 1.6f;
        // Centred 0.3 below the impact, so the top layer of the loop is the surface block.
        class_2338 origin = class_2338.method_49637(center.field_1352, center.field_1351 - 0.3, center.field_1350);
        // Radius 1.4 gives offsets from -2 to 2.
        int extent = (int) Math.ceil(radius);

        for (int dx = -extent; dx <= extent; dx++)
            for (int dz = -extent; dz <= extent; dz++)
                for (int dy = -1; dy <= 0; dy++) {
                    double distance = Math.sqrt(dx * dx + dz * dz);
                    // Digs two layers. The lower one reaches only 0.45 of the radius; the top one
                    // reaches radius + 0.3 minus up to 0.6 at random, giving a ragged rim. For
                    // radius 1.4 the lower layer is just the centre block, top blocks at distance
                    // 1 always qualify, those at 1.41 depend on the roll, and those at 2 never do.
                    if (dy < 0 ? distance > radius * 0.45
                            : distance > radius + 0.3 - level.field_9229.method_43057() * 0.6) continue;
                    class_2338 pos = origin.method_10069(dx, dy, dz);
                    class_2680 state = level.method_8320(pos);
                    float hardness = state.method_26214(level, pos);

                    // Skips air, negative or too-high hardness, states passing method_31709, and
                    // blocks holding fluid. A 25% roll also skips blocks in the outer 30% of the
                    // radius.
                    if (state.method_26215() || hardness < 0 || hardness > hardest || state.method_31709()
                            || !level.method_8316(pos).method_15769()
                            || level.field_9229.method_43057() < 0.25f && distance > radius * 0.7) continue;

                    // Each block must also pass Absorb.permitted for this player.
                    if (!Absorb.permitted(player, pos)) continue;

                    // Broken with false as the second argument and the player as the breaker.
                    level.method_8651(pos, false, player);
                }
    }

    /** Handles a key press; returns whether it took effect. */
    static boolean first(class_3222 player, String ability) {
        Absorb.Body body = Absorb.body(player);
        long now = player.method_37908().method_8510();

        return switch (ability) {
            // whirl reports true even when the guard refuses, so the key counts as taken.
            case "whirl" -> {
                if (!(body.form != 0 || body.shattered || body.meld))
                    hold(player, ability, true);
                yield true;
            }
            // The weapon and colossus presses always succeed; their effect comes from keep.
            case "weapon" -> true;
            case "colossus" -> true;
            // dual and titan get press's guards, then report whether their own start succeeded.
            case "dual" -> !body.shattered && body.form == 0 && !body.meld && !body.titan
                    && !busy(body, now) && Limbs.dualOn(player, body, now);
            case "formless" -> Forms.start(player, body, now);
            case "titan" -> !body.shattered && body.form == 0 && !body.meld
                    && !busy(body, now) && Titan.start(player, body, now);
            // Every other key goes through press.
            default -> press(player, ability);
        };
    }

    /** Updates a held key's toggle; returns whether the key stays in effect. */
    static boolean keep(class_3222 player, String ability, boolean down) {
        Absorb.Body body = Absorb.body(player);
        long now = player.method_37908().method_8510();

        return switch (ability) {
            case "weapon" -> {
                // The weapon key stays in effect unless it is held while the hand matter isn't
                // solid. The weapon is on only while the key is held, the hand is solid and there
                // is no form.
                boolean kept = !(down && !Absorb.hand(body).solid());
                Absorb.setWeapon(player, down && Absorb.hand(body).solid() && body.form == 0);
                yield kept;
            }
            case "colossus" -> {
                // Holding while not giant tries to grow and reports whether it took.
                if (down && !body.giant) {
                    Absorb.setGiant(player, true);
                    yield body.giant;
                }

                // Releasing while giant shrinks. Holding with non-solid matter shrinks and drops
                // the key.
                if (!down && body.giant) Absorb.setGiant(player, false);
                else if (down && !body.matter.solid()) {
                    Absorb.setGiant(player, false);
                    yield false;
                }

                yield true;
            }
            // dual stays in effect unless the key is held while dual is off.
            case "dual" -> !down || body.dual;
            case "formless" -> {
                // Holding formless with no form, more than 2 ticks after formSince, drops the key.
                if (down && body.form == 0 && now - body.formSince > 2) yield false;
                // Released while in a form, an exit is tried every 10 ticks. The message shows
                // only when a try fails on a tick that is also a multiple of 40.
                if (!down && body.form != 0 && now % 10 == 0
                        && !Forms.end(player, body, false) && now % 40 == 0)
                    player.method_7353(class_2561.method_43470("No room to take shape"), true);
                yield true;
            }
            default -> true;
        };
    }

    /** Key release for held abilities. */
    static void last(class_3222 player, String ability) {
        Absorb.Body body = Absorb.body(player);
        long now = player.method_37908().method_8510();

        // Each key's release undoes its own effect: the whirl stops, weapon and giant turn off,
        // dual ends through Limbs, and formless tries to end the form, telling the player when
        // there is no room.
        if (ability.equals("whirl")) hold(player, ability, false);
        if (ability.equals("weapon")) Absorb.setWeapon(player, false);
        if (ability.equals("colossus")) Absorb.setGiant(player, false);
        if (ability.equals("dual")) Limbs.dualOff(player, body, now);
        if (ability.equals("formless")) if (body.form != 0 && !Forms.end(player, body, false))
            player.method_7353(class_2561.method_43470("No room to take shape"), true);
    }

    /**
     * The private constructor keeps this static-only class from being instantiated.
     */
    private Moves() {}
}

/*
 * Keeps per-entity animation state on the client for living entities that take the wendigo pose,
 * and turns that state into a float pose array each frame. The client tick handler advances every
 * qualifying entity. It copies the previous values, measures movement from the stored position and
 * yaw, eases the blend weights toward their targets, ages claw and tail attacks, and tracks
 * landings and growth. trigger, triggerTail and shown start attacks in the same STATES map that
 * tick ages. compute caches the result of evaluate, which interpolates the weights by the partial
 * tick, layers WendigoPose poses and then applies action overlays, hurt offsets, climbing and foot
 * planting.
 */
package com.talvevik.wendigo.client;

import com.talvevik.ClientMoveClock;
import com.talvevik.ClimbPoses;
import com.talvevik.wendigo.Wendigo;
import com.talvevik.wendigo.WendigoBeast;
import com.talvevik.wendigo.WendigoCombat;
import com.talvevik.wendigo.WendigoMoves;
import com.talvevik.wendigo.WendigoNet;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_746;

@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class WendigoAnim {
    /**
     * Attack kinds stored in State.attack; each non-zero kind is also an index into ATTACK.
     */
    public static final int NONE = 0;
    public static final int SWIPE_R = 1;
    public static final int SWIPE_L = 2;
    public static final int RAKE = 3;
    public static final int TAIL = 4;
    /**
     * Refers to the same array as WendigoCombat.LENGTH, indexed by attack kind and giving each
     * attack's length in ticks.
     */
    static final int[] ATTACK = WendigoCombat.LENGTH;

    /** Wendigo beasts and transformed entities are animated with the wendigo pose. */
    public static boolean on(final class_1309 e) {
        return e instanceof WendigoBeast || Wendigo.form(e);
    }

    /**
     * Entries are created lazily by trigger, triggerTail, shown and tick. tick removes them for
     * entities that stop passing on() and clears the map when there is no level; the weak keys
     * also let entries go once an entity is otherwise unreferenced.
     */
    static final Map<class_1309, State> STATES = new WeakHashMap<>();

    /** Max health of the local player last tick; a drop in max health while in wendigo form
     * does not play the hurt flash. */
    static float lastMax = -1f;

    /**
     * Runs in both tick phases because tick calls it before the phase check. It zeroes field_6235
     * and field_6254 only when a reading of method_6063 drops more than 0.5 below the previous
     * reading while field_6235 is positive and the player has wendigo state. Example: lastMax 40
     * and h 30 clears them; h 39.6 does not.
     */
    static void flash(final class_310 mc) {
        final class_746 p = mc.field_1724;
        if (p == null) {
            // Resetting to -1 makes the next player's first reading a baseline rather than a
            // comparison, since the check needs lastMax above 0.
            lastMax = -1f;
            return;
        }
        final float h = p.method_6063();
        if (lastMax > 0f && h < lastMax - 0.5f && p.field_6235 > 0 && (Wendigo.has(p) || WendigoClient.get(p) != null)) {
            p.field_6235 = 0;
            p.field_6254 = 0;
        }
        lastMax = h;
    }

    /**
     * Each float named x has a partner xO, which tick sets to x before updating it, so evaluate
     * can interpolate between the last two ticks.
     */
    static final class State {
        float move, moveO, run, runO, air, airO, rise, riseO, swim, swimO, tread, treadO,
                crouch, crouchO, fly, flyO, combat, combatO, phase, phaseO, tailYaw, tailYawO,
                grow, growO, ride, rideO, plunge, plungeO;
        boolean ground = true;
        int airTicks;
        /**
         * -1 means no landing is playing; otherwise it counts ticks since touchdown.
         */
        int landAge = -1;
        float landStrength;
        boolean heavyLand;

        double x, y, z;
        float yaw;
        /**
         * False until the first tick stores position and yaw, so the first movement delta is zero
         * rather than a jump from the origin.
         */
        boolean seeded;

        int attack = NONE;
        int combo;
        /**
         * Starting 1000 ticks in the past makes the first press start the combo at 0 and lets the
         * combat weight ease toward 0.
         */
        long lastSwipe = -1000L;
        long lastFight = -1000L;

        float attackAge;
    }

    /**
     * Starts the next claw of the combo: right swipe, left swipe, then rake. A press 24 or more
     * ticks after the last swipe restarts the combo. Returns the started attack, or NONE if the
     * current attack is still early in its length or another action blocks it.
     */
    public static int trigger(final class_1309 player) {
        final State st = STATES.computeIfAbsent(player, k -> new State());
        final long gt = ClientMoveClock.game();
        st.lastFight = gt;
        // lastFight is refreshed even when the press is refused, so the guard pose holds. A new
        // press is refused until the current attack reaches 62% of its length; for a 10-tick
        // attack, ages up to 6 refuse and age 7 accepts.
        if (st.attack != NONE && st.attackAge < ATTACK[st.attack] * 0.62f) return NONE;
        if (WendigoClient.acting(player) || WendigoClient.on(player, 60)) return NONE;
        // Presses less than 24 ticks apart cycle combo 0, 1, 2, 0. Presses at ticks 100, 110, 120
        // and 130 give right, left, rake, then right again.
        st.combo = gt - st.lastSwipe < 24 ? (st.combo + 1) % 3 : 0;
        start(st, switch (st.combo) {
            case 0 -> SWIPE_R;
            case 1 -> SWIPE_L;
            default -> RAKE;
        }, gt);
        return st.attack;
    }

    public static int triggerTail(final class_1309 player) {
        final State st = STATES.computeIfAbsent(player, k -> new State());
        final long gt = ClientMoveClock.game();
        st.lastFight = gt;
        if (st.attack != NONE && st.attackAge < ATTACK[st.attack] * 0.62f) return NONE;
        if (WendigoClient.acting(player) || WendigoClient.on(player, 188)) return NONE;
        start(st, TAIL, gt);
        // start has set lastSwipe, so a claw press within 24 ticks after the tail advances combo
        // from 0 to 1 and gives SWIPE_L.
        st.combo = 0;
        return TAIL;
    }

    /**
     * Used for every kind, so a tail also opens a new 24-tick combo window and refreshes the guard
     * timer.
     */
    static void start(final State st, final int kind, final long gt) {
        st.attack = kind;
        st.attackAge = 0;
        st.lastSwipe = gt;
        st.lastFight = gt;
    }

    /** Plays an attack of another entity as reported by the server. */
    static void shown(final WendigoNet.Show s) {
        final class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return;
        // The local player is skipped because its own presses start attacks through trigger. Ids
        // that do not resolve to a class_1309 are ignored.
        if (!(mc.field_1687.method_8469(s.entity()) instanceof class_1309 w) || w == mc.field_1724) return;
        final State st = STATES.computeIfAbsent(w, k -> new State());
        // Kinds outside SWIPE_R..TAIL are dropped, so a stray value can never index past ATTACK.
        if (s.kind() >= SWIPE_R && s.kind() <= TAIL) start(st, s.kind(), ClientMoveClock.game());
    }

    public static int attacking(final class_1309 player) {
        State st = STATES.get(player);
        return st == null ? NONE : st.attack;
    }

    /**
     * Adds the partial tick so renderers get a continuous age; it is 0 when no state exists.
     */
    public static float attackAge(final class_1309 player, final float pt) {
        State st = STATES.get(player);
        return st == null ? 0 : st.attackAge + pt;
    }

    static double growth(final class_1309 e) {
        State st = STATES.get(e);
        return st == null ? 0 : st.grow;
    }

    @SubscribeEvent
    public static void tick(final TickEvent.ClientTickEvent event) {
        final class_310 mc = class_310.method_1551();
        flash(mc);
        // Everything below runs once per tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END) return;
        if (mc.field_1687 == null) {
            STATES.clear();
            return;
        }
        // While mc.method_1493() is true, no weight, age or phase advances, so poses freeze at
        // their last values.
        if (mc.method_1493()) return;

        for (class_1297 e : mc.field_1687.method_18112()) {
            if (!(e instanceof class_1309 living)) continue;
            if (!on(living)) {
                // method_18382 is called only if state actually existed, the same call made when
                // grow changes.
                if (STATES.remove(living) != null) living.method_18382();
                continue;
            }
            State st = STATES.computeIfAbsent(living, k -> new State());
            // Zeroes field_6213 for entities passing method_5805 with positive method_6032;
            // evaluate plays the death pose only when it is above 0.
            if (living.method_5805() && living.method_6032() > 0f && living.field_6213 > 0) living.field_6213 = 0;
            // Copied before any update below, so each xO holds exactly last tick's value.
            st.moveO = st.move; st.runO = st.run; st.airO = st.air; st.riseO = st.rise; st.swimO = st.swim;
            st.treadO = st.tread;
            st.crouchO = st.crouch; st.flyO = st.fly; st.combatO = st.combat; st.phaseO = st.phase;
            st.tailYawO = st.tailYaw;
            st.growO = st.grow; st.rideO = st.ride; st.plungeO = st.plunge;

            if (!st.seeded) {
                st.x = living.method_23317();
                st.y = living.method_23318();
                st.z = living.method_23321();
                st.yaw = living.field_6283;
                st.seeded = true;
            }
            double dx = living.method_23317() - st.x;
            double dz = living.method_23321() - st.z;
            double dy = living.method_23318() - st.y;
            float speed = (float) Math.sqrt(dx * dx + dz * dz);
            // A horizontal step over 4 units in one tick is treated as a jump in position and
            // counted as no movement, so the walk phase does not spin.
            if (speed > 4f) speed = 0f;
            float turn = class_3532.method_15393(living.field_6283 - st.yaw);
            st.x = living.method_23317();
            st.y = living.method_23318();
            st.z = living.method_23321();
            st.yaw = living.field_6283;

            boolean flying = living instanceof class_1657 p && p.method_31549().field_7479;
            // Besides the two direct checks, counts as grounded when not rising more than 0.01 and
            // method_8587 reports false for the bounding box moved 0.12 down. Flying always
            // overrides.
            boolean onGround = (living.method_24828() || living.method_5765()
                    || dy <= 0.01 && !living.method_37908().method_8587(living,
                            living.method_5829().method_989(0.0, -0.12, 0.0)))
                    && !flying;
            boolean swimming = !flying && (living.method_5681() || living.method_5799() && !onGround);
            boolean airborne = !onGround && !swimming && !flying;

            // Only ground speed drives the walk weight, not speed while swimming or when
            // method_5765 is true.
            float skim = onGround && !swimming && !living.method_5765() ? speed : 0f;
            var wc = WendigoClient.get(living);
            boolean scales = wc != null && wc.on(16);
            // Each weight moves a fixed fraction of the way to its target per tick. With target 1
            // at 0.25 it goes 0.25, 0.44, 0.58. Speed 0.05 gives a target of 0.05/0.1 = 0.5.
            st.move += (class_3532.method_15363(skim / 0.1f, 0f, 1f) - st.move) * 0.25f;
            // The target is 1 when method_5624 holds and skim exceeds 0.14, or whenever flag 16 is
            // on; under that flag it eases at 0.3 instead of 0.13.
            st.run += ((living.method_5624() && skim > 0.14f || scales ? 1f : 0f) - st.run)
                    * (scales ? 0.3f : 0.13f);
            st.air += ((airborne ? 1f : 0f) - st.air) * 0.4f;
            // Vertical speed scaled by 2.5 and clamped to ±1: dy 0.2 gives a target of 0.5.
            st.rise += (class_3532.method_15363((float) dy * 2.5f, -1f, 1f) - st.rise) * 0.35f;
            st.swim += ((swimming ? 1f : 0f) - st.swim) * 0.2f;
            float motion = (float) Math.sqrt(dx * dx + dz * dz + dy * dy);
            st.tread += ((swimming && motion < 0.05f ? 1f : 0f) - st.tread) * 0.15f;
            st.crouch += ((living.method_18276() && onGround ? 1f : 0f) - st.crouch) * 0.3f;
            st.fly += ((flying ? 1f : 0f) - st.fly) * 0.2f;
            st.ride += ((living.method_5765() ? 1f : 0f) - st.ride) * 0.3f;
            // Needs more than 18 airborne ticks and a fall faster than 0.4 per tick, and eases
            // slowly at 0.1 so short drops barely show.
            st.plunge += ((airborne && st.airTicks > 18 && dy < -0.4 ? 1f : 0f) - st.plunge) * 0.1f;

            // The tail swings against the turn: a 10-degree turn gives a target of -22, capped at
            // ±40.
            st.tailYaw += (class_3532.method_15363(-turn * 2.2f, -40f, 40f) - st.tailYaw) * 0.18f;
            long gt = ClientMoveClock.game();
            // Ages by one per tick and clears when the age reaches the length, so a 10-tick attack
            // is drawn at ages 0 through 9.
            if (st.attack != NONE && ++st.attackAge >= ATTACK[st.attack]) {
                st.attack = NONE;
                st.attackAge = 0;
            }

            // Mobs that are attacking or sprinting keep the guard pose.
            boolean block = living instanceof class_1308 mob
                    && (mob.method_6510() || mob.method_5624());
            if (living.field_6235 > 0 || wc != null && wc.action != 0 && wc.doing(wc.action, 0))
                st.lastFight = gt;
            // Falls toward 0 only after 60 quiet ticks and when the mob is not blocking, at 0.08
            // per tick.
            st.combat += ((!block && gt - st.lastFight >= 60 ? 0f : 1f) - st.combat) * 0.08f;

            // Stride grows from 4.2 to 7.4 with run and shrinks to 60% when crouched.
            float stride = class_3532.method_16439(st.run, 4.2f, 7.4f) * class_3532.method_16439(st.crouch, 1f, 0.6f);
            if (onGround) {
                // Example: run 0, crouch 0, speed 0.21 and grow 0 add 0.05 per tick, plus
                // |turn|/260. Full growth divides the step by 1.4, slowing the cycle.
                st.phase += speed / stride / (1f + 0.4f * st.grow) + Math.abs(turn) / 260f;
            }
            if (swimming) {
                st.phase += 0.045f + motion * 0.25f;
            }
            // Both values shift by the same 1000 so their interpolation stays continuous while the
            // float keeps its precision.
            if (st.phase > 1000f) {
                st.phase -= 1000f;
                st.phaseO -= 1000f;
            }

            // Fires on the tick that goes from air to ground after more than 3 air ticks, unless a
            // landing is already playing. Strength is airTicks/16 clamped to 0.35..1: 8 ticks
            // gives 0.5 and 4 gives 0.35.
            if (onGround && !st.ground && st.airTicks > 3 && st.landAge < 0) {
                st.landAge = 0;
                st.landStrength = class_3532.method_15363(st.airTicks / 16f, 0.35f, 1f);
                st.heavyLand = st.airTicks >= 24;
                if (st.heavyLand) WendigoFx.land(living, st.airTicks);
            }
            // Reset only after the landing check, which must still see this fall's count.
            st.airTicks = onGround || swimming ? 0 : st.airTicks + 1;
            // A landing plays for 15 ticks, or 21 when heavy, then returns to -1.
            if (st.landAge >= 0 && ++st.landAge > (st.heavyLand ? 20 : 14)) st.landAge = -1;
            st.ground = onGround;

            boolean summoned = wc != null && wc.on(2);
            float was = st.grow;
            // Grows at most 0.03 and shrinks at most 0.04 per tick, so full growth takes 34 ticks
            // and full shrinking 25.
            st.grow += class_3532.method_15363((summoned ? 1f : 0f) - st.grow, -0.04f, 0.03f);
            if (st.grow != was) living.method_18382();

            WendigoFx.ambient(living, st.move, st.run, onGround, gt);
        }
    }

    /**
     * pt 0 gives a, the previous tick's value, and pt 1 gives b, the current one.
     */
    static float mix(final float pt, final float a, final float b) {
        return a + (b - a) * pt;
    }

    /**
     * SWIPE_L is the mirrored right swipe; any kind not listed, RAKE included, uses rake.
     */
    static float[] attack(final int kind, final float t, final float pt) {
        return switch (kind) {
            case TAIL -> WendigoPose.tailWhip(t, pt);
            case SWIPE_L -> WendigoPose.mirror(WendigoPose.swipe(t, pt));
            case SWIPE_R -> WendigoPose.swipe(t, pt);
            default -> WendigoPose.rake(t, pt);
        };
    }

    static final Map<class_1309, Cached> CACHE = new WeakHashMap<>();

    /**
     * One cached pose per entity, valid only for the same frame stamp, partial tick and
     * field_6012.
     */
    record Cached(long frame, float partial, int tick, float[] pose) {}

    /**
     * Callers get a clone on a hit and the original on a miss, while the cache keeps its own copy,
     * so a caller that edits the array cannot change later results.
     */
    public static float[] compute(final class_1309 entity, final float pt) {
        long frame = WendigoClient.lastNanos;
        var hit = CACHE.get(entity);
        if (hit != null && hit.frame == frame && hit.partial == pt && hit.tick == entity.field_6012)
            return hit.pose.clone();
        float[] pose = evaluate(entity, pt);
        CACHE.put(entity, new Cached(frame, pt, entity.field_6012, pose.clone()));
        return pose;
    }

    static float[] evaluate(final class_1309 entity, final float pt) {
        float tick = entity.field_6012 + pt;
        State st = STATES.get(entity);
        // Entities without state get idle, any action overlay and full planting.
        if (st == null) {
            float[] idle = WendigoPose.idle(tick);
            var wcIdle = WendigoClient.get(entity);
            if (wcIdle != null) idle = action(entity, wcIdle, idle, pt, tick, 0f);
            plant(idle, 1f);
            return idle;
        }

        float move = mix(pt, st.moveO, st.move);
        float run = mix(pt, st.runO, st.run);
        float air = mix(pt, st.airO, st.air);
        float rise = mix(pt, st.riseO, st.rise);
        float swim = mix(pt, st.swimO, st.swim);
        float tread = mix(pt, st.treadO, st.tread);
        float crouch = mix(pt, st.crouchO, st.crouch);
        float fly = mix(pt, st.flyO, st.fly);
        float phase = mix(pt, st.phaseO, st.phase);
        float combat = mix(pt, st.combatO, st.combat);
        float ride = mix(pt, st.rideO, st.ride);
        float plunge = mix(pt, st.plungeO, st.plunge);
        float tailYaw = mix(pt, st.tailYawO, st.tailYaw);

        float[] pose = WendigoPose.idle(tick);
        // Guard fades as movement rises. Walk takes move×(1-run) and gallop move×run, so move 1
        // and run 0.5 blends walk in at half, then gallop at half over that.
        pose = WendigoPose.lerp(pose, WendigoPose.guard(tick), combat * (1f - move));
        pose = WendigoPose.lerp(pose, WendigoPose.walk(phase, 1f), move * (1f - run));
        pose = WendigoPose.lerp(pose, WendigoPose.gallop(phase), move * run);
        // Inside the crouch layer, movement shifts the pose from sneak to creep.
        if (crouch > 0.01f) {
            pose = WendigoPose.lerp(pose, WendigoPose.lerp(WendigoPose.sneak(tick),
                    WendigoPose.creep(phase, tick), move), crouch);
        }
        // Always applied; at air 0 it leaves the pose unchanged. The airborne pose moves toward
        // plunge as the plunge weight rises.
        pose = WendigoPose.lerp(pose, WendigoPose.lerp(WendigoPose.air(rise, tick),
                WendigoPose.plunge(tick), plunge), air);
        if (swim > 0.01f) {
            // For class_1657 the method_6024 value picks between paddle and swim; others use swim
            // fully. tread then pulls the blend toward the drifting pose.
            float strength = entity instanceof class_1657 pl ? pl.method_6024(pt) : 1f;
            float[] drift = WendigoPose.tread(tick);
            float[] flow = WendigoPose.lerp(
                    WendigoPose.paddle(phase, tick),
                    WendigoPose.swim(phase, tick), strength);
            pose = WendigoPose.lerp(pose, WendigoPose.lerp(flow, drift, tread), swim);
        }
        if (fly > 0.01f) pose = WendigoPose.lerp(pose, WendigoPose.hover(tick), fly);
        if (ride > 0.01f) pose = WendigoPose.lerp(pose, WendigoPose.ride(tick), ride);

        // A leaning (swimming) player fades channel 1 out by the lean amount.
        float dawn = entity instanceof class_1657 pl ? pl.method_6024(pt) : 0f;
        if (dawn > 0f) pose[1] *= 1f - dawn;

        // Heavy landings ramp in over 2 ticks and fade from tick 9 over 11. Light ones are scaled
        // by landStrength and fade from tick 5 over 9.
        if (st.landAge >= 0) {
            float t = st.landAge + pt;
            pose = st.heavyLand
                    ? WendigoPose.lerp(pose, WendigoPose.heroLand(),
                            WendigoPose.smooth(t / 2f) * (1f - WendigoPose.smooth((t - 9f) / 11f)))
                    : WendigoPose.lerp(pose, WendigoPose.land(),
                            st.landStrength * WendigoPose.smooth(t / 2f) * (1f - WendigoPose.smooth((t - 5f) / 9f)));
        }
        if (st.attack != NONE) {
            float age = st.attackAge + pt;
            float win = ATTACK[st.attack];
            float t = class_3532.method_15363(age / win, 0f, 1f);
            // The attack envelope ramps in over the first 2 ticks and out over the last 3.5 ticks
            // of the attack.
            float env = WendigoPose.smooth(age / 2f) * WendigoPose.smooth((win - age) / 3.5f);
            pose = WendigoPose.lerp(pose, attack(st.attack, t, tick), env);
            // The value runs from field_6004 to method_36455 by pt, is clamped to -45..60 and
            // scaled by env, then tilts channels 5, 16 and 20.
            float lead = class_3532.method_15363(
                    class_3532.method_16439(pt, entity.field_6004, entity.method_36455()), -45f, 60f) * env;
            pose[5] += lead * 0.3f;
            pose[16] -= lead * 0.5f;
            pose[20] -= lead * 0.5f;
        }

        var wc = WendigoClient.get(entity);
        if (wc != null) pose = action(entity, wc, pose, pt, tick, phase);

        // Added after the action overlay, so actions do not replace the turn-driven tail swing.
        pose[34] += tailYaw;

        if (entity.field_6235 > 0 && entity.field_6213 == 0) {
            // The offsets shrink linearly with field_6235: at 10 with pt 0, f is 1 and channel 5
            // drops by 9.
            float f = (entity.field_6235 - pt) / 10f;
            pose[5] -= 9f * f;
            pose[2] -= 3f * f;
            pose[8] += 8f * f;
            pose[16] -= 6f * f;
            pose[20] -= 6f * f;
            pose[13] += 0.3f * f;
            pose[14] += 0.3f * f;
            pose[12] += 0.4f * f;
        }

        // Weight passed to plant; air 0.5 with no flying gives 0.5.
        float deckKeep = (1f - air) * (1f - fly);
        if (swim > 0.5f || entity.method_5765()) deckKeep = 0f;
        if (entity instanceof WendigoBeast && entity.field_6213 > 0) {
            // dying beasts play the death pose
            pose = WendigoPose.death((entity.field_6213 + pt) / 20f, tick);
            // The death pose is always fully planted.
            deckKeep = 1f;
        }
        if (wc != null && (wc.on(32) || wc.doing(20, pt)))
            deckKeep = 0f;
        var cl = ClimbPoses.weight(entity, pt);
        if (cl > 0.01f) {
            pose = ClimbPoses.apply(entity, pose, pt);
            // Climbing reduces planting by its own weight.
            deckKeep *= 1f - cl;
        }
        plant(pose, deckKeep);
        // Whenever channel 0 ends up negative after planting, channel 35 rises by 1.4 times that
        // amount.
        pose[35] += Math.max(0f, -pose[0]) * 1.4f;
        return pose;
    }

    static float[] action(final class_1309 entity, final WendigoClient.St wc, final float[] pose,
            final float pt, final float tick, final float phase) {
        // stage indexes WendigoMoves.LENGTH; 0 means no action.
        int stage = wc.action;
        if (stage == 0) return pose;
        float win = WendigoMoves.LENGTH[stage];
        float raw = wc.age(pt);
        // actions that stay held past their length while their flag is on
        boolean held = stage == 16 && wc.on(4)
                || stage == 8 && wc.on(8)
                || stage == 15 && wc.on(16)
                || stage == 20 && wc.on(32)
                || stage == 23 && raw < win + 20
                || stage == 13 && wc.on(128);
        // A finished, unheld action leaves the pose untouched.
        if (raw >= win && !held) return pose;
        float t = class_3532.method_15363(raw / win, 0f, 1f);
        float[] a = switch (stage) {
            case 1 -> WendigoPose.transform(raw, tick);
            case 2 -> WendigoPose.gutting(t, tick);
            case 3 -> WendigoPose.biteLunge(t, tick);
            case 4 -> WendigoPose.bite(raw, tick);
            case 5 -> WendigoPose.frenzy(raw, tick);
            case 6 -> WendigoPose.gut(raw, tick);
            case 7 -> WendigoPose.crouch(t, tick);
            case 8 -> WendigoPose.leapAir(raw, tick);
            case 9 -> WendigoPose.maul(raw, tick);
            case 10 -> WendigoPose.scent(raw, tick);
            case 11 -> WendigoPose.howl(raw, tick);
            case 12 -> WendigoPose.feast(raw, tick);
            // After its length, with flag 128 still on, uproot switches to the swaying holdTree
            // pose.
            case 13 -> wc.on(128) && raw >= win
                    ? holdTree(pose, tick)
                    : WendigoPose.uproot(t, tick);
            case 14 -> WendigoPose.hurl(t, tick);
            case 15 -> {
                // Built from the gallop pose at the shared phase, so it keeps stride with the
                // ground cycle.
                float[] ride = WendigoPose.gallop(phase);
                ride[8] -= 12f;
                ride[2] += 6f;
                ride[12] = 1f;
                yield ride;
            }
            case 16 -> WendigoPose.grapple(raw, tick);
            case 17 -> WendigoPose.slam(t, tick);
            case 18 -> WendigoPose.smash(t, tick);
            case 19 -> WendigoPose.ur(raw, tick);
            case 20 -> WendigoPose.down(raw, tick);
            case 21 -> WendigoPose.rise(t, tick);
            case 22 -> WendigoPose.heroLand();
            case 23 -> WendigoPose.revert(raw, tick);
            default -> pose;
        };
        // Blend weight for the action. Stage 1 only fades out over its last 6 ticks, and stage 23
        // only ramps in over 3. Held stages skip their fade-out. Default example: length 20, age
        // 18, not held gives smooth(7.2)×smooth(0.5).
        float k = switch (stage) {
            case 1 -> WendigoPose.smooth((win - raw) / 6f);
            case 23 -> WendigoPose.smooth(raw / 3f);
            case 7 -> WendigoPose.smooth(raw / 2f);
            case 8, 20, 16 -> WendigoPose.smooth(raw / 2f)
                    * (held ? 1f : WendigoPose.smooth((win - raw) / 3f));
            case 15 -> WendigoPose.smooth(raw / 3f) * (held ? 1f : WendigoPose.smooth((win - raw) / 3f));
            case 12, 6, 11, 18, 19, 21 ->
                    WendigoPose.smooth(raw / 2.5f) * WendigoPose.smooth((win - raw) / 2.5f);
            default -> WendigoPose.smooth(raw / 2.5f) * (held ? 1f : WendigoPose.smooth((win - raw) / 4f));
        };
        float[] mixed = WendigoPose.lerp(pose, a, k);
        // Channel 40 comes straight from the action pose for these stages instead of being
        // blended.
        if (stage == 1 || stage == 23) mixed[40] = a[40];
        return mixed;
    }

    /**
     * Starts from finished uproot and copies channels 24 to 33 and channels 0 and 4 from the
     * current pose, so legs keep moving under the held tree. Channel 2 is halved and lowered by 4,
     * and several channels sway with method_15374(tick×0.18).
     */
    static float[] holdTree(final float[] pose, final float tick) {
        float[] h = WendigoPose.uproot(1f, tick);
        float sway = class_3532.method_15374(tick * 0.18f);
        System.arraycopy(pose, 24, h, 24, 5);
        System.arraycopy(pose, 29, h, 29, 5);
        h[0] = pose[0];
        h[2] = pose[2] * 0.5f - 4f;
        h[4] = pose[4];
        h[16] += 3f * sway;
        h[20] += 3f * sway;
        h[19] += 4f * sway;
        h[23] += 4f * sway;
        h[5] = -12f + 2f * sway;
        h[12] = 0.45f + 0.15f * sway;
        return h;
    }

    /** Shifts the body so the longer leg reaches the ground and flattens the feet that touch it, scaled by k. */
    public static void plant(final float[] pose, final float k) {
        float left = height(pose, 24);
        float right = height(pose, 29);
        float lift = Math.max(left, right);
        pose[0] += (lift - 20.6f) * k;
        for (int o : new int[]{24, 29}) {
            float h = o == 24 ? left : right;
            float sole = class_3532.method_15363(1f - (lift - h) / 1.5f, 0f, 1f) * k;
            // The target for channel o+4 cancels the difference between channels o and o+3.
            float want = -(pose[o] - pose[o + 3]);
            pose[o + 4] = class_3532.method_16439(sole, pose[o + 4], want);
        }
    }

    /**
     * Uses segment lengths 11.9 and 6.1, each weighted by method_15362 of an angle in degrees
     * converted to radians (channel o, then o minus o+3). The sum is scaled by method_15362 of
     * channel o+2, plus 2.6. The three constants sum to the 20.6 that plant treats as rest lift.
     */
    public static float height(final float[] pose, final int o) {
        return (11.9f * class_3532.method_15362(pose[o + 0] * ((float) Math.PI / 180))
                + 6.1f * class_3532.method_15362((pose[o + 0] - pose[o + 3]) * ((float) Math.PI / 180)))
                * class_3532.method_15362(pose[o + 2] * ((float) Math.PI / 180)) + 2.6f;
    }

    /**
     * Holds only static members and is never instantiated.
     */
    private WendigoAnim() {}
}

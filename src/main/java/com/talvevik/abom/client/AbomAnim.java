package com.talvevik.abom.client;

import com.talvevik.ClientMoveClock;
import com.talvevik.ClimbPoses;
import com.talvevik.abom.Abom;
import com.talvevik.abom.AbomCombat;
import com.talvevik.abom.AbomForm;
import com.talvevik.abom.AbomMoves;
import com.talvevik.abom.AbomSkills;
import com.talvevik.abomination.Abomination;
import com.talvevik.abomination.AbominationAnim;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_3532;

/** Smooth locomotion weighting plus a pose for every move. */
@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class AbomAnim {

    /** Smoothed walk / run / jump intensity, ticked once per client tick — the
        renderer interpolates between the previous and current values. */
    static final class State {
        float run, runO, move, moveO, air, airO;
        float combat, combatO; // smoothed "fighting" weight — blends into stance
        float phase, phaseO; // locomotion clock, advanced by horizontal speed
        float turn, turnO;   // stance shift when turning without walking
        float rise, riseO;   // -1 falling ... 0 apex ... 1 rising, by vertical speed
        float swim, swimO;   // 0 grounded ... 1 fully swimming
        float stroke, strokeO; // swim-stroke clock, advanced by motion
        float crawl, crawlO; // 0 surface swim ... 1 flat crawl
        float crouch, crouchO; // eased in/out of the crouch
        float climb, climbO; // 0 surface ... 1 fully on the wall
        float reach;         // accumulated climb cycle, advanced only by height gained
        double x, y, z;      // position last tick, to read the step distance
        float yaw;           // body yaw last tick, to read turning
        boolean seeded, ground = true;
        int airTicks;          // how long it has been off the ground
        int landAge = -1;      // ticks since touchdown, -1 when not landing
        float landStrength;
        boolean heavyLand;
        long lastFight = -1000L; // last tick he was fighting, so fighting fades out slowly
    }

    /** Per-bearer animation state; weak keys let unloaded entities drop out. */
    static final Map<class_1309, State> STATES = new WeakHashMap<>();

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) {
            // When field_1687 is null every state is dropped, so no stale position or clock
            // carries over.
            STATES.clear();
            return;
        }
        if (mc.method_1493()) return; // the simulation is frozen, so the pose must be too

        for (class_1297 ent : mc.field_1687.method_18112()) {
            if (!(ent instanceof class_1309 le)) continue;
            // Only bearers keep a state.
            if (!Abom.bearer(le)) {
                // Dropping the state means an entity that becomes a bearer again is reseeded
                // instead of measured from a stale position.
                STATES.remove(le);
                continue;
            }
            State s = STATES.computeIfAbsent(le, k -> new State());
            // The previous values must be copied before anything below updates the current ones,
            // because compute blends previous to current by the partial tick. reach has no
            // previous copy and is read raw.
            s.runO = s.run;
            s.moveO = s.move;
            s.airO = s.air;
            s.combatO = s.combat;
            s.phaseO = s.phase;
            s.turnO = s.turn;
            s.riseO = s.rise;
            s.swimO = s.swim;
            s.strokeO = s.stroke;
            s.crawlO = s.crawl;
            s.crouchO = s.crouch;
            s.climbO = s.climb;

            // How far he moved this tick — this is what actually drives the stride.
            if (!s.seeded) {
                s.x = le.method_23317();
                s.y = le.method_23318();
                s.z = le.method_23321();
                s.yaw = le.field_6283;
                s.seeded = true;
            }
            double vx = le.method_23317() - s.x, vz = le.method_23321() - s.z, vy = le.method_23318() - s.y;
            float dist = (float) Math.sqrt(vx * vx + vz * vz);
            if (dist > 3f) dist = 0f; // a teleport is not a step
            float turned = Math.abs(class_3532.method_15393(le.field_6283 - s.yaw));
            s.x = le.method_23317();
            s.y = le.method_23318();
            s.z = le.method_23321();
            s.yaw = le.field_6283;

            boolean grounded = le.method_24828() || le.method_5765();
            // Swimming, or in water without ground under the feet.
            boolean deep = le.method_5681() || (le.method_5799() && !grounded);
            float groundDist = grounded && !deep ? dist : 0f;

            float scale = AbomForm.scale(le, 0f);
            // Walking is "moving", running is a burst of it, both measured against
            // the body's own scaled stride.
            s.move += (class_3532.method_15363(groundDist / (0.09f * scale), 0f, 1f) - s.move) * 0.25f;
            boolean running = le instanceof Abomination ob ? ob.running() : le.method_5624();
            // The 0.16 running threshold is not scaled by the body, unlike move.
            s.run += ((running && groundDist > 0.16f ? 1f : 0f) - s.run) * 0.15f;

            // Turning while standing shifts the stance too.
            s.turn += (class_3532.method_15363(turned / 9f, 0f, 1f) * (1f - s.move) - s.turn) * 0.3f;
            s.air += ((!grounded && !deep ? 1f : 0f) - s.air) * 0.4f;
            // A vertical speed of 0.4 per tick or more saturates rise at 1 or -1.
            s.rise += (class_3532.method_15363((float) vy * 2.5f, -1f, 1f) - s.rise) * 0.35f;
            s.swim += ((deep ? 1f : 0f) - s.swim) * 0.2f;
            s.crawl += ((le.method_5681() ? 1f : 0f) - s.crawl) * 0.2f;
            if (deep) {
                // The stroke clock runs faster when fully swimming and with speed.
                s.stroke += (le.method_5681() ? 0.035f : 0.028f) + Math.min(0.03f,
                        (float) Math.sqrt(vx * vx + vz * vz + vy * vy) * 0.08f);
            }
            s.crouch += ((le.method_18276() ? 1f : 0f) - s.crouch) * 0.3f;

            boolean climbing = !deep && AbomClimb.able(le) && AbomClimb.wall(le);
            s.climb += ((climbing ? 1f : 0f) - s.climb) * 0.3f;
            if (climbing)
                // The cycle turns over in proportion to height actually gained.
                s.reach += Math.max(0.04f, (float) Math.abs(vy) * 0.9f);

            // Fighting outlasts the swing itself: enter with the move, leave slowly.
            long now = ClientMoveClock.game();
            if (AbomMovesClient.attack(le, 0f) != null || AbomMovesClient.busy(le) || le.field_6235 > 0)
                s.lastFight = now;
            // After the last fighting tick, combat targets 1 for 70 ticks, then decays by 8% of
            // what remains per tick, from 1 to about 0.43 in 10 ticks.
            s.combat += ((now - s.lastFight < 70L ? 1f : 0f) - s.combat) * 0.08f;

            // Clock the stride from the ground he covered AND the way he is facing —
            // a hard turn on the spot reaches the feet as steps too.
            float spd = class_3532.method_16439(s.run, 2.7f, 4.7f) * scale;
            // At scale 1 a walk advances the clock one unit per 2.7 of ground covered, and a full
            // run one per 4.7. A turn of 22 on the spot adds 0.1. The clock stops while off the
            // ground.
            s.phase += grounded ? dist / spd + turned / 220f : 0f;
            // Both the clock and its previous value drop by the same 1000, so the interpolation in
            // compute sees no jump that tick. Shifting only one would sweep 1000 units across one
            // frame. Keeping the value small also keeps float resolution for the small per-tick
            // increments.
            if (s.phase > 1000f) {
                s.phase -= 1000f;
                s.phaseO -= 1000f;
            }

            // Touchdown. A short hop is nothing; he only takes the hit when he
            // actually fell far enough to say so.
            if (grounded && !s.ground && s.airTicks > 3 && s.landAge < 0) {
                s.landAge = 0;
                // The fall length sets the landing weight. Four air ticks give 4/16 = 0.25, raised
                // to the 0.35 floor; 8 give 0.5; 16 or more give 1. From 26 ticks it is the heavy
                // landing pose.
                s.landStrength = class_3532.method_15363(s.airTicks / 16f, 0.35f, 1f);
                s.heavyLand = s.airTicks >= 26;
            }
            // This must stay after the touchdown test, which reads the length of the fall before
            // it is reset here.
            s.airTicks = grounded || deep ? 0 : s.airTicks + 1;
            // landAge is set to 0 and bumped to 1 in the same tick, so compute sees 1 to 16 and
            // then -1. Its fade term (t - 5) / 11 reaches 1 at t = 16, the end of this window.
            if (s.landAge >= 0 && ++s.landAge > 16) s.landAge = -1;
            // Kept for the next tick's edge test above.
            s.ground = grounded;
        }
    }

    static float mix(float w, float from, float to) {
        return from + (to - from) * w;
    }

    /** A cyclic curve through equally spaced keys, smooth-stepped between — so a
        swim stroke tenses and extends instead of reciprocating metronomically. */
    static float curve(float t, float... keys) {
        t -= class_3532.method_15375(t);
        float at = class_3532.method_15363(t, 0f, 1f) * (keys.length - 1);
        // After taking the fractional part, t can round to 1.0 for tiny negative inputs, such as
        // -1e-9 + 1 in float, and this cap keeps i + 1 inside the keys. At least two keys are
        // needed. Every call here starts and ends on the same key, so the wrap is seamless.
        int i = Math.min(keys.length - 2, (int) at);
        float f = at - i;
        f = f * f * (3f - 2f * f);
        // With 8 keys there are 7 segments. t = 0.5 gives at = 3.5, i = 3, f = 0.5, which
        // smooth-steps to 0.5, halfway between keys[3] and keys[4].
        return class_3532.method_16439(f, keys[i], keys[i + 1]);
    }

    /** Swimming flat: body planar, the arms stroking and the legs kicking. */
    static float[] swim(float t, float bob) {
        float[] p = AbominationAnim.pose();
        float pitch = 72f;
        float rot = 0f;
        p[1] = pitch;
        p[2] = rot;
        p[5] = -6f;
        p[8] = 52f;
        p[11] = 0f;
        p[15] = 0f;
        p[12] = 0.1f;
        // One arm pulls while the other recovers, half a cycle apart, each keyed
        // through a full stroke.
        for (int s = 0; s < 2; s++) {
            float a = t + (s == 0 ? 0f : 0.5f);
            AbominationAnim.arm(p, s == 0 ? 16 : 20,
                    curve(a, 172f, 138f, 78f, 22f, -18f, 46f, 128f, 172f), 0f,
                    curve(a, 6f, 10f, 14f, 10f, 8f, 36f, 22f, 6f),
                    curve(a, 14f, 42f, 80f, 52f, 12f, 74f, 48f, 14f));
        }
        // Two kicks per stroke.
        float k = class_3532.method_15374(t * 6.2831855f * 2f);
        AbominationAnim.leg(p, 24, 6f + 14f * k, 4f, 6f, 16f + 12f * Math.max(0f, k), 30f);
        AbominationAnim.leg(p, 29, 6f - 14f * k, 4f, 6f, 16f + 12f * Math.max(0f, -k), 30f);
        // Roll through the shoulders rides the stroke.
        p[6] = class_3532.method_15374(t * 6.2831855f) * 8f;
        p[0] = 4f;
        return p;
    }

    /** Treading water: upright-ish, the arms sweeping and the legs scissoring. */
    static float[] tread(float t, float bob) {
        float[] p = AbominationAnim.pose();
        float a = t * 6.2831855f;
        float roll = class_3532.method_15374(a), beat = class_3532.method_15362(a);
        float pitch = 4f, rot = 6f;
        p[2] = pitch;
        p[5] = rot;
        p[8] = -4f;
        p[15] = 0f;
        p[12] = 0.15f;
        AbominationAnim.arm(p, 16, 26f + 8f * roll, 12f + 18f * beat, 38f + 10f * beat, 40f + 10f * beat);
        AbominationAnim.arm(p, 20, 26f + 8f * roll, 12f + 18f * beat, 38f + 10f * beat, 40f + 10f * beat);
        AbominationAnim.leg(p, 24, 24f + 20f * roll, 4f, 10f, 40f + 24f * Math.max(0f, roll), 20f);
        AbominationAnim.leg(p, 29, 24f - 20f * roll, 4f, 10f, 40f + 24f * Math.max(0f, -roll), 20f);
        p[0] = -1.5f + 0.8f * roll;
        return p;
    }

    /** Climbing: each limb reaches alternately. */
    static float[] climb(float reach) {
        float[] p = AbominationAnim.pose();
        float a = reach * 2.2f;
        float s = class_3532.method_15374(a), c = class_3532.method_15362(a);
        float pitch = 8f, rot = 6f;
        p[2] = pitch;
        p[5] = rot;
        p[8] = -18f;                                 // looking up the surface
        p[12] = 0.25f;
        p[14] = 0.7f;
        p[13] = 0.7f;
        AbominationAnim.arm(p, 16, 155f + 22f * s, 0f, 18f, 35f + 30f * Math.max(0f, -s));
        AbominationAnim.arm(p, 20, 155f - 22f * s, 0f, 18f, 35f + 30f * Math.max(0f, s));
        AbominationAnim.leg(p, 24, 50f - 28f * c, 6f, 10f, 75f + 25f * Math.max(0f, c), 10f);
        AbominationAnim.leg(p, 29, 50f + 28f * c, 6f, 10f, 75f + 25f * Math.max(0f, -c), 10f);
        return p;
    }

    /** The tuck, for sneaking — back curled, knees bent forward. */
    static float[] crouch(float[] base) {
        // Works on a copy because compute blends the uncrouched pose toward this result and needs
        // both.
        float[] p = base.clone();
        p[2] += 18f;             // curl his back over
        p[5] += 10f;             // chin in
        p[8] += 10f;
        // Knees forward and up.
        p[24] += 34f; p[27] += 58f;
        p[29] += 34f; p[32] += 58f;
        return p;
    }

    /** A struck move, played normalised over its own length. */
    static float[] attack(AbomMovesClient.Attack atk, float c, float ticks) {
        return switch (atk.move()) {
            case 1 -> AbominationAnim.mirror(AbominationAnim.uppercut(c, ticks));
            case 2 -> atk.right()
                    ? AbominationAnim.mirror(AbominationAnim.kick(c, ticks))
                    : AbominationAnim.kick(c, ticks);
            case 3 -> AbominationAnim.smash(c, ticks);
            // The hand follows the attack's side.
            default -> atk.right()
                    ? AbominationAnim.hookRight(c, ticks)
                    : AbominationAnim.mirror(AbominationAnim.hookRight(c, ticks));
        };
    }

    /** Pose for {@code e} at the given partial tick — never null. */
    public static float[] compute(class_1309 e, float pt) {
        float ticks = e.field_6012 + pt;
        State s = STATES.get(e);
        float run = 0f, move = 0f, air = 0f, combat = 0f, turn = 0f, rise = 0f, phase = 0f,
              swim = 0f, stroke = 0f, crawl = 0f, crouch = 0f, climb = 0f, reach = 0f;
        // Without a state every locomotion weight stays 0, so the pose starts from idle.
        if (s != null) {
            move = mix(pt, s.moveO, s.move);
            run = mix(pt, s.runO, s.run);
            air = mix(pt, s.airO, s.air);
            combat = mix(pt, s.combatO, s.combat);
            turn = mix(pt, s.turnO, s.turn);
            rise = mix(pt, s.riseO, s.rise);
            phase = mix(pt, s.phaseO, s.phase);
            swim = mix(pt, s.swimO, s.swim);
            stroke = mix(pt, s.strokeO, s.stroke);
            crawl = mix(pt, s.crawlO, s.crawl);
            crouch = mix(pt, s.crouchO, s.crouch);
            climb = mix(pt, s.climbO, s.climb);
            reach = s.reach;
        }
        AbomMovesClient.Vis vis = AbomMovesClient.vis(e);

        // Layered bottom-up, so heavier states win for the lower body.
        float[] p = AbominationAnim.idle(ticks);
        p = AbominationAnim.lerp(p, AbomPoses.stance(ticks), combat);      // agitation
        p = AbominationAnim.lerp(p, AbominationAnim.walk(phase, 0.5f), turn * 0.7f); // shift weight
        p = AbominationAnim.lerp(p, AbominationAnim.walk(phase, 1f),
                move * (1f - run));                                           // stride the ground
        p = AbominationAnim.lerp(p, AbominationAnim.run(phase), move * run);   // drive into the run
        p = AbominationAnim.lerp(p, AbominationAnim.air(rise), air);           // lift off

        // Once he has been falling a beat, he tumbles.
        if (s != null && air > 0.01f) {
            // The tumble needs both a fall and time. A rise of -0.71 or lower gives full weight;
            // it starts after 8 air ticks and is at full weight by 18.
            float tuck = air * class_3532.method_15363(-rise * 1.4f, 0f, 1f)
                    * class_3532.method_15363((s.airTicks + pt - 8f) / 10f, 0f, 1f);
            if (tuck > 0.01f) p = AbominationAnim.lerp(p, tumble(ticks), tuck);
        }
        // Water owns the whole pose while he is in it.
        if (swim > 0.01f)
            p = AbominationAnim.lerp(p, AbominationAnim.lerp(tread(stroke, ticks),
                    swim(stroke, ticks), crawl), swim);
        if (climb > 0.01f) p = AbominationAnim.lerp(p, climb(reach), climb);

        // Leaning into a swim flattens the body pitch.
        float lean = e.method_6024(pt);
        // Leaning scales the body pitch toward 0, and a full lean removes it.
        if (lean > 0f) p[1] *= 1f - lean;
        if (crouch > 0.01f) p = AbominationAnim.lerp(p, crouch(p), crouch);
        // A fall is taken on the knees, and he rises out of it.
        if (s != null && s.landAge >= 0) {
            float t = s.landAge + pt;
            p = AbominationAnim.lerp(p,
                    s.heavyLand ? AbominationAnim.land() : soft(),
                    s.landStrength * AbominationAnim.smooth(t / 2f) * (1f - AbominationAnim.smooth((t - 5f) / 11f)));
        }
        // Holding the flail (flag 2), except while swinging or throwing it.
        if (vis != null && vis.on(2) && !vis.doing(8, pt) && !vis.doing(9, pt))
            p = upper(p, AbomPoses.flailHold(ticks), 1f);
        // Fatigue (flag 256): the pose shows most when he stands still.
        if (vis != null && vis.on(256) && vis.action != 22)
            p = AbominationAnim.lerp(p, AbomPoses.tired(30f, ticks), 0.45f * (1f - move));
        // A struck attack plays over the pose unless flag 10 suppresses it.
        AbomMovesClient.Attack atk = AbomMovesClient.attack(e, pt);
        if (atk != null && (vis == null || !vis.on(10))) {
            float age = atk.age(e, pt);
            float len = AbomCombat.duration(atk.move());
            // age / len normalises the move to 0..1. The weight ramps in over 2.5 ticks and out
            // over the last 4.
            p = AbominationAnim.lerp(p, attack(atk, age / len, ticks),
                    AbominationAnim.smooth(age / 2.5f) * AbominationAnim.smooth((len - age) / 4f));
        }

        // A held, directed move owns an arm or the whole frame.
        if (vis != null) p = move(e, vis, p, pt, ticks);

        // Hit reaction, skipped while dying or under flag 64.
        if (e.field_6235 > 0 && e.field_6213 == 0 && (vis == null || !vis.on(64))) {
            // ease is 1 when field_6235 - pt equals 10, scaling these offsets linearly toward 0.
            float h = e.field_6235 - pt;
            float ease = h / 10f;
            p[5] -= 9f * ease;
            p[2] -= 3f * ease;
            p[8] += 8f * ease;
            p[16] -= 6f * ease;
            p[20] -= 6f * ease;
            p[13] += 0.30f * ease;
            p[14] += 0.30f * ease;
        }
        if (e instanceof Abomination ob && ob.action != -1) {
            p = bossAction(ob, p, pt, ticks, air);
        }

        // The transformation owns the pose, easing out over its last ten ticks.
        float form = e instanceof class_1657 pl
                ? AbomForm.age(pl, pt) : 100000f;
        var fst = e instanceof class_1657 pl
                ? AbomForm.state(pl) : null;
        // Up to form 100 the transform pose owns the frame, and between 100 and 110 it fades out.
        // Non-players get form 100000 and no state, so none of these windows apply to them.
        if (fst != null && !fst.reverting && form < 110f)
            p = AbominationAnim.lerp(p, AbomPoses.transform(form, ticks),
                    1f - AbominationAnim.smooth((form - 100f) / 10f));
        // The revert replaces the pose outright.
        if (fst != null && fst.reverting && form < 74f)
            p = AbomPoses.revert(form, ticks);
        // Once transformed he roars, less so while moving.
        if (fst != null && !fst.reverting && form >= 110f && form < 160f) {
            // since runs from 0 to 50. The roar eases in over the first 5 ticks and out over the
            // last 8, and full movement halves it.
            float since = form - 110f;
            float w = AbominationAnim.smooth(since / 5f) * AbominationAnim.smooth((50f - since) / 8f);
            p = AbominationAnim.lerp(p,
                    AbominationAnim.roar(class_3532.method_15363(since / 50f, 0f, 1f), ticks),
                    w * (1f - move * 0.5f));
        }
        // bodyw is the planting weight. It is full on the ground, zero while riding or past half
        // swimming, and reduced further by climbing below.
        float bodyw = 1f - air;
        if (swim > 0.5f || e.method_5765()) bodyw = 0f;
        // Riding replaces the pose unless the ride move (flag 8) already owns it.
        if (e.method_5765() && (vis == null || !vis.on(8))) p = riding(ticks);
        // Climbing blends its own pose and frees the feet from planting.
        float climbing = ClimbPoses.weight(e, pt);
        if (climbing > 0.01f) {
            p = ClimbPoses.apply(e, p, pt);
            bodyw *= 1f - climbing;
        }
        AbominationAnim.plant(p, bodyw);
        return p;
    }

    /** The boss's own action, blended over the pose. */
    static float[] bossAction(Abomination ob, float[] p, float pt, float ticks, float air) {
        int ac = ob.action;
        float age = ob.actionAge + pt;
        float len = Abomination.DURATION[ac];
        // c is clamped but leap takes the raw age. Every action not listed, 6 included, plays
        // leap.
        float c = class_3532.method_15363(age / len, 0f, 1f);
        float[] pose = switch (ac) {
            case 0 -> AbominationAnim.hookRight(c, ticks);
            case 1 -> AbominationAnim.mirror(AbominationAnim.hookRight(c, ticks));
            case 2 -> AbominationAnim.smash(c, ticks);
            case 3 -> AbominationAnim.uppercut(c, ticks);
            case 4 -> AbominationAnim.kick(c, ticks);
            case 5 -> AbominationAnim.roar(c, ticks);
            case 7 -> AbominationAnim.pound(c, ticks);
            default -> AbominationAnim.leap(age, ticks);
        };
        float gate;
        if (ac == 5) {
            gate = AbominationAnim.smooth(age / 4f) * AbominationAnim.smooth((len - age) / 6f);
        } else if (ac == 6) {
            // He commits the motion immediately, then gives way to the air pose
            // once he is off the ground.
            gate = 1f - (age > 12f ? air : 0f);
        } else {
            gate = AbominationAnim.smooth(age / 2.5f) * AbominationAnim.smooth((len - age) / 4f);
        }
        return AbominationAnim.lerp(p, pose, gate);
    }

    /**
     * Same in-and-out ramp as the generic gate in bossAction: in over 2.5 ticks, out over the last
     * 4.
     */
    static float weight(float age, float len) {
        return AbominationAnim.smooth(age / 2.5f) * AbominationAnim.smooth((len - age) / 4f);
    }

    /** Blend the upper body only — legs and hip keep walking underneath. */
    static float[] upper(float[] base, float[] tweak, float w) {
        float[] out = base.clone();
        // Only indices below 24 are blended. From 24 up, where leg() writes at 24 and 29, the base
        // is kept, which leaves the legs walking.
        for (int i = 0; i < 34; i++) {
            int idx = i;
            if (idx < 24) out[idx] = base[idx] + (tweak[idx] - base[idx]) * w;
        }
        // The first three entries are copied back after the loop, overriding the blend.
        out[0] = base[0];                             // keep the gaze
        out[1] = base[1];
        out[2] = base[2];          // keep the back
        return out;
    }

    /** Pose for a held move; flag 64 or action 19 freezes him in stasis. */
    static float[] move(class_1309 e, AbomMovesClient.Vis vis,
                        float[] p, float pt, float ticks) {
        float age = vis.age(pt);
        if (vis.on(64) || vis.doing(19, pt))
            return AbomPoses.stasis(age, ticks);
        if (vis.on(8))
            // The ride owns the body at once.
            return AbomPoses.ride(vis.step, vis.action == 13 ? age : 99f, ticks);
        if (vis.on(16))
            // Lifting reaches with the whole upper body.
            return upper(p, AbomPoses.grip(age, ticks, true,
                    e.method_37908().method_8469(vis.target) instanceof class_1309 t
                    && AbomSkills.liftable(t)), 1f);
        int action = vis.action;
        if (action == 0) return p;
        float len = AbomMoves.LENGTH[action];

        // Action 1 takes its length from the step, 18 ticks on step 3 and 14 otherwise, not from
        // LENGTH.
        if (action == 1) len = vis.step == 3 ? 18f : 14f;
        // Action 13 never expires here. The others fall back to p once past their length.
        if (age >= len && action != 13) {
            // Actions 10 and 12 keep their airborne pose past the window while flag 4 holds.
            if ((action != 10 && action != 12) || !vis.on(4))
                return p;
            // sky is held at age 40 at most.
            return action == 12 ? AbomPoses.pounceAir(ticks)
                    : AbomPoses.sky(Math.min(age, 40f), ticks, 0f);
        }
        float w = weight(age, len);
        float[] h = switch (action) {
            case 1 -> AbomPoses.combo(vis.step, age, ticks);
            case 2 -> AbomPoses.guardUp(age, ticks);
            case 3 -> AbomPoses.counterThrow(age, ticks);
            case 4 -> AbomPoses.mark(age, ticks);
            case 5 -> AbomPoses.execute(age, ticks,
                    !(e.method_37908().method_8469(vis.target) instanceof class_1309 t) || AbomSkills.liftable(t));
            case 6 -> AbomPoses.bite(age, ticks);
            case 7 -> AbomPoses.flailGrab(age, ticks);
            case 8 -> AbomPoses.flailSwing(vis.step, age, ticks);
            case 9 -> AbomPoses.flailThrow(age, ticks);
            case 10 -> AbomPoses.sky(age, ticks, 0f);
            case 11, 23 -> AbomPoses.heavyLand(age, ticks, 1f);
            case 12 -> vis.on(4) ? AbomPoses.pounceAir(ticks) : AbomPoses.pounceCrouch(age, ticks);
            case 14 -> AbomPoses.pounceOff(age, ticks);
            case 15 -> AbomPoses.toxic(age, ticks);
            case 16 -> AbomPoses.grip(age, ticks, false, true);
            case 17 -> AbomPoses.gripEnd(age, ticks);
            case 18 -> AbomPoses.scales(age, ticks);
            case 20 -> AbomPoses.wake(age, ticks);
            case 21 -> AbomPoses.pure(age, ticks);
            case 22 -> AbomPoses.tired(age, ticks);
            case 24 -> AbomPoses.tackle(age, ticks);
            default -> p;
        };

        // In the air the pose owns him fully.
        if (action == 12 && vis.on(4)
                || action == 10 && vis.on(4))
            w = 1f;
        // Fatigue eases in and out more slowly.
        if (action == 22)
            w = AbominationAnim.smooth(age / 4f) * AbominationAnim.smooth((len - age) / 8f);
        return AbominationAnim.lerp(p, h, w);
    }

    /** The soft landing: he caught himself. */
    static float[] soft() {
        float[] p = AbominationAnim.pose();
        p[2] = 18f;
        p[5] = 10f;
        p[8] = 4f;
        p[12] = 0.4f; p[14] = 0.4f; p[13] = 0.4f;
        AbominationAnim.leg(p, 24, 46f, 8f, 10f, 70f, 18f);
        AbominationAnim.leg(p, 29, 46f, 8f, 10f, 70f, 18f);
        AbominationAnim.arm(p, 16, 35f, 0f, 28f, 40f);
        AbominationAnim.arm(p, 20, 35f, 0f, 28f, 40f);
        return p;
    }

    /** A tumbling fall, cycling with time. */
    static float[] tumble(float t) {
        float[] p = AbominationAnim.pose();
        float s = class_3532.method_15374(t * 0.55f), c = class_3532.method_15362(t * 0.55f);
        p[2] = 10f;           // tucked
        p[5] = -6f; p[8] = 14f;
        p[12] = 0.7f; p[14] = 0.9f; p[13] = 0.9f;
        // Legs tucked up and swinging.
        AbominationAnim.leg(p, 24, 40f + 22f * s, 8f, 14f, 60f + 20f * c, 15f);
        AbominationAnim.leg(p, 29, 40f - 22f * s, 8f, 14f, 60f - 20f * c, 15f);
        // Arms wheel the other way, which is what makes it a roll and not a flop.
        AbominationAnim.arm(p, 16, 140f + 25f * c, 0f, 40f + 12f * s, 30f + 15f * s);
        AbominationAnim.arm(p, 20, 140f - 25f * c, 0f, 40f - 12f * s, 30f - 15f * s);
        return p;
    }

    static float[] riding(float ticks) {
        float[] p = AbominationAnim.idle(ticks);
        // Legs bent forward into a seated posture.
        AbominationAnim.leg(p, 24, 80f, 10f, 22f, 90f, 0f);
        AbominationAnim.leg(p, 29, 80f, 10f, 22f, 90f, 0f);
        p[2] = 4f;
        return p;
    }

    private AbomAnim() {
    }
}

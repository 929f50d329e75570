/*
 * Builds the brute's body poses by keying hand-set P keyframes against a move-local time and
 * blending them with chain, which eases each segment through smoothstep. move picks a timeline by
 * move id, either inline or from a per-move helper fed the same local time, and then adds extra
 * oscillation to a few of them. guard builds a swaying stance from mob.field_6012 and overlays a
 * one-arm swat when AmadeusClient holds a swat time for this mob that is less than 9 units behind
 * ClientMoveClock.local(). P holds the joint values, is filled fluently, blended by mix into new
 * objects and turned into an InstinctClient.Pose, with burst 60 for moves and 61 for guard.
 */
package com.talvevik.amadeus.client;

import com.talvevik.ClientMoveClock;
import com.talvevik.InstinctClient;

import net.minecraft.class_1309;
import net.minecraft.class_3532;

/**
 * Hand-keyed pose timelines for the brute's moves and its guard stance.
 */
public final class BrutePoses {
    /**
     * All easing in this class goes through this delegate, with the argument order time, start,
     * end.
     */
    static float smoothstep(float t, float a, float b) { return AmadeusPoses.smoothstep(t, a, b); }

    /**
     * Linear interpolation with no clamping, so a t outside 0..1 extrapolates. For example,
     * L(0.25, 10, 30) = 15.
     */
    static float L(float t, float a, float b) { return a + (b - a) * t; }

    /**
     * Rises with smoothstep from s to peak and then mirrors down as 1 - smoothstep from peak to e.
     * It is the envelope for punches, swats and the beat overlay.
     */
    static float bell(float t, float s, float peak, float e) {
        return t < peak ? smoothstep(t, s, peak) : 1f - smoothstep(t, peak, e);
    }

    /**
     * Rest pose: every field is zero except both arms, which get shoulder 22, spread 12 and elbow
     * 26. Each call returns a new object, so callers may mutate it freely.
     */
    static P p() { return new P().arms(22f, 12f, 26f); }

    /**
     * The keys in ts must ascend, and ps needs one pose per key. Before the first key the first
     * pose is held, and after the last key the last pose is held. Between keys the two neighbours
     * are blended with smoothstep. The result can be one of the passed-in objects rather than a copy, so a
     * caller that mutates it must pass poses built for that call. Repeating a pose on two keys
     * holds it still between them.
     */
    static P chain(float t, float[] ts, P... ps) {
        // This returns the caller's own object, not a copy.
        if (t <= ts[0]) return ps[0];
        for (int i = 1; i < ts.length; i++) {
            // Finds the first key at or after t and blends from the previous pose. For example, in
            // pinball at t=40.5 this blends guard toward charge by smoothstep(40.5, 39, 42), which
            // gives a new P from mix.
            if (t <= ts[i]) return ps[i - 1].mix(ps[i], smoothstep(t, ts[i - 1], ts[i]));
        }
        return ps[ps.length - 1];
    }

    /**
     * local drives every timeline and dt is passed straight to the final pose. An id that matches
     * no case gets the rest pose.
     */
    public static InstinctClient.Pose move(class_1309 mob, int id, float local, int t, float dt) {
        // Only cases 41, 39 and 40 read age, as the phase of their oscillation.
        float age = mob.field_6012;
        P p;
        switch (id) {
            case 30 -> p = physics(local);
            case 31 -> p = pinball(local);
            case 32 -> p = suplex(local);
            case 33 -> p = toss(local);
            case 34 -> p = swing(local);
            case 35 -> p = upper(local);
            // The last key here has the same torso and arm values as the first key of case 37.
            case 36 -> p = chain(local, new float[]{0, 6, 11, 13, 14},
                    p(),
                    p().set(50, -24, -6, 0, 0).arms(-20, 18, 30).legs(18, -10),
                    p().set(78, -38, -12, 0, 0).arms(-42, 22, 22).legs(26, -14).shins(20, 20),
                    p().set(70, -40, -14, 0, 0).arms(-48, 24, 18).legs(28, -16).shins(24, 24),
                    p().set(0, 8, -20, 0, 0).arms(150, 18, 20).legs(-10, 10));
            case 37 -> {
                // high sits on keys 3 and 13, so it holds still for that span. The last pose,
                // squeeze, has the same torso and arm values as the first key of case 38.
                P high = p().set(70, -30, 20, 0, 0).arms(70, 18, 118).legs(75, 75).shins(-80, -80);
                P squeeze = p().set(10, -44, 26, 0, 0).left(-25, 38, 20, 0).right(118, 6, 8, 0)
                        .legs(-28, -8).shins(-18, -30);
                p = chain(local, new float[]{0, 3, 13, 17},
                        p().set(0, 8, -20, 0, 0).arms(150, 18, 20), high, high, squeeze);
            }
            case 38 -> p = chain(local, new float[]{0, 2, 11, 21},
                    p().set(10, -44, 26, 0, 0).left(-25, 38, 20, 0).right(118, 6, 8, 0),
                    p().set(88, -42, 24, 0, 0).left(-24, 48, 18, 0).right(30, 4, 0, 0)
                            .legs(48, -36).shins(-30, 20).drop(1.5f),
                    p().set(84, -38, -6, 0, 0).left(-20, 46, 20, 0).right(34, 6, 4, 0)
                            .legs(46, -34).shins(-28, 18).drop(1.4f),
                    p());
            case 41 -> {
                // The oscillation has amplitude 2.2. It fades in over local 2..8 and back out over
                // 14..16.
                float spark = class_3532.method_15374(age * 3.3f) * 2.2f * smoothstep(local, 2, 8) * (1f - smoothstep(local, 14, 16));
                P cast = p().set(6, -4, 8, 0, 0).left(66, -34, 108, 0)
                        .right(62, -30, 112, 0).legs(4, -4);
                P thrust = p().set(6, 4, -10, 0, 0).arms(64, 78, 8).legs(6, -6);
                // Every pose here is built for this call, so mutating whatever chain returns
                // cannot affect another frame.
                P anim = chain(local, new float[]{0, 6, 14, 17, 30, 40},
                        p(), cast, cast, thrust, thrust, p());
                // The elbows move in opposite directions and the shoulders get half the amount, so
                // the arms shake against each other.
                anim.lE += spark;
                anim.rE -= spark;
                anim.lS += spark * 0.5f;
                anim.rS -= spark * 0.5f;
                p = anim;
            }
            // Ids 39 and 40 share one timeline.
            case 39, 40 -> {
                // The amplitude is 3 with a bell envelope that rises over 0..8 and falls over
                // 8..14.
                float beat = class_3532.method_15374(age * 2.7f) * 3f * bell(local, 0, 8, 14);
                P sign = p().set(26, -20, 16, 0, beat * 0.3f).arms(34, 32, 118).legs(10, -8);
                P flames = p().set(12, 18, -32, 0, 0).left(-16, 46, 40, -10)
                        .right(-16, 46, 40, -10).legs(14, -12);
                P bite = p().set(10, 4, -4, 0, 0).arms(30, 30, 70);
                P anim = chain(local, new float[]{0, 6, 11, 16, 24, 30},
                        p(), sign, sign, flames, flames, bite);
                // The same opposite-elbow overlay as case 41, with the head taking half of beat.
                anim.lE += beat;
                anim.rE -= beat;
                anim.head += beat * 0.5f;
                p = anim;
            }
            // Keys 4 and 5.5 are only 1.5 apart, so the windup snaps into the strike. The poses at
            // 5.5 and 12 are nearly equal, so that span is almost a hold.
            case 46 -> p = chain(local, new float[]{0, 4, 5.5f, 12, 15, 18},
                    p(),
                    p().set(30, -8, 6, -42, 0).right(18, 42, 122, -40).left(40, 20, 60, 10)
                            .legs(-10, 12),
                    p().set(12, -40, 16, 18, 0).right(96, -8, 4, 8).left(-24, 26, 70, 0)
                            .legs(36, -28).shins(12, 34),
                    p().set(12, -42, 16, 16, 0).right(98, -6, 2, 6).left(-26, 28, 72, 0)
                            .legs(38, -30).shins(14, 36),
                    p().set(20, -20, 10, 30, 0).right(84, -10, 18, 30).left(10, 20, 60, 0)
                            .legs(20, -14),
                    p());
            default -> p = p();
        }
        // Every move pose is tagged with burst 60.
        return p.pose(dt, 60);
    }

    /** Rush, scoop and hook, then back to rest. */
    static P physics(float t) {
        P rest = p();
        P rush = p().set(30, -6, 6, -56, 0).left(72, 10, 96, 20).right(22, 38, 124, -52)
                .legs(-12, 14);
        P scoop = p().set(18, -24, 12, 52, -4).left(40, 18, 110, 10).right(92, -16, 10, 58)
                .legs(28, -20).shins(-6, 10);
        P hook = p().set(16, -18, 10, 44, -3).left(44, 18, 108, 10).right(84, -10, 16, 50)
                .legs(26, -18).shins(-6, 10);
        // rush is held from 8 to 10.5, then it turns into scoop by 12.
        return chain(t, new float[]{0, 8, 10.5f, 12, 20, 30}, rest, rush, rush, scoop, hook, rest);
    }

    /** Copy of b with one arm (right if {@code right}) blended by k toward the given shoulder, spread, elbow and yaw. */
    static P punch(P b, boolean right, float k, float s, float sp, float e, float yaw) {
        // mix with k=0 yields a new object equal to b, so b is never modified.
        P r = b.mix(b, 0);
        if (right) {
            // k=0 leaves the arm as it is in b, and k=1 lands exactly on the target. For example,
            // guard's right shoulder of 62 at k=0.5 toward 94 gives 78.
            r.rS = L(k, b.rS, s);
            r.rSp = L(k, b.rSp, sp);
            r.rE = L(k, b.rE, e);
            r.rYaw = L(k, b.rYaw, yaw);
        } else {
            r.lS = L(k, b.lS, s);
            r.lSp = L(k, b.lSp, sp);
            r.lE = L(k, b.lE, e);
            r.lYaw = L(k, b.lYaw, yaw);
        }
        return r;
    }

    /** Four punches from a guard stance, then a finisher sequence. */
    static P pinball(float t) {
        P guard = p().set(26, -18, 8, 0, 0).left(66, 12, 112, 18)
                .right(62, 12, 112, -18).legs(14, -12);
        // The four punches cover t < 39, and the finisher timeline takes over from 39.
        if (t < 39) {
            // Each phase lasts 10 units: up to 9, 9..19, 19..29 and 29..39.
            int ph = t < 9 ? 0 : t < 19 ? 1 : t < 29 ? 2 : 3;
            // Each punch peaks at mid, rising from mid-3 and falling until mid+5. For example,
            // phase 2 rises over 21..24 and falls over 24..29.
            int mid = (new int[]{4, 14, 24, 34})[ph];
            float k = bell(t, mid - 3, mid, mid + 5);
            P b = guard.mix(guard, 0);
            P out;
            switch (ph) {
                case 0 -> { // right arm punch
                    out = punch(b, true, k, 94, -6, 6, 6);
                    // These overlays replace guard's values outright. Each expression equals
                    // guard's own value at k=0 (lean -18, legL 14, legR -12, knees 26, head 8,
                    // twist and roll 0), so the pose is continuous at the phase boundaries where k
                    // is near zero.
                    out.twist = 34 * k;
                    out.lean = -18 - 10 * k;
                    out.legL = 14 + 14 * k;
                }
                case 1 -> { // left arm hook
                    out = punch(b, false, k, 90, 50, 70, 62);
                    out.twist = -46 * k;
                    out.roll = 6 * k;
                    out.legR = -12 - 12 * k;
                }
                case 2 -> { // right arm high
                    out = punch(b, true, k, 168, -4, 28, 4);
                    out.lean = -18 + 34 * k;
                    out.knees = 26 - 16 * k;
                    out.head = 8 - 26 * k;
                }
                default -> { // right arm hook
                    out = punch(b, true, k, 92, 86, 12, -30);
                    out.twist = -60 * k;
                    out.legL = 14 + 8 * k;
                }
            }
            return out;
        }
        // finisher: raise the left arm, ball up, roll back, land
        P charge = punch(guard.mix(guard, 0), false, 1, 172, 2, 24, 0);
        charge.lean = 12;
        charge.head = -20;
        P ball = p().set(10, 16, -28, 0, 0).arms(186, 6, 44).legs(30, 24).shins(-50, -50);
        P roll = p().set(40, -46, 30, 0, 0).arms(34, -10, 8).legs(30, 24).shins(-40, -40);
        P pop = p().set(64, -32, 18, 0, 0).arms(26, 16, 30).legs(30, -24).drop(1);
        // The first key is guard at 39, so chain returns guard at exactly that time. charge is
        // held over 42..45, and the rest pose follows from 62 on.
        return chain(t, new float[]{39, 42, 45, 49, 51, 54, 62},
                guard, charge, charge, ball, roll, pop, p());
    }

    /** Grab, lift, overhead, bridge and dive. */
    static P suplex(float t) {
        P rest = p();
        P grip = p().set(44, -32, 10, 0, 0).arms(62, -26, 72).legs(30, -22).shins(-10, 14);
        P lift = p().set(46, -30, 8, 0, 0).arms(70, -34, 82).legs(28, -20);
        P over = p().set(24, 12, -28, 0, 0).arms(172, -6, 52).legs(14, -10);
        P bridge = p().set(46, 14, -30, 0, 0).arms(176, 2, 36).legs(22, 22).shins(-30, -30);
        P dive = p().set(50, 16, -34, 0, 0).arms(168, 10, 28).legs(26, 26).shins(-40, -40);
        // dive sits on keys 27 and 31, so it holds for that span before easing to rest by 44.
        return chain(t, new float[]{0, 5, 9, 17, 22, 27, 31, 44},
                rest, grip, lift, over, bridge, dive, dive, p());
    }

    /** Hold, raise overhead, throw, recoil and brace. */
    static P toss(float t) {
        P rest = p().set(40, -26, 14, 0, 0).arms(56, 10, 70);
        P grip = p().set(20, 8, -18, 0, 0).arms(166, 16, 62).legs(10, -8);
        P coil = p().set(24, 26, -22, 0, 0).arms(172, 20, 92).legs(-12, 16)
                .shins(0, -10);
        P recoil = p().set(34, -34, 12, 0, 0).arms(70, 14, 16).legs(32, -26).shins(-10, 16);
        P stance = p().set(28, -26, 10, 0, 0).arms(40, 18, 22).legs(30, -24);
        // coil is held from 13 to 15, then it snaps into recoil by 17.5.
        return chain(t, new float[]{0, 3, 7, 13, 15, 17.5f, 24, 36},
                p(), rest, grip, coil, coil, recoil, stance, p());
    }

    /** Crouch, lift with swinging legs, crouch again and wind down. */
    static P swing(float t) {
        P judge = p().set(50, -40, 16, 0, 0).arms(40, -20, 20).legs(20, -14);
        P lift = p().set(26, 22, -8, 0, 0).arms(96, -28, 8).legs(10, -8);
        // The amplitude is 16, faded in over 12..16 and out over 46..50.
        float swing = class_3532.method_15374(t * 1.15f) * 16f * smoothstep(t, 12, 16) * (1 - smoothstep(t, 46, 50));
        P kick = p().set(26, 24, -6, 0, 0).arms(96, -28, 6)
                .legs(swing, -swing)
                .shins(-Math.max(0, swing) * 1.2f, -Math.max(0, -swing) * 1.2f);
        P crouch = p().set(16, -12, -14, 0, 0).arms(150, 44, 14).legs(20, -14);
        // The amplitude is 10, faded in over 52..54 and out over 58..64. Half of it goes into head
        // and all of it into roll.
        float wob = class_3532.method_15374(t * 0.9f) * 10f * smoothstep(t, 52, 54) * (1 - smoothstep(t, 58, 64));
        P wind = p().set(12, -6, 10 + wob * 0.5f, 0, wob).arms(30, 24, 30);
        // From 12 to 46 the pose blends from lift into kick, whose legs change with t. kick is
        // then held over 46..50.
        return chain(t, new float[]{0, 5, 9, 12, 46, 50, 53, 58, 64},
                p(), judge, judge, lift, kick, kick, crouch, wind, p());
    }

    /** Windup, step, chop, uppercut spring and landing. */
    static P upper(float t) {
        P windup = p().set(66, -26, 6, -16, 0).left(60, 12, 112, 16)
                .right(-16, 16, 102, -10).legs(18, -14);
        P step = p().set(4, 16, -26, 24, 0).left(46, 18, 100, 10)
                .right(176, -4, 20, 0).legs(-6, 8);
        P chop = p().set(40, 4, -18, 0, 0).left(60, 20, 110, 0)
                .right(150, 6, 40, 0).legs(46, 30).shins(-60, -40);
        P spring = p().set(20, 14, -24, 0, 0).arms(190, 8, 46).legs(24, 20)
                .shins(-40, -40);
        P launch = p().set(30, -48, 30, 0, 0).arms(30, -8, 10).legs(24, 18).shins(-30, -30);
        P boom = p().set(30, -14, 22, 0, 0).arms(72, 50, 30).legs(10, -6).shins(-20, -10);
        P grind = p().set(62, -24, 12, 0, 0).arms(40, 28, 40).legs(30, -22).drop(1);
        // spring is held over 17..19 and boom over 26..36.
        return chain(t, new float[]{0, 6, 8.5f, 13, 17, 19, 21, 26, 36, 41, 50},
                p(), windup, step, chop, spring, spring, launch, boom, boom, grind, p());
    }

    /** Swaying guard stance with a one-arm swat overlay after a synced swat. */
    public static InstinctClient.Pose guard(class_1309 mob, float dt, int t, float partial) {
        float age = mob.field_6012;
        // The sway amplitude is 10, and half of it goes into twist.
        float b = class_3532.method_15374(age * 0.23f) * 10f;
        P brood = p().set(16, -12, 2, b * 0.5f, 0).left(84, 14, 122, 26)
                .right(80, 14, 118, -26);
        brood.head += class_3532.method_15374(age * 0.31f) * 4f;
        // A null state skips the swat overlay and leaves only the swaying stance.
        AmadeusClient.State st = AmadeusClient.state(mob.method_5628());
        if (st != null) {
            // The time since the swat is measured on the shared move clock. Negative values and
            // anything past 9 are ignored.
            float local = ClientMoveClock.local() - st.swatAt;
            if (local >= 0 && local < 9) {
                float k = bell(local, 0, 2, 9);
                // swatSide 2 and up is the big swat; even values swat with the right arm
                boolean big = st.swatSide >= 2;
                // The low bit picks the arm: swatSide 0 and 2 swing the right arm, and 1 and 3
                // swing the left.
                boolean right = (st.swatSide & 1) == 0;
                if (big) {
                    // punch returns a copy, so brood must be reassigned for the swat to show.
                    brood = punch(brood, right, k, 96, -4, 6, right ? 8 : -8);
                } else {
                    brood = punch(brood, right, k, 104, 72, 26, right ? 40 : -40);
                }
                // The torso twists toward the swinging arm's side, scaled by the same envelope.
                brood.twist += (right ? 26 : -26) * k;
            }
        }
        // The guard pose is tagged with burst 61.
        return brood.pose(dt, 61);
    }

    private BrutePoses() {
    }

    /** Keyframe pose; {@link #mix} blends two poses field by field. */
    static final class P {
        /**
         * Every field starts at zero, and fields left unset by the builders stay zero.
         */
        float knees, lean, head, twist, roll, lS, lSp, lE, rS, rSp, rE,
                lYaw, rYaw, legL, legR, shinL, shinR, drop;

        P set(float kn, float ln, float hd, float tw, float ro) {
            knees = kn; lean = ln; head = hd; twist = tw; roll = ro; return this;
        }

        P left(float sh, float sp, float el, float yw) {
            lS = sh; lSp = sp; lE = el; lYaw = yw; return this;
        }

        P right(float sh, float sp, float el, float yw) {
            rS = sh; rSp = sp; rE = el; rYaw = yw; return this;
        }

        P arms(float sh, float sp, float el) {
            return left(sh, sp, el, 0).right(sh, sp, el, 0);
        }

        P legs(float l, float r) {
            legL = l; legR = r; return this;
        }

        P shins(float l, float r) {
            shinL = l; shinR = r; return this;
        }

        P drop(float d) {
            drop = d; return this;
        }

        /**
         * Always returns a new P and never modifies this or o. k=0 copies this and k=1 copies o.
         */
        P mix(P o, float k) {
            P r = new P();
            r.knees = L(k, knees, o.knees);
            r.lean = L(k, lean, o.lean);
            r.lS = L(k, lS, o.lS);
            r.lSp = L(k, lSp, o.lSp);
            r.lE = L(k, lE, o.lE);
            r.head = L(k, head, o.head);
            r.rS = L(k, rS, o.rS);
            r.rSp = L(k, rSp, o.rSp);
            r.rE = L(k, rE, o.rE);
            r.lYaw = L(k, lYaw, o.lYaw);
            r.twist = L(k, twist, o.twist);
            r.roll = L(k, roll, o.roll);
            r.legL = L(k, legL, o.legL);
            r.legR = L(k, legR, o.legR);
            r.rYaw = L(k, rYaw, o.rYaw);
            r.shinL = L(k, shinL, o.shinL);
            r.shinR = L(k, shinR, o.shinR);
            r.drop = L(k, drop, o.drop);
            return r;
        }

        /**
         * The argument order differs from the field order, with head after lE and burst in the
         * middle. The two values after shinR are derived as -0.6 times each leg rather than
         * stored, so any new field must go in the matching constructor slot.
         */
        InstinctClient.Pose pose(float dt, int burst) {
            return new InstinctClient.Pose(dt, knees, lean, lS, lSp, lE,
                    head, burst, rS, rSp, rE, lYaw, twist, roll,
                    legL, legR, rYaw, shinL, shinR, -legL * 0.6f, -legR * 0.6f,
                    drop);
        }
    }
}

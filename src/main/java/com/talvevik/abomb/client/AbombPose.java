/*
 * Builds creature poses as flat float arrays of N channels, one builder method per state: idle and
 * movement cycles, airborne states, attacks, grabs and transformations. Each builder starts from
 * pose() or from another builder's result, sets body channels directly, and passes the limb blocks
 * at offsets RA, LA, RL and LL to AbominationAnim.arm and leg. Looping states feed a time value t
 * into periodic calls. Multi-phase moves build several keyframe arrays and blend them over a
 * progress value p with track, which uses lerp. shake adds wobble to chosen channels, and plant
 * and height adjust a finished pose in place from its leg channels and AbombGeo sizes.
 */
package com.talvevik.abomb.client;

import com.talvevik.abomination.AbominationAnim;

import net.minecraft.class_3532;

/**
 * Only static members and a private constructor, so pose arrays are the only state; each builder
 * allocates fresh arrays, and callers own what they get back.
 */
public final class AbombPose {

    /**
     * The limb blocks fill channels 16 to 33: four each for the arms at 16 and 20, five each for
     * the legs at 24 and 29. That leaves 34 as the first free channel, so SPIN, BALL and SAW take
     * 34 to 36 and N = 37 is the array length every lerp and pose() relies on.
     */
    public static final int SPIN = 34, BALL = 35, SAW = 36, N = 37;
    // limb channel offsets into a pose array
    public static final int RA = 16, LA = 20, RL = 24, LL = 29;

    /**
     * The base for most builders: every channel is zero except channel 11, which starts at 0.9, so
     * builders only need to set what differs.
     */
    public static float[] pose() {
        float[] p = new float[N];
        p[11] = 0.9f;
        return p;
    }

    /**
     * Blends each of the N channels as a + (b − a)·t. For example, a = 2, b = 6 and t = 0.25 give
     * 3. At t ≤ 0 the result is the array a itself, so a later write to the result also changes a.
     * At t ≥ 1 it is a clone of b. Only between those bounds is a new array allocated. Both inputs
     * must have at least N entries.
     */
    public static float[] lerp(float[] a, float[] b, float t) {
        if (t <= 0f) return a;
        // The clone means callers that modify the result cannot disturb b.
        if (t >= 1f) return b.clone();
        float[] o = new float[N];
        for (int i = 0; i < N; i++) o[i] = a[i] + (b[i] - a[i]) * t;
        return o;
    }

    /**
     * Returns a copy with the left and right sides exchanged. The four arm channels are swapped,
     * the five leg channels are swapped, and channels 13 and 14 trade values. Channels 3, 4, 6, 7,
     * 9 and 10 change sign. All other channels, including 0 and 34 to 36, pass through unchanged.
     */
    public static float[] mirror(float[] poseLeftHanded) {
        float[] r = poseLeftHanded.clone();
        // Every copy reads from the untouched input, not from r, so the second swap of each pair
        // is not fed by the first.
        System.arraycopy(poseLeftHanded, RA, r, LA, 4);
        System.arraycopy(poseLeftHanded, LA, r, RA, 4);
        System.arraycopy(poseLeftHanded, RL, r, LL, 5);
        System.arraycopy(poseLeftHanded, LL, r, RL, 5);
        r[13] = poseLeftHanded[14];
        r[14] = poseLeftHanded[13];
        for (int yaw : new int[]{3, 4, 6, 7, 9, 10}) r[yaw] = -poseLeftHanded[yaw];
        return r;
    }

    /**
     * Keyframe lookup: times must be ascending, and poses needs at least as many entries as times.
     * For a p inside a segment, the fraction of the way through it is passed through
     * AbominationAnim.smooth and used to blend the two neighbouring poses. For haymaker with p =
     * 0.39, the segment is 0.3 to 0.48 and the fraction is 0.09 / 0.18 = 0.5. Repeating a pose on
     * both ends of a segment holds it steady, as bellow, lift and drain do.
     */
    public static float[] track(float p, float[] times, float[]... poses) {
        // Before the first key, and past the last key at the end, the stored pose array is
        // returned itself, not a copy.
        if (p <= times[0]) return poses[0];
        for (int i = 1; i < times.length; i++) {
            // The first key at or beyond p wins. Two equal consecutive times are therefore never
            // reached with p in between, so the divisor below is never zero.
            if (p <= times[i]) {
                float t = AbominationAnim.smooth((p - times[i - 1]) / (times[i] - times[i - 1]));
                return lerp(poses[i - 1], poses[i], t);
            }
        }
        return poses[poses.length - 1];
    }

    /**
     * Three waves with periods of 64, 140 and 230 units of t, each argument gaining 2π over its
     * period, drive the idle breathing. The waves run at different periods, so the idle motion
     * does not repeat over the 64-unit breathing cycle.
     */
    public static float[] idle(float t) {
        float breathe = class_3532.method_15374(t * 6.2831855f / 64f);
        float prowl = class_3532.method_15374(t * 6.2831855f / 140f);
        float shift = class_3532.method_15374(t * 6.2831855f / 230f);

        float[] p = pose();
        p[2] = 12f + 0.9f * breathe;
        p[5] = 8f - 2.2f * breathe;
        p[4] = -0.8f * prowl;
        p[7] = 1.2f * prowl;
        p[8] = 4f + 1.5f * breathe;
        // The cube keeps the sign of shift but flattens it near zero, so channel 9 lingers near 0
        // and only swings toward ±7 near the wave's peaks.
        p[9] = 7f * shift * shift * shift;
        p[13] = p[14] = 0.35f + 0.3f * breathe;
        p[15] = 0.9f;

        AbominationAnim.arm(p, RA, 9f, 4f, 8f + 2f * breathe, 20f + 4f * breathe);
        AbominationAnim.arm(p, LA, 9f, 4f, 8f + 2f * breathe, 20f + 4f * breathe);
        AbominationAnim.leg(p, RL, 4f, 10f, 6f, 10f, 0f);
        AbominationAnim.leg(p, LL, 4f, 10f, 6f, 10f, 0f);

        // Only the positive half of breathe adds to channel 12, so this channel never drops below
        // 0.08.
        p[12] = 0.08f + 0.06f * Math.max(0f, breathe);
        return p;
    }

    /**
     * walkPos advances one full stride per unit. amt scales the swing amplitudes, so at amt = 0
     * the sway channels 3, 4, 6 and 7 are zero. s and c are taken a quarter cycle apart, and rear
     * lags the phase by 0.45 radians so the arms trail the legs.
     */
    public static float[] walk(float walkPos, float amt) {
        float phase = walkPos * 6.2831855f;
        float s = class_3532.method_15374(phase);
        float c = class_3532.method_15362(phase);
        float rear = class_3532.method_15374(phase - 0.45f);

        float[] p = pose();
        p[2] = 14f;
        p[5] = 8f + 2f * class_3532.method_15374(2f * phase + 0.6f);
        p[3] = 5f * s * amt;
        p[6] = -8f * s * amt;
        p[4] = 2.5f * s * amt;
        p[7] = -3f * s * amt;
        p[8] = 2f + 1.5f * class_3532.method_15374(2f * phase);
        p[15] = 0.9f;

        // The right leg's lift is 12 with c at 0, 60 with c = 1 (12 + 48·1), and 18 with c = −1
        // (12 + 6). The power of 1.4 sharpens the peak.
        float rearLift = 12f + 48f * (float) Math.pow(Math.max(0f, c), 1.4) + 6f * Math.max(0f, -c);
        p[13] = 0.3f + 0.35f * Math.max(0f, rear) * amt;
        p[14] = 0.3f + 0.35f * Math.max(0f, -rear) * amt;

        AbominationAnim.leg(p, RL, (4f + 24f * s) * amt, 10f, 6f, rearLift * amt,
                12f * Math.max(0f, c) * amt);
        // The left leg uses the same formulas with s and c negated, which places it half a stride
        // from the right leg.
        AbominationAnim.leg(p, LL, (4f + (-24f) * s) * amt, 10f, 6f,
                (12f + 48f * (float) Math.pow(Math.max(0f, -c), 1.4) + 6f * Math.max(0f, c)) * amt,
                12f * Math.max(0f, -c) * amt);
        AbominationAnim.arm(p, RA, 10f + (-26f) * rear * amt, 6f, 10f + 3f * Math.abs(rear),
                20f + 22f * Math.max(0f, -rear) * amt);
        AbominationAnim.arm(p, LA, 10f + 26f * rear * amt, 6f, 10f + 3f * Math.abs(rear),
                20f + 22f * Math.max(0f, rear) * amt);

        // The argument is 0 at |s| = 0.8 and 1 at |s| = 1. Channel 0 therefore only dips near the
        // extremes of the stride. For example, |s| = 0.9 gives 0.5, so channel 0 becomes
        // −0.25·amt.
        float blend = class_3532.method_15363((Math.abs(s) - 0.8f) / 0.2f, 0f, 1f);
        p[0] = -0.5f * blend * amt;
        return p;
    }

    /**
     * Same structure as walk, without an amount scale, and with rear lagging by 0.3 radians. The
     * leg lift peaks at 24 + 96 = 120 when c = 1.
     */
    public static float[] run(float runPos) {
        float phase = runPos * 6.2831855f;
        float s = class_3532.method_15374(phase);
        float c = class_3532.method_15362(phase);
        float rear = class_3532.method_15374(phase - 0.3f);

        float[] p = pose();
        p[2] = 26f + 3f * class_3532.method_15374(2f * phase + 1.5707964f);
        p[5] = 16f + 3f * class_3532.method_15374(2f * phase + 0.5f);
        p[3] = 6f * s;
        p[6] = -10f * s;
        p[4] = 2.5f * s;
        p[7] = -3f * s;
        p[8] = 2f * class_3532.method_15374(2f * phase);
        p[11] = 1.0f;
        p[15] = 0.5f;
        p[12] = 0.45f;
        p[13] = 0.5f + 0.35f * Math.abs(rear);
        p[14] = p[13];

        AbominationAnim.leg(p, RL, 18f + 50f * s, 8f, 6f,
                24f + 96f * (float) Math.pow(Math.max(0f, c), 1.2),
                18f * Math.max(0f, c) - 8f * Math.max(0f, -c));
        AbominationAnim.leg(p, LL, 18f + (-50f) * s, 8f, 6f,
                24f + 96f * (float) Math.pow(Math.max(0f, -c), 1.2),
                18f * Math.max(0f, -c) - 8f * Math.max(0f, c));
        AbominationAnim.arm(p, RA, 30f + (-62f) * rear, 10f - 16f * rear, 16f, 80f + 24f * Math.max(0f, -rear));
        AbominationAnim.arm(p, LA, 30f + 62f * rear, 10f + 16f * rear, 16f, 80f + 24f * Math.max(0f, rear));

        // Squaring s makes channel 0 peak twice per cycle, once at each leg extreme, and it never
        // goes negative.
        p[0] = 1.1f * s * s;
        return p;
    }

    /**
     * A crouched loop: scan, with a period of 48 units of t, moves channel 5 and the arm blocks,
     * and shift, with a period of 120, swings channel 9 between −14 and 14.
     */
    public static float[] sneak(float t) {
        float scan = class_3532.method_15374(t * 6.2831855f / 48f);
        float shift = class_3532.method_15374(t * 6.2831855f / 120f);

        float[] p = pose();
        p[2] = 34f;
        p[5] = 20f + 1.5f * scan;
        p[8] = 32f;
        p[9] = 14f * shift;
        p[11] = 0.3f;
        p[14] = 0.7f;
        p[13] = 0.7f;
        p[15] = 0.2f;
        p[12] = 0.05f;

        AbominationAnim.arm(p, RA, 52f, 6f, 12f, 34f + 3f * scan);
        AbominationAnim.arm(p, LA, 52f, 6f, 12f, 34f + 3f * scan);
        AbominationAnim.leg(p, RL, 50f, 10f, 9f, 82f, 0f);
        AbominationAnim.leg(p, LL, 46f, 10f, 9f, 78f, 0f);
        return p;
    }

    /**
     * Starts from the sneak pose, then replaces the sway channels and all four limb blocks with
     * stride-driven values from walkPos. It also scales channel 9 to 40% of its value. Channel 0
     * dips by up to 0.25 at each stride extreme.
     */
    public static float[] creep(float walkPos, float amt) {
        float s = class_3532.method_15374(walkPos * 6.2831855f);
        float c = class_3532.method_15362(walkPos * 6.2831855f);
        float[] p = sneak(amt);
        p[3] = 6f * s;
        p[6] = -9f * s;
        p[7] = -3f * s;
        p[9] *= 0.4f;

        AbominationAnim.leg(p, RL, 48f + 16f * s, 10f, 9f, 80f + 18f * Math.max(0f, c), 6f * Math.max(0f, c));
        AbominationAnim.leg(p, LL, 48f - 16f * s, 10f, 9f, 80f + 18f * Math.max(0f, -c), 6f * Math.max(0f, -c));
        AbominationAnim.arm(p, RA, 52f - 22f * s, 6f, 12f, 30f + 18f * Math.max(0f, s));
        AbominationAnim.arm(p, LA, 52f + 22f * s, 6f, 12f, 30f + 18f * Math.max(0f, -s));
        p[0] = -0.25f * Math.abs(s);
        return p;
    }

    /**
     * Blends two fixed poses: glide, and the tucked pose held in p. The blend factor is (t + 1) /
     * 2, which maps t = −1 to 0 and t = 1 to 1 before smoothing, so t is expected to lie in that
     * range.
     */
    public static float[] air(float t) {
        float[] p = pose();
        p[2] = 6f;
        p[5] = -8f;
        p[8] = 14f;
        p[14] = 1f;
        p[13] = 1f;
        p[12] = 0.6f;

        AbominationAnim.leg(p, RL, 64f, 8f, 8f, 96f, 20f);
        AbominationAnim.leg(p, LL, 30f, 8f, 8f, 58f, 10f);
        AbominationAnim.arm(p, RA, 162f, -6f, 26f, 26f);
        AbominationAnim.arm(p, LA, 162f, -6f, 26f, 26f);

        float[] glide = pose();
        glide[2] = 16f;
        glide[5] = 6f;
        glide[8] = -2f;
        glide[14] = 0.7f;
        glide[13] = 0.7f;
        glide[12] = 0.7f;
        AbominationAnim.leg(glide, RL, 36f, 8f, 12f, 44f, 25f);
        AbominationAnim.leg(glide, LL, 20f, 8f, 12f, 30f, 20f);
        AbominationAnim.arm(glide, RA, 96f, 6f, 52f, 58f);
        AbominationAnim.arm(glide, LA, 96f, 6f, 52f, 58f);

        return lerp(glide, p, AbominationAnim.smooth((t + 1f) / 2f));
    }

    /**
     * A curled pose that also sets channel 35, the BALL index, to 1. shellOpen clears that flag on
     * its copy.
     */
    public static float[] ball() {
        float[] p = pose();
        p[2] = 78f;
        p[5] = 62f;
        p[8] = -50f;
        p[11] = 0f;
        p[14] = 1f;
        p[13] = 1f;
        p[15] = 0f;
        p[12] = 0.2f;

        AbominationAnim.arm(p, RA, 84f, -32f, -14f, 140f);
        AbominationAnim.arm(p, LA, 84f, -32f, -14f, 140f);
        AbominationAnim.leg(p, RL, 142f, 4f, 2f, 162f, 44f);
        AbominationAnim.leg(p, LL, 142f, 4f, 2f, 162f, 44f);
        p[35] = 1f;
        return p;
    }

    /**
     * A fixed, symmetric pose with no time input.
     */
    public static float[] soft() {
        float[] p = pose();
        p[2] = 22f;
        p[5] = 12f;
        p[8] = 10f;
        p[12] = 0.45f;
        p[14] = 0.5f;
        p[13] = 0.5f;

        AbominationAnim.leg(p, RL, 50f, 10f, 10f, 78f, 18f);
        AbominationAnim.leg(p, LL, 50f, 10f, 10f, 78f, 18f);
        AbominationAnim.arm(p, RA, 40f, 0f, 30f, 44f);
        AbominationAnim.arm(p, LA, 40f, 0f, 30f, 44f);
        return p;
    }

    /**
     * A fixed, asymmetric pose: each side gets its own arm and leg values, and channels 3 and 6
     * are negative.
     */
    public static float[] heroLand() {
        float[] p = pose();
        p[2] = 42f;
        p[5] = 24f;
        p[8] = 34f;
        p[11] = 0.2f;
        p[12] = 0.85f;
        p[14] = 0.9f;
        p[13] = 0.5f;
        p[3] = -8f;
        p[6] = -12f;

        AbominationAnim.arm(p, RA, 56f, 10f, 6f, 4f);
        AbominationAnim.arm(p, LA, -34f, 18f, 40f, 34f);
        AbominationAnim.leg(p, RL, 82f, 12f, 10f, 128f, 0f);
        AbominationAnim.leg(p, LL, 26f, 6f, 12f, 120f, 0f);
        return p;
    }

    /**
     * sway, with a period of 50 units of t, and flap, with a period of 80 and a phase offset of 1
     * radian, drive opposite-signed arm and leg offsets on the two sides. Channel 0 follows sway.
     */
    public static float[] hover(float t) {
        float sway = class_3532.method_15374(t * 6.2831855f / 50f);
        float flap = class_3532.method_15374(t * 6.2831855f / 80f + 1f);

        float[] p = pose();
        p[2] = 6f;
        p[5] = 4f + 2f * sway;
        p[8] = 6f;
        p[13] = p[14] = 0.5f + 0.2f * sway;
        p[12] = 0.1f;

        AbominationAnim.arm(p, RA, 22f + 6f * flap, 4f, 30f + 6f * sway, 36f);
        AbominationAnim.arm(p, LA, 22f - 6f * flap, 4f, 30f + 6f * sway, 36f);
        AbominationAnim.leg(p, RL, 14f + 6f * flap, 6f, 7f, 34f + 8f * sway, -22f);
        AbominationAnim.leg(p, LL, -4f - 6f * flap, 6f, 7f, 22f - 6f * sway, -22f);

        p[0] = 0.7f * sway;
        return p;
    }

    /**
     * Everything is constant except flap, with a period of 22 units of t, which moves the two arms
     * and the two legs in opposite directions by 4 and 5.
     */
    public static float[] glide(float t) {
        float flap = class_3532.method_15374(t * 6.2831855f / 22f);

        float[] p = pose();
        p[1] = 62f;
        p[2] = -4f;
        p[5] = -6f;
        p[8] = 52f;
        p[11] = 0f;
        p[12] = 0.35f;
        p[14] = 0.6f;
        p[13] = 0.6f;

        AbominationAnim.arm(p, RA, -40f + 4f * flap, 6f, 16f, 14f);
        AbominationAnim.arm(p, LA, -40f - 4f * flap, 6f, 16f, 14f);
        AbominationAnim.leg(p, RL, -14f + 5f * flap, 6f, 6f, 24f, -34f);
        AbominationAnim.leg(p, LL, -10f - 5f * flap, 6f, 6f, 16f, -34f);

        p[0] = 6f;
        return p;
    }

    /**
     * The shared ready stance that haymaker, hammer, sawRev, knockout, bellow and drain start and
     * end on. pump, with a period of 24, only moves channel 2 and the leg blocks.
     */
    static float[] fists(float t) {
        float pump = class_3532.method_15374(t * 6.2831855f / 24f);

        float[] p = pose();
        p[2] = 18f + pump;
        p[5] = 10f;
        p[3] = 10f;
        p[6] = 8f;
        p[8] = 0f;
        p[11] = 1f;
        p[14] = 0.6f;
        p[13] = 0.6f;
        p[15] = 0.15f;
        p[12] = 0.15f;

        AbominationAnim.arm(p, RA, 56f, 20f, 14f, 104f);
        AbominationAnim.arm(p, LA, 46f, 24f, 16f, 116f);
        AbominationAnim.leg(p, RL, 14f, 6f, 7f, 26f + 2f * pump, 0f);
        AbominationAnim.leg(p, LL, -8f, 14f, 8f, 20f + 2f * pump, 0f);
        return p;
    }

    /**
     * Keys ready → wind → whip → impact → ready at 0, 0.3, 0.48, 0.62 and 1. wind and whip begin
     * as clones of ready, so any channel they do not set keeps its ready value and does not move
     * during the blend.
     */
    public static float[] haymaker(float p, float t) {
        float[] ready = fists(t);
        float[] wind = ready.clone();
        wind[3] = 18f;
        wind[6] = 36f;
        wind[2] = 20f;
        wind[13] = 0.9f;
        wind[12] = 0.4f;
        AbominationAnim.arm(wind, RA, 14f, -14f, 72f, 100f);
        AbominationAnim.arm(wind, LA, 62f, 26f, 12f, 106f);
        AbominationAnim.leg(wind, RL, 10f, 6f, 7f, 24f, 0f);
        AbominationAnim.leg(wind, LL, -14f, 14f, 8f, 20f, 0f);

        float[] whip = ready.clone();
        whip[3] = -14f;
        whip[6] = -40f;
        whip[2] = 26f;
        whip[5] = 14f;
        whip[12] = 0.8f;
        AbominationAnim.arm(whip, RA, 88f, 40f, 20f, 46f);
        AbominationAnim.arm(whip, LA, 40f, 10f, 22f, 112f);
        AbominationAnim.leg(whip, RL, 26f, 6f, 7f, 34f, 0f);
        AbominationAnim.leg(whip, LL, -20f, 14f, 8f, 14f, 0f);

        // Cloning whip keeps the impact key identical to whip except for channels 3 and 6 and the
        // right arm, so the 0.48 to 0.62 segment is a small follow-through.
        float[] impact = whip.clone();
        impact[6] = -50f;
        impact[3] = -20f;
        AbominationAnim.arm(impact, RA, 82f, 62f, 10f, 44f);

        return track(p, new float[]{0f, 0.3f, 0.48f, 0.62f, 1f}, ready, wind, whip, impact, ready);
    }

    /**
     * Keys ready → lift → crash → shock → ready at 0, 0.38, 0.52, 0.7 and 1. shock differs from
     * crash only in channel 2.
     */
    public static float[] hammer(float p, float t) {
        float[] ready = fists(t);
        float[] lift = ready.clone();
        lift[2] = 2f;
        lift[5] = -14f;
        lift[3] = 0f;
        lift[6] = 0f;
        lift[14] = 1f;
        lift[13] = 1f;
        lift[12] = 0.9f;
        AbominationAnim.arm(lift, RA, 172f, 8f, 8f, 70f);
        AbominationAnim.arm(lift, LA, 172f, 8f, 8f, 70f);
        AbominationAnim.leg(lift, RL, 4f, 8f, 7f, 6f, -12f);
        AbominationAnim.leg(lift, LL, 4f, 8f, 7f, 6f, -12f);

        float[] crash = ready.clone();
        crash[2] = 40f;
        crash[5] = 22f;
        crash[3] = 0f;
        crash[6] = 0f;
        crash[12] = 1f;
        AbominationAnim.arm(crash, RA, 62f, 12f, 4f, 10f);
        AbominationAnim.arm(crash, LA, 62f, 12f, 4f, 10f);
        AbominationAnim.leg(crash, RL, 40f, 8f, 10f, 70f, 0f);
        AbominationAnim.leg(crash, LL, 40f, 8f, 10f, 70f, 0f);

        float[] shock = crash.clone();
        shock[2] = 43f;

        float[] out = track(p, new float[]{0f, 0.38f, 0.52f, 0.7f, 1f}, ready, lift, crash, shock, ready);
        // Window factor: the first term's argument goes from 0 to 1 as p goes from 0.5 to 0.54,
        // and the second's from 0 to 1 between 0.72 and 0.82. The added channel-7 wobble is
        // therefore confined to the crash and shock segments.
        float trunk = AbominationAnim.smooth((p - 0.5f) / 0.04f)
                * (1f - AbominationAnim.smooth((p - 0.72f) / 0.1f));
        out[7] += class_3532.method_15374(t * 3.4f) * 2.5f * trunk;
        return out;
    }

    /**
     * Wobble of amplitude amp driven by t·2.9. Callers pass t plus 1, 2 or 3 so that different
     * channels are out of phase, and they pass amp = 0 to switch the wobble off.
     */
    static float shake(float t, float amp) {
        return class_3532.method_15374(t * 2.9f) * amp;
    }

    /**
     * A fixed pose with no time input. The parameter t is accepted but not read.
     */
    public static float[] meteorUp(float t) {
        float[] p = pose();
        p[2] = -6f;
        p[5] = -14f;
        p[8] = 26f;
        p[11] = 0.3f;
        p[12] = 0.7f;
        p[14] = 1f;
        p[13] = 1f;

        AbominationAnim.arm(p, RA, 168f, -4f, 14f, 12f);
        AbominationAnim.arm(p, LA, 168f, -4f, 14f, 12f);
        AbominationAnim.leg(p, RL, 70f, 8f, 10f, 120f, 20f);
        AbominationAnim.leg(p, LL, 40f, 8f, 10f, 82f, 10f);
        return p;
    }

    /**
     * w reaches its end argument of 1 at p = 0.9, so the last tenth of p adds nothing beyond the
     * values that w = 1 gives.
     */
    public static float[] bowlWind(float p) {
        float w = AbominationAnim.smooth(p / 0.9f);
        float[] out = pose();
        out[2] = 30f + 30f * w;
        out[5] = 18f + 26f * w;
        out[8] = 20f - 40f * w;
        out[11] = 0.4f;
        out[12] = 0.5f;
        out[14] = 0.9f;
        out[13] = 0.9f;

        AbominationAnim.arm(out, RA, -40f + 100f * w, -10f, 20f - 26f * w, 40f + 90f * w);
        AbominationAnim.arm(out, LA, -40f + 100f * w, -10f, 20f - 26f * w, 40f + 90f * w);
        AbominationAnim.leg(out, RL, 70f + 50f * w, 8f, 8f, 120f + 30f * w, 20f);
        AbominationAnim.leg(out, LL, 70f + 50f * w, 8f, 8f, 120f + 30f * w, 20f);
        return out;
    }

    /**
     * Keys menace → spool → hold → menace at 0, 0.3, 0.7 and 1. The same shake is added to the
     * second right-arm channel and subtracted from the second left-arm channel, so the arms
     * tremble in opposite directions throughout, including at p = 0 and p = 1.
     */
    public static float[] sawRev(float p, float t) {
        float[] menace = fists(t);
        float[] spool = menace.clone();
        spool[5] = -6f;
        spool[8] = 10f;
        spool[12] = 0.6f;
        spool[14] = 1f;
        spool[13] = 1f;
        AbominationAnim.arm(spool, RA, 62f, 30f, 34f, 118f);
        AbominationAnim.arm(spool, LA, 62f, 30f, 34f, 118f);

        float[] hold = spool.clone();
        hold[5] = 4f;
        hold[2] = 20f;
        AbominationAnim.arm(hold, RA, 74f, 18f, 22f, 96f);
        AbominationAnim.arm(hold, LA, 74f, 18f, 22f, 96f);

        float[] out = track(p, new float[]{0f, 0.3f, 0.7f, 1f}, menace, spool, hold, menace);
        out[17] += shake(t, 3f);
        out[21] -= shake(t, 3f);
        return out;
    }

    /**
     * A fixed pose. The parameter t is not read.
     */
    public static float[] reach(float t) {
        float[] p = pose();
        p[1] = 22f;
        p[2] = 2f;
        p[5] = 10f;
        p[8] = -16f;
        p[11] = 0.5f;
        p[12] = 0.9f;
        p[14] = 1f;
        p[13] = 1f;

        AbominationAnim.arm(p, RA, 132f, 14f, 24f, 18f);
        AbominationAnim.arm(p, LA, 132f, 14f, 24f, 18f);
        AbominationAnim.leg(p, RL, 54f, 8f, 10f, 96f, 16f);
        AbominationAnim.leg(p, LL, 16f, 8f, 10f, 44f, 8f);
        return p;
    }

    /**
     * The pose is fixed; only channel 7 varies, and it is set to the shake value rather than added
     * to it.
     */
    public static float[] clutch(float p, float t) {
        float[] pose = pose();
        pose[2] = 12f;
        pose[5] = 24f;
        pose[8] = 26f;
        pose[11] = 0.4f;
        pose[12] = 0.9f;
        pose[14] = 1f;
        pose[13] = 1f;

        AbominationAnim.arm(pose, RA, 74f, 40f, 4f, 62f);
        AbominationAnim.arm(pose, LA, 74f, 40f, 4f, 62f);
        AbominationAnim.leg(pose, RL, 22f, 8f, 12f, 32f, 10f);
        AbominationAnim.leg(pose, LL, 36f, 8f, 12f, 46f, 14f);

        pose[7] = shake(t, 1.5f);
        return pose;
    }

    /**
     * Before p = PRE the argument is at most 0. From there ease falls as the argument runs from 0
     * at p = 0.4 to 1 at p = 1.0. Every channel written here is a linear function of ease, and
     * channel 12 equals ease directly.
     */
    public static float[] slam(float p) {
        final float PRE = 0.4f;

        float[] a = pose();
        float ease = 1f - AbominationAnim.smooth((p - PRE) / (1f - PRE));
        a[2] = 20f + 26f * ease;
        a[5] = 8f + 20f * ease;
        a[8] = 20f * ease;
        a[12] = ease;
        a[13] = a[14] = 0.6f + 0.4f * ease;

        AbominationAnim.arm(a, RA, 40f + 20f * ease, 26f * ease, 10f, 24f + 10f * ease);
        AbominationAnim.arm(a, LA, 40f + 20f * ease, 26f * ease, 10f, 24f + 10f * ease);
        AbominationAnim.leg(a, RL, 30f + 34f * ease, 8f, 12f, 50f + 50f * ease, 0f);
        AbominationAnim.leg(a, LL, 14f + 16f * ease, 8f, 12f, 40f + 56f * ease, 0f);
        return a;
    }

    /**
     * Keys ready → wind → clash → shock → ready at 0, 0.38, 0.46, 0.68 and 1. The shake window
     * rises over p from 0 to 0.2 and falls over 0.36 to 0.42, so the tremble plays during the
     * wind-up. It adds to the right arm's second channel and to channel 7 with a phase offset.
     */
    public static float[] knockout(float p, float t) {
        float[] ready = fists(t);
        float[] wind = ready.clone();
        wind[3] = 26f;
        wind[6] = 52f;
        wind[2] = 22f;
        wind[5] = 6f;
        wind[13] = 1f;
        wind[14] = 0.8f;
        wind[12] = 0.5f;
        AbominationAnim.arm(wind, RA, 6f, -24f, 64f, 118f);
        AbominationAnim.arm(wind, LA, 70f, 30f, 14f, 96f);
        AbominationAnim.leg(wind, RL, 4f, 6f, 8f, 22f, 0f);
        AbominationAnim.leg(wind, LL, -20f, 14f, 9f, 22f, 0f);
        float[] clash = ready.clone();
        clash[3] = -20f;
        clash[6] = -48f;
        clash[2] = 30f;
        clash[5] = 18f;
        clash[12] = 1f;
        clash[11] = 1f;
        AbominationAnim.arm(clash, RA, 94f, 30f, 12f, 4f);
        AbominationAnim.arm(clash, LA, 30f, 6f, 26f, 100f);
        AbominationAnim.leg(clash, RL, 36f, 6f, 8f, 40f, 0f);
        AbominationAnim.leg(clash, LL, -26f, 14f, 9f, 12f, 0f);
        float[] shock = clash.clone();
        shock[6] = -56f;
        shock[3] = -24f;
        AbominationAnim.arm(shock, RA, 90f, 52f, 8f, 10f);
        float[] out = track(p, new float[]{0f, 0.38f, 0.46f, 0.68f, 1f}, ready, wind, clash, shock, ready);
        float impact = AbominationAnim.smooth(p / 0.2f)
                * (1f - AbominationAnim.smooth((p - 0.36f) / 0.06f));
        out[17] += shake(t, 2f * impact);
        out[7] += shake(t + 1f, 1.5f * impact);
        return out;
    }

    /**
     * Builds one set of arms and body, then two leg variants: ground, with low legs, and camo,
     * with tucked legs. It blends between them by blend, the legs being the only channels where
     * they differ. wallPitch shifts channel 8 and the spread passed to the arm blocks.
     */
    public static float[] cling(float t, float age, float wallPitch, float blend) {
        float[] camo = pose();
        // For t ≥ 0, q cycles through [0, 1) every 10 units. For example, t = 25 gives 0.5, and
        // the ready window's rising argument is then (0.5 − 0.4) / 0.2 = 0.5. A negative t gives a
        // negative q, because Java's float remainder keeps the sign of t.
        float q = (t % 10f) / 10f;
        float ready = AbominationAnim.smooth((q - 0.4f) / 0.2f)
                * (1f - AbominationAnim.smooth((q - 0.7f) / 0.3f));
        camo[2] = 6f + 10f * blend;
        camo[5] = 8f + 3f * ready + 4f * blend;
        camo[8] = 10f + wallPitch * 0.15f;
        camo[9] = 10f;
        camo[10] = 6f;
        camo[11] = 0.3f;
        camo[12] = 0.55f + 0.45f * ready;
        camo[14] = 1f;
        camo[13] = 1f;
        camo[15] = 0f;

        // The value passed is 54 − wallPitch, with 4 and 70 as the other arguments. wallPitch = 0
        // gives 54, and wallPitch = 20 gives 34.
        float spread = class_3532.method_15363(54f - wallPitch, 4f, 70f);
        float reach = 92f + 10f * ready;
        AbominationAnim.arm(camo, RA, 30f, 56f + 4f * ready, spread + 8f, reach);
        AbominationAnim.arm(camo, LA, 44f, 52f + 4f * ready, spread - 6f, reach + 8f);

        // The clone is taken before camo's legs are rewritten, so ground keeps camo's arms and
        // body channels but gets its own leg blocks.
        float[] ground = camo.clone();
        AbominationAnim.leg(ground, RL, 26f, 8f, 12f, 44f, 0f);
        AbominationAnim.leg(ground, LL, 8f, 8f, 12f, 30f, 0f);

        AbominationAnim.leg(camo, RL, 74f, 16f, 34f, 112f, 12f);
        AbominationAnim.leg(camo, LL, 74f, 16f, 34f, 112f, 12f);

        float[] out = lerp(ground, camo, blend);
        // These are assignments, not additions, so channels 7 and 10 come only from the age-driven
        // shake and ignore blend.
        out[7] = shake(age, 1.6f * ready);
        out[10] = shake(age + 1f, 1.2f * ready);
        return out;
    }

    /**
     * Legs and body stay fixed while the arms cycle every 10 units of t. The parameter payloadYaw
     * is not read.
     */
    public static float[] ride(float t, float payloadYaw) {
        float[] p = pose();
        p[2] = 34f;
        p[5] = 22f;
        p[8] = 18f;
        p[11] = 0.5f;
        p[12] = 0.75f;
        p[14] = 0.9f;
        p[13] = 0.9f;
        AbominationAnim.leg(p, RL, 66f, 12f, 30f, 114f, 10f);
        AbominationAnim.leg(p, LL, 66f, 12f, 30f, 114f, 10f);

        float q = (t % 10f) / 10f;
        // reach climbs over the first 40% of the cycle and comes back down over the next 20%. For
        // example, q = 0.2 gives smooth(0.5), and q = 0.5 gives 1 − smooth(0.5). Past q = 0.6 the
        // argument exceeds 1.
        float reach = q < 0.4f
                ? AbominationAnim.smooth(q / 0.4f)
                : 1f - AbominationAnim.smooth((q - 0.4f) / 0.2f);
        float armsY = class_3532.method_16439(reach, 44f, 166f);
        float armsP = class_3532.method_16439(reach, 18f, 74f);
        AbominationAnim.arm(p, RA, armsY, 12f, 10f, armsP);
        AbominationAnim.arm(p, LA, armsY, 12f, 10f, armsP);
        // Channels 5 and 8 gain their largest extra, 16 and 8, when reach is 0 and nothing when
        // reach is 1.
        p[5] += 16f * (1f - reach);
        p[8] += 8f * (1f - reach);
        p[0] = -3f;
        return p;
    }

    /**
     * A fixed pose except channel 5, which swings by ±2 over a 30-unit period.
     */
    public static float[] brace(float t) {
        float brace = class_3532.method_15374(t * 6.2831855f / 30f);
        float[] p = pose();
        p[2] = 28f;
        p[5] = 26f + 2f * brace;
        p[8] = 14f;
        p[12] = 0.85f;
        p[14] = 1f;
        p[13] = 1f;

        AbominationAnim.arm(p, RA, 86f, 44f, 4f, 104f);
        AbominationAnim.arm(p, LA, 86f, 44f, 4f, 104f);
        AbominationAnim.leg(p, RL, 46f, 12f, 22f, 78f, 0f);
        AbominationAnim.leg(p, LL, 46f, 12f, 22f, 78f, 0f);
        return p;
    }

    /**
     * A fixed pose except an 18-unit wave that moves channel 5 and the arms' fourth values.
     */
    public static float[] soak(float t) {
        float hold = class_3532.method_15374(t * 6.2831855f / 18f);

        float[] p = pose();
        p[2] = 6f;
        p[5] = -16f - 2f * hold;
        p[8] = 22f;
        p[12] = 1f;
        p[14] = 1f;
        p[13] = 1f;

        AbominationAnim.arm(p, RA, 78f, -36f, 72f, 26f + 6f * hold);
        AbominationAnim.arm(p, LA, 78f, -36f, 72f, 26f + 6f * hold);
        AbominationAnim.leg(p, RL, 14f, 10f, 16f, 30f, 0f);
        AbominationAnim.leg(p, LL, 14f, 10f, 16f, 30f, 0f);
        return p;
    }

    /**
     * Keys normal → vulnerable → vulnerable → normal at 0, 0.2, 0.8 and 1, so the vulnerable pose
     * holds through the middle 60%. The shake window rises over p from 0.15 to 0.25 and falls from
     * 0.8 to 0.95.
     */
    public static float[] bellow(float p, float t) {
        float[] normal = fists(t);

        float[] vulnerable = pose();
        vulnerable[2] = 4f;
        vulnerable[5] = -20f;
        vulnerable[8] = 32f;
        vulnerable[12] = 1f;
        vulnerable[14] = 1f;
        vulnerable[13] = 1f;
        AbominationAnim.arm(vulnerable, RA, 26f, -14f, 66f, 108f);
        AbominationAnim.arm(vulnerable, LA, 26f, -14f, 66f, 108f);
        AbominationAnim.leg(vulnerable, RL, 14f, 10f, 16f, 30f, 0f);
        AbominationAnim.leg(vulnerable, LL, 14f, 10f, 16f, 30f, 0f);

        float[] out = track(p, new float[]{0f, 0.2f, 0.8f, 1f},
                normal, vulnerable, vulnerable, normal);
        float impact = AbominationAnim.smooth((p - 0.15f) / 0.1f)
                * (1f - AbominationAnim.smooth((p - 0.8f) / 0.15f));
        out[9] += shake(t, 3f * impact);
        out[16] += shake(t + 1f, 2.5f * impact);
        // Equal and opposite shakes on the first channel of each arm block make the two arms
        // tremble against each other.
        out[20] -= shake(t + 1f, 2.5f * impact);
        out[7] += shake(t + 2f, 1.5f * impact);
        return out;
    }

    /**
     * A fixed stance plus five shakes scaled by strain: at strain = 0 no wobble is added. Channels
     * 16 and 20, the first arm channels, receive opposite signs.
     */
    public static float[] strain(float t, float strain) {
        float[] p = pose();
        p[2] = 14f;
        p[5] = 10f;
        p[8] = 10f;
        p[11] = 0.4f;
        p[12] = 0.55f;
        p[14] = 1f;
        p[13] = 1f;
        p[15] = 0.5f;

        AbominationAnim.arm(p, RA, 4f, 4f, 14f, 36f);
        AbominationAnim.arm(p, LA, 4f, 4f, 14f, 36f);
        AbominationAnim.leg(p, RL, 22f, 12f, 16f, 40f, 0f);
        AbominationAnim.leg(p, LL, 20f, 12f, 16f, 38f, 0f);

        p[0] = -1.6f;
        p[10] += shake(t, 6f * strain);
        p[7] += shake(t + 1f, 3f * strain);
        p[16] += shake(t + 2f, 4f * strain);
        p[20] -= shake(t + 2f, 4f * strain);
        p[2] += shake(t + 3f, 2f * strain);
        return p;
    }

    /**
     * p runs on a longer scale than the attack methods. Below 30, idle blends into broken over p
     * from 0 to 5. From 30 to 46, broken blends into rising over the next 6. From 46, rising
     * blends back into idle over 8. For example, p = 33 uses the middle branch with a smoothing
     * argument of (33 − 30) / 6 = 0.5.
     */
    public static float[] transform(float p, float t) {
        // The strain amount rises over p from 0 to 6 and falls over p from 30 to 36, so broken's
        // wobble fades during the hand-off to rising.
        float[] broken = strain(t,
                AbominationAnim.smooth(p / 6f) * (1f - AbominationAnim.smooth((p - 30f) / 6f)));
        // reveal moves channel 0 from −1.6 toward −0.8 and shifts channels 2, 5 and 8 as p goes
        // from 12 to 32.
        float reveal = AbominationAnim.smooth((p - 12f) / 20f);
        broken[0] = class_3532.method_16439(reveal, -1.6f, -0.8f);
        broken[2] -= 10f * reveal;
        broken[5] -= 8f * reveal;
        broken[8] += 10f * reveal;

        float[] rising = pose();
        rising[2] = 6f;
        rising[5] = -14f;
        rising[8] = 18f;
        rising[11] = 0.2f;
        rising[12] = 1f;
        rising[14] = 0.9f;
        rising[13] = 0.9f;
        rising[15] = 0.4f;
        AbominationAnim.arm(rising, RA, -12f, 0f, 20f, 24f);
        AbominationAnim.arm(rising, LA, -12f, 0f, 20f, 24f);
        AbominationAnim.leg(rising, RL, 12f, 14f, 18f, 26f, 0f);
        AbominationAnim.leg(rising, LL, 12f, 14f, 18f, 26f, 0f);
        rising[0] = -0.6f;
        // The crack window rises over p from 34 to 37 and falls over p from 44 to 48, adding
        // tremble to rising only.
        float crack = AbominationAnim.smooth((p - 34f) / 3f)
                * (1f - AbominationAnim.smooth((p - 44f) / 4f));
        rising[9] += shake(t, 3f * crack);
        rising[7] += shake(t + 1f, 2f * crack);
        rising[16] += shake(t + 2f, 3f * crack);
        rising[20] -= shake(t + 2f, 3f * crack);

        // broken and rising are built before the branch on every call, even when only one of them
        // is used.
        if (p < 30f) return lerp(idle(t), broken, AbominationAnim.smooth(p / 5f));
        if (p < 46f) return lerp(broken, rising, AbominationAnim.smooth((p - 30f) / 6f));
        return lerp(rising, idle(t), AbominationAnim.smooth((p - 46f) / 8f));
    }

    /**
     * Below p = 10, idle blends into collapse over the first 5 units. After that, collapse blends
     * into a mild strain pose, at strength 0.35, over p from 10 to 22.
     */
    public static float[] revert(float p, float t) {
        float[] collapse = pose();
        collapse[2] = 22f;
        collapse[5] = 24f;
        collapse[8] = 26f;
        collapse[11] = 0.2f;
        collapse[12] = 0.3f;
        collapse[15] = 1f;
        AbominationAnim.arm(collapse, RA, 18f, 4f, 6f, 30f);
        AbominationAnim.arm(collapse, LA, 18f, 4f, 6f, 30f);
        AbominationAnim.leg(collapse, RL, 20f, 10f, 8f, 34f, 0f);
        AbominationAnim.leg(collapse, LL, 20f, 10f, 8f, 34f, 0f);
        collapse[0] = -1.2f;

        float[] back = strain(t, 0.35f);
        float[] out = p < 10f
                ? lerp(idle(t), collapse, AbominationAnim.smooth(p / 5f))
                : lerp(collapse, back, AbominationAnim.smooth((p - 10f) / 12f));

        // The hide wave is added after the branch, so it also moves channels 5, 8, 13 and 14 while
        // idle is still fully showing.
        float hide = class_3532.method_15374(t * 0.9f);
        out[5] += 2.5f * hide;
        out[8] += 2f * hide;
        out[13] += 0.1f * hide;
        out[14] += 0.1f * hide;
        return out;
    }

    /**
     * Modifies p in place: it overwrites both arm blocks, sets channels 13 and 14 to 1 and adds 8
     * to channel 8. Callers pass arrays they own, such as a clone or a freshly built pose.
     */
    static void hold(float[] p) {
        AbominationAnim.arm(p, LA, 158f, 6f, 20f, 128f);
        AbominationAnim.arm(p, RA, 158f, 6f, 20f, 128f);
        p[13] = 1f;
        p[14] = 1f;
        p[8] += 8f;
    }

    /**
     * Keys stalk → grab → gotcha → gotcha at 0, 0.3, 0.65 and 1. gotcha is grab with hold applied,
     * and the final segment holds it.
     */
    public static float[] lift(float p, float t) {
        float[] stalk = idle(t);

        float[] grab = pose();
        grab[2] = 40f;
        grab[5] = 26f;
        grab[8] = 18f;
        grab[12] = 0.5f;
        grab[14] = 0.8f;
        grab[13] = 0.8f;
        AbominationAnim.arm(grab, RA, 40f, 10f, 20f, 50f);
        AbominationAnim.arm(grab, LA, 70f, 20f, 30f, 40f);
        AbominationAnim.leg(grab, RL, 60f, 10f, 14f, 100f, 0f);
        AbominationAnim.leg(grab, LL, 60f, 10f, 14f, 100f, 0f);

        float[] gotcha = grab.clone();
        hold(gotcha);
        return track(p, new float[]{0f, 0.3f, 0.65f, 1f}, stalk, grab, gotcha, gotcha);
    }

    /**
     * Applies hold to the air pose for t, so the body and legs follow air while the arms are
     * replaced.
     */
    public static float[] carry(float t) {
        float[] p = air(t);
        hold(p);
        return p;
    }

    /**
     * Six keys at 0, 0.1, 0.5, 0.86, 0.93 and 1. squeeze holds from 0.5 to 0.86, slump comes
     * briefly from soak, and the move returns to menace. The crush shake window rises over p from
     * 0.1 to 0.15 and falls from 0.84 to 0.88.
     */
    public static float[] drain(float p, float t) {
        float[] menace = fists(t);

        float[] grip = pose();
        grip[2] = 24f;
        grip[5] = 18f;
        grip[8] = 4f;
        grip[11] = 1f;
        grip[12] = 1f;
        grip[14] = 1f;
        grip[13] = 1f;
        AbominationAnim.arm(grip, RA, 92f, 32f, 8f, 46f);
        AbominationAnim.arm(grip, LA, 92f, 32f, 8f, 46f);
        AbominationAnim.leg(grip, RL, 34f, 10f, 14f, 56f, 0f);
        AbominationAnim.leg(grip, LL, -8f, 10f, 14f, 30f, 0f);

        float[] squeeze = grip.clone();
        squeeze[5] = 2f;
        squeeze[2] = 16f;
        squeeze[8] = 24f;
        AbominationAnim.arm(squeeze, RA, 84f, 30f, 10f, 74f);
        AbominationAnim.arm(squeeze, LA, 84f, 30f, 10f, 74f);

        float[] slump = soak(t);
        float[] out = track(p, new float[]{0f, 0.1f, 0.5f, 0.86f, 0.93f, 1f},
                menace, grip, squeeze, squeeze, slump, menace);
        float crush = AbominationAnim.smooth((p - 0.1f) / 0.05f)
                * (1f - AbominationAnim.smooth((p - 0.84f) / 0.04f));
        out[7] += shake(t, 2f * crush);
        out[9] += shake(t + 1f, 2f * crush);
        out[17] += shake(t + 2f, 2f * crush);
        out[21] -= shake(t + 2f, 2f * crush);
        return out;
    }

    /**
     * Starts from sneak driven by phase, then overrides channels 2, 5 and 8 and both arm blocks.
     * The parameter t is not read.
     */
    public static float[] camo(float t, float phase) {
        float[] p = sneak(phase);
        p[2] = 42f;
        p[5] = 28f;
        p[8] = 30f;
        AbominationAnim.arm(p, RA, 40f, 40f, -10f, 90f);
        AbominationAnim.arm(p, LA, 40f, 40f, -10f, 90f);
        return p;
    }

    /**
     * Keys closed → angled → angled → idle at 0, 0.35, 0.7 and 1. closed is the ball pose with its
     * BALL channel set to 0.
     */
    public static float[] shellOpen(float p, float t) {
        float[] closed = ball();
        closed[35] = 0f;
        float[] angled = pose();
        angled[2] = 10f;
        angled[5] = -6f;
        angled[8] = 16f;
        angled[12] = 0.5f;
        angled[14] = 0.8f;
        angled[13] = 0.8f;
        AbominationAnim.arm(angled, RA, 60f, 10f, 40f, 40f);
        AbominationAnim.arm(angled, LA, 60f, 10f, 40f, 40f);
        AbominationAnim.leg(angled, RL, 30f, 10f, 16f, 50f, 0f);
        AbominationAnim.leg(angled, LL, 30f, 10f, 16f, 50f, 0f);
        return track(p, new float[]{0f, 0.35f, 0.7f, 1f},
                closed, angled, angled, idle(t));
    }

    // shifts the root by the higher leg's reach and levels feet near that height
    public static void plant(float[] pose, float blend) {
        // height is called once per leg and both results are reused in the loop, so every write to
        // the pose comes after both legs have been measured.
        float low = height(pose, RL);
        float low2 = height(pose, LL);
        float low3 = Math.max(low, low2);
        // With blend = 1, channel 0 gains the full difference between the higher leg reach and
        // AbombGeo.hipY. With blend = 0, channel 0 is unchanged.
        pose[0] += (low3 - AbombGeo.hipY) * blend;

        for (int lo : new int[]{RL, LL}) {
            float mine = lo == RL ? low : low2;
            float wanted = low3 - mine;
            // wanted is never negative, because low3 is the larger of the two heights. wanted = 0
            // gives amt = blend; wanted = 0.75 gives (1 − 0.5)·blend; wanted ≥ 1.5 gives an
            // argument of 0 or less.
            float amt = class_3532.method_15363(1f - wanted / 1.5f, 0f, 1f) * blend;

            // flex is channel 3 minus channel 0 of the leg. The method_16439 call below combines
            // it, amt and the current fifth channel into the new fifth channel.
            float flex = -(pose[lo + 0] - pose[lo + 3]);
            pose[lo + 4] = class_3532.method_16439(amt, pose[lo + 4], flex);
        }
    }

    /**
     * Converts channels 0 and 0 − 3 of the leg block from degrees to radians to weigh
     * AbombGeo.thigh and shin, scales the sum by a factor from channel 2, and adds
     * AbombGeo.ankleY. The pose is only read.
     */
    public static float height(float[] pose, int lo) {
        float a = pose[lo + 0] * 0.017453292f;
        float b = (pose[lo + 0] - pose[lo + 3]) * 0.017453292f;
        float d = AbombGeo.thigh * class_3532.method_15362(a) + AbombGeo.shin * class_3532.method_15362(b);
        return d * class_3532.method_15362(pose[lo + 2] * 0.017453292f) + AbombGeo.ankleY;
    }

    /**
     * Private so no instances exist; every member is static.
     */
    private AbombPose() {}
}

package com.talvevik.wendigo.client;

import net.minecraft.class_3532;

/**
 * Procedural poses for the Wendigo model. Every pose is a float array indexed by the slot constants
 * below and built purely from animation progress and time.
 */
public final class WendigoPose {

    public static final int ROOT_Y = 0, ROOT_PITCH = 1;
    public static final int HIP_LEAN = 2, HIP_YAW = 3, HIP_ROLL = 4;
    public static final int CHEST_LEAN = 5, CHEST_YAW = 6, CHEST_ROLL = 7;
    public static final int HEAD_PITCH = 8, HEAD_YAW = 9, HEAD_ROLL = 10, HEAD_STAB = 11;
    public static final int JAW = 12, SHRUG_L = 13, SHRUG_R = 14, ARM_HANG = 15;
    public static final int ARM_L = 16, ARM_R = 20; // shoulder pitch, yaw, elbow, forearm; the wrist has its own slot
    public static final int LEG_L = 24, LEG_R = 29; // hip pitch, yaw, splay then knee, ankle
    public static final int TAIL_YAW = 34, TAIL_LIFT = 35, TAIL_WAVE = 36, TAIL_PHASE = 37;
    public static final int WRIST_L = 38, WRIST_R = 39, GROW = 40;
    /**
     * N is the length of every pose array. Each slot block must end below it: ARM_L spans 16..19,
     * ARM_R 20..23, LEG_L 24..28, LEG_R 29..33, and ROOT_ROLL at 42 is the last index.
     */
    public static final int ROOT_YAW = 41, ROOT_ROLL = 42, N = 43;

    /**
     * RA, LA, RL, LL, RW and LW are the same slot numbers as ARM_L, ARM_R, LEG_L, LEG_R, WRIST_L
     * and WRIST_R. Writing through either name touches the same slots, so RA and ARM_L can never
     * hold different values.
     */
    public static final int THIGH = 0, YAW = 1, SPLAY = 2, KNEE = 3, ANKLE = 4, RA = ARM_L, LA = ARM_R, RL = LEG_L,
            LL = LEG_R, RW = WRIST_L, LW = WRIST_R;

    static final float TAU = 6.28318530718f;

    // The neutral pose: all zero except head stabilisation, full size and fully hanging arms.
    public static float[] pose() {
        // Every call builds a new array, so callers may edit the result freely.
        float[] p = new float[N];
        p[HEAD_STAB] = 0.9f;
        p[GROW] = 1f;
        p[ARM_HANG] = 1f;
        return p;
    }

    public static float smooth(float t) {
        // u * u * (3 - 2u) has zero slope at u = 0 and u = 1, so eased blends start and stop
        // without a jump in speed. u = 0.25 gives 0.15625 and u = 0.5 gives 0.5.
        float u = class_3532.method_15363(t, 0f, 1f);
        return u * u * (3f - 2f * u);
    }

    /**
     * When s <= 0 this returns a itself, not a copy, while s >= 1 returns a fresh clone of b. A
     * caller that edits the result may therefore be editing a. Every caller here passes freshly
     * built arrays, so that stays harmless. Both arrays must have at least N entries.
     */
    public static float[] lerp(float[] a, float[] b, float s) {
        if (s <= 0)
            return a;
        if (s >= 1)
            return b.clone();
        float[] r = new float[N];
        for (int i = 0; i < N; i++)
            r[i] = a[i] + (b[i] - a[i]) * s;
        return r;
    }

    public static float[] mirror(float[] p) {
        float[] m = p.clone();
        // Every copy reads from p and writes into m, so the left and right blocks swap without one
        // overwriting the other first. Arms move 4 slots each and legs move 5.
        System.arraycopy(p, RA, m, LA, 4);
        System.arraycopy(p, LA, m, RA, 4);
        System.arraycopy(p, RL, m, LL, 5);
        System.arraycopy(p, LL, m, RL, 5);
        m[SHRUG_L] = p[SHRUG_R];
        m[SHRUG_R] = p[SHRUG_L];
        m[WRIST_L] = p[WRIST_R];
        m[WRIST_R] = p[WRIST_L];
        // Only yaw and roll axes change sign when mirrored. Pitch, lean, knee, shrug and the tail
        // wave slots keep their values.
        for (int i : new int[]{HIP_YAW, HIP_ROLL, CHEST_YAW, CHEST_ROLL, HEAD_YAW, HEAD_ROLL, TAIL_YAW, ROOT_YAW,
                ROOT_ROLL})
            m[i] = -p[i];
        return m;
    }

    /**
     * xs must be ascending and give one key position per pose in ps. Before xs[0] the first pose
     * is returned and after the last key the last pose is returned, both uncopied. Each segment is
     * eased with smooth, so motion slows to a stop at every key. If two consecutive keys share a
     * position, that segment is skipped and no division by zero occurs. Repeating the same pose in
     * adjacent slots holds it for that span.
     */
    public static float[] track(float x, float[] xs, float[]... ps) {
        if (x <= xs[0])
            return ps[0];
        for (int i = 1; i < xs.length; ++i) {
            // Example: x = 0.38 between keys 0.30 and 0.46 gives (0.38 - 0.30) / 0.16 = 0.5, and
            // smooth(0.5) = 0.5, so the result lies halfway between the two poses.
            if (x <= xs[i])
                return lerp(ps[i - 1], ps[i], smooth((x - xs[i - 1]) / (xs[i] - xs[i - 1])));
        }
        return ps[ps.length - 1];
    }

    public static void arm(float[] pose, int base, float shoulderPitch, float twist, float elbow, float knuckle,
            float wrist) {
        pose[base] = shoulderPitch;
        pose[base + 1] = twist;
        pose[base + 2] = elbow;
        pose[base + 3] = knuckle;
        // Any base other than RA writes WRIST_R, so only RA and LA are valid bases.
        pose[base == RA ? WRIST_L : WRIST_R] = wrist;
    }

    public static void leg(float[] pose, int base, float pitch, float yaw, float splay, float knee, float ankle) {
        pose[base] = pitch;
        pose[base + 1] = yaw;
        pose[base + 2] = splay;
        pose[base + 3] = knee;
        pose[base + 4] = ankle;
    }

    // Tail: yaw bends it sideways, lift raises it, amp scales the wave whose sine and cosine parts are
    // stored for the given phase.
    static void tail(float[] pose, float yaw, float lift, float amp, float phase) {
        // The wave is stored as two components scaled by amp rather than as a phase angle. That
        // lets lerp blend two tail poses component by component.
        pose[TAIL_YAW] = yaw;
        pose[TAIL_LIFT] = lift;
        pose[TAIL_WAVE] = amp * class_3532.method_15374(phase);
        pose[TAIL_PHASE] = amp * class_3532.method_15362(phase);
    }

    // A single half-sine bump that starts at c and lasts width.
    static float pulse(float x, float c, float width) {
        // The result is 0 at and outside [c, c + width], so adjacent bumps that only touch never
        // add up. width must not be zero. Example: pulse(x, 4, 6) is nonzero only for 4 < x < 10.
        float t = (x - c) / width;
        return t <= 0 || t >= 1 ? 0 : class_3532.method_15374(t * 3.14159265f);
    }

    public static float[] idle(float t) {
        float breath = class_3532.method_15374(t * TAU / 58f);
        float sway = class_3532.method_15374(t * TAU / 134f);
        float weight = class_3532.method_15374(t * TAU / 220f);
        // A short head twitch at the start of every 96-tick cycle.
        float cyc = t % 96f;
        // The flinch factor falls linearly from 1 at cyc = 0 to 0 at cyc = 14, which keeps the
        // twitch from cutting off abruptly.
        float flinch = cyc < 14f ? class_3532.method_15374(cyc / 14f * TAU * 2f) * (1f - cyc / 14f) : 0f;

        float[] p = pose();
        p[HIP_LEAN] = 6f + 0.8f * breath;
        p[CHEST_LEAN] = 7f - 2.6f * breath;
        p[HIP_ROLL] = -0.8f * sway;
        p[CHEST_ROLL] = 1.3f * sway;
        p[HIP_YAW] = 2f * sway;
        p[CHEST_YAW] = -3f * sway;

        p[HEAD_PITCH] = -6f + 2.2f * breath + 5f * flinch;
        // Cubing keeps the sign of weight but stays small while weight is small. The head lingers
        // near straight ahead and turns mainly near the extremes: weight 0.5 gives 18 * 0.125 =
        // 2.25 degrees.
        p[HEAD_YAW] = 18f * weight * weight * weight;
        p[HEAD_ROLL] = 3f * sway;

        p[SHRUG_L] = p[SHRUG_R] = 0.25f + 0.40f * breath;
        // Loosely hanging arms that bend a little with each breath.
        arm(p, RA, 2f, 4f, 7f + 2f * breath, 9f + 4f * breath, 4f + 3f * breath);
        arm(p, LA, 2f, 4f, 7f + 2f * breath, 9f + 4f * breath, 4f + 3f * breath);
        // A relaxed, slightly bent stance.
        leg(p, RL, 7f, 9f, 3f, 15f, 0f);
        leg(p, LL, 5f, 9f, 3f, 13f, 0f);
        p[JAW] = 0.08f + 0.12f * Math.max(0f, breath) + 0.30f * Math.abs(flinch);

        tail(p, 10f * sway, 3f, 7f, t * 0.06f);
        return p;
    }

    // Ready in the fight: low and leaning in, both arms raised, jaw half open, weight on the back leg.
    public static float[] guard(float t) {
        float breath = class_3532.method_15374(t * TAU / 26f);
        float weave = class_3532.method_15374(t * TAU / 36f);
        float[] p = pose();
        p[HIP_LEAN] = 16f + breath;
        p[CHEST_LEAN] = 12f + 1.5f * weave;
        p[HIP_YAW] = 10f;
        p[CHEST_YAW] = 4f;
        p[HEAD_PITCH] = -2f;
        p[JAW] = 0.35f + 0.10f * weave;
        p[SHRUG_R] = 0.6f;
        p[SHRUG_L] = 0.6f;
        p[ARM_HANG] = 0.2f;
        arm(p, RA, 52f, 14f, 26f, 66f, -18f);
        arm(p, LA, 40f, 10f, 30f, 74f, -14f);
        // For breath in -1..1, heft runs from 0 to 3, so the knees only ever bend further than the
        // base 40 and 30.
        float heft = 3f * (1f + breath) * 0.5f; // the knees bob with the breath
        leg(p, RL, 22f, 6f, 7f, 40f + heft, 0f);
        leg(p, LL, -6f, 12f, 8f, 30f + heft, 0f);
        tail(p, 6f * class_3532.method_15374(t * TAU / 44f), 14f, 16f, t * 0.15f);
        return p;
    }

    /**
     * a scales the stride. With a = 0 every leg angle and the hip and chest swing drop to 0, while
     * the arms keep their constant offsets.
     */
    public static float[] walk(float ph, float a) {
        float s = class_3532.method_15374(ph * TAU), c = class_3532.method_15362(ph * TAU);
        float spring = class_3532.method_15374(ph * TAU - 0.5f);

        float[] p = pose();
        p[HIP_LEAN] = 9f;
        p[CHEST_LEAN] = 7f + 2f * class_3532.method_15374(2f * ph * TAU + 0.6f);
        p[HIP_YAW] = 8f * s * a;
        p[CHEST_YAW] = -12f * s * a;
        p[HIP_ROLL] = 3f * s * a;
        p[CHEST_ROLL] = -3.5f * s * a;
        p[HEAD_PITCH] = -3f + 2f * class_3532.method_15374(2f * ph * TAU);
        p[HEAD_YAW] = 4f * s * a;

        p[SHRUG_L] = 0.3f + 0.5f * Math.max(0f, spring) * a;
        p[SHRUG_R] = 0.3f + 0.5f * Math.max(0f, -spring) * a;

        // The legs swing against each other; the knee and ankle bend hardest while a leg swings through.
        leg(p, RL, (26f * s + 4f) * a, 9f, 3.5f, (14f + 50f * (float) Math.pow(Math.max(0f, c), 1.4)
                + 6f * Math.max(0f, -c)) * a, 14f * Math.max(0f, c) * a);
        // The base is clamped to 0 or more before Math.pow, because a negative base with exponent
        // 1.4 gives NaN. The same applies to both legs.
        leg(p, LL, (-26f * s + 4f) * a, 9f, 3.5f, (14f + 50f * (float) Math.pow(Math.max(0f, -c), 1.4)
                + 6f * Math.max(0f, c)) * a, 14f * Math.max(0f, -c) * a);

        // Each arm swings opposite to the leg on its side, slightly behind it in phase.
        arm(p, RA, -30f * spring * a + 6f, 4f, 8f + 3f * Math.abs(spring),
                16f + 24f * Math.max(0f, -spring) * a, 8f + 10f * Math.max(0f, spring));
        arm(p, LA, 30f * spring * a + 6f, 4f, 8f + 3f * Math.abs(spring),
                16f + 24f * Math.max(0f, spring) * a, 8f + 10f * Math.max(0f, -spring));

        // The root dips a little at the extremes of each stride.
        p[ROOT_Y] = -0.5f * class_3532.method_15363((Math.abs(s) - 0.8f) / 0.2f, 0f, 1f) * a;

        p[JAW] = 0.15f;
        tail(p, -10f * s * a, 6f, 8f, ph * TAU);
        return p;
    }

    // Fast sprint: body driven well forward, arms reaching ahead and punching back, knees high,
    // jaw open and tail streaming.
    public static float[] gallop(float t) {
        float c = t * TAU, s = class_3532.method_15374(c);
        float[] p = pose();
        p[HIP_LEAN] = 42f + 5f * class_3532.method_15374(c + 1f);
        p[CHEST_LEAN] = 15f + 7f * class_3532.method_15374(c + 1.5707964f);
        p[HIP_YAW] = 3f * s;
        p[CHEST_YAW] = -4f * s;
        p[CHEST_ROLL] = -2f * s;
        p[HEAD_STAB] = 1f;
        p[HEAD_PITCH] = 8f + 3f * class_3532.method_15374(2f * c);
        p[JAW] = 0.5f + 0.15f * class_3532.method_15374(2f * c);
        p[SHRUG_L] = 0.5f + 0.4f * Math.max(0f, class_3532.method_15374(c + (float) Math.PI));
        p[SHRUG_R] = 0.5f + 0.4f * Math.max(0f, class_3532.method_15374(c + (float) Math.PI + 0.6f));

        for (int side = 0; side < 2; ++side) {
            float bc = c - side * 0.55f; // the second side trails the first slightly
            int b = side == 0 ? RL : LL;
            // Clamping cos to 0 or more before the power avoids NaN from a negative base with
            // exponent 1.3.
            leg(p, b, 34f * class_3532.method_15374(bc) + 14f, 6f, 6f,
                    22f + 70f * (float) Math.pow(Math.max(0f, class_3532.method_15362(bc)), 1.3), 0f);
            int ab = side == 0 ? RA : LA;
            // The arm on each side runs half a cycle (PI) from that side's leg, with its own
            // smaller offset of 0.6 per side.
            float ac = c + (float) Math.PI - side * 0.6f;
            float swing = class_3532.method_15374(ac + 0.3f), lift = Math.max(0f, class_3532.method_15362(ac));
            arm(p, ab, 44f * swing + 16f, 2f, 10f, 14f + 55f * lift, -28f * Math.max(0f, -class_3532.method_15362(ac))
                    + 10f * lift);
        }
        p[ROOT_Y] = 1.5f * Math.max(0f, class_3532.method_15374(2f * c));
        p[ROOT_PITCH] = 3f * s;
        tail(p, 0f, 26f + 4f * s, 6f, c);
        return p;
    }

    // Stealth: a low stalk with a deep hip and shoulder drop, the head slowly scanning and the
    // arms drawn in.
    public static float[] sneak(float t) {
        float breath = class_3532.method_15374(t * TAU / 44f);
        float weave = class_3532.method_15374(t * TAU / 120f);
        float[] p = pose();
        p[HIP_LEAN] = 34f;
        p[CHEST_LEAN] = 16f + 1.5f * breath;
        p[HEAD_STAB] = 0.55f;
        p[HEAD_PITCH] = -8f;
        p[HEAD_YAW] = 16f * weave;
        p[SHRUG_L] = p[SHRUG_R] = 0.7f;
        p[ARM_HANG] = 0.5f;
        p[JAW] = 0.05f;
        arm(p, RA, 40f, 8f, 12f, 46f + 3f * breath, -8f);
        arm(p, LA, 40f, 8f, 12f, 46f + 3f * breath, -8f);
        leg(p, RL, 52f, 10f, 9f, 88f, 0f);
        leg(p, LL, 46f, 10f, 9f, 82f, 0f);
        tail(p, 4f * weave, 10f, 5f, t * 0.05f);
        return p;
    }

    // Walking while sneaking: the stalk pose with alternating arm and leg steps.
    public static float[] creep(float ph, float a) {
        float s = class_3532.method_15374(ph * TAU), c = class_3532.method_15362(ph * TAU);
        float[] p = sneak(a);
        p[HIP_YAW] = 6f * s;
        p[CHEST_YAW] = -9f * s;
        p[CHEST_ROLL] = -3f * s;
        p[HEAD_YAW] *= 0.4f; // the head scans less while moving
        leg(p, RL, 50f + 16f * s, 10f, 9f, 84f + 20f * Math.max(0f, c), 6f * Math.max(0f, c));
        leg(p, LL, 50f - 16f * s, 10f, 9f, 84f + 20f * Math.max(0f, -c), 6f * Math.max(0f, -c));
        arm(p, RA, 40f - 24f * s, 8f, 12f, 40f + 22f * Math.max(0f, s), -8f + 12f * Math.max(0f, s));
        arm(p, LA, 40f + 24f * s, 8f, 12f, 40f + 22f * Math.max(0f, -s), -8f + 12f * Math.max(0f, -s));
        p[ROOT_Y] = -0.3f * Math.abs(s);
        tail(p, -6f * s, 10f, 6f, ph * TAU);
        return p;
    }

    public static float[] air(float x, float t) {
        // x is expected in -1..1: +1 gives this pose p, and -1 gives q below.
        float[] p = pose(); // x = +1: legs tucked, arms thrown high
        p[HIP_LEAN] = 10f;
        p[CHEST_LEAN] = -6f;
        p[HEAD_PITCH] = 10f;
        p[JAW] = 0.5f;
        p[SHRUG_L] = p[SHRUG_R] = 1f;
        p[ARM_HANG] = 0.6f;
        leg(p, RL, 70f, 8f, 8f, 104f, 20f);
        leg(p, LL, 38f, 8f, 8f, 66f, 10f);
        arm(p, RA, 150f, -4f, 30f, 36f, -20f);
        arm(p, LA, 150f, -4f, 30f, 36f, -20f);
        tail(p, 0, 30f, 10f, t * 0.2f);

        float[] q = pose(); // x = -1: arms spread out to the sides, legs loosely bent
        q[HIP_LEAN] = 18f;
        q[CHEST_LEAN] = 4f;
        q[HEAD_PITCH] = -4f;
        q[JAW] = 0.8f;
        q[SHRUG_L] = q[SHRUG_R] = 0.8f;
        q[ARM_HANG] = 0.6f;
        leg(q, RL, 34f, 8f, 12f, 40f, 22f);
        leg(q, LL, 18f, 8f, 12f, 26f, 16f);
        arm(q, RA, 80f, 4f, 62f, 40f, -30f);
        arm(q, LA, 80f, 4f, 62f, 40f, -30f);
        tail(q, 0, 34f, 14f, t * 0.25f);
        // (x + 1) / 2 maps -1..1 onto 0..1. For example x = 0 gives smooth(0.5) = 0.5, an even mix
        // of the two poses.
        return lerp(q, p, smooth((x + 1f) / 2f));
    }

    // Diving: the spread air pose with the arms and legs flailing against each other.
    public static float[] plunge(float t) {
        float[] p = air(-1f, t);
        float w = class_3532.method_15374(t * TAU / 18f), v = class_3532.method_15374(t * TAU / 18f + 1.6f);

        // Adding w to one shoulder and subtracting it from the other makes the arms flail against
        // each other. RA + 2 and LA + 2 are the elbow slots.
        p[ARM_L] += 18f * w;
        p[ARM_R] -= 18f * w;
        p[RA + 2] += 10f * v;
        p[LA + 2] -= 10f * v;
        p[RL] += 14f * v;
        p[LL] -= 14f * v;
        p[HEAD_ROLL] = 6f * w;
        p[JAW] = 1f;
        return p;
    }

    // Impact: a single crouched, heavy landing pose.
    public static float[] land() {
        float[] p = pose();
        p[HIP_LEAN] = 36f;
        p[CHEST_LEAN] = 16f;
        p[HEAD_PITCH] = 6f;
        p[JAW] = 0.6f;
        p[SHRUG_R] = 0.7f;
        p[SHRUG_L] = 0.4f;

        leg(p, RL, 66f, 8f, 10f, 108f, 0f);
        leg(p, LL, 20f, 10f, 9f, 94f, 0f);
        arm(p, RA, 58f, 4f, 14f, 8f, -40f);
        arm(p, LA, 10f, -6f, 52f, 34f, -10f);
        tail(p, 0, 22f, 8f, 0f);
        return p;
    }

    // Heavy landing: a deeper crouch, one knee far forward, both arms reaching down.
    public static float[] heroLand() {
        float[] p = pose();
        p[HIP_LEAN] = 48f;
        p[CHEST_LEAN] = 20f;
        p[HEAD_PITCH] = 14f;
        p[JAW] = 0.9f;
        p[SHRUG_L] = p[SHRUG_R] = 0.9f;
        leg(p, RL, 78f, 10f, 12f, 128f, 0f);
        leg(p, LL, -4f, 12f, 10f, 118f, 0f);
        arm(p, RA, 52f, 6f, 12f, 4f, -50f);
        arm(p, LA, 40f, 4f, 40f, 18f, -40f);
        tail(p, 0, 30f, 10f, 0f);
        return p;
    }

    public static float[] swim(float ph, float a) {
        float s = class_3532.method_15374(ph * TAU), c = class_3532.method_15362(ph * TAU);
        float[] p = pose();
        p[HIP_LEAN] = -14f;
        p[CHEST_LEAN] = -6f;
        p[HEAD_STAB] = 0f;
        p[HEAD_PITCH] = 58f;
        p[JAW] = 0.3f;
        p[ARM_HANG] = 0f;

        // Alternating arm strokes and leg kicks.
        arm(p, RA, 160f - 90f * (s * 0.5f + 0.5f), 6f, 22f + 16f * Math.max(0f, c),
                30f + 50f * Math.max(0f, -c), -10f);
        arm(p, LA, 160f - 90f * (-s * 0.5f + 0.5f), 6f, 22f + 16f * Math.max(0f, -c),
                30f + 50f * Math.max(0f, c), -10f);
        leg(p, RL, 14f * s - 8f, 6f, 8f, 22f + 18f * Math.max(0f, c), -24f);
        leg(p, LL, -14f * s - 8f, 6f, 8f, 22f + 18f * Math.max(0f, -c), -24f);
        p[HIP_ROLL] = 6f * s;
        p[CHEST_ROLL] = -6f * s;

        tail(p, 0f, -2f, 22f, ph * TAU * 1.5f);
        return p;
    }

    // Paddling at the surface: body pitched up, arms and legs stroking in alternation, tail swaying.
    public static float[] paddle(float ph, float a) {
        float s = class_3532.method_15374(ph * TAU), c = class_3532.method_15362(ph * TAU);
        float[] p = pose();
        p[ROOT_PITCH] = 32f;
        p[HIP_LEAN] = 4f;
        p[CHEST_LEAN] = 2f;
        p[HEAD_STAB] = 0.5f;
        p[HEAD_PITCH] = 18f;
        p[JAW] = 0.35f;
        p[ARM_HANG] = 0f;

        arm(p, RA, 104f + 42f * s, 4f, 30f, 52f + 42f * Math.max(0f, -c), -22f);
        arm(p, LA, 104f - 42f * s, 4f, 30f, 52f + 42f * Math.max(0f, c), -22f);
        leg(p, RL, 12f + 30f * s, 6f, 9f, 40f + 32f * Math.max(0f, c), -16f);
        leg(p, LL, 12f - 30f * s, 6f, 9f, 40f + 32f * Math.max(0f, -c), -16f);
        p[HIP_ROLL] = 4f * s;
        p[CHEST_ROLL] = -5f * s;
        p[HEAD_ROLL] = 3f * s;
        tail(p, 6f * c, 4f, 20f, ph * TAU * 1.4f);
        return p;
    }

    // Treading water in place: slow circling arms and legs.
    public static float[] tread(float t) {
        float c = t * TAU / 30f, s = class_3532.method_15374(c), w = class_3532.method_15362(c);
        float[] p = pose();
        p[HIP_LEAN] = 4f;
        p[CHEST_LEAN] = 6f;
        p[HEAD_PITCH] = 6f;
        p[JAW] = 0.2f;
        p[ARM_HANG] = 0.3f;

        arm(p, RA, 60f + 20f * s, -10f + 16f * w, 40f, 50f + 10f * w, -20f);
        arm(p, LA, 60f - 20f * s, -10f - 16f * w, 40f, 50f - 10f * w, -20f);
        leg(p, RL, 30f + 22f * s, 8f, 10f, 60f + 24f * Math.max(0f, w), -10f);
        leg(p, LL, 30f - 22f * s, 8f, 10f, 60f + 24f * Math.max(0f, -w), -10f);
        tail(p, 10f * s, 6f, 18f, c);
        return p;
    }

    // Drifting still under water: a slow, calm sway of the arms and legs.
    public static float[] hover(float t) {
        float c = t * TAU / 50f, s = class_3532.method_15374(c);
        float[] p = pose();
        p[HIP_LEAN] = 12f;
        p[CHEST_LEAN] = 4f;
        p[HEAD_PITCH] = 2f;
        p[JAW] = 0.3f;
        p[ARM_HANG] = 0.5f;
        float b = 30f + 6f * s;
        arm(p, RA, b, 0f, 40f, 40f, -12f);
        arm(p, LA, b, 0f, 40f, 40f, -12f);
        leg(p, RL, 18f + 6f * s, 8f, 8f, 34f, 20f);
        leg(p, LL, 8f - 6f * s, 8f, 8f, 24f, 20f);
        tail(p, 0f, 16f, 10f, t * 0.1f);
        return p;
    }

    // Seated on a mount: the idle upper body with both legs folded forward.
    public static float[] ride(float t) {
        // Starts from idle so the upper body keeps breathing. Only the legs and hip lean are
        // overridden.
        float[] p = idle(t);
        leg(p, RL, 82f, 10f, 14f, 86f, 0f);
        leg(p, LL, 82f, 10f, 14f, 86f, 0f);
        p[HIP_LEAN] = 2f; // sit nearly upright
        return p;
    }

    // --- attack keyframe poses (x = progress through the clip) --------------------

    // Claw swipe: coil the torso with the striking arm raised, cut across, settle back to guard.
    public static float[] swipe(float x, float t) {
        float[] rest = guard(t);
        float[] wind = rest.clone();
        wind[HIP_YAW] = 18f;
        wind[CHEST_YAW] = 34f; // coil the torso before the strike
        wind[HIP_LEAN] = 18f;
        wind[CHEST_LEAN] = 6f;
        wind[SHRUG_R] = 0.9f;
        wind[JAW] = 0.6f;
        arm(wind, RA, 118f, -14f, 62f, 70f, -24f); // striking arm raised and cocked
        arm(wind, LA, 46f, 14f, 24f, 76f, -12f);
        leg(wind, RL, 14f, 6f, 7f, 36f, 0f);
        leg(wind, LL, -10f, 12f, 8f, 30f, 0f);

        // The cut: the torso uncoils the other way as the arm sweeps across.
        float[] strike = rest.clone();
        strike[HIP_YAW] = -16f;
        strike[CHEST_YAW] = -38f;
        strike[HIP_LEAN] = 26f;
        strike[CHEST_LEAN] = 14f;
        strike[JAW] = 0.9f;
        strike[HEAD_YAW] = 8f;
        arm(strike, RA, 58f, 34f, -6f, 22f, -6f);
        arm(strike, LA, 36f, 8f, 30f, 82f, -14f);
        leg(strike, RL, 30f, 6f, 7f, 46f, 0f);
        leg(strike, LL, -16f, 12f, 8f, 24f, 0f);

        float[] settle = strike.clone();
        settle[CHEST_YAW] = -46f; // the follow-through carries a little further
        settle[HIP_YAW] = -20f;
        arm(settle, RA, 34f, 40f, -18f, 30f, 4f);

        // Example: x = 0.38 is halfway between wind (0.30) and strike (0.46). settle at 0.62 then
        // eases back to rest by 1.
        return track(x, new float[]{0f, 0.30f, 0.46f, 0.62f, 1f}, rest, wind, strike, settle, rest);
    }

    // Tail whip: wind the body one way, then spin it hard the other way so the tail sweeps around.
    public static float[] tailWhip(float x, float t) {
        float[] rest = guard(t);
        float[] anticipate = rest.clone();
        anticipate[ROOT_YAW] = -30f;
        anticipate[HIP_YAW] = -16f;
        anticipate[CHEST_YAW] = -10f;
        anticipate[HIP_LEAN] = 24f;
        anticipate[CHEST_LEAN] = 10f;
        anticipate[HEAD_YAW] = 28f;
        anticipate[JAW] = 0.5f;
        arm(anticipate, RA, 40f, 10f, 34f, 70f, -10f);
        arm(anticipate, LA, 62f, 14f, 28f, 60f, -10f);
        leg(anticipate, RL, 26f, 6f, 9f, 52f, 0f);
        leg(anticipate, LL, 10f, 10f, 10f, 40f, 0f);
        tail(anticipate, 75f, 14f, 10f, 0f);

        float[] strike = rest.clone();
        strike[ROOT_YAW] = 92f;
        strike[ROOT_ROLL] = -6f;
        strike[HIP_YAW] = 24f;
        strike[CHEST_YAW] = 16f;
        strike[HIP_LEAN] = 30f;
        strike[CHEST_LEAN] = 14f;
        strike[HEAD_YAW] = -58f;
        strike[JAW] = 0.9f;
        arm(strike, RA, 30f, 30f, 44f, 40f, 0f);
        arm(strike, LA, 72f, 10f, 52f, 50f, -10f);
        leg(strike, RL, 32f, 6f, 10f, 58f, 0f);
        leg(strike, LL, -6f, 12f, 12f, 30f, 0f);
        tail(strike, -100f, 22f, 28f, 2.2f);

        // Over-rotate: the spin carries past the strike before settling.
        float[] finish = strike.clone();
        finish[ROOT_YAW] = 116f;
        finish[HEAD_YAW] = -66f;
        tail(finish, -45f, 14f, 18f, 3.4f);

        // ROOT_YAW swings from -30 through 92 to 116 and back to 0. Each segment is eased, so the
        // spin slows at each key.
        return track(x, new float[]{0f, 0.30f, 0.46f, 0.62f, 1f}, rest, anticipate, strike, finish, rest);
    }

    // Two-handed rake: both arms raised overhead, then brought down together in a forward lunge.
    public static float[] rake(float x, float t) {
        float[] rest = guard(t);
        float[] crouch = rest.clone();
        crouch[HIP_LEAN] = 4f;
        crouch[CHEST_LEAN] = -12f;
        crouch[HIP_YAW] = 0f;
        crouch[CHEST_YAW] = 0f;
        crouch[SHRUG_L] = 1f;
        crouch[SHRUG_R] = 1f;
        crouch[HEAD_PITCH] = 14f;
        crouch[JAW] = 1f;
        arm(crouch, RA, 168f, -4f, 24f, 52f, -30f);
        arm(crouch, LA, 168f, -4f, 24f, 52f, -30f);
        leg(crouch, RL, 6f, 8f, 7f, 10f, -8f);
        leg(crouch, LL, 6f, 8f, 7f, 10f, -8f);

        float[] lunge = rest.clone();
        lunge[HIP_LEAN] = 34f;
        lunge[CHEST_LEAN] = 18f;
        lunge[HIP_YAW] = 0f;
        lunge[CHEST_YAW] = 0f;
        lunge[JAW] = 0.9f;
        lunge[HEAD_PITCH] = -6f;
        lunge[ARM_HANG] = 0.4f;
        // Both arms come down together.
        arm(lunge, RA, 42f, 8f, 16f, 14f, 10f);
        arm(lunge, LA, 42f, 8f, 16f, 14f, 10f);
        leg(lunge, RL, 36f, 8f, 9f, 64f, 0f);
        leg(lunge, LL, 30f, 8f, 9f, 58f, 0f);

        float[] reach = lunge.clone();
        reach[HIP_LEAN] = 37f;

        // reach differs from lunge only in HIP_LEAN, so 0.55..0.74 is a near hold with a slight
        // extra lean.
        return track(x, new float[]{0f, 0.42f, 0.55f, 0.74f, 1f}, rest, crouch, lunge, reach, rest);
    }

    // Gutting strike: a low backhand reach, then the claw drives up overhead.
    public static float[] gutting(float x, float t) {
        float[] reach = guard(t);
        reach[HIP_LEAN] = 40f;
        reach[CHEST_LEAN] = 16f;
        reach[HIP_YAW] = 16f;
        reach[CHEST_YAW] = 28f;
        reach[JAW] = 0.7f;
        reach[HEAD_PITCH] = 8f;
        arm(reach, RA, -44f, -10f, 34f, 18f, -20f);
        arm(reach, LA, 54f, 12f, 26f, 70f, -14f);
        leg(reach, RL, 48f, 8f, 8f, 86f, 0f);
        leg(reach, LL, -8f, 12f, 9f, 52f, 0f);

        // The upward carve, the torso twisting the other way.
        float[] carve = guard(t);
        carve[HIP_LEAN] = 4f;
        carve[CHEST_LEAN] = -14f;
        carve[HIP_YAW] = -12f;
        carve[CHEST_YAW] = -26f;
        carve[HEAD_PITCH] = 18f;
        carve[JAW] = 1f;
        carve[ARM_HANG] = 0.3f;
        arm(carve, RA, 170f, 12f, 16f, 30f, -30f);
        arm(carve, LA, 20f, 4f, 40f, 60f, -10f);
        leg(carve, RL, 24f, 8f, 8f, 20f, -10f);
        leg(carve, LL, -14f, 12f, 9f, 14f, 0f);

        float[] withdraw = carve.clone();
        arm(withdraw, RA, 176f, 16f, 18f, 44f, -20f);

        return track(x, new float[]{0f, 0.26f, 0.41f, 0.6f, 1f}, guard(t), reach, carve, withdraw, guard(t));
    }

    // Lunging bite: eases from guard into a low, open-jawed lunge and holds it.
    public static float[] biteLunge(float x, float t) {
        float[] rest = guard(t);
        float[] coil = rest.clone();
        coil[HIP_LEAN] = 34f;
        coil[CHEST_LEAN] = 20f;
        coil[HEAD_PITCH] = 10f;
        coil[JAW] = 1f;
        coil[HIP_YAW] = 0f;
        coil[CHEST_YAW] = 0f;
        coil[ARM_HANG] = 0.4f;
        arm(coil, RA, 86f, 22f, 20f, 28f, -24f);
        arm(coil, LA, 86f, 22f, 20f, 28f, -24f);
        leg(coil, RL, 40f, 8f, 8f, 50f, 0f);
        leg(coil, LL, -22f, 10f, 8f, 20f, 0f);
        // Repeating coil as the last key holds the lunge for the second half instead of returning
        // to guard.
        return track(x, new float[]{0f, 0.5f, 1f}, rest, coil, coil);
    }

    // Three bites in a row: each one snaps the head down with the jaw shut, then shakes it back up.
    public static float[] bite(float x, float t) {
        float[] p = guard(t);
        p[HIP_LEAN] = 26f;
        p[CHEST_LEAN] = 18f;
        p[HIP_YAW] = 0f;
        p[CHEST_YAW] = 0f;
        p[ARM_HANG] = 0.4f;
        arm(p, RA, 74f, 32f, 10f, 64f, -10f);
        arm(p, LA, 74f, 32f, 10f, 64f, -10f);
        leg(p, RL, 26f, 8f, 8f, 48f, 0f);
        leg(p, LL, -6f, 10f, 8f, 30f, 0f);

        float snap = 0f, lunge = 0f;
        // Each bite center c gives a snap over c - 4 .. c + 2 and a head lift over c + 1 .. c + 8.
        // For c = 8 that is ticks 4..10 and 9..16, so lift overlaps the end of the snap by one
        // tick.
        for (float c : new float[]{8f, 18f, 28f}) {
            snap = Math.max(snap, pulse(x, c - 4f, 6f));
            lunge = Math.max(lunge, pulse(x, c + 1f, 7f));
        }
        p[HEAD_PITCH] = -24f * snap + 14f * lunge;
        // At the peak of a snap JAW reaches 1 - 1.6 = -0.6, past closed.
        p[JAW] = 1f - 1.6f * snap;
        p[HEAD_ROLL] = 12f * lunge * class_3532.method_15374(x * 1.9f); // shake the head after each bite
        p[CHEST_LEAN] += 6f * snap - 4f * lunge;
        p[RA + 3] += 14f * lunge;
        p[LA + 3] += 14f * lunge;
        return p;
    }

    // A flurry of swipes in 6-tick bursts between ticks 2 and 46, mirrored on every other burst.
    public static float[] frenzy(float x, float t) {
        float[] guard = guard(t);
        guard[HIP_LEAN] = 22f;
        guard[CHEST_LEAN] = 14f;
        guard[JAW] = 0.9f;
        // burst and frac are computed before the range checks, but they are only used for 2 <= x
        // <= 46. Example: x = 15 gives 13 / 6 = 2.17, so burst is 2 and frac is 0.17.
        int burst = (int) Math.floor((x - 2f) / 6f);
        float frac = (x - 2f) / 6f - burst;
        if (x < 2f) return guard;
        if (x > 46f) return guard;
        // The swipe is played only from progress 0.25 to 0.85 within each burst. That skips the
        // rest keys at either end so bursts chain without returning to guard. frac 0.17 gives
        // 0.35, between wind and strike.
        float[] strike = swipe(class_3532.method_15363(0.25f + frac * 0.6f, 0f, 1f), t);
        strike[HIP_LEAN] += 4f;
        // Even bursts strike as built and odd bursts strike mirrored. mirror returns a new array.
        return burst % 2 == 0 ? strike : mirror(strike);
    }

    // Gut over 46 ticks: coil up, drive the claw forward and low, rip it up and across, raise it
    // overhead, then return to guard.
    public static float[] gut(float x, float t) {
        float[] guard = guard(t);
        float[] coil = guard.clone();
        coil[HIP_LEAN] = 8f;
        coil[CHEST_LEAN] = -4f;
        coil[HIP_YAW] = 10f;
        coil[CHEST_YAW] = 18f;
        coil[HEAD_PITCH] = 12f;
        coil[JAW] = 0.6f;
        coil[ARM_HANG] = 0.2f;
        arm(coil, LA, 118f, 10f, 12f, 28f, -18f);
        arm(coil, RA, -24f, -8f, 36f, 104f, -10f); // the striking claw drawn back
        leg(coil, RL, -6f, 8f, 8f, 24f, 0f);
        leg(coil, LL, 18f, 10f, 8f, 30f, 0f);

        // Drive the claw forward and low, the torso turning into it.
        float[] thrust = coil.clone();
        thrust[CHEST_YAW] = -14f;
        thrust[HIP_YAW] = -6f;
        thrust[CHEST_LEAN] = 10f;
        thrust[JAW] = 1f;
        arm(thrust, RA, 88f, 14f, 8f, 8f, -10f);

        // The rip: the torso swings back as the claw tears up and across.
        float[] rip = thrust.clone();
        rip[CHEST_YAW] = 26f;
        rip[HEAD_PITCH] = 4f;
        arm(rip, RA, 66f, -26f, 72f, 18f, 20f);

        float[] shake = rip.clone();
        shake[HEAD_PITCH] = 34f;
        shake[CHEST_LEAN] = -12f;
        shake[JAW] = 1f;
        arm(shake, RA, 40f, -10f, 80f, 40f, -20f);

        // Keys are fractions of 46 ticks. coil is held from tick 10 to 19 and rip from tick 28 to
        // 33 by repeating each pose.
        return track(
                x / 46f,
                new float[]{0f, 0.22f, 0.42f, 0.48f, 0.60f, 0.72f, 0.86f, 1f},
                guard,
                coil,
                coil,
                thrust,
                rip,
                rip,
                shake,
                guard
        );
    }

    public static float[] crouch(float x, float t) {
        float[] ground = guard(t);
        float[] coil = pose();
        coil[HIP_LEAN] = 48f;
        coil[CHEST_LEAN] = 14f;
        coil[HEAD_PITCH] = 4f;
        coil[HEAD_STAB] = 1f;
        coil[JAW] = 0.6f;
        coil[SHRUG_L] = coil[SHRUG_R] = -0.2f;
        leg(coil, RL, 72f, 8f, 9f, 124f, 0f);
        leg(coil, LL, 72f, 8f, 9f, 124f, 0f);
        arm(coil, RA, 40f, 4f, 16f, 16f, -40f);
        arm(coil, LA, 40f, 4f, 16f, 16f, -40f);
        tail(coil, 0f, 24f, 18f, t * 0.4f);
        // coil is reached at 0.7 and held to the end, so the crouch never returns to guard.
        return track(x, new float[]{0f, 0.7f, 1f}, ground, coil, coil);
    }

    // Mid-leap: arms thrown forward overhead, legs trailing, tail streaming, jaw wide.
    public static float[] leapAir(float x, float t) {
        float[] p = pose();
        p[HIP_LEAN] = 46f;
        p[CHEST_LEAN] = 16f;
        p[HEAD_STAB] = 1f;
        p[HEAD_PITCH] = 4f;
        p[JAW] = 1f;
        p[ARM_HANG] = 0.3f;
        p[SHRUG_L] = p[SHRUG_R] = 1f;
        float rake = class_3532.method_15374(t * 0.5f) * 4f;
        arm(p, RA, 150f + rake, 6f, 30f, 18f, -30f);
        arm(p, LA, 150f - rake, 6f, 30f, 18f, -30f);
        leg(p, RL, -30f, 8f, 8f, 40f, -20f);
        leg(p, LL, -16f, 8f, 8f, 60f, -20f);
        tail(p, 0f, 34f, 8f, t * 0.3f);
        return p;
    }

    public static float[] maul(float x, float t) {
        float[] p = pose();
        p[HIP_LEAN] = 52f;
        p[CHEST_LEAN] = 24f;
        p[HEAD_STAB] = 0.6f;
        p[HEAD_PITCH] = -10f;
        p[JAW] = 1f;
        p[ARM_HANG] = 0.6f;
        leg(p, RL, 70f, 10f, 12f, 118f, 0f);
        leg(p, LL, 62f, 10f, 12f, 110f, 0f);
        arm(p, RA, 30f, 6f, 20f, 40f, -10f);
        arm(p, LA, 30f, 6f, 20f, 40f, -10f);

        // Three blows, alternating arms: a raise followed by a downward strike.
        float[] strikes = {9f, 18f, 27f};
        // The strikes land at ticks 9, 18 and 27. For each one the raise spans strike - 6 ..
        // strike and the blow spans strike - 1 .. strike + 4. Only the middle strike uses LA.
        for (int i = 0; i < 3; i++) {
            int arm = i == 1 ? LA : RA;
            float back = pulse(x, strikes[i] - 6f, 6f), fore = pulse(x, strikes[i] - 1f, 5f);
            p[arm] += 110f * back - 20f * fore;
            p[arm + 3] += 40f * back - 30f * fore;
            p[arm + 2] += 14f * back;
            p[CHEST_LEAN] += 6f * fore;
            p[HEAD_PITCH] += 10f * back;
        }
        p[HEAD_ROLL] = 8f * class_3532.method_15374(t * 0.9f);
        tail(p, 10f * class_3532.method_15374(t * 0.3f), 26f, 14f, t * 0.3f);
        return p;
    }

    // --- status / lifecycle poses ------------------------------------------

    // Scenting: head raised, sniffing in four pulses while turning side to side.
    public static float[] scent(float x, float t) {
        float[] p = idle(t);
        p[HIP_LEAN] = 2f;
        p[CHEST_LEAN] = -4f;
        p[HEAD_STAB] = 0.9f;
        p[ARM_HANG] = 1f;
        // The four windows (3..8, 9..14, 15..20, 21..25) do not overlap, so sniffs never exceeds
        // 1.
        float sniffs = pulse(x, 3f, 5f) + pulse(x, 9f, 5f) + pulse(x, 15f, 5f) + pulse(x, 21f, 4f);
        p[HEAD_PITCH] = 26f + 7f * sniffs;
        p[HEAD_YAW] = 22f * class_3532.method_15374(x * 0.2f);
        p[JAW] = -0.3f + 0.15f * sniffs;
        arm(p, RA, 8f, 2f, 10f, 24f, 18f);
        arm(p, LA, 8f, 2f, 10f, 24f, 18f);
        return p;
    }

    // Howl over 50 ticks: rise from guard, throw the head back with the jaw wide, then return to guard.
    public static float[] howl(float x, float t) {
        float[] stance = guard(t);
        float[] windup = stance.clone();
        windup[HIP_LEAN] = 24f;
        windup[CHEST_LEAN] = 18f;
        windup[HEAD_PITCH] = -16f;
        windup[JAW] = 0.1f;
        windup[SHRUG_L] = windup[SHRUG_R] = 1f;
        windup[HIP_YAW] = 0f;
        windup[CHEST_YAW] = 0f;
        arm(windup, RA, 20f, 10f, 30f, 70f, 10f);
        arm(windup, LA, 20f, 10f, 30f, 70f, 10f);

        float[] peak = pose(); // head thrown back, jaw wide, arms drawn back
        peak[HIP_LEAN] = -2f;
        peak[CHEST_LEAN] = -18f;
        peak[HEAD_STAB] = 0.2f;
        peak[HEAD_PITCH] = 56f;
        peak[JAW] = 1f;
        peak[SHRUG_L] = peak[SHRUG_R] = 1.2f;
        peak[ARM_HANG] = 0.2f;
        arm(peak, RA, 36f, -26f, 78f, 30f, -34f);
        arm(peak, LA, 36f, -26f, 78f, 30f, -34f);
        leg(peak, RL, 10f, 10f, 12f, 26f, 0f);
        leg(peak, LL, 2f, 10f, 12f, 22f, 0f);
        tail(peak, 0f, 36f, 20f, t * 0.3f);

        // Keys are fractions of 50 ticks: windup is reached at tick 5 and held until tick 10. peak
        // is reached at tick 15 and held until tick 41, then the pose returns to stance by tick
        // 50.
        float[] pointing = track(x / 50f, new float[]{0f, 0.10f, 0.20f, 0.30f, 0.82f, 1f},
                stance, windup, windup, peak, peak, stance);
        // A tremble in the head and arms while the howl is held (ticks 13 to 41).
        float w = smooth((x - 13f) / 3f) * (1f - smooth((x - 41f) / 5f));
        // w rises over ticks 13..16 and falls over ticks 41..46, matching the span where peak is
        // held.
        pointing[HEAD_YAW] += class_3532.method_15374(t * 2.1f) * 3f * w;
        pointing[HEAD_ROLL] += class_3532.method_15374(t * 2.7f) * 2f * w;
        // track may return stance itself here, which is safe to edit because guard built it fresh.
        pointing[ARM_L] += class_3532.method_15374(t * 3.1f) * 2f * w;
        pointing[ARM_R] -= class_3532.method_15374(t * 3.1f) * 2f * w;
        return pointing;
    }

    // Feeding over 60 ticks: a deep crouch with three tearing bites, eased in from and back out to idle.
    public static float[] feast(float x, float t) {
        float[] p = pose();
        p[HIP_LEAN] = 58f;
        p[CHEST_LEAN] = 24f;
        p[HEAD_STAB] = 0.4f;
        p[HEAD_PITCH] = -24f;
        p[ARM_HANG] = 0.9f;
        leg(p, RL, 66f, 10f, 12f, 116f, 0f);
        leg(p, LL, 58f, 10f, 12f, 108f, 0f);
        arm(p, RA, 34f, 10f, 18f, 30f, -30f);
        arm(p, LA, 34f, 10f, 18f, 30f, -30f);

        float tear = 0f, chew = 0f;
        for (float c : new float[]{14f, 28f, 42f}) {
            tear = Math.max(tear, pulse(x, c - 5f, 6f));
            chew = Math.max(chew, pulse(x, c + 1f, 8f));
        }
        p[HEAD_PITCH] += -26f * tear + 28f * chew;
        p[JAW] = 0.9f - 1.4f * tear + 0.2f * chew;
        p[HEAD_ROLL] = 14f * chew * class_3532.method_15374(x * 1.7f);
        p[CHEST_LEAN] += 8f * tear - 6f * chew;
        p[SHRUG_L] = p[SHRUG_R] = 0.6f + 0.4f * chew;
        tail(p, 8f * class_3532.method_15374(t * 0.15f), 18f, 10f, t * 0.2f);
        float[] rest = idle(t);
        // The feeding pose eases in from idle over ticks 0..6 and back out over ticks 54..60.
        // Between those it is exactly p.
        return lerp(lerp(rest, p, smooth(x / 6f)), rest, smooth((x - 54f) / 6f));
    }

    // Uproot: grip low with both arms, heave upright, then lift the load overhead and hold it.
    public static float[] uproot(float x, float t) {
        float[] rest = guard(t);
        float[] grip = rest.clone();
        grip[HIP_LEAN] = 30f;
        grip[CHEST_LEAN] = 12f;
        grip[HIP_YAW] = 0f;
        grip[CHEST_YAW] = 0f;
        grip[JAW] = 0.6f;
        grip[ARM_HANG] = 0.3f;
        arm(grip, RA, 72f, 26f, 4f, 46f, -10f);
        arm(grip, LA, 64f, 26f, 4f, 52f, -10f);
        leg(grip, RL, 34f, 8f, 9f, 64f, 0f);
        leg(grip, LL, -4f, 10f, 10f, 40f, 0f);

        float[] heave = grip.clone();
        heave[HIP_LEAN] = -6f;
        heave[CHEST_LEAN] = -14f;
        heave[HEAD_PITCH] = 20f;
        heave[JAW] = 1f;
        heave[SHRUG_R] = 1.2f;
        heave[SHRUG_L] = 1.2f;
        arm(heave, RA, 118f, 20f, 8f, 52f, -16f);
        arm(heave, LA, 112f, 20f, 8f, 56f, -16f);
        leg(heave, RL, 20f, 8f, 12f, 36f, 0f);
        leg(heave, LL, -12f, 10f, 12f, 26f, 0f);

        float[] overhead = heave.clone();
        overhead[HIP_LEAN] = -4f;
        overhead[CHEST_LEAN] = -12f;
        overhead[HEAD_PITCH] = 8f;
        arm(overhead, RA, 170f, 14f, 14f, 48f, -20f);
        arm(overhead, LA, 166f, 14f, 14f, 52f, -20f);

        return track(x, new float[]{0f, 0.25f, 0.5f, 0.62f, 0.86f, 1f}, rest, grip, grip, heave, overhead,
                overhead);
    }

    // Hurl: from the overhead hold, throw forward and recover to guard.
    public static float[] hurl(float x, float t) {
        // Progress 1 is past the last key of uproot, so this is the overhead hold.
        float[] held = uproot(1f, t);
        float[] release = guard(t);
        release[HIP_LEAN] = 38f;
        release[CHEST_LEAN] = 20f;
        release[HIP_YAW] = 0f;
        release[CHEST_YAW] = 0f;
        release[JAW] = 1f;
        release[HEAD_PITCH] = 4f;
        release[ARM_HANG] = 0.3f;
        arm(release, RA, 62f, 10f, 16f, 8f, 0f);
        arm(release, LA, 58f, 10f, 16f, 8f, 0f);
        leg(release, RL, 42f, 8f, 9f, 54f, 0f);
        leg(release, LL, -20f, 10f, 10f, 18f, 0f);
        return track(x, new float[]{0f, 0.25f, 0.45f, 0.7f, 1f}, held, held, release, release, guard(t));
    }

    // Grapple: both arms clamp forward and squeeze every 20 ticks.
    public static float[] grapple(float x, float t) {
        float[] p = guard(t);
        p[HIP_LEAN] = 4f;
        p[CHEST_LEAN] = -4f;
        p[HIP_YAW] = 0f;
        p[CHEST_YAW] = 0f;
        p[HEAD_PITCH] = -16f;
        p[JAW] = 0.8f;
        p[ARM_HANG] = 0.3f;
        arm(p, RA, 80f, 44f, -4f, 74f, -10f);
        arm(p, LA, 80f, 44f, -4f, 74f, -10f);
        leg(p, RL, 14f, 10f, 12f, 36f, 0f);
        leg(p, LL, -4f, 10f, 12f, 28f, 0f);

        float squeeze = 0f;
        for (int i = 0; i < 5; i++) {
            // Squeezes occur over ticks 10..20, 30..40, 50..60, 70..80 and 90..100. After tick 100
            // none occur.
            squeeze = Math.max(squeeze, pulse(x, 10 + i * 20, 10f));
        }
        p[RA + 1] += 12f * squeeze;
        p[LA + 1] += 12f * squeeze;
        p[RA + 3] += 10f * squeeze;
        p[LA + 3] += 10f * squeeze;
        p[SHRUG_L] = p[SHRUG_R] = 0.7f + 0.6f * squeeze;
        p[CHEST_LEAN] -= 6f * squeeze;
        p[JAW] = 0.8f + 0.2f * squeeze;
        p[HEAD_ROLL] = 6f * squeeze * class_3532.method_15374(t * 2.3f);
        tail(p, 6f * class_3532.method_15374(t * 0.2f), 18f, 16f, t * 0.3f);
        // Blends in from guard over the first 4 ticks.
        return lerp(guard(t), p, smooth(x / 4f));
    }

    // Slam: lift the grappled target overhead and bring it down in front.
    public static float[] slam(float x, float t) {
        // At tick 20 the first squeeze window (10..20) has just ended and the ease-in is complete,
        // so this is the clamp with no squeeze.
        float[] hold = grapple(20f, t);
        float[] lift = hold.clone();
        lift[CHEST_LEAN] = -14f;
        lift[HEAD_PITCH] = 14f;
        arm(lift, RA, 156f, 20f, 10f, 50f, -20f);
        arm(lift, LA, 156f, 20f, 10f, 50f, -20f);

        float[] impact = guard(t);
        impact[HIP_LEAN] = 44f;
        impact[CHEST_LEAN] = 20f;
        impact[JAW] = 1f;
        impact[HIP_YAW] = 0f;
        impact[CHEST_YAW] = 0f;
        impact[ARM_HANG] = 0.3f;
        arm(impact, RA, 52f, 16f, 6f, 10f, 6f);
        arm(impact, LA, 52f, 16f, 6f, 10f, 6f);
        leg(impact, RL, 40f, 8f, 10f, 76f, 0f);
        leg(impact, LL, 34f, 8f, 10f, 70f, 0f);
        return track(x, new float[]{0f, 0.3f, 0.45f, 0.7f, 1f}, hold, lift, impact, impact, guard(t));
    }

    // Double-handed smash: both arms raised overhead, then driven down into a deep crouch.
    public static float[] smash(float x, float t) {
        float[] rest = guard(t);
        float[] raise = rest.clone();
        raise[HIP_LEAN] = 0f;
        raise[CHEST_LEAN] = -16f;
        raise[HIP_YAW] = 0f;
        raise[CHEST_YAW] = 0f;
        raise[SHRUG_R] = 1.2f;
        raise[SHRUG_L] = 1.2f;
        raise[HEAD_PITCH] = 20f;
        raise[JAW] = 1f;
        raise[ARM_HANG] = 0.2f;
        arm(raise, RA, 176f, 20f, 8f, 66f, 10f);
        arm(raise, LA, 176f, 20f, 8f, 66f, 10f);
        leg(raise, RL, 6f, 10f, 8f, 12f, -12f);
        leg(raise, LL, 6f, 10f, 8f, 12f, -12f);
        tail(raise, 0f, 30f, 10f, t * 0.3f);

        float[] impact = rest.clone();
        impact[HIP_LEAN] = 48f;
        impact[CHEST_LEAN] = 22f;
        impact[HIP_YAW] = 0f;
        impact[CHEST_YAW] = 0f;
        impact[JAW] = 1f;
        impact[HEAD_PITCH] = -6f;
        impact[SHRUG_R] = 0.7f;
        impact[SHRUG_L] = 0.7f;
        impact[ARM_HANG] = 0.3f;
        arm(impact, RA, 50f, 18f, 4f, 6f, 4f);
        arm(impact, LA, 50f, 18f, 4f, 6f, 4f);
        leg(impact, RL, 60f, 12f, 10f, 108f, 0f);
        leg(impact, LL, 60f, 12f, 10f, 108f, 0f);
        tail(impact, 0f, 34f, 6f, t * 0.3f);

        float[] hold = impact.clone();
        hold[HIP_LEAN] = 50f;
        hold[HEAD_PITCH] = 6f;

        // x runs 0..1 here. raise is held from 0.3 to 0.44, and impact arrives at 0.5.
        float[] p = track(x, new float[]{0f, 0.3f, 0.44f, 0.5f, 0.74f, 1f}, rest, raise, raise, impact, hold, rest);
        // The raised arms tremble just before they come down.
        float w = smooth((x - 0.2f) / 0.05f) * (1f - smooth((x - 0.44f) / 0.04f));
        // The tremble weight rises over 0.2..0.25 and falls over 0.44..0.48, so it covers the held
        // raise. Opposite signs shake the two shoulders against each other.
        p[ARM_L] += class_3532.method_15374(t * 3.3f) * 2f * w;
        p[ARM_R] -= class_3532.method_15374(t * 3.3f) * 2f * w;
        return p;
    }

    // Roar over 40 ticks: head thrown back, arms spread, trembling while held.
    public static float[] ur(float x, float t) {
        float[] rest = guard(t);
        float[] roar = pose();
        roar[HIP_LEAN] = 4f;
        roar[CHEST_LEAN] = -16f;
        roar[HEAD_STAB] = 0.2f;
        roar[HEAD_PITCH] = 44f;
        roar[JAW] = 1f;
        roar[SHRUG_R] = 1.3f;
        roar[SHRUG_L] = 1.3f;
        roar[ARM_HANG] = 0.2f;
        arm(roar, RA, 30f, -20f, 64f, 110f, -30f);
        arm(roar, LA, 30f, -20f, 64f, 110f, -30f);
        leg(roar, RL, 14f, 12f, 14f, 34f, 0f);
        leg(roar, LL, 6f, 12f, 14f, 28f, 0f);
        tail(roar, 0f, 40f, 24f, t * 0.4f);

        // Keys are fractions of 40 ticks: roar is reached at tick 6, held until tick 32, and back
        // to rest at tick 40.
        float[] p = track(x / 40f, new float[]{0f, 0.15f, 0.8f, 1f}, rest, roar, roar, rest);
        // The tremble fades in over ticks 4..8 and out over ticks 30..36.
        float w = smooth((x - 4f) / 4f) * (1f - smooth((x - 30f) / 6f));
        p[HEAD_YAW] += class_3532.method_15374(t * 2.3f) * 3f * w;
        p[ARM_L] += class_3532.method_15374(t * 3.4f) * 3f * w;
        p[ARM_R] -= class_3532.method_15374(t * 3.4f) * 3f * w;
        p[CHEST_ROLL] += class_3532.method_15374(t * 2.9f) * 1.5f * w;
        return p;
    }

    // Transformation: a hunched, writhing pose while growing to full size, a howl at tick 26, then idle.
    public static float[] transform(float x, float t) {
        // k is growth progress, reaching 1 at tick 34. The writhe and the size wobble are both
        // scaled by 1 - k, so both vanish at full size.
        float k = class_3532.method_15363(x / 34f, 0f, 1f);
        float[] p = pose();
        p[HIP_LEAN] = 34f;
        p[CHEST_LEAN] = 26f;
        p[HEAD_PITCH] = -30f;
        p[HEAD_STAB] = 0.3f;
        p[JAW] = 0.5f;
        p[SHRUG_R] = 1f;
        p[SHRUG_L] = 1f;
        arm(p, RA, 36f, 40f, 6f, 112f, 20f);
        arm(p, LA, 36f, 40f, 6f, 112f, 20f);
        leg(p, RL, 36f, 10f, 10f, 70f, 0f);
        leg(p, LL, 30f, 10f, 10f, 64f, 0f);
        tail(p, 0f, 6f, 20f, t * 0.5f);

        // The writhing fades out as growth completes.
        float writhe = class_3532.method_15374(t * 1.7f) * (1f - k);
        p[HEAD_ROLL] = 18f * writhe;
        p[CHEST_ROLL] = 8f * writhe;
        p[RA + 1] += 14f * writhe;
        p[LA + 1] -= 14f * writhe;
        p[CHEST_YAW] = 10f * class_3532.method_15374(t * 1.1f) * (1f - k);

        // howl at tick 26 is inside its held peak (ticks 15..41), so this borrows the full howl
        // pose.
        float[] howl = howl(26f, t);
        float[] result = x < 26f ? p : lerp(p, howl, smooth((x - 26f) / 5f));
        if (x > 38f) {
            result = lerp(result, idle(t), smooth((x - 38f) / 8f));
        }
        // GROW is written after all blends, so the value 1 carried by the howl and idle poses
        // never leaks in. It runs from 0.45 at x = 0 to 1 at x = 34.
        result[GROW] = 0.45f + 0.55f * smooth(k)
                + 0.03f * class_3532.method_15374(x * 1.3f) * (1f - k);
        return result;
    }

    // Reverting: rear up and writhe, then sink into the hunched pose while shrinking.
    public static float[] revert(float x, float t) {
        // Shrinking completes at tick 24. GROW goes from 1 to 1 - 0.55 = 0.45.
        float k = smooth(x / 24f);
        float[] hunch = pose();
        hunch[HIP_LEAN] = 34f;
        hunch[CHEST_LEAN] = 26f;
        hunch[HEAD_PITCH] = -30f;
        hunch[HEAD_STAB] = 0.3f;
        hunch[JAW] = 0.2f;
        hunch[SHRUG_R] = 1f;
        hunch[SHRUG_L] = 1f;
        arm(hunch, RA, 36f, 40f, 6f, 112f, 20f);
        arm(hunch, LA, 36f, 40f, 6f, 112f, 20f);
        leg(hunch, RL, 36f, 10f, 10f, 70f, 0f);
        leg(hunch, LL, 30f, 10f, 10f, 64f, 0f);
        tail(hunch, 0f, 6f, 20f, t * 0.5f);

        float[] rear = pose();
        rear[HIP_LEAN] = -6f;
        rear[CHEST_LEAN] = -10f;
        rear[HEAD_PITCH] = -18f;
        rear[HEAD_STAB] = 0.3f;
        rear[JAW] = 0.7f;
        arm(rear, RA, 24f, 34f, 4f, 104f, 16f);
        arm(rear, LA, 24f, 34f, 4f, 104f, 16f);
        leg(rear, RL, 4f, 10f, 12f, 16f, 0f);
        leg(rear, LL, 4f, 10f, 12f, 16f, 0f);
        tail(rear, 0f, 20f, 30f, t * 0.9f);

        // idle blends to rear over ticks 0..4, rear is held until tick 7, then it blends to hunch
        // over ticks 7..21.
        float[] p = x < 7f ? lerp(idle(t), rear, smooth(x / 4f)) : lerp(rear, hunch, smooth((x - 7f) / 14f));
        // The writhe ramps in over ticks 0..6 and fades over ticks 18..26.
        float writhe = class_3532.method_15374(t * 2.1f) * class_3532.method_15363(x / 6f, 0f, 1f)
                * (1f - smooth((x - 18f) / 8f));
        p[HEAD_ROLL] += 16f * writhe;
        p[CHEST_ROLL] += 7f * writhe;
        p[RA + 1] += 12f * writhe;
        p[LA + 1] -= 12f * writhe;
        p[GROW] = 1f - 0.55f * k + 0.025f * class_3532.method_15374(x * 1.4f)
                * class_3532.method_15363(x / 6f, 0f, 1f) * (1f - k);
        return p;
    }

    // Knocked down: topples over within ten ticks and lies there breathing.
    public static float[] down(float x, float t) {
        float[] p = pose();
        // trip reaches 1 at tick 10, after which the fall terms stop changing.
        float trip = smooth(x / 10f);
        p[ROOT_PITCH] = 84f * trip;
        p[ROOT_Y] = -1.5f * trip;
        p[HIP_LEAN] = -6f * trip;
        p[CHEST_LEAN] = 4f;
        p[HEAD_STAB] = 0f;
        p[HEAD_PITCH] = 20f * trip;
        p[HEAD_YAW] = 26f * trip;
        p[JAW] = 0.4f;
        p[ARM_HANG] = 0f;

        // The arms splay out as it falls; the legs stay loosely bent.
        arm(p, RA, 120f * trip, -10f, 40f * trip, 30f, 0f);
        arm(p, LA, 60f * trip, -6f, 60f * trip, 50f, 0f);
        leg(p, RL, -6f, 10f, 10f, 10f + 30f * trip, 30f);
        leg(p, LL, 8f, 12f, 14f, 30f * trip, 30f);

        // Breathing is scaled by trip, so it is absent while still upright and full once down.
        float breath = class_3532.method_15374(t * TAU / 40f) * trip;
        p[CHEST_LEAN] += 2f * breath;
        tail(p, 20f * trip, -10f * trip, 4f, t * 0.05f);
        return p;
    }

    // Getting back up: from the downed pose to a crouch, a roar, then guard.
    public static float[] rise(float x, float t) {
        // At tick 40 trip is already 1, so this is the fully toppled pose.
        float[] floor = down(40f, t);
        float[] heave = pose(); // crouched upright, arms braced low
        heave[ROOT_PITCH] = 0f;
        heave[HIP_LEAN] = 40f;
        heave[CHEST_LEAN] = 20f;
        heave[HEAD_PITCH] = 10f;
        heave[JAW] = 0.6f;
        heave[ARM_HANG] = 0.8f;
        leg(heave, RL, 80f, 10f, 10f, 130f, 0f);
        leg(heave, LL, 20f, 10f, 10f, 120f, 0f);
        arm(heave, RA, 50f, 6f, 16f, 10f, -50f);
        arm(heave, LA, 50f, 6f, 16f, 10f, -50f);

        // At tick 12 the roar is held (reached at tick 6) and its tremble is fully on.
        float[] thrill = ur(12f, t);
        return track(
                x,
                new float[]{0f, 0.35f, 0.55f, 0.85f, 1f},
                floor,
                heave,
                thrill,
                thrill,
                guard(t)
        );
    }

    // Death: sink into a crouch, then topple over with the arms thrown up and the tail dropped.
    public static float[] death(float x, float t) {
        float[] floor = pose();
        floor[HIP_LEAN] = 26f;
        floor[CHEST_LEAN] = 10f;
        floor[HEAD_PITCH] = -20f;
        floor[JAW] = 0.7f;
        floor[ARM_HANG] = 1f;
        leg(floor, RL, 76f, 8f, 8f, 124f, 0f);
        leg(floor, LL, 74f, 8f, 8f, 122f, 0f);
        arm(floor, RA, 4f, 0f, 20f, 10f, 10f);
        arm(floor, LA, 4f, 0f, 20f, 10f, 10f);

        float[] crumpled = lerp(idle(t), floor, smooth(x / 0.35f));
        float settle = smooth((x - 0.35f) / 0.60f);
        crumpled[ROOT_PITCH] = 82f * settle;
        // The arms stop hanging as the body topples, so ARM_HANG is 0 once settle reaches 1.
        crumpled[ARM_HANG] *= 1f - settle;
        crumpled[ARM_L] += 110f * settle;
        crumpled[ARM_R] += 100f * settle;
        crumpled[TAIL_LIFT] = -8f * settle;
        // Zeroing both wave components leaves the tail without any wave while lying dead.
        crumpled[TAIL_WAVE] = 0f;
        crumpled[TAIL_PHASE] = 0f;
        return crumpled;
    }

    private WendigoPose() {}
}

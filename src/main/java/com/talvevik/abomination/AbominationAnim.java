package com.talvevik.abomination;

import net.minecraft.class_3532;

/** Procedural pose builder for the Abomination. Angles are degrees unless noted.
 *  Pose layout (float[34]): ROOT_Y ROOT_PITCH / HIP(lean,yaw,roll) CHEST(lean,yaw,roll)
 *  / HEAD(pitch,yaw,roll,stab) JAW / SHRUGs ARM_HANG / ARM_L(pitch,yaw,bend,elbow)
 *  / ARM_R / LEG_L(thigh,yaw,splay,knee,ankle) / LEG_R.  ROOT_Y = vertical root offset
 *  (ground contact via plant()). */
public final class AbominationAnim {
    /**
     * Arm blocks are four floats (pitch, yaw, bend, elbow), so ELBOW_L = ARM_L + 3. Leg blocks are
     * five floats, the last ending at 33 for SIZE 34.
     */
    public static final int ROOT_Y = 0, ROOT_PITCH = 1,
            HIP_LEAN = 2, HIP_YAW = 3, HIP_ROLL = 4,
            CHEST_LEAN = 5, CHEST_YAW = 6, CHEST_ROLL = 7,
            HEAD_PITCH = 8, HEAD_YAW = 9, HEAD_ROLL = 10, HEAD_STAB = 11, JAW = 12,
            SHRUG_L = 13, SHRUG_R = 14, ARM_HANG = 15,
            ARM_L = 16, ELBOW_L = 19, ARM_R = 20, ELBOW_R = 23,
            LEG_L = 24, LEG_R = 29, SIZE = 34;
    /**
     * Offsets inside a leg block, added to LEG_L or LEG_R.
     */
    public static final int THIGH = 0, YAW = 1, SPLAY = 2, KNEE = 3, ANKLE = 4;
    // Segment geometry: thigh + shin span + foot.
    public static final float THIGH_LENGTH = 7.9f, SHIN_LENGTH = 5.0f, FOOT_HEIGHT = 1.6f;
    /**
     * Equals THIGH_LENGTH + SHIN_LENGTH + FOOT_HEIGHT (7.9 + 5.0 + 1.6). That is what height()
     * gives with every leg angle at zero, so straight legs leave ROOT_Y unchanged in plant().
     */
    public static final float LEG_LENGTH = 14.5f;

    // ---- pose construction ----
    public static float[] pose() { float[] p = new float[SIZE]; p[HEAD_STAB] = 0.9f; return p; }

    public static float smooth(float t) {
        t = class_3532.method_15363(t, 0, 1);
        // For t in 0..1 this eases from 0 to 1 with zero slope at both ends. For example, 0.25
        // gives 0.15625.
        return t * t * (3 - 2 * t);
    }

    public static float[] lerp(float[] a, float[] b, float t) {
        // When t is 0 or less the input array a itself is returned, not a copy, while t of 1 or
        // more returns a copy of b. A caller that edits the result must own a. Both inputs need at
        // least SIZE entries.
        if (t <= 0) return a;
        if (t >= 1) return b.clone();
        float[] r = new float[SIZE];
        for (int i = 0; i < SIZE; i++) r[i] = a[i] + (b[i] - a[i]) * t;
        return r;
    }

    public static void arm(float[] p, int o, float pitch, float yaw, float bend, float elbow) {
        p[o] = pitch; p[o + 1] = yaw; p[o + 2] = bend; p[o + 3] = elbow;
    }

    public static void leg(float[] p, int o, float thigh, float yaw, float splay, float knee, float ankle) {
        p[o] = thigh; p[o + 1] = yaw; p[o + 2] = splay; p[o + 3] = knee; p[o + 4] = ankle;
    }

    /** Mirror a right-handed keyframe set to the left side. */
    public static float[] mirror(float[] p) {
        float[] m = p.clone();
        // Every copy reads from p, not m, so the two blocks swap without a temporary.
        System.arraycopy(p, ARM_L, m, ARM_R, 4);
        System.arraycopy(p, ARM_R, m, ARM_L, 4);
        System.arraycopy(p, LEG_L, m, LEG_R, 5);
        System.arraycopy(p, LEG_R, m, LEG_L, 5);
        m[SHRUG_L] = p[SHRUG_R]; m[SHRUG_R] = p[SHRUG_L];
        // Indices 3, 4, 6, 7, 9 and 10 are HIP_YAW, HIP_ROLL, CHEST_YAW, CHEST_ROLL, HEAD_YAW and
        // HEAD_ROLL, so this list must follow any change to the layout constants. Pitch, lean,
        // per-limb yaw and HEAD_STAB keep their sign.
        for (int i : new int[]{3, 4, 6, 7, 9, 10}) m[i] = -p[i];
        return m;
    }

    /** Timed keyframe tracker: smoothstep ease between consecutive key poses. */
    public static float[] track(float ticks, float[] times, float[]... keys) {
        // Before the first time or after the last, the key array itself is returned uncopied. keys
        // needs at least times.length entries.
        if (ticks <= times[0]) return keys[0];
        for (int i = 1; i < times.length; i++) {
            // Times must ascend. Two equal times are never divided by, because the earlier step
            // already took every tick up to that time. A repeated time therefore gives an instant
            // cut, and a repeated key gives a hold.
            if (ticks <= times[i])
                return lerp(keys[i - 1], keys[i], smooth((ticks - times[i - 1]) / (times[i] - times[i - 1])));
        }
        return keys[keys.length - 1];
    }

    // ---- base states ----
    /** Neutral: subtle breathing + weight-shift drift, idle hand curl. */
    public static float[] idle(float a) {
        // One full cycle every 70 units of a for breathing and every 150 units for the weight
        // shift.
        float s = class_3532.method_15374(a * (float) Math.PI * 2 / 70);
        float d = class_3532.method_15374(a * (float) Math.PI * 2 / 150);
        float[] p = pose();
        p[HIP_LEAN] = 9 + 0.8f * s;        // anterior pelvic tilt (ape stance)
        p[CHEST_LEAN] = 4 - 1.6f * s;
        p[HIP_ROLL] = -0.7f * d;           // weight-shift drift
        p[CHEST_ROLL] = 0.9f * d;
        p[HEAD_PITCH] = 2 + 1.2f * s;      // breathing bob
        p[SHRUG_L] = p[SHRUG_R] = 0.3f + 0.25f * s;
        p[ARM_HANG] = 0.9f;
        arm(p, ARM_L, 6, 4, 7 + 1.5f * s, 14 + 3 * s);
        arm(p, ARM_R, 6, 4, 7 + 1.5f * s, 14 + 3 * s);
        leg(p, LEG_L, 3, 8, 4.5f, 8, 0);
        leg(p, LEG_R, 3, 8, 4.5f, 8, 0);
        p[JAW] = 0.05f;
        return p;
    }

    /** Guard: knuckles to cheek height, chest tucked off the lead shoulder, feet spread. */
    public static float[] guard(float a) {
        float s = class_3532.method_15374(a * (float) Math.PI * 2 / 24);
        float d = class_3532.method_15374(a * (float) Math.PI * 2 / 40);
        float[] p = pose();
        p[HIP_LEAN] = 16 + 0.8f * s;
        p[CHEST_LEAN] = 6 + 1.2f * d;
        p[CHEST_YAW] = 6;
        p[HIP_YAW] = 12;
        p[SHRUG_L] = p[SHRUG_R] = 0.5f;
        p[ARM_HANG] = 0.15f;
        p[JAW] = 0.12f;
        arm(p, ARM_L, 58, 22, 14 + 0, 102);        // lead hand up near cheek
        arm(p, ARM_R, 46, 26, 16 + 0, 118);        // rear hand tighter to the chin
        // Ranges from 0 to 4 as s goes from -1 to 1, so the knees only bend deeper than their base
        // 22 and 16.
        float pulse = 4 * (1 + s) * 0.5f;
        leg(p, LEG_L, 16, 4, 6, 22 + pulse, 0);
        leg(p, LEG_R, -10, 14, 7, 16 + pulse, 0);
        return p;
    }

    // ---- locomotion (2 chest bobs per stride; both arms swing) ----
    public static float[] walk(float ph, float k) {
        float w = ph * (float) Math.PI * 2;
        float sn = class_3532.method_15374(w), cs = class_3532.method_15362(w);
        float ag = class_3532.method_15374(w - 0.4f);
        float[] p = pose();
        p[HIP_LEAN] = 12;
        p[CHEST_LEAN] = 5 + 1.5f * class_3532.method_15374(2 * w + 0.6f);
        p[HIP_YAW] = 7 * sn * k;
        p[CHEST_YAW] = -12 * sn * k;       // contralateral shoulder vs hip
        p[HIP_ROLL] = 2 * sn * k;
        p[CHEST_ROLL] = -2.5f * sn * k;
        p[HEAD_PITCH] = 1.5f * class_3532.method_15374(2 * w);
        p[SHRUG_L] = p[SHRUG_R] = 0.25f;
        p[ARM_HANG] = 0.9f;
        leg(p, LEG_L, (26 * sn + 3) * k, 7, 3.5f,
                (10 + 45 * (float) Math.pow(Math.max(0, cs), 1.5) + 6 * Math.max(0, -cs)) * k, 10 * Math.max(0, cs) * k);
        leg(p, LEG_R, (-26 * sn + 3) * k, 7, 3.5f,
                (10 + 45 * (float) Math.pow(Math.max(0, -cs), 1.5) + 6 * Math.max(0, cs)) * k, 10 * Math.max(0, -cs) * k);
        // Each arm swings opposite to the leg on its side, with ag lagging the stride by 0.4
        // radians. The +8 pitch is not scaled by k.
        arm(p, ARM_L, -22 * ag * k + 8, 6, 9 + 2 * Math.abs(ag), 16 + 16 * Math.max(0, -ag) * k);
        arm(p, ARM_R, 22 * ag * k + 8, 6, 9 + 2 * Math.abs(ag), 16 + 16 * Math.max(0, ag) * k);
        // Root dips near the extremes of each stride.
        p[ROOT_Y] = -0.35f * class_3532.method_15363((Math.abs(sn) - 0.85f) / 0.15f, 0, 1) * k;
        return p;
    }

    /** Full sprint: more pronounced bound, fist-pumps, wider contralateral rotation. */
    public static float[] run(float ph) {
        float w = ph * (float) Math.PI * 2;
        float sn = class_3532.method_15374(w), cs = class_3532.method_15362(w);
        float ag = class_3532.method_15374(w - 0.3f);
        float[] p = pose();
        p[HIP_LEAN] = 22 + 3 * class_3532.method_15374(2 * w + (float) Math.PI / 2);
        p[CHEST_LEAN] = 14 + 2 * class_3532.method_15374(2 * w + 0.5f);
        p[HIP_YAW] = 10 * sn;
        p[CHEST_YAW] = -18 * sn;
        p[HIP_ROLL] = 2.5f * sn;
        p[CHEST_ROLL] = -3 * sn;
        p[HEAD_PITCH] = 3 * class_3532.method_15374(2 * w);
        p[ARM_HANG] = 0.55f;
        p[JAW] = 0.3f;
        p[SHRUG_L] = p[SHRUG_R] = 0.4f + 0.3f * Math.abs(ag);
        leg(p, LEG_L, 48 * sn + 16, 5, 5, 22 + 92 * (float) Math.pow(Math.max(0, cs), 1.2), 18 * Math.max(0, cs) - 8 * Math.max(0, -cs));
        leg(p, LEG_R, -48 * sn + 16, 5, 5, 22 + 92 * (float) Math.pow(Math.max(0, -cs), 1.2), 18 * Math.max(0, -cs) - 8 * Math.max(0, cs));
        arm(p, ARM_L, -58 * ag + 26, 10 - 14 * ag, 18, 78 + 22 * Math.max(0, -ag));
        arm(p, ARM_R, 58 * ag + 26, 10 + 14 * ag, 18, 78 + 22 * Math.max(0, ag));
        // Root bounces up at each stride extreme.
        p[ROOT_Y] = 0.9f * sn * sn;
        return p;
    }

    /** Airborne open (t=-1) -> tuck (t=1). */
    public static float[] air(float t) {
        float[] tuck = pose();
        tuck[HIP_LEAN] = 14; tuck[CHEST_LEAN] = 4; tuck[HEAD_PITCH] = 8;
        tuck[SHRUG_L] = tuck[SHRUG_R] = 0.8f;
        tuck[JAW] = 0.4f;
        leg(tuck, LEG_L, 50, 6, 8, 85, 20);
        leg(tuck, LEG_R, 28, 6, 8, 60, 10);
        arm(tuck, ARM_L, 150, 0, 22, 45);
        arm(tuck, ARM_R, 150, 0, 22, 45);
        float[] open = pose();
        open[HIP_LEAN] = 18; open[CHEST_LEAN] = 8; open[HEAD_PITCH] = -6;
        open[SHRUG_L] = open[SHRUG_R] = 0.6f;
        open[JAW] = 0.6f;
        leg(open, LEG_L, 34, 6, 10, 40, 25);
        leg(open, LEG_R, 22, 6, 10, 30, 20);
        arm(open, ARM_L, 115, 4, 38, 70);
        arm(open, ARM_R, 115, 4, 38, 70);
        // Maps t from -1..1 onto 0..1, so t = 0 gives the halfway pose.
        return lerp(open, tuck, smooth((t + 1) / 2));
    }

    /** Landing impact: deep squat, staggered legs. */
    public static float[] land() {
        float[] p = pose();
        p[HIP_LEAN] = 34; p[CHEST_LEAN] = 14; p[HEAD_PITCH] = 8;
        p[JAW] = 0.6f;
        p[SHRUG_R] = 0.6f;
        p[SHRUG_L] = 0.3f;
        leg(p, LEG_L, 70, 8, 10, 110, 0);
        leg(p, LEG_R, -5, 10, 8, 115, 0);
        arm(p, ARM_R, 70, 6, 10, 10);
        arm(p, ARM_L, -10, -6, 55, 30);
        return p;
    }

    // ---- actions: anticipate -> commit -> settle. `tick` = entity age + partial tick. ----
    public static float[] hookRight(float p0to1, float tick) {
        // Each key is cloned from guard, so any channel a key leaves unset keeps guard's sway.
        float[] base = guard(tick);
        float[] wind = base.clone();
        wind[HIP_YAW] = 14; wind[CHEST_YAW] = 30; wind[HIP_LEAN] = 18;
        wind[SHRUG_R] = 0.7f;
        arm(wind, ARM_R, 20, -10, 70, 95);   // rear elbow flared high
        arm(wind, ARM_L, 60, 24, 12, 105);   // lead hand pulled tight to chin
        leg(wind, LEG_L, 12, 4, 6, 22, 0);
        leg(wind, LEG_R, -12, 14, 7, 18, 0);
        float[] hit = base.clone();
        hit[HIP_YAW] = -10; hit[CHEST_YAW] = -34; hit[HIP_LEAN] = 24;
        hit[CHEST_LEAN] = 10; hit[JAW] = 0.5f;
        arm(hit, ARM_R, 82, 38, 22, 55);      // fist reaching across the centerline
        arm(hit, ARM_L, 45, 10, 20, 110);
        leg(hit, LEG_L, 24, 4, 6, 30, 0);
        leg(hit, LEG_R, -18, 14, 7, 14, 0);
        float[] rec = hit.clone();
        rec[CHEST_YAW] = -46; rec[HIP_YAW] = -16;  // followthrough
        arm(rec, ARM_R, 80, 58, 12, 48);
        // The wind-up takes 34% of the phase, the strike 16%, then the follow-through. The last
        // key is base, so the action ends back in guard.
        return track(p0to1, new float[]{0, 0.34f, 0.5f, 0.62f, 1}, base, wind, hit, rec, base);
    }

    /** Smash: both fists raised overhead, then driven down into a deep crouch. */
    public static float[] smash(float phase, float tick) {
        float[] base = guard(tick);
        float[] up = base.clone();
        up[HIP_LEAN] = 4; up[CHEST_LEAN] = -10; up[HIP_YAW] = 0; up[CHEST_YAW] = 0;
        up[SHRUG_L] = up[SHRUG_R] = 0.9f;
        up[HEAD_PITCH] = 12; up[JAW] = 0.7f;
        arm(up, ARM_L, 168, 6, 10, 75);       // fists stacked high over the skull
        arm(up, ARM_R, 168, 6, 10, 75);
        leg(up, LEG_L, 2, 6, 6, 4, -12);
        leg(up, LEG_R, 2, 6, 6, 4, -12);
        float[] drop = base.clone();
        drop[HIP_LEAN] = 36; drop[CHEST_LEAN] = 18; drop[HIP_YAW] = 0; drop[CHEST_YAW] = 0;
        drop[JAW] = 0.9f;
        drop[HEAD_PITCH] = -4;
        arm(drop, ARM_L, 58, 12, 6, 12);
        arm(drop, ARM_R, 58, 12, 6, 12);
        leg(drop, LEG_L, 34, 6, 9, 62, 0);
        leg(drop, LEG_R, 34, 6, 9, 62, 0);
        float[] rec = drop.clone();
        rec[HIP_LEAN] = 39;
        return track(phase, new float[]{0, 0.42f, 0.545f, 0.72f, 1}, base, up, drop, rec, base);
    }

    /** Ground Pound: fists raised high overhead and held trembling, then slammed down
     *  into a deep squat, settle back to guard. `ph` is the 0..1 animation phase;
     *  `tick` drives the tremble. */
    public static float[] pound(float ph, float tick) {
        float[] base = guard(tick);
        float[] up = base.clone();
        up[HIP_LEAN] = 0; up[CHEST_LEAN] = -16; up[HIP_YAW] = 0; up[CHEST_YAW] = 0;
        up[SHRUG_L] = up[SHRUG_R] = 1.0f;                  // shoulders to ears
        up[HEAD_PITCH] = 18; up[JAW] = 1.0f;
        arm(up, ARM_L, 172, 10, 14, 60);                   // fists high above the skull
        arm(up, ARM_R, 172, 10, 14, 60);
        leg(up, LEG_L, 8, 10, 8, 14, -10);
        leg(up, LEG_R, 8, 10, 8, 14, -10);
        float[] drop = base.clone();
        drop[HIP_LEAN] = 46; drop[CHEST_LEAN] = 22;
        drop[HIP_YAW] = 0; drop[CHEST_YAW] = 0; drop[JAW] = 1.0f; drop[HEAD_PITCH] = -8;
        drop[SHRUG_L] = drop[SHRUG_R] = 0.7f;
        arm(drop, ARM_L, 52, 16, 4, 6);
        arm(drop, ARM_R, 52, 16, 4, 6);
        leg(drop, LEG_L, 62, 12, 10, 112, 0);
        leg(drop, LEG_R, 62, 12, 10, 112, 0);
        float[] rec = drop.clone();
        rec[HIP_LEAN] = 48; rec[HEAD_PITCH] = 4;
        // up appears twice, so the pose holds from 0.30 to 0.50, and the slam itself takes only
        // 0.06 of the phase.
        float[] keys = track(ph, new float[]{0, 0.30f, 0.50f, 0.56f, 0.80f, 1}, base, up, up, drop, rec, base);
        // Arms tremble while held overhead.
        float hang = smooth((ph - 0.20f) / 0.05f) * (1 - smooth((ph - 0.50f) / 0.04f));
        // Opposite signs on the two arm pitches make the fists shake against each other.
        keys[ARM_L] += class_3532.method_15374(tick * 3.3f) * 2.0f * hang;
        keys[ARM_R] -= class_3532.method_15374(tick * 3.3f) * 2.0f * hang;
        return keys;
    }

    /** Uppercut: deep counter-winding drop, explode up through the legs, fist snapping
     *  upward and the whole torso rising behind it. */
    public static float[] uppercut(float phase, float tick) {
        float[] base = guard(tick);
        float[] load = base.clone();
        load[HIP_LEAN] = 30; load[CHEST_LEAN] = 10;
        load[HIP_YAW] = 12; load[CHEST_YAW] = 18;       // counter-coiled
        arm(load, ARM_R, -28, -8, 18, 85);   // fist dropped low behind-side, loaded
        leg(load, LEG_L, 30, 6, 7, 58, 0); leg(load, LEG_R, 30, 10, 7, 58, 0);
        float[] rise = base.clone();
        rise[HIP_LEAN] = 2; rise[CHEST_LEAN] = -14; rise[HIP_YAW] = -8; rise[CHEST_YAW] = -22;
        rise[HEAD_PITCH] = 14; rise[JAW] = 0.6f;
        arm(rise, ARM_R, 160, 18, 8, 50);     // fist past the jaw, skyward, torso behind
        arm(rise, ARM_L, 30, 4, 25, 90);
        leg(rise, LEG_L, 4, 6, 6, 6, -18); leg(rise, LEG_R, 4, 10, 6, 6, -18);
        float[] hit = rise.clone();
        arm(hit, ARM_R, 168, 18, 8, 55);
        return track(phase, new float[]{0, 0.38f, 0.5f, 0.66f, 1}, base, load, rise, hit, base);
    }

    /** Kick: chamber the right knee high, snap the leg out, re-chamber, back to guard. */
    public static float[] kick(float phase, float tick) {
        float[] base = guard(tick);
        float[] chamber = base.clone();
        chamber[HIP_LEAN] = -4; chamber[CHEST_LEAN] = 2; chamber[HIP_YAW] = 0; chamber[CHEST_YAW] = 0;
        chamber[ARM_HANG] = 0.2f;            // hands drop to balance
        leg(chamber, LEG_R, 98, 4, 4, 115, 10);   // knee high, shin folded near the body
        leg(chamber, LEG_L, 6, 6, 5, 18, 0);      // stance leg
        arm(chamber, ARM_L, 40, 6, 30, 70);
        arm(chamber, ARM_R, -10, -4, 34, 45);
        float[] strike = chamber.clone();
        strike[HIP_LEAN] = -14; strike[CHEST_LEAN] = 6; strike[HIP_YAW] = -10;
        strike[JAW] = 0.5f;
        leg(strike, LEG_R, 84, 4, 4, 4, 10);      // leg extended near horizontal
        arm(strike, ARM_R, -30, -4, 36, 30);  // right arm swings back for balance
        arm(strike, ARM_L, 50, 6, 26, 60);
        float[] rec = chamber.clone();
        leg(rec, LEG_R, 70, 4, 4, 100, 10);
        return track(phase, new float[]{0, 0.32f, 0.5f, 0.66f, 1}, base, chamber, strike, rec, base);
    }

    /** Furious Roar: hunched with mouth gaping, then rearing up; head and arms shake
     *  with the bellow. */
    public static float[] roar(float phase, float tick) {
        float[] base = guard(tick);
        float[] hit1 = base.clone();
        hit1[HIP_LEAN] = 2; hit1[CHEST_LEAN] = -14; hit1[HIP_YAW] = 0; hit1[CHEST_YAW] = 0;
        hit1[SHRUG_L] = hit1[SHRUG_R] = 1.0f;   // hunched
        hit1[HEAD_PITCH] = 26; hit1[JAW] = 1.0f;
        arm(hit1, ARM_L, 22, -12, 58, 92);
        arm(hit1, ARM_R, 22, -12, 58, 92);
        leg(hit1, LEG_L, 10, 10, 10, 26, 0); leg(hit1, LEG_R, 10, 10, 10, 26, 0);
        float[] hit2 = hit1.clone();
        hit2[HIP_LEAN] = 22; hit2[CHEST_LEAN] = 12;
        hit2[HEAD_PITCH] = 6;
        arm(hit2, ARM_L, 30, -6, 50, 80);
        arm(hit2, ARM_R, 30, -6, 50, 80);
        // keyframes: guard, hit1 (held), hit2 (held), back to guard
        float[] keys = track(phase, new float[]{0, 0.14f, 0.42f, 0.56f, 0.84f, 1},
                base, hit1, hit1, hit2, hit2, base);
        // Fades in from phase 0.10 to 0.15 and out from 0.80 to 0.88, overlapping the return to
        // guard.
        float shake = smooth((phase - 0.10f) / 0.05f) * (1 - smooth((phase - 0.8f) / 0.08f));
        float sway = class_3532.method_15374(tick * 2.3f) * 2.2f * shake;
        float pump = class_3532.method_15374(tick * 3.1f + 1.0f) * 1.6f * shake;
        keys[HEAD_YAW] += sway;
        keys[ARM_L] += pump;
        keys[ARM_R] -= pump;
        keys[CHEST_ROLL] += sway * 0.4f;
        return keys;
    }

    /** Leap + Slam: crouch into a tucked airborne pose, then the landing pose fades in
     *  over the final ticks. `ticks` is the action age in ticks. */
    public static float[] leap(float ticks, float tick) {
        float[] air = pose();
        air[HIP_LEAN] = 30; air[CHEST_LEAN] = 12; air[HEAD_PITCH] = 16;
        air[JAW] = 0.3f;
        air[SHRUG_L] = air[SHRUG_R] = -0.2f;
        leg(air, LEG_L, 62, 8, 8, 115, 0);
        leg(air, LEG_R, 62, 8, 8, 115, 0);
        arm(air, ARM_L, -50, 0, 14, 22);      // wrecking-ball tuck
        arm(air, ARM_R, -50, 0, 14, 22);
        float[] land = pose();
        land[HIP_LEAN] = 10; land[CHEST_LEAN] = 0; land[HEAD_PITCH] = 6;
        land[SHRUG_L] = land[SHRUG_R] = 0.8f;
        land[JAW] = 0.5f;
        leg(land, LEG_L, -12, 6, 6, 4, -30);
        leg(land, LEG_R, -12, 6, 6, 4, -30);
        arm(land, ARM_L, 155, 0, 20, 30);     // fists near the ground
        arm(land, ARM_R, 155, 0, 20, 30);
        float[] cur = guard(tick);
        // Guard blends into the tuck over the first total-2 ticks; the landing pose
        // fades in over 3 ticks starting at total-1.
        float total = 10;
        // With total 10 the tuck is reached at tick 8. The landing pose starts at tick 9 and is
        // complete at tick 12, which matches the 12-tick cutoff in compute().
        float[] pre = lerp(cur, air, smooth(ticks / (total - 2)));
        return lerp(pre, land, smooth((ticks - (total - 1)) / 3.0f));
    }

    // ---- composition ----
    public static float[] compute(Abomination b, float pt) {
        float tick = b.field_6012 + pt;
        float move = class_3532.method_16439(pt, b.moveO, b.move);
        float run = class_3532.method_16439(pt, b.runO, b.run);
        float fly = class_3532.method_16439(pt, b.airO, b.air);
        float combat = class_3532.method_16439(pt, b.combatO, b.combat);
        float turn = class_3532.method_16439(pt, b.turnO, b.turn);
        float rise = class_3532.method_16439(pt, b.riseO, b.rise);
        float airMoment = class_3532.method_16439(pt, b.phaseO, b.phase);

        // Base chain: idle -> guard -> turning shuffle -> walk -> run -> air.
        float[] p = idle(tick);
        // Each layer blends over the result so far, so later layers win. With move and run both at
        // 1, the run pose fully replaces walk.
        p = lerp(p, guard(tick), combat);
        // The turning shuffle reuses walk at half amplitude and at most 70% weight.
        p = lerp(p, walk(airMoment, 0.5f), turn * 0.7f);
        p = lerp(p, walk(airMoment, 1.0f), move * (1 - run));
        p = lerp(p, run(airMoment), move * run);
        p = lerp(p, air(rise), fly);

        // A negative landAge turns the landing layer off.
        if (b.landAge >= 0) {
            float la = b.landAge + pt;
            // Rises over the first 2 ticks and fades between 5 and 16 ticks. At la = 1 the rising
            // factor is 0.5.
            p = lerp(p, land(), b.landStrength * smooth(la / 2) * (1 - smooth((la - 5) / 11)));
        }

        // Active attack action blends over the base pose.
        if (b.action != -1) {
            float at = b.actionAge + pt;
            // b.action must index DURATION, and -1 means no action.
            float len = Abomination.DURATION[b.action];
            float ph = at / len;
            float[] ap;
            switch (b.action) {
                case 0 -> ap = hookRight(ph, tick);
                case 1 -> ap = mirror(hookRight(ph, tick));
                case 2 -> ap = smash(ph, tick);
                case 3 -> ap = uppercut(ph, tick);
                case 4 -> ap = kick(ph, tick);
                case 5 -> ap = roar(ph, tick);
                case 7 -> ap = pound(ph, tick);
                // Action 6 and any index not listed above use leap(), which takes ticks rather
                // than a 0..1 phase.
                default -> ap = leap(at, tick);
            }
            // Action 6 skips the ramp: it stays at full weight and, after 12 ticks, gives way by
            // the airborne weight so air() takes over. Every other action eases in over 2.5 ticks
            // and out over the last 4 ticks of its duration.
            float blend = b.action == 6
                    ? 1 - (at > 12 ? fly : 0)
                    : smooth(at / 2.5f) * smooth((len - at) / 4);
            p = lerp(p, ap, blend);
        }

        // Hurt flinch while alive, fading over the hurt time.
        if (b.field_6235 > 0 && b.field_6213 == 0) {
            // A value of 10 with pt 0 gives a flinch of 1: chest lean drops by 9 and head pitch
            // rises by 8.
            float flinch = (b.field_6235 - pt) / 10.0f;
            p[CHEST_LEAN] -= 9 * flinch;
            p[HIP_LEAN] -= 3 * flinch;
            p[HEAD_PITCH] += 8 * flinch;
            p[ARM_L] -= 6 * flinch;
            p[ARM_R] -= 6 * flinch;
            p[SHRUG_L] += 0.3f * flinch;
            p[SHRUG_R] += 0.3f * flinch;
        }

        // Feet plant less while airborne.
        float groundLock = 1 - fly;
        // Death: collapse to a kneel, then topple over.
        if (b.field_6213 > 0) {
            // At 7 the kneel is fully blended (ro = 0.35). The topple then runs until ro = 0.95.
            float ro = (b.field_6213 + pt) / 20.0f;
            float[] ro2 = pose();
            ro2[HIP_LEAN] = 22; ro2[CHEST_LEAN] = 8; ro2[HEAD_PITCH] = -18;
            ro2[JAW] = 0.5f; ro2[ARM_HANG] = 1.0f;
            leg(ro2, LEG_L, 70, 8, 6, 120, 0);
            leg(ro2, LEG_R, 70, 8, 6, 120, 0);
            arm(ro2, ARM_L, 5, 0, 18, 8);
            arm(ro2, ARM_R, 5, 0, 18, 8);
            p = lerp(p, ro2, smooth(ro / 0.35f));
            // Then the whole body pitches over and the arms swing up with it.
            float settle = smooth((ro - 0.35f) / 0.6f);
            p[ROOT_PITCH] = 82 * settle;
            p[ARM_HANG] *= (1 - settle);
            p[ARM_L] += 110 * settle;
            p[ARM_R] += 110 * settle;
            // The body plants fully during death even while airborne.
            groundLock = 1;
        }
        // Runs last so ground contact sees every layer above, including flinch and death.
        plant(p, groundLock);
        return p;
    }

    // ---- ground contact ----
    /** Ground contact: shifts the root so the longer leg reaches the ground and levels
     *  the ankles of feet near the ground. `lock` scales the effect. */
    public static void plant(float[] p, float lock) {
        float lh = height(p, LEG_L), rh = height(p, LEG_R);
        float need = Math.max(lh, rh);
        // ROOT_Y is added to, not replaced, so the dips and bounces set by walk() and run()
        // survive the ground shift.
        p[ROOT_Y] += (need - LEG_LENGTH) * lock;
        for (int o : new int[]{LEG_L, LEG_R}) {
            float foot = o == LEG_L ? lh : rh;
            // The longer leg gets a target of 1. A foot 0.75 shorter gets 0.5, and one exactly 1.5
            // shorter gets 0, which leaves its ankle as posed.
            float target = class_3532.method_15363(1 - (need - foot) / 1.5f, 0, 1) * lock;
            // Ankle counters the thigh and knee angles so the foot sits flat.
            p[o + ANKLE] = class_3532.method_16439(target, p[o + ANKLE], -(p[o + THIGH] - p[o + KNEE]));
        }
    }

    /**
     * The shin angle is the thigh angle minus the knee angle, and splay shortens only the thigh
     * and shin, not the foot. With the idle leg (thigh 3, knee 8, splay 4.5) the height is about
     * 14.43, so plant() lowers the root by about 0.07.
     */
    public static float height(float[] p, int o) {
        float t = p[o + THIGH] * 0.017453292f;
        float k = (p[o + THIGH] - p[o + KNEE]) * 0.017453292f;
        return (THIGH_LENGTH * class_3532.method_15362(t)
                + SHIN_LENGTH * class_3532.method_15362(k))
                * class_3532.method_15362((p[o + SPLAY]) * 0.017453292f) + FOOT_HEIGHT;
    }

    private AbominationAnim() {}
}

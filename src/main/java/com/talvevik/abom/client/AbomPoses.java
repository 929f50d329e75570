/*
 * Produces pose vectors (float arrays) for the moves and states, each from an elapsed time (age or
 * tick) and a running walk phase. Many methods start from stance(walk) and clone each frame from
 * the one before with copy. They overwrite numbered entries or pass the frame to
 * AbominationAnim.arm and leg at the offsets RA, LA, RL and LL. They then hand age divided by a
 * move length, an array of key times and the frames to AbominationAnim.track. In every track call
 * here the key times rise from 0 to 1 with one entry per frame. Other methods blend two poses with
 * AbominationAnim.lerp, weighted by AbominationAnim.smooth, or return one built pose; the class
 * keeps no state of its own.
 */
package com.talvevik.abom.client;

import com.talvevik.abomination.AbominationAnim;

import net.minecraft.class_3532;

/** Hand-authored move and state poses built on {@link AbominationAnim}. */
public final class AbomPoses {

    // Offsets into the per-pose vector.
    public static final int RA = 16, LA = 20, RL = 24, LL = 29;
    /**
     * RS and LS equal 13 and 14, the same entries many frames write by number as [13] and [14];
     * only ride reaches them through these names, choosing one by side.
     */
    public static final int RS = 13, LS = 14;

    /**
     * clone returns a separate float array, so writes to the copy leave the source frame
     * unchanged; this is why each key frame is cloned before it is edited, keeping earlier frames
     * intact.
     */
    static float[] copy(float[] p) { return p.clone(); }

    /** Idle stance cycled by the running walk phase. */
    public static float[] stance(float w) { return AbominationAnim.mirror(AbominationAnim.guard(w)); }

    /**
     * Scales w by 6.2831855 (2π) over s before calling class_3532.method_15374, so s is how many
     * walk units it takes for the argument to reach 2π; wave(walk, 3) has argument 2π at walk 3.
     */
    static float wave(float w, float s) { return class_3532.method_15374(w * 6.2831855F / s); }

    /** Bends both legs deeper by {@code amt}. */
    static float[] crouched(float[] p, float amt) {
        // Both RL values grow with amt: amt 26 gives 22 + 11.7 = 33.7 and 30 + 26 = 56, and LL
        // gets 27.7 and 50, so RL stays 6 higher in both values for any amt.
        AbominationAnim.leg(p, RL, 22 + amt * 0.45f, 6, 7, 30 + amt, 0);
        AbominationAnim.leg(p, LL, 16 + amt * 0.45f, 6, 7, 24 + amt, 0);
        // Returns the same array it was given, so callers may ignore the result, as every caller
        // here does.
        return p;
    }

    // ---- combo -----------------------------------------------------------------------------
    public static float[] combo(int cur, float age, float walk) {
        // cur picks the step. 0 and 1 use hookRight over 12 ticks, with 0 mirrored, and 3 is a
        // mirrored kick over 16 ticks. 2 and any other value, negatives included, fall through to
        // the two-handed sequence built below.
        if (cur == 0) return AbominationAnim.mirror(AbominationAnim.hookRight(age / 12f, walk));
        if (cur == 1) return AbominationAnim.hookRight(age / 12f, walk);
        if (cur == 3) return AbominationAnim.mirror(AbominationAnim.kick(age / 16f, walk));
        // ---- any other step: two-handed strike into a kick -------------------------------
        var a = stance(walk);                 // start in stance
        var b = copy(a);                      // both arms strike out
        // Only the indices written here and the values set through arm at RA and LA differ from a;
        // c and d are copied in turn, so b's values carry forward unless overwritten.
        b[2] = 18;  b[5] = 14; b[3] = 0;  b[6] = 0; b[12] = 0.40f; b[8] = -4;
        AbominationAnim.arm(b, RA, 88, 28, 12, 62);
        AbominationAnim.arm(b, LA, 88, 28, 12, 62);
        var c = copy(b);                      // the kick chambers
        // c keeps indices 3 and 6 at 0 because it is copied from b.
        c[2] = -6;  c[5] = 20; c[12] = 0.8f; c[8] = -10;
        AbominationAnim.arm(c, RA, 62, 30, 8, 100);
        AbominationAnim.arm(c, LA, 62, 30, 8, 100);
        // d changes only RL from c (105/112 down to 70/90), so the last two non-stance beats
        // differ in that leg alone.
        AbominationAnim.leg(c, RL, 105, 4, 4, 112, 20);
        AbominationAnim.leg(c, LL, -4, 6, 6, 18, 0);
        var d = copy(c);                      // the kick fires
        AbominationAnim.leg(d, RL, 70, 4, 4, 90, 10);
        // age / 12 maps the move onto 0..1: at age 6 the time is 0.5, the key of frame c, and at
        // age 12 it is 1, the stance frame again; the chamber-to-fire step runs from age 6 to 8.4.
        return AbominationAnim.track(age / 12f, new float[]{0f, .3f, .5f, .7f, 1f},
                a, b, c, d, a);
    }

    // ---- guard · counter · execution -------------------------------------------------------
    public static float[] guardUp(float age, float walk) {
        var a = stance(walk);
        var b = copy(a);
        // bob moves the first arm values in opposite directions (72 + bob and 86 - bob), with a
        // period of 3 walk units.
        float bob = wave(walk, 3) * 0.8f;
        b[2] = 24; b[5] = 8; b[3] = -8; b[6] = -6; b[8] = 8; b[12] = 0.25f;
        b[14] = b[13] = 0.6f; b[15] = 0.1f;
        AbominationAnim.arm(b, RA, 72 + bob, 24, 14, 92);
        AbominationAnim.arm(b, LA, 86 - bob, 30, 10, 84);
        crouched(b, 26);
        // Over 26 ticks the keys a, b, b, a reach b by age 3.12, hold b until 22.88, then return
        // to a at 26.
        return AbominationAnim.track(age / 26f, new float[]{0, .12f, .88f, 1}, a, b, b, a);
    }

    public static float[] counterThrow(float age, float walk) {
        var ready = stance(walk);                         // in stance
        var crouch = copy(ready);                         // drops low, arms cocked
        crouch[2] = 20; crouch[5] = 10; crouch[3] = 10; crouch[6] = 14; crouch[12] = 0.6f;
        AbominationAnim.arm(crouch, RA, 92, 10, 10, 20);
        AbominationAnim.arm(crouch, LA, 84, 30, 10, 40);
        crouched(crouch, 20);
        var load = copy(crouch);                          // coil, both arms reach back overhead
        load[2] = 4; load[5] = -14; load[3] = -30; load[6] = -46; load[8] = 14; load[12] = 0.9f;
        load[14] = load[13] = 0.9f;
        AbominationAnim.arm(load, RA, 168, 6, 14, 46);
        AbominationAnim.arm(load, LA, 158, 14, 18, 52);
        AbominationAnim.leg(load, RL, -14, 10, 7, 20, 0);
        AbominationAnim.leg(load, LL, 24, 8, 7, 34, 0);
        var bomb = copy(load);                            // the throw, straight over the shoulder
        bomb[2] = 42; bomb[5] = 28; bomb[3] = -70; bomb[6] = -80; bomb[8] = -10; bomb[12] = 1;
        AbominationAnim.arm(bomb, RA, 46, 6, 8, 10);
        AbominationAnim.arm(bomb, LA, 40, 10, 12, 16);
        crouched(bomb, 60);
        // settle differs from bomb only in index 2 (42 to 46).
        var settle = copy(bomb); settle[2] = 46;          // holds the throw
        // Over 28 ticks crouch is held from age 3.36 to 6.16, then load is reached at 14, bomb at
        // 17.36, settle at 21.84 and ready at 28.
        return AbominationAnim.track(age / 28f, new float[]{0, .12f, .22f, .5f, .62f, .78f, 1},
                ready, crouch, crouch, load, bomb, settle, ready);
    }

    public static float[] mark(float age, float walk) {
        var ready = stance(walk);
        var point = copy(ready);                           // raise both arms, swaying
        // Index 8 sways with period 6 and index 9 with period 14, so the two drift at different
        // rates while point is held.
        point[2] = 6; point[5] = -8; point[8] = 24 + wave(walk, 6) * 4;
        point[9] = wave(walk, 14) * 18;
        point[12] = 0.1f; point[13] = point[14] = 0.5f;
        AbominationAnim.arm(point, RA, 14, 6, 16, 26);
        AbominationAnim.arm(point, LA, 14, 6, 16, 26);
        // drive is copied from ready, not from point, and sets index 9 back to 0 itself.
        var drive = copy(ready);                           // drives it down
        drive[2] = 20; drive[5] = 12; drive[8] = -4; drive[9] = 0; drive[12] = 0.75f;
        drive[3] = 18; drive[6] = 26;
        AbominationAnim.arm(drive, RA, 98, -4, 6, 8);
        AbominationAnim.arm(drive, LA, 30, 10, 26, 70);
        crouched(drive, 18);
        // Over 30 ticks point holds from age 4.5 to 12, drive from 15 to 24, then ready at 30.
        return AbominationAnim.track(age / 30f, new float[]{0, .15f, .4f, .5f, .8f, 1},
                ready, point, point, drive, drive, ready);
    }

    public static float[] execute(float age, float walk, boolean goliath) {
        var ready = stance(walk);
        var haul = copy(ready);                            // seize and hoist
        haul[2] = 26; haul[5] = 12; haul[3] = 14; haul[6] = 18; haul[12] = 0.5f;
        AbominationAnim.arm(haul, RA, 96, 6, 12, 12);
        AbominationAnim.arm(haul, LA, 40, 16, 24, 70);
        var lift = copy(haul);                             // one-handed lift, higher for a goliath
        lift[2] = 4; lift[5] = -6; lift[8] = 18; lift[12] = 0.8f;
        // goliath changes only this value (152 instead of 104) and the matching one in slam (176
        // instead of 130).
        AbominationAnim.arm(lift, RA, goliath ? 152 : 104, 8, 14, 24);
        AbominationAnim.arm(lift, LA, 60, 18, 30, 80);
        var slam = copy(lift);                             // raised to the top
        slam[2] = -2; slam[5] = -16; slam[8] = 22; slam[12] = 1; slam[13] = 1; slam[14] = 0.7f;
        AbominationAnim.arm(slam, RA, goliath ? 176 : 130, 0, 8, 42);
        AbominationAnim.arm(slam, LA, 120, 20, 26, 70);
        var tear = copy(slam);                             // tears down into a deep crouch
        tear[2] = 48; tear[5] = 24; tear[8] = -12; tear[12] = 1; tear[13] = 0.3f;
        AbominationAnim.arm(tear, RA, 38, 4, 8, 0);
        AbominationAnim.arm(tear, LA, 36, 14, 22, 30);
        crouched(tear, 62);
        var settle = copy(tear); settle[2] = 30; settle[5] = 10;
        AbominationAnim.arm(settle, RA, 74, 4, 10, 14);
        // The closing frame takes a fixed 0.4 instead of a value derived from age.
        var relax = AbominationAnim.roar(0.4f, walk);      // closing roar
        // Over 48 ticks slam comes at age 24 and tear at 25.44, held to 29.76. settle follows at
        // 31.68, tear returns at 33.12 and holds to 39.84, and relax lands at 48. settle changes
        // indices 2 and 5 and RA, so those values go out and come back between the tear frames.
        return AbominationAnim.track(age / 48f,
                new float[]{0, .12f, .37f, .5f, .53f, .62f, .66f, .69f, .83f, 1},
                ready, haul, lift, slam, tear, tear, settle, tear, tear, relax);
    }

    // ---- bite (jaw clamp + forward bite!) ----------------------------------------------------
    public static float[] bite(float age, float walk) {
        var ready = stance(walk);
        var lunge = copy(ready);                           // lunge into the reach
        lunge[2] = 34; lunge[5] = 18; lunge[8] = -6; lunge[12] = 1;
        lunge[3] = 0; lunge[6] = 0;
        AbominationAnim.arm(lunge, RA, 84, 34, 14, 48);   // arms reach out to grab
        AbominationAnim.arm(lunge, LA, 84, 34, 14, 48);
        AbominationAnim.leg(lunge, RL, 44, 6, 6, 62, 0);  // long forward lunge
        AbominationAnim.leg(lunge, LL, -16, 8, 6, 20, 0);
        var clamp = copy(lunge);                           // jaws clamp shut
        clamp[12] = 0.22f; clamp[8] = -14;
        AbominationAnim.arm(clamp, RA, 70, 40, 10, 72);
        AbominationAnim.arm(clamp, LA, 70, 40, 10, 72);
        var bared = copy(clamp);                           // rears back, jaws open
        bared[5] = -14; bared[2] = 8; bared[8] = 26; bared[12] = 0.85f;
        AbominationAnim.arm(bared, RA, 92, 10, 24, 20);
        AbominationAnim.arm(bared, LA, 92, 10, 24, 20);
        // Over 34 ticks lunge is reached at 6.12, clamp holds from 8.16 to 25.84, bared holds from
        // 27.88 to 30.6, and ready returns at 34.
        var m = AbominationAnim.track(age / 34f, new float[]{0, .18f, .24f, .76f, .82f, .9f, 1},
                ready, lunge, clamp, clamp, bared, bared, ready);
        // shake while the bite holds
        float b = (age >= 10 && age < 26) ? class_3532.method_15374((age - 10) * 3.1415927F / 4f) : 0;
        // b is nonzero only for age in [10, 26), and its call receives (age - 10) π/4, π/2 at age
        // 12. These adds apply to track's result rather than to a key frame, so the shake follows
        // its own window, which lies inside the clamp hold except for its last 0.16 ticks.
        m[9] += 26 * b;
        m[6] += 14 * b;
        m[10] += 10 * b;
        m[3] += 5 * b;
        return m;
    }

    // ---- flail-axe ---------------------------------------------------------------------------
    /** Ready pose with the axe carried forward. */
    public static float[] flailHold(float walk) {
        var p = stance(walk);
        p[13] = 0.7f;
        AbominationAnim.arm(p, RA, 26, 0, 58, 28);
        // Index 7 here is the value flailSwing and flailThrow return to: the chop sets it to 0,
        // the sweep to 6 then -8.
        p[7] = -5;
        return p;
    }
    /** Reaches down to grab the haft. */
    public static float[] flailGrab(float age, float walk) {
        var amble = stance(walk);
        var a = copy(amble);
        a[2] = 34; a[5] = 18; a[12] = 0.5f;
        AbominationAnim.arm(a, RA, 58, 0, 14, 8);    // reach down to the axe
        crouched(a, 40);                             // deep grab stance
        // The array only groups the frames; track receives them as separate arguments. Over 10
        // ticks a is reached at age 5 and the hold pose at 10.
        var s = new float[][]{amble, a, flailHold(walk)};
        return AbominationAnim.track(age / 10f, new float[]{0, .5f, 1}, s[0], s[1], s[2]);
    }
    /** Overhead chop for {@code t == 0}, otherwise a sideways sweep. */
    public static float[] flailSwing(int t, float age, float walk) {
        var hold = flailHold(walk);
        // Only t == 0 takes the chop; any other t, negatives included, takes the sideways sweep.
        if (t == 0) {
            var a = copy(hold);                      // raise the axe overhead
            a[2] = 2; a[5] = -18; a[8] = 18; a[12] = 0.9f; a[13] = 1f; a[7] = 0;
            AbominationAnim.arm(a, RA, 172, 0, 12, 34);  // arm near straight up
            AbominationAnim.arm(a, LA, 40, 10, 30, 70);
            var b = copy(a);                         // whip it down and forward
            b[2] = 34; b[5] = 30; b[8] = -10; b[13] = 0.2f;
            AbominationAnim.arm(b, RA, 34, 0, 8, 4);
            crouched(b, 44);                         // sink the body into the strike
            // Over 16 ticks a is reached at age 6.08 and held to 8, b lands at 9.92, and hold
            // returns at 16.
            return AbominationAnim.track(age / 16f, new float[]{0, .38f, .5f, .62f, 1}, hold, a, a, b, hold);
        }
        // This local frame is named bite; it is unrelated to the bite method.
        var bite = copy(hold);                       // wind-up: twist away, arm back
        bite[3] = -26; bite[6] = -48; bite[2] = 18; bite[12] = 0.6f; bite[7] = 6;
        AbominationAnim.arm(bite, RA, 86, -40, 70, 14);
        var hook = copy(bite);                       // sweep across to the other side
        hook[3] = 34; hook[6] = 62; hook[12] = 1; hook[7] = -8;
        AbominationAnim.arm(hook, RA, 88, 64, 64, 8);
        // Sweep keys: the wind-up at age 4.96, hook at 8.96, hold at 16.
        return AbominationAnim.track(age / 16f, new float[]{0, .31f, .56f, 1}, hold, bite, hook, hold);
    }
    /** Winds the axe back and hurls it forward. */
    public static float[] flailThrow(float age, float walk) {
        var hold = flailHold(walk);
        var wind = copy(hold);                           // wind back
        wind[6] = -40; wind[3] = -20; wind[5] = -8; wind[12] = 0.7f;
        AbominationAnim.arm(wind, RA, 150, -20, 30, 40);
        var throwP = copy(wind);                         // snap throw
        throwP[6] = 40; throwP[3] = 24; throwP[5] = 24; throwP[2] = 26; throwP[12] = 1;
        AbominationAnim.arm(throwP, RA, 100, 20, 10, 0);
        // The last frame is stance(walk), not hold, so the move ends without flailHold's edits.
        // throwP holds from age 5.6 to 10.5 over 14 ticks.
        return AbominationAnim.track(age / 14f, new float[]{0, .3f, .4f, .75f, 1},
                hold, wind, throwP, throwP, stance(walk));
    }

    /** Uppercut launch, a held pose in the air, then the landing. */
    public static float[] sky(float tick, float walk, float airW) {
        // tick selects one of three phases: below 14 the uppercut, 14 to below 30 the airborne
        // pose, and 30 and above the landing.
        if (tick < 14) {
            // With tick below 14 the uppercut argument stays below 0.8; at tick 7 it is 0.4.
            var r = AbominationAnim.mirror(AbominationAnim.uppercut(Math.min(1f, tick / 14f * 0.8f), walk));
            // For ticks 10 to 14, exclusive, the uppercut frame is blended toward the tuck target
            // with weight smooth((tick - 10) / 4), whose argument is 0.5 at tick 12.
            if (tick > 10) { var stance = stance(walk);        // tucks up after the uppercut
                var target = copy(stance); target[2] = 30; target[5] = 14; target[8] = 24;
                target[12] = 0.4f;
                AbominationAnim.leg(target, RL, 62, 8, 8, 112, 0);
                AbominationAnim.leg(target, LL, 62, 8, 8, 112, 0);
                AbominationAnim.arm(target, RA, -40, 0, 16, 24);
                AbominationAnim.arm(target, LA, -40, 0, 16, 24);
                r = AbominationAnim.lerp(r, target, AbominationAnim.smooth((tick - 10) / 4f)); }
            return r;
        }
        // Airborne: arms raised.
        if (tick < 30) {
            // airW is used only in this phase; the landing builds from air(0).
            var f = AbominationAnim.air(airW);
            f[8] = 30; f[12] = 0.6f;
            AbominationAnim.arm(f, RA, 150, 0, 16, 40);
            AbominationAnim.arm(f, LA, 150, 0, 16, 40);
            return f;
        }
        // Landing: arms overhead, then planted in a squat.
        var airF = AbominationAnim.air(0);
        airF[5] = -20; airF[8] = 10; airF[12] = 1;
        AbominationAnim.arm(airF, RA, 178, 4, 6, 30);
        AbominationAnim.arm(airF, LA, 178, 4, 6, 30);
        var plant = copy(airF);                   // squat on landing
        plant[5] = 40; plant[2] = 20; plant[8] = -20;
        AbominationAnim.arm(plant, RA, 40, 14, 4, 0);
        AbominationAnim.arm(plant, LA, 40, 14, 4, 0);
        AbominationAnim.leg(plant, RL, 40, 6, 10, 70, 10);
        AbominationAnim.leg(plant, LL, 30, 6, 10, 60, 10);
        // (tick - 30) / 10 is 0 at tick 30 and 1 at tick 40. airF holds until 32.5, and plant is
        // reached at 35 and held.
        return AbominationAnim.track((tick - 30) / 10f, new float[]{0, .25f, .5f, 1},
                airF, airF, plant, plant);
    }

    // ---- earth · pounce ---------------------------------------------------------------------
    /** Heavy leap land: a hard squat-and-rise scaled by {@code str}. */
    public static float[] heavyLand(float age, float walk, float str) {
        var land = AbominationAnim.land();
        // The weight is smooth(age / 2) times 1 - smooth((age - 6) / 10) times str capped at 1.2,
        // so str 2 and str 5 give the same pose.
        float w = AbominationAnim.smooth(age / 2f) * (1 - AbominationAnim.smooth((age - 6) / 10f)) * Math.min(1.2f, str);
        return AbominationAnim.lerp(stance(walk), land, w);
    }

    /** Crouch + launch coil. */
    public static float[] pounceCrouch(float age, float walk) {
        var crouch = stance(walk);
        crouch[2] = 40; crouch[5] = 20; crouch[8] = 30; crouch[12] = 0.5f;
        AbominationAnim.leg(crouch, RL, 70, 8, 10, 120, 0);
        AbominationAnim.leg(crouch, LL, 70, 8, 10, 120, 0);
        AbominationAnim.arm(crouch, RA, 30, 10, 30, 60);
        AbominationAnim.arm(crouch, LA, 30, 10, 30, 60);
        // crouch is itself built from stance(walk), and a second stance(walk) is the other end of
        // the blend; the weight's argument is 0.5 at age 3.
        return AbominationAnim.lerp(stance(walk), crouch, AbominationAnim.smooth(age / 6f));
    }

    /** Midair attack pose. */
    public static float[] pounceAir(float airW) {
        var a = AbominationAnim.air(0.2f);
        a[2] = 40; a[5] = 20; a[8] = 30; a[12] = 1;
        AbominationAnim.arm(a, RA, 140, 20, 30, 50);
        AbominationAnim.arm(a, LA, 140, 20, 30, 50);
        AbominationAnim.leg(a, RL, 60, 6, 12, 90, 10);
        AbominationAnim.leg(a, LL, 40, 6, 12, 70, 10);
        return a;
    }

    // ---- riding -----------------------------------------------------------------------------
    /** Seated strike: {@code side} 0 strikes with the right arm, otherwise with the left. */
    public static float[] ride(int side, float age, float walk) {
        // pose() takes no walk phase, so walk enters these frames only through index 12 via
        // wave(walk, 9).
        var base = AbominationAnim.pose();
        base[2] = 40; base[5] = 26; base[8] = -6; base[12] = 0.5f + 0.2f * wave(walk, 9);
        base[15] = 0;
        AbominationAnim.leg(base, RL, 96, 10, 26, 120, 10);
        AbominationAnim.leg(base, LL, 96, 10, 26, 120, 10);
        // side 0 strikes with RA and braces with LA; any other side value, negatives included,
        // swaps them.
        int striking = side == 0 ? RA : LA;
        AbominationAnim.arm(base, side == 0 ? LA : RA, 64, 30, 18, 70);   // the other arm holds on
        var raise = copy(base);                          // striking arm raised high
        AbominationAnim.arm(raise, striking, 168, 10, 16, 60);
        raise[5] = 4; raise[12] = 0.9f;
        // Sets RS (13) for side 0 and LS (14) otherwise, in the raise frame only.
        raise[side == 0 ? RS : LS] = 1;
        var strike = copy(base);                         // brought down, leaning in
        AbominationAnim.arm(strike, striking, 40, 16, 6, 0);
        strike[5] = 40; strike[2] = 46;
        // rest pose for the striking arm, set after the other frames were copied
        AbominationAnim.arm(base, striking, 120, 14, 20, 70);
        // base is both the first and last key, so the strike starts and ends on the rest arm; over
        // 12 ticks raise comes at 4.2 and strike at 6.6.
        return AbominationAnim.track(age / 12f, new float[]{0, .35f, .55f, 1}, base, raise, strike, base);
    }

    /** Leaping off: from the air back into stance. */
    public static float[] pounceOff(float age, float walk) {
        var air = AbominationAnim.air(0.4f);
        air[5] = -10; air[12] = 0.4f;
        // The weight's argument is 0 at age 6 and 1 at age 12, and negative before age 6.
        return AbominationAnim.lerp(air, stance(walk), AbominationAnim.smooth((age - 6) / 6f));
    }

    /** Grip hold; {@code clenched} holds the full grip, otherwise it eases in over 6 ticks. */
    public static float[] grip(float age, float walk, boolean clenched, boolean raised) {
        var ready = stance(walk);
        var engaged = copy(ready);                        // grip engaged, right arm forward
        engaged[2] = 10; engaged[5] = -4; engaged[3] = 14; engaged[6] = 18;
        engaged[8] = 4; engaged[12] = 0.35f + 0.15f * wave(walk, 5);
        engaged[13] = 0.8f;
        // raised uses 118 instead of 96 as the first arm value.
        AbominationAnim.arm(engaged, RA, raised ? 118f : 96f, 6, 10, 10);
        AbominationAnim.arm(engaged, LA, 30, 10, 26, 70);
        float sway = wave(walk, 2.6f) * 1.6f;             // slight tremble in the held arm
        // sway is added straight into the entry at RA and, at half strength, into index 7 after
        // arm has set them, with a period of 2.6 walk units.
        engaged[RA] += sway;
        engaged[7] += sway * 0.5f;
        // When not clenched, the frames go from ready to engaged over 6 ticks, halfway at age 3;
        // when clenched, engaged is returned at once and age is not read.
        if (!clenched) return AbominationAnim.track(age / 6f, new float[]{0, 1}, ready, engaged);
        return engaged;
    }
    /** Grip release — arm drops, back to stance. */
    public static float[] gripEnd(float age, float walk) {
        // grip reads no age when clenched is true, so this starting frame is the full raised grip
        // whatever age is passed.
        float[] engaged = grip(10, walk, true, true);
        var released = copy(engaged);
        released[5] = 24; released[2] = 24; released[12] = 0.8f;
        AbominationAnim.arm(released, RA, 92, 0, 6, 0);
        // Over 12 ticks released is reached at age 3 and held to 6, then stance at 12.
        return AbominationAnim.track(age / 12f, new float[]{0, .25f, .5f, 1},
                engaged, released, released, stance(walk));
    }

    /** Rears back with both arms raised, shuddering briefly. */
    public static float[] scales(float age, float walk) {
        var ready = stance(walk);
        var haul = copy(ready);                            // rear back
        haul[2] = 4; haul[5] = -16; haul[3] = 0; haul[6] = 0; haul[14] = haul[13] = 1f;
        haul[8] = 20; haul[12] = 0.9f;
        AbominationAnim.arm(haul, RA, 40, -16, 52, 112);
        AbominationAnim.arm(haul, LA, 40, -16, 52, 112);
        AbominationAnim.leg(haul, RL, 10, 10, 12, 28, 0);
        AbominationAnim.leg(haul, LL, 10, 10, 12, 28, 0);
        // Over 22 ticks haul is reached at 6.6 and held until 15.4.
        float[] cow = AbominationAnim.track(age / 22f, new float[]{0, .3f, .7f, 1},
                ready, haul, haul, ready);
        // The two smooth arguments cross 0..1 over ages 4 to 7 and 14 to 18, both inside the haul
        // hold.
        float shudder = AbominationAnim.smooth((age - 4) / 3f)
                * (1 - AbominationAnim.smooth((age - 14) / 4f));
        // The entries at RA and LA get opposite signs and different walk rates (3.1 and 2.7); the
        // adds apply to track's result, not to haul.
        cow[RA] += class_3532.method_15374(walk * 3.1f) * 2.4f * shudder;
        cow[LA] -= class_3532.method_15374(walk * 2.7f) * 2.4f * shudder;
        cow[7] += class_3532.method_15374(walk * 2.3f) * 1.2f * shudder;
        return cow;
    }

    /** Stasis lock: a low, held crouch with a slow drift that fades out. */
    public static float[] stasis(float age, float walk) {
        var locked = AbominationAnim.pose();
        locked[2] = 58; locked[5] = 30; locked[8] = -34; locked[12] = 0; locked[15] = 0;
        locked[11] = 0.2f;
        AbominationAnim.arm(locked, RA, 70, 40, 6, 120);
        AbominationAnim.arm(locked, LA, 70, 40, 6, 120);
        AbominationAnim.leg(locked, RL, 78, 10, 6, 135, 0);
        AbominationAnim.leg(locked, LL, 78, 10, 6, 135, 0);
        // drift has a long period of 80 walk units, is scaled by 1 - smooth(age / 30), and is
        // added to index 5 before the blend, so the lerp weight scales it as well.
        float drift = wave(walk, 80) * (1 - AbominationAnim.smooth(age / 30f));
        locked[5] += drift;
        // The weight's argument is 0.5 at age 5 and 1 at age 10; wake calls this with age 60,
        // where the two arguments are 6 and 2.
        return AbominationAnim.lerp(stance(walk), locked, AbominationAnim.smooth(age / 10f));
    }

    /** Eases out of the transform crouch back into stance. */
    public static float[] revert(float age, float walk) { var r = transform(0, walk);   // held-still frame
        // transform returns its crouch frame for any age below 84, so age 0 yields that held pose;
        // index 12 is then replaced with a period-10 wave instead of transform's period-7 value.
        r[12] = 0.6f + 0.3f * wave(walk, 10);                  // breathing returns
        // The blend weight uses smooth(age / 12), argument 1 at age 12.
        return AbominationAnim.lerp(stance(walk), r, AbominationAnim.smooth(age / 12f)); }

    /** Grab, hoist and throw to the side. */
    public static float[] toxic(float age, float walk) {
        var ready = stance(walk);
        var haul = copy(ready);                            // grab with both arms
        haul[2] = 10; haul[5] = 6; haul[8] = -18; haul[3] = 0; haul[6] = 10; haul[12] = 0.2f;
        AbominationAnim.arm(haul, LA, 84, 44, 6, 96);
        AbominationAnim.arm(haul, RA, 70, 50, 10, 110);
        var yank = copy(haul);                             // hoist
        yank[12] = 0.8f; yank[8] = 4;
        AbominationAnim.arm(yank, RA, 84, 20, 20, 60);
        var crack = copy(yank);                            // body pulls back
        // Index 6 goes to -20 here, -50 in spit and 46 in settle, so its widest change falls
        // between spit and settle.
        crack[8] = -10; crack[12] = 0.4f; crack[6] = -20;
        AbominationAnim.arm(crack, LA, 70, 30, 20, 80);
        AbominationAnim.arm(crack, RA, 110, 50, 20, 100);
        var spit = copy(crack);                            // wind up the throw
        spit[6] = -50; spit[3] = -20; spit[5] = -6;
        AbominationAnim.arm(spit, RA, 140, -30, 50, 30);
        var settle = copy(spit);                           // follow-through
        settle[6] = 46; settle[3] = 20; settle[5] = 22; settle[2] = 24; settle[12] = 1;
        AbominationAnim.arm(settle, RA, 92, 40, 16, 0);
        // Over 36 ticks the keys fall at haul 5.04, yank 9.36, crack 14.4 and spit 19.08. settle
        // comes at 21.96 and holds to 28.08, and ready returns at 36.
        return AbominationAnim.track(age / 36f,
                new float[]{0, .14f, .26f, .4f, .53f, .61f, .78f, 1},
                ready, haul, yank, crack, spit, settle, settle, ready);
    }

    /** Exhausted, heaving slump. */
    public static float[] tired(float age, float walk) {
        // wob and the index-12 term use the same wave(walk, 22), so index 8 and index 12 move in
        // step.
        float wob = wave(walk, 22) * 4;                 // heaving breath
        var slump = AbominationAnim.pose();
        slump[2] = 30; slump[5] = 18; slump[8] = -16 + wob; slump[12] = 0.5f + 0.3f * wave(walk, 22);
        slump[15] = 0.6f;
        AbominationAnim.arm(slump, RA, 52, 10, 12, 50);
        AbominationAnim.arm(slump, LA, 52, 10, 12, 50);
        AbominationAnim.leg(slump, RL, 50, 8, 8, 90, 0);
        AbominationAnim.leg(slump, LL, 30, 8, 8, 60, 0);
        // max(0, ...) drops negative wave values, so indices 13 and 14 never fall below 0.3.
        slump[13] = slump[14] = 0.3f + 0.4f * Math.max(0, wave(walk, 22));
        // The blend weight's argument reaches 1 at age 8.
        return AbominationAnim.lerp(stance(walk), slump, AbominationAnim.smooth(age / 8f));
    }

    /** Tackle: from the air, drive down into a deep crouch, then recover. */
    public static float[] tackle(float age, float walk) {
        var drive = stance(walk);
        drive[2] = 46; drive[5] = 26; drive[12] = 1;
        AbominationAnim.arm(drive, RA, 100, 30, 16, 20);
        AbominationAnim.arm(drive, LA, 100, 30, 16, 20);
        crouched(drive, 50);
        // The first frame comes from pounceAir. Over 22 ticks drive is reached at 4.4 and held
        // until 13.2, and stance returns at 22.
        return AbominationAnim.track(age / 22f, new float[]{0, .2f, .6f, 1},
                pounceAir(walk), drive, drive, stance(walk));
    }

    /** Wakes from the stasis crouch into stance. */
    public static float[] wake(float age, float walk) {
        var crouch = stance(walk);                  // rear up, arms raised
        crouch[2] = 2; crouch[5] = -16; crouch[8] = 24; crouch[12] = 1; crouch[14] = crouch[13] = 1f;
        AbominationAnim.arm(crouch, RA, 40, -10, 70, 50);
        AbominationAnim.arm(crouch, LA, 40, -10, 70, 50);
        // birth is the same array as crouch, not a copy, so the second and third frames are one
        // object and an edit to either changes both.
        var birth = crouch;
        var stand = stance(walk);                  // last beat: back in stance
        // Over 16 ticks crouch is reached at age 4 and held to 9.6, and stance arrives at 16.
        return AbominationAnim.track(age / 16f, new float[]{0, .25f, .6f, 1}, stasis(60, walk), crouch, birth, stand);
    }

    /** Held, shuddering crouch until tick 84, then stands and roars. */
    public static float[] transform(float age, float walk) {
        var a = AbominationAnim.pose();                          // deep crouch
        float wob = wave(walk, 7);
        // wob scales index 8 by 4 and adds to index 12 only when positive, so index 12 stays at or
        // above 0.3.
        a[2] = 52; a[5] = 34; a[8] = -24 + wob * 4; a[12] = 0.3f + 0.3f * Math.max(0, wob);
        a[15] = 0.2f; a[11] = 0.3f;
        AbominationAnim.arm(a, RA, 62, 20, 18, 30); AbominationAnim.arm(a, LA, 62, 20, 18, 30);
        AbominationAnim.leg(a, RL, 82, 10, 10, 130, 0); AbominationAnim.leg(a, LL, 82, 10, 10, 130, 0);
        // Index 7 uses its own rate of 1.9 on walk rather than a wave period.
        a[7] = class_3532.method_15374(walk * 1.9f) * 3;
        a[13] = a[14] = 0.4f + 0.3f * Math.max(0, wob);
        // Below age 84 only this crouch is returned; revert relies on this by passing age 0.
        if (age < 84) return a;                                  // held until it breaks
        var stand = stance(walk); stand[8] = 12; stand[12] = 0.5f;   // upright, woozy
        // The roar argument (age - 90) / 26 + 0.14 goes to class_3532.method_15363 with bounds 0
        // and 1. It is about -0.09 at age 84, crosses 0 at about 86.36 and is about 0.91 at age
        // 110.
        var roar = AbominationAnim.roar(class_3532.method_15363((age - 90f) / 26f + 0.14f, 0f, 1f), walk);
        // (age - 84) / 26 reaches stand at age 90.5, then roar at 93.1, held to 110.
        return AbominationAnim.track((age - 84) / 26f, new float[]{0, .25f, .35f, 1},
                a, stand, roar, roar);
    }

    /** Roar with a brief early shake. */
    public static float[] pure(float age, float walk) {
        // age / 42 goes with bounds 0 and 1 to class_3532.method_15363; at age 21 it is 0.5.
        var release = AbominationAnim.roar(class_3532.method_15363(age / 42f, 0f, 1f), walk);
        // The two smooth arguments cross 0..1 over ages 2 to 6 and 12 to 16. The shake at indices
        // 7 and 9 and the offsets of 18 and 20 at indices 2 and 5 are all scaled by fight.
        float fight = AbominationAnim.smooth((age - 2) / 4f)
                * (1 - AbominationAnim.smooth((age - 12) / 4f));
        release[7] += class_3532.method_15374(walk * 4.1f) * 4 * fight;
        release[9] += class_3532.method_15374(walk * 3.3f) * 6 * fight;
        release[2] += 18 * fight;
        release[5] += 20 * fight;
        return release;
    }

    /**
     * Only static members exist, so the private constructor keeps instances from being made.
     */
    private AbomPoses() {}
}

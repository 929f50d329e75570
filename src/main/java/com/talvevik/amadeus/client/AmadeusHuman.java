/*
 * Poses a player's model on the client for a dodge and for numbered moves, and draws a four-box
 * gear on one arm, with no posing for players where Amadeus.hulk is true. rotate turns and drops
 * the whole render stack, while pose sets part angles; both ask AmadeusClient.action for the
 * current move id and read its age from the shared AGE slot. Each motion is a weight built from
 * smoothstep and bell windows over that age, and set blends parts toward targets by it, so weight
 * 0 leaves a part alone and 1 snaps it. After any part change, copy mirrors the edited parts onto
 * their paired parts. Setup adds a Gauntlet layer to every skin renderer.
 */
package com.talvevik.amadeus.client;

import com.talvevik.ClientMoveClock;
import com.talvevik.amadeus.Amadeus;
import com.talvevik.amadeus.AmadeusMoves;

public final class AmadeusHuman {

    /**
     * One-slot holder handed to AmadeusClient.action; rotate and pose read the move's age from
     * AGE[0] right after their own call, so neither relies on a value left by the other.
     */
    static final float[] AGE = new float[1];
    /**
     * Texture used by every gear box, in both method_4199 and firstPerson.
     */
    static final net.minecraft.class_2960 GEAR = new net.minecraft.class_2960("talvevik", "textures/hulk_gear.png");

    /**
     * Smoothstep of t across [a, b], clamped to 0..1 outside it. The 0.001 floor keeps a == b or b
     * < a from dividing by zero. For example, smoothstep(0.75, 0, 3) gives k = 0.25 and 0.0625 * 2.5 =
     * 0.15625.
     */
    static float smoothstep(float t, float a, float b) {
        // The clamp makes t below a give 0 and t above b give 1, so callers can multiply a rising
        // window by one minus a falling window and still get a weight in 0..1.
        float k = net.minecraft.class_3532.method_15363((t - a) / Math.max(0.001f, b - a), 0f, 1f);
        return k * k * (3f - 2f * k);
    }

    /**
     * Blends each of the part's three angles from its current value toward the target by s, so s =
     * 0 leaves the part unchanged and s = 1 sets it exactly. Because the current value is the
     * start, two calls on the same part stack. For example, a current pitch of -0.2, a target of
     * -1.2 and s = 0.5 give -0.7.
     */
    static void set(net.minecraft.class_630 part, float s, float pitch, float yaw, float roll) {
        part.field_3654 = net.minecraft.class_3532.method_16439(s, part.field_3654, pitch);
        part.field_3675 = net.minecraft.class_3532.method_16439(s, part.field_3675, yaw);
        part.field_3674 = net.minecraft.class_3532.method_16439(s, part.field_3674, roll);
    }

    /**
     * Linear blend with t not clamped. Callers keep t in 0..1 by feeding it smoothstep or bell.
     */
    static float L(float t, float a, float b) { return a + (b - a) * t; }

    /**
     * Rises from 0 at a to 1 at peak, then falls back to 0 at b. For example, bell(9, 8, 9.5, 14)
     * = smoothstep over 8..9.5 with k = 0.667, which gives about 0.74.
     */
    static float bell(float t, float a, float peak, float b) {
        if (t < peak) {
            return smoothstep(t, a, peak);
        }
        return 1f - smoothstep(t, peak, b);
    }

    // Smoothly blends between the two keyframe poses surrounding t.
    static float[] key(float t, float[] ticks, float[][] poses) {
        // Before the first tick or after the last, the matching row itself is returned rather than
        // a copy. A caller that edits the result, as cases 17 and 27 of genius do, therefore
        // changes its own table; those tables are rebuilt on every call, so nothing carries over.
        if (t <= ticks[0]) {
            return poses[0];
        }
        for (int i = 1; i < ticks.length; i++) {
            if (t <= ticks[i]) {
                // Example: with ticks {0, 4, 15} and t = 2, the loop stops at i = 1, s =
                // smoothstep(2, 0, 4) = 0.5, and every value lands halfway between rows 0 and 1.
                // Between two equal rows, such as ticks 4 and 15 in case 17, the pose holds still.
                float s = smoothstep(t, ticks[i - 1], ticks[i]);
                float[] out = new float[poses[i].length];
                for (int j = 0; j < out.length; j++) {
                    out[j] = L(s, poses[i - 1][j], poses[i][j]);
                }
                return out;
            }
        }
        return poses[poses.length - 1];
    }

    // pose: right pitch/yaw/roll, left pitch/yaw/roll, then how much of the look pitch each arm follows.
    static void arms(net.minecraft.class_572<?> model, float alpha, float[] pose, float facing) {
        set(model.field_3401, alpha, pose[0] + facing * pose[6], pose[1], pose[2]);
        set(model.field_27433, alpha, pose[3] + facing * pose[7], pose[4], pose[5]);
    }

    /**
     * Returns a signed weight for the dodge lean. It is 0 when the player has no client state or
     * when the time since st.dodgeAt falls outside 0..9. Otherwise it is a bell that peaks at 1
     * two ticks in, positive when st.dodgeSide is 1 and negative for any other side. For example,
     * 1 tick in gives smoothstep(1, 0, 2) = 0.5, and exactly 2 ticks in gives 1.
     */
    static float dodge(net.minecraft.class_1657 player, float partial) {
        AmadeusClient.State st = AmadeusClient.state(player.method_5628());
        if (st == null) {
            return 0f;
        }
        // partial is added to the tick difference so the weight changes between whole ticks
        // instead of stepping once per tick.
        float t = ClientMoveClock.local() - st.dodgeAt + partial;
        // A negative t, when dodgeAt is ahead of the local clock, gives no lean, and so does
        // anything past the bell's end.
        if (t < 0f || t > 9f) {
            return 0f;
        }
        return bell(t, 0f, 2f, 9f) * (st.dodgeSide == 1 ? 1 : -1);
    }

    /**
     * Applies whole-body turns and a drop to the given matrix stack for a dodge and for move ids
     * 18, 20, 21, 22, 24, 27, 28 and 29; id 0 and other ids add nothing beyond the dodge. Nothing
     * is applied when Amadeus.hulk is true or Amadeus.active is false. The dodge turns go on
     * first, so move turns compose on top of them.
     */
    public static void rotate(net.minecraft.class_1657 player, net.minecraft.class_4587 stack, float partial) {
        if (Amadeus.hulk(player) || !Amadeus.active(player)) {
            return;
        }
        float dodge = dodge(player, partial);
        if (dodge != 0f) {
            // At full weight the body turns 26 degrees about field_40718 toward the dodge side. It
            // also turns 8 degrees about field_40714, which uses the absolute weight so it is the
            // same for both sides.
            stack.method_22907(net.minecraft.class_7833.field_40718.rotationDegrees(26f * dodge));
            stack.method_22907(net.minecraft.class_7833.field_40714.rotationDegrees(-8f * Math.abs(dodge)));
        }
        int move = AmadeusClient.action(player, partial, AGE);
        if (move == 0) {
            return;
        }
        float age = AGE[0];
        int length = AmadeusMoves.LENGTH[move];
        // fade rises over the first 3 units of age and falls from length - 2 to length + 5. With a
        // length of 20, age 1.5 gives 0.5 × 1 = 0.5 and age 25 gives 0. In rotate only cases 22
        // and 29 scale by it.
        float fade = smoothstep(age, 0f, 3f) * (1f - smoothstep(age, length - 2, length + 5));
        // time comes from field_6012 plus partial rather than from age, so the sine wobbles below
        // do not restart at age 0.
        float time = player.field_6012 + partial;
        switch (move) {
            case 18 -> {
                // plant holds a small dip from age 2 to 14 and hands off to drift, which rises
                // over 14..17 and fades over 28..36. At age 15 plant is 0.5 and drift about 0.26,
                // so the stack drops by 0.06 + 0.13 = 0.19 and turns about -9.7 degrees about
                // field_40714.
                float plant = smoothstep(age, 2f, 14f) * (1f - smoothstep(age, 14f, 16f));
                float drift = smoothstep(age, 14f, 17f) * (1f - smoothstep(age, 28f, 36f));
                stack.method_46416(0f, -0.12f * plant - 0.5f * drift, 0f);
                stack.method_22907(net.minecraft.class_7833.field_40714.rotationDegrees(-(6f * plant + 26f * drift)));
                stack.method_22907(net.minecraft.class_7833.field_40718.rotationDegrees(
                    net.minecraft.class_3532.method_15374(time * 3.3f) * 1.4f * plant));
            }
            case 20 -> {
                // A bell over 8..14 that peaks at 9.5 weights both a sine shake about field_40718
                // and a 4 degree turn about field_40714.
                float phase = bell(age, 8f, 9.5f, 14f);
                stack.method_22907(net.minecraft.class_7833.field_40718.rotationDegrees(
                    net.minecraft.class_3532.method_15374(time * 5.1f) * 2.5f * phase));
                stack.method_22907(net.minecraft.class_7833.field_40714.rotationDegrees(4f * phase));
            }
            case 21 -> {
                float brace = bell(age, 4f, 9f, 16f);
                stack.method_22907(net.minecraft.class_7833.field_40714.rotationDegrees(-10f * brace));
            }
            case 22 -> {
                // wind and swing overlap between ages 10.5 and 12.5, so the turn about field_40716
                // passes from +28 toward -24 degrees without a jump. fade keeps it at zero at the
                // move's start and end.
                float wind = smoothstep(age, 8f, 10.5f) * (1f - smoothstep(age, 10.5f, 12.5f));
                float swing = smoothstep(age, 10.5f, 13f) * (1f - smoothstep(age, 18f, 30f));
                stack.method_22907(net.minecraft.class_7833.field_40716.rotationDegrees(
                    fade * (28f * wind - 24f * swing)));
                stack.method_22907(net.minecraft.class_7833.field_40714.rotationDegrees(-8f * swing));
            }
            case 24 -> {
                float launch = bell(age, 18f, 21f, 30f);
                stack.method_22907(net.minecraft.class_7833.field_40714.rotationDegrees(-6f * launch));
            }
            case 27 -> {
                float hang = bell(age, 24f, 28f, 38f);
                stack.method_22907(net.minecraft.class_7833.field_40716.rotationDegrees(-14f * hang));
            }
            case 28 -> {
                // inhale builds over 4..10 and holds until 52..60. It carries a steady 9 degree
                // turn plus two small sine wobbles on different axes at different rates.
                float inhale = smoothstep(age, 4f, 10f) * (1f - smoothstep(age, 52f, 60f));
                stack.method_22907(net.minecraft.class_7833.field_40714.rotationDegrees(
                    9f * inhale + net.minecraft.class_3532.method_15374(time * 2.6f) * 1.2f * inhale));
                stack.method_22907(net.minecraft.class_7833.field_40718.rotationDegrees(
                    net.minecraft.class_3532.method_15374(time * 3.7f) * 1.5f * inhale));
            }
            case 29 -> {
                // set covers ages 0..16 and planted covers 40..84. The turn about field_40714
                // therefore rises to 6 degrees, is back at 0 between ages 16 and 40, then rises to
                // 10.
                float set = smoothstep(age, 0f, 8f) * (1f - smoothstep(age, 10f, 16f));
                float planted = smoothstep(age, 40f, 46f) * (1f - smoothstep(age, 70f, 84f));
                stack.method_22907(net.minecraft.class_7833.field_40714.rotationDegrees(fade * (6f * set + 10f * planted)));
            }
            default -> {
            }
        }
    }

    /**
     * Sets part angles on the model for the dodge and for the current move, skipping non-players
     * and players where Amadeus.hulk is true. Moves 17 to 29 go to genius, 1 to 11 and 43 are
     * handled here, and any other id changes nothing beyond the dodge pose. Parts blend from
     * whatever angles they hold on entry, and copy runs after every branch that changed them.
     */
    public static void pose(net.minecraft.class_572<?> model, net.minecraft.class_1309 mob, float partial) {
        if (!(mob instanceof net.minecraft.class_1657 player) || Amadeus.hulk(player)) {
            return;
        }
        float dodge = dodge(player, partial);
        // Unlike the move poses, the dodge pose also requires Amadeus.active. Its weight is the
        // absolute dodge. The side decides which arm gets the extra 0.4 roll and which of
        // field_3392 and field_3397 gets the -0.35 pitch.
        if (dodge != 0f && Amadeus.active(player)) {
            float roll = Math.abs(dodge);
            set(model.field_3401, roll, -0.40f, 0f, 0.9f + (dodge > 0f ? 0.4f : 0f));
            set(model.field_27433, roll, -0.40f, 0f, -0.9f - (dodge < 0f ? 0.4f : 0f));
            set(model.field_3392, roll, dodge > 0f ? -0.35f : 0.25f, 0f, 0.25f);
            set(model.field_3397, roll, dodge > 0f ? 0.25f : -0.35f, 0f, -0.25f);
            // copy runs here as well as after the move pose, since the returns below can skip the
            // later call.
            copy(model);
        }
        int move = AmadeusClient.action(player, partial, AGE);
        if (move == 0) {
            return;
        }
        float age = AGE[0];
        int length = AmadeusMoves.LENGTH[move];
        float fade = smoothstep(age, 0f, 3f) * (1f - smoothstep(age, length - 2, length + 5));
        // With fade at or below zero, every set below would leave the parts unchanged, so return
        // early. Any dodge pose has already been copied.
        if (fade <= 0f) {
            return;
        }
        // Captured before any part is changed, so arms that follow it use the pitch field_3398 had
        // on entry, even in cases that later set field_3398.
        float torso = model.field_3398.field_3654;
        float time = player.field_6012 + partial;
        if (move >= 17 && move <= 29) {
            genius(model, move, age, fade, torso, time);
            copy(model);
            return;
        }
        switch (move) {
            case 1 -> {
                // hover is a small sine bob on the field_3401 pitch that fades in from age 4 to 6.
                // That pitch also follows torso.
                float hover = net.minecraft.class_3532.method_15374(age * 1.4f) * 0.05f * smoothstep(age, 4f, 6f);
                set(model.field_3401, fade, -1.50f + torso + hover, -0.10f, 0f);
                set(model.field_27433, fade, -1.05f, 0.62f, 0.10f);
            }
            case 2 -> {
                // chain swaps both arms between ages 5 and 8 from one pose to another. The two
                // arms mirror each other in yaw and roll throughout.
                float chain = smoothstep(age, 5f, 8f);
                set(model.field_3401, fade, L(chain, -1.30f, -1.15f), L(chain, 0.72f, -0.20f), L(chain, 0f, 0.95f));
                set(model.field_27433, fade, L(chain, -1.30f, -1.15f), L(chain, -0.72f, 0.20f), L(chain, 0f, -0.95f));
            }
            case 3 -> {
                // chain moves both arms to a pitch of -0.35 with opposite rolls of ±0.90 between
                // ages 10 and 13.
                float chain = smoothstep(age, 10f, 13f);
                set(model.field_27433, fade, L(chain, -1.75f, -0.35f), L(chain, 0.45f, 0f), L(chain, 0f, -0.90f));
                set(model.field_3401, fade, L(chain, -1.25f, -0.35f), L(chain, -0.60f, 0f), L(chain, 0f, 0.90f));
            }
            case 4 -> {
                // flick is the strongest of four linear pulses that start at ages 4, 9, 14 and 19,
                // each falling from 1 to 0 over 4 units. At age 10, i = 1 gives local = 1 and
                // flick = 0.75. The 5 unit spacing leaves a 1 unit gap between pulses.
                float flick = 0f;
                for (int i = 0; i < 4; i++) {
                    float local = age - (4 + i * 5);
                    if (local >= 0f && local < 4f) {
                        flick = Math.max(flick, 1f - local / 4f);
                    }
                }
                set(model.field_3401, fade, -1.55f + torso + 0.42f * flick, -0.08f, 0f);
                set(model.field_27433, fade, -1.25f + torso, 0.55f, 0f);
            }
            case 5 -> {
                // chill is a slow sine sway of the field_3401 yaw, fading in from age 3 to 6.
                float chill = net.minecraft.class_3532.method_15374(age * 0.5f) * 0.5f * smoothstep(age, 3f, 6f);
                set(model.field_27433, fade, -1.95f, 0.95f, 0f);
                set(model.field_3401, fade, -1.30f, -0.35f + chill, 0f);
            }
            case 6 -> {
                // The blends are nested: charge lifts the pitch from -0.70 to -2.9 over ages 3..7,
                // then swing carries it to -0.30 over 9..15. At age 5, charge is 0.5 and swing is
                // 0, which gives -1.8.
                float charge = smoothstep(age, 3f, 7f);
                float swing = smoothstep(age, 9f, 15f);
                set(model.field_3401, fade, L(swing, L(charge, -0.70f, -2.9f), -0.30f), -0.10f, 0.10f);
                set(model.field_27433, fade, -0.50f, 0.20f, -0.10f);
            }
            case 7 -> {
                // jut moves the two arms' pitches by the same small sine in opposite directions.
                float jut = net.minecraft.class_3532.method_15374(age * 1.1f) * 0.03f;
                set(model.field_3401, fade, -1.30f + jut, -0.32f, 0f);
                set(model.field_27433, fade, -1.30f - jut, 0.32f, 0f);
            }
            case 8 -> {
                // field_3398 is weighted by fade times raise. Passing its own current yaw as the
                // target leaves that yaw unchanged, a pattern used throughout for field_3398.
                float raise = smoothstep(age, 0f, 8f);
                set(model.field_3401, fade, -0.50f * raise, 0f, 1.15f * raise);
                set(model.field_27433, fade, -0.50f * raise, 0f, -1.15f * raise);
                set(model.field_3398, fade * raise, -0.35f, model.field_3398.field_3675, 0f);
            }
            case 9 -> {
                float raise = smoothstep(age, 0f, 2f);
                set(model.field_3401, fade, -1.40f * raise, 0f, 1.45f * raise);
                set(model.field_27433, fade, -1.40f * raise, 0f, -1.45f * raise);
            }
            case 10 -> {
                float set = smoothstep(age, 0f, 5f);
                // launch is a fast sine scaled by set. It is added to one arm's pitch and
                // subtracted from the other's, and it is also added to the field_3398 pitch.
                float launch = net.minecraft.class_3532.method_15374(age * 3.1f) * 0.06f * set;
                set(model.field_3401, fade, -0.35f + launch, 0.15f, 0.32f * set);
                set(model.field_27433, fade, -0.35f - launch, -0.15f, -0.32f * set);
                set(model.field_3398, fade, 0.45f * set + launch, model.field_3398.field_3675, 0f);
                set(model.field_3392, fade, -0.25f * set, 0f, 0.12f * set);
                set(model.field_3397, fade, 0.20f * set, 0f, -0.12f * set);
            }
            case 11 -> {
                // rest rises over 0..6 and falls over 14..22. The field_3401 pitch, both yaws and
                // the field_27433 roll have fixed targets, so only fade governs those.
                float rest = smoothstep(age, 0f, 6f) * (1f - smoothstep(age, 14f, 22f));
                set(model.field_3401, fade, 0.15f, 0f, 0.10f * rest);
                set(model.field_27433, fade, -0.60f * rest, 0.30f, -0.05f);
                set(model.field_3398, fade, 0.50f * rest, model.field_3398.field_3675, 0f);
            }
            case 43 -> {
                // Every part uses fade times rise, so the pose eases in over ages 0..6 on top of
                // fade's own 0..3 rise. sway is a slow sine on the field_3401 pitch.
                float rise = smoothstep(age, 0f, 6f);
                float sway = net.minecraft.class_3532.method_15374(age * 0.45f) * 0.06f * rise;
                set(model.field_27433, fade * rise, -1.45f, 0.62f, 0.05f);
                set(model.field_3401, fade * rise, -1.05f + sway, -0.50f, -0.08f);
                set(model.field_3398, fade * rise, 0.42f, model.field_3398.field_3675, 0f);
            }
            default -> {
                // No part changed, so copy is skipped.
                return;
            }
        }
        copy(model);
    }

    /**
     * Copies the transform of field_3398 onto field_3394. For class_591 models it also copies each
     * of the four parts pose sets onto its paired part, so the paired parts match what was
     * written.
     */
    static void copy(net.minecraft.class_572<?> model) {
        model.field_3394.method_17138(model.field_3398);
        if (model instanceof net.minecraft.class_591 human) {
            human.field_3486.method_17138(model.field_3401);
            human.field_3484.method_17138(model.field_27433);
            human.field_3479.method_17138(model.field_3392);
            human.field_3482.method_17138(model.field_3397);
        }
    }

    /**
     * Poses for move ids 17 to 29. Cases 17, 21, 22, 24, 26, 27 and 29 feed a keyframe table
     * through key and arms, some adding a separately weighted tilt to field_3398. Cases 18, 19,
     * 20, 23, 25 and 28 set parts directly. torso is field_3398's pitch from before this move, and
     * time drives sine wobbles that run independently of age.
     */
    static void genius(net.minecraft.class_572<?> model, int move, float age, float fade, float torso, float time) {
        switch (move) {
            case 17 -> {
                // activate limits the pitch wobble and the field_3398 tilt to ages 3..17. The
                // table holds a raised pose from 4 to 15. It then swings the field_3401 yaw from
                // -0.50 to 0.65 with that pitch following torso, and returns by 30.
                float activate = smoothstep(age, 3f, 5f) * (1f - smoothstep(age, 15f, 17f));
                float[] pose = key(age,
                    new float[] {0f, 4f, 15f, 17.5f, 20f, 30f},
                    new float[][] {
                        {-0.2f, 0f, 0f, -0.2f, 0f, 0f, 0f, 0f},
                        {-1.20f, -0.50f, 0f, -1.15f, 0.55f, 0.05f, 0f, 0f},
                        {-1.20f, -0.50f, 0f, -1.15f, 0.55f, 0.05f, 0f, 0f},
                        {-1.45f, 0.10f, 0.10f, -1.10f, 0.50f, 0.05f, 1f, 0f},
                        {-1.50f, 0.65f, 0.28f, -1.00f, 0.45f, 0f, 1f, 0f},
                        {-0.20f, 0f, 0f, -0.20f, 0f, 0f, 0f, 0f}});
                pose[0] += net.minecraft.class_3532.method_15374(age * 2.6f) * 0.08f * activate;
                arms(model, fade, pose, torso);
                set(model.field_3398, fade * activate, 0.45f, model.field_3398.field_3675 * 0.5f, 0f);
            }
            case 18 -> {
                // base holds the first pose from 1 to 16, and drive takes over from 14. Since
                // drive is 0 before 14, each L returns its first value until then. hum is a small
                // sine on the field_3401 pitch that fades with base.
                float base = smoothstep(age, 1f, 6f) * (1f - smoothstep(age, 14f, 16f));
                float drive = smoothstep(age, 14f, 16.5f) * (1f - smoothstep(age, 28f, 36f));
                float hum = net.minecraft.class_3532.method_15374(time * 4.1f) * 0.05f * base;
                set(model.field_3401, fade, L(drive, 0.62f + hum, -0.15f), L(drive, 0.10f, 0f), L(drive, 0.30f, 0.05f));
                set(model.field_27433, fade, L(drive, -1.05f, 0.50f), L(drive, 0.30f, 0f), L(drive, 0f, -0.55f));
                set(model.field_3392, fade, L(drive, -0.05f, 0.55f), 0f, L(drive, 0.12f, 0.05f));
                set(model.field_3397, fade, L(drive, 0.05f, -1.15f), 0f, L(drive, -0.12f, -0.05f));
                set(model.field_3398, fade * drive, 0.55f, model.field_3398.field_3675, 0f);
            }
            case 19 -> {
                float chart = smoothstep(age, 0f, 6f);
                // chart lifts both arms to their aiming pose over 0..6. step adds a 0.38 pitch
                // kick to field_3401 that peaks at age 9. Both arm targets include torso, so they
                // track field_3398's entry pitch.
                float step = bell(age, 8f, 9f, 14f);
                set(model.field_3401, fade, L(chart, -0.20f, -1.52f + torso) + step * 0.38f, -0.08f, 0f);
                set(model.field_27433, fade, L(chart, -0.20f, -1.32f + torso), L(chart, 0f, 0.58f), 0f);
                set(model.field_3398, fade, torso, model.field_3398.field_3675, 0.08f * chart);
            }
            case 20 -> {
                // build raises field_3401 over ages 1..7, and strike adds a short dip to both arm
                // pitches that peaks at 9.5. The same strike weight scales a sine shake in the
                // field_3398 roll.
                float build = smoothstep(age, 1f, 7f);
                float strike = bell(age, 8f, 9.5f, 13f);
                set(model.field_3401, fade, L(build, -0.20f, -2.32f) - 0.12f * strike, L(build, 0f, -0.78f), L(build, 0f, -0.30f));
                set(model.field_27433, fade, L(build, -0.20f, -0.28f) - 0.30f * strike, 0f, L(build, 0f, -0.28f));
                set(model.field_3398, fade * build, 0.22f + 0.10f * strike, -0.32f,
                    0.42f + net.minecraft.class_3532.method_15374(time * 5f) * 0.04f * strike);
            }
            // The field_3401 pitch goes to 0.95 by tick 5 and swings to -1.45 by 11. Every row's
            // follow flags are 0, so torso has no effect in this case.
            case 21 -> arms(model, fade,
                key(age,
                    new float[] {0f, 5f, 8.5f, 11f, 18f},
                    new float[][] {
                        {-0.2f, 0f, 0f, -0.2f, 0f, 0f, 0f, 0f},
                        {0.95f, 0.05f, 0.18f, -0.55f, 0.10f, 0f, 0f, 0f},
                        {-0.60f, -0.05f, 0.08f, 0.20f, 0f, 0f, 0f, 0f},
                        {-1.45f, -0.10f, 0.05f, 0.32f, 0f, -0.05f, 0f, 0f},
                        {-0.20f, 0f, 0f, -0.20f, 0f, 0f, 0f, 0f}}), torso);
            case 22 -> {
                // Only rows 1 to 3 let field_27433 follow torso, and only row 4 lets field_3401
                // follow it. key blends these flags like any other value, so following fades in
                // and out with the pose.
                arms(model, fade,
                    key(age,
                        new float[] {0f, 3f, 8f, 10.5f, 12.5f, 16f, 34f},
                        new float[][] {
                            {-0.2f, 0f, 0f, -0.2f, 0f, 0f, 0f, 0f},
                            {-2.05f, -0.42f, 0f, -1.50f, 0.12f, 0f, 0f, 1f},
                            {-2.10f, -0.40f, 0f, -1.52f, 0.10f, 0f, 0f, 1f},
                            {-1.25f, 0.95f, 1.20f, -1.20f, 0.20f, 0f, 0f, 1f},
                            {-1.55f, -0.55f, 0.20f, -0.60f, 0.20f, -0.20f, 1f, 0f},
                            {-1.05f, -0.85f, 0f, -0.40f, 0.10f, -0.15f, 0f, 0f},
                            {-0.20f, 0f, 0f, -0.20f, 0f, 0f, 0f, 0f}}), torso);
                // tilt covers ages 2..10. Its pitch target is torso, which is field_3398's own
                // entry pitch, so in practice only the 0.14 roll takes effect.
                float tilt = smoothstep(age, 2f, 4f) * (1f - smoothstep(age, 8f, 10f));
                set(model.field_3398, fade * tilt, torso, model.field_3398.field_3675, 0.14f);
            }
            case 23 -> {
                // reach rises over 0..5, falls over 9..12 and scales fade. Outside that window,
                // field_3401 and field_3398 keep whatever angles they held on entry.
                float reach = smoothstep(age, 0f, 5f) * (1f - smoothstep(age, 9f, 12f));
                set(model.field_3401, fade * reach, -2.55f, -0.42f, -0.12f);
                set(model.field_3398, fade * reach, 0.28f, model.field_3398.field_3675, -0.06f);
            }
            case 24 -> {
                // Rows 1 and 2 hold both arms up with both follow flags at 1. From tick 14
                // field_27433 drops its flag, while field_3401 keeps following torso until the
                // blend to the rest row over 30..40.
                arms(model, fade,
                    key(age,
                        new float[] {0f, 4f, 11f, 14f, 19f, 21.5f, 30f, 40f},
                        new float[][] {
                            {-0.2f, 0f, 0f, -0.2f, 0f, 0f, 0f, 0f},
                            {-1.85f, -0.60f, 0.38f, -1.85f, 0.60f, -0.38f, 1f, 1f},
                            {-1.85f, -0.60f, 0.38f, -1.85f, 0.60f, -0.38f, 1f, 1f},
                            {-1.90f, -0.10f, 0.05f, -0.50f, 0.10f, -0.10f, 1f, 0f},
                            {-1.95f, -0.08f, 0f, -0.35f, 0.10f, -0.10f, 1f, 0f},
                            {-1.15f, -0.08f, 0f, -0.35f, 0.10f, -0.12f, 1f, 0f},
                            {-1.10f, -0.05f, 0f, -0.30f, 0.10f, -0.10f, 1f, 0f},
                            {-0.20f, 0f, 0f, -0.20f, 0f, 0f, 0f, 0f}}), torso);
                set(model.field_3398, fade * smoothstep(age, 1f, 5f) * (1f - smoothstep(age, 10f, 13f)), torso,
                    model.field_3398.field_3675, 0.16f);
            }
            case 25 -> {
                float raise = smoothstep(age, 0f, 6f) * (1f - smoothstep(age, 28f, 36f));
                // Clipping to the sine's positive half means field_3401 only kicks one way. The
                // sine is zero at age 9, where the 8..10 gate is half open, and the 24..27 gate
                // closes the pulse.
                float pulse = Math.max(0f, net.minecraft.class_3532.method_15374((age - 9f) * 0.35f))
                    * smoothstep(age, 8f, 10f) * (1f - smoothstep(age, 24f, 27f));
                set(model.field_3401, fade, L(raise, -0.20f, -1.45f) - 0.45f * pulse, L(raise, 0f, -0.12f), 0f);
            }
            case 26 -> {
                arms(model, fade,
                    key(age,
                        new float[] {0f, 3f, 9f, 12f, 22f, 30f},
                        new float[][] {
                            {-0.2f, 0f, 0f, -0.2f, 0f, 0f, 0f, 0f},
                            {-2.38f, -0.58f, 0f, -0.25f, 0f, -0.08f, 0f, 0f},
                            {-2.38f, -0.58f, 0f, -0.25f, 0f, -0.08f, 0f, 0f},
                            {-1.62f, -0.05f, 0f, -0.25f, 0f, -0.10f, 1f, 0f},
                            {-1.60f, -0.05f, 0f, -0.25f, 0f, -0.10f, 1f, 0f},
                            {-0.20f, 0f, 0f, -0.20f, 0f, 0f, 0f, 0f}}), torso);
                // plant tilts field_3398 to a pitch of -0.28 with a small sine over ages 2..11.
                float plant = smoothstep(age, 2f, 4f) * (1f - smoothstep(age, 9f, 11f));
                set(model.field_3398, fade * plant, -0.28f + net.minecraft.class_3532.method_15374(age * 2.2f) * 0.03f,
                    model.field_3398.field_3675, 0f);
            }
            case 27 -> {
                // draw limits the field_3401 pitch wobble to ages 7..26. The table holds from tick
                // 6 to 24, then lets that arm follow torso from 27.5 until it eases out by 46.
                float draw = smoothstep(age, 7f, 9f) * (1f - smoothstep(age, 24f, 26f));
                float[] pose = key(age,
                    new float[] {0f, 6f, 24f, 27.5f, 34f, 46f},
                    new float[][] {
                        {-0.2f, 0f, 0f, -0.2f, 0f, 0f, 0f, 0f},
                        {-1.25f, -0.48f, 0f, -1.55f, 0.88f, 0f, 0f, 0f},
                        {-1.25f, -0.48f, 0f, -1.55f, 0.88f, 0f, 0f, 0f},
                        {-1.58f, 0.58f, 0.28f, -1.20f, 0.70f, 0f, 1f, 0f},
                        {-1.50f, 0.50f, 0.25f, -0.80f, 0.40f, 0f, 1f, 0f},
                        {-0.2f, 0f, 0f, -0.2f, 0f, 0f, 0f, 0f}});
                pose[0] += net.minecraft.class_3532.method_15374(age * 2.3f) * 0.07f * draw;
                arms(model, fade, pose, torso);
                set(model.field_3398, fade * smoothstep(age, 4f, 7f) * (1f - smoothstep(age, 24f, 27f)), 0.45f,
                    model.field_3398.field_3675 * 0.4f, 0f);
            }
            case 28 -> {
                // brace holds the aimed arms from age 6 to 53, and blast takes over around 53..62,
                // peaking at 56. Scaling by the larger of the two and adding -0.20 times the
                // remainder sends the field_3401 pitch toward -0.20 whenever neither is active. At
                // age 0 both are 0, so the target is -0.20 plus plant, which is also 0 there.
                float brace = smoothstep(age, 0f, 6f) * (1f - smoothstep(age, 53f, 56f));
                float blast = bell(age, 53f, 56f, 62f);
                // plant is a small sine tremor on time, limited to ages 6..54. It is added to one
                // arm's pitch and subtracted from the other's.
                float plant = net.minecraft.class_3532.method_15374(time * 2.8f)
                    * 0.05f * smoothstep(age, 6f, 10f) * (1f - smoothstep(age, 50f, 54f));
                set(model.field_3401, fade,
                    L(blast, -1.55f + torso, -0.95f) * Math.max(brace, blast)
                        - 0.20f * (1f - Math.max(brace, blast)) + plant,
                    L(blast, -0.05f, -0.60f), plant);
                set(model.field_27433, fade,
                    (-1.30f + torso * 0.8f) * brace - 0.20f * (1f - brace) - plant, 0.72f * brace, 0f);
            }
            case 29 -> {
                arms(model, fade,
                    key(age,
                        new float[] {0f, 6f, 10f, 14f, 40f, 45f, 72f, 84f},
                        new float[][] {
                            {-0.2f, 0f, 0f, -0.2f, 0f, 0f, 0f, 0f},
                            {-0.30f, 0f, 0f, -2.95f, 0.10f, -0.10f, 0f, 0f},
                            {-0.30f, 0f, 0f, -2.95f, 0.10f, -0.10f, 0f, 0f},
                            {-1.58f, -0.05f, 0f, -2.85f, 0.10f, -0.10f, 1f, 0f},
                            {-1.58f, -0.05f, 0f, -2.80f, 0.10f, -0.10f, 1f, 0f},
                            {-2.15f, -0.88f, 0f, -0.60f, 0.30f, 0f, 0f, 0f},
                            {-2.10f, -0.85f, 0f, -0.60f, 0.30f, 0f, 0f, 0f},
                            {-0.2f, 0f, 0f, -0.2f, 0f, 0f, 0f, 0f}}), torso);
                // grip pitches field_3398 to -0.65 over ages 2..13, while the table raises
                // field_27433 near straight up.
                float grip = smoothstep(age, 2f, 6f) * (1f - smoothstep(age, 9f, 13f));
                set(model.field_3398, fade * grip, -0.65f, model.field_3398.field_3675, 0f);
            }
            default -> {
            }
        }
    }

    /**
     * Only static members; no instances are made.
     */
    private AmadeusHuman() {
    }

    /**
     * Render layer that draws the four gear boxes in field_27433's space for class_742 players
     * with the class_591 model. When WristWorld.open is true, it also feeds three points on the
     * gear to WristWorld.anchor. slim makes the boxes one pixel narrower.
     */
    public static final class Gauntlet extends net.minecraft.class_3887<net.minecraft.class_742, net.minecraft.class_591<net.minecraft.class_742>> {
        final boolean slim;

        public Gauntlet(net.minecraft.class_3883<net.minecraft.class_742, net.minecraft.class_591<net.minecraft.class_742>> parent, boolean slim) {
            super(parent);
            this.slim = slim;
        }

        /**
         * Skips players where method_5767 is true, Amadeus.active is false or Amadeus.hulk is
         * true. The push and pop keep the arm transform from leaking into later layers, so they
         * must stay paired on every path after the push.
         */
        @Override
        public void method_4199(net.minecraft.class_4587 stack, net.minecraft.class_4597 buffers, int light,
            net.minecraft.class_742 player, float limb, float swing, float age, float headYaw, float headPitch, float tick) {
            if (player.method_5767() || !Amadeus.active(player) || Amadeus.hulk(player)) {
                return;
            }
            stack.method_22903();
            // method_22703 moves the stack into field_27433's pivot and rotation. Box coordinates
            // are therefore relative to that part and follow the angles pose set.
            this.method_17165().field_27433.method_22703(stack);
            net.minecraft.class_4588 buf = buffers.getBuffer(net.minecraft.class_1921.method_23578(GEAR));
            boolean s = this.slim;
            // w is the outer x edge of the main box and the two bands. The side plate spans w -
            // 0.05 to w + 0.28, so it moves one pixel out for non-slim skins.
            float w = s ? 2.35f : 3.35f;
            box(stack, buf, light, -1.35f, 6.10f, -2.35f, w, 10.25f, 2.35f, 48, 32);
            // The two bands are 0.07 pixels larger on each side than the main box, so they sit
            // just outside it rather than sharing its faces.
            box(stack, buf, light, -1.42f, 6.35f, -2.42f, w + 0.07f, 6.60f, 2.42f, 32, 16);
            box(stack, buf, light, -1.42f, 9.60f, -2.42f, w + 0.07f, 9.85f, 2.42f, 32, 16);
            box(stack, buf, light, w - 0.05f, 6.90f, -1.45f, w + 0.28f, 9.20f, 1.25f, 0, 48);
            // The anchor is skipped while ShaderCompat.shadow() is true or the wrist view is
            // closed.
            if (WristWorld.open(player) && !com.talvevik.ShaderCompat.shadow()) {
                // bx is 0.30 pixels past w, just beyond the side plate's outer face at w + 0.28,
                // converted from pixels to units.
                float bx = (w + 0.30f) / 16f;
                float by = 0.503125f;
                float bz = -0.00625f;
                // The three points are the anchor, one pixel along x from it and one pixel along y
                // from it. All of them go through HulkClient.world with the same stack, so they
                // share the arm's transform.
                WristWorld.anchor(player,
                    com.talvevik.HulkClient.world(stack, bx, by, bz),
                    com.talvevik.HulkClient.world(stack, bx + 1f / 16f, by, bz),
                    com.talvevik.HulkClient.world(stack, bx, by + 1f / 16f, bz));
            }
            stack.method_22909();
        }

        /**
         * Draws the same four boxes as method_4199 with no push, pop or arm transform, so the
         * caller must set up the stack first. Box sizes here must change together with those
         * above.
         */
        public static void firstPerson(net.minecraft.class_4587 stack, net.minecraft.class_4597 buffers, int light, boolean slim) {
            net.minecraft.class_4588 buf = buffers.getBuffer(net.minecraft.class_1921.method_23578(GEAR));
            float w = slim ? 2.35f : 3.35f;
            box(stack, buf, light, -1.35f, 6.10f, -2.35f, w, 10.25f, 2.35f, 48, 32);
            box(stack, buf, light, -1.42f, 6.35f, -2.42f, w + 0.07f, 6.60f, 2.42f, 32, 16);
            box(stack, buf, light, -1.42f, 9.60f, -2.42f, w + 0.07f, 9.85f, 2.42f, 32, 16);
            box(stack, buf, light, w - 0.05f, 6.90f, -1.45f, w + 0.28f, 9.20f, 1.25f, 0, 48);
        }

        // Emits a textured cuboid given in model pixels, with a 16x16 texel patch at (u, v) on every face.
        static void box(net.minecraft.class_4587 stack, net.minecraft.class_4588 buf, int light,
            float x1, float y1, float z1, float x2, float y2, float z2, int u, int v) {
            // p converts model pixels to units. u and v are texel positions on a 64-texel sheet,
            // and each face spans 16 texels, a quarter of it. For u = 48 and v = 32 this gives sx
            // = 0.75, sy = 0.5, su = 1.0 and sv = 0.75.
            float p = 1f / 16f;
            float ax = x1 * p, ay = y1 * p, az = z1 * p, bx = x2 * p, by = y2 * p, bz = z2 * p;
            float sx = u / 64f;
            float sy = v / 64f;
            float su = sx + 4f / 16f;
            float sv = sy + 4f / 16f;
            // Faces are listed as -z, +z, -x, +x, +y, -y, matching the normals table row for row.
            // Each quad's four corners pair with uvs by position, so the first corner of every
            // face gets (sx, sv).
            float[][][] faces = {
                {{ax, ay, az}, {bx, ay, az}, {bx, by, az}, {ax, by, az}},
                {{bx, ay, bz}, {ax, ay, bz}, {ax, by, bz}, {bx, by, bz}},
                {{ax, ay, bz}, {ax, ay, az}, {ax, by, az}, {ax, by, bz}},
                {{bx, ay, az}, {bx, ay, bz}, {bx, by, bz}, {bx, by, az}},
                {{ax, by, az}, {bx, by, az}, {bx, by, bz}, {ax, by, bz}},
                {{ax, ay, bz}, {bx, ay, bz}, {bx, ay, az}, {ax, ay, az}}};
            float[][] normals = {
                {0f, 0f, -1f}, {0f, 0f, 1f}, {-1f, 0f, 0f}, {1f, 0f, 0f}, {0f, 1f, 0f}, {0f, -1f, 0f}};
            float[][] uvs = {{sx, sv}, {su, sv}, {su, sy}, {sx, sy}};
            // Both matrices are read once from the current stack entry, so any push or transform
            // applied before box moves every face.
            org.joml.Matrix4f pose = stack.method_23760().method_23761();
            org.joml.Matrix3f normal = stack.method_23760().method_23762();
            for (int f = 0; f < 6; f++) {
                for (int i = 0; i < 4; i++) {
                    // Each vertex gets white color, the face's texture corner, the fixed overlay
                    // field_21444, the given light and a normal transformed by the normal matrix,
                    // and method_1344 closes it.
                    buf.method_22918(pose, faces[f][i][0], faces[f][i][1], faces[f][i][2])
                        .method_22915(1f, 1f, 1f, 1f)
                        .method_22913(uvs[i][0], uvs[i][1])
                        .method_22922(net.minecraft.class_4608.field_21444)
                        .method_22916(light)
                        .method_23763(normal, normals[f][0], normals[f][1], normals[f][2])
                        .method_1344();
                }
            }
        }
    }

    /**
     * The annotation subscribes this class to mod-bus events on the client side only, so layers
     * runs when skin renderers are offered new layers.
     */
    @com.zemobaki.forgeport.fml.common.Mod.EventBusSubscriber(
        modid = "talvevik",
        value = com.zemobaki.forgeport.api.distmarker.Dist.CLIENT,
        bus = com.zemobaki.forgeport.fml.common.Mod.EventBusSubscriber.Bus.MOD)
    public static final class Setup {
        @com.zemobaki.forgeport.eventbus.api.SubscribeEvent
        public static void layers(com.zemobaki.forgeport.client.event.EntityRenderersEvent.AddLayers event) {
            // Each skin name gets one Gauntlet, with slim true only for the name "slim". Skins
            // whose renderer is not a class_1007 get none.
            for (String name : event.getSkins()) {
                if (event.getSkin(name) instanceof net.minecraft.class_1007 renderer) {
                    renderer.method_4046(new Gauntlet(renderer, "slim".equals(name)));
                }
            }
        }
    }
}

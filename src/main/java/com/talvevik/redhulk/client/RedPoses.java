/*
 * Computes per-tick body poses for numbered abilities from a tick count and a few inputs, keeping
 * no fields. pose() dispatches on the id either to formulas written inline in the switch or to a
 * helper method. Each formula turns the tick into blend weights with smoothstep over fixed tick
 * windows. It chains those weights through lerp from start values to targets, often nesting one
 * stage inside the next. The results go into an InstinctClient.Pose through createPose, kneel or
 * the constructor directly. Every returned pose carries its ability id in the arm-state slot,
 * except floating, which uses 49, and the all-zero fallback.
 */
package com.talvevik.redhulk.client;

import com.talvevik.InstinctClient;

import net.minecraft.class_3532;

/**
 * Holder for static methods only; the private constructor near the end blocks instantiation.
 */
public final class RedPoses {
    // Hermite smoothstep of tick between start and end, clamped to [0, 1].
    static float smoothstep(float tick, float start, float end) {
        // The Math.max floor keeps the divisor at least 0.001, so an empty window (start equal to
        // end) becomes a near-instant step instead of a division by zero. For example, tick 5 in
        // window 5..5 gives 0, and tick 5.001 gives 1. Tick 4 in 0..8 gives t = 0.5.
        float t = class_3532.method_15363((tick - start) / Math.max(0.001f, end - start), 0.0f, 1.0f);
        // The cubic eases in and out at both ends, and every blend in this class is built on it. t
        // = 0.5 gives 0.25 * 2 = 0.5, and t = 0.25 gives 0.0625 * 2.5 = 0.15625.
        return t * t * (3.0f - 2.0f * t);
    }

    /**
     * Linear blend with t unclamped; callers pass smoothstep weights in [0, 1], so results stay
     * between start and end. For example, lerp(0.5, 20, 72) = 46.
     */
    static float lerp(float t, float start, float end) {
        return start + (end - start) * t;
    }

    /**
     * Passes all 17 values straight to the Pose constructor in the same order; the inline switch
     * cases and most helpers build through it.
     */
    static InstinctClient.Pose createPose(float progress, float leftLegX, float leftLegY, float leftLegZ,
                                   float rightLegX, float rightLegY, float rightLegZ, int armState,
                                   float leftArmX, float leftArmY, float leftArmZ,
                                   float rightArmX, float rightArmY, float rightArmZ,
                                   float headX, float headY, float headZ) {
        return new InstinctClient.Pose(progress, leftLegX, leftLegY, leftLegZ, rightLegX, rightLegY, rightLegZ,
            armState, leftArmX, leftArmY, leftArmZ, rightArmX, rightArmY, rightArmZ,
            headX, headY, headZ);
    }

    // Picks the animated pose for an ability id; unknown ids get an empty pose.
    public static InstinctClient.Pose pose(int id, float t, int reduxCycleTicks, float charge, float progress, float power) {
        // t is the tick that drives every window. charge only picks a variant, for ids 43, 44 and
        // 52, where a value of 2 or more selects the second form.
        return switch (id) {
            case 25 -> beam(t, reduxCycleTicks, progress);
            case 26 -> sear(t, progress);
            case 34 -> {
                // rise reaches 1 at tick 8. The sway scale grows linearly until tick 30, so at t =
                // 15 it is 0.5 * 1.8 = 0.9 times the method_15374 term.
                float rise = smoothstep(t, 0, 8);
                float sway = class_3532.method_15374(t * 2.6f) * Math.min(1.0f, t / 30.0f) * 1.8f;
                yield createPose(progress, 18 * rise, -10 * rise + sway * 0.3f, lerp(rise, 20, 72),
                    lerp(rise, 10, -4), lerp(rise, 30, 42), 6 * rise, id, lerp(rise, 20, -38),
                    lerp(rise, 10, 28), lerp(rise, 30, 112), lerp(rise, 0, 12), 36 * rise + sway, 3 * rise,
                    24 * rise, -16 * rise, lerp(rise, 0, -18));
            }
            case 35 -> {
                // The swing completes within 3 ticks. Between ticks 13 and 20, recover pulls the
                // arm values from their swing targets toward 60 and 70 and halves the twist.
                float swing = smoothstep(t, 0, 3);
                float recover = smoothstep(t, 13, 20);
                float armX = lerp(swing, -38, 96);
                float armZ = lerp(swing, 112, 4);
                float twist = lerp(swing, 36, -42);
                yield createPose(progress, lerp(recover, 24, 10), lerp(swing, -10, -26) * (1.0f - recover * 0.6f),
                    lerp(swing, 72, -12), lerp(swing, -4, 18), lerp(swing, 42, 86), 4, id,
                    lerp(recover, armX, 60), lerp(swing, 28, -8), lerp(recover, armZ, 70), 0,
                    twist * (1.0f - recover * 0.5f), -4 * swing, 34 * swing, -24 * swing, lerp(swing, -18, 6));
            }
            case 36 -> {
                // crouch rises over 0..6 and falls over 7..10, so it is 1 only between ticks 6 and
                // 7. armX first blends from 15 to -42 with the early ramp, then raise carries it
                // to 176.
                float crouch = smoothstep(t, 0, 6) * (1.0f - smoothstep(t, 7, 10));
                float raise = smoothstep(t, 6, 13);
                float armX = lerp(raise, lerp(smoothstep(t, 0, 6), 15, -42), 176);
                float armZ = lerp(raise, 30, 44);
                yield createPose(progress, 42 * crouch + 34 * smoothstep(t, 11, 16), lerp(raise, -26 * crouch, 10),
                    armX, lerp(raise, 22, -4), armZ, lerp(raise, -6, 12), id, armX, lerp(raise, 22, -4),
                    armZ, 22 * raise, 0, 0, 30 * smoothstep(t, 10, 15), 12 * smoothstep(t, 10, 15),
                    22 * raise);
            }
            case 37 -> {
                // The slam lands in 2 ticks, starting from 176, which is where case 36 ends its
                // raise. From tick 10 to 22, recover scales the lean down to 30% of its slam
                // value.
                float slam = smoothstep(t, 0, 2);
                float recover = smoothstep(t, 10, 22);
                float armX = lerp(slam, 176, 58);
                float lean = lerp(slam, 10, -46) * (1.0f - recover * 0.7f);
                yield createPose(progress, lerp(slam, 30, 58) * (1.0f - recover * 0.6f), lean, armX, -10,
                    lerp(slam, 44, 8), 26 * slam, id, armX, -10, lerp(slam, 44, 8), 22, 0, 0, 30, -10, 22);
            }
            case 38 -> {
                float open = smoothstep(t, 0, 6);
                // wave fades in across ticks 6 to 9, after open has finished, so it rides on top
                // of the settled value.
                float wave = class_3532.method_15374(t * 1.3f) * 16 * smoothstep(t, 6, 9);
                yield createPose(progress, 22 * open, -30 * open, lerp(open, 20, -18) + wave, lerp(open, 8, 16),
                    lerp(open, 30, 70), 24 * open, id, lerp(open, 20, 26), lerp(open, 8, -6),
                    lerp(open, 30, 104), 0, -26 * open, -5 * open, 0, 0, lerp(open, 0, 24));
            }
            case 39 -> pound(t, progress);
            case 40 -> {
                // gather over ticks 0..11 builds the held shape and the shake. thrust over ticks
                // 12..15 blends every gathered value to its thrust target. The (1 - thrust) factor
                // removes the shake once the thrust completes.
                float gather = smoothstep(t, 0, 11);
                float thrust = smoothstep(t, 12, 15);
                float shake = class_3532.method_15374(t * 3.1f) * 2 * gather * (1.0f - thrust);
                yield createPose(progress, lerp(thrust, 30 * gather, 10), lerp(thrust, -26 * gather + shake, 18),
                    lerp(thrust, lerp(gather, 20, 72), 104), lerp(thrust, lerp(gather, 10, -40), 112),
                    lerp(thrust, lerp(gather, 30, 122), 10), lerp(thrust, -16 * gather, 28), id,
                    lerp(thrust, lerp(gather, 20, 72), 104), lerp(thrust, lerp(gather, 10, -40), 112),
                    lerp(thrust, lerp(gather, 30, 122), 10), lerp(thrust, 32 * gather, 0), shake, 0, 0,
                    0, lerp(thrust, 32 * gather, 0));
            }
            case 41 -> {
                // Opens over 5 ticks into a held shape whose arm values (98, -28, 126 and 94, -32,
                // 120) are exactly where cases 42 and 47 start their release.
                float open = smoothstep(t, 0, 5);
                yield createPose(progress, 16 * open, -8 * open + class_3532.method_15374(t * 0.3f) * 2 * 0.3f,
                    lerp(open, 20, 98), lerp(open, 10, -28), lerp(open, 30, 126), -6 * open, id,
                    lerp(open, 20, 94), lerp(open, 10, -32), lerp(open, 30, 120), 36 * open, 0,
                    0, 10 * open, -6 * open, 32 * open);
            }
            case 42, 47 -> {
                // Ids 42 and 47 share one 2-tick release and differ only in the target arm X and
                // Y, chosen from id.
                float release = smoothstep(t, 0, 2);
                float armX = id == 47 ? 150 : 96;
                float armY = id == 47 ? 64 : 100;
                yield createPose(progress, 12 * release, 18 * release, lerp(release, 98, armX),
                    lerp(release, -28, armY), lerp(release, 126, 12), 26 * release, id, lerp(release, 94, armX),
                    lerp(release, -32, armY), lerp(release, 120, 12), 0, 0, 0, 10, -6, 0);
            }
            // The closing form starts from the open form's final values (66, 62, 16 and 14), so
            // switching at full open causes no jump.
            case 43 -> charge >= 2.0f ? siphonClose(t, progress) : siphon(t, progress);
            // Adding 14 ticks skips storm's opening. At t = 0, open is already 1 and the charge
            // window that starts at tick 14 begins at once.
            case 44 -> storm(charge >= 2.0f ? t + 14 : t, progress);
            case 45 -> cosmic(t, progress);
            case 46 -> collapse(t, reduxCycleTicks, progress);
            case 48 -> overflow(t, progress);
            case 50 -> discharge(t, progress);
            case 51 -> grab(t, progress);
            case 52 -> redirect(t, charge, progress);
            // Ids without a case, and the power argument for every id, have no effect on the
            // result beyond this fallback.
            default -> InstinctClientAccess.none();
        };
    }

    // Pose with the legs bent into a kneel, scaled by depth.
    static InstinctClient.Pose kneel(float progress, float waist, float leftLegX, float leftLegY, float rightLegX,
                              float rightLegY, int arm, float leftArmX, float leftArmY, float leftArmZ,
                              float rightArmX, float rightArmY, float rightArmZ, float depth) {
        // Puts the waist and leg inputs into fixed constructor slots and fills seven others with
        // multiples of depth. Depth 0 zeroes those slots; depth 1 gives 86, -6, -88, -84, 2, 52
        // and 7.2.
        return new InstinctClient.Pose(progress, 0, waist, leftLegX, leftLegY, rightLegX, rightLegY, arm, leftArmX,
            leftArmY, leftArmZ, rightArmX, rightArmY, 0, 86 * depth,
            -6 * depth, rightArmZ, -88 * depth, -84 * depth, 2 * depth, 52 * depth, 7.2f * depth);
    }

    static InstinctClient.Pose collapse(float t, int reduxCycleTicks, float progress) {
        int arm = 46;
        float enter = smoothstep(t, 0, 7);
        // hold ramps over the last 14 to 2 ticks of reduxCycleTicks, so env = enter * (1 - hold)
        // fades the kneel before the cycle ends. With reduxCycleTicks = 40, env is 1 from tick 7
        // to 26 and 0 from tick 38.
        float hold = smoothstep(t, reduxCycleTicks - 14, reduxCycleTicks - 2);
        float env = enter * (1.0f - hold);
        float sway = class_3532.method_15374(t * 0.32f) * env;
        // jolt and dip act only early on. jolt is gone by tick 12, and dip rises over 0..4 and
        // returns to 0 by tick 9.
        float jolt = class_3532.method_15374(t * 2.3f) * smoothstep(t, 0, 4)
            * (1.0f - smoothstep(t, 6, 12)) * 3;
        float dip = smoothstep(t, 0, 4)
            * (1.0f - smoothstep(t, 4, 9));
        return kneel(progress, -22 * env - 6 * dip + sway * 2.5f + jolt, lerp(env, 20, 46) + sway * 3,
            lerp(env, 10, 2), lerp(env, 30, 66), -9 * env + sway * 3, arm,
            lerp(env, 20, 12) - 6 * dip + sway * 2, lerp(env, 10, 10), lerp(env, 30, 6), 10 * env, 6 * env,
            -6 * env, env);
    }

    static InstinctClient.Pose siphon(float t, float progress) {
        int arm = 43;
        float open = smoothstep(t, 0, 7);
        // wave is not scaled by open, so it acts from tick 0. slow is added to one arm X and
        // subtracted from the other, moving the arms in opposite directions.
        float wave = class_3532.method_15374(t * 1.5708f);
        float slow = class_3532.method_15374(t * 2.9f) * 2.2f * open;
        float leftX = lerp(open, 20, 66);
        float leftY = lerp(open, 10, 62);
        float leftZ = lerp(open, 30, 16);
        return createPose(progress, 24 * open, 8 * open + wave * 1.4f, leftX + slow, leftY + wave * 2.0f, leftZ,
            14 * open, arm, leftX - slow, leftY + wave * 2.0f, leftZ, -12 * open, 0, 0,
            16 * open, -12 * open, -12 * open);
    }

    static InstinctClient.Pose siphonClose(float t, float progress) {
        int arm = 43;
        float close = smoothstep(t, 0, 5);
        // The fading factor limits fast to ticks before 12, and close scales it in from 0.
        float fast = class_3532.method_15374(t * 3.3f) * 2 * close * (1.0f - smoothstep(t, 6, 12));
        return createPose(progress, 24, lerp(close, 8, -10) + fast, lerp(close, 66, 54), lerp(close, 62, -34),
            lerp(close, 16, 118), lerp(close, 14, -14), arm, lerp(close, 66, 54), lerp(close, 62, -34),
            lerp(close, 16, 118), lerp(close, -12, 30), 0, 0, 16,
            -12, lerp(close, -12, 30));
    }

    static InstinctClient.Pose storm(float t, float progress) {
        int arm = 44;
        // The windows are open over 0..10, then a short charge pulse peaking at tick 15 and gone
        // by 22, then release over 22..28. ripple is nonzero only while that pulse is.
        float open = smoothstep(t, 0, 10);
        float charge = smoothstep(t, 14, 15) * (1.0f - smoothstep(t, 15, 22));
        float release = smoothstep(t, 22, 28);
        float ripple = class_3532.method_15374(t * 6.1f) * 5 * charge;
        // Each value blends from its start to its open target, then release takes it to a shared
        // target (86, 62, 96 for both arms), so the arms converge when release reaches 1.
        float lockA = lerp(release, lerp(open, 20, 176), 86);
        float lockB = lerp(release, lerp(open, 10, 6), 62);
        float lockC = lerp(release, lerp(open, 30, 4), 96);
        float core = lerp(release, lerp(open, 20, 8), 86);
        float sync = lerp(release, lerp(open, 10, 24), 62);
        float coreEnd = lerp(release, lerp(open, 30, 46), 96);
        float focus = lerp(release, 34 * open, 18) + ripple;
        return createPose(progress, 8 + 26 * charge + 12 * release, lerp(release, 8 * open, 12) + ripple * 0.5f,
            core + ripple, sync, coreEnd, focus, arm, lockA - ripple, lockB, lockC,
            0, -8 * open * (1.0f - release), ripple * 0.3f, 12,
            -10, 0);
    }

    static InstinctClient.Pose cosmic(float t, float progress) {
        int arm = 45;
        // wind rises over 0..8 and falls over 10..13 while extend rises over 10..15, handing the
        // body shape from one to the other. bind over 20..30 then moves both arms to 34, 46, 26.
        float wind = smoothstep(t, 0, 8) * (1.0f - smoothstep(t, 10, 13));
        float extend = smoothstep(t, 10, 15);
        float bind = smoothstep(t, 20, 30);
        float handOut = lerp(smoothstep(t, 0, 8), 20, 64);
        float handDown = lerp(smoothstep(t, 0, 8), 10, -40);
        float armReach = lerp(smoothstep(t, 0, 8), 30, 112);
        float extendedArm = lerp(extend, handOut, 162);
        float extendedLeg = lerp(extend, handDown, 42);
        float armAngle = lerp(extend, armReach, 8);
        float secured = lerp(bind, extendedArm, 34);
        float lowered = lerp(bind, extendedLeg, 46);
        float settled = lerp(bind, armAngle, 26);
        return createPose(progress, 50 * wind, -26 * wind + 16 * extend * (1.0f - bind) + 4 * bind + class_3532.method_15374(t * 4.3f) * 2.5f * smoothstep(t, 3, 8)
            * (1.0f - extend), secured, lowered, settled, -22 * wind + 30 * extend * (1.0f - bind)
            + 8 * bind, arm, secured, lowered, settled, 0, 0, 0,
            10 * bind, -6 * bind, 0);
    }

    static InstinctClient.Pose overflow(float t, float progress) {
        int arm = 48;
        float open = smoothstep(t, 0, 12);
        float grip = smoothstep(t, 14, 16);
        float seal = smoothstep(t, 30, 40);
        // The first term is cut by (1 - grip) and the second by (1 - seal). Once seal reaches 1,
        // stress is 0 and body, head and headAngle rest at 20, 10 and 30.
        float stress = class_3532.method_15374(t * 3.7f) * (1.5f + 3 * open) * (1.0f - grip) + class_3532.method_15374(t * 2.3f) * 2 * grip
            * (1.0f - seal);
        float body = lerp(seal, lerp(grip, lerp(open, 20, -34), 94), 20) + stress;
        float head = lerp(seal, lerp(grip, lerp(open, 10, 22), -6), 10);
        float headAngle = lerp(seal, lerp(grip, lerp(open, 30, 104), 4), 30);
        float headDepth = lerp(seal, 16 * grip, 0);
        float armSpread = lerp(seal, lerp(grip, -8 * open, -18), 0) + stress * 0.4f;
        float cradle = lerp(seal, lerp(grip, 14 * open, 30), 0);
        float torso = lerp(seal, lerp(grip, -10 * open, -22), 0);
        return createPose(progress, lerp(seal, 28 * open + 8 * grip, 0), armSpread, body, head, headAngle,
            lerp(grip, -10 * open, 4), arm, body - stress * 2, head, headAngle, headDepth,
            0, 0, cradle, torso, headDepth);
    }

    static InstinctClient.Pose beam(float t, int reduxCycleTicks, float progress) {
        int arm = 25;
        // charge runs over 0..7, then lock over 8..10 replaces the charged values. discharge is a
        // pulse peaking at tick 9 and gone by 16 that adds 8 and 6 to two slots.
        float charge = smoothstep(t, 0, 7);
        float lock = smoothstep(t, 8, 10);
        float discharge = smoothstep(t, 8, 9) * (1.0f - smoothstep(t, 9, 16));
        float hush = class_3532.method_15374(t * 2.7f) * 1.5f * lock;
        float upperArm = lerp(lock, lerp(charge, 20, 44), -14) + hush;
        float foreArm = lerp(lock, lerp(charge, 10, 22), 28);
        float palm = lerp(lock, lerp(charge, 30, 124), 64);
        return createPose(progress, 14 * charge + 6 * lock, lerp(lock, -10 * charge, 4) + discharge * 8
            + hush * 0.3f, upperArm, foreArm, palm, lerp(lock, -10 * charge, 0) + discharge * 6,
            arm, upperArm - hush * 2, foreArm, palm, 0, 0, 0,
            12 * charge, -10 * charge, 0);
    }

    static InstinctClient.Pose discharge(float t, float progress) {
        int arm = 50;
        float cock = smoothstep(t, 0, 3);
        float lock = smoothstep(t, 6, 7.5f);
        float settle = smoothstep(t, 16, 28);
        // The amplitude is up to 4.5 while cocking before lock, then 2.5 from lock until settle
        // removes it by tick 28.
        float flicker = class_3532.method_15374(t * 5.3f) * (4.5f * cock * (1.0f - lock) + 2.5f
            * lock * (1.0f - settle));
        float rightArm = lerp(lock, lerp(cock, 20, 74), 46) + flicker;
        float leftArm = lerp(lock, lerp(cock, 10, -36), 104);
        float leftHand = lerp(lock, lerp(cock, 30, 128), 10);
        // settle over 16..28 removes only 80%, 70% and 60% of lift, step and base, so they stay
        // partly raised.
        float lift = lerp(lock, -30 * cock, 22) * (1.0f - settle * 0.8f) + flicker * 0.4f;
        float step = lerp(lock, -22 * cock, 38) * (1.0f - settle * 0.7f) + flicker * 0.5f;
        float base = lerp(lock, 36 * cock, 24) * (1.0f - settle * 0.6f);
        return createPose(progress, base, lift, rightArm, leftArm, leftHand, step, arm, rightArm - flicker * 2, leftArm,
            leftHand, 0, flicker * 0.6f, flicker * 0.25f, 20 * lock * (1.0f - settle * 0.5f),
            -16 * lock * (1.0f - settle * 0.5f), 0);
    }

    static InstinctClient.Pose grab(float t, float progress) {
        int arm = 51;
        float reach = smoothstep(t, 0, 5);
        float close = smoothstep(t, 5, 9);
        float strain = smoothstep(t, 44, 47);
        float lift = smoothstep(t, 50, 58);
        // held is a hard 1 strictly between ticks 9 and 44, so drag turns on and off without
        // easing, unlike the smoothstep windows.
        float held = t > 9 && t < 44 ? 1 : 0;
        float drag = class_3532.method_15374(t * 2.9f) * 2.2f * held;
        // The stages nest innermost first: reach, close, strain, lift. Each outer lerp starts from
        // the inner result, so at lift = 1 rightUpper is 20 plus drag, and drag is 0 from tick 44.
        float rightUpper = lerp(lift, lerp(strain, lerp(close, lerp(reach, 20, 92), 132),
            34), 20) + drag;
        float rightFore = lerp(lift, lerp(strain, lerp(reach, 10, 4), 0), 10);
        float rightHand = lerp(lift, lerp(strain, lerp(close, lerp(reach, 30, 18), 24),
            6), 30);
        float leftUpper = lerp(lift, lerp(close, 20, 46) * (1.0f - strain) + 20 * strain, 20);
        // leftFore depends only on close, so it stays at 30 after tick 9 while the lift stage
        // returns the other values to rest.
        float leftFore = lerp(close, 10, 30);
        float leftHand = lerp(lift, lerp(close, 30, 116) * (1.0f - strain) + 30 * strain, 30);
        float raise = lerp(lift, lerp(strain, lerp(close, -6 * reach, 7), -24), 0) + drag * 0.2f;
        float clamp = lerp(lift, lerp(strain, lerp(close, 0, 18), -12), 0);
        return createPose(progress, lerp(lift, 10 * reach + 18 * strain, 0), raise, leftUpper, leftFore, leftHand,
            clamp, arm, rightUpper, rightFore, rightHand, 0, lerp(lift, -10 * close * (1.0f - strain)
            + 14 * strain, 0), 0, 12 * reach, -10 * reach, 0);
    }

    static InstinctClient.Pose sear(float t, float progress) {
        int arm = 26;
        // The phases are stance 0..4, emitter 4..8, a hard hold strictly between 8 and 48,
        // compress 48..55, release 55..57 and settle 58..64.
        float stance = smoothstep(t, 0, 4);
        float emitter = smoothstep(t, 4, 8);
        float compress = smoothstep(t, 48, 55);
        float release = smoothstep(t, 55, 57);
        float settle = smoothstep(t, 58, 64);
        float hold = t > 8 && t < 48 ? 1 : 0;
        float tremor = class_3532.method_15374(t * 3.1f) * 2.6f * hold;
        float trace = class_3532.method_15374(t * 0.45f) * 3 * hold;
        // The lerps nest five deep with stance innermost. When settle reaches 1, every arm value
        // returns to the 20, 10 and 30 it started from at tick 0.
        float rightUpper = lerp(settle, lerp(release, lerp(compress, lerp(emitter, lerp(stance, 20, 90), 122) + tremor,
            172), 62), 20);
        float rightFore = lerp(settle, lerp(release, lerp(compress, lerp(stance, 10, 2), -14), 4), 10);
        float rightHand = lerp(settle, lerp(release, lerp(compress, lerp(emitter, lerp(stance, 30, 16), 26) + trace,
            70), 6), 30);
        float leftUpper = lerp(settle, lerp(release, lerp(compress, lerp(emitter, lerp(stance, 20, 76),
            88) - tremor, 40), 70), 20);
        float leftFore = lerp(settle, lerp(compress, lerp(emitter, 10, -16), 20), 10);
        float leftHand = lerp(settle, lerp(release, lerp(compress, lerp(emitter, 30, 74)
            + trace, 30), 20), 30);
        float leftLift = lerp(settle, lerp(release, lerp(compress, lerp(emitter, -4 * stance, 6)
            + tremor * 0.2f, -14), 22), 0);
        float leftRelease = lerp(settle, lerp(release, lerp(compress, lerp(emitter, 0, -8), -6), 12), 0);
        // This value uses hold directly, so it steps by 6 at ticks 8 and 48 rather than easing.
        float rightRelease = lerp(settle, lerp(release, 10 * stance + 6 * hold - 4 * compress, 26),
            0);
        return createPose(progress, rightRelease, leftLift, leftUpper, leftFore, leftHand, leftRelease, arm,
            rightUpper, rightFore, rightHand, 0, lerp(settle, lerp(release, 26 * compress, -22),
            0), 0, 12 * stance + 10 * release, -10 * stance - 14 * release, 0);
    }

    static InstinctClient.Pose redirect(float t, float charge, float progress) {
        int arm = 52;
        // The charged form sheathes over 0..3 and unsheathes over 6..8 while lock rises, then
        // release over 12..22 settles the values toward 30, 10 and 30.
        if (charge >= 2.0f) {
            float sheath = smoothstep(t, 0, 3) * (1.0f - smoothstep(t, 6, 8));
            float lock = smoothstep(t, 6, 8);
            float release = smoothstep(t, 12, 22);
            float lance = class_3532.method_15374(t * 4.1f) * 3 * sheath;
            float spear = lerp(release, lerp(lock, lerp(sheath, 84, 60), 96), 30);
            float lower = lerp(release, lerp(lock, lerp(sheath, -18, -6), -12), 10);
            float head = lerp(release, lerp(lock, lerp(sheath, 34, 104), 0), 30);
            float guard = lerp(release, lerp(lock, 12 * sheath, -16), 0);
            float shaft = lerp(release, 6 * sheath - 6 * lock, 0);
            float baseLift = lerp(release, 20, 0);
            float baseSway = lerp(release, -12, 0);
            return createPose(progress, baseLift, guard + lance * 0.3f, spear + lance, lower, head,
                shaft, arm, spear - lance, lower, head, 0, 0, 0,
                lerp(release, 16, 0), baseSway, 0);
        }
        // The uncharged form only raises both arms to 84, -18 and 34 over 5 ticks, with steady
        // added to one arm X and subtracted from the other.
        float hold = smoothstep(t, 0, 5);
        float steady = class_3532.method_15374(t * 0.35f) * 1.5f;
        return createPose(progress, 20 * hold, -6 * hold + steady * 0.2f, lerp(hold, 20, 84) + steady,
            lerp(hold, 10, -18), lerp(hold, 30, 34), 4 * hold, arm, lerp(hold, 20, 84) - steady,
            lerp(hold, 10, -18), lerp(hold, 30, 34), 0, 0, 0,
            16 * hold, -12 * hold, 0);
    }

    /**
     * Reached only by direct calls, since pose() does not dispatch to it. Builds a 22-value Pose
     * with arm state 49 from two slow terms of t.
     */
    public static InstinctClient.Pose floating(float t, float progress) {
        float hover = class_3532.method_15374(t * 0.15f);
        float drift = class_3532.method_15374(t * 0.09f);
        return new InstinctClient.Pose(progress, 0, -4 + hover, -8 + hover * 2,
            44 + drift * 3, 22, 2, 49,
            -8 + hover * 2, 44 - drift * 3, 22, -8, drift * 3,
            0, 14 + hover * 3, -4 - hover * 2, -8, -18, -34, 4,
            20, 0);
    }

    static InstinctClient.Pose pound(float t, float progress) {
        int arm = 39;
        // The windows are wind 0..5, coil 6..13, fanOut 14..17, strike 17..23, and comboEnd
        // 50..57, which winds everything down.
        float wind = smoothstep(t, 0, 5);
        float coil = smoothstep(t, 6, 13);
        float fanOut = smoothstep(t, 14, 17);
        float strike = smoothstep(t, 17, 23);
        float comboEnd = smoothstep(t, 50, 57);
        // Both values pass through wind, coil, fanOut and strike; the (1 - comboEnd) factor then
        // brings them to 0 by tick 57.
        float right = lerp(strike, lerp(fanOut, lerp(coil, 15 * wind, 8), 40), 62) * (1.0f - comboEnd);
        float left = lerp(strike, lerp(fanOut, lerp(coil, -18 * wind, 8), -42), -38) * (1.0f - comboEnd);
        float low = lerp(fanOut, lerp(coil, lerp(wind, 20, 82), 162), 62);
        float leftLowEnd = low;
        float leftHigh = lerp(fanOut, lerp(coil, lerp(wind, 30, 30), 48), 12);
        float rightHighEnd = leftHigh;
        float leftBrace = -6;
        float rightBrace = -6;
        // Before tick 20, leftLowEnd copies low and rightHighEnd copies leftHigh, so both arms
        // match. From tick 20, the slam values below replace them.
        if (t >= 20) {
            // Alternating single-arm slams peaking at these ticks.
            float[] times = {26, 33, 40};
            boolean[] left0 = {true, false, true};
            float leftLow0 = 48;
            float rightLow0 = 48;
            float rightHigh0 = 60;
            float leftHigh0 = 60;

            // Each slam rises over times - 4 .. times - 1, drops in the final tick and recovers
            // over times + 1 .. times + 5. At t = 24 for the slam at 26, up ≈ 0.741, so lowStep ≈
            // 119.1 and high ≈ 97.0.
            for (int i = 0; i < 3; ++i) {
                float up = smoothstep(t, times[i] - 4, times[i] - 1) * (1.0f - smoothstep(t, times[i] - 1, times[i]));
                float down = smoothstep(t, times[i] - 1, times[i])
                    * (1.0f - smoothstep(t, times[i] + 1, times[i] + 5));
                float lowStep = 48 + 96 * up - 6 * down;
                float high = 60 + 50 * up - 52 * down;
                // Outside a slam's windows, up + down is 0 and its pair keeps the rest values 48
                // and 60. true entries write rightLow0 and leftHigh0; false entries write the
                // other pair.
                if (up + down > 0) {
                    if (left0[i]) {
                        rightLow0 = lowStep;
                        leftHigh0 = high;
                    } else {
                        leftLow0 = lowStep;
                        rightHigh0 = high;
                    }
                }
            }

            // Final two-handed slam.
            float burstUp = smoothstep(t, 42, 45) * (1.0f - smoothstep(t, 46, 47));
            float burstDown = smoothstep(t, 46, 47)
                * (1.0f - smoothstep(t, 49, 53));
            if (burstUp + burstDown > 0) {
                // Math.max floors the drop. At t = 46 burstUp is 1, giving 172 and 40. At t = 47
                // burstDown is 1, giving max(40, -72) = 40 and max(4, 26) = 26.
                rightLow0 = leftLow0 = Math.max(40, lerp(burstUp, 48, 172) - 120 * burstDown);
                rightHigh0 = leftHigh0 = Math.max(4, lerp(burstUp, 60, 40) - 34 * burstDown);
            }

            // comboEnd blends the slam values toward 20 and 30. low takes leftLow0 and leftLowEnd
            // takes rightLow0, with the high pair crossed the same way.
            low = lerp(comboEnd, leftLow0, 20);
            leftLowEnd = lerp(comboEnd, rightLow0, 20);
            leftHigh = lerp(comboEnd, rightHigh0, 30);
            rightHighEnd = lerp(comboEnd, leftHigh0, 30);
        }
        // For t in 20..42, method_15374 gets an argument that starts at 0 and grows by PI every 7
        // ticks. Outside that range the slot is 0.
        return createPose(progress, right, left, low, leftBrace, leftHigh, 18 * strike * (1.0f - comboEnd), arm,
            leftLowEnd, rightBrace, rightHighEnd, 14,
            t >= 20 && t < 42 ? class_3532.method_15374((t - 20) * (float) Math.PI / 7) * 10 : 0, 0, 40 * strike * (1.0f - comboEnd),
            -18 * strike * (1.0f - comboEnd), 14);
    }

    private RedPoses() {
    }

    /**
     * Supplies the 12-value all-zero Pose, including a zero arm state, used as the fallback for
     * unknown ids.
     */
    static final class InstinctClientAccess {
        static InstinctClient.Pose none() {
            return new InstinctClient.Pose(0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0);
        }
    }
}

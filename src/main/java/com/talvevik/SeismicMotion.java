/*
 * Builds a pose for a 112-tick seismic cast, sampled at a fractional tick. Keyframe tracks drive
 * lean, sink, load and mouth, while each arm is built from its own entries in SeismicSlam.HITS: it
 * rises, is slammed down by a quadratic ease into each of its hits, and lifts again after the
 * last. sample combines both arms, the tracks and a shock that decays after each impact into 12
 * values, faded in and out by weight.
 */
package com.talvevik;

import net.minecraft.class_3532;

final class SeismicMotion {
    /**
     * Shoulder angles for the full raise, short raise and lowered pose; the _ELBOW values pair
     * with them, and REST is the shoulder and elbow start before the first lift and end after the
     * last hit.
     */
    static final float UP = 172F;
    static final float HIGH = 132F;
    static final float DOWN = 62F;
    static final float UP_ELBOW = 66F;
    static final float HIGH_ELBOW = 58F;
    static final float DOWN_ELBOW = 6F;
    static final float REST = 20F;

    /**
     * Each _T array holds ascending ticks matched index by index with the values array after it.
     */
    static final float[] LEAN_T = {0F, 10F, 13F, 16F, 20F, 76F, 79F, 88F, 89.5F, 92F, 98F, 108F, 112F};
    static final float[] LEAN = {-10F, 8F, 8F, -50F, -34F, -34F, -30F, 8F, 8F, -58F, -52F, -20F, -10F};
    static final float[] SINK_T = {0F, 10F, 16F, 20F, 76F, 88F, 92F, 100F, 112F};
    static final float[] SINK = {1F, 3.5F, 4.5F, 3F, 3F, 1F, 5.5F, 4F, 1.6F};
    static final float[] LOAD_T = {0F, 10F, 16F, 76F, 88F, 92F, 112F};
    static final float[] LOAD = {20F, 34F, 40F, 34F, 20F, 46F, 30F};
    static final float[] MOUTH_T = {0F, 8F, 14F, 22F, 76F, 86F, 100F, 108F};
    static final float[] MOUTH = {0F, 0.4F, 1F, 0.6F, 0.6F, 1F, 1F, 0F};

    // Smoothstep interpolation between keyframes
    static float key(float[] times, float[] values, float time) {
        // Clamps to the first value before the first tick and the last value after the final one;
        // MOUTH at tick 11 sits halfway between 8 and 14, eases to 0.5 and gives 0.7.
        if (time <= times[0]) {
            return values[0];
        }
        for (int i = 0; i < times.length - 1; i++) {
            if (time < times[i + 1]) {
                float fraction = (time - times[i]) / (times[i + 1] - times[i]);
                float eased = fraction * fraction * (3F - 2F * fraction);
                return class_3532.method_16439(eased, values[i], values[i + 1]);
            }
        }
        return values[values.length - 1];
    }

    /**
     * Rises from 0 to 1 over the first 4 ticks and falls back over the last 8; ticks 2 and 108
     * both give 0.5.
     */
    static float weight(float time) {
        return Math.min(class_3532.method_15363(time / 4F, 0F, 1F),
                class_3532.method_15363((112F - time) / 8F, 0F, 1F));
    }

    static boolean strikes(int pulse, boolean left) {
        // Reads as (pulse % 2 == 1) == left, so odd pulses use the left arm and even ones the
        // right unless the pulse is two-fisted.
        return SeismicSlam.both(pulse) || pulse % 2 == 1 == left;
    }

    /**
     * Returns shoulder, elbow and spread; last is the last listed hit of this arm at or before
     * time, next the first listed one after it.
     */
    static float[] arm(float time, boolean left) {
        float last = Float.NaN;
        float next = Float.NaN;
        for (int i = 0; i < SeismicSlam.HITS.length; i++) {
            if (!strikes(i, left)) {
                continue;
            }
            float hit = SeismicSlam.HITS[i];
            if (hit <= time) {
                last = hit;
            } else if (Float.isNaN(next)) {
                next = hit;
            }
        }
        float[] rest = {DOWN, DOWN_ELBOW, 14F};
        float[] raised = {REST, REST, 14F};
        // Before its first hit the arm lifts from REST to UP between ticks 1 and 11, then slams
        // down over the final 3 ticks.
        if (Float.isNaN(last)) {
            float lift = Transformation.smooth(time, 1F, 11F);
            float[] ready = {class_3532.method_16439(lift, REST, UP),
                    class_3532.method_16439(lift, REST, UP_ELBOW),
                    class_3532.method_16439(lift, 14F, 30F)};
            return strike(time, next, 3F, ready, rest);
        }
        // After its last hit the arm waits 6 ticks, then eases back to the raised pose over 10.
        if (Float.isNaN(next)) {
            float punchOut = Transformation.smooth(time, last + 6F, last + 16F);
            return mix(punchOut, rest, raised);
        }
        float windup = next - last;
        // Gaps of 14 ticks or more wind up to UP and strike over 3.5 ticks; shorter gaps reach
        // HIGH and strike over 2.2.
        float punchOut = Transformation.smooth(time, last + 1F, next - (windup >= 14F ? 3.5F : 2.2F));
        float[] strike = windup >= 14F ? new float[]{UP, UP_ELBOW, 30F}
                : new float[]{HIGH, HIGH_ELBOW, 24F};
        return strike(time, next, windup >= 14F ? 3.5F : 2.2F,
                mix(punchOut, rest, strike), rest);
    }

    static float[] strike(float time, float hit, float duration, float[] from, float[] rest) {
        // Progress goes from 0 at hit minus duration to 1 at the hit; hit 20, duration 3.5 and
        // tick 18.25 give 0.5, eased to 0.25.
        float progress = class_3532.method_15363((time - (hit - duration)) / duration, 0F, 1F);
        float eased = progress * progress;
        return mix(eased, from, rest);
    }

    static float[] mix(float fraction, float[] from, float[] to) {
        return new float[]{class_3532.method_16439(fraction, from[0], to[0]),
                class_3532.method_16439(fraction, from[1], to[1]),
                class_3532.method_16439(fraction, from[2], to[2])};
    }

    static float shoulder(float time, boolean left) {
        return arm(time, left)[0];
    }

    static float elbow(float time, boolean left) {
        return arm(time, left)[1];
    }

    static float spread(float time, boolean left) {
        return arm(time, left)[2];
    }

    static float mouth(float time) {
        if (time < 0F || time >= 112F) {
            return 0F;
        }
        return key(MOUTH_T, MOUTH, time) * weight(time);
    }

    static float[] sample(float time) {
        float blend = weight(time);
        float[] pose = new float[12];
        float[] leftArm = arm(time, true);
        float[] rightArm = arm(time, false);
        // 1 with the shoulder at DOWN or below, 0 at HIGH or above; a shoulder of 97 gives 0.5.
        float leftRaise = 1F - class_3532.method_15363((leftArm[0] - DOWN) / (HIGH - DOWN), 0F, 1F);
        float rightRaise = 1F - class_3532.method_15363((rightArm[0] - DOWN) / (HIGH - DOWN), 0F, 1F);
        float since = SeismicSlam.sinceImpact(time);
        int pulse = SeismicSlam.lastPulse(time);
        // Decays with a 1.6 tick constant after each impact, 1.4 times stronger on two-fisted
        // pulses.
        float shock = since < 0F ? 0F : (float) Math.exp(-since / 1.6F) * (SeismicSlam.both(pulse) ? 1.4F : 1F);
        boolean inside = time > 16F && time < 80F;
        pose[0] = (key(LEAN_T, LEAN, time) - (inside ? 12F * shock : 0F)) * blend;
        pose[1] = (rightRaise - leftRaise) * 16F * blend;
        pose[2] = ((rightRaise - leftRaise) * 5F + class_3532.method_15374(time * 0.9F) * 1.5F) * blend;
        pose[3] = (key(SINK_T, SINK, time) + 2.5F * shock) * blend;
        pose[4] = 0F;
        // Slots 5 and 8 take the smaller shoulder and elbow of the two arms; slots 10 and 11
        // repeat them.
        pose[5] = Math.min(rightArm[0], leftArm[0]);
        pose[6] = DOWN_ELBOW + 2F;
        pose[7] = 18F;
        pose[8] = Math.min(rightArm[1], leftArm[1]);
        pose[9] = (key(LOAD_T, LOAD, time) + 12F * shock) * blend;
        pose[10] = pose[5];
        pose[11] = pose[8];
        return pose;
    }
}

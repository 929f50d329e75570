/*
 * Maps a ground-rip plate's age and phase to a body pose made of a weight and knee, lean,
 * shoulder, elbow and spread angles. Phase 0 follows the nine-key tables below over age 0 to 54.
 * Phases 1 to 3 use fixed or eased values, while phases 4 and 5 or a negative age give a zero
 * pose.
 */
package com.talvevik;

import net.minecraft.class_3532;

public final class GroundRipMotion {
    static final float[] KNEES = {0, 25, 60, 60, 60, 35, 15, 5, 5};
    static final float[] LEAN = {0, -25, -70, -70, -70, -35, -8, 0, 0};
    static final float[] SHOULDER = {8, 20, 39.29f, 39.29f, 39.29f, 80, 130, 160, 170};
    static final float[] ELBOW = {25, 30, 77.34f, 77.34f, 77.34f, 50, 28, 18, 18};
    static final float[] SPREAD = {7, 3, 0, 0, 0, 7, 9, 9, 9};

    /**
     * Without a phase, ages below 54 count as phase 0 and later ages as phase 1.
     */
    public static Pose sample(float age) { return sample(age, age < 54 ? 0 : 1, 0); }

    public static Pose sample(float age, int phase, float age2) {
        if (age < 0 || phase == 5 || phase == 4 || phase == 3 && age2 >= 14) return new Pose(0, 0, 0, 0, 0, 0);
        if (phase == 1) return new Pose(1, 5, 0, 170, 18, 9);
        if (phase == 2) { float lift = Transformation.smooth(age2, 0, 12); return new Pose(1 - Transformation.smooth(age2, 8, 14), 5 + lift * 15, -lift * 12, 170 - lift * 110, 18 + lift * 15, 9); }
        if (phase == 3) { float raise = Transformation.smooth(age2, 0, 5); return new Pose(1 - Transformation.smooth(age2, 6, 14), 5, -raise * 18, 170 - raise * 100, 18 - raise * 10, 9); }
        float lift = age / 54f; float n = Transformation.smooth(age, 0, 6);
        return new Pose(n, curve(lift, KNEES), curve(lift, LEAN), curve(lift, SHOULDER), curve(lift, ELBOW), curve(lift, SPREAD)); }

    /**
     * Does smoothstepped interpolation between evenly spaced keys, with x clamped to 0..1, and
     * Math.min keeps x = 1 on the last pair. For KNEES at x 0.1: at = 0.8, i = 0, t becomes 0.896,
     * and the result is 22.4.
     */
    static float curve(float x, float... values) { float at = class_3532.method_15363(x, 0, 1) * (values.length - 1); int i = Math.min(values.length - 2, (int)at); float t = at - i; t = t * t * (3 - 2 * t); return class_3532.method_16439(t, values[i], values[i + 1]); }
    public record Pose(float weight, float knees, float lean, float shoulder, float elbow, float spread) {}
}

/*
 * Produces a twelve-channel body pose for a transformation time t. Each channel follows fifteen
 * keyframes at times 56 to 160, with smoothstep easing between neighbours. sample scales the pose
 * by an envelope that fades in from 54 to 62 and out from 148 to 160. It adds sine and cosine
 * jitter driven by a loading phase, a moving phase and decaying kicks at the touchdown times 84,
 * 100, 116 and 132. The jitter is added to the lean, head, arm and other angles, while the knees
 * and mouth react to the kicks.
 */
package com.talvevik;

import net.minecraft.class_3532;

/** Keyframed body pose sampled over the transformation timeline. */
public final class TransformMotion {
    public record Pose(float weight, float lean, float chest, float roll, float twist, float head,
                       float headRoll, float arm, float spread, float elbow, float knees, float mouth) {}

    static final Pose NONE = new Pose(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    /**
     * Keyframe times shared by every series. Each series must have the same fifteen entries so
     * that key can index it in step with these times.
     */
    static final float[] T = {56, 64, 72, 76, 80, 84, 92, 100, 108, 116, 124, 132, 142, 152, 160};
    static final float[]
            LEAN = {-20, -27, -31, -33, 8, 12, 0, -26, -6, -28, -4, -24, -8, -4, -2},
            CHEST = {0, -4, -6, -6, 10, 14, 6, -6, 4, -8, 4, -6, 0, 0, 0},
            ROLL = {0, 0, 0, 0, 0, 0, -3, 6, -2, -6, 2, 5, 0, 0, 0},
            TWIST = {0, 0, 0, 0, 0, 0, 4, -9, 1, 10, -2, -7, 0, 0, 0},
            HEAD = {-10, -20, -24, -26, 30, 38, 24, 26, 8, 30, 8, 26, 6, 0, 0},
            HROLL = {0, 0, 0, 0, 0, 0, 4, -8, 2, 9, -2, -7, 0, 0, 0},
            ARM = {50, 36, 22, 18, -14, -24, -10, 10, -6, 14, -8, 10, 8, 8, 8},
            SPREAD = {24, 18, 10, 8, 46, 54, 44, 30, 56, 28, 54, 30, 24, 14, 8},
            ELBOW = {104, 110, 116, 118, 36, 26, 60, 112, 60, 114, 62, 110, 52, 30, 23},
            KNEES = {26, 36, 40, 42, 16, 6, 12, 30, 12, 32, 12, 28, 12, 8, 8},
            MOUTH = {0, 0, .1F, .2F, .75F, 1, .85F, 1, .8F, 1, .8F, 1, .6F, .15F, 0};

    /** Smoothstep interpolation of a keyframe series at time t. */
    static float key(float[] series, float t) {
        if (t <= T[0]) return series[0];
        for (int i = 0; i < T.length - 1; i++) {
            if (t < T[i + 1]) {
                // For example, at t = 60 between 56 and 64, amount is 0.5 and eased is 0.5, so
                // LEAN gives -23.5.
                float amount = (t - T[i]) / (T[i + 1] - T[i]);
                float eased = amount * amount * (3 - 2 * amount);
                return class_3532.method_16439(eased, series[i], series[i + 1]);
            }
        }
        return series[series.length - 1];
    }

    public static Pose sample(float t) {
        // Outside [0, 160) every channel and the weight are 0.
        if (t < 0 || t >= 160) return NONE;
        float weight = Transformation.smooth(t, 54, 62) * (1 - Transformation.smooth(t, 148, 160));
        if (weight <= 0) return NONE;

        // Loading rises between 62 and 76, then drops away by 79.
        float loading = Transformation.smooth(t, 62, 76) * (1 - Transformation.smooth(t, 76, 79));
        float moving = Transformation.smooth(t, 82, 88) * (1 - Transformation.smooth(t, 136, 146));
        float impact = 0;
        for (float touch : new float[]{84, 100, 116, 132}) {
            float time = t - touch;
            // Each touchdown gives a kick of exp(-0.35·Δt) for 10 ticks, and the strongest current
            // kick wins. For example, 2 ticks after 100 the kick is about 0.50.
            if (time >= 0 && time < 10) impact = Math.max(impact, (float) Math.exp(-time * 0.35F));
        }
        // Excitement scales the oscillation. It rises in the wind-up and then hums during
        // movement, boosted by kicks.
        float excitement = loading * 1.2F + moving * (0.5F + 0.6F * impact);
        float side = class_3532.method_15374(t * 2.7F) * excitement;
        float vertical = class_3532.method_15362(t * 3.4F) * excitement;
        return new Pose(weight, key(LEAN, t) + 2 * side, key(CHEST, t) + 1.5F * vertical,
                key(ROLL, t) + 1.4F * vertical, key(TWIST, t) + side,
                key(HEAD, t) + 2.5F * vertical, key(HROLL, t) + 1.8F * side,
                key(ARM, t) + 2 * vertical, key(SPREAD, t) + 2.5F * side,
                key(ELBOW, t) + 4 * side, key(KNEES, t) + 3 * impact * moving,
                Math.min(1, key(MOUTH, t) * (1 + .15F * impact)));
    }
}

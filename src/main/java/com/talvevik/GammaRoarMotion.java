/*
 * Maps a cast age in ticks to an eleven-value pose by blending time windows for fade-in, wind-up,
 * peak and slam with a decaying pulse that restarts every 8 ticks from age 16, matching the
 * weak-pulse spacing in GammaRoar.
 */
package com.talvevik;

import net.minecraft.class_3532;

/** Pose curve for the Gamma Roar animation, sampled by cast age in ticks. */
public final class GammaRoarMotion {
    public record Pose(float weight, float lean, float roll, float twist, float head, float headRoll,
                       float arm, float spread, float elbow, float knees, float mouth) {}

    static final Pose NONE = new Pose(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);

    static float s(float value, float from, float to) { return Transformation.smooth(value, from, to); }

    public static Pose sample(float age) {
        // Ages outside the cast, including the end marker's negative values, yield the all-zero
        // pose.
        if (age < 0 || age >= GammaRoar.DURATION) return NONE;
        float in = s(age, 0, 4) * (1 - s(age, 86, 100));
        float wind = s(age, 1, 12) * (1 - s(age, 12.5f, 16));
        float peak = s(age, 12.5f, 16) * (1 - s(age, 82, 98));
        float slam = s(age, 14, 16) * (1 - s(age, 16, 24));
        // The remainder restarts every 8 ticks, so the pulse is 1 at ages 16, 24 and so on, and
        // about 0.16 four ticks later (exp(-4/2.2)).
        float pulse = age < 16 || age >= 80 ? 0 : (float) Math.exp(-(age - 16) % 8 / 2.2f);
        // The jaw stays between 0.55 and 1 times peak, widening on each pulse.
        float jaw = peak * (0.55f + 0.45f * pulse);
        float snarl = jaw * class_3532.method_15374(age * 2.9f);
        float gust = jaw * class_3532.method_15362(age * 3.7f);
        return new Pose(in,
                13 * wind + -22 * peak - 7 * slam + 1.6f * snarl,
                1.4f * gust,
                1.1f * snarl,
                30 * wind + 15 * peak + 5 * slam + 2.2f * gust,
                1.6f * snarl,
                -22 * wind + -14 * peak + 1.5f * gust,
                20 * wind + 36 * peak + 4 * slam + 1.8f * snarl,
                46 * wind + 12 * peak + 3 * snarl,
                6 * wind + 20 * peak + 4 * slam,
                0.25f * wind + (0.85f + 0.15f * pulse) * peak);
    }
}

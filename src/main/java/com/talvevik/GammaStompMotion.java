/*
 * Turns a cast age in ticks into the eleven joint values of a Pose by blending a few envelopes
 * between 0 and 1 with fixed degree weights. Ages below 0 or from 32 on give an all-zero pose.
 */
package com.talvevik;

/** Keyframe curves for the Gamma Stomp body pose, sampled by animation age. */
public final class GammaStompMotion {
    public record Pose(float weight, float thigh, float bend, float ankle, float lean, float support, float arm,
                       float elbow, float spread, float abduct, float roll) {
    }

    /**
     * Clamps the position between low and high to 0..1, then cubes it, so it rises slowly and then
     * fast; in(14.5, 13, 16) is 0.5 cubed, 0.125. high must differ from low.
     */
    static float in(float value, float low, float high) {
        value = Math.max(0, Math.min(1, (value - low) / (high - low)));
        return value * value * value;
    }

    static Pose sample(float age) {
        if (age < 0 || age >= 32)
            return new Pose(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);

        // Wind-up until 13, drop into the impact at 16, then a damped shake that settles out.
        float weight = Transformation.smooth(age, 0, 4) * (1 - Transformation.smooth(age, 24, 32));
        float relax = Transformation.smooth(age, 2, 11) + 0.06F * Transformation.smooth(age, 11, 13);
        float threat = in(age, 13, 16);
        // The crouch fades as threat rises: at age 14.5 it is scaled by 0.875, and at 16 it is
        // gone.
        float relaxation = relax * (1 - threat);
        float fear = Transformation.smooth(age, 15, 16.5F) * (1 - Transformation.smooth(age, 21, 28));
        float recover = Math.max(0, age - 16);
        // A sine at 2.4 radians per tick whose amplitude falls linearly to zero six ticks after
        // impact; three ticks in it is halved.
        float shake = fear * (float) Math.sin(recover * 2.4F) * Math.max(0, 1 - recover / 6);
        float thigh = 78 * relaxation + 8 * fear;
        float bend = -98 * relaxation - 14 * fear;
        float ankle = 22 * relaxation + 8 * fear;
        float abduct = 34 * relaxation + 6 * fear;
        float lean = 4 * relaxation - 18 * fear + 3 * shake;
        float roll = 10 * relaxation - 3 * fear;
        float support = 4 + 6 * relaxation + 20 * fear + 3 * shake;
        // Uses relax rather than relaxation and subtracts threat at 1.6 times, so the arm term
        // reaches zero once threat is 0.625, near age 15.6.
        float arm = 118 * relax * Math.max(0, 1 - threat * 1.6F) - 12 * fear;
        float elbow = 30 + 70 * relaxation + 10 * fear;
        float spread = 10 + 16 * relaxation + 30 * fear;
        return new Pose(weight, thigh, bend, ankle, lean, support, arm, elbow, spread, abduct, roll);
    }
}

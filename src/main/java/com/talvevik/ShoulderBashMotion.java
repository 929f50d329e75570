/*
 * Computes a procedural shoulder-bash body pose from an animation age and a distance to the
 * target. sample blends three time weights and a closeness term into twenty-two floats packed into
 * a Pose. smooth only forwards to Transformation.smooth, so every weight curve depends on that
 * method. Nothing is stored between calls, so any age can be sampled in any order.
 */
package com.talvevik;

import net.minecraft.class_3532;

public final class ShoulderBashMotion {
    /**
     * All-zero pose that sample returns for negative ages, so callers get a neutral result before
     * the motion starts.
     */
    static final Pose NONE = new Pose(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
            0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);

    static float smooth(float value, float start, float end) {
        return Transformation.smooth(value, start, end);
    }

    /**
     * A targetDistance below 0 or above 10 is treated as having no target: close becomes exactly
     * 0.
     */
    public static Pose sample(float age, float targetDistance) {
        if (age < 0.0F) {
            return NONE;
        }

        // Blend weights: lift (0-10), held slam (5-95), settle from 90; "close" grows as the target nears.
        float lift = smooth(age, 0.0F, 4.0F) * (1.0F - smooth(age, 6.0F, 10.0F));
        float slam = smooth(age, 5.0F, 10.0F) * (1.0F - smooth(age, 90.0F, 95.0F));
        float settle = smooth(age, 90.0F, 94.0F);
        // Closeness is exp(-d / 2.4). For example, d = 0 gives 1, d = 2.4 gives about 0.37 and d =
        // 10 gives about 0.016.
        float close = targetDistance < 0.0F || targetDistance > 10.0F ? 0.0F : (float) Math.exp(-targetDistance / 2.4F);
        // The phase stays 0 up to age 6 and then advances 0.72 per unit of age, so age 16 gives
        // 7.2. ripple, wave and compression all come from this phase, and compression is an
        // absolute value, so it is never negative.
        float impulse = Math.max(0.0F, age - 6.0F) * 0.72F;
        float ripple = class_3532.method_15374(impulse);
        float wave = class_3532.method_15362(impulse);
        float compression = Math.abs(wave);

        float lean = -20.0F * lift + slam * (-34.0F + 4.0F * class_3532.method_15374(impulse * 2.0F))
                + settle * 10.0F - 9.0F * close;
        float twist = -30.0F * lift + slam * (-26.0F + 6.0F * ripple) - 12.0F * close + settle * -8.0F;
        float roll = 5.0F * lift + slam * (7.0F + 2.0F * ripple) + 3.0F * close;
        float head = 18.0F * lift + slam * (26.0F - 3.0F * class_3532.method_15374(impulse * 2.0F))
                - 10.0F * close + settle * -6.0F;
        float headYaw = 24.0F * lift + slam * (22.0F - 5.0F * ripple) + 8.0F * close;

        // bob is slam times (1.1 × compression − 0.5), so it turns negative whenever compression
        // drops below about 0.45.
        float bob = slam * (1.1F * compression - 0.5F);
        float crouch = 30.0F * lift + slam * (14.0F + 6.0F * (1.0F - compression)) + settle * 24.0F + 6.0F * close;

        float leadBackswing = -5.0F * lift + slam * (34.0F + 4.0F * class_3532.method_15374(impulse * 2.0F))
                + 28.0F * close + settle * 20.0F;
        float leadCross = -24.0F * lift - slam * 16.0F + settle * -34.0F;
        float leadTwist = -40.0F * lift - slam * 72.0F + settle * -20.0F;
        float leadElbow = 100.0F * lift + slam * 118.0F - 30.0F * close + settle * 40.0F;
        float resetBackswing = -48.0F * lift + slam * (10.0F - 55.0F * ripple) + settle * -30.0F;
        float resetCross = 18.0F * lift + slam * (12.0F + 4.0F * wave) + settle * 40.0F;
        // The free arm never twists; this component is always 0.
        float resetTwist = 0.0F;
        float resetElbow = 70.0F * lift + slam * (78.0F + 18.0F * ripple) + settle * 20.0F;

        float baseLeg = 34.0F * lift + slam * (8.0F + 46.0F * ripple) + settle * 38.0F;
        float reachLeg = -12.0F * lift + slam * (8.0F - 46.0F * ripple) - settle * 18.0F;
        float leadKnee = 36.0F * lift + slam * (18.0F + 72.0F * Math.max(0.0F, wave)) + settle * 34.0F;
        float trailRecover = 22.0F * lift + slam * (18.0F + 72.0F * Math.max(0.0F, -wave)) + settle * 22.0F;
        // Ankles follow their knees at 35 percent. For example, a leadKnee of 40 gives a lead
        // ankle of 14.
        float lead = leadKnee * 0.35F;
        float trail = trailRecover * 0.35F;

        // Capped at 1. For example, full lift alone would give 1.2 and is clamped to 1.
        float roar = Math.min(1.0F, lift * 1.2F + slam * 0.55F + close * 0.6F + settle * 0.3F);

        // Arguments are positional. The lead* and reset* locals fill leadArm through freeElbow,
        // baseLeg and reachLeg fill the thighs, leadKnee and trailRecover fill the knees, lead and
        // trail fill the ankles, and roar fills mouth.
        return new Pose(lean, twist, roll, head, headYaw, bob, crouch,
                leadBackswing, leadCross, leadTwist, leadElbow,
                resetBackswing, resetCross, resetTwist, resetElbow,
                baseLeg, reachLeg, leadKnee, trailRecover, lead, trail, roar);
    }

    /**
     * Consumers read these component names, which differ from the local names used in sample.
     */
    public record Pose(float lean, float twist, float roll, float head, float headYaw, float bob, float crouch,
                       float leadArm, float leadSpread, float leadYaw, float leadElbow,
                       float freeArm, float freeSpread, float freeYaw, float freeElbow,
                       float leftThigh, float rightThigh, float leftKnee, float rightKnee,
                       float leftAnkle, float rightAnkle, float mouth) {
    }
}

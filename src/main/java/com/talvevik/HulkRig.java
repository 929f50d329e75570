package com.talvevik;

import net.minecraft.class_1309;
import net.minecraft.class_243;

/**
 * The Hulk's body angles, gathered in one place so every limb can be
 * blended before any of them is applied to the model.
 */

public final class HulkRig {

    public float knees, lean, twist, roll, drop;
    public float sway;
    public float sink;
    public float headPitch, headYaw, headRoll;

    public float mouth;

    /**
     * In each pair, index 0 is the right side and index 1 the left, as blend maps them.
     */
    public final float[] shoulder = new float[2];
    public final float[] spread = new float[2];
    public final float[] elbow = new float[2];
    public final float[] armYaw = new float[2];
    public final float[] thigh = new float[2];
    public final float[] shin = new float[2];
    public final float[] foot = new float[2];

    public int eye;
    public class_243 leftEye, rightEye;

    public class_243 leftFist, rightFist;

    public void reset() {
        // The eye and fist vectors are kept; only the angles, mouth and eye are zeroed.
        knees = lean = twist = roll = drop = headPitch = headYaw = sink = 0.0F;
        for (int i = 0; i < 2; i++) {
            shoulder[i] = spread[i] = elbow[i] = armYaw[i] = 0.0F;
            thigh[i] = shin[i] = foot[i] = 0.0F;
        }
        mouth = headRoll = sway = 0.0F;
        eye = 0;
    }

    /**
     * Moves the body toward a pose by the given amount (0 keeps it, 1 takes
     * the pose fully).
     */
    public void blend(InstinctClient.Pose pose, float amount) {
        // An amount of zero or less leaves the rig untouched. There is no clamp, so amounts above
        // 1 go past the pose.
        if (amount <= 0.0F) return;
        knees = lerp(amount, knees, pose.knees());
        lean = lerp(amount, lean, pose.lean());
        twist = lerp(amount, twist, pose.twist());
        roll = lerp(amount, roll, pose.roll());
        drop = lerp(amount, drop, pose.drop());
        // The pose drives head pitch only. Head yaw, head roll, sway, sink and mouth keep their
        // values.
        headPitch = lerp(amount, headPitch, pose.head());
        for (int i = 0; i < 2; i++) {
            boolean right = i == 0;
            shoulder[i] = lerp(amount, shoulder[i], pose.shoulder(right));
            spread[i] = lerp(amount, spread[i], pose.spread(right));
            elbow[i] = lerp(amount, elbow[i], pose.elbow(right));
            armYaw[i] = lerp(amount, armYaw[i], pose.armYaw(right));
            thigh[i] = lerp(amount, thigh[i], pose.leg(right));
            shin[i] = lerp(amount, shin[i], pose.shin(right));
            foot[i] = lerp(amount, foot[i], pose.foot(right));
        }
    }

    /** Samples whatever pose is already being driven for this entity. */
    public void gesture(class_1309 e, float partial) {
        InstinctClient.Pose pose = InstinctClient.pose(e, partial);
        // The pose's own weight sets how strongly it overrides what is already blended.
        blend(pose, pose.weight());
        // The mouth is never lowered by a gesture, only opened further.
        mouth = Math.max(mouth, InstinctClient.mouth(pose));
    }

    /**
     * Example: lerp(0.25, 0, 8) = 2. A t of 0 returns from, and 1 returns to.
     */
    static float lerp(float t, float from, float to) {
        return from + (to - from) * t;
    }
}

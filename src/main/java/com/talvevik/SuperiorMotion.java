/*
 * Gives a keyframed pose for a combo lasting 116 ticks. sample finds the two rows of KEYS around
 * the time, eases between them, and fades the pose in over 5 ticks and out from 102 to 116. hand
 * passes a sampled pose through chained pivot rotations to get the hand offset, turned by yaw and
 * scaled. The values in HITS are the same as the keyframe times 12, 22, 40, 53, 84 and 94.
 */
package com.talvevik;

import net.minecraft.class_243;
import net.minecraft.class_3532;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class SuperiorMotion {
    public static final int[] HITS = {12, 22, 40, 53, 84, 94};

    public record Pose(float weight, float arm, float elbow, float spread,
                              float twist, float lean, float knees, float roll) {}

    /**
     * Each row is a time in ticks followed by arm, elbow, spread, twist, lean, knees and roll;
     * rows must stay sorted by time.
     */
    static final float[][] KEYS = {
            {0, 62, 12, 4, 0, -8, 8, 0}, {6, 70, 12, 8, -12, -20, 20, 45},
            {12, 35, 5, 22, -48, -42, 27, 90}, {15, 38, 8, 22, -42, -36, 23, 90},
            {18, 156, 12, 12, 0, 9, 9, 180}, {22, 50, 5, -55, 48, -42, 27, 270},
            {26, 52, 8, -55, 42, -33, 23, 270}, {34, 163, 14, 14, 0, 12, 8, 180},
            {40, 35, 5, 22, -48, -44, 29, 90}, {44, 38, 9, 22, -42, -35, 24, 90},
            {48, 159, 12, 14, 0, 10, 8, 180}, {53, 50, 6, -55, 48, -43, 28, 270},
            {58, 52, 12, -45, 38, -24, 20, 270}, {66, 116, 25, 18, 8, 0, 12, 180},
            {75, 116, 25, 18, 8, 0, 12, 180}, {79, 164, 10, 14, 0, 10, 9, 180},
            {84, 35, 5, 22, -48, -44, 29, 90}, {87, 38, 8, 22, -40, -30, 22, 90},
            {90, 158, 12, 14, 0, 9, 9, 180}, {94, 50, 5, -55, 48, -43, 28, 270},
            {99, 52, 9, -45, 40, -30, 24, 270}, {106, 26, 20, 10, 12, -8, 12, 270},
            {116, 10, 23, 7, 0, -10, 8, 360}
    };

    public static Pose sample(float time) {
        if (time < 0F || time >= 116F) return new Pose(0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F);
        int upper = 0;
        while (upper < KEYS.length - 2 && time > KEYS[upper + 1][0]) upper++;
        float[] before = KEYS[upper];
        float[] after = KEYS[upper + 1];
        float blend = Transformation.smooth(time, before[0], after[0]);
        float[] values = new float[7];
        for (int index = 0; index < values.length; index++) {
            values[index] = class_3532.method_16439(blend, before[index + 1], after[index + 1]);
        }
        float weight = Transformation.smooth(time, 0F, 5F) *
                (1F - Transformation.smooth(time, 102F, 116F));
        return new Pose(weight, values[0], values[1], values[2], values[3],
                values[4], values[5], values[6]);
    }

    public static class_243 hand(float time, float yaw, float scale) {
        // Capping time at 99 holds the hand at the tick-99 pose; weight is not used.
        Pose pose = sample(Math.min(time, 99F));
        float radian = 0.017453292F;
        // At knees 29 the drop is about 15 × (1 − 0.875) ≈ 1.9 units.
        float kneeDrop = 15F * (1F - (float)Math.cos(pose.knees * radian));
        // Each translate, rotate, translate-back group turns about a pivot: the body at height 16,
        // the shoulder at (8, 27), the elbow at (11.3, 19).
        Matrix4f transform = new Matrix4f()
                .translate(0F, 16F, 0F)
                .rotateY(pose.twist * radian)
                .rotateX(pose.lean * radian)
                .translate(0F, -16F, 0F)
                .translate(0F, -kneeDrop, 0F)
                .translate(8F, 27F, 0F)
                .rotateX(pose.arm * radian).rotateZ(pose.spread * radian)
                .translate(-8F, -27F, 0F)
                .translate(11.3F, 19F, 0F)
                .rotateX(pose.elbow * radian)
                .translate(-11.3F, -19F, 0F);
        Vector3f point = transform.transformPosition(new Vector3f(11.3F, 12.2F, 0F));
        // Turns the model point about the vertical axis by 180 − yaw and converts units by 0.0875
        // × scale.
        float worldYaw = (180F - yaw) * radian;
        double x = (point.x * Math.cos(worldYaw) + point.z * Math.sin(worldYaw)) * 0.0875D * scale;
        double z = (-point.x * Math.sin(worldYaw) + point.z * Math.cos(worldYaw)) * 0.0875D * scale;
        return new class_243(x, point.y * 0.0875D * scale, z);
    }
}

/*
 * Turns a cast's age into pose values, easing from a raised stance to a slammed one as compression
 * grows between ages 12 and 18.
 */
package com.talvevik;

import net.minecraft.class_3532;

public final class ThunderclapMotion {
    public record Pose(float weight, float shoulder, float yaw, float spread, float elbow, float lean, float knees, float sink) {}

    static float blend(float a, float b, float value) {
        value = class_3532.method_15363(value, 0F, 1F);
        // Smoothstep: 0.5 stays 0.5 while 0.25 becomes 0.15625, so changes start and end slowly.
        value = value * value * (3F - 2F * value);
        return class_3532.method_16439(value, a, b);
    }

    public static Pose sample(float age) {
        if (age < 0F || age >= 42F) return new Pose(0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F);
        // Fades in over the first 5 units and out over the last 10; at age 37 weight is min(1,
        // 0.5) = 0.5.
        float weight = Math.min(class_3532.method_15363(age / 5F, 0F, 1F), class_3532.method_15363((42F - age) / 10F, 0F, 1F));
        float compression = class_3532.method_15363((age - 12F) / 6F, 0F, 1F);
        compression *= compression;
        float recover = class_3532.method_15363((age - 23F) / 19F, 0F, 1F);
        float shoulder = blend(48F, 86F, compression);
        float spread = blend(62F, -5F, compression);
        float elbow = blend(22F, 12F, compression);
        float lean = blend(8F, -12F, compression) * (1F - recover);
        return new Pose(weight, shoulder, blend(-52F, 25F, compression), spread, elbow, lean, blend(14F, 9F, compression), blend(0.55F, 0.2F, compression));
    }
}

/*
 * Computes the punch animation pose from ticks since the charge began and ticks since release,
 * which is negative while charging. Each angle blends from a wound-up charge value to a strike
 * value by a weight that rises after release and falls back by RECOVERY.
 */
package com.talvevik;

import net.minecraft.class_3532;

public final class SuperPunchMotion {
    public record Pose(float weight,
                       float shoulder,
                       float elbow,
                       float guard,
                       float twist,
                       float lean,
                       float knees) {}

    public static Pose sample(float charge, float release) {
        // Returns a zero pose before charging and from RECOVERY ticks after release.
        if (charge < 0F || release >= SuperPunch.RECOVERY) return new Pose(0F, 0F, 0F, 0F, 0F, 0F, 0F);
        float prepare = Transformation.smooth(charge, 0F, 5F);
        float charged = class_3532.method_15363(charge / (float)SuperPunch.CHARGE, 0F, 1F);
        // Rises 0→1 over 3 ticks after release and falls back from tick 6 to 24.
        float active = release < 0F ? 0F : Transformation.smooth(release, 0F, 3F) *
                (1F - Transformation.smooth(release, 6F, SuperPunch.RECOVERY));
        float weight = release >= 0F ? prepare * (1F - Transformation.smooth(release, 15F, SuperPunch.RECOVERY)) : prepare;
        // Squared charge fraction, so half charge gives 0.25; it drives the shake and sway only
        // while charging.
        float oldTension = release < 0F ? charged * charged : 0F;
        float shake = (float)Math.sin(charge * 2.3F) * oldTension;
        float sway = (float)Math.sin(charge * 1.7F + 1F) * oldTension;
        float shoulder = class_3532.method_16439(active, -22F - 12F * charged + shake * 3F, 96F);
        float elbow = class_3532.method_16439(active, 94F + 12F * charged, 4F);
        float guard = class_3532.method_16439(active, 48F, 20F);
        float twist = class_3532.method_16439(active, -22F - 10F * charged + sway * 3F, 29F);
        float lean = class_3532.method_16439(active, 6F + 4F * charged + shake * 1.5F, -18F);
        float knees = class_3532.method_16439(active, 10F + 5F * charged + 4F * charged, 9F);
        return new Pose(weight, shoulder, elbow, guard, twist, lean, knees);
    }
}

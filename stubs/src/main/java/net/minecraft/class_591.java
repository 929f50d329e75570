// Stand-in for Minecraft 1.20.1's class_591 (intermediary name; the player model): only what the mod
// calls. The biped plus the outer skin layer, which follows the inner parts after posing.
package net.minecraft;

import java.util.List;

public class class_591<T> extends class_572<T> {
    public final class_630 field_3483; // jacket
    public final class_630 field_3486; // right sleeve
    public final class_630 field_3484; // left sleeve
    public final class_630 field_3482; // right pants
    public final class_630 field_3479; // left pants
    private final boolean thinArms;

    public class_591(class_630 root, boolean thinArms) {
        super(root);
        this.thinArms = thinArms;
        this.field_3483 = root.method_32086("jacket");
        this.field_3486 = root.method_32086("right_sleeve");
        this.field_3484 = root.method_32086("left_sleeve");
        this.field_3482 = root.method_32086("right_pants");
        this.field_3479 = root.method_32086("left_pants");
    }

    /**
     * The game also uses this to shift a slim arm's pivot half a unit before moving to the
     * held-item pose; method_2803 here skips that shift.
     */
    public boolean thinArms() { return thinArms; }

    /** Moves the pose to the arm that holds an item (field_6182 left). */
    public void method_2803(class_1306 arm, class_4587 matrices) {
        (arm == class_1306.field_6182 ? field_27433 : field_3401).method_22703(matrices);
    }

    @Override
    protected Iterable<class_630> bodyParts() {
        return List.of(field_3391, field_3401, field_27433, field_3397, field_3392, field_3394,
                field_3479, field_3482, field_3484, field_3486, field_3483);
    }

    @Override
    public void method_2805(boolean visible) {
        super.method_2805(visible);
        field_3484.field_3665 = visible;
        field_3486.field_3665 = visible;
        field_3479.field_3665 = visible;
        field_3482.field_3665 = visible;
        field_3483.field_3665 = visible;
    }

    @Override
    public void method_17087(T entity, float limbAngle, float limbDistance, float animationProgress,
                             float headYaw, float headPitch) {
        super.method_17087(entity, limbAngle, limbDistance, animationProgress, headYaw, headPitch);
        field_3479.method_17138(field_3392);
        field_3482.method_17138(field_3397);
        field_3484.method_17138(field_27433);
        field_3486.method_17138(field_3401);
        field_3483.method_17138(field_3391);
    }
}

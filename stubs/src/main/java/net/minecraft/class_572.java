// Stand-in for Minecraft 1.20.1's class_572 (intermediary name; a biped model): only what the mod
// calls. Head, hat, body, arms and legs taken from a part tree; posing swings the limbs from the
// walk cycle and turns the head.
package net.minecraft;

import java.util.List;

public class class_572<T> extends class_583<T> {
    public final class_630 field_3398; // head
    public final class_630 field_3394; // hat
    public final class_630 field_3391; // body
    public final class_630 field_3401; // right arm
    public final class_630 field_27433; // left arm
    public final class_630 field_3397; // right leg
    public final class_630 field_3392; // left leg
    public class_573 field_3395 = class_573.field_3409; // right arm pose
    public class_573 field_3399 = class_573.field_3409; // left arm pose
    public boolean field_3400; // sneaking
    public float field_3396; // leaning pitch

    public class_572(class_630 root) {
        this.field_3398 = root.method_32086("head");
        this.field_3394 = root.method_32086("hat");
        this.field_3391 = root.method_32086("body");
        this.field_3401 = root.method_32086("right_arm");
        this.field_27433 = root.method_32086("left_arm");
        this.field_3397 = root.method_32086("right_leg");
        this.field_3392 = root.method_32086("left_leg");
    }

    /** Arm poses. */
    public enum class_573 {
        /**
         * The game also has item, block, spear, spyglass, horn and brush poses, and bends the arms
         * by pose when posing; here the poses are only stored and copied.
         */
        field_3409(false), // empty hand
        field_3403(true),  // two-handed draw
        field_3405(true),  // two-handed charge
        field_3408(true);  // two-handed hold

        private final boolean twoHanded;

        class_573(boolean twoHanded) { this.twoHanded = twoHanded; }

        public boolean twoHanded() { return twoHanded; }
    }

    protected Iterable<class_630> headParts() { return List.of(field_3398); }

    protected Iterable<class_630> bodyParts() {
        return List.of(field_3391, field_3401, field_27433, field_3397, field_3392, field_3394);
    }

    /** Shows or hides every part. */
    public void method_2805(boolean visible) {
        for (class_630 p : headParts()) p.field_3665 = visible;
        for (class_630 p : bodyParts()) p.field_3665 = visible;
    }

    @Override
    public void method_2828(class_4587 matrices, class_4588 vertices, int light, int overlay,
                           float red, float green, float blue, float alpha) {
        // Children are drawn at full size here; the game shrinks a child's head and body when
        // field_3449 is set.
        for (class_630 p : headParts()) p.method_22699(matrices, vertices, light, overlay, red, green, blue, alpha);
        for (class_630 p : bodyParts()) p.method_22699(matrices, vertices, light, overlay, red, green, blue, alpha);
    }

    /** Routes the untyped posing call to the typed one. */
    @SuppressWarnings("unchecked")
    public void method_2819(class_1297 entity, float limbAngle, float limbDistance, float animationProgress,
                            float headYaw, float headPitch) {
        method_17087((T) entity, limbAngle, limbDistance, animationProgress, headYaw, headPitch);
    }

    @Override
    public void method_2819(T entity, float limbAngle, float limbDistance, float animationProgress,
                            float headYaw, float headPitch) {
        method_2819((class_1297) entity, limbAngle, limbDistance, animationProgress, headYaw, headPitch);
    }

    @SuppressWarnings("unchecked")
    public void method_2816(class_1297 entity, float limbAngle, float limbDistance, float tickDelta) {
        method_17086((T) entity, limbAngle, limbDistance, tickDelta);
    }

    @Override
    public void method_2816(T entity, float limbAngle, float limbDistance, float tickDelta) {
        method_2816((class_1297) entity, limbAngle, limbDistance, tickDelta);
    }

    /** Per-frame preparation (arm poses stay as set). */
    public void method_17086(T entity, float limbAngle, float limbDistance, float tickDelta) {}

    /** Walk cycle and head turn (angles in radians from degrees for the head). */
    public void method_17087(T entity, float limbAngle, float limbDistance, float animationProgress,
                             float headYaw, float headPitch) {
        field_3398.field_3675 = headYaw * ((float) Math.PI / 180f);
        field_3398.field_3654 = headPitch * ((float) Math.PI / 180f);
        float swing = (float) Math.cos(limbAngle * 0.6662f);
        field_3401.field_3654 = (float) Math.cos(limbAngle * 0.6662f + Math.PI) * 2f * limbDistance * 0.5f;
        field_27433.field_3654 = swing * 2f * limbDistance * 0.5f;
        field_3401.field_3674 = 0f;
        field_27433.field_3674 = 0f;
        field_3397.field_3654 = swing * 1.4f * limbDistance;
        field_3392.field_3654 = (float) Math.cos(limbAngle * 0.6662f + Math.PI) * 1.4f * limbDistance;
        field_3397.field_3675 = 0f;
        field_3392.field_3675 = 0f;
        if (field_3448) {
            field_3401.field_3654 -= (float) Math.PI / 5f;
            field_27433.field_3654 -= (float) Math.PI / 5f;
            // The game also turns the riding legs slightly outward with yaw and roll; here their
            // yaw stays zero.
            field_3397.field_3654 = -1.4137167f;
            field_3392.field_3654 = -1.4137167f;
        }
        // Sneaking only tilts the body here; the game also moves the arms, legs and head, swings
        // the arm by field_3447 and blends toward a swimming pose by field_3396.
        field_3391.field_3654 = field_3400 ? 0.5f : 0f;
        field_3394.method_17138(field_3398);
    }

    /** Copies this model's state and part poses onto another biped model. */
    public void method_2818(class_572<T> other) {
        other.field_3447 = field_3447;
        other.field_3448 = field_3448;
        other.field_3449 = field_3449;
        other.field_3395 = field_3395;
        other.field_3399 = field_3399;
        other.field_3400 = field_3400;
        other.field_3396 = field_3396;
        other.field_3398.method_17138(field_3398);
        other.field_3394.method_17138(field_3394);
        other.field_3391.method_17138(field_3391);
        other.field_3401.method_17138(field_3401);
        other.field_27433.method_17138(field_27433);
        other.field_3397.method_17138(field_3397);
        other.field_3392.method_17138(field_3392);
    }
}

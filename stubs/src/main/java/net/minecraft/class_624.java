// Stand-in for Minecraft 1.20.1's class_624 (intermediary name; the wolf model): only what the mod
// calls. Four legs swing from the walk cycle; the tail takes the animation progress as its angle.
package net.minecraft;

public class class_624<T> extends class_583<T> {
    private final class_630 root;
    private final class_630 head, body, upperBody, tail;
    private final class_630 rightHind, leftHind, rightFront, leftFront;
    private float tailAngle;

    public class_624(class_630 root) {
        this.root = root;
        this.head = root.method_32086("head");
        this.body = root.method_32086("body");
        this.upperBody = root.method_32086("upper_body");
        this.tail = root.method_32086("tail");
        this.rightHind = root.method_32086("right_hind_leg");
        this.leftHind = root.method_32086("left_hind_leg");
        this.rightFront = root.method_32086("right_front_leg");
        this.leftFront = root.method_32086("left_front_leg");
    }

    @Override
    public void method_2828(class_4587 matrices, class_4588 vertices, int light, int overlay,
                           float red, float green, float blue, float alpha) {
        root.method_22699(matrices, vertices, light, overlay, red, green, blue, alpha);
    }

    @Override
    public void method_2819(T entity, float limbAngle, float limbDistance, float animationProgress,
                            float headYaw, float headPitch) {
        head.field_3654 = headPitch * ((float) Math.PI / 180f);
        head.field_3675 = headYaw * ((float) Math.PI / 180f);
        float swing = (float) Math.cos(limbAngle * 0.6662f) * 1.4f * limbDistance;
        rightHind.field_3654 = swing;
        leftHind.field_3654 = -swing;
        rightFront.field_3654 = -swing;
        leftFront.field_3654 = swing;
        tail.field_3654 = animationProgress;
        body.field_3654 = (float) Math.PI / 2f;
        upperBody.field_3654 = body.field_3654;
    }
}

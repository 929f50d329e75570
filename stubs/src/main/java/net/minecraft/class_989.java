// Stand-in for Minecraft 1.20.1's class_989 (intermediary name; the held-item feature renderer): the items in an
// entity's hands drawn at its arms. For each hand holding something the model moves the pose to that arm
// (class_591.method_2803, translateToHand), the item is turned to lie in the hand and drawn there.
package net.minecraft;

import org.joml.Quaternionf;

public class class_989<T extends class_1309, M extends class_591<T>> extends class_3887<T, M> {
    private final class_918 items;

    public class_989(class_3883<T, M> context, class_918 items) {
        super(context);
        this.items = items;
    }

    @Override
    public void method_4199(class_4587 matrices, class_4597 vertexConsumers, int light, T entity, float limbAngle, float limbDistance,
                            float tickDelta, float animationProgress, float headYaw, float headPitch) {
        boolean rightHanded = entity.method_6068() == class_1306.field_6183;
        class_1799 right = rightHanded ? entity.method_6047() : entity.method_6079();
        class_1799 left = rightHanded ? entity.method_6079() : entity.method_6047();
        if (right.method_7960() && left.method_7960()) return;
        // Leaves out the half-size, lowered pose that Minecraft applies here when the model is a
        // child, so young mobs hold items at adult scale.
        matrices.method_22903();
        arm(entity, right, class_811.field_4320, class_1306.field_6183, matrices, vertexConsumers, light);
        arm(entity, left, class_811.field_4323, class_1306.field_6182, matrices, vertexConsumers, light);
        matrices.method_22909();
    }

    private void arm(T entity, class_1799 stack, class_811 mode, class_1306 arm, class_4587 matrices, class_4597 vertexConsumers, int light) {
        if (stack.method_7960()) return;
        matrices.method_22903();
        method_17165().method_2803(arm, matrices);
        matrices.method_22907(new Quaternionf().rotationX((float) Math.toRadians(-90)));
        matrices.method_22907(new Quaternionf().rotationY((float) Math.PI));
        matrices.method_46416((arm == class_1306.field_6182 ? -1 : 1) / 16.0F, 0.125F, -0.625F);
        items.method_23178(stack, mode, light, 655360, matrices, vertexConsumers, entity.method_37908(), entity.method_5628());
        matrices.method_22909();
    }
}

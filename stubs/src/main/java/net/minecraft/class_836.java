// Stand-in for Minecraft 1.20.1's class_836 (intermediary name; the skull renderer): only what the mod
// calls. Turns the head model and draws it into the given layer.
package net.minecraft;

import org.joml.Quaternionf;

public class class_836 {
    private class_836() {}

    public static void method_32161(class_2350 direction, float yaw, float animationProgress, class_4587 matrices,
                                    class_4597 vertexConsumers, int light, class_607 model, class_1921 layer) {
        matrices.method_22903();
        if (direction == null) {
            matrices.method_22904(0.5, 0.0, 0.5);
        } else {
            matrices.method_22904(0.5 - direction.method_10148() * 0.25, 0.25, 0.5 - direction.method_10165() * 0.25);
        }
        matrices.method_22905(-1f, -1f, 1f);
        model.method_2821(animationProgress, yaw, 0f);
        model.method_2828(matrices, vertexConsumers.getBuffer(layer), light, class_4608.field_21444, 1f, 1f, 1f, 1f);
        matrices.method_22909();
    }
}

// Stand-in for Minecraft 1.20.1's class_3887 (intermediary name; a feature renderer): only what the mod
// calls. A layer drawn after a living entity's model, with access to that model.
package net.minecraft;

public abstract class class_3887<T, M extends class_583<T>> {
    private final class_3883<T, M> context;

    public class_3887(class_3883<T, M> context) { this.context = context; }

    public M method_17165() { return context.method_4038(); }

    protected class_2960 texture(T entity) { return context.method_3931(entity); }

    public abstract void method_4199(class_4587 matrices, class_4597 vertexConsumers, int light, T entity,
                                     float limbAngle, float limbDistance, float tickDelta, float animationProgress,
                                     float headYaw, float headPitch);
}

// Stand-in for Minecraft 1.20.1's class_922 (intermediary name; a living entity renderer): only what the
// mod calls. Rendering poses the model (scale hook, animation progress, setAngles) with real matrix maths,
// writes the model's vertices to the layer of the entity's texture, then runs the feature layers.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Quaternionf;

public abstract class class_922<T, M extends class_583<T>> extends class_897<T> implements class_3883<T, M> {
    protected M field_4737; // model
    protected final List<class_3887<T, M>> field_4738 = new ArrayList<>(); // features

    public class_922(class_5617.class_5618 context, M model, float shadowRadius) {
        super(context);
        this.field_4737 = model;
        this.field_4673 = shadowRadius;
    }

    @Override
    public M method_4038() { return field_4737; }

    /** Adds a feature layer. */
    public final boolean method_4046(class_3887<T, M> feature) { return field_4738.add(feature); }

    public List<class_3887<T, M>> features() { return field_4738; }

    /** Packed overlay: u from the white flash, v red while hurt. */
    public static int method_23622(class_1309 entity, float whiteOverlayProgress) {
        int u = (int) (whiteOverlayProgress * 15f);
        // Only hurt time turns it red here; the game also does so while the entity is dying.
        int v = entity != null && entity.field_6235 > 0 ? 3 : 10;
        return u | v << 16;
    }

    /** Turns the pose to the body's yaw. */
    protected void method_4058(T entity, class_4587 matrices, float animationProgress, float bodyYaw, float tickDelta) {
        // Only the yaw turn is applied here; the game also tips dying, sleeping and upside-down
        // entities in this step.
        matrices.method_22907(new Quaternionf().rotationY((float) Math.toRadians(180f - bodyYaw)));
    }

    /** Scale hook, applied before the model is drawn. */
    protected void method_4042(T entity, class_4587 matrices, float tickDelta) {}

    /** Animation progress: the entity's age plus the partial tick. */
    protected float method_4045(T entity, float tickDelta) {
        return (entity instanceof class_1297 e ? e.field_6012 : 0) + tickDelta;
    }

    /** Whether a name label is drawn, typed. */
    protected boolean method_4055(T entity) { return super.method_3921(entity); }

    /** Whether a name label is drawn, untyped: routes to the typed check. */
    @SuppressWarnings("unchecked")
    protected boolean method_3921(class_1297 entity) { return method_4055((T) entity); }

    @Override
    protected boolean method_3921(T entity) { return method_3921((class_1297) entity); }

    @Override
    public void method_3936(T entity, float yaw, float tickDelta, class_4587 matrices,
                            class_4597 vertexConsumers, int light) {
        matrices.method_22903();
        float age = method_4045(entity, tickDelta);
        method_4058(entity, matrices, age, yaw, tickDelta);
        matrices.method_22905(-1f, -1f, 1f);
        method_4042(entity, matrices, tickDelta);
        matrices.method_46416(0f, -1.501f, 0f);
        // Limb swing, limb speed, head yaw and pitch are passed as zero here and to the features,
        // where the game reads them from the entity's limb animator and head rotation.
        field_4737.method_2816(entity, 0f, 0f, tickDelta);
        field_4737.method_2819(entity, 0f, 0f, age, 0f, 0f);
        int overlay = method_23622(entity instanceof class_1309 l ? l : null, 0f);
        class_4588 vertices = vertexConsumers.getBuffer(field_4737.layer(method_3931(entity)));
        // The model is drawn unless the entity is invisible to the local player.
        if (!(entity instanceof class_1297 e && e.method_5756(class_310.method_1551().field_1724)))
            field_4737.method_2828(matrices, vertices, light, overlay, 1f, 1f, 1f, 1f);
        for (class_3887<T, M> feature : field_4738) {
            feature.method_4199(matrices, vertexConsumers, light, entity, 0f, 0f, tickDelta, age, 0f, 0f);
        }
        matrices.method_22909();
        super.method_3936(entity, yaw, tickDelta, matrices, vertexConsumers, light);
    }
}

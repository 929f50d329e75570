// Stand-in for Minecraft 1.20.1's class_897 (intermediary name; an entity renderer): only what the mod
// calls. Nothing is drawn by the base renderer; it counts the entities it is asked to render. The type
// parameter is unbounded so the mod's typed and untyped overrides both resolve.
package net.minecraft;

public abstract class class_897<T> {
    protected final class_898 field_4676; // dispatcher
    protected float field_4673; // shadow radius
    private final class_327 font;
    private int rendered;

    protected class_897(class_5617.class_5618 context) {
        this.field_4676 = context.dispatcher();
        this.font = context.font();
    }

    /** The entity's texture. */
    public abstract class_2960 method_3931(T entity);

    /** Whether the entity's box is in view. */
    public boolean method_3933(T entity, class_4604 frustum, double x, double y, double z) {
        if (!(entity instanceof class_1297 e)) return true;
        return frustum == null || frustum.method_23093(e.method_5829().method_1014(0.5));
    }

    public void method_3936(T entity, float yaw, float tickDelta, class_4587 matrices,
                            class_4597 vertexConsumers, int light) {
        // No name label is drawn here, where the game's base renderer draws one when the label
        // check passes.
        rendered++;
    }

    /** Whether a name label is drawn. */
    protected boolean method_3921(T entity) { return false; }

    public class_327 font() { return font; }

    /** How many times this renderer has rendered. */
    public int rendered() { return rendered; }
}

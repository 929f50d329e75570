// Stand-in for Minecraft 1.20.1's class_583 (intermediary name; an entity model): only what the mod
// calls. Type parameters are left unbounded so the mod's typed and untyped overrides both resolve.
package net.minecraft;

import java.util.function.Function;

public abstract class class_583<T> {
    public float field_3447; // hand swing progress
    public boolean field_3448; // riding
    /**
     * Starts false here; the game's field starts true.
     */
    public boolean field_3449; // child
    private final Function<class_2960, class_1921> layerFactory;

    protected class_583() { this(class_1921::method_23578); }

    protected class_583(Function<class_2960, class_1921> layerFactory) { this.layerFactory = layerFactory; }

    /** The render layer this model draws a texture with. */
    public final class_1921 layer(class_2960 texture) { return layerFactory.apply(texture); }

    /** Draws the model's parts to the consumer. */
    public abstract void method_2828(class_4587 matrices, class_4588 vertices, int light, int overlay,
                                     float red, float green, float blue, float alpha);

    /** Poses the parts for an entity. */
    public abstract void method_2819(T entity, float limbAngle, float limbDistance, float animationProgress,
                                     float headYaw, float headPitch);

    /** Prepares per-frame state before posing. */
    public void method_2816(T entity, float limbAngle, float limbDistance, float tickDelta) {}
}

// Stand-in for Minecraft 1.20.1's class_776 (intermediary name; the block render manager): only what the
// mod calls. Models come from the baked model manager (empty here); rendering a block as an entity
// writes its model's quads.
package net.minecraft;

public class class_776 {
    private final class_1092 models;
    private final Models blockModels = new Models();
    private final ModelRenderer modelRenderer = new ModelRenderer();

    public class_776(class_1092 models) { this.models = models; }

    public class_1087 method_3349(class_2680 state) { return models.modelOf(state); }

    public Models method_3351() { return blockModels; }

    public ModelRenderer method_3350() { return modelRenderer; }

    /** Renders a block state as an entity-drawn block (its model quads, untinted). */
    public void method_3353(class_2680 state, class_4587 matrices, class_4597 vertexConsumers, int light, int overlay) {
        class_1087 model = method_3349(state);
        class_4588 out = vertexConsumers.getBuffer(class_1921.method_23578(class_1059.field_5275));
        modelRenderer.method_3367(matrices.method_23760(), out, state, model, 1f, 1f, 1f, light, overlay);
    }

    /** Block state to model lookups. */
    public final class Models {
        /** The particle sprite of a state's model. */
        public class_1058 method_3339(class_2680 state) { return method_3349(state).method_4711(); }
    }

    /** Writes a model's quads. */
    public static final class ModelRenderer {
        public void method_3367(class_4587.class_4665 entry, class_4588 vertices, class_2680 state, class_1087 model,
                                float red, float green, float blue, int light, int overlay) {
            class_5819 random = class_5819.method_43049(42L);
            for (class_2350 side : class_2350.values()) {
                random.method_43052(42L);
                for (class_777 quad : model.method_4707(state, side, random)) {
                    vertices.method_22919(entry, quad, red, green, blue, light, overlay);
                }
            }
            random.method_43052(42L);
            for (class_777 quad : model.method_4707(state, null, random)) {
                vertices.method_22919(entry, quad, red, green, blue, light, overlay);
            }
        }
    }
}

// Stand-in for the forgeport helper that maps a block's render layer to the entity layer used to draw
// that block as part of an entity (over the block atlas).
package com.zemobaki.forgeport.client;

import net.minecraft.class_1059;
import net.minecraft.class_1921;

public final class RenderTypeHelper {
    private RenderTypeHelper() {
    }

    /** Translucent layers map to the translucent entity layer, others to the cutout one (culled or not). */
    public static class_1921 getEntityRenderType(class_1921 chunkRenderType, boolean cull) {
        if (chunkRenderType != null && chunkRenderType.translucent()) {
            return class_1921.method_23580(class_1059.field_5275);
        }
        return cull ? class_1921.method_23576(class_1059.field_5275) : class_1921.method_23578(class_1059.field_5275);
    }
}

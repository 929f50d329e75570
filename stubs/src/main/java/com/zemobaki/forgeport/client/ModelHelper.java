// Stand-in for the forgeport model helper: the render layers a block model is drawn in.
package com.zemobaki.forgeport.client;

import com.zemobaki.forgeport.client.model.data.ModelData;

import java.util.List;

import net.minecraft.class_1087;
import net.minecraft.class_1921;
import net.minecraft.class_2680;
import net.minecraft.class_5819;

public final class ModelHelper {
    private ModelHelper() {
    }

    /** The layers of a block model: models here are drawn in the one cutout layer. */
    public static List<class_1921> getRenderTypes(class_1087 model, class_2680 state, class_5819 random, ModelData data) {
        // Every argument is ignored here, so all models get one layer; the game picks a block's
        // layer from its state.
        return List.of(RenderTypeHelper.getEntityRenderType(null, false));
    }
}

// Stand-in for the forgeport client item extensions: a custom item renderer and hand transform.
package com.zemobaki.forgeport.client.extensions.common;

import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_746;
import net.minecraft.class_756;

public interface IClientItemExtensions {
    IClientItemExtensions DEFAULT = new IClientItemExtensions() { };

    /** The item's own renderer (null: the game's). */
    default class_756 getCustomRenderer() {
        return null;
    }

    /** Applies the first-person hand transform itself; false leaves the game's transform in place. */
    default boolean applyForgeHandTransform(class_4587 poseStack, class_746 player, class_1306 arm, class_1799 itemInHand,
                                            float partialTick, float equipProcess, float swingProcess) {
        return false;
    }
}

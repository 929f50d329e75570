// Stand-in for the forgeport brewing recipe interface.
package com.zemobaki.forgeport.common.brewing;

import net.minecraft.class_1799;

public interface IBrewingRecipe {
    boolean isInput(class_1799 input);

    boolean isIngredient(class_1799 ingredient);

    /** The brewed result, or an empty stack when input and ingredient do not match. */
    class_1799 getOutput(class_1799 input, class_1799 ingredient);
}

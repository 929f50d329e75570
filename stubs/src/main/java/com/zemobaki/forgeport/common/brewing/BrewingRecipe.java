// Stand-in for the forgeport brewing recipe: input potion plus ingredient gives output.
package com.zemobaki.forgeport.common.brewing;

import net.minecraft.class_1799;
import net.minecraft.class_1856;

public class BrewingRecipe implements IBrewingRecipe {
    private final class_1856 input;
    private final class_1856 ingredient;
    private final class_1799 output;

    public BrewingRecipe(class_1856 input, class_1856 ingredient, class_1799 output) {
        this.input = input;
        this.ingredient = ingredient;
        this.output = output;
    }

    public class_1856 getInput() {
        return input;
    }

    public class_1856 getIngredient() {
        return ingredient;
    }

    public class_1799 getOutput() {
        return output;
    }

    @Override
    public boolean isInput(class_1799 stack) {
        return input.method_8093(stack);
    }

    @Override
    public boolean isIngredient(class_1799 stack) {
        return ingredient.method_8093(stack);
    }

    @Override
    public class_1799 getOutput(class_1799 in, class_1799 ing) {
        return isInput(in) && isIngredient(ing) ? output.method_7972() : class_1799.field_8037;
    }
}

// Stand-in for the forgeport brewing recipe registry: recipes added by mods, queried by the brewing stand.
package com.zemobaki.forgeport.common.brewing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_1799;

public final class BrewingRecipeRegistry {
    private static final List<IBrewingRecipe> RECIPES = new ArrayList<>();

    private BrewingRecipeRegistry() {
    }

    public static synchronized boolean addRecipe(IBrewingRecipe recipe) {
        return RECIPES.add(recipe);
    }

    public static synchronized List<IBrewingRecipe> getRecipes() {
        return Collections.unmodifiableList(new ArrayList<>(RECIPES));
    }

    /** The first recipe's output for this input and ingredient, or an empty stack. */
    public static synchronized class_1799 getOutput(class_1799 input, class_1799 ingredient) {
        for (IBrewingRecipe recipe : RECIPES) {
            class_1799 out = recipe.getOutput(input, ingredient);
            if (!out.method_7960()) {
                return out;
            }
        }
        return class_1799.field_8037;
    }

    public static synchronized boolean isValidIngredient(class_1799 stack) {
        for (IBrewingRecipe recipe : RECIPES) {
            if (recipe.isIngredient(stack)) {
                return true;
            }
        }
        return false;
    }
}

// Stand-in for the JEI mod's IRecipeRegistration: only the info-page call the mod makes.
package mezz.jei.api.registration;

import mezz.jei.api.ingredients.IIngredientType;

import net.minecraft.class_2561;

public interface IRecipeRegistration {
    /** Adds an information page with these lines to the ingredient. */
    <T> void addIngredientInfo(T ingredient, IIngredientType<T> ingredientType, class_2561... descriptionComponents);
}

// Stand-in for the JEI mod's IIngredientType (the kind of an ingredient, e.g. item stacks).
package mezz.jei.api.ingredients;

public interface IIngredientType<T> {
    Class<? extends T> getIngredientClass();
}

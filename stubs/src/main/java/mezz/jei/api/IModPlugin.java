// Stand-in for the JEI mod's IModPlugin (JEI is another mod; the host stands in for it and calls the plugins a mod
// names under the jei_mod_plugin entrypoint): only what the mod implements.
package mezz.jei.api;

import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.class_2960;

public interface IModPlugin {
    /** The plugin's unique id. */
    class_2960 getPluginUid();

    /** Called with the recipe registration when JEI loads the plugin. */
    default void registerRecipes(IRecipeRegistration registration) {}
}

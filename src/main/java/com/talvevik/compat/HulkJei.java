package com.talvevik.compat;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * JEI info pages for the items listed in {@link #INFO}, each using the translation key
 * {@code jei.talvevik.info.<name>}.
 */
@JeiPlugin
public final class HulkJei implements IModPlugin {
    /** Item names that get a JEI info page; unregistered ones are skipped. */
    static final String[] INFO = {
            "gamma_bomb",
            "gamma_chamber",
            "gamma_projector",
            "loki_potion",
            "unstable_brew",
            "asgardian_brew",
            "gem_of_cyttorak",
            "syringe",
            "abomination_blood",
            "power_nullifier",
            "gamma_inhibitor",
            "gamma_ore",
            "gamma_shard",
            "gamma_block",
            "radioactive_waste",
            "trinitite",
            "wendigo_heart",
            "nanite_injector",
            "charged_nanite_injector",
    };

    @Override
    public class_2960 getPluginUid() {
        // JEI tells plugins apart by this id, so it has to differ from every other plugin's id.
        return new class_2960("talvevik", "info");
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        for (String name : INFO) {
            // The registry id is built from the list entry, so each name in INFO must be an item
            // path in the "talvevik" namespace.
            class_1792 item = class_7923.field_41178.method_10223(new class_2960("talvevik", name));
            // Lookups that return class_1802.field_8162 get no page. This is how names that are
            // not registered get skipped.
            if (item != class_1802.field_8162) {
                // The key is built from the name, so "gamma_bomb" uses
                // jei.talvevik.info.gamma_bomb.
                registration.addIngredientInfo(new class_1799(item), VanillaTypes.ITEM_STACK,
                        class_2561.method_43471("jei.talvevik.info." + name));
            }
        }
    }
}

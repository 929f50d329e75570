/*
 * Builds the mod's creative tab and registers it through a deferred register. The tab's entry
 * generator first adds the FIRST items in list order, leaving out any id that looks up to
 * class_1802.field_8162. It then walks the whole item registry and adds every other item in the
 * "talvevik" namespace. register must be called with an event bus for the tab to be registered at
 * all.
 */
package com.talvevik;

import com.zemobaki.forgeport.eventbus.api.IEventBus;
import com.zemobaki.forgeport.registries.DeferredRegister;
import com.zemobaki.forgeport.registries.RegistryObject;

import java.util.List;

import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/**
 * The Hulk's own creative tab, holding every item of the mod.
 */
public final class HulkTab {

    static final DeferredRegister<class_1761> TABS = DeferredRegister.create(
            class_7924.field_44688, "talvevik");

    /**
     * Items shown first, in this order; every other item of the mod follows
     * in registry order.
     */
    static final List<String> FIRST = List.of(
            "gamma_bomb",
            "gamma_chamber",
            "gamma_projector",
            "loki_potion",
            "gem_of_cyttorak",
            "syringe",
            "abomination_blood",
            "power_nullifier",
            "gamma_inhibitor",
            "unstable_brew",
            "asgardian_brew",
            "gamma_ore",
            "gamma_shard",
            "gamma_block",
            "geiger_counter",
            "radioactive_waste",
            "trinitite",
            "banner_journal",
            "hulk_trophy",
            "suppressor_collar",
            "nanite_injector",
            "charged_nanite_injector",
            "abomination_spawn_egg",
            "gamma_wolf_spawn_egg"
    );

    /**
     * The icon and entries are given as lambdas, so their item lookups run only when the tab calls
     * them, not when this class loads.
     */
    public static final RegistryObject<class_1761> TAB = TABS.register("hulk",
            () -> class_1761.method_47307(class_1761.class_7915.field_41049, 7)
                    .method_47321(class_2561.method_43471("itemGroup.talvevik.hulk"))
                    .method_47320(() -> new class_1799(item("gamma_bomb")))
                    .method_47317((params, out) -> {
                        for (String id : FIRST) {
                            class_1792 i = item(id);
                            // Ids that resolve to class_1802.field_8162 are left out, so a FIRST
                            // name with no item leaves no slot.
                            if (i != class_1802.field_8162) out.method_45421(i);
                        }
                        for (class_1792 i : class_7923.field_41178) {
                            class_2960 id = class_7923.field_41178.method_10221(i);
                            // Checking FIRST keeps listed items from appearing twice, and any
                            // FIRST name is skipped here even if the first loop dropped it.
                            if (id.method_12836().equals("talvevik")
                                    && !FIRST.contains(id.method_12832())) {
                                out.method_45421(i);
                            }
                        }
                    })
                    .method_47324());

    /**
     * Looks up a bare path in the "talvevik" namespace of the item registry.
     */
    static class_1792 item(String id) {
        return class_7923.field_41178.method_10223(new class_2960("talvevik", id));
    }

    static void register(IEventBus bus) {
        // Without this call, TAB is never registered.
        TABS.register(bus);
    }

    private HulkTab() {
    }
}

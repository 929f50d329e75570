// Stand-in for the forgeport attributes the mod reads: step height addition, swim speed, entity and
// block reach (registered in ForgeRegistries.ATTRIBUTES under the forge namespace).
package com.zemobaki.forgeport.common;

import com.zemobaki.forgeport.registries.ForgeRegistries;
import com.zemobaki.forgeport.registries.RegistryObject;

import net.minecraft.class_1320;
import net.minecraft.class_1329;
import net.minecraft.class_2960;

public final class ForgeMod {
    public static final RegistryObject<class_1320> SWIM_SPEED =
            attribute("swim_speed", new class_1329("forge.swim_speed", 1.0, 0.0, 1024.0).method_26829(true));
    public static final RegistryObject<class_1320> ENTITY_REACH =
            attribute("entity_reach", new class_1329("forge.entity_reach", 3.0, 0.0, 1024.0).method_26829(true));
    public static final RegistryObject<class_1320> BLOCK_REACH =
            attribute("block_reach", new class_1329("forge.block_reach", 4.5, 0.0, 1024.0).method_26829(true));
    public static final RegistryObject<class_1320> STEP_HEIGHT_ADDITION =
            attribute("step_height_addition", new class_1329("forge.step_height", 0.0, -512.0, 512.0).method_26829(true));

    private ForgeMod() {
    }

    private static RegistryObject<class_1320> attribute(String name, class_1320 value) {
        class_2960 id = new class_2960("forge", name);
        // Registers as soon as the class loads, unlike the real attributes, which go through a
        // deferred register during registry events.
        ForgeRegistries.ATTRIBUTES.register(id, value);
        return RegistryObject.create(id, ForgeRegistries.ATTRIBUTES);
    }
}

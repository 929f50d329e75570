// Part of the forgeport stand-in: builds the game's registry keys (class_5321) for registry entries.
package com.zemobaki.forgeport.registries;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5321;

final class RegistryKeys {
    private RegistryKeys() {
    }

    /** The key of entry id in the registry named registry. */
    static <V> class_5321<V> key(class_2960 registry, class_2960 id) {
        class_5321<class_2378<V>> registryKey = class_5321.method_29180(registry);
        return class_5321.method_29179(registryKey, id);
    }
}

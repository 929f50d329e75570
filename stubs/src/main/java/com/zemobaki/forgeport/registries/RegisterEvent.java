// Stand-in for the forgeport registration event: fired on the mod bus once per registry, in order.
package com.zemobaki.forgeport.registries;

import com.zemobaki.forgeport.eventbus.api.Event;

import java.util.function.Supplier;

import net.minecraft.class_2960;

public class RegisterEvent extends Event {
    private final IForgeRegistry<?> registry;

    public RegisterEvent(IForgeRegistry<?> registry) {
        this.registry = registry;
    }

    public IForgeRegistry<?> getForgeRegistry() {
        return registry;
    }

    public class_2960 getRegistryName() {
        return registry.getRegistryName();
    }

    /** Registers value under id when this event is for the given registry. */
    @SuppressWarnings("unchecked")
    public <T> void register(IForgeRegistry<T> target, class_2960 id, Supplier<T> value) {
        if (target == registry) {
            ((IForgeRegistry<T>) registry).register(id, value.get());
        }
    }
}

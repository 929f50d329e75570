// Stand-in for the forgeport deferred register: entries are declared early and built, registered and
// handed to their RegistryObjects when the mod bus fires registration for this register's registry.
package com.zemobaki.forgeport.registries;

import com.zemobaki.forgeport.eventbus.api.IEventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5321;

public final class DeferredRegister<T> {
    private final IForgeRegistry<T> registry;
    private final String modId;
    private final Map<RegistryObject<T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean attached;
    private boolean fired;

    private DeferredRegister(IForgeRegistry<T> registry, String modId) {
        this.registry = registry;
        this.modId = modId;
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modId) {
        return new DeferredRegister<>(registry, modId);
    }

    /** A register for the registry the key names (the game's or forge's own). */
    public static <B> DeferredRegister<B> create(class_5321<? extends class_2378<B>> key, String modId) {
        return new DeferredRegister<>(ForgeRegistries.byKey(key), modId);
    }

    @SuppressWarnings("unchecked")
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        if (fired) {
            throw new IllegalStateException("Cannot register " + name + " after registration fired for " + registry);
        }
        RegistryObject<I> object = new RegistryObject<>(new class_2960(modId, name), registry);
        entries.put((RegistryObject<T>) (RegistryObject<?>) object, supplier);
        return object;
    }

    /** Attaches this register to the mod bus: its entries are built when registration fires. */
    public void register(IEventBus bus) {
        if (attached) {
            throw new IllegalStateException("Register for " + registry + " attached twice");
        }
        attached = true;
        bus.addListener(com.zemobaki.forgeport.eventbus.api.EventPriority.NORMAL, false, RegisterEvent.class, this::onRegister);
    }

    private void onRegister(RegisterEvent event) {
        if (event.getForgeRegistry() != registry) {
            return;
        }
        fired = true;
        for (Map.Entry<RegistryObject<T>, Supplier<? extends T>> e : entries.entrySet()) {
            T value = e.getValue().get();
            if (value == null) {
                throw new NullPointerException("Supplier for " + e.getKey().getId() + " returned null");
            }
            registry.register(e.getKey().getId(), value);
            e.getKey().fill(value);
            ForgeRegistries.vanillaHook(registry, e.getKey().getId(), value);
        }
    }

    public Collection<RegistryObject<T>> getEntries() {
        return Collections.unmodifiableCollection(new ArrayList<>(entries.keySet()));
    }

    public IForgeRegistry<T> getRegistry() {
        return registry;
    }

    public String getNamespace() {
        return modId;
    }
}

// Stand-in for the forgeport registry object: a named reference filled when its registry fires.
package com.zemobaki.forgeport.registries;

import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.class_2960;

public final class RegistryObject<T> implements Supplier<T> {
    private final class_2960 id;
    private final IForgeRegistry<? super T> registry;
    private T value;

    RegistryObject(class_2960 id, IForgeRegistry<? super T> registry) {
        this.id = id;
        this.registry = registry;
    }

    /** A reference to whatever is (or will be) registered under id in registry. */
    public static <T, U extends T> RegistryObject<U> create(class_2960 id, IForgeRegistry<T> registry) {
        return new RegistryObject<>(id, registry);
    }

    @SuppressWarnings("unchecked")
    private T resolve() {
        if (value == null && registry != null) {
            value = (T) registry.getValue(id);
        }
        return value;
    }

    void fill(T registered) {
        value = registered;
    }

    @Override
    public T get() {
        T v = resolve();
        if (v == null) {
            throw new NullPointerException("Registry Object not present: " + id);
        }
        return v;
    }

    public boolean isPresent() {
        return resolve() != null;
    }

    public Optional<T> getOptional() {
        return Optional.ofNullable(resolve());
    }

    public T orElse(T other) {
        T v = resolve();
        return v != null ? v : other;
    }

    public T orElseThrow() {
        T v = resolve();
        if (v == null) {
            throw new NoSuchElementException("Registry Object not present: " + id);
        }
        return v;
    }

    public class_2960 getId() {
        return id;
    }

    @Override
    public String toString() {
        return "RegistryObject[" + id + (value == null ? "" : " = " + value) + "]";
    }
}

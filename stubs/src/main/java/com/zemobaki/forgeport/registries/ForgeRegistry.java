// Stand-in for the forgeport registry: an insertion-ordered two-way map filled when registration fires.
package com.zemobaki.forgeport.registries;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.class_2960;
import net.minecraft.class_5321;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final class_2960 name;
    private final Map<class_2960, V> byId = new LinkedHashMap<>();
    private final Map<V, class_2960> byValue = new IdentityHashMap<>();
    /** Lookups into the game's own registry for values not registered here (may be null). */
    private final Function<V, class_2960> fallbackKey;
    private final Function<class_2960, V> fallbackValue;

    public ForgeRegistry(class_2960 name) {
        this(name, null, null);
    }

    public ForgeRegistry(class_2960 name, Function<V, class_2960> fallbackKey, Function<class_2960, V> fallbackValue) {
        this.name = name;
        this.fallbackKey = fallbackKey;
        this.fallbackValue = fallbackValue;
    }

    @Override
    public class_2960 getRegistryName() {
        return name;
    }

    @Override
    public synchronized void register(class_2960 id, V value) {
        if (id == null || value == null) {
            throw new IllegalArgumentException("Null id or value registered into " + name);
        }
        V old = byId.get(id);
        if (old != null && old != value) {
            throw new IllegalStateException("Duplicate registration of " + id + " in " + name);
        }
        byId.put(id, value);
        byValue.put(value, id);
    }

    @Override
    public synchronized boolean containsKey(class_2960 id) {
        return byId.containsKey(id);
    }

    @Override
    public synchronized boolean containsValue(V value) {
        return byValue.containsKey(value) || getKey(value) != null;
    }

    @Override
    public synchronized V getValue(class_2960 id) {
        V value = byId.get(id);
        return value != null ? value : safeValue(id);
    }

    @Override
    public synchronized class_2960 getKey(V value) {
        if (value == null) {
            return null;
        }
        class_2960 id = byValue.get(value);
        if (id == null && fallbackKey != null) {
            try {
                id = fallbackKey.apply(value);
            } catch (RuntimeException ignored) {
                id = null;
            }
        }
        return id;
    }

    private V safeValue(class_2960 id) {
        if (fallbackValue == null || id == null) {
            return null;
        }
        try {
            return fallbackValue.apply(id);
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    @Override
    public synchronized Set<class_2960> getKeys() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(byId.keySet()));
    }

    @Override
    public synchronized Collection<V> getValues() {
        return Collections.unmodifiableCollection(new java.util.ArrayList<>(byId.values()));
    }

    @Override
    public synchronized Set<Map.Entry<class_5321<V>, V>> getEntries() {
        Set<Map.Entry<class_5321<V>, V>> out = new LinkedHashSet<>();
        for (Map.Entry<class_2960, V> e : byId.entrySet()) {
            out.add(new AbstractMap.SimpleImmutableEntry<>(RegistryKeys.key(name, e.getKey()), e.getValue()));
        }
        return out;
    }

    @Override
    public synchronized boolean isEmpty() {
        return byId.isEmpty();
    }

    @Override
    public Iterator<V> iterator() {
        return getValues().iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + name + "]";
    }
}

// Stand-in for the forgeport registry interface: ids to values and back.
package com.zemobaki.forgeport.registries;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2960;
import net.minecraft.class_5321;

public interface IForgeRegistry<V> extends Iterable<V> {
    /** The registry's own name, e.g. minecraft:item. */
    class_2960 getRegistryName();

    void register(class_2960 id, V value);

    boolean containsKey(class_2960 id);

    boolean containsValue(V value);

    V getValue(class_2960 id);

    class_2960 getKey(V value);

    Set<class_2960> getKeys();

    Collection<V> getValues();

    Set<Map.Entry<class_5321<V>, V>> getEntries();

    boolean isEmpty();
}

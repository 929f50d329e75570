// Stand-in for Minecraft 1.20.1's class_6862 (intermediary name; a tag: a named set of registry entries): only what the mod and stand-ins need.
package net.minecraft;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class class_6862<T> {
    private static final Map<String, class_6862<?>> INTERNED = new ConcurrentHashMap<>();

    private final class_5321<? extends class_2378<T>> registry;
    private final class_2960 id;
    /** Ids of the entries in this tag (no data packs are read here, so whoever defines the entries adds them). */
    private final Set<class_2960> members = ConcurrentHashMap.newKeySet();

    private class_6862(class_5321<? extends class_2378<T>> registry, class_2960 id) { this.registry = registry; this.id = id; }

    @SuppressWarnings("unchecked")
    public static <T> class_6862<T> method_40092(class_5321<? extends class_2378<T>> registry, class_2960 id) {
        return (class_6862<T>) INTERNED.computeIfAbsent(registry.method_29177() + "#" + id, k -> new class_6862<>(registry, id));
    }

    public class_5321<? extends class_2378<T>> comp_326() { return registry; }
    public class_2960 comp_327() { return id; }

    public class_6862<T> add(String... ids) { for (String s : ids) members.add(new class_2960(s)); return this; }
    public boolean contains(class_2960 entry) { return entry != null && members.contains(entry); }

    @Override public String toString() { return "TagKey[" + registry.method_29177() + " / " + id + "]"; }
}

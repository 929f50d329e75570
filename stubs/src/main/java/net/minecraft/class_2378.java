// Stand-in for Minecraft 1.20.1's class_2378 (intermediary name; a registry of ids to values): only what the mod and stand-ins need.
package net.minecraft;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_2378<T> implements Iterable<T>, class_7225<T> {
    private final class_5321<class_2378<T>> key;
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> byValue = new IdentityHashMap<>();
    private final Map<class_2960, class_6880.class_6883<T>> refs = new LinkedHashMap<>();
    private final class_2960 defaultId;
    private final String bootstrap;
    private boolean booted;

    /** bootstrap: a class whose loading registers the game's own entries (or null); defaultId: returned for unknown ids (or null). */
    public class_2378(class_5321<class_2378<T>> key, String defaultId, String bootstrap) {
        this.key = key;
        this.defaultId = defaultId == null ? null : new class_2960(defaultId);
        this.bootstrap = bootstrap;
    }

    private void boot() {
        if (booted || bootstrap == null) return;
        booted = true;
        try { Class.forName(bootstrap, true, class_2378.class.getClassLoader()); } catch (ClassNotFoundException | LinkageError ignored) { }
    }

    public class_5321<class_2378<T>> key() { return key; }

    public synchronized T register(class_2960 id, T value) {
        T old = byId.get(id);
        // Minecraft refuses any entry once a registry is frozen and rejects a repeated id even for
        // the same value; this stub never freezes and lets the same value be registered again
        // under its id.
        if (old != null && old != value) throw new IllegalStateException("Duplicate " + id + " in " + key.method_29177());
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    public synchronized class_2960 method_10221(T value) { boot(); return byValue.get(value); }
    public synchronized T method_10223(class_2960 id) {
        boot();
        T v = byId.get(id);
        return v != null || defaultId == null ? v : byId.get(defaultId);
    }
    @Override public T lookup(class_2960 id) { boot(); return byId.get(id); }
    public class_7225<T> method_46771() { return this; }

    /** The entry under a key (the same instance each time); fails when nothing is registered there. */
    public synchronized class_6880.class_6883<T> method_40290(class_5321<T> key) {
        T value = lookup(key.method_29177());
        if (value == null) throw new IllegalStateException("Missing key in " + this.key.method_29177() + ": " + key);
        return refs.computeIfAbsent(key.method_29177(), id -> new class_6880.class_6883<>(key, value));
    }

    @Override public synchronized Iterator<T> iterator() { boot(); return new ArrayList<>(byId.values()).iterator(); }
    @Override public String toString() { return "Registry[" + key.method_29177() + "]"; }
}

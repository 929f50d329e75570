// Stand-in for Minecraft 1.20.1's class_2945 (intermediary name; an entity's tracked values, synced to clients when changed): only what the mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class class_2945 {
    private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();

    /** A value as sent to clients. */
    public record Entry<T>(class_2940<T> key, T value) {}

    private static final class Slot<T> {
        final class_2940<T> key;
        T value;
        boolean dirty;
        Slot(class_2940<T> key, T value) { this.key = key; this.value = value; }
    }

    private final class_1297 entity;
    private final Map<Integer, Slot<?>> slots = new TreeMap<>();
    private boolean dirty;

    public class_2945(class_1297 entity) { this.entity = entity; }

    /** A new key for a class: ids continue after those its superclasses took. */
    public static synchronized <T> class_2940<T> method_12791(Class<? extends class_1297> owner, class_2941<T> handler) {
        int id = 0;
        for (Class<?> c = owner.getSuperclass(); c != null; c = c.getSuperclass()) {
            Integer n = NEXT_ID.get(c);
            if (n != null) { id = n; break; }
        }
        id = Math.max(id, NEXT_ID.getOrDefault(owner, 0));
        if (id > 254) throw new IllegalArgumentException("Data value id is too big: " + id);
        NEXT_ID.put(owner, id + 1);
        return new class_2940<>(id, handler);
    }

    public <T> void method_12784(class_2940<T> key, T value) {
        if (slots.containsKey(key.id())) throw new IllegalArgumentException("Duplicate id value for " + key.id() + "!");
        slots.put(key.id(), new Slot<>(key, value));
    }

    @SuppressWarnings("unchecked")
    private <T> Slot<T> slot(class_2940<T> key) {
        Slot<T> s = (Slot<T>) slots.get(key.id());
        if (s == null) throw new IllegalArgumentException("Data value " + key.id() + " is not tracked by " + entity);
        return s;
    }

    public <T> T method_12789(class_2940<T> key) { return slot(key).value; }

    public <T> void method_12778(class_2940<T> key, T value) {
        Slot<T> s = slot(key);
        if (!java.util.Objects.equals(s.value, value)) {
            s.value = value;
            s.dirty = true;
            dirty = true;
            entity.method_5674(key);
        }
    }

    public boolean isDirty() { return dirty; }

    /** The changed values (clearing the changed marks), or null when nothing changed. */
    public List<Entry<?>> method_46357() {
        if (!dirty) return null;
        dirty = false;
        List<Entry<?>> out = new ArrayList<>();
        for (Slot<?> s : slots.values()) if (s.dirty) { s.dirty = false; out.add(entry(s)); }
        return out;
    }

    private static <T> Entry<T> entry(Slot<T> s) { return new Entry<>(s.key, s.key.handler().copy(s.value)); }

    /** Every value, as sent to a client that starts seeing the entity. */
    public List<Entry<?>> all() {
        // Every value goes out here; Minecraft sends a new viewer only values changed from their
        // start.
        List<Entry<?>> out = new ArrayList<>();
        for (Slot<?> s : slots.values()) out.add(entry(s));
        return out;
    }

    /** Takes values sent from the other side. */
    @SuppressWarnings("unchecked")
    public void write(List<Entry<?>> entries) {
        for (Entry<?> e : entries) {
            Slot<Object> s = (Slot<Object>) slots.get(e.key().id());
            // Unknown ids are skipped and types go unchecked; Minecraft throws on a type mismatch
            // and then passes the whole list to the entity's update hook.
            if (s != null) { s.value = e.value(); entity.method_5674(e.key()); }
        }
    }
}

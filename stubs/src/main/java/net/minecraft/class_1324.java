// Stand-in for Minecraft 1.20.1's class_1324 (intermediary name; one attribute of one entity: base value and modifiers): only what the mod calls.
package net.minecraft;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class class_1324 {
    private final class_1320 attribute;
    private final Map<UUID, class_1322> byId = new LinkedHashMap<>();
    private final Map<class_1322.class_1323, Set<class_1322>> byOp = new EnumMap<>(class_1322.class_1323.class);
    private final Set<class_1322> persistent = new HashSet<>();
    private double base;
    private double cached;
    private boolean dirty = true;

    public class_1324(class_1320 attribute) {
        this.attribute = attribute;
        this.base = attribute.method_6169();
        for (class_1322.class_1323 op : class_1322.class_1323.values()) byOp.put(op, new HashSet<>());
    }

    public class_1320 method_6198() { return attribute; }
    public double method_6201() { return base; }

    public void method_6192(double value) {
        if (value == base) return;
        base = value;
        changed();
    }

    public Set<class_1322> method_6193(class_1322.class_1323 operation) { return byOp.get(operation); }
    public Set<class_1322> method_6195() { return Collections.unmodifiableSet(new HashSet<>(byId.values())); }
    public class_1322 method_6199(UUID id) { return byId.get(id); }
    public boolean method_6196(class_1322 modifier) { return byId.get(modifier.method_6189()) != null; }

    private void add(class_1322 modifier) {
        if (byId.putIfAbsent(modifier.method_6189(), modifier) != null)
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        byOp.get(modifier.method_6182()).add(modifier);
        changed();
    }

    /** Adds a modifier that is not saved. */
    public void method_26835(class_1322 modifier) { add(modifier); }

    /** Adds a modifier that is saved with the entity. */
    public void method_26837(class_1322 modifier) {
        add(modifier);
        persistent.add(modifier);
    }

    public void method_6202(class_1322 modifier) {
        byOp.get(modifier.method_6182()).remove(modifier);
        byId.remove(modifier.method_6189());
        persistent.remove(modifier);
        changed();
    }

    public void method_6200(UUID id) {
        class_1322 m = byId.get(id);
        if (m != null) method_6202(m);
    }

    public boolean method_35063(UUID id) {
        class_1322 m = byId.get(id);
        if (m == null || !persistent.contains(m)) return false;
        method_6202(m);
        return true;
    }

    public void method_6203() {
        for (class_1322 m : method_6195()) method_6202(m);
    }

    public double method_6194() {
        if (dirty) {
            cached = compute();
            dirty = false;
        }
        return cached;
    }

    private double compute() {
        double sum = base;
        for (class_1322 m : byOp.get(class_1322.class_1323.field_6328)) sum += m.method_6186();
        double total = sum;
        for (class_1322 m : byOp.get(class_1322.class_1323.field_6330)) total += sum * m.method_6186();
        for (class_1322 m : byOp.get(class_1322.class_1323.field_6331)) total *= 1.0 + m.method_6186();
        return attribute.method_6165(total);
    }

    private void changed() {
        // Unlike the game, no update callback runs here, so the owning attribute container is
        // never told of the change.
        dirty = true;
    }

    /** Copies base value and modifiers from another instance of the same attribute. */
    public void method_6197(class_1324 other) {
        base = other.base;
        byId.clear();
        persistent.clear();
        for (Set<class_1322> s : byOp.values()) s.clear();
        for (class_1322 m : other.byId.values()) {
            byId.put(m.method_6189(), m);
            byOp.get(m.method_6182()).add(m);
        }
        persistent.addAll(other.persistent);
        changed();
    }
}

// Stand-in for Minecraft 1.20.1's class_4095 (intermediary name; a mob's brain: memories that expire): only what the mod calls.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class class_4095<E extends class_1309> {
    private final Map<class_4140<?>, Object> values = new HashMap<>();
    private final Map<class_4140<?>, Long> expiry = new HashMap<>();
    private long now;

    /** Whether the memory is in the given state (present, absent, or either). */
    public boolean method_18876(class_4140<?> type, class_4141 state) {
        // Every memory type counts as registered here; the game's brain answers false for a type
        // it was not built with.
        boolean has = values.containsKey(type);
        return state == class_4141.field_18458 ? !has : state == class_4141.field_18456 ? has : true;
    }

    public <U> void method_24525(class_4140<U> type, U value, long ttl) {
        values.put(type, value);
        expiry.put(type, now + ttl);
    }

    public <U> void method_18878(class_4140<U> type, U value) {
        values.put(type, value);
        expiry.remove(type);
    }

    @SuppressWarnings("unchecked")
    public <U> Optional<U> method_18904(class_4140<U> type) { return Optional.ofNullable((U) values.get(type)); }

    public void method_18875(class_4140<?> type) {
        values.remove(type);
        expiry.remove(type);
    }

    /** Forgets memories whose time is up. */
    public void tick(long time) {
        now = time;
        expiry.entrySet().removeIf(e -> {
            if (e.getValue() <= time) {
                values.remove(e.getKey());
                return true;
            }
            return false;
        });
    }
}

// Stand-in for Minecraft 1.20.1's class_3448 (intermediary name; a kind of statistic): only what the mod calls.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_3448<T> {
    private final String name;
    private final Map<T, class_3445<T>> stats = new HashMap<>();

    public class_3448(String name) { this.name = name; }

    /** The statistic of this kind for a value. */
    public class_3445<T> method_14956(T value) {
        return stats.computeIfAbsent(value, v -> new class_3445<>(this, v));
    }

    @Override public String toString() { return name; }
}

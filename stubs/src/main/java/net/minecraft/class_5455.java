// Stand-in for Minecraft 1.20.1's class_5455 (intermediary name; the registries a level or server sees): only what the mod calls.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** The built-in registries, plus one registry per other key made on first use. */
public class class_5455 {
    private final Map<class_5321<?>, class_2378<?>> others = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> class_2378<T> method_30530(class_5321<? extends class_2378<? extends T>> key) {
        class_2378<T> builtIn = class_7923.get((class_5321<class_2378<T>>) key);
        if (builtIn != null) return builtIn;
        // In the game an unknown registry key throws instead of getting a new registry.
        return (class_2378<T>) others.computeIfAbsent(key, k -> new class_2378<>((class_5321<class_2378<T>>) key, null, null));
    }
}

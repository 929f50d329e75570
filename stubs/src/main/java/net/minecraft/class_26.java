// Stand-in for Minecraft 1.20.1's class_26 (intermediary name; a level's saved-data storage): only what the mod calls.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

/** Saved data by name: live objects, and the tags they were last saved as (read back on first use). */
public class class_26 {
    private final Map<String, class_18> loaded = new HashMap<>();
    private final Map<String, class_2487> saved = new HashMap<>();

    /** The data saved under a name, loading it from its tag or making it fresh. */
    public <T extends class_18> T method_17924(Function<class_2487, T> loader, Supplier<T> factory, String id) {
        T t = method_20786(loader, id);
        if (t != null) return t;
        T fresh = factory.get();
        method_123(id, fresh);
        return fresh;
    }

    /** The data saved under a name, or null. */
    @SuppressWarnings("unchecked")
    public <T extends class_18> T method_20786(Function<class_2487, T> loader, String id) {
        class_18 live = loaded.get(id);
        if (live != null) return (T) live;
        class_2487 tag = saved.get(id);
        if (tag == null) return null;
        T t = loader.apply(tag.method_10553());
        if (t != null) loaded.put(id, t);
        return t;
    }

    public void method_123(String id, class_18 data) {
        loaded.put(id, data);
    }

    /** Writes every live data object to its tag. */
    public void method_125() {
        // Every live object is written here, dirty or not, into memory; Minecraft saves only the
        // ones marked dirty, to files.
        for (Map.Entry<String, class_18> e : loaded.entrySet()) {
            saved.put(e.getKey(), e.getValue().method_75(new class_2487()));
        }
    }

    /** The tag last saved under a name (for inspection). */
    public class_2487 savedTag(String id) { return saved.get(id); }
}

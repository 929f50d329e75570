// Stand-in for the forgeport key mapping factory: builds the game's key binding (class_304) and keeps
// each mapping's conflict context, so the host can list the mod's keys and press them.
package com.zemobaki.forgeport.client.settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_304;
import net.minecraft.class_3675;

public final class KeyMappings {
    private static final Map<class_304, KeyConflictContext> CONTEXTS = new IdentityHashMap<>();
    private static final List<class_304> CREATED = new ArrayList<>();

    private KeyMappings() {
    }

    /** A key binding named name (a translation key) on key code of the given input type, in category. */
    public static synchronized class_304 create(String name, KeyConflictContext context, class_3675.class_307 type, int code,
                                                String category) {
        class_304 mapping = new class_304(name, type, code, category);
        CONTEXTS.put(mapping, context);
        CREATED.add(mapping);
        return mapping;
    }

    public static synchronized KeyConflictContext getContext(class_304 mapping) {
        return CONTEXTS.getOrDefault(mapping, KeyConflictContext.UNIVERSAL);
    }

    /** Every mapping created through create, in order. */
    public static synchronized List<class_304> created() {
        return Collections.unmodifiableList(new ArrayList<>(CREATED));
    }
}

// Stand-in for the forgeport list of loaded mods: the mods ModLoading constructed plus the host's own.
package com.zemobaki.forgeport.fml;

import com.zemobaki.forgeport.boot.ModLoading;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> extra = ConcurrentHashMap.newKeySet();

    private ModList() {
        extra.add("minecraft");
        extra.add("forge");
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return extra.contains(modId) || ModLoading.container(modId) != null;
    }

    /** For the host: marks another mod id as present. */
    public void markLoaded(String modId) {
        extra.add(modId);
    }
}

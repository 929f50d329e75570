// Stand-in for the forgeport per-mod loading context: the mod being constructed and its configs.
package com.zemobaki.forgeport.fml;

import com.zemobaki.forgeport.boot.ModLoading;
import com.zemobaki.forgeport.common.ForgeConfigSpec;
import com.zemobaki.forgeport.fml.config.ModConfig;

public final class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    private ModLoadingContext() {
    }

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    /** The id of the mod being loaded now. */
    public String getActiveNamespace() {
        ModLoading.Container active = ModLoading.active();
        return active == null ? "minecraft" : active.modId();
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        String id = getActiveNamespace();
        registerConfig(type, spec, id + "-" + type.extension() + ".toml");
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        ModLoading.Container active = ModLoading.active();
        if (active == null) {
            throw new IllegalStateException("registerConfig outside mod construction");
        }
        active.configs().add(new ModConfig(type, spec, active.modId(), fileName));
    }
}

// Stand-in for the forgeport context that hands the mod under construction its mod event bus.
package com.zemobaki.forgeport.fml.javafmlmod;

import com.zemobaki.forgeport.boot.ModLoading;
import com.zemobaki.forgeport.eventbus.api.IEventBus;

public final class FMLJavaModLoadingContext {
    private final ModLoading.Container container;

    private FMLJavaModLoadingContext(ModLoading.Container container) {
        this.container = container;
    }

    /** The context of the mod being loaded now (during construction and its lifecycle events). */
    public static FMLJavaModLoadingContext get() {
        ModLoading.Container active = ModLoading.active();
        if (active == null) {
            throw new IllegalStateException("No mod is being loaded");
        }
        return new FMLJavaModLoadingContext(active);
    }

    public IEventBus getModEventBus() {
        return container.modBus();
    }
}

package com.talvevik.fabric;

import com.zemobaki.forgeport.boot.ModLoading;

import net.fabricmc.api.ModInitializer;

/**
 * Fabric entrypoint: starts the mod through {@link ModLoading}.
 */
public final class HulkFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        // Shared startup for the "talvevik" mod goes through ModLoading.
        ModLoading.construct("talvevik");
    }
}

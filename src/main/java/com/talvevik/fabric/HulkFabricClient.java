package com.talvevik.fabric;

import com.zemobaki.forgeport.boot.ModLoading;

import net.fabricmc.api.ClientModInitializer;

/**
 * Fabric client entrypoint. It runs client-side startup for "talvevik" through ModLoading.
 */
public final class HulkFabricClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        ModLoading.client("talvevik");
    }
}

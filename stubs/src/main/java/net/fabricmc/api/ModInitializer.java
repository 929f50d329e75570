// Stand-in for the Fabric loader's ModInitializer entrypoint (main side): only what the mod implements.
package net.fabricmc.api;

/** Main entrypoint: the host calls onInitialize once, before the world starts. */
@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}

// Stand-in for the Fabric loader's ClientModInitializer entrypoint (client side): only what the mod implements.
package net.fabricmc.api;

/** Client entrypoint: the host calls onInitializeClient once, after the main entrypoints. */
@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}

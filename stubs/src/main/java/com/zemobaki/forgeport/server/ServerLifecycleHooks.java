// Stand-in for the forgeport holder of the running server; the host sets it when its server starts.
package com.zemobaki.forgeport.server;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks {
    private static volatile MinecraftServer current;

    private ServerLifecycleHooks() {
    }

    public static MinecraftServer getCurrentServer() {
        return current;
    }

    /** For the host: the server that is running (null once it stopped). */
    public static void setCurrentServer(MinecraftServer server) {
        current = server;
    }
}

// Stand-in for the forgeport event posted when the server is about to stop.
package com.zemobaki.forgeport.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStoppingEvent extends ServerLifecycleEvent {
    public ServerStoppingEvent(MinecraftServer server) {
        super(server);
    }
}

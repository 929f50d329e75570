// Stand-in for the forgeport event posted when the server is has stopped.
package com.zemobaki.forgeport.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStoppedEvent extends ServerLifecycleEvent {
    public ServerStoppedEvent(MinecraftServer server) {
        super(server);
    }
}

// Stand-in for the forgeport base of server lifecycle events.
package com.zemobaki.forgeport.event.server;

import com.zemobaki.forgeport.eventbus.api.Event;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleEvent extends Event {
    private final MinecraftServer server;

    public ServerLifecycleEvent(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }
}

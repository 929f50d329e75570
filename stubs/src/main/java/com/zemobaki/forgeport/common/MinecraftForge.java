// Stand-in for the forgeport holder of the game event bus, on which the host posts the game's events.
package com.zemobaki.forgeport.common;

import com.zemobaki.forgeport.eventbus.EventBus;
import com.zemobaki.forgeport.eventbus.api.IEventBus;

public final class MinecraftForge {
    public static final IEventBus EVENT_BUS = new EventBus("forge");

    private MinecraftForge() {
    }
}

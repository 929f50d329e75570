// Stand-in for the forgeport client connection events: the local player logs in, out, or is recreated.
package com.zemobaki.forgeport.client.event;

import com.zemobaki.forgeport.eventbus.api.Event;

import net.minecraft.class_746;

public class ClientPlayerNetworkEvent extends Event {
    private final class_746 player;

    public ClientPlayerNetworkEvent(class_746 player) {
        this.player = player;
    }

    public class_746 getPlayer() {
        return player;
    }

    public static class LoggingIn extends ClientPlayerNetworkEvent {
        public LoggingIn(class_746 player) {
            super(player);
        }
    }

    public static class LoggingOut extends ClientPlayerNetworkEvent {
        public LoggingOut(class_746 player) {
            super(player);
        }
    }

    public static class Clone extends ClientPlayerNetworkEvent {
        private final class_746 oldPlayer;

        public Clone(class_746 oldPlayer, class_746 newPlayer) {
            super(newPlayer);
            this.oldPlayer = oldPlayer;
        }

        public class_746 getOldPlayer() {
            return oldPlayer;
        }

        public class_746 getNewPlayer() {
            return getPlayer();
        }
    }
}

// Stand-in for the forgeport network event holder: the Context a packet handler receives.
package com.zemobaki.forgeport.network;

import com.zemobaki.forgeport.eventbus.api.Event;

import java.util.concurrent.CompletableFuture;

import net.minecraft.class_3222;

public class NetworkEvent extends Event {
    /** What a handler knows about the packet it handles. */
    public static class Context {
        private final NetworkDirection direction;
        private final class_3222 sender;
        private boolean packetHandled;

        public Context(NetworkDirection direction, class_3222 sender) {
            this.direction = direction;
            this.sender = sender;
        }

        public NetworkDirection getDirection() {
            return direction;
        }

        /** The server player who sent a PLAY_TO_SERVER packet; null for packets to the client. */
        public class_3222 getSender() {
            return sender;
        }

        /** Runs the work now: sender and receiver share this process and thread. */
        public CompletableFuture<Void> enqueueWork(Runnable runnable) {
            runnable.run();
            return CompletableFuture.completedFuture(null);
        }

        public void setPacketHandled(boolean handled) {
            this.packetHandled = handled;
        }

        public boolean getPacketHandled() {
            return packetHandled;
        }
    }
}

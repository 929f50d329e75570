// Stand-in for the forgeport tick events, which the host posts at the START and END of each tick.
package com.zemobaki.forgeport.event;

import com.zemobaki.forgeport.eventbus.api.Event;

import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.server.MinecraftServer;

public class TickEvent extends Event {
    public enum Type { LEVEL, PLAYER, CLIENT, SERVER, RENDER }

    public enum Phase { START, END }

    public enum LogicalSide { CLIENT, SERVER }

    public final Type type;
    public final LogicalSide side;
    public final Phase phase;

    public TickEvent(Type type, LogicalSide side, Phase phase) {
        this.type = type;
        this.side = side;
        this.phase = phase;
    }

    public static class ServerTickEvent extends TickEvent {
        private final MinecraftServer server;

        public ServerTickEvent(Phase phase, MinecraftServer server) {
            super(Type.SERVER, LogicalSide.SERVER, phase);
            this.server = server;
        }

        public MinecraftServer getServer() {
            return server;
        }
    }

    public static class ClientTickEvent extends TickEvent {
        public ClientTickEvent(Phase phase) {
            super(Type.CLIENT, LogicalSide.CLIENT, phase);
        }
    }

    public static class LevelTickEvent extends TickEvent {
        public final class_1937 level;

        public LevelTickEvent(LogicalSide side, Phase phase, class_1937 level) {
            super(Type.LEVEL, side, phase);
            this.level = level;
        }

        public LevelTickEvent(Phase phase, class_1937 level) {
            this(level.field_9236 ? LogicalSide.CLIENT : LogicalSide.SERVER, phase, level);
        }
    }

    public static class PlayerTickEvent extends TickEvent {
        public final class_1657 player;

        public PlayerTickEvent(Phase phase, class_1657 player, LogicalSide side) {
            super(Type.PLAYER, side, phase);
            this.player = player;
        }

        /** The side is the player's level's side. */
        public PlayerTickEvent(Phase phase, class_1657 player) {
            this(phase, player, player.method_37908().field_9236 ? LogicalSide.CLIENT : LogicalSide.SERVER);
        }
    }

    public static class RenderTickEvent extends TickEvent {
        public final float renderTickTime;

        public RenderTickEvent(Phase phase, float renderTickTime) {
            super(Type.RENDER, LogicalSide.CLIENT, phase);
            this.renderTickTime = renderTickTime;
        }
    }
}

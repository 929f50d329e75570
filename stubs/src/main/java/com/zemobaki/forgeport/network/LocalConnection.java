// Part of the forgeport stand-in: the one in-process connection between the server and the client.
// Packets to players reach the client when the local client player is among them; packets to the server
// come from the server player with the client player's UUID.
package com.zemobaki.forgeport.network;

import com.zemobaki.forgeport.server.ServerLifecycleHooks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class LocalConnection {
    /** One packet that went through a channel. */
    public record Packet(String channel, NetworkDirection direction, int id, String message, int bytes, int recipients,
                         boolean handled) {
    }

    private static final int KEEP = 256;
    private static final List<Packet> RECENT = new ArrayList<>();

    /** The UUID of the player this process's client plays as (null when there is no client). */
    public static volatile Supplier<UUID> clientPlayer = LocalConnection::gameClientPlayer;
    /** When true, a client-bound packet is handled once if it has any recipient at all (no client id known). */
    public static volatile boolean deliverWithoutClientId = true;
    /** Optional observer of every packet, e.g. for a host's status output. */
    public static volatile Consumer<Packet> listener;

    private LocalConnection() {
    }

    private static UUID gameClientPlayer() {
        try {
            class_310 client = class_310.method_1551();
            return client == null || client.field_1724 == null ? null : client.field_1724.method_5667();
        } catch (RuntimeException | LinkageError e) {
            return null;
        }
    }

    /** Whether a packet to these server players reaches this process's client. */
    public static boolean reachesClient(List<class_3222> recipients) {
        if (recipients.isEmpty()) {
            return false;
        }
        UUID id = clientPlayer == null ? null : clientPlayer.get();
        if (id == null) {
            return deliverWithoutClientId;
        }
        for (class_3222 p : recipients) {
            if (id.equals(p.method_5667())) {
                return true;
            }
        }
        return false;
    }

    /** The server player the client speaks for: the one with the client player's UUID, or the only one. */
    public static class_3222 serverPlayer() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return null;
        }
        UUID id = clientPlayer == null ? null : clientPlayer.get();
        if (id != null) {
            class_3222 p = server.method_3760().method_14602(id);
            if (p != null) {
                return p;
            }
        }
        List<?> players = server.method_3760().method_14571();
        return players.size() == 1 && players.get(0) instanceof class_3222 only ? only : null;
    }

    static void record(Packet packet) {
        synchronized (RECENT) {
            RECENT.add(packet);
            if (RECENT.size() > KEEP) {
                RECENT.remove(0);
            }
        }
        Consumer<Packet> l = listener;
        if (l != null) {
            l.accept(packet);
        }
    }

    /** Public entry for channels in other packages. */
    public static void log(Packet packet) {
        record(packet);
    }

    /** The last packets (at most 256), oldest first. */
    public static List<Packet> recent() {
        synchronized (RECENT) {
            return Collections.unmodifiableList(new ArrayList<>(RECENT));
        }
    }
}

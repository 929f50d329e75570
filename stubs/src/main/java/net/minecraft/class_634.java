// Stand-in for Minecraft 1.20.1's class_634 (intermediary name; the client's connection): only what the
// mod calls. Holds the player list the host fills.
package net.minecraft;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class class_634 {
    private final Map<UUID, class_640> players = new ConcurrentHashMap<>();

    /** The player-list entry of an id, or null. */
    public class_640 method_2871(UUID id) { return id == null ? null : players.get(id); }

    public void addPlayer(class_640 entry) { players.put(entry.id(), entry); }

    public void removePlayer(UUID id) { players.remove(id); }
}

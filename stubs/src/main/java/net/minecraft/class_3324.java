// Stand-in for Minecraft 1.20.1's class_3324 (intermediary name; the server's player list): only what the mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;

public class class_3324 {
    private final MinecraftServer server;
    private final List<class_3222> players = new ArrayList<>();
    private final Map<UUID, class_2985> advancements = new HashMap<>();

    public class_3324(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer method_14561() { return server; }

    /** Adds a player who joined (the host calls this). */
    public void add(class_3222 player) {
        if (!players.contains(player)) players.add(player);
        server.method_3793().method_14508(player.method_7334());
    }

    public void remove(class_3222 player) { players.remove(player); }

    /** A player's advancement progress, kept by uuid as the game keeps it (a respawned or relogged player has his own). */
    public class_2985 advancements(UUID id) { return advancements.computeIfAbsent(id, i -> new class_2985()); }

    public List<class_3222> method_14571() { return players; }

    public class_3222 method_14602(UUID id) {
        for (class_3222 p : players) if (p.method_5667().equals(id)) return p;
        return null;
    }

    public class_3222 method_14566(String name) {
        // Matches the display name exactly, while the game compares the profile name ignoring
        // case.
        for (class_3222 p : players) if (p.method_5477().getString().equals(name)) return p;
        return null;
    }

    public int method_14574() { return players.size(); }

    /** Sends a message to every player. */
    public void method_43514(class_2561 message, boolean overlay) {
        // Only the players receive it; the game's broadcast also logs the message on the server
        // console.
        for (class_3222 p : players) p.method_7353(message, overlay);
    }
}

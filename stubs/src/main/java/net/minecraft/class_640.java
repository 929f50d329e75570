// Stand-in for Minecraft 1.20.1's class_640 (intermediary name; a player-list entry): only what the mod
// calls. Skin texture and arm model, defaulting to those of the player's id.
package net.minecraft;

import java.util.UUID;

public class class_640 {
    private final UUID id;
    private final class_2960 skin;
    private final String model;

    public class_640(UUID id) { this(id, class_1068.method_4648(id), class_1068.method_4647(id)); }

    public class_640(UUID id, class_2960 skin, String model) {
        this.id = id;
        this.skin = skin;
        this.model = model;
    }

    public UUID id() { return id; }

    public class_2960 method_2968() { return skin; }

    public String method_2977() { return model; }
}

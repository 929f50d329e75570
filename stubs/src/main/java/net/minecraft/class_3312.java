// Stand-in for Minecraft 1.20.1's class_3312 (intermediary name; the server's cache of player profiles): only what the mod calls.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public class class_3312 {
    private final Map<UUID, GameProfile> byId = new HashMap<>();

    public void method_14508(GameProfile profile) {
        byId.put(profile.getId(), profile);
    }

    public Optional<GameProfile> method_14512(UUID id) {
        return Optional.ofNullable(byId.get(id));
    }
}

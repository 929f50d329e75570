// Stand-in for Minecraft 1.20.1's class_742 (intermediary name; a player as seen by the client): only
// what the mod calls. Skin texture and arm model follow the player's id, as the default skins do.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_742 extends class_1657 {
    protected class_742(class_638 world, GameProfile profile) {
        super(world, new class_2338(0, class_1937.FLOOR_Y + 1, 0), 0.0F, profile);
    }

    /** The player's skin texture. */
    public class_2960 method_3117() { return class_1068.method_4648(method_5667()); }

    /** The arm model: "default" or "slim". */
    public String method_3121() { return class_1068.method_4647(method_5667()); }
}

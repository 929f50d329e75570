// Stand-in for Minecraft 1.20.1's class_745 (intermediary name; another player as a client sees him): only what
// the host needs to show the other players of the client's level.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_745 extends class_742 {
    public class_745(class_638 world, GameProfile profile) {
        super(world, profile);
    }
}

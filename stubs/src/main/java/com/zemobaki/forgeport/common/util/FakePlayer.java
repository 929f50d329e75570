// Stand-in for the forgeport fake player: a server player no client plays, used by machines and mods
// to act in the world; it gets no packets.
package com.zemobaki.forgeport.common.util;

import com.mojang.authlib.GameProfile;

import net.minecraft.class_3218;
import net.minecraft.class_3222;

public class FakePlayer extends class_3222 {
    public FakePlayer(class_3218 level, GameProfile profile) {
        super(level.method_8503(), level, profile);
    }
}

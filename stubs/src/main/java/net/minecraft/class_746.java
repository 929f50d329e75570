// Stand-in for Minecraft 1.20.1's class_746 (intermediary name; the local client player): only what the
// mod calls.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_742 {
    public class_744 field_3913 = new class_744(); // movement input
    protected final class_310 client;

    public class_746(class_310 client, class_638 world, GameProfile profile) {
        super(world, profile);
        this.client = client;
    }
}

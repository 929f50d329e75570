// Stand-in for Minecraft 1.20.1's class_3222 (intermediary name; a player on the server: its server, world, connection, game mode,
// advancements, teleports): only what the mod calls.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public final MinecraftServer field_13995;
    public final class_3225 field_13974;
    public class_3244 field_13987;
    private final class_2985 advancements;
    private boolean disconnected;

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(world, class_2338.method_49637(0.5, class_1937.FLOOR_Y + 1, 0.5), 0.0F, profile);
        this.field_13995 = server;
        this.field_13974 = new class_3225(this);
        this.field_13987 = new class_3244(this);
        this.advancements = server.method_3760().advancements(profile.getId());
        method_5996(class_5134.field_23721).method_6192(1.0);
        method_5996(class_5134.field_23719).method_6192(0.1);
    }

    public class_3218 method_51469() { return (class_3218) method_37908(); }
    public class_2985 method_14236() { return advancements; }
    public boolean method_14239() { return disconnected; }
    public void disconnect() { disconnected = true; }
    public void refreshTabListName() {}

    @Override public boolean method_7337() { return field_13974.method_14257() != class_1934.field_9215 && !method_7325() && method_31549().field_7477; }
    @Override public boolean method_7325() { return field_13974.method_14257() == class_1934.field_9219; }

    public boolean method_7336(class_1934 mode) { return field_13974.method_30118(mode); }

    /** Moves the player to a point, in another world if given. */
    public void method_14251(class_3218 world, double x, double y, double z, float yaw, float pitch) {
        if (world != method_37908()) moveToWorld(world);
        field_13987.method_14363(x, y, z, yaw, pitch);
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        nbt.method_10569("playerGameType", field_13974.method_14257().ordinal());
        nbt.method_10582("Dimension", method_37908().method_27983().method_29177().toString()); // read back by the player list at login
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        if (nbt.method_10545("playerGameType")) field_13974.method_30118(class_1934.values()[nbt.method_10550("playerGameType")]);
    }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        super.method_7353(message, overlay);
    }

    @Override public void method_7355() {}

    /** Plays a sound heard by this player only. */
    public void method_17356(class_3414 sound, class_3419 category, float volume, float pitch) {
        // Goes through the level's sound call with no excluded player; the game sends a sound
        // packet to this player's connection alone.
        method_37908().method_43128(null, method_23317(), method_23318(), method_23321(), sound, category, volume, pitch);
    }
}

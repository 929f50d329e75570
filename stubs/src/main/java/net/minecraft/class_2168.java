// Stand-in for Minecraft 1.20.1's class_2168 (intermediary name; who runs a command): only what the mod calls.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

/** The server, a level, an optional entity, a permission level, and the feedback it was sent. */
public class class_2168 {
    private final MinecraftServer server;
    private final class_1297 entity;
    private final class_3218 level;
    private final int permission;
    public final List<class_2561> feedback = new ArrayList<>();

    public class_2168(MinecraftServer server, class_1297 entity, class_3218 level) {
        this(server, entity, level, entity == null ? 4 : 2);
    }

    public class_2168(MinecraftServer server, class_1297 entity, class_3218 level, int permission) {
        this.server = server;
        this.entity = entity;
        this.level = level;
        this.permission = permission;
    }

    public MinecraftServer method_9211() { return server; }

    public class_3218 method_9225() { return level; }

    public class_1297 method_9228() { return entity; }

    public class_243 method_9222() {
        // The position is worked out on every call, from the entity or else from the level's spawn
        // point; the game's source instead keeps a fixed position of its own.
        return entity != null ? entity.method_19538() : class_243.method_24953(level.method_43126());
    }

    public boolean method_9259(int level) { return permission >= level; }

    /** The player running the command, or an error if it is not a player. */
    public class_3222 method_9207() throws CommandSyntaxException {
        if (entity instanceof class_3222 p) return p;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    /** The player running the command, or null. */
    public class_3222 method_44023() {
        return entity instanceof class_3222 p ? p : null;
    }

    public boolean method_43737() { return entity instanceof class_3222; }

    /** Sends feedback to whoever ran the command. */
    public void method_9226(Supplier<class_2561> message, boolean broadcastToOps) {
        class_2561 text = message.get();
        feedback.add(text);
        if (entity instanceof class_3222 p) p.method_43496(text);
    }

    /**
     * The message is kept exactly as given, while the game colours error messages red.
     */
    public void method_9213(class_2561 message) {
        feedback.add(message);
        if (entity instanceof class_3222 p) p.method_43496(message);
    }
}

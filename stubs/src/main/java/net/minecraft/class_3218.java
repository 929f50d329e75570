// Stand-in for Minecraft 1.20.1's class_3218 (intermediary name; a server-side level): only what the mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 implements class_5425 {
    private final MinecraftServer server;
    private final class_3215 chunks = new class_3215(this);
    private final class_26 savedData = new class_26();
    private final class_4153 poi = new class_4153();
    private final List<class_2680> layers;
    private class_2338 spawn = new class_2338(0, FLOOR_Y + 1, 0);

    public class_3218(MinecraftServer server, class_5321<class_1937> key) {
        this(server, key, null);
    }

    /**
     * A level whose floor is the given layers from the bottom of the world up (null for the
     * default flat floor: bedrock, stone, dirt, grass at y 63).
     */
    public class_3218(MinecraftServer server, class_5321<class_1937> key, List<class_2680> layers) {
        super(key, false);
        this.server = server;
        this.layers = layers;
        this.dimension = new class_2874(!field_25180.equals(key) && !field_25181.equals(key), field_25180.equals(key), field_25180.equals(key));
        this.gameRules = server == null ? gameRules : server.method_3767();
        if (layers != null) spawn = new class_2338(0, BOTTOM_Y + layers.size(), 0);
    }

    @Override
    protected class_2680 floorState(int y) {
        if (layers == null) return super.floorState(y);
        int i = y - BOTTOM_Y;
        return i >= 0 && i < layers.size() ? layers.get(i) : class_2246.field_10124.method_9564();
    }

    @Override
    public MinecraftServer method_8503() { return server; }

    public class_3215 method_14178() { return chunks; }

    public class_26 method_17983() { return savedData; }

    public class_2338 method_43126() { return spawn; }

    /**
     * The angle is dropped here; the game stores it with the spawn position.
     */
    public void method_8554(class_2338 pos, float angle) { spawn = pos.method_10062(); }

    public class_2818 method_22350(class_2338 pos) {
        // A new chunk object is built on every call, where the game hands back the loaded chunk
        // itself.
        return new class_2818(this, new class_1923(pos.method_10263() >> 4, pos.method_10260() >> 4));
    }

    public class_1297 method_14190(UUID id) { return entityByUuid(id); }

    @Override
    public List<class_3222> method_18456() {
        List<class_3222> out = new ArrayList<>();
        for (class_1297 e : allEntities()) if (e instanceof class_3222 p) out.add(p);
        return out;
    }

    /** Whether the entity's box is free: inside the world border and touching no block. Adds nothing. */
    public boolean method_17892(class_1297 entity) {
        return method_8621().method_11966(entity.method_5829()) && method_8587(entity, entity.method_5829());
    }

    public boolean method_30736(class_1297 entity) {
        return method_8649(entity);
    }

    /** Sends particles to the players in range: logged once per call with the count. */
    public <T extends class_2394> int method_14199(T particle, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
        log("particles", particle + " x" + count, x, y, z);
        // Returns the requested count; the game returns how many players the particles were sent
        // to.
        return count;
    }

    /** Whether a player may change blocks here: inside the border and not inside spawn protection. */
    @Override
    public boolean method_8505(class_1657 player, class_2338 pos) {
        return super.method_8505(player, pos) && (server == null || !server.method_3785(this, pos, player));
    }

    public class_4153 method_19494() { return poi; }

    public class_1266 method_8404(class_2338 pos) {
        // Inhabited time is always zero here; the game reads it from the loaded chunk.
        return new class_1266(method_8407(), method_8532(), 0L, 1.0F - method_30273() / 8.0F);
    }

    /** One level tick: time, chunk tickets, entities. */
    public void method_18765(BooleanSupplier keepTicking) {
        var bus = com.zemobaki.forgeport.common.MinecraftForge.EVENT_BUS;
        bus.post(new com.zemobaki.forgeport.event.TickEvent.LevelTickEvent(com.zemobaki.forgeport.event.TickEvent.Phase.START, this));
        chunks.tick();
        tickLevel();
        bus.post(new com.zemobaki.forgeport.event.TickEvent.LevelTickEvent(com.zemobaki.forgeport.event.TickEvent.Phase.END, this));
    }
}

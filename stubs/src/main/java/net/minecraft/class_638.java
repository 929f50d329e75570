// Stand-in for Minecraft 1.20.1's class_638 (intermediary name; the client's world): only what the mod
// calls. The level's client side: its players, entities, chunk access and star brightness; the blocks, block
// entities, biomes, time and dimension of the server level it is shown (field shared).
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

public class class_638 extends class_1937 {
    private final Chunks chunks = new Chunks();

    public class_638() {
        super(class_1937.field_25179, true);
    }

    public class_638(class_5321<class_1937> key) {
        super(key, true);
    }

    /**
     * The server level whose blocks and block entities this client level sees, as the server sends them (set by the
     * host; null: only its own). Its entities are not shared: the client level holds its own, the host mirroring the
     * server's into it as the game's entity packets do.
     */
    public Supplier<? extends class_1937> shared;

    private class_1937 shared() {
        class_1937 s = shared == null ? null : shared.get();
        return s == this ? null : s;
    }

    /** The dimension the client is in: the shared level's (the player's), as the client follows it. */
    @Override
    public class_5321<class_1937> method_27983() {
        class_1937 s = shared();
        return s != null ? s.method_27983() : super.method_27983();
    }

    /** The client keeps the shared level's time of day, as the server sends it. */
    @Override
    public long method_8532() {
        class_1937 s = shared();
        return s == null ? super.method_8532() : s.method_8532();
    }

    /** The client sees the shared level's biomes, as the server sends them with its chunks. */
    @Override
    public class_6880<class_1959> method_23753(class_2338 pos) {
        class_1937 s = shared();
        return s == null ? super.method_23753(pos) : s.method_23753(pos);
    }

    /** The client sees the shared level's blocks, as the server sends them to the client. */
    @Override
    public class_2680 method_8320(class_2338 pos) {
        class_1937 s = shared();
        return s == null ? super.method_8320(pos) : s.method_8320(pos);
    }

    /** And the shared level's block entities. */
    @Override
    public class_2586 method_8321(class_2338 pos) {
        class_1937 s = shared();
        return s == null ? super.method_8321(pos) : s.method_8321(pos);
    }

    @Override
    public Map<class_2338, class_2586> blockEntitiesIn(int chunkX, int chunkZ) {
        class_1937 s = shared();
        return s == null ? super.blockEntitiesIn(chunkX, chunkZ) : s.blockEntitiesIn(chunkX, chunkZ);
    }

    /** All entities of the level. */
    public Iterable<class_1297> method_18112() { return new ArrayList<>(allEntities()); }

    @Override
    public List<class_742> method_18456() {
        List<class_742> players = new ArrayList<>();
        for (class_1297 e : allEntities()) if (e instanceof class_742 p) players.add(p);
        return players;
    }

    /** Star brightness (0 by day, up to 0.5 at night) from the time of day. */
    public float method_23783(float tickDelta) {
        double day = ((method_8532() % 24000L) + tickDelta) / 24000.0 - 0.25;
        day = day - Math.floor(day);
        float angle = (float) (day * 2.0 * Math.PI);
        float f = 1.0f - ((float) Math.cos(angle) * 2.0f + 0.25f);
        f = Math.max(0f, Math.min(1f, f));
        return f * f * 0.5f;
    }

    public Chunks method_2935() { return chunks; }

    /** The client's chunk access: chunks are views over the level's blocks. */
    public final class Chunks {
        public class_2818 method_12126(int chunkX, int chunkZ, boolean create) {
            return method_8497(chunkX, chunkZ);
        }
    }
}

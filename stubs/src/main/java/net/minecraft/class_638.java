// Stand-in for Minecraft 1.20.1's class_638 (intermediary name; the client's world): only what the mod
// calls. The level's client side: its players, entities, chunk access and star brightness.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_638 extends class_1937 {
    private final Chunks chunks = new Chunks();

    public class_638() {
        super(class_1937.field_25179, true);
    }

    public class_638(class_5321<class_1937> key) {
        super(key, true);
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

// Stand-in for Minecraft 1.20.1's class_1937 (intermediary name; a world/level): only what the mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.server.MinecraftServer;

/**
 * A level: a block map over a flat floor (grass at y 63, dirt below, stone, bedrock at -64, air
 * above), the entities in it, time and weather, game rules, and a log of sounds, particles,
 * game events, drops and block changes.
 */
public class class_1937 implements class_1936 {
    public static final class_5321<class_1937> field_25179 = class_5321.method_29179(class_7924.field_41223, new class_2960("minecraft", "overworld"));
    public static final class_5321<class_1937> field_25180 = class_5321.method_29179(class_7924.field_41223, new class_2960("minecraft", "the_nether"));
    public static final class_5321<class_1937> field_25181 = class_5321.method_29179(class_7924.field_41223, new class_2960("minecraft", "the_end"));

    public static final int FLOOR_Y = 63;
    public static final int BOTTOM_Y = -64;
    public static final int HEIGHT = 384;

    /** One block change. */
    public record BlockChange(class_2338 pos, class_2680 from, class_2680 to, long time) {}

    /** One logged sound, particle, game event, drop or status. */
    public record LogEntry(String kind, String what, double x, double y, double z, long time) {}

    public final boolean field_9236; // client side
    /**
     * A fixed seed makes runs repeat; the game's level random is not seeded this way.
     */
    public final class_5819 field_9229 = class_5819.method_43049(0x5EED1L);
    private final class_5321<class_1937> key;
    protected final Map<Long, class_2680> blocks = new HashMap<>();
    protected final Map<Long, class_2586> blockEntities = new HashMap<>();
    protected final Map<Integer, class_1297> entities = new LinkedHashMap<>();
    public final List<BlockChange> changes = new ArrayList<>();
    public final List<LogEntry> log = new ArrayList<>();
    protected long time;
    protected long timeOfDay = 1000L;
    protected boolean raining;
    protected boolean thundering;
    protected class_1267 difficulty = class_1267.field_5802;
    protected class_1928 gameRules = new class_1928();
    protected class_2874 dimension;
    private final class_2784 border = new class_2784();
    private final class_5455 registries = new class_5455();
    private final class_8109 damageSources = new class_8109();
    private final class_6880<class_1959> biome;

    public class_1937() {
        this(field_25179, false);
    }

    public class_1937(class_5321<class_1937> key, boolean client) {
        this.key = key;
        this.field_9236 = client;
        boolean nether = field_25180.equals(key), end = field_25181.equals(key);
        this.dimension = new class_2874(!nether && !end, nether, nether);
        this.biome = biome(new class_2960("minecraft", nether ? "nether_wastes" : end ? "the_end" : "plains"));
    }

    /** The game's temperatures of the biomes a place can be set to (see setBiome). */
    private static final Map<String, Float> TEMPERATURES = Map.ofEntries(Map.entry("plains", 0.8F), Map.entry("forest", 0.7F),
            Map.entry("taiga", 0.25F), Map.entry("desert", 2.0F), Map.entry("nether_wastes", 2.0F), Map.entry("the_end", 0.5F),
            Map.entry("snowy_plains", 0.0F), Map.entry("ice_spikes", 0.0F), Map.entry("snowy_taiga", -0.5F), Map.entry("grove", -0.2F),
            Map.entry("snowy_slopes", -0.3F), Map.entry("frozen_peaks", -0.7F), Map.entry("frozen_river", 0.0F), Map.entry("snowy_beach", 0.05F));

    /** A biome of the game by id with its temperature; null for one not known here. */
    private static class_6880<class_1959> biome(class_2960 id) {
        Float t = "minecraft".equals(id.method_12836()) ? TEMPERATURES.get(id.method_12832()) : null;
        return t == null ? null : new class_6880.class_6883<>(class_5321.method_29179(
                class_5321.method_29180(new class_2960("minecraft", "worldgen/biome")), id), new class_1959(t));
    }

    /** Biomes set by place, per 4 x 4 column (the game keeps biomes in 4-block cells); elsewhere the level's own. */
    private final Map<Long, class_6880<class_1959>> biomes = new HashMap<>();

    private static long column(int x, int z) { return (long) x & 0xFFFFFFFFL | (long) z << 32; }

    /** Sets the biome of the columns from one corner to the other, as the game's fillbiome; false for an unknown biome. */
    public boolean setBiome(class_2338 from, class_2338 to, class_2960 id) {
        class_6880<class_1959> b = biome(id);
        if (b == null) return false;
        for (int x = Math.min(from.method_10263(), to.method_10263()) >> 2; x <= Math.max(from.method_10263(), to.method_10263()) >> 2; x++)
            for (int z = Math.min(from.method_10260(), to.method_10260()) >> 2; z <= Math.max(from.method_10260(), to.method_10260()) >> 2; z++)
                biomes.put(column(x, z), b);
        return true;
    }

    @Override
    public boolean method_8608() { return field_9236; }

    public class_2874 method_8597() { return dimension; }

    public class_2784 method_8621() { return border; }

    public class_5455 method_30349() { return registries; }

    /** Read access to a built-in registry. */
    public <T> class_7225<T> method_45448(class_5321<? extends class_2378<? extends T>> key) {
        return registries.method_30530(key);
    }

    public class_8109 method_48963() { return damageSources; }

    /** The biome at a position: the one set there, else the level's own. */
    public class_6880<class_1959> method_23753(class_2338 pos) {
        // Height is ignored, one biome per 4 by 4 column; the game keeps one per 4 by 4 by 4 cell,
        // so its biomes can change with y.
        return biomes.getOrDefault(column(pos.method_10263() >> 2, pos.method_10260() >> 2), biome);
    }

    /**
     * Each call builds a new chunk object; the game hands back the one loaded chunk, so nothing
     * stored on it is shared between calls here.
     */
    public class_2818 method_8497(int chunkX, int chunkZ) { return new class_2818(this, new class_1923(chunkX, chunkZ)); }

    public class_2818 method_8500(class_2338 pos) { return method_8497(pos.method_10263() >> 4, pos.method_10260() >> 4); }

    /** Whether a player may change blocks at a position: inside the world border. */
    public boolean method_8505(class_1657 player, class_2338 pos) { return border.method_11952(pos); }

    /**
     * Light at a position: sky light is 15 under open sky and 0 otherwise; block light is the
     * brightest placed block's luminance less its distance (in steps along the axes).
     */
    public int method_8314(class_1944 type, class_2338 pos) {
        // Sky light is all or nothing here; the game's sky light drops through leaves and water
        // and spreads sideways under overhangs.
        if (type == class_1944.field_9284) return dimension.comp_642() && method_8311(pos) ? 15 : 0;
        int best = method_8320(pos).method_26213();
        // Block light passes through walls by axis distance; the game spreads light cell by cell
        // and opaque blocks stop it.
        for (Map.Entry<Long, class_2680> e : blocks.entrySet()) {
            int lum = e.getValue().method_26213();
            if (lum <= best) continue;
            class_2338 at = class_2338.method_10092(e.getKey());
            int d = Math.abs(at.method_10263() - pos.method_10263()) + Math.abs(at.method_10264() - pos.method_10264())
                    + Math.abs(at.method_10260() - pos.method_10260());
            best = Math.max(best, lum - d);
        }
        return Math.max(0, best);
    }

    // --- logging --------------------------------------------------------------------------------

    /** Adds an entry to the level's log (sounds, particles, game events, drops, statuses). */
    public void log(String kind, String what, double x, double y, double z) {
        log.add(new LogEntry(kind, what, x, y, z, time));
        if (log.size() > 4096) log.remove(0);
    }

    // --- blocks ---------------------------------------------------------------------------------

    /** What the untouched flat world holds at a height. */
    protected class_2680 floorState(int y) {
        if (y < BOTTOM_Y || y >= BOTTOM_Y + HEIGHT) return class_2246.field_10243.method_9564();
        if (y == BOTTOM_Y) return class_2246.field_9987.method_9564();
        if (y < FLOOR_Y - 3) return class_2246.field_10340.method_9564();
        if (y < FLOOR_Y) return class_2246.field_10566.method_9564();
        if (y == FLOOR_Y) return class_2246.field_10219.method_9564();
        return class_2246.field_10124.method_9564();
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        class_2680 s = blocks.get(pos.method_10063());
        return s != null ? s : floorState(pos.method_10264());
    }

    @Override
    public class_3610 method_8316(class_2338 pos) {
        return method_8320(pos).method_26227();
    }

    @Override
    public class_2586 method_8321(class_2338 pos) {
        return blockEntities.get(pos.method_10063());
    }

    /** Sets a block; records the change and makes or drops its block entity. */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        // The flags are ignored: no neighbour updates, shape updates or block added and replaced
        // callbacks run, as they do in the game.
        if (!method_24794(pos)) return false;
        class_2338 at = pos.method_10062();
        class_2680 old = method_8320(at);
        if (old == state) return false;
        long k = at.method_10063();
        if (state == floorState(at.method_10264())) blocks.remove(k); else blocks.put(k, state);
        if (old.method_26204() != state.method_26204()) {
            class_2586 gone = blockEntities.remove(k);
            if (gone != null) gone.method_11012();
            if (state.method_26204() instanceof class_2237 provider) {
                class_2586 be = provider.method_10123(at, state);
                if (be != null) method_8438(be);
            }
        } else {
            class_2586 be = blockEntities.get(k);
            if (be != null) be.method_31664(state);
        }
        changes.add(new BlockChange(at, old, state, time));
        if (changes.size() > 100000) changes.remove(0);
        return true;
    }

    public boolean method_8501(class_2338 pos, class_2680 state) {
        return method_8652(pos, state, 3);
    }

    /** The block entities in one chunk column. */
    public Map<class_2338, class_2586> blockEntitiesIn(int chunkX, int chunkZ) {
        Map<class_2338, class_2586> out = new LinkedHashMap<>();
        for (class_2586 be : blockEntities.values()) {
            class_2338 p = be.method_11016();
            if (p.method_10263() >> 4 == chunkX && p.method_10260() >> 4 == chunkZ) out.put(p, be);
        }
        return out;
    }

    /** Puts a block entity into the level at its position. */
    public void method_8438(class_2586 be) {
        be.field_11863 = this;
        blockEntities.put(be.method_11016().method_10063(), be);
    }

    public void method_8544(class_2338 pos) {
        class_2586 be = blockEntities.remove(pos.method_10063());
        if (be != null) be.method_11012();
    }

    /** Tells the six neighbours of a position that it changed. */
    public void method_8408(class_2338 pos, class_2248 block) {
        // The block argument is unused; the game passes it as the source block of each neighbour's
        // update.
        method_8320(pos).method_30101(this, pos, 3);
    }

    /** Removes a block, leaving its fluid (or air). */
    public boolean method_8650(class_2338 pos, boolean move) {
        class_3610 fluid = method_8316(pos);
        // Flowing fluid becomes air and move is ignored; the game always puts back the fluid's own
        // block state.
        return method_8652(pos, fluid.method_15771() ? fluid.method_15759() : class_2246.field_10124.method_9564(), 3);
    }

    public boolean method_22352(class_2338 pos, boolean drop) {
        return method_8651(pos, drop, null);
    }

    /** Breaks a block: logs the break and its drops, then removes it. */
    public boolean method_8651(class_2338 pos, boolean drop, class_1297 breaker) {
        class_2680 state = method_8320(pos);
        if (state.method_26215()) return false;
        log("break", String.valueOf(state), pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5);
        if (drop) class_2248.method_9511(state, this, pos, method_8321(pos), breaker, class_1799.field_8037);
        // Always leaves air; the game puts back the block's fluid, so a waterlogged block leaves
        // water.
        return method_8652(pos, class_2246.field_10124.method_9564(), 3);
    }

    /** Block update sent to clients: only logged here. */
    public void method_8413(class_2338 pos, class_2680 from, class_2680 to, int flags) {
        log("update", String.valueOf(to), pos.method_10263(), pos.method_10264(), pos.method_10260());
    }

    public boolean method_22347(class_2338 pos) { return method_8320(pos).method_26215(); }

    public boolean method_22351(class_2338 pos) { return method_8316(pos).method_15767(class_3486.field_15517); }

    /**
     * Every position counts as loaded; the game asks its chunk manager.
     */
    public boolean method_22340(class_2338 pos) { return true; }

    public boolean method_8393(int chunkX, int chunkZ) { return true; }

    public boolean method_24794(class_2338 pos) {
        // Only height is checked; the game also keeps x and z within 30,000,000.
        return pos.method_10264() >= method_31607() && pos.method_10264() < method_31600();
    }

    /**
     * Every dimension spans -64 to 320 and the End gets full usable height; the game's Nether and
     * End span 0 to 256, with usable heights 128 and 256.
     */
    public int method_31607() { return BOTTOM_Y; }

    public int method_31600() { return BOTTOM_Y + HEIGHT; }

    /** Height things may use: 128 under a ceiling, the full height otherwise. */
    public int method_32819() { return dimension.comp_643() ? 128 : HEIGHT; }

    public int method_32891() { return method_31607() >> 4; }

    public int method_31597() { return method_31600() >> 4; }

    /** Height of the first free cell above the highest block a heightmap counts. */
    public int method_8624(class_2902.class_2903 type, int x, int z) {
        class_2338.class_2339 p = new class_2338.class_2339(x, method_31600() - 1, z);
        for (int y = method_31600() - 1; y >= method_31607(); y--) {
            p.method_33098(y);
            if (type.counts(method_8320(p))) return y + 1;
        }
        return method_31607();
    }

    /** Nothing that blocks light above the position. */
    public boolean method_8311(class_2338 pos) {
        class_2338.class_2339 p = new class_2338.class_2339(pos.method_10263(), pos.method_10264(), pos.method_10260());
        for (int y = pos.method_10264(); y < method_31600(); y++) {
            class_2680 s = method_8320(p.method_33098(y));
            if (!s.method_26215() && s.method_26204().field_23155.opaque) return false;
        }
        return true;
    }

    /** Boxes of the blocks a box touches, in world coordinates. */
    public List<class_238> blockBoxes(class_238 box) {
        List<class_238> out = new ArrayList<>();
        int x0 = (int) Math.floor(box.field_1323), y0 = (int) Math.floor(box.field_1322), z0 = (int) Math.floor(box.field_1321);
        int x1 = (int) Math.floor(box.field_1320), y1 = (int) Math.floor(box.field_1325), z1 = (int) Math.floor(box.field_1324);
        class_2338.class_2339 p = new class_2338.class_2339();
        for (int x = x0; x <= x1; x++)
            for (int y = y0; y <= y1; y++)
                for (int z = z0; z <= z1; z++) {
                    p.method_10103(x, y, z);
                    class_2680 s = method_8320(p);
                    if (s.method_26215()) continue;
                    for (class_238 b : s.method_26220(this, p).method_1090()) {
                        class_238 w = b.method_989(x, y, z);
                        if (w.method_994(box)) out.add(w);
                    }
                }
        return out;
    }

    /** Block collision shapes inside a box. */
    public Iterable<class_265> method_20812(class_1297 entity, class_238 box) {
        List<class_265> out = new ArrayList<>();
        for (class_238 b : blockBoxes(box)) out.add(new class_265(List.of(b)));
        return out;
    }

    /** No block collides with the box. */
    public boolean method_8587(class_1297 entity, class_238 box) {
        // Only blocks are checked; the game's test with an entity also counts hard-collision
        // entities and the world border.
        return blockBoxes(box).isEmpty();
    }

    /** No block and no solid entity collides with the box. */
    public boolean method_18026(class_238 box) {
        // Only blocks are checked; the game's test also fails when a hard-collision entity such as
        // a boat overlaps the box.
        return blockBoxes(box).isEmpty();
    }

    /** Whether a box holds any fluid. */
    public boolean method_22345(class_238 box) {
        int x0 = (int) Math.floor(box.field_1323), y0 = (int) Math.floor(box.field_1322), z0 = (int) Math.floor(box.field_1321);
        int x1 = (int) Math.ceil(box.field_1320), y1 = (int) Math.ceil(box.field_1325), z1 = (int) Math.ceil(box.field_1324);
        for (int x = x0; x < x1; x++)
            for (int y = y0; y < y1; y++)
                for (int z = z0; z < z1; z++)
                    if (!method_8316(new class_2338(x, y, z)).method_15769()) return true;
        return false;
    }

    /** Walks the block grid from the context's start to its end and returns the first block hit. */
    public class_3965 method_17742(class_3959 ctx) {
        class_243 from = ctx.start(), to = ctx.end();
        class_243 d = to.method_1020(from);
        double len = d.method_1033();
        int x = (int) Math.floor(from.field_1352), y = (int) Math.floor(from.field_1351), z = (int) Math.floor(from.field_1350);
        int steps = (int) Math.ceil(len) * 3 + 3;
        int sx = Integer.signum((int) Math.signum(d.field_1352)), sy = (int) Math.signum(d.field_1351), sz = (int) Math.signum(d.field_1350);
        double tdx = sx == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d.field_1352);
        double tdy = sy == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d.field_1351);
        double tdz = sz == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d.field_1350);
        double tmx = sx == 0 ? Double.MAX_VALUE : (sx > 0 ? Math.floor(from.field_1352) + 1 - from.field_1352 : from.field_1352 - Math.floor(from.field_1352)) * tdx;
        double tmy = sy == 0 ? Double.MAX_VALUE : (sy > 0 ? Math.floor(from.field_1351) + 1 - from.field_1351 : from.field_1351 - Math.floor(from.field_1351)) * tdy;
        double tmz = sz == 0 ? Double.MAX_VALUE : (sz > 0 ? Math.floor(from.field_1350) + 1 - from.field_1350 : from.field_1350 - Math.floor(from.field_1350)) * tdz;
        class_2338.class_2339 p = new class_2338.class_2339();
        for (int i = 0; i <= steps; i++) {
            p.method_10103(x, y, z);
            class_3965 hit = hitCell(ctx, p.method_10062(), from, to);
            if (hit != null) return hit;
            if (tmx > 1 && tmy > 1 && tmz > 1) break;
            if (tmx <= tmy && tmx <= tmz) { x += sx; tmx += tdx; }
            else if (tmy <= tmz) { y += sy; tmy += tdy; }
            else { z += sz; tmz += tdz; }
        }
        return class_3965.miss(to, facing(from.method_1020(to)), class_2338.method_49638(to));
    }

    private class_3965 hitCell(class_3959 ctx, class_2338 pos, class_243 from, class_243 to) {
        class_2680 state = method_8320(pos);
        class_3965 best = null;
        double bestD = Double.MAX_VALUE;
        List<class_238> boxes = new ArrayList<>();
        if (!state.method_26215()) {
            class_265 shape = ctx.shape() == class_3959.class_3960.field_17558
                    ? state.method_26220(this, pos) : state.method_26218(this, pos);
            for (class_238 b : shape.method_1090()) boxes.add(b.method_996(pos));
        }
        class_3610 fluid = state.method_26227();
        if (!fluid.method_15769() && ctx.fluid() != class_3959.class_242.field_1348
                && (ctx.fluid() == class_3959.class_242.field_1345 || fluid.method_15771())) {
            boxes.add(new class_238(pos.method_10263(), pos.method_10264(), pos.method_10260(),
                    pos.method_10263() + 1, pos.method_10264() + fluid.method_15761(), pos.method_10260() + 1));
        }
        for (class_238 b : boxes) {
            // Always reports the up face; the game reports the face opposite the ray's main
            // direction.
            if (b.method_1006(from)) return new class_3965(from, class_2350.field_11036, pos, true);
            var at = b.method_992(from, to);
            if (at.isEmpty()) continue;
            double dist = at.get().method_1025(from);
            if (dist < bestD) {
                bestD = dist;
                best = new class_3965(at.get(), faceOf(b, at.get()), pos, false);
            }
        }
        return best;
    }

    /** The direction closest to a vector. */
    private static class_2350 facing(class_243 v) {
        double ax = Math.abs(v.field_1352), ay = Math.abs(v.field_1351), az = Math.abs(v.field_1350);
        if (ax >= ay && ax >= az) return v.field_1352 >= 0 ? class_2350.field_11034 : class_2350.field_11039;
        if (ay >= az) return v.field_1351 >= 0 ? class_2350.field_11036 : class_2350.field_11033;
        return v.field_1350 >= 0 ? class_2350.field_11035 : class_2350.field_11043;
    }

    private static class_2350 faceOf(class_238 b, class_243 p) {
        double e = 1.0E-7;
        if (Math.abs(p.field_1352 - b.field_1323) < e) return class_2350.field_11039;
        if (Math.abs(p.field_1352 - b.field_1320) < e) return class_2350.field_11034;
        if (Math.abs(p.field_1351 - b.field_1322) < e) return class_2350.field_11033;
        if (Math.abs(p.field_1351 - b.field_1325) < e) return class_2350.field_11036;
        if (Math.abs(p.field_1350 - b.field_1321) < e) return class_2350.field_11043;
        return class_2350.field_11035;
    }

    // --- entities -------------------------------------------------------------------------------

    /** Adds a new entity to the level. */
    public boolean method_8649(class_1297 entity) {
        if (entity == null || entity.method_31481() || entities.containsKey(entity.method_5628())) return false;
        if (com.zemobaki.forgeport.common.MinecraftForge.EVENT_BUS.post(
                new com.zemobaki.forgeport.event.entity.EntityJoinLevelEvent(entity, this))) return false;
        entities.put(entity.method_5628(), entity);
        return true;
    }

    /** Every entity in the level, in the order they were added (removed ones dropped first). */
    public List<class_1297> allEntities() {
        entities.values().removeIf(class_1297::method_31481);
        return new ArrayList<>(entities.values());
    }

    public class_1297 method_8469(int id) {
        class_1297 e = entities.get(id);
        return e == null || e.method_31481() ? null : e;
    }

    public class_1297 entityByUuid(UUID id) {
        if (id == null) return null;
        for (class_1297 e : entities.values()) if (!e.method_31481() && id.equals(e.method_5667())) return e;
        return null;
    }

    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> test) {
        List<T> out = new ArrayList<>();
        for (class_1297 e : allEntities()) {
            if (type.isInstance(e) && e.method_5829().method_994(box)) {
                T t = type.cast(e);
                if (test == null || test.test(t)) out.add(t);
            }
        }
        return out;
    }

    public <T extends class_1297> List<T> method_18467(Class<T> type, class_238 box) {
        return method_8390(type, box, e -> true);
    }

    public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> test) {
        List<class_1297> out = new ArrayList<>();
        for (class_1297 e : allEntities()) {
            if (e != except && e.method_5829().method_994(box) && (test == null || test.test(e))) out.add(e);
        }
        return out;
    }

    public List<class_1297> method_8335(class_1297 except, class_238 box) {
        return method_8333(except, box, e -> true);
    }

    public List<? extends class_1657> method_18456() {
        List<class_1657> out = new ArrayList<>();
        for (class_1297 e : allEntities()) if (e instanceof class_1657 p) out.add(p);
        return out;
    }

    /** The nearest player within a distance of an entity (any distance if negative), or null. */
    public class_1657 method_18460(class_1297 entity, double maxDistance) {
        class_1657 best = null;
        double bestD = Double.MAX_VALUE;
        for (class_1657 p : method_18456()) {
            // Skips the entity itself and keeps spectators; the game's search excludes spectators
            // and does not skip the given entity.
            if (p == entity) continue;
            double d = p.method_5707(entity.method_19538());
            if ((maxDistance < 0 || d < maxDistance * maxDistance) && d < bestD) { best = p; bestD = d; }
        }
        return best;
    }

    public class_1657 method_18470(UUID id) {
        for (class_1657 p : method_18456()) if (p.method_5667().equals(id)) return p;
        return null;
    }

    /** An entity status byte sent to watching clients: logged. */
    public void method_8421(class_1297 entity, byte status) {
        log("status", Byte.toString(status), entity.method_23317(), entity.method_23318(), entity.method_23321());
    }

    // --- explosions ----------------------------------------------------------------------------

    /** What an explosion may do to blocks. */
    public enum class_7867 {
        /**
         * Only the mob and TNT kinds exist here; the game's enum also has NONE and BLOCK.
         */
        field_40890, // mob: blocks break only while mobGriefing is on
        field_40891  // tnt
    }

    /**
     * An explosion of the given power at a point, caused by the entity (may be null). Forge's Start event may
     * cancel it; otherwise it hurts the entities around (Detonate is posted with them first) and breaks the
     * blocks it reaches. On the client nothing happens.
     */
    public class_1927 method_8437(class_1297 entity, double x, double y, double z, float power, class_7867 interaction) {
        boolean blocks = interaction != class_7867.field_40890 || gameRules.method_8355(class_1928.field_19388);
        class_1927 explosion = new class_1927(this, entity, x, y, z, power, blocks);
        // Nothing runs on the client here; the game's base level still gathers and applies the
        // blast there.
        if (field_9236 || com.zemobaki.forgeport.common.MinecraftForge.EVENT_BUS.post(
                new com.zemobaki.forgeport.event.level.ExplosionEvent.Start(this, explosion))) return explosion;
        explosion.method_8348();
        explosion.method_8350(true);
        return explosion;
    }

    // --- sounds, particles, game events ---------------------------------------------------------

    public void method_8396(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {
        method_43128(except, pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5, sound, category, volume, pitch);
    }

    public void method_43128(class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch) {
        log("sound", String.valueOf(sound), x, y, z);
    }

    /** A sound played on the client only. */
    public void method_8486(double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch, boolean useDistance) {
        log("sound", String.valueOf(sound), x, y, z);
    }

    public void method_43129(class_1657 except, class_1297 from, class_3414 sound, class_3419 category, float volume, float pitch) {
        method_43128(except, from.method_23317(), from.method_23318(), from.method_23321(), sound, category, volume, pitch);
    }

    public void method_8406(class_2394 particle, double x, double y, double z, double vx, double vy, double vz) {
        log("particle", String.valueOf(particle), x, y, z);
    }

    public void method_33596(class_1297 entity, class_5712 event, class_2338 pos) {
        log("event", String.valueOf(event), pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5);
    }

    public void method_43275(class_1297 entity, class_5712 event, class_243 pos) {
        log("event", String.valueOf(event), pos.field_1352, pos.field_1351, pos.field_1350);
    }

    // --- time, weather, rules -------------------------------------------------------------------

    public long method_8510() { return time; }

    public long method_8532() { return timeOfDay; }

    public void method_29199(long t) { timeOfDay = t; }

    /**
     * Read from the clock alone; the game's isDay also needs a dimension without fixed time and
     * low ambient darkness, so thunder, the Nether and the End give night.
     */
    public boolean method_8530() { long d = timeOfDay % 24000L; return d < 13000L || d >= 23000L; }

    public boolean method_23886() { return !method_8530(); }

    /** Moon phase 0..7, one per day. */
    public int method_30273() { return (int) (timeOfDay / 24000L % 8L + 8L) % 8; }

    public boolean method_8419() { return raining; }

    public boolean method_8546() { return thundering; }

    public void setWeather(boolean rain, boolean thunder) { raining = rain || thunder; thundering = thunder; }

    public boolean method_8520(class_2338 pos) {
        // Biome precipitation is ignored; the game also requires rain in the biome, so deserts and
        // snowy biomes give false.
        return raining && method_8311(pos) && method_8624(class_2902.class_2903.field_13197, pos.method_10263(), pos.method_10260()) <= pos.method_10264();
    }

    public class_1267 method_8407() { return difficulty; }

    public void setDifficulty(class_1267 d) { difficulty = d; }

    public class_1928 method_8450() { return gameRules; }

    public class_5321<class_1937> method_27983() { return key; }

    public class_5819 method_8409() { return field_9229; }

    public MinecraftServer method_8503() { return null; }

    /** Advances time by one tick and ticks every entity. */
    public void tickLevel() {
        time++;
        // Always advances; the game's level moves the time of day only while doDaylightCycle is
        // on.
        timeOfDay++;
        for (class_1297 e : allEntities()) {
            if (!e.method_31481()) e.method_5773();
        }
        entities.values().removeIf(class_1297::method_31481);
    }
}

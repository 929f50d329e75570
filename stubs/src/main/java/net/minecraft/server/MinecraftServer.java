// Stand-in for Minecraft 1.20.1's MinecraftServer (the integrated/dedicated server): only what the mod calls.
package net.minecraft.server;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import net.minecraft.class_1928;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3312;
import net.minecraft.class_3324;
import net.minecraft.class_1657;
import net.minecraft.class_5321;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The server: its levels (the overworld, the nether, the end, and any dimension a data pack on
 * the class path defines under data/NS/dimension/PATH.json), players, tick counter, game rules,
 * saved data (in the overworld) and commands.
 */
public class MinecraftServer {
    private final Map<class_5321<class_1937>, class_3218> levels = new LinkedHashMap<>();
    private final class_1928 gameRules = new class_1928();
    private final class_3324 players;
    private final class_3312 profiles = new class_3312();
    private final class_2170 commands;
    private final java.util.ArrayDeque<Runnable> tasks = new java.util.ArrayDeque<>();
    private final net.minecraft.class_2989 advancements = new net.minecraft.class_2989();
    private int ticks;
    private int spawnProtection = 0;
    private boolean pvp = true;

    public MinecraftServer() {
        this.players = new class_3324(this);
        levels.put(class_1937.field_25179, new class_3218(this, class_1937.field_25179));
        levels.put(class_1937.field_25180, new class_3218(this, class_1937.field_25180));
        levels.put(class_1937.field_25181, new class_3218(this, class_1937.field_25181));
        this.commands = new class_2170();
    }

    public class_3218 method_30002() { return levels.get(class_1937.field_25179); }

    public Iterable<class_3218> method_3738() { return new ArrayList<>(levels.values()); }

    public java.util.Set<class_5321<class_1937>> method_29435() { return levels.keySet(); }

    /** The level for a key, loading a data-pack dimension on first use; null if none exists. */
    public class_3218 method_3847(class_5321<class_1937> key) {
        // Minecraft's server loads every dimension at startup and returns null for any other key.
        // Here a dimension is built on its first lookup from a class-path JSON file, and a flat
        // generator keeps only its layers, with unlisted block names falling back to one default
        // block.
        class_3218 level = levels.get(key);
        if (level != null || key == null) return level;
        var id = key.method_29177();
        String path = "/data/" + id.method_12836() + "/dimension/" + id.method_12832() + ".json";
        try (InputStream in = MinecraftServer.class.getResourceAsStream(path)) {
            if (in == null) return null;
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            level = new class_3218(this, key, layers(json));
        } catch (Exception e) {
            return null;
        }
        levels.put(key, level);
        return level;
    }

    /** Layers of a flat generator, bottom up; null for any other generator. */
    private static List<class_2680> layers(JsonObject json) {
        JsonObject gen = json.has("generator") ? json.getAsJsonObject("generator") : null;
        if (gen == null || !"minecraft:flat".equals(gen.get("type").getAsString())) return null;
        List<class_2680> out = new ArrayList<>();
        JsonObject settings = gen.getAsJsonObject("settings");
        if (settings == null || !settings.has("layers")) return out;
        for (JsonElement e : settings.getAsJsonArray("layers")) {
            JsonObject layer = e.getAsJsonObject();
            class_2680 state = switch (layer.get("block").getAsString()) {
                case "minecraft:bedrock" -> class_2246.field_9987.method_9564();
                case "minecraft:stone" -> class_2246.field_10340.method_9564();
                case "minecraft:dirt" -> class_2246.field_10566.method_9564();
                case "minecraft:grass_block" -> class_2246.field_10219.method_9564();
                case "minecraft:water" -> class_2246.field_10382.method_9564();
                case "minecraft:lava" -> class_2246.field_10164.method_9564();
                default -> class_2246.field_10124.method_9564();
            };
            int h = layer.has("height") ? layer.get("height").getAsInt() : 1;
            for (int i = 0; i < h; i++) out.add(state);
        }
        return out;
    }

    public class_3324 method_3760() { return players; }

    public class_3312 method_3793() { return profiles; }

    public class_1928 method_3767() { return gameRules; }

    public class_2170 method_3734() { return commands; }

    /** A command source for the server itself (permission level 4). */
    public class_2168 method_3739() { return new class_2168(this, null, method_30002()); }

    public int method_3780() { return ticks; }

    public int method_3788() { return players.method_14574(); }

    public net.minecraft.class_2989 method_3851() { return advancements; }

    /** Queues a task for the start of the next tick. */
    public void execute(Runnable task) { tasks.add(task); }

    /** Runs the queued tasks (also done at the start of each tick). */
    public void runTasks() {
        // Queued tasks never run inline, unlike Minecraft, which runs a task at once when it is
        // submitted on the server thread with no tasks pending. Here they wait for this loop.
        Runnable r;
        while ((r = tasks.poll()) != null) r.run();
    }

    public int method_3841() { return spawnProtection; }

    public void setSpawnProtection(int radius) { spawnProtection = radius; }

    /** Whether a position is inside spawn protection for a player (operators are not protected here). */
    public boolean method_3785(class_3218 level, class_2338 pos, class_1657 player) {
        // Unlike a dedicated server, this never exempts operators and does not treat an empty
        // operator list as no protection.
        if (level.method_27983() != class_1937.field_25179 || spawnProtection <= 0) return false;
        class_2338 spawn = level.method_43126();
        int dx = Math.abs(pos.method_10263() - spawn.method_10263());
        int dz = Math.abs(pos.method_10260() - spawn.method_10260());
        return Math.max(dx, dz) <= spawnProtection;
    }

    public boolean method_3852() { return pvp; }

    public void setPvp(boolean on) { pvp = on; }

    public boolean method_3816() { return false; }

    /** One server tick: every level ticks, then the counter advances. */
    public void method_3748(BooleanSupplier keepTicking) {
        var bus = com.zemobaki.forgeport.common.MinecraftForge.EVENT_BUS;
        bus.post(new com.zemobaki.forgeport.event.TickEvent.ServerTickEvent(com.zemobaki.forgeport.event.TickEvent.Phase.START, this));
        runTasks();
        for (class_3218 level : new ArrayList<>(levels.values())) level.method_18765(keepTicking);
        // The counter advances after the levels tick, unlike Minecraft, which advances it before
        // ticking them. Levels therefore still see the previous count during their tick.
        ticks++;
        bus.post(new com.zemobaki.forgeport.event.TickEvent.ServerTickEvent(com.zemobaki.forgeport.event.TickEvent.Phase.END, this));
    }

    /** Saves every level's saved data. */
    public void save() {
        for (class_3218 level : levels.values()) level.method_17983().method_125();
    }
}

// Stands in for the game that loads the mod: it does the game's part and no more. It reads fabric.mod.json from
// the class path, calls the main and then the client entrypoints, starts a server with its overworld (and a level
// for each data-pack dimension file), one player standing on the floor with the client side in the same process
// (more players join by the "join" line, their clients elsewhere), and reads typed lines from standard input until
// it ends (type "help" for the list). The mod's mixins are applied as its classes load (MixinLoader). It also
// stands in for two other mods the mod works with: JEI (it calls the jei_mod_plugin entrypoints) and Palladium
// (counted as loaded only when started with -Dhost.mods=palladium).
package host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.zemobaki.core.api.Power;
import com.zemobaki.core.api.SkillTree;
import com.zemobaki.core.api.ZemoBakiAPI;
import com.zemobaki.core.client.MoveKeys;
import com.zemobaki.core.common.PowerManager;
import com.zemobaki.forgeport.client.event.ClientChatEvent;
import com.zemobaki.forgeport.client.event.ClientPlayerNetworkEvent;
import com.zemobaki.forgeport.client.event.InputEvent;
import com.zemobaki.forgeport.client.event.RenderGuiEvent;
import com.zemobaki.forgeport.client.event.RenderGuiOverlayEvent;
import com.zemobaki.forgeport.client.event.RenderLevelStageEvent;
import com.zemobaki.forgeport.client.gui.overlay.VanillaGuiOverlay;
import com.zemobaki.forgeport.common.ForgeHooks;
import com.zemobaki.forgeport.common.MinecraftForge;
import com.zemobaki.forgeport.event.RegisterCommandsEvent;
import com.zemobaki.forgeport.event.ServerChatEvent;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerInteractEvent;
import com.zemobaki.forgeport.event.server.ServerStoppedEvent;
import com.zemobaki.forgeport.event.server.ServerStoppingEvent;
import com.zemobaki.forgeport.eventbus.api.Event;
import com.zemobaki.forgeport.network.LocalConnection;
import com.zemobaki.forgeport.registries.ForgeRegistries;
import com.zemobaki.forgeport.server.ServerLifecycleHooks;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_338;
import net.minecraft.class_3675;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_4587;
import net.minecraft.class_4604;
import net.minecraft.class_5321;
import net.minecraft.class_638;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_746;
import net.minecraft.class_761;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.server.MinecraftServer;
import org.joml.Matrix4f;

public final class Host {
    private static final String HELP = String.join("\n",
            "say TEXT                 the player chats",
            "/COMMAND                 runs a command as an operator",
            "power give|remove|select ID",
            "key N down|up            power key slot N pressed / released",
            "pick N SKILL             wheel pick on key slot N",
            "learn ID NODE            buys a skill-tree node and the nodes it needs (the tree screen's buy button), earning the XP first",
            "hold ITEM [COUNT]        puts an item in the main hand (hold air empties it)",
            "use [stop]               right click on what the player looks at (held until stop; stop: let go)",
            "attack                   left click on what the player looks at; a block is dug for the ticks its hardness and the break speed give",
            "sneak on|off",
            "sprint on|off            the player sprints (server and client side)",
            "wear head|chest|legs|feet ITEM  puts an item in an armour slot, as /item replace does (wear SLOT air empties it)",
            "join NAME [X Y Z]        another player logs in (~ for relative to the player); the client shows him as another player",
            "as NAME LINE             runs one line as player NAME; his client is not this one, so the line's client part is left out",
            "relog [JSON]             the player logs out, is saved to NBT and logs in anew from it; with JSON, from that save instead",
            "                         (one written elsewhere, e.g. {\"Palladium\":{...}}: objects compounds, arrays lists, true/false bytes, 100000L a long)",
            "jump [on|off]            the jump key held (on), let go (off), or pressed for one tick",
            "forward on|off           the walk-forward key held or let go",
            "mode survival|creative|adventure|spectator   the player's game mode",
            "gamerule NAME true|false  sets a true/false game rule (e.g. mobGriefing) of the player's level",
            "biome ID [R]             sets the biome (e.g. snowy_plains) of the columns within R (32) blocks of the player",
            "spawn TYPE X Y Z [VX VY VZ [N|TYPE]]  (~ for relative to the player); with a motion, and a projectile's shooter or TNT's igniter (#N, @s the player, or the nearest TYPE)",
            "tp X Y Z                 (~ for relative)",
            "look YAW PITCH",
            "press KEY                a keyboard key (GLFW code, e.g. 96 for `) pressed and released in game",
            "gui KEY                  a key (GLFW code, e.g. 49 for 1) pressed in the open client screen",
            "click X Y [BUTTON]       a mouse click (press and release; 0 left, 1 right, 2 middle) at a point of the open client screen",
            "style ID [STYLE]         the power's styles, or picks one (id, name or index; the style screen's choice)",
            "jei                      the info pages the JEI plugins registered (the host stands in for JEI)",
            "palladium [give|remove ID [#N|TYPE]]  the Palladium powers of the player (or an entity); the host stands in for Palladium",
            "camera first|behind|front  the camera perspective (F5); the player's own model renders in third person (status: its pose)",
            "tick N                   N game ticks: server, then client with one frame",
            "bite [N]                 ticks (at most N, 1200) until a fish bites the cast fishing rod's bobber",
            "trade [N]                trades for offer N (0) of the villager looked at, paying from the main hand",
            "status                   player, powers, view, nearby entities, blocks changed",
            "data [N|TYPE]            the player's persistent data (NBT), or the saved NBT of entity #N or of the nearest TYPE",
            "speed                    movement speed (attribute value/base) of the player and the living within 32",
            "tabs                     the creative tabs: id, title and how many items each shows",
            "help");

    private static boolean booted;
    private static int sessions;
    private static StringBuilder capture;
    private static MinecraftServer server;
    private static class_3222 player;
    private static class_310 client;
    private static class_638 clientLevel;
    private static class_746 clientPlayer;
    private static GameProfile profile;
    /** The players who joined after the first, by name (lower case); their clients are not this process. */
    private static final Map<String, class_3222> others = new LinkedHashMap<>();
    private static final Map<Integer, class_1297> tracked = new HashMap<>();
    private static final Map<String, Integer> errors = new LinkedHashMap<>();
    private static final Map<String, Integer> packets = new LinkedHashMap<>();
    private static String lastBar = "";
    /** While a tick line runs, a bar text sent again tick after tick is counted (see flushBar). */
    private static boolean ticking;
    private static int barRepeats;
    private static int frames;
    private static final class_761 levelRenderer = new class_761();
    /** The game's arrow type (the mod names none): the host's spawn line can shoot arrows. */
    static final class_1299<net.minecraft.class_1667> ARROW = new class_1299<>(net.minecraft.class_1667::new, net.minecraft.class_1311.field_17715,
            true, true, false, net.minecraft.class_4048.method_18384(0.5F, 0.5F), 4, 20, "minecraft:arrow");
    /** The game's primed TNT type (the mod names none): the host's spawn line can light TNT, with its igniter. */
    static final class_1299<net.minecraft.class_1541> TNT = new class_1299<>(net.minecraft.class_1541::new, net.minecraft.class_1311.field_17715,
            true, true, false, net.minecraft.class_4048.method_18384(0.98F, 0.98F), 10, 10, "minecraft:tnt");

    private Host() {}

    public static void main(String[] args) throws Exception {
        if (!(Host.class.getClassLoader() instanceof MixinLoader)) {
            // The game and the mod run inside the loader that applies the mod's mixins.
            MixinLoader loader = new MixinLoader(Host.class.getClassLoader());
            Thread.currentThread().setContextClassLoader(loader);
            loader.loadClass(Host.class.getName()).getMethod("main", String[].class).invoke(null, (Object) args);
            return;
        }
        boot();
        start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        // No game time passes between lines. The game ticks twenty times a second on its own, but
        // here the world moves only while a tick or bite line runs.
        while ((line = in.readLine()) != null) {
            line(line);
        }
        stop();
        System.exit(0);
    }

    /**
     * For tests: runs the lines of one script on a new server and player (the mod is loaded once per
     * class loader) and returns what was printed. Call it through a MixinLoader, like main.
     */
    public static String script(String lines) throws Exception {
        capture = new StringBuilder();
        try {
            if (!booted) boot();
            start();
            for (String line : lines.split("\n")) line(line);
            stop();
            return capture.toString();
        } finally {
            capture = null;
        }
    }

    private static void boot() throws Exception {
        booted = true;
        class_1657.messages = (p, message, overlay) -> {
            String text = message.getString();
            String who = !(p instanceof class_3222) ? "(client) " : profile == null || p.method_5667().equals(profile.getId()) ? ""
                    : "(to " + p.method_7334().getName() + ") "; // a player who joined later
            if (overlay) {
                if (ticking && (who + text).equals(lastBar)) { barRepeats++; return; } // counted, printed as the tick line ends
                flushBar();
                lastBar = who + text;
                out("[bar] " + who + text);
            } else {
                out("[chat] " + who + text);
            }
        };
        class_338.listener = line -> out("[chat panel] " + line.getString());
        LocalConnection.listener = p -> packets.merge(p.channel() + " " + p.direction() + " " + p.message(), 1, Integer::sum);

        JsonObject mod = readJson("fabric.mod.json");
        if (mod == null) throw new IllegalStateException("fabric.mod.json is not on the class path");
        out("[host] loading " + mod.get("id").getAsString() + " " + (mod.has("version") ? mod.get("version").getAsString() : ""));
        listMixins(mod);
        for (String name : entrypoints(mod, "main")) {
            guarded("main entrypoint " + name, () -> ((ModInitializer) instantiate(name)).onInitialize());
        }
        // The client's entity renderers: the registered factories are built into the dispatcher before the
        // layers are added, and the player renderers handed out for layers are the dispatcher's own.
        var dispatcher = class_310.method_1551().method_1561();
        com.zemobaki.forgeport.boot.ModLoading.playerSkins = new LinkedHashMap<>(dispatcher.playerRenderers());
        com.zemobaki.forgeport.boot.ModLoading.entityRenderers = new HashMap<>();
        com.zemobaki.forgeport.boot.ModLoading.entityModels = class_310.method_1551().method_31974();
        com.zemobaki.forgeport.boot.ModLoading.buildRenderers = r -> r.getEntityRenderers().forEach((type, factory) -> guarded(
                "renderer for " + type.id(), () -> com.zemobaki.forgeport.boot.ModLoading.entityRenderers.put(type, register(dispatcher, type, factory))));
        // and the block entity renderers into the block entity render dispatcher
        var blockDispatcher = class_310.method_1551().method_31975();
        com.zemobaki.forgeport.boot.ModLoading.buildRenderers = com.zemobaki.forgeport.boot.ModLoading.buildRenderers.andThen(r -> r.getBlockEntityRenderers()
                .forEach((type, factory) -> guarded("block entity renderer", () -> registerBlock(blockDispatcher, type, factory))));
        for (String name : entrypoints(mod, "client")) {
            guarded("client entrypoint " + name, () -> ((ClientModInitializer) instantiate(name)).onInitializeClient());
        }
        out("[host] powers registered: " + ZemoBakiAPI.all().size());
        otherMods(mod);
        // The local player's movement is the client's, as in the game: a velocity that client code sets
        // in the local player's tick (dashes, launches, hovers) is the one the server player moves with.
        MinecraftForge.EVENT_BUS.addListener(com.zemobaki.forgeport.eventbus.api.EventPriority.HIGHEST, true,
                TickEvent.PlayerTickEvent.class, e -> { if (e.player == clientPlayer) clientMotion = e.player.method_18798(); });
        MinecraftForge.EVENT_BUS.addListener(com.zemobaki.forgeport.eventbus.api.EventPriority.LOWEST, true,
                TickEvent.PlayerTickEvent.class, e -> {
                    if (e.player == clientPlayer && e.phase == TickEvent.Phase.START && e.player.method_18798() != clientMotion)
                        player.method_18799(e.player.method_18798());
                });
    }

    /** The local player's velocity as its tick began (see boot). */
    private static net.minecraft.class_243 clientMotion;

    private static void start() throws Exception {
        server = new MinecraftServer();
        ServerLifecycleHooks.setCurrentServer(server);
        for (class_2960 id : dimensionFiles()) {
            class_3218 level = server.method_3847(class_5321.method_29179(class_7924.field_41223, id));
            out("[host] dimension " + id + (level == null ? " could not be loaded" : " loaded"));
        }
        guarded("RegisterCommandsEvent", () -> post(new RegisterCommandsEvent(server.method_3734().method_9235())));

        profile = new GameProfile(UUID.nameUUIDFromBytes(("talvevik:host-player" + (sessions++ == 0 ? "" : sessions))
                .getBytes(StandardCharsets.UTF_8)), "Player");
        lastBar = "";
        lastRender = "";
        lastCamera = "";
        lastItems = "";
        packets.clear();
        class_3218 overworld = server.method_30002();
        player = atSpawn(profile);
        server.method_3760().add(player);
        overworld.method_8649(player);

        client = class_310.method_1551();
        client.field_1690.field_1904.setPressed(false); // a "use" held in the last script is let go
        for (class_304 held : new class_304[] {client.field_1690.field_1903, client.field_1690.field_1832, client.field_1690.field_1894}) {
            class_3675.setPressed(held.getKey().method_1444(), false); // and so are jump, sneak and forward
            class_304.onKey(held.getKey(), false);
        }
        client.method_1507(null); // a screen left open is closed
        client.field_1690.method_31043(net.minecraft.class_5498.field_26664); // and the camera is back in first person
        release = null;
        others.clear();
        dig = null;
        copies.values().forEach(class_1297::method_31472); // the last world's client entities are gone with it
        copies.clear();
        clientLevel = new class_638(overworld.method_27983());
        soundSeen = lastSound();
        Draws.take(); // draws of an earlier session are not this one's
        clientLevel.shared = () -> player.method_37908(); // the client sees the blocks of the player's level (its entities: mirror)
        clientJoin();

        guarded("PlayerLoggedInEvent", () -> post(new PlayerEvent.PlayerLoggedInEvent(player)));
        guarded("ClientPlayerNetworkEvent.LoggingIn", () -> post(new ClientPlayerNetworkEvent.LoggingIn(clientPlayer)));
        guarded("tracking", Host::updateTracking);
        out(String.format(Locale.ROOT, "[host] %s joined at %.2f %.2f %.2f; type help", profile.getName(),
                player.method_23317(), player.method_23318(), player.method_23321()));

    }

    /** A new server player of that profile in the overworld, standing at its spawn point. */
    private static class_3222 atSpawn(GameProfile gp) {
        class_3218 overworld = server.method_30002();
        class_3222 p = new class_3222(server, overworld, gp);
        class_2338 spawn = overworld.method_43126();
        // The player stands at the exact centre of the spawn block. The game spreads a new player
        // within the spawnRadius game rule (10 blocks by default) around the spawn point.
        p.method_5808(spawn.method_10263() + 0.5, spawn.method_10264(), spawn.method_10260() + 0.5, 0.0F, 0.0F);
        return p;
    }

    /** The local client joins the world with a client player for the server player, known by its entity id. */
    private static void clientJoin() {
        clientPlayer = new class_746(client, clientLevel, profile);
        clientPlayer.method_5838(player.method_5628()); // the client knows the player by the server's entity id
        clientLevel.method_8649(clientPlayer);
        client.joinWorld(clientLevel, clientPlayer);
        ZemoBakiAPI.client.local(profile.getId());
        mirror();
    }

    /** The local client leaves the world: LoggingOut, any open screen closes, and the client's copies of the framework state go. */
    private static void clientLeave() {
        guarded("ClientPlayerNetworkEvent.LoggingOut", () -> post(new ClientPlayerNetworkEvent.LoggingOut(clientPlayer)));
        guarded("closing the screen", () -> client.method_1507(null));
        client.joinWorld(null, null);
        ZemoBakiAPI.client.clear();
    }

    private static void line(String line) {
        line = line.strip();
        if (line.isEmpty() || line.startsWith("#")) return;
        out("> " + line);
        try {
            run(line);
        } catch (BadLine e) {
            out("? " + e.getMessage());
        } catch (Throwable t) {
            out("! " + describe(t));
            if (System.getenv("HOST_TRACE") != null) t.printStackTrace(System.out);
        }
    }

    private static void stop() {
        for (class_3222 other : others.values()) {
            guarded("PlayerLoggedOutEvent of " + other.method_7334().getName(), () -> post(new PlayerEvent.PlayerLoggedOutEvent(other)));
            server.method_3760().remove(other);
        }
        others.clear();
        guarded("PlayerLoggedOutEvent", () -> post(new PlayerEvent.PlayerLoggedOutEvent(player)));
        // The client leaves the world and keeps ticking on the title screen, where world-less client state is dropped.
        clientLeave();
        guarded("client tick without a world", () -> {
            post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
            post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        });
        guarded("ServerStoppingEvent", () -> post(new ServerStoppingEvent(server)));
        guarded("save", () -> server.save());
        guarded("ServerStoppedEvent", () -> post(new ServerStoppedEvent(server)));
        ServerLifecycleHooks.setCurrentServer(null);
        out("[host] stopped after " + server.method_3780() + " ticks");
    }

    // ------------------------------------------------------------------ lines

    private static final class BadLine extends RuntimeException {
        BadLine(String message) { super(message, null, false, false); }
    }

    private static void run(String line) {
        if (line.startsWith("/")) {
            command(line.substring(1));
            return;
        }
        String[] w = line.split("\\s+");
        String rest = line.length() > w[0].length() ? line.substring(w[0].length()).strip() : "";
        switch (w[0].toLowerCase(Locale.ROOT)) {
            case "say" -> say(rest);
            case "power" -> power(w);
            case "key" -> key(w);
            case "pick" -> {
                need(w, 3, "pick N SKILL");
                String entry = line.substring(line.indexOf(w[1], 4) + w[1].length()).strip();
                boolean ok = PowerManager.pick(player, integer(w[1]), entry);
                if (!ok) { out("? no wheel entry " + entry + " on key " + w[1] + " of the selected power"); return; }
                String value = PowerManager.wheel(player, ZemoBakiAPI.power(player), integer(w[1])).entry(entry).id();
                String equipped = PowerManager.view(player).equipped(integer(w[1])); // what the mod equipped after the pick
                out(value.equals(equipped) ? "picked " + value + " on key " + w[1]
                        : "pick " + value + " on key " + w[1] + " not taken: equipped " + equipped);
            }
            case "learn" -> {
                need(w, 3, "learn ID NODE");
                class_2960 id = id(w[1]);
                Power p = ZemoBakiAPI.get(id);
                if (p == null || p.skills == null) throw new BadLine("no skill tree for " + id);
                int xp = 0;
                for (int i = 1; i <= p.skills.totalCost(); i++) xp += p.skills.need(i);
                if (ZemoBakiAPI.skillXp(player, id) < xp) ZemoBakiAPI.setSkillXp(player, id, xp);
                out("learn " + w[2] + ": " + learn(p, w[2]));
            }
            case "data" -> {
                class_1297 e = w.length < 2 ? null : entity(w[1]);
                if (w.length > 1 && e == null) throw new BadLine("no entity " + w[1]);
                out("data " + (e == null ? player.getPersistentData() : e.method_5647(new class_2487())));
            }
            case "tabs" -> {
                var tabs = ForgeRegistries.byKey(class_7924.field_44688);
                for (class_2960 id : new TreeSet<>(tabs.getKeys())) {
                    net.minecraft.class_1761 tab = tabs.getValue(id);
                    List<class_1799> shown = tab.method_45414();
                    out("tab " + id + " \"" + tab.method_7737().getString() + "\" " + shown.size() + " items, first " + (shown.isEmpty() ? "none" : id(shown.get(0))));
                }
            }
            case "hold" -> hold(w);
            case "use" -> use(w.length > 1 && w[1].equalsIgnoreCase("stop"));
            case "attack" -> attack();
            case "mode" -> {
                need(w, 2, "mode survival|creative|adventure|spectator");
                int i = List.of("survival", "creative", "adventure", "spectator").indexOf(w[1].toLowerCase(Locale.ROOT));
                if (i < 0) throw new BadLine("no game mode " + w[1]);
                player.field_13974.method_30118(net.minecraft.class_1934.values()[i]);
                out("game mode " + w[1]);
            }
            case "gamerule" -> {
                need(w, 3, "gamerule NAME true|false");
                @SuppressWarnings("unchecked")
                net.minecraft.class_1928.class_4313<net.minecraft.class_1928.class_4310> rule = (net.minecraft.class_1928.class_4313<net.minecraft.class_1928.class_4310>)
                        net.minecraft.class_1928.keys().keySet().stream().filter(k -> k.method_20771().equals(w[1])).findFirst()
                        .orElseThrow(() -> new BadLine("no game rule " + w[1]));
                player.method_37908().method_8450().method_20746(rule).method_20758(Boolean.parseBoolean(w[2]), null);
                out("game rule " + w[1] + " = " + player.method_37908().method_8450().method_8355(rule));
            }
            case "biome" -> {
                need(w, 2, "biome ID [R]");
                int r = w.length > 2 ? integer(w[2]) : 32;
                class_2338 at = player.method_24515();
                if (!player.method_37908().setBiome(at.method_10069(-r, 0, -r), at.method_10069(r, 0, r), id(w[1]))) throw new BadLine("no biome " + id(w[1]));
                out("biome " + id(w[1]) + " within " + r + " blocks");
            }
            case "sneak" -> {
                need(w, 2, "sneak on|off");
                boolean on = onOff(w[1]);
                player.method_5660(on);
                if (clientPlayer != null) { // the local player's client; another player's is not this one
                    client.field_1690.field_1832.setPressed(on);
                    clientPlayer.field_3913.field_3903 = on;
                    mirror();
                }
                out("sneaking " + (on ? "on" : "off"));
            }
            case "jump", "forward" -> {
                localOnly(w[0]);
                boolean on = w.length < 2 || onOff(w[1]);
                class_304 mapping = w[0].equalsIgnoreCase("jump") ? client.field_1690.field_1903 : client.field_1690.field_1894;
                keyInput(mapping.getKey(), on);
                if (w.length < 2) release = mapping;
                out(w[0] + (w.length < 2 ? " pressed for one tick" : on ? " held" : " let go"));
            }
            case "spawn" -> spawn(w);
            case "join" -> join(w);
            case "as" -> {
                need(w, 3, "as NAME LINE");
                as(w[1], rest.substring(w[1].length()).strip());
            }
            case "relog" -> relog(rest);
            case "sprint" -> {
                need(w, 2, "sprint on|off");
                boolean on = onOff(w[1]);
                player.method_5728(on);
                if (clientPlayer != null) clientPlayer.method_5728(on);
                out("sprinting " + (on ? "on" : "off"));
            }
            case "wear" -> wear(w);
            case "tp" -> {
                need(w, 4, "tp X Y Z");
                double x = coord(w[1], player.method_23317()), y = coord(w[2], player.method_23318()), z = coord(w[3], player.method_23321());
                player.method_14251(player.method_51469(), x, y, z, player.method_36454(), player.method_36455());
                player.field_6017 = 0.0F;
                player.method_24830(false); // off the ground until the next tick's move finds it
                mirror();
                out(String.format(Locale.ROOT, "at %.2f %.2f %.2f", x, y, z));
            }
            case "look" -> {
                need(w, 3, "look YAW PITCH");
                float yaw = (float) number(w[1]), pitch = (float) number(w[2]);
                player.method_36456(yaw);
                player.method_36457(pitch);
                player.method_5847(yaw);
                player.method_5636(yaw);
                mirror();
                out("looking yaw " + yaw + " pitch " + pitch);
            }
            case "press" -> {
                localOnly(w[0]);
                need(w, 2, "press KEY");
                class_3675.class_306 k = class_3675.class_307.field_1668.key(integer(w[1]));
                keyInput(k, true);
                keyInput(k, false);
                out("pressed key " + w[1]);
            }
            case "gui" -> {
                localOnly(w[0]);
                need(w, 2, "gui KEY");
                var screen = client.field_1755;
                if (screen == null) { out("no screen open"); return; }
                // Only keyPressed reaches the screen, with scancode and modifiers 0. The game's
                // keyboard handler also delivers charTyped for a printable key, so a text box that
                // reads characters gets none from this line.
                out("gui key " + w[1] + " in " + screen.getClass().getSimpleName() + ": " + (screen.method_25404(integer(w[1]), 0, 0) ? "taken" : "passed"));
            }
            case "camera" -> {
                localOnly(w[0]);
                need(w, 2, "camera first|behind|front");
                client.field_1690.method_31043(switch (w[1].toLowerCase(Locale.ROOT)) {
                    case "first" -> net.minecraft.class_5498.field_26664;
                    case "behind" -> net.minecraft.class_5498.field_26665;
                    case "front" -> net.minecraft.class_5498.field_26666;
                    default -> throw new BadLine("camera first|behind|front");
                });
                out("camera " + w[1]);
            }
            case "click" -> { localOnly(w[0]); click(w); }
            case "style" -> style(w);
            case "jei" -> {
                out("jei info pages: " + jeiPages.size());
                jeiPages.forEach(page -> out("jei info " + page));
            }
            case "palladium" -> palladium(w);
            case "tick" -> {
                localOnly(w[0]); // ticks are the whole game's, not one player's
                tick(w.length > 1 ? integer(w[1]) : 1);
            }
            case "bite" -> { // a player watching the bobber: ticks until a fish bites
                localOnly(w[0]);
                if (player.field_7513 == null) throw new BadLine("no bobber out: use a fishing rod first");
                tick(w.length > 1 ? integer(w[1]) : 1200, () -> player.field_7513 == null || player.field_7513.biting());
                out(player.field_7513 != null && player.field_7513.biting() ? "a fish bites" : "no bite");
            }
            case "trade" -> { // the merchant screen: takes the result of offer N of the villager looked at
                if (!(target() instanceof net.minecraft.class_3988 m)) throw new BadLine("not looking at a villager");
                out("trade with " + name(m) + ": " + m.trade(player, w.length > 1 ? integer(w[1]) : 0));
            }
            case "status" -> status();
            case "speed" -> {
                List<class_1297> all = new ArrayList<>(List.of(player));
                all.addAll(player.method_37908().method_8333(player, player.method_5829().method_1014(32.0), x -> x instanceof class_1309));
                for (class_1297 e : all) {
                    var a = ((class_1309) e).method_5996(net.minecraft.class_5134.field_23719);
                    if (a != null) out(String.format(Locale.ROOT, "speed %s %.4f/%.4f", name(e), a.method_6194(), a.method_6201()));
                }
            }
            case "help" -> out(HELP);
            default -> throw new BadLine("unknown line: " + w[0] + " (type help)");
        }
    }

    private static void say(String text) {
        if (text.isEmpty()) throw new BadLine("say TEXT");
        ClientChatEvent sent = new ClientChatEvent(text);
        if (clientPlayer != null && post(sent)) { // another player types on his own client
            out("(chat stopped on the client)");
            return;
        }
        String raw = sent.getMessage();
        ServerChatEvent event = new ServerChatEvent(player, raw, class_2561.method_43470(raw));
        if (post(event)) {
            out("(chat cancelled on the server)");
            return;
        }
        class_2561 shown = class_2561.method_43470("<" + player.method_5476().getString() + "> ").method_10852(event.getMessage());
        server.method_3760().method_43514(shown, false);
    }

    private static void command(String command) {
        class_2168 source = new class_2168(server, player, player.method_51469(), 4);
        int result = server.method_3734().method_44252(source, command);
        out("(command result " + result + ")");
    }

    private static void power(String[] w) {
        need(w, 3, "power give|remove|select ID");
        class_2960 id = id(w[2]);
        if (ZemoBakiAPI.get(id) == null) throw new BadLine("no power " + id + "; registered: " + ZemoBakiAPI.all().stream().map(p -> p.id.toString()).toList());
        boolean ok = switch (w[1].toLowerCase(Locale.ROOT)) {
            case "give" -> ZemoBakiAPI.give(player, id);
            case "remove" -> ZemoBakiAPI.remove(player, id);
            case "select" -> ZemoBakiAPI.select(player, id);
            default -> throw new BadLine("power give|remove|select ID");
        };
        out("power " + w[1] + " " + id + ": " + (ok ? "done" : "no change"));
    }

    /** Buys a node after the nodes it requires; returns "done" or why the buy button refused. */
    private static String learn(Power p, String node) {
        SkillTree.Node n = p.skills.node(node);
        if (n == null) return "no such node";
        for (String req : n.requires()) if (!ZemoBakiAPI.unlocked(player, p.id, req)) learn(p, req);
        String why = ZemoBakiAPI.unlocked(player, p.id, node) ? null : ZemoBakiAPI.buySkill(player, p.id, node);
        return why == null ? "done" : why;
    }

    /** A power key: the client's key mapping follows, then the key packet reaches PowerManager.key on the server. */
    private static void key(String[] w) {
        need(w, 3, "key N down|up");
        int slot = integer(w[1]);
        boolean down = switch (w[2].toLowerCase(Locale.ROOT)) {
            case "down", "press" -> true;
            case "up", "release" -> false;
            default -> throw new BadLine("key N down|up");
        };
        if (slot >= 0 && slot < MoveKeys.SLOTS.length && clientPlayer != null) { // another player's key is on his own client
            keyInput(MoveKeys.SLOTS[slot].getKey(), down);
        }
        PowerManager.key(player, slot, !down, down);
        out("key " + slot + (down ? " down" : " up"));
    }

    /** A key going down or up in game, as the game's keyboard handler: the keys held, their bindings, then InputEvent.Key. */
    private static void keyInput(class_3675.class_306 k, boolean down) {
        class_3675.setPressed(k.method_1444(), down);
        class_304.onKey(k, down);
        post(new InputEvent.Key(k.method_1444(), 0, down ? 1 : 0, 0));
    }

    private static void hold(String[] w) {
        need(w, 2, "hold ITEM [COUNT]");
        class_2960 id = id(w[1]);
        class_1792 item = item(id);
        int count = w.length > 2 ? integer(w[2]) : 1;
        class_1799 stack = id.toString().equals("minecraft:air") ? class_1799.field_8037 : new class_1799(item, count);
        player.method_6122(class_1268.field_5808, stack);
        if (clientPlayer != null) clientPlayer.method_6122(class_1268.field_5808, stack.method_7972());
        out("holding " + (stack.method_7960() ? "nothing" : count + " " + id));
    }

    /** The item of an id: the mod's, the game's, or a block's item (made when first asked for); air only by its name. */
    private static class_1792 item(class_2960 id) {
        class_1792 item = ForgeRegistries.ITEMS.getValue(id);
        if (item == null) item = class_7923.field_41178.lookup(id);
        if ((item == null || item == net.minecraft.class_1802.field_8162) && class_7923.field_41175.lookup(id) != null)
            item = class_7923.field_41175.lookup(id).method_8389();
        if (item == null || item == net.minecraft.class_1802.field_8162 && !id.toString().equals("minecraft:air")) throw new BadLine("no item " + id);
        return item;
    }

    // ------------------------------------------------------------------ players

    /** A line for the local client only: refused while acting as another player (see "as"). */
    private static void localOnly(String what) {
        if (clientPlayer == null) throw new BadLine(what + ": a line of this process's client and game, not of one other player");
    }

    /** The player of that name: the first one (his profile name) or one who joined. */
    private static class_3222 named(String name) {
        if (name.equalsIgnoreCase(profile.getName())) return player;
        class_3222 p = others.get(name.toLowerCase(Locale.ROOT));
        if (p == null) throw new BadLine("no player " + name + "; players: " + profile.getName()
                + others.values().stream().map(o -> ", " + o.method_7334().getName()).reduce("", String::concat));
        return p;
    }

    /**
     * Another player logs in as the game logs one in: a server player with his own profile is placed in the overworld
     * and joins the player list, then PlayerLoggedInEvent. His client is elsewhere: this client sees him in its
     * level as another player.
     */
    private static void join(String[] w) {
        localOnly("join");
        need(w, 2, "join NAME [X Y Z]");
        String name = w[1];
        if (name.equalsIgnoreCase(profile.getName()) || others.containsKey(name.toLowerCase(Locale.ROOT)))
            throw new BadLine(name + " is already in the game");
        GameProfile gp = new GameProfile(UUID.nameUUIDFromBytes(("talvevik:host-player:" + name.toLowerCase(Locale.ROOT) + ":" + sessions)
                .getBytes(StandardCharsets.UTF_8)), name);
        class_3222 p = atSpawn(gp);
        if (w.length >= 5) p.method_5808(coord(w[2], player.method_23317()), coord(w[3], player.method_23318()), coord(w[4], player.method_23321()), 0.0F, 0.0F);
        others.put(name.toLowerCase(Locale.ROOT), p);
        server.method_3760().add(p);
        server.method_30002().method_8649(p);
        guarded("PlayerLoggedInEvent of " + name, () -> post(new PlayerEvent.PlayerLoggedInEvent(p)));
        guarded("tracking", Host::updateTracking);
        out(String.format(Locale.ROOT, "[host] %s joined at %.2f %.2f %.2f as %s", name, p.method_23317(), p.method_23318(), p.method_23321(), name(p)));
    }

    /**
     * One line as another player: the line's server part acts on him; his client is not this process's, so the
     * line's client part (key mappings, crosshair, client copies) is left out and client-only lines are refused.
     */
    private static void as(String name, String line) {
        if (line.isEmpty()) throw new BadLine("as NAME LINE");
        localOnly("as"); // not one inside another
        class_3222 target = named(name);
        if (target == player && clientPlayer != null) {
            run(line);
            return;
        }
        class_3222 self = player;
        class_746 selfClient = clientPlayer;
        player = target;
        clientPlayer = null;
        try {
            run(line);
        } finally {
            if (player != target) others.put(name.toLowerCase(Locale.ROOT), player); // he logged in anew ("relog")
            player = self;
            clientPlayer = selfClient;
        }
    }

    /**
     * The player logs out and in, as the game does it: PlayerLoggedOutEvent, his entity is saved to NBT (the save
     * file) and leaves; then a new player is made from that NBT by the entity load (readAdditionalSaveData) in the level
     * the save names, joins and PlayerLoggedInEvent follows. JSON, when given, is the save file instead: a save written
     * elsewhere (e.g. by an older version with other mods' data); what it lacks keeps the new player's defaults.
     */
    private static void relog(String json) {
        class_3222 old = player;
        boolean local = clientPlayer != null;
        JsonObject extra = null;
        if (!json.isEmpty()) {
            try {
                extra = JsonParser.parseString(json).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new BadLine("relog [JSON]: not a JSON object: " + e.getMessage());
            }
        }
        dig = null;
        guarded("PlayerLoggedOutEvent", () -> post(new PlayerEvent.PlayerLoggedOutEvent(old)));
        if (local) {
            clientLeave();
            class_746 oldClient = clientPlayer;
            clientLevel.allEntities().stream().filter(e -> e == oldClient).forEach(class_1297::method_31472);
        }
        class_2487 saved = old.method_5647(new class_2487());
        boolean palladium = com.zemobaki.forgeport.fml.ModList.get().isLoaded("palladium"); // Palladium saves its data with the entity
        if (palladium) net.threetag.palladium.power.SuperpowerUtil.save(old, saved);
        if (extra != null) { // the save file is the given one instead
            saved = new class_2487();
            merge(saved, extra);
        }
        server.method_3760().remove(old);
        old.method_5650(class_1297.class_5529.field_27001); // unloaded with the player
        if (local) tracked.clear();

        class_2960 dimension = class_2960.method_12829(saved.method_10558("Dimension"));
        class_3218 level = dimension == null ? null : server.method_3847(class_5321.method_29179(class_7924.field_41223, dimension));
        if (level == null) level = server.method_30002();
        class_3222 fresh = new class_3222(server, level, old.method_7334());
        fresh.method_5651(saved);
        if (palladium) net.threetag.palladium.power.SuperpowerUtil.load(fresh, saved);
        player = fresh;
        server.method_3760().add(fresh);
        level.method_8649(fresh);
        if (local) {
            clientJoin();
        }
        guarded("PlayerLoggedInEvent", () -> post(new PlayerEvent.PlayerLoggedInEvent(fresh)));
        if (local) {
            guarded("ClientPlayerNetworkEvent.LoggingIn", () -> post(new ClientPlayerNetworkEvent.LoggingIn(clientPlayer)));
            guarded("tracking", Host::updateTracking);
        }
        out(String.format(Locale.ROOT, "[host] %s logged out, saved and logged in from %s (%d keys) as %s at %.2f %.2f %.2f in %s",
                fresh.method_7334().getName(), extra == null ? "his save" : "the given save", saved.method_10546(), name(fresh),
                fresh.method_23317(), fresh.method_23318(), fresh.method_23321(), level.method_27983().method_29177()));
    }

    /** JSON merged into NBT: objects into compounds (deep), arrays as lists, strings, numbers (int when whole, long when marked L as in text NBT: 100000L), true/false as bytes. */
    private static void merge(class_2487 into, JsonObject json) {
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonObject()) {
                class_2487 child = into.method_10562(e.getKey());
                merge(child, v.getAsJsonObject());
                into.method_10566(e.getKey(), child);
            } else {
                into.method_10566(e.getKey(), nbt(v));
            }
        }
    }

    private static net.minecraft.class_2520 nbt(JsonElement v) {
        if (v.isJsonObject()) {
            class_2487 c = new class_2487();
            merge(c, v.getAsJsonObject());
            return c;
        }
        if (v.isJsonArray()) {
            net.minecraft.class_2499 list = new net.minecraft.class_2499();
            for (JsonElement x : v.getAsJsonArray()) list.add(nbt(x));
            return list;
        }
        class_2487 holder = new class_2487();
        var p = v.getAsJsonPrimitive();
        if (p.isBoolean()) holder.method_10556("v", p.getAsBoolean());
        else if (p.isString() && p.getAsString().matches("[-+]?\\d+[lL]")) holder.method_10544("v", Long.parseLong(p.getAsString().replaceAll("[lL]$", "")));
        else if (p.isNumber() && p.getAsDouble() == Math.rint(p.getAsDouble()) && Math.abs(p.getAsDouble()) <= Integer.MAX_VALUE) holder.method_10569("v", p.getAsInt());
        else if (p.isNumber()) holder.method_10549("v", p.getAsDouble());
        else holder.method_10582("v", p.getAsString());
        return holder.method_10580("v");
    }

    /** An item put in an armour slot (the equipment slot, as the game's armour slots of the inventory screen). */
    private static void wear(String[] w) {
        need(w, 3, "wear head|chest|legs|feet ITEM");
        net.minecraft.class_1304 slot = switch (w[1].toLowerCase(Locale.ROOT)) {
            case "head" -> net.minecraft.class_1304.field_6169;
            case "chest" -> net.minecraft.class_1304.field_6174;
            case "legs" -> net.minecraft.class_1304.field_6172;
            case "feet" -> net.minecraft.class_1304.field_6166;
            default -> throw new BadLine("wear head|chest|legs|feet ITEM");
        };
        class_2960 id = id(w[2]);
        class_1792 item = item(id);
        class_1799 stack = id.toString().equals("minecraft:air") ? class_1799.field_8037 : new class_1799(item, 1);
        player.method_5673(slot, stack);
        if (clientPlayer != null) clientPlayer.method_5673(slot, stack.method_7972());
        out("wearing " + (stack.method_7960() ? "nothing" : id(stack)) + " on " + w[1].toLowerCase(Locale.ROOT));
    }

    // ------------------------------------------------------------------ hands

    /** What the player looks at within reach: an entity hit, a block hit, or null. */
    private static Object target() {
        class_243 eye = player.method_33571();
        class_243 look = player.method_5720();
        double blockReach = player.getBlockReach(), entityReach = player.getEntityReach();
        class_3965 block = player.method_37908().method_17742(new class_3959(eye, eye.method_1019(look.method_1021(blockReach)),
                class_3959.class_3960.field_17559, class_3959.class_242.field_1348, player));
        double blockDist = block == null || block.method_17783() != net.minecraft.class_239.class_240.field_1332
                ? Double.MAX_VALUE : block.method_17784().method_1022(eye);
        class_243 end = eye.method_1019(look.method_1021(entityReach));
        class_238 area = player.method_5829().method_18804(look.method_1021(entityReach)).method_1014(1.0);
        class_1297 best = null;
        double bestDist = Double.MAX_VALUE;
        for (class_1297 e : player.method_37908().method_8333(player, area, x -> x.method_5863())) {
            class_238 box = e.method_5829();
            var hit = box.method_992(eye, end);
            double d = box.method_1006(eye) ? 0 : hit.map(h -> h.method_1022(eye)).orElse(Double.MAX_VALUE);
            if (d < bestDist) { bestDist = d; best = e; }
        }
        if (best != null && bestDist <= blockDist) return best;
        return blockDist < Double.MAX_VALUE ? block : null;
    }

    /** The game picks the crosshair target (what the player looks at) before a click reaches the client. */
    private static void pickCrosshair() {
        Object t = target();
        // The game picks the crosshair target on every frame, so its hitResult is always current.
        // Here it is picked only just before a use or attack click, and between clicks it keeps
        // whatever the last click left.
        client.field_1765 = t instanceof class_1297 e ? new net.minecraft.class_3966(e) : t instanceof class_3965 b ? b : null;
    }

    /** What a click acts on after the client saw it: the crosshair target (a click handler may have replaced it), by entity id on the server. */
    private static Object crosshair() {
        if (client.field_1765 instanceof net.minecraft.class_3966 h) return player.method_37908().method_8469(h.method_17782().method_5628());
        return client.field_1765 instanceof class_3965 b && b.method_17783() == net.minecraft.class_239.class_240.field_1332 ? b : null;
    }

    private static void use(boolean stop) {
        if (clientPlayer != null) client.field_1690.field_1904.setPressed(!stop); // the use key stays held until "use stop"
        if (stop) {
            if (!player.method_6115()) { out("not using an item"); return; }
            player.method_6075();
            if (clientPlayer != null) clientPlayer.method_6075();
            out("stopped using");
            return;
        }
        // Only the main hand is tried. The game's use key goes on to the off hand when every
        // main-hand attempt passes.
        class_1268 hand = class_1268.field_5808;
        if (clientPlayer != null) pickCrosshair();
        InputEvent.InteractionKeyMappingTriggered click = new InputEvent.InteractionKeyMappingTriggered(1, client.field_1690.field_1904, hand);
        if (clientPlayer != null && post(click)) {
            out("use: taken by the client" + (click.shouldSwingHand() ? " (swing)" : ""));
            if (click.shouldSwingHand()) player.method_6104(hand);
            return;
        }
        Object target = clientPlayer != null ? crosshair() : target();
        class_1799 stack = player.method_5998(hand);
        class_1269 result = class_1269.field_5811;
        if (target instanceof class_1297 e) {
            if (post(new PlayerInteractEvent.EntityInteract(player, hand, e))) { out("use on " + name(e) + ": cancelled"); return; }
            // The game's client calls the entity's interactAt (an armour stand acts on it) before
            // interact. Here interact is called alone, then the held item's interactLivingEntity.
            result = e.method_5688(player, hand);
            if (!result.method_23665() && !stack.method_7960() && e instanceof class_1309 living)
                result = stack.method_7909().method_7847(stack, player, living, hand);
            out("use on " + name(e) + ": " + result(result));
        } else if (target instanceof class_3965 hit) {
            if (post(new PlayerInteractEvent.RightClickBlock(player, hand, hit.method_17777(), hit))) {
                out("use on block " + pos(hit.method_17777()) + ": cancelled");
                return;
            }
            // The block's own use (a door opening, a chest's screen) is not called here. The game
            // calls it first, unless the player sneaks with an item in hand, and tries the item's
            // useOn only when the block passes.
            if (!stack.method_7960()) result = stack.method_7909().method_7884(new class_1838(player, hand, hit));
            out("use on block " + pos(hit.method_17777()) + " " + player.method_37908().method_8320(hit.method_17777()) + ": " + result(result));
        }
        if (result.method_23665()) { player.method_6104(hand); return; }
        if (stack.method_7960()) {
            post(new PlayerInteractEvent.RightClickEmpty(player, hand));
            out("use with empty hand");
            return;
        }
        if (post(new PlayerInteractEvent.RightClickItem(player, hand))) { out("use item: cancelled"); return; }
        class_1271<class_1799> used = stack.method_7909().method_7836(player.method_37908(), player, hand);
        class_1799 after = used.method_5466();
        if (after != null && after != stack) player.method_6122(hand, after);
        if (used.method_5467().method_23665()) player.method_6104(hand);
        out("use " + id(stack) + ": " + result(used.method_5467()) + (player.method_6115() ? " (using, " + player.method_6014() + " ticks left)" : ""));
    }

    private static void attack() {
        class_1268 hand = class_1268.field_5808;
        dig = null; // a new click ends the digging of the last
        if (clientPlayer != null) pickCrosshair();
        InputEvent.InteractionKeyMappingTriggered click = new InputEvent.InteractionKeyMappingTriggered(0, client.field_1690.field_1886, hand);
        if (clientPlayer != null && post(click)) {
            if (click.shouldSwingHand()) player.method_6104(hand);
            out("attack: taken by the client");
            return;
        }
        Object target = clientPlayer != null ? crosshair() : target();
        if (target instanceof class_1297 e) {
            float before = e instanceof class_1309 l ? l.method_6032() : 0;
            player.method_7324(e);
            player.method_6104(hand);
            out("attack " + name(e) + (e instanceof class_1309 l ? String.format(Locale.ROOT, ": health %.1f -> %.1f", before, l.method_6032()) : ""));
        } else if (target instanceof class_3965 hit) {
            class_2338 at = hit.method_17777();
            class_1937 level = player.method_37908();
            class_2680 state = level.method_8320(at);
            player.method_6104(hand);
            // The game calls the block's attack hook as digging starts (a note block plays on it).
            // It is not called here.
            if (post(new PlayerInteractEvent.LeftClickBlock(player, at, hit.method_17780(), PlayerInteractEvent.LeftClickBlock.Action.START))) {
                out("attack block " + pos(at) + ": cancelled");
                return;
            }
            // The game's dig progress: each tick adds speed / hardness / (30 with the right tool for drops, else 100);
            // the speed is the held stack's (a hand's is 1), a fifth off the ground, and what BreakSpeed makes of it.
            PlayerEvent.HarvestCheck harvest = new PlayerEvent.HarvestCheck(player, state, canHarvest(player, state));
            post(harvest);
            // Only the stack's own speed is used. The game's player dig speed also adds
            // Efficiency, multiplies in Haste and Mining Fatigue, and divides by five with the
            // head under water and no Aqua Affinity, before the off-ground fifth that is kept
            // here.
            float original = player.method_6047().method_7924(state) / (player.method_24828() ? 1.0F : 5.0F);
            PlayerEvent.BreakSpeed speed = new PlayerEvent.BreakSpeed(player, state, original, at);
            if (post(speed) || speed.getNewSpeed() <= 0) { out("attack block " + pos(at) + ": cannot dig"); return; }
            float hardness = state.method_26214(level, at);
            if (hardness < 0 && !player.method_7337()) { out("attack block " + pos(at) + ": cannot dig (unbreakable)"); return; }
            float perTick = player.method_7337() || hardness == 0 ? 1.0F : speed.getNewSpeed() / hardness / (harvest.canHarvest() ? 30 : 100);
            int ticks = 0;
            for (float progress = 0; progress < 1.0F && ticks < 1_000_000; progress += perTick) ticks++;
            out(String.format(Locale.ROOT, "digging %s at %s: hardness %s, speed %s -> %s, %s", state, pos(at), trim(hardness),
                    trim(original), trim(speed.getNewSpeed()), ticks <= 1 ? "at once" : ticks + " ticks"));
            if (ticks <= 1) dug(player, at);
            else dig = new Dig(player, at, state, ticks); // the progress grows from the next tick on
        } else {
            player.method_6104(hand);
            out("attack: swing at nothing");
        }
    }

    /** The game's check whether a player's hand gets a block's drops, before HarvestCheck. */
    private static boolean canHarvest(class_1657 p, class_2680 state) {
        return !state.method_29291() || p.method_6047().method_7951(state);
    }

    /** A block being dug: by whom, where, and the ticks left until it breaks. */
    private static final class Dig {
        final class_3222 by;
        final class_2338 at;
        final class_2680 state;
        int left;

        Dig(class_3222 by, class_2338 at, class_2680 state, int left) {
            this.by = by;
            this.at = at;
            this.state = state;
            this.left = left;
        }
    }

    /** The block being dug (the attack key held on it), or null. */
    private static Dig dig;

    /** A tick of digging: the block breaks when its ticks are done, unless it changed or the digger left. */
    private static void digging() {
        Dig d = dig;
        if (d == null) return;
        if (d.by.method_31481() || !d.by.method_5805() || d.by.method_37908().method_8320(d.at) != d.state) {
            dig = null;
            out("digging at " + pos(d.at) + " stopped");
            return;
        }
        if (--d.left > 0) return;
        dig = null;
        dug(d.by, d.at);
    }

    /** The dug block breaks as the game breaks it for a player: the break event, the harvest check, then the block goes. */
    private static void dug(class_3222 by, class_2338 at) {
        class_1937 level = by.method_37908();
        class_2680 state = level.method_8320(at);
        if (ForgeHooks.onBlockBreakEvent(level, by.field_13974.method_14257(), by, at) < 0) {
            out("attack block " + pos(at) + ": break refused");
            return;
        }
        PlayerEvent.HarvestCheck harvest = new PlayerEvent.HarvestCheck(by, state, canHarvest(by, state));
        post(harvest);
        // The game's player break also runs the block's playerWillDestroy, wears the held tool
        // (mineBlock) and drops through playerDestroy with that tool, so Silk Touch and Fortune
        // count there. Here only the level's break call runs, given the harvest result as its drop
        // flag.
        level.method_8651(at, harvest.canHarvest(), by);
        out("broke " + state + " at " + pos(at));
    }

    // ------------------------------------------------------------------ world

    private static void spawn(String[] w) {
        need(w, 5, "spawn TYPE X Y Z");
        class_2960 id = id(w[1]);
        class_1299<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
        if (type == null) type = class_1299.method_5898(id.toString()).orElse(null);
        if (type == null) throw new BadLine("no entity type " + id);
        // Mobs made here get no finalizeSpawn. The game's spawn eggs, natural spawns and /summon
        // without NBT call it to roll equipment and variants.
        class_1297 e = type.method_5883(player.method_37908());
        if (e == null) throw new BadLine("entity type " + id + " cannot be made");
        double x = coord(w[2], player.method_23317()), y = coord(w[3], player.method_23318()), z = coord(w[4], player.method_23321());
        e.method_5808(x, y, z, 0.0F, 0.0F);
        if (w.length >= 8) e.method_18799(new class_243(number(w[5]), number(w[6]), number(w[7])));
        if (w.length >= 9 && (e instanceof net.minecraft.class_1676 || e instanceof net.minecraft.class_1541)) {
            class_1297 shooter = w[8].equals("@s") ? player : entity(w[8]);
            if (shooter == null) throw new BadLine("no entity " + w[8]);
            if (e instanceof net.minecraft.class_1676 shot) shot.method_7432(shooter);
            else if (shooter instanceof net.minecraft.class_1309 igniter) ((net.minecraft.class_1541) e).igniter(igniter);
        }
        boolean added = player.method_37908().method_8649(e);
        out((added ? "spawned " : "not added: ") + name(e) + String.format(Locale.ROOT, " at %.2f %.2f %.2f", x, y, z));
        updateTracking();
    }

    /** An entity a line names: #N (or N) by its id, or the nearest of type TYPE within 32 blocks of the player; null if none. */
    private static class_1297 entity(String s) {
        if (s.matches("#?\\d+")) return player.method_37908().method_8469(integer(s.replace("#", "")));
        return player.method_37908().method_8333(player, player.method_5829().method_1014(32.0), x -> name(x).startsWith(id(s) + "#"))
                .stream().min(java.util.Comparator.comparingDouble(x -> x.method_5858(player))).orElse(null);
    }

    /** A key pressed for one tick (the "jump" line), let go after the next client tick. */
    private static class_304 release;

    private static void tick(int n) { tick(n, () -> false); }

    /** N game ticks, or fewer: stops before a tick once until holds. */
    private static void tick(int n, java.util.function.BooleanSupplier until) {
        if (n < 0 || n > 100000) throw new BadLine("tick N (0..100000)");
        ticking = true; // each part of a tick runs guarded (phase), so the loop always ends below
        int i = 0;
        // The game runs client and server apart, with packets between them taking time. Here each
        // tick runs both on one thread in this fixed order, so the client sees the server's state
        // of the same tick.
        for (; i < n && !until.getAsBoolean(); i++) {
            Clock.tick();
            phase("client move", Host::clientMove);
            phase("server tick", () -> server.method_3748(() -> true));
            phase("PowerManager.tick", () -> PowerManager.tick(server.method_3760().method_14571()));
            phase("digging", Host::digging);
            phase("tracking", Host::updateTracking);
            phase("respawn", Host::respawnIfDead);
            phase("client tick", Host::clientTick);
            if (release != null) {
                keyInput(release.getKey(), false);
                release = null;
            }
            phase("frame", Host::frame);
        }
        ticking = false;
        flushBar();
        lastBar = ""; // a bar text sent again after the tick line is printed again
        flushErrors();
        out(String.format(Locale.ROOT, "ticked %d (time %d); health %.1f/%.1f at %.2f %.2f %.2f", i,
                server.method_30002().method_8510(), player.method_6032(), player.method_6063(),
                player.method_23317(), player.method_23318(), player.method_23321()));
    }

    private static void clientTick() {
        post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        client.tick();
        post(new TickEvent.LevelTickEvent(TickEvent.LogicalSide.CLIENT, TickEvent.Phase.START, clientLevel));
        clientLevel.tickLevel();
        post(new TickEvent.LevelTickEvent(TickEvent.LogicalSide.CLIENT, TickEvent.Phase.END, clientLevel));
        if (clientPlayer.steered) player.method_18799(clientPlayer.method_18798()); // the client's travel reaches the server
        clientPlayer.steered = false;
        mirror();
        post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** One frame: the render tick, the level render stages and the HUD overlays. Nothing is drawn. */
    private static void frame() {
        // The partial tick is always 1.0, and one frame follows each tick. The game renders many
        // frames a tick, with the partial tick moving from 0 towards 1, so every interpolated
        // position here is the current one.
        float partial = 1.0F;
        client.setTickDelta(partial);
        post(new TickEvent.RenderTickEvent(TickEvent.Phase.START, partial));
        client.itemRenderer().drawn.clear();
        var camera = client.field_1773.method_19418();
        net.minecraft.class_5498 perspective = client.field_1690.method_31044();
        boolean front = perspective.frontView();
        camera.method_19321(clientLevel, client.method_1560(), !perspective.method_31034(), front, partial); // third person: up to 4 blocks back
        // As the game's renderer: the camera-angles event may turn the camera that setup placed, and roll the view.
        var angles = new com.zemobaki.forgeport.client.event.ViewportEvent.ComputeCameraAngles(client.field_1773, camera, partial,
                camera.method_19330(), camera.method_19329(), 0.0F);
        post(angles);
        camera.setAnglesInternal(angles.getYaw(), angles.getPitch());
        lastCamera = String.format(Locale.ROOT, "camera at %.2f %.2f %.2f yaw %.1f pitch %.1f roll %.1f distance %.2f",
                camera.method_19326().field_1352, camera.method_19326().field_1351, camera.method_19326().field_1350,
                camera.method_19330(), camera.method_19329(), angles.getRoll(), camera.distance);
        // Fixed at the game's default 70-degree field of view and 854 by 480 window. Neither the
        // options, a resized window, nor the FOV changes from sprinting or effects reach it.
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(70), 854f / 480f, 0.05f, 512f);
        // The view turns the world to the camera (JOML looks down -z); the frustum tests boxes relative to the camera.
        org.joml.Quaternionf view = new org.joml.Quaternionf().rotationZ((float) Math.toRadians(angles.getRoll()))
                .mul(new org.joml.Quaternionf().rotationY((float) Math.PI)).mul(new org.joml.Quaternionf(camera.method_23767()).conjugate());
        class_4604 frustum = new class_4604(new Matrix4f().rotation(view), projection);
        frustum.method_23088(camera.method_19326().field_1352, camera.method_19326().field_1351, camera.method_19326().field_1350);
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
            if (stage == RenderLevelStageEvent.Stage.AFTER_ENTITIES) renderEntities(camera, frustum, view, partial);
            if (stage == RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES) renderBlockEntities(camera, frustum, view, partial);
            class_4587 stack = new class_4587(); // the level stages get the camera's rotation on the stack, as in the game
            stack.method_22907(view);
            post(new RenderLevelStageEvent(stage, levelRenderer, stack, projection, frames, partial, camera, frustum));
        }
        renderHands(partial);
        lastItems = client.itemRenderer().drawn.isEmpty() ? "" : "items drawn last frame: " + client.itemRenderer().drawn;
        var window = client.method_22683();
        class_332 graphics = new class_332(client, client.method_22940().method_23000());
        if (!post(new RenderGuiEvent.Pre(window, graphics, partial))) {
            for (VanillaGuiOverlay overlay : VanillaGuiOverlay.values()) {
                if (!post(new RenderGuiOverlayEvent.Pre(window, graphics, partial, overlay.type())))
                    post(new RenderGuiOverlayEvent.Post(window, graphics, partial, overlay.type()));
            }
            post(new RenderGuiEvent.Post(window, graphics, partial));
        }
        // The mouse is always at the window's centre here. The game passes the cursor's position,
        // which drives hover highlights and tooltips.
        if (client.field_1755 != null) client.field_1755.method_25394(graphics, window.method_4486() / 2, window.method_4502() / 2, partial);
        post(new TickEvent.RenderTickEvent(TickEvent.Phase.END, partial));
        frames++;
    }

    /** What the last frame's entity render did, where its camera was and the items it drew (for status). */
    private static String lastRender = "", lastCamera = "", lastItems = "";

    /** Each item's client extensions, as the item gives them once (initializeClient). */
    private static final Map<class_1792, com.zemobaki.forgeport.client.extensions.common.IClientItemExtensions> extensions = new HashMap<>();

    /**
     * The first-person hand pass, as the game's: for each hand a RenderHandEvent (cancelling skips it); a held item
     * is placed by its client extension (applyForgeHandTransform) or else at the game's resting place by its arm,
     * and drawn there.
     */
    private static void renderHands(float partial) {
        if (!client.field_1690.method_31044().method_31034() || client.method_1560() != clientPlayer) return;
        var buffers = client.method_22940().method_23000();
        int light = class_761.method_23794(clientLevel, clientPlayer.method_24515());
        for (class_1268 hand : class_1268.values()) {
            class_1799 stack = clientPlayer.method_5998(hand);
            if (hand == class_1268.field_5810 && stack.method_7960()) continue;
            net.minecraft.class_1306 arm = hand == class_1268.field_5808 ? clientPlayer.method_6068() : clientPlayer.method_6068().method_5928();
            class_4587 matrices = new class_4587();
            float swing = clientPlayer.method_6055(partial);
            // An empty main hand draws nothing here once the event passes. The game draws the
            // player's bare arm for it.
            if (post(new com.zemobaki.forgeport.client.event.RenderHandEvent(hand, matrices, buffers, light, partial,
                    clientPlayer.method_5695(partial), swing, 0.0F, stack)) || stack.method_7960()) continue;
            var extension = extensions.computeIfAbsent(stack.method_7909(), item -> {
                var given = new com.zemobaki.forgeport.client.extensions.common.IClientItemExtensions[] {
                        com.zemobaki.forgeport.client.extensions.common.IClientItemExtensions.DEFAULT};
                item.initializeClient(e -> given[0] = e);
                return given[0];
            });
            boolean right = arm == net.minecraft.class_1306.field_6183;
            // Only the resting place is used. The game's arm transform also lowers the item by its
            // equip progress and adds the swing and view bob, while here the equip progress is 0
            // (in the event too) and neither of the other two applies.
            if (!extension.applyForgeHandTransform(matrices, clientPlayer, arm, stack, partial, 0.0F, swing))
                matrices.method_46416((right ? 1 : -1) * 0.56F, -0.52F, -0.72F);
            client.itemRenderer().method_23178(stack, right ? net.minecraft.class_811.field_4322 : net.minecraft.class_811.field_4321,
                    light, 655360, matrices, buffers, clientLevel, clientPlayer.method_5628());
        }
        buffers.method_22993();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void registerBlock(net.minecraft.class_824 dispatcher, net.minecraft.class_2591<?> type, net.minecraft.class_5614<?> factory) {
        dispatcher.register((net.minecraft.class_2591) type, (net.minecraft.class_5614) factory);
    }

    /**
     * The block entities in view, as the game draws them after the entities: each one of the client level's within its
     * renderer's distance of the camera, in view (or drawn out of view), renders at its position relative to the camera.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void renderBlockEntities(net.minecraft.class_4184 camera, class_4604 frustum, org.joml.Quaternionf view, float partial) {
        var dispatcher = client.method_31975();
        var buffers = client.method_22940().method_23000();
        class_243 cam = camera.method_19326();
        Map<String, Integer> drawn = new LinkedHashMap<>();
        // Only the 9 by 9 chunks around the camera are searched. The game walks the visible chunk
        // sections within its render distance.
        int cx = (int) Math.floor(cam.field_1352) >> 4, cz = (int) Math.floor(cam.field_1350) >> 4;
        for (int x = cx - 4; x <= cx + 4; x++) for (int z = cz - 4; z <= cz + 4; z++) {
            for (net.minecraft.class_2586 be : clientLevel.blockEntitiesIn(x, z).values()) {
                net.minecraft.class_827 renderer = dispatcher.get(be);
                class_2338 at = be.method_11016();
                if (renderer == null || !renderer.method_3563(be) && !frustum.method_23093(new class_238(at))) continue;
                if (new class_243(at.method_10263() + 0.5, at.method_10264() + 0.5, at.method_10260() + 0.5).method_1025(cam)
                        > (double) renderer.method_33893() * renderer.method_33893()) continue;
                class_4587 matrices = new class_4587();
                matrices.method_22907(view);
                matrices.method_22904(at.method_10263() - cam.field_1352, at.method_10264() - cam.field_1351, at.method_10260() - cam.field_1350);
                phase("render block entity " + be.method_11017(), () -> renderer.method_3569(be, partial, matrices, buffers,
                        class_761.method_23794(clientLevel, at), 655360));
                drawn.merge(be.getClass().getSimpleName() + " by " + renderer.getClass().getName().substring(renderer.getClass().getName().lastIndexOf('.') + 1), 1, Integer::sum);
            }
        }
        buffers.method_22993();
        if (!drawn.isEmpty()) lastRender += ", block entities " + drawn;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object register(net.minecraft.class_898 dispatcher, class_1299<?> type, net.minecraft.class_5617<?> factory) {
        return dispatcher.register((class_1299) type, (net.minecraft.class_5617) factory);
    }

    /**
     * The world-render stage for entities, as the game's: every entity of the client level that has a renderer and is
     * in view (the camera's own entity only in third person) renders through the entity render dispatcher at its
     * position relative to the camera; then the pending vertices are drawn (counted).
     */
    private static void renderEntities(net.minecraft.class_4184 camera, class_4604 frustum, org.joml.Quaternionf view, float partial) {
        var dispatcher = client.method_1561();
        dispatcher.setCamera(camera);
        var buffers = client.method_22940().method_23000();
        long before = buffers.drawnVertices();
        class_243 cam = camera.method_19326();
        boolean firstPerson = client.field_1690.method_31044().method_31034();
        Map<String, Integer> drawn = new LinkedHashMap<>();
        List<String> outlines = new ArrayList<>();
        String pose = ""; // the client player's model as posed last (setupAnim and what hooks it)
        for (class_1297 e : clientLevel.allEntities()) {
            if (e == client.method_1560() && firstPerson) continue;
            var renderer = dispatcher.method_3953(e);
            // every entity in view is asked for its outline, drawn by a renderer or not
            if (renderer == null ? frustum.method_23093(e.method_5829()) : renderer.method_3933(e, frustum, cam.field_1352, cam.field_1351, cam.field_1350))
                if (client.method_27022(e)) outlines.add(name(e) + String.format(" #%06X", e.method_22861()));
            if (renderer == null || !renderer.method_3933(e, frustum, cam.field_1352, cam.field_1351, cam.field_1350)) continue;
            class_243 at = e.method_30950(partial);
            class_4587 matrices = new class_4587();
            matrices.method_22907(view);
            String what = name(e).replaceAll("#\\d+$", "") + " by " + renderer.getClass().getSimpleName();
            phase("render " + what, () -> dispatcher.method_3954(e, at.field_1352 - cam.field_1352, at.field_1351 - cam.field_1351,
                    at.field_1350 - cam.field_1350, e.method_5705(partial), partial, matrices, buffers,
                    class_761.method_23794(e.method_37908(), e.method_24515())));
            drawn.merge(what, 1, Integer::sum);
            if (e == clientPlayer && renderer instanceof net.minecraft.class_922<?, ?> living && living.method_4038() instanceof net.minecraft.class_572<?> m)
                pose = String.format(Locale.ROOT, ", player pose (pitch/roll): head %.2f body %.2f arms %.2f/%.2f %.2f/%.2f legs %.2f/%.2f %.2f/%.2f",
                        m.field_3398.field_3654, m.field_3391.field_3654, m.field_3401.field_3654, m.field_3401.field_3674, m.field_27433.field_3654,
                        m.field_27433.field_3674, m.field_3397.field_3654, m.field_3397.field_3674, m.field_3392.field_3654, m.field_3392.field_3674);
        }
        buffers.method_22993();
        lastRender = "rendered last frame: " + (drawn.isEmpty() ? "no entities" : drawn) + ", " + (buffers.drawnVertices() - before) + " vertices"
                + (outlines.isEmpty() ? "" : ", outlined " + outlines) + pose;
    }

    /** For an invisible entity: whether the client player sees it anyway (isInvisibleTo) and the client outlines it. */
    private static String hidden(class_1297 e) {
        if (!e.method_5767()) return "";
        class_1297 twin = clientLevel.method_8469(e.method_5628());
        return " invisible" + (twin != null && !twin.method_5756(clientPlayer) ? ", seen by the client player" : "")
                + (twin != null && client.method_27022(twin) ? ", outlined" : "");
    }

    /** Velocity the client player was last given by mirror(). */
    private static class_243 mirrored;

    /**
     * The client moves its own player, as in the game: its movement input (jump, strafe, forward) reaches the
     * server player, and so does a velocity that client code set on the local player since the last mirror
     * (a carry or dash motor), with its fall distance.
     */
    private static void clientMove() {
        if (clientPlayer != null && player != null) { // the client's movement input: jump and walk
            player.method_6100(clientPlayer.field_3913.field_3904);
            player.field_6212 = clientPlayer.field_3913.field_3907;
            player.field_6250 = clientPlayer.field_3913.field_3905;
        }
        if (clientPlayer == null || player == null || mirrored == null || clientPlayer.method_18798().equals(mirrored)) return;
        player.method_18799(clientPlayer.method_18798());
        player.field_6017 = Math.min(player.field_6017, clientPlayer.field_6017);
    }

    /** The client player follows the server player. */
    private static void mirror() {
        if (clientPlayer == null || player == null) return;
        mirrorEntities();
        // The client player is moved to the server's position every time. In the game the local
        // player moves itself, and the server only corrects it.
        clientPlayer.method_5808(player.method_23317(), player.method_23318(), player.method_23321(), player.method_36454(), player.method_36455());
        clientPlayer.method_5847(player.method_5791());
        clientPlayer.method_5636(player.method_43078());
        clientPlayer.method_18799(player.method_18798());
        mirrored = player.method_18798();
        clientPlayer.method_24830(player.method_24828());
        clientPlayer.method_5660(player.method_5715());
        clientPlayer.method_5728(player.method_5624());
        living(player, clientPlayer);
        if (player.method_6115() != clientPlayer.method_6115()) { // using an item, as the player's tracked flags tell the client
            if (player.method_6115()) clientPlayer.method_6019(player.method_6058());
            else clientPlayer.method_6021();
        }
        class_1297 vehicle = player.method_5854(); // riding, as the game's passengers packet tells the client
        class_1297 seat = vehicle == null ? null : clientLevel.method_8469(vehicle.method_5628());
        if (seat != clientPlayer.method_5854()) {
            if (seat == null) clientPlayer.method_5848();
            else clientPlayer.method_5873(seat, true);
        }
        if (player.field_6235 > 0 && player.field_6235 == player.field_6254) { // a hurt just begun reaches the client, which counts it down
            clientPlayer.field_6254 = player.field_6254;
            clientPlayer.field_6235 = player.field_6235;
        }
    }

    /** The client level's copies of the server's entities, by entity id (the client player stands for the player). */
    private static final Map<Integer, class_1297> copies = new HashMap<>();

    /**
     * The client level holds its own entities, as the game's entity packets make them: every entity of the player's
     * server level (other players too) gets a client copy of its type with the same id and uuid, which follows the
     * server's each time the client player does (position, look, motion, flags, tracked data, max health, health,
     * hands and armour, hurts, riding); a copy goes when its entity leaves the player's level.
     */
    private static void mirrorEntities() {
        Set<Integer> seen = new HashSet<>();
        // Every entity of the player's level gets a copy, however far away it is. The game's
        // client holds only the entities tracked for it, within each type's tracking range.
        for (class_1297 e : player.method_37908().allEntities()) {
            if (e == player || e.method_31481()) continue;
            class_1297 c = copies.get(e.method_5628());
            if (c == null || c.method_31481() || c.getClass() != (e instanceof class_3222 ? net.minecraft.class_745.class : e.getClass())) {
                if (c != null) c.method_31472();
                c = e instanceof class_3222 p ? new net.minecraft.class_745(clientLevel, p.method_7334())
                        : e.method_5864() == null ? null : e.method_5864().method_5883(clientLevel);
                if (c == null) continue;
                c.method_5838(e.method_5628());
                c.method_5826(e.method_5667());
                copy(e, c);
                copies.put(e.method_5628(), c);
                clientLevel.method_8649(c);
            } else {
                copy(e, c);
            }
            seen.add(e.method_5628());
        }
        copies.entrySet().removeIf(en -> {
            if (seen.contains(en.getKey()) && !en.getValue().method_31481()) return false;
            en.getValue().method_31472();
            return true;
        });
        for (class_1297 e : player.method_37908().allEntities()) { // riding, once every copy is there
            class_1297 c = e == player ? clientPlayer : copies.get(e.method_5628());
            if (c == null || c == clientPlayer) continue;
            class_1297 vehicle = e.method_5854() == null ? null : e.method_5854() == player ? clientPlayer : copies.get(e.method_5854().method_5628());
            if (vehicle != c.method_5854()) {
                if (vehicle == null) c.method_5848();
                else c.method_5873(vehicle, true);
            }
        }
    }

    /** What the server tells a client of an entity it sees. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void copy(class_1297 e, class_1297 c) {
        // Copies jump straight to the server's position and look. The game's client eases an
        // entity into a position update over a few ticks (lerpTo).
        c.method_5808(e.method_23317(), e.method_23318(), e.method_23321(), e.method_36454(), e.method_36455());
        c.method_5847(e.method_5791());
        c.method_5636(e.method_43078());
        c.method_18799(e.method_18798());
        c.method_24830(e.method_24828());
        c.method_5660(e.method_5715());
        c.method_5728(e.method_5624());
        c.method_5834(e.method_5851());
        c.method_5648(e.method_5767());
        c.method_20803(e.method_20802());
        c.method_5665(e.method_5797());
        // The game never sends tickCount: a client entity counts its own from when it was added.
        // Here it is taken from the server on every copy.
        c.field_6012 = e.field_6012;
        if (c.method_18376() != e.method_18376()) c.method_18380(e.method_18376());
        List<net.minecraft.class_2945.Entry<?>> changed = new ArrayList<>();
        for (net.minecraft.class_2945.Entry<?> d : e.method_5841().all())
            if (!java.util.Objects.equals(c.method_5841().method_12789((net.minecraft.class_2940) d.key()), d.value())) changed.add(d);
        if (!changed.isEmpty()) c.method_5841().write(changed);
        if (e instanceof class_1309 l && c instanceof class_1309 cl) {
            living(l, cl);
            if (l.field_6235 > 0 && l.field_6235 == l.field_6254) {
                cl.field_6254 = l.field_6254;
                cl.field_6235 = l.field_6235;
            }
            cl.field_6213 = l.field_6213;
        }
    }

    /** What the game's attribute, health and equipment packets tell a client of a living entity: max health, health, hands, armour. */
    private static void living(class_1309 l, class_1309 cl) {
        cl.method_5996(net.minecraft.class_5134.field_23716).method_6197(l.method_5996(net.minecraft.class_5134.field_23716));
        cl.method_6033(l.method_6032());
        for (net.minecraft.class_1304 slot : net.minecraft.class_1304.values()) // a changed stack only, as the game sends
            if (!class_1799.method_7973(cl.method_6118(slot), l.method_6118(slot))) cl.method_5673(slot, l.method_6118(slot).method_7972());
    }

    /** Start/stop tracking: entities within 80 blocks of the player in its level. */
    private static void updateTracking() {
        Set<Integer> now = new HashSet<>();
        List<class_1297> started = new ArrayList<>();
        for (class_1297 e : player.method_37908().allEntities()) {
            // One 80-block sphere holds for every entity. The game measures tracking horizontally,
            // over a range that differs by entity type and is capped by the view distance.
            if (e == player || e.method_5858(player) > 80 * 80) continue;
            now.add(e.method_5628());
            if (!tracked.containsKey(e.method_5628())) started.add(e);
        }
        for (Integer id : new ArrayList<>(tracked.keySet())) // out of sight, removed ones too: the game unpairs those
            if (!now.contains(id)) tracked.remove(id).method_5742(player);
        for (class_1297 e : started) {
            tracked.put(e.method_5628(), e);
            e.method_5837(player);
            post(new PlayerEvent.StartTracking(player, e));
        }
    }

    /** A dead player comes back at the spawn point as a new player object (Clone, then respawn). */
    private static void respawnIfDead() {
        // The player respawns on his own once his death time reaches 20 ticks, always at the
        // overworld spawn point. In the game he waits for the client's respawn request, and a bed
        // or respawn anchor counts.
        if (!player.method_29504() || (player.field_6213 < 20 && !player.method_31481())) return;
        class_3222 old = player;
        class_3222 fresh = atSpawn(profile);
        // Only the PlayerPersisted compound carries over before Clone. The game's restoreFrom also
        // always copies the ender chest, and copies the inventory and experience under
        // keepInventory.
        fresh.getPersistentData().method_10566("PlayerPersisted", old.getPersistentData().method_10562("PlayerPersisted").method_10553());
        post(new PlayerEvent.Clone(fresh, old, true));
        if (!old.method_31481()) old.method_31472();
        server.method_3760().remove(old);
        tracked.clear();
        player = fresh;
        server.method_3760().add(fresh);
        server.method_30002().method_8649(fresh);
        post(new PlayerEvent.PlayerRespawnEvent(fresh, false));
        class_746 oldClient = clientPlayer;
        clientLevel.allEntities().stream().filter(e -> e == oldClient).forEach(class_1297::method_31472);
        clientJoin();
        post(new ClientPlayerNetworkEvent.Clone(oldClient, clientPlayer));
        out("[host] the player died and respawned at the spawn point");
    }

    // ------------------------------------------------------------------ screens, styles and the other mods

    /** Prints how many more times the last bar text was sent during a tick line. */
    private static void flushBar() {
        if (barRepeats > 0) out("[bar] (sent again " + barRepeats + " times) " + lastBar);
        barRepeats = 0;
    }

    /** A mouse click on the open screen, as the game's mouse handler: the press, then the release at the same point. */
    private static void click(String[] w) {
        need(w, 3, "click X Y [BUTTON]");
        var screen = client.field_1755;
        if (screen == null) { out("no screen open"); return; }
        double x = number(w[1]), y = number(w[2]);
        int button = w.length > 3 ? integer(w[3]) : 0;
        boolean taken = screen.method_25402(x, y, button);
        if (client.field_1755 == screen) screen.method_25406(x, y, button);
        out("click " + w[1] + " " + w[2] + " in " + screen.getClass().getSimpleName() + ": " + (taken ? "taken" : "passed"));
    }

    /** The style screen of the powers framework: lists a power's styles or picks one for the player. */
    private static void style(String[] w) {
        need(w, 2, "style ID [STYLE]");
        Power p = ZemoBakiAPI.get(id(w[1]));
        if (p == null) throw new BadLine("no power " + w[1]);
        if (p.styles.isEmpty()) throw new BadLine(p.id + " has no styles");
        if (w.length > 2) {
            String wanted = String.join(" ", java.util.Arrays.copyOfRange(w, 2, w.length));
            if (ZemoBakiAPI.chooseStyle(player, p.id, wanted) < 0)
                throw new BadLine(ZemoBakiAPI.has(player, p.id) ? "no style " + wanted + " of " + p.id : p.id + " is not the player's");
        }
        int chosen = Math.round(ZemoBakiAPI.flag(player, p.id, "style"));
        StringBuilder sb = new StringBuilder("styles of " + p.id + ":");
        int i = 0;
        for (Map.Entry<String, String> e : p.styles.entrySet())
            sb.append(i == chosen ? " [" : " ").append(i).append(' ').append(e.getKey()).append(" \"").append(e.getValue()).append('"').append(i++ == chosen ? "]" : "");
        out(sb.toString());
    }

    /** Info pages registered through the stand-in JEI registration: "ITEM KEY" each. */
    private static final List<String> jeiPages = new ArrayList<>();

    /**
     * The other mods the host stands in for. Palladium (and any mod id in -Dhost.mods, comma-separated) counts as
     * loaded only when named there, as a game started with it; JEI's plugins (entrypoint jei_mod_plugin) are called
     * with the host's registration, which keeps the info pages they add.
     */
    private static void otherMods(JsonObject mod) {
        String mods = System.getProperty("host.mods", System.getenv().getOrDefault("HOST_MODS", ""));
        for (String other : mods.split("[,\\s]+")) {
            if (other.isEmpty()) continue;
            com.zemobaki.forgeport.fml.ModList.get().markLoaded(other);
            out("[host] " + other + " counted as loaded; the host stands in for it");
        }
        mezz.jei.api.registration.IRecipeRegistration registration = new mezz.jei.api.registration.IRecipeRegistration() {
            @Override
            public <T> void addIngredientInfo(T ingredient, mezz.jei.api.ingredients.IIngredientType<T> type, class_2561... lines) {
                String what = ingredient instanceof class_1799 stack ? id(stack) : String.valueOf(ingredient);
                for (class_2561 line : lines)
                    jeiPages.add(what + " " + (line.method_10851() instanceof net.minecraft.class_2588 t ? t.method_11022() : line.getString()));
            }
        };
        for (String name : entrypoints(mod, "jei_mod_plugin")) {
            guarded("jei plugin " + name, () -> {
                mezz.jei.api.IModPlugin plugin = (mezz.jei.api.IModPlugin) instantiate(name);
                int before = jeiPages.size();
                // Only registerRecipes is called, with a registration that keeps only ingredient
                // info pages. Real JEI also calls a plugin's registerItemSubtypes,
                // registerCategories, registerRecipeCatalysts, registerGuiHandlers and
                // onRuntimeAvailable, among others.
                plugin.registerRecipes(registration);
                out("[host] JEI stand-in: plugin " + plugin.getPluginUid() + " added " + (jeiPages.size() - before) + " info pages");
            });
        }
    }

    /** Palladium's powers as its stand-in holds them: listed, or one given to or taken from the player or an entity. */
    private static void palladium(String[] w) {
        if (!com.zemobaki.forgeport.fml.ModList.get().isLoaded("palladium"))
            throw new BadLine("Palladium is not loaded (start the host with -Dhost.mods=palladium or HOST_MODS=palladium)");
        List<class_1309> who = new ArrayList<>();
        if (w.length > 3) {
            class_1297 e = entity(w[3]);
            if (!(e instanceof class_1309 living)) throw new BadLine("no living entity " + w[3]);
            who.add(living);
        }
        if (w.length > 1) {
            need(w, 3, "palladium [give|remove ID [#N|TYPE]]");
            class_1309 target = who.isEmpty() ? player : who.get(0);
            List<class_2960> ids = new ArrayList<>(net.threetag.palladium.power.SuperpowerUtil.getSuperpowerIds(target));
            boolean changed = switch (w[1].toLowerCase(Locale.ROOT)) {
                case "give" -> !ids.contains(id(w[2])) && ids.add(id(w[2]));
                case "remove" -> ids.remove(id(w[2]));
                default -> throw new BadLine("palladium [give|remove ID [#N|TYPE]]");
            };
            if (changed) net.threetag.palladium.power.SuperpowerUtil.setSuperpowerIds(target, ids);
            out("palladium " + w[1] + " " + id(w[2]) + " " + name(target) + ": " + (changed ? "done" : "no change"));
            if (who.isEmpty()) who.add(player);
        } else {
            who.add(player);
            player.method_37908().method_8333(player, player.method_5829().method_1014(32.0), x -> x instanceof class_1309).forEach(x -> who.add((class_1309) x));
        }
        for (class_1309 e : who) {
            var handler = net.threetag.palladium.power.PowerManager.getPowerHandler(e);
            List<String> held = handler.map(h -> h.getPowerHolders().keySet().stream().map(String::valueOf).toList()).orElse(List.of());
            if (!held.isEmpty() || e == player) out("palladium powers of " + name(e) + ": " + held);
        }
    }

    // ------------------------------------------------------------------ status

    /** The last client sound-manager start already shown by status (or there before the session). */
    private static net.minecraft.class_1113 soundSeen;

    private static net.minecraft.class_1113 lastSound() {
        List<net.minecraft.class_1113> started = client.method_1483().started();
        return started.isEmpty() ? null : started.get(started.size() - 1);
    }

    private static void status() {
        class_1937 level = player.method_37908();
        out(String.format(Locale.ROOT, "position %.2f %.2f %.2f yaw %.1f pitch %.1f in %s%s%s", player.method_23317(), player.method_23318(),
                player.method_23321(), player.method_36454(), player.method_36455(), level.method_27983().method_29177(),
                player.method_24828() ? " on ground" : " in air", player.method_5715() ? " sneaking" : ""));
        out(String.format(Locale.ROOT, "box %.2f x %.2f eyes %.2f%s", player.method_17681(), player.method_17682(), player.method_5751(),
                player.method_5809() ? " on fire" : ""));
        out(String.format(Locale.ROOT, "health %.1f/%.1f absorption %.1f armor %d food %d", player.method_6032(), player.method_6063(),
                player.method_6067(), player.method_6096(), player.method_7344().method_7586()));
        if (!player.method_6026().isEmpty()) {
            List<String> effects = new ArrayList<>();
            player.method_6026().forEach(e -> effects.add(String.valueOf(e)));
            out("effects " + effects);
        }
        List<String> worn = new ArrayList<>();
        for (net.minecraft.class_1304 slot : new net.minecraft.class_1304[] {net.minecraft.class_1304.field_6169, net.minecraft.class_1304.field_6174,
                net.minecraft.class_1304.field_6172, net.minecraft.class_1304.field_6166})
            if (!player.method_6118(slot).method_7960()) worn.add(id(player.method_6118(slot)));
        if (!worn.isEmpty()) out("wearing " + worn);
        class_1799 held = player.method_6047();
        if (!held.method_7960()) out("holding " + held.method_7947() + " " + id(held) + (player.method_6115() ? " (using)" : ""));
        Power selected = ZemoBakiAPI.power(player);
        class_2487 flags = ZemoBakiAPI.data(player).method_10562("Flags");
        for (class_2960 id : ZemoBakiAPI.powers(player)) {
            class_2487 f = flags.method_10562(id.toString());
            StringBuilder sb = new StringBuilder();
            for (String k : new TreeSet<>(f.method_10541())) if (f.method_10583(k) != 0F) sb.append(' ').append(k).append('=').append(trim(f.method_10583(k)));
            out("power " + id + (selected != null && selected.id.equals(id) ? " [selected]" : "") + " flags:" + (sb.length() == 0 ? " none" : sb));
        }
        if (ZemoBakiAPI.powers(player).isEmpty()) out("no powers");
        if (!player.method_14236().done().isEmpty()) out("advancements " + new TreeSet<>(player.method_14236().done().stream().map(a -> a.id().toString()).toList()));
        if (clientPlayer != null) for (String l : ZemoBakiAPI.client.lines()) out("view " + l); // another player's client is not this one
        for (net.minecraft.class_3213 b : List.copyOf(net.minecraft.class_3213.SHOWN))
            if (b.method_14093() && b.method_14092().contains(player)) out(String.format(Locale.ROOT, "boss bar %s %.0f%%", b.method_5414().getString(), b.method_5412() * 100));
        if (!lastCamera.isEmpty()) out(lastCamera);
        if (clientPlayer != null && clientPlayer.field_6235 > 0) out("client hurt time " + clientPlayer.field_6235 + "/" + clientPlayer.field_6254);
        if (!lastRender.isEmpty()) out(lastRender);
        if (!lastItems.isEmpty()) out(lastItems);
        String drawn = Draws.take();
        if (!drawn.isEmpty()) out("drawn since last status by " + drawn);
        Map<String, Integer> sounds = new LinkedHashMap<>(); // what the client played or showed on its own
        clientLevel.log.stream().filter(l -> l.kind().equals("sound")).forEach(l -> sounds.merge(l.what(), 1, Integer::sum));
        long particles = clientLevel.log.stream().filter(l -> l.kind().equals("particle")).count();
        clientLevel.log.clear();
        List<net.minecraft.class_1113> started = client.method_1483().started();
        for (net.minecraft.class_1113 m : started.subList(soundSeen == null ? 0 : started.lastIndexOf(soundSeen) + 1, started.size()))
            sounds.merge(m.getClass().getSimpleName() + " " + m.sound(), 1, Integer::sum);
        soundSeen = lastSound();
        if (!sounds.isEmpty()) out("client sounds since last status: " + sounds);
        if (particles > 0) out("client particles since last status: " + particles);
        if (clientPlayer != null && client.method_1561().method_3953(clientPlayer) instanceof net.minecraft.class_922<?, ?> r)
            out("player layers " + r.features().stream().map(f -> f.getClass().getName().substring(f.getClass().getName().lastIndexOf('.') + 1)).toList());
        class_238 near = player.method_5829().method_1014(32.0);
        for (class_1297 e : level.method_8333(player, near, x -> true)) {
            out(String.format(Locale.ROOT, "near %s at %.1f %.1f %.1f%s", name(e), e.method_23317(), e.method_23318(), e.method_23321(),
                    e instanceof class_1309 l ? String.format(Locale.ROOT, " health %.1f/%.1f", l.method_6032(), l.method_6063())
                            + (l.method_6026().isEmpty() ? "" : " effects " + l.method_6026())
                            + (l instanceof net.minecraft.class_1646 v && v.method_18868().method_18904(net.minecraft.class_4140.field_18451).isPresent() ? " panics" : "")
                    : e instanceof net.minecraft.class_1542 i ? " item " + i.method_6983().method_7947() + " " + id(i.method_6983()) : "") + hidden(e));
        }
        int total = 0;
        for (class_3218 l : server.method_3738()) {
            Map<Long, class_2680[]> net = new LinkedHashMap<>();
            for (class_1937.BlockChange c : l.changes) {
                class_2680[] fromTo = net.computeIfAbsent(c.pos().method_10063(), k -> new class_2680[] {c.from(), c.to()});
                fromTo[1] = c.to();
            }
            net.values().removeIf(ft -> ft[0] == ft[1]);
            if (net.isEmpty()) continue;
            total += net.size();
            Map<String, Integer> kinds = new LinkedHashMap<>();
            for (class_2680[] ft : net.values()) kinds.merge(ft[0] + " -> " + ft[1], 1, Integer::sum);
            out("blocks changed in " + l.method_27983().method_29177() + ": " + net.size() + " " + kinds);
        }
        if (total == 0) out("blocks changed: none");
        if (!packets.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            packets.forEach((k, v) -> sb.append(sb.length() == 0 ? "" : "; ").append(k).append(" x").append(v));
            out("packets since last status: " + sb);
            packets.clear();
        }
    }

    // ------------------------------------------------------------------ start-up

    private static JsonObject readJson(String resource) throws Exception {
        try (InputStream in = Host.class.getClassLoader().getResourceAsStream(resource)) {
            return in == null ? null : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static List<String> entrypoints(JsonObject mod, String kind) {
        List<String> out = new ArrayList<>();
        JsonObject eps = mod.getAsJsonObject("entrypoints");
        if (eps == null || !eps.has(kind)) return out;
        for (JsonElement e : eps.getAsJsonArray(kind)) {
            // Each value is taken as a class name to construct. Fabric also accepts Class::field
            // and Class::method references and an adapter key, and this reading resolves none of
            // them.
            out.add(e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString());
        }
        return out;
    }

    private static void listMixins(JsonObject mod) throws Exception {
        if (!mod.has("mixins")) return;
        for (JsonElement e : mod.getAsJsonArray("mixins")) {
            String config = e.isJsonObject() ? e.getAsJsonObject().get("config").getAsString() : e.getAsString();
            JsonObject json = readJson(config);
            int n = 0;
            if (json != null) for (String k : new String[] {"mixins", "client", "server"}) {
                JsonArray a = json.has(k) ? json.getAsJsonArray(k) : null;
                if (a != null) n += a.size();
            }
            out("[host] mixin config " + config + ": " + n + " mixins listed, applied as classes load");
        }
    }

    private static Object instantiate(String name) throws Exception {
        var c = Class.forName(name, true, Host.class.getClassLoader()).getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    /** Every data/NS/dimension/PATH.json on the class path (and registers each damage_type and advancements file). */
    private static Set<class_2960> dimensionFiles() throws Exception {
        Set<class_2960> ids = new TreeSet<>((a, b) -> a.toString().compareTo(b.toString()));
        Enumeration<URL> roots = Host.class.getClassLoader().getResources("data");
        while (roots.hasMoreElements()) {
            URL url = roots.nextElement();
            if ("file".equals(url.getProtocol())) {
                Path root = Paths.get(url.toURI());
                try (Stream<Path> walk = Files.walk(root)) {
                    walk.filter(p -> p.toString().endsWith(".json")).forEach(p -> {
                        String rel = root.relativize(p).toString().replace('\\', '/');
                        addDimension(ids, rel);
                    });
                }
            } else if ("jar".equals(url.getProtocol())) {
                JarURLConnection conn = (JarURLConnection) url.openConnection();
                try (JarFile jar = conn.getJarFile()) {
                    for (Enumeration<JarEntry> en = jar.entries(); en.hasMoreElements(); ) {
                        String name = en.nextElement().getName();
                        if (name.startsWith("data/") && name.endsWith(".json")) addDimension(ids, name.substring(5));
                    }
                }
            }
        }
        return ids;
    }

    private static void addDimension(Set<class_2960> ids, String rel) {
        String[] parts = rel.split("/", 3);
        if (parts.length == 3 && parts[1].equals("dimension"))
            ids.add(new class_2960(parts[0], parts[2].substring(0, parts[2].length() - 5)));
        // An advancement file makes an advancement the server knows under its id.
        if (parts.length == 3 && parts[1].equals("advancements")) {
            class_2960 adv = new class_2960(parts[0], parts[2].substring(0, parts[2].length() - 5));
            // Only the file's path makes the advancement. The game also reads its parent, display,
            // criteria and rewards.
            server.method_3851().add(adv, new net.minecraft.class_161(adv));
        }
        // A damage-type file makes a damage type under its id, as the game's data pack loading does.
        class_2960 type = parts.length == 3 && parts[1].equals("damage_type") ? new class_2960(parts[0], parts[2].substring(0, parts[2].length() - 5)) : null;
        if (type != null && net.minecraft.class_7923.DAMAGE_TYPES.lookup(type) == null) {
            try {
                JsonObject json = readJson("data/" + rel);
                // Only message_id and exhaustion are read from the file. The game's damage type
                // also has scaling, effects and a death message type.
                net.minecraft.class_7923.DAMAGE_TYPES.register(type, new net.minecraft.class_8110(json.get("message_id").getAsString(),
                        json.has("exhaustion") ? json.get("exhaustion").getAsFloat() : 0.1F));
            } catch (Exception e) {
                out("! damage type " + type + ": " + e);
            }
        }
    }

    // ------------------------------------------------------------------ helpers

    private static boolean post(Event event) {
        return MinecraftForge.EVENT_BUS.post(event);
    }

    private interface Step { void run() throws Exception; }

    private static void guarded(String what, Step step) {
        try {
            step.run();
        } catch (Throwable t) {
            out("! " + what + ": " + describe(t));
        }
    }

    /** Runs one part of a tick; errors are counted and printed once each (with their count at the end of the line). */
    private static void phase(String what, Step step) {
        try {
            step.run();
        } catch (Throwable t) {
            String key = what + ": " + describe(t);
            if (!errors.containsKey(key)) out("! " + key);
            errors.merge(key, 1, Integer::sum);
        }
    }

    private static void flushErrors() {
        errors.forEach((k, v) -> { if (v > 1) out("! (" + v + " times) " + k); });
        errors.clear();
    }

    /** One line: exception class, message and the top frame in the mod (else the top frame). */
    static String describe(Throwable t) {
        Throwable root = t;
        while (root.getCause() != null && root.getCause() != root
                && (root instanceof java.lang.reflect.InvocationTargetException || root instanceof ExceptionInInitializerError
                || root.getMessage() == null || root.getMessage().equals(root.getCause().toString()))) {
            root = root.getCause();
        }
        StackTraceElement frame = null;
        for (Throwable x = root; x != null && frame == null; x = x == t ? null : t) {
            for (StackTraceElement f : x.getStackTrace()) {
                if (f.getClassName().startsWith("com.talvevik.")) { frame = f; break; }
            }
        }
        if (frame == null && root.getStackTrace().length > 0) frame = root.getStackTrace()[0];
        return root.getClass().getName() + ": " + root.getMessage() + (frame == null ? "" : " at " + frame);
    }

    private static void need(String[] w, int n, String usage) {
        if (w.length < n) throw new BadLine(usage);
    }

    private static int integer(String s) {
        try { return Integer.parseInt(s); } catch (NumberFormatException e) { throw new BadLine("not a whole number: " + s); }
    }

    private static double number(String s) {
        try { return Double.parseDouble(s); } catch (NumberFormatException e) { throw new BadLine("not a number: " + s); }
    }

    private static double coord(String s, double base) {
        if (s.startsWith("~")) return base + (s.length() == 1 ? 0 : number(s.substring(1)));
        return number(s);
    }

    private static boolean onOff(String s) {
        return switch (s.toLowerCase(Locale.ROOT)) {
            case "on", "true", "1" -> true;
            case "off", "false", "0" -> false;
            default -> throw new BadLine("on or off: " + s);
        };
    }

    private static class_2960 id(String s) {
        return s.contains(":") ? new class_2960(s) : new class_2960("minecraft", s);
    }

    private static String id(class_1799 stack) {
        class_2960 id = ForgeRegistries.ITEMS.getKey(stack.method_7909());
        if (id == null) id = class_7923.field_41178.method_10221(stack.method_7909());
        return String.valueOf(id);
    }

    private static String name(class_1297 e) {
        String type = e.method_5864() == null ? e.getClass().getSimpleName() : e.method_5864().id();
        return (type == null ? e.getClass().getSimpleName() : type) + "#" + e.method_5628();
    }

    private static String result(class_1269 r) {
        return r == class_1269.field_5811 ? "passed" : r == class_1269.field_5814 ? "failed" : r.method_23665() ? "accepted" : String.valueOf(r);
    }

    private static String pos(class_2338 p) {
        return p.method_10263() + " " + p.method_10264() + " " + p.method_10260();
    }

    private static String trim(float f) {
        return f == Math.rint(f) ? Integer.toString((int) f) : Float.toString(f);
    }

    private static void out(String s) {
        if (capture != null) {
            capture.append(s).append('\n');
            return;
        }
        System.out.println(s);
        System.out.flush();
    }
}

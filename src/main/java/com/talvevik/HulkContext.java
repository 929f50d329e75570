/*
 * Picks an idle context remark from where the player stands, the time and weather, nearby mobs,
 * health, distance from home and the held item. region maps dimension, sky cover, height and biome
 * name to a bucket key. comment collects every bucket that applies, drops those whose "Ready_"
 * time has not come, picks one at random, stamps its cooldown and draws a line from LINES. All
 * pacing state lives in the "Context" compound of the player's ego data, so region arrival, the
 * thunder and wet edges and every cooldown carry over between calls.
 */
package com.talvevik;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1429;
import net.minecraft.class_1753;
import net.minecraft.class_1764;
import net.minecraft.class_1799;
import net.minecraft.class_1810;
import net.minecraft.class_1829;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_3222;
import net.minecraft.class_3489;
import net.minecraft.class_3988;

/**
 * The awareness layer: where Hulk is and what is around him ("Hot sand.", "Hulk feels at home.").
 * Each line is held behind a per-bucket cooldown, and place lines also behind a region latch:
 * he voices a region on arrival and stays quiet while loitering there.
 */
final class HulkContext {

    /** Lines per context bucket (regions, time of day, weather, surroundings, held item). */
    static final Map<String, String[]> LINES = new HashMap<>();

    /**
     * Registers one bucket; a repeated id replaces the earlier pool instead of adding to it. The
     * id is also the key comment uses for candidates, cooldowns and "Ready_" stamps.
     */
    static void lines(String id, String... strings) {
        LINES.put(id, strings);
    }

    static {
        lines("desert", "Hot sand. Hulk feet burn.", "Sand everywhere. Sand in Hulk pants.",
                "Hulk thirsty. Desert is big oven.", "Sun angry here. Like Hulk.");
        lines("snow", "Cold! Hulk breath makes clouds.", "White everywhere. Hulk is green spot.",
                "Snow crunches under Hulk. Good sound.", "Cold does not stop Hulk. Hulk just walks faster.");
        lines("jungle", "Green trees. Green Hulk. Hulk fits here.", "Big leaves. Loud birds. Hulk likes jungle.",
                "Hulk could swing on vines. Vines would break.");
        lines("forest", "Many trees. Hulk will not smash them. Probably.", "Trees smell good.",
                "Forest quiet. Hulk walks softly. Tries.");
        lines("ocean", "Big water. Hulk sinks in big water.", "Water goes forever. Hulk cannot jump that far.",
                "Waves sound like breathing.");
        lines("beach", "Sand and water. Hulk wants to throw rock in sea.", "Beach! Hulk makes giant footprints.");
        lines("mountain", "Mountains! Hulk jumps from top!", "High place. Hulk sees far.",
                "Big rocks. Hulk could throw that one.");
        lines("swamp", "Smelly water. Hulk does not like swamp.", "Mud. Frogs. Hulk wants out.",
                "Swamp sticky. Hulk feet stuck.");
        lines("plains", "Big open grass. Room for Hulk to run.", "Flat land. Hulk sees everything coming.",
                "Good place. Nothing to break.");
        lines("savanna", "Dry grass. Warm wind. Hulk likes.", "Flat trees. Funny trees.");
        lines("badlands", "Red rocks. Orange rocks. Hulk smashes rainbow.",
                "Dry place. Hulk feels like old cowboy.");
        lines("mushroom", "Giant mushrooms! Hulk not eating these.",
                "Strange place. Cows are red here.");
        lines("cave", "Dark. Hulk smells rock.", "Under ground. Walls close. Hulk does not like small places.",
                "Caves echo. HULK! ...HULK... hulk.", "Hulk hears dripping. Something lives down here.");
        lines("deep", "Deep down. Very deep. Hulk hears quiet thing breathing.",
                "Too quiet down here. Hulk does not like this quiet.");
        lines("nether", "Hot red place. Angry place. Hulk feels at home.",
                "Fire everywhere. Hulk does not burn easy.", "Pig men stare. Hulk stares back.");
        lines("end", "Dark place. Floating rocks. Too quiet.",
                "Tall ones everywhere. Do not look at them. Hulk looks anyway.");
        lines("dusk", "Sun going down. Monsters come soon.", "Night coming. Hulk gets ready.",
                "Sky turns orange. Then dark.");
        lines("dawn", "Sun up. New day.", "Morning. Hulk awake first. Always.", "Monsters burn now. HAH.");
        lines("moon", "Big round moon. Hulk feels strong tonight.",
                "Full moon. Hulk wants to howl. Hulk does not howl. Hulk ROARS.");
        lines("thunder", "Sky angry like Hulk!", "Thunder! Hulk louder!", "Lightning wants fight? Hulk ready.");
        lines("rain", "Rain starts. Hulk hates wet hair.", "Rain. Feels good on hot skin.",
                "Wet again. Hrrm.");
        lines("snowfall", "Snow falling. Little cold flowers.", "White stuff falling. Hulk catches with tongue.");

        lines("village", "Little houses. Hulk careful with little houses.", "Villagers. They scream. Hulk only says hi.",
                "Village. Hulk walks slow. Hulk does not step on anyone.");
        lines("animals", "Many animals here. They are not scared. Good.",
                "Little animals everywhere. Hulk counts them. Too many.");
        lines("high", "High up. Air thin. Hulk does not care.", "Clouds close! Hulk could punch cloud.");
        lines("water", "Water in Hulk's nose!", "Hulk swims. Like big green rock.", "Swimming slow. Hulk prefers jumping.");
        lines("sword", "Puny one holds little sword. Hulk IS the sword.", "Sword? Hulk uses fists.");
        lines("bow", "Little stick shoots little sticks. Cute.",
                "Puny one likes bow. Hulk likes throwing cows. ...Not cows.");
        lines("food", "Puny one has food. Hulk hungry too.", "Hulk smells food in puny hand.");
        lines("flower", "Flower in hand. Hulk will not crush it.", "Puny one has flower. Pretty.");
        lines("pickaxe", "Little pick. Hulk digs with hands.", "Mining? Hulk punches mountain. Faster.");
        lines("hurt", "Hulk hurt. Hulk still standing.", "Bleeding? Hulk heals. Watch.",
                "Pain makes Hulk angrier. Careful who did this.");
        lines("home", "Hulk's cave. Hulk's place. Good.", "Home. Hulk can sit here.");
    }

    private HulkContext() {
    }

    /**
     * Where Hulk is: the dimension first, then underground (no open sky above) by height,
     * otherwise the biome name.
     */
    static String region(class_3222 player) {
        // Dimension checks come first, so the Nether and End never fall through to biome names;
        // any other non-Overworld dimension gets the empty key, which comment treats as no region.
        class_1937 world = player.method_37908();
        if (world.method_27983() == class_1937.field_25180) {
            return "nether";
        }
        if (world.method_27983() == class_1937.field_25181) {
            return "end";
        }
        if (world.method_27983() != class_1937.field_25179) {
            return "";
        }
        // Sky is tested one block above the player's block position, so any roof overhead counts
        // as underground: below y 0 is "deep", below 50 is "cave". For example, y 30 under stone
        // gives "cave", while the same height in an open ravine falls through to the biome.
        boolean open = world.method_8311(player.method_24515().method_10084());
        if (!open && player.method_23318() < 0) {
            return "deep";
        }
        if (!open && player.method_23318() < 50) {
            return "cave";
        }
        // Biome tests run in a fixed order and the first substring hit wins, so order settles
        // overlaps: a name holding both "snow" and "beach" is "snow", and "snow" is also tested
        // before "forest" or "taiga". Names matching nothing return the empty key.
        String biome = HulkChatter.biome(player);
        if (biome.contains("deep dark")) {
            return "deep";
        }
        if (biome.contains("mushroom")) {
            return "mushroom";
        }
        if (biome.contains("badlands") || biome.contains("mesa")) {
            return "badlands";
        }
        if (biome.contains("desert")) {
            return "desert";
        }
        if (biome.contains("snow") || biome.contains("ice") || biome.contains("frozen")
                || (biome.contains("grove") && biome.contains("snow"))) {
            return "snow";
        }
        if (biome.contains("beach")) {
            return "beach";
        }
        if (biome.contains("ocean")) {
            return "ocean";
        }
        if (biome.contains("jungle") || biome.contains("bamboo")) {
            return "jungle";
        }
        if (biome.contains("swamp") || biome.contains("mangrove")) {
            return "swamp";
        }
        if (biome.contains("peak") || biome.contains("slope") || biome.contains("mountain")
                || biome.contains("hills") || biome.contains("windswept")) {
            return "mountain";
        }
        if (biome.contains("savanna")) {
            return "savanna";
        }
        if (biome.contains("forest") || biome.contains("taiga") || biome.contains("grove")
                || biome.contains("birch")) {
            return "forest";
        }
        if (biome.contains("plains") || biome.contains("meadow") || biome.contains("sunflower")) {
            return "plains";
        }
        return "";
    }

    // ------------------------------------------------------------------ the reality check

    // Cooldown in ticks per context bucket; buckets not listed (the regions) use a full day.
    static final Map<String, Integer> COOLDOWN = Map.ofEntries(
            Map.entry("dusk", 9000), Map.entry("dawn", 9000), Map.entry("moon", 24000),
            Map.entry("thunder", 6000), Map.entry("rain", 6000), Map.entry("snowfall", 6000),
            Map.entry("village", 12000), Map.entry("animals", 12000), Map.entry("high", 9000),
            Map.entry("water", 6000), Map.entry("sword", 24000), Map.entry("bow", 24000),
            Map.entry("food", 12000), Map.entry("flower", 24000), Map.entry("pickaxe", 24000),
            Map.entry("hurt", 3000), Map.entry("home", 12000));

    /**
     * A context comment for idle chatter, or null when nothing is ready.
     * - every bucket holds its own cooldown;
     * - water and hurt only count in danger, the held item only outside it.
     */
    static String comment(class_3222 player, boolean danger) {
        class_2487 egoData = HulkEgo.data(player);
        long now = HulkLife.clock(player);
        class_1937 world = player.method_37908();
        // The compound is read once, changed throughout the method and written back whole.
        class_2487 ctx = egoData.method_10562("Context");

        List<String> cand = new ArrayList<>();
        String region = region(player);
        // A region becomes a candidate only when it differs from the stored "Region", so staying
        // put never re-queues it. The stored region is updated even when the daily latch blocks
        // the line.
        if (!region.isEmpty() && !region.equals(ctx.method_10558("Region"))) {
            ctx.method_10582("Region", region);
            // Arrival latch: a region voices a line at most once per day, so going in and out
            // of the same region does not re-announce it every time.
            if (now - ctx.method_10537("Region_" + region) > 24000) {
                cand.add(region);
            }
        }
        // Clearing the stored region in an unnamed area means walking from a forest through such
        // an area back into the forest counts as a new arrival, still subject to the day latch.
        if (region.isEmpty()) {
            ctx.method_10582("Region", "");
        }

        // Modulo 24000 gives the position in the day cycle. 12000 falls in dusk (11800 to 13199),
        // and 23500 falls in dawn, which wraps past 0 up to 599. 22900 is both dawn and, on moon
        // phase 0 with open sky, moon.
        long day = world.method_8532() % 24000;
        if (world.method_27983() == class_1937.field_25179) {
            if (day >= 11800 && day < 13200) {
                cand.add("dusk");
            }
            if (day >= 22800 || day < 600) {
                cand.add("dawn");
            }
            if (day >= 13000 && day < 23000 && world.method_30273() == 0
                    && world.method_8311(player.method_24515().method_10084())) {
                cand.add("moon");
            }
            boolean raining = world.method_8520(player.method_24515().method_10084());
            // WasThunder and WasWet hold the previous call's weather, so thunder and rain or
            // snowfall are offered only on the call where they begin, not while they last. Both
            // are rewritten on every Overworld call, including calls that pick nothing.
            if (world.method_8546() && !ctx.method_10577("WasThunder")) {
                cand.add("thunder");
            }
            if (raining && !ctx.method_10577("WasWet")) {
                // Rain at a biome position cold enough for snow is reported as "snowfall" instead
                // of "rain"; both share the WasWet edge.
                cand.add(world.method_23753(player.method_24515()).comp_349()
                        .method_33599(player.method_24515()) ? "snowfall" : "rain");
            }
            ctx.method_10556("WasThunder", world.method_8546());
            ctx.method_10556("WasWet", raining);
            if (player.method_23318() > 150) {
                cand.add("high");
            }
        }
        // Water and low health are offered only when the caller flags danger. "hurt" needs health
        // under half of maximum, e.g. 9 of 20.
        if (danger && player.method_5799()) {
            cand.add("water");
        }
        if (danger && player.method_6032() < player.method_6063() * 0.5F) {
            cand.add("hurt");
        }
        // One merchant entity within the box grown by 24 counts as a village, while animals need
        // six or more within a box grown by 16.
        if (!world.method_18467(class_3988.class, player.method_5829().method_1014(24)).isEmpty()) {
            cand.add("village");
        }
        if (world.method_18467(class_1429.class, player.method_5829().method_1014(16)).size() >= 6) {
            cand.add("animals");
        }
        // He knows his own base.
        class_243 home = HulkLair.home(player);
        // Squared distance below 36 means within 6 blocks of the home point; a null home skips
        // this check.
        if (home != null && player.method_19538().method_1025(home) < 36) {
            cand.add("home");
        }
        class_1799 held = player.method_6047();
        // The held-item tests form an if-else chain, so at most one item bucket is offered. Bows
        // and crossbows share "bow", and a flower-tagged item counts as "flower" only if it is not
        // food.
        if (!danger && !held.method_7960()) {
            if ((Object) held.method_7909() instanceof class_1829) {
                cand.add("sword");
            } else if ((Object) held.method_7909() instanceof class_1753
                    || (Object) held.method_7909() instanceof class_1764) {
                cand.add("bow");
            } else if ((Object) held.method_7909() instanceof class_1810) {
                cand.add("pickaxe");
            } else if (held.method_19267()) {
                cand.add("food");
            } else if (held.method_31573(class_3489.field_20344)) {
                cand.add("flower");
            }
        }
        // Written back before the cooldown filter, so region and weather edges persist even when
        // this call returns null.
        egoData.method_10566("Context", ctx);
        // A missing "Ready_" key reads as 0, so a bucket that has never been picked is ready.
        cand.removeIf(id -> now < ctx.method_10537("Ready_" + id));
        if (cand.isEmpty()) {
            return null;
        }
        // Each surviving candidate has an equal chance.
        String pick = cand.get(player.method_6051().method_43048(cand.size()));
        // Example: picking "rain" at tick 1000 stores Ready_rain 7000. A region has no COOLDOWN
        // entry and gets 24000, so picking "desert" at 1000 stores 25000.
        ctx.method_10544("Ready_" + pick,
                now + COOLDOWN.getOrDefault(pick, 24000));
        // The regional latch belongs to the arrival lines; the other buckets pace themselves.
        if (LINES.containsKey(pick) && COOLDOWN.get(pick) == null) {
            ctx.method_10544("Region_" + pick, now);
        }
        // This second write stores the new cooldown and latch stamps.
        egoData.method_10566("Context", ctx);
        String[] pool = LINES.get(pick);
        // The line itself is chosen by HulkVariety.pick from the pool, given the ego data and the
        // player's random source.
        return pool != null ? HulkVariety.pick(egoData, player.method_6051(), pool) : null;
    }

}

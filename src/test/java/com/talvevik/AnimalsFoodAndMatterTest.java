/*
 * Plays scripted Play.run sessions for jobs that need the game's animals, villagers, fishing,
 * food, flight and matter, then checks the printed transcript. twoTamedWolves builds the taming
 * script shared by the gamma dog and habit tests, and love and arrows are added to it to set off
 * breeding. last cuts out the final status block. The Absorb jobs reuse AbsorbTest.play,
 * AbsorbTest.data and AbsorbTest.A.
 */
package com.talvevik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * Jobs that need the game's animals, villagers, fishing, food, flight and matter: A5 gamma dogs bred into a tamed pup,
 * M8 habits and a nickname from fishing, trading and breeding, P26 (W9/W20) meat eaten by the Wendigo, S13 the gas form
 * flying, S10 Absorbing Touch on an iron golem and S21 the stats of worn wood and metal.
 */
class AnimalsFoodAndMatterTest {
    /**
     * Two wolves 2 ahead (one each side), tamed with bones (each tames one time in three), stood up by an arrow from
     * above, healed with one beef and made to sit by their owner's empty hand (then fed and stood up again to breed).
     */
    private static List<String> twoTamedWolves() {
        // The wolves stand one block to each side, 2 ahead, and the looks at yaw 27 and -27 with
        // pitch 28 aim at one wolf each.
        List<String> lines = new ArrayList<>(List.of("spawn minecraft:wolf ~-1 ~ ~2", "spawn minecraft:wolf ~1 ~ ~2",
                "hold field_8606 64", "look 27 28"));
        // Twenty tries for each wolf, so a one-in-three tame fails all of them with odds of
        // (2/3)^20, about 0.0003.
        for (int i = 0; i < 20; i++) lines.add("use");
        lines.add("look -27 28");
        for (int i = 0; i < 20; i++) lines.add("use");
        // Taming sits the wolves; the arrows hurt them so they stand.
        lines.addAll(arrows());
        // Five ticks pass, then one beef heals each wolf, and an empty-handed use makes each one
        // sit.
        lines.addAll(List.of("tick 5", "hold field_8046 2", "use", "look 27 28", "use", "hold air", "use", "look -27 28", "use"));
        return lines;
    }

    /** An arrow falling on each wolf: a hurt wolf stands up. */
    private static List<String> arrows() {
        // One arrow 2 above each wolf, aimed straight down.
        return List.of("spawn minecraft:arrow ~-1 ~2 ~2 0 -1 0", "spawn minecraft:arrow ~1 ~2 ~2 0 -1 0");
    }

    /** Beef fed to each wolf (at full health: love). */
    private static List<String> love() {
        // Feeding both wolves at full health puts them in love.
        return List.of("hold field_8046 2", "look 27 28", "use", "look -27 28", "use");
    }

    /**
     * The last status to the end; with no status, lastIndexOf gives -1 and substring throws.
     */
    private static String last(String out) {
        return out.substring(out.lastIndexOf("> status"));
    }

    /** A5: tamed wolves by a gamma block mutate into 90-health gamma dogs; two in love breed a tamed (90) pup. */
    @Test
    void a5GammaDogsBreedATamedPup() {
        List<String> lines = twoTamedWolves();
        // The gamma block is placed 22 degrees down near the wolves, and the status comes 1220
        // ticks later, after the mutation.
        lines.addAll(List.of("hold talvevik:gamma_block", "look 0 22", "use", "tick 1220", "status"));
        lines.addAll(love());
        // The arrows stand the dogs up again so that love can lead to breeding within the 200
        // ticks.
        lines.addAll(arrows());
        lines.addAll(List.of("tick 200", "status"));
        String out = Play.run(lines.toArray(String[]::new));
        assertTrue(out.contains("mutated into a Gamma Dog!"), out);
        // Three gamma dogs at 90/90 in the final status: the two parents and the pup.
        Matcher dogs = Pattern.compile("near talvevik:gamma_wolf#\\d+ at [^\\n]* health 90\\.0/90\\.0").matcher(last(out));
        int n = 0;
        while (dogs.find()) n++;
        assertEquals(3, n, out);
    }

    /** M8: a bred pup, a fish and fifteen trades are habits (3 each); at the next 6000-tick check trading names him. */
    @Test
    void m8HabitsFromBreedingFishingAndTrading() {
        // Water is placed twice in front of the player to fish in; the rod is cast, gets a bite
        // and is reeled in, and the player then turns to the villager behind.
        List<String> lines = new ArrayList<>(List.of("power give talvevik:hulk", "spawn minecraft:villager ~ ~ ~-2",
                "hold minecraft:water 2", "look 0 28", "use", "look 0 39", "use", "hold fishing_rod", "look 0 45", "use", "bite", "use",
                "look 180 20"));
        // Five rounds of three trades make fifteen, each taking 20 of the 60 wheat held.
        for (int i = 0; i < 5; i++) lines.addAll(List.of("hold wheat 60", "trade", "trade", "trade"));
        // The player moves 4 blocks away before the wolf script, whose spawns are relative to the
        // player.
        lines.addAll(List.of("tp ~4 ~ ~"));
        lines.addAll(twoTamedWolves());
        lines.addAll(love());
        lines.addAll(arrows());
        // The first data comes 100 ticks after breeding; the second comes after 6000 ticks, once
        // the naming check has run.
        lines.addAll(List.of("tick 100", "data", "tick 6000", "data"));
        String out = Play.run(lines.toArray(String[]::new));
        // The text from the first data line on, which holds the habit counts.
        String habits = out.substring(out.indexOf("\ndata "));
        assertTrue(habits.contains("animal:3.0f") && habits.contains("fish:3.0f"), habits);
        // The fifteenth trade leaves the offer at 15 of 16 uses.
        assertTrue(out.contains("traded 20 minecraft:wheat -> 1 minecraft:emerald (15/16)"), out);
        assertTrue(out.contains("Always talking to the big noses.") && out.contains("NicknameHabit:\"trade\""), out);
    }

    /** P26 (W9): meat eaten in the Wendigo form reaches WendigoPassives.ate: +10 Hunger a piece, rotten flesh too. */
    @Test
    void p26MeatEatenInTheFormFeedsTheHunger() {
        // Key 0 enters the Wendigo form, and 100 ticks pass before the Hunger bar is read.
        String out = Play.run("power give talvevik:wendigo", "power select talvevik:wendigo", "tick 2", "key 0 down", "key 0 up",
                "tick 100", "status", "hold field_8046 2", "use", "tick 40", "status", "hold field_8511", "use", "tick 40", "status");
        String[] s = out.split("> status");
        assertTrue(s[1].contains("[bar Hunger] 0/100"), s[1]);
        // One of the two beef has been eaten, for +10 Hunger.
        assertTrue(s[2].contains("[bar Hunger] 10/100") && s[2].contains("holding 1 minecraft:field_8046"), s[2]);
        // The rotten flesh adds another 10, making 20.
        assertTrue(s[3].contains("[bar Hunger] 20/100"), s[3]);
    }

    /** S13: the gas form of air matter flies: a double jump takes off, holding jump rises, and it hovers without falling. */
    @Test
    void s13GasFormFlies() {
        // The gas form is picked on slot 3, two jumps 2 ticks apart take off, and jump is held 20
        // ticks to rise; the two statuses come 100 ticks apart.
        String out = AbsorbTest.play("look 0 0", "key 0 down", "key 0 up", "tick 31", "pick 3 formless", "key 3 down", "key 3 up",
                "tick 20", "jump", "tick 2", "jump", "tick 2", "jump on", "tick 20", "jump off", "tick 10", "status", "tick 100", "status");
        // The y of any position line that ends "in air".
        Matcher y = Pattern.compile("position \\S+ (\\S+) \\S+ [^\\n]* in air").matcher(out);
        assertTrue(y.find(), out);
        float risen = Float.parseFloat(y.group(1));
        assertTrue(risen > 67, out);
        // The second status must show the same height, so there is no fall in 100 ticks.
        assertTrue(y.find() && Float.parseFloat(y.group(1)) == risen, out);
    }

    /** S10: Absorbing Touch on an iron golem copies its iron: metal (matter 6). */
    @Test
    void s10TouchOnAnIronGolemCopiesMetal() {
        // Touch is armed and then used on an iron golem spawned 2 ahead, and the matter is read 7
        // ticks later.
        String out = AbsorbTest.play("pick 2 touch", "key 2 down", "key 2 up", "tick 20", "spawn minecraft:iron_golem ~ ~ ~2", "attack",
                "tick 7", "data");
        assertTrue(AbsorbTest.data(out).contains("AbsorbMatter:6,"), out);
    }

    /** S21: a worn oak log is wood (63 health, 13 armour); a worn iron block is metal (74 health, 24 armour). */
    @Test
    void s21WoodAndMetalMatter() {
        // Each block is held and taken with key 0, and 31 ticks later the hand is emptied before
        // status and data are read.
        String out = Play.run("power give " + AbsorbTest.A, "power select " + AbsorbTest.A, "tick 31", "hold minecraft:oak_log",
                "key 0 down", "key 0 up", "tick 31", "hold air", "status", "data", "hold minecraft:iron_block", "key 0 down", "key 0 up",
                "tick 31", "hold air", "status", "data");
        String[] s = out.split("> status");
        // The oak log gives matter 4; the iron block in s[2] gives matter 6.
        assertTrue(s[1].contains("health 63.0/63.0 absorption 0.0 armor 13") && s[1].contains("AbsorbMatter:4,"), s[1]);
        assertTrue(s[2].contains("health 74.0/74.0 absorption 0.0 armor 24") && s[2].contains("AbsorbMatter:6,"), s[2]);
    }
}

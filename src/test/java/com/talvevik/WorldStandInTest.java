/*
 * Kills a spawned Wendigo beast with repeated instant damage. It then checks both the dropped item
 * entity and its saved stack for the heart.
 */
package com.talvevik;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** W18: the beast's drop, seen through the item entity the game keeps and saves (its stack under "Item"). */
class WorldStandInTest {
    /** W18: the beast dies after 28 capped hits (its one revival between) and drops a wendigo_heart; its bar goes with it. */
    @Test
    void w18BeastDropsItsHeart() {
        // Resistance 4 for 600 seconds keeps the player alive beside the beast for the whole run.
        List<String> lines = new ArrayList<>(List.of("/effect give @s resistance 600 4", "spawn talvevik:wendigo ~ ~ ~5"));
        // Thirty rounds of instant damage, 20 ticks apart, leave a margin over the 28 hits the
        // beast needs.
        for (int i = 0; i < 30; i++) lines.addAll(List.of("/effect give @e[type=talvevik:wendigo] instant_damage 1 10", "tick 20"));
        String out = Play.run(Play.with(lines.toArray(String[]::new), "status", "data minecraft:item"));
        assertTrue(out.matches("(?s).*near minecraft:item#\\d+ at [^\\n]* item 1 talvevik:wendigo_heart\\n.*"), out);
        assertTrue(out.contains("Item:{id:\"talvevik:wendigo_heart\",Count:1}"), out);
        assertTrue(!out.contains("boss bar"), out); // the dead beast took the player off its bar
    }
}

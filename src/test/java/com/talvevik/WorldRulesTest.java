/*
 * Plays two situations that depend on the game's own mob behaviour and spawning. A Wendigo howl
 * makes a zombie flee, and the beast spawns naturally on a cold night beside a lit campfire but
 * not beside an unlit one.
 */
package com.talvevik;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Jobs that rest on the game's world rules: W8 Terror Howl (a zombie whose target the mod clears every tick
 * runs off instead of closing in) and W18 the beast's natural spawn (a cold night near a lit campfire).
 */
class WorldRulesTest {
    /** The cold, a night and a campfire three blocks away; beast spawns are tried every 400 ticks, one in ten. */
    private static final String[] COLD_NIGHT = {"biome snowy_plains", "/time set midnight"};

    /** W8: a zombie ten blocks off closes in until the howl, then flees out of sight (32 blocks) within 120 ticks. */
    @Test
    void w8TerrorHowlSendsAZombieAway() {
        String out = Play.run("power give talvevik:wendigo", "power select talvevik:wendigo", "learn talvevik:wendigo terror_howl",
                "tick 2", "key 0 down", "key 0 up", "tick 100", "pick 2 terror_howl", "spawn minecraft:zombie ~ ~ ~10", "status",
                "key 2 down", "key 2 up", "tick 120", "status");
        // The echoed howl press splits the transcript. The zombie must be near in the status
        // before it and gone from everything after it.
        int howl = out.indexOf("> key 2 down");
        assertTrue(out.substring(0, howl).contains("near minecraft:zombie"), out);
        assertFalse(out.substring(howl).contains("near minecraft:zombie"), out);
    }

    /** W18: on a cold night beside a lit campfire a Wendigo beast of 520 health rises and stalks the player. */
    @Test
    void w18BeastRisesOnAColdNightByACampfire() {
        // 4400 ticks give eleven of the 400-tick spawn tries. The setblock echo confirms the
        // campfire is at 3, 64, 0.
        String out = Play.run(COLD_NIGHT[0], COLD_NIGHT[1], "/setblock ~3 ~ ~ campfire", "tick 4400", "status");
        assertTrue(out.contains("Changed the block at 3, 64, 0"), out);
        assertTrue(out.matches("(?s).*near talvevik:wendigo#\\d+ at [^\\n]* health 520\\.0/520\\.0.*"), out);
    }

    /** W18: an unlit campfire (or none) draws no beast. */
    @Test
    void w18UnlitCampfireDrawsNoBeast() {
        // Same setup, but with lit=false, so the same wait must produce no beast.
        String out = Play.run(COLD_NIGHT[0], COLD_NIGHT[1], "/setblock ~3 ~ ~ campfire[lit=false]", "tick 4400", "status");
        assertTrue(out.contains("Changed the block at 3, 64, 0"), out);
        assertFalse(out.contains("near talvevik:wendigo"), out);
    }
}

/*
 * Plays short scripts checking that the host behaves as the game does: melee that lands on a
 * target beside the crosshair, an advancement that survives death, and long timers read from a
 * saved player.
 */
package com.talvevik;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The host acts as the game does: a click on the client's (assisted) target, advancements past a death, longs in a save. */
class HostSyncTest {
    /** Transforms with the power, then clicks with a zombie beside the crosshair. */
    private static String clickBeside(String power) {
        // The zombie stands 0.8 blocks to the side and 2.5 ahead, off the straight-ahead
        // crosshair. The attack must still land on it.
        return Play.run("power give " + power, "power select " + power, "key 0 down", "key 0 up", "tick 130",
                "spawn zombie ~0.8 ~ ~2.5", "tick 1", "attack");
    }

    @Test
    void redHulkMeleeLandsOnTheAssistedMob() {
        String out = clickBeside("talvevik:red_hulk");
        assertTrue(out.contains("attack minecraft:zombie#"), out);
    }

    @Test
    void amadeusHulkMeleeLandsOnTheAssistedMob() {
        String out = clickBeside("talvevik:amadeus_cho");
        assertTrue(out.contains("attack minecraft:zombie#"), out);
    }

    @Test
    void c41AdvancementStaysAfterDeath() {
        // The item uses earn the amadeus/born advancement. The teleport to y -300 then kills him,
        // and 300 ticks cover the death and respawn.
        String out = Play.run("hold talvevik:radioactive_waste", "look 0 60", "use", "hold talvevik:nanite_injector", "use", "use stop",
                "tick 42", "use", "tick 36", "tp 0 -300 0", "tick 300", "status");
        assertTrue(out.contains("died and respawned") && out.contains("advancements [talvevik:amadeus/born"), out);
    }

    @Test
    void x9LongTimerFarAheadInASaveIsZeroedAtLogin() {
        // Relogs with saved ForgeData holding both timers, then dumps the data.
        String out = Play.run("relog {\"ForgeData\":{\"HulkBombReady\":100000L,\"HulkSeismicReady\":40000L}}", "data");
        // The bomb timer far ahead is zeroed, while the seismic timer keeps its value.
        assertTrue(out.contains("HulkBombReady:0L,HulkSeismicReady:40000L"), out);
    }
}

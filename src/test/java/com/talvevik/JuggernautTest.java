/*
 * Drives the Juggernaut power through host scripts built on a shared setup and reads cooldowns,
 * health, flags and block changes from the status output. Cooldowns print as "cd remaining/total",
 * so 755/800 means 45 ticks have passed. Expected health follows from hit damage times the armour
 * factor given in the class comment: a 22 hit on a wolf leaves 70 - 22 x 0.936 = 49.4.
 */
package com.talvevik;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Juggernaut jobs J1-J19: the gem ritual, wheels and view, armour, the moves of the four slots, Avatar,
 * melee combos, passives and terrain breaking (zombies have 20 health, gamma wolves 70 and 8 armour,
 * which leaves 0.936 of a hit; move damage is doubled). The host's "use" holds the key until "use stop".
 */
class JuggernautTest {
    /**
     * Gives and selects the power, learns five moves and waits two ticks; every jugg script starts
     * with these lines, so tests that use leap must learn it themselves.
     */
    private static final String[] JUGG = {"power give talvevik:juggernaut", "power select talvevik:juggernaut",
            "learn talvevik:juggernaut avatar", "learn talvevik:juggernaut burst", "learn talvevik:juggernaut grab",
            "learn talvevik:juggernaut tear", "learn talvevik:juggernaut stride", "tick 2"};

    private static String jugg(String... lines) {
        String[] all = Play.with(JUGG, lines);
        return Play.run(all);
    }

    /** J1: the gem starts the ritual; the power comes at tick 70, not before. */
    @Test
    void gemRitualGivesThePowerAtStrike() {
        // The status after 69 ticks must still show no powers; the status two ticks later, at tick
        // 71, must show the power on.
        String out = Play.run("hold talvevik:gem_of_cyttorak", "use", "tick 69", "status", "tick 2", "status");
        assertTrue(out.contains("near talvevik:gem_ritual"), out);
        // Comparing indexOf values checks order: the "no powers" status is printed before the
        // ritual's closing message.
        assertTrue(out.indexOf("no powers") < out.indexOf("Crimson Bands of Cyttorak close around you"), out);
        assertTrue(out.contains("power talvevik:juggernaut [selected] flags: on=1"), out);
    }

    /** J2, J18: wheel pick equips, the momentum bar shows; in form 80 health and 60 armour. */
    @Test
    void wheelViewAndPassives() {
        String out = jugg("pick 1 burst", "tick 1", "status", "data");
        assertTrue(out.contains("view [bar Momentum] 0/100"), out);
        assertTrue(out.contains("view [1 Unstoppable] Burst Free - ready, cd 0/500"), out);
        assertTrue(out.contains("JuggernautEquipped:[I;0,4,5,9,12]"), out);
        assertTrue(out.contains("health 80.0/80.0 absorption 0.0 armor 60"), out);
    }

    /** J3: sneak + slot 0 takes the armour off, refused while charging; slot 0 puts it back on. */
    @Test
    void armourOffAndOn() {
        // The first key 0 starts a charge, so the sneak press during it is refused; after the
        // charge has had 30 ticks, the sneak press succeeds, and the plain press that follows
        // restores the armour.
        String out = jugg("key 0 down", "key 0 up", "sneak on", "key 0 down", "key 0 up", "sneak off", "tick 10",
                "key 0 down", "key 0 up", "tick 20", "sneak on", "key 0 down", "key 0 up", "status", "sneak off",
                "key 0 down", "key 0 up", "status");
        assertTrue(out.contains("Can't take the armour off right now"), out);
        assertTrue(out.contains("flags: on=1 unmasked=1"), out);
        assertTrue(out.contains("The Juggernaut is back"), out);
    }

    /** J4, J5: a charge hits what stands in its path (16 as the run starts); charge and ram cool. */
    @Test
    void chargeAndRam() {
        // The zombie appears 9 ticks into the charge, 1.6 ahead; a 16 hit times 0.984 for its
        // armour is 15.74, leaving 4.3 health.
        String out = jugg("key 0 down", "key 0 up", "tick 9", "spawn minecraft:zombie ~ ~ ~1.6", "tick 3", "status",
                "key 0 down", "key 0 up", "tick 20", "spawn minecraft:zombie ~ ~ ~2", "key 1 down", "key 1 up", "tick 20", "status");
        assertTrue(out.matches("(?s).*zombie#\\d+ at [^\\n]* health 4\\.3/20\\.0.*"), out); // less the zombie's armour
        assertTrue(out.contains("Juggernaut Charge - ready, cd 120/160"), out);
        // The ram's 180/200 matches the 20 ticks waited after its key press.
        assertTrue(out.contains("Battering Ram - ready, cd 180/200"), out);
    }

    /** J6, J14, J16: timed stances run and cool; Avatar leaves the player exhausted. */
    @Test
    void timedStances() {
        // 25 + 20 = 45 ticks after key 1, the stance reads 755/800; Avatar on key 4 is checked
        // after 200 ticks and again after a further 400, when the player should be exhausted.
        String out = jugg("pick 1 unstoppable", "key 1 down", "key 1 up", "tick 25", "pick 3 shield", "key 3 down", "key 3 up",
                "tick 20", "status", "key 4 down", "key 4 up", "tick 200", "status", "tick 400", "status");
        assertTrue(out.contains("Nothing Stops Me - active"), out);
        assertTrue(out.contains("Shield of Cyttorak - active"), out);
        assertTrue(out.contains("Nothing Stops Me - ready, cd 755/800"), out);
        assertTrue(out.contains("Shield of Cyttorak - ready, cd 600/700"), out);
        assertTrue(out.contains("The Crimson Gem of Cyttorak burns within you"), out);
        assertTrue(out.contains("(exhausted)"), out);
    }

    /** J8: burst hurts everything around; the zombie at 2 dies. */
    @Test
    void burstByDistance() {
        String out = jugg("pick 1 burst", "spawn minecraft:zombie ~ ~ ~3", "spawn minecraft:zombie ~2 ~ ~", "key 1 down", "key 1 up", "tick 20", "status");
        // The trailing space keeps "health 20.0/20.0 " from matching longer numbers, so neither
        // zombie may be unhurt.
        assertFalse(out.contains("health 20.0/20.0 "), out);
        assertTrue(out.contains("health 0.0/20.0"), out);
    }

    /** J9, J11, J19: fissure and clap cool (320, 300); the clap breaks the ground. */
    @Test
    void fissureAndClapBreakGround() {
        // The fissure is read 40 ticks after use (280/320) and the clap 25 ticks after use
        // (275/300).
        String out = jugg("spawn minecraft:zombie ~ ~ ~3", "spawn minecraft:zombie ~ ~ ~8", "key 2 down", "key 2 up", "tick 40",
                "status", "pick 2 clap", "spawn minecraft:zombie ~ ~ ~3", "key 2 down", "key 2 up", "tick 25", "status");
        assertTrue(out.contains("Hammer Fissure - ready, cd 280/320"), out);
        assertTrue(out.contains("Crimson Clap - ready, cd 275/300"), out);
        assertTrue(out.contains("grass_block} -> Block{block.minecraft.air}"), out);
    }

    /** J10, J12: the slab is torn out and shatters into debris; the grabbed zombie is held overhead, then thrown. */
    @Test
    void tearAndGrab() {
        // The first press of tear leaves a slab entity nearby; the second, after 15 more ticks,
        // leaves falling blocks.
        String out = jugg("pick 2 tear", "key 2 down", "key 2 up", "tick 15", "status", "key 2 down", "key 2 up", "tick 40", "status");
        assertTrue(out.contains("near talvevik:juggernaut_slab"), out);
        assertTrue(out.contains("near minecraft:falling_block"), out);
        // The zombie is spawned 4 ticks after the grab starts and is checked 6 ticks later; a
        // second press throws it, and the thrown zombie ends at 0 health.
        out = jugg("pick 2 grab", "key 2 down", "key 2 up", "tick 4", "spawn minecraft:zombie ~ ~ ~2", "tick 6", "status",
                "key 2 down", "key 2 up", "tick 20", "status");
        assertTrue(out.contains("health 0.0/20.0"), out);
    }

    /** J13, J15: bands bind and hurt everything around; stride's quake hurts nearby enemies. */
    @Test
    void bandsAndStride() {
        String out = jugg("spawn minecraft:zombie ~ ~ ~3", "spawn minecraft:zombie ~3 ~ ~", "key 3 down", "key 3 up", "tick 20", "status");
        // Splitting on the status text gives three pieces only when exactly two zombies show 14.1
        // health and Bound; 6 x 0.984 = 5.90 taken leaves 14.1.
        assertTrue(out.split("health 14\\.1/20\\.0 effects \\[Bound").length == 3, out); // less the zombies' armour
        out = jugg("pick 3 stride", "spawn minecraft:zombie ~ ~ ~2", "key 3 down", "key 3 up", "tick 30", "status");
        assertTrue(out.contains("Seismic Stride - active"), out);
        // The DOTALL regex fails when any zombie is still at full health.
        assertFalse(out.matches("(?s).*zombie#\\d+ at [^\\n]* health 20\\.0.*"), out);
    }

    /** J17: an empty-hand click is taken by the client and lands a 15 jab on the server. */
    @Test
    void meleeJab() {
        String out = jugg("spawn minecraft:zombie ~ ~ ~2", "attack", "tick 20", "status");
        assertTrue(out.contains("attack: taken by the client"), out);
        // A 15 jab times 0.984 is 14.76, leaving 5.2.
        assertTrue(out.contains("health 5.2/20.0"), out); // less the zombie's armour
    }

    /** J5: of two wolves in the ram's path the first struck takes 18 (and is thrown), the other 10. */
    @Test
    void ramFirstHitHardest() {
        // The wolves stand 0.6 to each side of the path, 3 ahead, spawned 6 ticks into the ram.
        String out = jugg("key 1 down", "key 1 up", "tick 6", "spawn talvevik:gamma_wolf ~0.6 ~ ~3", "spawn talvevik:gamma_wolf ~-0.6 ~ ~3",
                "tick 30", "status");
        // Only the last status is searched, and the first two wolf lines are taken in the order
        // printed.
        var m = java.util.regex.Pattern.compile("gamma_wolf#\\d+ at [^\\n]* health ([\\d.]+)/70").matcher(out.substring(out.lastIndexOf("> status")));
        // Damage is 70 minus health; a missing wolf counts as 0 damage, which fails the assertion
        // because the smaller hit must be above 0.
        float a = m.find() ? 70 - Float.parseFloat(m.group(1)) : 0, b = m.find() ? 70 - Float.parseFloat(m.group(1)) : 0;
        // The 0.1 floor avoids division by zero; 18 and 10 give 1.8, and the 0.936 armour factor
        // scales both hits alike, so the ratio stays 1.8 within 1.4 to 2.2.
        float ratio = Math.max(a, b) / Math.max(0.1f, Math.min(a, b));
        assertTrue(Math.min(a, b) > 0 && ratio > 1.4f && ratio < 2.2f, out);
    }

    /** J7: the leap rises about 9 blocks; landing hurts a wolf near by 10 + 0.75 x drop (doubled, less armour), cracks a crater and cools 360. */
    @Test
    void crushingLeap() {
        String out = jugg("learn talvevik:juggernaut leap", "pick 1 leap", "key 1 down", "key 1 up", "tick 20", "status", "tick 15",
                "spawn talvevik:gamma_wolf ~ ~-3.4 ~1.5", "tick 10", "status");
        // Twenty ticks after the leap the player's height must be between 71 and 74.99.
        assertTrue(out.matches("(?s).*position [\\d.]+ 7[1-4]\\.\\d\\d .*"), out);
        // For a 9-block drop, (10 + 6.75) x 2 x 0.936 = 31.4 taken leaves 38.6, inside the
        // accepted 30.0 to 44.9.
        assertTrue(out.matches("(?s).*gamma_wolf#\\d+ at [^\\n]* health (3\\d|4[0-4])\\.\\d/70\\.0.*"), out);
        assertTrue(out.contains("Crushing Leap - ready, cd 315/360") && out.contains("grass_block} -> Block{block.minecraft.air}"), out);
    }

    /** J17: the third input of LLL, RRR and LRL lands 22, 25 and 27 on a fresh wolf; a pause over 12 ticks breaks the chain (jab 15). */
    @Test
    void comboFinishers() {
        String[][] combos = {{"attack", "attack", "attack"}, {"use", "use", "use"}, {"attack", "use", "attack"}};
        // These are 22, 25 and 27 times 0.936 taken from 70: 49.4, 46.6 and 44.7.
        String[] health = {"49.4", "46.6", "44.7"};
        for (int i = 0; i < 3; i++) {
            // The first two inputs are made before any wolf exists; the wolf appears one tick
            // before the third input, so only the finisher can hurt it, and "use stop" releases
            // the held use key after each input.
            String out = jugg(combos[i][0], "use stop", "tick 15", combos[i][1], "use stop", "tick 14",
                    "spawn talvevik:gamma_wolf ~ ~ ~2.5", "tick 1", combos[i][2], "use stop", "tick 20", "status");
            assertTrue(out.contains("health " + health[i] + "/70.0"), out);
        }
        // Here the third attack comes 31 ticks after the second, longer than any gap in the combo
        // runs, and only a jab lands: 15 x 0.936 taken leaves 56.0.
        String out = jugg("attack", "tick 15", "attack", "tick 30", "spawn talvevik:gamma_wolf ~ ~ ~2.5", "tick 1", "attack", "tick 20", "status");
        assertTrue(out.contains("health 56.0/70.0"), out);
    }

    /** J19: with mobGriefing off, or in adventure mode (no mayBuild), the clap breaks no ground. */
    @Test
    void terrainNeedsGriefingAndBuilding() {
        for (String rule : new String[]{"gamerule mobGriefing false", "mode adventure"}) {
            String out = jugg(rule, "pick 2 clap", "key 2 down", "key 2 up", "tick 25", "status");
            // The cooldown still starts, so the move runs; only the terrain change is withheld.
            assertTrue(out.contains("Crimson Clap - ready, cd 275/300") && out.contains("blocks changed: none"), out);
        }
    }
}

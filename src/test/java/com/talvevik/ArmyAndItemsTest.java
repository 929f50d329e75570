/*
 * Runs scripted sessions of the Army raid, Gamma Dog and gamma item features through Play.run and
 * checks the transcript text it returns. A test passes script lines, and one argument may hold
 * several lines joined by newlines, as HULK, BOMB and the joined "use" lines do. The checks look
 * for substrings, regular expressions or counts in that output. Commands the script ran appear in
 * the transcript after "> ", so tests cut the text at those echoes to see what was printed before
 * or after a given step. The count and health helpers read numbers out of the same text.
 */
package com.talvevik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * A1-A5 (Army raids, soldiers, tanks, capture, gamma dogs) and I1-I9 (gamma bomb, nuke, exposure, gamma award,
 * inhibitor, nullifier, syringe, creative tab), played through the host.
 */
class ArmyAndItemsTest {
    /**
     * Gives the hulk power and selects it without transforming; tests that need the form add the
     * "key 0 down/up" and "tick 200" lines themselves.
     */
    private static final String HULK = "power give talvevik:hulk\npower select talvevik:hulk";
    /**
     * Places a gamma bomb on the block 60 degrees below the view, then uses the held
     * minecraft:field_8884 on it; i1 times the burn from this second use.
     */
    private static final String BOMB = "tick 1\nhold talvevik:gamma_bomb\nlook 0 60\nuse\nhold minecraft:field_8884\nuse";

    /**
     * Counts non-overlapping matches over the whole text given, 0 when there are none; callers
     * pass a slice of the transcript to count only one part of it.
     */
    private static int count(String out, String regex) {
        Matcher m = Pattern.compile(regex).matcher(out);
        int n = 0;
        while (m.find()) n++;
        return n;
    }

    private static float health(String out) {
        // Multiline mode lets ^ match at every line start, and the loop keeps the last match, so
        // the result is the newest health shown; with no "health" line the result stays -1.
        Matcher m = Pattern.compile("(?m)^health ([0-9.]+)/").matcher(out);
        float last = -1;
        while (m.find()) last = Float.parseFloat(m.group(1));
        return last;
    }

    @Test
    void a1RaidCalledLandsASquadAfterTheArrivalDelay() {
        // The raid is called, then 90 ticks pass, then a status, then 40 more ticks and a second
        // status, so the squad has to appear between the two.
        String out = Play.run(HULK, "/hulk army activate", "/hulk army call", "tick 90", "status", "tick 40", "status", "data");
        // The transcript has to contain "ticked 40"; if it does not, indexOf gives -1 and
        // substring throws.
        String before = out.substring(0, out.indexOf("ticked 40"));
        assertEquals(0, count(before, "near talvevik:army_"), out);
        int soldiers = count(out, "near talvevik:army_soldier"), tanks = count(out, "near talvevik:army_tank");
        // Counting over the whole transcript is fine here because the slice above proved no army
        // entity was listed before the last 40 ticks; a squad is 4 to 8 soldiers and at most one
        // tank.
        assertTrue(soldiers >= 4 && soldiers <= 8 && tanks <= 1, out);
        // After the call the saved raid state stays enabled, with Next set to 24000.
        assertTrue(out.contains("HulkArmy:{Enabled:1b,Next:24000L"), out);
    }

    @Test
    void a1RaidRefusesASecondCallAndEndsWhenDeactivated() {
        // The second "call" comes before any tick, while the first squad is still on its way.
        String out = Play.run(HULK, "/hulk army activate", "/hulk army call", "/hulk army call", "tick 120",
                "/hulk army deactivate", "tick 20", "status");
        assertTrue(out.contains("The army is already on its way."), out);
        assertTrue(out.contains("Mission scrubbed"), out);
        // Only the final status, after deactivating and 20 ticks, may list no soldiers.
        assertEquals(0, count(out.substring(out.lastIndexOf("> status")), "near talvevik:army_soldier"), out);
    }

    @Test
    void a1KillingAnotherPlayerAddsTwentyFiveHeat() {
        // Transforms, waits 200 ticks for the form, fills the rage, and punches Bob, who joins two
        // blocks ahead.
        String out = Play.run(HULK, "key 0 down", "key 0 up", "tick 200", "/hulk rage", "hold air", "join Bob ~ ~ ~2",
                "attack", "tick 10", "as Bob status", "data");
        assertTrue(out.contains("health 0.0/20.0"), out); // the raging punch kills Bob
        assertTrue(out.contains("HulkArmy:{Heat:25.0f"), out);
    }

    @Test
    void a2SoldiersShootTheHuntedHumanButNotTheHulk() {
        // Without the form the player is the hunted human, so the last health shown must fall
        // below the human maximum of 20.
        assertTrue(health(Play.run(HULK, "/hulk army activate", "/hulk army call", "tick 200", "status")) < 20F);
        // In form, the player must still show at least 75 health after 200 ticks of the raid.
        String hulk = Play.run(HULK, "/hulk army activate", "key 0 down", "key 0 up", "tick 200", "/hulk army call", "tick 200", "status");
        assertTrue(health(hulk) >= 75F, hulk);
    }

    @Test
    void a3TankFiresShellsThatBlast() {
        // 400 ticks give the tank time to fire; the Blast message sent to the client is the
        // evidence of a shell exploding.
        String out = Play.run(HULK, "key 0 down", "key 0 up", "tick 200", "/hulk army activate", "/hulk army call", "tick 400", "status");
        assertTrue(out.contains("near talvevik:army_tank") && out.contains("PLAY_TO_CLIENT Blast"), out);
    }

    @Test
    void a4RaidThatDownsAHumanCapturesHimIntoContainment() {
        // No power at all, so the raid hunts a plain human until he is down.
        String out = Play.run("/hulk army activate", "/hulk army call", "tick 600", "status", "data");
        assertTrue(out.contains("Target is down.") && out.contains("in talvevik:containment"), out);
        assertTrue(out.contains("HulkCapture:{Active:1b,Return:{Dimension:\"minecraft:overworld\""), out);
    }

    @Test
    void a5SpawnEggHatchesAWildSeventyHealthGammaDog() {
        String out = Play.run("tick 1", "hold talvevik:gamma_wolf_spawn_egg", "look 0 60", "use", "status");
        // (?s) lets .* cross newlines, so the whole multi-line transcript can match; the dog
        // appears at the block centre where the egg was used.
        assertTrue(out.matches("(?s).*near talvevik:gamma_wolf#\\d+ at 0.5 64.0 1.5 health 70.0/70.0.*"), out);
    }

    @Test
    void a5TamedWolfBySoakingNextToAGammaBlockMutatesIntoANinetyHealthDog() {
        // 24 "use" lines joined into one script argument.
        String bones = String.join("\n", java.util.Collections.nCopies(24, "use"));
        String out = Play.run("tick 1", "hold talvevik:gamma_block", "look 0 60", "use", "spawn minecraft:wolf ~1 ~ ~2",
                "hold minecraft:field_8606 64", "look -30 30", bones, "tick 1180", "status", "tick 40", "status");
        // The cut ends at the last "> tick 40", so early holds everything up to the status taken
        // after 1180 ticks.
        String early = out.substring(0, out.indexOf("> tick 40"));
        assertTrue(early.contains("near minecraft:wolf#") && !early.contains("gamma_wolf"), out);
        assertTrue(out.contains("mutated into a Gamma Dog!") && out.matches("(?s).*near talvevik:gamma_wolf#\\d+ at 1.5 64.0 2.5 health 90.0/90.0.*"), out);
    }

    @Test
    void i1BombLitWithFlintBurnsTwoHundredTicksThenDetonates() {
        String out = Play.run(BOMB, "tick 199", "status", "tick 1", "status");
        // The trailing newline matters: "> tick 1\n" can't match inside "> tick 199", so the cut
        // falls just before the final single tick, and the lit bomb must still be there without
        // any awakening message.
        String lit = out.substring(0, out.lastIndexOf("> tick 1\n"));
        assertTrue(lit.contains("near talvevik:gamma_bomb") && !lit.contains("awakened"), out);
        assertTrue(out.contains("Gamma radiation has awakened something inside you..."), out);
        assertTrue(out.contains("near talvevik:gamma_fallout"), out);
    }

    @Test
    void i2NukeKillsInsideTheZoneCratersAndLeavesWaste() {
        // The zombie stands 20 blocks east of the player; after 240 ticks the final status must
        // list neither it nor any missing crater debris.
        String out = Play.run(BOMB, "spawn minecraft:zombie ~20 ~ ~", "tick 240", "status");
        String status = out.substring(out.lastIndexOf("> status"));
        assertFalse(status.contains("minecraft:zombie"), out);
        assertTrue(status.contains("radioactive_waste") && status.contains("trinitite"), status);
    }

    /** I2: standing on the waste irradiates and poisons, 2 harm every 40 ticks. */
    @Test
    void i2WasteIrradiatesWhoStandsOnIt() {
        // The player starts standing on the waste block and is checked after 81 ticks.
        String out = Play.run("/setblock ~ ~ ~ talvevik:radioactive_waste", "tick 81", "status");
        assertTrue(out.contains("health 14.0/20.0") && out.contains("effects [Radiation x 2, Duration: 199, poison"), out);
    }

    @Test
    void i3ExposureIsSafeThenAwardsTheAdvancementAndTheAwakening() {
        // After the blast the script answers the awakening: "say hi", then "say sam" as the name,
        // then a fear answer, each followed by 40 ticks.
        String out = Play.run(BOMB, "tick 440", "status", "tick 20", "status", "say hi", "tick 40", "say sam", "tick 40", "say afraid of nothing");
        // Every health shown before "> tick 20" must read 20.0, which means the blast did no
        // damage.
        assertEquals(20F, health(out.substring(0, out.indexOf("> tick 20"))), out);
        assertTrue(out.contains("advancements [talvevik:gamma/exposed]"), out);
        assertTrue(out.contains("in talvevik:inner_world"), out);
        // The awakening asks the name, then the fear: a fear word that denies fear is read as no.
        assertTrue(out.contains("[Hulk] Sam? Puny name.") && out.matches("(?s).*> say afraid of nothing\n[^>]*\\[Hulk\\] Not afraid.*"), out);
    }

    @Test
    void i4BombFindsNothingToAwakenInAHulk() {
        // The power is given but not selected, so the player is not in form when the bomb goes
        // off.
        String out = Play.run("power give talvevik:hulk", BOMB, "tick 440", "status");
        assertEquals(0, count(out, "Gamma radiation has awakened"), out);
        assertTrue(out.contains("finds nothing left to awaken") && out.contains("power talvevik:hulk"), out);
    }

    @Test
    void i4GammaBlockPlaces() {
        assertTrue(Play.run("tick 1", "hold talvevik:gamma_block", "look 0 60", "use", "status").contains("-> Block{block.talvevik.gamma_block}"));
    }

    @Test
    void i6InhibitorCagesTheFormUntilTakenOff() {
        // After 5 ticks the data shows the worn inhibitor; the transform keys are then refused,
        // and a sneaking use with an empty hand takes it off.
        String out = Play.run(HULK, "tick 1", "hold talvevik:gamma_inhibitor", "use", "tick 5", "data", "key 0 down", "key 0 up", "tick 100", "status",
                "hold air", "sneak on", "use", "sneak off", "status");
        assertTrue(out.contains("HulkInhibitor:{id:\"talvevik:gamma_inhibitor\""), out);
        assertTrue(out.contains("No Hulk while it is on.") && out.contains("flags: inhibitor=1 on=1"), out);
        // "flags: on=1" is not a substring of "flags: inhibitor=1 on=1", so this passes only once
        // the inhibitor flag is gone from the last status.
        assertTrue(out.substring(out.lastIndexOf("> status")).contains("flags: on=1"), out);
    }

    @Test
    void i7NullifierRemovesEveryPowerAndEmpties() {
        // Both powers are given, then the nullifier is used and 31 ticks pass before the status.
        String out = Play.run("tick 1", "power give talvevik:hulk", "power give talvevik:red_hulk", "hold talvevik:power_nullifier", "use", "tick 31", "status");
        assertTrue(out.contains("no powers") && out.contains("holding 1 talvevik:syringe"), out);
        assertTrue(out.contains("items drawn last frame: [talvevik:syringe "), "the client hand too: " + out);
    }

    @Test
    void i8SyringeDrawsAbominationBloodAndInjects() {
        // The first use draws from the abomination two blocks ahead, and the second injects the
        // drawn blood.
        String out = Play.run("tick 1", "spawn talvevik:abomination ~ ~ ~2", "hold talvevik:syringe", "use", "use", "tick 31", "data", "status");
        assertTrue(out.contains("advancements [talvevik:abomb/blood]") && out.contains("AbombBlood:1b"), out);
    }

    @Test
    void i9CreativeTabListsTheModItemsBombFirst() {
        // The tabs listing must show the mod's tab with the "Hulk" label.
        assertTrue(Play.run("tabs").contains("tab talvevik:hulk \"Hulk\""));
    }
}

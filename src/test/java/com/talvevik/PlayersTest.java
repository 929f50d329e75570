/*
 * Tests for two-player and session cases, built as host scripts where "join" adds a player, "as
 * NAME" runs a line as that player, and "relog" logs out and back in, optionally with given save
 * data. Results are read from the transcript, often only the part after the last echo of a line,
 * which after returns so that earlier statuses don't satisfy a check.
 */
package com.talvevik;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Jobs that need a second player (X10, AB18, B11, C7, M4, M5, M7), logging out and in (P3, P21, R22, A4),
 * sprinting (H20), armour (X11) and digging time (H22), played through the host's join, as, relog, sprint,
 * wear and attack lines.
 */
class PlayersTest {
    /** The lines that make the local player and then NAME (who joined) transformed Hulks. */
    private static List<String> twoHulks(String name, String at) {
        // The local player transforms first, then the second player joins at the given offset and
        // does the same through "as" lines.
        List<String> all = new ArrayList<>(List.of("power give talvevik:hulk", "power select talvevik:hulk", "key 0 down", "key 0 up",
                "join " + name + " " + at, "as " + name + " power give talvevik:hulk", "as " + name + " power select talvevik:hulk",
                "as " + name + " key 0 down", "as " + name + " key 0 up"));
        return all;
    }

    /**
     * Copies the setup list before appending, so the caller's list is never changed.
     */
    private static String play(List<String> first, String... lines) {
        List<String> all = new ArrayList<>(first);
        all.addAll(List.of(lines));
        return Play.run(all.toArray(String[]::new));
    }

    /** The text after the last line equal to "> LINE". */
    private static String after(String out, String line) {
        // Matching the trailing newline makes the echo exact, so after(out, "tick 2") never stops
        // at "> tick 22"; the assertion reports the whole transcript when the line is missing.
        int i = out.lastIndexOf("> " + line + "\n");
        assertTrue(i >= 0, line + " in\n" + out);
        return out.substring(i);
    }

    /**
     * The second player faces back toward the Hulk, and after 170 ticks both forms are grown; that
     * player presses key 1 for one tick, and the local attack two ticks later meets the swing.
     */
    @Test
    void x10ATitanHittingASwingingTitanClashesBothApartWithARing() {
        // Bruce swings a super punch at the Hulk; the Hulk's punch meets it.
        String out = play(twoHulks("Bruce", "~ ~ ~3"), "as Bruce look 180 0", "tick 170", "spawn minecraft:creeper ~3 ~ ~1.5",
                "as Bruce key 1 down", "tick 1", "as Bruce key 1 up", "tick 2", "attack", "tick 20", "status");
        String end = after(out, "status");
        assertTrue(end.contains("PLAY_TO_CLIENT Clash"), out);
        assertTrue(out.contains("(to Bruce) [Hulk]"), out); // the clash commentary reaches both
        // The local Hulk must end at least one block on the negative z side.
        assertTrue(end.matches("(?s).*position 0\\.50 64\\.\\d+ -[1-9].*"), end); // the Hulk is flung back
        // The creeper must be left between 10.0 and 19.9 health.
        assertTrue(end.matches("(?s).*creeper#\\d+ at \\S+ \\S+ \\S+ health 1\\d\\.\\d/20\\.0.*"), end); // the ring
    }

    @Test
    void ab18AHulkGrabsTheRollingABombOverheadAndHurlsHimIntoABlast() {
        // The local A-Bomb rolls with use; 22 ticks later the Hulk player grabs him, and later the
        // Hulk looks straight up and uses again to hurl him; the wolf is slowed so it stays where
        // he lands.
        String out = Play.run("power give talvevik:abomb", "power select talvevik:abomb", "key 0 down", "key 0 up",
                "join Bruce ~ ~ ~3", "as Bruce power give talvevik:hulk", "as Bruce power select talvevik:hulk",
                "as Bruce key 0 down", "as Bruce key 0 up", "as Bruce look 180 15", "tick 170", "as Bruce hold air",
                "hold minecraft:air", "use", "tick 22", "as Bruce use", "tick 2", "status",
                "spawn talvevik:gamma_wolf 0.5 64 -20",
                "/effect give @e[type=talvevik:gamma_wolf] minecraft:slowness 100 10", "as Bruce look 180 -90", "as Bruce use", "tick 60", "status");
        // The grab shows as a cancelled use aimed at a player.
        assertTrue(out.matches("(?s).*> as Bruce use\nuse on minecraft:player#\\d+: cancelled.*"), out); // the grab
        assertTrue(after(out, "tick 2").contains("position 0.50 67.25 3.50"), out); // overhead on Bruce (on the Hulk's 3.20 box)
        String landed = after(out, "tick 60");
        // A two-digit negative z means he landed at least ten blocks away.
        assertTrue(landed.matches("(?s).*position 0\\.50 64\\.00 -\\d\\d\\.\\d\\d .*"), landed); // hurled far along his heading
        // Health between 40.0 and 59.9.
        assertTrue(landed.matches("(?s).*gamma_wolf#\\d+ at .* health [45][0-9]\\.\\d/70\\.0.*"), landed); // the 16 blast (with the A-Bomb's momentum)
    }

    @Test
    void b11PounceTacklesAPlayerItCannotRide() {
        String out = Play.run("power give talvevik:abomination", "power select talvevik:abomination", "learn talvevik:abomination pounce",
                "key 0 down", "key 0 up", "tick 90", "join Rick ~ ~ ~5", "pick 2 pounce", "key 2 down", "key 2 up", "tick 40",
                "as Rick status");
        String rick = after(out, "as Rick status");
        // The pounce deals 22 to a 20-health player, leaving 0, and applies a stun.
        assertTrue(rick.contains("health 0.0/20.0") && rick.contains("Stun"), rick); // 22 and a stun, not a ride
    }

    @Test
    void c7EmpDampensAndShocksAnotherPlayer() {
        String out = Play.run("power give talvevik:amadeus_cho", "power select talvevik:amadeus_cho", "learn talvevik:amadeus_cho emp_pulse",
                "pick 1 emp_pulse", "join Rick ~3 ~ ~", "key 1 down", "key 1 up", "tick 18", "as Rick status");
        String rick = after(out, "as Rick status");
        // Eighteen ticks after the pulse the joined player has lost 2 health and carries a
        // Dampened effect whose duration starts with 7.
        assertTrue(rick.contains("health 18.0/20.0") && rick.contains("effects [Dampened, Duration: 7"), rick);
    }

    @Test
    void m4TheHulkMeetsAPoweredPlayerOnceAndRemembersIt() {
        // The Hulk is selected but never transformed here; 600 ticks give the meeting time to
        // happen.
        String out = Play.run("power give talvevik:hulk", "power select talvevik:hulk", "join Ross ~ ~ ~5",
                "as Ross power give talvevik:red_hulk", "as Ross power select talvevik:red_hulk", "tick 600", "data");
        assertTrue(out.matches("(?s).*\\[chat] \\[Hulk] [^\n]*Ross.*"), out);
        // One meeting is recorded under the lowercase name with a count of 1.
        assertTrue(out.contains("Meets:{ross:1,ross@:"), out);
    }

    @Test
    void m5AGoldenAppleFromAnotherPlayerMakesAFriendAtSixPoints() {
        String out = Play.run("power give talvevik:hulk", "power select talvevik:hulk", "key 0 down", "key 0 up",
                "join Betty ~ ~ ~3", "as Betty look 180 10", "tick 170", "as Betty hold minecraft:field_8367", "as Betty use", "tick 5");
        // The other player uses a held item on the transformed Hulk, and the Hulk's friendship
        // line goes to that player.
        assertTrue(out.contains("(to Betty) [Hulk] Hulk likes you, Betty. You Hulk's friend now."), out);
        assertTrue(out.matches("(?s).*use on minecraft:player#\\d+: cancelled.*"), out); // the gift, not a vanilla use
    }

    @Test
    void m7TheHulkAndAJuggernautTradeLinesBothHear() {
        String out = Play.run("power give talvevik:hulk", "power select talvevik:hulk", "key 0 down", "key 0 up",
                "join Cain ~ ~ ~5", "as Cain power give talvevik:juggernaut", "as Cain power select talvevik:juggernaut", "tick 400");
        assertTrue(out.contains("(to Cain) [Juggernaut] "), out);
        // The Hulk's line reaches the joined player before the Juggernaut's.
        assertTrue(out.indexOf("(to Cain) [Hulk] ") < out.indexOf("(to Cain) [Juggernaut] "), out);
    }

    @Test
    void p3p21ALegacySaveIsImportedAtLoginOnce() {
        // The first relog loads a save with an import section; the second relog loads no data, so
        // the last data dump shows what was kept.
        String out = Play.run("relog {\"Palladium\":{\"Properties\":{\"superpowers\":[\"talvevik:hulk\",\"other:thing\"]},"
                + "\"Powers\":{\"talvevik:hulk\":{\"skill_ground_rip\":{\"bought\":true},\"skill_world_breaker\":{\"bought\":false}}},"
                + "\"Accessories\":{\"talvevik:hulk_skin\":[\"talvevik:red_hulk\"]}}}", "status", "data", "relog", "data");
        // The skin entry shows up as style=2 on the imported power.
        assertTrue(out.contains("power talvevik:hulk flags: style=2"), out);
        String data = after(out, "data");
        // Only the skill marked bought is carried over, and HulkLegacyDone records that the import
        // has run.
        assertTrue(data.contains("Bought:\"ground_rip\"") && data.contains("HulkLegacyDone:1b"), data);
        assertFalse(data.contains("world_breaker"), data);
    }

    @Test
    void r22LogoutEndsTheRedHulksMovesAndTakesBackFlight() {
        // Key 1 is held through a relog and released afterwards; after that, a relog with a flight
        // flag and RedHulkFly set is followed by a plain relog.
        String out = Play.run("power give talvevik:red_hulk", "power select talvevik:red_hulk", "key 0 down", "key 0 up", "tick 130",
                "spawn creeper ~ ~ ~3", "key 1 down", "tick 20", "relog", "key 1 up", "tick 10", "status",
                "relog {\"abilities\":{\"mayfly\":true},\"ForgeData\":{\"RedHulkFly\":true}}", "data", "relog", "data");
        // The creeper at full health shows that the held move ended at logout.
        assertTrue(after(out, "status").matches("(?s).*creeper#\\d+ at \\S+ \\S+ \\S+ health 20\\.0/20\\.0.*"), out); // no punch lands
        assertTrue(out.contains("data {RedHulkFly:1b"), out);
        // The last data, after the plain relog, no longer holds RedHulkFly.
        assertFalse(after(out, "data").contains("RedHulkFly"), out);
    }

    @Test
    void a4ACaptureGoesOnAfterLoggingBackIn() {
        // The army is called and given 600 ticks; the power is given but not selected before the
        // relog, and 100 ticks later the capture must still hold.
        String out = Play.run("/hulk army activate", "/hulk army call", "tick 600", "power give talvevik:hulk", "relog", "tick 100", "status", "data");
        String end = after(out, "status");
        assertTrue(end.contains("in talvevik:containment") && end.contains("near talvevik:containment_seat"), end);
        assertTrue(end.contains("HulkCapture:{Active:1b"), end);
    }

    @Test
    void h20TheHulkSprintsAtTwoPointTwoTimesTheSprint() {
        String out = play(List.of("power give talvevik:hulk", "power select talvevik:hulk", "sprint on", "tick 1", "speed", "sprint off",
                "key 0 down", "key 0 up", "tick 170", "sprint on", "tick 1", "speed", "sprint off", "tick 1", "speed"));
        // Splitting on the echo puts the three speed prints in s[1], s[2] and s[3].
        String[] s = out.split("> speed\n");
        assertTrue(s[1].matches("(?s)speed minecraft:player#\\d+ 0\\.1300/0\\.1000\n.*"), s[1]); // a human's sprint
        // Printed as current/base: 0.1 x 1.3 = 0.13 for a sprint, and 0.13 x 2.2 = 0.286 for the
        // Hulk's.
        assertTrue(s[2].matches("(?s)speed minecraft:player#\\d+ 0\\.2860/0\\.1000\n.*"), s[2]); // ×2.2 on top
        assertTrue(s[3].matches("(?s)speed minecraft:player#\\d+ 0\\.1000/0\\.1000\n.*"), s[3]);
    }

    @Test
    void x11TheBigFormShedsItsArmour() {
        // Armour put on the grown Hulk comes off at the next player tick.
        String out = Play.run("power give talvevik:hulk", "power select talvevik:hulk", "key 0 down", "key 0 up", "tick 170",
                "wear head talvevik:gamma_shard", "wear feet talvevik:trinitite", "status", "tick 1", "status");
        assertTrue(out.contains("wearing [talvevik:gamma_shard, talvevik:trinitite]"), out);
        // The "[bar]" message is shown to the player when the armour is shed.
        assertTrue(out.contains("[bar] Armor doesn't fit this body."), out);
        assertFalse(after(out, "status").contains("wearing"), out);
    }

    @Test
    void h22ABareHandedHulkDigsAtToolSpeed() {
        // An unpowered player digs the block below for 17 ticks and then one more: 0.6 x 30 / 1 =
        // 18 ticks, so the first status shows no change and the second shows the grass gone.
        String human = Play.run("tick 5", "look 0 40", "attack", "tick 17", "status", "tick 1", "status");
        assertTrue(human.contains("hardness 0.6, speed 1 -> 1, 18 ticks"), human);
        assertTrue(human.split("> status")[1].contains("blocks changed: none"), human);
        assertTrue(after(human, "status").contains("grass_block} -> Block{block.minecraft.air}=1"), human);
        String hulk = Play.run("power give talvevik:hulk", "power select talvevik:hulk", "key 0 down", "key 0 up", "tick 170",
                "look 0 40", "hold minecraft:air", "attack");
        // At speed 8, 0.6 x 30 / 8 = 2.25, rounded up to 3 ticks.
        assertTrue(hulk.contains("hardness 0.6, speed 1 -> 8, 3 ticks"), hulk); // a shovel's speed by hand
    }
}

/*
 * Plays client-side scenarios through Play.run and reads the status blocks of the transcript: box
 * and eye lines, the camera line, items drawn last frame, outlines and block-entity renderers. The
 * play helper joins and re-splits its arguments so the multi-line prefixes HULK, JUGG and ABSORB
 * become separate script lines, and it fails on any error line. The boxes and camera helpers pull
 * out the ordered box lines and the final camera line, and the tests compare them as exact
 * formatted numbers.
 */
package com.talvevik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * The host's client side: every mixin applied (form boxes and eyes, wall travel), the camera-angles
 * event, the client level's own entities, leap steering, held items, riding, block entities, hurt flashes.
 */
class ClientSideTest {
    private static final String HULK = "power give talvevik:hulk\npower select talvevik:hulk";
    /**
     * Gives, selects and learns the avatar, then waits 2 ticks before any test step.
     */
    private static final String JUGG = "power give talvevik:juggernaut\npower select talvevik:juggernaut\nlearn talvevik:juggernaut avatar\ntick 2";
    /**
     * Learns titan and formless, presses key 0 while holding the gamma block between two 31-tick
     * waits, and ends with an empty hand; tests then choose a shape with "pick 3".
     */
    private static final String ABSORB = "power give talvevik:absorbing_man\npower select talvevik:absorbing_man\nlearn talvevik:absorbing_man titan\n"
            + "learn talvevik:absorbing_man formless\ntick 31\nhold talvevik:gamma_block\nkey 0 down\nkey 0 up\ntick 31\nhold air";

    private static String play(String... lines) {
        // Joining then splitting turns every embedded newline in the prefixes into its own
        // argument.
        String out = Play.run(String.join("\n", lines).split("\n"));
        // Any line after the first that starts with "! " fails the run; a first line is not caught
        // because no newline precedes it.
        assertFalse(out.contains("\n! "), out);
        return out;
    }

    /** The status box lines in order: "W x H eyes E". */
    private static List<String> boxes(String out) {
        List<String> all = new ArrayList<>();
        // The leading newline anchors each match at a line start, and the group keeps "W x H eyes
        // E" with each value as one token.
        Matcher m = Pattern.compile("\nbox (\\S+ x \\S+ eyes \\S+)").matcher(out);
        while (m.find()) all.add(m.group(1));
        return all;
    }

    // --- the form boxes, eyes and wall travel ------------------------------------------------

    @Test
    void p22h20HulkFormBoxAndEyesTheCameraFollows() { // P22, H20
        String out = play(HULK, "key 0 down", "key 0 up", "tick 170", "status");
        // The default box is 0.60 x 1.80 with eyes at 1.62 (0.9 of the height); the form keeps
        // that ratio, 0.9 x 3.20 = 2.88.
        assertEquals("1.05 x 3.20 eyes 2.88", boxes(out).get(0), out);
        // 64 + 2.88 = 66.88, the camera sitting at the grown eye height.
        assertTrue(out.contains("camera at 0.50 66.88 0.50"), out); // first person, at the grown eyes
    }

    @Test
    void h16WorldBreakerScalesTheBox18() { // H16
        String out = play(HULK, "learn talvevik:hulk world_breaker", "key 0 down", "key 0 up", "tick 170", "/hulk rage",
                "key 4 down", "key 4 up", "tick 40", "status");
        // Every value is the plain form times 1.8: 1.05 to 1.89, 3.20 to 5.76, 2.88 to 5.18.
        assertEquals("1.89 x 5.76 eyes 5.18", boxes(out).get(0), out);
    }

    @Test
    void p18j18j16JuggernautBoxAndAvatar() { // P18, J18, J16
        String out = play(JUGG, "status", "key 4 down", "key 4 up", "tick 40", "status");
        // The avatar scales width and height by 1.25 (1.20 to 1.50, 3.42 to 4.28) while the eyes
        // stay at 2.84.
        assertEquals(List.of("1.20 x 3.42 eyes 2.84", "1.50 x 4.28 eyes 2.84"), boxes(out), out);
    }

    @Test
    void x13LeavingAFormRefreshesTheBox() { // X13
        String out = play(JUGG, "power remove talvevik:juggernaut", "tick 1", "status");
        // One tick after the power is removed, the box is back to the default player size.
        assertEquals("0.60 x 1.80 eyes 1.62", boxes(out).get(0), out);
    }

    @Test
    void w14UrWendigoTowers() { // W14
        List<String> lines = new ArrayList<>(List.of("power give talvevik:wendigo", "power select talvevik:wendigo",
                "learn talvevik:wendigo ur_wendigo", "tick 2", "key 0 down", "key 0 up", "tick 100", "status"));
        // Eleven rounds of spawning a zombie 2.5 ahead, looking 40 degrees down, attacking and
        // waiting 13 ticks come before the key 4 press.
        for (int i = 0; i < 11; i++) lines.addAll(List.of("spawn minecraft:zombie ~ ~ ~2.5", "look 0 40", "attack", "tick 13"));
        lines.addAll(List.of("key 4 down", "key 4 up", "tick 40", "status"));
        String out = play(lines.toArray(String[]::new));
        // The second box is about 1.4 times the first in every value (1.25 to 1.74, 3.40 to 4.75,
        // 3.00 to 4.19).
        assertEquals(List.of("1.25 x 3.40 eyes 3.00", "1.74 x 4.75 eyes 4.19"), boxes(out), out);
    }

    @Test
    void c34NaniteOverdriveGrowsTheBox116() { // C34
        String out = play("power give talvevik:amadeus_cho", "power select talvevik:amadeus_cho", "learn talvevik:amadeus_cho nanite_overdrive",
                "key 0 down", "key 0 up", "tick 130", "status", "key 3 down", "key 3 up", "tick 40", "status");
        // Overdrive scales everything by 1.16: 1.05 to 1.22, 3.20 to 3.71, 2.88 to 3.34.
        assertEquals(List.of("1.05 x 3.20 eyes 2.88", "1.22 x 3.71 eyes 3.34"), boxes(out), out);
        // 64 + 3.34 = 67.34, the camera at the overdriven eye height.
        assertTrue(out.contains("camera at 0.50 67.34 0.50"), out); // the client box grows with the server's
    }

    @Test
    void s12s13s15AbsorbingManGiantGasAndTitan() { // S12, S13, S15
        // Colossus is 2.5 times the default box (0.6, 1.8, 1.62 to 1.50, 4.50, 4.05), formless
        // shrinks to 0.72 square, and titan is 4 times (2.40, 7.20, 6.48).
        assertEquals("1.50 x 4.50 eyes 4.05", boxes(play(ABSORB, "pick 3 colossus", "key 3 down", "key 3 up", "tick 41", "status")).get(0));
        assertEquals("0.72 x 0.72 eyes 0.44", boxes(play(ABSORB, "pick 3 formless", "key 3 down", "key 3 up", "tick 10", "sneak on",
                "key 0 down", "key 0 up", "tick 31", "sneak off", "key 0 down", "key 0 up", "tick 31", "key 3 down", "key 3 up", "tick 20",
                "status")).get(0));
        assertEquals("2.40 x 7.20 eyes 6.48", boxes(play(ABSORB, "pick 3 titan", "key 3 down", "key 3 up", "tick 61", "status")).get(0));
    }

    @Test
    void p25WallTravelHoldsAndPressesIntoTheWall() { // P25
        // Stone is used from several heights and positions to build a wall ahead. The player then
        // returns to 0.5 64 0.5, takes the form, and walks and jumps forward into the wall.
        String out = play("hold minecraft:stone 64", "look 0 39", "use", "use stop", "look 0 22", "use", "use stop", "tp 0.5 67 0.5",
                "look 0 53", "use", "use stop", "tp 0.5 68 0.5", "use", "use stop", "tp 0.5 64 0.5", "hold air", HULK, "key 0 down",
                "key 0 up", "tick 170", "look 0 0", "forward on", "jump on", "tick 14", "status", "tick 20", "status");
        // Only position lines reporting "in air" match; the first comes after 14 ticks, the second
        // after 20 more.
        Matcher m = Pattern.compile("position 0\\.50 (\\S+) (\\S+) yaw \\S+ pitch \\S+ in \\S+ in air").matcher(out);
        assertTrue(m.find(), out);
        String y = m.group(1);
        double z = Double.parseDouble(m.group(2));
        assertTrue(m.find(), out);
        // Y is compared as the exact printed string, so even a 0.01 drop fails.
        assertEquals(y, m.group(1), out); // no gravity on the wall
        assertTrue(Double.parseDouble(m.group(2)) > z, out); // the grip's travel presses in
    }

    // --- the camera-angles event ---------------------------------------------------------------

    /** The camera line of the last status. */
    private static String camera(String out) {
        // The +1 skips the newline. With no camera line, lastIndexOf gives -1 and the slice starts
        // at 0, so the transcript's first line is returned instead.
        return out.substring(out.lastIndexOf("\ncamera at ") + 1).lines().findFirst().orElse("");
    }

    @Test
    void p12AGiantAbsorbingManPullsTheThirdPersonCameraBack() { // P12
        String out = play("camera behind", ABSORB, "pick 3 colossus", "key 3 down", "key 3 up", "tick 41", "status");
        assertTrue(camera(out).endsWith("distance 8.50"), out); // 4 x (1 + 1.5 x 0.75) at scale 2.5
    }

    @Test
    void p16v4TheInnerMirrorSceneFlysTheCamera() { // P16, V4
        // The chat lines are spaced by waits inside the inner scene, and the expected camera line
        // is exact down to roll and distance.
        String out = play(HULK, "tick 20", "/hulk inner", "tick 60", "say hello", "tick 40", "say you are a monster", "tick 60", "status");
        assertEquals("camera at 1024.50 67.70 -1.58 yaw 180.0 pitch -7.0 roll -1.8 distance 0.00", camera(out), out);
    }

    @Test
    void p23TheRegenerationViewLooksDownFromAbove() { // P23
        // Teleporting to y -300 and waiting 300 ticks triggers the regeneration view, which must
        // look straight down at pitch 90.
        String out = play("camera behind", HULK, "key 0 down", "key 0 up", "tick 170", "tp 0 -300 0", "tick 300", "status");
        assertTrue(camera(out).contains(" yaw 180.0 pitch 90.0 "), out);
    }

    @Test
    void v7TheOriginCinematicTakesTheCamera() { // V7
        // The same bomb script as elsewhere, run from behind the player; 240 ticks runs past the
        // 200-tick fuse.
        String out = play("camera behind", "tick 1", "hold talvevik:gamma_bomb", "look 0 60", "use", "hold minecraft:field_8884", "use",
                "tick 240", "status");
        assertEquals("camera at -2.96 49.57 -6.07 yaw -125.0 pitch 6.1 roll -0.0 distance 4.00", camera(out), out);
    }

    @Test
    void v9TheGemRitualCircleTheCameraRoundIt() {
        String out = play("camera behind", "hold talvevik:gem_of_cyttorak", "use", "tick 20", "status");
        assertEquals("camera at -2.24 65.20 4.30 yaw -138.1 pitch -1.4 roll 0.0 distance 4.00", camera(out), out);
    }

    // --- held items, riding, hurts ---------------------------------------------------

    @Test
    void p17TheJuggernautsHandPlacesTheHeldItem() { // P17
        String out = play("camera behind", "hold minecraft:stone", "tick 1", "status", JUGG, "status");
        // s[0] is the text before the first status, s[1] the first status with the plain arm, and
        // s[2] the status after JUGG.
        String[] s = out.split("> status");
        assertTrue(s[1].contains("items drawn last frame: [minecraft:stone field_4320 at 0.38 -0.87 -4.13]"), out); // the vanilla arm
        assertTrue(s[2].contains("items drawn last frame: [minecraft:stone field_4320 at 0.58 -2.77 -4.35]"), out); // JuggernautRender.hand
    }

    @Test
    void v5TheSyringeMovesTheFirstPersonHand() { // V5
        String out = play(HULK, "hold talvevik:power_nullifier", "tick 1", "status", "use", "tick 5", "status");
        String[] s = out.split("> status");
        assertTrue(s[1].contains("[talvevik:power_nullifier field_4322 at 0.56 -0.52 -0.72]"), out); // resting
        assertTrue(s[2].contains("[talvevik:power_nullifier field_4322 at 0.52 -0.15 -0.65]"), out); // SyringeClient, 5 ticks in
    }

    @Test
    void v7r23TheChamberCinematicRunsForTheSeatedPlayer() { // V7, R23
        // The chamber is placed at the block 60 degrees down; using it with an empty hand at 20
        // degrees seats the player before 60 ticks pass.
        String out = play("camera behind", "hold talvevik:gamma_chamber", "look 0 60", "use", "hold air", "look 0 20", "use", "tick 60", "status");
        assertTrue(out.contains("camera at -1.81 65.28 -2.24 yaw -31.7 pitch -0.3 roll 0.0 distance 4.00"), out);
        assertTrue(out.contains("drawn since last status by ChamberCinematic "), out);
    }

    @Test
    void v15AHurtReachesTheClient() { // V15
        // One status right after the strike and one a tick later show the client's hurt time
        // counting from 10 to 9.
        String out = play("spawn lightning_bolt ~ ~ ~", "tick 1", "status", "tick 1", "status");
        String[] s = out.split("> status");
        assertTrue(s[1].contains("client hurt time 10/10"), out);
        assertTrue(s[2].contains("client hurt time 9/10"), out); // the client counts it down
    }

    // --- block entities ------------------------------------------------------------------------

    @Test
    void v4TheLairTrophyPlaqueIsDrawn() { // V4 lair
        // The trophy is placed 60 degrees down, then the view lifts to 30 degrees and waits 2
        // ticks so the renderer has drawn it.
        String out = play("hold talvevik:hulk_trophy", "look 0 60", "use", "look 0 30", "tick 2", "status");
        assertTrue(out.contains("block entities {Trophy by LairClient$Renderer=1}"), out);
    }

    // --- leap steering ---------------------------------------------------------------------------

    @Test
    void p20v2TheLeapTurnsTowardTheViewAndKeepsItsSpeed() { // P20, V2
        // Key 0 is held for 30 ticks while looking 30 degrees up, then released; after 3 ticks the
        // view turns to yaw 90, which faces -x, for 40 ticks.
        String out = play(HULK, "key 0 down", "key 0 up", "tick 170", "look 0 -30", "key 0 down", "tick 30", "key 0 up", "tick 3",
                "look 90 0", "tick 40", "status");
        Matcher m = Pattern.compile("position (\\S+) \\S+ (\\S+) yaw").matcher(out);
        assertTrue(m.find(), out);
        assertTrue(Double.parseDouble(m.group(1)) < -15 && Double.parseDouble(m.group(2)) > 40, out); // turned toward -x, no drag
    }

    // --- the client level's own entities, outlines asked of every entity in view -----------------

    @Test
    void p5p7TheAbominationsPreyGlowsRed() { // P5, P7
        String out = play("camera behind", "power give talvevik:abomination", "power select talvevik:abomination",
                "learn talvevik:abomination prey_mark", "key 0 down", "key 0 up", "tick 90", "spawn minecraft:zombie ~ ~ ~6",
                "pick 1 prey_mark", "key 1 down", "key 1 up", "tick 25", "status");
        assertTrue(out.matches("(?s).*outlined \\[minecraft:zombie#\\d+ #D0181E\\].*"), out); // a zombie has no renderer here
    }

    @Test
    void p7TheWendigosScentOutlinesHealthyPreyPaleBlue() { // P7
        String out = play("power give talvevik:wendigo", "power select talvevik:wendigo", "learn talvevik:wendigo blood_scent", "tick 2",
                "key 0 down", "key 0 up", "tick 100", "spawn minecraft:zombie ~ ~ ~6", "pick 2 blood_scent", "key 2 down", "key 2 up",
                "tick 5", "status");
        // The prey zombie spawns 6 ahead, and its outline must carry the pale blue colour with no
        // other outline first.
        assertTrue(out.matches("(?s).*outlined \\[minecraft:zombie#\\d+ #A8C8E8\\].*"), out);
    }
}

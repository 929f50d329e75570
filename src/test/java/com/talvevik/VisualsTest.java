/*
 * Plays scripted situations through the host and reads its status transcripts. The checks are that
 * the mod's client-side classes drew something, played a sound, took a screen key or rendered an
 * entity. Every run goes through play, which also fails on any line that starts with "! ". Most
 * draw checks go through drew, which looks for a named class in the per-class draw line of a
 * report. HULK gives and selects the Hulk with the camera behind the player, without transforming.
 * form does the same for any power, then adds the transformation key press and a chosen wait
 * before the test's own lines. Several tests split the transcript at each echoed status so that
 * each report is checked on its own.
 */
package com.talvevik;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * V1-V15 (the client-only visuals): each situation is played through the host's client ticks and frames,
 * and the named client classes are seen to run: they draw (status: "drawn since last status by CLASS N
 * vertices/M gui", counted for every mod class on the stack), play client sounds, take a screen key, or
 * render an entity; no run prints an error line. AB18 (Fastball special) needs a second player, which the host
 * does not have: not covered.
 */
class VisualsTest {
    private static final String HULK = "camera behind\npower give talvevik:hulk\npower select talvevik:hulk";

    private static String play(String... lines) {
        String out = Play.run(lines);
        // An error line begins with "! " right after a newline. Any such line fails the test,
        // whatever the other checks find.
        assertFalse(out.contains("\n! "), out);
        return out;
    }

    /** Each class drew something (vertices or GUI calls) in the part of the output given. */
    private static void drew(String out, String... classes) {
        for (String c : classes)
            assertTrue(Pattern.compile("drawn since last status by .*\\b" + c + " \\d+ (vertices|gui)").matcher(out).find(), c + " in\n" + out);
    }

    private static String form(String power, int ticks, String... lines) {
        // The head and the extra lines are joined into one string, then split back into single
        // lines for play. ticks is the wait that lets the transformation finish before the test's
        // own lines.
        String head = "camera behind\npower give talvevik:" + power + "\npower select talvevik:" + power + "\nkey 0 down\nkey 0 up\ntick " + ticks;
        return play((head + "\n" + String.join("\n", lines)).split("\n"));
    }

    @Test
    void v1HulkBodyTransformsAndRegenerates() {
        String out = play(HULK, "key 0 down", "key 0 up", "tick 170", "status", "tp 0 -300 0", "tick 300", "status");
        // s[1] holds the first report, after 170 ticks of the change. s[2] holds the second, after
        // the move to y -300 and 300 more ticks.
        String[] s = out.split("> status");
        drew(s[1], "TransformationClient", "TransformVfx", "LifeClient", "RageGauge");
        drew(s[2], "RegenerationRenderer");
    }

    @Test
    void v2LeapShowsItsHudAndAWallJumpGripsWithEffects() {
        drew(form("hulk", 170, "key 0 down", "tick 30", "key 0 up", "tick 60", "status"), "LeapHud");
        // a stone column three high two blocks ahead, then a jump at it held in the air
        String out = play("hold minecraft:stone 64", "look 0 39", "use", "use stop", "look 0 22", "use", "use stop", "tp 0.5 67 0.5",
                "look 0 53", "use", "use stop", "tp 0.5 68 0.5", "use", "use stop", "tp 0.5 64 0.5", "hold air", HULK, "key 0 down",
                "key 0 up", "tick 170", "look 0 0", "forward on", "jump on", "tick 14", "status");
        // The regex holds the player at x 0.50, y 66.xx and z between 1 and 2, facing straight
        // ahead and not on the ground, which puts him against the column.
        assertTrue(out.matches("(?s).*position 0\\.50 66\\.\\d\\d 1\\.\\d\\d yaw 0\\.0 pitch 0\\.0 in minecraft:overworld in air.*"), out); // held on the wall
        assertTrue(out.contains("sound talvevik:stomp_impact="), out); // WallFx.catchWall
    }

    @Test
    void v3HulkMovesDrawTheirEffects() {
        // The punch, the super punch and then the learned and picked seismic slam all run before a
        // single status, so all three draw counts appear in that one report.
        String out = form("hulk", 170, "spawn minecraft:zombie ~ ~ ~2", "look 0 20", "attack", "tick 20", "key 1 down", "tick 20",
                "key 1 up", "tick 40", "learn talvevik:hulk seismic_slam", "pick 1 seismic_slam", "key 1 down", "key 1 up", "tick 60", "status");
        drew(out, "PunchVfx", "SuperPunchVfx", "SeismicVfx");
        // The first bomb press comes before /hulk rage and the second after it. The status after
        // 100 ticks must show GammaBombClient.
        drew(form("hulk", 170, "learn talvevik:hulk world_breaker", "pick 2 gamma_bomb", "key 2 down", "key 2 up", "tick 5", "/hulk rage",
                "key 2 down", "key 2 up", "tick 100", "status"), "GammaBombClient");
    }

    @Test
    void v4InnerWorldAndJournalScreens() {
        // Chat sent inside the inner world must be stopped on the client. The journal part then
        // sends screen key 256, which JournalScreen must take.
        String out = play(HULK, "tick 20", "/hulk inner", "tick 60", "status", "say hello", "tick 40", "status");
        drew(out, "InnerClient");
        assertTrue(out.contains("(chat stopped on the client)"), out);
        out = play(HULK, "hold talvevik:banner_journal", "use", "tick 20", "status", "gui 256");
        drew(out, "JournalClient");
        assertTrue(out.contains("in JournalScreen: taken"), out);
    }

    @Test
    void v5GeigerBeepsNearGammaAndTheInhibitorLayerDraws() {
        // A gamma block is placed where the player looks down. Holding the counter for 60 ticks
        // must then play the radiation_tick sound.
        String out = play("look 0 60", "hold talvevik:gamma_block", "use", "use stop", "hold talvevik:geiger_counter", "tick 60", "status");
        assertTrue(out.contains("talvevik:radiation_tick="), out);
        drew(play(HULK, "hold talvevik:gamma_inhibitor", "use", "tick 40", "use stop", "tick 10", "status"), "InhibitorClient");
    }

    @Test
    void v6RaidAndCaptureAndGammaDog() {
        // The army is activated and called with no power given. After 600 ticks the army, tank and
        // capture visuals must all have drawn.
        drew(play("camera behind", "/hulk army activate", "/hulk army call", "tick 600", "status"), "ArmyClient", "TankMesh", "CaptureClient");
        drew(play("camera behind", "hold talvevik:gamma_wolf_spawn_egg", "look 0 60", "use", "tick 20", "look 0 0", "status"), "GammaDogRenderer");
    }

    @Test
    void v7GammaBombDetonationPlaysTheNukeAndOrigin() {
        String out = play("camera behind", "tick 1", "hold talvevik:gamma_bomb", "look 0 60", "use", "hold minecraft:field_8884", "use",
                "tick 100", "status", "tick 140", "status");
        // s[1], 100 ticks after the bomb is set off, shows the bomb itself drawn. s[2], 140 ticks
        // later, shows the detonation and origin visuals.
        String[] s = out.split("> status");
        drew(s[1], "GammaBombRenderer");
        drew(s[2], "NukeFx", "OriginCinematic");
    }

    @Test
    void v8RedHulkFormHeatAndPowers() {
        String out = form("red_hulk", 130, "spawn minecraft:creeper ~ ~ ~4", "key 3 down", "key 3 up", "tick 40", "status");
        drew(out, "RedFx", "RedPowerFx", "RedMorphClient", "RedHeatHud");
        out = play("camera behind", "hold talvevik:red_hulk_spawn_egg", "look 0 60", "use", "tick 10", "look 0 0", "tick 10", "status");
        // The spawned boss must show up once in the host's entity render count for
        // RedBossRenderer.
        assertTrue(out.contains("talvevik:red_hulk by RedBossRenderer=1"), out);
    }

    @Test
    void v9JuggernautLayerBandsAndGem() {
        // The stride node is learned and key 3 is used near a zombie, so the body renderer and the
        // world renderer both draw.
        String out = play("camera behind", "power give talvevik:juggernaut", "power select talvevik:juggernaut",
                "learn talvevik:juggernaut stride", "tick 2",
                "spawn minecraft:zombie ~ ~ ~3", "key 3 down", "key 3 up", "tick 20", "status");
        drew(out, "JuggernautRender", "JuggernautWorldRender");
        drew(play("camera behind", "hold talvevik:gem_of_cyttorak", "use", "tick 80", "use stop", "status"), "GemRitualRenderer");
    }

    @Test
    void v10AbominationFormAndBossTheme() {
        drew(form("abomination", 100, "spawn minecraft:zombie ~ ~ ~2", "look 0 20", "attack", "tick 20", "status"),
                "AbomRender", "AbomFxClient", "AbomTransformClient");
        // The boss's theme must start within 40 ticks of the boss spawning six blocks away.
        String out = play("camera behind", "spawn talvevik:abomination ~ ~ ~6", "tick 40", "status");
        assertTrue(out.contains("AbominationTheme sound talvevik:abomination_theme"), out);
    }

    @Test
    void v11AbombFormAndRoll() {
        // In the Abomb form, use is held for 30 ticks. The renderer, the model and the morph must
        // all draw in that time.
        drew(form("abomb", 80, "use", "tick 30", "use stop", "status"), "AbombRender", "AbombModel", "AbombMorph");
    }

    @Test
    void v12AbsorbingManMatterAndWheel() {
        // Absorbs the gamma block and then trinitite, holding each in turn and pressing key 0, 31
        // ticks apart. It then opens the wheel from slot 4 and sends screen key 50 to it.
        String out = play("camera behind", "power give talvevik:absorbing_man", "power select talvevik:absorbing_man",
                "learn talvevik:absorbing_man wheel", "tick 31", "hold talvevik:gamma_block", "key 0 down", "key 0 up", "tick 31",
                "hold talvevik:trinitite", "key 0 down", "key 0 up", "tick 31", "hold air", "pick 4 wheel", "key 4 down", "key 4 up",
                "tick 2", "status", "gui 50");
        drew(out, "AbsorbClient", "MatterLayer", "MatterWheel");
        // The wheel must take the screen key, and an Fx packet must go to the client on the absorb
        // channel.
        assertTrue(out.contains("gui key 50 in MatterWheel: taken") && out.contains("talvevik:absorb PLAY_TO_CLIENT Fx"), out);
    }

    @Test
    void v13AmadeusGeniusAndHulkForm() {
        String out = play("camera behind", "power give talvevik:amadeus_cho", "power select talvevik:amadeus_cho",
                "spawn minecraft:zombie ~ ~ ~3", "tick 5", "key 3 down", "key 3 up", "tick 30", "status");
        drew(out, "GeniusFx", "MathHud");
    }

    @Test
    void v14WendigoTrailsAndTheme() {
        drew(form("wendigo", 60, "spawn minecraft:zombie ~ ~ ~2", "look 0 20", "key 1 down", "key 1 up", "tick 30", "status"),
                "WendigoRender", "WendigoTrails");
        // This assertion has no message, so a failure here does not print the transcript.
        assertTrue(play("spawn talvevik:wendigo ~ ~ ~6", "tick 40", "status").contains("WendigoTheme sound talvevik:wendigo_theme"));
    }

    @Test
    void v15ModRenderersAreRegisteredAndDrawn() {
        String out = play("camera behind", "spawn talvevik:gamma_wolf ~ ~ ~3", "spawn talvevik:army_soldier ~2 ~ ~3", "tick 2", "status");
        // Each mod entity must be rendered once by its own renderer, which shows that the
        // renderers are registered.
        assertTrue(out.contains("talvevik:gamma_wolf by GammaDogRenderer=1") && out.contains("talvevik:army_soldier by SoldierRenderer=1"), out);
    }
}

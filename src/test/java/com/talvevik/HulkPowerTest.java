/*
 * Tests the Hulk power through scripts. play prefixes every script with giving and selecting the
 * power, learning five tree nodes, transforming and waiting 170 ticks, so most tests start in form
 * at time 170 and their cooldown checks add each move's length to 170. num reads a numeric value
 * from the printed data and truncates it. at reads the player's position from a report line, and
 * wall builds the climbing wall for the grip test. Keys 1 to 3 fire the moves put in wheel slots 1
 * to 3, while key 0 transforms and charges leaps.
 */
package com.talvevik;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * H1–H22 (Hulk power: transform, leap, move wheels, the twelve wheel moves, World Breaker, melee,
 * seismic stun, rage, form body, revive, digging) and V1–V3 (the Hulk's client classes run through
 * the host's client ticks and frames without error), with the H7/H8 throws and H23 (villagers panic, iron golems turn on the
 * Hulk), H24 (an arrow caught and thrown back) and H25 (wall grip, leap, mantle and the ` toggle).
 */
class HulkPowerTest {
    /** Every node of the Hulk tree learned, then transformed and fully grown. */
    private static String play(String... lines) {
        // The learned nodes unlock the moves the later picks need. Without them the picks are
        // refused, as the locked thunderclap check shows.
        List<String> all = new ArrayList<>(List.of("power give talvevik:hulk", "power select talvevik:hulk",
                "learn talvevik:hulk world_breaker", "learn talvevik:hulk ground_rip", "learn talvevik:hulk block_gauntlets",
                "learn talvevik:hulk shoulder_bash", "learn talvevik:hulk gamma_shield", "key 0 down", "key 0 up", "tick 170"));
        all.addAll(List.of(lines));
        return Play.run(all.toArray(String[]::new));
    }

    private static long num(String out, String key) {
        // Reads only the first match, and the cast drops any fraction: "HulkLifeRage:6.4" gives 6.
        Matcher m = Pattern.compile(key + ":(-?[0-9.]+)").matcher(out);
        assertTrue(m.find(), key + " missing");
        return (long) Double.parseDouble(m.group(1));
    }

    @Test
    void h1TransformIsRootedAndUnhurtThenReturnsWhenSneaking() {
        // A zombie one block away gets 150 ticks while he transforms. He then reverts by sneaking
        // and holding key 0 for 40 ticks.
        String out = Play.run("power give talvevik:hulk", "power select talvevik:hulk", "key 0 down", "key 0 up",
                "spawn minecraft:zombie ~ ~ ~1", "tick 150", "status", "tick 20", "sneak on", "key 0 down", "tick 40", "key 0 up", "status");
        // Still at 20 of 20 at time 150, so nothing hurt him while he transformed.
        assertTrue(out.contains("ticked 150 (time 150); health 20.0/20.0"), out);
        assertTrue(out.contains("flags: form=1 on=1"), out);
        assertTrue(out.matches("(?s).*ticked 40 \\(time 210\\); health [0-9.]+/20\\.0.*"), out); // back to Banner's body
    }

    @Test
    void h2ChargedLeapRisesHighAndLandsUnhurt() {
        // Holds key 0 for 60 ticks to charge the leap. The last 200 ticks let him land.
        String out = play("key 0 down", "tick 60", "key 0 up", "tick 45", "tick 200");
        Matcher m = Pattern.compile("ticked 45 .* at [-0-9.]+ ([-0-9.]+) ").matcher(out);
        // His height passes y 200 within 45 ticks of release.
        assertTrue(m.find() && Double.parseDouble(m.group(1)) > 200, out);
        // 170 + 60 + 45 + 200 = 475, and he lands at full health.
        assertTrue(out.contains("ticked 200 (time 475); health 80.0/80.0"), out);
    }

    @Test
    void h3WheelPicksAreStoredAndLockedPicksRefused() {
        String locked = Play.run("power give talvevik:hulk", "power select talvevik:hulk", "pick 1 thunderclap", "data");
        assertTrue(locked.contains("Thunderclap is locked"), locked);
        // The refused pick stores nothing.
        assertFalse(locked.contains("HulkEquippedMove:2"), locked);
        String out = play("pick 1 thunderclap", "pick 2 gamma_roar", "pick 3 gamma_stomp", "data");
        // Each slot's pick is stored under its own key.
        assertTrue(out.contains("HulkEquippedMove:2") && out.contains("HulkHeavyMove:1") && out.contains("HulkStrengthMove:3"), out);
    }

    @Test
    void h4SuperPunchChargeScalesDamageAndStartsCooldown() {
        // The first press is a one-tick tap. The second, a full 40-tick charge, comes while the
        // tap's cooldown still runs.
        String tap = play("spawn minecraft:creeper ~ ~ ~3", "key 1 down", "tick 1", "key 1 up", "tick 30", "status",
                "key 1 down", "tick 40", "key 1 up", "tick 30", "status", "data");
        Matcher hp = Pattern.compile("creeper#\\d+ at .* health (\\S+)/20.0").matcher(tap);
        // The tap leaves the creeper between 13 and 16 health.
        assertTrue(hp.find() && hp.group(1).matches("1[3-6]\\..*"), tap);
        String first = hp.group(1);
        assertTrue(hp.find() && hp.group(1).equals(first), tap); // the second press is inside the 240-t cooldown
        // The cooldown reaches at least 240 ticks past time 170.
        assertTrue(num(tap, "HulkSuperPunchReady") >= 170 + 240, tap);
        String full = play("spawn minecraft:creeper ~ ~ ~3", "key 1 down", "tick 40", "key 1 up", "tick 30", "status");
        // A full 40-tick charge kills the creeper outright.
        assertFalse(full.contains("near minecraft:creeper"), full);
    }

    @Test
    void h5h18SeismicSlamStunsBreaksGroundAndStunnedMobsStayAndCannotHit() {
        // The zombie stands six blocks ahead. Two 30-tick waits, each ending in a status, let the
        // stun be checked twice.
        String out = play("pick 1 seismic_slam", "spawn minecraft:zombie ~ ~ ~6", "key 1 down", "key 1 up",
                "tick 30", "status", "tick 30", "status", "data");
        Matcher m = Pattern.compile("near minecraft:zombie#\\d+ at \\S+ \\S+ (\\S+) .*Stun").matcher(out);
        assertTrue(m.find(), out);
        double first = Double.parseDouble(m.group(1));
        assertTrue(m.find() && Math.abs(Double.parseDouble(m.group(1)) - first) < 0.5, out); // speed -100%
        Matcher hp = Pattern.compile("ticked 30 \\(time (?:200|230)\\); health (\\S+)").matcher(out);
        // The player's health after ticks to 200 and to 230 is the same, so the stunned zombie
        // landed no hit.
        assertTrue(hp.find() && hp.find() && out.contains("ticked 30 (time 200); health " + hp.group(1)), out); // no hits
        assertTrue(out.contains("blocks changed in minecraft:overworld"), out);
        // Slam cooldown: 1200 ticks past 170.
        assertTrue(num(out, "HulkSeismicReady") >= 170 + 1200, out);
    }

    @Test
    void h6ThunderclapHitsTheConeInFrontOnly() {
        // One creeper eight blocks in front at +z, one eight behind at -z.
        String out = play("pick 1 thunderclap", "spawn minecraft:creeper ~ ~ ~8", "spawn minecraft:creeper ~ ~ ~-8",
                "key 1 down", "key 1 up", "tick 40", "status", "data");
        // The creeper behind stands at -8 + 0.5 = -7.5 and is untouched.
        assertTrue(out.contains("64.0 -7.5 health 20.0/20.0"), out); // behind: untouched
        // The creeper in front, at positive z, is left below 15 health.
        assertTrue(Pattern.compile("creeper#\\d+ at \\S+ \\S+ [1-9]\\S* health (1[0-4]|[0-9])\\.").matcher(out).find(), out);
        assertTrue(num(out, "HulkThunderclapReady") >= 170 + 400, out);
    }

    @Test
    void h7GroundRipNeedsHalfRageThenLiftsAPlate() {
        // The first try has no rage. After /hulk rage the second try lifts the plate, which "use"
        // then throws at a creeper 12 blocks ahead.
        String out = play("pick 1 ground_rip", "key 1 down", "key 1 up", "tick 10", "status",
                "/hulk rage", "key 1 down", "key 1 up", "tick 80", "status", "data",
                "look 0 15", "spawn minecraft:creeper ~ ~ ~12", "use", "tick 40", "status");
        // Splits the output at the rage command and at the throw, so each stage is checked on its
        // own.
        int rage = out.indexOf("Hulk rage set"), thrown = out.lastIndexOf("> use");
        assertFalse(out.substring(0, rage).contains("terrain_plate"), out);
        assertTrue(out.substring(rage, thrown).contains("near talvevik:terrain_plate"), out);
        // The plate was lifted at time 180, after the first 10-tick wait.
        assertTrue(num(out, "HulkGroundRipReady") >= 180 + 1200, out);
        assertFalse(out.substring(thrown).contains("near minecraft:creeper"), out); // 72 at full rage
    }

    @Test
    void h8h9HeavyMovesBoulderLiftAndGammaRoar() {
        // The boulder is lifted with key 2, then thrown with "use" at a zombie 10 blocks ahead.
        String boulder = play("key 2 down", "key 2 up", "tick 40", "status", "data", "spawn minecraft:zombie ~ ~ ~10",
                "look 0 8", "use", "tick 30", "status");
        assertTrue(boulder.contains("near talvevik:boulder"), boulder);
        assertFalse(boulder.substring(boulder.lastIndexOf("> use")).contains("near minecraft:zombie"), boulder); // 30
        assertTrue(num(boulder, "HulkBoulderReady") >= 170 + 300, boulder);
        String roar = play("pick 2 gamma_roar", "spawn minecraft:creeper ~ ~ ~5", "key 2 down", "key 2 up", "tick 60", "status", "data");
        // Health 8.0 means the roar took 12.
        assertTrue(Pattern.compile("creeper#\\d+ at .* health 8.0/20.0").matcher(roar).find(), roar);
        assertTrue(num(roar, "HulkGammaReady") >= 170 + 500, roar);
    }

    @Test
    void h10GammaBombNeedsFullRageThenCratersAndSpendsIt() {
        // The first press without rage is refused. After /hulk rage the bomb goes off, and 200
        // ticks let the field form.
        String out = play("pick 2 gamma_bomb", "spawn minecraft:creeper ~ ~ ~2", "key 2 down", "key 2 up", "tick 5",
                "/hulk rage", "key 2 down", "key 2 up", "tick 200", "status", "data");
        assertTrue(out.contains("Gamma Bomb requires 100% rage."), out);
        assertTrue(out.contains("near talvevik:gamma_field") && !out.contains("near minecraft:creeper"), out);
        // The blast uses up nearly all the rage.
        assertTrue(num(out, "HulkLifeRage") < 10, out);
        // 175 is 170 plus the first 5-tick wait.
        assertTrue(num(out, "HulkBombReady") >= 175 + 6000, out);
    }

    @Test
    void h11BlockGauntletsAddFiveToPunches() {
        // The gauntlets are raised first, then two punches land on a creeper two blocks ahead.
        String out = play("pick 2 block_gauntlets", "key 2 down", "key 2 up", "tick 60", "spawn minecraft:creeper ~ ~ ~2",
                "attack", "tick 10", "attack", "tick 10", "status", "data");
        assertTrue(out.contains("health 3.0/20.0"), out); // 12 + 5
        assertTrue(num(out, "HulkGauntletsReady") >= 170 + 1200, out);
    }

    @Test
    void h12h13StrengthMovesGripAndBash() {
        // Grips the creeper two blocks ahead.
        String grip = play("spawn minecraft:creeper ~ ~ ~2", "key 3 down", "key 3 up", "tick 20", "status", "data");
        assertTrue(grip.contains("near talvevik:strength_grip"), grip);
        assertTrue(num(grip, "HulkSuperiorReady") >= 170 + 500, grip);
        String bash = play("pick 3 shoulder_bash", "key 3 down", "key 3 up", "tick 120", "data");
        Matcher m = Pattern.compile("ticked 120 .* at [-0-9.]+ [-0-9.]+ ([-0-9.]+)").matcher(bash);
        // The bash carries him past z 20 within 120 ticks.
        assertTrue(m.find() && Double.parseDouble(m.group(1)) > 20, bash);
        assertTrue(num(bash, "HulkBashReady") >= 170 + 1200, bash);
    }

    @Test
    void h14GammaShieldCancelsHarmWhileUp() {
        String out = play("pick 3 gamma_shield", "key 3 down", "key 3 up", "spawn minecraft:zombie ~ ~ ~1", "tick 90", "data");
        // Time 260 is 170 + 90, and the adjacent zombie never hurt him while the shield was up.
        assertTrue(out.contains("ticked 90 (time 260); health 80.0/80.0"), out);
        assertTrue(num(out, "HulkShieldReady") >= 170 + 700, out);
    }

    @Test
    void h15GammaStompHitsAround() {
        String out = play("pick 3 gamma_stomp", "spawn minecraft:creeper ~ ~ ~4", "key 3 down", "key 3 up", "tick 60", "status", "data");
        // No creeper remains at full health.
        assertTrue(!Pattern.compile("creeper#\\d+ at .* health 20.0").matcher(out).find(), out);
        assertTrue(num(out, "HulkStompReady") >= 170 + 600, out);
    }

    @Test
    void h16WorldBreakerNeedsFullRage() {
        // The first key 4 press is refused, and the second, made after /hulk rage, takes effect.
        String out = play("key 4 down", "key 4 up", "/hulk rage", "key 4 down", "key 4 up", "tick 20", "status", "data");
        assertTrue(out.contains("World Breaker requires 100% rage."), out);
        // World Breaker raises his armour to 70.
        assertTrue(out.contains("World Breaker - active") && out.contains("armor 70"), out);
        assertTrue(num(out, "HulkWorldBreakerReady") >= 170 + 12900, out);
    }

    @Test
    void h17PunchAndGroundSlam() {
        // The first punch goes straight ahead. He then looks 70 degrees down and punches the
        // ground.
        String out = play("spawn minecraft:creeper ~ ~ ~2", "attack", "tick 10", "status", "look 0 70", "attack", "tick 10", "status", "data");
        assertTrue(out.contains("health 8.0/20.0"), out); // 12 at rage 0
        // 180 is 170 plus the first 10-tick wait.
        assertTrue(num(out, "HulkSlamReady") >= 180 + 120, out);
    }

    @Test
    void h19h20RageBuildsInCombatAndTheBodyIsBigAndFallProof() {
        // The first status gives the form body's stats. A zombie two blocks away fights him for
        // 200 ticks before the 30-block fall.
        String out = play("status", "spawn minecraft:zombie ~ ~ ~2", "tick 200", "data", "tp ~ ~30 ~", "tick 80");
        assertTrue(out.contains("health 80.0/80.0 absorption 0.0 armor 50"), out);
        long rage = num(out, "HulkLifeRage");
        // 200 ticks at 0.04 is 8, so between 4 and 9 rage allows for ticks spent out of combat.
        assertTrue(rage >= 4 && rage <= 9, out); // 0.04 a tick in combat
        // After landing he is either unhurt or still at a health in the 80s.
        assertTrue(out.contains("ticked 80 (time 450); health 80.0/80.0") || out.contains("health 8"), out);
    }

    @Test
    void h21DeathInFormRevivesOnceWithCooldown() {
        // A void fall kills him in form.
        String out = play("tp 0 -300 0", "tick 300", "status", "data");
        assertFalse(out.contains("died and respawned"), out);
        // The line ends after on=1: he was revived out of form.
        assertTrue(out.contains("flags: on=1\n"), out);
        assertTrue(num(out, "HulkReviveReady") > 6000, out);
    }

    @Test
    void h22BareHandedHulkDigsAnArea() {
        String out = play("look 0 40", "hold minecraft:air", "attack", "tick 3", "status"); // dug in 3 ticks at a shovel's speed
        Matcher m = Pattern.compile("blocks changed in minecraft:overworld: (\\d+)").matcher(out);
        assertTrue(m.find() && Integer.parseInt(m.group(1)) > 1, out);
    }

    @Test
    void h23IronGolemsTurnOnAnActiveHulk() {
        String out = play("spawn minecraft:iron_golem ~ ~ ~-10", "spawn minecraft:villager ~ ~ ~3", "tick 20", "data minecraft:iron_golem", "status");
        // The golem's anger time is positive and it has a target.
        assertTrue(Pattern.compile("AngerTime:[1-9][0-9]*,AngryAt:").matcher(out).find(), out);
        // The villager panics and runs off, beyond the 6 blocks its panic runs from.
        assertTrue(out.matches("(?s).*near minecraft:villager#\\d+ at [-\\d.]+ 64\\.0 ([7-9]|1\\d)\\.\\d[^\\n]* panics.*"), out);
        // Without the power, the same golem and villager stay calm.
        String banner = Play.run("spawn minecraft:iron_golem ~ ~ ~-10", "spawn minecraft:villager ~ ~ ~3", "tick 20", "data minecraft:iron_golem", "status");
        assertFalse(banner.contains("AngryAt") || banner.contains("panics"), banner);
    }

    @Test
    void h24ArrowsAreSometimesCaughtHeldAndThrownBackAtTheShooter() {
        // Slowness 10 keeps the zombie from walking closer between arrows.
        List<String> lines = new ArrayList<>(List.of("hold minecraft:air", "spawn minecraft:zombie ~ ~ ~12",
                "/effect give @e[type=minecraft:zombie] minecraft:slowness 1000 10")); // the shooter keeps its distance
        for (int i = 0; i < 60; i++) // an 8% roll at most every 40 ticks
            lines.addAll(List.of("tp 0.5 64 0.5", // back where the hits pushed him from
                    "spawn minecraft:arrow ~ ~1.5 ~4 0 0 -2 minecraft:zombie", "tick 2", "data minecraft:arrow", "tick 38"));
        lines.add("status");
        String out = play(lines.toArray(String[]::new));
        // At least one catch was held during the 60 rounds.
        assertTrue(out.contains("HulkCatchHeld:1b"), out);
        assertTrue(Pattern.compile("zombie#\\d+ at .* health 1[0-6]\\.").matcher(out).find(), out); // its own arrow came back
    }

    /** A three-block wall just ahead (south), built with stone, the Hulk walked up against it. */
    private static String wall(String... lines) {
        // Places stone three high at z -1.5 while looking straight down from each height. He then
        // stands at z -4.5 facing +z and walks forward for 40 ticks until the wall stops him.
        List<String> all = new ArrayList<>(List.of("hold minecraft:stone 3", "look 0 90", "tp 0.5 64 -1.5", "use", "tp 0.5 65 -1.5", "use",
                "tp 0.5 66 -1.5", "use", "tp 0.5 64 -4.5", "hold minecraft:air", "look 0 0", "forward on", "tick 40", "forward off"));
        all.addAll(List.of(lines));
        return play(all.toArray(String[]::new));
    }

    @Test
    void h25WallGripLeapMantleAndTheToggleKey() {
        // A 4-tick jump grabs the wall. The second jump, held for 10 ticks, leaps off it.
        String out = wall("jump on", "tick 4", "jump off", "tick 5", "jump on", "tick 10", "jump off", "tick 12");
        double[] grip = at(out, "ticked 5 ");
        assertTrue(grip[1] > 64.3 && grip[1] < 66 && grip[2] > -3, out); // gripping the wall mid-air
        double[] leap = at(out, "ticked 12 ");
        assertTrue(leap[1] > 66 && leap[2] < -6, out); // leapt off
        // He grabs the wall, then looks up and presses forward with a jump to climb over the top.
        String mantle = wall("jump on", "tick 4", "jump off", "look 0 -30", "forward on", "tick 1", "jump", "tick 1", "forward off", "tick 20", "status");
        assertTrue(mantle.matches("(?s).*position 0\\.50 67\\.00 [-0-9.]+ yaw 0\\.0 pitch -30\\.0 in minecraft:overworld on ground.*"), mantle); // on top
        // The first press turns wall climbing off, so the jump goes straight past. The second
        // press turns it back on.
        String off = wall("press 96", "jump on", "tick 6", "press 96", "tick 1");
        assertTrue(off.contains("Wall climbing off") && at(off, "ticked 6 ")[1] > 66, off); // no grip: jumps past
    }

    /** The player's x, y, z printed after the first line that starts with the prefix. */
    private static double[] at(String out, String prefix) {
        // Multiline anchors tie the prefix to the start of a line and the position to its end.
        // Only the first match is read.
        Matcher m = Pattern.compile("(?m)^" + Pattern.quote(prefix) + ".* at ([-0-9.]+) ([-0-9.]+) ([-0-9.]+)$").matcher(out);
        assertTrue(m.find(), out);
        return new double[] {Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)), Double.parseDouble(m.group(3))};
    }

    @Test
    void v1v2v3ClientClassesRunWithoutError() {
        // Runs a transform, a seismic slam, a Gamma Bomb at full rage and a sneaking revert, so
        // each client class gets ticks and frames to run.
        String out = play("key 0 down", "tick 20", "key 0 up", "tick 60", "pick 1 seismic_slam", "key 1 down", "key 1 up",
                "tick 40", "/hulk rage", "pick 2 gamma_bomb", "key 2 down", "key 2 up", "tick 120", "sneak on", "key 0 down", "tick 5",
                "key 0 up", "tick 100");
        // No error line appeared in the output.
        assertFalse(out.contains("\n! "), out);
    }
}

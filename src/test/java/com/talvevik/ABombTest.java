/*
 * Runs scripted A-Bomb sessions through Play.run and checks the printed transcript with substring
 * and regex matches. Each script grants, selects and learns knockout_punch through FORM, then
 * transforms through TRANSFORM, and only then runs the test's own lines. play() adds lines after
 * both, while learned() slips one extra learn record in before the transformation. Tests spawn
 * targets at offsets from the player, press move keys, wait some ticks and read health, effects,
 * bars and block changes from the status lines.
 */
package com.talvevik;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * A-Bomb jobs AB1 (transform), AB2 (punch), AB3 (free roll, held use), AB4 (Bowling Strike and its cooldown), AB5
 * (Pinball), AB6 (Meteor Drop), AB7 (Bulletproof Shell), AB8 (Buzzsaw Wrists), AB9 (Harpy Takedown), AB10 (Knockout
 * Punch), AB11 (Back Grapple), AB12 (Camouflage), AB13 (Contain the Blast, its fire side), AB14 (Gamma Absorption),
 * AB15 (Rescue Leap), AB16 (Life Force Absorption and its Momentum gate), AB17 (body and momentum bar), and B18's
 * Bleeds gate (Bleeding stops short of death and never takes on a bloodless golem).
 */
class ABombTest {
    /**
     * Every script starts with these three commands, in this order.
     */
    private static final String[] FORM = {"power give talvevik:abomb", "power select talvevik:abomb",
        "learn talvevik:abomb knockout_punch"};
    /**
     * Presses and releases key 0, then waits 90 ticks before any test line runs.
     */
    private static final String[] TRANSFORM = {"key 0 down", "key 0 up", "tick 90"};

    private static String play(String... lines) {
        // Flattens FORM, TRANSFORM and the test lines into one script, keeping that order.
        return Play.run(Stream.of(FORM, TRANSFORM, lines).flatMap(Stream::of).toArray(String[]::new));
    }

    /** Plays the lines with one more move learned before the transformation. */
    private static String learned(String node, String... lines) {
        // The extra learn line sits between FORM and TRANSFORM, so it runs before key 0 is
        // pressed.
        return Play.run(Stream.of(FORM, new String[] {"learn talvevik:abomb " + node}, TRANSFORM, lines)
                .flatMap(Stream::of).toArray(String[]::new));
    }

    @Test
    void transformGivesTheBodyAndMomentumBar() {
        String out = play("status");
        // The bar starts empty at 0 of 100.
        assertTrue(out.contains("flags: form=1 on=1") && out.contains("health 80.0/80.0"), out);
        assertTrue(out.contains("view [bar Momentum] 0/100"), out);
    }

    @Test
    void punchDealsTwelve() {
        String out = play("spawn minecraft:zombie ~ ~ ~3", "attack", "tick 10", "status");
        // The zombie drops from 20 to 8.2, which is 11.8 lost.
        assertTrue(out.contains("health 8.2/20.0"), out); // less the zombie's armour
    }

    @Test
    void holdingUseCurlsIntoARollingBall() {
        String out = play("spawn minecraft:zombie ~ ~ ~5", "hold minecraft:air", "use", "tick 45", "status");
        // The regex accepts the nearby zombie at either 10.2 or 0.0 health.
        assertTrue(out.matches("(?s).*near minecraft:zombie\\S* at .* health (10\\.2|0\\.0)/20\\.0.*"), out); // less the zombie's armour
    }

    @Test
    void bowlingStrikeHitsFourteenThenRecharges() {
        // After the first hit and 30 ticks, status is printed; 30 ticks later, a second press of
        // key 1 must still be refused.
        String out = play("spawn talvevik:gamma_wolf ~ ~ ~6", "key 1 down", "key 1 up", "tick 30", "status",
                "tick 30", "key 1 down");
        // The gamma wolf drops from 70 to 56.9, which is 13.1 lost.
        assertTrue(out.contains("health 56.9/70.0"), out);
        assertTrue(out.contains("Bowling Strike recharging"), out);
    }

    @Test
    void buzzsawPunchesCutAndBleed() {
        String out = play("pick 2 buzzsaw_wrists", "key 2 down", "key 2 up", "tick 20", "spawn minecraft:zombie ~ ~ ~3",
                "attack", "tick 10", "status");
        // The zombie ends at 2.3, which is 17.7 lost, and Bleeding is listed.
        assertTrue(out.contains("health 2.3/20.0") && out.contains("Bleeding"), out); // less the zombie's armour
    }

    @Test
    void knockoutPunchFinishesAGolem() {
        String out = play("spawn minecraft:iron_golem ~ ~ ~3", "pick 2 knockout_punch", "key 2 down", "key 2 up", "tick 20",
                "status");
        assertTrue(out.contains("health 78.0/100.0"), out); // 22 of the golem's 100
    }

    @Test
    void buzzsawBleedingStopsShortOfDeathAndSkipsGolems() {
        String cut = play("pick 2 buzzsaw_wrists", "key 2 down", "key 2 up", "tick 20", "spawn minecraft:zombie ~ ~ ~3",
                "attack", "tick 110", "status");
        // After 110 ticks of bleeding, the zombie sits at 0.8 and is still alive.
        assertTrue(cut.contains("health 0.8/20.0"), cut);
        // The same cut on a snow golem leaves 2.0 health, and Bleeding never shows up in the
        // transcript.
        String golem = play(Play.golems20("pick 2 buzzsaw_wrists", "key 2 down", "key 2 up", "tick 20", "spawn minecraft:snow_golem ~ ~ ~3",
                "attack", "tick 10", "status"));
        assertTrue(golem.contains("health 2.0/20.0") && !golem.contains("Bleeding"), golem);
    }

    @Test
    void pinballHitsHarderAfterABounce() {
        List<String> lines = new ArrayList<>(List.of(FORM));
        lines.addAll(List.of("learn talvevik:abomb pinball", "hold minecraft:stone 4"));
        // Places stone four times from rising spots at z 4.5 while looking down at pitch 61.
        for (int y = 64; y < 68; y++) lines.addAll(List.of("tp 0.5 " + (y + 2) + " 4.5", "look 0 61", "use"));
        // Clears the hand and puts the player back at the origin, facing yaw 0, before
        // transforming.
        lines.addAll(List.of("hold minecraft:air", "tp 0.5 64 0.5", "look 0 0"));
        lines.addAll(List.of(TRANSFORM));
        // The zombie stands at z -4, on the far side from the stones.
        lines.addAll(List.of("spawn minecraft:zombie ~ ~ ~-4", "pick 1 pinball", "key 1 down", "key 1 up", "tick 18", "status"));
        String out = Play.run(lines.toArray(String[]::new));
        // The zombie drops from 20 to 7.7, which is 12.3 lost.
        assertTrue(out.contains("health 7.7/20.0"), out); // less the zombie's armour
    }

    @Test
    void meteorDropDigsACrater() {
        String out = learned("meteor_drop", "spawn talvevik:gamma_wolf ~ ~ ~4", "pick 1 meteor_drop", "key 1 down", "key 1 up", "tick 100",
                "status");
        // At least one grass block must turn into air, and the wolf must not still be at full
        // health.
        assertTrue(out.contains("grass_block} -> Block{block.minecraft.air}") && !out.contains("health 70.0/70.0"), out);
    }

    @Test
    void shellTakesAFifthOfABlow() {
        // A zombie at 1.5 blocks, then eight waits of 5 ticks each, 40 ticks in all.
        String[] blow = Stream.concat(Stream.of("spawn minecraft:zombie ~ ~ ~1.5"), Stream.generate(() -> "tick 5").limit(8))
                .toArray(String[]::new);
        String bare = play(blow);
        String shell = learned("bulletproof_ball", Stream.concat(Stream.of("pick 1 bulletproof_ball", "key 1 down",
                "key 1 up"), Stream.of(blow)).toArray(String[]::new));
        // Without the shell the player loses 0.6; with it, 0.1. Each negative check keeps the
        // other run's figure out of that transcript.
        assertTrue(bare.contains("health 79.4/80.0") && !bare.contains("health 79.9"), bare);
        assertTrue(shell.contains("health 79.9/80.0") && !shell.contains("health 79.4"), shell);
    }

    @Test
    void harpyAndGrappleTakeDownAWolf() {
        String harpy = learned("harpy_takedown", "spawn talvevik:gamma_wolf ~ ~ ~8", "pick 2 harpy_takedown", "key 2 down", "key 2 up", "tick 40",
                "status");
        // Stun must be the first effect listed, and the wolf must have taken damage.
        assertTrue(harpy.contains("effects [Stun") && !harpy.contains("health 70.0/70.0"), harpy);
        String grapple = learned("monster_rider", "spawn talvevik:gamma_wolf ~ ~ ~5", "pick 2 monster_rider", "key 2 down", "key 2 up",
                "tick 30", "status", "tick 100", "status");
        // Status is active 30 ticks after the press and ready again 100 ticks later; the wolf has
        // lost 22.2 of 70.
        assertTrue(grapple.contains("Back Grapple - active") && grapple.contains("Back Grapple - ready"), grapple);
        assertTrue(grapple.contains("health 47.8/70.0"), grapple);
    }

    @Test
    void camouflageLosesTheZombie() {
        String out = learned("camouflage", "spawn minecraft:zombie ~ ~ ~12", "tick 2", "pick 3 camouflage", "key 3 down",
                "key 3 up", "tick 65", "status");
        // No 79.x health means the zombie never landed a hit. Its z must be between 10 and 19, so
        // it stayed away.
        assertTrue(!out.contains("health 79.") && out.matches("(?s).*near minecraft:zombie\\S* at [-\\d.]+ 64.0 1\\d\\..*"), out);
        String seen = learned("camouflage", "spawn minecraft:zombie ~ ~ ~12", "tick 67", "status");
        // Without camouflage, after a similar wait the zombie stands at z between -3 and 3, next
        // to the player.
        assertTrue(seen.matches("(?s).*near minecraft:zombie\\S* at [-\\d.]+ 64.0 -?[0-3]\\..*"), seen);
    }

    @Test
    void containPutsOutTheBurningZombie() {
        // The zombie and the lightning bolt share z 3, and a fire block is set two blocks to one
        // side.
        String[] strike = {"spawn minecraft:zombie ~ ~ ~3", "spawn minecraft:lightning_bolt ~ ~ ~3", "/setblock ~-2 ~ ~ fire", "tick 60", "status"};
        String burnt = play(strike);
        String contained = learned("contain_the_blast", Stream.concat(Stream.of("pick 3 contain_the_blast", "key 3 down", "key 3 up", "tick 5"),
                Stream.of(strike)).toArray(String[]::new));
        assertTrue(burnt.contains("health 13.2/20.0") && contained.contains("health 15.1/20.0"), burnt + contained); // less the zombie's armour
        // The fire block beside him is put out too (the fire tag holds it).
        assertTrue(burnt.contains("-> Block{block.minecraft.fire}") && contained.contains("blocks changed: none"), burnt + contained);
    }

    @Test
    void absorptionSoaksFireIntoMomentum() {
        // The absorption is active 5 ticks before the bolt is summoned right on the player.
        String out = learned("gamma_absorption", "pick 3 gamma_absorption", "key 3 down", "key 3 up", "tick 5",
                "spawn minecraft:lightning_bolt ~ ~ ~", "tick 10", "status");
        // The bolt's 5 (lightning) and its fire are soaked.
        assertTrue(out.contains("health 80.0/80.0") && out.contains("view [bar Momentum] 8/100"), out);
    }

    @Test
    void rescueLeapCarriesTheWolfFar() {
        String out = learned("rescue_leap", "spawn minecraft:wolf ~ ~ ~2", "pick 3 rescue_leap", "key 3 down", "key 3 up", "tick 100",
                "status");
        // The player lands at z 43.8 with full health.
        assertTrue(out.contains("health 80.0/80.0 at 0.50 64.00 43.8") && out.contains("near minecraft:wolf"), out);
        // The wolf must end within z 42 to 46, carried along.
        assertTrue(out.matches("(?s).*near minecraft:wolf#\\d+ at [-\\d.]+ 64.0 4[2-6]\\..*"), out);
    }

    @Test
    void lifeForceNeedsFullMomentumThenDrains() {
        // Pressing key 4 straight after transforming, with an empty bar, is refused.
        assertTrue(learned("life_force", "key 4 down").contains("Not enough Momentum: 0%"));
        List<String> lines = new ArrayList<>();
        // Twenty rounds of one new zombie and two attacks each, 40 hits in all, to fill Momentum.
        for (int i = 0; i < 20; i++)
            lines.addAll(List.of("spawn minecraft:zombie ~ ~ ~2", "attack", "tick 10", "attack", "tick 10"));
        lines.addAll(List.of("status", "spawn talvevik:gamma_wolf ~ ~ ~3", "key 4 down", "key 4 up", "tick 30", "status",
                "tick 40", "status"));
        String out = learned("life_force", lines.toArray(String[]::new));
        assertTrue(out.contains("[bar Momentum] 100/100") && out.contains("(draining)"), out);
        // The wolf is at 49.0 of 70 after 30 ticks and at 0.0 after 40 more ticks.
        assertTrue(out.contains("health 49.0/70.0") && out.contains("health 0.0/70.0"), out);
    }
}

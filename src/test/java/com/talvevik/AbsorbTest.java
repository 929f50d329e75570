/*
 * Plays scripted Absorbing Man sessions through Play.run and checks block matter, history, energy,
 * cooldowns and target health. play() grants the power, learns seven tree nodes and waits 31
 * ticks. It then routes the test lines through Play.golems20 and fails at once if any output line
 * starts with "!". STONE and GLASS are ready-made absorb sequences that tests chain with join().
 * golems() and data() cut the transcript down to its last status or data dump, so earlier output
 * cannot match. Expected values are exact health strings, counts from the stored data, or ranges
 * worked from energy.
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
 * Absorbing Man, jobs S1-S23 (absorb and revert, the Chain, Matter, Body and Absorption moves, the
 * Loki brew, matter passives, energy and defences, shatter) and V12 (its client classes run
 * through the client ticks, frames and the matter wheel screen). Snow golems are the targets: they
 * stand still, given 20 health as they spawn. Blocks to absorb: gamma_block is stone (heft 4), trinitite is glass (heft 7).
 */
class AbsorbTest {
    static final String A = "talvevik:absorbing_man";

    /** Plays the lines as an Absorbing Man with the whole tree learned, 31 ticks into the world. */
    static String play(String... lines) {
        // The learned nodes come before tick 31, which runs before any test line.
        List<String> all = new ArrayList<>(List.of("power give " + A, "power select " + A, "learn " + A + " titan",
                "learn " + A + " whirl", "learn " + A + " ball", "learn " + A + " release", "learn " + A + " shrapnel",
                "learn " + A + " wheel", "learn " + A + " formless", "tick 31"));
        all.addAll(List.of(Play.golems20(lines)));
        String out = Play.run(all.toArray(String[]::new));
        // Any output line starting with "!" fails the test at once.
        assertFalse(out.lines().anyMatch(l -> l.startsWith("!")), out);
        return out;
    }

    /**
     * Holds the block, presses and releases key 0, waits 31 ticks, then empties the hand.
     */
    static final String[] STONE = {"hold talvevik:gamma_block", "key 0 down", "key 0 up", "tick 31", "hold air"};
    static final String[] GLASS = {"hold talvevik:trinitite", "key 0 down", "key 0 up", "tick 31", "hold air"};

    /**
     * Concatenates arrays in argument order; for example, join(STONE, GLASS, x) absorbs stone,
     * then glass, then runs x.
     */
    static String[] join(String[]... parts) {
        List<String> out = new ArrayList<>();
        for (String[] p : parts) out.addAll(List.of(p));
        return out.toArray(String[]::new);
    }

    /** Health of each snow golem in the last status, in spawn order. */
    static List<Float> golems(String out) {
        List<Float> hp = new ArrayList<>();
        // Only text after the last "> status" is scanned, so the list holds the final health
        // values in the order they appear.
        Matcher m = Pattern.compile("near minecraft:snow_golem#\\d+ at \\S+ \\S+ \\S+ health ([0-9.]+)/")
                .matcher(out.substring(out.lastIndexOf("> status")));
        while (m.find()) hp.add(Float.parseFloat(m.group(1)));
        return hp;
    }

    static String data(String out) {
        // From the last data dump to the end; if there is no data line, lastIndexOf gives -1 and
        // substring throws.
        return out.substring(out.lastIndexOf("\ndata {"));
    }

    @Test
    void s1AbsorbTakesMatterOnTheTouchTickAndSneakReverts() {
        String out = play(join(new String[] {"hold talvevik:gamma_block", "key 0 down", "key 0 up", "tick 6", "data", "tick 1", "data",
                "tick 30", "sneak on", "key 0 down", "key 0 up", "tick 1", "data"}));
        // d[0] is everything before the first data, so d[1] to d[3] are the three dumps.
        String[] d = out.split("\ndata ");
        // After 6 ticks no matter is stored yet; after one more tick it is matter 1 with
        // gamma_block.
        assertFalse(d[1].contains("AbsorbMatter"), d[1]);
        assertTrue(d[2].contains("AbsorbMatter:1,") && d[2].contains("talvevik:gamma_block"), d[2]);
        assertTrue(d[3].contains("AbsorbMatter:0,") && d[3].contains("AbsorbHistory:[{State"), d[3]);
    }

    @Test
    void s1HistoryKeepsTheLastFiveMatters() {
        List<String> lines = new ArrayList<>();
        // Five absorptions, followed by a sixth from the ground while looking down.
        for (String b : new String[] {"gamma_block", "gamma_ore", "radioactive_waste", "hulk_trophy", "trinitite"})
            lines.addAll(List.of("hold talvevik:" + b, "key 0 down", "key 0 up", "tick 31"));
        lines.addAll(List.of("hold air", "look 0 90", "key 0 down", "key 0 up", "tick 31", "data"));
        String d = data(play(lines.toArray(String[]::new)));
        String history = d.substring(d.indexOf("AbsorbHistory"), d.indexOf("AbsorbEquipped"));
        // Five StateNbt entries split the text into six pieces.
        assertEquals(5, history.split("StateNbt").length - 1, history);
        // The oldest, gamma_block, has been pushed out, and grass_block from the ground is in.
        assertTrue(history.startsWith("AbsorbHistory:[{State:") && history.contains("grass_block") && !history.contains("gamma_block"), history);
    }

    @Test
    void absorbRechargesAndLockedMovesRefuse() {
        String out = Play.run("power give " + A, "power select " + A, "tick 10", "look 0 90", "key 0 down", "key 0 up", "tick 20",
                "look 0 0", "key 0 down", "key 0 up", "tick 20", "data", "pick 1 hook", "key 1 down", "key 1 up", "tick 1");
        assertTrue(data(out).contains("AbsorbMatter:2,"), out); // still earth: the second press came inside 30 ticks
        assertTrue(out.contains("Chain Hook is locked"), out);
    }

    @Test
    void s2WreckingBallHitsAheadThenRecharges() {
        String out = play("spawn minecraft:snow_golem ~ ~ ~4.2", "key 1 down", "key 1 up", "tick 20", "status",
                "key 1 down", "key 1 up", "tick 1");
        assertEquals(List.of(6.0F), golems(out)); // 14 + 1.8 x heft 0 at the impact point
        assertTrue(out.contains("Wrecking Ball recharging: 4s"), out);
    }

    @Test
    void s3ChainWhirlStrikesWhileHeld() {
        // The golem stands 2.5 blocks to the side while key 1 stays held for 16 ticks.
        String out = play("pick 1 whirl", "spawn minecraft:snow_golem ~2.5 ~ ~", "key 1 down", "tick 16", "status", "key 1 up");
        assertEquals(List.of(13.0F), golems(out)); // 7 + heft 0
    }

    @Test
    void s4ChainHookCatchesAndPulls() {
        String out = play("pick 1 hook", "spawn minecraft:snow_golem ~ ~ ~6", "key 1 down", "key 1 up", "tick 20", "status",
                "key 1 down", "key 1 up", "tick 1");
        assertEquals(List.of(14.0F), golems(out)); // 6 + 0.8 x heft 0
        // The golem's z must drop below 4 after being pulled from 6.
        Matcher z = Pattern.compile("snow_golem#\\d+ at \\S+ \\S+ ([0-9.]+)").matcher(out.substring(out.lastIndexOf("> status")));
        assertTrue(z.find() && Float.parseFloat(z.group(1)) < 4, out);
        assertTrue(out.contains("Chain Hook recharging"), out);
    }

    @Test
    void s5BallAndChainToggles() {
        String out = play("pick 1 ball", "key 1 down", "key 1 up", "tick 21", "data", "key 1 down", "key 1 up", "tick 1", "data");
        String[] d = out.split("\ndata ");
        // The first press hides the ball and the second shows it again.
        assertTrue(d[1].contains("AbsorbBallHidden:1b") && d[2].contains("AbsorbBallHidden:0b"), out);
    }

    @Test
    void s6MatterWeaponAddsToThePunch() {
        String out = play(join(STONE, new String[] {"spawn minecraft:snow_golem ~ ~ ~2", "attack", "tick 10", "key 2 down", "key 2 up",
                "tick 2", "spawn minecraft:snow_golem ~1 ~ ~2", "look -25 0", "attack"}));
        assertTrue(out.contains("health 20.0 -> 9.8"), out); // 1 + 4 + 1.3 x 4
        assertTrue(out.contains("health 20.0 -> 4.6"), out); // + 2 + 0.8 x 4
    }

    @Test
    void s7SpikesRiseInARowOfTwelve() {
        String out = play("pick 2 spikes", "spawn minecraft:snow_golem ~ ~ ~3", "spawn minecraft:snow_golem ~ ~ ~13.65",
                "key 2 down", "key 2 up", "tick 25", "status");
        assertEquals(List.of(10.0F, 10.0F), golems(out)); // the first and the twelfth spike, 10 + 1.2 x heft 0
    }

    @Test
    void s8ShrapnelFiresSevenShards() {
        // Seven shard effects must appear after the press, in the final status.
        String out = play("pick 2 shrapnel", "spawn minecraft:snow_golem ~ ~ ~5", "look 0 10", "status", "key 2 down", "key 2 up", "tick 8", "status");
        assertTrue(out.substring(out.lastIndexOf("> status")).contains("Fx x7"), out);
        float lost = 20 - golems(out).get(0);
        assertTrue(lost > 0 && lost % 4 == 0, out); // 4 + 0.6 x heft 0 a shard
    }

    @Test
    void s9EnergyReleaseSpendsTheStore() {
        // Release right after absorbing stone has no energy. A zombie then hits the player for 90
        // ticks to feed the store before the second try.
        String out = play(join(STONE, new String[] {"pick 2 release", "key 2 down", "key 2 up", "tick 1", "spawn minecraft:zombie ~ ~ ~1",
                "tick 90", "data", "spawn minecraft:snow_golem ~ ~ ~1.5", "key 2 down", "key 2 up", "tick 11", "status"}));
        assertTrue(out.contains("Not enough energy"), out);
        Matcher e = Pattern.compile("AbsorbEnergy:(\\d+)").matcher(out);
        assertTrue(e.find(), out);
        int energy = Integer.parseInt(e.group(1));
        assertTrue(energy >= 10, out);
        float lost = 20 - golems(out).get(0);
        // The loss must lie between half and all of 6 + 0.35 x energy; for energy 20 that is
        // between 6.5 and 13.
        assertTrue(lost >= (6 + 0.35F * energy) * 0.5F && lost <= 6 + 0.35F * energy, out);
        Matcher left = Pattern.compile("Absorbed Energy\\] (\\d+)/").matcher(out.substring(out.lastIndexOf("> status")));
        assertTrue(left.find() && Integer.parseInt(left.group(1)) < energy, out); // spent (the zombie may add a hit since)
    }

    @Test
    void s10AbsorbingTouchCopiesTheTarget() {
        String out = play("pick 2 touch", "key 2 down", "key 2 up", "tick 20", "spawn minecraft:snow_golem ~ ~ ~2", "attack", "tick 7",
                "data", "status");
        assertTrue(data(out).contains("AbsorbMatter:30,"), out); // snow
        assertTrue(out.contains("weakness"), out);
    }

    @Test
    void s11EarthMeldSinksThenBursts() {
        String out = play(join(STONE, new String[] {"key 3 down", "key 3 up", "tick 20", "spawn minecraft:snow_golem ~ ~ ~2", "attack",
                "key 3 down", "key 3 up", "tick 3", "status"}));
        assertTrue(out.contains("health 20.0 -> 20.0"), out); // no punches while melded
        assertEquals(List.of(4.1F), golems(out)); // (14 + 1.6 x 4) x (1 - 0.4 x 2 / 3.6)
    }

    @Test
    void s12ColossusGrowsThenRecharges() {
        // Status runs 41 ticks into Colossus, again after a second press and 31 ticks, and then a
        // third press checks the cooldown.
        String out = play(join(STONE, new String[] {"pick 3 colossus", "key 3 down", "key 3 up", "tick 41", "status", "key 3 down", "key 3 up",
                "tick 31", "status", "key 3 down", "key 3 up", "tick 1"}));
        assertTrue(out.contains("health 97.0/97.0") && out.contains("Colossus - active"), out); // +30 at 2.5x
        assertTrue(out.contains("health 67.0/67.0 absorption") && out.contains("Colossus recharging: 59s"), out);
    }

    @Test
    void s13FormlessNeedsAirAndTakesNoPunches() {
        // Sneaking on key 0 tries to revert the stone, and the next key 0 absorbs the ground; only
        // then is Formless activated.
        String out = play(join(STONE, new String[] {"pick 3 formless", "key 3 down", "key 3 up", "tick 10", "sneak on", "key 0 down", "key 0 up",
                "tick 31", "sneak off", "key 0 down", "key 0 up", "tick 31", "key 3 down", "key 3 up", "tick 20", "status",
                "spawn minecraft:snow_golem ~ ~ ~2", "attack"}));
        assertTrue(out.contains("Absorb water, lava or air to lose your shape"), out);
        assertTrue(out.contains("Formless - active") && out.contains("health 20.0 -> 20.0"), out);
    }

    @Test
    void s14MeteorLeapCratersWhereItLands() {
        String out = play(join(STONE, new String[] {"pick 3 meteor", "spawn minecraft:snow_golem ~ ~ ~12", "key 3 down", "key 3 up",
                "tick 40", "status"}));
        // The golem 12 blocks ahead loses 13.1.
        assertEquals(List.of(6.9F), golems(out));
        assertTrue(out.contains("-> Block{block.minecraft.air}"), out);
    }

    @Test
    void s15TitanQuakeGrowsFourfoldAndQuakes() {
        String out = play(join(STONE, new String[] {"pick 3 titan", "spawn minecraft:snow_golem ~ ~ ~10", "key 3 down", "key 3 up",
                "tick 61", "status", "tick 20", "key 3 down", "key 3 up", "tick 1"}));
        assertTrue(out.contains("health 122.0/122.0"), out);
        assertEquals(List.of(3.0F), golems(out)); // 28 x (1 - 0.55 x 10 / 14)
        assertTrue(out.contains("Titan Quake recharging: 296s"), out);
    }

    @Test
    void s16s17ArmAndLegsTakeMatterAlone() {
        // Key 4 first sends stone to the arm. After picking partial_legs, glass goes to the legs.
        String out = play("hold talvevik:gamma_block", "key 4 down", "key 4 up", "tick 33", "pick 4 partial_legs",
                "hold talvevik:trinitite", "key 4 down", "key 4 up", "tick 31", "data");
        String d = data(out);
        // The body's own matter stays 0.
        assertTrue(d.contains("AbsorbMatter:0,"), d);
        assertTrue(d.matches("(?s).*AbsorbArm:\\{State:\\d+,StateNbt:\\{Name:\"talvevik:gamma_block\"},Matter:1}.*"), d);
        assertTrue(d.matches("(?s).*AbsorbLegs:\\{State:\\d+,StateNbt:\\{Name:\"talvevik:trinitite\"},Matter:9}.*"), d);
    }

    @Test
    void s17LegsTakeMatterAndTheSameReachGivesThemBack() {
        String out = play("pick 4 partial_legs", "hold talvevik:trinitite", "key 4 down", "key 4 up", "tick 60", "status", "data",
                "key 4 down", "key 4 up", "tick 31", "status", "data");
        // parts[1] lies between the first and second key 4 press, and parts[2] comes after the
        // second.
        String[] parts = out.split("> key 4 down");
        assertTrue(parts[1].contains("health 46.0/46.0") && parts[1].contains("AbsorbMatter:0,")
                && parts[1].matches("(?s).*AbsorbLegs:\\{State:\\d+,StateNbt:\\{Name:\"talvevik:trinitite\"},Matter:9}.*"), out);
        // The second press gives the legs back, and maximum health returns to 40.
        assertTrue(parts[2].contains("health 40.0/40.0") && !parts[2].contains("AbsorbLegs"), "glass legs undone: " + out);
    }

    @Test
    void s18DualMatterKeepsTheOldMatterOnHalf() {
        String d = data(play(join(STONE, GLASS, new String[] {"pick 4 dual", "key 4 down", "key 4 up", "tick 31", "data"})));
        // The new glass matter is kept, and the old stone survives as the half entry.
        assertTrue(d.contains("AbsorbMatter:9,") && d.contains("AbsorbHalf:{State:"), d);
    }

    @Test
    void s19MatterWheelRecallsAHistoryEntry() {
        // Slot 50 is clicked in the matter wheel after 2 ticks.
        String out = play(join(STONE, GLASS, new String[] {"pick 4 wheel", "key 4 down", "key 4 up", "tick 2", "gui 50", "tick 30", "data"}));
        assertTrue(out.contains("gui key 50 in MatterWheel: taken"), out);
        assertTrue(data(out).contains("AbsorbMatter:1,"), out);
    }

    @Test
    void s20LokiBrewGivesThePowerAndTheRitual() {
        // No power is granted: drinking the potion alone must add the power and the claim.
        String out = Play.run("hold talvevik:loki_potion", "use", "tick 41", "status", "tick 75", "/powerclaims list");
        assertTrue(out.contains("power talvevik:absorbing_man flags"), out);
        assertTrue(out.contains("Loki's magic runs through you") && out.contains("absorbing_man: Player"), out);
    }

    @Test
    void s21MatterMendsAndHitsWithItsSpecial() {
        String out = play("look 0 90", "key 0 down", "key 0 up", "tick 31", "look 0 0", "tp ~ ~30 ~", "tick 40", "status", "tick 40",
                "status", "hold talvevik:trinitite", "key 0 down", "key 0 up", "tick 31", "hold air", "spawn minecraft:snow_golem ~ ~ ~2",
                "attack", "status");
        // Both statuses show health against a 62.0 maximum with absorption; the two values are 40
        // ticks apart.
        Matcher hp = Pattern.compile("health ([0-9.]+)/62.0 absorption").matcher(out);
        assertTrue(hp.find(), out);
        float first = Float.parseFloat(hp.group(1));
        assertTrue(hp.find() && Float.parseFloat(hp.group(1)) - first == 2.0F, out); // 1 a second on worn earth
        assertTrue(out.contains("health 20.0 -> 5.9") && out.contains("health 5.9/20.0 effects [health_boost x 4, Duration: 20000, wither"), out);
    }

    @Test
    void s22HitsFeedEnergyAndAreCappedAtHalfHealth() {
        // A 50-block fall is followed by absorbing stone, and then a zombie hits the player.
        String out = play("tp ~ ~50 ~", "tick 60", "status", "hold talvevik:gamma_block", "key 0 down", "key 0 up", "tick 31",
                "spawn minecraft:zombie ~ ~ ~1", "tick 40", "status");
        assertTrue(out.contains("health 20.0/40.0 absorption"), out); // a 47-point fall, capped at 50% of 40
        assertTrue(Pattern.compile("view \\[bar Absorbed Energy\\] [1-9]\\d*/100").matcher(out).find(), out);
    }

    @Test
    void s23ALethalHitShattersAndReforms() {
        // Three 50-block falls with stone absorbed; the third one shatters the body.
        String out = play(join(STONE, new String[] {"tp ~ ~50 ~", "tick 60", "tp ~ ~50 ~", "tick 60", "tp ~ ~50 ~",
                "tick 45", "status", "tick 70", "status"}));
        assertTrue(out.contains("Your body shatters and reforms"), out);
        assertTrue(out.contains("health 22.0/67.0") && out.contains("health 30.1/67.0"), out); // 45% of 67
    }
}

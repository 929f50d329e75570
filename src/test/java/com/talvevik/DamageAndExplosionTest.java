/*
 * Plays scripted game sessions through Play.run and checks damage-type handling, explosions and
 * the /effect command by matching the host's printed output. ticked appends a long run of single
 * ticks and a closing status, so slow events such as a creeper's approach and fuse finish inside
 * one run. healths and lowest read the health printed after each tick. Each test builds its own
 * script, and the tests share nothing beyond the constant HULK prefix.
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
 * The game's damage-type tags as the mod reads them (C38 projectile dodge, H20 form body, J18 blast intake),
 * explosions (creepers, primed TNT; AB13 Contain the Blast, the Detonate listeners of HulkPersonality and
 * Army) and the /effect command (P10 Dampened keys, H18 Seismic Stun, H23/P13/P14 the Hulk seeing the
 * invisible). A creeper blast is power 3 and hurts (i² + i) / 2 · 42 + 1 with i = 1 - distance / 6.
 */
class DamageAndExplosionTest {
    /**
     * Gives and selects the power, taps key 0 to transform and waits 170 ticks, so a script that
     * follows starts in form at time 170: a later "tick 60" reports time 230.
     */
    private static final String[] HULK = {"power give talvevik:hulk", "power select talvevik:hulk", "key 0 down", "key 0 up", "tick 170"};

    /** The lines, then 100 single ticks (a creeper near finds its target and burns its 30-tick fuse) and a status. */
    private static String ticked(String... lines) {
        List<String> all = new ArrayList<>(List.of(lines));
        // Each one-tick step prints its own "ticked" line, so the short dip of a blast is seen
        // before any healing, where one long tick would report only the end state.
        for (int i = 0; i < 100; i++) all.add("tick 1");
        all.add("status");
        return Play.run(all.toArray(String[]::new));
    }

    /** The lowest health printed after a "tick" line. */
    private static double lowest(String out) {
        // With no tick lines this returns 0, which no expected health here matches, so a script
        // that printed nothing fails.
        return healths(out).stream().mapToDouble(Double::doubleValue).min().orElse(0);
    }

    /** The health printed after each "tick" line. */
    private static List<Double> healths(String out) {
        List<Double> all = new ArrayList<>();
        // Captures the current health before the slash: "ticked 1 (time 5); health 79.0/80.0"
        // gives 79.0.
        Matcher m = Pattern.compile("ticked \\d+ \\(time \\d+\\); health ([\\d.]+)/").matcher(out);
        while (m.find()) all.add(Double.parseDouble(m.group(1)));
        return all;
    }

    /** C38: in Hulk form an arrow is a projectile (no longer an immune blast): about one in three is dodged sideways, the rest hit. */
    @Test
    void c38ArrowsAreDodgedAboutOneTimeInThree() {
        List<String> lines = new ArrayList<>(List.of("power give talvevik:amadeus_cho", "power select talvevik:amadeus_cho",
                "key 0 down", "key 0 up", "tick 130"));
        // Each round spawns an arrow four blocks ahead, moving back at the player at -2 a tick on
        // z, then waits 12 ticks so the next report shows how it landed.
        for (int i = 0; i < 20; i++) lines.addAll(List.of("spawn minecraft:arrow ~ ~1 ~4 0 0 -2", "tick 12"));
        String out = Play.run(lines.toArray(String[]::new));
        // Takes the player's x and z from each 12-tick report, skipping the y between them.
        Matcher m = Pattern.compile("ticked 12 .* at (\\S+) \\S+ (\\S+)").matcher(out);
        // The player starts at x 0.5, z 0.5, the spawn point the other reports show.
        double x = 0.5, z = 0.5;
        int dodged = 0, hit = 0;
        while (m.find()) {
            double nx = Double.parseDouble(m.group(1)), nz = Double.parseDouble(m.group(2));
            if (Math.abs(nx - x) > 0.5) dodged++; // shoved sideways, the arrow gone
            else if (nz < z) hit++; // knocked back along the shot
            // Each round is measured against the previous round's position, because knockback from
            // earlier hits moves the player.
            x = nx;
            z = nz;
        }
        // Every arrow must count as either dodged or hit, so a round where the player did not move
        // at all fails the test.
        assertEquals(20, dodged + hit, out);
        // One in three of 20 is about 6.7; the 3 to 11 range leaves room for the random rolls.
        assertTrue(dodged >= 3 && dodged <= 11, dodged + " dodged of 20: " + out);
    }

    /** H20: in form a 30-block fall does no harm, while an arrow (not gunfire) still hurts through the armour. */
    @Test
    void h20FallIsHarmlessInFormButArrowsHurt() {
        String out = Play.run(Play.with(HULK, "tp ~ ~30 ~", "tick 60", "hold minecraft:stone", "spawn minecraft:arrow ~ ~1 ~4 0 0 -2", "tick 3"));
        // Time 230 is 170 plus 60, and y 64.00 means he landed on the ground at full health.
        assertTrue(out.contains("ticked 60 (time 230); health 80.0/80.0 at 0.50 64.00"), out);
        assertTrue(out.contains("ticked 3 (time 233); health 79.2/80.0"), out); // 4 less 50 armour's 80%
    }

    /** J18: the Juggernaut takes a quarter of a blast: a creeper's 20 at 2.5 blocks becomes 5, and 1 after 60 armour. */
    @Test
    void j18BlastsHurtAQuarter() {
        // The creeper spawns 2.5 blocks away. With i = 1 - 2.5 / 6 ≈ 0.583, the class formula
        // gives (0.340 + 0.583) / 2 · 42 + 1 ≈ 20.4.
        String out = ticked("power give talvevik:juggernaut", "power select talvevik:juggernaut", "tick 2", "spawn minecraft:creeper ~ ~ ~2.5");
        // 20.4 quartered is 5.1, and 80% armour cuts that to about 1.02, so 80 - 1.02 is printed
        // as 79.0.
        assertEquals(79.0, lowest(out), out);
        // The grass still turns to air: the blast is only reduced for him and still breaks blocks.
        assertTrue(out.contains("grass_block} -> Block{block.minecraft.air}"), out);
    }

    /** AB13: Contain the Blast smothers a creeper's blast (no block broken, heal and Momentum); without it the blast hits him with his own falloff. */
    @Test
    void ab13ContainTheBlastSmothersTheCreeper() {
        // Learns both nodes, transforms, waits 90 ticks and puts contain_the_blast in wheel slot
        // 3. The contained and open runs share this prefix.
        String[] form = {"power give talvevik:abomb", "power select talvevik:abomb", "learn talvevik:abomb knockout_punch",
            "learn talvevik:abomb contain_the_blast", "key 0 down", "key 0 up", "tick 90", "pick 3 contain_the_blast"};
        // Key 3 raises the containment five ticks before the creeper spawns. The 100 ticks give it
        // time to reach him and explode.
        String contained = Play.run(Play.with(form, "key 3 down", "key 3 up", "tick 5", "spawn minecraft:creeper ~ ~ ~2.5", "tick 100", "status"));
        assertTrue(contained.contains("health 80.0/80.0") && contained.contains("blocks changed: none"), contained);
        // The creeper is no longer near, so it did explode, yet the blast only filled Momentum to
        // 9.
        assertTrue(contained.contains("view [bar Momentum] 9/100") && !contained.contains("near minecraft:creeper"), contained);
        // The same form without the key 3 press, so the blast is not contained.
        String open = ticked(Play.with(form, "tick 5", "spawn minecraft:creeper ~ ~ ~2.5"));
        // 12 · (1 - 2.5 / 9) = 8.7 in place of the game's 20, less 60 armour's 80%.
        assertEquals(78.3, lowest(open), open);
        // The uncontained blast breaks the grass.
        assertTrue(open.contains("grass_block} -> Block{block.minecraft.air}"), open);
    }

    /** Detonate listeners: TNT lit by a Hulk-powered player warns his mind and heats the army by 2 + 0.02 a broken block. */
    @Test
    void tntLitByTheHulkWarnsTheMindAndHeatsTheArmy() {
        // The power is given but not selected, so he is out of form. The TNT is primed seven
        // blocks ahead with @s as its igniter, and 85 ticks let its fuse burn out.
        String out = Play.run("power give talvevik:hulk", "tick 430", "spawn minecraft:tnt ~ ~ ~7 0 0 0 @s", "tick 85", "status", "data");
        assertTrue(out.contains("[Hulk] Big blast! Hulk still standing. Eyes open!") && out.contains("GuardUntil:"), out);
        // 30 broken blocks give 2 + 0.02 · 30 = 2.6 heat.
        assertTrue(out.contains("blocks changed in minecraft:overworld: 30") && out.contains("Heat:2.6f"), out);
    }

    /** P10: while Dampened (given with /effect) the power keys do nothing; /effect clear lets the Hulk transform. */
    @Test
    void p10DampenedKeysAreCancelled() {
        // Dampened lasts 10 seconds, so the first transform attempt falls inside it. The effect is
        // cleared before the second attempt.
        String out = Play.run("power give talvevik:hulk", "power select talvevik:hulk", "/effect give @s talvevik:dampened 10",
                "key 0 down", "key 0 up", "tick 170", "status", "/effect clear @s talvevik:dampened", "key 0 down", "key 0 up", "tick 170", "status");
        // Splitting on "> status" puts the first status's output in parts[1] and the second's in
        // parts[2].
        String[] parts = out.split("> status");
        // on=1 without form=1: the power is on but the Dampened key press did not transform him.
        assertTrue(parts[1].contains("flags: on=1") && parts[1].contains("effects [Dampened"), out);
        assertTrue(out.contains("Removed effect talvevik:dampened from Player") && parts[2].contains("flags: form=1 on=1"), out);
    }

    /** H18: Seismic Stun given with /effect: no speed, the jump and the punch are cancelled. */
    @Test
    void h18SeismicStunOnThePlayer() {
        // A zombie two blocks ahead to punch. The stun is given before the speed check, the jump
        // and the attack.
        String out = Play.run("spawn minecraft:zombie ~ ~ ~2", "/effect give @s talvevik:seismic_stun 5", "speed", "jump", "tick 1", "attack");
        // Movement speed reads 0.0000 against a base of 0.1000.
        assertTrue(out.matches("(?s).*speed minecraft:player#\\d+ 0\\.0000/0\\.1000.*"), out);
        // Still at y 64.00 one tick after the jump, so the jump was cancelled.
        assertTrue(out.contains("ticked 1 (time 1); health 20.0/20.0 at 0.50 64.00 0.50"), out);
        // The zombie's health is unchanged by the attack.
        assertTrue(out.contains("health 20.0 -> 20.0"), out);
    }

    /**
     * H23, P13, P14: a zombie made invisible with /effect is seen (isInvisibleTo) and outlined (shouldEntityAppearGlowing) for the
     * Hulk in form only, and the frame draws its outline in the gamma green.
     */
    @Test
    void h23InvisibleMobIsSeenByTheHulkInForm() {
        // Invisibility for 30 seconds is 600 ticks, and the two ticks leave the 598 the assertions
        // expect.
        String[] lines = {"spawn minecraft:zombie ~ ~ ~10", "/effect give @e[type=minecraft:zombie] minecraft:invisibility 30", "tick 2", "status"};
        String hulk = Play.run(Play.with(HULK, lines));
        assertTrue(hulk.contains("effects [invisibility, Duration: 598] invisible, seen by the client player, outlined"), hulk);
        // The outline entry carries the zombie's id and the colour it is drawn in.
        assertTrue(hulk.matches("(?s).*outlined \\[minecraft:zombie#\\d+ #71FF38].*"), hulk);
        String human = Play.run(Play.with(new String[] {"power give talvevik:hulk"}, lines));
        // The line ends right after "invisible": out of form the zombie is neither seen nor
        // outlined.
        assertTrue(human.contains("[invisibility, Duration: 598] invisible\n"), human);
        assertFalse(human.contains("seen by the client player"), human);
    }
}

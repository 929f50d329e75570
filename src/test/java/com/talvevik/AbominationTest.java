/*
 * Runs scripted Abomination sessions, plus Gamma Projector and boss scenarios, through Play.run
 * and checks the transcript for health, effects, bars, cooldown messages and stored data. Most
 * tests build on FORM, which grants and selects the power, learns four moves and transforms. Some
 * tests skip FORM on purpose: to show locked moves, the stasis fall, or the projector working with
 * no power at all. Numeric checks compare exact health strings after fixed tick counts. The rage
 * test instead pairs boss bar percentages with the Rage value in the following data dump and
 * checks the stage thresholds.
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
 * Abomination jobs B1 (transform), B2 (leap quake), B3 (melee), B4 (Killer Combo and its cooldown), B5 (Counter
 * Throw), B6 (Prey Mark), B7 (Execute), B8 (Savage Bite), B9 (Human Flail), B10 (Sky Breaker), B11 (Pounce), B12 (Toxic
 * Blood), B13 (Radiation Grip), B14 (Scale Armor), B15 (Suspended Animation), B16 (Pure Abomination), B17 (body and
 * bloodlust bar), B18 (Sickness blocks healing), B19 (move tab), B20/B21 (Gamma Projector, becoming the Abomination),
 * B22 (breeding the boss), B23 (the boss, its bar and rage stages), and the skill-tree lock on the move slots and
 * B16's Bloodlust gate.
 */
class AbominationTest {
    /**
     * Unlike the A-Bomb script, the transformation is part of FORM itself, and four moves are
     * learned first.
     */
    private static final String[] FORM = {"power give talvevik:abomination", "power select talvevik:abomination",
        "learn talvevik:abomination pure_abomination", "learn talvevik:abomination prey_mark",
        "learn talvevik:abomination pounce", "learn talvevik:abomination suspended_animation", "key 0 down", "key 0 up", "tick 90"};

    private static String play(String... lines) {
        // FORM and the test lines go through Play.with, and the result is run as one script.
        return Play.run(Play.with(FORM, lines));
    }

    @Test
    void transformGivesTheBodyBarAndTab() {
        // Picking human_flail into slot 2 happens before data, so the stored equipment reflects
        // that pick.
        String out = play("status", "pick 2 human_flail", "data");
        assertTrue(out.contains("flags: form=1 on=1"), out);
        assertTrue(out.contains("health 80.0/80.0"), out);
        assertTrue(out.contains("view [bar Bloodlust] 0/100"), out);
        assertTrue(out.contains("equipped killer_combo"), out);
        assertTrue(out.contains("AbomEquipped:[I;0,0,5,8,12]"), out);
    }

    @Test
    void meleePunchDealsTwelve() {
        // The zombie drops from 20 to 8.2, which is 11.8 lost.
        assertTrue(play("spawn minecraft:zombie ~ ~ ~3", "attack", "tick 10", "status").contains("health 8.2/20.0")); // less the zombie's armour
    }

    @Test
    void killerComboHitsSixteenThenRecharges() {
        String out = play("spawn minecraft:zombie ~ ~ ~3", "key 1 down", "key 1 up", "tick 20", "status",
                "key 1 down", "key 1 up");
        // The zombie loses 15.7, and a second press right away is refused as recharging.
        assertTrue(out.contains("health 4.3/20.0"), out); // less the zombie's armour
        assertTrue(out.contains("Killer Combo recharging"), out);
    }

    @Test
    void preyMarkAddsAQuarterAndExecuteFinishes() { // the zombies are slowed so they stay in front
        // Slowness at amplifier 10 for 100 seconds. After the mark, the player teleports 3 blocks
        // forward and hits with Killer Combo.
        String marked = play("spawn minecraft:zombie ~ ~ ~6", "/effect give @e[type=minecraft:zombie] minecraft:slowness 100 10", "pick 1 prey_mark", "key 1 down", "key 1 up", "tick 35", "tp ~ ~ ~3",
                "pick 1 killer_combo", "key 1 down", "key 1 up", "tick 8", "status");
        assertTrue(marked.contains("health 0.3/20.0"), marked); // 20 less the zombie's armour
        String executed = play("spawn minecraft:zombie ~ ~ ~3", "/effect give @e[type=minecraft:zombie] minecraft:slowness 100 10", "key 1 down", "key 1 up", "tick 20",
                "pick 1 execute", "key 1 down", "key 1 up", "tick 40", "status");
        // Execute after one Killer Combo leaves the zombie at 0.0.
        assertTrue(executed.contains("health 0.0/20.0"), executed);
        // With no earlier damage, Execute finds no target and refuses.
        String refused = play("spawn minecraft:zombie ~ ~ ~3", "/effect give @e[type=minecraft:zombie] minecraft:slowness 100 10", "pick 1 execute", "key 1 down", "key 1 up");
        assertTrue(refused.contains("No prey weak enough to finish"), refused);
    }

    @Test
    void savageBiteOpensWithTen() {
        String out = play("spawn minecraft:iron_golem ~ ~ ~3", "key 2 down", "key 2 up", "tick 8", "status");
        // The iron golem goes from 100 to exactly 90.0.
        assertTrue(out.contains("health 90.0/100.0"), out);
    }

    @Test
    void humanFlailSlamsThenSweeps() {
        // The first zombie is slammed and then hit. A second zombie appears just beside it during
        // the sweep, and the villager is hit last.
        String out = play("spawn minecraft:zombie ~ ~ ~3", "pick 2 human_flail", "key 2 down", "key 2 up", "tick 10",
                "attack", "tick 7", "spawn minecraft:zombie ~-0.35 ~ ~3.1", "tick 13", "status",
                "spawn minecraft:villager ~2 ~ ~1", "attack", "tick 20", "status"); // a bystander that stays put
        assertTrue(out.contains("health 4.3/20.0") && out.contains("Human Flail - active"), out); // less the zombie's armour
        // The bystander villager is left at 6.0.
        assertTrue(out.contains("health 6.0/20.0"), out);
    }

    @Test
    void leapQuakeHitsWhereItLands() {
        // Key 0 is held 20 ticks; the zombie at z 36 stands where the leap comes down.
        String out = play("key 0 down", "tick 20", "key 0 up", "tick 3", "spawn minecraft:zombie 1 64 36", "tick 60", // the steered leap keeps its speed
                "status");
        assertTrue(out.contains("near minecraft:zombie") && !out.contains("health 20.0/20.0"), out);
    }

    @Test
    void counterThrowSlamsTheAttacker() {
        String out = play("learn talvevik:abomination counter_throw", "spawn minecraft:zombie ~ ~ ~1.5", "tick 10",
                "pick 1 counter_throw", "key 1 down", "key 1 up", "tick 60", "status");
        // Full health and no zombie left nearby.
        assertTrue(out.contains("health 80.0/80.0") && !out.contains("near minecraft:zombie"), out);
    }

    @Test
    void monsterMovesOnAGammaWolf() {
        String bite = play("spawn talvevik:gamma_wolf ~ ~ ~3", "key 2 down", "key 2 up", "tick 30", "status");
        // The wolf loses 35.4 of 70, with Bleeding listed first.
        assertTrue(bite.contains("health 34.6/70.0 effects [Bleeding"), bite);
        String sky = play("spawn talvevik:gamma_wolf ~ ~ ~3", "pick 2 sky_breaker", "key 2 down", "key 2 up", "tick 70",
                "status");
        // Sky Breaker leaves the wolf at 21.5, which is 48.5 lost.
        assertTrue(sky.contains("health 21.5/70.0"), sky);
        String pounce = play("spawn talvevik:gamma_wolf ~ ~ ~5", "pick 2 pounce", "key 2 down", "key 2 up", "tick 40",
                "status");
        // Pounce prints the jump-off hint and leaves the wolf at 41.4.
        assertTrue(pounce.contains("(jump off)") && pounce.contains("health 41.4/70.0"), pounce);
    }

    @Test
    void toxicGlobsHitAndPuddlesPoison() {
        List<String> lines = new ArrayList<>();
        // Six iron golems at z 11, 13, 15, 17, 19 and 21.
        for (int z = 11; z < 23; z += 2) lines.add("spawn minecraft:iron_golem ~ ~ ~" + z);
        lines.addAll(List.of("key 3 down", "key 3 up", "tick 60", "status"));
        String out = play(lines.toArray(String[]::new));
        // At least one golem must show Radiation as its first effect.
        assertTrue(out.matches("(?s).*iron_golem\\S* at [-\\d. ]+ health \\d+\\.\\d/100\\.0 effects \\[Radiation.*"), out);
    }

    @Test
    void scaleArmorCutsBlowsAndHurtsTheAttacker() {
        String out = play("learn talvevik:abomination scale_armor", "pick 3 scale_armor", "key 3 down", "key 3 up",
                "spawn minecraft:zombie ~ ~ ~1.5", "tick 40", "status");
        // each blow bounces 5 back at the zombie and takes 0.4 of the 0.4 the armoured body would lose
        Matcher m = Pattern.compile("ticked 40 .*?health ([\\d.]+)/80[\\s\\S]*zombie.*?health ([\\d.]+)/20").matcher(out);
        assertTrue(m.find(), out);
        // Rounds the zombie's loss into a blow count; a zombie at 10.16 has lost 9.84, which makes
        // 2 blows.
        float blows = Math.round((20 - Float.parseFloat(m.group(2))) / 4.92F); // 5 less the zombie's armour
        // At least one blow, and the player's loss must stay within 0.17 per blow plus 0.05; for 2
        // blows that is at most 0.39.
        assertTrue(blows >= 1 && 80 - Float.parseFloat(m.group(1)) <= 0.17F * blows + 0.05F, out);
    }

    @Test
    void stasisHealsFortyPercent() {
        // Starts 15 blocks up with no FORM, so the fall lands before the transformation and
        // stasis.
        String out = Play.run("power give talvevik:abomination", "power select talvevik:abomination",
                "learn talvevik:abomination suspended_animation", "tp ~ ~15 ~", "tick 40", "key 0 down", "key 0 up",
                "tick 90", "pick 3 suspended_animation", "key 3 down", "key 3 up", "tick 61");
        // Health goes from 36.0 before stasis to 68.5 after 61 ticks, a gain of 32.5.
        assertTrue(out.contains("health 36.0/80.0") && out.contains("health 68.5/80.0"), out);
    }

    @Test
    void pureAbominationDoublesThenExhausts() {
        List<String> lines = new ArrayList<>();
        // Twelve rounds of two hits each, to build Bloodlust before key 4.
        for (int i = 0; i < 12; i++)
            lines.addAll(List.of("spawn minecraft:zombie ~ ~ ~2", "attack", "tick 10", "attack", "tick 10"));
        // 500 ticks later the form is exhausted, and key 4 is refused as recharging.
        lines.addAll(List.of("spawn minecraft:zombie ~ ~ ~5", "key 4 down", "key 4 up", "tick 20", "status", "tick 500",
                "status", "key 4 down"));
        String out = play(lines.toArray(String[]::new));
        assertTrue(out.contains("Pure Abomination - active") && out.contains("health 4.3/20.0"), out); // less the zombie's armour
        assertTrue(out.contains("(exhausted)") && out.contains("Pure Abomination recharging"), out);
    }

    @Test
    void sicknessBlocksHealing() {
        String out = play("learn talvevik:abomination radiation_grip", "spawn talvevik:gamma_wolf ~ ~ ~3",
                "pick 3 radiation_grip", "key 3 down", "key 3 up", "tick 90", "status", "tick 200", "status");
        // The wolf goes from 40.8 to 28.8 over 200 ticks while Sickness is listed, so it never
        // heals back.
        assertTrue(out.contains("health 40.8/56.0 effects [Sickness") && out.contains("health 28.8/56.0"), out);
    }

    @Test
    void projectorMakesTheAbominationAndPacksUp() {
        // Places the projector looking down, stops using, then looks up with an empty hand, ready
        // to use it.
        String[] place = {"hold talvevik:gamma_projector", "look 0 60", "use", "use stop", "tick 2", "look 0 20",
            "hold minecraft:air"};
        // Using it again and waiting 170 ticks turns the player into the Abomination.
        String born = Play.run(Play.with(place, "use", "tick 170", "status"));
        assertTrue(born.contains("The Abomination is born.") && born.contains("advancements [talvevik:abomination/born]"), born);
        assertTrue(born.contains("flags: form=1 on=1"), born);
        // Using it while sneaking puts the projector back in the hand and removes it from the
        // world.
        String packed = Play.run(Play.with(place, "sneak on", "use", "tick 2", "status"));
        assertTrue(packed.contains("holding 1 talvevik:gamma_projector") && !packed.contains("near talvevik:gamma_projector"), packed);
    }

    @Test
    void projectorBreedsTheBossFromAZombieVillager() {
        // The zombie villager stands 4.9 blocks ahead of the placed projector.
        String out = Play.run("hold talvevik:gamma_projector", "look 0 60", "use", "use stop", "tick 2",
                "spawn minecraft:zombie_villager 0.5 64 4.9", "look 0 20", "hold minecraft:air", "use", "tick 120", "status");
        // The boss is bred while the player still has no powers.
        assertTrue(out.contains("The Abomination is loose.") && out.contains("no powers"), out);
        assertTrue(out.contains("near talvevik:abomination#") && out.contains("health 600.0/600.0"), out);
    }

    @Test
    void bossBarFollowsHealthAndRageStartsAtSixtyPercent() {
        // The boss spawns 3 blocks ahead and is checked once before any hits.
        List<String> lines = new ArrayList<>(List.of("spawn talvevik:abomination ~ ~ ~3", "tick 1", "status", "data talvevik:abomination"));
        for (int i = 0; i < 60; i++) {
            lines.addAll(List.of("attack", "tick 10", "key 1 down", "key 1 up", "tick 10"));
            // Every tenth round prints status and data, which gives six more checks.
            if (i % 10 == 9) lines.addAll(List.of("status", "data talvevik:abomination"));
        }
        String out = play(lines.toArray(String[]::new));
        // Each boss bar percentage is paired lazily with the next Rage digit that follows it.
        Matcher m = Pattern.compile("boss bar Abomination (\\d+)%[\\s\\S]*?Rage:(\\d)").matcher(out);
        int checks = 0, low = 101;
        while (m.find()) {
            int pct = Integer.parseInt(m.group(1)), rage = Integer.parseInt(m.group(2));
            // The first pair must read 100% with rage 0.
            if (checks++ == 0) assertTrue(pct == 100 && rage == 0, out);
            low = Math.min(low, pct);
            // Rage must be at least 1 once the lowest percentage seen drops below 60, and at least
            // 2 below 30.
            assertTrue(rage >= (low < 30 ? 2 : low < 60 ? 1 : 0), out);
        }
        // Seven pairs means the first one plus the six periodic ones.
        assertTrue(checks == 7 && low < 60, out);
    }

    @Test
    void radiationGripSickensTheHeldBody() {
        String out = play("spawn minecraft:zombie ~ ~ ~3", "pick 3 radiation_grip", "key 3 down", "key 3 up", "tick 40",
                "status");
        // The held zombie's health reads against a maximum of 16.0 instead of 20.0.
        assertTrue(out.contains("/16.0"), out);
    }

    @Test
    void lockedMovesCannotBeBoundOrUsed() {
        // No FORM, so nothing is learned, and both the bind and key 4 must refuse.
        String out = Play.run("power give talvevik:abomination", "power select talvevik:abomination", "key 0 down",
                "key 0 up", "tick 90", "pick 1 counter_throw", "tick 11", "key 4 down", "status");
        assertTrue(out.contains("counter_throw(locked)"), out);
        assertTrue(out.contains("Pure Abomination is locked"), out);
        assertFalse(out.contains("equipped counter_throw"), out);
        String learned = play("key 4 down");
        // With pure_abomination learned through FORM, key 4 gets past the lock and only fails on
        // the empty bar.
        assertTrue(learned.contains("Not enough Bloodlust: 0%"), learned);
    }
}

/*
 * Plays each Wendigo move through the host and checks the health, effect, cooldown, Hunger and
 * saved-data lines in the transcript. wendigo puts WENDIGO first: it gives and selects the power,
 * learns three nodes, presses key 0 and waits 100 ticks. So every run starts in form with 80
 * health. Targets are mostly gamma wolves and zombies spawned a few blocks ahead. Where armour or
 * bleeding make the exact figure vary, the expected health is matched as a regex range.
 */
package com.talvevik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * Wendigo jobs: W1 transform, W2 Gutting Rake, W3 Savage Bite, W4 Claw Frenzy, W5 Disembowel, W6 Pounce,
 * W7 Blood Scent, W8 Terror Howl, W9 Feast, W10 Tree Toppler, W11 Forest Rampage, W12 Crushing Grapple,
 * W13 Hammer Smash, W14 Ur-Wendigo and its Hunger rule, W15 claw and tail melee, W16 the Hunger bar, W17 revive,
 * W18 the beast, W19 the heart, W20 the curse a bite leaves (gamma wolves have 70 health and 8 armour;
 * a player's move damage is ×1.5; an arrow of speed v hurts 2v before armour).
 */
class WendigoTest {
    private static final String[] WENDIGO = {"power give talvevik:wendigo", "power select talvevik:wendigo",
            "learn talvevik:wendigo ur_wendigo", "learn talvevik:wendigo claw_frenzy", "learn talvevik:wendigo crushing_grapple", "tick 2", "key 0 down", "key 0 up", "tick 100"};

    private static String wendigo(String... lines) {
        // Play.with puts the WENDIGO lines ahead of the test's own lines. reviveOnce depends on
        // the exact number of ticks those lines play.
        String[] all = Play.with(WENDIGO, lines);
        return Play.run(all);
    }

    /** W1, W16, W14: key 0 turns the form on (80 health, Hunger bar); Ur-Wendigo refuses without full Hunger. */
    @Test
    void transformAndHunger() {
        // Key 4 is Ur-Wendigo. Right after the change Hunger is not full, so the move must answer
        // with the refusal and never become active.
        String out = wendigo("key 4 down", "key 4 up", "status");
        assertTrue(out.contains("flags: form=1 on=1"), out);
        assertTrue(out.contains("view [bar Hunger] "), out);
        assertTrue(out.contains("Not enough Hunger: "), out);
        assertFalse(out.contains("Ur-Wendigo - active"), out);
    }

    /** W2, W13: the rake kills a zombie ahead and cools 160; the smash kills one nearby. */
    @Test
    void rakeAndSmash() {
        String out = wendigo("spawn minecraft:zombie ~ ~ ~2.5", "key 1 down", "key 1 up", "tick 30", "status",
                "pick 3 hammer_smash", "spawn minecraft:zombie ~ ~ ~3", "key 3 down", "key 3 up", "tick 40", "status");
        // Thirty ticks after the rake, the cooldown shows 130 of 160 left, which is 160 − 30.
        assertTrue(out.contains("Gutting Rake - ready, cd 130/160"), out);
        // From the pick onward, no zombie may still show 20.0 health, so the zombie spawned for
        // the smash was hit.
        assertFalse(out.substring(out.indexOf("> pick")).matches("(?s).*zombie#\\d+ at [^\\n]* health 20\\.0.*"), out);
        // The final report lists no zombie near the player.
        assertFalse(out.substring(out.lastIndexOf("> status")).contains("near minecraft:zombie"), out);
    }

    /** W7: Blood Scent runs as a stance. */
    @Test
    void bloodScent() {
        String out = wendigo("pick 2 blood_scent", "key 2 down", "key 2 up", "tick 5", "status");
        assertTrue(out.contains("Blood Scent - active"), out);
    }

    /** W18, W19: the beast spawns with 520 health; eating the heart gives the power and the form. */
    @Test
    void beastAndHeart() {
        String out = Play.run("spawn talvevik:wendigo ~ ~ ~10", "status", "hold talvevik:wendigo_heart", "use", "tick 50", "status");
        assertTrue(out.contains("health 520.0/520.0"), out);
        assertTrue(out.contains("You ate the heart of the Wendigo"), out);
        assertTrue(out.contains("power talvevik:wendigo [selected] flags: form=1 on=1"), out);
    }

    /** W3, W20: three bites land and the last leaves the curse; W5: disembowel tears 45 (less the wolf's armour). */
    @Test
    void biteAndDisembowel() {
        String out = wendigo("pick 1 savage_bite", "spawn talvevik:gamma_wolf ~ ~ ~2.5", "key 1 down", "key 1 up", "tick 60", "status");
        // Health from 20.0 to 29.9 of 70, with Bleeding and then Curse in the effects, shows that
        // the bites landed and the last one left the curse.
        assertTrue(out.matches("(?s).*gamma_wolf#\\d+ at [^\\n]* health 2\\d\\.\\d/70\\.0 effects \\[Bleeding[^\\n]*Curse.*"), out);
        out = wendigo("pick 1 disembowel", "spawn talvevik:gamma_wolf ~ ~ ~2.5", "key 1 down", "key 1 up", "tick 80", "status");
        // The regex accepts 29.0 to 39.9 of 70 left after the tear, with three stacks of Bleeding.
        assertTrue(out.matches("(?s).*health (29|3\\d)\\.\\d/70\\.0 effects \\[Bleeding x 3.*"), out);
    }

    /** W20: a player the Savage Bite leaves cursed heals at half rate: instant health gives him 2, not 4. */
    @Test
    void bittenPlayerHealsAtHalfRate() {
        // Resistance level 3 keeps the joined player alive through the bites, so his heal can
        // still be measured after 160 ticks.
        String out = wendigo("join Bob ~ ~ ~2.5", "/effect give Bob minecraft:resistance 60 3", "pick 1 savage_bite", "key 1 down", "key 1 up",
                "tick 160", "status", "/effect give Bob minecraft:instant_health", "tick 1", "status");
        // Matches only a nearby player who carries Curse. The first find reads health before
        // instant health and the second reads it after. The gap must be 2.0, within 0.05.
        Matcher bob = Pattern.compile("near minecraft:player#\\d+ at [^\\n]* health (\\d+\\.\\d)/20\\.0 effects \\[[^\\n]*Curse").matcher(out);
        assertTrue(bob.find(), out);
        double before = Double.parseDouble(bob.group(1));
        assertTrue(bob.find(), out);
        assertEquals(2.0, Double.parseDouble(bob.group(1)) - before, 0.05, out);
    }

    /** W4: seven swipes of 7 (×1.5) kill a 70-health wolf; W6: the pounce lands 12 + 3×9 (×1.5) from 8 away. */
    @Test
    void frenzyAndPounce() {
        // Seven swipes come to 7 × 7 × 1.5 = 73.5 before armour. The test checks only that the
        // wolf is gone.
        String out = wendigo("pick 1 claw_frenzy", "spawn talvevik:gamma_wolf ~ ~ ~2.5", "key 1 down", "key 1 up", "tick 80", "status");
        assertFalse(out.contains("near talvevik:gamma_wolf"), out);
        out = wendigo("spawn talvevik:gamma_wolf ~ ~ ~8", "key 2 down", "key 2 up", "tick 80", "status");
        // The pounce does 12 + 3 × 9 = 39, and × 1.5 that is 58.5, leaving 11.5 of 70 before
        // armour. So the regex expects 10.0 to 19.9.
        assertTrue(out.matches("(?s).*gamma_wolf#\\d+ at [^\\n]* health 1\\d\\.\\d/70\\.0.*"), out);
    }

    /** W11: the rampage kills a zombie in its path; W12: the grapple crushes, a second press slams and stuns. */
    @Test
    void rampageAndGrapple() {
        String out = wendigo("pick 3 forest_rampage", "spawn minecraft:zombie ~ ~ ~6", "key 3 down", "key 3 up", "tick 60", "status");
        assertFalse(out.contains("near minecraft:zombie"), out);
        // The first key 3 press grabs and crushes. The second, 20 ticks later, slams, and the wolf
        // must end with 20.0 to 29.9 health and Stun.
        out = wendigo("pick 3 crushing_grapple", "spawn talvevik:gamma_wolf ~ ~ ~2.5", "key 3 down", "key 3 up", "tick 20",
                "key 3 down", "key 3 up", "tick 40", "status");
        assertTrue(out.matches("(?s).*gamma_wolf#\\d+ at [^\\n]* health 2\\d\\.\\d/70\\.0 effects [^\\n]*Stun.*"), out);
    }

    /** W15: a claw swipe at empty Hunger tears 12 from a zombie ahead; the tail (use key) sweeps 14 at the side. */
    @Test
    void clawAndTail() {
        // The figures fit armour taking 1.6%: 20 − 12 × 0.984 = 8.19, shown as 8.2. The tail's 14
        // gives 20 − 13.78 = 6.22, shown as 6.2, on a zombie spawned to the side.
        assertTrue(wendigo("spawn minecraft:zombie ~ ~ ~2.5", "attack", "tick 12", "status").contains("health 8.2/20.0")); // less the zombie's armour
        assertTrue(wendigo("spawn minecraft:zombie ~-2.5 ~ ~", "use", "use stop", "tick 25", "status").contains("health 6.2/20.0"));
    }

    /** W14: eleven kills fill Hunger; Ur-Wendigo then raises the health ×1.5. */
    @Test
    void urWendigoOnFullHunger() {
        java.util.List<String> lines = new java.util.ArrayList<>();
        // Each round spawns a zombie ahead, attacks once and waits 13 ticks before the next round
        // starts.
        for (int i = 0; i < 11; i++) lines.addAll(java.util.List.of("spawn minecraft:zombie ~ ~ ~2.5", "attack", "tick 13"));
        lines.addAll(java.util.List.of("status", "key 4 down", "key 4 up", "tick 40", "status"));
        String out = wendigo(lines.toArray(String[]::new));
        assertTrue(out.contains("view [bar Hunger] 100/100") && out.contains("Ur-Wendigo - active"), out);
        // Ur-Wendigo's ×1.5 raises the form's 80 health to 120.
        assertTrue(out.contains("health 120.0/120.0"), out);
    }

    /** W8: the howl sends a villager and a wolf running out of sight; W9: feast refuses with no kill, then eats a rake's kill (a villager, which stays put). */
    @Test
    void howlAndFeast() {
        String out = wendigo("learn talvevik:wendigo terror_howl", "pick 2 terror_howl", "spawn minecraft:villager ~ ~ ~4",
                "spawn minecraft:wolf ~3 ~ ~", "key 2 down", "key 2 up", "tick 100", "status");
        assertTrue(out.contains("spawned minecraft:villager") && out.contains("spawned minecraft:wolf"), out);
        // The villager and the wolf were spawned, as checked above, but after 100 ticks neither
        // appears among the nearby entities.
        assertFalse(out.contains("near minecraft:villager") || out.contains("near minecraft:wolf"), out); // out of sight (32)
        // The first feast press comes with nothing killed and is refused. Then an arrow fired from
        // 100 blocks away at speed 100 wounds the form, so the feast's heal can be seen. The rake
        // kills a villager to eat.
        out = wendigo("learn talvevik:wendigo feast", "pick 2 feast", "key 2 down", "key 2 up", "tick 5",
                "spawn minecraft:arrow ~ ~1 ~100 0 0 -100", "spawn minecraft:villager ~ ~ ~2.5", "key 1 down", "key 1 up", "tick 30",
                "status", "key 2 down", "key 2 up", "tick 60", "status");
        assertTrue(out.contains("Nothing fresh to feast on") && out.contains("health 17.3/80.0"), out);
        // The feast raised health from 17.3 to 45.3, a gain of 28, and left Hunger at 70.
        assertTrue(out.contains("health 45.3/80.0") && out.contains("[bar Hunger] 70/100"), out);
    }

    /** W10: an oak trunk is torn out and thrown: the landing hurts a wolf by at most 26 (×1.5, less armour). */
    @Test
    void treeToppler() {
        // Places three oak logs in a column at z 2.5, looking down and stepping up one block after
        // each log. The player then goes back to the start facing the column with an empty hand.
        String out = wendigo("hold minecraft:oak_log 4", "look 0 90", "tp 0.5 64 2.5", "use", "tp ~ ~1 ~", "use", "tp ~ ~1 ~",
                "use", "tp 0.5 64 0.5", "look 0 0", "hold air", "key 3 down", "key 3 up", "tick 40", "status",
                "key 3 down", "key 3 up", "tick 5", "spawn talvevik:gamma_wolf ~ ~3.5 ~9", "tick 20", "status");
        // The first key 3 press tears out the trunk and the second throws it. The wolf is spawned
        // 9 ahead and 3.5 up, in the tree's path.
        assertTrue(out.contains("near talvevik:thrown_tree"), out);
        // 26 × 1.5 = 39 would leave 31 of 70 before armour. So the wolf must end from 32.0 to
        // 69.9: hurt, but by no more than the capped hit.
        assertTrue(out.matches("(?s).*gamma_wolf#\\d+ at [^\\n]* health (3[2-9]|[4-6]\\d)\\.\\d/70\\.0.*"), out);
        // A fresh run with no logs placed must refuse the move.
        assertTrue(wendigo("key 3 down", "key 3 up").contains("No tree in reach"));
    }

    /** W17: a lethal arrow leaves 1 health, 70 ticks heal to 45% and the revive cools 12000; a second lethal hit kills. */
    @Test
    void reviveOnce() {
        // An arrow at speed 200 hurts about 400 before armour, far more than 80, so the revive
        // fires. 75 ticks later health is 36.0, which is 45% of 80.
        String out = wendigo("spawn minecraft:arrow ~ ~1 ~200 0 0 -200", "tick 1", "status", "tick 75", "status", "data",
                "spawn minecraft:arrow ~ ~1 ~200 0 0 -200", "tick 1", "status");
        assertTrue(out.contains("health 1.0/80.0") && out.contains("health 36.0/80.0"), out);
        // 12103 fits 12000 added to the 103 ticks played by then: 2 + 100 from WENDIGO and 1 after
        // the arrow.
        assertTrue(out.contains("WendigoRevive:12103L"), out);
        // The second lethal arrow comes while the revive is cooling down, so the last report shows
        // 0.0 health.
        assertTrue(out.substring(out.lastIndexOf("> status")).contains("health 0.0/"), out);
    }
}

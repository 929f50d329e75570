package com.talvevik;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * Abomination jobs B1 (transform), B3 (melee), B4 (Killer Combo and its cooldown), B6 (Prey Mark), B7 (Execute),
 * B8 (Savage Bite), B9 (Human Flail), B13 (Radiation Grip), B17 (body and bloodlust bar), B19 (move tab), and the
 * skill-tree lock on the move slots and B16's Bloodlust gate.
 */
class AbominationTest {
    private static final String[] FORM = {"power give talvevik:abomination", "power select talvevik:abomination",
        "learn talvevik:abomination pure_abomination", "learn talvevik:abomination prey_mark", "key 0 down", "key 0 up", "tick 90"};

    private static String play(String... lines) {
        return Play.run(Stream.concat(Stream.of(FORM), Stream.of(lines)).toArray(String[]::new));
    }

    @Test
    void transformGivesTheBodyBarAndTab() {
        String out = play("status", "pick 2 human_flail", "data");
        assertTrue(out.contains("flags: form=1 on=1"), out);
        assertTrue(out.contains("health 80.0/80.0"), out);
        assertTrue(out.contains("view [bar Bloodlust] 0/100"), out);
        assertTrue(out.contains("equipped killer_combo"), out);
        assertTrue(out.contains("AbomEquipped:[I;0,0,5,8,12]"), out);
    }

    @Test
    void meleePunchDealsTwelve() {
        assertTrue(play("spawn minecraft:zombie ~ ~ ~3", "attack", "tick 10", "status").contains("health 8.0/20.0"));
    }

    @Test
    void killerComboHitsSixteenThenRecharges() {
        String out = play("spawn minecraft:zombie ~ ~ ~3", "key 1 down", "key 1 up", "tick 20", "status",
                "key 1 down", "key 1 up");
        assertTrue(out.contains("health 4.0/20.0"), out);
        assertTrue(out.contains("Killer Combo recharging"), out);
    }

    @Test
    void preyMarkAddsAQuarterAndExecuteFinishes() {
        String marked = play("spawn minecraft:zombie ~ ~ ~6", "pick 1 prey_mark", "key 1 down", "key 1 up", "tick 35",
                "pick 1 killer_combo", "key 1 down", "key 1 up", "tick 8", "status");
        assertTrue(marked.contains("health 0.0/20.0"), marked);
        String executed = play("spawn minecraft:zombie ~ ~ ~3", "key 1 down", "key 1 up", "tick 20",
                "pick 1 execute", "key 1 down", "key 1 up", "tick 40", "status");
        assertTrue(executed.contains("health 0.0/20.0"), executed);
        String refused = play("spawn minecraft:zombie ~ ~ ~3", "pick 1 execute", "key 1 down", "key 1 up");
        assertTrue(refused.contains("No prey weak enough to finish"), refused);
    }

    @Test
    void savageBiteOpensWithTen() {
        String out = play("spawn minecraft:zombie ~ ~ ~3", "key 2 down", "key 2 up", "tick 8", "status");
        assertTrue(out.contains("health 10.0/20.0"), out);
    }

    @Test
    void humanFlailSwingsOneBodyIntoAnother() {
        String out = play("spawn minecraft:zombie ~ ~ ~3", "pick 2 human_flail", "key 2 down", "key 2 up", "tick 10",
                "spawn minecraft:zombie ~-2 ~ ~2", "attack", "tick 20", "status");
        assertTrue(out.contains("health 11.0/20.0") && out.contains("Human Flail - active"), out);
    }

    @Test
    void radiationGripSickensTheHeldBody() {
        String out = play("spawn minecraft:zombie ~ ~ ~3", "pick 3 radiation_grip", "key 3 down", "key 3 up", "tick 40",
                "status");
        assertTrue(out.contains("/16.0"), out);
    }

    @Test
    void lockedMovesCannotBeBoundOrUsed() {
        String out = Play.run("power give talvevik:abomination", "power select talvevik:abomination", "key 0 down",
                "key 0 up", "tick 90", "pick 1 counter_throw", "tick 11", "key 4 down", "status");
        assertTrue(out.contains("counter_throw(locked)"), out);
        assertTrue(out.contains("Pure Abomination is locked"), out);
        assertFalse(out.contains("equipped counter_throw"), out);
        String learned = play("key 4 down");
        assertTrue(learned.contains("Not enough Bloodlust: 0%"), learned);
    }
}

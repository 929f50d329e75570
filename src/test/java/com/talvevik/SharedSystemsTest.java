/*
 * Runs scripted sessions of the shared power rules through Play.run and checks the transcript text
 * it returns, in the same way as the other host tests. The one exception is x9, which builds a
 * saved-data compound in memory and calls MoveClock.settle on it directly. hulkXp pulls the Hulk
 * tree's saved XP out of a data dump, so x4 can bound it numerically. Most tests either reuse
 * HULK_FORM to start already transformed or build the transform script inline.
 */
package com.talvevik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_2487;

import org.junit.jupiter.api.Test;

/**
 * X2 (form exclusivity), X3 (skill trees), X4 (skill XP), X5 (power claims), X6 (gore rule), X7 (/hulk command),
 * X8 (client keys), X9 (move clock), X11 (form tick rules) and X12 (block-break permission), played through the host.
 */
class SharedSystemsTest {
    /**
     * Gives and selects the hulk power, presses and releases key 0, then waits 200 ticks so the
     * form is complete.
     */
    private static final String HULK_FORM = "power give talvevik:hulk\npower select talvevik:hulk\nkey 0 down\nkey 0 up\ntick 200";

    @Test
    void x2SelectingAnotherPowerEndsTheHulkForm() {
        // red_hulk is given before HULK_FORM selects hulk, so switching the selection is the only
        // change made after the form starts.
        String out = Play.run("power give talvevik:red_hulk", HULK_FORM, "status", "power select talvevik:red_hulk", "tick 2", "status");
        String after = out.substring(out.lastIndexOf("> status"));
        assertTrue(out.contains("power talvevik:hulk [selected] flags: form=1"), out);
        // Two ticks after the switch the hulk power has lost its form flag, and health has
        // returned to the human 20/20.
        assertTrue(after.contains("power talvevik:hulk flags: none") && after.contains("health 20.0/20.0"), after);
    }

    @Test
    void x3LockedMoveHintsThenALearnedNodeCanBeEquipped() {
        // The first pick comes before the node is learned and must only give the locked hint.
        String out = Play.run("power give talvevik:hulk", "power select talvevik:hulk", "pick 1 seismic_slam", "data",
                "learn talvevik:hulk seismic_slam", "pick 1 seismic_slam", "data");
        assertTrue(out.contains("[bar] Seismic Slam is locked - learn it in your skill tree (K)"), out);
        // Nothing may be equipped before the learn step.
        assertFalse(out.substring(0, out.indexOf("> learn")).contains("HulkEquippedMove"), out);
        // the 20 points of the Hulk tree need 480+32n XP each: 16320 in all
        assertTrue(out.contains("Skills:{talvevik:hulk:{Xp:16320.0f,Spent:1,Bought:\"seismic_slam\"}}") && out.contains("HulkEquippedMove:1"), out);
    }

    private static float hulkXp(String out) {
        // The greedy leading .* takes the last Xp value in the text; if there is no match,
        // replaceAll returns the whole text and parseFloat throws.
        return Float.parseFloat(out.replaceAll("(?s).*Skills:\\{talvevik:hulk:\\{Xp:([0-9.]+)f.*", "$1"));
    }

    @Test
    void x4HitsAndKillsTeachTheTreeCappedAtTheTargetsHealth() {
        // a 12 punch teaches 12 (times 1 + the little rage of the moment; a zombie's bite back adds a few tenths)
        String hit = Play.run(HULK_FORM, "spawn minecraft:zombie ~ ~ ~2", "attack", "tick 10", "data");
        assertTrue(hulkXp(hit) >= 12F && hulkXp(hit) < 13F, hit);
        // at full rage (x2): a 24 hit on a 20-health zombie teaches 20*2, the kill (5 + 20/2)*2
        String kill = Play.run(HULK_FORM, "/hulk rage", "spawn minecraft:zombie ~ ~ ~2", "attack", "tick 10", "data");
        // 20*2 = 40 for the hit plus (5+10)*2 = 30 for the kill gives 70; the bound of 74 leaves
        // room for the zombie's bite back.
        assertTrue(hulkXp(kill) >= 70F && hulkXp(kill) < 74F, kill);
    }

    @Test
    void x8GraveKeyTogglesWallClimbingAndKeyIRemovesTheInhibitor() {
        // The first press toggles climbing off and the second toggles it back on; the last press
        // comes after the inhibitor is worn.
        String out = Play.run("power give talvevik:hulk", "press 96", "tick 1", "press 96", "tick 1",
                "hold talvevik:gamma_inhibitor", "use", "tick 5", "press 73", "tick 5", "data");
        // "off" must be printed, and printed before "on".
        assertTrue(out.indexOf("Wall climbing off") >= 0 && out.indexOf("Wall climbing off") < out.indexOf("Wall climbing on"), out);
        assertTrue(out.contains("Inhibitor off.") && out.contains("inhibitor:0.0f"), out);
    }

    @Test
    void x9MoveClockZeroesOnlyTimersMoreThan48000Ahead() {
        class_2487 data = new class_2487(), nested = new class_2487();
        // With 1000 as the present time, this timer is 60001 ahead, more than 48000, so it is
        // zeroed.
        data.method_10544("HulkBombReady", 61_001L);
        // Exactly 48000 ahead, which is not more than the limit, so it is kept.
        data.method_10544("HulkSeismicReady", 49_000L);
        // 98999 ahead and still kept, so settle does not zero every long in the compound.
        data.method_10544("HulkLifeAge", 99_999L);
        // 69000 ahead inside the nested HulkEgo compound; it is zeroed too, so settle reaches into
        // nested data.
        nested.method_10544("GuardUntil", 70_000L);
        data.method_10566("HulkEgo", nested);
        MoveClock.settle(data, 1000L, 2);
        assertEquals(0L, data.method_10537("HulkBombReady"));
        assertEquals(49_000L, data.method_10537("HulkSeismicReady"));
        assertEquals(99_999L, data.method_10537("HulkLifeAge"));
        assertEquals(0L, data.method_10562("HulkEgo").method_10537("GuardUntil"));
    }

    @Test
    void x12TerrainMovesAreRefusedInAdventureMode() {
        // In survival the boulder move of key 2 changes blocks in the overworld.
        assertTrue(Play.run(HULK_FORM, "mode survival", "key 2 down", "key 2 up", "tick 20", "status").contains("blocks changed in minecraft:overworld"));
        String adventure = Play.run(HULK_FORM, "mode adventure", "key 2 down", "key 2 up", "tick 20", "status");
        // In adventure mode no block may change and no boulder may be thrown.
        assertTrue(adventure.contains("blocks changed: none") && !adventure.contains("near talvevik:boulder"), adventure);
    }

    @Test
    void x5PowerClaimsListTheHolder() {
        // The list is read before any claim, after the transform, after the release, and after
        // Bob, who is given the power, has had 100 ticks.
        String out = Play.run("/powerclaims list", "power give talvevik:hulk", "power select talvevik:hulk", "key 0 down", "key 0 up", "tick 200", "/powerclaims list",
                "/powerclaims release hulk", "tick 100", "/powerclaims list", "join Bob", "as Bob power give talvevik:hulk", "tick 100", "/powerclaims list");
        assertTrue(out.contains("[chat] hulk: free") && out.contains("[chat] hulk: Player"), out);
        // A released holder who keeps the power does not take the claim back; the next to earn it does.
        String released = out.substring(out.indexOf("> /powerclaims release"));
        // In the text after the release, "free" must come before Bob's claim.
        assertTrue(released.matches("(?s).*\\[chat\\] hulk: free.*\\[chat\\] hulk: Bob.*"), released);
    }

    @Test
    void x6GoreRuleTogglesAndSyncs() {
        String out = Play.run("/hulk gore off", "/hulk gore on", "status");
        // Both toggles answer in chat, and the rule is sent to the client as a Sync message.
        assertTrue(out.contains("Gore is off") && out.contains("Gore is back") && out.contains("talvevik:gore PLAY_TO_CLIENT Sync"), out);
    }

    @Test
    void x7HulkCommandRefusesRageOutOfFormThenFillsIt() {
        // The first /hulk rage comes before the transform and must be refused; the second comes
        // after 200 ticks in form.
        String out = Play.run("power give talvevik:hulk", "power select talvevik:hulk", "/hulk rage", "key 0 down", "key 0 up", "tick 200", "/hulk rage", "/hulk status");
        assertTrue(out.contains("Fully transform into Hulk before using /hulk rage."), out);
        assertTrue(out.contains("Hulk rage set to 100%.") && out.contains("Rage: 100%"), out);
        String help = Play.run("/hulk help");
        // Split with limit -1 keeps a trailing empty piece, so pieces equal markers plus one;
        // length - 2 = 38 means the help text must hold 39 "[chat] " markers.
        assertEquals(38, help.split("\\[chat\\] ", -1).length - 2, help);
    }

    @Test
    void x11FormGivesNightVision() {
        String out = Play.run("power give talvevik:hulk", "power select talvevik:hulk", "key 0 down", "key 0 up", "tick 200", "status");
        assertTrue(out.contains("effects [night_vision") && out.contains("flags: form=1"), out);
    }
}

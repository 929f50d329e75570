package com.talvevik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** X5 (power claims), X6 (gore rule), X7 (/hulk command) and X11 (form tick rules), played through the host. */
class SharedSystemsTest {
    @Test
    void x5PowerClaimsListTheHolder() {
        String out = Play.run("/powerclaims list", "power give talvevik:hulk", "power select talvevik:hulk", "key 0 down", "key 0 up", "tick 200", "/powerclaims list");
        assertTrue(out.contains("[chat] hulk: free") && out.contains("[chat] hulk: Player"), out);
    }

    @Test
    void x6GoreRuleTogglesAndSyncs() {
        String out = Play.run("/hulk gore off", "/hulk gore on", "status");
        assertTrue(out.contains("Gore is off") && out.contains("Gore is back") && out.contains("talvevik:gore PLAY_TO_CLIENT Sync"), out);
    }

    @Test
    void x7HulkCommandRefusesRageOutOfFormThenFillsIt() {
        String out = Play.run("power give talvevik:hulk", "power select talvevik:hulk", "/hulk rage", "key 0 down", "key 0 up", "tick 200", "/hulk rage", "/hulk status");
        assertTrue(out.contains("Fully transform into Hulk before using /hulk rage."), out);
        assertTrue(out.contains("Hulk rage set to 100%.") && out.contains("Rage: 100%"), out);
        String help = Play.run("/hulk help");
        assertEquals(38, help.split("\\[chat\\] ", -1).length - 2, help);
    }

    @Test
    void x11FormGivesNightVision() {
        String out = Play.run("power give talvevik:hulk", "power select talvevik:hulk", "key 0 down", "key 0 up", "tick 200", "status");
        assertTrue(out.contains("effects [night_vision") && out.contains("flags: form=1"), out);
    }
}

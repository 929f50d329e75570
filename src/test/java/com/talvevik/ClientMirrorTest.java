/*
 * Checks that the client player follows server changes: after the form ends, the hurt flash is
 * cleared along with the drop back to 20 maximum health, and blood drawn with the syringe appears
 * in the client's held-item draw list.
 */
package com.talvevik;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The client player mirrors the server's max health and its hands and armour (V15, I8/V5; I7 in ArmyAndItemsTest). */
class ClientMirrorTest {
    @Test
    void v15GoingBackFrom80To20ClearsTheHurtFlash() { // V15
        // The lightning causes a hurt while in the form; sneaking with key 0 then runs one tick
        // before the final status.
        String out = Play.run("power give talvevik:hulk", "power select talvevik:hulk", "key 0 down", "key 0 up", "tick 170",
                "spawn lightning_bolt ~ ~ ~", "tick 1", "/effect give @s instant_health 1 0", "sneak on", "key 0 down", "tick 1", "status");
        // Only the last status is inspected, so the hurt time shown earlier does not count.
        String last = out.substring(out.lastIndexOf("> status"));
        assertTrue(last.contains("health 20.0/20.0") && !last.contains("client hurt time"), out); // HurtFlashClient saw max drop
    }

    @Test
    void i8v5TheDrawnBloodIsInTheClientHand() { // I8, V5
        String out = Play.run("tick 1", "spawn talvevik:abomination ~ ~ ~2", "hold talvevik:syringe", "use", "use", "tick 5", "status");
        assertTrue(out.contains("[talvevik:abomination_blood field_4322 at 0.52 -0.15 -0.65]"), out); // SyringeClient, 5 ticks in
    }
}

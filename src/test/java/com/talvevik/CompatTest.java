package com.talvevik;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * Compat and mixins: P2 (Palladium not loaded: the mod runs without it, its bridge inert; the
 * host's JEI and Palladium stand-ins are played in HostControlsTest), P11 (the ArmorCapAccess accessor mixin, which this host applies, lifts the
 * armour cap for the Hulk's form armour), and P24 (TransformationMovementMixin, applied by the
 * host's loader: a player locked by the transformation is held while walking).
 */
class CompatTest {
    @Test
    void p2TheModRunsWithoutPalladium() {
        String out = Play.run("power give talvevik:hulk", "power remove talvevik:hulk", "status");
        assertFalse(out.lines().anyMatch(l -> l.startsWith("!")), out);
        assertTrue(out.contains("power remove talvevik:hulk: done") && out.contains("no powers"), out);
    }

    @Test
    void p11ArmourCapLiftedAbove30() {
        String out = Play.run("power give talvevik:hulk", "power select talvevik:hulk", "key 0 down", "key 0 up", "tick 200", "status");
        Matcher armor = Pattern.compile("armor (\\d+) food").matcher(out.substring(out.lastIndexOf("> status")));
        assertTrue(armor.find() && Integer.parseInt(armor.group(1)) > 30, out);
    }

    private static String last(String out, String key) {
        String from = out.substring(out.lastIndexOf("> status"));
        return from.lines().filter(l -> l.startsWith(key)).findFirst().orElse(from);
    }

    @Test
    void p24TheLockedPlayerIsHeld() {
        String out = Play.run("power give talvevik:hulk", "power select talvevik:hulk", "key 0 down", "key 0 up", "forward on",
                "tick 20", "status", "tick 200", "status", "forward off");
        String mid = out.substring(out.indexOf("> status"), out.lastIndexOf("> status"));
        assertTrue(mid.contains("position 0.50 64.00 0.50"), out);
        assertFalse(last(out, "position").startsWith("position 0.50 64.00 0.50"), out);
    }
}

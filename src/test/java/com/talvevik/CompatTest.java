package com.talvevik;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * Compat and mixins: P1 and P2 (JEI and Palladium are absent: the mod runs without them, its
 * bridges inert) and P11 (the ArmorCapAccess accessor mixin, which this host applies, lifts the
 * armour cap for the Hulk's form armour).
 */
class CompatTest {
    @Test
    void p1p2TheModRunsWithoutJeiOrPalladium() {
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
}

/*
 * Plays host scripts through Play.run and checks the printed transcript with regular expressions:
 * the Hulk's punch damage against a formula fed by values read back from the player's data dump,
 * the inner voice's lines after a fight and after kind words, and the boss bar labels of three
 * bosses.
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
 * The angry Hulk's harder punch (M3), the inner voice's lines in
 * each form (C1, C40) and the names the language file gives the boss bars (R25, B23, W18).
 */
class HulkPunchVoiceAndBossBarsTest {
    /** The confused lines, said when no line fits the tag asked for. */
    private static final Pattern CONFUSED = Pattern.compile("No idea what that means|Say that again, slower|not a dictionary|\\{");

    /**
     * Keeps the last "key:<number>f" match, so the final data dump wins over earlier prints; with
     * no match it returns NaN, and NaN carries through Math.max and Math.min and makes the fury
     * assertion fail.
     */
    private static float num(String out, String key) {
        Matcher m = Pattern.compile(key + ":([0-9.]+)f").matcher(out);
        float v = Float.NaN;
        while (m.find()) v = Float.parseFloat(m.group(1));
        return v;
    }

    /**
     * Collects the text after each "[Inner Hulk] " up to the end of its line, in the order
     * printed.
     */
    private static List<String> inner(String out) {
        List<String> lines = new ArrayList<>();
        Matcher m = Pattern.compile("\\[Inner Hulk\\] (.*)").matcher(out);
        while (m.find()) lines.add(m.group(1));
        return lines;
    }

    /** M3: insulted to Anger over 40, the Hulk's punch does 12 x (1 + rage%) x (1 + 0.3 fury), fury = (Anger - 40) / 60. */
    @Test
    void angryHulkPunchesHarder() {
        List<String> lines = new ArrayList<>(List.of("power give talvevik:hulk", "power select talvevik:hulk",
                "key 0 down", "key 0 up", "tick 200"));
        // Seven insults, each followed by 41 ticks, and two more later, raise Anger; the assertion
        // below needs Anger above 46 so that fury exceeds 0.1.
        for (String w : new String[] {"idiot", "idiot", "idiot", "moron", "moron", "imbecile", "cretin"})
            lines.addAll(List.of("say hulk you " + w, "tick 41"));
        lines.addAll(List.of("tick 320", "say hulk you idiot", "tick 600", "say hulk you moron", "tick 41",
                "spawn minecraft:zombie ~ ~ ~2", "attack", "tick 10", "status", "data"));
        String out = Play.run(lines.toArray(String[]::new));
        float anger = num(out, "Anger"), rage = num(out, "HulkLifeRage");
        // Worked example: Anger 70 gives fury (70 - 40) / 60 = 0.5; the clamp keeps fury between 0
        // and 1.
        float fury = Math.max(0, Math.min(1, (anger - 40) / 60));
        assertTrue(fury > 0.1, out);
        Matcher m = Pattern.compile("zombie#\\d+ at \\S+ \\S+ \\S+ health ([\\d.]+)/20\\.0").matcher(out);
        assertTrue(m.find(), out);
        // With rage 20 and fury 0.5 the hit is 12 x 1.2 x 1.15 = 16.56, times 0.984 for armour
        // gives 16.30, so the zombie should show about 3.70, within 0.1.
        assertEquals(20 - 12 * (1 + rage / 100) * (1 + 0.3 * fury) * (1 - 0.4 / 25), Double.parseDouble(m.group(1)), 0.1, out); // the zombie's armour 2
    }

    /** C1 and the inner voice: after Brawn, in Hulk form, each rise of brawn is voiced with a line that fits the form. */
    @Test
    void risingBrawnIsVoicedInHulkForm() {
        List<String> lines = new ArrayList<>(List.of("power give talvevik:amadeus_cho", "power select talvevik:amadeus_cho",
                "key 0 down", "key 0 up", "tick 130"));
        // Twelve zombies, each attacked once and followed by 25 ticks, give brawn repeated chances
        // to rise.
        for (int i = 0; i < 12; i++) lines.addAll(List.of("spawn minecraft:zombie ~ ~ ~1.5", "attack", "tick 25")); // a fight
        lines.add("status");
        String out = Play.run(lines.toArray(String[]::new));
        assertTrue(out.contains("flags: hulk=1"), out);
        List<String> said = inner(out);
        assertFalse(said.isEmpty(), out);
        // A literal "{" in a line also counts as a failure, as do the confused phrases.
        for (String line : said) assertFalse(CONFUSED.matcher(line).find(), out);
    }

    /** C40: kind words and a question of trust to the Hulk side get their own lines, not the confused ones. */
    @Test
    void kindWordsToTheHulkSideAreUnderstood() {
        String out = Play.run("power give talvevik:amadeus_cho", "power select talvevik:amadeus_cho",
                "key 0 down", "key 0 up", "tick 130", "say thanks", "tick 30", "say sorry", "tick 30",
                "say do you trust me", "tick 30");
        // Only lines printed from the first "say thanks" on are counted, so voice lines from
        // earlier in the script do not change the count of three.
        List<String> said = inner(out.substring(out.indexOf("> say thanks")));
        assertEquals(3, said.size(), out);
        for (String line : said) assertFalse(CONFUSED.matcher(line).find(), out);
    }

    /** R25, B23, W18: the bosses' bars read their names from the language file. */
    @Test
    void bossBarsShowTheirNames() {
        // One tick after spawning, each boss should already report its bar at full health.
        String out = Play.run("spawn talvevik:red_hulk ~ ~ ~8", "spawn talvevik:abomination ~8 ~ ~",
                "spawn talvevik:wendigo ~ ~ ~-8", "tick 1", "status");
        assertTrue(out.contains("boss bar Red Hulk 100%") && out.contains("boss bar Abomination 100%")
                && out.contains("boss bar Wendigo 100%"), out);
    }
}

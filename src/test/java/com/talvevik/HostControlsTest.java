/*
 * Checks the jobs reached through host controls: wrist screen clicks that order Kirby, Hulk style
 * choice and its skin tint, JEI info pages, and a host with Palladium present. Most tests run
 * scripts through Play.run and compare printed output. withPalladium instead loads a second copy
 * of the host through a MixinLoader and caches its static script method. It runs that copy under a
 * system property and a context class loader, and restores both afterwards.
 */
package com.talvevik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.MixinLoader;

import java.lang.reflect.Method;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * The jobs reached through the host's screen clicks and style choice (C13, X1/V5) and its stand-ins for JEI and
 * Palladium (P1, P2).
 */
class HostControlsTest {
    /** The x of the Kirby near the player in the last status. */
    private static double kirbyX(String out) {
        // Searches only from the last "> status", so Kirby positions from earlier statuses are
        // ignored.
        Matcher m = Pattern.compile("near talvevik:kirby#\\d+ at (\\S+) ").matcher(out.substring(out.lastIndexOf("> status")));
        assertTrue(m.find(), out);
        return Double.parseDouble(m.group(1));
    }

    @Test
    void wristScreenClickOrdersKirbyToStay() { // C13
        // Learns wristcomp, puts it in wheel slot 2 and presses key 2, then sends "gui 51" and
        // waits, leaving the wrist screen ready for a click.
        List<String> open = List.of("power give talvevik:amadeus_cho", "power select talvevik:amadeus_cho", "learn talvevik:amadeus_cho wristcomp",
                "key 4 down", "key 4 up", "tick 20", "pick 2 wristcomp", "tick 30", "key 2 down", "key 2 up", "tick 3", "gui 51", "tick 20");
        // The player jumps 16 blocks along x and waits 100 ticks, so a Kirby that follows ends up
        // far from where it started.
        List<String> walk = List.of("tick 5", "gui 256", "tp ~16 ~ ~", "tick 100", "status");
        String follows = Play.run(java.util.stream.Stream.of(open, walk).flatMap(List::stream).toArray(String[]::new));
        // The same scripts as follows, with one click added between opening and walking.
        String stays = Play.run(java.util.stream.Stream.of(open, List.of("click 266 123"), walk).flatMap(List::stream).toArray(String[]::new));
        // The click is taken by the screen and two WristCmd packets go to the server.
        assertTrue(stays.contains("click 266 123 in WristScreen: taken") && stays.contains("PLAY_TO_SERVER WristCmd x2"), stays);
        // A following Kirby passes x 10 after the 16-block jump, while one ordered to stay remains
        // below x 3.
        assertTrue(kirbyX(follows) > 10 && kirbyX(stays) < 3, "STAY keeps Kirby back: " + follows + stays);
    }

    @Test
    void hulkStylesAndTheChosenSkinsTint() { // X1, V5
        String out = Play.run("power give talvevik:hulk", "power select talvevik:hulk", "style talvevik:hulk", "style talvevik:hulk Grey Hulk",
                "key 0 down", "key 0 up", "tick 200", "status");
        // Falls back to the whole output when no style line exists, so the failure message shows
        // everything.
        String styles = out.lines().filter(l -> l.startsWith("styles of talvevik:hulk:")).findFirst().orElse(out);
        // Counts entries shaped as digit, word, space, quote, one per style: eight in all.
        assertEquals(8, Pattern.compile("\\d \\w+ \"").matcher(styles).results().count(), styles);
        // Grey Hulk is style 1, and the flags show it is in use once he is in form.
        assertTrue(out.contains("[1 grey \"Grey Hulk\"]") && out.contains("flags: form=1 on=1 style=1"), out);
        assertTrue(out.matches("(?s).*drawn since last status by [^\\n]*HulkTintClient \\d+ vertices.*"), "grey recolours: " + out);
        String green = Play.run("power give talvevik:hulk", "power select talvevik:hulk", "key 0 down", "key 0 up", "tick 200", "status");
        // With the default style the tint class draws nothing.
        assertFalse(green.contains("HulkTintClient"), green);
    }

    @Test
    void jeiInfoPages() { // P1
        String out = Play.run("jei");
        assertTrue(out.contains("jei info pages: 19"), out);
        // The backreference makes each key end with the same id it names, as in "jei info
        // talvevik:x jei.talvevik.info.x".
        assertEquals(19, out.lines().filter(l -> l.matches("jei info talvevik:(\\w+) jei\\.talvevik\\.info\\.\\1")).count(), out);
    }

    /**
     * Cached across calls, so the Palladium host and its loader are built only once per test run.
     */
    private static Method palladiumHost;

    /**
     * Plays the lines in a host started with Palladium (-Dhost.mods=palladium). The mod asks once a run whether
     * Palladium is there, so this host loads the mod anew in its own loader, as a game started with Palladium.
     */
    private static String withPalladium(String... lines) throws Exception {
        // The class lock is held while the global system property and the thread's context loader
        // are changed, so calls that lock the same class cannot see them half set.
        synchronized (Play.class) {
            ClassLoader before = Thread.currentThread().getContextClassLoader();
            try {
                // Set before the first load, so the mod's once-a-run check finds Palladium.
                System.setProperty("host.mods", "palladium");
                // Only the first call creates the loader. Later calls reuse the cached method and
                // the mod already loaded in it.
                if (palladiumHost == null) {
                    MixinLoader loader = new MixinLoader(HostControlsTest.class.getClassLoader());
                    Thread.currentThread().setContextClassLoader(loader);
                    palladiumHost = loader.loadClass("host.Host").getMethod("script", String.class);
                }
                // Sets the loader of the cached host as the context, including on calls after the
                // first.
                Thread.currentThread().setContextClassLoader(palladiumHost.getDeclaringClass().getClassLoader());
                // The method is static, so it is invoked on null with the lines joined into one
                // newline-separated script.
                return (String) palladiumHost.invoke(null, String.join("\n", lines));
            } finally {
                // Clears the property and restores the loader even on failure, so later Play.run
                // calls in the normal loader do not see Palladium.
                System.clearProperty("host.mods");
                Thread.currentThread().setContextClassLoader(before);
            }
        }
    }

    @Test
    void palladiumPowersReachTheRedHulksGrab() throws Exception { // P2
        String out = withPalladium("power give talvevik:red_hulk", "power select talvevik:red_hulk", "key 0 down", "key 0 up", "tick 130",
                "learn talvevik:red_hulk power_grab", "pick 3 power_grab", "spawn minecraft:zombie ~ ~ ~2",
                "palladium give othermod:storm_caller minecraft:zombie", "key 3 down", "key 3 up", "tick 10");
        assertTrue(out.contains("Got it by the throat. Storm power, his for the taking."), out);
        // The plain host reports Palladium as absent, so the power came only through the Palladium
        // host.
        assertTrue(Play.run("palladium").contains("? Palladium is not loaded"));
    }

    @Test
    void palladiumForgetsTheModsPowersAtLogin() throws Exception { // P2
        String out = withPalladium("palladium give talvevik:hulk", "palladium give othermod:storm_caller", "relog", "palladium");
        // Only output after the relog is checked.
        String after = out.substring(out.indexOf("> relog"));
        // After login only the other mod's power remains, and talvevik:hulk has been dropped.
        assertTrue(after.matches("(?s).*palladium powers of minecraft:player#\\d+: \\[othermod:storm_caller\\].*"), out);
    }
}

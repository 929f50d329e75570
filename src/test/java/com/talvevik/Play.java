/*
 * Runs host scripts for the tests: the first call builds the host's loader, looks up the host's
 * static script method and keeps it in a static field, and every call joins its lines with
 * newlines, invokes that method and returns the printed text. The other helpers only build line
 * arrays to pass in.
 */
package com.talvevik;

import host.MixinLoader;

import java.lang.reflect.Method;
import java.util.stream.Stream;

/**
 * Test helper: plays a script of host lines (see the host's help) on a new server and player and
 * returns what was printed. The mod is loaded once, through the host's loader, as the game loads it.
 */
public final class Play {
    /**
     * Null until the first run; after that it is shared by every test in the JVM.
     */
    private static Method script;

    private Play() {}

    /** The lines of a setup followed by more lines. */
    public static String[] with(String[] first, String... lines) {
        return Stream.concat(Stream.of(first), Stream.of(lines)).toArray(String[]::new);
    }

    /** The lines, each spawn of a snow golem followed by lines that give the snow golems 20 health (health boost, healed full). */
    public static String[] golems20(String... lines) {
        // Each snow golem spawn is followed by two effect commands aimed at all snow golems, so
        // golems spawned earlier receive the effects again.
        return Stream.of(lines).flatMap(l -> l.startsWith("spawn minecraft:snow_golem") ? Stream.of(l,
                "/effect give @e[type=minecraft:snow_golem] minecraft:health_boost 1000 3",
                "/effect give @e[type=minecraft:snow_golem] minecraft:instant_health 1 2") : Stream.of(l)).toArray(String[]::new);
    }

    /**
     * Synchronized so the one-time setup and the shared host are never used by two threads at
     * once.
     */
    public static synchronized String run(String... lines) {
        try {
            if (script == null) {
                MixinLoader loader = new MixinLoader(Play.class.getClassLoader());
                // Only the thread that makes the first call gets the loader as its context class
                // loader.
                Thread.currentThread().setContextClassLoader(loader);
                script = loader.loadClass("host.Host").getMethod("script", String.class);
            }
            return (String) script.invoke(null, String.join("\n", lines));
        } catch (ReflectiveOperationException | java.io.IOException e) {
            // An InvocationTargetException is unwrapped to the host's own exception; an exception
            // with no cause is wrapped as it is.
            throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
        }
    }
}

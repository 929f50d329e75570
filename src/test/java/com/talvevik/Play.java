package com.talvevik;

import host.MixinLoader;

import java.lang.reflect.Method;

/**
 * Test helper: plays a script of host lines (see the host's help) on a new server and player and
 * returns what was printed. The mod is loaded once, through the host's loader, as the game loads it.
 */
public final class Play {
    private static Method script;

    private Play() {}

    public static synchronized String run(String... lines) {
        try {
            if (script == null) {
                MixinLoader loader = new MixinLoader(Play.class.getClassLoader());
                Thread.currentThread().setContextClassLoader(loader);
                script = loader.loadClass("host.Host").getMethod("script", String.class);
            }
            return (String) script.invoke(null, String.join("\n", lines));
        } catch (ReflectiveOperationException | java.io.IOException e) {
            throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
        }
    }
}

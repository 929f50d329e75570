// Stand-in for Minecraft 1.20.1's class_156 (intermediary name; small utilities): only what the mod calls.
package net.minecraft;

public final class class_156 {
    private class_156() {}

    /** Milliseconds from a steady clock. */
    public static long method_658() { return System.nanoTime() / 1_000_000L; }
}

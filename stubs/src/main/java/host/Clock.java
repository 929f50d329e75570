// Part of the host stand-in: the clock the mod's classes read in place of System.nanoTime and
// System.currentTimeMillis (the host's loader points those calls here). It moves on 50 ms a game tick,
// as a game running in real time would, so the mod's real-time animations and beats follow the ticks.
package host;

public final class Clock {
    private static final long START = System.currentTimeMillis();
    private static long nanos = System.nanoTime();

    private Clock() {}

    /**
     * Unlike System.nanoTime, this reading stays the same between ticks.
     */
    public static long nanoTime() { return nanos; }

    public static long currentTimeMillis() { return START + nanos / 1_000_000L; }

    static void tick() { nanos += 50_000_000L; }
}

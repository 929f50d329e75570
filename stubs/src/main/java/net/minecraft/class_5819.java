// Stand-in for Minecraft 1.20.1's class_5819 (intermediary name; a random source): only what the mod calls.
package net.minecraft;

import java.util.Random;

public class class_5819 {
    private final Random random;

    protected class_5819(long seed) { this.random = new Random(seed); }

    /** New sources take their seeds from one fixed sequence, so that a run of the host repeats. */
    private static final Random SEEDS = new Random(20);

    /**
     * The game seeds each new source from the clock instead, so its runs differ.
     */
    public static synchronized class_5819 method_43047() { return new class_5819(SEEDS.nextLong()); }
    public static class_5819 method_43049(long seed) { return new class_5819(seed); }

    public void method_43052(long seed) { random.setSeed(seed); }
    public int method_43048(int bound) { return random.nextInt(bound); }
    public long method_43055() { return random.nextLong(); }
    public boolean method_43056() { return random.nextBoolean(); }
    public float method_43057() { return random.nextFloat(); }
    public double method_43058() { return random.nextDouble(); }
    public double method_43059() { return random.nextGaussian(); }
}

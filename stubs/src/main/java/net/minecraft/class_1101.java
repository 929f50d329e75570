// Stand-in for Minecraft 1.20.1's class_1101 (intermediary name; a sound that updates every tick): only
// what the mod calls. The sound manager ticks it until it marks itself done.
package net.minecraft;

public abstract class class_1101 extends class_1102 {
    private boolean done;

    protected class_1101(class_3414 sound, class_3419 category, class_5819 random) {
        super(sound, category, random);
    }

    /** Called once per client tick while playing. */
    public abstract void method_16896();

    public boolean method_4793() { return done; }

    /** Marks the sound done; the manager stops it. */
    protected final void method_24876() { done = true; }
}

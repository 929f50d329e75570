// Stand-in for Minecraft 1.20.1's class_18 (intermediary name; data saved with a world, written when marked dirty): only what the mod calls.
package net.minecraft;

public abstract class class_18 {
    /**
     * Only set here; unlike the game, no save step writes the state and clears this flag.
     */
    private boolean dirty;

    /** Writes this state into tag and returns it. */
    public abstract class_2487 method_75(class_2487 tag);

    public void method_80() { dirty = true; }
    public void setDirty(boolean d) { dirty = d; }
    public boolean isDirty() { return dirty; }
}

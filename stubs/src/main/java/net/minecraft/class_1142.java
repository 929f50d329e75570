// Stand-in for Minecraft 1.20.1's class_1142 (intermediary name; the music tracker): only what the mod
// reaches.
package net.minecraft;

/**
 * Stopping only counts calls here, while Minecraft also stops the track that is playing.
 */
public class class_1142 {
    private int stops;

    /** Stops the current music. */
    public void method_4859() { stops++; }

    public int stops() { return stops; }
}

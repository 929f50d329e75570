// Stand-in for Minecraft 1.20.1's class_1703 (intermediary name; a screen's slot handler, synced to the client).
package net.minecraft;

public class class_1703 {
    private int syncs;

    /** Sends changed slots to the client; counted here. */
    public void method_7623() { syncs++; }

    public int syncs() { return syncs; }
}

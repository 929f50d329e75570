// Stand-in for Minecraft 1.20.1's class_5328 (intermediary name; helpers for using items): only what the mod calls.
package net.minecraft;

public final class class_5328 {
    private class_5328() {}

    /** Starts using the held item and reports it consumed. */
    public static class_1271<class_1799> method_29282(class_1937 level, class_1657 player, class_1268 hand) {
        player.method_6019(hand);
        return class_1271.method_22428(player.method_5998(hand));
    }
}

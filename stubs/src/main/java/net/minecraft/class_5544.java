// Stand-in for Minecraft 1.20.1's class_5544 (intermediary name; candle blocks): only what the mod calls.
package net.minecraft;

public class class_5544 {
    /** Whether the state is a lit candle; this world's blocks have no candles, so none is. */
    public static boolean method_31630(class_2680 state) {
        return false;
    }
}

// Stand-in for Minecraft 1.20.1's class_1812 (intermediary name; a potion item): only what the mod calls.
package net.minecraft;

/**
 * Unlike the game's potion, nothing here drinks: use passes, the use time is 0 and no effects are
 * applied.
 */
public class class_1812 extends class_1792 {
    public class_1812(class_1792.class_1793 settings) {
        super(settings);
    }
}

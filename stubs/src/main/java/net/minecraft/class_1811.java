// Stand-in for Minecraft 1.20.1's class_1811 (intermediary name; a ranged weapon item): only what the mod calls.
package net.minecraft;

/**
 * Declares none of the game's abstract projectile and range methods.
 */
public abstract class class_1811 extends class_1792 {
    protected class_1811(class_1792.class_1793 settings) {
        super(settings);
    }
}

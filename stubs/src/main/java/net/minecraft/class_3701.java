// Stand-in for Minecraft 1.20.1's class_3701 (intermediary name; an ocelot): only what the mod calls.
package net.minecraft;

/**
 * Abstract here, while the game's ocelot class is concrete.
 */
public abstract class class_3701 extends class_1429 {
    protected class_3701(class_1299<? extends class_3701> type, class_1937 world) {
        super(type, world);
    }
}

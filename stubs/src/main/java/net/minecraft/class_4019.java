// Stand-in for Minecraft 1.20.1's class_4019 (intermediary name; a fox): only what the mod calls.
package net.minecraft;

/**
 * Abstract here, while the game's fox class is concrete.
 */
public abstract class class_4019 extends class_1429 {
    protected class_4019(class_1299<? extends class_4019> type, class_1937 world) {
        super(type, world);
    }
}

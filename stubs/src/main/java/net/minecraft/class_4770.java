// Stand-in for Minecraft 1.20.1's class_4770 (intermediary name; the base of fire blocks): only what the
// mod calls.
package net.minecraft;

public abstract class class_4770 extends class_2248 {
    protected class_4770(class_4970.class_2251 settings) {
        super(settings);
    }

    /** The fire state to place at a position. */
    public static class_2680 method_24416(class_1922 world, class_2338 pos) {
        // Always plain fire here; Minecraft gives soul fire over soul-fire bases.
        return class_2246.field_10036.method_9564();
    }

    /** Fire can go at a position that is air with something non-air below it. */
    public static boolean method_30032(class_1937 world, class_2338 pos, class_2350 direction) {
        return world.method_22347(pos) && !world.method_22347(pos.method_10074());
    }
}

// Stand-in for Minecraft 1.20.1's class_2401 (intermediary name; a lever block): only what the mod calls.
package net.minecraft;

public class class_2401 extends class_2248 {

    public class_2401(class_4970.class_2251 settings) {
        super(settings);
    }

    /** Flips the lever. */
    public class_2680 method_21846(class_2680 state, class_1937 level, class_2338 pos) {
        class_2680 next = state.method_28493(class_2741.field_12484);
        // Only sets the new state, while Minecraft's lever also updates the neighbours of itself
        // and of the block it is attached to here.
        level.method_8652(pos, next, 3);
        return next;
    }
}

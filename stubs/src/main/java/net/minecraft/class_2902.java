// Stand-in for Minecraft 1.20.1's class_2902 (intermediary name; column height maps): only what the mod calls.
package net.minecraft;

public class class_2902 {
    /** Which blocks a height map counts. */
    public enum class_2903 {
        field_13194, // world surface during generation
        field_13197, // world surface: any non-air block
        field_13195, // ocean floor during generation
        field_13200, // ocean floor: blocks that collide
        field_13203, // motion blocking: blocks that collide, and fluids
        field_13202; // motion blocking without leaves

        /** Whether this height map counts the state. */
        public boolean counts(class_2680 state) {
            if (state.method_26215()) return false;
            boolean solid = state.method_26204().field_23155.collidable;
            boolean fluid = !state.method_26227().method_15769();
            return switch (this) {
                case field_13194, field_13197 -> true;
                case field_13195, field_13200 -> solid;
                // Leaves still count for field_13202 here; Minecraft's no-leaves map skips leaf
                // blocks.
                case field_13203, field_13202 -> solid || fluid;
            };
        }
    }
}

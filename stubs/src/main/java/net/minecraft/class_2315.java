// Stand-in for Minecraft 1.20.1's class_2315 (intermediary name; a dispenser block): only what the mod calls.
package net.minecraft;

public class class_2315 extends class_2248 {

    public class_2315(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    public void method_9588(class_2680 state, class_3218 level, class_2338 pos, class_5819 random) {
        // Minecraft dispenses an item from the block's inventory on this tick; this stub only
        // logs.
        level.log("dispense", String.valueOf(state), pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5);
    }
}

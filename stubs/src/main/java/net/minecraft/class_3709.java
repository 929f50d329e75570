// Stand-in for Minecraft 1.20.1's class_3709 (intermediary name; a bell block): only what the mod calls.
package net.minecraft;

public class class_3709 extends class_2248 {

    public class_3709(class_4970.class_2251 settings) {
        super(settings);
    }

    /** Rings the bell from a side. */
    public boolean method_31610(class_1297 entity, class_1937 level, class_2338 pos, class_2350 side) {
        // Always rings and returns true; the game's bell rings only on the server with its block
        // entity, and otherwise returns false.
        level.method_43128(null, pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5,
                class_3414.method_47908(new class_2960("minecraft", "block.bell.use")), class_3419.field_15245, 2.0F, 1.0F);
        level.method_33596(entity, class_5712.field_28964, pos);
        return true;
    }

    public boolean method_33600(class_1937 level, class_2338 pos, class_2350 side) {
        return method_31610(null, level, pos, side == null ? class_2350.field_11043 : side);
    }
}

package com.talvevik;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_5712;

/** Breaking blocks on Hulk's behalf. */
final class HulkBlocks {

    /**
     * Remove {@code pos}: one in {@code loot} positions, picked by a position hash, gets a full break without drops;
     * the rest are removed quietly with only a destroy game event.
     */
    static void smash(class_1937 level, class_2338 pos, class_1297 breaker, int loot) {
        // A loot of 1 or less breaks every block fully. floorMod keeps negative coordinates in
        // range. Example: loot 4 at (1,0,3) gives 70 mod 4 = 2, a quiet removal.
        if (loot <= 1 || Math.floorMod(pos.method_10263() * 31 + pos.method_10264() * 7 + pos.method_10260() * 13, loot) == 0) {
            level.method_8651(pos, false, breaker);
        } else if (level.method_8650(pos, false)) {
            level.method_33596(breaker, class_5712.field_28165, pos);
        }
    }
}

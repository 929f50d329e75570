// Stand-in for the forgeport helpers that build and post game events.
package com.zemobaki.forgeport.event;

import com.zemobaki.forgeport.common.MinecraftForge;
import com.zemobaki.forgeport.common.util.BlockSnapshot;
import com.zemobaki.forgeport.event.level.BlockEvent;

import net.minecraft.class_1297;
import net.minecraft.class_2350;
import net.minecraft.class_2680;

public final class ForgeEventFactory {
    private ForgeEventFactory() {
    }

    /** Posts the place event for a block just placed by entity against the face direction; true when cancelled. */
    public static boolean onBlockPlace(class_1297 entity, BlockSnapshot snapshot, class_2350 direction) {
        class_2680 against = direction == null ? null
                : snapshot.getLevel().method_8320(snapshot.getPos().method_10093(direction.method_10153()));
        return MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(snapshot, against, entity));
    }
}

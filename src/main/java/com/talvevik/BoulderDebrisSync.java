package com.talvevik;

import com.zemobaki.forgeport.event.entity.player.PlayerEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import net.minecraft.class_1540;
import net.minecraft.class_2743;
import net.minecraft.class_3222;

/**
 * When a player starts tracking a falling block tagged {@code HulkBoulderDebris}, sends that player the block's current motion.
 */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class BoulderDebrisSync {
    @SubscribeEvent
    public static void tracking(PlayerEvent.StartTracking event) {
        // Only server players get the packet, so a client that starts tracking tagged debris
        // mid-fall is sent its current motion.
        if (event.getEntity() instanceof class_3222 player && event.getTarget() instanceof class_1540 chunk
                && chunk.getPersistentData().method_10577("HulkBoulderDebris"))
            player.field_13987.method_14364(new class_2743(chunk));
    }
}

package com.talvevik.abomb.client;

import com.talvevik.abomb.AbombNet;
import com.talvevik.abomb.Fastball;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.InputEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_310;
import net.minecraft.class_746;

/**
 * While the player carries someone overhead, a use click throws them instead of
 * using the item.
 */
@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class FastballClient {

    /** whether the local player carries a passenger overhead */
    public static boolean carrying() {
        class_746 player = class_310.method_1551().field_1724;
        if (player == null) return false;
        // Only passengers are checked. The player counts as carrying if any one is overhead.
        for (class_1297 e : (List<class_1297>) (List) player.method_5685()) {
            if (Fastball.overhead(player, e)) return true;
        }
        return false;
    }

    /** runs first so the use click is consumed before other handlers see it */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void input(InputEvent.InteractionKeyMappingTriggered event) {
        class_310 mc = class_310.method_1551();
        // This applies whether or not the form is shown. Clicks with a screen open are left alone.
        if (!event.isUseItem() || mc.field_1724 == null || mc.field_1755 != null) return;
        if (!carrying()) return;
        // The cancel stops the item use, but the hand still swings. Move 12 goes through the same
        // attack packet as form attacks.
        event.setCanceled(true);
        event.setSwingHand(true);
        AbombNet.NET.sendToServer(new AbombNet.Attack(12));
    }

    private FastballClient() {}
}

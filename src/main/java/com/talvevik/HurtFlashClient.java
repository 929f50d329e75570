package com.talvevik;

import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import net.minecraft.class_310;
import net.minecraft.class_746;

/**
 * Skips the red hurt flash when max health has just dropped while health is
 * still at the new maximum.
 */
@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class HurtFlashClient {

    /** Last seen max health, per player level. {@code -1} before the first tick. */
    static float lastMax = -1F;

    /** World-time of the last observed max-health drop. */
    static long dropAt = -100L;

    /**
     * Level seen on the previous check, compared by identity; a new level resets lastMax, so a
     * max-health change across levels never counts as a drop.
     */
    static Object level;

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        check();
    }

    /** Also checks at the start of every frame. */
    @SubscribeEvent
    public static void frame(TickEvent.RenderTickEvent event) {
        // Only the START phase, so each frame runs one check, not two.
        if (event.phase == TickEvent.Phase.START) {
            check();
        }
    }

    static void check() {
        class_310 mc = class_310.method_1551();
        class_746 player = mc.field_1724;
        if (player == null || mc.field_1687 == null) {
            // With no player or level there is nothing to compare; the next check starts fresh.
            lastMax = -1F;
            return;
        }
        if (level != mc.field_1687) {
            level = mc.field_1687;
            lastMax = -1F;
        }

        long now = mc.field_1687.method_8510();
        float max = player.method_6063();
        // lastMax > 0 skips the first check after a reset. The 0.5 margin ignores small changes:
        // 20 to 19.6 is not a drop, 20 to 19 is.
        if (lastMax > 0F && max < lastMax - 0.5F) {
            dropAt = now;
        }
        lastMax = max;

        // A max-health drop within the last few ticks, with health still at max, clears the flash.
        if ((now - dropAt) <= 4L && player.field_6235 > 0 && player.method_6032() >= max - 0.05F) {
            player.field_6235 = 0;
            player.field_6254 = 0;
        }
    }

    private HurtFlashClient() {}
}

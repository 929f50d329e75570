/*
 * Each handler below applies the same test to a different living event, so attack, hurt, damage
 * and knockback are all cancelled together. A player whose transformation is locked takes none of
 * them, and every other entity passes through unchanged. Highest priority places this check ahead
 * of handlers registered at normal or lower priority on the same bus.
 */
package com.talvevik;

import com.zemobaki.forgeport.event.entity.living.LivingAttackEvent;
import com.zemobaki.forgeport.event.entity.living.LivingDamageEvent;
import com.zemobaki.forgeport.event.entity.living.LivingHurtEvent;
import com.zemobaki.forgeport.event.entity.living.LivingKnockBackEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import net.minecraft.class_1657;

/** Cancels attacks, damage and knockback on players while their transformation is locked. */
@Mod.EventBusSubscriber(modid = "talvevik")
@SuppressWarnings("unused")
public final class TransformationProtection {
    /**
     * The four handlers differ only in event type, so any change to the condition has to be made
     * in all four to keep the protection consistent.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void attack(LivingAttackEvent e) {
        // The pattern binding both filters out non-player entities and gives a typed player for
        // the lock check, so locked() is only ever called with a player.
        if (e.getEntity() instanceof class_1657 player && Transformation.locked(player)) {
            e.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void hurt(LivingHurtEvent e) {
        if (e.getEntity() instanceof class_1657 player && Transformation.locked(player)) {
            e.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void damage(LivingDamageEvent e) {
        if (e.getEntity() instanceof class_1657 player && Transformation.locked(player)) {
            e.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void knockback(LivingKnockBackEvent e) {
        if (e.getEntity() instanceof class_1657 player && Transformation.locked(player)) {
            e.setCanceled(true);
        }
    }
}

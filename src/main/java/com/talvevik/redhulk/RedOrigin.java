/*
 * Registers the gamma chamber item and entity and the life model decoy entity, and adds the
 * chamber item to one creative tab. refusal checks, in a fixed order, whether a player can take
 * the Red Hulk power and returns the first reason found. While a chamber is running, dismounts
 * from it are cancelled until it is releasing. A game-time deadline per player UUID in PROTECTED
 * cancels attacks until that tick passes. Deadlines are dropped on logout and when the server
 * stops.
 */
package com.talvevik.redhulk;

import com.talvevik.HulkLife;
import com.talvevik.PowerClaims;
import com.zemobaki.forgeport.event.BuildCreativeModeTabContentsEvent;
import com.zemobaki.forgeport.event.entity.EntityMountEvent;
import com.zemobaki.forgeport.event.entity.living.LivingAttackEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerEvent;
import com.zemobaki.forgeport.event.server.ServerStoppedEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.IEventBus;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;
import com.zemobaki.forgeport.registries.DeferredRegister;
import com.zemobaki.forgeport.registries.ForgeRegistries;
import com.zemobaki.forgeport.registries.RegistryObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_1792;
import net.minecraft.class_1814;
import net.minecraft.class_3222;
import net.minecraft.class_7706;

/**
 * The gamma chamber and decoy registrations, the checks that refuse a player the Red Hulk, and the damage
 * protection given during a treatment.
 */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class RedOrigin {

    /**
     * Both deferred registers must be attached to the mod bus in register before their
     * RegistryObjects can be resolved with get.
     */
    static final DeferredRegister<class_1792> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "talvevik");
    static final DeferredRegister<class_1299<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "talvevik");

    public static final RegistryObject<class_1792> CHAMBER_ITEM = ITEMS.register("gamma_chamber", () -> new GammaChamberItem(
            new class_1792.class_1793().method_7889(1).method_7894(class_1814.field_8904).method_24359()));

    public static final RegistryObject<class_1299<GammaChamber>> CHAMBER = ENTITIES.register("gamma_chamber",
            () -> class_1299.class_1300.<GammaChamber>method_5903(GammaChamber::new, class_1311.field_17715)
                    .method_17687(1.7f, 2.85f).method_27299(16).method_27300(4).method_19947()
                    .method_5905("talvevik:gamma_chamber"));

    public static final RegistryObject<class_1299<LifeModelDecoy>> DECOY = ENTITIES.register("life_model_decoy",
            () -> class_1299.class_1300.<LifeModelDecoy>method_5903(LifeModelDecoy::new, class_1311.field_17715)
                    .method_17687(1.1f, 0.4f).method_27299(10).method_27300(20)
                    .method_5905("talvevik:life_model_decoy"));

    public static void register(IEventBus bus) {
        ITEMS.register(bus);
        ENTITIES.register(bus);
        bus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            // Only the tab whose key equals class_7706.field_41060 receives the chamber item.
            if (event.getTabKey() == class_7706.field_41060) {
                event.method_45421(CHAMBER_ITEM.get());
            }
        });
    }

    /** Why this player cannot be made the Red Hulk right now, or null. */
    public static String refusal(class_3222 player) {
        // Checks run in order and the first match wins, so a player who already holds the power
        // gets this message even if other checks would also fail.
        if (RedHulk.has(player)) {
            return "The emitters stay dark. You are already the Red Hulk.";
        }
        if (HulkLife.owns(player)) {
            return "The Hulk's gamma floods the readings. There is no room for two monsters in you.";
        }
        // A non-null owner means the power is claimed elsewhere; that owner's name goes into the
        // message.
        PowerClaims.Owner claim = PowerClaims.blocker(player, RedHulk.POWER);
        if (claim != null) {
            return "PROJECT: RED is already complete. " + claim.name() + " is the Red Hulk: there can only be one.";
        }
        return null;
    }

    /** The running chamber the entity rides, or null. */
    static GammaChamber running(class_1297 entity) {
        // Yields the entity's method_5854 result only when it is a GammaChamber reporting running,
        // and null for a null entity or any other case.
        return entity != null && entity.method_5854() instanceof GammaChamber chamber && chamber.running() ? chamber
                : null;
    }

    @SubscribeEvent
    public static void mount(EntityMountEvent event) {
        // Only dismounts on a world whose field_9236 is false are considered.
        if (!event.isDismounting() || event.getEntityMounting().method_37908().field_9236) {
            return;
        }
        // riders cannot leave a running chamber until it releases them
        if (event.getEntityBeingMounted() instanceof GammaChamber chamber && chamber.running() && !chamber.releasing
                && !chamber.method_31481()) {
            event.setCanceled(true);
        }
    }

    // ───────── damage immunity until a given game time ─────────

    static final Map<UUID, Long> PROTECTED = new HashMap<>();

    /**
     * A deadline of zero or less removes the entry instead of storing it.
     */
    static void protect(class_3222 player, long until) {
        if (until <= 0) {
            PROTECTED.remove(player.method_5667());
        } else {
            PROTECTED.put(player.method_5667(), until);
        }
    }

    /**
     * Highest priority so the attack is cancelled before lower-priority listeners act on it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void attacked(LivingAttackEvent event) {
        if (event.getEntity().method_37908().field_9236) {
            return;
        }
        Long until = PROTECTED.get(event.getEntity().method_5667());
        // The deadline is exclusive: an attack landing on the tick equal to until is not
        // cancelled.
        if (until != null && event.getEntity().method_37908().method_8510() < until) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        PROTECTED.remove(event.getEntity().method_5667());
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        // Clearing here keeps deadlines from a finished server run out of the next one, since the
        // map is static.
        PROTECTED.clear();
    }

    private RedOrigin() {
    }
}

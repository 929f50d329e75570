/*
 * Registers the gamma projector item and entity and puts the item into one creative tab. It also
 * holds a server-side table of temporary attack immunity keyed by entity UUID. protect() writes to
 * that table and attacked() reads it, cancelling attacks until a stored world time passes; logout
 * and server stop remove entries so they don't build up. refusal() gives the reason a player
 * cannot take this power, and mount() keeps a subject seated in a running projector during its
 * early stages.
 */
package com.talvevik.abom;

import com.talvevik.HulkLife;
import com.talvevik.PowerClaims;
import com.talvevik.redhulk.RedHulk;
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

import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1311;
import net.minecraft.class_1792;
import net.minecraft.class_1814;
import net.minecraft.class_3222;
import net.minecraft.class_7706;

@Mod.EventBusSubscriber(modid = "talvevik")
public final class AbomOrigin {
    private AbomOrigin() {
    }

    /**
     * Both deferred registers use the "talvevik" namespace and only take effect once register(bus)
     * attaches them to the mod event bus.
     */
    static final DeferredRegister<class_1792> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "talvevik");
    static final DeferredRegister<class_1299<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "talvevik");
    public static final RegistryObject<class_1792> PROJECTOR_ITEM = ITEMS.register("gamma_projector",
            () -> new GammaProjectorItem(new class_1792.class_1793()
                    .method_7889(1)
                    .method_7894(class_1814.field_8904)
                    .method_24359()));
    public static final RegistryObject<class_1299<GammaProjector>> PROJECTOR =
            ENTITIES.register("gamma_projector", () -> class_1299.class_1300
                    .<GammaProjector>method_5903(GammaProjector::new, class_1311.field_17715)
                    .method_17687(1.6F, 3.0F)
                    .method_27299(16)
                    .method_27300(4)
                    .method_19947()
                    .method_5905("talvevik:gamma_projector"));
    /**
     * Maps an entity UUID to the world time before which attacks on it are cancelled. It is a
     * plain static HashMap with no locking, so it is meant to be used from the server thread only.
     */
    static final Map<UUID, Long> PROTECTED = new HashMap<>();

    /**
     * Must be called with the mod event bus during setup, so that both registers and the
     * creative-tab listener are in place before the registries are frozen.
     */
    public static void register(IEventBus bus) {
        ITEMS.register(bus);
        ENTITIES.register(bus);
        bus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            if (event.getTabKey() == class_7706.field_41060) {
                event.method_45421(PROJECTOR_ITEM.get());
            }
        });
    }

    /**
     * Checks run in a fixed order and the first match wins, so a player who already has this power
     * gets the first message even if another check would also apply; null means nothing blocks the
     * player.
     */
    public static String refusal(class_3222 player) {
        if (Abom.has(player)) {
            return "The rays wash over you. You are already the Abomination.";
        }
        if (HulkLife.owns(player)) {
            return "The Hulk's gamma floods the readings. There is no room for two monsters in you.";
        }
        if (RedHulk.has(player)) {
            return "Your body drinks the rays like the Red Hulk it is. Nothing changes.";
        }
        // A non-null claim means another player already holds this power, and that holder's name
        // goes into the message.
        var owner = PowerClaims.blocker(player, Abom.POWER);
        if (owner != null) {
            return "The Abomination already walks the earth. " + owner.name()
                    + " took the dose first: there can only be one.";
        }
        return null;
    }

    /**
     * A value of zero or less clears protection; a positive value is compared against the entity's
     * world time in attacked(), so it should be an absolute time and not a duration.
     */
    static void protect(class_1309 entity, long until) {
        if (until <= 0) {
            PROTECTED.remove(entity.method_5667());
        } else {
            PROTECTED.put(entity.method_5667(), until);
        }
    }

    @SubscribeEvent
    public static void mount(EntityMountEvent event) {
        // Because && binds tighter than ||, the age test reads as age < 66, or beast and age <=
        // 110. At age 80 a plain run lets the subject dismount, while a beast run blocks it until
        // the age passes 110.
        if (event.isDismounting() && !event.getEntityMounting().method_37908().field_9236
                && event.getEntityBeingMounted() instanceof GammaProjector projector
                && projector.running() && projector.subjectId != null && !projector.releasing
                && (projector.age(0) < 66 || projector.beast && projector.age(0) <= 110)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void attacked(LivingAttackEvent event) {
        // Protection is only enforced on the logical server; client-side attack events are left
        // alone.
        if (event.getEntity().method_37908().field_9236) {
            return;
        }
        var until = PROTECTED.get(event.getEntity().method_5667());
        // The check is strictly less-than, so at the stored time itself attacks go through again;
        // expired entries are not removed here and stay until protect, logout or server stop
        // clears them.
        if (until != null && event.getEntity().method_37908().method_8510() < until) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Only players are cleared on logout; entries for other entities remain until they are
        // overwritten or the server stops.
        PROTECTED.remove(event.getEntity().method_5667());
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        // Clearing on stop keeps stale world times from carrying over into a later server session
        // run in the same process.
        PROTECTED.clear();
    }
}

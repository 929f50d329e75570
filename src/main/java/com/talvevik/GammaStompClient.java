/*
 * Keeps a per-entity table of cast samples filled by GammaStomp.receive, each stamped with a local
 * tick counter so a cast's age can be extrapolated between syncs. reset is called by both
 * GammaStomp hooks, by age and by the tick handler, and wipes the table, MISSING and the counter
 * whenever ClientWorld.get returns a different world object. The end-of-tick handler advances the
 * counter and drops entries that ClientMoveClock.absent reports. While GammaStomp.casting holds
 * for the player, movement input is zeroed and interaction key triggers are cancelled.
 */
package com.talvevik;

import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.InputEvent;
import com.zemobaki.forgeport.client.event.MovementInputUpdateEvent;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1657;
import net.minecraft.class_2248;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_744;
import net.minecraft.class_746;

/**
 * Client half of the Gamma Stomp. Tracks synced casts per entity and locks the local
 * player's input while they are casting.
 */
@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "talvevik")
public final class GammaStompClient {
    /**
     * Pairs the latest sync with the clock value at arrival, so elapsed ticks are clock minus
     * tick.
     */
    record Sample(GammaStomp.Sync sync, int tick) {
    }

    static final Map<Integer, Sample> CASTS = new HashMap<>();
    static final Map<Integer, Long> MISSING = new HashMap<>();
    /**
     * Only ever compared against Sample.tick, so its absolute value does not matter.
     */
    static int clock;
    /**
     * The world last seen by reset, compared by identity.
     */
    static Object level;

    static {
        GammaStomp.clientCasting = entity -> {
            reset();
            return CASTS.containsKey(entity.method_5628());
        };
        GammaStomp.receive = sync -> {
            reset();
            // A negative age ends the cast, so age then returns -1 for that entity.
            if (sync.age() < 0)
                CASTS.remove(sync.entity());
            else {
                // Each sync replaces the old sample and re-anchors extrapolation; a sync at age 20
                // starts the burst below 4 ticks in, with entity times 32 as its first argument.
                CASTS.put(sync.entity(), new Sample(sync, clock));
                // Ground burst from impact (age 16) on, offset by how far past impact the sync is.
                if (sync.age() >= 16 && sync.age() < 32)
                    GroundBurstVfx.burst(sync.entity() * 32, sync.center(),
                            Math.toRadians(sync.yaw()), class_2248.method_9531(sync.material()),
                            sync.green() ? GroundBurstVfx.STOMP_GREEN : GroundBurstVfx.STOMP, sync.age() - 16);
            }
        };
    }

    static void reset() {
        class_638 world = ClientWorld.get();
        // A change to or from null also counts, so leaving a world clears the tables.
        if (world != level) {
            CASTS.clear();
            MISSING.clear();
            clock = 0;
            level = world;
        }
    }

    /** Fractional animation age, or -1 when the player is not casting. */
    static float age(class_1657 player, float partial) {
        reset();
        Sample sample = CASTS.get(player.method_5628());
        if (sample == null)
            return -1;
        // Example: a sync at age 10 received at clock 100, read at clock 103 with partial 0.5,
        // gives 13.5; at clock 107 it would be 17.5 but is held at 15.99 until a post-impact sync
        // arrives.
        float age = sample.sync().age() + clock - sample.tick() + partial;
        // Before impact the age stops just short of 16; afterwards it caps at 32.
        return sample.sync().age() < 16 ? Math.min(age, 15.99F) : Math.min(age, 32F);
    }

    static float facing(class_1657 player, float partial) {
        Sample sample = CASTS.get(player.method_5628());
        // Without a sample, partial itself is returned; otherwise the synced yaw, with no
        // interpolation.
        return sample == null ? partial : sample.sync().yaw();
    }

    static GammaStompMotion.Pose pose(class_1657 player, float partial) {
        // A non-casting player gets age -1, which sample turns into an all-zero pose.
        return GammaStompMotion.sample(age(player, partial));
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END)
            return;
        reset();
        // The clock stands still outside a world and while method_1493 is true, freezing
        // extrapolated ages.
        if (level != null && !class_310.method_1551().method_1493())
            clock++;
        // Runs every end tick, with MISSING shared across calls as ClientMoveClock.absent's state.
        CASTS.entrySet().removeIf(entry -> ClientMoveClock.absent(entry.getKey(), MISSING));
    }

    /** Clears all movement input while the local player is casting. */
    @SubscribeEvent
    public static void movement(MovementInputUpdateEvent event) {
        if (GammaStomp.casting(event.getEntity())) {
            class_744 input = event.getInput();
            input.field_3907 = 0;
            input.field_3905 = 0;
            input.field_3904 = input.field_3906 = input.field_3908 = input.field_3909 = input.field_3910 = false;
        }
    }

    /**
     * HIGHEST priority makes the cancel happen before lower-priority listeners see the event;
     * setSwingHand(false) also suppresses the hand swing.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void input(InputEvent.InteractionKeyMappingTriggered event) {
        class_746 player = class_310.method_1551().field_1724;
        if (player != null && GammaStomp.casting(player)) {
            event.setCanceled(true);
            event.setSwingHand(false);
        }
    }
}

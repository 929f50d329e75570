/*
 * Keeps client-side state for thunderclap casts and drives their effects. Synced casts arrive
 * through Thunderclap.receive and are stored by entity id in CASTS, and every handler measures a
 * cast's age against ClientMoveClock.game() within a 42-unit window. While the local player's cast
 * is in that window, movement and interaction input are suppressed. Between ages 18 and 32 each
 * tick scatters block particles along the widening arc, while rendering fires the sound and ground
 * burst once per cast and the camera shakes by distance. Handlers go through reset(), directly or
 * via age(), so state from a previous world is dropped first.
 */
package com.talvevik;

import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.InputEvent;
import com.zemobaki.forgeport.client.event.MovementInputUpdateEvent;
import com.zemobaki.forgeport.client.event.RenderLevelStageEvent;
import com.zemobaki.forgeport.client.event.ViewportEvent;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3419;
import net.minecraft.class_638;
import net.minecraft.class_744;
import net.minecraft.class_746;

@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class ThunderclapClient {
    /**
     * Latest sync per entity id; entries aged 42 or more are pruned on each client tick.
     */
    static final Map<Integer, Thunderclap.Sync> CASTS = new HashMap<>();
    /**
     * Entity ids whose sound and ground burst already fired for the current cast; trimmed to
     * CASTS' keys each tick.
     */
    static final Set<Integer> SOUNDS = new HashSet<>();
    /**
     * World the maps belong to, compared by identity in reset().
     */
    private static class_638 level;

    static {
        Thunderclap.receive = sync -> {
            reset();
            // A negative start time ends the cast early, dropping both its entry and its sound
            // flag.
            if (sync.started() < 0L) {
                CASTS.remove(sync.entity());
                SOUNDS.remove(sync.entity());
            } else if (!sync.equals(CASTS.put(sync.entity(), sync))) {
                // put returns the previous sync, so a new or changed cast re-arms its one-shot
                // sound, while a repeated identical sync keeps the flag set.
                SOUNDS.remove(sync.entity());
            }
        };
        // Casting means age() returned something other than -1.
        Thunderclap.clientCasting = player -> age(player, 0F) >= 0F;
    }

    /**
     * Places the burst 1.6 blocks ahead of the caster along the cast yaw and 0.6 up before
     * GroundBurstVfx.floor adjusts it; nothing happens when the entity lookup or floor returns
     * null.
     */
    static void tear(Thunderclap.Sync sync) {
        class_1297 player = level.method_8469(sync.entity());
        if (player == null) return;
        class_243 spot = GroundBurstVfx.floor(player.method_19538().method_1019(Thunderclap.forward(sync.yaw()).method_1021(1.6D)).method_1031(0D, 0.6D, 0D));
        if (spot == null) return;
        // Green styling needs the caster to be a player for whom HulkLife.greenMoveEffects is
        // true.
        boolean green = player instanceof class_1657 local && HulkLife.greenMoveEffects(local);
        GroundBurstVfx.burst(sync.entity() * 32 + 20, spot, GroundBurstVfx.heading(sync.yaw()), GroundBurstVfx.ground(spot),
                new GroundBurstVfx.Style(10F, 11, 0.17F, 2D, 0, 0F, 0F, 0, 22, 1.3F, 84, 0.9F, 0F, green, 1.5F, 32F, 34), 0);
    }

    /**
     * Clears both maps whenever ClientWorld.get() returns a different instance, including a switch
     * to or from null.
     */
    static void reset() {
        class_638 current = ClientWorld.get();
        if (level != current) {
            level = current;
            CASTS.clear();
            SOUNDS.clear();
        }
    }

    /**
     * Returns time since the cast started plus the partial frame, or -1 when no cast is stored or
     * the result falls outside [0, 42). Example: started 100, clock 110, frame 0.5 gives 10.5.
     */
    static float age(class_1657 player, float frame) {
        reset();
        Thunderclap.Sync sync = CASTS.get(player.method_5628());
        if (sync == null) return -1F;
        float age = ClientMoveClock.game() - sync.started() + frame;
        return age < 0F || age >= 42F ? -1F : age;
    }

    /**
     * Unlike age(), this neither calls reset() nor checks the window.
     */
    static float facing(class_1657 player, float fallback) {
        Thunderclap.Sync sync = CASTS.get(player.method_5628());
        return sync == null ? fallback : sync.yaw();
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void input(MovementInputUpdateEvent event) {
        // Lowest priority lets this listener run after higher-priority ones, so the zeroed input
        // stands.
        if (age(event.getEntity(), 0F) < 0F) return;
        class_744 input = event.getInput();
        input.field_3907 = 0F;
        input.field_3905 = 0F;
        input.field_3903 = false;
        input.field_3904 = false;
        input.field_3906 = false;
        input.field_3908 = false;
        input.field_3909 = false;
        input.field_3910 = false;
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void interaction(InputEvent.InteractionKeyMappingTriggered event) {
        // Highest priority cancels the trigger before other listeners see it, and no hand swing is
        // shown.
        class_746 player = class_310.method_1551().field_1724;
        if (player != null && age(player, 0F) >= 0F) {
            event.setCanceled(true);
            event.setSwingHand(false);
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        reset();
        if (level == null) return;
        // Pruning here keeps CASTS bounded; SOUNDS is then trimmed to the surviving ids.
        CASTS.values().removeIf(sync -> ClientMoveClock.game() - sync.started() >= 42L);
        SOUNDS.retainAll(CASTS.keySet());
        for (var castEntry : CASTS.values()) {
            int age = (int) (ClientMoveClock.game() - castEntry.started());
            // Particles only for integer ages 18 through 32 inclusive.
            if (age < 18 || age > 32) continue;
            class_243 forward = Thunderclap.forward(castEntry.yaw());
            // Horizontal vector perpendicular to forward: (x, 0, z) becomes (z, 0, -x).
            class_243 side = new class_243(forward.field_1350, 0D, -forward.field_1352);
            double r = Thunderclap.radius(age);
            // Kick up block particles along the arc of the shockwave front
            for (int i = 0; i < 26; i++) {
                // Maps i = 0..25 to angles -1..1 radians, roughly 57 degrees either side of
                // forward, at radius r.
                double a = (i / 25D - 0.5D) * 2D;
                class_243 p = castEntry.origin().method_1019(forward.method_1021(Math.cos(a) * r)).method_1019(side.method_1021(Math.sin(a) * r));
                // base sits 2 below the origin and y runs from +2 to -3, so the column scanned
                // spans origin height down to 5 below it.
                class_2338 base = class_2338.method_49637(p.field_1352, castEntry.origin().field_1351 - 2D, p.field_1350);
                for (int y = 2; y >= -3; y--) {
                    class_2338 block = base.method_10086(y);
                    class_2680 state = level.method_8320(block);
                    // Skips air, blocks with a non-empty fluid state, and blocks with something
                    // non-air above; the first match gets one particle just over its top, pushed
                    // along forward.
                    if (state.method_26215() || !state.method_26227().method_15769() || !level.method_8320(block.method_10084()).method_26215()) continue;
                    level.method_8406(new class_2388(class_2398.field_11217, state), p.field_1352, block.method_10264() + 1.05D, p.field_1350, forward.field_1352 * 0.15D, 0.12D, forward.field_1350 * 0.15D);
                    break;
                }
            }
        }
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // When LateFx.defer returns true this pass stops, render having been handed over as its
        // callback.
        if (LateFx.defer(event, ThunderclapClient::render)) return;
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        reset();
        ThunderclapVfx.render(event, CASTS.values());
        class_310 client = class_310.method_1551();
        if (level == null || client.field_1724 == null || client.method_1493()) return;
        for (Thunderclap.Sync sync : CASTS.values()) {
            float age = ClientMoveClock.game() - sync.started() + event.getPartialTick();
            // SOUNDS.add returns false once the cast has fired, so the burst and sound run once
            // even though several frames fall within ages 18 to 21.
            if (age < 18F || age >= 21F || !SOUNDS.add(sync.entity())) continue;
            tear(sync);
            level.method_8486(sync.origin().field_1352, sync.origin().field_1351, sync.origin().field_1350,
                    TalveVik.THUNDERCLAP.get(), class_3419.field_15248, 4F, 1F, false);
        }
    }

    @SubscribeEvent
    public static void camera(ViewportEvent.ComputeCameraAngles event) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) return;
        reset();
        float shake = 0F;
        for (Thunderclap.Sync sync : CASTS.values()) {
            // Age is counted from 18, and shake contributes only during the 14 units after that.
            float age = (float) (ClientMoveClock.game() - sync.started()) + (float) event.getPartialTick() - 18F;
            if (age < 0F || age > 14F) continue;
            // Nearness falls linearly from 1 at the origin to 0 at 30 blocks.
            float near = Math.max(0F, 1F - (float) sync.origin().method_1022(client.field_1724.method_19538()) / 30F);
            // Each cast adds near times e^(-age/4), with the sum capped at 1.5; at 15 blocks and
            // age 0 that is 0.5, and four units later about 0.18.
            shake = Math.min(1.5F, shake + near * (float) Math.exp(-age / 4F));
        }
        // Pitch swings up to 1.7 times shake and roll up to 0.8 times, on different frequencies so
        // they do not move in step.
        float time = (float) client.field_1724.field_6012 + (float) event.getPartialTick();
        event.setPitch(event.getPitch() + (float) Math.sin(time * 3.1D) * shake * 1.7F);
        event.setRoll(event.getRoll() + (float) Math.cos(time * 2.3D) * shake * 0.8F);
    }
}

/*
 * Tracks roar casts on the client, one per entity id, and drives their local effects from each
 * cast's age. Payloads arriving through GammaRoar.receive add or remove entries in CASTS. Age is
 * measured from ClientMoveClock against each entry's rebased start time. While the local player
 * has an entry, the input and interaction handlers suppress movement and use keys. The end-of-tick
 * handler expires casts, spawns ring particles and starts one sound per entity; the camera handler
 * adds a pitch wobble and the render handler draws surface and dust passes. reset() runs before
 * each payload and each tick, dropping every cast and sound once ClientWorld.get() returns a
 * different object.
 */
package com.talvevik;

import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.InputEvent;
import com.zemobaki.forgeport.client.event.MovementInputUpdateEvent;
import com.zemobaki.forgeport.client.event.RenderLevelStageEvent;
import com.zemobaki.forgeport.client.event.ViewportEvent;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1109;
import net.minecraft.class_1113;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3419;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5819;
import net.minecraft.class_744;
import net.minecraft.class_746;

@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "talvevik")
public final class GammaClient {
    /**
     * Holds at most one entry per entity id, so a newer payload replaces the older one.
     */
    static final Map<Integer, GammaRoar.Sync> CASTS = new HashMap<>();
    /**
     * Keeps the sound started for each entity so it can be stopped when its cast ends or the world
     * changes.
     */
    static final Map<Integer, class_1113> SOUNDS = new HashMap<>();
    /**
     * The world object reset() last saw; it starts null, so the first call also clears the maps.
     */
    static Object level;

    static {
        GammaRoar.receive = payload -> {
            reset();
            // A negative start time marks a cancelled cast rather than a new one.
            if (payload.started() < 0L) {
                CASTS.remove(payload.entity());
                stopSound(payload.entity());
            } else {
                // The start is rebased as now minus the reported age, so the local age resumes
                // where the sender's was: with now 500 and age 20, started is 480 and the age
                // reads 20 at once.
                CASTS.put(payload.entity(), new GammaRoar.Sync(payload.entity(), ClientMoveClock.now() - payload.age(), payload.feet(), payload.yaw(), payload.green(), payload.age()));
            }
        };
        // ageValue never returns a negative number, so any entry counts as casting.
        GammaRoar.clientCasting = player -> age(player, 0f) >= 0f;
    }

    static void stopSound(int entity) {
        class_1113 sound = SOUNDS.remove(entity);
        if (sound != null) {
            class_310.method_1551().method_1483().method_4870(sound);
        }
    }

    static void reset() {
        if (level != ClientWorld.get()) {
            // Iterates over a copy because stopSound removes keys from SOUNDS.
            for (Integer entity : new java.util.ArrayList<>(SOUNDS.keySet())) {
                stopSound(entity);
            }
            CASTS.clear();
            level = ClientWorld.get();
        }
    }

    /**
     * Returns -1 when the player has no entry, which the handlers use as the not-casting test.
     */
    public static float age(class_1657 player, float partialTick) {
        GammaRoar.Sync sync = CASTS.get(player.method_5628());
        return sync == null ? -1f : ageValue(sync, partialTick);
    }

    /**
     * The result is also clamped at 0, so a start time ahead of the clock reads as age 0; a cast
     * received at age 10 that has run 30 ticks still reads 15.99.
     */
    static float ageValue(GammaRoar.Sync sync, float partialTick) {
        // When the cast was received before age 16, age stays just under 16, so no effects start
        // until a later payload reports 16 or more. Otherwise it stops at 100.
        return Math.max(0f, Math.min(sync.age() < 16 ? 15.99f : 100f, ClientMoveClock.now() - sync.started() + partialTick));
    }

    public static float pose(class_1657 player, float partialTick) {
        float age = age(player, partialTick);
        // Multiplies a rise over ages 0 to 16 by one minus a fall over ages 84 to 100, and gives 0
        // when there is no cast.
        return age < 0f ? 0f : Transformation.smooth(age, 0f, 16f) * (1f - Transformation.smooth(age, 84f, 100f));
    }

    public static float facing(class_1657 player, float partialTick) {
        GammaRoar.Sync sync = CASTS.get(player.method_5628());
        // Uses the yaw stored from the payload, which stays fixed for the whole cast.
        return sync == null ? partialTick : sync.yaw();
    }

    @SubscribeEvent
    public static void input(MovementInputUpdateEvent event) {
        if (age(event.getEntity(), 0f) >= 0f) {
            class_744 input = event.getInput();
            input.field_3907 = 0f;
            input.field_3905 = 0f;
            input.field_3904 = false;
            input.field_3906 = false;
            input.field_3908 = false;
            input.field_3909 = false;
            input.field_3910 = false;
        }
    }

    @SubscribeEvent
    public static void interaction(InputEvent.InteractionKeyMappingTriggered event) {
        class_746 player = class_310.method_1551().field_1724;
        if (player != null && age(player, 0f) >= 0f) {
            // Cancels the use key and also stops the hand swing while the local player is casting.
            event.setCanceled(true);
            event.setSwingHand(false);
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Runs once per tick, on the END phase only.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        reset();
        class_310 minecraft = class_310.method_1551();
        if (minecraft.field_1687 == null) {
            return;
        }
        // Copies the values because expired entries are removed inside the loop.
        for (GammaRoar.Sync sync : new java.util.ArrayList<>(CASTS.values())) {
            float age = ageValue(sync, 0f);
            // Age is capped at 100, so reaching the cap ends the cast; a cast capped at 15.99 is
            // not removed here.
            if (age >= 100f) {
                CASTS.remove(sync.entity());
                stopSound(sync.entity());
            } else {
                // Bursts fire only when the age lands exactly on 16, 24 and so on through 72,
                // which gives eight bursts.
                if (age >= 16f && age < 80f && (age - 16f) % 8f == 0f) {
                    class_2338 floor = class_2338.method_49638(sync.feet()).method_10074();
                    class_2680 block = minecraft.field_1687.method_8320(floor);
                    if (!block.method_26215()) {
                        for (int index = 0; index < 18; index++) {
                            // Eighteen points spaced PI/9 apart form a full ring of radius 1
                            // around the feet; the ring turns by age * 0.2, and each point moves
                            // outward at 0.4.
                            double angle = index * Math.PI / 9d + age * 0.2d;
                            minecraft.field_1687.method_8406(new class_2388(class_2398.field_11217, block), sync.feet().field_1352 + Math.cos(angle), sync.feet().field_1351 + 0.1d, sync.feet().field_1350 + Math.sin(angle), Math.cos(angle) * 0.4d, 0.15d, Math.sin(angle) * 0.4d);
                        }
                    }
                }
                // The SOUNDS check starts the sound only once per entity within the 16 to 24
                // window.
                if (age >= 16f && age < 24f && !SOUNDS.containsKey(sync.entity())) {
                    class_1109 sound = new class_1109(TalveVik.GAMMA_ROAR.get(), class_3419.field_15248, 2.5f, 1.0f, class_5819.method_43047(), class_2338.method_49638(sync.feet()));
                    SOUNDS.put(sync.entity(), sound);
                    minecraft.method_1483().method_4873(sound);
                }
            }
        }
    }

    @SubscribeEvent
    public static void camera(ViewportEvent.ComputeCameraAngles event) {
        class_310 minecraft = class_310.method_1551();
        if (minecraft.field_1724 == null) {
            return;
        }
        for (GammaRoar.Sync sync : CASTS.values()) {
            float age = ageValue(sync, (float) event.getPartialTick());
            if (age < 16f || age > 84f) {
                continue;
            }
            // Strength falls linearly from 0.25 at the caster to 0 at 20 blocks, so at 10 blocks
            // it is 0.125; nearby casts add their wobbles together.
            float strength = Math.max(0f, 1f - (float) sync.feet().method_1022(minecraft.field_1724.method_19538()) / 20f) * 0.25f;
            event.setPitch(event.getPitch() + (float) Math.sin(age * 2.2d) * strength);
        }
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // If LateFx.defer takes the event, it is handled through the callback instead of now.
        if (LateFx.defer(event, GammaClient::render)) {
            return;
        }
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        class_310 minecraft = class_310.method_1551();
        if (minecraft.field_1687 == null) {
            return;
        }
        class_4587 matrix = event.getPoseStack();
        matrix.method_22903();
        class_243 camera = event.getCamera().method_19326();
        // Shifts the matrix by the negative camera position so world coordinates can be passed
        // straight to the draw calls.
        matrix.method_22904(-camera.field_1352, -camera.field_1351, -camera.field_1350);
        class_4597.class_4598 source = minecraft.method_22940().method_23000();
        class_4588 surface = source.getBuffer(GammaVfx.Surface.TYPE);
        for (GammaRoar.Sync sync : CASTS.values()) {
            class_4588 tinted = HulkTintClient.wrap(surface, sync.entity());
            float age = ageValue(sync, event.getPartialTick());
            // 9216 is 96 squared, so only casts within 96 blocks of the camera and aged 16 to 98
            // are drawn.
            if (age >= 16f && age <= 98f && sync.feet().method_1025(camera) < 9216d) {
                GammaVfx.draw(tinted, matrix.method_23760().method_23761(), sync.feet(), age, sync.green());
            }
        }
        // The surface batch is submitted before the dust buffer is requested, so each pass is
        // issued separately.
        source.method_22994(GammaVfx.Surface.TYPE);
        class_4588 dust = source.getBuffer(GammaVfx.Surface.DUST);
        for (GammaRoar.Sync sync : CASTS.values()) {
            class_4588 tinted = HulkTintClient.wrap(dust, sync.entity());
            float age = ageValue(sync, event.getPartialTick());
            if (age >= 16f && age <= 98f && sync.feet().method_1025(camera) < 9216d) {
                class_2338 floor = class_2338.method_49638(sync.feet()).method_10074();
                // map colour of the block under the caster's feet
                int color = minecraft.field_1687.method_8320(floor).method_26205(minecraft.field_1687, floor).field_16011;
                GammaVfx.dust(tinted, matrix.method_23760().method_23761(), sync.feet(), camera, age, sync.green(), color);
            }
        }
        source.method_22994(GammaVfx.Surface.DUST);
        // Pops the entry pushed before the camera translation.
        matrix.method_22909();
    }
}

/*
 * Tracks, on the client, which entities are being irradiated and which have just mutated, and
 * draws their glow, spark and flash effects. GammaWolf callbacks fill two maps keyed by entity id:
 * progress updates go into EXPOSED, and a mutation moves the id into FLASH and spawns a ground
 * burst. The tick handler advances a shared clock, expires stale entries and plays crackle sounds.
 * The render handler reads the same maps and the same clock to draw the effects.
 */
package com.talvevik;

import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.RenderLevelStageEvent;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3419;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class GammaDogsClient {

    /**
     * Entity id to the latest exposure report; its updated field is the clock value at which the
     * report arrived.
     */
    static final Map<Integer, Glow> EXPOSED = new HashMap<>();
    /**
     * Entity id to the clock value at which its mutation flash began.
     */
    static final Map<Integer, Integer> FLASH = new HashMap<>();
    /**
     * Counts client ticks only while a level is loaded and method_1493 is false, so every timeout
     * and animation here is measured in these ticks.
     */
    static int clock;
    static Object level;

    static {
        // A negative progress ends exposure; any other value replaces the previous report and
        // restamps it with the current clock.
        GammaWolf.exposed = event -> {
            if (event.progress() < 0f) {
                EXPOSED.remove(event.entity());
            } else {
                EXPOSED.put(event.entity(), new Glow(event.progress(), event.block(), clock));
            }
        };
        GammaWolf.mutated = event -> {
            if (class_310.method_1551().field_1687 == null) return;
            EXPOSED.remove(event.entity());
            FLASH.put(event.entity(), clock);
            class_243 at = new class_243(event.x(), event.y(), event.z());
            // Searches for the floor from half a block above the event position and falls back to
            // the raw position when none is found.
            class_243 ground = GroundBurstVfx.floor(at.method_1031(0, 0.5, 0));
            if (ground == null) ground = at;
            // The seed mixes in the entity id, so each entity gets its own burst pattern.
            GroundBurstVfx.burst(event.entity() * 32 + 27, HulkSkins.Variant.GREEN, ground, 0,
                    GroundBurstVfx.ground(ground), new GroundBurstVfx.Style(
                        3.6f, 9, 0.20f, Math.PI * 2, 6, 0.55f, 0.60f, 5, 12, 0.80f, 60,
                        0.8f, 0.6f, true, 0.9f, 16.0f, 20), 0);
        };
    }

    private GammaDogsClient() {
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        class_310 client = class_310.method_1551();
        // Entity ids only mean something inside one level, so both maps are emptied whenever the
        // level reference changes, including when it becomes null.
        if (client.field_1687 != level) {
            level = client.field_1687;
            EXPOSED.clear();
            FLASH.clear();
        }
        if (client.field_1687 == null || client.method_1493()) return;
        clock++;
        // A glow that gets no fresh report for more than 45 ticks is dropped; a flash lasts 20
        // ticks, matching the fade length in render.
        EXPOSED.values().removeIf(glow -> clock - glow.updated() > 45);
        FLASH.values().removeIf(started -> clock - started > 20);
        for (Map.Entry<Integer, Glow> entry : EXPOSED.entrySet()) {
            class_1297 entity = client.field_1687.method_8469(entry.getKey());
            if (entity == null) continue;
            float progress = entry.getValue().progress();
            // Crackle chance per tick is 0.04 + 0.3·p²: about 0.115 at p = 0.5 and 0.34 at p = 1.
            // Volume rises with progress, and pitch varies between 0.9 and 1.3.
            if (client.field_1687.field_9229.method_43057() < 0.04f + 0.3f * progress * progress) {
                client.field_1687.method_8486(entity.method_23317(), entity.method_23318(), entity.method_23321(),
                        TalveVik.RADIATION_TICK.get(), class_3419.field_15254,
                        0.25f + 0.3f * progress, 0.9f + client.field_1687.field_9229.method_43057() * 0.4f, false);
            }
        }
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // When LateFx defers the event, this method is called back later with it, so nothing is
        // drawn now.
        if (LateFx.defer(event, GammaDogsClient::render)) return;
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        if (EXPOSED.isEmpty() && FLASH.isEmpty()) return;
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null) return;
        float partial = event.getPartialTick();
        // Adding the partial tick to the integer clock keeps pulses and spark motion smooth
        // between ticks.
        float age = clock + partial;
        class_4587 pose = event.getPoseStack();
        pose.method_22903();
        class_243 camera = event.getCamera().method_19326();
        // Shifting by minus the camera position lets the vertices below use world coordinates.
        pose.method_22904(-camera.field_1352, -camera.field_1351, -camera.field_1350);
        class_4597.class_4598 buffers = client.method_22940().method_23000();
        Matrix4f matrix = pose.method_23760().method_23761();
        Quaternionf rotation = event.getCamera().method_23767();
        class_4588 consumer = buffers.getBuffer(GroundBurstVfx.Type.GLOW);
        for (Map.Entry<Integer, Glow> entry : EXPOSED.entrySet()) {
            class_1297 entity = client.field_1687.method_8469(entry.getKey());
            // 4096 is 64 squared, so entities more than 64 blocks from the camera get no glow.
            if (entity == null || entity.method_5707(camera) > 4096) continue;
            float p = Math.min(1f, entry.getValue().progress());
            class_243 heart = class_243.method_24953(entry.getValue().block());
            class_243 body = entity.method_30950(partial).method_1031(0, entity.method_17682() * 0.55, 0);
            // Pulse swings between 0.5 and 1.0, and faster as progress rises.
            float pulse = 0.75f + 0.25f * (float) Math.sin(age * (0.25f + 0.5f * p));
            GroundBurstVfx.glow(consumer, matrix, rotation, heart, (0.45f + 0.9f * p) * pulse, 0.4f, 1f, 0.25f, 0.2f + 0.4f * p);
            GroundBurstVfx.glow(consumer, matrix, rotation, body, (0.35f + 0.9f * p) * pulse, 0.35f, 1f, 0.2f, 0.12f + 0.45f * p);
            // Sparks drifting from the exposed block toward the entity's body
            int rays = 5 + (int) (18 * p);
            for (int ray = 0; ray < rays; ray++) {
                // Each ray runs from the block (fly = 0) to the body (fly = 1). One trip takes 30
                // ticks at p = 0 and 18 at p = 1, and the ray index staggers the rays evenly along
                // the path.
                double fly = ((age / (30f - 12f * p) + (double) ray / rays) % 1.0);
                double spin = ray * 2.4 + fly * 6.0;
                // Side spread shrinks to zero on arrival, and the sin(fly·π) alpha fades each
                // spark in and out at both ends.
                double spread = (1 - fly) * 0.6;
                GroundBurstVfx.glow(consumer, matrix, rotation,
                        heart.method_1019(body.method_1020(heart).method_1021(fly))
                        .method_1031(Math.cos(spin) * spread, Math.sin(spin * 1.3) * spread * 0.5, Math.sin(spin) * spread),
                        0.05f + 0.04f * (ray % 3), 0.45f, 1f, 0.3f, (0.35f + 0.6f * p) * (float) Math.sin(fly * Math.PI));
            }
        }
        for (Map.Entry<Integer, Integer> entry : FLASH.entrySet()) {
            class_1297 entity = client.field_1687.method_8469(entry.getKey());
            if (entity == null) continue;
            // Flash runs from 0 to 1 over 20 ticks: size grows from 1.2 to 3.8 while alpha falls
            // from 0.9 to 0.
            float flash = (age - entry.getValue()) / 20f;
            if (flash < 0 || flash > 1) continue;
            GroundBurstVfx.glow(consumer, matrix, rotation,
                    entity.method_30950(partial).method_1031(0, entity.method_17682() * 0.55, 0),
                    1.2f + 2.6f * flash, 0.5f, 1f, 0.3f, 0.9f * (1 - flash));
        }
        // The glow batch is flushed while the camera-relative pose is still pushed, and the pop
        // follows.
        buffers.method_22994(GroundBurstVfx.Type.GLOW);
        pose.method_22909();
    }

    record Glow(float progress, class_2338 block, int updated) {
    }
}

/*
 * Draws client-side effects for an entity's mutation, from sync messages that arrive keyed by
 * entity id. A callback installed on AbomBirth keeps in-progress mutations in a shared map and
 * removes them on negative progress or on completion. Completion also triggers a green ground
 * burst and a camera shake. Each client tick advances a shared clock, empties the map when the
 * level changes, drops stale entries and shakes hosts past 55% progress. After particles render,
 * each tracked entity gets glows at its block, motes spiralling to its chest and, later, body
 * motes and a ground ring, all written to one glow buffer that is flushed at the end.
 */
package com.talvevik;

import com.talvevik.abom.AbomBirth;
import com.talvevik.absorb.client.AbsorbClient;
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
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class AbomBirthClient {

    /**
     * The updated field holds the clock value when this state was synced, so render can
     * extrapolate progress and tick can spot stale entries.
     */
    record Mutation(class_2338 block, float progress, int updated) {}

    /**
     * Shared by the sync callback, tick and render, all keyed by entity id.
     */
    static final Map<Integer, Mutation> MUTATIONS = new HashMap<>();
    /**
     * Counts only tick ends that get past the level and method_1493 checks in tick.
     */
    static int clock;
    /**
     * Kept as Object only for an identity comparison with the client level.
     */
    static Object level;

    static {
        // Negative progress cancels, progress below 1 stores or refreshes the entry at the current
        // clock, and 1 or more completes.
        AbomBirth.mutated = sync -> {
            if (sync.progress() < 0) {
                MUTATIONS.remove(Integer.valueOf(sync.entity()));
                return;
            }
            if (sync.progress() < 1) {
                MUTATIONS.put(sync.entity(), new Mutation(sync.block(), sync.progress(), clock));
                return;
            }
            // Completion: a green ground burst and a camera shake.
            MUTATIONS.remove(Integer.valueOf(sync.entity()));
            // The entry is already removed, so without a level the completion just ends silently.
            if (class_310.method_1551().field_1687 == null) return;
            class_243 pos = new class_243(sync.x(), sync.y(), sync.z());
            // Searches for the floor from half a block up; when none is found, both the position
            // and ground calls fall back to the raw position.
            class_243 grass = GroundBurstVfx.floor(pos.method_1031(0, 0.5, 0));
            // The first argument comes from the entity id, so entity 3 gives 121.
            GroundBurstVfx.burst(sync.entity() * 32 + 25, HulkSkins.Variant.GREEN,
                    grass != null ? grass : pos, 0, GroundBurstVfx.ground(grass != null
                            ? grass : pos), new GroundBurstVfx.Style(
                    7, 12, 0.24F, Math.PI * 2, 12, 1F, 1F, 9,
                    24, 1.1F, 96, 1.2F, 1.25F, true, 2.2F,
                    30, 40), 0);
            AbsorbClient.shake(pos, 3F);
        };
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        class_310 mc = class_310.method_1551();
        // Runs before the null check, so leaving a world also empties the map.
        if (mc.field_1687 != level) {
            level = mc.field_1687;
            MUTATIONS.clear();
        }
        if (mc.field_1687 == null || mc.method_1493()) return;
        clock++;
        // An entry synced at clock 100 is dropped at clock 131 unless refreshed.
        MUTATIONS.values().removeIf(mutation -> clock - mutation.updated() > 30);
        // The host shakes harder as the mutation progresses.
        for (Map.Entry<Integer, Mutation> entry : MUTATIONS.entrySet()) {
            class_1297 host = mc.field_1687.method_8469(entry.getKey());
            float p = entry.getValue().progress();
            // Strength rises linearly past 0.55, so p = 0.8 gives 0.15 + 0.6 * 0.25 = 0.3.
            if (host != null && p > 0.55F) {
                AbsorbClient.shake(host.method_19538(), 0.15F + 0.6F * (p - 0.55F));
            }
        }
    }

    /** The entity's chest: its position raised to 55% of its height. */
    static class_243 chest(class_1297 entity, float pt) {
        return entity.method_30950(pt).method_1031(0, entity.method_17682() * 0.55, 0);
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (LateFx.defer(event, AbomBirthClient::render)) return;
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES
                || MUTATIONS.isEmpty()) return;
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return;
        float pt = event.getPartialTick();
        float t = clock + pt;
        class_4587 pose = event.getPoseStack();
        pose.method_22903();
        class_243 camera = event.getCamera().method_19326();
        // Shifts by the camera so glows can be placed at world coordinates.
        pose.method_22904(-camera.field_1352, -camera.field_1351, -camera.field_1350);
        class_4597.class_4598 buffers = mc.method_22940().method_23000();
        Matrix4f matrix = pose.method_23760().method_23761();
        Quaternionf orientation = event.getCamera().method_23767();
        class_4588 glow = buffers.getBuffer(GroundBurstVfx.Type.GLOW);
        for (Map.Entry<Integer, Mutation> entry : MUTATIONS.entrySet()) {
            class_1297 entity = mc.field_1687.method_8469(entry.getKey());
            if (entity == null) continue;
            Mutation mutation = entry.getValue();
            // Extrapolates between syncs at 1/200 per tick, capped at 1: progress 0.5 synced 20
            // ticks ago renders as 0.6.
            float p = Math.min(1F, mutation.progress()
                    + (t - mutation.updated()) / 200F);
            class_243 block = class_243.method_24953(mutation.block());
            class_243 core = chest(entity, pt);
            // Pulse swings between 0.5 and 1, and its frequency rises with progress.
            float pulse = 0.75F + 0.25F * (float)Math.sin(t * (0.25F + 0.6F * p));
            // Glow at the block, swelling with progress.
            GroundBurstVfx.glow(glow, matrix, orientation, block,
                    (0.6F + 1.2F * p) * pulse, 0.4F, 1F, 0.25F, 0.3F + 0.4F * p);
            // Motes spiralling from the block towards the chest.
            int veins = 10 + (int)(34 * p);
            // There are 10 to 44 veins. Each phase u loops 0 to 1 over 30 - 14p ticks, offset by
            // i/veins so the veins stay evenly spaced. The spiral radius shrinks to zero at the
            // chest, and sin(u·π) fades both ends.
            for (int i = 0; i < veins; i++) {
                double u = ((t / (30F - 14F * p)) + (double)i / veins) % 1.0;
                double angle = i * 2.4 + u * 6;
                double swell = 0.8 * (1 - u);
                class_243 vein = block.method_1019(core.method_1020(block).method_1021(u)).method_1031(
                        Math.cos(angle) * swell,
                        Math.sin(angle * 1.3) * swell * 0.5,
                        Math.sin(angle) * swell);
                GroundBurstVfx.glow(glow, matrix, orientation, vein,
                        0.07F + 0.06F * (i % 3), 0.45F, 1F, 0.3F,
                        (0.4F + 0.55F * p) * (float)Math.sin(u * Math.PI));
            }
            // The chest glow grows with progress.
            GroundBurstVfx.glow(glow, matrix, orientation, core,
                    (0.4F + 1.9F * p * p) * pulse, 0.35F, 1F, 0.2F, 0.25F + 0.5F * p);
            // Later in the mutation: motes around the body and an
            // expanding ring on the ground.
            class_243 floor = entity.method_30950(pt);
            if (p > 0.35F) {
                // Between 6 and 20 motes, placed by a fixed angle step and the fractional part of
                // i·0.618 across the entity's height. Alpha grows from zero at p = 0.35.
                int motes = (int)(6 + 14 * p);
                for (int i = 0; i < motes; i++) {
                    double angle = i * 2.39996 + t * 0.05;
                    double height = ((i * 0.618) % 1.0) * entity.method_17682();
                    float waver = (float)Math.max(0, Math.sin(t * 0.9 + i * 1.7));
                    GroundBurstVfx.glow(glow, matrix, orientation,
                            floor.method_1031(Math.cos(angle) * 0.33, height, Math.sin(angle) * 0.33),
                            0.1F + 0.1F * p, 0.5F, 1F, 0.35F, waver * (p - 0.35F) * 1.4F);
                }
            }
            if (p > 0.8F) {
                float floorPulse = (t * 0.08F) % 1F;
                // 24 points 15° apart form a ring whose radius grows from 0.4 to 2.8 every 12.5
                // ticks and fades as it widens.
                for (int i = 0; i < 24; i++) {
                    double angle = i * Math.PI / 12;
                    GroundBurstVfx.glow(glow, matrix, orientation,
                            floor.method_1031(Math.cos(angle) * (0.4 + floorPulse * 2.4), 0.08,
                                    Math.sin(angle) * (0.4 + floorPulse * 2.4)), 0.16F,
                            0.4F, 1F, 0.25F, (1 - floorPulse) * (p - 0.8F) * 3F);
                }
            }
        }
        // Flushed once after every entity is drawn, then the pose pushed at the start is popped.
        buffers.method_22994(GroundBurstVfx.Type.GLOW);
        pose.method_22909();
    }

    /**
     * Only static members; no instances.
     */
    private AbomBirthClient() {}
}

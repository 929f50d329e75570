/*
 * Client mirror of the ability state. A static block installs WorldBreaker's receive and
 * clientRemaining hooks: each Sync becomes an absolute end time in ENDS by entity id, plus the
 * local player's ready time. remaining is computed as the end time minus ClientMoveClock.game().
 * reset wipes all of this whenever ClientWorld.get() returns a different world, and every entry
 * point calls it first. tick prunes ended entries, and render draws spark ribbons for active
 * players nearby.
 */
package com.talvevik;

import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.RenderLevelStageEvent;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1657;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4668;
import net.minecraft.class_5944;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class WorldBreakerClient {
    /**
     * Entity id mapped to the game time at which that player's ability ends.
     */
    static final Map<Integer, Long> ENDS = new HashMap<>();
    /**
     * world is the identity marker reset compares against; ready is the local player's absolute
     * ready time; render draws nothing while shader is null.
     */
    static Object world; static long ready; static class_5944 shader;
    static { WorldBreaker.receive = s -> { reset(); class_310 client = class_310.method_1551(); if (client.field_1687 == null) return; if (s.remaining() > 0) ENDS.put(s.entity(), ClientMoveClock.game() + Math.min(WorldBreaker.DURATION, s.remaining())); else ENDS.remove(s.entity()); if (client.field_1724 != null && client.field_1724.method_5628() == s.entity()) ready = ClientMoveClock.game() + s.cooldown(); }; WorldBreaker.clientRemaining = p -> { reset(); return (int) Math.max(0, ENDS.getOrDefault(p.method_5628(), 0L) - ClientMoveClock.game()); }; }
    // Drops all client state when the client world changes
    static void reset() { class_310.method_1551(); if (world != ClientWorld.get()) { ENDS.clear(); ready = 0; world = ClientWorld.get(); } }
    /**
     * An entry ending at 5000 is removed once game time reaches 5000, matching clientRemaining
     * returning 0 then.
     */
    @SubscribeEvent public static void tick(TickEvent.ClientTickEvent e) { if (e.phase != TickEvent.Phase.END) return; reset(); if (class_310.method_1551().field_1724 == null) return; ENDS.entrySet().removeIf(x -> x.getValue() <= ClientMoveClock.game()); }
    /**
     * Translating by minus the camera puts world coordinates in camera-relative space; players are
     * skipped beyond 48 * 48 = 2304 squared distance, and the camera entity is skipped when the
     * camera-option check holds; the batch is flushed before the pose is popped.
     */
    @SubscribeEvent public static void render(RenderLevelStageEvent e) { if (LateFx.defer(e, WorldBreakerClient::render)) return; if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return; reset(); class_310 client = class_310.method_1551(); if (client.field_1687 == null || ENDS.isEmpty() || shader == null) return; class_4587 m = e.getPoseStack(); class_243 camera = e.getCamera().method_19326(); m.method_22903(); m.method_22904(-camera.field_1352, -camera.field_1351, -camera.field_1350); class_4597.class_4598 buffers = client.method_22940().method_23000(); class_4588 v = buffers.getBuffer(ThunderclapVfx.WaveType.TYPE); for (int id : ENDS.keySet()) if (client.field_1687.method_8469(id) instanceof class_1657 p && WorldBreaker.active(p) && p.method_5707(camera) < 48 * 48 && (client.method_1560() != p || !client.field_1690.method_31044().method_31034())) sparks(HulkTintClient.wrap(v, p), m.method_23760().method_23761(), p, camera, e.getPartialTick()); buffers.method_22994(ThunderclapVfx.WaveType.TYPE); m.method_22909(); }
    // Sparks only flash during the first ticks of each 18-tick cycle
    static void sparks(class_4588 v, Matrix4f matrix, class_1657 player, class_243 camera, float partial) {
        // Age 37 gives slot 2 at position 1 and draws; age 40.5 is position 4 and returns.
        float age = player.field_6012 + partial; int slot = (int) age / 18; if ((int) age % 18 > 3) return;
        // Sparks use half the fade weight, so they follow the same ramp in and out.
        float scale = HulkLife.scale(player), alpha = WorldBreaker.weight(player, partial) * .5F;
        class_243 base = player.method_30950(partial);
        for (int strand = 0; strand < 2; strand++) {
            // Each slot rotates by 2.399 radians and the second strand is offset 2.8; the radius
            // index (slot*7 + strand*11) % 23 spans .7 to 2.35, e.g. slot 2 strand 1 gives 2, so
            // .85.
            double angle = slot * 2.399 + strand * 2.8, radius = .7 + ((slot * 7 + strand * 11) % 23) * .075; class_243 previous = null;
            for (int s = 0; s < 7; s++) {
                // Seven points along a short arc of radius 1.08*scale that climbs .04 per step
                // with a small sine wobble.
                double a = angle + s * .055; class_243 p = base.method_1031(Math.cos(a) * 1.08 * scale, (radius + s * .04 + Math.sin(s * 7 + slot) * .035) * scale, Math.sin(a) * 1.08 * scale);
                if (previous != null) {
                    // The segment direction crossed with the direction to the camera gives a
                    // camera-facing offset of .005*scale on each side.
                    class_243 side = p.method_1020(previous).method_1036(camera.method_1020(p)).method_1029().method_1021(.005 * scale);
                    class_243[] ribbon = {previous.method_1020(side), previous.method_1019(side), p.method_1019(side), p.method_1020(side)};
                    // One quad per segment, so 6 per strand and 12 per visible cycle.
                    for (class_243 c : ribbon) v.method_22918(matrix, (float) c.field_1352, (float) c.field_1351, (float) c.field_1350).method_22915(.7F, 1F, .42F, alpha).method_1344();
                }
                previous = p;
            }
        }
    }
    static final class AuraType extends class_1921 {
        /**
         * The shader state reads WorldBreakerClient.shader through a lambda when applied, so a
         * shader assigned later still takes effect.
         */
        static final class_1921 TYPE = method_24049("world_breaker_aura", class_290.field_1575, class_293.class_5596.field_27382, 256, false, true, class_1921.class_4688.method_23598().method_34578(new class_4668.class_5942(() -> WorldBreakerClient.shader)).method_23615(field_21370).method_23603(field_21345).method_23616(field_21350).method_23610(HulkBlend.MAIN).method_23617(false)); private AuraType() { super("world_breaker_aura", class_290.field_1575, class_293.class_5596.field_27382, 256, false, true, () -> {}, () -> {}); }
    }
}

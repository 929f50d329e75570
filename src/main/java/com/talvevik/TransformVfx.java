/*
 * Three client hooks drive transformation effects from each player's transformation age. The tick
 * hook compares each nearby player's current age with the age it stored in LAST on the previous
 * tick, and fires a spark-and-dust burst once for each beat or roar time that falls between the
 * two. The render hook draws additive chest glows for players in the growth window or just after a
 * swap-back. The camera hook adds a pitch and roll wobble. Every hook calls reset first, so LAST
 * is emptied whenever the client world object changes, and all effects are placed relative to
 * chest.
 */
package com.talvevik;

import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.RenderLevelStageEvent;
import com.zemobaki.forgeport.client.event.ViewportEvent;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1657;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_742;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Client-side VFX for the transformation beat scheduler: spark sprays and ground dust on each beat,
 * ground cracks on the later beats, the roar shockwave, a heartbeat glow around the chest, the flash
 * on the swap-in, an echo of the strain window (see {@link Transformation#strain}), and a camera
 * shake on the beats when a transforming body is close by.
 */
@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class TransformVfx {

    /**
     * Age at which the roar burst fires, once per crossing. Render also treats ROAR to ROAR + 14
     * as the window for the fading roar flash.
     */
    static final int ROAR = 86;

    /**
     * Reference point for negative ages: render compares -age - 1 against this value, which is 3.5
     * past BEATS[5], to time the swap-in flash.
     */
    static final float SWAP_BACK = Transformation.BEATS[5] + 3.5F;

    /**
     * Keyed by the player's method_5628 value, holding the age seen on the previous tick; entries
     * for players not processed in a tick are dropped at the end of that tick.
     */
    static final Map<Integer, Float> LAST = new HashMap<>(); // clientside beat memory

    /**
     * The world object reset last saw, compared by identity.
     */
    static Object level;

    /**
     * Every hook calls this first, so whichever hook runs first after a world change does the
     * clearing, and the next tick restarts every player from the default previous age.
     */
    static void reset() { // an in-place dimension change must not fire a false beat
        class_638 now = ClientWorld.get();
        if (now != level) {
            level = now;
            LAST.clear();
        }
    }

    /**
     * Height and forward offset both grow with body growth tf: at tf 0 the point is 1.25 up and
     * 0.1 forward, and at tf 1 it is 2.1 up and 0.35 forward.
     */
    static class_243 chest(class_1657 player, float partialTick) {
        float tf = Transformation.bodyGrowth(Transformation.age(player, partialTick));
        return player.method_30950(partialTick).method_1031(0.0, 1.25 + 0.85 * tf, 0.0)
                .method_1019(Thunderclap.forward(player.field_6283).method_1021(0.1 + 0.25 * tf));
    }

    // ======================================================================== client ticks
    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Acting only in the END phase makes the detection run once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        reset();
        class_310 mc = class_310.method_1551();
        // With no world, no local player, or method_1493 true, nothing fires and LAST is not
        // advanced.
        if (mc.field_1687 == null || mc.field_1724 == null || mc.method_1493()) return;
        class_5819 rng = mc.field_1687.field_9229;
        Set<Integer> present = new HashSet<>();
        for (class_742 player : mc.field_1687.method_18456()) {
            if (!Transformation.visible(player) || player.method_7325()) continue;
            // Squared-distance test for a 96-block radius; render uses 64, and the camera shake
            // fades out by 20.
            if (player.method_5858(mc.field_1724) > 96.0 * 96.0) continue;
            float age = Transformation.age(player, 0);
            // Players outside ages 0 to 160 are not added to present, so their memory is dropped
            // and they start fresh if they come back into range.
            if (age < 0 || age >= 160) continue;
            present.add(player.method_5628());
            // The default of age - 1 treats a first sighting as one step after the previous tick:
            // a player first seen at age 30 fires a beat at 30 but not one at 20.
            float last = LAST.getOrDefault(player.method_5628(), age - 1.0F);
            LAST.put(player.method_5628(), age);
            if (age < last) last = age - 1.0F; // age went backwards; start over from here
            for (int i = 0; i < Transformation.BEATS.length; i++) {
                float beat = Transformation.BEATS[i];
                // The test last < beat <= age fires each beat at most once per tick, and fires
                // every beat skipped if the age jumps several at once.
                if (last < beat && age >= beat) beat(player, i, rng);
            }
            if (last < ROAR && age >= ROAR) roar(player, rng);
            float ss = Transformation.strain(age);
            // The chance per tick scales with strain, about 22% at strain 1; the particle lands on
            // a 0.6 ring within 0.4 above or below the chest and drifts upward.
            if (ss > 0 && rng.method_43057() < 0.22F * ss) // strain-scaled tearing echo
            {
                class_243 c = chest(player, 0);
                double a = rng.method_43058() * Math.PI * 2.0;
                mc.field_1687.method_8406(HulkTint.dust(player, new Vector3f(0.35F, 1.0F, 0.2F), 0.9F),
                        c.field_1352 + Math.cos(a) * 0.6, c.field_1351 - 0.4 + rng.method_43058() * 0.8,
                        c.field_1350 + Math.sin(a) * 0.6, 0, 0.04, 0);
            }
        }
        // Forgets players that were filtered out or have left the world this tick.
        LAST.keySet().retainAll(present);
    }

    static void beat(class_1657 player, int index, class_5819 rng) {
        class_310 mc = class_310.method_1551();
        class_243 chest = chest(player, 0);
        // The beat index scales the burst: 4 + 2 * index sparks, so 4 at index 0 and 14 at index
        // 5.
        for (int p = 0; p < 4 + 2 * index; p++) { // fist-crack sparks spray
            // The -0.3 in place of -0.5 biases the spray upward before normalizing.
            class_243 dir = new class_243(rng.method_43058() - 0.5, rng.method_43058() - 0.3, rng.method_43058() - 0.5)
                    .method_1029();
            mc.field_1687.method_8406(HulkTint.dust(player, new Vector3f(0.35F, 1.0F, 0.2F), 0.9F),
                    chest.field_1352 + dir.field_1352 * 0.4, chest.field_1351 + dir.field_1351 * 0.4,
                    chest.field_1350 + dir.field_1350 * 0.4, dir.field_1352 * 0.18,
                    dir.field_1351 * 0.12 + 0.03, dir.field_1350 * 0.18);
        }
        // Dust uses the block state one below the player's block position, and is skipped when
        // that state's method_26215 is true.
        class_2680 under = mc.field_1687.method_8320(player.method_24515().method_10074());
        if (!under.method_26215()) {
            class_2388 dust = new class_2388(class_2398.field_11217, under);
            // 6 + 3 * index dust particles on a ring from 0.4 to 1.0 + 0.3 * index, so index 2
            // gives 12 particles reaching up to 1.6, rising faster on later beats.
            for (int p = 0; p < 6 + 3 * index; p++) {
                double a = rng.method_43058() * Math.PI * 2.0;
                double dist = 0.4 + rng.method_43058() * (0.6 + 0.3 * index);
                mc.field_1687.method_8406(dust, player.method_23317() + Math.cos(a) * dist, player.method_23318() + 0.05,
                        player.method_23321() + Math.sin(a) * dist, 0, 0.1 + 0.04 * index, 0);
            }
        }
        if (index >= 2) // late beats crack the actual ground, not just dust
        {
            // The floor probe starts half a block above the feet; a null hit means no crack is
            // drawn.
            class_243 hit = GroundBurstVfx.floor(player.method_19538().method_1031(0.0, 0.5, 0.0));
            if (hit != null) {
                // The first argument gives each player a block of 32 values from method_5628 * 32,
                // with offsets 21 to 23 for beats and 24 for the roar; most style values grow
                // linearly with the index.
                GroundBurstVfx.burst(player.method_5628() * 32 + 21 + index % 3, hit, GroundBurstVfx.heading(player.field_6283),
                        GroundBurstVfx.ground(hit), new GroundBurstVfx.Style(1.4F + 0.55F * index, 5,
                                0.08F + 0.02F * index, Math.PI * 2.0, index >= 4 ? 6 : 0, 0.75F, 0.55F, 0,
                                3 + index, 0.6F, 70, 0.3F + 0.08F * index, 0.3F + 0.1F * index, false,
                                0.25F + 0.12F * index, 16.0F, 8), 0);
            }
        }
    }

    /**
     * One large ground burst with a fixed style, plus 20 bigger and faster sparks thrown from the
     * chest itself rather than from a ring around it.
     */
    static void roar(class_1657 player, class_5819 rng) {
        class_310 mc = class_310.method_1551();
        class_243 hit = GroundBurstVfx.floor(player.method_19538().method_1031(0.0, 0.5, 0.0)); // shockwave crawling outward
        if (hit != null) {
            GroundBurstVfx.burst(player.method_5628() * 32 + 24, hit, GroundBurstVfx.heading(player.field_6283),
                    GroundBurstVfx.ground(hit), new GroundBurstVfx.Style(8.0F, 12, 0.26F, Math.PI * 2.0,
                            14, 1.05F, 1.1F, 10, 26, 0.85F, 96, 1.3F, 1.3F, true, 2.1F, 34.0F, 40), 0);
        }
        class_243 chest = chest(player, 0);
        for (int p = 0; p < 20; p++) {
            class_243 dir = new class_243(rng.method_43058() - 0.5, rng.method_43058() - 0.2, rng.method_43058() - 0.5)
                    .method_1029();
            mc.field_1687.method_8406(HulkTint.dust(player, new Vector3f(0.4F, 1.0F, 0.25F), 1.2F), chest.field_1352,
                    chest.field_1351, chest.field_1350, dir.field_1352 * 0.45, dir.field_1351 * 0.3, dir.field_1350 * 0.45);
        }
    }

    // ======================================================================== rendering
    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // When LateFx.defer returns true it has taken over this event, given a reference back to
        // this method, and this call stops.
        if (LateFx.defer(event, TransformVfx::render)) return;
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES)
        {
            return;
        }
        reset();
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || mc.field_1724 == null) return;

        float pt = event.getPartialTick();
        List<class_1657> targets = new ArrayList<>();
        for (class_742 player : mc.field_1687.method_18456()) {
            if (!Transformation.visible(player) || player.method_7325()) continue;
            // The negated < form keeps players strictly inside 64 blocks.
            if (!(player.method_5858(mc.field_1724) < 64.0 * 64.0)) continue;
            float age = Transformation.age(player, pt);
            boolean grow = age >= 8.0F && age < 100.0F;
            // For negative ages the player is drawn while -age - 1 lies from SWAP_BACK - 2 to
            // SWAP_BACK + 6, which covers the ember window below.
            boolean swap = age < 0 && -age - 1.0F >= SWAP_BACK - 2.0F && -age - 1.0F < SWAP_BACK + 6.0F;
            if (grow || swap) targets.add(player);
        }
        // Returning here avoids pushing the pose or touching buffers when nothing is drawn.
        if (targets.isEmpty()) return;

        class_4587 pose = event.getPoseStack();
        pose.method_22903();
        class_243 cam = event.getCamera().method_19326();
        // Translating by minus the camera position lets glows be given world coordinates such as
        // chest.
        pose.method_22904(-cam.field_1352, -cam.field_1351, -cam.field_1350);
        class_4597.class_4598 buffers = mc.method_22940().method_23000();
        Matrix4f matrix = pose.method_23760().method_23761();
        Quaternionf facing = event.getCamera().method_23767();
        // One INNER buffer is shared; each player wraps it through HulkTintClient.wrap.
        class_4588 base = buffers.getBuffer(GroundBurstVfx.Type.INNER);

        for (class_1657 player : targets) {
            class_4588 consumer = HulkTintClient.wrap(base, player);
            float age = Transformation.age(player, pt);
            float tf = Transformation.bodyGrowth(age);
            class_243 chest = chest(player, pt);

            // The simmer envelope is the product of two smooth calls with edges 8 to 16 and 62 to
            // 76, and pulse then modulates size and alpha.
            float idle = Transformation.smooth(age, 8.0F, 16.0F)
                    * (1.0F - Transformation.smooth(age, 62.0F, 76.0F));
            float pulse = Transformation.beat(age);
            if (idle > 0) // dormant power simmering in the chest
            {
                // At tf 0 and pulse 0 the radius is 0.28; at tf 1 and pulse 1 it is 0.83 * 1.6,
                // about 1.33. The outer halo is 2.4 times that.
                float r = (0.28F + 0.55F * tf) * (1.0F + 0.6F * pulse);
                GroundBurstVfx.glow(consumer, matrix, facing, chest, r, 0.45F, 1.0F, 0.3F,
                        (0.22F + 0.6F * pulse) * idle);
                GroundBurstVfx.glow(consumer, matrix, facing, chest, r * 2.4F, 0.3F, 0.9F, 0.2F,
                        (0.06F + 0.22F * pulse) * idle);
            }

            // the molten flash on the swap-in, then dying cooling embers
            float ember = age >= 0 ? age - Transformation.BEATS[0] : -age - 1.0F - SWAP_BACK;
            // ember counts from BEATS[0] for non-negative ages or from SWAP_BACK for negative
            // ones; flash ramps up over ember -1 to 0 and fades to zero at 6, so ember -0.5 and
            // ember 3 both give 0.5.
            if (ember >= -1.0F && ember < 6.0F) {
                float flash = ember < 0 ? 1.0F + ember : 1.0F - ember / 6.0F;
                GroundBurstVfx.glow(consumer, matrix, facing, chest, 1.3F + 0.8F * tf, 0.5F, 1.0F, 0.35F,
                        0.85F * flash);
                GroundBurstVfx.glow(consumer, matrix, facing, chest, 2.6F + 1.4F * tf, 0.3F, 0.9F, 0.2F,
                        0.3F * flash);
            }

            // The radius grows from 1.2 to 3.7 while alpha falls from 0.7 to 0; at ROAR + 7 the
            // flash is 0.5, the radius 2.45 and the alpha 0.35.
            if (age >= ROAR && age < ROAR + 14) { // the roar flash
                float flash = 1.0F - (age - ROAR) / 14.0F;
                GroundBurstVfx.glow(consumer, matrix, facing, chest, 1.2F + 2.5F * (1.0F - flash), 0.4F,
                        1.0F, 0.25F, 0.7F * flash);
            }
        }
        // The batch is flushed once after all players, before popping the pose pushed above.
        buffers.method_22994(GroundBurstVfx.Type.INNER);
        pose.method_22909();
    }

    // ======================================================================== camera shake
    /**
     * A view shake on each beat, stronger when you're close and as the body grows, applied as a
     * pitch/roll wobble.
     */
    @SubscribeEvent
    public static void camera(ViewportEvent.ComputeCameraAngles event) {
        reset();
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || mc.field_1724 == null) return;
        float strength = 0;
        for (class_742 player : mc.field_1687.method_18456()) {
            if (!Transformation.visible(player) || player.method_7325()) continue;
            float age = Transformation.age(player, (float) event.getPartialTick());
            // Only ages 14 to 60 shake, independent of the 96 and 64 ranges used elsewhere.
            if (age < 14.0F || age > 60.0F) continue;
            // Falls linearly from 1 at distance 0 to 0 at 20 and beyond; a player 10 away gives
            // 0.5.
            float proximity = Math.max(0, 1.0F - player.method_5739(mc.field_1724) / 20.0F);
            // The strongest single player wins, and strengths are not summed: beat 1, growth 0.5
            // and proximity 0.5 give 0.65 * 0.5 = 0.325.
            strength = Math.max(strength, Transformation.beat(age) * (0.3F + 0.7F * Transformation.bodyGrowth(age))
                    * proximity);
        }
        if (strength <= 0) return;
        // Sine and cosine at rates 3.3 and 2.7 keep pitch and roll out of step, with amplitudes of
        // 0.9 and 0.5 times strength.
        float time = (float) mc.field_1724.field_6012 + (float) event.getPartialTick();
        event.setPitch(event.getPitch() + (float) Math.sin(time * 3.3) * strength * 0.9F);
        event.setRoll(event.getRoll() + (float) Math.cos(time * 2.7) * strength * 0.5F);
    }
}

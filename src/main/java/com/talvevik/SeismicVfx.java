/*
 * Renders the client-side visuals of a seismic slam for each cast in a map from entity id to start
 * tick. Each cast plays 16 bursts, each offset by SeismicSlam.impactTime(b), and each burst ages
 * over WAVE ticks. render makes three passes over the same casts in a fixed order: lifted
 * ground-block copies, a dust band and a green glow ring. Each pass flushes its own buffer before
 * the next begins. surface, radius and amplitude turn a burst's age into a ground height, a ring
 * radius and a strength that all passes share.
 */
package com.talvevik;

import com.zemobaki.forgeport.client.event.RenderLevelStageEvent;

import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_638;
import net.minecraft.class_761;
import net.minecraft.class_7833;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * WAVE is the lifetime in ticks of one burst's wave, used for both its expansion and its fade.
 */
final class SeismicVfx {
    static final int WAVE = 15;

    /**
     * Scans seven block levels, from one above the floor of feetY down to five below it, and
     * returns the top of the first non-empty shape found. If the level check fails for a position,
     * or nothing solid is found, it returns NaN, and callers then skip that point.
     */
    static double surface(double x, double z, double feetY) {
        class_638 level = class_310.method_1551().field_1687;
        for (int y = (int) Math.floor(feetY) + 1; y >= (int) Math.floor(feetY) - 5; y--) {
            class_2338 pos = class_2338.method_49637(x, y, z);
            if (!level.method_22340(pos)) {
                return Double.NaN;
            }
            class_265 shape = level.method_8320(pos).method_26220(level, pos);
            if (!shape.method_1110()) {
                // Adds the shape's top face height to the block y, so slabs and other partial
                // blocks give their real top surface.
                return y + shape.method_1105(class_2350.class_2351.field_11052);
            }
        }
        return Double.NaN;
    }

    static double radius(float age) {
        // Grows linearly from 0.8 to 30.8 over WAVE ticks. For example, age 7.5 gives 0.8 + 0.5 *
        // 30 = 15.8. age is a float, so the division is not truncated.
        return 0.8 + age / WAVE * 30.0f;
    }

    static float amplitude(float age) {
        // Falls from 1 at age 0 to 0 at age WAVE, and is clamped to 0 after that. The 0.7 power
        // keeps it high for longer; age 7.5 gives 0.5^0.7 ≈ 0.62.
        return (float) Math.pow(Math.max(0.0f, 1.0f - age / WAVE), 0.7);
    }

    static void render(RenderLevelStageEvent event, Map<Integer, Long> casts) {
        // All three passes draw only at the after-particles stage.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || casts.isEmpty()) {
            return;
        }
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || mc.field_1724 == null) {
            return;
        }
        class_4587 stack = event.getPoseStack();
        class_243 camera = event.getCamera().method_19326();
        stack.method_22903();
        // Shifts the whole stack by minus the camera position, so later code can use world
        // coordinates. The push here is popped at the end of render.
        stack.method_22904(-camera.field_1352, -camera.field_1351, -camera.field_1350);
        class_4597.class_4598 buffers = mc.method_22940().method_23000();
        Matrix4f pose = stack.method_23760().method_23761();
        Quaternionf camRot = event.getCamera().method_23767();
        float partial = event.getPartialTick();
        // Block ring: ground blocks lifted and tilted as the wave expands outward
        for (Map.Entry<Integer, Long> entry : casts.entrySet()) {
            class_1297 entity = mc.field_1687.method_8469(entry.getKey());
            // Skips casters whose squared distance to the local player is over 4096, which is 64
            // blocks.
            if (entity == null || entity.method_5858(mc.field_1724) > 4096.0) {
                continue;
            }
            // Age in ticks since the cast, including the fraction of the current tick for smooth
            // motion.
            float age = ClientMoveClock.game() - entry.getValue() + partial;
            class_243 center = entity.method_19538();
            for (int b = 0; b < 16; b++) {
                // t is the time since this burst's own impact. Bursts that have not hit yet, or
                // whose wave has finished, draw nothing.
                float t = age - SeismicSlam.impactTime(b);
                if (t < 0 || t > WAVE) {
                    continue;
                }
                float amp = amplitude(t);
                for (int ring = 0; ring < 2; ring++) {
                    // Ring 1 trails 1.1 blocks inside ring 0. Rings closer than 1.2 blocks to the
                    // center are skipped.
                    double r = radius(t) - ring * 1.1;
                    if (r < 1.2) {
                        continue;
                    }
                    float lift = amp * (ring == 0 ? 1.0f : 0.45f);
                    // Places about one block per 1.25 blocks of circumference, up to 72. For
                    // example, r = 10 gives 50 blocks, and r = 15 would give 75, which is capped
                    // to 72.
                    int count = Math.min(72, (int) (r * Math.PI * 2.0 / 1.25));
                    for (int i = 0; i < count; i++) {
                        // The b and ring offsets rotate each burst and ring, so their blocks do
                        // not line up on the same angles.
                        double theta = i * Math.PI * 2.0 / count + b * 0.37 + ring * 0.5;
                        double x = center.field_1352 + Math.cos(theta) * r;
                        double z = center.field_1350 + Math.sin(theta) * r;
                        double ground = surface(x, z, center.field_1351);
                        if (Double.isNaN(ground)) {
                            continue;
                        }
                        class_2680 state = mc.field_1687.method_8320(
                                class_2338.method_49637(x, ground - 0.5, z));
                        if (state.method_26215()) {
                            continue; // torn hole: the crater reads as a real crater
                        }
                        float scale = 0.82f + 0.1f * (float) Math.sin(i * 3.7 + b);
                        stack.method_22903();
                        // Drops the scaled block so its middle sits at the surface, then raises it
                        // by the lift. The sine term varies each block's height by ±20%.
                        stack.method_22904(x, ground - scale * 0.5 + lift * (0.8f + 0.2f * (float) Math.sin(i * 1.9)), z);
                        // Turns the block to face outward along theta, then tilts it by up to 14
                        // degrees, scaled by amplitude. The inner ring tilts half as much.
                        stack.method_22907(class_7833.field_40716.rotationDegrees((float) -Math.toDegrees(theta)));
                        stack.method_22907(class_7833.field_40718.rotationDegrees(-14.0f * amp * (ring == 0 ? 1.0f : 0.5f)));
                        stack.method_22905(scale, scale * 0.55f, scale);
                        // Centers the unit block model on the point before it is drawn. Its height
                        // is flattened to 0.55 of its scale.
                        stack.method_22904(-0.5, -0.5, -0.5);
                        SafeBlocks.render(state, stack, buffers, class_761.method_23794(
                                mc.field_1687, class_2338.method_49637(x, ground + 1.0, z)));
                        stack.method_22909();
                    }
                }
            }
        }
        // Draws the batched block geometry before the dust buffer is taken.
        buffers.method_22993();
        // Dust kicked up behind the rolling wavefront
        class_4588 dust = buffers.getBuffer(GroundBurstVfx.DustType.TYPE);
        for (Map.Entry<Integer, Long> entry : casts.entrySet()) {
            class_1297 entity = mc.field_1687.method_8469(entry.getKey());
            if (entity == null || entity.method_5858(mc.field_1724) > 4096.0) {
                continue;
            }
            float age = ClientMoveClock.game() - entry.getValue() + partial;
            class_243 center = entity.method_19538();
            for (int b = 0; b < 16; b++) {
                float t = age - SeismicSlam.impactTime(b);
                // Dust lasts 6 ticks longer than the wave.
                if (t < 0 || t > WAVE + 6) {
                    continue;
                }
                // The radius freezes once t reaches WAVE and trails 1.6 blocks behind the
                // wavefront, so dust settles where the wave stopped.
                double r = radius(Math.min(t, WAVE)) - 1.6;
                if (r < 1.0) {
                    continue;
                }
                // The dust ramps in over the first 2 ticks and fades out between ticks 11 and 21.
                float rise = Transformation.smooth(t, 0, 2) * (1.0f - Transformation.smooth(t, WAVE - 4, WAVE + 6));
                // Spacing is 1.6 blocks, capped at 56 quads.
                int count = Math.min(56, (int) (r * Math.PI * 2.0 / 1.6));
                for (int i = 0; i < count; i++) {
                    double theta = i * Math.PI * 2.0 / count + b * 0.53;
                    double x = center.field_1352 + Math.cos(theta) * r;
                    double z = center.field_1350 + Math.sin(theta) * r;
                    double ground = surface(x, z, center.field_1351);
                    if (Double.isNaN(ground)) {
                        continue;
                    }
                    GroundBurstVfx.dustQuad(dust, pose, camRot,
                            new class_243(x, ground + 0.35 + (i % 3) * 0.15 + t * 0.03, z),
                            0.70f + (i % 4) * 0.12f + t * 0.03f,
                            0.74f, 0.71f, 0.66f, rise * 0.6f);
                }
            }
        }
        buffers.method_22994(GroundBurstVfx.DustType.TYPE);
        // Faint green glow ring at the caster's feet
        class_4588 glow = buffers.getBuffer(GroundBurstVfx.Type.GLOW);
        for (var entry : casts.entrySet()) {
            class_4588 wake = HulkTintClient.wrap(glow, entry.getKey());
            // The glow is drawn only for player casters for whom HulkLife.greenMoveEffects is
            // true.
            if (!(mc.field_1687.method_8469(entry.getKey()) instanceof class_1657 hulk)
                    || !HulkLife.greenMoveEffects(hulk) || hulk.method_5858(mc.field_1724) > 4096.0) {
                continue;
            }
            float age = ClientMoveClock.game() - entry.getValue() + partial;
            class_243 center = hulk.method_19538();
            for (int b = 0; b < 16; b++) {
                float t = age - SeismicSlam.impactTime(b);
                if (t < 0 || t > WAVE) {
                    continue;
                }
                GroundBurstVfx.annulus(wake, pose,
                        new class_243(center.field_1352, center.field_1351 + 0.06, center.field_1350),
                        radius(t) + 0.3, 0.7, 0.30f, 1.0f, 0.18f, 0.55f * amplitude(t));
            }
        }
        buffers.method_22994(GroundBurstVfx.Type.GLOW);
        // Pops the camera-offset push made at the start.
        stack.method_22909();
    }
}

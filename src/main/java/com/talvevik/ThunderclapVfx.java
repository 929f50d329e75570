/*
 * Renders the client-side effect of a thunderclap as a wedge of pressure walls, rising dust and
 * bright streaks that fan out about 58° each side of the attacker's facing. render keeps each
 * synced event within 128 blocks of the camera while its delayed age is between 0 and 26. It then
 * draws the kept waves in three passes: translucent sheets, camera-facing dust, and glow with
 * lines. Each pass takes its buffer, writes every wave and flushes that layer before the next
 * begins. The pose stack is pushed and shifted by the camera position once, and popped before each
 * return that follows the push.
 */
package com.talvevik;

import com.zemobaki.forgeport.client.event.RenderLevelStageEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Random;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** Client-side rendering of the thunderclap pressure wave, its dust front and glow. */
public final class ThunderclapVfx {
    /**
     * Half-angle of the wedge: sheets, dust and streaks span from -CONE to +CONE around the
     * forward direction, 116° in all.
     */
    static final double CONE = Math.toRadians(58);

    /**
     * Writes one coloured vertex; the green variant scales red by 0.70 and blue by 0.64. For
     * example, strength 0.75 gives (0.525, 0.75, 0.48).
     */
    static void vertex(class_4588 c, Matrix4f m, class_243 p, float strength, float alpha,
            boolean green) {
        c.method_22918(m, (float) p.field_1352, (float) p.field_1351, (float) p.field_1350)
                .method_22915(strength * (green ? 0.70F : 1.0F), strength, strength * (green ? 0.64F : 1.0F), alpha)
                .method_1344();
    }

    /**
     * Emits a full circle of 96 quads in the plane of right and up. Each quad is bright at the
     * outer edge and fades to alpha 0 at an inner edge one width closer to the centre.
     */
    static void ring(class_4588 c, Matrix4f m, class_243 center, class_243 right, class_243 up, double radius,
            double width, float power, float seed, boolean green) {
        int samples = 96;
        for (int i = 0; i < samples; i++) {
            double a = i * Math.PI / (samples / 2D);
            double b = (i + 1) * Math.PI / (samples / 2D);
            // Wobbles the radius by at most ±2% (0.012 + 0.008). The seed shifts the wobble so
            // that different rings do not match.
            double variationA = 1.0 + 0.012 * Math.sin(a * 7 + seed) + 0.008 * Math.cos(a * 13 - seed);
            double variationB = 1.0 + 0.012 * Math.sin(b * 7 + seed) + 0.008 * Math.cos(b * 13 - seed);
            class_243 outwardA = right.method_1021(Math.cos(a)).method_1019(up.method_1021(Math.sin(a)));
            class_243 outwardB = right.method_1021(Math.cos(b)).method_1019(up.method_1021(Math.sin(b)));
            // Outer alpha varies between 0.85 - 0.15 = 0.7 and 1.0 of power around the circle.
            float edge = 0.85F + 0.15F * (float) Math.sin(a * 3 + seed);
            class_243 outerA = center.method_1019(outwardA.method_1021(radius * variationA));
            class_243 outerB = center.method_1019(outwardB.method_1021(radius * variationB));
            // The inner radius is clamped at 0 so that a width larger than the radius cannot fold
            // the band through the centre.
            class_243 innerA = center.method_1019(outwardA.method_1021(Math.max(0, radius * variationA - width)));
            class_243 innerB = center.method_1019(outwardB.method_1021(Math.max(0, radius * variationB - width)));
            vertex(c, m, outerA, 1, power * edge, green);
            vertex(c, m, outerB, 1, power * edge, green);
            vertex(c, m, innerB, .75F, 0, green);
            vertex(c, m, innerA, .75F, 0, green);
        }
    }

    static void v(class_4588 c, Matrix4f m, class_243 p, float r, float g, float b, float a) {
        c.method_22918(m, (float) p.field_1352, (float) p.field_1351, (float) p.field_1350)
                .method_22915(r, g, b, a).method_1344();
    }

    /**
     * Looks up the surface height with fallback + 1 as the third argument to SeismicVfx.surface. A
     * NaN result falls back to the given height, which is the wave's feet level when called from
     * render.
     */
    static double ground(class_243 real, double fallback) {
        double height = SeismicVfx.surface(real.field_1352, real.field_1350, fallback + 1);
        return Double.isNaN(height) ? fallback : height;
    }

    /**
     * Builds an arched wall over the cone from 32 segments, each made of two quads. The lower quad
     * runs from feet to a shoulder 35% of the way up and is the most opaque. The upper quad runs
     * from the shoulder to big and fades to alpha 0. Arch is sin(π·i/32), so alpha is 0 at both
     * cone edges and full in the middle. For example, feet 64 and big 70 put the shoulder at 66.1.
     */
    static void sheet(class_4588 c, Matrix4f m, class_243 center, class_243 right, class_243 up, double radius,
            double feet, double big, float r, float g, float b, float a) {
        int samples = 32;
        double shoulder = feet + (big - feet) * 0.35;
        for (int i = 0; i < samples; i++) {
            double a0 = -CONE + 2 * CONE * i / samples;
            double a1 = -CONE + 2 * CONE * (i + 1) / samples;
            float arch0 = (float) Math.sin(Math.PI * i / samples);
            float arch1 = (float) Math.sin(Math.PI * (i + 1) / samples);
            class_243 f0 = right.method_1021(Math.cos(a0)).method_1019(up.method_1021(Math.sin(a0))).method_1021(radius);
            class_243 f1 = right.method_1021(Math.cos(a1)).method_1019(up.method_1021(Math.sin(a1))).method_1021(radius);
            // Drops the y part of the offset, so heights come only from feet, shoulder and big. A
            // vertical component in the direction vectors does not tilt the wall.
            class_243 q0 = new class_243(center.field_1352 + f0.field_1352, 0, center.field_1350 + f0.field_1350);
            class_243 q1 = new class_243(center.field_1352 + f1.field_1352, 0, center.field_1350 + f1.field_1350);

            // The bottom edge uses 60% of the arched alpha, so the wall is densest at the
            // shoulder.
            v(c, m, q0.method_1031(0, feet, 0), r, g, b, a * arch0 * .6F);
            v(c, m, q1.method_1031(0, feet, 0), r, g, b, a * arch1 * .6F);
            v(c, m, q1.method_1031(0, shoulder, 0), r, g, b, a * arch1);
            v(c, m, q0.method_1031(0, shoulder, 0), r, g, b, a * arch0);

            v(c, m, q0.method_1031(0, shoulder, 0), r, g, b, a * arch0);
            v(c, m, q1.method_1031(0, shoulder, 0), r, g, b, a * arch1);
            v(c, m, q1.method_1031(0, big, 0), r, g, b, 0);
            v(c, m, q0.method_1031(0, big, 0), r, g, b, 0);
        }
    }

    /**
     * Render layer with quads, a buffer size of 256 and the sort flag set. TYPE configures its
     * state through the builder, while the private constructor passes empty setup and clear
     * actions.
     */
    static final class WaveType extends class_1921 {
        private WaveType() {
            super("hulk_pressure", class_290.field_1576, class_293.class_5596.field_27382,
                    256, false, true, () -> {}, () -> {});
        }

        static final class_1921 TYPE = method_24049("hulk_pressure", class_290.field_1576,
                class_293.class_5596.field_27382, 256, false, true, class_1921.class_4688.method_23598()
                .method_34578(field_29429)
                .method_23615(field_21367)
                .method_23603(field_21345)
                .method_23616(field_21350)
                .method_23610(field_21358)
                .method_23617(false));
    }

    static void render(RenderLevelStageEvent event, Collection<Thunderclap.Sync> active) {
        class_310 mc = class_310.method_1551();
        // Returns before the push, so no pop is owed on this path.
        if (mc.field_1687 == null || active.isEmpty()) return;
        class_4587 pose = event.getPoseStack();
        pose.method_22903();
        class_243 camera = event.getCamera().method_19326();
        // Shifts the pose by minus the camera position so that world coordinates can be written
        // directly as vertices.
        pose.method_22904(-camera.field_1352, -camera.field_1351, -camera.field_1350);
        class_4597.class_4598 buffers =
                mc.method_22940().method_23000();
        Matrix4f m = pose.method_23760().method_23761();
        Quaternionf rotation = event.getCamera().method_23767();
        float time = event.getPartialTick();

        record Wave(Thunderclap.Sync sync, float age, class_243 forward, class_243 right, double feet,
                boolean green) {}
        ArrayList<Wave> waves = new ArrayList<>();
        for (Thunderclap.Sync sync : active) {
            // Compares squared distance against 128², so waves more than 128 blocks away are
            // skipped.
            if (sync.origin().method_1025(camera) > 128 * 128) continue;
            // Age in ticks, starting 18 ticks after the event plus the partial tick. For example,
            // world time 1000, started 975 and partial 0.5 give 1000 - 975 + 0.5 - 18 = 7.5.
            float age = mc.field_1687.method_8510() - sync.started() + time - 18;
            if (age >= 0 && age <= 26) {
                class_1297 hulk = mc.field_1687.method_8469(sync.entity());
                // The green palette is used only when the entity is a player for whom
                // HulkLife.greenMoveEffects is true.
                boolean green = hulk instanceof class_1657 p && HulkLife.greenMoveEffects(p);
                // If the entity is not loaded on this client, feet are estimated as 2.1 below the
                // sync origin.
                double feet = hulk != null ? hulk.method_23318() : sync.origin().field_1351 - 2.1;
                class_243 forward = Thunderclap.forward(sync.yaw());
                // Right is forward rotated to (z, 0, -x), a horizontal perpendicular used to sweep
                // angles across the cone.
                waves.add(new Wave(sync, age, forward, new class_243(forward.field_1350, 0, -forward.field_1352),
                        feet, green));
            }
        }
        // Nothing to draw after filtering, so the pose pushed above is popped before returning.
        if (waves.isEmpty()) {
            pose.method_22909();
            return;
        }

        class_4588 buffer = buffers.getBuffer(GroundBurstVfx.Type.TYPE);
        for (Wave wave : waves) {
            class_4588 tinted = HulkTintClient.wrap(buffer, wave.sync().entity());
            // Sheets last only to age 15, although dust and glow use the longer windows below.
            if (wave.age() > 15F) continue;
            // Radius grows 2 blocks per tick from 0.6 and caps at 24 by about age 11.7. For
            // example, at age 7.5 the radius is 15.6.
            double radius = Math.min(24, 0.6 + wave.age() * 2.0);
            // Thins the wall as it travels. At radius 15.6, (1 - 0.65)^0.45 ≈ 0.62, and at radius
            // 24 it reaches 0.
            float travel = (float) Math.pow(1 - radius / 24, .45);
            float alpha = travel * (1 - Transformation.smooth(wave.age(), 11, 15));
            // The wall rises 2.4 above the origin's height over the feet, plus 0.34 per block of
            // radius.
            double height = wave.sync().origin().field_1351 - wave.feet() + 2.4 + radius * 0.34;
            float red = (wave.green() ? 0.42F : 0.96F), green = (wave.green() ? 1.0F : 0.97F);
            float blue = (wave.green() ? 0.30F : 1.0F);
            class_243 wideOrigin = new class_243(wave.sync().origin().field_1352, wave.feet(),
                    wave.sync().origin().field_1350);
            // Three nested sheets, each a little further in, lower and dimmer. The innermost takes
            // a darker colour to give the front depth.
            sheet(tinted, m, wideOrigin, wave.forward(), wave.right(), radius,
                    wave.feet() - 0.2, wave.feet() + height, red, green, blue, 0.50F * alpha);
            sheet(tinted, m, wideOrigin, wave.forward(), wave.right(), Math.max(0.3, radius - 0.7),
                    wave.feet() - 0.2, wave.feet() + height * 0.92, red, green, blue, 0.26F * alpha);
            sheet(tinted, m, wideOrigin, wave.forward(), wave.right(), Math.max(0.3, radius - 1.6),
                    wave.feet() - 0.2, wave.feet() + height * 0.80, wave.green() ? 0.12F : 0.33F,
                    wave.green() ? 0.35F : 0.36F, wave.green() ? 0.10F : 0.40F, 0.16F * alpha);
        }
        buffers.method_22994(GroundBurstVfx.Type.TYPE);

        class_4588 dust = buffers.getBuffer(GroundBurstVfx.DustType.TYPE);
        for (Wave wave : waves) {
            class_4588 tinted = HulkTintClient.wrap(dust, wave.sync().entity());
            float red = wave.green() ? .55F : .84F, green = wave.green() ? .92F : .82F,
                    blue = wave.green() ? .45F : .78F;
            // Four dust layers start 2.2 ticks apart, so layer 3 trails by 6.6 ticks. Each layer
            // lives for ages 0 to 17 of its own delayed age.
            for (int layer = 0; layer < 4; layer++) {
                float delay = layer * 2.2F, age = wave.age() - delay;
                if (age < 0 || age > 17) continue;
                double radius = Math.min(24, 0.6 + age * 2.0);
                // The front fades in over the first 1.5 ticks of the layer and thins with radius
                // like the sheet.
                float front = (float) Math.pow(1 - radius / 24, .4) * Transformation.smooth(age, 0, 1.5F);
                // Each layer fades out between 9 and 17 ticks after its own delay.
                float tail = front * (1 - Transformation.smooth(wave.age(), delay + 9, delay + 17));
                // Puff count grows with radius. For example, radius 15.6 gives 10 + 28 = 38 puffs,
                // spread at the centres of equal angle cells.
                int count = 10 + (int) (radius * 1.8);
                for (int i = 0; i < count; i++) {
                    double u = -CONE + 2 * CONE * (i + .5) / count;
                    class_243 flat = new class_243(wave.sync().origin().field_1352, 0, wave.sync().origin().field_1350)
                            .method_1019(wave.forward().method_1021(Math.cos(u) * radius))
                            .method_1019(wave.right().method_1021(Math.sin(u) * radius));
                    // Puffs sit on the sampled ground height and stack by layer. They are
                    // staggered in three rows by index and drift up 0.05 per tick.
                    double y = ground(flat, wave.feet()) + .45 + layer * .55
                            + (i % 3) * .20 + age * .05;
                    // Puff size grows by layer, index and age. Opacity drops per layer through
                    // 0.68, 0.56, 0.44 and 0.32.
                    GroundBurstVfx.dustQuad(tinted, m, rotation, new class_243(flat.field_1352, y, flat.field_1350),
                            1 + layer * .35F + (i % 4) * .15F + age * .04F, red, green, blue,
                            tail * (.68F - layer * .12F));
                }
            }
        }
        buffers.method_22994(GroundBurstVfx.DustType.TYPE);

        class_4588 bright = buffers.getBuffer(GroundBurstVfx.Type.GLOW);
        for (Wave wave : waves) {
            class_4588 tinted = HulkTintClient.wrap(bright, wave.sync().entity());
            class_243 origin = wave.sync().origin();
            float red = wave.green() ? .40F : 1F, green = 1F, blue = wave.green() ? .25F : .95F;
            // During the first 6 ticks, a core flash and 24 spikes fade linearly, with fade 1 at
            // age 0 and 0 at age 6.
            if (wave.age() < 6) {
                float fade = 1 - wave.age() / 6F;
                GroundBurstVfx.glow(tinted, m, rotation, origin, 1.2F + fade * 2.4F,
                        red, green, blue, .95F * fade);
                GroundBurstVfx.glow(tinted, m, rotation, origin, 5.5F, red, green, blue, .35F * fade);
                class_243 skyward = new class_243(0, 1, 0);
                for (int i = 0; i < 24; i++) {
                    // Spikes are spaced π/12 apart around the full circle in the vertical plane of
                    // right and up. Odd spikes reach 55% as far, and reach starts at 2.4 and grows
                    // 1.1 per tick.
                    double a = i * Math.PI / 12, reach = (2.4 + wave.age() * 1.1) * (i % 2 == 0 ? 1 : .55);
                    class_243 spike = wave.right().method_1021(Math.cos(a))
                            .method_1019(skyward.method_1021(Math.sin(a))).method_1021(reach);
                    SuperPunchVfx.line(tinted, m, origin, origin.method_1019(spike), wave.forward(),
                            .08, red, green, blue, .80F * fade);
                }
            }
            if (wave.age() < 14) {
                // Two ground rings lie just above the feet and expand at 2.3 and 1.5 blocks per
                // tick, fading out by age 14.
                class_243 ring = new class_243(origin.field_1352, wave.feet() + .06, origin.field_1350);
                float fade = 1 - wave.age() / 14F;
                GroundBurstVfx.annulus(tinted, m, ring, .8 + wave.age() * 2.3, 1.1,
                        red, green, blue, .55F * fade);
                GroundBurstVfx.annulus(tinted, m, ring, .5 + wave.age() * 1.5, .6,
                        red, green, blue, .30F * fade);
            }
            if (wave.age() < 15) {
                double outer = Math.min(24, 0.6 + wave.age() * 2.0);
                // Seeding with the start time gives a wave the same 72 streaks on every frame, so
                // they move with the front instead of flickering.
                Random random = new Random(wave.sync().started());
                for (int streak = 0; streak < 72; streak++) {
                    double u = (random.nextDouble() * 2 - 1) * CONE * .92;
                    double y = .2 + random.nextDouble() * (2.0 + outer * .28);
                    // All random draws happen before the skip below, so skipping one streak does
                    // not shift the values of later streaks.
                    double age = random.nextDouble() * 4.5, length = 2 + random.nextDouble() * 2.4;
                    // Each streak lags up to 4.5 blocks behind the front. Streaks that would fall
                    // within 0.5 of the origin are dropped.
                    double radius = outer - age;
                    if (radius < .5) continue;
                    class_243 direction = wave.forward().method_1021(Math.cos(u))
                            .method_1019(wave.right().method_1021(Math.sin(u)));
                    class_243 start = new class_243(origin.field_1352, wave.feet() + y, origin.field_1350)
                            .method_1019(direction.method_1021(radius));
                    float alpha = 0.62F * (1 - wave.age() / 15F) * (float) (1 - age / 4.5);
                    // Draws from length behind the streak's head to the head itself. The last
                    // vector points from the head toward the camera.
                    SuperPunchVfx.line(tinted, m, start.method_1020(direction.method_1021(length)), start,
                            camera.method_1020(start).method_1029(), 0.04, red, green, blue, alpha);
                }
                if (wave.green()) {
                    // The seed includes twice the age, so the shard pattern changes every half
                    // tick and gives a crackling look.
                    Random shardRandom = new Random(wave.sync().started() * 7L + (long) (wave.age() * 2));
                    float alpha = 1 - wave.age() / 15F;
                    for (int shard = 0; shard < 14; shard++) {
                        double u = (shardRandom.nextDouble() * 2 - 1) * CONE;
                        class_243 direction = wave.forward().method_1021(Math.cos(u))
                                .method_1019(wave.right().method_1021(Math.sin(u)));
                        class_243 start = new class_243(origin.field_1352,
                                wave.feet() + .30 + shardRandom.nextDouble() * (1.5 + outer * .25),
                                origin.field_1350).method_1019(direction.method_1021(outer));
                        class_243 point = start;
                        for (int p = 0; p < 5; p++) {
                            // Each shard is a five-segment zigzag stepping 0.5 back along its
                            // direction, with up to ±0.35 of random offset per axis.
                            class_243 next = point.method_1019(direction.method_1021(-.5)).method_1031(
                                    (shardRandom.nextDouble() - .5) * .7, (shardRandom.nextDouble() - .5) * .7,
                                    (shardRandom.nextDouble() - .5) * .7);
                            SuperPunchVfx.line(tinted, m, point, next, camera.method_1020(point).method_1029(), .05,
                                    .55F, 1F, .35F, .90F * alpha);
                            point = next;
                        }
                    }
                }
            }
        }
        buffers.method_22994(GroundBurstVfx.Type.GLOW);

        pose.method_22909();
    }
}

/*
 * Builds the vertices of a timed blast effect as camera-facing textured quads plus a shaded
 * sphere, all written into one vertex consumer. field is the entry point: it compares a single
 * time value with fixed windows and calls the fireball, blast ring, dust, rising column, debris
 * and ground haze stages, while charge is a separate build-up routine with its own time. Most
 * puffs go through cloud or mist, which turn a quad toward the camera and pass its four corners to
 * vertex for colouring. The static shader field is read lazily by Surface.TYPE, so it must be set
 * before that render type is drawn.
 */
package com.talvevik;

import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4588;
import net.minecraft.class_4668;
import net.minecraft.class_5944;

import org.joml.Matrix4f;

public final class GammaBombVfx {
    /**
     * Built once when the class loads and shared by every fireball call; its vertices are sent in
     * stored order, so that order decides how the sphere's faces are grouped.
     */
    static final SphereMesh.Vertex[] SPHERE = SphereMesh.create(40, 80);
    /**
     * Read through a supplier inside Surface.TYPE when the type is used, not when TYPE is built,
     * so it can be assigned after class load; it is null until some code sets it.
     */
    static class_5944 shader;

    /**
     * Colour is a linear blend on shade: 0 gives (0.22, 0.65, 0.08) and 1 gives (0.92, 0.95,
     * 0.63), so low shade is dark green and high shade nearly white, while alpha passes through
     * unchanged.
     */
    static void vertex(class_4588 consumer, Matrix4f matrix4f, class_243 position,
                              float u, float v, float alpha, float shade) {
        consumer.method_22918(matrix4f, (float) position.field_1352, (float) position.field_1351,
                (float) position.field_1350).method_22913(u, v)
                .method_22915(0.22F + 0.70F * shade, 0.65F + 0.30F * shade,
                        0.08F + 0.55F * shade, alpha).method_1344();
    }

    /**
     * A square puff, built as a mist quad with equal half-width and half-height.
     */
    static void cloud(class_4588 consumer, Matrix4f matrix4f, class_243 origin, class_243 camera,
                             double radius, float alpha, float shade) {
        mist(consumer, matrix4f, origin, camera, radius, radius, alpha, shade);
    }

    static void mist(class_4588 consumer, Matrix4f matrix4f, class_243 origin,
                            class_243 camera, double halfWidth, double halfHeight, float alpha, float shade) {
        // forward runs from origin to camera, right is its cross product with world up, and up
        // completes the frame, so the quad lies across the line of sight.
        class_243 forward = camera.method_1020(origin).method_1029();
        class_243 right = forward.method_1036(new class_243(0.0, 1.0, 0.0)).method_1029();
        // When forward is nearly vertical the cross product shrinks toward zero, so the x axis is
        // used instead; 0.01 is a squared-length threshold.
        if (right.method_1027() < 0.01) right = new class_243(1.0, 0.0, 0.0);
        class_243 up = right.method_1036(forward).method_1029();
        class_243 rightOffset = right.method_1021(halfWidth);
        class_243 upOffset = up.method_1021(halfHeight);

        // Corners go bottom-left, bottom-right, top-right, top-left with v = 1 at the bottom, one
        // winding per group of four vertices.
        vertex(consumer, matrix4f, origin.method_1020(rightOffset).method_1020(upOffset), 0.0F, 1.0F, alpha, shade);
        vertex(consumer, matrix4f, origin.method_1019(rightOffset).method_1020(upOffset), 1.0F, 1.0F, alpha, shade);
        vertex(consumer, matrix4f, origin.method_1019(rightOffset).method_1019(upOffset), 1.0F, 0.0F, alpha, shade);
        vertex(consumer, matrix4f, origin.method_1020(rightOffset).method_1019(upOffset), 0.0F, 0.0F, alpha, shade);
    }

    static void charge(class_4588 consumer, Matrix4f matrix4f, class_243 origin,
                              class_243 camera, float time) {
        // charge ramps from 0 at time 0 to 1 at time 60 and then holds; at time 30 charge is 0.5,
        // and pulse swings between 0.5 and 1.0 at rate 0.34 per time unit.
        float charge = class_3532.method_15363(time / 60.0F, 0.0F, 1.0F);
        float pulse = 0.75F + 0.25F * (float) Math.sin(time * (0.24D + charge * 0.20D));
        class_243 core = origin.method_1031(0.0, 2.2, 0.0);
        // The core puff is pushed 2.2 units from core toward the camera, so it sits nearer the
        // viewer than the mist centred on core.
        cloud(consumer, matrix4f, core.method_1019(camera.method_1020(core).method_1029().method_1021(2.2)),
                camera, 0.70D + charge * 0.75D, charge * 0.95F * pulse, 0.45F);
        mist(consumer, matrix4f, core, camera, 1.80D + charge * 0.70D, 2.40D, 0.18F + charge * 0.30F, 0.25F);
        for (int i = 0; i < 48; i++) {
            // Each particle's phase advances with time and is offset by i times 0.618, spreading
            // the 48 particles over the cycle; radius shrinks as phase rises, so with charge 0.5
            // it goes from 4.25 at phase 0 to 0.75 at phase 1.
            double phase = (time * (0.018D + charge * 0.012D) + i * 0.618D) % 1.0D;
            double ringRadius = 0.75D + (1.0D - phase) * (3.0F + charge);
            // Stepping by 2.39996 rad (about 137.5 degrees) per index keeps neighbouring particles
            // from lining up.
            double angle = i * 2.39996D + time * 0.025D;
            double height = 2.2D + Math.sin(i * 1.73D) * (1.0D - phase) * 1.8D;
            class_243 point = origin.method_1031(Math.cos(angle) * ringRadius, height, Math.sin(angle) * ringRadius);
            // sin(phase times pi) is zero at both ends of the cycle, so the jump from phase 1 back
            // to 0 is hidden.
            float ringAlpha = (float) Math.sin(phase * Math.PI) * (0.45F + charge * 0.50F);
            cloud(consumer, matrix4f, point, camera, 0.18D + charge * 0.18D, ringAlpha, 0.75F);
            // Three smaller puffs sit just outside each particle at 0.16-unit steps, each 22%
            // fainter, trailing its inward motion.
            for (int j = 1; j <= 3; j++) {
                double r = ringRadius + j * 0.16D;
                cloud(consumer, matrix4f, origin.method_1031(Math.cos(angle) * r, height, Math.sin(angle) * r),
                        camera, 0.12D, ringAlpha * (1.0F - j * 0.22F), 0.45F);
            }
        }
        // Two helices of 30 puffs each, spinning in opposite directions and offset by half a turn,
        // rise from 0.25 to 3.45; sin(t times pi) fades both ends.
        for (int i = 0; i < 2; i++) for (int j = 0; j < 30; j++) {
            double t = j / 29.0D, angle = t * 7.0D + time * 0.12D * (i == 0 ? 1 : -1) + i * Math.PI;
            double radius = 1.9D + 0.3D * Math.sin(time * 0.1D + t * 4.0D);
            cloud(consumer, matrix4f, origin.method_1031(Math.cos(angle) * radius, 0.25D + t * 3.2D,
                    Math.sin(angle) * radius), camera, 0.20D + charge * 0.12D, (0.25F + charge * 0.65F)
                    * (float) Math.sin(t * Math.PI), 0.35F);
        }
        for (int i = 0; i < 3; i++) {
            // Three ground rings shrink from radius 4.0 to 0.5 over 20 time units, a third of a
            // cycle apart; their alpha scales with charge, so they vanish at time 0.
            double t = (time / 20.0D + i / 3.0D) % 1.0D, radius = 0.5D + (1.0D - t) * 3.5D;
            for (int j = 0; j < 40; j++) {
                double angle = j * Math.PI / 20.0D;
                cloud(consumer, matrix4f, origin.method_1031(Math.cos(angle) * radius, 0.12D,
                        Math.sin(angle) * radius), camera, 0.23D, (float) Math.sin(t * Math.PI) * charge * 0.65F, 0.25F);
            }
        }
    }

    static void energyVertex(class_4588 consumer, Matrix4f matrix4f, class_243 origin,
                                    class_243 camera, double radius, SphereMesh.Vertex vertex, float time, float alpha) {
        class_243 normal = vertex.normal();
        double latitude = vertex.latitude(), longitude = vertex.longitude();
        // camera here is a unit direction from fireball. facing is the absolute dot product with
        // the normal raised to 0.65, so 1 gives a base colour of (0.96, 1.0, 0.715) and 0 at the
        // silhouette gives (0.24, 0.86, 0.035).
        float facing = (float) Math.pow((float) Math.abs(normal.method_1026(camera)), 0.65D);
        // A moving ripple over latitude and longitude adds a little red and blue, and min caps
        // both at 1.
        float wave = (float) (0.5D + 0.5D * Math.sin(latitude * 11.0D + longitude * 3.0D - time * 0.65D));
        float redBase = 0.24F + 0.72F * facing, green = 0.86F + 0.14F * facing, blueBase = 0.035F + 0.68F * facing;
        float red = Math.min(1.0F, redBase + wave * 0.055F), blue = Math.min(1.0F, blueBase + wave * 0.04F);
        class_243 position = origin.method_1019(normal.method_1021(radius));
        consumer.method_22918(matrix4f, (float) position.field_1352, (float) position.field_1351, (float) position.field_1350)
                .method_22913(-1.0F, -1.0F).method_22915(red, green, blue, alpha)
                .method_1344();
    }

    static void fireball(class_4588 consumer, Matrix4f matrix4f, class_243 origin,
                                class_243 camera, float time) {
        // Growth runs over 0 to 5 and fading over 9 to 15; once grow reaches 1 the sphere radius
        // is 5.4 and the two halo clouds are 8.91 and 6.91.
        float grow = Transformation.smooth(time, 0.0F, 5.0F);
        float fade = 1.0F - Transformation.smooth(time, 9.0F, 15.0F);
        double size = 0.90D + grow * 4.50D;
        class_243 center = origin.method_1031(0.0D, 4.60D, 0.0D);
        cloud(consumer, matrix4f, center, camera, size * 1.65D, fade * 0.65F, 0.35F);
        cloud(consumer, matrix4f, center, camera, size * 1.28D, fade * 0.80F, 0.70F);
        // Normalised once and shared by all sphere vertices, since energyVertex uses only the
        // direction.
        class_243 toCamera = camera.method_1020(center).method_1029();
        for (SphereMesh.Vertex vertex : SPHERE) {
            energyVertex(consumer, matrix4f, center, toCamera, size, vertex, time, fade);
        }
    }

    static void field(class_4588 consumer, Matrix4f matrix4f, class_243 origin,
                             class_243 camera, float time) {
        // The fireball window overlaps the blast stages that start at time 10, so the two
        // cross-fade.
        if (time >= 0.0F && time < 15.0F) {
            fireball(consumer, matrix4f, origin, camera, time);
        }
        // Blast stages count from time 10: the ground ring lasts 15 units, the dust ring 30 and
        // the flash 10.
        float sinceBlast = time - 10.0F;
        if (sinceBlast >= 0.0F) {
            if (sinceBlast < 15.0F) {
                // outer grows 3.1 per unit and inner is the band's half-width; at sinceBlast 5,
                // outer is 16.5, the band spans 15.575 to 17.425, and fade is 0.633.
                double outer = 1.0D + sinceBlast * 3.10D;
                double inner = 0.70D + sinceBlast * 0.045D;
                float fade = (1.0F - sinceBlast / 15.0F) * 0.95F;
                // 128 steps of pi/64 cover the full circle; each step emits a flat quad at height
                // 0.5 and an upright quad 2.4 tall at the outer radius.
                for (int i = 0; i < 128; i++) {
                    double a0 = Math.PI * i / 64.0D;
                    double a1 = Math.PI * (i + 1) / 64.0D;
                    class_243 p0 = origin.method_1031(Math.cos(a0) * (outer - inner), 0.5D, Math.sin(a0) * (outer - inner));
                    class_243 p1 = origin.method_1031(Math.cos(a0) * (outer + inner), 0.5D, Math.sin(a0) * (outer + inner));
                    class_243 p2 = origin.method_1031(Math.cos(a1) * (outer - inner), 0.5D, Math.sin(a1) * (outer - inner));
                    class_243 p3 = origin.method_1031(Math.cos(a1) * (outer + inner), 0.5D, Math.sin(a1) * (outer + inner));
                    vertex(consumer, matrix4f, p0, 0.0F, 0.5F, fade, 0.15F);
                    vertex(consumer, matrix4f, p1, 1.0F, 0.5F, fade, 0.15F);
                    // Order p0, p1, p3, p2 walks around the segment's edge; p0, p1, p2, p3 would
                    // cross it into a bow tie.
                    vertex(consumer, matrix4f, p3, 1.0F, 0.5F, fade, 0.15F);
                    vertex(consumer, matrix4f, p2, 0.0F, 0.5F, fade, 0.15F);
                    class_243 q0 = origin.method_1031(Math.cos(a0) * outer, 0.0D, Math.sin(a0) * outer);
                    class_243 q1 = origin.method_1031(Math.cos(a1) * outer, 0.0D, Math.sin(a1) * outer);
                    vertex(consumer, matrix4f, q0, 0.5F, 0.0F, fade, 0.12F);
                    vertex(consumer, matrix4f, q1, 0.5F, 0.0F, fade, 0.12F);
                    vertex(consumer, matrix4f, q1.method_1031(0.0, 2.4, 0.0), 0.5F, 1.0F, fade, 0.12F);
                    vertex(consumer, matrix4f, q0.method_1031(0.0, 2.4, 0.0), 0.5F, 1.0F, fade, 0.12F);
                }
            }
            if (sinceBlast < 30.0F) {
                // Radius grows 1.35 per unit, and y varies by sin(i times 1.7) times 0.3, so the
                // 96 puffs do not lie on one flat circle.
                double radius = 1.0D + sinceBlast * 1.35D;
                float fade = 1.0F - sinceBlast / 30.0F;
                for (int i = 0; i < 96; i++) {
                    double angle = Math.PI * i / 48.0D;
                    cloud(consumer, matrix4f, origin.method_1031(Math.cos(angle) * radius,
                            0.5D + Math.sin(i * 1.7D) * 0.30D, Math.sin(angle) * radius),
                            camera, 1.80D + sinceBlast * 0.08D, fade * 0.85F, 0.60F);
                }
                if (sinceBlast < 10.0F) {
                    // A central flash whose alpha falls linearly from 0.95 to zero over 10 units.
                    cloud(consumer, matrix4f, origin.method_1031(0.0D, 2.0D, 0.0D), camera,
                            4.0D + sinceBlast * 0.80D, (1.0F - sinceBlast / 10.0F) * 0.95F, 1.0F);
                }
            }
        }

        // Column stages count from time 24: the main column lasts 180 units, debris 85 and rising
        // mist 150.
        float sinceCore = time - 24.0F;
        if (sinceCore >= 0.0F) {
            if (sinceCore < 180.0F) {
                float grow = Transformation.smooth(sinceCore, 0.0F, 32.0F);
                float fade = 1.0F - Transformation.smooth(sinceCore, 100.0F, 180.0F);
                // height rises from 3 to 24 as grow goes from 0 to 1.
                double height = 3.0F + grow * 21.0F;
                // Three stacked cap rings; ring 2 is the widest (10.2 at full grow), the lowest
                // and the darkest, with shade 0.12.
                for (int i = 0; i < 3; i++) for (int j = 0; j < 40; j++) {
                    double angle = Math.PI * j / 20.0D + i * 0.17D + sinceCore * 0.003D;
                    double ringRadius = (3.0D + i * 3.60D) * grow;
                    double y = height + (2 - i) * 1.10D + Math.sin(j * 2.1D + sinceCore * 0.03D) * 0.65D;
                    cloud(consumer, matrix4f, origin.method_1031(Math.cos(angle) * ringRadius, y,
                            Math.sin(angle) * ringRadius), camera, 2.50D + grow * 1.80D,
                            fade * (i == 2 ? 0.65F : 0.85F), i == 2 ? 0.12F : 0.72F);
                }
                mist(consumer, matrix4f, origin.method_1031(0.0D, height * 0.50D, 0.0D), camera,
                        3.20D + grow, height * 0.60D, fade * 0.95F, 0.85F);
                mist(consumer, matrix4f, origin.method_1031(0.5, height * 0.50D, 0.5), camera,
                        2.40D, height * 0.57D, fade * 0.80F, 1.0F);
                // 30 stem puffs climb from the ground to height; the fifth power keeps them narrow
                // until near the top, where the size factor reaches 4.2 before grow scaling.
                for (int i = 0; i < 30; i++) {
                    double t = i / 29.0D, angle = i * 2.39996D + sinceCore * 0.035D;
                    cloud(consumer, matrix4f, origin.method_1031(Math.cos(angle) * (0.6D + t), t * height,
                            Math.sin(angle) * (0.6D + t)), camera, (2.2D + Math.pow(t, 5.0D) * 2.0D)
                            * (0.6D + 0.4D * grow), fade * 0.85F, 0.88F);
                }
                cloud(consumer, matrix4f, origin.method_1031(0.0D, height + 1.8D, 0.0D), camera,
                        5.0F + grow * 4.0F, fade * 0.90F, 1.0F);
                // Two collar rings at 48% and 80% of height, with radii 12 and 9 at full grow.
                for (int i = 0; i < 2; i++) {
                    double y = height * (i == 0 ? 0.48D : 0.80D), ringRadius = (i == 0 ? 12 : 9) * grow;
                    for (int j = 0; j < 80; j++) {
                        double angle = Math.PI * j / 40.0D;
                        cloud(consumer, matrix4f, origin.method_1031(Math.cos(angle) * ringRadius, y,
                                Math.sin(angle) * ringRadius), camera, 1.15D + grow * 0.50D, fade * 0.65F, 0.85F);
                    }
                }
                // A dark base ring of 64 puffs spreading from radius 7 to 17.
                for (int i = 0; i < 64; i++) {
                    double angle = Math.PI * i / 32.0D, ringRadius = 7.0F + grow * 10.0F;
                    cloud(consumer, matrix4f, origin.method_1031(Math.cos(angle) * ringRadius,
                            0.2D + Math.sin(i * 1.8D) * 0.8D, Math.sin(angle) * ringRadius), camera,
                            2.5D + grow, fade * 0.40F, 0.08F);
                }
            }
            if (sinceCore < 85.0F) {
                for (int i = 0; i < 58; i++) {
                    // Debris forms seven launch groups 2 units apart, and t is each piece's own
                    // age; for i = 0 at t 20, radius is 2.4 and y is 0.6 + 3.6 - 2.4 = 1.8.
                    double t = sinceCore - (i % 7) * 2.0D;
                    if (t < 0.0D || t > 60.0D) continue;
                    double angle = i * 2.399963D, ringRadius = t * (0.12D + (i % 9) * 0.024D);
                    double y = 0.6D + t * (0.18D + (i % 6) * 0.045D) - t * t * 0.006D;
                    float fade = (float) (1.0D - t / 60.0D) * 0.75F;
                    // Pieces are dropped once they pass age 60 or fall below -0.5.
                    if (y < -0.5D) continue;
                    class_243 puff = origin.method_1031(Math.cos(angle) * ringRadius, y, Math.sin(angle) * ringRadius);
                    cloud(consumer, matrix4f, puff, camera, 0.10D + (i % 3) * 0.035D, fade, 0.9F);
                    // A fainter puff, offset back toward the centre and down, trails each piece.
                    cloud(consumer, matrix4f, puff.method_1031(-Math.cos(angle) * 0.2D, -0.1D, -Math.sin(angle) * 0.2D),
                            camera, 0.16D, fade * 0.30F, 0.5F);
                }
            }
            if (sinceCore < 150.0F) {
                // Fades in over 8 to 28 and out over 90 to 150; the 30 strips sit at 15 heights
                // from 3 to 20.5 around the column.
                float fade = Transformation.smooth(sinceCore, 8.0F, 28.0F)
                        * (1.0F - Transformation.smooth(sinceCore, 90.0F, 150.0F));
                for (int i = 0; i < 30; i++) {
                    double angle = i * 0.73D + sinceCore * 0.045D, y = 3.0D + (i % 15) * 1.25D;
                    double ringRadius = 3.3D + Math.sin(i * 1.7D + sinceCore * 0.04D) * 0.65D;
                    mist(consumer, matrix4f, origin.method_1031(Math.cos(angle) * ringRadius, y,
                            Math.sin(angle) * ringRadius), camera, 0.35D + (i % 3) * 0.15D, 1.1D,
                            fade * 0.22F, 0.60F);
                }
            }
        }

        float age = time;
        // Ground haze depends only on time, fading in over 15 to 60 and out over 3520 to 3600,
        // much longer than the other stages.
        float envelope = Transformation.smooth(age, 15.0F, 60.0F) * (1.0F - Transformation.smooth(age, 3520.0F, 3600.0F));
        for (int i = 0; i < 52; i++) {
            // The square root spreads radii evenly by area between 2 and 13, and y sets each puff
            // on a bowl of radius 14 and depth 8; i = 0 gives radius about 3.08 and y about -7.80,
            // and t then lifts the puff by 1 to 4 units.
            double angle = i * 2.39996D, radius = 2.0D + Math.sqrt((i + 0.5D) / 52.0D) * 11.0D;
            double t = (age * 0.006D + i * 0.381D) % 1.0D;
            double y = -Math.sqrt(Math.max(0.0D, 1.0D - (radius * radius) / 196.0D)) * 8.0D;
            cloud(consumer, matrix4f, origin.method_1031(Math.cos(angle) * radius,
                    y + 1.0D + t * 3.0D, Math.sin(angle) * radius), camera, 1.8D + t,
                    envelope * (float) (Math.sin(t * Math.PI) * 0.32D), 0.12F);
        }
    }

    /**
     * Subclassing lets TYPE's initializer use the parent's static builder and state fields without
     * qualification; the private constructor is never called in the shown code.
     */
    static final class Surface extends class_1921 {
        /**
         * Created when Surface initialises, drawing the texture from the talvevik namespace
         * through the lazily read shader.
         */
        static final class_1921 TYPE = method_24049("gamma_bomb", class_290.field_1575,
                class_293.class_5596.field_27382, 256, false, true,
                class_1921.class_4688.method_23598()
                        .method_34578(new class_4668.class_5942(() -> shader))
                        .method_34577(new class_4668.class_4683(new class_2960("talvevik",
                                "textures/effect/gamma_bomb.png"), true, false))
                        .method_23615(field_21370).method_23603(field_21345)
                        .method_23616(field_21350).method_23610(HulkBlend.MAIN)
                        .method_23617(false));
        private Surface() { super("gamma_bomb", class_290.field_1575,
                class_293.class_5596.field_27382, 256, false, true, () -> {}, () -> {}); }
    }
}

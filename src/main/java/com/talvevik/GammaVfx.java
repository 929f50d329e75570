/*
 * Writes vertices for the stomp's effects into caller-supplied builders: draw emits expanding
 * translucent dome shells and dust emits quads thrown outward from the origin with texture
 * coordinates. Both run up to eight pulses starting at age 16 and spaced 8 ticks apart, each with
 * its own local time. green swaps either one to a green palette. Surface declares two render types
 * sharing the same state settings, one untextured and one bound to textures/effect/gamma_dust.png.
 */
package com.talvevik;

import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_4588;
import net.minecraft.class_4668;
import net.minecraft.class_757;

import org.joml.Matrix4f;

public final class GammaVfx {
    /**
     * Colour is one of two fixed triples; only alpha comes from the caller.
     */
    static void vertex(class_4588 builder, Matrix4f pose, class_243 point, float alpha, boolean green) {
        float red = green ? .36F : .88F, g = green ? .82F : .9F, b = green ? .19F : .92F;
        builder.method_22918(pose, (float) point.field_1352, (float) point.field_1351, (float) point.field_1350)
                .method_22915(red, g, b, alpha).method_1344();
    }

    /**
     * theta runs around the vertical axis and phi up from the horizontal; height is scaled by
     * 0.68, so the dome is flattened, and the ripple changes the radius by at most 1.8 percent.
     */
    static class_243 shell(class_243 origin, double radius, double theta, double phi, float age) {
        // Slight ripple on the shell radius, animated by age.
        double bulge = 1 + .018 * Math.sin(theta * 11 + phi * 7 - age * .8);
        double r = radius * bulge;
        return origin.method_1031(Math.cos(theta) * Math.cos(phi) * r, Math.sin(phi) * r * .68,
                Math.sin(theta) * Math.cos(phi) * r);
    }

    static void draw(class_4588 builder, Matrix4f pose, class_243 origin, float age, boolean green) {
        for (int pulse = 0; pulse < 8; pulse++) {
            // At age 30, pulse 0 is at local 14 and skipped while pulse 1 is at local 6 and drawn.
            float local = age - 16 - pulse * 8;
            if (local < 0 || local > 12)
                continue;
            // Each pulse is an expanding shell that fades out over 12 ticks.
            double radius = .8 + local * 1.08;
            float fade = (1 - local / 12) * .24F;
            class_243 centre = origin.method_1031(0, .8, 0);
            // Eight 10-degree latitude bands span the equator to 80 degrees, so the top stays
            // open; 72 five-degree steps close the ring.
            for (int lat = 0; lat < 8; lat++) {
                double phi = lat * Math.PI / 18;
                for (int lon = 0; lon < 72; lon++) {
                    double theta = lon * Math.PI / 36, theta2 = theta + Math.PI / 36, phi2 = phi + Math.PI / 18;
                    // Alpha varies between 35 and 100 percent of fade in a sine pattern, and drops
                    // toward the top by 1 - lat/9.
                    float ribbon = fade * (.35F + .65F * (float) Math.abs(Math.sin(lon * .83 + lat * 1.7 + pulse)))
                            * (1 - lat / 9F);
                    // Four corners per cell; their alpha multipliers 1, .8, .3 and .5 make each
                    // band fade toward its upper edge.
                    vertex(builder, pose, shell(centre, radius, theta, phi, age), ribbon, green);
                    vertex(builder, pose, shell(centre, radius, theta2, phi, age), ribbon * .8F, green);
                    vertex(builder, pose, shell(centre, radius, theta2, phi2, age), ribbon * .3F, green);
                    vertex(builder, pose, shell(centre, radius, theta, phi2, age), ribbon * .5F, green);
                }
            }
        }
    }

    static void dust(class_4588 builder, Matrix4f pose, class_243 origin, class_243 target, float age, boolean green, int colour) {
        // Brightness from the three 8-bit channels of colour: black gives 0.8, white gives 1.2.
        float tint = .8F + ((colour >> 16 & 255) + (colour >> 8 & 255) + (colour & 255)) / 765F * .4F;
        float red = .64F * tint, g = .57F * tint, b = .44F * tint;
        if (green) {
            red = .28F;
            g = .72F;
            b = .15F;
        }
        // A horizontal unit vector across the origin-target line, used as each quad's width axis.
        class_243 side = new class_243(origin.field_1350 - target.field_1350, 0, target.field_1352 - origin.field_1352).method_1029();
        class_243 up = new class_243(0, 1, 0);
        for (int pulse = 0; pulse < 8; pulse++) {
            float local = age - 16 - pulse * 8;
            if (local < 0 || local > 24)
                continue;
            // Fades in over 2 ticks and out by 24: local 1 gives 0.5 times 0.958.
            float fade = Math.min(1, local / 2) * (1 - local / 24);
            // Each pulse throws 28 dust quads outward and upward, facing along the side axis.
            for (int bit = 0; bit < 28; bit++) {
                // 28 bits spaced pi/14 make a full ring, turned 0.47 radians further for each
                // pulse.
                double angle = bit * Math.PI / 14 + pulse * .47;
                double radius = .65 + local * (.24 + .16 * (.5 + .5 * Math.sin(bit * 7.3)));
                // Rises, then falls quadratically; bit 0 at local 10 gives 0.12 + 1 - 0.3 = 0.82.
                double lift = .12 + Math.max(0, local * (.1 + bit % 4 * .02) - local * local * .003);
                class_243 center = origin.method_1031(Math.cos(angle) * radius, lift, Math.sin(angle) * radius);
                // Each quad spans size to either side, from half size below the centre to a full
                // size above it.
                double size = .45 + local * .085 + bit % 3 * .12;
                class_243 x = side.method_1021(size), y = up.method_1021(size * .5);
                class_243[] corner = {center.method_1020(x).method_1020(y),
                        center.method_1019(x).method_1020(y), center.method_1019(x).method_1019(up.method_1021(size)),
                        center.method_1020(x).method_1019(up.method_1021(size))};
                // Texture coordinates per corner, in the same order as corner.
                float[][] edge = {{0, 1}, {1, 1}, {1, 0}, {0, 0}};
                for (int vertex = 0; vertex < 4; vertex++) {
                    class_243 point = corner[vertex];
                    builder.method_22918(pose, (float) point.field_1352, (float) point.field_1351,
                                    (float) point.field_1350).method_22913(edge[vertex][0], edge[vertex][1])
                            .method_22915(red, g, b, fade * .85F).method_1344();
                }
            }
        }
    }

    static final class Surface extends class_1921 {
        /**
         * Both types share blend and depth settings and differ only in the shader supplier, the
         * texture and the first format argument.
         */
        static final class_1921 TYPE = method_24049("hulk_roar_air",
                class_290.field_1576, class_293.class_5596.field_27382, 256, false, true,
                class_1921.class_4688.method_23598().method_34578(new class_4668.class_5942(class_757::method_34540))
                        .method_23615(field_21370).method_23603(field_21345).method_23616(field_21350)
                        .method_23610(field_21358).method_23617(false));
        static final class_1921 DUST = method_24049("hulk_roar_dust",
                class_290.field_1575, class_293.class_5596.field_27382, 256, false, true,
                class_1921.class_4688.method_23598().method_34578(new class_4668.class_5942(class_757::method_34543))
                        .method_34577(new class_4668.class_4683(new class_2960("talvevik", "textures/effect/gamma_dust.png"), false, false))
                        .method_23615(field_21370).method_23603(field_21345).method_23616(field_21350)
                        .method_23610(field_21358).method_23617(false));

        private Surface() {
            super("hulk_roar_air", class_290.field_1576, class_293.class_5596.field_27382, 256, false, true, () -> {
            }, () -> {
            });
        }
    }
}

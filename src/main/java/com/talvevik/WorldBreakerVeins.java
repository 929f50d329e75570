/*
 * Builds and draws glowing green vein decals over a model's cubes. draw looks up a cube's strips
 * in CACHE and builds them once with build, which walks a seeded random path up each eligible face
 * and hands each segment to add. Eye cubes skip the veins and get layered rectangles from eyes
 * instead. Every quad goes out as four vertices in pose space, with alpha scaled by the caller's
 * alpha and a time-based pulse.
 */
package com.talvevik;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import net.minecraft.class_4587;
import net.minecraft.class_4588;

final class WorldBreakerVeins {
    /**
     * Filled lazily by draw and keyed by object identity, so two distinct Cube objects never share
     * an entry even if they compare equal.
     */
    static final Map<HulkClient.Cube, List<Strip>> CACHE = new IdentityHashMap<>();

    /**
     * False when the lower-cased name contains any listed substring, such as "LeftEye" or
     * "Waistband"; build returns an empty list for those cubes.
     */
    static boolean skin(HulkClient.Cube cube) {
        String name = cube.name().toLowerCase(Locale.ROOT);
        return !(name.contains("hair") || name.contains("crown") || name.contains("fringe") || name.contains("eye")
                || name.contains("mouth") || name.contains("waist") || name.contains("thigh")
                || name.contains("quadriceps") || name.contains("knee") || name.contains("foot") || name.contains("ankle"));
    }

    static List<Strip> build(HulkClient.Cube cube) {
        List<Strip> strips = new ArrayList<>();
        if (!skin(cube)) return strips;
        // Seeding from the name and the from corner makes a cube's vein pattern come out the same
        // every time it is built.
        Random random = new Random(cube.name().hashCode() * 31L + Arrays.hashCode(cube.from()));
        for (int side = 0; side < 4; side++) {
            // The head only gets veins on its left and right sides.
            if (cube.name().equals("Head") && side < 2) continue;
            float width = switch (side) {
                case 2, 3 -> cube.to()[2] - cube.from()[2];
                default -> cube.to()[0] - cube.from()[0];
            };
            float height = cube.to()[1] - cube.from()[1];
            if (width < 1.0f || height < 1.0f) continue;
            float pu = 0.35f + random.nextFloat() * 0.30f;
            float pv = 0.06f;
            // Six rows climb the face, with v running from 0.205 at row 1 to 0.93 at row 6. Each
            // row's u drifts up to 0.11 from the last and is clamped to 0.15..0.85, so each face
            // gets one wandering six-segment trunk.
            for (int row = 1; row <= 6; row++) {
                float v = 0.06f + row * 0.145f;
                float u = pu + (random.nextFloat() - 0.5f) * 0.22f;
                u = Math.max(0.15f, Math.min(0.85f, u));
                add(strips, cube, side, pu, pv, u, v, 0.055f);
                // Rows 2 and 4 fork a two-segment branch, left at row 2 and right at row 4,
                // tapering from 0.033 to 0.020; for example u=0.5 at row 2 (v=0.35) gives branchU
                // 0.22, a midpoint at (0.36, 0.44) and a tip at (0.22, 0.49).
                if (row == 2 || row == 4) {
                    float branchU = u + (row == 2 ? -0.28f : 0.28f);
                    branchU = Math.max(0.06f, Math.min(0.94f, branchU));
                    float branchV = Math.min(0.96f, v + 0.14f);
                    add(strips, cube, side, u, v, (u + branchU) * 0.5f, v + 0.09f, 0.033f);
                    add(strips, cube, side, (u + branchU) * 0.5f, v + 0.09f, branchU, branchV, 0.020f);
                }
                pu = u; pv = v;
            }
        }
        return strips;
    }

    /**
     * u runs along x on sides 0 and 1 and along z on sides 2 and 3, v runs along y from bottom to
     * top, and the fixed coordinate sits 0.028 outside the face.
     */
    static float[] point(HulkClient.Cube cube, int side, float u, float v) {
        float y = cube.from()[1] + (cube.to()[1] - cube.from()[1]) * v;
        return switch (side) {
            case 0 -> new float[]{ cube.from()[0] + (cube.to()[0] - cube.from()[0]) * u, y, cube.from()[2] - 0.028f };
            case 1 -> new float[]{ cube.from()[0] + (cube.to()[0] - cube.from()[0]) * u, y, cube.to()[2] + 0.028f };
            case 2 -> new float[]{ cube.from()[0] - 0.028f, y, cube.from()[2] + (cube.to()[2] - cube.from()[2]) * u };
            default -> new float[]{ cube.to()[0] + 0.028f, y, cube.from()[2] + (cube.to()[2] - cube.from()[2]) * u };
        };
    }

    static void add(List<Strip> out, HulkClient.Cube cube, int side, float u0, float v0, float u1, float v1, float width) {
        float[] a = point(cube, side, u0, v0), b = point(cube, side, u1, v1);
        int axis = side < 2 ? 0 : 2;
        float dh = b[axis] - a[axis], dy = b[1] - a[1];
        float len = (float) Math.sqrt(dh * dh + dy * dy);
        if (len < 0.001) return;
        // A wide faint glow quad, then a narrow bright core quad.
        for (int layer = 0; layer < 2; layer++) {
            float w = width * (layer == 0 ? 3.2f : 1f);
            // This is the perpendicular to the segment within the face plane, scaled to w, so each
            // quad is 2w across; a 0.055 trunk gives a glow 0.352 wide and a core 0.11 wide.
            float nh = -dy / len * w, ny = dh / len * w;
            float[] q = new float[12];
            for (int i = 0; i < 4; i++) {
                System.arraycopy(i < 2 ? a : b, 0, q, i * 3, 3);
                // The corners run a−n, a+n, b+n, b−n, tracing the quad's outline in order.
                float sign = (i == 0 || i == 3) ? -1f : 1f;
                q[i * 3 + axis] += nh * sign;
                q[i * 3 + 1] += ny * sign;
            }
            out.add(new Strip(q, layer == 0 ? 0.12f : 0.85f));
        }
    }

    static void draw(HulkClient.Cube cube, class_4587 pose, class_4588 consumer, float age, float alpha) {
        if (cube.name().endsWith("eye")) {
            eyes(cube, pose, consumer, alpha);
            return;
        }
        for (Strip strip : CACHE.computeIfAbsent(cube, WorldBreakerVeins::build)) {
            // The pulse swings between 0.72 and 1.0, and its phase depends on the cube's lower y,
            // so cubes at different heights throb out of step.
            float pulse = 0.86f + 0.14f * (float) Math.sin(age * 0.07 + cube.from()[1] * 0.3);
            float a = strip.alpha() * alpha * pulse;
            float[] xyz = strip.xyz();
            for (int i = 0; i < 4; i++)
                consumer.method_22918(pose.method_23760().method_23761(), xyz[i * 3], xyz[i * 3 + 1], xyz[i * 3 + 2])
                        .method_22915(0.55f, 1f, 0.23f, a).method_1344();
        }
    }

    static void eyes(HulkClient.Cube cube, class_4587 pose, class_4588 consumer, float alpha) {
        for (int layer = 0; layer < 3; layer++) {
            // Three rectangles, each placed further along negative z than the last: a faint one
            // grown by 0.20, a softer one grown by 0.09, then a bright core at exact size.
            float inset = layer == 0 ? 0.20f : layer == 1 ? 0.09f : 0.0f;
            float a = alpha * (layer == 0 ? 0.08f : layer == 1 ? 0.16f : 0.85f);
            float x0 = cube.from()[0] - inset;
            float x1 = cube.to()[0] + inset;
            float y0 = cube.from()[1] - inset;
            float y1 = cube.to()[1] + inset;
            float z = cube.from()[2] - 0.045f - layer * 0.002f;
            float[][] points = {{x0, y0}, {x1, y0}, {x1, y1}, {x0, y1}};
            for (float[] point : points)
                consumer.method_22918(pose.method_23760().method_23761(), point[0], point[1], z)
                        .method_22915(0.12f, 1f, 0.025f, a).method_1344();
        }
    }

    /**
     * Four corners as twelve xyz floats, plus the strip's base alpha.
     */
    record Strip(float[] xyz, float alpha) {}
}

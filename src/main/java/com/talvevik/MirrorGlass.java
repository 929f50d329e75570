/*
 * Splits a rectangle into a fixed set of glass shards and draws them as a mirror that cracks and
 * then shatters over time. create runs once when the class loads, using a fixed Random seed, so
 * every run yields the same shards. Seeds are scattered over the rectangle and packed around two
 * impact centres, and each seed's Voronoi cell becomes a Piece. Pieces near a centre get a launch
 * time, and all others keep a start of 1000. render reveals cracks outward from the left centre,
 * then flies each launched piece along a gravity arc until it lands, settles flat and fades.
 */
package com.talvevik;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_7833;

final class MirrorGlass {
    /**
     * Immutable and built once; every render call walks the same list in the same order.
     */
    private static final List<Piece> PIECES = create();

    private static List<Piece> create() {
        Random random = new Random(81937L);
        List<float[]> seeds = new ArrayList<>();
        // 45 seeds spread over x in [-1.6, 1.6] and y in [1.58, 3.9], giving the coarse shards
        // across the whole glass.
        for (int i = 0; i < 45; i++) seeds.add(new float[]{-1.6F + random.nextFloat() * 3.2F, 1.58F + random.nextFloat() * 2.32F});
        // Lens 0 packs 26 seeds within radius 0.575 of (0.85, 2.95), and lens 1 packs 26 around
        // (0, 2.78). The dense seeds give small shards at both impacts.
        for (int lens = 0; lens < 2; lens++) {
            for (int i = 0; i < 26; i++) {
                double angle = random.nextDouble() * Math.PI * 2.0;
                float radius = 0.055F + random.nextFloat() * 0.52F;
                seeds.add(new float[]{(lens == 0 ? 0.85F : 0.0F) + (float)Math.cos(angle) * radius, (lens == 0 ? 2.95F : 2.78F) + (float)Math.sin(angle) * radius});
            }
        }
        List<Piece> result = new ArrayList<>();
        for (int i = 0; i < seeds.size(); i++) {
            float[] seed = seeds.get(i);
            // Each cell starts as the full clip rectangle, slightly larger than the seed area, so
            // outer cells reach the glass edge.
            List<float[]> cell = new ArrayList<>(List.of(
                    new float[]{-1.62F, 1.56F},
                    new float[]{1.62F, 1.56F},
                    new float[]{1.62F, 3.92F},
                    new float[]{-1.62F, 3.92F}
            ));
            // Clip the cell by the bisector between this seed and every other seed
            for (int other = 0; other < seeds.size() && !cell.isEmpty(); other++) {
                if (i == other) continue;
                float[] rival = seeds.get(other);
                float normalX = rival[0] - seed[0];
                float normalY = rival[1] - seed[1];
                // The bisector is the set of points p with p·normal equal to offset, so side is at
                // least 0 on the seed's half. A point equally far from both seeds gives side 0 and
                // is kept.
                float offset = (rival[0] * rival[0] + rival[1] * rival[1] - seed[0] * seed[0] - seed[1] * seed[1]) * 0.5F;
                List<float[]> next = new ArrayList<>();
                float[] previous = cell.get(cell.size() - 1);
                float previousSide = offset - previous[0] * normalX - previous[1] * normalY;
                for (float[] current : cell) {
                    float side = offset - current[0] * normalX - current[1] * normalY;
                    // When an edge crosses the bisector, mix is the fraction along it where side
                    // reaches zero. For example, previousSide 0.3 and side -0.1 give 0.3 / 0.4 =
                    // 0.75, and that crossing point is inserted.
                    if (side >= 0.0F != previousSide >= 0.0F) {
                        float mix = previousSide / (previousSide - side);
                        next.add(new float[]{class_3532.method_16439(mix, previous[0], current[0]), class_3532.method_16439(mix, previous[1], current[1])});
                    }
                    if (side >= 0.0F) next.add(current);
                    previous = current;
                    previousSide = side;
                }
                cell = next;
            }
            // A cell clipped to fewer than three points has no area and gets no Piece. The Random
            // draws below it are then skipped, which shifts the values given to later pieces.
            if (cell.size() < 3) continue;
            float cx = 0.0F, cy = 0.0F;
            for (float[] point : cell) {
                cx += point[0];
                cy += point[1];
            }
            cx /= cell.size();
            cy /= cell.size();
            // These are distances from the centroid to the two impact centres, and they pick the
            // launch time. A centroid at (0.85, 3.45) is 0.5 from the left centre, so its start
            // falls in 18 to 20. One within 0.64 of the right centre gets 76 to 78. Any other
            // keeps 1000 and stays in place for render times below that.
            float distanceLeft = class_3532.method_15355((cx - 0.85F) * (cx - 0.85F) + (cy - 2.95F) * (cy - 2.95F));
            float distanceRight = class_3532.method_15355(cx * cx + (cy - 2.78F) * (cy - 2.78F));
            float start = distanceLeft < 0.62F ? 18.0F + random.nextFloat() * 2.0F : distanceRight < 0.64F ? 76.0F + random.nextFloat() * 2.0F : 1000.0F;
            // Velocity points away from the centre that launched the piece, since a start below 30
            // can only come from the left centre. vx scales the outward x offset by 1.1 to 2.1 and
            // adds jitter of ±0.175. vy always gets an upward bias of 0.35 to 0.9.
            float excludeX = start < 30.0F ? 0.85F : 0.0F;
            float excludeY = start < 30.0F ? 2.95F : 2.78F;
            result.add(new Piece(
                    cell.toArray(float[][]::new),
                    cx,
                    cy,
                    start,
                    (cx - excludeX) * (1.1F + random.nextFloat()) + (random.nextFloat() - 0.5F) * 0.35F,
                    (cy - excludeY) * 1.1F + 0.35F + random.nextFloat() * 0.55F,
                    0.7F + random.nextFloat() * 1.5F,
                    random.nextFloat() * 360.0F - 180.0F,
                    random.nextFloat() * 360.0F
            ));
        }
        return List.copyOf(result);
    }

    /**
     * Fans the convex polygon from point 0 into triangles, one per loop pass. Each triangle is
     * sent as a four-vertex quad whose last vertex repeats, so n points give n - 2 quads. rgb is
     * read as 0xRRGGBB, and alpha is passed separately.
     */
    private static void face(class_4588 buffer, class_4587 stack, float[][] points, float z, int rgb, float alpha) {
        for (int i = 1; i + 1 < points.length; i++) {
            int[] order = {0, i, i + 1, i + 1};
            for (int index : order) {
                float[] point = points[index];
                buffer.method_22918(stack.method_23760().method_23761(), point[0], point[1], z)
                        .method_22915(((rgb >> 16) & 255) / 255.0F, ((rgb >> 8) & 255) / 255.0F, (rgb & 255) / 255.0F, alpha)
                        .method_1344();
            }
        }
    }

    static void render(class_4588 buffer, class_4587 stack, float time) {
        if (time < 18.0F) return;
        for (Piece piece : PIECES) {
            // Cracks spread from the left impact. A piece appears 2 time units per unit of
            // centroid distance after time 18, so one 0.5 away shows at 19.
            if (time < 18.0F + class_3532.method_15355((piece.x - 0.85F) * (piece.x - 0.85F) + (piece.y - 2.95F) * (piece.y - 2.95F)) * 2.0F) continue;
            boolean flying = time >= piece.start;
            // Once launched, a dark fill at z 0.247 marks the hole left in the glass. The outlines
            // are still drawn just in front, at 0.249 and 0.251.
            if (flying) face(buffer, stack, piece.points, 0.247F, 0x070C0B, 0.92F);
            for (int i = 0; i < piece.points.length; i++) {
                float[] start = piece.points[i];
                float[] end = piece.points[(i + 1) % piece.points.length];
                InnerMirrorRenderer.line(buffer, stack, start[0], start[1], end[0], end[1], 0.249F, 0.0016F, 0x101C1C, 0.58F);
                InnerMirrorRenderer.line(buffer, stack, start[0] + 0.0015F, start[1], end[0] + 0.0015F, end[1], 0.251F, 0.0007F, 0xBFC9C4, 0.48F);
            }
            if (!flying) continue;
            // Flight time is the render time past start, divided by 20. Pieces are dropped after
            // 3.8, which is also where fade reaches zero.
            float elapsed = (time - piece.start) / 20.0F;
            if (elapsed > 3.8F) continue;
            float x = piece.x + piece.vx * elapsed;
            // Gravity term: y follows y0 + vy·t - 3.4·t².
            float y = piece.y + piece.vy * elapsed - 3.4F * elapsed * elapsed;
            float z = 0.26F + piece.vz * elapsed;
            // The landing height depends on the piece's current x and z. It is 1.1 while it is
            // still over the glass span and near the surface, and 0.025 otherwise.
            float floor = Math.abs(x) < 1.6F && z < 1.04F ? 1.1F : 0.025F;
            // Solves y0 + vy·t - 3.4·t² = floor for the positive root, t = (vy + √(vy² + 13.6·(y0
            // - floor))) / 6.8. The root is recomputed each frame with the floor just chosen.
            float landing = (piece.vy + class_3532.method_15355(piece.vy * piece.vy + 13.6F * (piece.y - floor))) / 6.8F;
            float settle = 0.0F;
            if (elapsed > landing) {
                float after = elapsed - landing;
                // After landing the piece makes one small hop: 0.23·a - 2.4·a² is positive only
                // until a ≈ 0.096, then clamps to the floor. settle ramps from InnerClient.smooth
                // over 0 to 0.22 of that time.
                y = floor + Math.max(0.0F, 0.23F * after - 2.4F * after * after);
                settle = InnerClient.smooth(after, 0.0F, 0.22F);
            }
            float fade = 1.0F - InnerClient.smooth(elapsed, 3.0F, 3.8F);
            stack.method_22903();
            stack.method_46416(x, y, z);
            // As settle rises, the spin terms on the first and third rotations are scaled out. The
            // second rotation is lerped to 90 degrees, so a settled piece lies at a fixed angle.
            stack.method_22907(class_7833.field_40716.rotationDegrees(piece.tilt + piece.spin * elapsed * (1.0F - settle)));
            stack.method_22907(class_7833.field_40714.rotationDegrees(class_3532.method_16439(settle, 20.0F + piece.spin * elapsed, 90.0F)));
            stack.method_22907(class_7833.field_40718.rotationDegrees(piece.tilt * 0.3F + piece.spin * 0.7F * elapsed * (1.0F - settle)));
            // Points are made relative to the centroid, which is now the translated origin. They
            // are shrunk to 94%, so the flying shard looks slightly smaller than its hole.
            float[][] local = new float[piece.points.length][2];
            for (int i = 0; i < local.length; i++) {
                local[i] = new float[]{(piece.points[i][0] - piece.x) * 0.94F, (piece.points[i][1] - piece.y) * 0.94F};
            }
            // 0.01745 turns tilt degrees to radians. Raising the positive half of the sine to the
            // 14th power gives brief glints. Above 0.6 the front face switches to the bright tint.
            float shine = (float)Math.pow(Math.max(0.0, Math.sin(piece.tilt * 0.01745 + elapsed * piece.spin * 0.0349)), 14.0);
            face(buffer, stack, local, -0.004F, 0x35433F, 0.50F * fade);
            face(buffer, stack, local, 0.004F, shine > 0.6F ? 0xE1DAC3 : 0x9BAAA4, (0.23F + shine * 0.55F) * fade);
            for (int i = 0; i < local.length; i++) {
                float[] a = local[i];
                float[] b = local[(i + 1) % local.length];
                // Each edge gets a side quad spanning the back face at -0.004 to the front at
                // 0.004, giving the shard visible thickness.
                InnerMirrorRenderer.quad(buffer, stack, new float[][]{{a[0], a[1], -0.004F}, {b[0], b[1], -0.004F}, {b[0], b[1], 0.004F}, {a[0], a[1], 0.004F}}, 0x9AAFA7, 1.0F, 0.45F * fade);
                InnerMirrorRenderer.line(buffer, stack, a[0], a[1], b[0], b[1], 0.005F, 0.0013F, 0xD2D5C8, (0.25F + shine * 0.5F) * fade);
            }
            stack.method_22909();
        }
    }

    private record Piece(float[][] points, float x, float y, float start, float vx, float vy, float vz, float spin, float tilt) {}
}

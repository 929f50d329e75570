package com.talvevik.redhulk.client.vfx;

import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

import org.joml.Matrix4f;

/**
 * Geometry helpers for the visual effects: sprites, streaks, boxes, puffs,
 * spikes, tubes, spheres and helices, emitted as quads straight into a vertex
 * consumer with position, colour and texcoords.
 */
public final class Draw {

    // Shape ids: cells of the 4x4 effect atlas (see u0/v0).
    public static final int GLOW = 0;
    public static final int EMBER = 1;
    public static final int SMOKE = 2;
    public static final int SPARK = 3;
    public static final int RING = 4;
    public static final int FLARE = 5;
    public static final int FLAME = 6;
    public static final int SHOCK = 7;
    public static final int PLASMA = 8;
    public static final int ARC = 9;
    public static final int HEAT = 10;
    public static final int DUST = 11;
    public static final int STAR = 12;
    public static final int CORE = 13;
    public static final int WISP = 14;
    public static final int SCORCH = 15;

    private Draw() {
    }

    /**
     * The one light direction used to shade solid box faces.
     */
    static final class_243 LIGHT = new class_243(0.35, 1.0, 0.25).method_1029();

    /**
     * Latitude/longitude grid of {@link #puff}: scratch grids reused on every
     * call, plus precomputed sin/cos tables for the grid angles.
     */
    static final int LAT = 5, LON = 8;
    /**
     * One extra row and column: row LAT is the far pole, column LON repeats column 0 at 2π, and
     * the quad loop in puff reads index u + 1 and v + 1. These grids are static, so every puff
     * call shares them; a call must finish emitting before another one starts writing.
     */
    static final float[][] PX = new float[LAT + 1][LON + 1], PY = new float[LAT + 1][LON + 1], PZ = new float[LAT + 1][LON + 1],
            AL = new float[LAT + 1][LON + 1], SH = new float[LAT + 1][LON + 1];
    static final float[] SIN_TH = new float[LAT + 1], COS_TH = new float[LAT + 1], SIN_PH = new float[LON + 1],
            COS_PH = new float[LON + 1];

    static {
        // Latitude angles cover 0..π and longitude angles 0..2π, both inclusive, one entry per
        // grid row or column.
        for (int i = 0; i <= LAT; i++) {
            float th = (float) i / LAT * 3.1415927F;
            SIN_TH[i] = class_3532.method_15374(th);
            COS_TH[i] = class_3532.method_15362(th);
        }
        for (int j = 0; j <= LON; j++) {
            float ph = (float) j / LON * 6.2831855F;
            SIN_PH[j] = class_3532.method_15374(ph);
            COS_PH[j] = class_3532.method_15362(ph);
        }
    }

    /**
     * Atlas cell of shape id {@code s}: u0/v0 of the cell's top-left corner;
     * each cell is a quarter of the atlas in each direction.
     */
    public static float u0(int s) {
        // The column comes from s % 4 and the row from s / 4: FLARE (5) starts at (0.25, 0.25),
        // SCORCH (15) at (0.75, 0.75). For id 16, v0 is 1, off the atlas.
        return (s % 4) / 4f;
    }

    public static float v0(int s) {
        return (s / 4) / 4f;
    }

    /**
     * Width of one atlas cell. It must equal the 1/4 step used in u0/v0, or quads sample across
     * neighbouring cells.
     */
    private static final float PLATE = 0.25f;

    /** One vertex: position, tint and texcoords. */
    static void vtx(class_4588 vc, Matrix4f pose, class_243 at, float r, float g, float b, float a, float u, float v) {
        vc.method_22918(pose, (float) at.field_1352, (float) at.field_1351, (float) at.field_1350)
                .method_22915(r, g, b, a).method_22913(u, v).method_1344();
    }

    /**
     * A sprite quad around {@code anchor} spanned by {@code right} and
     * {@code up}, rotated by {@code rot} and scaled by {@code size}.
     */
    public static void sprite(class_4587 pose, class_4588 vc, class_243 anchor, class_243 right, class_243 up,
                              float size, float rot, int shape, float r, float g, float b, float a) {
        // ex and ey are right and up turned by rot and scaled by size, so the quad spans 2 * size
        // along each. It stays square only when right and up are unit length and perpendicular.
        float cos = class_3532.method_15362(rot), sin = class_3532.method_15374(rot);
        class_243 ex = right.method_1021(cos).method_1019(up.method_1021(sin)).method_1021(size);
        class_243 ey = up.method_1021(cos).method_1020(right.method_1021(sin)).method_1021(size);
        float u0 = u0(shape), v0 = v0(shape), p = PLATE;
        Matrix4f m = pose.method_23760().method_23761();
        // Corners go anchor-relative bottom-left, bottom-right, top-right, top-left, and the two
        // lower corners take the cell's larger v.
        vtx(vc, m, anchor.method_1020(ex).method_1020(ey), r, g, b, a, u0, v0 + p);
        vtx(vc, m, anchor.method_1019(ex).method_1020(ey), r, g, b, a, u0 + p, v0 + p);
        vtx(vc, m, anchor.method_1019(ex).method_1019(ey), r, g, b, a, u0 + p, v0);
        vtx(vc, m, anchor.method_1020(ex).method_1019(ey), r, g, b, a, u0, v0);
    }

    /** A sprite quad lying in the plane perpendicular to {@code normal}. */
    public static void oriented(class_4587 pose, class_4588 vc, class_243 anchor, class_243 normal, float size, float rot,
                                int shape, float r, float g, float b, float a) {
        // tan spans the plane perpendicular to normal, so the quad faces along normal whatever its
        // direction.
        class_243[] tan = basis(normal);
        float cos = class_3532.method_15362(rot), sin = class_3532.method_15374(rot);
        class_243 ex = tan[0].method_1021(cos).method_1019(tan[1].method_1021(sin)).method_1021(size);
        class_243 ey = tan[1].method_1021(cos).method_1020(tan[0].method_1021(sin)).method_1021(size);
        float u0 = u0(shape), v0 = v0(shape), p = PLATE;
        Matrix4f m = pose.method_23760().method_23761();
        vtx(vc, m, anchor.method_1020(ex).method_1020(ey), r, g, b, a, u0, v0 + p);
        vtx(vc, m, anchor.method_1019(ex).method_1020(ey), r, g, b, a, u0 + p, v0 + p);
        vtx(vc, m, anchor.method_1019(ex).method_1019(ey), r, g, b, a, u0 + p, v0);
        vtx(vc, m, anchor.method_1020(ex).method_1019(ey), r, g, b, a, u0, v0);
    }

    /**
     * A quad stretched from {@code from} to {@code to}, widened sideways so it
     * faces the point {@code cx}. Nothing is drawn when the side direction is
     * degenerate.
     */
    public static void streak(class_4587 pose, class_4588 vc, class_243 from, class_243 to, class_243 cx,
                              float width, int shape, float r, float g, float b, float a) {
        // side is perpendicular both to the stroke and to the line from its midpoint to cx, so the
        // strip shows its broad face toward cx. width is the half-width.
        class_243 dir = to.method_1020(from), side = dir.method_1036(from.method_1019(to).method_1021(0.5).method_1020(cx))
                .method_1029().method_1021(width);
        if (!Double.isFinite(side.field_1352)) {
            return;
        }
        float u0 = u0(shape), v0 = v0(shape), p = PLATE;
        Matrix4f m = pose.method_23760().method_23761();
        vtx(vc, m, from.method_1020(side), r, g, b, a, u0, v0 + p);
        vtx(vc, m, to.method_1020(side), r, g, b, a, u0 + p, v0 + p);
        vtx(vc, m, to.method_1019(side), r, g, b, a, u0 + p, v0);
        vtx(vc, m, from.method_1019(side), r, g, b, a, u0, v0);
    }

    /**
     * Two unit vectors perpendicular to {@code d} and to each other.
     */
    public static class_243[] basis(class_243 d) {
        class_243 dn = d.method_1029();
        // The helper axis is y unless dn is within about 18 degrees of vertical (|y| > 0.95). In
        // that case x is used, so the cross product does not shrink toward zero. For d = (0, 1, 0)
        // the result is (0, 0, -1) and (-1, 0, 0).
        class_243 u = dn.method_1036(Math.abs(dn.field_1351) > 0.95 ? new class_243(1, 0, 0) : new class_243(0, 1, 0)).method_1029();
        return new class_243[]{u, dn.method_1036(u).method_1029()};
    }

    /**
     * A six-faced box around {@code c0} with half-axes a, b, c. With
     * {@code solid} each face is darkened by how far it turns from LIGHT.
     */
    public static void box(class_4587 pose, class_4588 vc, class_243 c0, class_243 a, class_243 b, class_243 c,
                           float r, float g, float bl, float alpha, boolean solid) {
        Matrix4f m = pose.method_23760().method_23761();
        // Opposite faces take their tangent pair swapped, which reverses the corner order. When a,
        // b, c form a right-handed set, every face then winds with its turning direction pointing
        // outward.
        class_243[] ax = {a, a.method_1021(-1), b, b.method_1021(-1), c, c.method_1021(-1)};
        class_243[][] tan = {{b, c}, {c, b}, {c, a}, {a, c}, {a, b}, {b, a}};
        for (int f = 0; f < 6; f++) {
            class_243 c1 = c0.method_1019(ax[f]);
            class_243 t1 = tan[f][0], t2 = tan[f][1];
            float shade = 1f;
            if (solid) {
                double len = ax[f].method_1033();
                // Faces turned away from LIGHT bottom out at 0.62. The top face of an axis-aligned
                // box gets 0.62 + 0.38 * 0.919 ≈ 0.97. A zero-length half-axis keeps full
                // brightness instead of dividing by zero.
                shade = len < 1e-6 ? 1f : (float) (0.62 + 0.38 * Math.max(0, ax[f].method_1021(1 / len).method_1026(LIGHT)));
            }
            float cr = r * shade, cg = g * shade, cb = bl * shade;
            // Box faces use the whole 0..1 texture range rather than an atlas cell.
            vtx(vc, m, c1.method_1020(t1).method_1020(t2), cr, cg, cb, alpha, 0, 1);
            vtx(vc, m, c1.method_1019(t1).method_1020(t2), cr, cg, cb, alpha, 1, 1);
            vtx(vc, m, c1.method_1019(t1).method_1019(t2), cr, cg, cb, alpha, 1, 0);
            vtx(vc, m, c1.method_1020(t1).method_1019(t2), cr, cg, cb, alpha, 0, 0);
        }
    }

    /**
     * A lumpy puff: a latitude/longitude sphere around {@code c}, squashed
     * vertically, whose radius is modulated by interfering sine waves scaled by
     * {@code squish}. Faces are shaded lighter toward the top and fade toward
     * the silhouette; texcoords scroll with {@code time}.
     */
    public static void puff(class_4587 pose, class_4588 vc, class_243 c, float radius, float time, float heat,
                            float squish, float r, float g, float b, float a) {
        Matrix4f m = pose.method_23760().method_23761();
        // The scratch grids are sized by LAT and LON, so these must never exceed them.
        int lat = LAT, lon = LON;
        float cx = (float) c.field_1352, cy = (float) c.field_1351, cz = (float) c.field_1350;
        for (int u = 0; u <= lat; u++) {
            float su = (float) u / lat * 3.1415927F;
            // The wave terms use whole multiples of ph (2 and 3), so column LON, at 2π, gets the
            // same radius as column 0 and the seam closes. The bracket stays within -1..1, so the
            // radius stays within radius * (1 ± squish): squish 0.25 gives 0.75 to 1.25 times
            // radius.
            float swirl = class_3532.method_15374(su * 3 + time + heat * 0.04f);
            for (int v = 0; v <= lon; v++) {
                float ph = (float) v / lon * 6.2831855F;
                // Positions come from the precomputed tables; su and ph only feed the wave terms.
                float sv = SIN_TH[u] * COS_PH[v], y = COS_TH[u], zz = SIN_TH[u] * SIN_PH[v];
                float s = 1f + squish * (
                        swirl * class_3532.method_15362(ph * 2 + time * 1.7f) * 0.6f
                                + class_3532.method_15374(ph * 3 + su * 2 + time * 3.1f - heat * 0.03f) * 0.4f);
                float px = cx + sv * radius * s, py = cy + y * radius * s * 0.88f, pz = cz + zz * radius * s;
                PX[u][v] = px;
                PY[u][v] = py;
                PZ[u][v] = pz;
                // Rim fade: alpha follows how directly the surface faces the
                // origin of the render space.
                float len = (float) Math.sqrt(px * px + py * py + pz * pz);
                float rim = class_3532.method_15363(
                        (len < 1e-4f ? 1f : Math.abs((sv * px + y * py + zz * pz) / len)) * 1.25f, 0f, 1f);
                AL[u][v] = a * rim * rim * rim;
                // Shade is 1.0 at the top (y = 1) and about 0.73 at the equator. It bottoms out at
                // 0.58 from y ≈ -0.47 downward.
                SH[u][v] = 0.58f + 0.42f * class_3532.method_15363(y * 0.75f + 0.35f, 0f, 1f);
            }
        }
        // Texcoords wrap twice around and scroll with time.
        float uS = time * 0.37f, vS = time * 0.21f;
        // Strictly less than lat and lon, because each cell reads its corners at u + 1 and v + 1.
        for (int u = 0; u < lat; u++) {
            for (int v = 0; v < lon; v++) {
                float u00 = (float) v / lon * 2 + uS, u10 = (float) (v + 1) / lon * 2 + uS;
                float v0 = (float) u / lat + vS, v1 = (float) (u + 1) / lat + vS;
                corner(vc, m, u, v, r, g, b, u00, v0);
                corner(vc, m, u, v + 1, r, g, b, u10, v0);
                corner(vc, m, u + 1, v + 1, r, g, b, u10, v1);
                corner(vc, m, u + 1, v, r, g, b, u00, v1);
            }
        }
    }

    /**
     * Emits one grid point from the scratch arrays, tinted by its shade and using the rim-fade
     * alpha. The same puff call must have filled those arrays.
     */
    static void corner(class_4588 vc, Matrix4f m, int u, int v, float r, float g, float b, float tu, float tv) {
        float s = SH[u][v];
        vc.method_22918(m, PX[u][v], PY[u][v], PZ[u][v])
                .method_22915(r * s, g * s, b * s, AL[u][v]).method_22913(tu, tv).method_1344();
    }

    /**
     * A five-sided spike: transparent at {@code to}, widest 70% of the way
     * toward {@code from}, and closing to a white point at {@code from}.
     */
    public static void spark3d(class_4587 pose, class_4588 vc, class_243 from, class_243 to, float radius,
                               float r, float g, float b, float a) {
        class_243 dv = from.method_1020(to);
        double len = dv.method_1033();
        // Guards the division by len below.
        if (len < 1e-4) {
            return;
        }
        class_243[] tan = basis(dv.method_1021(1 / len));
        int SEG = 5;
        Matrix4f m = pose.method_23760().method_23761();
        // dv points from to toward from, so c sits 70% of the way along that span.
        class_243 c = to.method_1019(dv.method_1021(0.7));
        for (int i = 0; i < SEG; i++) {
            float a0 = (float) i / SEG * 6.2831855F, a1 = (float) (i + 1) / SEG * 6.2831855F;
            class_243 e0 = tan[0].method_1021(class_3532.method_15362(a0) * radius)
                    .method_1019(tan[1].method_1021(class_3532.method_15374(a0) * radius));
            class_243 e1 = tan[0].method_1021(class_3532.method_15362(a1) * radius)
                    .method_1019(tan[1].method_1021(class_3532.method_15374(a1) * radius));
            // Each side is two quads with a doubled vertex, so each one draws as a triangle: to,
            // e1, e0 and then e0, e1, from. Reversing the edge order keeps both triangles wound
            // alike. Every texcoord is the same point, so colour comes from the tint. Alpha is 0
            // at to.
            vtx(vc, m, to, r, g, b, 0, 0.5f, 0.5f);
            vtx(vc, m, to, r, g, b, 0, 0.5f, 0.5f);
            vtx(vc, m, c.method_1019(e1), r, g, b, a, 0.5f, 0.5f);
            vtx(vc, m, c.method_1019(e0), r, g, b, a, 0.5f, 0.5f);
            vtx(vc, m, c.method_1019(e0), r, g, b, a, 0.5f, 0.5f);
            vtx(vc, m, c.method_1019(e1), r, g, b, a, 0.5f, 0.5f);
            vtx(vc, m, from, 1f, 1f, 1f, a, 0.5f, 0.5f);
            vtx(vc, m, from, 1f, 1f, 1f, a, 0.5f, 0.5f);
        }
    }

    /**
     * A tube from {@code from} to {@code to} whose cross-section radius comes
     * from {@code prof}; {@code seg} sides around, {@code rsteps} rings along.
     * Alpha fades in over {@code fadeIn} and out over {@code fadeOut} units of
     * length; the texture tiles every {@code tile} units along, scrolls by
     * {@code scroll} and is shifted around by {@code uOffset}.
     */
    public static void tube(class_4587 pose, class_4588 vc, class_243 from, class_243 to, Profile prof,
                            int seg, int rsteps, float r, float g, float b, float a, float scroll,
                            float uOffset, float tile, float fadeIn, float fadeOut) {
        class_243 dv = to.method_1020(from);
        double len = dv.method_1033();
        // Guards the division by len. A seg or rsteps of 0 leaves the loops empty, so nothing is
        // drawn.
        if (len < 1e-3) {
            return;
        }
        class_243 d = dv.method_1021(1 / len);
        class_243[] tan = basis(d);
        Matrix4f m = pose.method_23760().method_23761();
        for (int ri = 0; ri < rsteps; ri++) {
            float t0 = (float) ri / rsteps, t1 = (float) (ri + 1) / rsteps;
            float a0 = a * fade(t0, fadeIn, fadeOut, len), a1 = a * fade(t1, fadeIn, fadeOut, len);
            for (int s = 0; s < seg; s++) {
                float th0 = (float) s / seg * 6.2831855F, th1 = (float) (s + 1) / seg * 6.2831855F;
                // Every corner is recomputed from (t, th), so neighbouring quads share identical
                // edge positions. prof receives t in 0..1 and th in 0..2π.
                class_243 p00 = ring(from, d, tan, len, t0, th0, prof), p01 = ring(from, d, tan, len, t0, th1, prof);
                class_243 p10 = ring(from, d, tan, len, t1, th0, prof), p11 = ring(from, d, tan, len, t1, th1, prof);
                float u0 = (float) s / seg + uOffset, u1 = (float) (s + 1) / seg + uOffset;
                // v counts tiles of world length: len 10 with tile 2 runs v from 0 to 5. tile must
                // be non-zero.
                float v0 = (float) (t0 * len / tile) - scroll, v1 = (float) (t1 * len / tile) - scroll;
                vtx(vc, m, p00, r, g, b, a0, u0, v0);
                vtx(vc, m, p01, r, g, b, a0, u1, v0);
                vtx(vc, m, p11, r, g, b, a1, u1, v1);
                vtx(vc, m, p10, r, g, b, a1, u0, v1);
            }
        }
    }

    /**
     * Alpha ramp along a tube: rises over the first {@code h} and falls over
     * the last {@code k} units of length; a non-positive length disables that
     * ramp.
     */
    static float fade(float t, float h, float k, double len) {
        // Example: len 10, h 2, k 3 at t = 0.1 gives min(1, 1/2) * min(1, 9/3) = 0.5. With h > 0
        // the tube is fully transparent at t = 0.
        return class_3532.method_15363(h <= 0 ? 1f : (float) (t * len) / h, 0f, 1f)
                * class_3532.method_15363(k <= 0 ? 1f : (float) ((1f - t) * len) / k, 0f, 1f);
    }

    static class_243 ring(class_243 from, class_243 d, class_243[] tan, double len, float t, float th, Profile prof) {
        float rad = prof.radius(t, th);
        class_243 c = from.method_1019(d.method_1021(t * len))
                .method_1019(tan[0].method_1021(class_3532.method_15362(th) * rad))
                .method_1019(tan[1].method_1021(class_3532.method_15374(th) * rad));
        return c;
    }

    /** Cross-section radius of a tube at position t along it and angle theta. */
    public interface Profile {
        float radius(float t, float theta);
    }

    /**
     * A sphere around {@code c} whose radius wobbles by {@code amp} with
     * {@code phase}; the texture wraps twice around and scrolls with
     * {@code scroll}.
     */
    public static void sphere(class_4587 pose, class_4588 vc, class_243 c, float radius, float amp, float phase,
                              int lat, int lon, float r, float g, float b, float a, float scroll) {
        Matrix4f m = pose.method_23760().method_23761();
        for (int u = 0; u < lat; u++) {
            float t0 = (float) u / lat * 3.1415927F, t1 = (float) (u + 1) / lat * 3.1415927F;
            for (int v = 0; v < lon; v++) {
                float p0 = (float) v / lon * 6.2831855F, p1 = (float) (v + 1) / lon * 6.2831855F;
                class_243 a00 = sph(c, radius, amp, phase, t0, p0), a01 = sph(c, radius, amp, phase, t0, p1),
                        a10 = sph(c, radius, amp, phase, t1, p0), a11 = sph(c, radius, amp, phase, t1, p1);
                // u runs 0..2 around the sphere plus a slower 0.3 * scroll, while v scrolls at the
                // full rate.
                float u0 = (float) v / lon * 2 + scroll * 0.3f, u1 = (float) (v + 1) / lon * 2 + scroll * 0.3f;
                float v0 = (float) u / lat - scroll, v1 = (float) (u + 1) / lat - scroll;
                vtx(vc, m, a00, r, g, b, a, u0, v0);
                vtx(vc, m, a01, r, g, b, a, u1, v0);
                vtx(vc, m, a11, r, g, b, a, u1, v1);
                vtx(vc, m, a10, r, g, b, a, u0, v1);
            }
        }
    }

    static class_243 sph(class_243 c, float radius, float amp, float phase, float theta, float phi) {
        // phi is multiplied by the whole numbers 4 and 7, so phi = 0 and phi = 2π give the same
        // radius and the seam closes. The bracket stays within -1..1, so the radius stays within
        // radius * (1 ± amp).
        float rr = radius * (1f + amp * (class_3532.method_15374(theta * 5 + phase * 1.7f)
                * class_3532.method_15362(phi * 4 - phase * 1.3f) * 0.6f
                + class_3532.method_15374(phi * 7 + theta * 3 + phase * 2.3f) * 0.4f));
        return c.method_1031(class_3532.method_15374(theta) * class_3532.method_15362(phi) * rr,
                class_3532.method_15362(theta) * rr, class_3532.method_15374(theta) * class_3532.method_15374(phi) * rr);
    }

    /**
     * A ribbon spiralling from {@code from} to {@code to}: {@code turns} turns
     * per unit of length, radius growing to {@code radius} over the first 1.5
     * units, and each segment widened sideways so it faces {@code viewerRel}.
     */
    public static void helix(class_4587 pose, class_4588 vc, class_243 viewerRel, class_243 from, class_243 to,
                             float radius, float turns, float phase, float width, int seg,
                             float r, float g, float b, float a, float scroll) {
        class_243 dv = to.method_1020(from);
        double len = dv.method_1033();
        if (len < 1e-3) {
            return;
        }
        class_243 d = dv.method_1021(1 / len);
        class_243[] tan = basis(d);
        Matrix4f m = pose.method_23760().method_23761();
        class_243 lastPos = null, lastSide = null;
        for (int s = 0; s <= seg; s++) {
            float t = (float) s / seg;
            // turns counts turns per unit of length: len 4 with turns 0.5 gives two full turns.
            float th = phase + (float) (t * len * turns * 6.2831855F);
            // The radius ramps linearly over the first 1.5 units, reaching half radius at 0.75
            // units, and then stays constant.
            float rad = radius * Math.min(1f, t * (float) len / 1.5f);
            class_243 pos = from.method_1019(d.method_1021(t * len))
                    .method_1019(tan[0].method_1021(class_3532.method_15362(th) * rad))
                    .method_1019(tan[1].method_1021(class_3532.method_15374(th) * rad));
            // Crossing d with the vector from viewerRel to the point gives a side perpendicular to
            // both, so the ribbon faces viewerRel. width is the half-width.
            class_243 side = d.method_1036(pos.method_1020(viewerRel)).method_1029().method_1021(width);
            // The first point only seeds lastPos and lastSide, so seg + 1 points make seg quads,
            // and seg 0 draws nothing.
            if (lastPos != null) {
                // fades in near the start and out near the end
                float alpha = a * Math.min(1f, t * 6) * Math.min(1f, (1f - t) * 4);
                // The alpha above is full only for t from 1/6 to 0.75, reaches 0 at t = 1, and
                // uses each segment's end t. v advances 0.5 per unit of length, so the texture
                // repeats every 2 units, shifted by scroll.
                float v0 = (float) (s - 1) / seg * (float) len * 0.5f - scroll, v1 = t * (float) len * 0.5f - scroll;
                // The start corners reuse the previous side vector, so consecutive quads share an
                // edge.
                vtx(vc, m, lastPos.method_1020(lastSide), r, g, b, alpha, 0, v0);
                vtx(vc, m, pos.method_1020(side), r, g, b, alpha, 0, v1);
                vtx(vc, m, pos.method_1019(side), r, g, b, alpha, 1, v1);
                vtx(vc, m, lastPos.method_1019(lastSide), r, g, b, alpha, 1, v0);
            }
            lastPos = pos;
            lastSide = side;
        }
    }
}

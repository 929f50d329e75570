package com.talvevik;

import net.minecraft.class_290;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_293;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_4597;
import net.minecraft.class_1921;
import net.minecraft.class_4608;
import net.minecraft.class_3532;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Anatomical geometry for the regenerating body: quad-tiling primitives (ellipsoid / tube / muscle / shell)
 * textured from a 4x4 tile atlas, with an optional per-vertex specular pass collected for a separate gloss
 * render. Each primitive takes a growth amount so pieces grow smoothly.
 */
final class RegenFlesh {
    /**
     * Row-major tile indices into the 4x4 atlas, 0..15.
     */
    static final int BRAIN = 0, HEART = 1, LUNG = 2, LIVER = 3, STOMACH = 4, GUT = 5, KIDNEY = 6, MUSCLE = 7,
            TENDON = 8, ARTERY = 9, VEIN = 10, NERVE = 11, EYE = 12, GAMMA_HEART = 13, SMOKE = 14, FLESH = 15;
    static final float TILE = 0.25F, INSET = 0.004F;

    static final class Types extends class_1921 {
        /**
         * Never instantiated; subclassing gives access to class_1921's protected factory and
         * shards.
         */
        private Types() { super("regen_flesh", class_290.field_1576, class_293.class_5596.field_27382, 256,
                false, true, () -> {}, () -> {}); }
        /** Render type for the collected specular highlights. */
        static final class_1921 GLOSS = method_24049("regen_gloss", class_290.field_1576,
                class_293.class_5596.field_27382, 1 << 16, false, true, class_1921.class_4688.method_23598()
                        .method_34578(field_29429).method_23615(field_21367).method_23603(field_21345).method_23616(field_21350)
                        .method_23610(field_21358).method_23617(false));
    }

    final class_4588 out;
    int light;
    final List<float[]> gloss = new ArrayList<>();
    Matrix4f pose;
    Matrix3f normal;
    float shine;

    RegenFlesh(class_4588 out, int light) { this.out = out; this.light = light; }
    /**
     * Must be called before any primitive, because quad reads pose and normal.
     */
    void at(class_4587 stack) { pose = stack.method_23760().method_23761(); normal = stack.method_23760().method_23762(); }

    /** Texture UV for tile t at normalized (u,v): bleed-safe inset so tiles never seam. */
    static float u(int tile, float t) { return (tile % 4) * TILE + INSET + class_3532.method_15363(t, 0, 1) * (TILE - 2 * INSET); }
    /**
     * The tile row is tile/4. For example, tile 6 gives v from 0.254 to 0.496.
     */
    static float v(int tile, float t) { return (tile / 4) * TILE + INSET + class_3532.method_15363(t, 0, 1) * (TILE - 2 * INSET); }

    /** Emits one textured quad and, while shine is on, records its specular highlight for the gloss pass. */
    void quad(float[][] p, float[][] n, float[][] uv, float r, float g, float b) {
        // Four corners of x, y, z and alpha each; stays null when shine is zero or below, so no
        // gloss is collected.
        float[] spec = shine > 0 ? new float[16] : null;
        for (int i = 0; i < 4; i++) {
            Vector4f c = pose.transform(new Vector4f(p[i][0], p[i][1], p[i][2], 1));
            Vector3f nn = normal.transform(new Vector3f(n[i][0], n[i][1], n[i][2]));
            // A zero-length normal would give NaN from normalize, so it falls back to straight up.
            if (nn.lengthSquared() < 1.0E-8F) nn.set(0, 1, 0); else nn.normalize();
            out.method_23919(c.x, c.y, c.z, r, g, b, 1.0F, uv[i][0], uv[i][1], class_4608.field_21444, light, nn.x, nn.y, nn.z);
            if (spec != null) {
                Vector3f view = new Vector3f(-c.x, -c.y, -c.z).normalize();
                Vector3f half = new Vector3f(0.32F, 0.82F, 0.47F).normalize().add(view).normalize();
                // Sharp specular highlight plus a small fresnel rim.
                float glint = (float) Math.pow(Math.max(0, nn.dot(half)), 42.0) * shine;
                float fresnel = (float) Math.pow(1.0F - Math.max(0, nn.dot(view)), 4.0) * 0.12F * shine;
                // Each corner is pulled 0.2% toward the eye, which sits at the origin here, so the
                // highlight lies just in front of the surface it brightens.
                spec[i * 4] = c.x * 0.998F; spec[i * 4 + 1] = c.y * 0.998F; spec[i * 4 + 2] = c.z * 0.998F;
                spec[i * 4 + 3] = Math.min(1.0F, glint + fresnel);
            }
        }
        // The quad is kept only if its four corner alphas sum above 0.02, so nearly invisible
        // highlights never reach the gloss list.
        if (spec != null && spec[3] + spec[7] + spec[11] + spec[15] > 0.02F) gloss.add(spec);
    }

    /** Draws the collected highlights, or hands them to LateFx to be drawn into the main buffer later. */
    void flushGloss(class_4597 source) {
        if (gloss.isEmpty()) return;
        // When LateFx accepts the deferral, the list is left uncleared so the deferred call, which
        // gets the main buffer source, still finds every collected highlight.
        if (LateFx.later(new class_4587(), stack -> flushGloss(class_310.method_1551().method_22940().method_23000()))) return;
        class_4588 vc = source.getBuffer(Types.GLOSS);
        for (float[] spec : gloss) for (int i = 0; i < 4; i++) {
            // Alpha is clamped to 0..1 and scaled to 0..255, so 0.5 gives 127.
            int alpha = (int) (class_3532.method_15363(spec[i * 4 + 3], 0, 1) * 255.0F);
            vc.method_22912(spec[i * 4], spec[i * 4 + 1], spec[i * 4 + 2]).method_1336(255, 250, 245, alpha).method_1344();
        }
        gloss.clear();
    }

    /** Smooth sum-of-sines surface noise used to bump ellipsoids. */
    static float bumpNoise(float a, float b, int seed) {
        // The amplitudes sum to 1, so the result stays within -1..1 and wob within 1±bump.
        return (float) (Math.sin(a * 3.0F + seed) * Math.sin(b * 4.0F + seed * 1.7) * 0.5
                + Math.sin(a * 7.3 + seed * 2.1) * Math.cos(b * 6.0 + seed) * 0.35
                + Math.sin(a * 13.0f + b * 11.0f + seed) * 0.15);
    }

    static float[] lerp(float[] a, float[] b, float t) {
        return new float[]{a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t, a[2] + (b[2] - a[2]) * t};
    }

    /** Ellipsoid with seeded surface noise bump, optionally rotated; skipped when any radius is tiny. */
    void ellipsoid(float cx, float cy, float cz, float rx, float ry, float rz, Quaternionf rot,
                   int tile, float bump, int seed, float r, float g, float b) {
        // This also guards the division by each radius in the normal below.
        if (rx <= 0.001F || ry <= 0.001F || rz <= 0.001F) return;
        int lat = 12, lon = 18;
        // The grid repeats the seam column (j=0 and j=lon) so the texture u runs fully from 0 to
        // 1.
        float[][][] p = new float[lat + 1][lon + 1][];
        float[][][] nrm = new float[lat + 1][lon + 1][];
        for (int i = 0; i <= lat; i++) {
            for (int j = 0; j <= lon; j++) {
                double a = Math.PI * i / lat, la = 2 * Math.PI * j / lon;
                float sx = (float) (Math.sin(a) * Math.cos(la)), sy = (float) Math.cos(a), sz = (float) (Math.sin(a) * Math.sin(la));
                float wob = 1.0F + bump * bumpNoise((float) a, (float) la, seed);
                Vector3f pos = new Vector3f(sx * rx * wob, sy * ry * wob, sz * rz * wob);
                // The ellipsoid normal scales by the inverse radii and ignores the bump.
                Vector3f nn = new Vector3f(sx / rx, sy / ry, sz / rz);
                if (rot != null) { rot.transform(pos); rot.transform(nn); }
                p[i][j] = new float[]{cx + pos.x, cy + pos.y, cz + pos.z};
                nrm[i][j] = new float[]{nn.x, nn.y, nn.z};
            }
        }
        for (int i = 0; i < lat; i++) for (int j = 0; j < lon; j++) {
            quad(new float[][]{p[i][j], p[i][j + 1], p[i + 1][j + 1], p[i + 1][j]},
                    new float[][]{nrm[i][j], nrm[i][j + 1], nrm[i + 1][j + 1], nrm[i + 1][j]},
                    new float[][]{{u(tile, (float) j / lon), v(tile, (float) i / lat)},
                            {u(tile, (float) (j + 1) / lon), v(tile, (float) i / lat)},
                            {u(tile, (float) (j + 1) / lon), v(tile, (float) (i + 1) / lat)},
                            {u(tile, (float) j / lon), v(tile, (float) (i + 1) / lat)}}, r, g, b);
        }
    }

    /**
     * Receives the position along the tube as a fraction 0..1 of its full length.
     */
    interface Radius { float at(float tNorm); }

    /**
     * Tube/vessel: open-ended quad rings swept along a Catmull-Rom spline through the control points.
     * {@code grow} sets how far along the path the tube reaches; while growing, the tip ring is narrowed.
     */
    void tube(float[][] path, Radius radius, float grow, float bend, int tile, float r, float g, float b) {
        if (grow <= 0 || path.length < 2) return;
        // Sample a spline through the control polyline so the tube follows a smooth curve.
        List<Vector3f> pts = new ArrayList<>();
        for (int i = 0; i < path.length - 1; i++) {
            // End control points are repeated as their own neighbours, so the curve still passes
            // through the first and last points.
            Vector3f p0 = vec(path[Math.max(0, i - 1)]), p1 = vec(path[i]),
                    p2 = vec(path[i + 1]), p3 = vec(path[Math.min(path.length - 1, i + 2)]);
            int sub = 4;
            // Four samples per segment plus the final point, so 3 control points give 2*4+1 = 9
            // rings.
            for (int k = 0; k < sub; k++) pts.add(catmull(p0, p1, p2, p3, k / (float) sub));
        }
        pts.add(vec(path[path.length - 1]));
        // Chord-length parameterisation so growth advances evenly along the curve.
        float[] arc = new float[pts.size()];
        for (int i = 1; i < arc.length; i++) arc[i] = arc[i - 1] + pts.get(i).distance(pts.get(i - 1));
        float total = arc[arc.length - 1];
        // A path with no length is skipped, which also keeps arc[i]/total from dividing by zero.
        if (total < 1.0E-4F) return;
        float reach = total * Math.min(1.0F, grow);
        int rings = pts.size(), sides = 8;
        float[][] prevRing = null, prevNr = null; float prevT = 0;
        // The first frame is seeded from the first segment, with a different reference axis when
        // the tangent is near vertical.
        Vector3f tan = new Vector3f(pts.get(1)).sub(pts.get(0)).normalize(), right =
                Math.abs(tan.y) < 0.9F ? new Vector3f(0, 1, 0).cross(tan).normalize()
                        : new Vector3f(1, 0, 0).cross(tan).normalize();
        for (int i = 0; i < rings; i++) {
            // This clips the first ring past the growth front back onto the front. For example,
            // with arc[i-1]=2, arc[i]=4 and reach=3, f is 0.5.
            if (arc[i] > reach && i > 0) {
                // Move the first ring past the growth front back onto it.
                float f = (reach - arc[i - 1]) / Math.max(1.0E-5F, arc[i] - arc[i - 1]);
                pts.set(i, new Vector3f(pts.get(i - 1)).lerp(pts.get(i), f));
                arc[i] = reach;
            }
            // Interior rings use the central difference of their neighbours; the last ring uses
            // the backward step.
            Vector3f dir = i < rings - 1 ? new Vector3f(pts.get(Math.min(rings - 1, i + 1))).sub(pts.get(Math.max(0, i - 1)))
                    : new Vector3f(pts.get(i)).sub(pts.get(i - 1));
            if (dir.lengthSquared() < 1.0E-10F) dir.set(tan); else dir.normalize();
            tan = dir;
            // Parallel transport of the ring frame so the rings do not twist.
            right.sub(new Vector3f(dir).mul(right.dot(dir)));
            if (right.lengthSquared() < 1.0E-8F) right = Math.abs(dir.y) < 0.9F
                    ? new Vector3f(0, 1, 0).cross(dir) : new Vector3f(1, 0, 0).cross(dir);
            right.normalize();
            Vector3f up = new Vector3f(dir).cross(right).normalize();
            float rad = radius.at(arc[i] / total);
            // Only the ring on the growth front narrows, and only while grow is below 1.
            if (arc[i] >= reach - 1.0E-4F && grow < 1.0F) rad *= 0.55F; // narrower tip while still growing
            // sides+1 entries repeat the seam so u reaches 1.
            float[][] ring = new float[sides + 1][], nr = new float[sides + 1][];
            for (int j = 0; j <= sides; j++) {
                double th = 2 * Math.PI * j / sides;
                float cs = (float) Math.cos(th), sn = (float) Math.sin(th);
                Vector3f nm = new Vector3f(right).mul(cs).add(new Vector3f(up).mul(sn));
                Vector3f pos = new Vector3f(right).mul(cs * rad).add(new Vector3f(up).mul(sn * rad * bend))
                        .add(pts.get(i));
                ring[j] = new float[]{pos.x, pos.y, pos.z};
                // The normal's y is divided by bend, floored at 0.2, to follow the squashed
                // cross-section.
                nr[j] = new float[]{nm.x, nm.y / Math.max(0.2F, bend), nm.z};
            }
            float t = arc[i] / total;
            if (prevRing != null) for (int j = 0; j < sides; j++) {
                quad(new float[][]{prevRing[j], prevRing[j + 1], ring[j + 1], ring[j]},
                        new float[][]{prevNr[j], prevNr[j + 1], nr[j + 1], nr[j]},
                        new float[][]{{u(tile, (float) j / sides), v(tile, prevT)},
                                {u(tile, (float) (j + 1) / sides), v(tile, prevT)},
                                {u(tile, (float) (j + 1) / sides), v(tile, t)},
                                {u(tile, (float) j / sides), v(tile, t)}}, r, g, b);
            }
            prevRing = ring; prevNr = nr; prevT = t;
            // Growth stops after the ring that lands on the front; later samples are never drawn.
            if (arc[i] >= reach) break;
        }
    }

    static Vector3f vec(float[] a) { return new Vector3f(a[0], a[1], a[2]); }

    static Vector3f catmull(Vector3f p0, Vector3f p1, Vector3f p2, Vector3f p3, float t) {
        float t2 = t * t, t3 = t2 * t;
        return new Vector3f(0.5F * (2.0F * p1.x + (-p0.x + p2.x) * t + (2.0F * p0.x - 5.0F * p1.x + 4.0F * p2.x - p3.x) * t2
                        + (-p0.x + 3.0F * p1.x - 3.0F * p2.x + p3.x) * t3),
                0.5F * (2.0F * p1.y + (-p0.y + p2.y) * t + (2.0F * p0.y - 5.0F * p1.y + 4.0F * p2.y - p3.y) * t2
                        + (-p0.y + 3.0F * p1.y - 3.0F * p2.y + p3.y) * t3),
                0.5F * (2.0F * p1.z + (-p0.z + p2.z) * t + (2.0F * p0.z - 5.0F * p1.z + 4.0F * p2.z - p3.z) * t2
                        + (-p0.z + 3.0F * p1.z - 3.0F * p2.z + p3.z) * t3));
    }

    /** A bowed muscle between two points, with optional tendon sheaths at both ends. */
    void muscle(float[] a, float[] b, float thickness, float ridge, float bend, float grow, boolean sheath) {
        if (grow <= 0) return;
        float g = class_3532.method_15363(grow, 0, 1);
        // Fusiform: full thickness at the belly, pinched at both ends.
        // Tendon sheaths first, then the belly on top.
        Vector3f A = vec(a), B = vec(b), mid = new Vector3f(A).lerp(B, 0.5F);
        Vector3f axis = new Vector3f(B).sub(A);
        // Bow the middle point sideways; the bow direction depends on how closely the axis follows Z.
        Vector3f bow = (Math.abs(axis.z) < 0.9F * axis.length()) ? new Vector3f(0, 0, -1) : new Vector3f(1, 0, 0);
        mid.add(bow.mul(ridge));
        float[][] spine = new float[][]{a, new float[]{mid.x, mid.y, mid.z}, b};
        if (sheath) {
            // Sheaths render 20% shinier; shine is restored so the belly uses the caller's value.
            float saved = shine;
            shine = saved * 1.2F;
            // Sheaths grow three times faster, so they are complete at g=1/3. The belly is
            // complete at g=2/3.
            tube(new float[][]{a, lerp(a, b, 0.2F)}, t -> thickness * 0.28F, Math.min(1, g * 3.0F), 1.0F, TENDON, 1, 1, 1);
            tube(new float[][]{b, lerp(b, a, 0.2F)}, t -> thickness * 0.28F, Math.min(1, g * 3.0F), 1.0F, TENDON, 1, 1, 1);
            shine = saved;
        }
        float nat = (float) Math.pow(g, 0.6); // thickens quickly early in growth
        // The radius runs from 0.22 of full at the ends to 1.0 at t=0.5. nat at g=0.5 is about
        // 0.66.
        tube(spine, t -> thickness * nat * (0.22F + 0.78F * (float) Math.pow(Math.sin(Math.PI * t), 0.75)),
                Math.min(1.0F, g * 1.5F), bend, MUSCLE, 1, 1, 1);
    }

    /**
     * Skin shell: a superellipsoid fitted inside the box {@code b} (min xyz, max xyz), built from patches
     * that appear as {@code density} rises.
     */
    void shell(float[] b, float inset, float density, int seed) {
        if (density <= 0) return;
        float cx = (b[0] + b[3]) / 2, cy = (b[1] + b[4]) / 2, cz = (b[2] + b[5]) / 2;
        // Half-extents shrunk by inset; the centre is the box midpoint.
        float[] h = new float[]{(b[3] - b[0]) / 2 - inset, (b[4] - b[1]) / 2 - inset, (b[5] - b[2]) / 2 - inset};
        // One grid of patches per box face; each patch shows once its noise value is below the density.
        for (int axis = 0; axis < 3; axis++) for (int side = -1; side <= 1; side += 2) {
            int ua = (axis + 1) % 3, va = (axis + 2) % 3;
            // About two patches per unit of half-extent, at least 2. For example, a half-extent of
            // 3 gives 6.
            int nu = Math.max(2, Math.round(h[ua] * 2)), nv = Math.max(2, Math.round(h[va] * 2));
            int sideId = axis * 2 + (side + 1) / 2;
            for (int i = 0; i < nu; i++) for (int j = 0; j < nv; j++) {
                // The face index offsets the grid indices so each face samples a different patch
                // pattern.
                float p = RegenerationRenderer.patch(i + sideId * 41, j + sideId * 13, seed);
                if (p >= density) continue;
                // fresh is 1 when density just passes p, and 0 once density leads by 0.2. For
                // example, density 0.5 and p 0.4 give 0.5.
                float fresh = class_3532.method_15363(1.0F - (density - p) / 0.2F, 0, 1);
                float[][] position = new float[4][], normal = new float[4][], uv = new float[4][];
                float[][] grid = new float[][]{{i, j}, {i + 1, j}, {i + 1, j + 1}, {i, j + 1}};
                for (int c = 0; c < 4; c++) {
                    float ax = grid[c][0] / nu * 2 - 1, ay = grid[c][1] / nv * 2 - 1;
                    // A superellipsoid radial direction gives rounded (not blocky) faces.
                    float[] d = new float[3]; d[axis] = side; d[ua] = ax; d[va] = ay;
                    // Dividing by this 6-norm moves the point on the cube face onto a rounded
                    // superellipsoid of exponent 6.
                    double m = Math.pow(Math.pow(Math.abs(d[0]), 6) + Math.pow(Math.abs(d[1]), 6) + Math.pow(Math.abs(d[2]), 6), 1.0 / 6);
                    float nx = (float) (d[0] / m), ny = (float) (d[1] / m), nz = (float) (d[2] / m);
                    position[c] = new float[]{cx + nx * h[0], cy + ny * h[1], cz + nz * h[2]};
                    // The normal is the gradient direction of the exponent-6 surface, scaled by
                    // the inverse half-extents.
                    normal[c] = new float[]{(float) (Math.signum(nx) * Math.pow(Math.abs(nx), 5) / h[0]),
                            (float) (Math.signum(ny) * Math.pow(Math.abs(ny), 5) / h[1]),
                            (float) (Math.signum(nz) * Math.pow(Math.abs(nz), 5) / h[2])};
                    uv[c] = new float[]{u(FLESH, (ax + 1) / 2), v(FLESH, (ay + 1) / 2)};
                }
                // Freshly appeared patches are tinted red and fade to untinted.
                quad(position, normal, uv, class_3532.method_16439(fresh, 1.0F, 0.78F), class_3532.method_16439(fresh, 1.0F, 0.50F),
                        class_3532.method_16439(fresh, 1.0F, 0.50F));
            }
        }
    }

    /**
     * Angles in degrees, applied in XYZ order.
     */
    static Quaternionf rot(float px, float py, float pz) {
        return new Quaternionf().rotationXYZ((float) Math.toRadians(px), (float) Math.toRadians(py), (float) Math.toRadians(pz));
    }
}

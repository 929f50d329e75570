package com.talvevik.amadeus.client;

import com.talvevik.redhulk.client.vfx.Draw;
import com.talvevik.redhulk.client.vfx.Vfx;
import com.talvevik.redhulk.client.vfx.VfxTypes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1309;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_3532;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * Hologram projection space — the "postcard" mental model.
 *
 * A HoloSpace is an origin plus two world-space axes (right/up). Draw everything inside it with
 * 2D coordinates; the space turns them into world positions. Normal is auto-derived (right × up).
 *
 * Text isn't drawn at all during layers — it's recorded and flushed in one pass per frame
 * ({@link #flushText}).
 */
public final class HoloSpace {

    // ── palette ──
    public static final float[] BLUE   = { 0.32f, 0.78f, 1.0f };
    public static final float[] ICE    = { 0.75f, 0.95f, 1.0f };
    public static final float[] ORANGE = { 1.0f, 0.60f, 0.18f };
    public static final float[] RED    = { 1.0f, 0.28f, 0.20f };
    public static final float[] GREEN  = { 0.45f, 1.0f, 0.60f };
    public static final float[] GOLD   = { 1.0f, 0.83f, 0.35f };

    // ── the active space + frame context ──
    static Vfx.Ctx ctx;
    /**
     * The active space is static state shared by every draw call until use() replaces it. It
     * defaults to the world origin and axes.
     */
    static class_243 origin = class_243.field_1353, right = new class_243(1, 0, 0), up = new class_243(0, 1, 0), normal = new class_243(0, 0, 1);
    /**
     * Each entry is {text, world position, right, up, normal, scale, color, alpha, bg}, and
     * flushText casts by these indices, so the order must stay in step.
     */
    static final List<Object[]> TEXT = new ArrayList<>();
    // texture coordinates of sprite 0, used for the ribbon strips
    static final float GU = Draw.u0(0);
    static final float GV = Draw.v0(0);

    static void begin(Vfx.Ctx c) { ctx = c; TEXT.clear(); }

    // ── spaces ──

    public record Frame(class_243 o, class_243 r, class_243 u, class_243 n) {
        /** Point at a frame-local 2D coordinate (right/up plane). */
        public class_243 at(double x, double y) { return o.method_1019(r.method_1021(x)).method_1019(u.method_1021(y)); }
    }

    /**
     * Projection space: the postcard faces the viewer. {@code anchor} is the frame origin,
     * {@code viewer} the point it faces; if the up hint is parallel to the facing direction,
     * right falls back to world X so the frame never degenerates.
     */
    public static Frame facing(class_243 anchor, class_243 viewer, class_243 upHint) {
        class_243 n = viewer.method_1020(anchor).method_1029();               // total facing (incl. pitch)
        class_243 r = upHint.method_1036(n);                                 // right = up × n
        // A squared length under 1e-6 means |r| < 0.001: the up hint is nearly parallel to the
        // facing direction.
        if (r.method_1027() < 1.0e-6) r = new class_243(1, 0, 0);            // degenerate: top-down view
        r = r.method_1029();
        // Up is rebuilt as n × r, so the frame is orthonormal even when upHint is not
        // perpendicular to the facing.
        return new Frame(anchor, r, n.method_1036(r).method_1029(), n);
    }

    /** Readable space: the text plane keeps the given right and up axes. */
    public static Frame flat(class_243 origin, class_243 right, class_243 up) {
        // Right and up are normalized but kept as given. The normal follows the right-hand rule,
        // right × up.
        return new Frame(origin, right.method_1029(), up.method_1029(), right.method_1036(up).method_1029());
    }

    // ── setup ──

    static void use(Frame f) { origin = f.o; right = f.r; up = f.u; normal = f.n; }
    static class_243 at(double x, double y) { return origin.method_1019(right.method_1021(x)).method_1019(up.method_1021(y)); }
    static class_4588 add() { return ctx.add(); }

    // ── glowing geometry: camera-facing ribbons ──

    /** The hologram line: {@code at(x0,y0)} → {@code at(x1,y1)} as a camera-facing ribbon of the
     *  given width. Glow is ONLY a slightly wider ghost ribbon + a soft whitening of the core. */
    static void line(double x0, double y0, double x1, double y1, float w, float[] col, float a) {
        glowLine(at(x0, y0), at(x1, y1), w, col, a);
    }

    /** Ribbon between two world points, widened perpendicular to both the line and the view direction. */
    public static void glowLine(class_243 a, class_243 b, float w, float[] col, float alpha) {
        // At alpha 0.004 or below, 0.004 × 255 ≈ 1, so the ribbon would be at most about one 8-bit
        // step and is skipped.
        if (alpha <= 0.004f) return;
        // Endpoints are made camera-relative because the pose matrix applied in put() expects
        // camera-relative input.
        double ax = a.field_1352 - ctx.cam.field_1352, ay = a.field_1351 - ctx.cam.field_1351, az = a.field_1350 - ctx.cam.field_1350;
        double bx = b.field_1352 - ctx.cam.field_1352, by = b.field_1351 - ctx.cam.field_1351, bz = b.field_1350 - ctx.cam.field_1350;
        double tx = bx - ax, ty = by - ay, tz = bz - az;
        // The widening direction is the tangent crossed with the camera-relative midpoint, so the
        // ribbon lies perpendicular to both the line and the view ray and reads as flat toward the
        // camera from any angle.
        double cx = (ty * ((az + bz) * 0.5) - tz * ((ay + by) * 0.5));
        double cy = (tz * ((ax + bx) * 0.5) - tx * ((az + bz) * 0.5));
        double cz = (tx * ((ay + by) * 0.5) - ty * ((ax + bx) * 0.5));
        double len = Math.sqrt(cx * cx + cy * cy + cz * cz);
        // When the segment points straight at the camera this cross product vanishes, and nothing
        // is drawn rather than a zero-width or random-width strip.
        if (len > 1.0e-4) { cx /= len; cy /= len; cz /= len; }
        else return;
        class_4588 out = add();
        Matrix4f m = ctx.ps.method_23760().method_23761();
        // outer ghost (layer color) — a slight aura
        strip(out, m, ax, ay, az, bx, by, bz, cx * (w * 3.2), cy * (w * 3.2), cz * (w * 3.2), col[0], col[1], col[2], alpha * 0.32f);
        // core (strongly whitened toward white so it stays BRIGHT over any background)
        strip(out, m, ax, ay, az, bx, by, bz, cx * w, cy * w, cz * w,
                class_3532.method_16439(0.45f, col[0], 1f), class_3532.method_16439(0.45f, col[1], 1f), class_3532.method_16439(0.45f, col[2], 1f), alpha);
    }

    static void strip(class_4588 out, Matrix4f m, double ax, double ay, double az, double bx, double by, double bz,
                      double ox, double oy, double oz, float r, float g, float b, float a) {
        // The four corners go a-ox, b-ox, b+ox, a+ox, which keeps one winding. U and V each span
        // 0.25 of sprite 0's texture cell.
        put(out, m, ax - ox, ay - oy, az - oz, r, g, b, a, GU, GV + 0.25f);
        put(out, m, bx - ox, by - oy, bz - oz, r, g, b, a, GU + 0.25f, GV + 0.25f);
        put(out, m, bx + ox, by + oy, bz + oz, r, g, b, a, GU + 0.25f, GV);
        put(out, m, ax + ox, ay + oy, az + oz, r, g, b, a, GU, GV);
    }

    static void put(class_4588 out, Matrix4f m, double x, double y, double z, float r, float g, float b, float a, float u, float v) {
        float fx = (float) x, fy = (float) y, fz = (float) z;
        // This is an affine transform by hand: JOML is column-major, so m30..m32 hold the
        // translation, and w is not used.
        float wx = m.m00() * fx + m.m10() * fy + m.m20() * fz + m.m30();
        float wy = m.m01() * fx + m.m11() * fy + m.m21() * fz + m.m31();
        float wz = m.m02() * fx + m.m12() * fy + m.m22() * fz + m.m32();
        out.method_22912(wx, wy, wz).method_22915(r, g, b, a).method_22913(u, v).method_1344();
    }

    /** Soft-edge fill: a centered streak over x∈[x0,x1] at mid-height. */
    static void fill(double x0, double y0, double x1, double y1, float[] col, float a) {
        if (a <= 0.004f) return;
        // The streak's half-thickness is half the rect height, centered on the mid-height line.
        Draw.streak(ctx.ps, add(), ctx.rel(at(x0, (y0 + y1) * 0.5)), ctx.rel(at(x1, (y0 + y1) * 0.5)), class_243.field_1353,
                (float) Math.abs(y1 - y0) * 0.5f, 0, col[0], col[1], col[2], a);
    }

    /** Frosted hologram glass panel over a 2D rect — flat dark tint only (the additive ribbons
     *  around it carry the glow). */
    static void glass(double x0, double y0, double x1, double y1, float a) {
        if (a <= 0.004f) return;
        class_4588 out = ctx.smoke();
        Matrix4f m = ctx.ps.method_23760().method_23761();
        // Sampling one interior point, 0.125 into sprite 0, gives the whole quad a uniform texel.
        float u = Draw.u0(0) + 0.125f, v = Draw.v0(0) + 0.125f;
        for (double[] c : new double[][]{{x0, y0}, {x1, y0}, {x1, y1}, {x0, y1}}) {
            class_243 p = ctx.rel(at(c[0], c[1]));
            out.method_22918(m, (float) p.field_1352, (float) p.field_1351, (float) p.field_1350)
                    .method_22915(0.0f, 0.020f, 0.045f, a * 0.78f).method_22913(u, v).method_1344();
        }
        // second, slightly inset and fainter quad
        double k = Math.min(Math.abs(x1 - x0), Math.abs(y1 - y0)) * 0.06;
        for (double[] c : new double[][]{{x0 + k, y0 + k}, {x1 - k, y0 + k}, {x1 - k, y1 - k}, {x0 + k, y1 - k}}) {
            class_243 p = ctx.rel(at(c[0], c[1]));
            out.method_22918(m, (float) p.field_1352, (float) p.field_1351, (float) p.field_1350)
                    .method_22915(0.0f, 0.015f, 0.035f, a * 0.35f).method_22913(u, v).method_1344();
        }
    }

    /** Glowing arc (sweep from a0, span in radians) drawn as chained ribbons. */
    static void arc(double cx, double cy, double r, float w, float a0, float span, int seg, float[] col, float a) {
        class_243 prev = null;
        for (int j = 0; j <= seg; j++) {
            // j runs up to seg inclusive, giving seg ribbons. A 2π span closes the ring.
            float ang = a0 + span * j / seg;
            class_243 p = at(cx + class_3532.method_15362(ang) * r, cy + class_3532.method_15374(ang) * r);
            if (prev != null) glowLine(prev, p, w, col, a);
            prev = p;
        }
    }

    /** Tick marks around a circle (graduations). */
    static void ticks(double cx, double cy, double rIn, double rOut, int count, float a0, float w, float[] col, float a) {
        for (int k = 0; k < count; k++) {
            // The ticks are evenly spaced: 36 ticks are 10° apart.
            float ang = a0 + k * 6.2831855f / count;
            float c = class_3532.method_15362(ang), s = class_3532.method_15374(ang);
            line(cx + c * rIn, cy + s * rIn, cx + c * rOut, cy + s * rOut, w, col, a);
        }
    }

    /** A dot: halo + hot core (two sprites). Anchors, endpoints, node points. */
    static void dot(double x, double y, float size, float[] col, float a) {
        // The halo is 2.4× the core size at 55% alpha. The core is mixed halfway to white.
        ctx.sprite(at(x, y), size * 2.4f, 0f, 0, col[0], col[1], col[2], a * 0.55f);
        ctx.sprite(at(x, y), size, 0f, 13, class_3532.method_16439(0.5f, col[0], 1f), class_3532.method_16439(0.5f, col[1], 1f), class_3532.method_16439(0.5f, col[2], 1f), a);
    }

    /**
     * A reusable hologram dial — rings + ticks + spin arcs with a readable sweep.
     *
     * @param cx,cy  center (frame-local)
     * @param r      radius
     * @param value  0..1 fill of the sweep arc
     * @param spin   animation phase
     */
    static void dial(double cx, double cy, double r, float value, float spin, float[] col, float a) {
        // full faint hairline ring + sweep arc — the "instrument"
        arc(cx, cy, r, 0.0035f, 0f, 6.2831855f, 48, col, a * 0.35f);
        // The sweep starts at the top (π/2) and runs clockwise. The value is clamped to [0, 1], so
        // 0.25 fills a quarter circle.
        arc(cx, cy, r, 0.009f, (float) (Math.PI * 0.5), -6.2831855f * class_3532.method_15363(value, 0f, 1f), 48, col, a);
        // three rotating broken arcs (the rings turn)
        arc(cx, cy, r * 1.22, 0.003f, spin * 0.03f, 2.1991148f, 20, col, a * 0.7f);
        // A second arc offset by π makes the outer ring two opposite broken arcs, each 0.7π wide.
        arc(cx, cy, r * 1.22, 0.003f, spin * 0.03f + (float) Math.PI, 2.1991148f, 20, col, a * 0.7f);
        arc(cx, cy, r * 0.78, 0.0025f, -spin * 0.05f, 4.08407f, 24, col, a * 0.5f);
        // fine ticks just outside the outer ring
        ticks(cx, cy, r * 1.32, r * 1.40, 36, spin * -0.01f, 0.002f, col, a * 0.45f);
    }

    /** The hologram window frame: thin bright border, corner brackets, soft edge. */
    static void frameBox(double x0, double y0, double x1, double y1, float t, float[] col, float a) {
        // frosted glass window + corner brackets + dim connecting rails
        glass(x0, y0, x1, y1, a);
        fill(x0, y0, x1, y1, col, a * 0.035f);                   // faint milky wash
        // The bracket is 0.06 long, or 20% of the width for narrow boxes. Example: width 0.2 gives
        // 0.04.
        double k = Math.min(0.06, (x1 - x0) * 0.2);              // bracket size
        // corners (bright L brackets) — the readability workhorse
        line(x0, y1, x0 + k, y1, 0.006f, col, a);
        line(x0, y1, x0, y1 - k, 0.006f, col, a);
        line(x1, y1, x1 - k, y1, 0.006f, col, a);
        line(x1, y1, x1, y1 - k, 0.006f, col, a);
        line(x0, y0, x0 + k, y0, 0.006f, col, a);
        line(x0, y0, x0, y0 + k, 0.006f, col, a);
        line(x1, y0, x1 - k, y0, 0.006f, col, a);
        line(x1, y0, x1, y0 + k, 0.006f, col, a);
        // faint connecting rails (much dimmer than the brackets — suggestion, not a box)
        line(x0 + k * 1.3, y1, x1 - k * 1.3, y1, 0.0025f, col, a * 0.55f);
        line(x0 + k * 1.3, y0, x1 - k * 1.3, y0, 0.0025f, col, a * 0.4f);
        line(x0, y1 - k * 1.3, x0, y0 + k * 1.3, 0.0022f, col, a * 0.3f);
        line(x1, y1 - k * 1.3, x1, y0 + k * 1.3, 0.0022f, col, a * 0.3f);
        // faint CRT scan line traveling downward (data feel)
        double sy = y1 - ((t * 0.006) % 1.0) * (y1 - y0);
        line(x0, sy, x1, sy, 0.004f, col, a * 0.14f);
    }

    // ── HUD text: RECORDED 3D-oriented, flushed once per frame ──

    static void text(String s, double x, double y, float size, float[] col, float a, boolean bg) {
        // Text uses a higher cutoff than the geometry.
        if (a < 0.03f) return;
        float sc = size * 1.35f;
        // width(s, sc / 1.35) equals pixel width × sc, which matches the scale used in flushText.
        // With size 1, sc is 1.35 and the padding is 5.4 per side.
        if (bg) fill(x - sc * 4f, y - sc * 9f, x + width(s, sc / 1.35f) + sc * 4f, y + sc * 1.0f, col, a * 0.06f);
        // The current right, up and normal are captured here, so each string keeps its own layer's
        // orientation after a later use() switches space.
        TEXT.add(new Object[] { s, at(x, y), right, up, normal, sc, col, a, bg });
    }

    static float width(String s, float size) {
        return class_310.method_1551().field_1772.method_27525(Holo.mono(s)) * size * 1.35f;
    }

    /** Draw every recorded text string through the immediate entity buffer, oriented by ITS layer's space. */
    static void flushText() {
        if (TEXT.isEmpty()) return;
        var mc = class_310.method_1551();
        var fr = mc.field_1772;
        ctx.buf.method_22994(VfxTypes.translucent(VfxTypes.PARTICLES));
        var consumer = mc.method_22940().method_23000();
        for (Object[] t : TEXT) {
            class_243 p = ctx.rel((class_243) t[1]);
            class_243 r = (class_243) t[2], u = (class_243) t[3], n = (class_243) t[4];
            float sc = (float) t[5];
            float[] col = (float[]) t[6];
            float a = (float) t[7];
            var ps = ctx.ps;
            ps.method_22903();
            ps.method_22904(p.field_1352, p.field_1351, p.field_1350);
            // plane basis (right, up, normal) → rotation; flip Y on scale (text rows go down)
            ps.method_22907(new Quaternionf().setFromNormalized(
                    new Matrix3f((float) r.field_1352, (float) r.field_1351, (float) r.field_1350,
                            (float) u.field_1352, (float) u.field_1351, (float) u.field_1350,
                            (float) n.field_1352, (float) n.field_1351, (float) n.field_1350)));
            // The Y scale is negative because font rows grow downward while the frame's up points
            // up.
            ps.method_22905(sc, -sc, sc);
            // The color is mixed 72% toward white. Alpha is raised to at least 0.3, so a string
            // recorded at alpha 0.1 still draws at 0.3.
            fr.method_22942(Holo.mono((String) t[0]).method_30937(), 0, 0,
                    Holo.argb(new float[]{ class_3532.method_16439(0.72f, col[0], 1f), class_3532.method_16439(0.72f, col[1], 1f), class_3532.method_16439(0.72f, col[2], 1f) }, Math.max(0.3f, a)),
                    true, ps.method_23760().method_23761(), consumer, class_327.class_6415.field_33993, 0, 0xF000F0);
            ps.method_22909();
        }
        // This draws the batched text. Clearing afterwards keeps the next frame from drawing these
        // strings again.
        consumer.method_22993();
        TEXT.clear();
    }

    // ── live avatars: the entity's OWN 3D model at the hologram's pose ──

    /** Render {@code entity}'s model at {@code worldPos} via the renderer dispatch, tinted as a
     *  hologram and yawed toward {@code faceYaw}. The entity's rotation state is restored afterwards. */
    static void hologram(class_1309 entity, class_243 worldPos, float size, float faceYaw, float time) {
        var mc = class_310.method_1551();
        var disp = mc.method_1561();
        var renderer = disp.method_3953(entity);
        class_2960 tex;
        // If the renderer cannot supply a texture, the entity is skipped entirely.
        try { tex = renderer.method_3931(entity); } catch (Exception e) { return; }

        // flush pending particle geometry before the model goes through the immediate buffer
        ctx.buf.method_22994(VfxTypes.translucent(VfxTypes.PARTICLES));
        var copier = mc.method_22940().method_23000();
        // pulsing cyan tint at half opacity
        float pulse = 0.80f + 0.20f * class_3532.method_15374(time * 1.7f) * class_3532.method_15374(time * 0.41f);
        class_4597 tinter = rt -> new Tint(copier.getBuffer(class_1921.method_42600(tex)),
                0.22f * pulse, 0.70f * pulse, 1.20f, 0.50f);

        // Example: height 1.8 and size 0.9 give a scale of 0.5. The 0.3 floor limits how much very
        // small entities are blown up.
        float scale = size / Math.max(0.3f, Math.max(entity.method_17682(), entity.method_17681()));
        class_243 r = ctx.rel(worldPos);
        ctx.ps.method_22903();
        ctx.ps.method_22904(r.field_1352, r.field_1351, r.field_1350);
        ctx.ps.method_22905(scale, scale, scale);
        // All rotation fields the renderer reads, current and previous, are saved here so they can
        // be overwritten with faceYaw and restored afterwards.
        float by = entity.field_6283, hy = entity.field_6220, byp = entity.field_6241, hyp = entity.field_6259,
                pit = entity.method_36454(), pitp = entity.field_5982, pp = entity.method_36455();
        // Previous and current are set equal so interpolation cannot turn the model away from
        // faceYaw.
        entity.field_6259 = entity.field_6241 = entity.field_6220 = entity.field_6283 = faceYaw;
        entity.method_36456(faceYaw); entity.field_5982 = faceYaw; entity.method_36457(0f);
        // Exceptions are swallowed so that the restore on the next line runs even if rendering
        // throws an Exception.
        try {
                disp.method_3954(entity, 0, 0, 0, faceYaw, 0f, ctx.ps, tinter, 0xF000F0);
            } catch (Exception ignored) { }
        entity.field_6283 = by; entity.field_6220 = hy; entity.field_6241 = byp; entity.field_6259 = hyp; entity.method_36456(pit); entity.field_5982 = pitp; entity.method_36457(pp);
        ctx.ps.method_22909();
        // This draws the tinted model batch so it does not mix with later geometry.
        copier.method_22994(class_1921.method_42600(tex));
    }

    /** Multiplies color and opacity on every vertex (lets a hologram read as a glowing ghost). */
    static final class Tint implements class_4588 {
        final class_4588 out; final float r, g, b, a;
        Tint(class_4588 o, float r, float g, float b, float a) { this.out = o; this.r = r; this.g = g; this.b = b; this.a = a; }
        public class_4588 method_22912(double x, double y, double z) { out.method_22912(x, y, z); return this; }
        /**
         * Integer color paths are scaled and rounded. The float path below is scaled without
         * rounding.
         */
        public class_4588 method_1336(int red, int gr, int bl, int al) { out.method_1336(Math.round(red * r), Math.round(gr * g), Math.min(255, Math.round(bl * b)), Math.round(al * a)); return this; }
        public class_4588 method_22913(float u, float v) { out.method_22913(u, v); return this; }
        public class_4588 method_22917(int u, int v) { out.method_22917(u, v); return this; }
        public class_4588 method_22921(int u, int v) { out.method_22921(u, v); return this; }
        public class_4588 method_22914(float x, float y, float z) { out.method_22914(x, y, z); return this; }
        public void method_1344() { out.method_1344(); }
        public void method_23919(float x, float y, float z, float red, float gr, float bl, float al, float u, float v, int oy, int lu, float nx, float ny, float nz) {
            out.method_23919(x, y, z, red * r, gr * g, Math.min(1f, bl * b), al * a, u, v, oy, lu, nx, ny, nz);
        }
        public void method_22901(int red, int gr, int bl, int al) { out.method_22901(Math.round(red * r), Math.round(gr * g), Math.min(255, Math.round(bl * b)), Math.round(al * a)); }
        public void method_35666() { out.method_35666(); }
    }

    private HoloSpace() {}
}

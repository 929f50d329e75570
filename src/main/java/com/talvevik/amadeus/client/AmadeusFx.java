/*
 * Turns effect packets into client-side visuals. receive routes each packet by kind, forwards
 * whole ranges to other receivers, and passes Amadeus's own kinds to play once a level exists.
 * play reads two points (A from x, y, z and B from a, b, c), an entity id and a data value. It
 * then either spawns particles at once or registers a Vfx.timed callback that redraws geometry
 * each frame with progress t and age. Lasting effects live in the shared AURAS list: aura adds or
 * replaces an entry, tick expires entries and sheds particles, and paint draws the field shell
 * every frame. The torus, shell, ribbon and bolt painters write quads straight into a vertex
 * consumer picked by tex.
 */
package com.talvevik.amadeus.client;

import com.talvevik.GroundDust;
import com.talvevik.absorb.client.AbsorbFx;
import com.talvevik.amadeus.AmadeusNet;
import com.talvevik.redhulk.client.vfx.Draw;
import com.talvevik.redhulk.client.vfx.Vfx;
import com.talvevik.redhulk.client.vfx.VfxTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_1297;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4588;
import net.minecraft.class_5819;
import net.minecraft.class_638;

import org.joml.Matrix4f;

/**
 * Amadeus Cho's effects and the receiver of {@link AmadeusNet#fx}: draws kinds 0-29 and 82
 * itself and hands the rest on (30-53 to GeniusFx, 60-78 to BruteFx, the HUD kinds to MathHud,
 * the carries to AmadeusClient and BrawnHolo, 88/89 to HulkSideClient, 90 to OriginClient).
 * Particle spawners build {@link Vfx.P}s; painters draw into a {@link Vfx.Ctx} every frame.
 */
public final class AmadeusFx {
    /**
     * Holds only static helpers and state, so it is never instantiated.
     */
    private AmadeusFx() {}

    /**
     * One shared random source for every spawner here; bolt and lightning build their own seeded
     * sources instead, so a shape can be repeated.
     */
    public static final class_5819 R = class_5819.method_43047();
    /**
     * Fallback axis wherever a direction is zero-length, and the axis of every ground ring.
     */
    public static final class_243 UP = new class_243(0, 1, 0);

    /**
     * Colours are red, green, blue triples in the 0 to 1 range, read by index 0 to 2 in every
     * painter.
     */
    public static final float[] WHITE = {1f, 1f, 1f};
    public static final float[] GREEN = {0.4f, 1f, 0.3f};
    public static final float[] AIR = {0.82f, 0.88f, 0.95f};
    public static final float[] ELECTRIC = {0.45f, 0.8f, 1f};
    public static final float[] HEAL = {0.45f, 1f, 0.65f};
    public static final float[] SPARK_HOT = {1f, 0.78f, 0.4f};
    public static final float[] BLUE = {0.35f, 0.6f, 1f};

    /**
     * Textures handed to tex for the shells and rings; HEX also skins the kinetic field.
     */
    public static final class_2960 PLASMA = new class_2960("talvevik", "textures/vfx/amadeus/plasma.png");
    public static final class_2960 HEX = new class_2960("talvevik", "textures/vfx/amadeus/hex.png");
    public static final class_2960 VOXEL = new class_2960("talvevik", "textures/vfx/amadeus/voxel.png");

    /** An effect that follows an entity until a world time: 3 disrupted, 4 field, 11 stunned. */
    record Aura(int entity, int kind, long until) {}
    /**
     * Shared by play (adds and removes), tick (expires and sheds particles) and paint (draws kind
     * 4). It holds at most one entry per entity and kind, because aura removes the old one first.
     */
    static final List<Aura> AURAS = new ArrayList<>();

    static {
        // Runs once when the class loads, so paint is called every frame from then on without any
        // other registration.
        Vfx.PAINTERS.add((Consumer<Vfx.Ctx>) AmadeusFx::paint);
    }

    // ==== helpers ====

    /** World time, or 0 with no level. */
    public static long now() {
        class_638 w = class_310.method_1551().field_1687;
        // Falls back to 0 so callers need no null check; tick still drops every aura then, because
        // entity finds nothing without a level.
        return w == null ? 0L : w.method_8510();
    }

    /** The entity with that id in the client level, or null. */
    public static class_1297 entity(int id) {
        class_638 w = class_310.method_1551().field_1687;
        // A negative id short-circuits to null without a lookup, so a negative id stands for no
        // entity.
        return w == null || id < 0 ? null : w.method_8469(id);
    }

    /** Middle of the entity's box at the partial tick. */
    public static class_243 center(class_1297 e, float partial) {
        // Position at the partial tick, raised by half the entity's height; tick passes 1 and
        // painters pass c.partial.
        return e.method_30950(partial).method_1031(0, e.method_17682() * 0.5, 0);
    }

    /** The block at a point, or null when it is air or no level is loaded. */
    public static class_2680 ground(class_243 at) {
        class_638 w = class_310.method_1551().field_1687;
        if (w == null) return null;
        // The block looked up is the one whose cell holds the point.
        class_2680 s = w.method_8320(class_2338.method_49638(at));
        // Returning null for air lets dust fall back to its plain grey.
        return s.method_26215() ? null : s;
    }

    /** Gaussian vector with the given spread. */
    public static class_243 rv(double spread) {
        // Each axis gets an independent Gaussian draw, so spread is a standard deviation, not a
        // bound: rv(0.2) lands within about 0.2 of zero per axis most of the time.
        return new class_243(R.method_43059() * spread, R.method_43059() * spread, R.method_43059() * spread);
    }

    /** A horizontal vector of length {@code s} in a random direction. */
    public static class_243 flat(double s) {
        // A uniform angle in 0 to 2 PI gives an even spread of headings; the vertical part is
        // always 0.
        double a = R.method_43058() * Math.PI * 2;
        return new class_243(Math.cos(a) * s, 0, Math.sin(a) * s);
    }

    static float ease(float t) {
        // Quadratic ease-out: 0 maps to 0 and 1 to 1, but 0.5 already gives 0.75, so growing rings
        // move fast at first and slow near their end size.
        return 1 - (1 - t) * (1 - t);
    }

    // ==== particle spawners ====

    /** A bright flash: a coloured flare and a white core. */
    public static void flash(class_243 at, float size, float[] col, int life) {
        // The flare grows from size to 1.3 times size while its alpha drops from 0.85 to 0.
        new Vfx.P(at, life).size(size, size * 1.3f).color(col[0], col[1], col[2]).alpha(0.85f, 0).cell(Draw.FLARE).add();
        // The white core lasts one tick less but never under 1, so a life of 1 still spawns it; it
        // shrinks from 0.4 to 0.2 of size.
        new Vfx.P(at, Math.max(1, life - 1)).size(size * 0.4f, size * 0.2f).color(1, 1, 1).alpha(1f, 0).cell(Draw.GLOW).add();
    }

    /**
     * Sprays count sparks in random directions. Each speed is speed times 0.4 to 1.4 and each life
     * is life plus 0 to 3, so the cloud does not fade all at once.
     */
    public static void sparks(class_243 at, int count, float speed, float[] col, int life) {
        for (int i = 0; i < count; i++)
            Vfx.spark(at, rv(1).method_1029().method_1021(speed * (0.4 + R.method_43057())), life + R.method_43048(4), col);
    }

    /** A dust puff tinted by the block it came from; a null block gives plain grey dust. */
    public static void dust(class_243 at, class_243 vel, float size, int life, float alpha, class_2680 state) {
        // Plain grey used when no block is given or no level is loaded.
        float r = 0.55f, g = 0.52f, b = 0.48f;
        class_638 w = class_310.method_1551().field_1687;
        if (state != null && w != null) {
            // The packed colour is read as 0xRRGGBB below.
            int c = GroundDust.color(state, w, class_2338.method_49638(at), 0x8A7A6A);
            // Each channel is squeezed into 0.1 to 0.9: a channel of 255 gives 0.9 and 0 gives
            // 0.1, so tinted dust is never pure black or white.
            r = ((c >> 16) & 255) / 255f * 0.8f + 0.1f;
            g = ((c >> 8) & 255) / 255f * 0.8f + 0.1f;
            b = (c & 255) / 255f * 0.8f + 0.1f;
        }
        // Size grows from half to full, drag 0.9 slows the puff each step, and the spin is random
        // within plus or minus 0.025.
        new Vfx.P(at, life).vel(vel).size(size * 0.5f, size).color(r, g, b).alpha(alpha, 0).cell(Draw.DUST)
                .drag(0.9f).gravity(-0.002f).spin((R.method_43057() - 0.5f) * 0.05f).fadeIn(0.1f).smoke().add();
    }

    /** A rising, alpha-blended vapour puff. */
    public static void steam(class_243 at, class_243 vel, float size, int life, float alpha, float[] col) {
        // Unlike dust, the size grows to 1.4 times and the gravity term is positive; drag 0.93
        // keeps the puff drifting longer.
        new Vfx.P(at, life).vel(vel).size(size * 0.5f, size * 1.4f).color(col[0], col[1], col[2]).alpha(alpha, 0)
                .cell(Draw.SMOKE).drag(0.93f).gravity(0.003f).spin((R.method_43057() - 0.5f) * 0.04f).fadeIn(0.15f)
                .smoke().add();
    }

    /** Block shards thrown up and out. */
    public static void debris(class_243 at, class_2680 state, int count, float speed) {
        for (int i = 0; i < count; i++) {
            // Horizontal speed is 0.15 to 0.35 of speed and vertical speed is 0.2 to 0.5, so
            // shards fly upward more than outward; with speed 0.8 the rise is 0.16 to 0.4.
            class_243 v = flat(speed * (0.15 + R.method_43057() * 0.2)).method_1031(0, speed * (0.2 + R.method_43057() * 0.3), 0);
            // Each chunk starts jittered around the point, is 0.08 to 0.2 in size and lives 40 to
            // 69 ticks.
            AbsorbFx.chunk(at.method_1019(rv(0.2)), v, 0.08f + R.method_43057() * 0.12f, state, 40 + R.method_43048(30));
        }
    }

    /** A textured sphere growing from {@code from} to {@code to} over its life, fading out. */
    public static void burst(class_243 at, float from, float to, int life, float[] col, float alpha, class_2960 texture) {
        // The radius goes through ease, so with from 0.4 and to 4 the sphere is already at 3.1
        // halfway through. Alpha falls linearly with t and the texture scrolls with age.
        Vfx.timed(life, (c, t, age) -> shell(c, tex(c, texture), at, from + (to - from) * ease(t), 3.1415927F, 12, 24,
                col, 0.08f, alpha * (1 - t), 2, 2, age * 0.02f, age * 0.03f, null));
    }

    /**
     * A ring wave across {@code normal} growing from {@code from} to {@code to}; {@code thick} is
     * its tube radius and {@code squash} flattens the tube along the normal.
     */
    public static void shock(class_243 at, class_243 normal, float from, float to, float thick, float squash, int life,
                             float[] col, float alpha, class_2960 texture) {
        // The tube thins to half its thickness by the end and alpha falls to 0; the ring has 48
        // segments around, 6 sides across, and a 0.2 wobble repeated 4 times.
        Vfx.timed(life, (c, t, age) -> torus(c, tex(c, texture), at, normal, from + (to - from) * ease(t),
                thick * (1 - 0.5f * t), squash, 48, 6, col, alpha * (1 - t), 0.2f, 4, age * 0.05f));
    }

    // ==== painters ====

    /** The additive buffer for a texture, doubled into a dark plate in dark mode. */
    public static class_4588 tex(Vfx.Ctx c, class_2960 texture) {
        // In dark mode each vertex goes through Vfx.Tee to both a translucent and an additive
        // buffer, so the same geometry is drawn twice. Callers write to the returned consumer the
        // same way in either mode.
        return Vfx.DARK ? new Vfx.Tee(c.buf.getBuffer(VfxTypes.translucent(texture)), c.buf.getBuffer(VfxTypes.additive(texture)))
                : c.buf.getBuffer(VfxTypes.additive(texture));
    }

    public static void glow(Vfx.Ctx c, class_243 at, float size, float[] col, float alpha) {
        // One GLOW sprite through the context; size, colour and alpha pass straight through.
        c.sprite(at, size, 0, Draw.GLOW, col[0], col[1], col[2], alpha);
    }

    static void vtx(class_4588 vc, Matrix4f m, class_243 p, float r, float g, float b, float a, float u, float v) {
        // Emits one vertex from a view-relative point, a colour with alpha and a texture
        // coordinate; the four-call groups below build one quad each from it.
        vc.method_22918(m, (float) p.field_1352, (float) p.field_1351, (float) p.field_1350).method_22915(r, g, b, a)
                .method_22913(u, v).method_1344();
    }

    /**
     * A tube bent into a ring: {@code seg} steps around, {@code sides} around the tube. The radius
     * waves by {@code wobble} tube widths, {@code tile} times around; {@code scroll} slides the
     * texture.
     */
    public static void torus(Vfx.Ctx c, class_4588 vc, class_243 center, class_243 normal, float radius, float tube,
                             float squash, int seg, int sides, float[] col, float alpha, float wobble, float tile,
                             float scroll) {
        // Nearly invisible rings are skipped, and fewer than 3 segments or 2 sides cannot close a
        // tube.
        if (alpha <= 0.003f || seg < 3 || sides < 2) return;
        // A near-zero normal gives no usable direction, so UP is used instead.
        class_243 n = normal.method_1027() < 1e-8 ? UP : normal.method_1029();
        // The two vectors from basis serve as the cos and sin axes of the ring's plane.
        class_243[] t = Draw.basis(n);
        class_243 o = c.rel(center);
        Matrix4f m = c.ps.method_23760().method_23761();
        // One extra row and column repeat the first angle, so the last quad closes the loop while
        // its texture coordinates still run to the full tile count.
        class_243[][] p = new class_243[seg + 1][sides + 1];
        for (int i = 0; i <= seg; i++) {
            float th = i * 6.2831855f / seg;
            // The radius waves by wobble tube widths. With tube 0.05, wobble 0.2 and tile 4 it
            // swings 0.01 either side, four times around, and scroll shifts the waves.
            float rr = radius + tube * wobble * class_3532.method_15374(th * tile + scroll * 6.2831855f);
            class_243 out = t[0].method_1021(class_3532.method_15362(th)).method_1019(t[1].method_1021(class_3532.method_15374(th)));
            for (int j = 0; j <= sides; j++) {
                float ph = j * 6.2831855f / sides;
                // Each tube point moves out along the ring direction by cos and along the normal
                // by sin. squash scales only the normal part, so squash 0.35 turns a round tube
                // into a flat band.
                p[i][j] = o.method_1019(out.method_1021(rr + tube * class_3532.method_15362(ph)))
                        .method_1019(n.method_1021(tube * squash * class_3532.method_15374(ph)));
            }
        }
        for (int i = 0; i < seg; i++) {
            // The u coordinate runs tile times around the ring and is offset by scroll, matching
            // the radius wave.
            float u0 = (float) i / seg * tile + scroll, u1 = (float) (i + 1) / seg * tile + scroll;
            for (int j = 0; j < sides; j++) {
                float v0 = (float) j / sides, v1 = (float) (j + 1) / sides;
                // Four corners per cell, taken in order around it, make one quad.
                vtx(vc, m, p[i][j], col[0], col[1], col[2], alpha, u0, v0);
                vtx(vc, m, p[i + 1][j], col[0], col[1], col[2], alpha, u1, v0);
                vtx(vc, m, p[i + 1][j + 1], col[0], col[1], col[2], alpha, u1, v1);
                vtx(vc, m, p[i][j + 1], col[0], col[1], col[2], alpha, u0, v1);
            }
        }
    }

    /**
     * A sphere cap from the top down to polar angle {@code arc} (PI for a whole sphere), its radius
     * waved by {@code amp} or shaped by {@code profile} when given; the texture repeats
     * {@code tu} by {@code tv} times and scrolls. An open cap fades toward its rim.
     */
    public static void shell(Vfx.Ctx c, class_4588 vc, class_243 center, float radius, float arc, int lat, int lon,
                             float[] col, float amp, float alpha, float tu, float tv, float su, float sv,
                             Draw.Profile profile) {
        // Skips faint shells, and needs at least one band and three slices.
        if (alpha <= 0.003f || lat < 1 || lon < 3) return;
        class_243 o = c.rel(center);
        Matrix4f m = c.ps.method_23760().method_23761();
        for (int i = 0; i < lat; i++) {
            float t0 = (float) i / lat, t1 = (float) (i + 1) / lat;
            for (int j = 0; j < lon; j++) {
                float f0 = (float) j / lon * 6.2831855f, f1 = (float) (j + 1) / lon * 6.2831855f;
                float u0 = (float) j / lon * tu + su, u1 = (float) (j + 1) / lon * tu + su;
                float v0 = t0 * tv + sv, v1 = t1 * tv + sv;
                // An open cap (arc below about PI) fades toward its rim as 1 minus t squared:
                // alpha is 0.75 at t 0.5 and 0 at the rim. A whole sphere keeps full alpha.
                float a0 = alpha * (arc < 3.1f ? 1 - t0 * t0 : 1), a1 = alpha * (arc < 3.1f ? 1 - t1 * t1 : 1);
                // Each corner is recomputed through cap rather than cached; shared edges still
                // match because they come from identical inputs.
                vtx(vc, m, cap(o, radius, arc, amp, t0, f0, su, profile), col[0], col[1], col[2], a0, u0, v0);
                vtx(vc, m, cap(o, radius, arc, amp, t0, f1, su, profile), col[0], col[1], col[2], a0, u1, v0);
                vtx(vc, m, cap(o, radius, arc, amp, t1, f1, su, profile), col[0], col[1], col[2], a1, u1, v1);
                vtx(vc, m, cap(o, radius, arc, amp, t1, f0, su, profile), col[0], col[1], col[2], a1, u0, v1);
            }
        }
    }

    /**
     * Maps fraction t down the cap and azimuth phi to a point. The polar angle is t times arc, so
     * t 0 is the top pole. A profile, when given, sets the radius outright; otherwise amp ripples
     * it with five lobes around and three along, shifted by phase. shell passes su as phase, so
     * the ripple moves with the texture.
     */
    static class_243 cap(class_243 o, float radius, float arc, float amp, float t, float phi, float phase,
                         Draw.Profile profile) {
        float th = t * arc;
        float rr = profile != null ? radius * profile.radius(t, phi)
                : radius * (1 + amp * class_3532.method_15374(phi * 5 + th * 3 + phase * 6.2831855f));
        return o.method_1031(class_3532.method_15374(th) * class_3532.method_15362(phi) * rr, class_3532.method_15362(th) * rr,
                class_3532.method_15374(th) * class_3532.method_15374(phi) * rr);
    }

    /** A camera-facing strip through world points, its half-width going from w0 to w1. */
    public static void ribbon(Vfx.Ctx c, class_4588 vc, List<class_243> pts, float w0, float w1, float[] col, float alpha) {
        // A strip needs at least two points; faint strips are skipped.
        if (pts.size() < 2 || alpha <= 0.003f) return;
        Matrix4f m = c.ps.method_23760().method_23761();
        int n = pts.size() - 1;
        class_243 lastA = null, lastB = null;
        for (int i = 0; i <= n; i++) {
            class_243 p = c.rel(pts.get(i));
            // The direction at each point spans its neighbours, clamped at the ends, so the end
            // points use a one-sided difference.
            class_243 d = c.rel(pts.get(Math.min(n, i + 1))).method_1020(c.rel(pts.get(Math.max(0, i - 1))));
            // The side comes from the direction and the point's view-relative offset, which keeps
            // the strip facing the viewer; its half-width goes linearly from w0 at the first point
            // to w1 at the last.
            class_243 side = d.method_1036(p).method_1029().method_1021(w0 + (w1 - w0) * i / n);
            // A non-finite side skips the point without updating lastA and lastB, so the next quad
            // bridges from the last good pair.
            if (!Double.isFinite(side.field_1352)) continue;
            class_243 a = p.method_1020(side), b = p.method_1019(side);
            if (lastA != null) {
                // Fades in over the first sixth and out over the last quarter.
                float k0 = (float) (i - 1) / n, k1 = (float) i / n;
                // With n 12, k 0 gives 0.2 and i 1 (k 1/12) gives 0.7 from the first factor; the
                // second factor drops from 1 at k 0.8 to 0.2 at k 1.
                float a0 = alpha * Math.min(1, k0 * 6 + 0.2f) * Math.min(1, (1 - k0) * 4 + 0.2f);
                float a1 = alpha * Math.min(1, k1 * 6 + 0.2f) * Math.min(1, (1 - k1) * 4 + 0.2f);
                // Every corner samples the same texture point, so the strip's look comes from col
                // and alpha alone.
                vtx(vc, m, lastA, col[0], col[1], col[2], a0, 0.5f, 0.5f);
                vtx(vc, m, a, col[0], col[1], col[2], a1, 0.5f, 0.5f);
                vtx(vc, m, b, col[0], col[1], col[2], a1, 0.5f, 0.5f);
                vtx(vc, m, lastB, col[0], col[1], col[2], a0, 0.5f, 0.5f);
            }
            lastA = a;
            lastB = b;
        }
    }

    /** A jagged bolt from a to b, the same for the same seed, with a white core. */
    public static void bolt(Vfx.Ctx c, class_243 a, class_243 b, long seed, float width, float[] col, float alpha) {
        if (alpha <= 0.003f) return;
        // A fresh generator from the seed makes the path repeatable: the same seed, ends and width
        // give the same bolt every frame.
        class_5819 r = class_5819.method_43049(seed);
        class_243 d = b.method_1020(a);
        double len = d.method_1033();
        // About six segments per block of length, at least 3: a length of 2 gives 12 and a length
        // of 0.3 gives 3.
        int n = Math.max(3, (int) (len * 6));
        class_243 prev = a;
        for (int i = 1; i <= n; i++) {
            // Inner points are jittered up to 0.09 times the length on each axis. The last point
            // is exactly b, so the bolt always lands on its target.
            class_243 next = i == n ? b : a.method_1019(d.method_1021((double) i / n))
                    .method_1031((r.method_43057() - 0.5) * len * 0.18, (r.method_43057() - 0.5) * len * 0.18,
                            (r.method_43057() - 0.5) * len * 0.18);
            // A wide coloured streak at 0.6 alpha goes first, then a narrow white core at full
            // alpha over it.
            Draw.streak(c.ps, c.add(), c.rel(prev), c.rel(next), class_243.field_1353, width * 2.5f, Draw.ARC,
                    col[0], col[1], col[2], alpha * 0.6f);
            Draw.streak(c.ps, c.add(), c.rel(prev), c.rel(next), class_243.field_1353, width, Draw.ARC,
                    1, 1, 1, alpha);
            prev = next;
        }
    }

    /** Electric lightning: a bolt from a to b with a forked branch. */
    public static void lightning(Vfx.Ctx c, class_243 a, class_243 b, long seed, float alpha) {
        bolt(c, a, b, seed, 0.02f, ELECTRIC, alpha);
        // A second generator from the seed mixed with a constant gives the fork its own repeatable
        // jitter, unlinked from the main bolt's.
        class_5819 r = class_5819.method_43049(seed ^ 0x5DEECE66DL);
        // The fork leaves from 30 to 70 percent of the way from a to b.
        class_243 fork = a.method_35590(b, 0.3 + r.method_43057() * 0.4);
        // It runs 0.4 of the full span onward and ends up to 0.3 off on each axis.
        class_243 end = fork.method_1019(b.method_1020(a).method_1021(0.4))
                .method_1031((r.method_43057() - 0.5) * 0.6, (r.method_43057() - 0.5) * 0.6, (r.method_43057() - 0.5) * 0.6);
        // seed + 1 keeps the branch's zigzag distinct from the main bolt's.
        bolt(c, fork, end, seed + 1, 0.012f, ELECTRIC, alpha * 0.7f);
        glow(c, b, 0.25f, ELECTRIC, alpha * 0.6f);
    }

    // ==== state ====

    public static void clear() {
        // Empties the aura list, so the field shell and lingering sparks stop at once.
        AURAS.clear();
    }

    /** Drops finished auras and lets the living ones shed particles. */
    public static void tick() {
        long now = now();
        // An aura lasts through its until tick and is dropped one tick later, or at once when its
        // entity is gone, so the loop below never sees a null entity.
        AURAS.removeIf(a -> now > a.until() || entity(a.entity()) == null);
        for (Aura a : AURAS) {
            class_1297 e = entity(a.entity());
            class_243 mid = center(e, 1);
            switch (a.kind()) {
                case 3 -> { // disrupted: glitching code sparks
                    // Two code-coloured sparks every third world tick, placed within a Gaussian
                    // spread of 0.4 times the entity width.
                    if (now % 3 == 0) sparks(mid.method_1019(rv(e.method_17681() * 0.4)), 2, 0.08f, GeniusFx.CODE, 5);
                }
                case 11 -> { // stunned: sparks circling the head
                    // 0.6 radians per tick gives one orbit about every 10.5 ticks, at radius 0.4
                    // and 0.2 above the head.
                    double ang = now * 0.6;
                    class_243 head = e.method_30950(1).method_1031(Math.cos(ang) * 0.4, e.method_17682() + 0.2, Math.sin(ang) * 0.4);
                    new Vfx.P(head, 6).size(0.08f, 0.02f).color(1f, 0.95f, 0.5f).alpha(1, 0).cell(Draw.STAR).add();
                }
                // Kind 4 sheds nothing here; paint draws it.
                default -> { }
            }
        }
    }

    static void aura(int entity, int kind, long ticks) {
        // Replaces any same-kind aura on that entity, so a re-sent effect restarts its timer
        // instead of stacking.
        AURAS.removeIf(a -> a.entity() == entity && a.kind() == kind);
        // The end time counts from the current world time, or from 0 with no level.
        AURAS.add(new Aura(entity, kind, now() + ticks));
    }

    /** Per-frame painter: the kinetic field shell around its bearer. */
    static void paint(Vfx.Ctx c) {
        for (Aura a : AURAS) {
            if (a.kind() != 4) continue;
            class_1297 e = entity(a.entity());
            if (e == null) continue;
            // The pulse swings between 0.6 and 1, so the shell's alpha breathes between 0.18 and
            // 0.3.
            float pulse = 0.8f + 0.2f * class_3532.method_15374(c.time * 0.3f);
            // The radius is 0.75 of the entity height plus 0.3, so a height of 1.8 gives 1.65. The
            // texture repeats 4 by 3 and scrolls with frame time.
            shell(c, tex(c, HEX), center(e, c.partial), e.method_17682() * 0.75f + 0.3f, 3.1415927F, 10, 20,
                    ELECTRIC, 0.02f, 0.3f * pulse, 4, 3, c.time * 0.01f, c.time * 0.015f, null);
        }
    }

    // ==== receiver ====

    /** Entry point for every effect packet. */
    public static void receive(AmadeusNet.Fx f) {
        int k = f.kind();
        // The ranges are checked before the switch, so a kind inside 30 to 53 or 60 to 78 never
        // reaches the cases below.
        if (k >= 30 && k <= 53) {
            GeniusFx.receive(f);
            // Kinds 41 and 42 go to both GeniusFx and MathHud.
            if (k == 41 || k == 42) MathHud.fx(f);
        } else if (k >= 60 && k <= 78) {
            BruteFx.receive(f);
        } else switch (k) {
            // HUD-only kinds; no world geometry is drawn here.
            case 80, 81, 83, 84 -> MathHud.fx(f);
            case 85 -> {
                // Each carry kind feeds two handlers, in this order.
                AmadeusClient.grapple(f);
                GeniusFx.tether(f);
            }
            case 86 -> AmadeusClient.step(f);
            case 87 -> {
                AmadeusClient.rocket(f);
                BrawnHolo.rocket(f);
            }
            case 88 -> HulkSideClient.savage(f);
            case 89 -> HulkSideClient.drive(f);
            case 90 -> OriginClient.fx(f);
            default -> {
                // Only kinds 0 to 29 and 82 play, and only when a level is loaded; any other kind
                // is dropped silently.
                if (class_310.method_1551().field_1687 != null && (k >= 0 && k <= 29 || k == 82)) play(f);
            }
        }
    }

    /** Amadeus's own kinds (AmadeusNet.FX_DODGE .. FX_DASH and FX_WRIST). */
    static void play(AmadeusNet.Fx f) {
        // A is the packet's primary point; B is a second point or, for some kinds, a direction.
        class_243 A = new class_243(f.x(), f.y(), f.z()), B = new class_243(f.a(), f.b(), f.c());
        class_1297 e = entity(f.entity());
        // One seed per packet. Timed bolts add the age to it, so their shape changes from one age
        // value to the next but holds while the age does not.
        long seed = R.method_43055();
        switch (f.kind()) {
            case 0 -> { // dodge: an air puff where the blow passed
                // The ring faces along A to B, falling back to UP when the two points coincide.
                shock(B, B.method_1020(A).method_1027() < 1e-6 ? UP : B.method_1020(A), 0.1f, 1.2f, 0.04f, 1, 7, AIR, 0.6f, VfxTypes.STREAKS);
                flash(B, 0.5f, AIR, 3);
            }
            case 1 -> { // hack: a code bolt from the hand
                Vfx.timed(10, (c, t, a) -> {
                    // Alpha fades from 1 to 0 over the effect's life.
                    bolt(c, A, B, seed + (long) a, 0.012f, GeniusFx.CODE, 1 - t);
                    glow(c, B, 0.3f, GeniusFx.CODE, 0.8f * (1 - t));
                });
            }
            case 2 -> { // hacked block: a code shell around it
                // A 0.8-radius sphere on an 8 by 16 grid, its alpha falling from 0.7.
                Vfx.timed(16, (c, t, a) -> shell(c, tex(c, HEX), A, 0.8f, 3.1415927F, 8, 16, GeniusFx.CODE, 0.03f,
                        0.7f * (1 - t), 2, 2, a * 0.02f, a * 0.03f, null));
                sparks(A, 12, 0.15f, GeniusFx.CODE, 6);
            }
            case 3 -> { // disrupted for data ticks
                // data is the duration; the max keeps a zero or negative value at least 1 tick.
                aura(f.entity(), 3, Math.max(1, f.data()));
                flash(A.method_1031(0, 1, 0), 1f, GeniusFx.CODE, 4);
            }
            case 4 -> { // kinetic field raised
                // The field lasts 1200 ticks unless kind 6 removes it first.
                aura(f.entity(), 4, 1200);
                flash(A.method_1031(0, 1, 0), 1.4f, ELECTRIC, 4);
                shock(A.method_1031(0, 0.1, 0), UP, 0.3f, 2.2f, 0.05f, 1, 10, ELECTRIC, 0.7f, VfxTypes.STREAKS);
            }
            case 5 -> { // a blow caught by the field: a ripple facing it
                // B carries the blow's direction here; the ripple is placed 0.9 out along it and
                // faces it.
                class_243 n = B.method_1027() < 1e-6 ? UP : B.method_1029();
                shock(A.method_1019(n.method_1021(0.9)), n, 0.2f, 1.4f, 0.05f, 0.5f, 8, ELECTRIC, 0.8f, HEX);
                sparks(A.method_1019(n.method_1021(0.9)), 10, 0.2f, ELECTRIC, 5);
            }
            case 6 -> { // field breaks
                // Removing the kind 4 aura stops paint drawing the field shell from the next
                // frame.
                AURAS.removeIf(a -> a.entity() == f.entity() && a.kind() == 4);
                burst(A, 0.8f, 2.6f, 10, ELECTRIC, 0.8f, HEX);
                sparks(A, 24, 0.3f, ELECTRIC, 6);
            }
            case 7 -> { // teleport charge: a ring climbing the body
                // data sets the charge time; the ring rises from the feet at t 0 to the top of the
                // entity at t 1.
                Vfx.timed(Math.max(1, f.data()), (c, t, a) -> {
                    // The entity is looked up once when the packet arrives; if it was missing,
                    // nothing is drawn but the timer still runs.
                    if (e == null) return;
                    class_243 feet = e.method_30950(c.partial);
                    torus(c, tex(c, VfxTypes.STREAKS), feet.method_1031(0, e.method_17682() * t, 0), UP,
                            e.method_17681() * 0.9f + 0.2f, 0.02f, 1, 28, 4, GeniusFx.HOLO, 0.8f, 0.3f, 3, a * 0.1f);
                    glow(c, center(e, c.partial), 0.6f + t, GeniusFx.HOLO, 0.3f * t);
                });
            }
            case 8 -> { // teleport out: a flash and a collapsing column
                flash(A.method_1031(0, 1, 0), 1.6f, GeniusFx.HOLO, 4);
                // The column shrinks to nothing as its radius goes to 0, with v scrolling against
                // age.
                Vfx.timed(8, (c, t, a) -> shell(c, tex(c, VfxTypes.STREAKS), A.method_1031(0, 1, 0), 1.1f * (1 - t),
                        3.1415927F, 8, 16, GeniusFx.HOLO, 0, 0.8f * (1 - t), 1, 3, 0, -a * 0.1f, null));
                sparks(A.method_1031(0, 1, 0), 14, 0.25f, GeniusFx.HOLO, 6);
            }
            case 9 -> { // teleport in
                flash(A.method_1031(0, 1, 0), 1.8f, GeniusFx.HOLO, 5);
                shock(A.method_1031(0, 0.05, 0), UP, 0.2f, 2.4f, 0.03f, 1, 10, GeniusFx.HOLO, 0.8f, VfxTypes.STREAKS);
                sparks(A.method_1031(0, 1, 0), 16, 0.3f, WHITE, 6);
            }
            case 10 -> { // taser
                Vfx.timed(6, (c, t, a) -> {
                    // data holds the target's entity id, looked up every frame; if the target is
                    // gone, the bolt ends at B.
                    class_1297 tgt = entity(f.data());
                    class_243 to = tgt == null ? B : center(tgt, c.partial);
                    // Alpha only falls to 0.3 by the end, so the bolt stays visible to its last
                    // frame.
                    lightning(c, A, to, seed + (long) a, 1 - t * 0.7f);
                });
            }
            // Stun registers only an aura; tick draws the circling sparks.
            case 11 -> aura(f.entity(), 11, Math.max(1, f.data()));
            case 12 -> { // scan pulse sweeping out along the ground
                int life = Math.max(1, f.data());
                // The ring sweeps linearly from radius 0.5 out to 14.5 over data ticks, fading as
                // it goes.
                Vfx.timed(life, (c, t, a) -> torus(c, tex(c, VfxTypes.STREAKS), A.method_1031(0, 0.1, 0), UP, 0.5f + 14f * t,
                        0.015f, 1, 64, 4, GeniusFx.HOLO, 0.8f * (1 - t), 0.3f, 8, a * 0.05f));
            }
            case 13 -> { // drone arrives
                flash(A, 1f, GeniusFx.HOLO, 4);
                shock(A, UP, 0.1f, 1.3f, 0.02f, 1, 8, GeniusFx.HOLO, 0.8f, VfxTypes.STREAKS);
                sparks(A, 10, 0.2f, GeniusFx.HOLO, 5);
            }
            case 14 -> { // drone laser
                // A beam 0.03 wide whose alpha falls linearly over its 4-tick life.
                Vfx.timed(4, (c, t, a) -> Draw.streak(c.ps, c.add(), c.rel(A), c.rel(B), class_243.field_1353, 0.03f,
                        Draw.GLOW, GeniusFx.LASER[0], GeniusFx.LASER[1], GeniusFx.LASER[2], 1 - t));
                sparks(B, 8, 0.15f, SPARK_HOT, 5);
            }
            case 15 -> { // drone heal beam
                Vfx.timed(10, (c, t, a) -> {
                    class_1297 tgt = entity(f.data());
                    class_243 to = tgt == null ? B : center(tgt, c.partial);
                    List<class_243> pts = new ArrayList<>();
                    // The control point is the midpoint raised 0.4, so the 13 points bow upward
                    // between drone and target.
                    class_243 arc = A.method_35590(to, 0.5).method_1031(0, 0.4, 0);
                    for (int i = 0; i <= 12; i++) pts.add(GeniusFx.bezier(A, arc, to, i / 12f));
                    // The half-width tapers from 0.04 to 0.03, and the ribbon's own end fades
                    // still apply.
                    ribbon(c, c.add(), pts, 0.04f, 0.03f, HEAL, 0.7f * (1 - t));
                    glow(c, to, 0.6f, HEAL, 0.5f * (1 - t));
                });
            }
            case 16 -> { // dampener on
                // data sets the ring's life, at least 4.
                shock(A.method_1031(0, 0.1, 0), UP, 0.3f, 3f, 0.2f, 0.3f, Math.max(4, f.data()), AIR, 0.5f, VfxTypes.NOISE);
                for (int i = 0; i < 8; i++) steam(A.method_1019(flat(0.6)).method_1031(0, 0.3, 0), rv(0.02), 0.8f, 24, 0.25f, AIR);
            }
            case 17 -> { // stored energy released
                // The scale grows with stored energy and is capped: data 40 gives 4, and data 120
                // or more gives 8.
                float s = Math.min(8f, 2f + f.data() * 0.05f);
                // The flash size is 1.5 plus 0.3 of the scale, so 2.7 at scale 4.
                flash(A, 1.5f + s * 0.3f, ELECTRIC, 5);
                burst(A, 0.4f, s, 12, ELECTRIC, 0.9f, PLASMA);
                // The shockwave reaches 1.3 times the scale.
                shock(A, UP, 0.4f, s * 1.3f, 0.2f, 0.4f, 12, AIR, 0.6f, VfxTypes.NOISE);
                sparks(A, 30, 0.4f, SPARK_HOT, 7);
            }
            case 18 -> { // brawn: the green change
                flash(A.method_1031(0, 1.2, 0), 3f, GREEN, 6);
                shock(A.method_1031(0, 0.1, 0), UP, 0.4f, 4f, 0.2f, 0.4f, 12, GREEN, 0.7f, PLASMA);
                // Steam starts 1 to 2 blocks above the feet, within 0.5 around.
                for (int i = 0; i < 10; i++) steam(A.method_1019(flat(0.5)).method_1031(0, 1 + R.method_43057(), 0), rv(0.03), 1.1f, 30, 0.3f, AIR);
            }
            case 19 -> { // revert: steam off the shrinking body
                for (int i = 0; i < 12; i++) steam(A.method_1019(flat(0.4)).method_1031(0, 0.6 + R.method_43057() * 1.4, 0), rv(0.02).method_1031(0, 0.04, 0), 1f, 34, 0.3f, AIR);
                flash(A.method_1031(0, 1, 0), 1f, WHITE, 3);
            }
            case 21 -> { // smash
                // data carries a block state id. An air result is swapped for the default state of
                // field_10566, so debris and dust always have a block.
                class_2680 s = class_2248.method_9531(f.data());
                class_2680 mat = s.method_26215() ? class_2246.field_10566.method_9564() : s;
                flash(A, 2f, SPARK_HOT, 4);
                shock(A.method_1031(0, 0.1, 0), UP, 0.4f, 4.5f, 0.25f, 0.35f, 12, AIR, 0.55f, VfxTypes.NOISE);
                debris(A, mat, 20, 0.8f);
                for (int i = 0; i < 18; i++) {
                    class_243 d = flat(1);
                    // Each puff starts 0.6 out and moves outward at 0.25 to 0.45 in the same
                    // direction, so the dust rings away from the impact.
                    dust(A.method_1019(d.method_1021(0.6)).method_1031(0, 0.1, 0), d.method_1021(0.25 + R.method_43057() * 0.2), 1.1f, 30, 0.45f, mat);
                }
            }
            case 22 -> { // analysis: a scan ring sliding over the target
                Vfx.timed(Math.max(1, f.data()), (c, t, a) -> {
                    // Draws nothing when the entity was missing at arrival or method_5805 returns
                    // false; the timer runs on either way.
                    if (e == null || !e.method_5805()) return;
                    float h = e.method_17682();
                    // The height fraction is age times 0.06 wrapped to 0..1, so age 10 gives 0.6
                    // of the height. The ring sweeps bottom to top about every 16.7 age units and
                    // restarts.
                    torus(c, tex(c, VfxTypes.STREAKS), e.method_30950(c.partial).method_1031(0, (a * 0.06f % 1f) * h, 0), UP,
                            e.method_17681() * 0.7f + 0.1f, 0.01f, 1, 28, 4, GeniusFx.HOLO, 0.7f, 0.3f, 3, a * 0.1f);
                });
            }
            case 23 -> { // a weak point struck
                flash(A, 0.9f, GeniusFx.MARK, 3);
                sparks(A, 12, 0.25f, SPARK_HOT, 5);
                // The ring faces a random direction each time.
                shock(A, rv(1).method_1029(), 0.1f, 1f, 0.02f, 1, 6, GeniusFx.MARK, 0.8f, VfxTypes.STREAKS);
            }
            case 24 -> { // knockout
                flash(A, 2.4f, WHITE, 5);
                shock(A, UP, 0.2f, 3f, 0.05f, 1, 10, GeniusFx.MARK, 0.9f, VfxTypes.STREAKS);
                sparks(A, 30, 0.35f, SPARK_HOT, 7);
                Vfx.timed(6, (c, t, a) -> {
                    // Three forks from A to random points around it; seed + i + age varies each
                    // fork and each age step.
                    for (int i = 0; i < 3; i++) lightning(c, A, A.method_1019(rv(0.8)), seed + i + (long) a, 1 - t);
                });
            }
            case 25 -> { // dampening shot
                flash(A, 0.6f, AIR, 3);
                shock(A, UP, 0.1f, 1.2f, 0.08f, 0.5f, 7, AIR, 0.6f, VfxTypes.NOISE);
            }
            case 26 -> { // smother: air pulled in around a point
                for (int i = 0; i < 14; i++) {
                    class_243 off = rv(1).method_1029().method_1021(1.5);
                    // Puffs start 1.5 from A and move back toward it with a velocity of -0.08
                    // times their offset.
                    steam(A.method_1019(off), off.method_1021(-0.08), 0.7f, 14, 0.3f, AIR);
                }
                // from is 2 and to is 0.2, so the ring contracts inward, matching the steam drawn
                // toward A.
                shock(A, UP, 2f, 0.2f, 0.1f, 0.5f, 10, AIR, 0.5f, VfxTypes.NOISE);
            }
            case 27 -> { // drone carries loot over
                for (int i = 0; i < 10; i++) {
                    // The particles start near A and home toward the fixed point B.
                    new Vfx.P(A.method_1019(rv(0.2)), 30).vel(rv(0.05)).size(0.06f, 0.02f)
                            .color(GeniusFx.HOLO[0], GeniusFx.HOLO[1], GeniusFx.HOLO[2]).alpha(1, 0).cell(Draw.CORE)
                            .home(() -> B, 0.08f, 0.03f).add();
                }
                glow(A, B);
            }
            case 28 -> { // energy soaked up by the capacitor
                for (int i = 0; i < 12; i++) {
                    // These home on the entity's centre as it moves; with no entity the target is
                    // null.
                    new Vfx.P(A.method_1019(rv(0.3)), 24).vel(rv(0.06)).size(0.07f, 0.02f)
                            .color(ELECTRIC[0], ELECTRIC[1], ELECTRIC[2]).alpha(1, 0).cell(Draw.CORE)
                            .home(() -> e == null ? null : center(e, 1), 0.1f, 0.05f).add();
                }
                // The flash grows with the absorbed amount, capped at 2.7: data 50 gives 1.7.
                flash(A, 0.7f + Math.min(2f, f.data() * 0.02f), ELECTRIC, 3);
            }
            case 29 -> { // dash: a fading trail from start to plot
                // The trail is drawn one block above both ends, narrowing from 0.25 and fading
                // over 8.
                Vfx.timed(8, (c, t, a) -> Draw.streak(c.ps, c.add(), c.rel(A.method_1031(0, 1, 0)), c.rel(B.method_1031(0, 1, 0)),
                        class_243.field_1353, 0.25f * (1 - t), Draw.WISP, AIR[0], AIR[1], AIR[2], 0.5f * (1 - t)));
                // The dust takes its tint from the block 0.3 below the start; air there gives
                // grey.
                for (int i = 0; i < 6; i++) dust(A.method_1019(flat(0.4)), flat(0.05).method_1031(0, 0.02, 0), 0.6f, 18, 0.3f, ground(A.method_1031(0, -0.3, 0)));
            }
            case 82 -> { // wrist display opened
                Vfx.timed(10, (c, t, a) -> {
                    if (e == null) return;
                    // The wrist point is recomputed every frame, so the ring follows the arm.
                    class_243 wrist = GeniusFx.hand(e, false, c.partial, 0.4, 0.45, 0.2);
                    glow(c, wrist, 0.3f, GeniusFx.HOLO, 0.6f * (1 - t));
                    // The ring opens from radius 0.1 to 0.35 while it fades.
                    torus(c, tex(c, VfxTypes.STREAKS), wrist, UP, 0.1f + 0.25f * t, 0.006f, 1, 20, 3, GeniusFx.HOLO,
                            0.8f * (1 - t), 0.2f, 2, a * 0.1f);
                });
            }
            // Numbers without a case, such as 20, draw nothing.
            default -> { }
        }
    }

    /** A short glow at each end of a carry. */
    static void glow(class_243 a, class_243 b) {
        // The start glow lasts 8 and the end glow 14 at lower alpha, so the destination lingers.
        new Vfx.P(a, 8).size(0.4f, 0.1f).color(GeniusFx.HOLO[0], GeniusFx.HOLO[1], GeniusFx.HOLO[2]).alpha(0.7f, 0).cell(Draw.GLOW).add();
        new Vfx.P(b, 14).size(0.4f, 0.1f).color(GeniusFx.HOLO[0], GeniusFx.HOLO[1], GeniusFx.HOLO[2]).alpha(0.5f, 0).cell(Draw.GLOW).add();
    }
}

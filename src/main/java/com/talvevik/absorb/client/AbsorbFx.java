/*
 * Keeps three client-side lists of short-lived visual effects and both advances and draws them:
 * camera-facing or flat atlas sprites, tumbling block-textured chunks, and stacked-box spikes or
 * falling blocks. Callers create effects through the static API. Chunks and spikes are stored at
 * once, while sprites are built with chained setters and stored only by add(). tick() fires and
 * retires spikes, turning finished drops into chunk, dust and crack effects, then moves sprites
 * and chunks, and clears everything when the client world reference changes. render() draws chunks
 * and spikes into one block-texture buffer, then sprites in decal, blended and additive passes
 * against the fx atlas.
 */
package com.talvevik.absorb.client;

import com.talvevik.ClientMoveClock;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1058;
import net.minecraft.class_1059;
import net.minecraft.class_1921;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4668;
import net.minecraft.class_5819;
import net.minecraft.class_761;
import net.minecraft.class_7833;

import org.joml.Matrix4f;

/**
 * Every absorb visual + the renderer, in one file.
 * Flow: callers use spike()/chunk()/drop()/sprite() -> AbsorbFx.tick() advances them ->
 * render() draws terrain pieces and atlas sprites.
 */
public final class AbsorbFx {
    private AbsorbFx() {}

    /**
     * The atlas is treated as a 4x4 grid, so the cell constants below index it row by row from 0
     * to 15, and sprite() derives each quad's texture corner from the cell number.
     */
    public static final class_2960 ATLAS = new class_2960("talvevik", "textures/absorb/fx.png"); // uv = cell/4, span = 0.25

    // ===== the atlas cells, by name =====
    public static final int GLOW = 0;
    public static final int DUST = 1;
    public static final int SPARK = 2;
    public static final int RING = 3;
    public static final int CRACK = 4;
    public static final int DROP = 5;
    public static final int FLARE = 6;
    public static final int SMOKE = 7;
    public static final int SHARD = 8;
    public static final int ARC = 9;
    public static final int BUBBLE = 10;
    public static final int GRIT = 11;
    public static final int STAR = 12;
    public static final int CRACK2 = 13;
    public static final int WAVE = 14;
    public static final int MOTE = 15;

    /**
     * Shared random source for every jitter, tilt, spin, starting roll and texture crop in this
     * class.
     */
    public static final class_5819 R = class_5819.method_43047();
    /**
     * These lists are changed by the API methods and iterated by tick() and render(). A spike or
     * chunk over its cap is silently not stored, while sprites have no cap at add() and are only
     * trimmed in tick().
     */
    static final List<Spike> SPIKES = new ArrayList<>();
    static final List<P> SPRITES = new ArrayList<>();
    static final List<Chunk> CHUNKS = new ArrayList<>();

    // ===== public API =====
    public static void spike(class_243 at, class_2680 state, float height, float width, int liftTicks) {
        if (state.method_26215()) state = class_2246.field_10340.method_9564(); // air spike would be invisible
        // At 400 live spikes, further requests are dropped without error.
        if (SPIKES.size() < 400) SPIKES.add(new Spike(at, state, height, width, liftTicks));
    }

    /** a block that falls back down from above, upside down, and shatters. */
    public static void drop(class_243 at, class_2680 state, float fallFrom, int fallTicks) {
        if (state.method_26215()) state = class_2246.field_28049.method_9564();
        // A drop reuses the spike fields with a fixed 2.2 by 0.7 shape. Life is fallTicks + 1
        // because the shatter test in tick() fires at age life - 1. Example: fallTicks 20 gives
        // life 21, a burst after 20 ticks, and removal once the age exceeds 21.
        Spike s = new Spike(at, state, 2.2f, 0.7f, fallTicks + 1);
        s.drop = fallFrom;
        if (SPIKES.size() < 400) SPIKES.add(s);
    }
    /**
     * The returned builder is not stored yet: it joins SPRITES only when its add() is called, so a
     * chain without add() shows nothing.
     */
    public static P sprite(class_243 at, int life) { return new P(at, life); }
    /**
     * Unlike sprite(), the chunk is stored right away if under the 1600 cap, then returned for
     * optional toward() or tint() calls. A chunk over the cap is still returned and configurable,
     * but it is never ticked or drawn.
     */
    public static Chunk chunk(class_243 at, class_243 vel, float size, class_2680 state, int life) {
        Chunk c = new Chunk(at, vel, size, state, life, false);
        if (CHUNKS.size() < 1600) CHUNKS.add(c);
        return c;
    }
    /** full-bright chunk — ignores the world light at its position. */
    public static Chunk glowChunk(class_243 at, class_243 vel, float size, class_2680 state, int life) {
        Chunk c = new Chunk(at, vel, size, state, life, true);
        if (CHUNKS.size() < 1600) CHUNKS.add(c);
        return c;
    }

    // ===== simulation =====
    static Object level;
    /**
     * Order per tick: detect a world change, fire and expire spikes, then integrate sprites and
     * chunks. The spike work runs before the early return below, so its clock-based timing keeps
     * going even while sprites and chunks are held still.
     */
    static void tick() {
        class_310 mc = class_310.method_1551();
        // The comparison is by reference, so leaving for no world (null) or entering another world
        // both wipe all three lists. This includes anything queued before the first tick that sees
        // a world.
        if (mc.field_1687 != level) { level = mc.field_1687; SPRITES.clear(); CHUNKS.clear(); SPIKES.clear(); } // new world: cleared in place
        if (mc.field_1687 != null) {
            for (Spike s : SPIKES) // shatter at the last tick of a drop
                if (s.drop > 0 && !s.burst && ClientMoveClock.game() - s.born >= s.life - 1) {
                    s.burst = true;
                    // burst is set first so the 18 chunks, 10 dust puffs, the crack decal and the
                    // shake happen only once. The shatter chunks reuse the spike's block state and
                    // start 0.3 above its base, with random jitter.
                    for (int i = 0; i < 18; i++)
                        chunk(s.at.method_1019(rnd(0.2)).method_1031(0, 0.3, 0),
                                new class_243(R.method_43059() * 0.12, 0.12 + R.method_43057() * 0.2, R.method_43059() * 0.12), 0.08f + R.method_43057() * 0.1f, s.state, 40 + R.method_43048(30));
                    for (int i = 0; i < 10; i++) // dust puffs
                        sprite(s.at.method_1019(rnd(0.3)).method_1031(0, 0.2, 0), 26).vel(new class_243(R.method_43059() * 0.06, 0.03, R.method_43059() * 0.06)).size(0.3f, 0.9f).color(0.6f, 0.52f, 0.45f).alpha(0.6f, 0f).cell(DUST).blend().drag(0.9f).add();
                    // a ground crack decal where it landed
                    sprite(s.at.method_1031(0, 0.03, 0), 80).size(0.8f, 0.85f).color(0.05f, 0.045f, 0.04f).alpha(0.8f, 0f).cell(CRACK).decal().add();
                    AbsorbClient.shake(s.at, 0.6f);
                }
            // Removal needs an age strictly over life. A drop's burst always comes earlier,
            // because its check uses life - 1.
            SPIKES.removeIf(s -> ClientMoveClock.game() - s.born > s.life);
        }
        // Sprites and chunks stop here when there is no world or when mc.method_1493() reports
        // true. Their age only grows in the loops below, so they also do not expire while stopped.
        if (mc.field_1687 == null || mc.method_1493()) return;
        // Removal = swap-with-last, in place.
        for (int i = SPRITES.size() - 1; i >= 0; i--) {
            P p = SPRITES.get(i);
            p.prev = p.pos;
            // Steering keeps 80% of the velocity and adds pull times the offset to the target,
            // before the usual drag and gravity step. Example: pull 0.1 with a target 2 blocks
            // away adds 0.2 toward it that tick.
            if (p.target != null) // steering toward the target
                p.vel = p.vel.method_1021(0.8).method_1019(p.target.method_1020(p.pos).method_1021(p.pull));
            p.pos = p.pos.method_1019(p.vel);
            p.vel = p.vel.method_1021(p.drag).method_1031(0, p.gravity, 0);
            p.roll += p.spin;
            // Iterating backwards makes swap-with-last sound: the element moved into slot i came
            // from the end, which this loop already advanced, so nothing is stepped twice or
            // skipped. List order is not kept.
            if (++p.age >= p.life) { SPRITES.set(i, SPRITES.get(SPRITES.size() - 1)); SPRITES.remove(SPRITES.size() - 1); }
        }
        for (int i = CHUNKS.size() - 1; i >= 0; i--) {
            Chunk c = CHUNKS.get(i);
            c.prev = c.pos;
            if (c.target != null) { // homes to its target
                class_243 d = c.target.method_1020(c.pos);
                // The pull grows with age, from 0.12 of the offset at birth to 0.32 at the end of
                // life, on top of 70% of the old velocity. A chunk halfway through its life uses
                // 0.22.
                c.vel = c.vel.method_1021(0.7).method_1019(d.method_1021(0.12 + 0.2 * c.age / c.life));
                c.pos = c.pos.method_1019(c.vel);
                // A squared distance under 0.04 means within 0.2 blocks. Setting age to life lets
                // the increment below push age past life, so the chunk is removed in this same
                // tick.
                if (d.method_1027() < 0.04) c.age = c.life; // delivered
            } else if (!c.settled) {
                class_243 next = c.pos.method_1019(c.vel);
                // landing test at the chunk's bottom face, against the real collision shape of the
                // block it enters — so debris lands on slabs and stairs, not the full-cube plane
                class_2338 bp = class_2338.method_49637(next.field_1352, next.field_1351 - c.size * 0.5, next.field_1350);
                class_265 shape = mc.field_1687.method_8320(bp).method_26220(mc.field_1687, bp);
                // An empty shape never catches the chunk. Otherwise it lands when its bottom face
                // would dip below the top of that block's shape, for example y + 0.5 for a bottom
                // slab.
                if (!shape.method_1110() && next.field_1351 - c.size * 0.5 < bp.method_10264() + shape.method_1105(class_2350.class_2351.field_11052)) {
                    double floor = bp.method_10264() + shape.method_1105(class_2350.class_2351.field_11052) + c.size * 0.5;
                    // A bounce keeps 55% of horizontal speed and reverses 32% of the vertical
                    // speed: hitting at -0.5 leaves at +0.16. Each later impact is slower, until
                    // one comes in above -0.12 and the chunk settles.
                    if (c.vel.field_1351 < -0.12) { // still falling fast: bounce, slow the spin
                        c.vel = new class_243(c.vel.field_1352 * .55, -c.vel.field_1351 * .32, c.vel.field_1350 * .55);
                        c.sx *= .5f; c.sy *= .5f; c.sz *= .5f;
                    } else { // come to rest on the ground
                        c.vel = class_243.field_1353; c.settled = true;
                        c.sx = c.sy = c.sz = 0;
                    }
                    // Both branches snap the centre to the shape top plus half the size, so the
                    // chunk rests on the surface rather than inside it.
                    c.pos = new class_243(next.field_1352, floor, next.field_1350);
                } else {
                    c.pos = next;
                }
                // Drag and gravity also apply on the landing tick, so a chunk that just settled
                // holds a small downward velocity. The settled flag keeps this branch from running
                // again, so the chunk stays in place.
                c.vel = c.vel.method_1021(0.985).method_1031(0, -0.045, 0);
            }
            // Rotation still accumulates for settled chunks, but settling zeroed the spin rates,
            // so their pose freezes.
            c.rx += c.sx; c.ry += c.sy; c.rz += c.sz;
            if (++c.age >= c.life) { CHUNKS.set(i, CHUNKS.get(CHUNKS.size() - 1)); CHUNKS.remove(CHUNKS.size() - 1); }
        }
        // This runs after both loops and trims from the front of the list down to 9000 sprites.
        // Chunks and spikes are capped at creation instead.
        if (SPRITES.size() > 9000) SPRITES.subList(0, SPRITES.size() - 9000).clear(); // drop the oldest
    }

    // ===== rendering =====
    static void render(class_4587 pose, class_243 cam, class_243 side, class_243 up, float pt) {
        class_310 mc = class_310.method_1551();
        // Nothing is pushed or drawn without a world, or when all three lists are empty.
        if (mc.field_1687 == null || (SPRITES.isEmpty() && CHUNKS.isEmpty() && SPIKES.isEmpty())) return;
        class_4597.class_4598 buffers = mc.method_22940().method_23000();

        pose.method_22903();
        // Chunks and spikes both take their texture from a block sprite, so they share one buffer,
        // which is finished before any sprite pass.
        if (!CHUNKS.isEmpty() || !SPIKES.isEmpty()) {
            class_4588 c = buffers.getBuffer(class_1921.method_23578(class_1059.field_5275));
            for (Chunk ch : CHUNKS) chunk(pose, c, ch, cam, pt, false);
            for (Spike s : SPIKES) spikeDraw(pose, c, s, cam, pt);
            buffers.method_22994(class_1921.method_23578(class_1059.field_5275));
        }
        Matrix4f camMat = pose.method_23760().method_23761();
        // 1) decal sprites
        class_4588 d = buffers.getBuffer(Types.DECAL);
        // Each sprite lands in exactly one pass. decal() clears additive and no setter sets it
        // back, so decal sprites are drawn only here, other non-additive ones in pass 2, and the
        // rest in pass 3.
        for (P p : SPRITES) if (p.decal) sprite(camMat, d, p, cam, side, up, pt);
        buffers.method_22994(Types.DECAL);
        // 2) alpha-blended sprites
        class_4588 a = buffers.getBuffer(Types.BLEND);
        for (P p : SPRITES) if (!p.additive && !p.decal) sprite(camMat, a, p, cam, side, up, pt);
        buffers.method_22994(Types.BLEND);
        // 3) additive sprites
        class_4588 r = buffers.getBuffer(Types.ADD);
        for (P p : SPRITES) if (p.additive) sprite(camMat, r, p, cam, side, up, pt);
        buffers.method_22994(Types.ADD);
        pose.method_22909();
    }

    static void chunk(class_4587 pose, class_4588 c, Chunk ch, class_243 cam, float pt, boolean trail) {
        // t is life progress smoothed by pt. Over the last 20% of life the cube scales linearly to
        // zero, so t 0.9 gives half size, and below 0.005 nothing is drawn.
        float t = (ch.age + pt) / ch.life;
        float scale = t > 0.8f ? 1f - (t - 0.8f) / 0.2f : 1f; // shrink out at the end
        if (ch.target != null) scale = 1f; // homing chunks must not shrink away
        float s = ch.size * scale;
        if (s <= 0.005f) return;
        // Position is blended between the previous and current tick by pt. Rotation below is
        // smoothed by adding pt times the per-tick spin.
        class_243 at = ch.prev.method_35590(ch.pos, pt);
        // world light at its position, unless it glows (full bright)
        int light = ch.glow ? 15728880 : class_761.method_23794(class_310.method_1551().field_1687, class_2338.method_49638(at));
        pose.method_22903();
        pose.method_22904(at.field_1352 - cam.field_1352, at.field_1351 - cam.field_1351, at.field_1350 - cam.field_1350);
        pose.method_22907(class_7833.field_40714.rotationDegrees(ch.rx + ch.sx * pt));
        pose.method_22907(class_7833.field_40716.rotationDegrees(ch.ry + ch.sy * pt));
        pose.method_22907(class_7833.field_40718.rotationDegrees(ch.rz + ch.sz * pt));
        float h = s / 2f;
        // its own material: a crop of the block's real texture
        Cubes.box(pose.method_23760(), c, -h, -h, -h, h, h, h, ch.sprite, ch.u0, ch.v0, ch.span, ch.tint, ch.tint, ch.tint, 1f, light);
        pose.method_22909();
    }

    static void spikeDraw(class_4587 pose, class_4588 c, Spike s, class_243 cam, float pt) {
        // Age comes from the shared clock plus pt rather than from a counter, so spikes keep their
        // schedule no matter what tick()'s early return does.
        float age = (ClientMoveClock.game() - s.born) + pt;
        if (s.drop > 0) { dropDraw(pose, c, s, cam, age); return; } // a falling block, not a spike
        float grow = class_3532.method_15363(age / 3f, 0f, 1f);
        float shrink = age > s.life - 10 ? class_3532.method_15363((s.life - age) / 10f, 0f, 1f) : 1f;
        // The spike eases out over its first 3 ticks: at age 1.5, grow is 0.5 and the spike stands
        // at 75% height. In its last 10 ticks, shrink falls linearly to 0.
        float h = s.height * (1f - (1f - grow) * (1f - grow)) * shrink; // quick jut, hold, retract
        if (h <= 0.02f) return;
        int light = class_761.method_23794(class_310.method_1551().field_1687, class_2338.method_49638(s.at.method_1031(0, 0.5, 0)));
        pose.method_22903();
        // The base sits 0.1 below the given point. The tilts come from the constructor and are
        // random within plus or minus 12 degrees per axis.
        pose.method_22904(s.at.field_1352 - cam.field_1352, s.at.field_1351 - cam.field_1351 - 0.1, s.at.field_1350 - cam.field_1350);
        pose.method_22907(class_7833.field_40714.rotationDegrees(s.tiltX));
        pose.method_22907(class_7833.field_40718.rotationDegrees(s.tiltZ));
        // 5 stacked boxes, each narrower -> a tapered spike in the block's own texture
        float[] steps = {1f, 0.78f, 0.55f, 0.32f, 0.14f};
        for (int i = 0; i < steps.length; i++) {
            float r = s.width * steps[i] / 2f;
            // Each of the five boxes takes a fifth of the current height. Widths follow steps, so
            // width 1 gives half-widths from 0.5 down to 0.07. The texture crop offsets move with
            // i, so each box shows a different patch.
            float y0 = h * i / steps.length;
            float y1 = h * (i + 1) / steps.length + 0.02f; // overlap closes the seams
            float tint = s.tint * (1f - i * 0.04f); // tip darkens a touch
            Cubes.box(pose.method_23760(), c, -r, y0, -r, r, y1, r, s.sprite, i * 2, i * 2.5f, 6f, tint, tint, tint, 1f, light);
        }
        pose.method_22909();
    }

    /** a falling block: drawn upside down, falling under gravity until it shatters. */
    static void dropDraw(class_4587 pose, class_4588 c, Spike s, class_243 cam, float age) {
        // A drop uses life - 1 as its full fall time, matching the burst tick in tick(). Once t
        // reaches 1 or burst is set, the falling block stops drawing and only the shatter effects
        // remain.
        float t = age / (float) (s.life - 1);
        if (t >= 1f || s.burst) return; // landed — the shatter effects take over
        // The height above the landing point follows 1 - t². At t 0.5 it is still 75% of drop, so
        // three quarters of the fall happens in the second half.
        float y = s.drop * (1f - t * t); // gravity: starts slow, lands fast
        int light = class_761.method_23794(class_310.method_1551().field_1687, class_2338.method_49638(s.at.method_1031(0, y + 1, 0)));
        pose.method_22903();
        // The origin is also raised by height, because the 180 degree flip about X makes the stack
        // extend downward from here. This puts the narrow tip at y.
        pose.method_22904(s.at.field_1352 - cam.field_1352, s.at.field_1351 - cam.field_1351 + y + s.height, s.at.field_1350 - cam.field_1350);
        pose.method_22907(class_7833.field_40714.rotationDegrees(180f)); // flip upside down
        // same stacked boxes as a spike, flipped so the wide end is on top
        float[] steps = {1f, 0.78f, 0.55f, 0.32f, 0.14f};
        for (int i = 0; i < steps.length; i++) {
            float r = s.width * steps[i] / 2f;
            float y0 = s.height * i / steps.length;
            float y1 = s.height * (i + 1) / steps.length + 0.02f;
            float tint = s.tint * (1f - i * 0.04f);
            Cubes.box(pose.method_23760(), c, -r, y0, -r, r, y1, r, s.sprite, i * 2, i * 2.5f, 6f, tint, tint, tint, 1f, light);
        }
        pose.method_22909();
    }

    static void sprite(Matrix4f matrix, class_4588 c, P p, class_243 cam, class_243 side, class_243 up, float pt) {
        float t = class_3532.method_15363((p.age + pt) / p.life, 0f, 1f);
        // A negative sizeEnd, the default -1, keeps the size constant. Alpha always interpolates,
        // so the default 1 to 0 fades every sprite out unless alpha() changes it.
        float size = p.sizeEnd < 0f ? p.size : class_3532.method_16439(t, p.size, p.sizeEnd);
        float a = class_3532.method_16439(t, p.alpha, p.alphaEnd);
        // fadeIn is a fraction of life. With 0.2, the alpha ramps from 0 at birth to full at 20%
        // of life, multiplied onto the interpolated value.
        if (p.fadeIn > 0f) a *= class_3532.method_15363(t / p.fadeIn, 0f, 1f); // fade in over the first part of life
        if (a <= 0.004f || size <= 0f) return;
        class_243 at = p.prev.method_35590(p.pos, pt).method_1020(cam);
        // The column is cell % 4 and the row is cell / 4. For example, ARC (9) gives u0 0.25 and
        // v0 0.5.
        float u0 = (p.cell % 4) / 4.0F, v0 = (p.cell / 4) / 4.0F, span = 0.25F;

        class_243 sdir, udir;
        if (p.flat) {
            // Flat sprites turn their plane basis by roll alone: spin is added in tick() but,
            // unlike the camera-facing case, is not smoothed by pt here.
            class_243[] b = basis(p.normal);
            float cr = class_3532.method_15362(p.roll), sr = class_3532.method_15374(p.roll);
            sdir = b[0].method_1021(cr).method_1019(b[1].method_1021(sr)).method_1021(size);
            udir = b[1].method_1021(cr).method_1020(b[0].method_1021(sr)).method_1021(size);
        } else {
        if (p.stretch > 0f) { // streak: a ribbon of the sprite along its velocity
            class_243 streak = p.vel.method_1021(p.stretch);
            if (streak.method_1027() < 1e-6) streak = new class_243(0, 0.01, 0); // stopped sprite: a tiny upward streak
            // The ribbon's width axis is perpendicular to both the streak and the camera-relative
            // position, so the strip lies along the motion while turned toward the viewer. A
            // streak pointing along the view line makes this cross product degenerate.
            udir = streak.method_1036(at).method_1029().method_1021(size);
            if (!Double.isFinite(udir.field_1352)) return; // degenerate cross product: skip the strip
            class_243 h = streak.method_1021(0.5);
            // The strip runs from half the streak behind the sprite position to half ahead, so its
            // length is stretch times the speed.
            vtx(c, matrix, at.method_1020(h).method_1020(udir), p, a, u0, v0 + span);
            vtx(c, matrix, at.method_1019(h).method_1020(udir), p, a, u0 + span, v0 + span);
            vtx(c, matrix, at.method_1019(h).method_1019(udir), p, a, u0 + span, v0);
            vtx(c, matrix, at.method_1020(h).method_1019(udir), p, a, u0, v0);
            return;
        }
        // Roll is smoothed with spin times pt, and the quad is built from the camera's side and up
        // vectors, so it keeps facing the view.
        float cr = class_3532.method_15362(p.roll + p.spin * pt), sr = class_3532.method_15374(p.roll + p.spin * pt);
        sdir = side.method_1021(cr).method_1019(up.method_1021(sr)).method_1021(size);
        udir = up.method_1021(cr).method_1020(side.method_1021(sr)).method_1021(size);
        }
        vtx(c, matrix, at.method_1020(sdir).method_1020(udir), p, a, u0, v0 + span);
        vtx(c, matrix, at.method_1019(sdir).method_1020(udir), p, a, u0 + span, v0 + span);
        vtx(c, matrix, at.method_1019(sdir).method_1019(udir), p, a, u0 + span, v0);
        vtx(c, matrix, at.method_1020(sdir).method_1019(udir), p, a, u0, v0);
    }

    static void vtx(class_4588 c, Matrix4f m, class_243 v, P p, float a, float u, float vv) {
        c.method_22918(m, (float) v.field_1352, (float) v.field_1351, (float) v.field_1350).method_22915(p.r, p.g, p.b, a).method_22913(u, vv).method_1344();
    }


    /** orthonormal basis perpendicular to a normal — the plane a flat sprite lies in. */
    static class_243[] basis(class_243 n) {
        class_243 nn = n.method_1029();
        // The reference axis switches to X when the normal is within about 18 degrees of vertical.
        // This keeps the cross product away from a near-zero result.
        class_243 ref = Math.abs(nn.field_1351) > 0.95 ? new class_243(1, 0, 0) : new class_243(0, 1, 0);
        class_243 right = nn.method_1036(ref).method_1029();
        // The second axis is the normal crossed with the first. This gives two unit vectors at
        // right angles that span the sprite's plane.
        return new class_243[]{right, nn.method_1036(right).method_1029()};
    }

    /**
     * Each axis draws its own value from R, scaled by s. Used for jitter around shatter points.
     */
    static class_243 rnd(double s) { return new class_243(R.method_43059() * s, R.method_43059() * s, R.method_43059() * s); }

    // ===== types =====
    /** A camera-facing sprite — motes, glows, smoke, embers. Built with chained setters, then add(). */
    public static final class P {
        class_243 pos, prev, vel = class_243.field_1353;
        int age, life, cell = 0;
        float size = 0.3f, sizeEnd = -1f, roll, spin, drag = 0.95f, gravity;
        float r = 1, g = 1, b = 1, alpha = 1, alphaEnd = 0, fadeIn;
        float stretch; // >0 = streak: the quad elongates along its velocity
        boolean additive = true, decal, flat;
        class_243 normal, target; float pull; // flat-sprite normal; steering target and its strength
        /**
         * Life is clamped to at least 1 so that sprite()'s division by life stays finite. prev
         * starts equal to pos so the first frame does not blend in from elsewhere. Roll starts at
         * a random angle in radians.
         */
        P(class_243 p, int life) { pos = prev = p; this.life = Math.max(1, life); roll = R.method_43057() * 6.2831855F; }
        public P vel(class_243 v) { vel = v; return this; }
        public P size(float s, float e) { size = s; sizeEnd = e; return this; }
        public P color(float r, float g, float b) { this.r = r; this.g = g; this.b = b; return this; }
        /**
         * Unpacks 0xRRGGBB and ignores any higher bits: 0xFF8000 gives 1, about 0.5 and 0.
         */
        public P color(int rgb) { return color(((rgb >> 16) & 255) / 255f, ((rgb >> 8) & 255) / 255f, (rgb & 255) / 255f); }
        public P alpha(float a, float e) { alpha = a; alphaEnd = e; return this; }
        public P cell(int c) { cell = c; return this; }
        public P drag(float d) { drag = d; return this; }
        public P gravity(float g) { gravity = g; return this; }
        public P spin(float s) { spin = s; return this; }
        public P blend() { additive = false; return this; }
        public P streak(float len) { stretch = len; return this; }
        public P flat(class_243 normal) { flat = true; this.normal = normal; return this; } // lies in the plane of the normal instead of facing the camera
        /**
         * A decal is a flat, non-additive sprite whose normal points up. tick() still moves it by
         * its velocity like any other sprite.
         */
        public P decal() { decal = true; additive = false; flat = true; normal = new class_243(0, 1, 0); return this; } // flat on the ground
        public P fadeIn(float portion) { fadeIn = portion; return this; }
        public P toward(class_243 p, float pull) { target = p; this.pull = pull; return this; }
        public P add() { SPRITES.add(this); return this; }
    }

    /** A terrain piece — a slice of the real block's texture, tumbling. */
    public static final class Chunk {
        class_243 pos, prev, vel;
        final float size;
        final class_1058 sprite;
        final float u0, v0, span;
        float rx, ry, rz, sx, sy, sz, tint = 1f;
        int age, life;
        class_243 target; // set => chunk homes to it and ends on arrival
        boolean settled, glow; // settled = landed, tumbling stopped

        Chunk(class_243 p, class_243 v, float size, class_2680 state, int life, boolean glow) {
            pos = prev = p; this.vel = v; this.size = size; this.life = life; this.glow = glow;
            this.sprite = class_310.method_1551().method_1541().method_3349(state).method_4711();
            // Crop size in texture pixels is size times 16, clamped to 2..8, so size 0.15 crops
            // 2.4 pixels per face. u0 and v0 then pick a random spot that keeps the crop within
            // 16.
            this.span = class_3532.method_15363(size * 16f, 2f, 8f); // a bit of the real texture per face, not the whole image
            this.u0 = R.method_43057() * (16f - this.span);
            this.v0 = R.method_43057() * (16f - this.span);
            rx = R.method_43057() * 360f; ry = R.method_43057() * 360f; rz = R.method_43057() * 360f;
            // Starting angles are random. Spin rates reach up to plus or minus 20 degrees per tick
            // on each axis; each bounce halves them and settling zeroes them.
            sx = (R.method_43057() - 0.5f) * 40f; sy = (R.method_43057() - 0.5f) * 40f; sz = (R.method_43057() - 0.5f) * 40f;
        }
        public Chunk toward(class_243 p) { target = p; return this; }
        public Chunk tint(float t) { tint = t; return this; }
    }

    /**
     * One type serves both upward spikes and falling drops. A drop value above zero selects the
     * falling path in spikeDraw() and the shatter logic in tick(), and burst records that the
     * shatter has already fired.
     */
    public static final class Spike {
        final class_243 at;
        final class_1058 sprite;
        final float height, width, tiltX, tiltZ, tint;
        class_2680 state; // the block it is textured with, also used for its shatter chunks
        final long born;
        final int life;
        float drop; // >0 = a falling block dropped from this height, shatters on landing
        boolean burst;
        /**
         * born is read from ClientMoveClock once. Every later age check, both in tick() and when
         * drawing, is a difference against it.
         */
        Spike(class_243 at, class_2680 state, float height, float width, int life) {
            this.at = at; this.height = height; this.width = width; this.life = life; this.state = state;
            this.sprite = class_310.method_1551().method_1541().method_3349(state).method_4711();
            this.tiltX = (R.method_43057() - 0.5f) * 24f; this.tiltZ = (R.method_43057() - 0.5f) * 24f;
            this.tint = 0.85f + R.method_43057() * 0.15f; // slight variants so a row of spikes isn't stamped
            this.born = ClientMoveClock.game();
        }
    }

    /** render types for the fx atlas sprites. */
    static final class Types extends class_1921 {
        private Types(String n, class_293 f, class_293.class_5596 m, int b, boolean c, boolean s, Runnable on, Runnable off) { super(n, f, m, b, c, s, on, off); }
        /**
         * ADD and BLEND differ only in the argument to the first state call after the texture.
         * DECAL copies BLEND, adds one more state, and uses a buffer size of 16384 instead of
         * 65536.
         */
        static final class_1921 ADD = method_24049("absorb_additive", class_290.field_20887, class_293.class_5596.field_27382, 65536, false, true,
                class_1921.class_4688.method_23598().method_34578(field_29439).method_34577(new class_4668.class_4683(ATLAS, false, false))
                        .method_23615(field_21367).method_23603(field_21345).method_23616(field_21350).method_23617(false));
        static final class_1921 BLEND = method_24049("absorb_blend", class_290.field_20887, class_293.class_5596.field_27382, 65536, false, true,
                class_1921.class_4688.method_23598().method_34578(field_29439).method_34577(new class_4668.class_4683(ATLAS, false, false))
                        .method_23615(field_21370).method_23603(field_21345).method_23616(field_21350).method_23617(false));
        // decal: blended, plus a layering state
        static final class_1921 DECAL = method_24049("absorb_decal", class_290.field_20887, class_293.class_5596.field_27382, 16384, false, true,
                class_1921.class_4688.method_23598().method_34578(field_29439).method_34577(new class_4668.class_4683(ATLAS, false, false))
                        .method_23615(field_21370).method_23603(field_21345).method_23607(field_21353).method_23616(field_21350).method_23617(false));
    }
}

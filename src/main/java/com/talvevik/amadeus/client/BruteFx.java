/*
 * Client-side visual effects for the brute skills, with two entry points. `receive` decodes a
 * network effect record by its `kind` code into one-shot bursts: flashes, shock waves, dust,
 * debris and cracks, plus frame-timed overlays queued with `Vfx.timed`. `paint` is added to the
 * shared `Vfx.PAINTERS` list when the class initializes, and then runs every frame. It reads
 * `AmadeusClient.STATES` and draws lasting effects for each matching player whose state flags or
 * current action call for them. Both paths reuse the helpers `hit`, `cone`, `cracks`, `arc`,
 * `reticle`, `trail` and `crater`, and the shared RGB palette held in the static arrays.
 */
package com.talvevik.amadeus.client;

import com.talvevik.amadeus.AmadeusNet;
import com.talvevik.redhulk.client.vfx.Draw;
import com.talvevik.redhulk.client.vfx.Vfx;
import com.talvevik.redhulk.client.vfx.VfxTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_5819;

/**
 * Client-side effects for the brute skills: one-shot effects decoded from
 * {@link AmadeusNet.Fx} payloads and drawn with the shared {@link Draw} engine,
 * plus persistent per-player states painted every frame.
 */
public final class BruteFx {

    /**
     * Shared RGB triples with channels from 0 to 1, passed by reference to every drawing call.
     * Writing into one would recolour every effect that uses it, so callers only read them.
     */
    static final float[] MATH = {0.35f, 0.95f, 1.0f};
    static final float[] WARM = {1.0f, 0.82f, 0.55f};
    static final float[] TOXIC = {0.42f, 1.0f, 0.30f};
    static final float[] DEEP = {0.12f, 0.50f, 0.14f};
    static final float[] SAVAGE = {0.82f, 1.0f, 0.70f};
    static final float[] OD = {0.3f, 1.0f, 0.85f};

    private BruteFx() {}

    static {
        // Registration happens in the static initializer, so `paint` only starts running once this
        // class has been initialized. This happens, for example, on the first call to `receive`.
        Vfx.PAINTERS.add((Consumer<Vfx.Ctx>) BruteFx::paint);
    }

    /**
     * Delegates to `AmadeusPoses.smoothstep`. Throughout this class it builds fade envelopes from
     * effect age in ticks, such as `smoothstep(a, 0, 3)` for a three-tick fade-in.
     */
    static float smoothstep(float v, float a, float b) {
        return AmadeusPoses.smoothstep(v, a, b);
    }

    // ---- shared primitives and helpers --------------------------------------

    static void line(Vfx.Ctx c, class_243 a, class_243 b, float w, float[] rgb, float al) {
        // Thin pass-through to `GeniusFx.line`, so this file and the genius effects draw lines the
        // same way.
        GeniusFx.line(c, a, b, w, rgb, al);
    }

    /**
     * Pass-through to `GeniusFx.dotted`. Callers pass an age-based `scroll` value so the dashes
     * appear to move along the segment over time.
     */
    static void dotted(Vfx.Ctx c, class_243 a, class_243 b, float w, float seg, float scroll,
                       float[] rgb, float al) {
        GeniusFx.dotted(c, a, b, w, seg, scroll, rgb, al);
    }

    /** The signature "impact at a point": flash, shock waves, streaks and dust. */
    static void hit(class_243 pos, class_243 dir, float power, float[] col) {
        // A near-zero direction has no usable normal, so a random vector is normalized in its
        // place. The same call therefore still yields a shaped impact even for a point hit with no
        // direction.
        class_243 n = dir.method_1027() < 1.0E-4 ? AmadeusFx.rv(1.0).method_1029() : dir.method_1029();
        AmadeusFx.flash(pos, 1.2f * power, col, 4);
        // Layer 1: the air/distortion wave.
        AmadeusFx.shock(pos, n, 0.15f * power, 1.8f * power, 0.12f * power, 1.0f, 8, AmadeusFx.AIR, 0.9f, VfxTypes.NOISE);
        // Layer 2: bright impact streaks radiating from the contact point.
        AmadeusFx.shock(pos, n, 0.10f * power, 1.3f * power, 0.03f, 1.0f, 7, col, 1.0f, VfxTypes.STREAKS);
        // Layer 3: bright streaks along the hit direction, then dust.
        for (int i = 0, streaks = (int) (16 * power); i < streaks; i++) {
            // Each streak direction is the hit normal plus random jitter of up to 0.7, then
            // renormalized. This spreads the streaks in a rough cone around the normal rather than
            // evenly in every direction.
            class_243 d = n.method_1019(AmadeusFx.rv(0.7)).method_1029();
            new Vfx.P(pos, 5 + AmadeusFx.R.method_43048(6)).vel(d.method_1021(0.2 + AmadeusFx.R.method_43057() * 0.25 * power))
                    .size(0.03f, 0.01f).color(col[0], col[1], col[2]).alpha(1f, 0f)
                    .cell(3).drag(0.86f).gravity(-0.015f).streak(2.6f).add();
        }
        // Dust is passed a null block state here, unlike the ground-sampled dust in the skill
        // cases.
        AmadeusFx.dust(pos, n.method_1021(0.06), 0.55f * power, 14, 0.30f, null);
    }

    /** A widening cone of air projected along a direction. */
    static void cone(class_243 gPos, class_243 gDir, float length, float width, int life,
                     float[] col, float al) {
        // The direction is normalized once, outside the per-frame lambda, so `length` is measured
        // in world units whatever magnitude the caller passes.
        class_243 dir = gDir.method_1029();
        Vfx.timed(life, (c, p, a) -> {
            // Ease-out curve of progress: the cone shoots forward quickly and then slows. At p =
            // 0.5, s = 0.75, so the tip sits at `length * (0.3 + 0.525)`, which is 4.95 for a
            // length of 6.
            float s = 1f - (1f - p) * (1f - p);
            class_243 from = c.rel(gPos);
            class_243 to = c.rel(gPos.method_1019(dir.method_1021(length * (0.3f + 0.7f * s))));
            // The radius grows with position t along the tube and with the eased progress. The
            // alpha fades linearly to zero over the effect's life.
            Draw.tube(c.ps, c.noise(), from, to, (t, u) -> 0.05f + width * t * (0.5f + 0.5f * s),
                    14, 4, col[0], col[1], col[2], al * (1f - p), a * 0.15f, 0f, 2f, 0.10f, 0.40f);
        });
    }

    /** Ground cracks: dark fracture streaks radiating from a point. */
    static void cracks(class_243 gPos, float radius, int count, int life, float width) {
        // One seed is drawn when the effect is created, and each frame reseeds a fresh generator
        // from it. Every frame therefore replays the same random sequence, so the crack layout
        // stays fixed instead of jittering from frame to frame.
        long seed = AmadeusFx.R.method_43055();
        Vfx.timed(life, (c, p, a) -> {
            class_5819 r = class_5819.method_43049(seed);
            // Brightness holds at 0.6 for the first 75% of the life, then falls linearly to 0. At
            // p = 0.875 it is 0.3.
            float br = p < 0.75f ? 0.6f : (1f - p) / 0.25f * 0.6f;
            // Cracks reach full length after 4 ticks of age. At age 2 they are half length.
            float grow = Math.min(1f, a / 4f);
            for (int i = 0; i < count; i++) {
                float ang = r.method_43057() * 6.2831855f;
                float len = radius * (0.55f + r.method_43057() * 0.7f) * grow;
                // Each crack restarts at the centre, raised 0.06 above the given point so the
                // streaks sit just over the ground surface.
                class_243 prev = gPos.method_1031(0, 0.06, 0);
                for (int s = 0, seg = 6; s < seg; s++) {
                    float f = (s + 1f) / seg;
                    float wob = (r.method_43057() - 0.5f) * 0.55f;
                    // Each of the six segments steps further out along the crack angle with fresh
                    // wobble, which gives a jagged line. Its width tapers from `width` near the
                    // centre to 40% at the tip.
                    class_243 cur = gPos.method_1031(class_3532.method_15362(ang + wob) * len * f, 0.06,
                            class_3532.method_15374(ang + wob) * len * f);
                    // The orientation point 10 blocks above the camera keeps these flat streaks
                    // facing upward, so they read as lying on the ground.
                    Draw.streak(c.ps, c.smoke(), c.rel(prev), c.rel(cur),
                            c.rel(c.cam.method_1031(0, 10, 0)), width * (1f - f * 0.6f),
                            0, 0.05f, 0.04f, 0.03f, br);
                    // Only the third segment may fork, on about half the cracks. The branch is 30%
                    // of the crack length and turns by up to ±0.8 radians. The random draw happens
                    // whether or not a branch is made, so the replayed sequence stays aligned
                    // across frames.
                    if (s == 2 && r.method_43057() < 0.5f) { // branch fracture
                        float a2 = ang + (r.method_43057() - 0.5f) * 1.6f;
                        class_243 b2 = cur.method_1031(class_3532.method_15362(a2) * len * 0.3, 0,
                                class_3532.method_15374(a2) * len * 0.3);
                        Draw.streak(c.ps, c.smoke(), c.rel(cur), c.rel(b2), c.rel(c.cam.method_1031(0, 10, 0)),
                                width * 0.45f, 0, 0.05f, 0.04f, 0.03f, br);
                    }
                    prev = cur;
                }
            }
        });
    }

    // ---- paths and markers -----------------------------------------------------

    /** A parabolic arc between two points. */
    static List<class_243> arc(class_243 a, class_243 b, double arcHeight, int segs) {
        // Returns `segs + 1` points, including both endpoints. A value of 0 for `segs` would
        // divide zero by zero.
        List<class_243> pts = new ArrayList<>();
        for (int i = 0; i <= segs; i++) {
            double t = (double) i / segs;
            // The lift `4h·t(1−t)` is zero at both ends and peaks at exactly `arcHeight` at t =
            // 0.5, since 4·0.25 = 1.
            class_243 p = a.method_35590(b, t).method_1031(0, 4.0 * arcHeight * t * (1 - t), 0);
            pts.add(p);
        }
        return pts;
    }

    /** A circling reticle around a target point. */
    static void reticle(Vfx.Ctx c, class_243 pos, float radius, float ang, float[] col, float al) {
        // The reticle is lifted 0.07 above the target point so it draws on top of the ground
        // rather than inside it.
        class_243 center = pos.method_1031(0, 0.07, 0);
        AmadeusFx.torus(c, AmadeusFx.tex(c, VfxTypes.STREAKS), center, AmadeusFx.UP, radius, 0.02f,
                0.20f, 40, 4, col, al, 0.2f, 5f, ang);
        // The inner ring is 45% of the radius and turns the opposite way, because it uses `-ang`.
        AmadeusFx.torus(c, AmadeusFx.tex(c, VfxTypes.STREAKS), center, AmadeusFx.UP, radius * 0.45f, 0.012f,
                0.20f, 28, 4, col, al * 0.8f, 0.2f, 3f, -ang);
        // Four tick marks.
        for (int i = 0; i < 4; i++) {
            // The ticks are spaced a quarter turn apart and rotate at half the outer ring's rate.
            // Each runs from 0.6 to 1.3 times the radius, so it crosses the outer ring.
            float a = ang * 0.5f + i * 1.5707964f;
            class_243 d = new class_243(class_3532.method_15362(a), 0, class_3532.method_15374(a));
            line(c, center.method_1019(d.method_1021(radius * 0.6)), center.method_1019(d.method_1021(radius * 1.3)),
                    0.02f, col, al);
        }
    }

    // ---- skill VFX ------------------------------------------------------------

    static void receive(AmadeusNet.Fx fx) {
        // Effects arriving while no world is loaded are dropped, because every branch places or
        // looks up things in the world.
        if (class_310.method_1551().field_1687 == null) return;
        class_243 pos = new class_243(fx.x(), fx.y(), fx.z());
        class_243 dir = new class_243(fx.a(), fx.b(), fx.c());
        switch (fx.kind()) {
            // Lock-on line from the user to the locked entity with a rotating marker.
            case 0x3C -> {
                class_1297 owner = AmadeusFx.entity(fx.entity());
                class_1297 locked = AmadeusFx.entity(fx.data());
                // A missing facing falls back to +Z, so the ribbon and the marker still have a
                // direction.
                class_243 fd = dir.method_1027() < 1.0E-4 ? new class_243(0, 0, 1) : dir.method_1029();
                Vfx.timed(13, (c, p, a) -> {
                    // Both ends are looked up once, then re-evaluated every frame with the partial
                    // tick, so the line follows moving entities. If the owner is gone, the packet
                    // position is used instead.
                    class_243 from = owner == null ? pos : AmadeusFx.center(owner, c.partial);
                    // Without a locked entity, the line runs 13 blocks along the facing.
                    class_243 to = locked != null ? AmadeusFx.center(locked, c.partial)
                            : from.method_1019(fd.method_1021(13));
                    // A 13-tick envelope: fade in over ages 0–3, hold, then fade out over ages
                    // 10–13, matching the timed life.
                    float app = smoothstep(a, 0, 3) * (1 - smoothstep(a, 10, 13));
                    dotted(c, from, to, 0.4f, 0.05f, a * 0.5f, MATH, 0.9f * app);
                    line(c, from, to, 0.008f, MATH, 0.5f * app);
                    if (locked != null) {
                        AmadeusFx.torus(c, AmadeusFx.tex(c, VfxTypes.STREAKS), to, c.cam.method_1020(to), 0.5f, 0.015f,
                                1f, 28, 4, MATH, app, 0.2f, 3f, a * 0.2f);
                        // A short marker at the locked body's feet along the facing.
                        class_243 lp = locked.method_30950(c.partial);
                        // This dotted line continues 5 blocks past the target, away from the user,
                        // along the user-to-target line.
                        dotted(c, to, to.method_1019(to.method_1020(from).method_1029().method_1021(5)), 0.45f, 0.035f,
                                a * 0.5f, MATH, 0.5f * app);
                        GeniusFx.line(c, lp.method_1031(0, 0.05, 0),
                                lp.method_1031(0, 0.05, 0).method_1019(fd.method_1021(0.8)), 0.02f, MATH, app);
                    }
                    // An arc around the origin, sweeping from the camera side toward the facing.
                    List<class_243> br = new ArrayList<>();
                    // The direction from the origin toward the camera. The ribbon's 11 points
                    // interpolate from it to the facing, at a radius of 0.75 around the origin.
                    class_243 toC = from.method_1020(c.cam).method_1029().method_22882();
                    for (int i = 0; i <= 10; i++)
                        br.add(from.method_1019(toC.method_35590(fd, i / 10.0).method_1029().method_1021(0.75)));
                    AmadeusFx.ribbon(c, c.add(), br, 0.012f, 0.012f, AmadeusFx.WHITE, 0.8f * app);
                    c.sprite(from, 0.07f, 0, 13, 1, 1, 1, app);
                });
            }
            // Directional hit with a cone of air; the strong variant leaves a trail.
            case 0x3D -> {
                class_243 fd = dir.method_1027() < 1.0E-4 ? new class_243(0, 0, 1) : dir.method_1029();
                // Data value 1 marks the strong variant: power 1.8 (28 streaks) instead of 1.1 (17
                // streaks). Only that variant adds the 22-tick trail.
                hit(pos, fd, fx.data() == 1 ? 1.8f : 1.1f, WARM);
                // The cone starts 0.4 behind the impact point, so it visibly passes through it.
                cone(pos.method_1020(fd.method_1021(0.4)), fd, 6f, 1.4f, 9, AmadeusFx.AIR, 0.5f);
                AmadeusFx.shock(pos, fd, 0.3f, 4.5f, 0.2f, 1f, 10, AmadeusFx.AIR, 0.6f, VfxTypes.NOISE);
                class_1297 user = AmadeusFx.entity(fx.entity());
                if (user != null && fx.data() == 1) trail(user, 22, AmadeusFx.AIR);
            }
            // Ground slam ring with dust and cracks, or a plain hit.
            case 0x3E -> {
                // Data 3 selects the ground slam. Any other value is a plain hit, with 2 giving
                // the stronger 1.3 power.
                int arg = fx.data();
                if (arg == 3) {
                    // The block 0.3 below the position is sampled so the dust takes the look of
                    // the ground underneath.
                    class_2680 gs = AmadeusFx.ground(pos.method_1031(0, -0.3, 0));
                    AmadeusFx.shock(pos.method_1031(0, 0.1, 0), AmadeusFx.UP, 0.4f, 4.5f, 0.28f, 0.35f, 12, AmadeusFx.AIR, 0.55f, VfxTypes.NOISE);
                    for (int i = 0; i < 26; i++) {
                        class_243 d = AmadeusFx.flat(1);
                        AmadeusFx.dust(pos.method_1019(d.method_1021(0.6)).method_1031(0, 0.1, 0),
                                d.method_1021(0.28 + AmadeusFx.R.method_43057() * 0.2).method_1031(0, 0.03, 0),
                                1f + AmadeusFx.R.method_43057(), 26 + AmadeusFx.R.method_43048(14), 0.45f, gs);
                    }
                    cracks(pos, 2.2f, 7, 60, 0.06f);
                } else {
                    hit(pos, dir, arg == 2 ? 1.3f : 1.0f, WARM);
                }
            }
            // Block impact: shockwave, debris of the hit block, dust and sparks.
            case 0x3F -> {
                // The data field carries a numeric block-state id that is turned back into a block
                // state. The dust below uses it as is.
                class_2680 gs = class_2248.method_9531(fx.data());
                class_243 up = dir.method_1027() < 1.0E-4 ? AmadeusFx.UP : dir.method_1029();
                AmadeusFx.flash(pos, 2f, WARM, 4);
                AmadeusFx.shock(pos.method_1020(up.method_1021(0.3)), up, 0.3f, 3.5f, 0.25f, 0.5f, 12, AmadeusFx.AIR, 0.6f, VfxTypes.NOISE);
                // Only the debris swaps an air state for stone's default state. The dust loop
                // still receives the original state.
                AmadeusFx.debris(pos.method_1020(up.method_1021(0.5)),
                        gs.method_26215() ? class_2246.field_10340.method_9564() : gs, 28, 0.8f);
                for (int i = 0; i < 24; i++) {
                    AmadeusFx.dust(pos.method_1019(AmadeusFx.rv(0.4)),
                            up.method_1021(-0.25 - AmadeusFx.R.method_43057() * 0.2).method_1019(AmadeusFx.rv(0.08)),
                            1.0f + AmadeusFx.R.method_43057(), 30 + AmadeusFx.R.method_43048(15), 0.5f, gs);
                }
                AmadeusFx.sparks(pos, 18, 0.3f, WARM, 6);
            }
            // Rush between two points: stacked tubes, ground dust and a shock at the end.
            case 0x40 -> {
                // In this kind, the direction slot carries the end point of the rush, not a
                // direction.
                class_243 a = pos, b = dir;
                class_2680 gs = AmadeusFx.ground(a.method_1031(0, -0.3, 0));
                Vfx.timed(9, (c, p, age) -> {
                    for (int i = 0; i < 4; i++) {
                        // Four layers, at heights 0.6, 1.35, 2.1 and 2.85 above both points. Their
                        // radius and alpha shrink together as p goes to 1.
                        class_243 up = new class_243(0, 0.6 + i * 0.75, 0);
                        Draw.tube(c.ps, c.noise(), c.rel(a.method_1019(up)), c.rel(b.method_1019(up)),
                                (t, u) -> 0.5f * (1 - p) * t, 8, 4, AmadeusFx.GREEN[0], AmadeusFx.GREEN[1], AmadeusFx.GREEN[2],
                                0.4f * (1 - p), age * 0.25f, 0, 2f, 0.3f, 0.3f);
                        line(c, a.method_1019(up), b.method_1019(up), 0.015f * (1 - p), AmadeusFx.WHITE, 0.6f * (1 - p));
                    }
                });
                class_243 ow = b.method_1020(a);
                // Normalization is skipped for a zero-length rush. The shock below then falls back
                // to the up vector.
                if (ow.method_1027() > 1.0E-4) ow = ow.method_1029();
                for (int i = 0; i < 14; i++) {
                    // Dust spawns at random points along the segment, jittered flat by up to 0.6,
                    // and drifts in the rush direction at 0.14.
                    AmadeusFx.dust(a.method_35590(b, AmadeusFx.R.method_43057()).method_1019(AmadeusFx.flat(0.6)).method_1031(0, 0.2, 0),
                            ow.method_1021(0.14).method_1019(AmadeusFx.flat(0.06)).method_1031(0, 0.02, 0),
                            0.9f + AmadeusFx.R.method_43057() * 0.6f, 20 + AmadeusFx.R.method_43048(12), 0.4f, gs);
                }
                AmadeusFx.shock(b.method_1031(0, 1.6, 0), ow.method_1027() < 1.0E-4 ? AmadeusFx.UP : ow, 0.2f, 2.2f, 0.08f, 1f, 7, AmadeusFx.GREEN, 0.7f, VfxTypes.STREAKS);
            }
            // Combo hits: directional bursts; the finisher is the big one.
            case 0x41 -> {
                int i = fx.data();
                class_243 fd = dir.method_1027() < 1.0E-4 ? new class_243(0, 0, 1) : dir.method_1029();
                // Data is the combo step. Any value of 6 or more is the finisher, which swaps the
                // hit for a larger flash, cone, shock and sparks.
                if (i >= 6) { // finisher
                    AmadeusFx.flash(pos, 3f, WARM, 5);
                    cone(pos, fd, 4f, 1.8f, 8, AmadeusFx.AIR, 0.55f);
                    AmadeusFx.shock(pos, fd, 0.3f, 4f, 0.2f, 1f, 10, AmadeusFx.AIR, 0.7f, VfxTypes.NOISE);
                    AmadeusFx.sparks(pos, 30, 0.35f, WARM, 7);
                } else {
                    // Even steps use the warm colour and odd steps a more orange one. Step 4 gets
                    // a stronger hit of 1.3 power versus 1.6; that is, step 4 uses 1.6.
                    float[] col = i % 2 == 0 ? WARM : new float[]{1f, 0.7f, 0.4f};
                    hit(pos, fd, i == 4 ? 1.6f : 1.3f, col);
                    cone(pos.method_1020(fd.method_1021(0.3)), fd, 3.5f, 0.9f, 7, AmadeusFx.AIR, 0.45f);
                    class_1297 user = AmadeusFx.entity(fx.entity());
                    if (user != null) trail(user, 8, AmadeusFx.AIR);
                }
            }
            // Crater: radius in dir.x, variant in dir.y, block in data.
            case 0x42 -> crater(pos, (float) dir.field_1352, (int) dir.field_1351,
                    class_2248.method_9531(fx.data()));
            // Small flash and dust at the user.
            case 0x43 -> {
                class_1297 user = AmadeusFx.entity(fx.entity());
                // The flash and dust are centred on the user, so nothing is drawn if the entity is
                // not known on this client.
                if (user == null) return;
                AmadeusFx.flash(AmadeusFx.center(user, 1), 0.9f, WARM, 3);
                class_2680 gs = AmadeusFx.ground(user.method_19538().method_1031(0, -0.3, 0));
                for (int i = 0; i < 10; i++) {
                    AmadeusFx.dust(user.method_19538().method_1019(AmadeusFx.flat(0.4)), AmadeusFx.flat(0.08).method_1031(0, 0.04, 0),
                            0.6f, 18, 0.35f, gs);
                }
            }
            // Directional air burst with a trail behind the user.
            case 0x44 -> {
                class_243 fd = dir.method_1027() < 1.0E-4 ? new class_243(0, 0, 1) : dir.method_1029();
                AmadeusFx.shock(pos, fd, 0.3f, 4f, 0.15f, 1f, 9, AmadeusFx.AIR, 0.7f, VfxTypes.NOISE);
                cone(pos.method_1020(fd.method_1021(0.5)), fd, 5f, 1.2f, 8, AmadeusFx.AIR, 0.45f);
                class_1297 user = AmadeusFx.entity(fx.entity());
                if (user != null) trail(user, 22, AmadeusFx.AIR);
            }
            // Dotted arc from the start to the landing point with a reticle.
            case 0x45 -> {
                class_1297 user = AmadeusFx.entity(fx.entity());
                // Here the direction slot holds the landing point, and data holds the fall time in
                // ticks.
                class_243 from = pos, to = dir;
                int fall = fx.data();
                // The apex height grows with distance. A 10-block jump gives 1.5 + 1.4 = 2.9
                // blocks, and 41 points are produced.
                List<class_243> path = arc(from, to, 1.5 + from.method_1022(to) * 0.14, 40);
                Vfx.timed(fall + 4, (c, p, a) -> {
                    // Fades in over 2 ticks. The fade-out starts 2 ticks before `fall` and ends at
                    // the end of the `fall + 4` life.
                    float app = smoothstep(a, 0, 2) * (1 - smoothstep(a, fall - 2, fall + 4));
                    // Stepping by 2 draws only every other segment, which gives a dashed path.
                    for (int i = 0; i < path.size() - 1; i += 2)
                        line(c, path.get(i), path.get(i + 1), 0.02f, MATH, 0.75f * app);
                    reticle(c, to, 1.6f, a * 0.15f, MATH, app);
                });
                if (user != null) trail(user, fall + 2, AmadeusFx.AIR);
            }
            // Dive: the dotted trajectory drawn progressively toward the target + cracks at the start.
            case 0x46 -> {
                class_1297 user = AmadeusFx.entity(fx.entity());
                class_243 fall = pos, target = dir;
                // The direction slot carries two values here: its x is the arc height, and its y
                // is an extra tick count added to the effect life.
                double fallH = target.field_1352;
                // The dive state is handed to `AmadeusClient` before any drawing. The arc below
                // starts from the user's current position, or from the fall point if the user is
                // unknown.
                AmadeusClient.dive(fx.entity(), fall, fallH, target.field_1351);
                class_243 start = user == null ? fall : user.method_19538();
                // Forty-eight segments give 49 points, the `red.size()` used for progressive
                // drawing.
                List<class_243> red = arc(start, fall, fallH, 48);
                int fhold = fx.data();
                class_2680 gs = AmadeusFx.ground(start.method_1031(0, -0.3, 0));
                Vfx.timed(fhold + (int) target.field_1351 + 4, (c, p, a) -> {
                    float app = smoothstep(a, 0, 3) * (1 - smoothstep(a, fhold + (int) target.field_1351, fhold + (int) target.field_1351 + 4));
                    // The path finishes drawing at 70% of the hold. With a hold of 20, progress is
                    // 0.5 at age 7 and 1 at age 14, when `drawn` reaches 49.
                    float prog = class_3532.method_15363(a / (fhold * 0.7f), 0f, 1f);
                    int drawn = (int) (red.size() * prog);
                    for (int i = 0; i < drawn - 1; i++) {
                        if (i % 2 == 0)
                            line(c, red.get(i), red.get(i + 1), 0.025f, MATH, 0.8f * app);
                    }
                    // A sprite marks the leading end of the drawn portion. The guard prevents
                    // indexing an empty prefix at age 0.
                    if (drawn > 0)
                        c.sprite(red.get(Math.max(0, drawn - 1)), 0.09f, 0, 13, 1, 1, 1, app);
                    // The reticle tightens from radius 3.2 to 2.0 as the path completes.
                    reticle(c, fall, 3.2f - 1.2f * prog, a * 0.12f, MATH, app);
                    // A faint vertical drop line runs from the arc's midpoint down to just above
                    // the landing height, brightening with progress.
                    class_243 m = red.get(red.size() / 2);
                    line(c, m, new class_243(m.field_1352, fall.field_1351 + 0.1, m.field_1350), 0.006f, MATH, 0.4f * app * prog);
                    // The glow under the user grows over the hold and stops once the age passes
                    // it.
                    if (a < fhold && user != null)
                        AmadeusFx.glow(c, user.method_19538().method_1031(0, 0.1, 0), 1.6f * smoothstep(a, 0, fhold), AmadeusFx.GREEN, 0.25f);
                });
                // Sixteen smoke puffs start on a 2.5-block ring around the start and move inward,
                // at a speed of −0.18 along their radial direction.
                if (user != null) for (int i = 0; i < 16; i++) {
                    class_243 d = AmadeusFx.flat(1);
                    new Vfx.P(start.method_1019(d.method_1021(2.5)).method_1031(0, 0.1, 0), 12 + AmadeusFx.R.method_43048(6))
                            .vel(d.method_1021(-0.18)).size(0.6f, 1.2f).color(0.55f, 0.5f, 0.45f).alpha(0.4f, 0f)
                            .cell(2).drag(0.9f).smoke().add();
                }
                cracks(start, 1.6f, 6, 40, 0.05f);
                for (int i = 0; i < 6; i++)
                    AmadeusFx.dust(start.method_1019(AmadeusFx.flat(0.6)), AmadeusFx.flat(0.05).method_1031(0, 0.02, 0),
                            0.7f, 20, 0.35f, gs);
            }
            // Upward launch: cone, shockwaves and sparks, dust under the user.
            case 0x47 -> {
                class_1297 user = AmadeusFx.entity(fx.entity());
                AmadeusFx.flash(pos, 2.2f, WARM, 5);
                // The cone starts 0.6 below the position and points straight up.
                cone(pos.method_1031(0, -0.6, 0), AmadeusFx.UP, 6f, 1.6f, 10, AmadeusFx.AIR, 0.55f);
                AmadeusFx.shock(pos, AmadeusFx.UP, 0.3f, 3.4f, 0.2f, 1f, 9, AmadeusFx.AIR, 0.75f, VfxTypes.NOISE);
                AmadeusFx.shock(pos, AmadeusFx.UP, 0.2f, 2.4f, 0.04f, 1f, 8, WARM, 0.9f, VfxTypes.STREAKS);
                AmadeusFx.sparks(pos, 26, 0.3f, WARM, 6);
                if (user != null) {
                    class_2680 gs = AmadeusFx.ground(user.method_19538().method_1031(0, -0.3, 0));
                    for (int i = 0; i < 18; i++)
                        AmadeusFx.dust(user.method_19538().method_1019(AmadeusFx.flat(0.6)),
                                AmadeusFx.flat(0.12).method_1031(0, 0.2 + AmadeusFx.R.method_43057() * 0.2, 0),
                                1f + AmadeusFx.R.method_43057(), 26, 0.45f, gs);
                    trail(user, 14, AmadeusFx.AIR);
                }
            }
            // Overdrive burst, or a little steam when it cools off.
            case 0x48 -> {
                class_1297 user = AmadeusFx.entity(fx.entity());
                // A negative data value means the cooled-off case. It only puffs steam around the
                // user and returns before the loud burst.
                if (fx.data() < 0) { // cooled off: a little steam, nothing loud
                    if (user != null) for (int i = 0; i < 14; i++)
                        AmadeusFx.steam(user.method_19538().method_1019(AmadeusFx.rv(0.6)).method_1031(0, 1.2 + AmadeusFx.R.method_43057() * 1.6, 0),
                                AmadeusFx.rv(0.02).method_1031(0, 0.05, 0), 1.1f, 30 + AmadeusFx.R.method_43048(14), 0.3f, new float[]{0.7f, 0.8f, 0.78f});
                    return;
                }
                // Without the user entity, the burst centre is taken as 1.6 above the packet
                // position.
                class_243 chest = user == null ? pos.method_1031(0, 1.6, 0) : AmadeusFx.center(user, 1);
                AmadeusFx.flash(chest, 3.5f, OD, 6);
                AmadeusFx.burst(chest, 0.5f, 3.8f, 9, OD, 0.8f, AmadeusFx.HEX);
                AmadeusFx.shock(pos.method_1031(0, 0.1, 0), AmadeusFx.UP, 0.5f, 6f, 0.3f, 0.2f, 14, OD, 0.8f, AmadeusFx.PLASMA);
            }
            // Earthquake: stacked shockwaves, cracks, violent dust and debris.
            case 0x49 -> {
                class_1297 user = AmadeusFx.entity(fx.entity());
                class_243 chest = user == null ? pos.method_1031(0, 1.6, 0) : AmadeusFx.center(user, 1);
                class_2680 gs = AmadeusFx.ground(pos.method_1031(0, -0.3, 0));
                AmadeusFx.flash(chest, 3f, SAVAGE, 6);
                // Three stacked shocks grow in radius (5, 7, 9) and in life (12, 15, 18 ticks).
                // Only the first uses the bright colour.
                for (int i = 0; i < 3; i++)
                    AmadeusFx.shock(chest, AmadeusFx.UP, 0.5f, 5 + i * 2, 0.14f, 0.6f, 12 + i * 3,
                            i == 0 ? SAVAGE : DEEP, 0.8f, VfxTypes.NOISE);
                AmadeusFx.shock(pos.method_1031(0, 0.1, 0), AmadeusFx.UP, 0.6f, 9f, 0.45f, 0.2f, 18, DEEP, 0.8f, AmadeusFx.PLASMA);
                cracks(pos, 4.5f, 12, 120, 0.09f);
                for (int i = 0; i < 36; i++) {
                    class_243 d = AmadeusFx.flat(1);
                    AmadeusFx.dust(pos.method_1019(d.method_1021(1.0)).method_1031(0, 0.2, 0),
                            d.method_1021(0.3 + AmadeusFx.R.method_43057() * 0.3).method_1031(0, 0.03, 0),
                            1.4f + AmadeusFx.R.method_43057(), 36 + AmadeusFx.R.method_43048(20), 0.55f, gs);
                }
                // Here the ground sample is checked for null and not for air, with dirt as the
                // fallback for debris.
                AmadeusFx.debris(pos, gs == null ? class_2246.field_10566.method_9564() : gs, 20, 0.7f);
            }
            // Smaller ground slam with the hit block's debris and cracks.
            case 0x4A -> {
                class_2680 gs = class_2248.method_9531(fx.data());
                AmadeusFx.shock(pos.method_1031(0, 0.1, 0), AmadeusFx.UP, 0.4f, 4.2f, 0.25f, 0.3f, 10, DEEP, 0.7f, AmadeusFx.PLASMA);
                AmadeusFx.shock(pos.method_1031(0, 0.3, 0), AmadeusFx.UP, 0.3f, 3.2f, 0.2f, 0.5f, 9, AmadeusFx.AIR, 0.55f, VfxTypes.NOISE);
                AmadeusFx.flash(pos.method_1031(0, 1.0, 0), 1.6f, SAVAGE, 4);
                for (int i = 0; i < 18; i++) {
                    class_243 d = AmadeusFx.flat(1);
                    AmadeusFx.dust(pos.method_1019(d.method_1021(0.7)).method_1031(0, 0.15, 0),
                            d.method_1021(0.22 + AmadeusFx.R.method_43057() * 0.15).method_1031(0, 0.02, 0),
                            0.9f + AmadeusFx.R.method_43057() * 0.6f, 24 + AmadeusFx.R.method_43048(10), 0.45f, gs);
                }
                // An air state from the data id is replaced by dirt for the debris only.
                AmadeusFx.debris(pos, gs.method_26215() ? class_2246.field_10566.method_9564() : gs, 10, 0.5f);
                cracks(pos, 1.8f, 6, 50, 0.05f);
            }
            // Toxic charge-up in front of the user, gathering particles into the core.
            case 0x4B -> {
                class_1297 user = AmadeusFx.entity(fx.entity());
                int hold = fx.data();
                // Data is the charge time in ticks, and it sets both the effect life and the
                // growth curve.
                Vfx.timed(hold, (c, p, a) -> {
                    // A missing user skips each frame rather than ending the effect early. The
                    // timed effect still runs out its full hold.
                    if (user == null) return;
                    // The core is recomputed every frame at 45% of the user's height and 0.5 along
                    // their facing, so it follows the user.
                    class_243 core = user.method_30950(c.partial).method_1031(0, user.method_17682() * 0.45, 0)
                            .method_1019(GeniusFx.forward(user, c.partial).method_1021(0.5));
                    float s = smoothstep(a, 0, hold);
                    AmadeusFx.glow(c, core, 0.6f + 1.4f * s, TOXIC, 0.6f * s + 0.2f);
                    c.sprite(core, 0.15f + 0.25f * s, a * 0.1f, 13, 0.8f, 1f, 0.7f, s);
                    AmadeusFx.torus(c, AmadeusFx.tex(c, AmadeusFx.PLASMA), user.method_30950(c.partial).method_1031(0, 0.06, 0),
                            AmadeusFx.UP, 1.2f + 1.5f * s, 0.2f, 0.15f, 36, 6, TOXIC, 0.6f * s, 0.2f, 6f, a * 0.03f);
                    if (AmadeusFx.R.method_43057() < 0.7f) {
                        class_243 spot = core.method_1019(AmadeusFx.rv(1.6));
                        // The homing target captures this frame's core position. Each particle
                        // drifts toward where the core was when it spawned.
                        new Vfx.P(spot, 10).vel(class_243.field_1353).size(0.05f, 0.02f)
                                .color(TOXIC[0], TOXIC[1], TOXIC[2]).alpha(1f, 0.4f).cell(13).drag(0.8f)
                                .home(() -> core, 0.2f, 0.1f).add();
                    }
                    if (AmadeusFx.R.method_43057() < 0.4f)
                        AmadeusFx.steam(core.method_1019(AmadeusFx.rv(0.3)), AmadeusFx.rv(0.02).method_1031(0, 0.02, 0),
                                0.6f, 18, 0.3f, new float[]{0.3f, 0.6f, 0.25f});
                });
            }
            // Toxic explosion: plasma shells, lightning, steam, sparks and a lingering cloud.
            case 0x4C -> {
                // The integer data value is used directly as the blast radius in blocks.
                float radius = fx.data();
                AmadeusFx.flash(pos.method_1031(0, 1.5, 0), 6f, TOXIC, 7);
                Vfx.timed(24, (c, p, a) -> {
                    // An ease-out cubic curve. At p = 0.5 the shells have already reached 87.5% of
                    // their added radius.
                    float s = 1f - (1f - p) * (1f - p) * (1f - p);
                    AmadeusFx.shell(c, AmadeusFx.tex(c, AmadeusFx.PLASMA), pos.method_1031(0, 0.2, 0), 0.5f + radius * s,
                            3.1415927f, 16, 32, TOXIC, 0.05f * (1f - p), 0.8f * (1f - p), 6, 4, a * 0.02f, -a * 0.03f, null);
                    AmadeusFx.shell(c, AmadeusFx.tex(c, VfxTypes.NOISE), pos.method_1031(0, 0.2, 0), 0.4f + radius * 0.9f * s,
                            3.1415927f, 14, 28, DEEP, 0.03f * (1f - p), 0.5f * (1f - p), 4, 3, -a * 0.03f, a * 0.02f, null);
                    // Lightning crackling within the steam sphere.
                    class_5819 r = class_5819.method_43049((long) (a * 3));
                    // The generator is reseeded from the age, so the bolts re-form in new shapes
                    // as the age moves on. They extend up to 80% of the current shell radius.
                    for (int i = 0; i < 6; i++) {
                        class_243 s0 = pos.method_1031(0, 1.0 + r.method_43057() * 1.5, 0);
                        class_243 s1 = s0.method_1019(new class_243(r.method_43059(), r.method_43059() * 0.4, r.method_43059())
                                .method_1029().method_1021(radius * s * 0.8));
                        AmadeusFx.bolt(c, s0, s1, r.method_43055(), 0.03f, TOXIC, 1f - p);
                    }
                });
                // The ground shock reaches 1.5 times the blast radius and lasts 22 ticks.
                AmadeusFx.shock(pos.method_1031(0, 0.1, 0), AmadeusFx.UP, 1, radius * 1.5f, 0.6f, 0.2f, 22, TOXIC, 0.8f, AmadeusFx.PLASMA);
                for (int i = 0; i < 80; i++) { // hot toxic steam shell
                    class_243 d = AmadeusFx.flat(1);
                    AmadeusFx.steam(pos.method_1019(d.method_1021(0.8)).method_1031(0, 0.3 + AmadeusFx.R.method_43057() * 0.6, 0),
                            d.method_1021(0.3 + AmadeusFx.R.method_43057() * 0.3).method_1031(0, 0.01, 0),
                            1.6f + AmadeusFx.R.method_43057() * 1.4f, 40 + AmadeusFx.R.method_43048(30), 0.45f,
                            new float[]{0.25f + AmadeusFx.R.method_43057() * 0.1f, 0.55f + AmadeusFx.R.method_43057() * 0.15f, 0.2f});
                }
                for (int i = 0; i < 40; i++) { // toxic sparks
                    class_243 d = AmadeusFx.rv(1).method_1029();
                    new Vfx.P(pos.method_1031(0, 1.4, 0), 14 + AmadeusFx.R.method_43048(16))
                            .vel(d.method_1021(0.35 + AmadeusFx.R.method_43057() * 0.3)).size(0.05f, 0.015f)
                            .color(TOXIC[0], TOXIC[1], TOXIC[2]).alpha(1f, 0f).cell(3).drag(0.9f).streak(2.4f).add();
                }
                // Lingering toxic cloud (steam curtain) and a ground ring.
                Vfx.timed(70, (c, p, a) -> {
                    // About half of the frames add a steam puff, placed anywhere within the
                    // radius. Its opacity decays with the 70-tick life.
                    if (AmadeusFx.R.method_43057() < 0.5f)
                        AmadeusFx.steam(pos.method_1019(AmadeusFx.flat(1).method_1021(AmadeusFx.R.method_43057() * radius)).method_1031(0, 0.2, 0),
                                new class_243(0, 0.01, 0), 1.6f, 40, 0.18f * (1 - p), new float[]{0.3f, 0.62f, 0.25f});
                    c.ring(pos.method_1031(0, 0.04, 0), AmadeusFx.UP, radius * 0.7f, 0, 0, TOXIC[0], TOXIC[1], TOXIC[2],
                            0.25f * (1 - p));
                });
            }
            // Received guard reaction: a short impulse at the impact point.
            case 0x4D -> {
                // The reaction is passed to the client state first. The data value then picks the
                // visual, where 2 or more counts as heavy.
                AmadeusClient.reaction(fx.entity(), true, fx.data());
                class_243 n = dir.method_1027() < 1.0E-4 ? new class_243(0, 0, 1) : dir.method_1029();
                boolean heavy = fx.data() >= 2;
                hit(pos, n, heavy ? 1.3f : 0.8f, heavy ? WARM : MATH);
                // Only light reactions get the 12-tick dotted line extending 9 blocks along the
                // impact normal.
                if (!heavy) Vfx.timed(12, (c, p, a) -> {
                    dotted(c, pos, pos.method_1019(n.method_1021(9)), 0.45f, 0.04f, a * 0.6f, MATH, 0.9f * (1 - p));
                    line(c, pos, pos.method_1019(n.method_1021(9)), 0.006f, MATH, 0.5f * (1 - p));
                });
            }
            // Large green blast: burst, shockwaves, ground rupture and crackling lightning.
            case 0x4E -> {
                class_2680 gs = class_2248.method_9531(fx.data());
                class_243 chest = pos.method_1031(0, 1.6, 0);
                AmadeusFx.flash(chest, 5f, AmadeusFx.GREEN, 7);
                AmadeusFx.burst(chest, 0.6f, 6f, 12, AmadeusFx.GREEN, 0.9f, AmadeusFx.PLASMA);
                AmadeusFx.shock(pos.method_1031(0, 0.1, 0), AmadeusFx.UP, 0.6f, 13f, 0.5f, 0.2f, 18, AmadeusFx.GREEN, 0.85f, AmadeusFx.PLASMA);
                AmadeusFx.shock(chest, AmadeusFx.UP, 0.5f, 8f, 0.2f, 1f, 12, AmadeusFx.AIR, 0.6f, VfxTypes.NOISE);
                cracks(pos, 4f, 12, 140, 0.08f);
                AmadeusFx.debris(pos, gs.method_26215() ? class_2246.field_10566.method_9564() : gs, 34, 1f);
                for (int i = 0; i < 44; i++) {
                    class_243 d = AmadeusFx.flat(1);
                    AmadeusFx.dust(pos.method_1019(d.method_1021(1.0)).method_1031(0, 0.2, 0),
                            d.method_1021(0.35 + AmadeusFx.R.method_43057() * 0.3).method_1031(0, 0.03, 0),
                            1.5f + AmadeusFx.R.method_43057() * 1.2f, 40 + AmadeusFx.R.method_43048(20), 0.55f, gs);
                }
                // Crackling lightning around the blast center.
                long bseed = AmadeusFx.R.method_43055();
                // Adding the age to a seed drawn once gives a new bolt pattern each tick that
                // differs between blasts. Within one tick, every frame draws the same shape.
                Vfx.timed(10, (c, p, a) -> {
                    class_5819 r = class_5819.method_43049(bseed + (long) a);
                    for (int i = 0; i < 6; i++) {
                        class_243 s0 = chest.method_1031(r.method_43059() * 0.5, r.method_43059() * 0.6, r.method_43059() * 0.5);
                        class_243 s1 = s0.method_1019(new class_243(r.method_43059(), r.method_43059() * 0.5, r.method_43059()).method_1021(2.5));
                        AmadeusFx.bolt(c, s0, s1, r.method_43055(), 0.03f, AmadeusFx.GREEN, 1 - p);
                    }
                });
            }
            // Unknown kind codes are ignored.
            default -> {
            }
        }
    }

    /** Speed lines behind a moving body, with occasional dust. */
    static void trail(class_1297 e, int life, float[] col) {
        Vfx.timed(life, (c, p, a) -> {
            // Once the entity has died the trail stops drawing, but the timed effect keeps running
            // until its life ends.
            if (!e.method_5805()) return;
            class_243 pos = AmadeusFx.center(e, c.partial);
            class_243 v = e.method_18798();
            // Bodies moving slower than about 0.22 per tick (squared speed under 0.05) draw no
            // lines on that frame.
            if (v.method_1027() < 0.05) return;
            // The line length is three times the speed, capped at 3.5. A speed of 0.5 gives 1.5
            // blocks behind the body.
            class_243 back = v.method_1029().method_1021(-Math.min(3.5, v.method_1033() * 3));
            float h = e.method_17682() * 0.35f, w = e.method_17681() * 0.4f;
            // This is a horizontal vector perpendicular to the motion, used to offset the three
            // lines sideways.
            class_243 right = new class_243(-back.field_1350, 0, back.field_1352).method_1029();
            for (int i = -1; i <= 1; i++) {
                // The three lines sit at −1, 0 and +1 steps of 40% of the body width sideways, and
                // are also staggered in height by half of 35% of the body height.
                class_243 along = pos.method_1019(right.method_1021(i * w)).method_1031(0, i * h * 0.5, 0);
                line(c, along, along.method_1019(back), 0.025f, col, 0.45f * (1 - p));
            }
            if (AmadeusFx.R.method_43057() < 0.3f)
                AmadeusFx.dust(pos.method_1019(AmadeusFx.rv(0.3)), v.method_1021(-0.05), 0.5f, 12, 0.25f, null);
        });
    }

    /** A shared crater: burst, shockwaves, cracks, debris and dust. */
    static void crater(class_243 cpos, float radius, int pack, class_2680 block) {
        // An air state is replaced by dirt, so debris and dust always have a visible block.
        class_2680 gs = block.method_26215() ? class_2246.field_10566.method_9564() : block;
        AmadeusFx.flash(cpos.method_1031(0, 0.6, 0), 1.6f + radius * 0.4f, WARM, 4);
        AmadeusFx.shock(cpos.method_1031(0, 0.4, 0), AmadeusFx.UP, 0.5f, radius * 5f, 0.45f, 0.6f, 16, AmadeusFx.AIR, 0.5f, VfxTypes.NOISE);
        AmadeusFx.shock(cpos.method_1031(0, 0.12, 0), AmadeusFx.UP, 0.4f, radius * 3.5f, 0.12f, 0.4f, 14,
                pack == 3 ? MATH : AmadeusFx.GREEN, 0.4f, AmadeusFx.PLASMA);
        // Crack count and length scale with radius. A radius of 2 gives 14 cracks about 4.4 blocks
        // long, and 42 debris pieces.
        cracks(cpos, radius * 2.2f, 10 + (int) (radius * 2), 140, 0.10f);
        // Debris of the given block.
        AmadeusFx.debris(cpos, gs, (int) (18 + radius * 12), 0.8f + radius * 0.15f);
        // Settling dust, then a few rising puffs.
        for (int i = 0; i < 30f + radius * 10f; i++) {
            // The loop bound is compared as a float. A radius of 2 runs 50 dust iterations, and a
            // radius of 2.5 runs 55.
            class_243 d = AmadeusFx.flat(1);
            AmadeusFx.dust(cpos.method_1019(d.method_1021(0.8 + AmadeusFx.R.method_43057() * radius * 0.5)).method_1031(0, 0.3, 0),
                    d.method_1021(0.28 + AmadeusFx.R.method_43057() * 0.3).method_1031(0, 0.03 + AmadeusFx.R.method_43057() * 0.04, 0),
                    1.5f + AmadeusFx.R.method_43057() * 1.5f, 40 + AmadeusFx.R.method_43048(30), 0.58f, gs);
        }
        for (int i = 0; i < 8; i++)
            AmadeusFx.dust(cpos.method_1019(AmadeusFx.flat(0.7)).method_1031(0, 0.5, 0),
                    new class_243(AmadeusFx.R.method_43059() * 0.03, 0.14 + AmadeusFx.R.method_43057() * 0.1, AmadeusFx.R.method_43059() * 0.03),
                    1.4f + AmadeusFx.R.method_43057(), 40 + AmadeusFx.R.method_43048(20), 0.5f, gs);
        AmadeusFx.sparks(cpos.method_1031(0, 0.3, 0), 18, 0.3f, WARM, 6);
        // Variant 2 adds dust thrown mostly upward. Variant 3 switches the plasma shock colour and
        // adds the expanding rings below.
        if (pack == 2) { // dust thrown upward
            for (int i = 0; i < 18; i++) {
                class_243 d = AmadeusFx.flat(1);
                AmadeusFx.dust(cpos.method_1019(d.method_1021(0.4)).method_1031(0, 0.4, 0),
                        d.method_1021(0.08).method_1031(0, 0.25 + AmadeusFx.R.method_43057() * 0.2, 0),
                        1f + AmadeusFx.R.method_43057(), 30, 0.5f, gs);
            }
        }
        if (pack == 3) { // expanding math reticle
            Vfx.timed(40, (c, p, age) -> {
                for (int i = 0; i < 3; i++)
                    AmadeusFx.torus(c, AmadeusFx.tex(c, VfxTypes.STREAKS), cpos.method_1031(0, 0.08, 0), AmadeusFx.UP,
                            radius * (1 + i) * (0.3f + p * 0.9f), 0.02f, 0.2f, 48, 4, MATH,
                            0.5f * (1 - p), 0.2f, 6, age * 0.1f);
            });
        }
    }

    // ---- persistent per-player states (overdrive, unleash, guard, swing) -----

    static void paint(Vfx.Ctx c) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return;
        // Time combines the tick clock and the partial tick, so rotations and oscillations stay
        // smooth between ticks.
        float t = AmadeusFx.now() + c.partial;
        for (Map.Entry<Integer, AmadeusClient.State> en : AmadeusClient.STATES.entrySet()) {
            // Entries are skipped unless the id resolves to a player in the current world and the
            // state's `hulk` field is set.
            if (!(mc.field_1687.method_8469(en.getKey()) instanceof class_1657 p) || !en.getValue().hulk) continue;
            AmadeusClient.State s = en.getValue();
            // Each flag bit is checked on its own, so several persistent effects can be drawn for
            // the same player in one frame.
            if ((s.flags & 0x40) != 0) overdrive(c, p, t);
            if ((s.flags & 0x80) != 0) unleashed(c, p, t);
            if ((s.flags & 0x100) != 0) guard(c, p, t);
            float age = AmadeusClient.age(s, c.partial);
            // The wind-up is only drawn for action 0x22 while its age lies strictly between 8 and
            // 52.
            if (s.action == 0x22 && age > 8 && age < 52) swing(c, p, s, age);
        }
    }

    static void overdrive(Vfx.Ctx c, class_1657 p, float t) {
        // The seed changes twice per unit of time and is offset by the entity id. Sparks flicker
        // in steps instead of every frame, and players do not flicker in sync.
        class_5819 r = class_5819.method_43049((long) (t * 2) + p.method_5628());
        for (boolean left : new boolean[]{true, false}) { // overcharged cores at the fists
            class_243 fist = AmadeusClient.fist(p, left, c.partial);
            // If no fist position is available, that hand is skipped.
            if (fist == null) continue;
            // The glow alpha oscillates between 0.25 and 0.45 with the time value.
            AmadeusFx.glow(c, fist, 0.5f, OD, 0.35f + 0.1f * class_3532.method_15374(t));
            if (r.method_43057() < 0.55f)
                AmadeusFx.lightning(c, fist.method_1019(AmadeusFx.rv(0.15)),
                        fist.method_1019(new class_243(r.method_43059(), r.method_43059(), r.method_43059()).method_1021(0.4)),
                        r.method_43055(), 0.6f);
        }
        if (AmadeusFx.R.method_43057() < 0.08f)
            AmadeusFx.steam(p.method_30950(c.partial).method_1019(AmadeusFx.rv(0.4)).method_1031(0, p.method_17682() * 0.78, 0),
                    new class_243(0, 0.05, 0), 0.8f, 20, 0.2f, new float[]{0.7f, 0.85f, 0.82f});
    }

    static void unleashed(Vfx.Ctx c, class_1657 p, float t) {
        // Dark noise shell around the body + rising smoke.
        class_243 center = AmadeusFx.center(p, c.partial);
        // The shell radius is 62% of the larger of the body's width and height, so it encloses the
        // whole body. Its texture scrolls in opposite directions on its two axes.
        AmadeusFx.shell(c, AmadeusFx.tex(c, VfxTypes.NOISE), center,
                Math.max(p.method_17681(), p.method_17682()) * 0.62f, 3.1415927f, 12, 22, DEEP,
                0.0f, 0.22f, 2f, 2f, t * 0.03f, -t * 0.05f, null);
        if (AmadeusFx.R.method_43057() < 0.25f)
            new Vfx.P(p.method_30950(c.partial).method_1019(AmadeusFx.rv(0.5))
                    .method_1031(0, 0.4 + AmadeusFx.R.method_43057() * p.method_17682(), 0), 30)
                    .vel(new class_243(0, 0.05, 0)).size(0.5f, 1.2f).color(0.05f, 0.12f, 0.05f).alpha(0.35f, 0f)
                    .cell(2).drag(0.95f).smoke().add();
    }

    static void guard(Vfx.Ctx c, class_1657 p, float t) {
        for (boolean left : new boolean[]{true, false}) {
            class_243 fist = AmadeusClient.fist(p, left, c.partial);
            if (fist == null) continue;
            // Both rings face the player's forward direction. The front ring sits 0.2 ahead of the
            // fist, and its radius pulses by ±0.04.
            class_243 fwd = GeniusFx.forward(p, c.partial);
            // Thin rings held in front of each fist.
            AmadeusFx.torus(c, AmadeusFx.tex(c, VfxTypes.STREAKS),
                    fist.method_1019(fwd.method_1021(0.2)), fwd, 0.35f + 0.04f * class_3532.method_15374(t * 0.7f),
                    0.01f, 1f, 24, 4, MATH, 0.7f, 0.3f, 2f, t * 0.15f);
            AmadeusFx.torus(c, AmadeusFx.tex(c, VfxTypes.STREAKS), fist,
                    fwd.method_1031(0, 0.6, 0), 0.5f, 0.006f, 1f, 24, 4, MATH, 0.4f, 0.3f, 2f, -t * 0.10f);
        }
    }

    /** Wind-up: spinning air rings around the player and dust swept along the circle. */
    static void swing(Vfx.Ctx c, class_1657 p, AmadeusClient.State s, float age) {
        class_1297 target = class_310.method_1551().field_1687.method_8469(s.target);
        class_243 center = p.method_30950(c.partial);
        // Charge ramps up over ages 8–50, but the factor of 1.8 saturates it early. At age 29 it
        // is 0.9, and it reaches 1 at about age 31.
        float charge = Math.min(1f, class_3532.method_15363((age - 8) / 42f, 0, 1) * 1.8f);
        // The ring radius widens by 40% of the target's width, or by 0.3 when the target id does
        // not resolve. A width of 0.6 gives 2.64.
        float r = 2.4f + (target == null ? 0.3f : target.method_17681() * 0.4f);
        // Two rotating air rings, one at chest height and one at the feet.
        AmadeusFx.torus(c, AmadeusFx.tex(c, VfxTypes.NOISE), center.method_1031(0, 1.3, 0), AmadeusFx.UP, r,
                0.35f * charge, 0.3f, 48, 6, AmadeusFx.AIR, 0.35f * charge, 0.5f, 6, -age * 0.2f);
        AmadeusFx.torus(c, AmadeusFx.tex(c, VfxTypes.STREAKS), center.method_1031(0, 0.1, 0), AmadeusFx.UP, r * 0.8f,
                0.04f, 0.2f, 40, 4, AmadeusFx.AIR, 0.4f * charge, 0.3f, 5, -age * 0.3f);
        if (AmadeusFx.R.method_43057() < 0.7f * charge) {
            double ang = AmadeusFx.R.method_43058() * Math.PI * 2;
            class_243 d = new class_243(Math.cos(ang), 0, Math.sin(ang));
            // This is the tangent to the circle at the dust spawn point, so the dust sweeps along
            // the ring as well as slightly outward.
            class_243 rt = new class_243(-d.field_1350, 0, d.field_1352).method_1021(-1);
            AmadeusFx.dust(center.method_1019(d.method_1021(r * (0.6 + AmadeusFx.R.method_43057() * 0.5))).method_1031(0, 0.15, 0),
                    rt.method_1021(0.25 * charge).method_1019(d.method_1021(0.08)).method_1031(0, 0.03, 0),
                    0.9f + AmadeusFx.R.method_43057() * 0.6f,
                    18 + AmadeusFx.R.method_43048(10), 0.4f, AmadeusFx.ground(center.method_1031(0, -0.3, 0)));
        }
    }
}

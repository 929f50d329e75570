/*
 * Turns Wendigo effect messages and per-tick mob state into client-side particles, built with the
 * Gore sprite builder and AbomFxClient helpers. play reads a WendigoNet.Fx record, rebuilds a
 * position and a horizontal direction from its fields, and switches on kind to one recipe. land
 * and ambient instead read the entity and the block under it. The small helpers each wrap one
 * particle style so recipes share tuning, and ground is the common impact recipe reused by play
 * and land. play, land and ambient all return early when mc.field_1687 is null, before touching
 * the world.
 */
package com.talvevik.wendigo.client;

import com.talvevik.abom.client.AbomFxClient;
import com.talvevik.abom.client.Gore;
import com.talvevik.wendigo.Wendigo;
import com.talvevik.wendigo.WendigoNet;

import net.minecraft.class_1309;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3532;

/** All client side visuals for the Wendigo: block-tinted dust plus frost, snow and breath. */
public final class WendigoFx {
    /**
     * Private constructor; only the static members are meant to be used.
     */
    private WendigoFx() {}

    /**
     * Serves as the surface normal for cracks, rings and splats, and as the fallback direction in
     * play.
     */
    static final class_243 UP = new class_243(0, 1, 0);

    /**
     * RGB triples passed straight to color(...); these arrays are shared, so writing into one
     * would change every later effect that uses it.
     */
    static final float[] SNOW = {0.94f, 0.97f, 1f};
    static final float[] FROST = {0.70f, 0.86f, 1f};
    static final float[] BREATH = {0.86f, 0.90f, 0.95f};
    static final float[] PALE = {0.82f, 0.92f, 1f};
    static final float[] WHITE = {1f, 1f, 1f};
    static final float[] SCENT = {0.62f, 0.05f, 0.06f};
    static final float[] ASH = {0.46f, 0.44f, 0.42f};
    static final float[] STEAM = {0.90f, 0.92f, 0.95f};
    static final float[] WOOD = {0.42f, 0.30f, 0.18f};

    // helpers
    static float rand() {
        // Forwards Gore.R.method_43057(), so the jitter here comes from the same source as Gore's
        // own effects.
        return Gore.R.method_43057();
    }

    /**
     * The y component stays 0, so this offset scatters only horizontally, with s scaling both x
     * and z.
     */
    static class_243 flatRnd(double s) {
        return new class_243(Gore.R.method_43059() * s, 0, Gore.R.method_43059() * s);
    }

    /**
     * Width is 0.6*size and length is size*(1.5+rand()), so each puff gets its own shape; alpha
     * runs from a down to 0.
     */
    static void puff(class_243 p, class_243 v, float size, float[] tint, int life, float a) {
        Gore.sprite(p, life).vel(v).size(size * 0.6f, size * (1.5f + rand())).color(tint).alpha(a, 0)
                .cell(4).drag(0.9f).gravity(0.002f).spin((rand() - 0.5f) * 0.08f).fadeIn(0.1f).spawn();
    }

    /**
     * Differs from puff in its fixed BREATH tint, narrower 0.4 width factor, drag 0.88, longer
     * fadeIn, and a gravity value of opposite sign.
     */
    static void breathPuff(class_243 p, class_243 v, float size, int life, float a) {
        Gore.sprite(p, life).vel(v).size(size * 0.4f, size * (1.6f + rand())).color(BREATH).alpha(a, 0)
                .cell(4).drag(0.88f).gravity(-0.0015f).spin((rand() - 0.5f) * 0.05f).fadeIn(0.15f).spawn();
    }

    /**
     * Tiny sprites with a fixed SNOW tint: width is 0.035 plus rand()*0.03, and they use cell 15
     * rather than the puff cell 4.
     */
    static void flake(class_243 p, class_243 v, int life) {
        Gore.sprite(p, life).vel(v).size(0.035f + rand() * 0.03f, 0.025f).color(SNOW).alpha(0.95f, 0)
                .cell(15).drag(0.95f).gravity(0.0035f).spin((rand() - 0.5f) * 0.2f).spawn();
    }

    /** Streamer burst: streaks shooting outward. */
    static void streaks(class_243 p, int count, float speed, float[] tint, float stretch) {
        // Each streak takes its direction from Gore.rnd(1) passed through method_1029, scaled by
        // speed*(0.5+rand()), and lives 7 plus Gore.R.method_43048(8) ticks.
        for (int i = 0; i < count; i++) {
            Gore.sprite(p, 7 + Gore.R.method_43048(8))
                    .vel(Gore.rnd(1).method_1029().method_1021(speed * (0.5 + rand())))
                    .size(0.07f, 0.01f).color(tint).alpha(1f, 0).cell(8).streak(stretch)
                    .drag(0.86f).gravity(-0.02f).add().spawn();
        }
    }

    /** Snow tufts: wisps tumbling outward and settling. */
    static void tufts(class_243 p, int count, float speed) {
        // Like streaks, but start points are jittered by Gore.rnd(0.4) and each velocity gets an
        // extra 0.08 upward, with longer lives from 26 upward.
        for (int i = 0; i < count; i++) {
            Gore.sprite(p.method_1019(Gore.rnd(0.4)), 26 + Gore.R.method_43048(20))
                    .vel(Gore.rnd(1).method_1029().method_1021(speed * (0.4 + rand())).method_1031(0, 0.08, 0))
                    .size(0.09f, 0.05f).color(SNOW).alpha(0.9f, 0).cell(5).streak(0.6f)
                    .drag(0.9f).gravity(0.006f).spin((rand() - 0.5f) * 0.3f).spawn();
        }
    }

    /**
     * Flakes start within a flatRnd(radius) scatter around c, raised by 2 + rand()*4, with small
     * sideways drift and a y velocity of -0.02 - rand()*0.03.
     */
    static void snowfall(class_243 c, float radius, int count) {
        for (int i = 0; i < count; i++)
            flake(c.method_1019(flatRnd(radius)).method_1031(0, 2f + rand() * 4f, 0),
                    new class_243((rand() - 0.5) * 0.04, -0.02 - rand() * 0.03, (rand() - 0.5) * 0.04),
                    50 + Gore.R.method_43048(40));
    }

    /** Tints particles by material: snow reads snow, everything else keeps its own color. */
    static float[] dust(class_2680 st, class_243 p) {
        // Only these three states return SNOW; every other state defers to AbomFxClient.dust with
        // the position.
        if (st.method_27852(class_2246.field_10477) || st.method_27852(class_2246.field_10491)
                || st.method_27852(class_2246.field_27879)) return SNOW;
        return AbomFxClient.dust(st, p);
    }

    /**
     * Matches the same three states as dust plus two more, so those two keep AbomFxClient's tint
     * but still add flakes in ground, cases 9 and 17, and ambient.
     */
    static boolean snowy(class_2680 st) {
        return st.method_27852(class_2246.field_10477) || st.method_27852(class_2246.field_10491)
                || st.method_27852(class_2246.field_27879) || st.method_27852(class_2246.field_10295)
                || st.method_27852(class_2246.field_10225);
    }

    /** One ground impact, scaled: cracks, dust ring, chunks, a ring, and snow flakes on snowy floors. */
    static void ground(class_243 p, float k, class_2680 st, boolean hard) {
        // k scales every part of the impact; for k = 1 the dust ring gets 20 particles at 1.05,
        // chunks get 13, and the ring reaches radius 1.6.
        float[] dc = dust(st, p);
        // The crack's last argument is 1200 for hard impacts and 500 otherwise.
        AbomFxClient.crack(p.method_1031(0, 0.02, 0), UP, 0.7f * k, hard ? 1200 : 500);
        AbomFxClient.dustRing(p, k, (int) (14 + 6 * k), dc, 0.9f + 0.15f * k);
        AbomFxClient.chunks(p, st, (int) (8 + 5 * k), 0.18f + 0.04f * k, 0.30f + 0.03f * k, 0.25f);
        Gore.ring(p.method_1031(0, 0.1, 0), UP, 0.4f, 1.6f * k, 12, dc, 0.55f, false);
        // The bound 10 + 6*k is a float comparison: k = 1 gives 16 flakes and k = 2.1 gives 23.
        if (snowy(st))
            for (int j = 0; j < 10 + 6 * k; j++) {
                flake(p.method_1019(flatRnd(k * 0.5)).method_1031(0, 0.2, 0),
                        flatRnd(0.12).method_1031(0, 0.15 + rand() * 0.2, 0),
                        30 + Gore.R.method_43048(30));
            }
        // Hard impacts shake at a fixed 1.2 whatever k is; otherwise, for example, k = 1 gives
        // 0.45 + 0.12 = 0.57.
        AbomFxClient.shake(p, hard ? 1.2f : 0.45f + k * 0.12f);
    }

    /**
     * The loop bound 6*power is compared as a float, so power 0.8 gives 5 puffs, 0.6 gives 4 and 3
     * gives 18; d sets direction and speed, while power only changes count and size.
     */
    static void breath(class_243 p, class_243 d, float power) {
        for (int i = 0; i < 6 * power; i++) {
            breathPuff(p.method_1019(Gore.rnd(0.05)),
                    d.method_1021(0.05 + rand() * 0.06).method_1019(Gore.rnd(0.012)).method_1031(0, 0.01, 0),
                    0.35f + rand() * 0.25f * power, 22 + Gore.R.method_43048(14), 0.32f);
        }
    }

    static void play(WendigoNet.Fx fx) {
        var mc = class_310.method_1551();
        if (mc.field_1687 == null) return;
        // The message carries position in x,y,z, an intensity in a, a horizontal direction in b
        // and c, and a per-kind extra value in data.
        class_243 p0 = new class_243(fx.x(), fx.y(), fx.z());
        float a = fx.a();
        class_243 dir0 = new class_243(fx.b(), 0, fx.c());
        // When dir0 measures under 0.0001 by method_1027, UP is used instead, so a zero direction
        // never goes through method_1029.
        class_243 side = dir0.method_1027() < 0.0001 ? UP : dir0.method_1029();
        // c is the client reference that cases 3 and 8 use to read blocks.
        final var c = mc;

        switch (fx.kind()) {
            case 1 -> {
                // data picks the scale: 2 gives 1.3*a, 1 gives 1.0*a, and any other value gives
                // 0.6*a.
                Gore.burst(p0, side.method_1021(0.6).method_1031(0, 0.25, 0),
                        a * (fx.data() == 2 ? 1.3f : fx.data() == 1 ? 1.0f : 0.6f));
                // The spurt count is 8*a truncated, so a = 1.5 gives 12 and a below 0.125 gives 0.
                if (fx.data() >= 1)
                    Gore.spurt(p0, side.method_1031(0, 0.5, 0), (int) (8 * a), 0.26f, 0.1f, Gore.BRIGHT);
                // The flat sheet along side is drawn only when Gore.dry(p0) is false.
                if (!Gore.dry(p0))
                    Gore.sprite(p0, 6).size(0.2f, 0.9f * a).color(Gore.BRIGHT).alpha(0.5f, 0).cell(11)
                            .flat(side).spawn();
            }
            case 2 -> {
                Gore.spurt(p0, side.method_1021(-0.3).method_1031(0, 0.6, 0), 12, 0.18f, 0.1f, Gore.BLOOD);
                Gore.mist(p0, 3, 0.15f, 0.35f, Gore.BLOOD, 0.35f);
                Gore.drip(p0, 0.12f, 4);
            }
            case 3 -> {
                Gore.burst(p0, side.method_1021(0.5).method_1031(0, 0.4, 0), 1.6f * a);
                Gore.spurt(p0, side.method_1031(0, 0.3, 0), 26, 0.32f, 0.14f, Gore.BRIGHT);
                for (int i = 0; i < 6; i++)
                    Gore.flesh(p0.method_1019(Gore.rnd(0.2)),
                            side.method_1021(0.2).method_1019(Gore.rnd(0.14)).method_1031(0, 0.22 + rand() * 0.2, 0),
                            0.08f + rand() * 0.1f);
                for (int i = 0; i < 2; i++)
                    Gore.bone(p0.method_1019(Gore.rnd(0.15)),
                            side.method_1021(0.15).method_1019(Gore.rnd(0.1)).method_1031(0, 0.25, 0), 0.07f);
                // Blood splat on the first solid floor within four blocks below.
                class_2338 bp = class_2338.method_49638(p0);
                // Starting at p0's block, each step checks the block below bp; if it is not air,
                // the splat lands at bp's y + 0.01, its top face. Otherwise bp moves down, and
                // after four misses no splat is drawn.
                for (int dn = 0; dn < 4; dn++) {
                    if (!c.field_1687.method_8320(bp.method_10074()).method_26215()) {
                        Gore.splat(new class_243(p0.field_1352, bp.method_10264() + 0.01, p0.field_1350), UP,
                                1.3f * a, Gore.BLOOD, 1400);
                        break;
                    }
                    bp = bp.method_10074();
                }
            }
            case 4 -> {
                // Negative data clamps to state id 0; k is 2.1*a and the impact is hard only above
                // a = 1.2, so a = 1 gives k 2.1 and a shake of 0.702.
                class_2680 st = AbomFxClient.state(Math.max(0, fx.data()));
                ground(p0, 2.1f * a, st, a > 1.2f);
            }
            case 5 -> {
                // Thirty breath puffs pushed along side at 0.14 plus up to rand()*0.12, with a
                // slight upward lift.
                for (int i = 0; i < 30; i++)
                    breathPuff(p0.method_1019(Gore.rnd(0.08)),
                            side.method_1021(0.14 + rand() * 0.12).method_1019(Gore.rnd(0.03))
                                    .method_1031(0, 0.05 + rand() * 0.04, 0),
                            0.6f + rand() * 0.5f, 34 + Gore.R.method_43048(20), 0.4f);
                // Four rings stepped outward along side at 0.4, 1.0, 1.6 and 2.2; radius grows
                // from 4.5 to 12.3 while alpha drops from 0.42 to 0.21.
                for (int i = 0; i < 4; i++)
                    Gore.ring(p0.method_1019(side.method_1021(0.4 + i * 0.6)), side, 0.2f + i * 0.3f, 4.5f + i * 2.6f,
                            14 + i * 5, FROST, 0.42f - i * 0.07f, true);
                // A wide pale ring 2.4 below the point, facing UP.
                Gore.ring(p0.method_1031(0, -2.4, 0), UP, 1.0f, 16f, 26, PALE, 0.35f, true);
                snowfall(p0, 9f, 90);
                AbomFxClient.shake(p0, 1.1f);
            }
            case 6 -> {
                Gore.spurt(p0, UP.method_1019(side.method_1021(-0.3)), 14, 0.2f, 0.12f, Gore.BLOOD);
                Gore.mist(p0, 2, 0.2f, 0.3f, Gore.BLOOD, 0.3f);
                for (int i = 0; i < 3; i++)
                    Gore.flesh(p0.method_1019(Gore.rnd(0.15)),
                            Gore.rnd(0.08).method_1031(0, 0.2 + rand() * 0.15, 0), 0.06f + rand() * 0.07f);
                // The splat sits 0.28 below p0, scattered horizontally by flatRnd(0.3).
                Gore.splat(p0.method_1019(flatRnd(0.3)).method_1031(0, -0.28, 0), UP, 0.7f + rand() * 0.4f,
                        Gore.BLOOD, 1600);
            }
            case 7 -> {
                class_2680 st = AbomFxClient.state(Math.max(0, fx.data()));
                float[] dc = dust(st, p0);
                // Unlike ground, this recipe uses fixed sizes; a affects only how high the later
                // snowfall starts.
                AbomFxClient.crack(p0.method_1031(0, 0.02, 0), UP, 1.8f, 1400);
                AbomFxClient.chunks(p0.method_1031(0, 0.3, 0), st, 22, 0.26f, 0.42f, 0.3f);
                AbomFxClient.dustRing(p0, 2.4f, 24, dc, 1.3f);
                for (int i = 0; i < 18; i++)
                    puff(p0.method_1019(flatRnd(0.8)).method_1031(0, 0.3, 0),
                            flatRnd(0.06).method_1031(0, 0.1 + rand() * 0.12, 0),
                            1f + rand(), dc, 50 + Gore.R.method_43048(30), 0.6f);
                // Snowfall is raised by a*0.6, so a = 2 lifts it by 1.2.
                snowfall(p0.method_1031(0, a * 0.6, 0), 2.5f, 50);
                AbomFxClient.shake(p0, 0.9f);
            }
            case 8 -> {
                class_2680 st = AbomFxClient.state(Math.max(0, fx.data()));
                // Block under the point, falling back to the sent state when it is air.
                class_2680 below = c.field_1687.method_8320(class_2338.method_49637(p0.field_1352,
                        p0.field_1351 - 1.2, p0.field_1350));
                // The sample is taken 1.2 below p0; when it is air, the sent state st colours the
                // dust instead.
                float[] dc = dust(below.method_26215() ? st : below, p0);
                // The main 26 chunks always use the sent state, and the 12 extra chunks use the
                // floor block.
                AbomFxClient.chunks(p0, st, 26, 0.34f, 0.4f, 0.34f);
                AbomFxClient.chunks(p0, below.method_26215() ? st : below, 12, 0.25f, 0.3f, 0.26f);
                AbomFxClient.dustRing(p0.method_1031(0, -0.5, 0), 3.4f, 30, dc, 1.5f);
                for (int i = 0; i < 22; i++)
                    puff(p0.method_1019(Gore.rnd(0.9)), Gore.rnd(0.08).method_1031(0, 0.08, 0),
                            1.2f + rand(), dc, 60 + Gore.R.method_43048(30), 0.55f);
                // Green puffs; a new tint array is built for each call, so the shared constants
                // are not touched.
                for (int i = 0; i < 26; i++)
                    puff(p0.method_1019(Gore.rnd(1.4)), Gore.rnd(0.1).method_1031(0, 0.05, 0), 0.5f,
                            new float[]{0.18f, 0.32f, 0.16f}, 30, 0.5f);
                Gore.ring(p0.method_1031(0, -0.4, 0), UP, 0.5f, 6f, 14, dc, 0.5f, false);
                AbomFxClient.flash(p0, 1.4f);
                AbomFxClient.shake(p0, 1.3f);
            }
            // Non-negative data is a block state id; negative data carries it as -id - 2.
            case 9 -> {
                // Non-negative data spreads debris along side; the negative branch spreads flat
                // debris against side.
                if (fx.data() >= 0) {
                    class_2680 st = AbomFxClient.state(fx.data());
                    AbomFxClient.chunks(p0, st, 6, 0.28f, 0.26f, 0.26f);
                    for (int i = 0; i < 3; i++)
                        puff(p0.method_1019(Gore.rnd(0.3)), side.method_1021(0.14).method_1019(Gore.rnd(0.05)), 0.7f,
                                dust(st, p0), 26, 0.5f);
                } else {
                    // Decodes the id, so data -7 gives -(-7) - 2 = 5.
                    class_2680 st = AbomFxClient.state(-fx.data() - 2);
                    float[] dc = dust(st, p0);
                    for (int i = 0; i < 3; i++)
                        puff(p0.method_1019(flatRnd(0.6)).method_1031(0, 0.2, 0), side.method_1021(-0.14).method_1019(flatRnd(0.05)).method_1031(0, 0.05 + rand() * 0.05, 0), 0.8f, dc, 30, 0.5f);
                    if (snowy(st))
                        for (int i = 0; i < 6; i++)
                            flake(p0.method_1019(flatRnd(0.5)), side.method_1021(-0.18).method_1019(flatRnd(0.06)).method_1031(0, 0.22 + rand() * 0.2, 0), 28);
                }
            }
            case 10 -> {
                class_2680 st = AbomFxClient.state(Math.max(0, fx.data()));
                // Here k equals a directly and the impact turns hard only above a = 2.5.
                ground(p0, a, st, a > 2.5f);
                Gore.ring(p0.method_1031(0, 0.2, 0), UP, 0.6f, 2.2f * a, 16, PALE, 0.45f, true);
                for (int i = 0; i < 18; i++)
                    puff(p0.method_1019(flatRnd(a * 0.3)).method_1031(0, 0.3, 0),
                            flatRnd(0.1).method_1031(0, 0.12 + rand() * 0.18, 0),
                            1.1f + rand(), dust(st, p0), 50 + Gore.R.method_43048(30), 0.6f);
                // The flash grows with a: a = 2 gives 1.4.
                AbomFxClient.flash(p0.method_1031(0, 0.5, 0), 1.0f + a * 0.2f);
            }
            case 11 -> {
                AbomFxClient.flash(p0, 3f);
                Gore.glow(p0, 4.5f, PALE, 12, 0.55f);
                // Stacked rings, alternating frost and white.
                for (int i = 0; i < 4; i++)
                    Gore.ring(p0.method_1031(0, -1.3 + i * 0.6, 0), UP, 0.5f, 7 + i * 3, 18 + i * 6,
                            i % 2 == 0 ? FROST : WHITE, 0.5f, true);
                // Snow swirling around the center.
                for (int i = 0; i < 120; i++) {
                    // Each flake gets a random angle and radius around the center.
                    double ang = rand() * Math.PI * 2;
                    double rad = 0.6 + rand() * 2.4;
                    class_243 off = new class_243(Math.cos(ang) * rad, rand() * 3.5 - 1.2, Math.sin(ang) * rad);
                    // (-sin, cos) is perpendicular to the offset's (cos, sin) direction, so flakes
                    // circle the center, with a small outward push of 0.06 and an upward lift.
                    class_243 v = new class_243(-Math.sin(ang), 0, Math.cos(ang)).method_1021(0.16 + rand() * 0.12)
                            .method_1019(off.method_1029().method_1021(0.06)).method_1031(0, 0.04 + rand() * 0.05, 0);
                    flake(p0.method_1019(off), v, 50 + Gore.R.method_43048(40));
                }
                // Breath gusts under the snow.
                for (int i = 0; i < 20; i++)
                    breathPuff(p0.method_1019(Gore.rnd(1.2)), Gore.rnd(0.05).method_1031(0, 0.04, 0), 1.6f + rand(), 60, 0.3f);
                AbomFxClient.shake(p0, 1.8f);
            }
            case 12 -> {
                AbomFxClient.flash(p0, 1.6f);
                // The frost ring sits 0.9 below the burst, while the tufts start 0.6 above it.
                Gore.ring(p0.method_1031(0, -0.9, 0), UP, 0.4f, 5f, 18, FROST, 0.5f, true);
                tufts(p0.method_1031(0, 0.6, 0), 40, 0.35f);
                for (int i = 0; i < 24; i++)
                    breathPuff(p0.method_1019(Gore.rnd(0.7)), Gore.rnd(0.06).method_1031(0, 0.05, 0), 1.2f, 50, 0.35f);
                snowfall(p0, 5f, 70);
            }
            case 13 -> {
                Gore.ring(p0.method_1031(0, -1.4, 0), UP, 0.4f, 6f, 20, FROST, 0.5f, true);
                // Power 3 gives 18 puffs rising straight up from 1.2 above the point.
                breath(p0.method_1031(0, 1.2, 0), UP, 3f);
                snowfall(p0, 6f, 60);
                AbomFxClient.shake(p0, 0.8f);
            }
            // Intensity a is the breath power, so a = 1 gives 6 puffs.
            case 14 -> breath(p0, side, a);
            case 15 -> {
                // A small upward blood spurt with drips and a light shake.
                Gore.spurt(p0, UP, 8, 0.16f, 0.12f, Gore.BLOOD);
                Gore.drip(p0, 0.25f, 6);
                AbomFxClient.shake(p0, 0.25f);
            }
            // Scent drifting inward from a circle.
            case 16 -> {
                // Eighteen points spaced 20 degrees apart on a circle of radius 1.4; at i = 0 the
                // offset x is 1.4 and the velocity x is -0.063, pointing back toward the center.
                for (int i = 0; i < 18; i++) {
                    double ang = i / 18.0 * Math.PI * 2;
                    class_243 drift = new class_243(Math.cos(ang) * 1.4, -0.2 + rand() * 0.4, Math.sin(ang) * 1.4);
                    Gore.sprite(p0.method_1019(drift), 30)
                            .vel(drift.method_1021(-0.045).method_1031(0, 0.01, 0)).size(0.25f, 0.6f).color(SCENT)
                            .alpha(0.4f, 0).cell(4).drag(0.93f).fadeIn(0.2f).spawn();
                }
            }
            case 17 -> {
                class_2680 st = AbomFxClient.state(Math.max(0, fx.data()));
                float[] dc = dust(st, p0);
                // Dust ring and puffs trail against side; snowy states add 14 flakes.
                AbomFxClient.dustRing(p0, 1.6f, 12, dc, 1.0f);
                for (int i = 0; i < 8; i++)
                    puff(p0.method_1019(flatRnd(0.5)).method_1031(0, 0.2, 0),
                            side.method_1021(-0.12).method_1019(flatRnd(0.05)).method_1031(0, 0.06, 0), 0.7f, dc, 26, 0.55f);
                if (snowy(st))
                    for (int i = 0; i < 14; i++)
                        flake(p0.method_1019(flatRnd(0.6)), side.method_1021(-0.1).method_1019(flatRnd(0.08)).method_1031(0, 0.2 + rand() * 0.2, 0), 30);
            }
            case 18 -> {
                // Blood burst scaled by a, with mist and a power-2 breath of 12 puffs from 1
                // above.
                Gore.burst(p0, UP, 1.6f * a);
                Gore.mist(p0, 5, 0.4f, 0.6f, Gore.BLOOD, 0.4f);
                breath(p0.method_1031(0, 1.0, 0), UP, 2f);
            }
            case 19 -> {
                // Snow tufts plus 14 low breath puffs, with no direction used.
                tufts(p0, 26, 0.25f);
                for (int i = 0; i < 14; i++)
                    breathPuff(p0.method_1019(Gore.rnd(0.6)), Gore.rnd(0.04).method_1031(0, 0.04, 0), 1.0f, 40, 0.35f);
            }
            case 20 -> {
                // Sixteen slow breath puffs spread within Gore.rnd(1.1).
                for (int i = 0; i < 16; i++)
                    breathPuff(p0.method_1019(Gore.rnd(1.1)), Gore.rnd(0.03).method_1031(0, 0.05, 0), 1.3f, 50, 0.35f);
            }
            case 21 -> {
                // Power 0.6 gives 4 puffs along side.
                breath(p0, side, 0.6f);
            }
            case 22 -> {
                tufts(p0, 12, 0.22f);
                for (int i = 0; i < 4; i++)
                    breathPuff(p0.method_1019(Gore.rnd(0.3)), side.method_1021(0.06).method_1019(Gore.rnd(0.03)), 0.9f, 26, 0.3f);
                // A flat ring along side in Gore.STEAM.
                Gore.ring(p0, side, 0.2f, 1.8f, 8, Gore.STEAM, 0.45f, false);
                class_2680 st = AbomFxClient.state(Math.max(0, fx.data()));
                // The impact runs only for positive data that resolves to a non-air state; it sits
                // at floor(y - 0.4), so y = 64.3 gives 63.
                if (fx.data() > 0 && !st.method_26215())
                    ground(new class_243(p0.field_1352, Math.floor(p0.field_1351 - 0.4), p0.field_1350), 1.1f, st, false);
            }
            // Unknown kinds draw nothing.
            default -> {
            }
        }
    }

    // Landing impact on the block under the entity, scaled by the fall value and the entity's size.
    static void land(class_1309 entity, int fall) {
        var mc = class_310.method_1551();
        if (mc.field_1687 == null) return;
        class_243 p = entity.method_19538();
        // The floor is sampled 0.2 below the entity; air means there is no impact at all.
        class_2680 st = mc.field_1687.method_8320(class_2338.method_49637(p.field_1352, p.field_1351 - 0.2, p.field_1350));
        if (st.method_26215()) return;
        // Scale is 1.2 + 0.04*fall capped at 3.2, then times the entity's size: fall 20 gives 2.0,
        // and the cap is reached from fall 50; the impact is hard above fall 40.
        ground(p, Math.min(3.2f, 1.2f + fall * 0.04f) * Wendigo.size(entity), st, fall > 40);
    }

    static void ambient(class_1309 mob, float ws, float body, boolean air, long age) {
        var mc = class_310.method_1551();
        // Also skipped when mc.method_1493() is true.
        if (mc.field_1687 == null || mc.method_1493()) return;
        float size = Wendigo.size(mob);
        // Frost breath from the mouth every 46 ticks, staggered by entity id; none while in water.
        if ((age + mob.method_5628() * 7) % 46L == 0 && !mob.method_5799()) {
            // field_6241 is taken in degrees and turned into a horizontal facing vector (-sin, 0,
            // cos).
            float r = mob.field_6241 * (float) (Math.PI / 180);
            class_243 face = new class_243(-class_3532.method_15374(r), 0, class_3532.method_15362(r));
            // The mouth point is 1.25*size ahead and 2.62*size up, so it scales with the mob;
            // breath leaves it tilted slightly down by the -0.15 y component.
            class_243 mouth = mob.method_19538().method_1019(face.method_1021(1.25 * size)).method_1031(0, 2.62 * size, 0);
            breath(mouth, face.method_1031(0, -0.15, 0), 0.8f);
        }
        // Dust kicked up by the feet every third tick while moving.
        if (air && body > 0.5f && ws > 0.5f && age % 3 == 0) {
            class_2680 st = mc.field_1687.method_8320(class_2338.method_49637(mob.method_23317(), mob.method_23318() - 0.2, mob.method_23321()));
            // Returning here only skips the rest of the foot dust, since this block is the last
            // step of the method.
            if (st.method_26215()) return;
            class_243 fwd = new class_243(-class_3532.method_15374(mob.field_6283 * (float) (Math.PI / 180)), 0, class_3532.method_15362(mob.field_6283 * (float) (Math.PI / 180)));
            // The foot lands at an offset along the body facing of (rand() - 0.3)*1.6*size, plus a
            // flat scatter of 0.4.
            class_243 foot = mob.method_19538().method_1019(fwd.method_1021((rand() - 0.3) * 1.6 * size)).method_1019(flatRnd(0.4));
            float[] dc = dust(st, foot);
            puff(foot.method_1031(0, 0.15, 0), fwd.method_1021(-0.08).method_1019(flatRnd(0.03)).method_1031(0, 0.04, 0), 0.6f, dc, 24, 0.4f);
            if (snowy(st))
                for (int i = 0; i < 3; i++)
                    flake(foot, fwd.method_1021(-0.12).method_1019(flatRnd(0.06)).method_1031(0, 0.16 + rand() * 0.16, 0), 24);
        }
    }
}

/*
 * Turns compact effect records into client-side particle, flash, ring, crack and shake effects,
 * and keeps up looping effects around living entities each client tick. play reads an AbombNet.Fx
 * record: x, y, z become the position, a scales the effect, b and c give a flat direction (or act
 * as flags for some kinds), and data picks a block state for dust colors and chunks. Each kind is
 * built from the small emitters near the top (puff, smoke, ember, streaks, scuff, ground) plus
 * calls into Gore and AbomFxClient. Effects that link a point to an entity go through chest,
 * smother, soak, drain and toward. tick reads per-entity AbombClient state flags and spawns
 * ambient particles on fixed tick periods.
 */
package com.talvevik.abomb.client;

import com.talvevik.abom.client.AbomFxClient;
import com.talvevik.abom.client.Gore;
import com.talvevik.abomb.AbombNet;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;

/**
 * Registered on the client-only event bus, so tick receives ClientTickEvent without being called
 * by hand.
 */
@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class AbombFx {
    /**
     * Holds only static members, so the private constructor blocks instances.
     */
    private AbombFx() {}

    /**
     * Shared upward normal used for ground cracks, flat rings and decals, and as the fallback when
     * a direction is too short to normalize.
     */
    static final class_243 UP = new class_243(0, 1, 0);
    /**
     * Color arrays hold red, green, blue in the 0 to 1 range and are passed by reference to every
     * effect that uses them.
     */
    static final float[] GAMMA = {0.36F, 0.72F, 1.0F};
    static final float[] PALE = {0.82F, 0.92F, 1.0F};
    static final float[] FIRE = {1.0F, 0.52F, 0.16F};
    static final float[] EMBER = {1.0F, 0.66F, 0.30F};
    static final float[] SPARK = {1.0F, 0.86F, 0.56F};
    static final float[] SMOKE = {0.30F, 0.29F, 0.28F};
    static final float[] ASH = {0.46F, 0.44F, 0.42F};
    static final float[] WHITE = {1.0F, 1.0F, 1.0F};

    /**
     * Every random choice in this class draws from Gore.R, so the effects share one random source.
     */
    static float rand() {
        return Gore.R.method_43057();
    }

    /**
     * Scatter offset on the horizontal plane only: x and z are scaled by s and y stays 0, so
     * ground-level puffs stay at the height they were given.
     */
    static class_243 flatRnd(double s) {
        return new class_243(Gore.R.method_43059() * s, 0, Gore.R.method_43059() * s);
    }

    // ---------------- primitive emitters ----------------

    static void puff(class_243 pos, class_243 vel, float size, float[] col, int life, float alpha) {
        // Width is 0.6 of size and height is size times 1.5 plus a random amount, so a puff of
        // size 1 is 0.6 wide and at least 1.5 tall. Puffs use a small positive gravity, while
        // smoke below uses a negative one, so the two are set up with opposite vertical pull.
        Gore.sprite(pos, life).vel(vel)
                .size(size * 0.6F, size * (1.5F + rand()))
                .color(col)
                .alpha(alpha, 0)
                .cell(4)
                .drag(0.90F)
                .gravity(0.002F)
                .spin((rand() - 0.5F) * 0.08F)
                .fadeIn(0.1F)
                .spawn();
    }

    static void smoke(class_243 pos, class_243 vel, float size, int life, float alpha) {
        // One grey level is drawn per sprite, and green and blue are scaled slightly down from it.
        // A tint of 0.30 gives 0.30, 0.291, 0.282, a faintly warm grey.
        float tint = 0.22F + rand() * 0.14F;
        Gore.sprite(pos, life).vel(vel)
                .size(size, size * (1.8F + rand()))
                .color(tint, tint * 0.97F, tint * 0.94F)
                .alpha(alpha, 0)
                .cell(12)
                .drag(0.94F)
                .gravity(-0.004F)
                .spin((rand() - 0.5F) * 0.03F)
                .fadeIn(0.15F)
                .spawn();
    }

    static void ember(class_243 pos, class_243 vel, float[] col, int life) {
        // Fixed tiny size with a streak factor, drawn through add() like the other spark-style
        // sprites here.
        Gore.sprite(pos, life).vel(vel)
                .size(0.06F, 0.02F)
                .color(col)
                .alpha(1, 0)
                .cell(8)
                .streak(1.6F)
                .drag(0.93F)
                .gravity(0.012F)
                .add()
                .spawn();
    }

    static void streaks(class_243 pos, int count, float speed, float[] col, float length) {
        for (int i = 0; i < count; i++) {
            // Each streak gets a random direction that is normalized and then scaled by speed
            // times 0.5 plus a random amount, so speeds spread between half and about one and a
            // half times the given speed.
            Gore.sprite(pos, 7 + Gore.R.method_43048(8))
                    .vel(Gore.rnd(1).method_1029().method_1021(speed * (0.5 + rand())))
                    .size(0.07F, 0.01F)
                    .color(col)
                    .alpha(1, 0)
                    .cell(8)
                    .streak(length)
                    .drag(0.86F)
                    .gravity(-0.02F)
                    .add()
                    .spawn();
        }
    }

    static void scuff(class_243 pos, float size, class_243 dir) {
        // A flat mark is placed 0.02 above pos, facing UP, with a long life of 260, and handed to
        // Gore.addStain. The dir argument does not affect the result.
        Gore.addStain(Gore.sprite(pos.method_1031(0, 0.02, 0), 260)
                .size(size, size * 1.05F)
                .color(0.16F, 0.14F, 0.12F)
                .alpha(0.45F, 0)
                .cell(2)
                .decal(UP));
    }

    /**
     * All amounts grow with power. At power 4 the dust ring gets 14 + 24 = 38 particles and the
     * chunks 8 + 20 = 28. The tremor flag lengthens the crack from 500 to 1200 and fixes the shake
     * at 1.4; without it the shake is 0.5 + 0.12 * power.
     */
    static void ground(class_243 pos, float power, class_2680 state, boolean tremor) {
        float[] col = AbomFxClient.dust(state, pos);
        AbomFxClient.crack(pos.method_1031(0, 0.02, 0), UP, power * 0.75F, tremor ? 1200 : 500);
        AbomFxClient.dustRing(pos, power, (int) (14 + power * 6), col, 0.9F + power * 0.15F);
        AbomFxClient.chunks(pos, state, (int) (8 + power * 5), 0.18F + power * 0.04F, 0.30F + power * 0.03F, 0.25F);
        Gore.ring(pos.method_1031(0, 0.1, 0), UP, 0.4F, power * 1.6F, 12, col, 0.55F, false);
        AbomFxClient.shake(pos, tremor ? 1.4F : 0.5F + power * 0.12F);
    }

    // ---------------- dispatch ----------------

    static void play(AbombNet.Fx fx) {
        // With no client world loaded there is nothing to spawn into, so the record is dropped.
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return;
        class_243 pos = new class_243(fx.x(), fx.y(), fx.z());
        float a = fx.a();
        // The direction is horizontal because y is forced to 0. Kinds 2 and 7 read b as a flag
        // instead.
        class_243 dir = new class_243(fx.b(), 0, fx.c());
        // Negative data is clamped to 0 before the state lookup. Kind 8 still reads the raw value
        // to tell whether a real block was sent.
        class_2680 state = AbomFxClient.state(Math.max(0, fx.data()));
        // Kinds with no case, and any kind past 22, fall into the empty default and do nothing.
        switch (fx.kind()) {
            // Counts truncate: at a = 1 there are (int)11 = 11 streaks, and at a = 0.5 there are
            // (int)8.5 = 8.
            case 0 -> {
                AbomFxClient.flash(pos, 0.5F + 0.35F * a);
                // A direction with squared length under 1.0E-4 cannot be normalized reliably, so
                // UP is used instead.
                Gore.ring(pos, dir.method_1027() < 1.0E-4 ? UP : dir.method_1029(), 0.2F, 1.2F * a, 7,
                        PALE, 0.5F, false);
                streaks(pos, (int) (6 + 5 * a), 0.35F + 0.1F * a, SPARK, 2.2F);
                for (int i = 0; i < 4; i++) {
                    puff(pos, dir.method_1021(0.08).method_1019(Gore.rnd(0.05)), 0.4F * a, ASH, 18, 0.45F);
                }
                AbomFxClient.shake(pos, 0.14F * a);
            }
            case 1 -> {
                // Impact against a surface: n is the surface normal, and the crack sits 0.55
                // behind pos along -n.
                class_243 n = dir.method_1027() < 1.0E-4 ? UP : dir.method_1029();
                float[] col = AbomFxClient.dust(state, pos);
                AbomFxClient.crack(pos.method_1019(n.method_1021(-0.55)), n, a * 0.75F, 800);
                AbomFxClient.chunks(pos, state, (int) (8 + a * 5), 0.20F, 0.28F, 0.26F);
                // The loop bound is a float, so a = 1.5 gives i < 16, which is 16 puffs.
                for (int i = 0; i < 10 + a * 4; i++) {
                    puff(pos.method_1019(Gore.rnd(0.3)),
                            n.method_1021(0.12 + rand() * 0.10).method_1019(Gore.rnd(0.06)).method_1031(0, 0.03, 0),
                            0.7F + 0.2F * a, col, 30 + Gore.R.method_43048(20), 0.65F);
                }
                Gore.ring(pos, n, 0.3F, a * 1.4F, 9, col, 0.5F, false);
                AbomFxClient.flash(pos, 0.6F + 0.25F * a);
                streaks(pos, 8, 0.4F, SPARK, 2.0F);
                AbomFxClient.shake(pos, 0.35F + 0.25F * a);
            }
            // A b value of 2 or more marks this ground hit as a tremor.
            case 2 -> ground(pos, a, state, fx.b() >= 2.0F);
            case 3 -> {
                float[] col = AbomFxClient.dust(state, pos);
                // Scaling by a negative factor makes these puffs drift opposite to dir.
                class_243 n = dir.method_1021(-0.12);
                for (int i = 0; i < 3; i++) {
                    puff(pos.method_1019(flatRnd(0.4)).method_1031(0, 0.15, 0),
                            n.method_1019(flatRnd(0.04)).method_1031(0, 0.02 + rand() * 0.03, 0),
                            0.45F * a, col, 22 + Gore.R.method_43048(14), 0.5F);
                }
                // Debris appears only on draws below 0.35, so most calls spawn no chunk.
                if (rand() < 0.35F) AbomFxClient.chunks(pos, state, 1, 0.12F, 0.20F, 0.14F);
                scuff(pos, 0.65F * a, dir);
            }
            case 4 -> {
                // Fixed large flash. Only the ring radii and the dust ring scale with a, and the
                // dust ring sits one block below pos.
                AbomFxClient.flash(pos, 2.2F);
                Gore.glow(pos, 3.0F, PALE, 10, 0.7F);
                Gore.ring(pos, UP, 0.5F, a * 2.4F, 10, WHITE, 0.7F, true);
                Gore.ring(pos.method_1031(0, 0.3, 0), UP, 0.3F, a * 1.7F, 14, GAMMA, 0.6F, true);
                streaks(pos, 46, 1.1F, PALE, 3.6F);
                AbomFxClient.dustRing(pos.method_1031(0, -1, 0), a * 1.4F, 26, ASH, 1.4F);
                AbomFxClient.shake(pos, 1.1F);
            }
            case 5 -> {
                Gore.glow(pos, a * 1.6F, FIRE, 4, 0.45F);
                Gore.glow(pos, a * 0.9F, WHITE, 3, 0.35F);
                for (int i = 0; i < 3; i++) {
                    smoke(pos.method_1019(Gore.rnd(0.4)),
                            new class_243(0, 0.25 + rand() * 0.15, 0).method_1019(flatRnd(0.03)),
                            0.7F * a, 40 + Gore.R.method_43048(30), 0.5F);
                }
                for (int i = 0; i < 2; i++) {
                    ember(pos.method_1019(Gore.rnd(0.4)),
                            new class_243(0, 0.35, 0).method_1019(Gore.rnd(0.08)),
                            EMBER, 14 + Gore.R.method_43048(10));
                }
            }
            case 6 -> {
                // a is read here as a distance. Two dust rings are spawned, the second at 0.6 of
                // the radius with fewer particles.
                float dist = a;
                float[] col = AbomFxClient.dust(state, pos);
                AbomFxClient.crack(pos.method_1031(0, 0.02, 0), UP, dist * 0.9F, 1800);
                AbomFxClient.dustRing(pos, dist, (int) (20 + dist * 7), col, 1.2F + dist * 0.2F);
                AbomFxClient.dustRing(pos, dist * 0.6F, (int) (14 + dist * 4), col, 1.0F + dist * 0.15F);
                AbomFxClient.chunks(pos, state, (int) (22 + dist * 6), 0.26F + dist * 0.04F, 0.45F + dist * 0.04F, 0.30F);
                Gore.ring(pos.method_1031(0, 0.15, 0), UP, 0.6F, dist * 2.4F, 14, col, 0.6F, false);
                Gore.ring(pos.method_1031(0, 0.4, 0), UP, 0.4F, dist * 2.0F, 8, PALE, 0.45F, true);
                AbomFxClient.flash(pos.method_1031(0, 0.5, 0), 1.2F + dist * 0.25F);
                // The puff scatter widens with dist, so larger values spread the cloud over a
                // wider footprint.
                for (int i = 0; i < 26 + dist * 4; i++) {
                    puff(pos.method_1019(flatRnd(dist * 0.35)),
                            new class_243(0, 0.12 + rand() * 0.20, 0).method_1019(flatRnd(0.06)),
                            1.4F + rand() * 1.4F, col, 60 + Gore.R.method_43048(40), 0.6F);
                }
                // The shake is capped: dist 8 would give 1.2 + 2.0 = 3.2, which is cut to 3.0.
                AbomFxClient.shake(pos, Math.min(3.0F, 1.2F + dist * 0.25F));
            }
            // b above 0.5 selects the full core version of the effect.
            case 7 -> smother(fx, pos, a, fx.b() > 0.5F);
            case 8 -> {
                streaks(pos, 14, 0.5F, SPARK, 2.6F);
                AbomFxClient.flash(pos, 0.35F * a);
                // Chunks need both a real block (data not negative) and a above 1. Otherwise this
                // is only sparks and a flash.
                if (fx.data() >= 0 && a > 1.0F) {
                    AbomFxClient.chunks(pos, state, 8, 0.20F, 0.20F, 0.12F);
                }
            }
            case 9 -> soak(fx, pos, a);
            case 10 -> {
                streaks(pos, (int) (8 + 6 * a), 0.32F, SPARK, 2.0F);
                AbomFxClient.flash(pos, 0.35F + 0.2F * a);
                Gore.ring(pos, UP, 0.1F, 0.7F * a, 5, WHITE, 0.5F, true);
            }
            case 11 -> {
                AbomFxClient.flash(pos, 2.4F);
                Gore.glow(pos, 4.5F, GAMMA, 16, 0.55F);
                for (int i = 0; i < 3; i++) {
                    // Three stacked rings at heights -1.8, -0.9 and 0 relative to pos, with radii
                    // 5, 7, 9 and counts 14, 18, 22. The lowest is PALE and the others are GAMMA.
                    Gore.ring(pos.method_1031(0, -1.8 + i * 0.9, 0), UP, 0.5F, 5.0F + i * 2, 14 + i * 4,
                            i == 0 ? PALE : GAMMA, 0.5F, true);
                }
                for (int i = 0; i < 50; i++) {
                    // Every third ember (i = 0, 3, ...) is WHITE, which gives 17 white of 50.
                    ember(pos.method_1019(Gore.rnd(0.8)),
                            Gore.rnd(0.25).method_1031(0, 0.30 + rand() * 0.30, 0),
                            (i % 3 == 0) ? WHITE : GAMMA, 20 + Gore.R.method_43048(20));
                }
                // Reuses the ground burst at power 4, 2.2 below pos, without the tremor.
                ground(pos.method_1031(0, -2.2, 0), 4.0F, state, false);
                AbomFxClient.shake(pos, 1.3F);
            }
            case 12 -> drain(fx, pos, a);
            case 13 -> {
                AbomFxClient.flash(pos, 2.0F);
                Gore.glow(pos, 3.6F, GAMMA, 14, 0.55F);
                // Same white-every-third pattern below, giving 10 white embers of 30.
                Gore.ring(pos.method_1031(0, -2.0, 0), UP, 0.4F, 5.0F, 14, PALE, 0.5F, true);
                Gore.ring(pos, UP, 0.3F, 3.4F, 10, GAMMA, 0.45F, true);
                for (int i = 0; i < 30; i++) {
                    ember(pos.method_1019(Gore.rnd(0.6)),
                            Gore.rnd(0.18).method_1031(0, 0.20 + rand() * 0.20, 0),
                            (i % 3 == 0) ? WHITE : GAMMA, 18 + Gore.R.method_43048(14));
                }
                AbomFxClient.shake(pos, 0.9F);
            }
            case 14 -> ground(pos, a, state, false);
            case 15 -> {
                AbomFxClient.flash(pos, 2.0F);
                Gore.glow(pos, 3.5F, GAMMA, 14, 0.6F);
                Gore.ring(pos.method_1031(0, -1.5, 0), UP, 0.4F, 5.0F, 14, GAMMA, 0.5F, true);
                for (int i = 0; i < 14; i++) {
                    // Uses the STEAM color from Gore rather than a local array.
                    puff(pos.method_1019(Gore.rnd(0.6)),
                            Gore.rnd(0.06).method_1031(0, 0.05, 0), 1.1F, Gore.STEAM, 40, 0.45F);
                }
                for (int i = 0; i < 24; i++) {
                    ember(pos.method_1019(Gore.rnd(0.6)),
                            Gore.rnd(0.20).method_1031(0, 0.20, 0), GAMMA, 18);
                }
                AbomFxClient.shake(pos, 0.6F);
            }
            case 16 -> {
                float[] col = AbomFxClient.dust(state, pos);
                // Same backward drift as kind 3 but a little stronger, and it leaves no scuff
                // decal.
                class_243 n = dir.method_1021(-0.16);
                for (int i = 0; i < 4; i++) {
                    puff(pos.method_1019(flatRnd(0.5)).method_1031(0, 0.10, 0),
                            n.method_1019(flatRnd(0.05)).method_1031(0, 0.04 + rand() * 0.04, 0),
                            0.8F * a, col, 28, 0.55F);
                }
                if (rand() < 0.5F) AbomFxClient.chunks(pos, state, 2, 0.16F, 0.25F, 0.15F);
            }
            case 17 -> {
                float[] col = AbomFxClient.dust(state, pos);
                for (int i = 0; i < 14; i++) {
                    // The random offset is stretched 1.8 times on y, so the cloud is taller than
                    // it is wide.
                    puff(pos.method_1019(Gore.rnd(0.6).method_18805(1, 1.8, 1)),
                            Gore.rnd(0.03).method_1031(0, 0.02, 0), 0.6F, col,
                            26 + Gore.R.method_43048(14), 0.35F);
                }
            }
            case 18 -> {
                // Directional blast: rings and puffs are pushed along the normalized dir, or up
                // when dir is too short.
                class_243 n = dir.method_1027() < 1.0E-4 ? UP : dir.method_1029();
                AbomFxClient.flash(pos, 1.3F);
                Gore.ring(pos, n, 0.3F, 2.6F, 9, PALE, 0.6F, true);
                Gore.ring(pos.method_1019(n.method_1021(0.8)), n, 0.2F, 1.8F, 7, WHITE, 0.45F, true);
                streaks(pos, 22, 0.7F, SPARK, 3.0F);
                for (int i = 0; i < 8; i++) {
                    puff(pos.method_1019(n.method_1021(0.6)),
                            n.method_1021(0.25 + rand() * 0.15).method_1019(Gore.rnd(0.05)),
                            0.7F, ASH, 20, 0.4F);
                }
                AbomFxClient.shake(pos, 0.7F);
            }
            case 19 -> {
                AbomFxClient.dustRing(pos, 2.4F, 18, AbomFxClient.dust(state, pos), 1.0F);
                AbomFxClient.crack(pos.method_1031(0, 0.02, 0), UP, 1.4F, 400);
                AbomFxClient.shake(pos, 0.35F);
            }
            case 20 -> {
                Gore.glow(pos, 2.2F, GAMMA, 22, 0.4F);
                for (int i = 0; i < 26; i++) {
                    ember(pos.method_1019(Gore.rnd(0.45)),
                            Gore.rnd(0.05).method_1031(0, 0.06 + rand() * 0.06, 0),
                            GAMMA, 26 + (int) (rand() * 14));
                }
                for (int i = 0; i < 6; i++) {
                    puff(pos.method_1019(Gore.rnd(0.4)),
                            Gore.rnd(0.02).method_1031(0, 0.03, 0), 0.7F, Gore.STEAM, 34, 0.25F);
                }
            }
            case 21 -> {
                Gore.glow(pos, 3.0F, GAMMA, 12, 0.5F);
                Gore.ring(pos.method_1031(0, -1.5, 0), UP, 0.3F, 4.0F, 12, GAMMA, 0.45F, true);
                for (int i = 0; i < 34; i++) {
                    ember(pos.method_1019(Gore.rnd(0.8)),
                            Gore.rnd(0.22).method_1031(0, 0.12, 0),
                            (i % 3 == 0) ? PALE : GAMMA, 20 + (int) (rand() * 10));
                }
                for (int i = 0; i < 10; i++) {
                    puff(pos.method_1019(Gore.rnd(0.7)),
                            Gore.rnd(0.05).method_1031(0, 0.04, 0), 1.0F, Gore.STEAM, 36, 0.35F);
                }
                AbomFxClient.shake(pos, 0.45F);
            }
            case 22 -> {
                // Both counts scale with a and are rounded: a = 0.5 gives 14 embers and 7 puffs.
                // The embers get a negative vertical velocity, so they start moving downward.
                int n = Math.round(28 * a);
                for (int i = 0; i < n; i++) {
                    ember(pos.method_1019(Gore.rnd(0.8)),
                            Gore.rnd(0.05).method_1031(0, -0.05 - rand() * 0.05, 0),
                            (i % 2 == 0) ? GAMMA : PALE, 30 + (int) (rand() * 16));
                }
                for (int i = 0; i < Math.round(14 * a); i++) {
                    puff(pos.method_1019(Gore.rnd(0.7)),
                            Gore.rnd(0.03).method_1031(0, 0.05, 0), 1.1F, Gore.STEAM, 46, 0.4F);
                }
            }
            default -> {
            }
        }
    }

    /**
     * Looks up the entity by id in the client world. Only living entities count, and the point
     * returned is 2.2 above their position. It returns null when there is no world, no such
     * entity, or a non-living one, and every caller checks for null before drawing toward it.
     */
    static class_243 chest(int id) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 != null && mc.field_1687.method_8469(id) instanceof class_1309 li) {
            return li.method_19538().method_1031(0, 2.2, 0);
        }
        return null;
    }

    static void toward(class_243 from, class_243 to, int count, float[] col, float size, float jitter) {
        for (int i = 0; i < count; i++) {
            class_243 origin = from.method_1019(Gore.rnd(jitter));
            class_243 delta = to.method_1020(origin);
            // Life grows with distance, with a floor of 4. At distance 3.0 the life is (int)(3.0 /
            // 0.45) = 6, and at 1.0 it is (int)2.22 = 2, which is raised to 4.
            int life = Math.max(4, (int) (delta.method_1033() / 0.45));
            // Velocity is the full offset divided by life, so a sprite covers the whole distance
            // to the target in life ticks of undamped motion. Each particle's start is jittered
            // separately, which is why the offset is taken per particle.
            Gore.sprite(origin, life).vel(delta.method_1021(1.0 / life))
                    .size(size, size * 0.3F)
                    .color(col)
                    .alpha(0.9F, 0)
                    .cell(8)
                    .streak(2.2F)
                    .add()
                    .spawn();
        }
    }

    /**
     * The core burst at pos plays even when the entity cannot be found. Everything after the null
     * check needs the entity's point.
     */
    static void smother(AbombNet.Fx fx, class_243 pos, float a, boolean core) {
        class_243 chest = chest(fx.entity());
        if (core) {
            AbomFxClient.flash(pos, 1.6F + 0.3F * a);
            Gore.glow(pos, a * 1.3F, FIRE, 7, 0.8F);
            Gore.glow(pos, a * 0.7F, WHITE, 4, 0.6F);
            Gore.ring(pos, UP, a * 1.4F, 0.3F, 7, EMBER, 0.6F, true);
            for (int i = 0; i < 16; i++) {
                class_243 dir = Gore.rnd(1).method_1029().method_1021(0.12 + rand() * 0.10);
                Gore.sprite(pos.method_1019(dir.method_1021(2.0)), 7 + Gore.R.method_43048(5))
                        .vel(dir)
                        .size(0.9F + rand() * 0.6F, 2.2F + rand())
                        .color((i % 2 == 0) ? FIRE : EMBER)
                        .alpha(0.85F, 0)
                        .cell(4)
                        .drag(0.80F)
                        .add()
                        .spawn();
            }
            for (int i = 0; i < 12; i++) {
                ember(pos.method_1019(Gore.rnd(0.5)), Gore.rnd(0.3), EMBER, 8 + Gore.R.method_43048(6));
            }
            AbomFxClient.shake(pos, 0.8F);
        }
        if (chest == null) return;
        class_243 beam = chest.method_1020(pos);
        // Core mode sends 26 jets from up to 1.1 away, and the plain mode sends 8 from up to 0.6
        // away.
        int jets = core ? 26 : 8;
        for (int i = 0; i < jets; i++) {
            class_243 from = pos.method_1019(Gore.rnd(core ? 1.1 : 0.6));
            int life = 8 + Gore.R.method_43048(6);
            // Jets aim at the chest point, with speed set so they cover the distance in their own
            // life.
            class_243 vel = chest.method_1020(from).method_1021(1.0 / life);
            // In core mode the even-indexed jets are fire sprites and the odd ones smoke. In plain
            // mode every jet is smoke. Smoke lives 10 ticks longer than the jet's life, and its
            // size grows with a only once a is above 2.
            if (core && i % 2 == 0) {
                Gore.sprite(from, life).vel(vel)
                        .size(0.7F + rand() * 0.5F, 1.8F)
                        .color(FIRE)
                        .alpha(0.75F, 0)
                        .cell(4)
                        .add()
                        .spawn();
            } else {
                smoke(from, vel, 0.8F * Math.max(1.0F, a * 0.5F), life + 10, 0.6F);
            }
        }
        // The streak beam is skipped when the points are closer than about 0.71 (squared length
        // 0.5), because the streaks would barely travel.
        if (beam.method_1027() > 0.5) {
            toward(pos, chest, core ? 20 : 6, FIRE, 0.10F, 0.6F);
        }
        Gore.glow(chest, core ? 2.2F : 0.9F, FIRE, core ? 8 : 4, core ? 0.5F : 0.3F);
        if (core) {
            for (int i = 0; i < 8; i++) {
                smoke(chest.method_1019(Gore.rnd(0.5)),
                        new class_243(0, 0.08 + rand() * 0.06, 0).method_1019(Gore.rnd(0.03)),
                        1.1F, 50 + Gore.R.method_43048(20), 0.5F);
            }
        }
        AbomFxClient.shake(chest, core ? 0.7F : 0.15F);
    }

    static void soak(AbombNet.Fx fx, class_243 pos, float a) {
        class_243 chest = chest(fx.entity());
        if (chest == null) return;
        // A squared distance under 0.3 (about 0.55 apart) means source and target overlap. Only a
        // ring and glow at the chest are drawn, and the method returns before the streaks.
        if (pos.method_1025(chest) < 0.3) {
            Gore.ring(chest, UP, 0.4F, 2.6F * a, 12, GAMMA, 0.45F, true);
            Gore.glow(chest, 1.6F * a, GAMMA, 8, 0.4F);
            return;
        }
        toward(pos, chest, (int) (6 + 6 * a), GAMMA, 0.07F, 0.2F);
        Gore.glow(pos, 0.6F * a, PALE, 4, 0.45F);
        Gore.glow(chest, 0.9F + 0.4F * a, GAMMA, 6, 0.35F);
    }

    /**
     * Draws two streams into the entity, a GAMMA one growing with a and three fixed WHITE streaks,
     * plus ash at the source. The shake is centered on the entity, not on pos.
     */
    static void drain(AbombNet.Fx fx, class_243 pos, float a) {
        class_243 chest = chest(fx.entity());
        if (chest == null) return;
        toward(pos, chest, 8 + (int) (8 * a), GAMMA, 0.09F, 0.4F);
        toward(pos, chest, 3, WHITE, 0.06F, 0.25F);
        Gore.glow(pos, 1.1F, PALE, 5, 0.35F);
        Gore.glow(chest, 1.2F + a, GAMMA, 5, 0.4F);
        for (int i = 0; i < 3; i++) {
            puff(pos.method_1019(Gore.rnd(0.4)),
                    Gore.rnd(0.03).method_1031(0, 0.03, 0), 0.5F, ASH, 18, 0.35F);
        }
        AbomFxClient.shake(chest, 0.12F + 0.2F * a);
    }

    // ---------------- continuous emitters ----------------

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Runs once per tick, at the END phase only, so effects are not doubled by the START
        // phase.
        if (event.phase != TickEvent.Phase.END) return;
        class_310 mc = class_310.method_1551();
        // Skipped when there is no world or when mc.method_1493() reports true, so nothing builds
        // up while that holds.
        if (mc.field_1687 == null || mc.method_1493()) return;
        for (class_1297 entity : mc.field_1687.method_18112()) {
            // Only living entities that AbombLook.on accepts get ambient effects. The variable is
            // named player but may hold any such entity.
            if (!(entity instanceof class_1309 player) || !AbombLook.on(player)) continue;
            AbombClient.St st = AbombClient.get(player);
            // fps is true only for the local player when the option check passes. It thins the
            // hand streaks to draws below 0.4 and turns off the head smoke for that view.
            boolean fps = player == mc.field_1724 && mc.field_1690.method_31044().method_31034();

            // State flag 2 adds sparks at both fists, except while rolling. A missing fist point
            // is skipped rather than drawn at a default.
            if (st != null && st.on(2) && !AbombAnim.rolling(player)) {
                AbombRender.Points points = AbombRender.points(player);
                for (String side : new String[]{"fistR", "fistL"}) {
                    class_243 hand = points.get(side);
                    if (hand == null) continue;
                    if (!fps || rand() < 0.4F) streaks(hand, 2, 0.22F, SPARK, 1.8F);
                    if (rand() < 0.3F) Gore.ring(hand, UP, 0.15F, 0.55F, 2, PALE, 0.25F, true);
                }
            }

            // Flag 128 runs on even world ticks and rises from 1.6 above the entity's position,
            // lower than the 2.2 point that chest uses.
            if (st != null && st.on(128) && mc.field_1687.method_8510() % 2 == 0) {
                class_243 chest = player.method_19538().method_1031(0, 1.6, 0);
                for (int i = 0; i < 2; i++) {
                    ember(chest.method_1019(Gore.rnd(0.7)),
                            new class_243(0, 0.12 + rand() * 0.10, 0).method_1019(Gore.rnd(0.03)),
                            rand() < 0.3F ? WHITE : GAMMA, 22);
                }
                if (rand() < 0.25F) {
                    Gore.glow(chest.method_1019(Gore.rnd(0.5)), 1.2F, GAMMA, 6, 0.18F);
                }
            }

            if (st != null && st.on(32) && mc.field_1687.method_8510() % 3 == 0) {
                class_243 chest = player.method_19538().method_1031(0, 2.2, 0);
                // The start point is a random direction 2.2 to 3.2 out from the chest. Velocity is
                // minus one twelfth of that offset with a 12-tick life, so the streak travels
                // inward and reaches the chest point as it expires.
                class_243 vel = Gore.rnd(1).method_1029().method_1021(2.2 + rand());
                Gore.sprite(chest.method_1019(vel), 12)
                        .vel(vel.method_1021(-1.0 / 12))
                        .size(0.06F, 0.02F)
                        .color(rand() < 0.3F ? PALE : GAMMA)
                        .alpha(0.8F, 0)
                        .cell(8)
                        .streak(1.8F)
                        .add()
                        .spawn();
            }

            // Flag 16 adds a faint smoke wisp every fourth tick, placed 1.8 to 3.0 above the feet
            // with horizontal scatter only.
            if (st != null && st.on(16) && mc.field_1687.method_8510() % 4 == 0
                    && !fps) {
                smoke(player.method_19538().method_1019(
                                Gore.rnd(0.45).method_18805(1, 0, 1)).method_1031(0, 1.8 + rand() * 1.2, 0),
                        new class_243(0, 0.04 + rand() * 0.03, 0), 0.5F, 30, 0.22F);
            }

            // Rolling dust is made only when flag 1 is off (or there is no state) and the entity
            // is on the ground.
            if (AbombAnim.rolling(player) && (st == null || !st.on(1))
                    && player.method_24828()) {
                class_243 v = player.method_18798();
                // Horizontal speed must pass 0.06. This also keeps the zero vector from ever being
                // normalized on the next lines.
                if (Math.sqrt(v.field_1352 * v.field_1352 + v.field_1350 * v.field_1350) > 0.06) {
                    // Dust color comes from the block directly below the entity's block position.
                    class_2680 below = mc.field_1687.method_8320(player.method_24515().method_10074());
                    class_243 dir = new class_243(v.field_1352, 0, v.field_1350).method_1029();
                    float[] col = AbomFxClient.dust(below, player.method_19538());
                    // Puffs are pushed back against the motion. A ground scuff is added only every
                    // third tick, so scuffs stay sparse while rolling.
                    puff(player.method_19538().method_1019(flatRnd(0.4)).method_1031(0, 0.15, 0),
                            dir.method_1021(-0.1).method_1031(0, 0.03, 0), 0.5F, col, 22, 0.45F);
                    if (mc.field_1687.method_8510() % 3 == 0) {
                        scuff(player.method_19538(), 0.7F, dir);
                    }
                }
            }
        }
    }
}

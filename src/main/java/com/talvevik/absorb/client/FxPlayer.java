/*
 * Turns effect records, per-tick move state and idle body state into client particles, building
 * each one through the AbsorbFx builders sprite, chunk, spike, glowChunk and drop. play reads an
 * Absorb.Fx's position, its packed block state and the two floats from a() and b(), then
 * dispatches on its integer kind to one of forty branches; how a() and b() are used differs from
 * branch to branch. moveTick does the same for each move number of an AbsorbClient.Body and the
 * tick count passed to it, spread adds the effect of a matter switch, and ambient adds idle
 * particles, handing the per-matter part to ambientOf. The shared helpers compose primitives the
 * branches reuse, and color() turns a Matter and a block state into the packed 0xRRGGBB value that
 * rgb() unpacks.
 */
package com.talvevik.absorb.client;

import com.talvevik.GroundDust;
import com.talvevik.absorb.Absorb;
import com.talvevik.absorb.Matter;
import com.talvevik.absorb.Moves;

import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_638;
import net.minecraft.class_742;

/**
 * Client-side particle effects for server events, moves and ambient matter,
 * composed of the primitives in {@link AbsorbFx}.
 */
final class FxPlayer {
    /**
     * Unit vector along +Y, passed as the normal to flat() for rings lying on the ground and
     * listed as one of the ring axes in kind 3.
     */
    static final class_243 UP = new class_243(0, 1, 0);

    /**
     * Returns a packed 0xRRGGBB int for a particle at pos. WATER and LAVA return fixed constants,
     * the eight matters in the next test return matter.color unchanged, and every other matter
     * goes to GroundDust.color with the block position built from pos and matter.color as its
     * fallback value. Only that last path can depend on the world, so a burst of a solid matter
     * takes on the shade of the block it hits.
     */
    static int color(class_2680 state, Matter matter, class_243 pos) {
        // The level is read first but only used in the last two returns. When it is null, the
        // method returns matter.color instead of calling GroundDust, so it is safe to call even
        // before a level exists.
        class_638 level = class_310.method_1551().field_1687;
        if (matter == Matter.WATER) return 0x4A86E8;
        if (matter == Matter.LAVA) return 0xFF7A1A;
        // These eight matters never look at the block state, so for them the state argument may be
        // anything, air included.
        if (matter == Matter.AIR || matter == Matter.FIRE || matter == Matter.LIGHT
                || matter == Matter.REDSTONE || matter == Matter.SLIME
                || matter == Matter.HONEY || matter == Matter.PORTAL
                || matter == Matter.GAMMA) return matter.color;
        // When state.method_26215() is true there is no block to sample, so the fallback
        // matter.color is returned directly.
        if (state.method_26215() || level == null) return matter.color;
        return GroundDust.color(state, level, class_2338.method_49638(pos), matter.color);
    }

    /**
     * Unpacks bits 16–23, 8–15 and 0–7 into red, green and blue floats in 0..1. Anything above bit
     * 23 is ignored. Worked example: 0xFF8000 gives {1.0, 128/255 ≈ 0.502, 0.0}. Callers often
     * lighten the result with x*k + (1-k). For example, x*0.5 + 0.5 maps a channel of 0 to 0.5 and
     * leaves 1 at 1.
     */
    static float[] rgb(int value) {
        return new float[]{(value >> 16 & 255) / 255F, (value >> 8 & 255) / 255F, (value & 255) / 255F};
    }

    /** A fading ring of dust lying flat at {@code center}. */
    static void dustRing(class_243 center, float radius, int count, int color, float size, float speed) {
        // The colour is unpacked once per ring. Each particle then squeezes every channel into
        // 0.1..0.95 with 0.85x + 0.1, so a black ground tint still shows as a dark grey and pure
        // white comes out slightly dimmed.
        float[] rgb = rgb(color);
        // A count of zero or less spawns nothing. Callers pass small fixed counts, from 4 in move
        // 2 up to 46 in the wide kind 37.
        for (int k = 0; k < count; k++) {
            // Base angles are 2π/count apart, so with count 22 each step is about 0.286 rad. The
            // AbsorbFx.R term, scaled by 0.4, is added on top so the points do not line up exactly
            // from ring to ring.
            double angle = k * 6.2831855F / count + AbsorbFx.R.method_43057() * 0.4;
            // Horizontal unit direction for this particle. It sets both the start point (0.3 of
            // radius out from the centre and 0.2 up) and the outward velocity, so every particle
            // moves straight away from the centre.
            class_243 out = new class_243(Math.cos(angle), 0, Math.sin(angle));
            // Outward speed is 0.12 plus an AbsorbFx.R term scaled by 0.15 * radius / 3, so wider
            // rings throw their dust faster. The speed argument only scales the upward part that
            // is added afterwards. Lifetime is 30 plus the value of AbsorbFx.R.method_43048(25).
            AbsorbFx.sprite(center.method_1019(out.method_1021(radius * 0.3)).method_1031(0, 0.2, 0),
                    30 + AbsorbFx.R.method_43048(25))
                    .vel(out.method_1021(0.12 + AbsorbFx.R.method_43057() * 0.15 * radius / 3).method_1031(0, 0.02
                            + AbsorbFx.R.method_43057() * speed, 0))
                    .size(size * 0.6F, size * (1.6F + AbsorbFx.R.method_43057()))
                    .color(rgb[0] * 0.85F + 0.1F, rgb[1] * 0.85F + 0.1F, rgb[2] * 0.85F + 0.1F)
                    .alpha(0.7F, 0).cell(AbsorbFx.R.method_43056() ? 1 : 7)
                    .drag(0.9F).gravity(0.002F).spin((AbsorbFx.R.method_43057() - 0.5F) * 0.06F)
                    .fadeIn(0.08F).blend().add();
        }
    }

    /** Real block fragments flung from {@code center}. */
    static void chunks(class_243 center, class_2680 state, int count, float outward, float up, float fallMag) {
        // When state.method_26215() is true, the default state of class_2246.field_10340 replaces
        // it. A burst over empty space therefore still throws fragments with a block to draw from.
        // The reassignment only affects this call.
        if (state.method_26215()) state = class_2246.field_10340.method_9564();
        for (int k = 0; k < count; k++) {
            // The direction is built from two horizontal components and normalized, so fragments
            // spread evenly around the centre whatever those components are. It is then scaled by
            // outward times a 0.4-based factor and lifted by up times a 0.5-based factor.
            class_243 vel = new class_243(AbsorbFx.R.method_43059(), 0, AbsorbFx.R.method_43059()).method_1029()
                    .method_1021(outward * (0.4 + AbsorbFx.R.method_43057()))
                    .method_1031(0, up * (0.5 + AbsorbFx.R.method_43057()), 0);
            // Each fragment starts from the centre moved by AbsorbFx.rnd(0.25) and raised 0.2. Its
            // magnitude argument is fallMag times a 0.5-based factor, and its lifetime is 50 plus
            // the value of AbsorbFx.R.method_43048(60).
            AbsorbFx.chunk(center.method_1019(AbsorbFx.rnd(0.25)).method_1031(0, 0.2, 0), vel,
                    fallMag * (0.5F + AbsorbFx.R.method_43057()), state, 50 + AbsorbFx.R.method_43048(60));
        }
    }

    /**
     * A single dark ground mark raised 0.02 above center so it sits just over the surface. Width
     * sets both size values, the second 5% larger. Cell 4 or 13 is picked on each call so repeated
     * cracks differ, and lifetime is left to the caller (50 to 220 in this file).
     */
    static void crack(class_243 center, float width, int lifetime) {
        AbsorbFx.sprite(center.method_1031(0, 0.02, 0), lifetime).size(width, width * 1.05F)
                .color(0.05F, 0.045F, 0.04F).alpha(0.85F, 0)
                .cell(AbsorbFx.R.method_43056() ? 4 : 13).decal().fadeIn(0.02F).add();
    }

    /**
     * One cell-14 sprite laid flat against normal. Thickness and radius go to size(), and
     * alpha(alpha, 0) is applied with the caller's start value. rgb needs at least three entries;
     * callers pass either rgb() output or an inline three-element array.
     */
    static void shock(class_243 center, class_243 normal, float thickness, float radius, int life, float[] rgb, float alpha) {
        AbsorbFx.sprite(center, life).size(thickness, radius).color(rgb[0], rgb[1], rgb[2]).alpha(alpha, 0)
                .cell(14).flat(normal).add();
    }

    /**
     * Spawns count streak sprites from one point with velocity AbsorbFx.rnd(speed), the same
     * negative gravity and drag 0.88. Callers that pass (int)(k * intensity) lose the fraction to
     * the cast: 14 * 1.3 = 18.2 becomes 18 sparks, and anything below 1 becomes none.
     */
    static void sparks(class_243 center, int count, float speed, float red, float green, float blue) {
        for (int k = 0; k < count; k++)
            AbsorbFx.sprite(center, 8 + AbsorbFx.R.method_43048(10)).vel(AbsorbFx.rnd(speed))
                    .size(0.05F, 0.015F).color(red, green, blue).alpha(1, 0).cell(2)
                    .streak(2.5F).drag(0.88F).gravity(-0.03F).add();
    }

    /**
     * One cell-0 sprite, 1.4 times as tall as it is wide, with no velocity set. Callers lighten
     * the colour themselves before passing it, for example with rgb * 0.5 + 0.5.
     */
    static void glow(class_243 center, float width, int life, float red, float green, float blue, float alpha) {
        AbsorbFx.sprite(center, life).size(width, width * 1.4F).color(red, green, blue).alpha(alpha, 0)
                .cell(0).add();
    }

    /** Short arc streaks radiating around {@code center}. */
    static void arcs(class_243 center, float radius, int count, float[] rgb) {
        // For each arc a direction is taken from AbsorbFx.rnd(1) and normalized. The streak runs
        // from 0.2*radius out along it to at least 0.6*radius. The sprite is placed at the
        // midpoint, given 0.4 of the start-to-end span as velocity, and has drag 0, so its motion
        // is not slowed.
        for (int k = 0; k < count; k++) {
            class_243 dir = AbsorbFx.rnd(1).method_1029();
            class_243 start = center.method_1019(dir.method_1021(radius * 0.2));
            class_243 end = center.method_1019(dir.method_1021(radius * (0.6 + AbsorbFx.R.method_43057() * 0.6)));
            AbsorbFx.sprite(start.method_35590(end, 0.5), 3 + AbsorbFx.R.method_43048(4))
                    .vel(end.method_1020(start).method_1021(0.4)).size(0.12F + radius * 0.02F, 0.1F)
                    .color(rgb[0], rgb[1], rgb[2]).alpha(1, 0).cell(9).streak(2.5F).drag(0).add();
        }
    }

    /** Matter-specific burst. */
    static void matterBurst(class_243 center, Matter matter, class_2680 state, float intensity) {
        // The colour is resolved once, before the switch. The GLASS/ICE and POWDER arms and the
        // closing dust puff use it, while most arms hard-code their own tints.
        float[] rgb = rgb(color(state, matter, center));
        // intensity scales counts and sizes, and the two loop styles round differently. A loop
        // written as i < 14 * intensity compares against a float, so at intensity 1.3 it runs for
        // i = 0..18, which is 19 times. sparks(..., (int)(14 * intensity), ...) in the same case
        // gets only 18.
        switch (matter) {
            // METAL and GEM throw warm sparks and a small glow. The fragments and dust puff after
            // the switch are added as well.
            case METAL, GEM -> {
                sparks(center, (int) (14 * intensity), 0.45F, 1, 0.85F, 0.55F);
                glow(center, 0.6F * intensity, 5, 1, 0.9F, 0.7F, 0.8F);
            }
            // OBSIDIAN repeats the METAL/GEM values in its own arm, so changing one arm does not
            // change the other.
            case OBSIDIAN -> {
                sparks(center, (int) (14 * intensity), 0.45F, 1, 0.85F, 0.55F);
                glow(center, 0.6F * intensity, 5, 1, 0.9F, 0.7F, 0.8F);
            }
            // The glass and ice flakes use the resolved rgb colour, spin, have negative gravity
            // and are blended. A few pale-blue sparks follow at a speed lower than the METAL
            // arm's.
            case GLASS, ICE -> {
                for (int i = 0; i < 10 * intensity; i++)
                    AbsorbFx.sprite(center, 14 + AbsorbFx.R.method_43048(10)).vel(AbsorbFx.rnd(0.3))
                            .size(0.12F, 0.04F).color(rgb[0], rgb[1], rgb[2]).alpha(0.9F, 0)
                            .cell(8).spin((AbsorbFx.R.method_43057() - 0.5F) * 0.6F)
                            .gravity(-0.04F).blend().add();
                sparks(center, (int) (6 * intensity), 0.3F, 0.85F, 0.95F, 1);
            }
            // WATER uses a fixed droplet tint instead of rgb. It is also one of the two matters
            // that skip block fragments below.
            case WATER -> {
                for (int i = 0; i < 14 * intensity; i++)
                    AbsorbFx.sprite(center, 12 + AbsorbFx.R.method_43048(10))
                            .vel(AbsorbFx.rnd(0.25).method_1031(0, 0.1, 0)).size(0.08F, 0.03F)
                            .color(0.55F, 0.75F, 1).alpha(0.85F, 0).cell(5)
                            .gravity(-0.04F).blend().add();
            }
            // Embers get an upward push of 0.12 on top of AbsorbFx.rnd(0.3) and are not blended,
            // unlike the droplets. The glow is slightly wider than the METAL arm's: 0.8 against
            // 0.6 times intensity.
            case LAVA -> {
                for (int i = 0; i < 10 * intensity; i++)
                    AbsorbFx.sprite(center, 14 + AbsorbFx.R.method_43048(12)).vel(AbsorbFx.rnd(0.3).method_1031(0, 0.12, 0))
                            .size(0.07F, 0.02F).color(1, 0.55F, 0.15F).alpha(1, 0).cell(15)
                            .gravity(-0.03F).add();
                glow(center, 0.8F * intensity, 6, 1, 0.45F, 0.1F, 0.8F);
            }
            // FIRE and SOUL share the flame loop. Only the tint c differs, and the same tint is
            // reused for the closing glow, so the two matters stay consistent.
            case FIRE, SOUL -> {
                float[] c = matter == Matter.SOUL ? new float[]{0.35F, 0.85F, 1} : new float[]{1, 0.6F, 0.15F};
                for (int i = 0; i < 12 * intensity; i++)
                    AbsorbFx.sprite(center.method_1019(AbsorbFx.rnd(0.15)), 10 + AbsorbFx.R.method_43048(8))
                            .vel(AbsorbFx.rnd(0.12).method_1031(0, 0.08, 0)).size(0.18F, 0.02F)
                            .color(c[0], c[1], c[2]).alpha(0.9F, 0).cell(0).add();
                glow(center, 0.9F * intensity, 6, c[0], c[1], c[2], 0.8F);
            }
            // AIR only adds faint white streaks with drag 0.85 and no glow. Its visible colour
            // therefore comes mostly from the shared dust puff after the switch.
            case AIR -> {
                for (int i = 0; i < 8 * intensity; i++)
                    AbsorbFx.sprite(center, 10).vel(AbsorbFx.rnd(0.35)).size(0.25F, 0.05F)
                            .color(1, 1, 1).alpha(0.35F, 0).cell(2).streak(3).drag(0.85F).add();
            }
            // SLIME and HONEY read matter.color directly. For these two matters color() returns
            // matter.color anyway, so this gives the same result as rgb without the call.
            case SLIME, HONEY -> {
                float[] goo = rgb(matter.color);
                for (int i = 0; i < 12 * intensity; i++)
                    AbsorbFx.sprite(center, 14 + AbsorbFx.R.method_43048(10))
                            .vel(AbsorbFx.rnd(0.22).method_1031(0, 0.12, 0)).size(0.1F, 0.04F)
                            .color(goo[0], goo[1], goo[2]).alpha(0.9F, 0).cell(5)
                            .gravity(-0.04F).blend().add();
            }
            // REDSTONE has the highest spark count of the spark arms, 16 per unit of intensity, in
            // a red tint.
            case REDSTONE -> {
                sparks(center, (int) (16 * intensity), 0.4F, 1, 0.2F, 0.1F);
                glow(center, 0.7F * intensity, 5, 1, 0.15F, 0.1F, 0.8F);
            }
            // LIGHT spawns no moving particles, only a wide glow and a cell-6 flash, both scaled
            // by intensity.
            case LIGHT -> {
                glow(center, 1.3F * intensity, 8, 1, 0.95F, 0.7F, 1);
                AbsorbFx.sprite(center, 6).size(0.8F * intensity, 1.4F * intensity)
                        .color(1, 0.95F, 0.75F).alpha(1, 0).cell(6).add();
            }
            // The glints scale with intensity, but the spark count here is a fixed 8. Every other
            // arm that calls sparks scales it with intensity.
            case GOLD -> {
                for (int i = 0; i < 8 * intensity; i++)
                    AbsorbFx.sprite(center.method_1019(AbsorbFx.rnd(0.3)), 14).vel(AbsorbFx.rnd(0.05))
                            .size(0.12F, 0).color(1, 0.85F, 0.3F).alpha(1, 0).cell(12).add();
                sparks(center, 8, 0.3F, 1, 0.85F, 0.3F);
            }
            // The motes start up to rnd(0.4) away and toward(center, 0.05F) is set on them, so the
            // burst draws inward instead of outward.
            case ENDER -> {
                for (int i = 0; i < 14 * intensity; i++)
                    AbsorbFx.sprite(center.method_1019(AbsorbFx.rnd(0.4)), 16).vel(AbsorbFx.rnd(0.03))
                            .toward(center, 0.05F).size(0.06F, 0.02F).color(0.8F, 0.4F, 1)
                            .alpha(1, 0).cell(15).add();
            }
            // SCULK always makes three rings, whatever the intensity, each with its own normal
            // from AbsorbFx.rnd(1). Ring i gets radius 1.2 + 0.4i and lifetime 8 + 3i, which gives
            // 1.2/8, 1.6/11 and 2.0/14.
            case SCULK -> {
                for (int i = 0; i < 3; i++)
                    shock(center, AbsorbFx.rnd(1).method_1029(), 0.1F, 1.2F + i * 0.4F, 8 + i * 3,
                            new float[]{0.1F, 0.75F, 0.8F}, 0.7F);
            }
            // COAL first puts out dark, slowly dragged smoke puffs (drag 0.92), then orange sparks
            // scaled by intensity.
            case COAL -> {
                for (int i = 0; i < 10 * intensity; i++)
                    AbsorbFx.sprite(center.method_1019(AbsorbFx.rnd(0.2)), 30 + AbsorbFx.R.method_43048(20))
                            .vel(AbsorbFx.rnd(0.06).method_1031(0, 0.04, 0)).size(0.2F, 0.9F)
                            .color(0.12F, 0.11F, 0.1F).alpha(0.75F, 0).cell(7)
                            .drag(0.92F).blend().add();
                sparks(center, (int) (8 * intensity), 0.3F, 1, 0.5F, 0.15F);
            }
            // NETHERRACK and BASALT share one arm: orange sparks and a slightly dimmer glow (0.7)
            // than the METAL arm.
            case NETHERRACK, BASALT -> {
                sparks(center, (int) (12 * intensity), 0.35F, 1, 0.45F, 0.12F);
                glow(center, 0.6F * intensity, 5, 1, 0.4F, 0.1F, 0.7F);
            }
            // LAPIS and BOOK share the glint loop and the glow. Only the tint v differs, picked by
            // the ternary.
            case LAPIS, BOOK -> {
                float[] v = matter == Matter.LAPIS ? new float[]{0.35F, 0.55F, 1}
                        : new float[]{0.75F, 0.45F, 1};
                for (int i = 0; i < 12 * intensity; i++)
                    AbsorbFx.sprite(center.method_1019(AbsorbFx.rnd(0.3)), 16 + AbsorbFx.R.method_43048(8))
                            .vel(AbsorbFx.rnd(0.06).method_1031(0, 0.03, 0)).size(0.11F, 0)
                            .color(v[0], v[1], v[2]).alpha(1, 0).cell(12).add();
                glow(center, 0.6F * intensity, 6, v[0], v[1], v[2], 0.6F);
            }
            // QUARTZ repeats the GLASS/ICE flake pattern with a fixed near-white tint in place of
            // rgb, then adds a cell-6 flash instead of sparks.
            case QUARTZ -> {
                for (int i = 0; i < 10 * intensity; i++)
                    AbsorbFx.sprite(center, 14 + AbsorbFx.R.method_43048(10)).vel(AbsorbFx.rnd(0.3))
                            .size(0.1F, 0.04F).color(1, 0.97F, 0.92F).alpha(0.95F, 0)
                            .cell(8).spin((AbsorbFx.R.method_43057() - 0.5F) * 0.6F)
                            .gravity(-0.04F).blend().add();
                AbsorbFx.sprite(center, 5).size(0.6F * intensity, 1.2F * intensity)
                        .color(1, 1, 0.95F).alpha(1, 0).cell(6).add();
            }
            // ORE and BELL throw warm sparks and a glow slightly smaller than the METAL arm's (0.5
            // against 0.6).
            case ORE, BELL -> {
                sparks(center, (int) (12 * intensity), 0.4F, 1, 0.82F, 0.5F);
                glow(center, 0.5F * intensity, 5, 1, 0.85F, 0.6F, 0.7F);
            }
            // POWDER is tinted with the resolved rgb, so the dust matches the block from
            // GroundDust.
            case POWDER -> {
                for (int i = 0; i < 14 * intensity; i++)
                    AbsorbFx.sprite(center.method_1019(AbsorbFx.rnd(0.2)), 24 + AbsorbFx.R.method_43048(14))
                            .vel(AbsorbFx.rnd(0.1)).size(0.3F, 1.1F).color(rgb[0], rgb[1], rgb[2])
                            .alpha(0.7F, 0).cell(1).drag(0.9F).blend().add();
            }
            // Slow purple spores with high drag (0.95) and a long lifetime of 30 plus up to
            // AbsorbFx.R.method_43048(20).
            case FUNGUS -> {
                for (int i = 0; i < 14 * intensity; i++)
                    AbsorbFx.sprite(center.method_1019(AbsorbFx.rnd(0.2)), 30 + AbsorbFx.R.method_43048(20))
                            .vel(AbsorbFx.rnd(0.07)).size(0.05F, 0.02F).color(0.75F, 0.6F, 0.85F)
                            .alpha(1, 0).cell(15).drag(0.95F).add();
            }
            // Cell-10 blended particles with a fixed pink tint and a small upward push.
            case CORAL -> {
                for (int i = 0; i < 10 * intensity; i++)
                    AbsorbFx.sprite(center, 20 + AbsorbFx.R.method_43048(10))
                            .vel(AbsorbFx.rnd(0.12).method_1031(0, 0.04, 0)).size(0.07F, 0.1F)
                            .color(1, 0.7F, 0.85F).alpha(0.9F, 0).cell(10).blend().add();
            }
            // GAMMA throws green sparks and a green glow of the same shape as the REDSTONE arm.
            case GAMMA -> {
                sparks(center, (int) (14 * intensity), 0.4F, 0.5F, 1, 0.4F);
                glow(center, 0.7F * intensity, 6, 0.35F, 1, 0.3F, 0.7F);
            }
            // SHULKER motes get a fixed upward velocity and toward(null, 0). PORTAL, DRAGON and
            // CRYING get a small AbsorbFx.rnd(0.04) velocity and a 0.05 pull back to center. All
            // four share the tint and the glow.
            case PORTAL, DRAGON, CRYING, SHULKER -> {
                for (int i = 0; i < 16 * intensity; i++)
                    AbsorbFx.sprite(center.method_1019(AbsorbFx.rnd(0.35)), 16 + AbsorbFx.R.method_43048(10))
                            .vel(matter == Matter.SHULKER ? new class_243(0, 0.05, 0) : AbsorbFx.rnd(0.04))
                            .toward(matter == Matter.SHULKER ? null : center,
                                    matter == Matter.SHULKER ? 0 : 0.05F)
                            .size(0.06F, 0.02F).color(0.75F, 0.35F, 1).alpha(1, 0).cell(15).add();
                glow(center, 0.7F * intensity, 6, 0.7F, 0.3F, 1, 0.6F);
            }
            case MUSIC -> {
                // Each note's colour comes from class_3532.method_15369 with a per-note first
                // argument and fixed 0.7 and 1. The packed int goes straight to the int overload
                // of color().
                for (int i = 0; i < 8 * intensity; i++) {
                    int color = class_3532.method_15369(AbsorbFx.R.method_43057(), 0.7F, 1);
                    AbsorbFx.sprite(center.method_1019(AbsorbFx.rnd(0.3)), 20)
                            .vel(new class_243(AbsorbFx.R.method_43059() * 0.03, 0.05, AbsorbFx.R.method_43059() * 0.03))
                            .size(0.1F, 0.04F).color(color).alpha(1, 0).cell(12).add();
                }
                // One pale ring on a normal taken from AbsorbFx.rnd(1), added once after the notes
                // and not scaled by intensity.
                shock(center, AbsorbFx.rnd(1).method_1029(), 0.2F, 1.4F, 8, new float[]{0.9F, 0.9F, 1}, 0.5F);
            }
            // TARGET only gets a single red ring lying flat on UP, plus the shared fragments and
            // dust.
            case TARGET -> shock(center, UP, 0.1F, 1.2F, 8, new float[]{1, 0.25F, 0.2F}, 0.8F);
            // Matters with no arm still get the fragments and dust puff below.
            default -> {
            }
        }
        // Every matter except WATER and PORTAL throws (int)(4 * intensity) fragments, including
        // those in the empty default arm. At intensity 1.5 that is 6, at 1.2 it is 4.
        if (matter != Matter.WATER && matter != Matter.PORTAL) {
            chunks(center, state, (int) (4 * intensity), 0.18F, 0.2F, 0.09F);
        }
        // A blended dust puff in the resolved colour is added for every matter. At intensity 2.5
        // the loop runs 10 times.
        for (int i = 0; i < 4 * intensity; i++)
            AbsorbFx.sprite(center.method_1019(AbsorbFx.rnd(0.15)), 18 + AbsorbFx.R.method_43048(10))
                    .vel(AbsorbFx.rnd(0.06)).size(0.25F, 0.7F).color(rgb[0], rgb[1], rgb[2]).alpha(0.5F, 0)
                    .cell(1).blend().drag(0.9F).add();
    }

    static void play(Absorb.Fx fx) {
        class_310 mc = class_310.method_1551();
        // Nothing is spawned until a client level exists. Later branches dereference mc.field_1687
        // directly for block lookups, entity lookups and raycasts, and rely on this early return.
        if (mc.field_1687 == null) return;
        // c is the effect centre built from the record's coordinates. Every offset below is
        // measured from it.
        class_243 c = new class_243(fx.x(), fx.y(), fx.z());
        // The int from fx.state() is decoded into a block state with class_2248.method_9531. Kind
        // 14 ignores this decoded state and reads the same int as an entity id.
        class_2680 state = class_2248.method_9531(fx.state());
        // Each kind reads a() and b() in its own way. Some use them as sizes, some as Matter
        // ordinals, some as flags compared with 0, 1 or 2, and kinds 3, 8 and 14 read one of them
        // as the raw bits of a packed colour.
        switch (fx.kind()) {
            case 0 -> {
                // a() scales the size of every part of the impact.
                float value = fx.a();
                // A negative b marks the lighter variant, without a matter burst.
                Matter impactMatter = fx.b() < 0 ? Matter.STONE : Matter.values()[(int) fx.b()];
                // held repeats the negative-b test. It shrinks every size and count that follows
                // and skips the glow and burst. With a() = 2 and held false, the crack is 2.2 wide
                // for 160, the ring is 0.4 thick with radius 2.6, and chunks gets (int)(10 + 10) =
                // 20 fragments. Held gives a 1.4 crack for 60 and 4 fragments.
                boolean held = fx.b() < 0;
                // For the held variant the matter is STONE, so the tint still comes from
                // GroundDust whenever the state is solid.
                int color = color(state, impactMatter, c);
                float[] rgb = rgb(color);
                crack(c, value * (held ? 0.7F : 1.1F), held ? 60 : 160);
                // The ring tint is the impact colour moved 40% toward white with x*0.6 + 0.4. A
                // channel of 0.5 becomes 0.7, and 1 stays 1.
                shock(c.method_1031(0, 0.08, 0), UP, value * 0.2F, value * 1.3F, held ? 8 : 12, new float[]{rgb[0] * 0.6F + 0.4F, rgb[1] * 0.6F + 0.4F, rgb[2] * 0.6F + 0.4F}, held ? 0.35F : 0.7F);
                // A held impact gets 8 small, slow particles. A full one gets 22 larger ones with
                // a higher upward speed factor.
                dustRing(c, value, held ? 8 : 22, color, held ? 0.5F : 0.9F, held ? 0.02F : 0.06F);
                chunks(c, state, held ? 4 : (int) (10 + value * 5), held ? 0.12F : 0.22F, held ? 0.25F : 0.55F, held ? 0.12F : 0.2F);
                if (!held) {
                    glow(c.method_1031(0, 0.3, 0), value * 0.5F, 4, 1, 0.95F, 0.85F, 0.5F);
                    // The burst sits 0.4 above the impact at a fixed intensity of 1.5, independent
                    // of a().
                    matterBurst(c.method_1031(0, 0.4, 0), impactMatter, state, 1.5F);
                }
                // AbsorbClient.shake takes a position and a strength: 0.5 for held hits against
                // 2.2 for full ones.
                AbsorbClient.shake(c, held ? 0.5F : 2.2F);
            }
            case 1 -> {
                // b is used directly as a Matter ordinal.
                Matter matter = Matter.values()[(int) fx.b()];
                float value = fx.a();
                // The fragment count scales as 24*a, so a = 1.5 runs 36 iterations. Each fragment
                // starts inside a column up to 1.8*a tall above c, and its magnitude also scales
                // with a.
                for (int i = 0; i < 24 * value; i++)
                    AbsorbFx.chunk(c.method_1019(AbsorbFx.rnd(0.3 * value)).method_1031(0, AbsorbFx.R.method_43057() * 1.8 * value, 0),
                            AbsorbFx.rnd(0.2).method_1031(0, 0.12, 0), (0.04F + AbsorbFx.R.method_43057() * 0.06F) * value, state, 50);
                // The 20 puffs have a fixed count but their size scales with a. color() is called
                // inside the loop with the same arguments each time, so every puff gets the same
                // tint.
                for (int i = 0; i < 20; i++)
                    AbsorbFx.sprite(c.method_1019(AbsorbFx.rnd(0.35 * value)).method_1031(0, AbsorbFx.R.method_43057() * 1.8 * value, 0),
                            30 + AbsorbFx.R.method_43048(20)).vel(AbsorbFx.rnd(0.06).method_1031(0, 0.02, 0))
                            .size(0.35F * value, 1.2F * value).color(color(state, matter, c)).alpha(0.55F, 0)
                            .cell(1).blend().drag(0.9F).add();
                // The burst is centred a above c at intensity 2.5, the highest intensity any
                // caller in this file passes to matterBurst.
                matterBurst(c.method_1031(0, 1.0F * value, 0), matter, state, 2.5F);
                // Translucent matters add 50*a pale spinning shards, rising through negative
                // gravity and held back by drag 0.96, on top of the burst.
                if (matter.translucent()) {
                    for (int i = 0; i < 50 * value; i++)
                        AbsorbFx.sprite(c.method_1019(AbsorbFx.rnd(0.3 * value)).method_1031(0, AbsorbFx.R.method_43057() * 1.8 * value, 0),
                                40 + AbsorbFx.R.method_43048(20)).vel(AbsorbFx.rnd(0.18).method_1031(0, 0.12, 0))
                                .size(0.14F * value, 0.1F * value).color(0.85F, 0.95F, 1).alpha(0.95F, 0)
                                .cell(8).spin((AbsorbFx.R.method_43057() - 0.5F) * 0.5F)
                                .gravity(-0.035F).drag(0.96F).add();
                }
                // A large white glow at the burst height, 1.6*a wide, finishes the effect before
                // the shake.
                glow(c.method_1031(0, 1.0F * value, 0), 1.6F * value, 6, 1, 1, 1, 0.7F);
                AbsorbClient.shake(c, 1.4F);
            }
            case 2 -> {
                float value = fx.a();
                // The ordinal goes through class_3532.method_15340 with bounds 0 and
                // values().length - 1 before it indexes the array.
                Matter matter = Matter.values()[class_3532.method_15340((int) fx.b(), 0, Matter.values().length - 1)];
                float[] rgb = rgb(color(state, matter, c));
                // The glow is the matter colour moved 60% toward white with x*0.4 + 0.6 and lifted
                // by a. A channel of 0.25 becomes 0.7.
                glow(c.method_1031(0, 1.0F * value, 0), 1.5F * value, 10, rgb[0] * 0.4F + 0.6F, rgb[1] * 0.4F + 0.6F, rgb[2] * 0.4F + 0.6F, 0.7F);
                // Two rings: a tinted one on the ground, 0.08 up with radius 2.4*a, and a white
                // one at glow height with radius 1.6*a.
                shock(c.method_1031(0, 0.08, 0), UP, 0.3F, 2.4F * value, 14, new float[]{rgb[0] * 0.5F + 0.5F, rgb[1] * 0.5F + 0.5F, rgb[2] * 0.5F + 0.5F}, 0.7F);
                shock(c.method_1031(0, 1.0F * value, 0), UP, 0.2F, 1.6F * value, 10, new float[]{1, 1, 1}, 0.5F);
                // Twenty near-white sparks at the glow height, a fixed count.
                sparks(c.method_1031(0, 1.0F * value, 0), 20, 0.3F, 1, 0.95F, 0.85F);
                // The dust ring takes the unlightened matter colour, while the rings above use
                // lightened versions.
                dustRing(c, 1.4F * value, 16, color(state, matter, c), 0.8F, 0.04F);
                AbsorbClient.shake(c, 1.2F);
            }
            case 3 -> {
                // b carries a packed colour as raw float bits, and Float.floatToIntBits gives the
                // int back before rgb unpacks it. A value up to 0xFFFFFF has a zero top byte, so
                // its bit pattern is never a NaN and comes back unchanged.
                float[] rgb = rgb(Float.floatToIntBits(fx.b()));
                // a sets the flash height and every size below scales from it.
                float height = fx.a();
                AbsorbFx.sprite(c, 8).size(height * 0.6F, height * 1.4F).color(rgb[0], rgb[1], rgb[2])
                        .alpha(1, 0).cell(6).add();
                glow(c, height * 0.9F, 10, rgb[0], rgb[1], rgb[2], 0.9F);
                // Five ring normals: the three axes plus two normalized diagonals. Each ring has
                // radius 1.1*height and uses the packed colour.
                class_243[] axes = {UP, new class_243(1, 0, 0), new class_243(0, 0, 1), new class_243(1, 1, 0).method_1029(), new class_243(0, 1, 1).method_1029()};
                for (class_243 axis : axes) shock(c, axis, 0.3F, height * 1.1F, 12, rgb, 0.9F);
                // A wider ground ring 0.9 below the centre, 1.6*height, living 16.
                shock(c.method_1031(0, -0.9, 0), UP, 0.5F, height * 1.6F, 16, rgb, 0.8F);
                // Twenty-two arcs of the same colour radiate out to about height.
                arcs(c, height, 22, rgb);
                // Sixty fast streaks lightened halfway to white.
                for (int i = 0; i < 60; i++)
                    AbsorbFx.sprite(c, 14 + AbsorbFx.R.method_43048(12)).vel(AbsorbFx.rnd(0.5))
                            .size(0.09F, 0.02F).color(rgb[0] * 0.5F + 0.5F, rgb[1] * 0.5F + 0.5F, rgb[2] * 0.5F + 0.5F)
                            .alpha(1, 0).cell(2).streak(2).drag(0.9F).add();
                // The floor block is read 1.6 below the centre. Its colour is resolved as STONE at
                // c and is used for the dust ring one block down.
                class_2680 floor = mc.field_1687.method_8320(class_2338.method_49637(c.field_1352, c.field_1351 - 1.6, c.field_1350));
                dustRing(c.method_1031(0, -1, 0), height, 26, color(floor, Matter.STONE, c), 1.0F, 0.04F);
                AbsorbClient.shake(c, 2.6F);
            }
            case 4 -> {
                float value = fx.a();
                // b gives the Matter ordinal. The resulting colour tints the ring, the rising dust
                // and the ring on the ground.
                int color = color(state, Matter.values()[(int) fx.b()], c);
                crack(c, value * 1.1F, 180);
                shock(c.method_1031(0, 0.1, 0), UP, 0.4F, value * 1.5F, 14, rgb(color), 0.7F);
                // Forty fragments, with an upward factor of 0.9 and an outward factor of 0.3.
                chunks(c, state, 40, 0.3F, 0.9F, 0.22F);
                // Twenty-six tall puffs rise with upward velocity 0.2 plus more and fade in over
                // 0.05.
                for (int i = 0; i < 26; i++)
                    AbsorbFx.sprite(c.method_1019(AbsorbFx.rnd(0.5)), 40 + AbsorbFx.R.method_43048(20))
                            .vel(new class_243(AbsorbFx.R.method_43059() * 0.05, 0.2 + AbsorbFx.R.method_43057() * 0.25,
                                    AbsorbFx.R.method_43059() * 0.05))
                            .size(0.5F, 2.2F).color(color).alpha(0.75F, 0).cell(7).drag(0.9F).blend()
                            .fadeIn(0.05F).add();
                dustRing(c, value, 26, color, 1.1F, 0.08F);
                AbsorbClient.shake(c, 2.4F);
            }
            case 5 -> {
                // a picks the matter and b picks one of three intensities. b of 2 or more gives
                // 1.8, b from 1 up to 2 gives 1.3, and anything lower, negative values included,
                // gives 1.0. Only the top tier adds the white ring and the shake.
                matterBurst(c, Matter.values()[(int) fx.a()], state,
                        fx.b() >= 2 ? 1.8F : fx.b() >= 1 ? 1.3F : 1.0F);
                if (fx.b() >= 2) {
                    shock(c, AbsorbFx.rnd(1).method_1029(), 0.2F, 1.4F, 6, new float[]{1, 1, 1}, 0.5F);
                    AbsorbClient.shake(c, 0.7F);
                }
            }
            case 6 -> {
                float value = fx.a();
                // Forty falling puffs tinted as SAND at c whatever the state's own matter. After
                // them, 12 fragments drop from one block up.
                for (int i = 0; i < 40; i++)
                    AbsorbFx.sprite(c.method_1019(AbsorbFx.rnd(0.3 * value)).method_1031(0, AbsorbFx.R.method_43057() * 1.8 * value, 0),
                            20 + AbsorbFx.R.method_43048(15)).vel(AbsorbFx.rnd(0.04).method_1031(0, -0.05, 0))
                            .size(0.3F, 0.9F).color(color(state, Matter.SAND, c)).alpha(0.8F, 0)
                            .cell(AbsorbFx.R.method_43056() ? 11 : 1).gravity(-0.01F).blend().add();
                chunks(c.method_1031(0, 1, 0), state, 12, 0.1F, 0.05F, 0.08F);
            }
            case 7 -> {
                // a gives the Matter ordinal.
                Matter matter = Matter.values()[(int) fx.a()];
                // For MIMIC the colour is (int) fx.b(), a numeric cast. This differs from the bit
                // reinterpretation used by kinds 3, 8 and 14.
                float[] rgb = rgb(matter == Matter.MIMIC ? (int) fx.b() : color(state, matter, c));
                // A glow lightened halfway to white, then one tinted ring on a normal from
                // AbsorbFx.rnd(1).
                glow(c, 0.7F, 8, rgb[0] * 0.5F + 0.5F, rgb[1] * 0.5F + 0.5F, rgb[2] * 0.5F + 0.5F, 0.9F);
                shock(c, AbsorbFx.rnd(1).method_1029(), 0.1F, 1.2F, 10, new float[]{rgb[0], rgb[1], rgb[2]}, 0.6F);
                // nearestOwner returns the closest player with a body within squared distance 64,
                // or null. Without one, the target falls back to one block above c.
                class_1657 owner = nearestOwner(c);
                // With an owner, the target is 0.6 along that player's method_5720 from
                // method_33571, then 0.5 lower. Every mote and fragment below flies there.
                class_243 target = owner == null ? c.method_1031(0, 1, 0)
                        : owner.method_33571().method_1019(owner.method_5720().method_1021(0.6)).method_1031(0, -0.5, 0);
                for (int i = 0; i < 26; i++)
                    AbsorbFx.sprite(c.method_1019(AbsorbFx.rnd(0.35)), 14 + AbsorbFx.R.method_43048(10))
                            .vel(AbsorbFx.rnd(0.05)).toward(target, 0.12F).size(0.07F, 0.02F)
                            .color(rgb[0] * 0.6F + 0.4F, rgb[1] * 0.6F + 0.4F, rgb[2] * 0.6F + 0.4F).alpha(1, 0.2F)
                            .cell(15).add();
                // Fragments are added only when the state passes the method_26215 test as false
                // and the matter is neither WATER nor LAVA. They use the builder returned by
                // chunk() to aim at the same target.
                if (!state.method_26215() && matter != Matter.WATER && matter != Matter.LAVA)
                    for (int i = 0; i < 8; i++)
                        AbsorbFx.chunk(c.method_1019(AbsorbFx.rnd(0.2)), AbsorbFx.rnd(0.05),
                                0.07F + AbsorbFx.R.method_43057() * 0.05F, state, 14).toward(target);
            }
            case 8 -> {
                // b holds the colour as float bits, decoded as in kind 3. a scales the arc radius,
                // the glow and the mote spread.
                float[] rgb = rgb(Float.floatToIntBits(fx.b()));
                float value = fx.a();
                arcs(c, 1.3F * value, 8, rgb);
                glow(c, 1.2F * value, 8, rgb[0], rgb[1], rgb[2], 0.8F);
                // Eighteen motes start up to 1.2*a away with velocity class_243.field_1353 and a
                // 0.2 pull toward c, so they converge on the centre.
                for (int i = 0; i < 18; i++)
                    AbsorbFx.sprite(c.method_1019(AbsorbFx.rnd(1.2 * value)), 10).vel(class_243.field_1353)
                            .toward(c, 0.2F).size(0.06F, 0.02F).color(rgb[0], rgb[1], rgb[2])
                            .alpha(1, 0.3F).cell(15).add();
            }
            case 9 -> {
                // The burst uses a fixed intensity of 1.4. b > 0 adds a crack and 8 fragments, and
                // the shake happens in both cases.
                matterBurst(c, Matter.values()[(int) fx.a()], state, 1.4F);
                if (fx.b() > 0) {
                    crack(c, 0.9F, 80);
                    chunks(c, state, 8, 0.15F, 0.15F, 0.1F);
                }
                AbsorbClient.shake(c, 0.6F);
            }
            case 10 -> {
                // Ten white puffs rise straight up. a() and b() are not read in this kind.
                for (int i = 0; i < 10; i++)
                    AbsorbFx.sprite(c.method_1019(AbsorbFx.rnd(0.4)), 30 + AbsorbFx.R.method_43048(20))
                            .vel(new class_243(0, 0.06 + AbsorbFx.R.method_43057() * 0.05, 0)).size(0.3F, 1.2F)
                            .color(0.92F, 0.92F, 0.95F).alpha(0.6F, 0).cell(7)
                            .blend().drag(0.92F).add();
            }
            case 11 -> {
                // The sign of a picks the variant and its magnitude sets the size.
                float meters = Math.abs(fx.a());
                int color = color(state, Matter.EARTH, c);
                // With a = 1.5: a 2.4 crack for 140, a 3.0 dust ring, 16 fragments and a 3.6 ring.
                // a = -1.5 gives only a 1.35 crack for 50, three puffs and two fragments. a = 0
                // takes the small branch with zero sizes.
                if (fx.a() > 0) {
                    crack(c, 1.6F * meters, 140);
                    dustRing(c, 2.0F * meters, 18, color, 0.8F, 0.03F);
                    chunks(c, state, 16, 0.14F, 0.35F, 0.14F);
                    shock(c.method_1031(0, 0.06, 0), UP, 0.3F, 2.4F * meters, 10, rgb(color), 0.5F);
                    AbsorbClient.shake(c, 1F);
                } else {
                    crack(c, 0.9F * meters, 50);
                    for (int i = 0; i < 3; i++)
                        AbsorbFx.sprite(c.method_1019(AbsorbFx.rnd(0.3)).method_1031(0, 0.15, 0), 20)
                                .vel(new class_243(AbsorbFx.R.method_43059() * 0.03, 0.04, AbsorbFx.R.method_43059() * 0.03))
                                .size(0.3F, 0.8F).color(color).alpha(0.6F, 0).cell(1).blend().add();
                    chunks(c, state, 2, 0.06F, 0.2F, 0.1F);
                }
            }
            // A fixed WATER burst at intensity 1.6, with no fragments because matterBurst skips
            // them for WATER.
            case 12 -> matterBurst(c, Matter.WATER, state, 1.6F);
            case 13 -> {
                float value = fx.a();
                // b > 0 selects the lethal variant: two extra white rings and 18 streaks instead
                // of 4. a scales the spread and speed in both cases.
                boolean lethal = fx.b() > 0;
                if (lethal) {
                    for (class_243 axis : new class_243[]{AbsorbFx.rnd(1).method_1029(), AbsorbFx.rnd(1).method_1029()})
                        shock(c, axis, 0.2F, 1.6F * value, 8, new float[]{1, 1, 1}, 0.4F);
                }
                for (int i = 0; i < (lethal ? 18 : 4); i++)
                    AbsorbFx.sprite(c.method_1019(AbsorbFx.rnd(0.3 * value)), 10 + AbsorbFx.R.method_43048(6))
                            .vel(AbsorbFx.rnd(0.25 * value)).size(0.3F * value, 0.05F).color(1, 1, 1).alpha(0.3F, 0)
                            .cell(2).streak(3).drag(0.86F).add();
            }
            case 14 -> {
                // Here fx.state() is an entity id. If the level has no such entity the branch
                // returns before spawning anything. a holds the colour as float bits.
                class_1297 target = mc.field_1687.method_8469(fx.state());
                if (target == null) return;
                float[] rgb = rgb(Float.floatToIntBits(fx.a()));
                // The bolt ends at the target's method_5829().method_1005() and starts at c.
                class_243 to = target.method_5829().method_1005();
                class_243 delta = to.method_1020(c);
                // One segment per half block, with at least 3: a target 4.3 away gives (int)(8.6)
                // = 8 segments, and one 0.4 away still gets 3.
                int segments = Math.max(3, (int) (delta.method_1033() * 2));
                class_243 last = c;
                for (int i = 1; i <= segments; i++) {
                    // Intermediate points are moved off the straight line by AbsorbFx.rnd(0.25).
                    // The last one is exactly the target, so the bolt always ends on it.
                    class_243 point = i == segments ? to : c.method_1019(delta.method_1021(i / (double) segments)).method_1019(AbsorbFx.rnd(0.25));
                    class_243 mid = last.method_35590(point, 0.5);
                    // Each segment gets a coloured outer streak, a pale inner streak and a soft
                    // glow, all at its midpoint. last carries the previous point, so the segments
                    // join end to end.
                    AbsorbFx.sprite(mid, 7).vel(point.method_1020(last).method_1021(0.4)).size(0.2F, 0.12F)
                            .color(rgb[0], rgb[1], rgb[2]).alpha(1, 0).cell(9).streak(2.5F).drag(0).add();
                    AbsorbFx.sprite(mid, 7).vel(point.method_1020(last).method_1021(0.4)).size(0.07F, 0.04F)
                            .color(1, 0.9F, 0.85F).alpha(1, 0).cell(9).streak(2.5F).drag(0).add();
                    AbsorbFx.sprite(mid, 6).size(0.45F, 0.15F).color(rgb[0], rgb[1], rgb[2]).alpha(0.55F, 0)
                            .cell(0).add();
                    last = point;
                }
                // Sparks in the bolt colour mark the point where it hits.
                sparks(to, 8, 0.25F, rgb[0], rgb[1], rgb[2]);
            }
            case 15 -> {
                float value = fx.a();
                for (int i = 0; i < 40; i++) {
                    // The builder is kept in p so its motion can be chosen by b before add() is
                    // called.
                    AbsorbFx.P p = AbsorbFx.sprite(c.method_1019(AbsorbFx.rnd(0.4 * value)), 16 + AbsorbFx.R.method_43048(10))
                            .size(0.07F, 0.02F).color(0.8F, 0.35F, 1).alpha(1, 0).cell(15);
                    // b > 0 makes the motes start with velocity class_243.field_1353 and a 0.15
                    // pull to c, so they gather in. Otherwise they scatter with
                    // AbsorbFx.rnd(0.15).
                    if (fx.b() > 0) p.vel(class_243.field_1353).toward(c, 0.15F);
                    else p.vel(AbsorbFx.rnd(0.15));
                    p.add();
                }
                // The purple glow and ring both scale with a.
                glow(c, value * 0.7F, 8, 0.7F, 0.3F, 1, 0.7F);
                shock(c, UP, 0.2F, 1.4F * value, 10, new float[]{0.7F, 0.3F, 1}, 0.6F);
            }
            case 16 -> {
                // a sets the vertical spread. Each of the 26 glints is raised by a times a term
                // centred on zero, so a = 2 spreads them over about 2 blocks around c.
                for (int i = 0; i < 26; i++)
                    AbsorbFx.sprite(c.method_1019(AbsorbFx.rnd(0.4).method_1031(0, (AbsorbFx.R.method_43057() - 0.5) * fx.a(), 0)), 18)
                            .vel(new class_243(0, 0.02, 0)).size(0.14F, 0).color(1, 0.85F, 0.3F)
                            .alpha(1, 0).cell(12).add();
                glow(c, 1.2F, 10, 1, 0.85F, 0.3F, 0.7F);
            }
            case 17 -> {
                float value = fx.a();
                // b > 0 marks the release variant: more smoke and streaks, a crack and fragments
                // below, and a shake of 3 instead of 1.2.
                boolean released = fx.b() > 0;
                AbsorbFx.sprite(c, 6).size(value * 0.5F, value * 1.2F).color(1, 0.85F, 0.5F).alpha(1, 0)
                        .cell(6).add();
                glow(c, value * 0.9F, 9, 1, 0.55F, 0.15F, 0.95F);
                shock(c, UP, 0.3F, value * 1.3F, 10, new float[]{1, 0.7F, 0.35F}, 0.8F);
                // Smoke count is 50 on release and 22 otherwise. The puffs are dark, large and
                // fade in.
                for (int i = 0; i < (released ? 50 : 22); i++)
                    AbsorbFx.sprite(c.method_1019(AbsorbFx.rnd(0.3)), 30 + AbsorbFx.R.method_43048(30))
                            .vel(AbsorbFx.rnd(0.18).method_1031(0, 0.06, 0)).size(0.4F, 1.8F).color(0.2F, 0.18F, 0.16F)
                            .alpha(0.75F, 0).cell(7).drag(0.9F).blend().fadeIn(0.05F).add();
                // Streak count is 40 on release and 16 otherwise.
                for (int i = 0; i < (released ? 40 : 16); i++)
                    AbsorbFx.sprite(c, 10 + AbsorbFx.R.method_43048(10)).vel(AbsorbFx.rnd(0.5))
                            .size(0.1F, 0.02F).color(1, 0.7F, 0.3F).alpha(1, 0).cell(2)
                            .streak(2).drag(0.9F).add();
                if (released) {
                    // The ground block is read 1.5 below c. The crack goes 1 below and the 26
                    // fragments 0.8 below, so they come from the ground under the effect and not
                    // from the state in the record.
                    class_2680 ground = mc.field_1687.method_8320(class_2338.method_49637(c.field_1352, c.field_1351 - 1.5, c.field_1350));
                    crack(c.method_1031(0, -1, 0), value, 160);
                    chunks(c.method_1031(0, -0.8, 0), ground, 26, 0.3F, 0.6F, 0.16F);
                }
                AbsorbClient.shake(c, released ? 3 : 1.2F);
            }
            case 18 -> {
                // Ten green motes drift upward. Nothing from the record other than the position is
                // read.
                for (int i = 0; i < 10; i++)
                    AbsorbFx.sprite(c.method_1019(AbsorbFx.rnd(0.5)), 24).vel(new class_243(0, 0.03, 0))
                            .size(0.08F, 0.02F).color(0.5F, 1, 0.4F).alpha(1, 0).cell(15).add();
            }
            case 19 -> {
                float value = fx.a();
                // Three rings on their own normals, radius a*(0.7 + 0.3i) and lifetime 10 + 4i. At
                // a = 2 the radii are 1.4, 2.0 and 2.6.
                for (int i = 0; i < 3; i++)
                    shock(c, AbsorbFx.rnd(1).method_1029(), 0.2F, value * (0.7F + i * 0.3F), 10 + i * 4, new float[]{0.75F, 0.45F, 1}, 0.7F);
                for (int i = 0; i < 20; i++)
                    AbsorbFx.sprite(c.method_1019(AbsorbFx.rnd(0.3)), 16).vel(AbsorbFx.rnd(0.15))
                            .size(0.08F, 0).color(0.85F, 0.6F, 1).alpha(1, 0).cell(12).add();
                glow(c, value * 0.4F, 8, 0.7F, 0.4F, 1, 0.6F);
            }
            case 20 -> {
                float value = fx.a();
                for (int i = 0; i < 10; i++) {
                    // Ten points on a circle of radius 0.55*a, π/5 apart with a small added
                    // offset.
                    double angle = i * Math.PI / 5 + AbsorbFx.R.method_43057() * 0.3;
                    class_243 point = c.method_1031(Math.cos(angle) * value * 0.55, 0, Math.sin(angle) * value * 0.55);
                    // Each point is raycast from 2 above to 3 below. A spike is placed only where
                    // the hit type is class_239.class_240.field_1332, so points over a drop get
                    // none.
                    class_3965 hit = mc.field_1687.method_17742(new class_3959(point.method_1031(0, 2, 0), point.method_1031(0, -3, 0),
                            class_3959.class_3960.field_17558, class_3959.class_242.field_1348, (class_1297) null));
                    if (hit.method_17783() == class_239.class_240.field_1332)
                        AbsorbFx.spike(hit.method_17784(), state, 0.9F + AbsorbFx.R.method_43057() * 0.7F,
                                0.5F + AbsorbFx.R.method_43057() * 0.2F, 30);
                }
                // Three ground rings growing as a*(1.1 + 0.3i), with lifetimes 12, 17 and 22.
                for (int i = 0; i < 3; i++)
                    shock(c.method_1031(0, 0.1, 0), UP, 0.4F, value * (1.1F + i * 0.3F), 12 + i * 5, new float[]{1, 0.95F, 0.85F}, 0.6F);
                AbsorbClient.shake(c, 3F);
            }
            case 21 -> {
                float value = fx.a();
                // b < 1 selects the shatter variant, handed to AbsorbFx.drop with a dark mark
                // under it. b of 1 or more rains down fragments and dust instead.
                boolean shatter = fx.b() < 1;
                if (shatter) {
                    AbsorbFx.drop(c, state, value, 8);
                    AbsorbFx.sprite(c.method_1031(0, 0.03, 0), 8).size(0.3F, 1.1F).color(0.05F, 0.04F, 0.03F)
                            .alpha(0, 0.6F).cell(0).decal().add();
                } else {
                    for (int i = 0; i < 26; i++) {
                        // Each of the 26 fragments starts a above c plus up to an extra height
                        // term. It is given a downward velocity of at least 0.35 with little
                        // sideways motion, so the debris falls onto c.
                        class_243 launch = c.method_1031(AbsorbFx.R.method_43059() * 0.5,
                                value + AbsorbFx.R.method_43057() * 1.5, AbsorbFx.R.method_43059() * 0.5);
                        AbsorbFx.chunk(launch, new class_243(AbsorbFx.R.method_43059() * 0.02,
                                -0.35 - AbsorbFx.R.method_43057() * 0.2, AbsorbFx.R.method_43059() * 0.02),
                                0.12F + AbsorbFx.R.method_43057() * 0.12F, state,
                                50 + AbsorbFx.R.method_43048(30));
                    }
                    // Eight dust puffs, tinted as GRAVEL, fall with the fragments at -0.25.
                    for (int i = 0; i < 8; i++)
                        AbsorbFx.sprite(c.method_1031(AbsorbFx.R.method_43059() * 0.4,
                                value + AbsorbFx.R.method_43057(), AbsorbFx.R.method_43059() * 0.4), 26)
                                .vel(new class_243(0, -0.25, 0)).size(0.4F, 1).color(color(state, Matter.GRAVEL, c))
                                .alpha(0.5F, 0).cell(1).blend().add();
                }
            }
            case 22 -> {
                float value = fx.a();
                // Three packed colours. Each of the 46 motes takes one of them by index.
                int[] bees = {0x9A7AA8, 0xB89A6A, 0x7AB07A};
                for (int i = 0; i < 46; i++) {
                    // The y part is scaled by 0.4 before normalizing, so the swarm spreads mostly
                    // sideways. The same trick with 0.3 flattens the haze that follows.
                    class_243 flight = new class_243(AbsorbFx.R.method_43059(), AbsorbFx.R.method_43059() * 0.4,
                            AbsorbFx.R.method_43059()).method_1029();
                    AbsorbFx.sprite(c.method_1019(AbsorbFx.rnd(0.3)), 30 + AbsorbFx.R.method_43048(25))
                            .vel(flight.method_1021(value * (0.04 + AbsorbFx.R.method_43057() * 0.05)))
                            .size(0.05F, 0.03F).color(bees[AbsorbFx.R.method_43048(3)]).alpha(1, 0)
                            .cell(15).drag(0.93F).add();
                }
                for (int i = 0; i < 14; i++) {
                    class_243 flight = new class_243(AbsorbFx.R.method_43059(), AbsorbFx.R.method_43059() * 0.3,
                            AbsorbFx.R.method_43059()).method_1029();
                    AbsorbFx.sprite(c.method_1019(AbsorbFx.rnd(0.3)), 40 + AbsorbFx.R.method_43048(20))
                            .vel(flight.method_1021(value * 0.035))
                            .size(0.5F, 1.6F).color(0.62F, 0.55F, 0.6F).alpha(0.32F, 0).cell(7)
                            .drag(0.93F).spin(0.03F).blend().fadeIn(0.1F).add();
                }
            }
            case 23 -> {
                float value = fx.a();
                // b of 2 or more gives the two flat marks and red sparks, b from 1 up to 2 gives
                // rings and coloured notes with a shake, and anything lower gives gold rings and
                // glints.
                if (fx.b() >= 2) {
                    AbsorbFx.sprite(c, 22).size(value * 0.9F, value * 0.9F).color(1, 0.2F, 0.15F)
                            .alpha(0.9F, 0).cell(3).flat(UP).add();
                    AbsorbFx.sprite(c, 16).size(value * 0.4F, value * 0.5F).color(1, 0.9F, 0.85F)
                            .alpha(0.9F, 0).cell(3).flat(UP).add();
                    sparks(c.method_1031(0, 0.4, 0), 10, 0.3F, 1, 0.3F, 0.2F);
                } else if (fx.b() >= 1) {
                    // The first ring lies flat on UP and the other three use normals from
                    // AbsorbFx.rnd(1). Radius grows as a*(0.6 + 0.25i).
                    for (int i = 0; i < 4; i++)
                        shock(c, i == 0 ? UP : AbsorbFx.rnd(1).method_1029(), 0.2F,
                                value * (0.6F + i * 0.25F), 10 + i * 3, new float[]{0.85F, 0.9F, 1}, 0.6F);
                    for (int i = 0; i < 18; i++) {
                        int color = class_3532.method_15369(AbsorbFx.R.method_43057(), 0.75F, 1);
                        AbsorbFx.sprite(c.method_1019(AbsorbFx.rnd(0.4)), 24 + AbsorbFx.R.method_43048(10))
                                .vel(AbsorbFx.rnd(0.12).method_1031(0, 0.06, 0)).size(0.13F, 0.05F).color(color)
                                .alpha(1, 0).cell(12).drag(0.92F).add();
                    }
                    AbsorbClient.shake(c, 0.6F);
                } else {
                    // Three gold rings on UP of radius a*(0.8 + 0.5i), plus one on a normal from
                    // AbsorbFx.rnd(1).
                    for (int i = 0; i < 3; i++)
                        shock(c, UP, 0.3F, value * (0.8F + i * 0.5F), 12 + i * 4, new float[]{1, 0.85F, 0.4F}, 0.7F);
                    shock(c, AbsorbFx.rnd(1).method_1029(), 0.3F, value, 10, new float[]{1, 0.9F, 0.5F}, 0.6F);
                    for (int i = 0; i < 14; i++)
                        AbsorbFx.sprite(c.method_1019(AbsorbFx.rnd(0.4)), 18).vel(AbsorbFx.rnd(0.08))
                                .size(0.12F, 0).color(1, 0.85F, 0.35F).alpha(1, 0).cell(12).add();
                    glow(c, value * 0.4F, 8, 1, 0.85F, 0.4F, 0.6F);
                }
            }
            case 24 -> {
                float value = fx.a();
                // b sets the lifetime of the whole patch. The smoke lives life minus up to 19, the
                // motes start from 20, and the purple ground mark lives exactly life.
                int life = (int) fx.b();
                for (int i = 0; i < 40; i++) {
                    double angle = AbsorbFx.R.method_43057() * 6.2831855F;
                    // Taking Math.sqrt of the radius term spreads points evenly over the disc area
                    // instead of crowding them at the centre. With a = 2, a term of 0.25 lands at
                    // radius 1.0.
                    double radius = Math.sqrt(AbsorbFx.R.method_43057()) * value;
                    AbsorbFx.sprite(c.method_1031(Math.cos(angle) * radius, 0.15 + AbsorbFx.R.method_43057() * 0.7, Math.sin(angle) * radius),
                            life - AbsorbFx.R.method_43048(20))
                            .vel(new class_243(AbsorbFx.R.method_43059() * 0.004, 0.002, AbsorbFx.R.method_43059() * 0.004))
                            .size(0.6F, 1.1F).color(0.6F + AbsorbFx.R.method_43057() * 0.2F, 0.2F, 0.8F).alpha(0.4F, 0)
                            .cell(7).drag(0.98F).spin((AbsorbFx.R.method_43057() - 0.5F) * 0.03F)
                            .fadeIn(0.15F).blend().add();
                }
                for (int i = 0; i < 30; i++) {
                    double angle = AbsorbFx.R.method_43057() * 6.2831855F;
                    double radius = Math.sqrt(AbsorbFx.R.method_43057()) * value;
                    AbsorbFx.sprite(c.method_1031(Math.cos(angle) * radius, 0.1, Math.sin(angle) * radius), 20 + AbsorbFx.R.method_43048(life - 20))
                            .vel(new class_243(0, 0.015 + AbsorbFx.R.method_43057() * 0.02, 0)).size(0.06F, 0.02F)
                            .color(0.9F, 0.5F, 1).alpha(1, 0).cell(15).add();
                }
                // The ground mark is a*1.1 by a*1.2 and lifted 0.04 so it sits just above the
                // surface.
                AbsorbFx.sprite(c.method_1031(0, 0.04, 0), life).size(value * 1.1F, value * 1.2F)
                        .color(0.55F, 0.1F, 0.7F).alpha(0.45F, 0).cell(0).decal().fadeIn(0.1F).add();
            }
            case 25 -> {
                float value = fx.a();
                // Same white smoke as kind 10 but 16 puffs spread by a and lifted up to 1.8*a,
                // followed by fragments and a grey glow a above c.
                for (int i = 0; i < 16; i++)
                    AbsorbFx.sprite(c.method_1019(AbsorbFx.rnd(0.4 * value)).method_1031(0, AbsorbFx.R.method_43057() * 1.8 * value, 0),
                            30 + AbsorbFx.R.method_43048(20)).vel(new class_243(0, 0.06 + AbsorbFx.R.method_43057() * 0.05, 0))
                            .size(0.3F, 1.2F).color(0.92F, 0.92F, 0.95F).alpha(0.6F, 0).cell(7)
                            .blend().drag(0.92F).add();
                chunks(c.method_1031(0, 1.0F * value, 0), state, 14, 0.12F, 0.2F, 0.1F);
                glow(c.method_1031(0, 1.0F * value, 0), 1.3F * value, 8, 0.9F, 0.9F, 0.9F, 0.5F);
            }
            case 26 -> {
                float value = fx.a();
                // b of 1 or more gives the large purple burst: flash, glow, three ground rings 0.9
                // below and 50 rising droplets. Anything lower gives six falling drops and a small
                // glow.
                if (fx.b() >= 1) {
                    AbsorbFx.sprite(c, 8).size(1.2F * value, 2.6F * value).color(0.8F, 0.4F, 1)
                            .alpha(1, 0).cell(6).add();
                    glow(c, 2F * value, 14, 0.7F, 0.3F, 1, 0.9F);
                    // Ring radii are 3.0*a*(1 + 0.4i), which is 3, 4.2 and 5.4 at a = 1.
                    for (int i = 0; i < 3; i++)
                        shock(c.method_1031(0, -0.9, 0), UP, 0.4F, 3.0F * value * (1 + i * 0.4F), 14 + i * 5, new float[]{0.7F, 0.3F, 1}, 0.7F);
                    for (int i = 0; i < 50; i++)
                        AbsorbFx.sprite(c.method_1019(AbsorbFx.rnd(0.5 * value)), 24 + AbsorbFx.R.method_43048(16))
                                .vel(AbsorbFx.rnd(0.15).method_1031(0, 0.1, 0)).size(0.07F, 0.03F).color(0.75F, 0.35F, 1)
                                .alpha(1, 0).cell(5).gravity(-0.03F).add();
                } else {
                    for (int i = 0; i < 6; i++)
                        AbsorbFx.sprite(c.method_1019(AbsorbFx.rnd(0.15)), 30).vel(new class_243(0, -0.02, 0))
                                .size(0.05F, 0.03F).color(0.7F, 0.3F, 1).alpha(1, 0).cell(5).gravity(-0.02F).add();
                    glow(c, 0.5F * value, 10, 0.7F, 0.3F, 1, 0.5F);
                }
            }
            case 27 -> {
                float value = fx.a();
                // Fourteen glow sprites stacked 0.7 apart from 1.8*a up. Alpha falls linearly from
                // 0.5 at the bottom to 0.5/14 ≈ 0.036 at the top.
                for (int i = 0; i < 14; i++)
                    AbsorbFx.sprite(c.method_1031(0, 1.8 * value + i * 0.7, 0), 14).size(0.5F * value, 0.3F * value)
                            .color(0.75F, 0.95F, 1).alpha(0.5F * (1 - i / 14F), 0).cell(0).add();
                // A very wide ground ring, 12*a, with a long lifetime of 24 and low alpha.
                shock(c.method_1031(0, 0.06, 0), UP, 0.4F, 12 * value, 24, new float[]{0.6F, 0.9F, 1}, 0.35F);
            }
            case 28 -> {
                float value = fx.a();
                // Thirty fragments of the record's state spread by a, with sizes scaled by a, then
                // ten pink glints and a glow.
                for (int i = 0; i < 30; i++)
                    AbsorbFx.chunk(c.method_1019(AbsorbFx.rnd(0.3 * value)), AbsorbFx.rnd(0.12).method_1031(0, 0.08, 0),
                            (0.05F + AbsorbFx.R.method_43057() * 0.06F) * value, state, 40);
                for (int i = 0; i < 10; i++)
                    AbsorbFx.sprite(c.method_1019(AbsorbFx.rnd(0.4)), 24).vel(new class_243(0, 0.04, 0))
                            .size(0.14F, 0.05F).color(1, 0.35F, 0.4F).alpha(1, 0).cell(12).add();
                glow(c, 1.2F * value, 10, 1, 0.8F, 0.7F, 0.6F);
            }
            case 29 -> {
                float value = fx.a();
                class_1657 source = nearestOwner(c);
                // The yaw comes from the nearest owner, or 0 when there is none. fist lies 0.42*a
                // along that yaw and 0.78*a up from c.
                float yaw = source == null ? 0 : source.field_6283;
                class_243 fist = c.method_1019(new class_243(Math.cos(Math.toRadians(yaw)), 0,
                        Math.sin(Math.toRadians(yaw))).method_1021(0.42 * value)).method_1031(0, 0.78 * value, 0);
                // Moves.rest gives the other end of the motion from the same centre, yaw and a.
                class_243 flat = Moves.rest(c, yaw, value);
                // b > 0 flips the flow. On a slam, fragments start at fist and fly toward points
                // around flat. Otherwise they start around flat and fly toward fist.
                boolean slam = fx.b() > 0;
                for (int i = 0; i < 26; i++)
                    AbsorbFx.chunk((slam ? fist : flat).method_1019(AbsorbFx.rnd(slam ? 0.1 : 0.3 * value)),
                            AbsorbFx.rnd(0.04), (0.05F + AbsorbFx.R.method_43057() * 0.06F) * value, state,
                            12 + AbsorbFx.R.method_43048(6)).toward(slam ? flat.method_1019(AbsorbFx.rnd(0.25 * value)) : fist);
                // Twelve short streaks and a glow always sit at fist, whichever way the fragments
                // move.
                for (int i = 0; i < 12; i++)
                    AbsorbFx.sprite(fist.method_1019(AbsorbFx.rnd(0.15)), 10).vel(AbsorbFx.rnd(0.06))
                            .size(0.05F, 0.01F).color(1, 0.95F, 0.8F).alpha(1, 0).cell(2).streak(2).add();
                glow(fist, 0.6F * value, 8, 1, 0.95F, 0.85F, 0.6F);
            }
            case 30 -> {
                class_1657 source = nearestOwner(c);
                // With no player with a body near c there is nothing to anchor the effect, so the
                // branch returns.
                if (source == null) return;
                float f = fx.a();
                // id = (int) b is read as two flags: held for 1 and 3, feeding for 2 and 3. So 0
                // is neither, 1 is held only, 2 is feeding only and 3 is both.
                int id = (int) fx.b();
                boolean held = id == 1 || id == 3;
                boolean feeding = id >= 2;
                // Feeding takes the matter and colour from the record's state. Otherwise the
                // matter is STONE and the colour a fixed constant.
                Matter matter = feeding ? Matter.of(state) : Matter.STONE;
                float[] rgb = rgb(feeding ? color(state, matter, c) : 0xD89F7A);
                float facing = source.field_6283;
                class_243 ahead = new class_243(Math.cos(Math.toRadians(facing)), 0, Math.sin(Math.toRadians(facing)));
                // ahead is the unit vector built from the yaw and side comes from Moves.forward
                // with the same yaw. The helix below is drawn in the plane these two span.
                class_243 side = Moves.forward(facing);
                if (!held) {
                    // hand sits 0.36*f behind along ahead and 1.36*f up, and centre is 0.68*f
                    // below it with a small side offset.
                    class_243 hand = source.method_19538().method_1019(ahead.method_1021(-0.36 * f)).method_1031(0, 1.36 * f, 0);
                    class_243 centre = hand.method_1031(0, -0.68 * f, 0).method_1019(side.method_1021(0.06 * f));
                    for (int i = 0; i < 26; i++) {
                        // A helix of 26 motes from centre up to hand. t runs from 0 to 25/26 and
                        // the angle advances 13 rad over that span, about two turns, with a radius
                        // of 0.2*f.
                        float t = i / 26F;
                        double angle = t * 13 + AbsorbFx.R.method_43057() * 0.4;
                        class_243 point = centre.method_35590(hand, t)
                                .method_1019(ahead.method_1021(Math.cos(angle) * 0.2 * f))
                                .method_1019(side.method_1021(Math.sin(angle) * 0.2 * f));
                        // Lifetime is 6 + (int)(t*10), so motes near the hand live up to 15 and
                        // those near centre 6.
                        AbsorbFx.sprite(point, 6 + (int) (t * 10)).vel(new class_243(0, 0.012, 0))
                                .size(0.05F * f, 0.015F).color(rgb[0] * 0.6F + 0.4F, rgb[1] * 0.6F + 0.4F, rgb[2] * 0.6F + 0.4F)
                                .alpha(1, 0.2F).cell(15).add();
                    }
                    // When feeding and the state passes the method_26215 test as false, eight
                    // fragments are pulled toward points on the centre-to-hand line.
                    if (feeding && !state.method_26215())
                        for (int i = 0; i < 8; i++)
                            AbsorbFx.chunk(centre.method_1019(AbsorbFx.rnd(0.35 * f)), AbsorbFx.rnd(0.05),
                                    (0.04F + AbsorbFx.R.method_43057() * 0.05F) * f, state, 12)
                                    .toward(centre.method_35590(hand, AbsorbFx.R.method_43057()));
                    glow(centre, 0.5F * f, 8, rgb[0] * 0.5F + 0.5F, rgb[1] * 0.5F + 0.5F, rgb[2] * 0.5F + 0.5F, 0.7F);
                    sparks(centre, 8, 0.18F, 1, 0.95F, 0.8F);
                } else {
                    // The held branch works at the player's position: one ground ring, then a ring
                    // of 28 motes drawn toward a column above it.
                    class_243 centre = source.method_19538();
                    shock(centre.method_1031(0, 0.06, 0), UP, 0.2F, 1.6F * f, 12, rgb, 0.6F);
                    for (int i = 0; i < 28; i++) {
                        // The motes are 2π/28 apart on a circle of 0.55*f, each pulled toward a
                        // height between 0.2*f and 0.75*f.
                        double angle = i * 6.2831855F / 28;
                        AbsorbFx.sprite(centre.method_1031(Math.cos(angle) * 0.55 * f, 0.05, Math.sin(angle) * 0.55 * f),
                                10 + AbsorbFx.R.method_43048(8)).vel(new class_243(0, 0.05, 0))
                                .toward(centre.method_1031(0, (0.2 + AbsorbFx.R.method_43057() * 0.55) * f, 0), 0.08F)
                                .size(0.05F * f, 0.015F).color(rgb[0] * 0.6F + 0.4F, rgb[1] * 0.6F + 0.4F, rgb[2] * 0.6F + 0.4F)
                                .alpha(1, 0.2F).cell(15).add();
                    }
                    // Feeding also throws ten fragments of the state and the held variant always
                    // shakes, whether feeding or not.
                    if (feeding && !state.method_26215()) chunks(centre, state, 10, 0.12F, 0.35F, 0.08F);
                    AbsorbClient.shake(centre, 0.5F);
                }
            }
            case 31 -> {
                class_1657 source = nearestOwner(c);
                if (source == null) return;
                float f = fx.a();
                float facing = source.field_6283;
                class_243 ahead = new class_243(Math.cos(Math.toRadians(facing)), 0, Math.sin(Math.toRadians(facing)));
                class_243 side = Moves.forward(facing);
                // b > 0 uses white. Otherwise the colour comes from the state's own Matter.of
                // result.
                float[] rgb = rgb(fx.b() > 0 ? 0xFFFFFF : color(state, Matter.of(state), c));
                // Twenty-five points (i = 0 to 24) run down a vertical line from 1.98*f to 0.02*f,
                // offset -0.16*f along side. Lifetime is 5 + i/3 in integer division, so from 5 at
                // the top to 13 at the bottom.
                for (int i = 0; i <= 24; i++) {
                    double along = 1.98 - i / 24F * 1.96;
                    class_243 point = source.method_19538().method_1031(0, along * f, 0).method_1019(side.method_1021(-0.16 * f));
                    AbsorbFx.sprite(point, 5 + i / 3).size(0.14F * f, 0.05F)
                            .color(rgb[0] * 0.4F + 0.6F, rgb[1] * 0.4F + 0.6F, rgb[2] * 0.4F + 0.6F)
                            .alpha(1, 0).cell(0).add();
                    // Every third point (9 in all) throws a spark forward or backward along ahead
                    // with a little added scatter.
                    if (i % 3 == 0) {
                        class_243 out = ahead.method_1021(AbsorbFx.R.method_43056() ? 1.0 : -1.0);
                        AbsorbFx.sprite(point, 6 + AbsorbFx.R.method_43048(5))
                                .vel(out.method_1021(0.15 + AbsorbFx.R.method_43057() * 0.1).method_1019(AbsorbFx.rnd(0.03)))
                                .size(0.05F, 0.01F).color(1, 0.97F, 0.9F).alpha(1, 0).cell(2).streak(2).drag(0.88F).add();
                    }
                }
                // The ring at 1.1*f up lies flat on ahead, so it faces the direction the player
                // looks along.
                class_243 centre = source.method_19538().method_1031(0, 1.1 * f, 0);
                shock(centre, ahead, 0.2F, 1.7F * f, 10, new float[]{rgb[0] * 0.5F + 0.5F, rgb[1] * 0.5F + 0.5F, rgb[2] * 0.5F + 0.5F}, 0.7F);
                glow(centre, 1.1F * f, 8, 1, 0.97F, 0.92F, 0.6F);
                AbsorbClient.shake(centre, 0.5F);
            }
            case 32 -> {
                // a is the Matter ordinal, bounded through class_3532.method_15340. MIMIC gets a
                // fixed colour in place of color().
                Matter matter = Matter.values()[class_3532.method_15340((int) fx.a(), 0, Matter.values().length - 1)];
                float[] rgb = rgb(matter == Matter.MIMIC ? 0xB8E05A : color(state, matter, c));
                class_1657 devourer = null;
                double best = 64;
                // The same nearest search as nearestOwner, except it skips the player whose
                // method_5628 equals (int) b. The flow therefore goes to some other player with a
                // body within squared distance 64, or one block up when there is none.
                for (class_742 p : (List<class_742>) (List) mc.field_1687.method_18456()) {
                    if (AbsorbClient.body(p) == null || p.method_5628() == (int) fx.b()) continue;
                    double d = p.method_5707(c);
                    if (d < best) { best = d; devourer = p; }
                }
                class_243 target = devourer == null ? c.method_1031(0, 1, 0) : devourer.method_33571()
                        .method_1019(devourer.method_5720().method_1021(0.55)).method_1031(0, -0.42, 0);
                // Five curved strands of 9 motes. Each strand is bent by its own rnd(0.5) offset
                // scaled by sin(tπ), which is zero at t = 0 and largest near the middle. Motes
                // start along the first 35% of the line toward the target and are pulled harder
                // the further along they are.
                for (int i = 0; i < 5; i++) {
                    class_243 bend = AbsorbFx.rnd(0.5);
                    for (int j = 0; j < 9; j++) {
                        float t = j / 9F;
                        AbsorbFx.sprite(c.method_35590(target, t * 0.35).method_1019(bend.method_1021(Math.sin(t * Math.PI)))
                                .method_1019(AbsorbFx.rnd(0.1)), 10 + j)
                                .vel(AbsorbFx.rnd(0.03)).toward(target, 0.1F + t * 0.05F)
                                .size(0.06F, 0.02F).color(rgb[0] * 0.6F + 0.4F, rgb[1] * 0.6F + 0.4F, rgb[2] * 0.6F + 0.4F)
                                .alpha(1, 0.3F).cell(15).add();
                    }
                }
                // Solid matter sends ten block fragments to the target, while WATER and LAVA send
                // blended droplets instead. The two tests exclude each other.
                if (!state.method_26215() && matter != Matter.WATER && matter != Matter.LAVA)
                    for (int i = 0; i < 10; i++)
                        AbsorbFx.chunk(c.method_1019(AbsorbFx.rnd(0.3)), AbsorbFx.rnd(0.06),
                                0.06F + AbsorbFx.R.method_43057() * 0.06F, state, 16).toward(target);
                if (matter == Matter.WATER || matter == Matter.LAVA)
                    for (int i = 0; i < 16; i++)
                        AbsorbFx.sprite(c.method_1019(AbsorbFx.rnd(0.3)), 14).vel(AbsorbFx.rnd(0.05))
                                .toward(target, 0.12F).size(0.07F, 0.03F).color(rgb[0], rgb[1], rgb[2])
                                .alpha(0.9F, 0.4F).cell(5).blend().add();
                // Glows at both ends and a tinted ring at the source tie the two points together.
                glow(c, 0.8F, 8, rgb[0] * 0.5F + 0.5F, rgb[1] * 0.5F + 0.5F, rgb[2] * 0.5F + 0.5F, 0.6F);
                shock(c, AbsorbFx.rnd(1).method_1029(), 0.1F, 1.3F, 10, rgb, 0.6F);
                glow(target, 0.5F, 10, rgb[0] * 0.5F + 0.5F, rgb[1] * 0.5F + 0.5F, rgb[2] * 0.5F + 0.5F, 0.7F);
            }
            case 33 -> {
                float f = fx.a();
                Matter matter = Matter.values()[class_3532.method_15340((int) fx.b(), 0, Matter.values().length - 1)];
                float[] rgb = rgb(color(state, matter, c));
                // head is 1.1*f above c and anchors every part of this branch.
                class_243 head = c.method_1031(0, 1.1 * f, 0);
                shock(head, UP, 0.2F, 2.4F * f, 12, new float[]{rgb[0] * 0.5F + 0.5F, rgb[1] * 0.5F + 0.5F, rgb[2] * 0.5F + 0.5F}, 0.75F);
                shock(head, UP, 0.2F, 1.4F * f, 8, new float[]{1, 1, 1}, 0.5F);
                glow(head, 1.3F * f, 8, rgb[0] * 0.5F + 0.5F, rgb[1] * 0.5F + 0.5F, rgb[2] * 0.5F + 0.5F, 0.65F);
                matterBurst(head, matter, state, 1.2F);
                // A solid, non-liquid source adds 16 fragments on a ring of radius 0.3*f, 22.5°
                // apart, each moving out at 0.18 with a small lift.
                if (!state.method_26215() && !matter.liquid())
                    for (int i = 0; i < 16; i++) {
                        double angle = i * 6.2831855F / 16;
                        AbsorbFx.chunk(head.method_1031(Math.cos(angle) * 0.3 * f, 0, Math.sin(angle) * 0.3 * f),
                                new class_243(Math.cos(angle), 0.3, Math.sin(angle)).method_1021(0.18),
                                (0.05F + AbsorbFx.R.method_43057() * 0.05F) * f, state, 22);
                    }
                AbsorbClient.shake(head, 0.7F);
            }
            case 34 -> {
                class_1657 source = nearestOwner(c);
                // Without a nearby player with a body there is no shell to fill, so the branch
                // returns.
                if (source == null) return;
                float f = fx.a();
                Matter matter = Matter.values()[class_3532.method_15340((int) fx.b(), 0, Matter.values().length - 1)];
                float[] rgb = rgb(color(state, matter, c));
                // shell is a point on the owner's body between 0.35*f and 1.25*f up, chosen once
                // per call, which all particles here aim for.
                class_243 shell = source.method_19538().method_1031(0, (0.35 + AbsorbFx.R.method_43057() * 0.9) * f, 0);
                // Four particles per call: droplets for liquid matter, block fragments otherwise.
                // Three sparkles and a faint glow at shell follow.
                for (int i = 0; i < 4; i++)
                    if (matter.liquid())
                        AbsorbFx.sprite(c.method_1019(AbsorbFx.rnd(0.15)), 14).vel(new class_243(0, 0.04, 0))
                                .toward(shell.method_1019(AbsorbFx.rnd(0.15 * f)), 0.09F)
                                .size(0.05F, 0.03F).color(rgb[0], rgb[1], rgb[2]).alpha(0.9F, 0.3F).cell(5).blend().add();
                    else
                        AbsorbFx.chunk(c.method_1019(AbsorbFx.rnd(0.12)), new class_243(0, 0.06, 0),
                                (0.035F + AbsorbFx.R.method_43057() * 0.035F) * f, state, 16).toward(shell.method_1019(AbsorbFx.rnd(0.2 * f)));
                for (int i = 0; i < 3; i++)
                    AbsorbFx.sprite(c.method_1019(AbsorbFx.rnd(0.15)), 14).vel(new class_243(0, 0.03, 0)).toward(shell, 0.1F)
                            .size(0.05F, 0.015F).color(rgb[0] * 0.5F + 0.5F, rgb[1] * 0.5F + 0.5F, rgb[2] * 0.5F + 0.5F)
                            .alpha(1, 0.2F).cell(15).add();
                AbsorbFx.sprite(shell, 8).size(0.25F * f, 0.5F * f).color(rgb[0] * 0.4F + 0.6F, rgb[1] * 0.4F + 0.6F, rgb[2] * 0.4F + 0.6F)
                        .alpha(0.4F, 0).cell(0).add();
            }
            case 35 -> {
                class_1657 source = nearestOwner(c);
                boolean held = fx.b() > 0;
                // scale falls back to 1 without an owner. The blade height uses max(1, scale), so
                // a scale below 1 never lowers it.
                float scale = source == null ? 1 : Absorb.scale(source);
                class_243 blade = source == null ? c.method_1031(0, 2, 0)
                        : source.method_19538().method_1031(0, (0.6 + AbsorbFx.R.method_43057() * 0.8) * Math.max(1, scale), 0);
                class_243 stand = c.method_1031(0, 0.5, 0);
                // Only the held variant leaves a crack at the standing point.
                if (held) crack(stand.method_1031(0, 0.02, 0), 0.8F, 90);
                // Three large fragments rise from c and are drawn toward the blade point, while
                // five small ones pop up from stand and fall back without a target.
                for (int i = 0; i < 3; i++)
                    AbsorbFx.chunk(c.method_1019(AbsorbFx.rnd(0.25)),
                            new class_243(AbsorbFx.R.method_43059() * 0.05, 0.22 + AbsorbFx.R.method_43057() * 0.15,
                                    AbsorbFx.R.method_43059() * 0.05), 0.2F + AbsorbFx.R.method_43057() * 0.16F, state,
                            22 + AbsorbFx.R.method_43048(8)).toward(blade.method_1019(AbsorbFx.rnd(0.3 * scale)));
                for (int i = 0; i < 5; i++)
                    AbsorbFx.chunk(stand.method_1019(AbsorbFx.rnd(0.3)),
                            new class_243(AbsorbFx.R.method_43059() * 0.08, 0.2 + AbsorbFx.R.method_43057() * 0.2,
                                    AbsorbFx.R.method_43059() * 0.08), 0.06F + AbsorbFx.R.method_43057() * 0.06F, state, 30);
                int color = color(state, Matter.of(state), c);
                for (int i = 0; i < 4; i++)
                    AbsorbFx.sprite(stand.method_1019(AbsorbFx.rnd(0.3)), 26 + AbsorbFx.R.method_43048(10))
                            .vel(new class_243(AbsorbFx.R.method_43059() * 0.03, 0.05, AbsorbFx.R.method_43059() * 0.03))
                            .size(0.35F, 1.1F).color(color).alpha(0.5F, 0).cell(1).blend().drag(0.9F).add();
                // One faint streak from stand toward blade, with drag 1.
                AbsorbFx.sprite(stand, 10).vel(blade.method_1020(stand).method_1021(0.08)).size(0.25F, 0.05F)
                        .color(1, 0.95F, 0.85F).alpha(0.4F, 0).cell(2).streak(3).drag(1).add();
            }
            case 36 -> {
                class_1657 source = nearestOwner(c);
                // The fragment flies from the owner, so there is nothing to draw without one.
                if (source == null) return;
                // Lifetime is (int) a with a floor of 4. The chunk lives 6 longer than that and is
                // drawn toward c.
                int life = Math.max(4, (int) fx.a());
                float scale = Absorb.scale(source);
                AbsorbFx.chunk(source.method_19538().method_1019(AbsorbFx.rnd(0.4 * scale)).method_1031(0, (0.5 + AbsorbFx.R.method_43057()) * scale, 0),
                        AbsorbFx.rnd(0.15).method_1031(0, 0.2, 0), 0.22F + AbsorbFx.R.method_43057() * 0.12F, state,
                        life + 6).toward(c);
            }
            case 37 -> {
                float value = fx.a();
                boolean wide = fx.b() > 0;
                // ground is the record's own state. It is the fallback for the column fragments
                // when the raycast misses or finds a method_26215 block.
                class_2680 ground = state;
                int color = color(ground, Matter.STONE, c);
                float[] rgb = rgb(color);
                // b > 0 makes the wide variant with 4 rings instead of 2. Ring i has radius
                // a*(0.45 + 0.32i) and alpha 0.85 - 0.12i, so the four alphas are 0.85, 0.73, 0.61
                // and 0.49.
                for (int i = 0; i < (wide ? 4 : 2); i++) {
                    shock(c.method_1031(0, 0.1 + i * 0.05, 0), UP, 0.5F, value * (0.45F + i * 0.32F),
                            14 + i * 7, new float[]{rgb[0] * 0.5F + 0.5F, rgb[1] * 0.5F + 0.5F, rgb[2] * 0.5F + 0.5F},
                            0.85F - i * 0.12F);
                }
                // A central crack of 0.45*a, then 4 or 8 smaller radial cracks spread evenly with
                // a small angle offset, each 0.35 to 0.7 of a out.
                crack(c, value * 0.45F, 220);
                for (int i = 0; i < (wide ? 8 : 4); i++) {
                    double angle = i * 6.2831855F / (wide ? 8 : 4) + AbsorbFx.R.method_43057() * 0.4;
                    double reach = value * (0.35 + AbsorbFx.R.method_43057() * 0.35);
                    crack(c.method_1031(Math.cos(angle) * reach, 0, Math.sin(angle) * reach),
                            value * (0.18F + AbsorbFx.R.method_43057() * 0.12F), 200);
                }
                // The wide variant doubles the ring's particle count (46 against 22) and uses
                // larger particles.
                dustRing(c, value * 0.7F, wide ? 46 : 22, color, wide ? 1.6F : 1.1F, 0.1F);
                // Columns are spread over 0.2 to 1.0 of a. The area-weighting used in kind 24 is
                // not applied, so they cluster toward the centre.
                for (int i = 0; i < (wide ? 54 : 22); i++) {
                    double angle = AbsorbFx.R.method_43057() * 6.2831855F;
                    double reach = value * (0.2 + AbsorbFx.R.method_43057() * 0.8);
                    class_243 column = c.method_1031(Math.cos(angle) * reach, 0.2, Math.sin(angle) * reach);
                    class_3965 below = mc.field_1687.method_17742(new class_3959(column.method_1031(0, 2, 0), column.method_1031(0, -3, 0),
                            class_3959.class_3960.field_17558, class_3959.class_242.field_1348, (class_1297) null));
                    // Fragments take the block under each column where there is one.
                    class_2680 block = below.method_17783() == class_239.class_240.field_1332
                            ? mc.field_1687.method_8320(below.method_17777()) : ground;
                    // Fragments start 0.2 above the hit point, or above the column point when
                    // nothing was hit, and fly up and outward along their own angle.
                    AbsorbFx.chunk((below.method_17783() == class_239.class_240.field_1332
                                    ? below.method_17784() : column).method_1031(0, 0.2, 0),
                            new class_243(Math.cos(angle) * 0.08, 0.3 + AbsorbFx.R.method_43057() * 0.45, Math.sin(angle) * 0.08),
                            0.12F + AbsorbFx.R.method_43057() * 0.2F,
                            block.method_26215() ? ground : block, 50 + AbsorbFx.R.method_43048(30));
                }
                // Only the wide variant raises 12 spikes on a circle of 0.3*a, placed only where
                // the downward raycast hits a block.
                if (wide) for (int i = 0; i < 12; i++) {
                    double angle = i * 6.2831855F / 12 + AbsorbFx.R.method_43057() * 0.3;
                    class_243 point = c.method_1031(Math.cos(angle) * value * 0.3, 0, Math.sin(angle) * value * 0.3);
                    class_3965 below = mc.field_1687.method_17742(new class_3959(point.method_1031(0, 2, 0), point.method_1031(0, -3, 0),
                            class_3959.class_3960.field_17558, class_3959.class_242.field_1348, (class_1297) null));
                    if (below.method_17783() == class_239.class_240.field_1332)
                        AbsorbFx.spike(below.method_17784(), state, 1.6F + AbsorbFx.R.method_43057(),
                                0.8F + AbsorbFx.R.method_43057() * 0.3F, 46);
                }
                glow(c.method_1031(0, 1, 0), value * 0.4F, 6, 1, 0.95F, 0.85F, 0.55F);
                AbsorbClient.shake(c, wide ? 4.5F : 2F);
            }
            case 38 -> {
                // The face index from b is bounded to 0..5 before class_2350.method_10143, and
                // facing is built from that face's three step components.
                class_2350 face = class_2350.method_10143(class_3532.method_15340((int) fx.b(), 0, 5));
                class_243 facing = new class_243(face.method_10148(), face.method_10164(), face.method_10165());
                float scale = Math.abs(fx.a());
                // Negative a selects the vent variant: lifetime 50 instead of 170, a smaller mark,
                // 4 puffs and 2 fragments instead of 18 and 12, and no ring or shake. The
                // magnitude of a scales the sizes either way.
                boolean vent = fx.a() < 0;
                int color = color(state, Matter.STONE, c);
                // The mark is moved 0.025 along facing so it lies just in front of the block face
                // instead of inside it.
                class_243 spot = c.method_1019(facing.method_1021(0.025));
                AbsorbFx.sprite(spot, vent ? 50 : 170)
                        .size((vent ? 0.7F : 1.35F) * scale, (vent ? 0.75F : 1.45F) * scale)
                        .color(0.05F, 0.045F, 0.04F).alpha(0.85F, 0).cell(AbsorbFx.R.method_43056() ? 4 : 13).flat(facing).blend().fadeIn(0.02F).add();
                for (int i = 0; i < (vent ? 4 : 18); i++)
                    AbsorbFx.sprite(spot.method_1019(AbsorbFx.rnd(0.35 * scale)), 24 + AbsorbFx.R.method_43048(14))
                            .vel(facing.method_1021(0.03 + AbsorbFx.R.method_43057() * 0.05).method_1019(AbsorbFx.rnd(0.02)))
                            .size(0.3F, 1).color(color).alpha(0.55F, 0).cell(1)
                            .blend().drag(0.9F).gravity(-0.004F).add();
                for (int i = 0; i < (vent ? 2 : 12); i++)
                    AbsorbFx.chunk(spot.method_1019(AbsorbFx.rnd(0.3 * scale)),
                            facing.method_1021(0.06 + AbsorbFx.R.method_43057() * 0.08).method_1019(AbsorbFx.rnd(0.04)),
                            0.06F + AbsorbFx.R.method_43057() * 0.08F, state, 40);
                if (!vent) {
                    shock(spot, facing, 0.3F, 2.1F * scale, 12, rgb(color), 0.55F);
                    AbsorbClient.shake(c, 0.8F);
                }
            }
            case 39 -> {
                class_2350 face = class_2350.method_10143(class_3532.method_15340((int) fx.b(), 0, 5));
                class_243 facing = new class_243(face.method_10148(), face.method_10164(), face.method_10165());
                float f = fx.a();
                int color = color(state, Matter.STONE, c);
                float[] rgb = rgb(color);
                // The hole mark is moved 0.03 off the face and is larger and longer-lived (220)
                // than kind 38's crack. Rings, fragments and dust all blow out along facing.
                class_243 void_ = c.method_1019(facing.method_1021(0.03));
                AbsorbFx.sprite(void_, 220).size(2.1F * f, 2.3F * f).color(0.05F, 0.045F, 0.04F)
                        .alpha(0.9F, 0).cell(4).flat(facing).blend().fadeIn(0.02F).add();
                // Three rings stepped 0.05 further out, radius (1.6 + 0.9i)*f, so at f = 1 they
                // are 1.6, 2.5 and 3.4.
                for (int i = 0; i < 3; i++)
                    shock(void_.method_1019(facing.method_1021(0.05 * i)), facing, 0.3F, (1.6F + i * 0.9F) * f,
                            10 + i * 4, new float[]{rgb[0] * 0.5F + 0.5F, rgb[1] * 0.5F + 0.5F, rgb[2] * 0.5F + 0.5F}, 0.75F);
                for (int i = 0; i < 40; i++)
                    AbsorbFx.chunk(void_.method_1019(AbsorbFx.rnd(0.4 * f)),
                            facing.method_1021(0.22 + AbsorbFx.R.method_43057() * 0.35).method_1019(AbsorbFx.rnd(0.12)).method_1031(0, 0.1, 0),
                            (0.07F + AbsorbFx.R.method_43057() * 0.14F) * f, state, 50 + AbsorbFx.R.method_43048(30));
                for (int i = 0; i < 22; i++)
                    AbsorbFx.sprite(void_.method_1019(AbsorbFx.rnd(0.4 * f)), 30 + AbsorbFx.R.method_43048(20))
                            .vel(facing.method_1021(0.1 + AbsorbFx.R.method_43057() * 0.12).method_1019(AbsorbFx.rnd(0.04)))
                            .size(0.45F, 1.7F).color(color).alpha(0.65F, 0).cell(AbsorbFx.R.method_43056() ? 1 : 7)
                            .blend().drag(0.9F).fadeIn(0.05F).add();
                sparks(void_, 18, 0.4F, 1, 0.9F, 0.7F);
                glow(void_.method_1019(facing.method_1021(0.4)), 1.4F * f, 6, 1, 0.95F, 0.85F, 0.7F);
                AbsorbClient.shake(c, 2.4F);
            }
            default -> {
            }
        }
    }

    /**
     * Returns the player with a non-null AbsorbClient.body closest to c within squared distance
     * 64, which is 8 blocks, or null. The comparison is strict, so a player exactly 8 away is not
     * counted and the first of two equally close players wins.
     */
    static class_1657 nearestOwner(class_243 c) {
        class_638 level = class_310.method_1551().field_1687;
        class_742 owner = null;
        double best = 64;
        for (class_742 p : (List<class_742>) (List) level.method_18456()) {
            if (AbsorbClient.body(p) == null) continue;
            double d = p.method_5707(c);
            if (d < best) { best = d; owner = p; }
        }
        return owner;
    }

    static void moveStarted(class_1657 player, AbsorbClient.Body body) {
        if (body.move == 5) return;
    }

    /**
     * Runs once per call with the tick of the body's current move. Each move number has its own
     * tick window and returns outside it, and move numbers without an arm do nothing.
     */
    static void moveTick(class_1657 player, AbsorbClient.Body body, int tick) {
        float f = Absorb.scale(player);
        // Solid matter uses the body's state. Otherwise the default state of
        // class_2246.field_10085 is used, so fragment calls below never receive a liquid or gas
        // body state.
        class_2680 state = body.matter.solid() ? body.state : class_2246.field_10085.method_9564();
        switch (body.move) {
            case 1 -> {
                // Active only on ticks 10 to 13. The path from Moves.slam at tick and tick - 1 is
                // filled with 4 trail sprites, so tick 11 bridges the positions at 10 and 11.
                if (tick < 10 || tick >= 14) return;
                class_243 a = Moves.slam(player.method_19538(), body.moveYaw, body.point, tick, f);
                class_243 b = Moves.slam(player.method_19538(), body.moveYaw, body.point, tick - 1, f);
                for (int i = 0; i < 4; i++)
                    AbsorbFx.sprite(b.method_35590(a, i / 4F), 6).size(0.35F * f, 0.1F).color(1, 1, 1)
                            .alpha(0.25F, 0).cell(0).add();
                AbsorbFx.sprite(a, 5).vel(a.method_1020(b).method_1021(0.3)).size(0.4F * f, 0.1F)
                        .color(0.9F, 0.9F, 1).alpha(0.4F, 0).cell(2).streak(1.5F).add();
            }
            case 2 -> {
                // From tick 4 on, the whirl path is sampled at this and the previous tick and
                // filled with 3 faint trail sprites.
                if (tick <= 3) return;
                class_243 a = Moves.whirl(player.method_19538(), body.moveYaw, tick, f);
                class_243 b = Moves.whirl(player.method_19538(), body.moveYaw, tick - 1, f);
                for (int i = 0; i < 3; i++)
                    AbsorbFx.sprite(b.method_35590(a, i / 3F), 7).size(0.3F * f, 0.05F).color(1, 1, 1)
                            .alpha(0.18F, 0).cell(0).add();
                // After tick 10, every third tick (12, 15, 18, ...) adds a flat ring and a small
                // dust ring tinted by the block under the player.
                if (tick > 10 && tick % 3 == 0) {
                    class_2680 ground = player.method_37908().method_8320(player.method_24515().method_10074());
                    AbsorbFx.sprite(player.method_19538().method_1031(0, 0.1, 0), 14).size(0.5F, 3.6F * f)
                            .color(1, 1, 1).alpha(0.25F, 0).cell(14).flat(UP).add();
                    dustRing(player.method_19538(), 1.5F * f, 4, color(ground, Matter.EARTH,
                            player.method_19538()), 0.6F, 0.02F);
                }
            }
            case 3 -> {
                if (tick >= 7) return;
                // For the first 7 ticks a single trail sprite follows Moves.hook, starting from
                // Chain.fallback(player, 0F).
                class_243 a = Moves.hook(Chain.fallback(player, 0F), body.point, body.mode, tick, null);
                AbsorbFx.sprite(a, 6).size(0.3F * f, 0.05F).color(1, 1, 1).alpha(0.3F, 0)
                        .cell(0).add();
            }
            case 5 -> {
                if (tick >= 6) return;
                // For the first 6 ticks, three fragments per tick of the block below the player.
                // When that block passes the method_26215 test, the body's fragment state is used
                // instead.
                class_2680 burn = player.method_37908().method_8320(player.method_24515().method_10074());
                chunks(player.method_19538(), burn.method_26215() ? state : burn, 3, 0.1F, 0.4F, 0.12F);
            }
            case 6 -> {
                if (tick >= 10) return;
                // In this move body.target holds a packed colour. In moves 16 and 17 the same
                // field is read as an entity id and a block state id.
                float[] rgb = rgb(body.target);
                class_243 origin = player.method_19538().method_1031(0, 1.2 * f, 0);
                // Ticks 0 to 9. The arc radius grows 0.08*f per tick, from 1.2*f at tick 0 to
                // 1.92*f at tick 9, and the glow grows with it.
                arcs(origin, (1.2F + tick * 0.08F) * f, 2, rgb);
                for (int i = 0; i < 4; i++)
                    AbsorbFx.sprite(origin.method_1019(AbsorbFx.rnd(1.6 * f)), 8).toward(origin, 0.25F)
                            .size(0.07F, 0.02F).color(rgb[0], rgb[1], rgb[2]).alpha(1, 0.3F)
                            .cell(15).add();
                glow(origin, (0.4F + tick * 0.08F) * f, 3, rgb[0], rgb[1], rgb[2], 0.6F);
            }
            case 8 -> {
                // rank = tick - 8. Tick 7 makes the launch crack, dust and shake, and ticks 8 to
                // 19 each raise spike rank 0 to 11.
                int rank = tick - 8;
                if (tick == 7) {
                    class_2680 ground = player.method_37908().method_8320(player.method_24515().method_10074());
                    crack(player.method_19538(), 1.4F * f, 80);
                    dustRing(player.method_19538(), 1.4F * f, 10, color(ground, Matter.EARTH, player.method_19538()), 0.7F, 0.03F);
                    AbsorbClient.shake(player.method_19538(), 0.8F);
                }
                if (rank < 0 || rank >= 12) return;
                // The point list is recomputed each tick from the same level, body.point, yaw and
                // scale, and rank indexes into it. The branch stops early if the list has fewer
                // points than rank.
                List points = Moves.spikePoints(player.method_37908(), body.point, body.moveYaw, f);
                if (rank >= points.size()) return;
                class_243 point = (class_243) points.get(rank);
                class_2680 floor = player.method_37908().method_8320(class_2338.method_49637(point.field_1352, point.field_1351 - 0.2, point.field_1350));
                // Spike lifetime is 34 - rank. Spike rank r spawns at tick 8 + r, so every spike
                // ends around tick 42 no matter when it rose.
                AbsorbFx.spike(point, body.matter.solid() ? body.state : floor,
                        (1.6F + rank * 0.08F + AbsorbFx.R.method_43057() * 0.4F) * f,
                        (0.75F + AbsorbFx.R.method_43057() * 0.2F) * f, 34 - rank);
                crack(point, 0.9F * f, 90);
                dustRing(point, 0.8F * f, 5, color(floor, Matter.EARTH, point), 0.5F, 0.03F);
                chunks(point, floor, 4, 0.12F, 0.35F, 0.1F);
                AbsorbClient.shake(point, 0.45F);
            }
            case 9 -> {
                // On ticks 0 to 6, three motes per tick gather at the chest in the body's colour.
                // Tick 7 fires once and later ticks do nothing.
                if (tick < 7) {
                    float[] rgb = rgb(color(state, body.matter, body.point));
                    class_243 chest = player.method_19538().method_1031(0, 1.2 * f, 0);
                    for (int i = 0; i < 3; i++)
                        AbsorbFx.sprite(chest.method_1019(AbsorbFx.rnd(0.8 * f)), 6).toward(chest, 0.3F)
                                .size(0.05F, 0.02F).color(rgb[0], rgb[1], rgb[2]).alpha(1, 0.3F).cell(15).add();
                    return;
                }
                if (tick != 7) return;
                class_243 mouth = body.point;
                class_2680 floor = body.matter.solid() ? body.state : class_2246.field_10340.method_9564();
                float[] rgb = rgb(color(state, body.matter, mouth));
                // The direction list comes from Moves.shrapnelDirections, given body.moveStart*31
                // plus the player's id, the move yaw and body.mode/100.
                for (class_243 dir : Moves.shrapnelDirections(body.moveStart * 31L + player.method_5628(),
                        body.moveYaw, body.mode / 100F)) {
                    class_243 origin = mouth.method_1019(dir.method_1021(0.8)).method_1031(0, -0.3, 0);
                    // Solid matter adds a glowChunk along each direction, and every matter adds a
                    // streak with speed 1.6 and drag 1.
                    if (body.matter.solid())
                        AbsorbFx.glowChunk(origin, dir.method_1021(1.6), 0.14F * f, floor, 12);
                    AbsorbFx.sprite(origin, 10).vel(dir.method_1021(1.6)).size(0.09F, 0.04F)
                            .color(rgb[0], rgb[1], rgb[2]).alpha(0.9F, 0)
                            .cell(body.matter.solid() ? 2 : body.matter == Matter.WATER ? 5 : 0)
                            .streak(1.2F).drag(1).add();
                }
                // The flash at the mouth is moved by body.mode/100 along the move yaw, the same
                // two values given to Moves.shrapnelDirections above.
                glow(mouth.method_1019(class_243.method_1030(body.mode / 100F, body.moveYaw)), 0.8F, 4, 1, 0.95F, 0.8F, 0.6F);
                AbsorbClient.shake(mouth, 0.5F);
            }
            case 10 -> {
                class_2680 ground = player.method_37908().method_8320(player.method_24515().method_10074());
                // Tick 4 is the push-off: a crack, a dust ring, ten fragments of the block below
                // and a shake.
                if (tick == 4) {
                    crack(player.method_19538(), 1.6F * f, 100);
                    dustRing(player.method_19538(), 1.8F * f, 14, color(ground, Matter.EARTH, player.method_19538()), 0.8F, 0.05F);
                    chunks(player.method_19538(), ground, 10, 0.15F, 0.5F, 0.14F);
                    AbsorbClient.shake(player.method_19538(), 1F);
                }
                // After tick 4, for as long as player.method_24828() is false, a tinted band and a
                // dust particle trail the player each tick. The dust is pushed along -0.2 of the
                // player's motion.
                if (tick > 4 && !player.method_24828()) {
                    float[] rgb = rgb(color(state, body.matter, player.method_19538()));
                    class_243 chest = player.method_19538().method_1031(0, 0.9 * f, 0);
                    AbsorbFx.sprite(chest, 10).size(0.8F * f, 0.2F).color(rgb[0] * 0.5F + 0.5F,
                            rgb[1] * 0.5F + 0.5F, rgb[2] * 0.5F + 0.5F).alpha(0.35F, 0)
                            .cell(0).add();
                    AbsorbFx.sprite(chest.method_1019(AbsorbFx.rnd(0.3)), 14).vel(player.method_18798().method_1021(-0.2))
                            .size(0.3F, 1).color(rgb[0], rgb[1], rgb[2]).alpha(0.5F, 0)
                            .cell(1).blend().add();
                }
            }
            case 11 -> {
                if (tick >= 56) return;
                // Ticks 0 to 55. growth rises from 0.4 to 0.4 + 55/56 ≈ 1.38 and scales the orbs
                // and the glow.
                float growth = 0.4F + tick / 56F;
                for (int i = 0; i < 3; i++) {
                    double angle = tick * 0.35 + i * 6.2831855F / 3;
                    // Three orbs 120° apart turn by 0.35 rad per tick. Their height climbs 0.1*f
                    // per tick and resets every 20 ticks, so tick 25 gives 0.5*f.
                    double height = (tick % 20) / 20.0 * 2 * f;
                    class_243 orb = player.method_19538().method_1031(Math.cos(angle) * 0.8 * f, height,
                            Math.sin(angle) * 0.8 * f);
                    boolean core = i == 0;
                    AbsorbFx.sprite(orb, 16).vel(new class_243(0, 0.02, 0))
                            .size(0.08F * growth, 0.02F).color(core ? 1 : 0.35F, core ? 0.8F : 0.95F, core ? 0.3F : 0.4F)
                            .alpha(1, 0).cell(15).add();
                }
                // A glow every 4 ticks and a ground ring every 10 ticks (0, 10, 20, 30, 40, 50).
                if (tick % 4 == 0)
                    glow(player.method_19538().method_1031(0, 1.0F * f, 0), 1.2F * growth * f, 6, 0.4F, 0.9F, 0.4F, 0.25F);
                if (tick % 10 == 0)
                    shock(player.method_19538().method_1031(0, 0.06, 0), UP, 0.3F, 2.2F * f, 12,
                            new float[]{0.4F, 0.95F, 0.45F}, 0.45F);
            }
            case 12 -> {
                // Ticks 10 to 20. The colour comes from AbsorbClient.regionState and regionMatter
                // for region 2.
                if (tick <= 9 || tick >= 21) return;
                float[] rgb = rgb(color(AbsorbClient.regionState(body, 2, false),
                        AbsorbClient.regionMatter(body, 2, false), player.method_19538()));
                float yaw = player.field_6283;
                class_243 out = new class_243(Math.cos(Math.toRadians(yaw)), 0, Math.sin(Math.toRadians(yaw)));
                // progress runs from 1/12 at tick 10 to 11/12 at tick 20. The mote's drop below
                // the hand point is 0.5*f*(1 - progress), so it rises toward the hand: at tick 15
                // it is 0.25*f below.
                float progress = (tick - 9) / 12F;
                AbsorbFx.sprite(player.method_19538().method_1019(out.method_1021(-0.36 * f)).method_1031(0, 1.36 * f, 0)
                                .method_1019(AbsorbFx.rnd(0.12 * f)).method_1031(0, -0.5 * f * (1 - progress), 0), 8)
                        .vel(new class_243(0, 0.02, 0)).size(0.05F, 0.015F)
                        .color(rgb[0] * 0.5F + 0.5F, rgb[1] * 0.5F + 0.5F, rgb[2] * 0.5F + 0.5F)
                        .alpha(1, 0).cell(15).add();
            }
            case 14 -> {
                // Only even ticks below 12 spawn. The sparks start once tick passes 4, at ticks 6,
                // 8 and 10.
                if (tick >= 12 || tick % 2 != 0) return;
                class_243 hand = player.method_19538().method_1031(0, 1.15 * f, 0)
                        .method_1019(Moves.forward(player.field_6283).method_1021(0.3 * f));
                AbsorbFx.sprite(hand.method_1019(AbsorbFx.rnd(0.15)), 6).vel(AbsorbFx.rnd(0.02))
                        .size(0.12F * f, 0.25F * f).color(1, 0.97F, 0.9F).alpha(0.6F, 0).cell(0).add();
                if (tick > 4) sparks(hand, 2, 0.12F, 1, 0.95F, 0.85F);
            }
            case 15 -> {
                // Ticks 0 to 7 draw motes into a point in front of the chest, and tick 7 also
                // flashes at the arm with a glow and sparks.
                if (tick >= 8) return;
                class_243 under = player.method_19538().method_1031(0, 0.95 * f, 0)
                        .method_1019(Moves.forward(player.field_6283).method_1021(0.35 * f));
                for (int i = 0; i < 3; i++)
                    AbsorbFx.sprite(under.method_1019(AbsorbFx.rnd(0.6 * f)), 8).vel(class_243.field_1353)
                            .toward(under, 0.2F).size(0.05F, 0.015F).color(0.6F, 0.95F, 1)
                            .alpha(1, 0.3F).cell(15).add();
                if (tick == 7) {
                    class_243 arm = player.method_19538().method_1031(0, 0.8 * f, 0)
                            .method_1019(Moves.forward(player.field_6283).method_1021(0.25 * f));
                    glow(arm, 0.6F, 8, 0.6F, 0.95F, 1, 0.8F);
                    sparks(arm, 10, 0.2F, 0.7F, 0.95F, 1);
                }
            }
            case 16 -> {
                class_1297 victim = player.method_37908().method_8469(body.target);
                // body.target is an entity id here. Without that entity, or from tick 12 on,
                // nothing is drawn.
                if (victim == null || tick >= 12) return;
                class_243 from = victim.method_5829().method_1005();
                // Motes flow from the victim's box centre to a point 0.55 along the player's
                // method_5720 from method_33571 and 0.42 lower.
                class_243 to = player.method_33571().method_1019(player.method_5720().method_1021(0.55))
                        .method_1031(0, -0.42, 0);
                // Picked-up haze in the held matter's colour.
                class_2680 held = body.target >= 0 && body.mode != 0 ? class_2248.method_9531(body.mode) : state;
                float[] rgb = rgb(color(held, Matter.of(held), from));
                for (int i = 0; i < 3; i++)
                    AbsorbFx.sprite(from.method_1019(AbsorbFx.rnd(0.3)), 9).vel(AbsorbFx.rnd(0.03))
                            .toward(to, 0.13F).size(0.05F, 0.015F).color(rgb[0] * 0.6F + 0.4F, rgb[1] * 0.6F + 0.4F, rgb[2] * 0.6F + 0.4F)
                            .alpha(1, 0.3F).cell(15).add();
            }
            case 17 -> {
                if (tick >= 8) return;
                class_243 hand = player.method_19538().method_1031(0, 1.1 * f, 0)
                        .method_1019(Moves.forward(player.field_6283).method_1021(0.25 * f));
                // body.target is decoded here as a block state id and its Matter.of result gives
                // the orbit colour.
                class_2680 held = class_2248.method_9531(body.target);
                float[] rgb = rgb(color(held, Matter.of(held), hand));
                for (int i = 0; i < 3; i++) {
                    double angle = tick * 0.6 + i * 6.2831855F / 3;
                    // The orbit shrinks from 0.9*f at tick 0 to 0.2*f at tick 7 while the motes
                    // are pulled to the hand.
                    double orbit = (0.9 - tick * 0.1) * f;
                    AbsorbFx.sprite(hand.method_1031(Math.cos(angle) * orbit, Math.sin(tick * 0.4 + i) * 0.2,
                                    Math.sin(angle) * orbit), 6)
                            .vel(class_243.field_1353).toward(hand, 0.15F)
                            .size(0.06F, 0.02F).color(rgb[0] * 0.6F + 0.4F, rgb[1] * 0.6F + 0.4F,
                                    rgb[2] * 0.6F + 0.4F).alpha(1, 0.2F).cell(15).add();
                }
            }
            case 18 -> {
                // Fires only on ticks 0 and 4.
                if (tick != 0 && tick != 4) return;
                // mode 1 is the liquid splash, lava-tinted for LAVA and blue otherwise, with a
                // flat mark on UP. Then it returns.
                if (body.mode == 1) {
                    boolean lava = body.matter == Matter.LAVA;
                    for (int i = 0; i < 22; i++)
                        AbsorbFx.sprite(player.method_19538().method_1019(AbsorbFx.rnd(0.25))
                                        .method_1031(0, 0.2 + AbsorbFx.R.method_43057() * 1.4, 0),
                                        14 + AbsorbFx.R.method_43048(8))
                                .vel(new class_243(AbsorbFx.R.method_43059() * 0.05,
                                        0.04 + AbsorbFx.R.method_43057() * 0.06, AbsorbFx.R.method_43059() * 0.05))
                                .size(0.07F, 0.03F)
                                .color(lava ? 1 : 0.6F, lava ? 0.55F : 0.8F, lava ? 0.15F : 1)
                                .alpha(0.95F, 0).cell(5).gravity(-0.04F).blend().add();
                    AbsorbFx.sprite(player.method_19538().method_1031(0, 0.03, 0), 16).size(0.3F, 1.4F)
                            .color(lava ? 1 : 0.75F, lava ? 0.6F : 0.88F, lava ? 0.25F : 1)
                            .alpha(0.6F, 0).cell(3).flat(UP).add();
                    return;
                }
                // Otherwise, 30 mist puffs whose velocity is -0.06 times their offset from a point
                // 0.4 above the feet, so they drift in toward it.
                for (int i = 0; i < 30; i++) {
                    class_243 puff = player.method_19538().method_1019(AbsorbFx.rnd(0.25))
                            .method_1031(0, AbsorbFx.R.method_43057() * 1.8, 0);
                    AbsorbFx.sprite(puff, 18 + AbsorbFx.R.method_43048(12))
                            .vel(puff.method_1020(player.method_19538().method_1031(0, 0.4, 0))
                                    .method_1021(-0.06).method_1019(AbsorbFx.rnd(0.01))).size(0.3F, 0.55F)
                            .color(0.93F, 0.96F, 1).alpha(0.4F, 0).cell(7).drag(0.9F).spin(0.05F).blend().add();
                }
            }
            case 19 -> {
                // Fires once, on tick 0. mode 1 sends 24 droplets upward, and any other mode pulls
                // 20 mist puffs in toward the body.
                if (tick != 0) return;
                if (body.mode == 1) {
                    boolean lava = body.matter == Matter.LAVA;
                    for (int i = 0; i < 24; i++)
                        AbsorbFx.sprite(player.method_19538().method_1019(AbsorbFx.rnd(0.4))
                                        .method_1031(0, 0.1, 0), 14)
                                .vel(new class_243(AbsorbFx.R.method_43059() * 0.03,
                                        0.12 + AbsorbFx.R.method_43057() * 0.1, AbsorbFx.R.method_43059() * 0.03))
                                .size(0.07F, 0.03F)
                                .color(lava ? 1 : 0.6F, lava ? 0.5F : 0.8F, lava ? 0.15F : 1)
                                .alpha(0.9F, 0).cell(5).gravity(-0.03F).blend().add();
                    return;
                }
                for (int i = 0; i < 20; i++)
                    AbsorbFx.sprite(player.method_19538().method_1019(AbsorbFx.rnd(1.0))
                                    .method_1031(0, 0.4 + AbsorbFx.R.method_43057(), 0), 14).vel(class_243.field_1353)
                            .toward(player.method_19538().method_1031(0, AbsorbFx.R.method_43057() * 1.8, 0), 0.1F)
                            .size(0.3F, 0.6F).color(0.93F, 0.96F, 1).alpha(0.35F, 0).cell(7).blend().add();
            }
            case 20 -> {
                class_243 pos = player.method_19538();
                // Ticks 9, 12, ..., 33 each add a ground dust ring and a shake. When the block
                // below passes the method_26215 test, the ring uses the body's fragment state
                // instead.
                if (tick > 6 && tick < 34 && tick % 3 == 0) {
                    class_2680 ground = player.method_37908().method_8320(player.method_24515().method_10074());
                    dustRing(pos, 2.6F * f, 6,
                            color(ground.method_26215() ? state : ground, Matter.EARTH, pos), 0.9F, 0.03F);
                    AbsorbClient.shake(pos, 0.6F);
                }
                // Even ticks from 22 to 58 drop three dust particles in the body's colour. Ticks
                // 24, 30, 36, 42, 48 and 54 also drop two fragments.
                if (tick > 20 && tick < 60 && tick % 2 == 0) {
                    float[] rgb = rgb(color(body.state, body.matter, pos));
                    for (int i = 0; i < 3; i++)
                        AbsorbFx.sprite(pos.method_1019(AbsorbFx.rnd(0.4 * f))
                                        .method_1031(0, AbsorbFx.R.method_43057() * 1.8 * f, 0), 22)
                                .vel(new class_243(0, -0.06, 0)).size(0.15F, 0.4F).color(rgb[0], rgb[1], rgb[2])
                                .alpha(0.55F, 0).cell(11).gravity(-0.01F).blend().add();
                    if (tick % 6 == 0)
                        chunks(pos.method_1031(0, AbsorbFx.R.method_43057() * 1.5 * f, 0),
                                body.state.method_26215() ? state : body.state, 2, 0.1F, 0.05F, 0.12F);
                }
                // Tick 32 adds one large ring at 2.5*f up with a fixed radius of 6 and a strong
                // shake.
                if (tick == 32) {
                    shock(pos.method_1031(0, 2.5 * f, 0), UP, 0.5F, 6.0F, 16,
                            new float[]{1, 0.95F, 0.85F}, 0.5F);
                    AbsorbClient.shake(pos, 2.2F);
                }
            }
            case 21 -> {
                // Every third tick below 40 (0, 3, ..., 39, 14 ticks in all) drops one falling
                // dust particle in the body's colour.
                if (tick % 3 != 0 || tick >= 40) return;
                float[] rgb = rgb(color(body.state, body.matter, player.method_19538()));
                AbsorbFx.sprite(player.method_19538().method_1019(AbsorbFx.rnd(0.4 * f))
                                .method_1031(0, AbsorbFx.R.method_43057() * 1.8 * f, 0), 22)
                        .vel(new class_243(0, -0.05, 0)).size(0.12F, 0.35F).color(rgb[0], rgb[1], rgb[2])
                        .alpha(0.5F, 0).cell(11).gravity(-0.01F).blend().add();
            }
            default -> {
            }
        }
    }

    static void spread(class_1657 player, AbsorbClient.Body body) {
        // Everything here is placed relative to the player's position and scaled by f.
        float f = Absorb.scale(player);
        class_243 around = player.method_19538().method_1031(0, 1.1 * f, 0);
        // FLESH shows the previous matter instead of the new one. A liquid previous matter gets a
        // burst at intensity 2.0, and anything else gets 26 fragments of the previous state.
        if (body.matter == Matter.FLESH) {
            // A previous state that passes the method_26215 test is replaced by the default state
            // of class_2246.field_10340, so the fragments always have a block state.
            class_2680 state = body.previous.method_26215() ? class_2246.field_10340.method_9564() : body.previous;
            if (body.previousMatter.liquid()) {
                matterBurst(around, body.previousMatter, state, 2.0F);
                return;
            }
            for (int i = 0; i < 26; i++)
                AbsorbFx.chunk(player.method_19538().method_1019(AbsorbFx.rnd(0.3 * f))
                                .method_1031(0, AbsorbFx.R.method_43057() * 1.8 * f, 0),
                        AbsorbFx.rnd(0.08).method_1031(0, 0.05, 0), (0.05F + AbsorbFx.R.method_43057() * 0.07F) * f, state, 40);
            return;
        }
        // Every other matter gets a glow lightened halfway to white and a ground ring in the new
        // colour. MIMIC takes body.mimicColor instead of color().
        float[] rgb = rgb(body.matter == Matter.MIMIC ? body.mimicColor : color(body.state, body.matter, around));
        glow(around, 1.4F * f, 10, rgb[0] * 0.5F + 0.5F, rgb[1] * 0.5F + 0.5F, rgb[2] * 0.5F + 0.5F, 0.45F);
        shock(player.method_19538().method_1031(0, 0.1, 0), UP, 0.3F, 1.8F * f, 12, rgb, 0.5F);
    }

    static void ambient(class_1657 player, AbsorbClient.Body body) {
        class_310 mc = class_310.method_1551();
        // Skips players for whom method_5767 is true, players more than 48 blocks from the local
        // player (squared distance over 2304), and players AbsorbClient.hidden rejects. The
        // local-player null check comes before the distance call that uses it.
        if (player.method_5767() || mc.field_1724 == null
                || player.method_5858(mc.field_1724) > 48 * 48
                || AbsorbClient.hidden(player, body)) return;
        float f = Absorb.scale(player);
        // time comes from method_8510 on the player's level. It drives every periodic effect here
        // and in ambientOf through time % n.
        long time = player.method_37908().method_8510();
        // While body.touchUntil is ahead of time, two motes half a turn apart (i*π) orbit a hand
        // point at 0.45 rad per tick, and a soft flash is added every 6.
        if (body.touchUntil > time) {
            float yaw = player.field_6283;
            class_243 out = new class_243(Math.cos(Math.toRadians(yaw)), 0, Math.sin(Math.toRadians(yaw)));
            class_243 hand = player.method_19538().method_1019(out.method_1021(-0.38 * f)).method_1031(0, 0.72 * f, 0)
                    .method_1019(Moves.forward(yaw).method_1021(0.06 * f));
            for (int i = 0; i < 2; i++) {
                double a = time * 0.45 + i * Math.PI + AbsorbFx.R.method_43057() * 0.3;
                AbsorbFx.sprite(hand.method_1031(Math.cos(a) * 0.22 * f, Math.sin(time * 0.3 + i) * 0.12 * f,
                                Math.sin(a) * 0.22 * f), 8)
                        .vel(new class_243(-Math.sin(a), 0.1, Math.cos(a)).method_1021(0.03)).toward(hand, 0.04F)
                        .size(0.045F, 0.012F).color(0.6F, 0.95F, 1).alpha(1, 0).cell(15).add();
            }
            if (time % 6 == 0) AbsorbFx.sprite(hand, 6).size(0.35F * f, 0.45F * f)
                    .color(0.55F, 0.9F, 1).alpha(0.35F, 0).cell(0).add();
        }
        // A titan body adds falling dust in its own colour, on a random subset of calls.
        if (body.titan && AbsorbFx.R.method_43048(3) == 0) {
            float[] rgb = rgb(color(body.state, body.matter, player.method_19538()));
            AbsorbFx.sprite(player.method_19538().method_1019(AbsorbFx.rnd(0.35 * f)).method_1031(0, AbsorbFx.R.method_43057() * 1.7 * f, 0), 26)
                    .vel(new class_243(0, -0.05, 0)).size(0.18F, 0.45F).color(rgb[0], rgb[1], rgb[2]).alpha(0.5F, 0)
                    .cell(11).gravity(-0.012F).blend().add();
        }
        // An active half adds one pale glint behind the player every 9.
        if (body.half.on && time % 9 == 0)
            AbsorbFx.sprite(player.method_19538().method_1031(0, AbsorbFx.R.method_43057() * 1.9 * f, 0)
                            .method_1019(Moves.forward(player.field_6283).method_1021(-0.17 * f)), 10)
                    .vel(new class_243(0, 0.01, 0)).size(0.05F, 0.01F).color(1, 0.97F, 0.9F).alpha(1, 0).cell(12).add();
        // This one spot on the body is shared by the ambientOf arms that draw at point.
        class_243 point = player.method_19538().method_1019(AbsorbFx.rnd(0.3 * f)).method_1031(0, AbsorbFx.R.method_43057() * 1.8 * f, 0);
        // With a second matter active, either one may supply the ambient particle.
        if (body.half.on && AbsorbFx.R.method_43056()) {
            ambientOf(player, body, body.half.matter, body.half.state, point, f, time);
        } else {
            ambientOf(player, body, body.matter, body.state, point, f, time);
        }
        // Energy arcs become more frequent the higher the energy.
        int energy = energyOf(player);
        // Arcs start above energy 30. The bound given to AbsorbFx.R.method_43048 is 12 - energy/10
        // with a floor of 1: energy 40 gives 8, 60 gives 6, and 110 or more gives 1.
        if (energy > 30 && AbsorbFx.R.method_43048(Math.max(1, 12 - energy / 10)) == 0)
            arcs(player.method_19538().method_1031(0, 1.0F * f, 0), 0.9F * f, 1, new float[]{0.6F, 0.85F, 1});
    }

    /**
     * Adds idle particles for one matter around the player. point is the spot picked by the caller
     * and time is the level time passed in. Arms gated by time % n fire on fixed ticks, others on
     * a subset of calls, and matters without an arm add nothing.
     */
    static void ambientOf(class_1657 player, AbsorbClient.Body body, Matter matter, class_2680 state,
                          class_243 point, float f, long time) {
        switch (matter) {
            case FIRE -> {
                // Two flame sprites per call anywhere up to 1.9*f high, plus a faint halo every 4.
                for (int i = 0; i < 2; i++)
                    AbsorbFx.sprite(player.method_19538().method_1019(AbsorbFx.rnd(0.25 * f))
                                    .method_1031(0, AbsorbFx.R.method_43057() * 1.9 * f, 0), 10 + AbsorbFx.R.method_43048(8))
                            .vel(new class_243(0, 0.05 + AbsorbFx.R.method_43057() * 0.04, 0))
                            .size(0.22F * f, 0.04F).color(1, 0.55F + AbsorbFx.R.method_43057() * 0.3F, 0.12F)
                            .alpha(0.85F, 0).cell(0).add();
                if (time % 4 == 0)
                    AbsorbFx.sprite(player.method_19538().method_1031(0, 1.0F * f, 0), 6).size(1.2F * f, 1.4F * f)
                            .color(1, 0.45F, 0.1F).alpha(0.2F, 0).cell(0).add();
            }
            case SOUL -> {
                if (AbsorbFx.R.method_43048(2) == 0)
                    AbsorbFx.sprite(point, 14).vel(new class_243(0, 0.05, 0)).size(0.16F, 0.02F)
                            .color(0.35F, 0.85F, 1).alpha(0.9F, 0).cell(0).add();
            }
            // LAVA adds droplets, rising sparks and a halo every 6. The droplets start moving down
            // but have negative gravity.
            case LAVA -> {
                if (AbsorbFx.R.method_43048(3) == 0)
                    AbsorbFx.sprite(point, 20 + AbsorbFx.R.method_43048(10)).vel(new class_243(0, -0.02, 0))
                            .size(0.06F, 0.02F).color(1, 0.55F, 0.12F).alpha(1, 0)
                            .cell(5).gravity(-0.03F).add();
                if (AbsorbFx.R.method_43048(2) == 0)
                    AbsorbFx.sprite(point, 16).vel(new class_243(AbsorbFx.R.method_43059() * 0.01, 0.04,
                                    AbsorbFx.R.method_43059() * 0.01))
                            .size(0.04F, 0.01F).color(1, 0.7F, 0.2F).alpha(1, 0).cell(15).add();
                if (time % 6 == 0)
                    AbsorbFx.sprite(player.method_19538().method_1031(0, 1.0F * f, 0), 8).size(1.1F * f, 1.3F * f)
                            .color(1, 0.4F, 0.1F).alpha(0.18F, 0).cell(0).add();
            }
            case WATER -> {
                if (AbsorbFx.R.method_43048(3) == 0)
                    AbsorbFx.sprite(point, 16).vel(new class_243(0, -0.03, 0)).size(0.05F, 0.03F)
                            .color(0.6F, 0.8F, 1).alpha(0.8F, 0).cell(5).gravity(-0.03F).blend().add();
            }
            case ICE -> {
                if (AbsorbFx.R.method_43048(4) == 0)
                    AbsorbFx.sprite(point, 30).vel(new class_243(AbsorbFx.R.method_43059() * 0.01, -0.01, AbsorbFx.R.method_43059() * 0.01))
                            .size(0.25F, 0.7F).color(0.85F, 0.93F, 1).alpha(0.25F, 0).cell(7).blend().add();
            }
            case OBSIDIAN -> {
                if (AbsorbFx.R.method_43048(3) == 0)
                    AbsorbFx.sprite(point, 24).vel(new class_243(0, 0.02, 0)).size(0.05F, 0.02F)
                            .color(0.7F, 0.3F, 1).alpha(1, 0).cell(15).add();
            }
            // The three streak directions (-sin a, 0.25, cos a) are horizontally perpendicular to
            // the radius (cos a, sin a). Each streak therefore runs around a circle of 0.55*f
            // instead of away from the player.
            case AIR -> {
                for (int i = 0; i < 3; i++) {
                    double a = AbsorbFx.R.method_43057() * 6.2831855F;
                    double h = 0.55 * f, y = AbsorbFx.R.method_43057() * 1.9 * f;
                    class_243 base = player.method_19538().method_1031(Math.cos(a) * h, y, Math.sin(a) * h);
                    class_243 dir = new class_243(-Math.sin(a), 0.25, Math.cos(a)).method_1021(0.12 * f);
                    AbsorbFx.sprite(base, 8).vel(dir).size(0.04F * f, 0.01F)
                            .color(1, 1, 1).alpha(0.55F, 0).cell(2).streak(3).drag(0.95F).add();
                }
                if (AbsorbFx.R.method_43048(2) == 0)
                    AbsorbFx.sprite(point, 18).vel(new class_243(AbsorbFx.R.method_43059() * 0.03, 0.02,
                                    AbsorbFx.R.method_43059() * 0.03))
                            .size(0.3F, 0.9F).color(1, 1, 1).alpha(0.2F, 0).cell(7).spin(0.1F).blend().add();
            }
            case SLIME -> {
                if (AbsorbFx.R.method_43048(4) == 0)
                    AbsorbFx.sprite(point, 18).vel(new class_243(0, -0.03, 0)).size(0.07F, 0.04F)
                            .color(0.5F, 0.9F, 0.4F).alpha(0.8F, 0).cell(5).gravity(-0.03F).blend().add();
            }
            case HONEY -> {
                if (AbsorbFx.R.method_43048(4) == 0)
                    AbsorbFx.sprite(point, 26).vel(new class_243(0, -0.015, 0)).size(0.07F, 0.05F)
                            .color(1, 0.7F, 0.15F).alpha(0.9F, 0).cell(5).gravity(-0.008F).blend().add();
            }
            case REDSTONE -> {
                if (AbsorbFx.R.method_43048(3) == 0)
                    AbsorbFx.sprite(point, 8).vel(AbsorbFx.rnd(0.06)).size(0.035F, 0.01F)
                            .color(1, 0.15F, 0.08F).alpha(1, 0).cell(2).streak(2).add();
            }
            // LIGHT adds only a faint halo every 3.
            case LIGHT -> {
                if (time % 3 == 0)
                    AbsorbFx.sprite(player.method_19538().method_1031(0, 1.0F * f, 0), 5).size(1.5F * f, 1.6F * f)
                            .color(1, 0.92F, 0.65F).alpha(0.22F, 0).cell(0).add();
            }
            case GOLD -> {
                if (AbsorbFx.R.method_43048(5) == 0)
                    AbsorbFx.sprite(point, 12).size(0.1F, 0).color(1, 0.9F, 0.4F)
                            .alpha(1, 0).cell(12).add();
            }
            case BELL -> {
                if (AbsorbFx.R.method_43048(8) == 0)
                    AbsorbFx.sprite(point, 12).size(0.1F, 0).color(1, 0.88F, 0.4F)
                            .alpha(1, 0).cell(12).add();
            }
            case ENDER -> {
                if (AbsorbFx.R.method_43048(2) == 0)
                    AbsorbFx.sprite(point.method_1019(AbsorbFx.rnd(0.5)), 20).vel(class_243.field_1353).toward(point, 0.02F)
                            .size(0.05F, 0.02F).color(0.8F, 0.35F, 1).alpha(1, 0).cell(15).add();
            }
            // SCULK pulses one wide ground ring of radius 3.5*f every 20.
            case SCULK -> {
                if (time % 20 == 0)
                    shock(player.method_19538().method_1031(0, 0.05, 0), UP, 0.3F, 3.5F * f, 18,
                            new float[]{0.1F, 0.7F, 0.75F}, 0.35F);
            }
            case COAL -> {
                if (AbsorbFx.R.method_43048(4) == 0)
                    AbsorbFx.sprite(point, 30 + AbsorbFx.R.method_43048(20))
                            .vel(new class_243(AbsorbFx.R.method_43059() * 0.005, 0.03,
                                    AbsorbFx.R.method_43059() * 0.005))
                            .size(0.12F, 0.6F).color(0.15F, 0.14F, 0.13F).alpha(0.45F, 0)
                            .cell(7).spin(0.04F).blend().add();
                if (AbsorbFx.R.method_43048(8) == 0)
                    AbsorbFx.sprite(point, 14).vel(new class_243(0, 0.03, 0)).size(0.03F, 0.01F)
                            .color(1, 0.5F, 0.15F).alpha(1, 0).cell(15).add();
            }
            case NETHERRACK, BASALT -> {
                // NETHERRACK and BASALT share the ember; the argument 4 or 2 passed to
                // AbsorbFx.R.method_43048 is chosen by matter. BASALT alone also gets grey smoke.
                if (AbsorbFx.R.method_43048(matter == Matter.BASALT ? 4 : 2) == 0)
                    AbsorbFx.sprite(point, 18).vel(new class_243(AbsorbFx.R.method_43059() * 0.01, 0.045,
                                    AbsorbFx.R.method_43059() * 0.01))
                            .size(0.035F, 0.01F).color(1, 0.5F + AbsorbFx.R.method_43057() * 0.2F, 0.15F)
                            .alpha(1, 0).cell(15).add();
                if (matter == Matter.BASALT && AbsorbFx.R.method_43048(6) == 0)
                    AbsorbFx.sprite(point, 30).vel(new class_243(0, 0.02, 0)).size(0.2F, 0.7F)
                            .color(0.3F, 0.3F, 0.32F).alpha(0.3F, 0).cell(7).blend().add();
            }
            case LAPIS -> {
                if (AbsorbFx.R.method_43048(5) == 0)
                    AbsorbFx.sprite(point, 14).size(0.09F, 0).color(0.4F, 0.6F, 1)
                            .alpha(1, 0).cell(12).add();
            }
            case BOOK -> {
                // BOOK motes start up to 1.4*f away at 1.2*f up and drift toward a point at 1.0*f.
                if (AbsorbFx.R.method_43048(2) == 0)
                    AbsorbFx.sprite(player.method_19538().method_1019(AbsorbFx.rnd(1.4 * f)).method_1031(0, 1.2 * f, 0), 24)
                            .vel(class_243.field_1353).toward(player.method_19538().method_1031(0, 1.0F * f, 0), 0.04F)
                            .size(0.06F, 0.03F).color(0.85F, 0.75F, 1).alpha(1, 0.2F).cell(12).add();
            }
            case QUARTZ -> {
                if (AbsorbFx.R.method_43048(5) == 0)
                    AbsorbFx.sprite(point, 12).size(0.09F, 0).color(1, 1, 0.95F)
                            .alpha(1, 0).cell(12).add();
            }
            case ORE -> {
                if (AbsorbFx.R.method_43048(6) == 0)
                    AbsorbFx.sprite(point, 12).size(0.08F, 0).color(1, 0.8F, 0.55F)
                            .alpha(1, 0).cell(12).add();
            }
            case POWDER -> {
                if (AbsorbFx.R.method_43048(4) == 0)
                    AbsorbFx.sprite(point, 26).vel(new class_243(AbsorbFx.R.method_43059() * 0.01, -0.02,
                                    AbsorbFx.R.method_43059() * 0.01))
                            .size(0.18F, 0.5F).color(color(state, matter, point)).alpha(0.45F, 0)
                            .cell(1).blend().add();
            }
            case FUNGUS -> {
                if (AbsorbFx.R.method_43048(2) == 0)
                    AbsorbFx.sprite(point, 40).vel(new class_243(AbsorbFx.R.method_43059() * 0.01, 0.012,
                                    AbsorbFx.R.method_43059() * 0.01))
                            .size(0.035F, 0.02F).color(0.8F, 0.65F, 0.9F).alpha(0.9F, 0).cell(15).add();
            }
            case CORAL -> {
                // When player.method_5799() is true, CORAL gives rising bubbles. Otherwise the
                // else branch may give a small drifting speck instead.
                if (player.method_5799() && AbsorbFx.R.method_43048(3) == 0)
                    AbsorbFx.sprite(point, 30).vel(new class_243(0, 0.04, 0)).size(0.06F, 0.08F)
                            .color(1, 0.8F, 0.9F).alpha(0.8F, 0).cell(10).blend().add();
                else if (AbsorbFx.R.method_43048(8) == 0)
                    AbsorbFx.sprite(point, 20).vel(new class_243(0, 0.01, 0)).size(0.04F, 0.01F)
                            .color(1, 0.6F, 0.8F).alpha(1, 0).cell(15).add();
            }
            // GAMMA layers three effects: rising motes, a halo every 4 and occasional fast
            // streaks.
            case GAMMA -> {
                if (AbsorbFx.R.method_43048(2) == 0)
                    AbsorbFx.sprite(player.method_19538().method_1019(AbsorbFx.rnd(0.45 * f))
                                    .method_1031(0, AbsorbFx.R.method_43057() * 1.9 * f, 0), 20)
                            .vel(new class_243(0, 0.03, 0)).size(0.05F, 0.02F).color(0.45F, 1, 0.35F)
                            .alpha(1, 0).cell(15).add();
                if (time % 4 == 0)
                    AbsorbFx.sprite(player.method_19538().method_1031(0, 1.0F * f, 0), 6).size(1.1F * f, 1.3F * f)
                            .color(0.3F, 0.95F, 0.25F).alpha(0.2F, 0).cell(0).add();
                if (AbsorbFx.R.method_43048(10) == 0)
                    AbsorbFx.sprite(player.method_19538().method_1019(AbsorbFx.rnd(0.4 * f))
                                    .method_1031(0, AbsorbFx.R.method_43057() * 1.8 * f, 0), 6).vel(AbsorbFx.rnd(0.15))
                            .size(0.06F, 0.01F).color(0.7F, 1, 0.6F).alpha(1, 0).cell(2).streak(2).add();
            }
            case SHULKER -> {
                if (AbsorbFx.R.method_43048(4) == 0)
                    AbsorbFx.sprite(point, 30).vel(new class_243(0, 0.025, 0)).size(0.05F, 0.02F)
                            .color(0.85F, 0.6F, 1).alpha(0.9F, 0).cell(15).add();
            }
            case PORTAL -> {
                for (int i = 0; i < 2; i++) {
                    // Two motes half a turn apart circle at 0.2 rad per tick on a radius of 0.6*f,
                    // each pulled toward the body axis at its own height.
                    double a = (time * 0.2 + i * Math.PI) % 6.2831854820251465 + AbsorbFx.R.method_43059() * 0.3;
                    double y = AbsorbFx.R.method_43057() * 1.9 * f, r = 0.6 * f;
                    AbsorbFx.sprite(player.method_19538().method_1031(Math.cos(a) * r, y, Math.sin(a) * r), 16)
                            .vel(new class_243(-Math.sin(a), 0.1, Math.cos(a)).method_1021(0.05))
                            .toward(player.method_19538().method_1031(0, y, 0), 0.02F)
                            .size(0.05F, 0.02F).color(0.7F, 0.3F, 1).alpha(1, 0).cell(15).add();
                }
                if (time % 4 == 0)
                    AbsorbFx.sprite(player.method_19538().method_1031(0, 1.0F * f, 0), 6).size(1.1F * f, 1.3F * f)
                            .color(0.5F, 0.15F, 0.9F).alpha(0.18F, 0).cell(0).add();
            }
            case DRAGON -> {
                if (AbsorbFx.R.method_43048(2) == 0)
                    AbsorbFx.sprite(point.method_1019(AbsorbFx.rnd(0.4)), 20).vel(class_243.field_1353).toward(point, 0.02F)
                            .size(0.05F, 0.02F).color(0.8F, 0.35F, 1).alpha(1, 0).cell(15).add();
                if (AbsorbFx.R.method_43048(5) == 0)
                    AbsorbFx.sprite(point, 30).vel(new class_243(0, 0.02, 0)).size(0.2F, 0.6F)
                            .color(0.25F, 0.05F, 0.3F).alpha(0.4F, 0).cell(7).blend().add();
            }
            case CRYING -> {
                // CRYING drops fall from points 0.32*f along the direction built from method_5791
                // in front of method_33571. They are moved 0.12*f to one side or the other along
                // the perpendicular at method_5791 + 90.
                if (AbsorbFx.R.method_43048(5) == 0)
                    AbsorbFx.sprite(player.method_33571()
                                    .method_1019(class_243.method_1030(0, player.method_5791()).method_1021(0.32 * f))
                                    .method_1019(class_243.method_1030(0, player.method_5791() + 90)
                                            .method_1021((AbsorbFx.R.method_43056() ? 0.12 : -0.12) * f)), 30)
                            .vel(new class_243(0, -0.01, 0)).size(0.04F, 0.03F).color(0.7F, 0.3F, 1)
                            .alpha(1, 0).cell(5).gravity(-0.015F).add();
                if (AbsorbFx.R.method_43048(4) == 0)
                    AbsorbFx.sprite(point, 24).vel(new class_243(0, 0.02, 0)).size(0.05F, 0.02F)
                            .color(0.7F, 0.3F, 1).alpha(1, 0).cell(15).add();
            }
            case MUSIC -> {
                // One note every 12. The hue argument (time % 120)/120 steps by 0.1 per note (0,
                // 0.1, ..., 0.9) and repeats every 120.
                if (time % 12 == 0) {
                    int color = class_3532.method_15369((time % 120) / 120F, 0.7F, 1);
                    AbsorbFx.sprite(player.method_19538().method_1019(AbsorbFx.rnd(0.3)).method_1031(0, 2.1 * f, 0), 30)
                            .vel(new class_243(AbsorbFx.R.method_43059() * 0.01, 0.03,
                                    AbsorbFx.R.method_43059() * 0.01))
                            .size(0.13F, 0.06F).color(color).alpha(1, 0).cell(12).add();
                }
            }
            // SAND, and the DEEPSLATE, BRICK and GRAVEL arm below, tint their falling grit with
            // color() on the given state, so it matches the block.
            case SAND -> {
                if (AbsorbFx.R.method_43048(5) == 0)
                    AbsorbFx.sprite(point, 22).vel(new class_243(0, -0.04, 0)).size(0.15F, 0.3F)
                            .color(color(state, Matter.SAND, point)).alpha(0.6F, 0).cell(11).gravity(-0.01F).blend().add();
            }
            case SNOW -> {
                if (AbsorbFx.R.method_43048(2) == 0)
                    AbsorbFx.sprite(point.method_1031(0, 0.3, 0), 30)
                            .vel(new class_243(AbsorbFx.R.method_43059() * 0.01, -0.03,
                                    AbsorbFx.R.method_43059() * 0.01))
                            .size(0.05F, 0.04F).color(1, 1, 1).alpha(0.9F, 0).cell(15).add();
            }
            case PLANT -> {
                if (AbsorbFx.R.method_43048(5) == 0)
                    AbsorbFx.sprite(point, 40)
                            .vel(new class_243(AbsorbFx.R.method_43059() * 0.02, -0.02,
                                    AbsorbFx.R.method_43059() * 0.02))
                            .size(0.07F, 0.07F).color(0.35F, 0.7F, 0.25F).alpha(1, 0).cell(8).spin(0.2F).gravity(-0.003F).blend().add();
            }
            // TNT gives occasional pairs of sparks from a point 2.05*f up.
            case TNT -> {
                if (AbsorbFx.R.method_43048(6) == 0) {
                    class_243 top = player.method_19538().method_1031(0, 2.05 * f, 0);
                    sparks(top, 2, 0.08F, 1, 0.75F, 0.3F);
                }
            }
            // PRISMARINE shows bubbles only when player.method_5799() is true.
            case PRISMARINE -> {
                if (player.method_5799()) {
                    if (AbsorbFx.R.method_43048(3) == 0)
                        AbsorbFx.sprite(point, 30).vel(new class_243(0, 0.04, 0)).size(0.06F, 0.08F)
                                .color(0.7F, 1, 0.95F).alpha(0.8F, 0).cell(10).blend().add();
                }
            }
            // MIMIC motes use body.mimicColor. Here the state and color() are not used.
            case MIMIC -> {
                if (AbsorbFx.R.method_43048(2) == 0) {
                    float[] rgb = rgb(body.mimicColor);
                    AbsorbFx.sprite(point, 14).vel(new class_243(0, 0.03, 0)).size(0.06F, 0.01F)
                            .color(rgb[0], rgb[1], rgb[2]).alpha(1, 0).cell(15).add();
                }
            }
            case DRIPSTONE -> {
                if (AbsorbFx.R.method_43048(8) == 0)
                    AbsorbFx.sprite(point, 26).vel(new class_243(0, -0.02, 0)).size(0.04F, 0.03F)
                            .color(0.65F, 0.55F, 0.45F).alpha(0.9F, 0).cell(5).gravity(-0.02F).blend().add();
            }
            case DEEPSLATE, BRICK, GRAVEL -> {
                if (AbsorbFx.R.method_43048(9) == 0)
                    AbsorbFx.sprite(point, 22).vel(new class_243(0, -0.04, 0)).size(0.12F, 0.3F)
                            .color(color(state, matter, point)).alpha(0.5F, 0)
                            .cell(11).gravity(-0.01F).blend().add();
            }
            case CAKE -> {
                // CAKE gives specks whose colour comes from class_3532.method_15369 with a varying
                // first argument.
                if (AbsorbFx.R.method_43048(6) == 0)
                    AbsorbFx.sprite(point, 20).vel(new class_243(0, -0.03, 0)).size(0.035F, 0.02F)
                            .color(class_3532.method_15369(AbsorbFx.R.method_43057(), 0.6F, 1)).alpha(1, 0).cell(15).gravity(-0.01F).add();
            }
            default -> {}
        }
    }

    /**
     * Thin wrapper over Absorb.energy. It is the one place ambient gets the energy value.
     */
    static int energyOf(class_1657 player) {
        return Absorb.energy(player);
    }

    /**
     * Static helpers only; the private constructor keeps the class from being instantiated.
     */
    private FxPlayer() {
    }
}

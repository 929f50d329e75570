/*
 * Client-side playback of Abomination effects. A static initialiser routes each effect record from
 * AbomNet into play, whose switch on kind turns the record's numbers into particle bursts, decals,
 * block shards and camera shake, built mostly from Gore. Two kinds also leave tracked state: kind
 * 10 adds a Glob and kind 11 adds a Puddle. The END-phase client tick advances these each tick,
 * drops them when the level object changes, and also emits ambient effects for Gamma Projectors
 * and for bearers according to their AbomMovesClient.Vis. The render handler draws Gore's sprites
 * at the AFTER_PARTICLES stage.
 */
package com.talvevik.abom.client;

import com.talvevik.GroundDust;
import com.talvevik.LateFx;
import com.talvevik.abom.Abom;
import com.talvevik.abom.AbomNet;
import com.talvevik.abom.AbomSkills;
import com.talvevik.abom.GammaProjector;
import com.talvevik.absorb.client.AbsorbClient;
import com.talvevik.absorb.client.AbsorbFx;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.RenderLevelStageEvent;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_4184;
import net.minecraft.class_638;

import org.joml.Vector3f;

/**
 * Client-side Abomination effects: plays the effect packets broadcast by
 * {@link AbomNet}, animates tracked globs, toxic puddles and Gamma Projectors,
 * and draws the {@link Gore} sprites after the particle stage.
 */
@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class AbomFxClient {
    /**
     * Shared upward axis, used as the ring and decal normal for ground effects and as the fallback
     * direction when no usable direction is at hand.
     */
    static final class_243 UP = new class_243(0.0, 1.0, 0.0);
    /**
     * Globs spawned by kind 10; tick advances them and removes them, and they are cleared whenever
     * the level changes.
     */
    static final List<Glob> GLOBS = new ArrayList<>();
    /**
     * Puddles spawned by kind 11; tick removes each one once the level time passes its until
     * value, and clears them all on a level change.
     */
    static final List<Puddle> PUDDLES = new ArrayList<>();
    /**
     * The level seen on the previous tick, compared by reference so tracked effects are only kept
     * for the level they were created in.
     */
    static Object level;

    static {
        // Runs once when the class is initialised, so effect records reach play only after this
        // class has been loaded.
        AbomNet.fx = AbomFxClient::play;
    }

    /**
     * Level time from the current client level, or 0 when no level is loaded; kind 11 adds a
     * lifetime to it to set a puddle's end time.
     */
    public static long now() {
        class_310 c = class_310.method_1551();
        return c.field_1687 == null ? 0L : c.field_1687.method_8510();
    }

    /**
     * Turns a numeric block-state id from an effect record into a state; when method_26215 is true
     * for the result, the default state of class_2246.field_10340 is used instead, so dust and
     * shards never take their look from that state.
     */
    public static class_2680 state(int id) {
        class_2680 s = class_2248.method_9531(id);
        return s.method_26215() ? class_2246.field_10340.method_9564() : s;
    }

    /**
     * Each 0-255 channel maps to channel/255*0.8 plus a small offset (0.1, 0.09, 0.08). For
     * example, a red channel of 255 gives 0.9 and 0 gives 0.1, so the colour is toned down and
     * kept away from pure black.
     */
    public static float[] dust(class_2680 s, class_243 pos) {
        int c = GroundDust.color(s, class_310.method_1551().field_1687, class_2338.method_49638(pos), 0x8A7A6A);
        return new float[]{((c >> 16) & 255) / 255f * 0.8f + 0.1f,
                ((c >> 8) & 255) / 255f * 0.8f + 0.09f, (c & 255) / 255f * 0.8f + 0.08f};
    }

    /** Shatter ring of rock cells around an epicentre. */
    public static void dustRing(class_243 c, float r, int count, float[] rgb, float scale) {
        // Spreads count sprites evenly around a circle; for count 14 the base angle step is
        // 6.2831855/14, about 0.449 rad, with a random term scaled by 0.4 added to each.
        for (int i = 0; i < count; i++) {
            double a = i * 6.2831855F / count + Gore.R.method_43057() * 0.4;
            class_243 dir = new class_243(Math.cos(a), 0, Math.sin(a));
            // Each sprite starts 0.30*r along its direction from c, raised by 0.2, and moves
            // outward at a speed that grows with r/3, so larger radii throw the cells farther.
            Gore.sprite(c.method_1019(dir.method_1021(r * 0.30)).method_1031(0, 0.2, 0), 30 + Gore.R.method_43048(25))
                    .vel(dir.method_1021(0.10 + Gore.R.method_43057() * 0.14 * r / 3.0)
                            .method_1031(0, 0.02 + Gore.R.method_43057() * 0.05, 0))
                    .size(scale * 0.6f, scale * (1.6f + Gore.R.method_43057()))
                    .color(rgb).alpha(0.7f, 0f).cell(4).drag(0.9f).gravity(0.002f)
                    .spin((Gore.R.method_43057() - 0.5f) * 0.06f).fadeIn(0.08f).spawn();
        }
    }

    /** Actual block shards flying up out of the crater. */
    public static void chunks(class_243 c, class_2680 s, int count, float r, float speed, float size) {
        // Each shard gets a horizontal random direction scaled by r times (0.4 plus a random
        // term), plus an upward term of speed times (0.5 plus a random term), and a lifetime of 50
        // plus a random amount.
        for (int i = 0; i < count; i++) {
            class_243 v = new class_243(Gore.R.method_43059(), 0, Gore.R.method_43059()).method_1029()
                    .method_1021(r * (0.4 + Gore.R.method_43057()))
                    .method_1031(0, speed * (0.5 + Gore.R.method_43057()), 0);
            AbsorbFx.chunk(c.method_1019(Gore.rnd(0.25)).method_1031(0, 0.2, 0), v,
                    size * (0.5f + Gore.R.method_43057()), s, 50 + Gore.R.method_43048(60));
        }
    }

    /** Dark crack decal painted onto the surface facing {@code normal}. */
    public static void crack(class_243 at, class_243 normal, float length, int life) {
        // The stain is placed 0.02 along normal from at and oriented by normal, with a height 1.05
        // times its length.
        Gore.addStain(Gore.sprite(at.method_1019(normal.method_1021(0.02)), life)
                .size(length, length * 1.05f).color(0.08f, 0.07f, 0.06f)
                .alpha(0.85f, 0f).cell(10).decal(normal));
    }

    /**
     * A short 5-tick bright sprite, taller than it is wide (size by 1.5 size).
     */
    public static void flash(class_243 c, float size) {
        Gore.sprite(c, 5).size(size, size * 1.5f).color(1f, 0.92f, 0.82f).alpha(0.7f, 0f)
                .cell(6).add().spawn();
    }

    public static void shake(class_243 c, float strength) {
        AbsorbClient.shake(c, strength);
    }

    /** Plays one effect broadcast by {@link AbomNet}; {@code kind} selects the effect. */
    static void play(AbomNet.Fx f) {
        // Records that arrive while no level is loaded are dropped.
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return;
        class_243 at = new class_243(f.x(), f.y(), f.z());
        // data doubles as an entity id here, as a block-state id for the ground kinds and as a
        // spurt count for kind 1; caster is read only by kinds 23, 24, 26 and 30.
        class_1297 caster = f.data() >= 0 ? mc.field_1687.method_8469(f.data()) : null;
        // Each kind reads a, b and c differently; kinds with no case (5, for example) fall to the
        // empty default and show nothing.
        switch (f.kind()) {
            case 0 -> {
                // a acts as a size factor r; for r = 2 the flash is 0.5 + 0.6 = 1.1 and the shake
                // is 0.36.
                float r = f.a();
                class_243 horiz = new class_243(f.b(), 0.15, f.c());
                flash(at, 0.5f + 0.3f * r);
                Gore.burst(at, horiz, 0.45f * r);
                // When method_1027 of horiz is below 1e-4 the ring is oriented by UP instead of by
                // method_1029 of horiz.
                Gore.ring(at, horiz.method_1027() < 1e-4 ? UP : horiz.method_1029(),
                        0.2f, 1.1f * r, 7, Gore.STEAM, 0.45f, false);
                shake(at, 0.18f * r);
            }
            // data is the spurt count here, raised to at least 6.
            case 1 -> Gore.spurt(at, new class_243(f.a(), f.b(), f.c()),
                    Math.max(6, f.data()), 0.30f, 0.08f, Gore.BLOOD);
            case 2 -> {
                // The record's a and c give a horizontal direction; the epicentre sits 0.35 along
                // it and the blood, crack and spurt face back along the reverse direction.
                class_243 dir = new class_243(f.a(), 0, f.c()).method_1029();
                class_243 back = dir.method_1021(-1);
                class_2680 mat = state(f.data());
                class_243 epi = at.method_1019(dir.method_1021(0.35));
                Gore.splat(epi, back, 1.4f, Gore.BLOOD, 900);
                crack(epi.method_1019(back.method_1021(0.01)), back, 1.6f, 500);
                Gore.spurt(at, back.method_1031(0, 0.4, 0), 30, 0.30f, 0.12f, Gore.BLOOD);
                for (int i = 0; i < 10; i++) {
                    // Ten dark sprites with negative gravity and streaking, spread randomly around
                    // the epicentre.
                    Gore.sprite(epi.method_1019(back.method_1021(0.04))
                                    .method_1031(Gore.R.method_43059() * 0.5, Gore.R.method_43059() * 0.3,
                                            Gore.R.method_43059() * 0.5).method_18805(1.0, 1.0, 1.0), 50)
                            .vel(new class_243(0, -0.01, 0)).size(0.04f, 0.035f).color(Gore.DARK)
                            .alpha(1f, 1f).cell(0).gravity(-0.008f).drag(0.95f).streak(2.0f).stain(0.2f).spawn();
                }
                chunks(epi, mat, 18, 0.20f, 0.20f, 0.28f);
                dustRing(epi, 1.6f, 14, dust(mat, epi), 1.1f);
                shake(at, 1.2f);
            }
            case 3 -> {
                class_2680 mat = state(f.data());
                float r = f.a();
                // b of 2 or more marks the heavier variant: a 900-tick crack instead of 300, plus
                // a burst, five blood splats and a fixed 1.4 shake.
                boolean golem = f.b() >= 2f;
                crack(at.method_1031(0, 0.02, 0), UP, r * 0.7f, golem ? 900 : 300);
                // Counts scale with r; for r = 2 this gives a 26-cell dust ring and 18 shards, and
                // the non-heavy shake is 0.6 + 0.2 = 0.8.
                dustRing(at, r, (int) (14 + r * 6), dust(mat, at), 0.9f + r * 0.15f);
                chunks(at, mat, (int) (8 + r * 5), 0.18f + r * 0.04f, 0.30f + r * 0.03f, 0.25f);
                Gore.ring(at.method_1031(0, 0.1, 0), UP, 0.4f, r * 1.6f, 12, dust(mat, at), 0.55f, false);
                if (golem) {
                    Gore.burst(at.method_1031(0, 0.5, 0), UP, 1.4f);
                    for (int i = 0; i < 5; i++)
                        Gore.splat(at.method_1031(Gore.R.method_43059() * 1.4, 0.01, Gore.R.method_43059() * 1.4),
                                UP, 0.8f + Gore.R.method_43057() * 0.7f, Gore.BLOOD, 900);
                }
                shake(at, golem ? 1.4f : 0.6f + r * 0.10f);
            }
            case 4 -> {
                // Fixed-size ground impact: crack, dust ring, shards, an upward burst and a blood
                // splat, all sized by constants rather than by the record.
                class_2680 mat = state(f.data());
                crack(at.method_1031(0, 0.02, 0), UP, 1.8f, 600);
                dustRing(at, 2.2f, 18, dust(mat, at), 1.2f);
                chunks(at, mat, 14, 0.20f, 0.35f, 0.28f);
                Gore.burst(at.method_1031(0, 0.4, 0), UP, 0.9f);
                Gore.splat(at.method_1031(0, 0.01, 0), UP, 1.3f, Gore.BLOOD, 800);
                shake(at, 1.0f);
            }
            case 6 -> {
                class_243 dir = new class_243(f.a(), 0, f.b());
                // c above 0.5 selects the hammer variant, which raises crack and burst size,
                // doubles the splat and flesh counts, adds six bones and uses a shake of 2.0
                // instead of 1.2.
                boolean hammer = f.c() > 0.5f;
                class_2680 mat = state(f.data());
                crack(at.method_1031(0, 0.02, 0), UP, hammer ? 2.6f : 1.7f, 900);
                Gore.burst(at.method_1031(0, 0.3, 0), UP.method_1019(dir.method_1021(0.3)), hammer ? 2.2f : 1.3f);
                for (int i = 0; i < (hammer ? 8 : 4); i++)
                    Gore.splat(at.method_1031(Gore.R.method_43059() * 1.6, 0.01, Gore.R.method_43059() * 1.6),
                            UP, 0.7f + Gore.R.method_43057() * 1.1f, Gore.BLOOD, 1200);
                Gore.splat(at.method_1031(0, 0.012, 0), UP, hammer ? 2.4f : 1.6f, Gore.DARK, 1200);
                if (hammer) {
                    for (int i = 0; i < 6; i++)
                        Gore.bone(at.method_1031(0, 0.4, 0), Gore.rnd(0.14).method_1031(0, 0.3, 0),
                                0.05f + Gore.R.method_43057() * 0.05f);
                }
                for (int i = 0; i < (hammer ? 10 : 5); i++)
                    Gore.flesh(at.method_1031(0, 0.4, 0), Gore.rnd(0.16).method_1031(0, 0.28, 0),
                            0.06f + Gore.R.method_43057() * 0.08f);
                dustRing(at, 2.4f, 20, dust(mat, at), 1.2f);
                chunks(at, mat, 16, 0.22f, 0.40f, 0.30f);
                Gore.mist(at.method_1031(0, 0.6, 0), hammer ? 10 : 6, 0.5f, 0.9f, Gore.BLOOD, 0.5f);
                shake(at, hammer ? 2.0f : 1.2f);
            }
            case 7 -> {
                // a and b, with a y of 0.2, form a direction that is reversed and then lifted by
                // 0.5 before being used for the blood spurt.
                class_243 dir = new class_243(f.a(), 0.2, f.b()).method_1021(-1)
                        .method_1031(0, 0.5, 0);
                Gore.spurt(at, dir, 24, 0.28f, 0.09f, Gore.BLOOD);
                Gore.mist(at, 3, 0.15f, 0.4f, Gore.BLOOD, 0.5f);
                flash(at, 0.6f);
                shake(at, 0.5f);
            }
            case 8 -> {
                // a and b give a horizontal throwing direction; the spurt is lifted by 1.2 and the
                // flesh pieces move against the direction by 0.12.
                class_243 throwing = new class_243(f.a(), 0.0, f.b());
                Gore.spurt(at, throwing.method_1031(0, 1.2, 0), 50, 0.42f, 0.14f, Gore.BLOOD);
                Gore.mist(at, 8, 0.30f, 0.7f, Gore.BLOOD, 0.55f);
                for (int i = 0; i < 6; i++)
                    Gore.flesh(at, throwing.method_1021(-0.12).method_1019(Gore.rnd(0.1)).method_1031(0, 0.25, 0),
                            0.07f + Gore.R.method_43057() * 0.08f);
                shake(at, 0.9f);
            }
            case 9 -> {
                // A small spurt along a and b with four toxic drops and a Gamma glow.
                class_243 dir = new class_243(f.a(), 0, f.b());
                Gore.spurt(at, dir.method_1031(0, 0.3, 0), 18, 0.18f, 0.07f, Gore.BLOOD);
                for (int i = 0; i < 4; i++)
                    Gore.toxicDrop(at.method_1019(Gore.rnd(0.05)), Gore.rnd(0.05).method_1031(0, -0.05, 0), 0.045f);
                Gore.glow(at, 0.5f, Gore.GAMMA, 10, 0.7f);
            }
            case 10 -> {
                // Tracked client-side and advanced every tick until it hits something.
                GLOBS.add(new Glob(at, new class_243(f.a(), f.b(), f.c())));
                Gore.glow(at, 0.6f, Gore.GAMMA, 6, 0.7f);
            }
            case 11 -> {
                // The puddle lasts b ticks from the current level time; its decals live 40 and 60
                // ticks longer than that, outlasting the tracked bubbling.
                PUDDLES.add(new Puddle(at, f.a(), now() + (long) f.b()));
                Gore.glowSplat(at, f.a(), (int) f.b() + 40);
                Gore.splat(at, UP, f.a() * 1.3f, Gore.TOXIC, (int) f.b() + 60);
                Gore.bubbles(at, f.a() * 0.4f, 6);
                Gore.fumes(at, f.a() * 0.4f, 4);
                for (int i = 0; i < 10; i++)
                    Gore.toxicDrop(at.method_1031(0, 0.1, 0),
                            new class_243(Gore.R.method_43059() * 0.1,
                                    0.12 + Gore.R.method_43057() * 0.1,
                                    Gore.R.method_43059() * 0.1),
                            0.04f);
            }
            case 12 -> {
                // When data did not resolve an entity, the separate entity field is tried.
                if (caster == null && f.entity() >= 0)
                    caster = mc.field_1687.method_8469(f.entity());
                // a above 0.5 selects the grand variant, which spawns 14 scales with a weaker lift
                // instead of 22 and skips the ring, sparks and shake.
                boolean grand = f.a() > 0.5f;
                for (int i = 0; i < (grand ? 14 : 22); i++) {
                    Gore.scale(at.method_1019(Gore.rnd(0.5)),
                            Gore.rnd(0.12).method_1031(0, grand ? 0.05 : 0.15, 0),
                            0.07f + Gore.R.method_43057() * 0.06f);
                }
                if (!grand) {
                    Gore.ring(at, UP, 0.5f, 4.2f, 12, Gore.BILE, 0.6f, true);
                    Gore.sparks(at, 26, 0.35f, new float[]{0.85f, 1f, 0.55f});
                    shake(at, 0.6f);
                }
            }
            case 13 -> {
                // a, b and c give a direction; the four scales move 0.15 along method_1029 of it,
                // each with a random offset.
                class_243 dir = new class_243(f.a(), f.b(), f.c());
                Gore.sparks(at, 16, 0.30f, new float[]{1f, 0.95f, 0.7f});
                for (int i = 0; i < 4; i++)
                    Gore.scale(at, dir.method_1029().method_1021(0.15).method_1019(Gore.rnd(0.08)), 0.05f);
                flash(at, 0.5f);
            }
            case 14 -> {
                // Ring and mist use fixed sizes and greenish colours; this kind reads only the
                // point.
                Gore.ring(at.method_1031(0, 0.1, 0), UP, 3.5f, 0.4f, 20, new float[]{0.6f, 0.7f, 0.55f}, 0.5f, false);
                Gore.mist(at.method_1031(0, 1.4, 0), 10, 0.7f, 1.1f, new float[]{0.55f, 0.62f, 0.50f}, 0.35f);
            }
            case 15 -> {
                // a sets the radius of both the steam ring and the dust ring.
                class_2680 mat = state(f.data());
                Gore.ring(at.method_1031(0, 0.1, 0), UP, 0.5f, f.a() * 1.8f, 12, Gore.STEAM, 0.55f, false);
                Gore.mist(at.method_1031(0, 1.4, 0), 14, 0.8f, 1.3f, new float[]{0.55f, 0.62f, 0.50f}, 0.5f);
                for (int i = 0; i < 18; i++)
                    Gore.sprite(at.method_1031(0, 1.4, 0).method_1019(Gore.rnd(0.6)), 30)
                            .vel(Gore.rnd(0.18).method_1031(0, 0.12, 0)).size(0.12f, 0.08f)
                            .color(0.6f, 0.7f, 0.5f).alpha(0.8f, 0f).cell(1).gravity(-0.03f).drag(0.96f).spawn();
                dustRing(at, f.a(), 20, dust(mat, at), 1.1f);
                shake(at, 0.9f);
            }
            case 16 -> {
                class_2680 mat = state(f.data());
                // The entity field, not data, names the source here, because data holds the
                // block-state id.
                class_1297 source = mc.field_1687.method_8469(f.entity());
                // Burst from the bearer's back when it is known, else from a fixed height above the point.
                class_243 back = source instanceof class_1309 living && Abom.bearer(living)
                        ? AbomRender.points(living, 0f).get("back", at.method_1031(0, 2.4, 0))
                        : at.method_1031(0, 2.4, 0);
                // Without a source the spray faces along UP; otherwise AbomSkills.dir of the
                // source's method_36454 gives the facing, and the debris is thrown against it.
                class_243 facing = source == null ? UP : AbomSkills.dir(source.method_36454());
                Gore.spurt(back, facing.method_1021(-1).method_1031(0, 1.0, 0), 70, 0.45f, 0.18f, Gore.BLOOD);
                Gore.mist(back, 12, 0.6f, 1.1f, Gore.BLOOD, 0.55f);
                for (int i = 0; i < 8; i++)
                    Gore.bone(back, facing.method_1021(-0.2).method_1019(Gore.rnd(0.12)).method_1031(0, 0.3, 0),
                            0.05f + Gore.R.method_43057() * 0.05f);
                for (int i = 0; i < 10; i++)
                    Gore.flesh(back, facing.method_1021(-0.2).method_1019(Gore.rnd(0.14)).method_1031(0, 0.3, 0),
                            0.07f + Gore.R.method_43057() * 0.06f);
                // Both rings and the dust ring scale with a; the 34-cell dust ring and 24 shards
                // make this the largest ground effect in the switch.
                Gore.ring(at.method_1031(0, 0.1, 0), UP, 0.5f, f.a() * 2.2f, 16, Gore.BLOOD, 0.55f, false);
                Gore.ring(at.method_1031(0, 0.12, 0), UP, 0.4f, f.a() * 1.5f, 12, Gore.STEAM, 0.55f, false);
                dustRing(at, f.a(), 34, dust(mat, at), 1.4f);
                chunks(at, mat, 24, 0.3f, 0.45f, 0.3f);
                shake(at, 2.2f);
            }
            case 17 -> {
                // Steam mist with twelve small bones spread around a point 0.6 above.
                Gore.mist(at, 14, 0.8f, 1.2f, Gore.STEAM, 0.4f);
                for (int i = 0; i < 12; i++)
                    Gore.bone(at.method_1031(0, 0.6, 0).method_1019(Gore.rnd(0.4)),
                            Gore.rnd(0.06).method_1031(0, 0.05, 0), 0.04f + Gore.R.method_43057() * 0.04f);
            }
            case 18 -> {
                class_2680 mat = state(f.data());
                // a raises both ring size and counts; for a = 1 this is a 2.5 radius, 18 cells and
                // 10 shards.
                dustRing(at, 1.5f + f.a(), (int) (10 + f.a() * 8), dust(mat, at), 1.0f);
                chunks(at, mat, (int) (4 + f.a() * 6), 0.15f, 0.4f, 0.22f);
                crack(at.method_1031(0, 0.02, 0), UP, 1.0f + f.a() * 0.5f, 300);
            }
            case 19 -> {
                class_2680 mat = state(f.data());
                float charge = f.a();
                // b is read as left; only above 2.5 are the crack, shards and dust ring drawn.
                float left = f.b();
                dustRing(at, charge, (int) (12 + charge * 5), dust(mat, at), 1.0f + charge * 0.12f);
                if (left > 2.5) {
                    // Crack length is 1 + 0.45*charge, capped at 4 once charge reaches about 6.67.
                    crack(at.method_1031(0, 0.02, 0), UP, Math.min(4.0f, 1.0f + charge * 0.45f), 600);
                    chunks(at, mat, (int) (6 + charge * 3), 0.20f + charge * 0.03f, 0.35f, 0.26f);
                    Gore.ring(at.method_1031(0, 0.10, 0), UP, 0.4f, charge * 1.7f, 12, dust(mat, at), 0.6f, false);
                }
                // Shake grows with left: left = 10 gives 0.9, and the 2.2 cap is reached near left
                // = 31.7.
                shake(at, Math.min(2.2f, 0.3f + left * 0.06f));
            }
            case 20 -> {
                // A bright flash with a steam ring and a moderate shake, all at fixed sizes.
                flash(at, 0.8f);
                Gore.ring(at, UP, 0.3f, 2.2f, 8, Gore.STEAM, 0.55f, false);
                shake(at, 0.5f);
            }
            case 21 -> {
                // Golden ring and glow at fixed sizes; the record's numbers are not read.
                Gore.ring(at, UP, 0.4f, 3.4f, 9, new float[]{1f, 0.85f, 0.4f}, 0.8f, true);
                Gore.glow(at, 1.4f, new float[]{1f, 0.8f, 0.4f}, 6, 0.6f);
            }
            case 22 -> {
                float r = f.a();
                float h = f.b();
                // r*h*0.9 is passed to class_3532.method_15363 with bounds 0.7 and 2.2; for r = 1
                // and h = 2 the value is 1.8.
                Gore.burst(at, UP, class_3532.method_15363(r * h * 0.9f, 0.7f, 2.2f));
                // Splats are placed relative to a floor point derived from at with an offset of
                // h*0.5, spread by r.
                class_243 floor = at.method_1023(0, h * 0.5, 0);
                for (int i = 0; i < 3; i++)
                    Gore.splat(floor.method_1031(Gore.R.method_43059() * r, 0.02, Gore.R.method_43059() * r), UP,
                            0.6f + r * 0.6f, Gore.BLOOD, 1000);
            }
            case 23 -> {
                // Nothing is shown when the caster could not be resolved on this client.
                if (caster != null) {
                    class_243 mid = caster.method_19538().method_1031(0, caster.method_17682() * 0.85, 0);
                    // The glow sits at 0.85 of the caster's method_17682 and grows with
                    // method_17681; a above 0.5 adds a ring.
                    Gore.glow(mid, 0.9f + caster.method_17681() * 0.4f, Gore.GAMMA, 8, 0.8f);
                    for (int i = 0; i < 10; i++)
                        Gore.sprite(mid.method_1019(Gore.rnd(0.25)), 16).vel(Gore.rnd(0.05).method_1031(0, 0.04, 0))
                                .size(0.06f, 0.01f).color(Gore.GAMMA).alpha(1f, 0f).cell(15).add().spawn();
                    if (f.a() > 0.5f)
                        Gore.ring(mid, UP, 0.2f, 1.6f, 8, Gore.GAMMA, 0.8f, true);
                }
            }
            case 24 -> {
                if (caster != null) {
                    // Ring and glow scale with the caster's method_17681; for a value of 1 the
                    // ring size is 3.4 and the glow size 2.1.
                    class_243 center = caster.method_5829().method_1005();
                    Gore.ring(center, UP, 0.3f, caster.method_17681() * 2.4f + 1.0f, 14, Gore.BRIGHT, 0.8f, true);
                    Gore.glow(center, caster.method_17681() * 1.5f + 0.6f, Gore.BRIGHT, 10, 0.6f);
                    Gore.drip(caster.method_19538().method_1031(0, caster.method_17682() * 0.6, 0),
                            caster.method_17681() * 0.3f, 6);
                }
            }
            case 25 -> {
                float r = f.a();
                // Drip height is b when b is positive, else 0.5; its size is 0.3*a, kept at no
                // less than 0.1.
                Gore.drip(at.method_1031(0, f.b() > 0 ? f.b() : 0.5, 0), Math.max(0.1f, r * 0.3f), 2);
            }
            case 26 -> {
                new class_243(f.a(), 0, f.c());
                // Light grey mist at the point, plus a drip at the caster's box centre when the
                // caster is known.
                Gore.mist(at, 3, 0.3f, 0.7f, new float[]{0.7f, 0.68f, 0.62f}, 0.3f);
                if (caster != null)
                    Gore.drip(caster.method_5829().method_1005(), 0.2f, 3);
            }
            case 27 -> {
                // Blood spurt upward with random spread, flash and light shake.
                Gore.spurt(at, UP.method_1019(Gore.rnd(0.4)), 14, 0.25f, 0.10f, Gore.BLOOD);
                flash(at, 0.5f);
                shake(at, 0.45f);
            }
            case 28 -> {
                // Stronger upward variant with a steam ring.
                Gore.spurt(at, UP, 26, 0.4f, 0.1f, Gore.BLOOD);
                Gore.ring(at, UP, 0.3f, 2.0f, 8, Gore.STEAM, 0.5f, false);
                flash(at, 0.7f);
                shake(at, 0.8f);
            }
            case 29 -> {
                flash(at, 1.2f);
                // Spurt aimed along UP negated, with a large flash.
                Gore.spurt(at, UP.method_1021(-1), 34, 0.4f, 0.14f, Gore.BLOOD);
                Gore.ring(at, UP, 0.3f, 3.0f, 8, Gore.STEAM, 0.6f, false);
                shake(at, 1.0f);
            }
            case 30 -> {
                // Bubbles and fumes scaled by the caster's method_17681, at 0.6 of its
                // method_17682.
                if (caster != null) {
                    class_243 mid = caster.method_19538().method_1031(0, caster.method_17682() * 0.6, 0);
                    Gore.bubbles(mid, caster.method_17681() * 0.4f, 3);
                    Gore.fumes(mid, caster.method_17681() * 0.4f, 2);
                }
            }
            case 31 -> {
                // A Gamma Projector blowing apart at its tip.
                if (mc.field_1687.method_8469(f.data()) instanceof GammaProjector projector) {
                    class_243 tip = GammaProjectorRenderer.world(projector, GammaProjectorRenderer.TIP, 0f);
                    Gore.glow(tip, 4.5f, Gore.GAMMA, 12, 1.0f);
                    Gore.glow(tip, 2.0f, new float[]{1f, 1f, 0.9f}, 6, 1.0f);
                    Gore.ring(tip, UP, 0.3f, 6.0f, 12, Gore.GAMMA, 0.8f, true);
                    Gore.sparks(tip, 60, 0.5f, new float[]{0.7f, 1f, 0.5f});
                    // Shards use the default states of class_2246.field_10157 (24 pieces) and
                    // class_2246.field_10085 (10 pieces).
                    class_2680 shard = class_2246.field_10157.method_9564();
                    for (int i = 0; i < 24; i++)
                        AbsorbFx.chunk(tip, Gore.rnd(0.25).method_1031(0, 0.2, 0),
                                0.08f + Gore.R.method_43057() * 0.12f, shard, 60 + Gore.R.method_43048(40));
                    for (int i = 0; i < 10; i++)
                        AbsorbFx.chunk(tip, Gore.rnd(0.2).method_1031(0, 0.15, 0),
                                0.1f + Gore.R.method_43057() * 0.1f, class_2246.field_10085.method_9564(),
                                70 + Gore.R.method_43048(40));
                    Gore.mist(tip, 14, 0.6f, 1.4f, new float[]{0.25f, 0.27f, 0.25f}, 0.6f);
                    shake(tip, 2.0f);
                }
            }
            default -> { }
        }
    }

    /** Ambient smoke, charge motes and beam sparks for Gamma Projectors near the player. */
    static void projectors(class_638 world, long time) {
        class_310 mc = class_310.method_1551();
        // Ambient projector effects need a player to measure against.
        if (mc.field_1724 == null) return;
        for (class_1297 e : world.method_18112()) {
            // Projectors whose method_5858 value against the player exceeds 9216 are skipped.
            if (e instanceof GammaProjector projector && !(projector.method_5858(mc.field_1724) > 9216.0)) {
                class_243 tip = GammaProjectorRenderer.world(projector, GammaProjectorRenderer.TIP, 0f);
                // A projector for which broken is true only smokes every fifth tick and sparks
                // when Gore.R.method_43048(40) returns 0, then continue skips the running effects.
                if (projector.broken()) {
                    if (time % 5L == 0L)
                        Gore.sprite(tip.method_1019(Gore.rnd(0.1)), 50)
                                .vel(new class_243(Gore.R.method_43059() * 0.01, 0.05, Gore.R.method_43059() * 0.01))
                                .size(0.25f, 1.3f).color(0.2f, 0.21f, 0.2f).alpha(0.45f, 0f).cell(4).drag(0.95f)
                                .spin(0.03f).spawn();
                    if (Gore.R.method_43048(40) == 0)
                        Gore.sparks(tip, 8, 0.2f, new float[]{0.7f, 1f, 0.5f});
                    continue;
                }
                // Projectors that are not running get no charge or beam particles.
                if (!projector.running()) continue;
                float age = projector.age(0f);
                // The emitter point sits at a fixed local offset of (0, 1.1, 3.4) run through
                // GammaProjectorRenderer.world, the same mapping used for the tip.
                class_243 emitter = GammaProjectorRenderer.world(projector, new Vector3f(0f, 1.1f, 3.4f), 0f);
                // Charge motes drawn toward the tip appear only while age is between 34 and 60.
                if (age > 34f && age < 60f) {
                    for (int i = 0; i < 3; i++)
                        Gore.sprite(tip.method_1019(Gore.rnd(0.9)), 12).toward(tip, 0.18f).size(0.05f, 0.01f)
                                .color(Gore.GAMMA).alpha(1f, 0f).cell(15).add().spawn();
                }
                if (GammaProjectorRenderer.firing(projector, 0f)) {
                    for (int i = 0; i < 4; i++) {
                        double t = Gore.R.method_43058();
                        // Each beam spark sits at a random fraction t of the way from tip to
                        // emitter, so four sparks a tick scatter along the beam.
                        Gore.sprite(tip.method_1019(emitter.method_1020(tip).method_1021(t))
                                        .method_1019(Gore.rnd(0.15)), 8).vel(Gore.rnd(0.03)).size(0.06f, 0.01f)
                                .color(Gore.GAMMA).alpha(1f, 0f).cell(8).add().spawn();
                    }
                    for (int i = 0; i < 3; i++) {
                        double a = Gore.R.method_43058() * Math.PI * 2;
                        // Swirl sprites start on a circle of radius 0.9 around the emitter; their
                        // velocity (-sin a, cos a) is at right angles to the position (cos a, sin
                        // a), so they move around the emitter.
                        Gore.sprite(emitter.method_1031(Math.cos(a) * 0.9, Gore.R.method_43059() * 0.6,
                                        Math.sin(a) * 0.9), 16)
                                .vel(new class_243(-Math.sin(a) * 0.08, 0.04, Math.cos(a) * 0.08)).size(0.07f, 0.01f)
                                .color(Gore.GAMMA).alpha(1f, 0f).cell(15).add().spawn();
                    }
                }
            }
        }
    }

    static void action(int a, int b, int c, int d) {}

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Only the END phase runs, so each client tick is handled once.
        if (event.phase != TickEvent.Phase.END) return;
        class_310 mc = class_310.method_1551();
        // Gore advances its particles before the level and pause checks, so it updates even when
        // the early return below is taken.
        Gore.tick();
        // Tracked effects belong to one level; drop them when it changes.
        if (mc.field_1687 != level) {
            level = mc.field_1687;
            GLOBS.clear();
            PUDDLES.clear();
        }
        // With no level, or when method_1493 is true, tracked effects are neither advanced nor
        // emitted.
        if (mc.field_1687 == null || mc.method_1493()) return;
        class_638 world = mc.field_1687;
        // Walking backwards lets GLOBS.remove(i) drop an entry without skipping the one after it.
        for (int i = GLOBS.size() - 1; i >= 0; i--) {
            Glob glob = GLOBS.get(i);
            class_243 next = glob.pos.method_1019(glob.vel);
            // A glob advances only when the ray from pos to next returns
            // class_239.class_240.field_1333 and its step count stays within 60; because of the
            // short-circuit, age increments only on clear steps, so a glob lasts at most 60 steps.
            if (world.method_17742(new class_3959(glob.pos, next, class_3959.class_3960.field_17558,
                    class_3959.class_242.field_1347, null)).method_17783() == class_239.class_240.field_1333
                    && ++glob.age <= 60) {
                Gore.toxicDrop(glob.pos, glob.vel.method_1021(0.3), 0.07f);
                Gore.sprite(glob.pos, 8).size(0.18f, 0.1f).color(Gore.TOXIC).alpha(0.9f, 0f).cell(0).spawn();
                glob.pos = next;
                // The next velocity comes from AbomSkills.globStep, so the flight path here is
                // determined by that method.
                glob.vel = AbomSkills.globStep(glob.vel);
            } else {
                GLOBS.remove(i);
            }
        }
        long time = world.method_8510();
        projectors(world, time);
        // A puddle with until = now + 200 is still drawn on tick now + 200 and is removed on the
        // tick after.
        PUDDLES.removeIf(p -> time > p.until);
        for (Puddle puddle : PUDDLES) {
            // Bubbles every 3rd tick, fumes every 5th and a glow every 9th, all scaled by the
            // puddle radius.
            if (time % 3L == 0L) Gore.bubbles(puddle.at, puddle.radius * 0.45f, 2);
            if (time % 5L == 0L) Gore.fumes(puddle.at, puddle.radius * 0.45f, 1);
            if (time % 9L == 0L)
                Gore.glow(puddle.at.method_1031(0, 0.05, 0), puddle.radius * 0.9f, Gore.GAMMA, 12, 0.25f);
        }
        // Per-bearer effects come from the client-side move state; entities without a Vis are
        // skipped.
        for (class_1297 e : world.method_18112()) {
            if (e instanceof class_1309 bearer && Abom.bearer(bearer)) {
                AbomMovesClient.Vis vis = AbomMovesClient.vis(bearer);
                if (vis == null) continue;
                float age = vis.age(0f);
                // Flag 16 with a target id of 0 or more draws the Gamma stream into that target
                // each tick.
                if (vis.on(16) && vis.target >= 0) stream(bearer, vis);
                // During action 15, from age 9 to 24, toxic drops fall from the left wrist, with a
                // glow on even whole ages.
                if (vis.action == 15 && age > 9f && age < 24f) {
                    class_243 wrist = AbomRender.points(bearer, 0f)
                            .get("wristL", bearer.method_19538().method_1031(0, 2.0, 0));
                    Gore.toxicDrop(wrist, Gore.rnd(0.02).method_1031(0, -0.04, 0), 0.045f);
                    if ((int) age % 2 == 0) Gore.glow(wrist, 0.35f, Gore.GAMMA, 4, 0.5f);
                }
                // During action 6, on even whole ages from 6 up to 27, a drip falls from the mouth
                // point, or from method_33571 when the rig has none.
                if (vis.action == 6 && age >= 6f && age < 27f && (int) age % 2 == 0)
                    Gore.drip(AbomRender.points(bearer, 0f).get("mouth", bearer.method_33571()), 0.08f, 1);
                // Flag 128 gives steam from the back point every 3rd tick and a drip every 11th.
                if (vis.on(128)) {
                    class_243 back = AbomRender.points(bearer, 0f)
                            .get("back", bearer.method_19538().method_1031(0, 2.4, 0));
                    if (time % 3L == 0L)
                        Gore.sprite(back.method_1019(Gore.rnd(0.4)), 30).vel(new class_243(0, 0.05, 0))
                                .size(0.3f, 1.1f).color(Gore.STEAM).alpha(0.22f, 0f).cell(4).drag(0.94f).spawn();
                    if (time % 11L == 0L) Gore.drip(back, 0.3f, 1);
                }
                // Flag 32 adds a pale spark near the box centre every 4th tick.
                if (vis.on(32) && time % 4L == 0L)
                    Gore.sprite(bearer.method_5829().method_1005().method_1019(Gore.rnd(0.5)), 6)
                            .size(0.12f, 0.02f).color(0.95f, 1f, 0.75f).alpha(0.9f, 0f).cell(8).add().spawn();
                // Wounded bearers drip below 30% health.
                if (bearer.method_6032() < bearer.method_6063() * 0.3f && time % 10L == 0L)
                    Gore.drip(bearer.method_19538().method_1031(0, bearer.method_17682() * 0.5, 0), 0.4f, 1);
            }
        }
    }

    /** Gamma stream from the bearer's right palm into its current target. */
    static void stream(class_1309 caster, AbomMovesClient.Vis vis) {
        // No stream is drawn when the target id does not resolve to a class_1309 on this client.
        if (class_310.method_1551().field_1687.method_8469(vis.target) instanceof class_1309 target) {
            class_243 palm = AbomRender.points(caster, 0f).get("palmR", caster.method_33571());
            class_243 chest = target.method_19538().method_1031(0, target.method_17682() * 0.85, 0);
            class_243 span = chest.method_1020(palm);
            // Sprite count is six per unit of span length, at least 3; a span of length 2.5 gives
            // 15 sprites and one of 0.3 gives 3.
            int count = Math.max(3, (int) (span.method_1033() * 6.0));
            for (int i = 0; i < count; i++)
                Gore.sprite(palm.method_1019(span.method_1021(Gore.R.method_43058())).method_1019(Gore.rnd(0.05)), 5)
                        .vel(span.method_1029().method_1021(0.08)).size(0.09f, 0.02f).color(Gore.GAMMA)
                        .alpha(0.9f, 0f).cell(6).add().spawn();
            // Glows at both ends mark the source palm and the target's chest, the latter scaled by
            // the target's method_17681.
            Gore.glow(palm, 0.45f, Gore.GAMMA, 3, 0.8f);
            Gore.glow(chest, 0.55f + target.method_17681() * 0.3f, Gore.GAMMA, 3, 0.55f);
        }
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // When LateFx.defer returns true, drawing is handed off and nothing else happens in this
        // call.
        if (LateFx.defer(event, AbomFxClient::render)) return;
        // Gore sprites are drawn only in the AFTER_PARTICLES stage; other stages return at once.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        class_4184 camera = event.getCamera();
        // The camera's method_35689 vector is negated to give the look direction passed to
        // Gore.render, along with the camera's up vector.
        class_243 look = new class_243(camera.method_35689()).method_1021(-1);
        class_243 up = new class_243(camera.method_19336());
        Gore.render(event.getPoseStack(), camera.method_19326(), look, up, event.getPartialTick());
    }

    private AbomFxClient() {}

    /**
     * A glob in flight: pos and vel change on every clear step in tick, and age counts those steps
     * up to 60.
     */
    static final class Glob {
        class_243 pos, vel;
        int age;
        Glob(class_243 p, class_243 v) {
            pos = p;
            vel = v;
        }
    }

    /**
     * A puddle's radius sizes its ambient bubbles, fumes and glow; until is a level time after
     * which tick removes it.
     */
    static final class Puddle {
        final class_243 at;
        final float radius;
        final long until;
        Puddle(class_243 at, float radius, long until) {
            this.at = at;
            this.radius = radius;
            this.until = until;
        }
    }
}

/*
 * Spawns the client-side particles, sounds and camera shake for each climbing moment that
 * WallClient.effects triggers. point() places positions on the wall surface relative to the
 * player's box, and wall() picks the block whose dust and sounds are used. hit() combines crack,
 * debris and dust at one contact point, scaled by a strength value. Each moment method chooses its
 * contact points, strengths and sounds, and applies shake only when the player is the client's
 * own.
 */
package com.talvevik;

import com.talvevik.abom.AbomSounds;
import com.talvevik.abom.client.AbomFxClient;
import com.talvevik.abom.client.Gore;
import com.talvevik.absorb.client.AbsorbFx;

import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3419;

final class WallFx {
    private WallFx() {
    }

    /**
     * The face's integer direction vector as a double vector, pointing from the player into the
     * wall.
     */
    static class_243 inward(class_2350 face) {
        return class_243.method_24954(face.method_10163());
    }

    /**
     * Rotates the inward vector a quarter turn about the vertical axis, mapping (x, y, z) to (z,
     * 0, -x); inward (1, 0, 0) gives the tangent (0, 0, -1).
     */
    static class_243 tangent(class_2350 face) {
        class_243 n = inward(face);
        return new class_243(n.field_1350, 0, -n.field_1352);
    }

    /**
     * Starts at the player position and moves half the width plus 0.02 into the wall, side times
     * half the width along the tangent, and height times the player height upward. With width 0.6
     * and side 0.62 that is 0.32 inward and about 0.186 sideways.
     */
    static class_243 point(class_1657 player, class_2350 face, double side, double height) {
        double width = player.method_17681() * 0.5d;
        return player.method_19538()
                .method_1019(inward(face).method_1021(width + 0.02d))
                .method_1019(tangent(face).method_1021(side * width))
                .method_1031(0, player.method_17682() * height, 0);
    }

    static class_2680 wall(class_1657 player, class_243 point, class_2350 face) {
        class_1937 world = player.method_37908();
        // The block is sampled 0.25 beyond the surface point so it lands inside the wall block
        // rather than in the air in front of it.
        class_2338 pos = class_2338.method_49638(point.method_1019(inward(face).method_1021(0.25d)));
        class_2680 state = world.method_8320(pos);
        // When method_26215 is true for the sampled state, the default state of field_10340 stands
        // in, so dust colour and sounds always have a block to draw from.
        return state.method_26215() ? class_2246.field_10340.method_9564() : state;
    }

    /**
     * Plays at the given point, and only while the client's field_1687 is present.
     */
    static void sound(class_1657 player, class_243 p, class_3414 sound, float volume, float pitch) {
        class_310 client = class_310.method_1551();
        if (client.field_1687 != null) {
            client.field_1687.method_8486(p.field_1352, p.field_1351, p.field_1350,
                    sound, class_3419.field_15248, volume, pitch, false);
        }
    }

    static boolean local(class_1657 player) {
        return class_310.method_1551().field_1724 == player;
    }

    /**
     * The colour is sampled once for the whole burst. Each sprite starts 0.08 out from the wall
     * with jitter, lives 20 ticks plus a random 0 to 17, and drifts outward at spread times 0.5 to
     * 1.5 with a slight downward bias.
     */
    static void dust(class_243 pos, class_243 outward, class_2680 state, int count,
                     float scale, float spread) {
        float[] color = AbomFxClient.dust(state, pos);
        for (int i = 0; i < count; i++) {
            Gore.sprite(pos.method_1019(outward.method_1021(0.08d))
                            .method_1019(Gore.rnd(0.12d)), 20 + Gore.R.method_43048(18))
                    .vel(outward.method_1021(spread * (0.5d + Gore.R.method_43057()))
                            .method_1019(Gore.rnd(0.02d)).method_1031(0, -0.006d, 0))
                    .size(scale * 0.5f, scale * (1.4f + Gore.R.method_43057()))
                    .color(color).alpha(0.6f, 0)
                    .cell(4)
                    .drag(0.9f).gravity(-0.003f)
                    .spin((Gore.R.method_43057() - 0.5f) * 0.08f)
                    .fadeIn(0.06f).spawn();
        }
    }

    /**
     * Chunks fly outward at force times 0.4 to 1.4 with an upward kick, live 40 ticks plus up to
     * 39 more, and use the wall block state for their look.
     */
    static void debris(class_243 pos, class_243 outward, class_2680 state, int count, float force) {
        for (int i = 0; i < count; i++) {
            AbsorbFx.chunk(pos.method_1019(outward.method_1021(0.06d)).method_1019(Gore.rnd(0.10d)),
                    outward.method_1021(force * (0.4d + Gore.R.method_43057()))
                            .method_1019(Gore.rnd(0.05d))
                            .method_1031(0, 0.04d + Gore.R.method_43057() * 0.07d, 0),
                    0.05f + Gore.R.method_43057() * 0.07f, state, 40 + Gore.R.method_43048(40));
        }
    }

    /**
     * out is the wall's outward normal. Strength scales every count and size; strength 1.2 gives
     * (int) 5.0 = 5 debris and (int) 5.4 = 5 dust. The crack decal appears only when cracked is
     * true.
     */
    static void hit(class_1657 player, class_243 point, class_2350 face, float strength,
                    boolean cracked) {
        class_243 out = inward(face).method_1021(-1);
        class_2680 state = wall(player, point, face);
        if (cracked) AbomFxClient.crack(point, out, 0.28f + 0.22f * strength,
                140 + (int) (60 * strength));
        debris(point, out, state, (int) (2 + 2.5f * strength), 0.07f + 0.05f * strength);
        dust(point, out, state, (int) (3 + 2 * strength), 0.32f + 0.12f * strength,
                0.045f + 0.02f * strength);
    }

    /**
     * Two hand contacts high on the wall and one knee contact low, with the strongest hit and the
     * camera shake at the first hand.
     */
    static void catchWall(class_1657 player, class_2350 face, int side) {
        class_243 first = point(player, face, 0.62d, 1.0d);
        class_243 second = point(player, face, -0.62d, 0.96d);
        class_243 knee = point(player, face, 0.25d, 0.18d);
        hit(player, first, face, 1.2f, true);
        hit(player, second, face, 1.0f, true);
        hit(player, knee, face, 0.6f, false);
        class_3414 stone = wall(player, first, face).method_26231().method_10595();
        sound(player, first, stone, 1.1f, 0.6f);
        sound(player, first, TalveVik.STOMP_IMPACT.get(), 0.55f, 1.25f);
        if (local(player)) AbomFxClient.shake(first, 0.45f);
    }

    /**
     * Contact points mirror with side. At power 3 the push hit has strength 1.55 and a crack, and
     * streaks appear from power 2 upward.
     */
    static void launch(class_1657 player, class_2350 face, int side, float power) {
        class_243 push = point(player, face, -side * 0.35d, 0.16d);
        class_243 drive = point(player, face, side * 0.35d, 0.22d);
        class_243 shoulder = point(player, face, -side * 0.6d, 0.78d);
        class_2680 state = wall(player, push, face);
        hit(player, push, face, 0.8f + 0.25f * power, power >= 2);
        hit(player, drive, face, 0.5f + 0.2f * power, false);
        dust(shoulder, inward(face).method_1021(-1), state, 2, 0.26f, 0.03f);
        sound(player, push, state.method_26231().method_10594(), 1.0f, 0.55f);
        sound(player, push, AbomSounds.WHOOSH.get(), 0.5f + 0.15f * power, 1.15f + 0.05f * power);
        if (power >= 2) streaks(player, face, power);
        if (local(player)) AbomFxClient.shake(push, 0.12f + 0.06f * power);
    }

    /**
     * (int) (3 + 2 * power) rising sprites spread across the wall face and pushed 0.2 to 0.7 out
     * from it; power 3 gives 9.
     */
    static void streaks(class_1657 player, class_2350 face, float power) {
        class_243 out = inward(face).method_1021(-1);
        int count = (int) (3 + 2 * power);
        for (int i = 0; i < count; i++) {
            class_243 point = point(player, face,
                    (Gore.R.method_43057() - 0.5d) * 2.2d,
                    0.2d + Gore.R.method_43057() * 0.9d)
                    .method_1019(out.method_1021(0.2d + Gore.R.method_43057() * 0.5d));
            Gore.sprite(point, 6 + Gore.R.method_43048(4))
                    .vel(new class_243(0, 0.55d + 0.15d * power, 0))
                    .size(0.035f, 0.020f).color(0.92f, 0.95f, 1.0f)
                    .alpha(0.5f, 0)
                    .cell(8)
                    .streak(2.2f).drag(0.8f).add().spawn();
        }
    }

    /**
     * Here shake plays the role of power, scaling hit strength, pitch and shake. An extra punch
     * sound plays only at its maximum of 3.
     */
    static void latch(class_1657 player, class_2350 face, int side, float shake) {
        class_243 first = point(player, face, side * 0.62d, 1.04d);
        class_243 second = point(player, face, -side * 0.62d, 0.92d);
        class_243 knee = point(player, face, -side * 0.30d, 0.20d);
        hit(player, first, face, 1.2f + 0.3f * shake, true);
        hit(player, second, face, 0.75f, true);
        hit(player, knee, face, 0.55f, false);
        class_2680 stone = wall(player, first, face);
        sound(player, first, stone.method_26231().method_10595(), 1.2f, 0.55f + 0.05f * shake);
        sound(player, first, TalveVik.STOMP_IMPACT.get(), 0.45f + 0.1f * shake, 1.3f - 0.08f * shake);
        if (shake >= 3) sound(player, first, TalveVik.PUNCH_IMPACT.get(), 0.35f, 1.4f);
        if (local(player)) AbomFxClient.shake(first, 0.32f + 0.1f * shake);
    }

    /**
     * A single cracked hand contact on the side the player is moving toward.
     */
    static void hop(class_1657 player, class_2350 face, int side) {
        class_243 point = point(player, face, side * 0.7d, 0.98d);
        hit(player, point, face, 1.0f, true);
        sound(player, point, wall(player, point, face).method_26231().method_10595(), 0.9f, 0.7f);
        if (local(player)) AbomFxClient.shake(point, 0.2f);
    }

    /**
     * The burst sits 0.4 past the half-width at 0.9 of the player height, and dust and debris go
     * straight up. The block is sampled at a centred wall point at height 0.8.
     */
    static void vault(class_1657 player, class_2350 face) {
        class_243 pos = player.method_19538()
                .method_1019(inward(face).method_1021(player.method_17681() * 0.5d + 0.4d))
                .method_1031(0, player.method_17682() * 0.9d, 0);
        class_2680 state = wall(player, point(player, face, 0, 0.8d), face);
        dust(pos, new class_243(0, 1, 0), state, 6, 0.45f, 0.05f);
        debris(pos, new class_243(0, 1, 0), state, 4, 0.08f);
        sound(player, pos, state.method_26231().method_10595(), 1.0f, 0.7f);
        sound(player, pos, AbomSounds.WHOOSH.get(), 0.5f, 0.9f);
        if (local(player)) AbomFxClient.shake(pos, 0.25f);
    }

    /**
     * Two cracked foot contacts side by side near the bottom of the body, with sound and shake
     * taken at the left one.
     */
    static void kick(class_1657 player, class_2350 face) {
        class_243 left = point(player, face, -0.3d, 0.2d);
        class_243 right = point(player, face, 0.3d, 0.2d);
        hit(player, left, face, 1.3f, true);
        hit(player, right, face, 1.1f, true);
        sound(player, left, wall(player, left, face).method_26231().method_10595(), 1.1f, 0.6f);
        sound(player, left, AbomSounds.WHOOSH.get(), 0.8f, 0.8f);
        if (local(player)) AbomFxClient.shake(left, 0.35f);
    }
}

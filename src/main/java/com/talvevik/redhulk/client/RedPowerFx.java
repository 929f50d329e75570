/*
 * Turns power events and per-player visual state into client-side particles, screen flashes,
 * shakes and drawn beam geometry. receive dispatches one RedHulkCore.Fx on its kind: it spawns
 * short-lived particles at once and appends Bolt, Torrent, Pillar and Lance records to four static
 * lists. body adds particles each tick for whichever modes and actions the Vis reports. tick
 * prunes the four lists by age against now(), paint redraws what remains each frame with
 * partial-tick ages, and reset empties them. paintVision and paintPlayer draw frame-by-frame
 * overlays straight from live entity data and keep no state of their own.
 */
package com.talvevik.redhulk.client;

import com.talvevik.ClientMoveClock;
import com.talvevik.redhulk.RedHulk;
import com.talvevik.redhulk.RedHulkCore;
import com.talvevik.redhulk.client.vfx.Draw;
import com.talvevik.redhulk.client.vfx.RedScreen;
import com.talvevik.redhulk.client.vfx.Vfx;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.class_310;
import net.minecraft.class_2338;
import net.minecraft.class_3532;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1531;
import net.minecraft.class_1657;
import net.minecraft.class_3959;
import net.minecraft.class_2246;
import net.minecraft.class_3965;
import net.minecraft.class_239;
import net.minecraft.class_243;

/**
 * Client-side visuals for Red Hulk powers: body effects, bursts, bolts,
 * torrents, lances and pillars.
 */
public final class RedPowerFx {
    /**
     * The class holds only static state and helpers, so it is never instantiated.
     */
    private RedPowerFx() {
    }

    /**
     * Fixed tints used whatever the power type; paint draws tone-1 bolts in GOLD and all other
     * bolts in ELECTRIC.
     */
    static final float[] GOLD = {1f, 0.78f, 0.3f};
    static final float[] CORE = {1f, 0.96f, 0.82f};
    static final float[] ELECTRIC = {0.55f, 0.78f, 1f};
    static final float[] SILVER = {0.8f, 0.88f, 1f};
    static final float[] COSMIC = {1f, 0.86f, 0.5f};
    /**
     * Shared vertical axis for ground rings and for the sideways cross product in the torrent
     * ground pass.
     */
    static final class_243 UP = new class_243(0, 1, 0);
    // Base colour per power type, indexed by type id.
    static final float[][] TYPE = {{1f, 0.72f, 0.25f}, {0.42f, 1f, 0.26f}, {1f, 0.1f, 0.12f}, {0.8f, 0.88f, 1f},
            {0.5f, 0.75f, 1f}, {1f, 0.45f, 0.1f}, {0.3f, 0.95f, 0.8f}};

    /**
     * An out-of-range id is held to the nearest row (realm 9 gives row 6, -3 gives row 0), so bad
     * ids never throw. The row itself is returned, not a copy, so callers must not write into it.
     */
    public static float[] col(int realm) {
        return TYPE[class_3532.method_15340(realm, 0, TYPE.length - 1)];
    }

    /**
     * Each channel is blended toward white as k * 0.4 + 0.6 and capped at 1; realm 2 {1, 0.1,
     * 0.12} becomes {1, 0.64, 0.648}. A new array is built on every call.
     */
    static float[] light(int realm) {
        float[] k = col(realm);
        return new float[]{
                Math.min(1f, k[0] * 0.4f + 0.6f),
                Math.min(1f, k[1] * 0.4f + 0.6f),
                Math.min(1f, k[2] * 0.4f + 0.6f)};
    }

    /**
     * Yields 0 while field_1687 of the client instance is null, else ClientMoveClock.game(); every
     * born stamp and every age in tick and paint is measured on this clock.
     */
    static long now() {
        class_310 m = class_310.method_1551();
        return m.field_1687 == null ? 0L : ClientMoveClock.game();
    }

    /** Chest point of an entity, scaled with its size. */
    static class_243 chest(class_1309 e, float pt) {
        // The 2.15 height is multiplied by RedFx.scale(e), so an entity at scale 1.5 gets its
        // chest 3.225 above its position at partial tick pt.
        return e.method_30950(pt).method_1031(0, 2.15 * RedFx.scale(e), 0);
    }

    /** Resolves the player by id on each call; null once it is gone. */
    static Supplier<class_243> live(int id, Function<class_1657, class_243> pick) {
        // Only the id is captured, not the entity; each get looks the id up again, returns null
        // once field_1687 is null or the id no longer maps to a class_1657, and otherwise runs
        // pick on the current instance so a moving player stays tracked.
        return () -> {
            class_310 mc = class_310.method_1551();
            return mc.field_1687 != null && mc.field_1687.method_8469(id) instanceof class_1657 p ? pick.apply(p) : null;
        };
    }

    /**
     * up picks the raised offset (0.55, 2.0, 1.9) or the lowered one (1.0, 1.35, -0.35); left
     * chooses the side inside RedFx.fist. It serves both as a one-off point and inside live
     * suppliers.
     */
    static class_243 hand(class_1309 e, float pt, boolean left, boolean up) {
        return RedFx.fist(e, pt, left, up ? new class_243(0.55, 2.0, 1.9) : new class_243(1.0, 1.35, -0.35));
    }

    /** Short jagged four-segment spark arc starting at a point. */
    static void arc(class_243 a, float sag, float[] tint) {
        // The direction is drawn once and normalised, and each of the four steps is sag / 4 long,
        // so the arc covers about sag; for sag 2 each step is 0.5 before jitter.
        class_243 step = Vfx.rnd(1.0).method_1029().method_1021(sag / 4f);
        class_243 prev = a;
        for (int k = 0; k < 4; k++) {
            // Jitter of up to sag * 0.12 is added onto the previous point, so offsets pile up
            // along the arc instead of staying on a straight line.
            class_243 next = prev.method_1019(step).method_1019(Vfx.rnd(sag * 0.12));
            // Each segment is one particle stretched to the next point by segment, living 4 to 6
            // ticks.
            new Vfx.P(prev, 4 + Vfx.R.method_43048(3)).size(0.05f, 0.02f)
                    .color(tint[0], tint[1], tint[2]).alpha(1f, 0f).cell(3)
                    .segment(next.method_1020(prev)).add();
            // Moving prev forward chains the segments end to start.
            prev = next;
        }
    }

    /**
     * The search box is grown by r around e, then filtered: e itself, entities failing method_5805
     * or passing method_7325, class_1531 instances and any farther than r + 0.5 by method_5739 are
     * dropped. Callers cap how many they use.
     */
    static List<class_1309> near(class_1309 e, double r) {
        return e.method_37908().method_8390(class_1309.class, e.method_5829().method_1014(r),
                o -> o != e && o.method_5805() && !o.method_7325() && !(o instanceof class_1531)
                        && o.method_5739(e) <= r + 0.5);
    }

    // ---- Beam / burst geometry state ----

    record Bolt(class_243 from, class_243 to, long born, int life, long seed, float width, int branches, int tone) {
    }

    /**
     * length and radius are stored at full size; paint grows the length over the first three
     * ticks, both tick and paint drop it after 18 ticks, and kind chooses the palette.
     */
    record Torrent(class_243 origin, class_243 dir, float length, float radius, long born, int kind) {
    }

    /**
     * life drives both the pruning in tick and the quadratic fade in paint.
     */
    record Pillar(class_243 base, long born, int life) {
    }

    /**
     * Lances have a fixed 12-tick lifetime in both tick and paint; kind feeds col and light.
     */
    record Lance(class_243 origin, class_243 dir, float length, long born, int kind) {
    }

    /**
     * Filled by receive and body, pruned by tick, read by paint and emptied by reset; nothing else
     * drops entries.
     */
    static final List<Bolt> BOLTS = new ArrayList<>();
    static final List<Torrent> TORRENTS = new ArrayList<>();
    static final List<Pillar> PILLARS = new ArrayList<>();
    static final List<Lance> LANCES = new ArrayList<>();

    // ----------------------------------------------------------------------
    // Receivers
    // ----------------------------------------------------------------------

    static void receive(RedHulkCore.Fx fx, class_243 at, class_1297 entity) {
        // Sampled once so every record created by this event shares one born stamp.
        long now = now();
        // null for non-player entities; cases that track the player either return early (14) or
        // fall back to fixed points derived from at.
        class_1657 player = entity instanceof class_1657 p ? p : null;
        // Kinds not listed reach the empty default and draw nothing.
        switch (fx.kind()) {
            case 14 -> {
                // Every particle in this case homes onto the player's chest, so without a player
                // there is nothing to aim at.
                if (player == null) {
                    return;
                }
                int id = player.method_5628();
                // One supplier is shared by all particles of this event.
                Supplier<class_243> chestLive = live(id, p -> chest(p, 1f));
                // data 1 gives a thin trickle, 3 a burst with flash, ring and bloom, and any other
                // value a slower, longer-lived stream with steam.
                switch (fx.data()) {
                    case 1 -> {
                        for (int i = 0; i < 3; i++) {
                            new Vfx.P(at.method_1019(Vfx.rnd(0.2)), 26).vel(Vfx.rnd(0.04).method_1031(0, 0.1, 0))
                                    .size(0.2f, 0.07f).color(1f, 0.55f, 0.12f).toColor(1f, 0.86f, 0.5f)
                                    .alpha(0.75f, 0.25f).cell(6).streak(2.4f).drag(1f).home(chestLive, 0.06f, 0.05f).add();
                        }
                        for (int i = 0; i < 5; i++) {
                            new Vfx.P(at.method_1019(Vfx.rnd(0.25)), 30).vel(Vfx.rnd(0.06).method_1031(0, 0.08, 0))
                                    .size(0.05f, 0.02f).color(1f, 0.8f, 0.4f).alpha(1f, 0.4f).cell(1).streak(2f)
                                    .drag(1f).home(chestLive, 0.05f, 0.07f).add();
                        }
                        Vfx.smoke(at.method_1031(0, 0.3, 0), Vfx.rnd(0.02).method_1031(0, 0.05, 0), 0.9f, 40, 0.3f);
                    }
                    case 3 -> {
                        for (int i = 0; i < 40; i++) {
                            new Vfx.P(at.method_1019(Vfx.rnd(0.5)), 34).vel(Vfx.rnd(0.08))
                                    .size(0.14f, 0.04f).color(1f, 0.6f, 1f).toColor(1f, 0.85f, 0.5f)
                                    .alpha(1f, 0.4f).cell(i % 3 == 0 ? 3 : 0).drag(1f).home(chestLive, 0.08f, 0.06f).add();
                        }
                        Vfx.flash(at, 3f, 7, CORE, 1f);
                        Vfx.shock(at, UP, 0.3f, 3.5f, 10, GOLD, 0.8f);
                        RedFx.BLOOMS.add(new RedFx.Bloom(at, 1.6f, now, 9, 1f, 0.7f, 0.9f, 0.2f));
                        // World particles show for everyone; the screen flash is kept to
                        // RedFx.local(entity).
                        if (RedFx.local(entity)) {
                            RedScreen.flash(at, 0.25f, 10, 1f, 0.85f, 0.7f);
                        }
                    }
                    default -> {
                        for (int i = 0; i < 8; i++) {
                            new Vfx.P(at.method_1019(Vfx.rnd(0.3)), 50).vel(Vfx.rnd(0.05).method_1031(0, 0.1, 0))
                                    .size(0.16f, 0.06f).color(1f, 0.45f, 0.08f).toColor(1f, 0.85f, 0.5f)
                                    .alpha(1f, 0.6f).cell(0).drag(1f).home(chestLive, 0.045f, 0.05f).add();
                        }
                        for (int i = 0; i < 3; i++) {
                            RedFx.steam(at.method_1019(Vfx.rnd(0.3)).method_1031(0, 0.4, 0),
                                    Vfx.rnd(0.03).method_1031(0, 0.07, 0), 1.3f, 40, 0.4f);
                        }
                    }
                }
            }
            case 15 -> {
                // Shockwave
                RedFx.BLOOMS.add(new RedFx.Bloom(at, 1.9f, now, 10, 1f, 0.75f, 0.3f, 0.2f));
                Vfx.flash(at, 3.2f, 6, Vfx.WHITE, 1f);
                Vfx.shock(at, UP, 0.4f, 4.8f, 12, GOLD, 0.9f);
                // The second ring faces the player's yaw through method_1030(0, yaw); with no
                // player it faces +z.
                Vfx.shock(at, player != null ? class_243.method_1030(0f, player.method_36454()) : new class_243(0, 0, 1), 0.3f, 3f, 10, CORE, 0.7f);
                for (int i = 0; i < 34; i++) {
                    Vfx.spark(at, Vfx.rnd(1.0).method_1029().method_1021(0.4 + Vfx.R.method_43058() * 0.4), 9 + Vfx.R.method_43048(6), GOLD);
                }
                for (int i = 0; i < 10; i++) {
                    RedFx.steam(at.method_1019(Vfx.rnd(0.5)), Vfx.rnd(0.06).method_1031(0, 0.08, 0), 1.2f, 40, 0.35f);
                }
                if (RedFx.local(entity)) {
                    RedScreen.flash(at, 0.22f, 10, 1f, 0.85f, 0.5f);
                    RedScreen.shake(at, 0.35f, 20f);
                }
            }
            case 16 -> {
                // RedHulkClient.fist is called twice; if there is no player or it returns null,
                // the strike lands on at.
                class_243 fist = player != null && RedHulkClient.fist(player) != null
                        ? RedHulkClient.fist(player) : at;
                // Without a player the ground point is guessed at 4 below at.
                class_243 ground = player != null ? player.method_19538() : at.method_1031(0, -4, 0);
                // All bolts start near a point 12.5 above the ground, jittered horizontally by
                // Gaussian noise with spread 1.2.
                class_243 sky = ground.method_1031(Vfx.R.method_43059() * 1.2, 12.5, Vfx.R.method_43059() * 1.2);
                // Main strike: 12 ticks, width 1.6, four branches, tone 0 so paint draws it in
                // ELECTRIC.
                BOLTS.add(new Bolt(sky, fist, now, 12, Vfx.R.method_43055(), 1.6f, 4, 0));
                for (int i = 0; i < 2; i++) {
                    // Two side bolts land about 5 from the ground point at angles i * 3 plus a
                    // random part under one radian; they last 6 ticks with width 0.6 and two
                    // branches.
                    BOLTS.add(new Bolt(sky.method_1019(Vfx.rnd(2.0)),
                            ground.method_1031(Math.cos(i * 3 + Vfx.R.method_43057()) * 5, 0, Math.sin(i * 3 + Vfx.R.method_43057()) * 5),
                            now, 6, Vfx.R.method_43055(), 0.6f, 2, 0));
                }
                Vfx.flash(fist, 4.5f, 6, Vfx.WHITE, 1f);
                Vfx.glow(fist, class_243.field_1353, 4f, 10, ELECTRIC, 0.8f);
                RedFx.BLOOMS.add(new RedFx.Bloom(fist, 2.2f, now, 8, 0.6f, 0.8f, 1f, 0.3f));
                for (int i = 0; i < 3; i++) {
                    // Each further ring sits 0.03 higher, is 2.5 wider, lasts 3 ticks longer and
                    // is 0.2 fainter; ring 2 has radius 9, 18 ticks and alpha 0.5.
                    Vfx.shock(ground.method_1031(0, 0.1 + i * 0.03, 0), UP, 0.5f, 4f + i * 2.5f,
                            12 + i * 3, i == 0 ? Vfx.WHITE : ELECTRIC, 0.9f - i * 0.2f);
                }
                for (int i = 0; i < 46; i++) {
                    Vfx.spark(fist, Vfx.rnd(1.0).method_1029().method_1021(0.4 + Vfx.R.method_43058() * 0.6),
                            8 + Vfx.R.method_43048(8), ELECTRIC);
                }
                for (int i = 0; i < 18; i++) {
                    // Dust takes the block under the player; without a player it uses the default
                    // state of class_2246.field_10566.
                    RedFx.dust(ground.method_1019(RedFx.rndFlat(1.0)), RedFx.rndFlat(0.25).method_1031(0, 0.05, 0), 1.8f,
                            40, 0.5f, player != null ? player.method_37908().method_8320(player.method_24515().method_10074())
                            : class_2246.field_10566.method_9564());
                }
                for (int i = 0; i < 12; i++) {
                    arc(fist.method_1019(Vfx.rnd(0.6)), 1.6f, ELECTRIC);
                }
                // Ground mark of radius 2.4 lasting 300 ticks.
                RedFx.scorch(ground, 2.4f, 300, false);
                // Unlike the flash below, the shake is not limited to the local entity.
                RedScreen.shake(fist, 1f, 48f);
                if (RedFx.local(entity)) {
                    RedScreen.flash(fist, 0.6f, 30, 0.85f, 0.92f, 1f);
                }
            }
            case 17 -> {
                // The bolt target comes packed in a, b and c as coordinates; data 1 makes it
                // thicker (0.8 against 0.55).
                class_243 to = new class_243(fx.a(), fx.b(), fx.c());
                BOLTS.add(new Bolt(at, to, now, 6, Vfx.R.method_43055(), fx.data() == 1 ? 0.8f : 0.55f, 1, 0));
                Vfx.flash(to, 1.3f, 4, Vfx.WHITE, 0.9f);
                for (int i = 0; i < 10; i++) {
                    Vfx.spark(to, Vfx.rnd(0.35), 7, ELECTRIC);
                }
            }
            case 18 -> {
                // Without a player the ground point is taken as 1.6 below at.
                class_243 ground = player != null ? player.method_19538() : at.method_1031(0, -1.6, 0);
                Vfx.flash(at, 6.5f, 8, Vfx.WHITE, 1f);
                RedFx.BLOOMS.add(new RedFx.Bloom(at, 3.6f, now, 14, 0.75f, 0.85f, 1f, 0.2f));
                RedFx.BLOOMS.add(new RedFx.Bloom(at, 2.1f, now, 10, 1f, 0.85f, 0.45f, 0.15f));
                Vfx.shock(ground.method_1031(0, 0.1, 0), UP, 0.5f, 8.5f, 14, SILVER, 0.9f);
                Vfx.shock(ground.method_1031(0, 0.14, 0), UP, 0.5f, 5.5f, 10, COSMIC, 0.8f);
                Vfx.shock(at, new class_243(1, 0, 0), 0.4f, 4.5f, 12, COSMIC, 0.6f);
                Vfx.shock(at, new class_243(0, 0, 1), 0.4f, 4.5f, 12, SILVER, 0.6f);
                // Pillar of 18 ticks at the ground point, drawn in paint as two 30-tall tubes.
                PILLARS.add(new Pillar(ground, now, 18));
                for (int i = 0; i < 70; i++) {
                    new Vfx.P(at, 40 + Vfx.R.method_43048(30)).vel(Vfx.rnd(1.0).method_1029().method_1021(0.15 + Vfx.R.method_43058() * 0.35))
                            .size(0.2f, 0.04f).color(1f, 1f, 1f).toColor(0.7f, 0.8f, 1f).alpha(1f, 0f).cell(12)
                            .drag(0.93f).spin(0.1f).add();
                }
                for (int i = 0; i < 30; i++) {
                    Vfx.spark(at, Vfx.rnd(1.0).method_1029().method_1021(0.5 + Vfx.R.method_43058() * 0.5),
                            10 + Vfx.R.method_43048(8), COSMIC);
                }
                RedScreen.shake(at, 0.8f, 40f);
                if (RedFx.local(entity)) {
                    RedScreen.flash(at, 0.55f, 30, 1f, 0.95f, 0.82f);
                }
            }
            case 19 -> {
                // The direction is built from two angles, b then a, through method_1030; cases 28
                // and 33 use the same order.
                class_243 dir = class_243.method_1030(fx.b(), fx.a());
                for (int i = 0; i < 3; i++) {
                    // Three oriented plates spaced 0.4 along dir, each larger, longer-lived (10,
                    // 12, 14 ticks) and fainter (0.85, 0.7, 0.55) than the one before.
                    new Vfx.P(at.method_1019(dir.method_1021(i * 0.4)), 10 + 2 * i)
                            .vel(dir.method_1021(0.9 + i * 0.15)).size(1f + i * 0.3f, 3.6f + i * 0.4f)
                            .color(0.8f, 0.88f, 1f).toColor(1f, 0.85f, 0.5f).alpha(0.85f - i * 0.15f, 0f)
                            .cell(4).oriented(dir).drag(0.92f).add();
                }
                for (int i = 0; i < 24; i++) {
                    new Vfx.P(at, 16 + Vfx.R.method_43048(8)).vel(dir.method_1021(0.5 + Vfx.R.method_43058() * 0.5)
                                    .method_1019(Vfx.rnd(0.15)))
                            .size(0.16f, 0.03f).color(1f, 0.95f, 0.8f).alpha(1f, 0f).cell(12).drag(0.9f).spin(0.2f).add();
                }
                Vfx.flash(at, 1.8f, 4, Vfx.WHITE, 0.9f);
                for (int i = 0; i < 10; i++) {
                    Vfx.spark(at, dir.method_1021(0.5).method_1019(Vfx.rnd(0.3)), 8, COSMIC);
                }
                RedScreen.shake(at, 0.25f, 20f);
            }
            case 27 -> {
                Vfx.flash(at, 3f, 8, SILVER, 0.7f);
                for (int i = 0; i < 40; i++) {
                    new Vfx.P(at.method_1019(Vfx.rnd(0.8)), 30 + Vfx.R.method_43048(20)).vel(Vfx.rnd(0.08))
                            .size(0.16f, 0.02f).color(0.8f, 0.88f, 1f).alpha(1f, 0f).cell(12).gravity(-0.008f)
                            .spin(0.1f).add();
                }
                for (int i = 0; i < 22; i++) {
                    RedFx.steam(at.method_1019(Vfx.rnd(0.8)), Vfx.rnd(0.08).method_1031(0, 0.12, 0), 1.7f, 50, 0.45f);
                }
            }
            case 28 -> {
                class_243 dir = class_243.method_1030(fx.b(), fx.a());
                // data packs two numbers: genre is the ten-thousands part and fine the remainder
                // in hundredths of girth; 30450 gives genre 3, fine 450 and girth 4.5.
                int genre = fx.data() / 10_000, fine = fx.data() % 10_000;
                float len = fx.c(), girth = fine / 100f;
                float[] k = col(genre), glow = light(genre);
                // The record keeps the raw length and girth; growth and fade happen in paint.
                TORRENTS.add(new Torrent(at, dir, len, girth, now, genre));
                Vfx.flash(at, 5.5f, 7, Vfx.WHITE, 1f);
                // Genre-specific extras: 4 drops bolts, 3 scatters drifting glitter and 1 adds
                // slow glowing motes.
                if (genre == 4) {
                    for (int i = 0; i < 6; i++) {
                        class_243 from = at.method_1019(dir.method_1021(len * (0.15 + Vfx.R.method_43058() * 0.8)));
                        // Each bolt drops 6 to 10 blocks onto a point 15% to 95% along the stream;
                        // born is now + i, so bolt i is pruned i ticks after the first.
                        BOLTS.add(new Bolt(from.method_1031(0, 6 + Vfx.R.method_43058() * 4, 0),
                                from.method_1019(Vfx.rnd(girth * 0.5)), now + i, 8, Vfx.R.method_43055(), 1.1f, 2, 0));
                    }
                }
                if (genre == 3) {
                    for (int i = 0; i < 60; i++) {
                        new Vfx.P(at.method_1019(dir.method_1021(Vfx.R.method_43058() * len)).method_1019(Vfx.rnd(girth * 0.4)),
                                40 + Vfx.R.method_43048(30)).vel(Vfx.rnd(0.03).method_1031(0, 0.03, 0)).size(0.18f, 0.03f)
                                .color(1f, 1f, 1f).toColor(k[0], k[1], k[2]).alpha(1f, 0f).cell(12).spin(0.1f).add();
                    }
                }
                if (genre == 1) {
                    for (int i = 0; i < 40; i++) {
                        new Vfx.P(at.method_1019(dir.method_1021(Vfx.R.method_43058() * len)).method_1019(Vfx.rnd(girth * 0.4)),
                                50 + Vfx.R.method_43048(30)).vel(Vfx.rnd(0.02).method_1031(0, 0.02, 0)).size(0.12f, 0.02f)
                                .color(glow[0], glow[1], glow[2]).toColor(k[0], k[1], k[2]).alpha(0.9f, 0f).cell(0).add();
                    }
                }
                // Bloom radius is girth * 0.45 capped at 2.4: girth 4 gives 1.8, girth 6 reaches
                // the cap.
                RedFx.BLOOMS.add(new RedFx.Bloom(at, Math.min(2.4f, girth * 0.45f), now, 7, 1f, 0.8f, 0.4f, 0.2f));
                for (int i = 0; i < 6; i++) {
                    // Six rings every 2.2 along dir, each 35% wider than girth times its step; for
                    // girth 4 the sixth ring has radius 11. Palettes alternate between glow and k.
                    Vfx.shock(at.method_1019(dir.method_1021(i * 2.2)), dir, 0.5f, girth * (1f + i * 0.35f),
                            10 + 2 * i, i % 2 == 0 ? glow : k, 0.85f - i * 0.1f);
                }
                for (int i = 0; i < 60; i++) {
                    // Sparks start only within the first 40% of the stream length.
                    Vfx.spark(at.method_1019(dir.method_1021(Vfx.R.method_43058() * len * 0.4)),
                            dir.method_1021(0.6 + Vfx.R.method_43058() * 0.8).method_1019(Vfx.rnd(0.25)),
                            9 + Vfx.R.method_43048(8), k);
                }
                // Scorch and vent steam along the ground under the stream.
                for (double t = 2; t < len; t += 1.6) {
                    // Samples run every 1.6 blocks from 2 up to, but not including, len, so a
                    // stream of length 2 or less gets no ground pass.
                    class_243 p = at.method_1019(dir.method_1021(t));
                    // A ray straight down 7 blocks from each sample decides whether a ground mark
                    // is made.
                    class_3965 hit = class_310.method_1551().field_1687.method_17742(new class_3959(p,
                            p.method_1031(0, -7, 0), class_3959.class_3960.field_17558, class_3959.class_242.field_1348, entity));
                    // g widens from 35% of girth near the origin to full girth at the tip: girth
                    // 4, len 20, t 10 gives 4 * 0.675 = 2.7.
                    float g = girth * (0.35f + 0.65f * (float) (t / len));
                    // Only block hits get the scorch and flat decal; steam vents below run whether
                    // or not the ray hit.
                    if (hit.method_17783() == class_239.class_240.field_1332) {
                        RedFx.scorch(hit.method_17784(), g * 0.9f, 320, false);
                    // Genres 0 and 5 get a fixed orange decal instead of their col row, matching
                    // the special palette paint uses for those torrent kinds.
                    new Vfx.P(hit.method_17784().method_1031(0, 0.05, 0), 90).size(g * 0.7f, g * 0.75f)
                            .color(genre == 0 || genre == 5 ? 1f : k[0],
                                    genre == 0 || genre == 5 ? 0.38f : k[1],
                                    genre == 0 || genre == 5 ? 0.06f : k[2])
                            .alpha(0.4f, 0f).cell(15).oriented(UP).add();
                    }
                    // The side axis is dir crossed with UP; when dir is almost vertical that cross
                    // product is near zero, so the x axis is used instead of normalising a zero
                    // vector.
                    class_243 side = dir.method_1036(UP);
                    side = side.method_1027() < 1.0e-4 ? new class_243(1, 0, 0) : side.method_1029();
                    for (int s = -1; s <= 1; s += 2) { // vents on both sides of the cut
                        RedFx.steam(p.method_1019(side.method_1021(s * g)), side.method_1021(s * 0.1).method_1031(0, 0.06, 0),
                                1.6f + g * 0.2f, 50, 0.35f);
                    }
                }
                RedScreen.shake(at, 1f, 60f);
                if (RedFx.local(entity)) {
                    RedScreen.flash(at, 0.6f, 30, 1f, 0.9f, 0.62f);
                }
            }
            case 30 -> {
                // radius comes from a, the realm from c truncated to int, and data 1 marks the
                // crater variant, which gets a longer flash, a larger and longer bloom, and the
                // mushroom cloud.
                float radius = fx.a();
                int realm = (int) fx.c();
                boolean crater = fx.data() == 1;
                float[] k = col(realm), glow = light(realm);
                Vfx.flash(at, radius * 0.9f, crater ? 12 : 8, Vfx.WHITE, 1f);
                RedFx.BLOOMS.add(new RedFx.Bloom(at, radius * (crater ? 0.7f : 0.6f), now, crater ? 20 : 14,
                        k[0], k[1], k[2], 0.25f));
                // Realms 0 and 5 get a RedFx.Wave; every other realm gets three UP rings, the
                // first in glow and the rest in k.
                if (realm == 0 || realm == 5) {
                    RedFx.WAVES.add(new RedFx.Wave(at.method_1031(0, -1.4, 0), radius * 1.1f, now, 12, 1f));
                }
                else {
                    for (int i = 0; i < 3; i++) {
                        Vfx.shock(at.method_1031(0, -1.3 + i * 0.05, 0), UP, 0.5f, radius * (1.1f + i * 0.4f),
                                12 + i * 4, i == 0 ? glow : k, 0.9f - i * 0.2f);
                    }
                }
                // Mushroom cloud: a column that climbs from the ground, then a
                // cap that puffs outward and hangs.
                if (crater) {
                    // The cloud base is 1.4 below at, the same height used for the wave and for
                    // shockCloud.
                    mushroom(at.method_1031(0, -1.4, 0), radius, k, glow, now, entity);
                }
                // shockCloud is given the block state 2 below at.
                RedFx.shockCloud(at.method_1031(0, -1.4, 0), radius,
                        class_310.method_1551().field_1687.method_8320(
                                class_2338.method_49637(at.field_1352, at.field_1351 - 2, at.field_1350)));
                for (int i = 0; i < 16; i++) {
                    arc(at.method_1019(Vfx.rnd(0.8)), 2.2f, k);
                }
                for (int i = 0; i < 60; i++) {
                    Vfx.spark(at, Vfx.rnd(1.0).method_1029().method_1021(0.6 + Vfx.R.method_43058() * 0.7),
                            10 + Vfx.R.method_43048(8), k);
                }
                for (int i = 0; i < 20; i++) {
                    RedFx.steam(at.method_1019(Vfx.rnd(0.8)), Vfx.rnd(0.1).method_1031(0, 0.1, 0), 2f, 50, 0.45f);
                }
                RedScreen.shake(at, 0.9f, 40f);
                if (RedFx.local(entity)) {
                    RedScreen.flash(at, 0.6f, 25, 1f, 0.85f, 0.5f);
                }
            }
            case 31 -> {
                int realm = (int) fx.a();
                // power widens the flash and spreads the effect vertically; power 4 gives flash
                // radius 4.5, rings 1.9 below at and particles spread up to 2 above or below.
                float power = fx.b();
                float[] k = col(realm), glow = light(realm);
                // With no player pull stays null and the motes just drift.
                Supplier<class_243> pull = player != null ? live(player.method_5628(),
                        p -> chest(p, 1f)) : null;
                Vfx.flash(at, 2.5f + power * 0.5f, 8, glow, 1f);
                for (int i = 0; i < 3; i++) { // gravity rings
                    Vfx.shock(at.method_1031(0, -power * 0.5 + 0.1, 0), UP,
                            0.4f, 2.5f + i * 1.8f, 12 + 3 * i, i == 0 ? glow : k, 0.8f - 0.2f * i);
                }
                // The pillar sits power * 0.55 below at, slightly under the rings.
                PILLARS.add(new Pillar(at.method_1031(0, -power * 0.55, 0), now, 14));
                for (int i = 0; i < 70; i++) {
                    Vfx.P p = new Vfx.P(at.method_1019(Vfx.rnd(0.5)).method_1031(0, (Vfx.R.method_43058() - 0.5) * power, 0),
                            30 + Vfx.R.method_43048(20)).vel(Vfx.rnd(0.12).method_1031(0, 0.08, 0)).size(0.15f, 0.04f)
                            .color(glow[0], glow[1], glow[2]).toColor(k[0], k[1], k[2]).alpha(1f, 0.3f).cell(0).drag(0.96f);
                    // Only even i home, so half of the 70 motes are drawn into the chest.
                    if (pull != null && i % 2 == 0) {
                        p.home(pull, 0.07f, 0.05f);
                    }
                    p.add();
                }
                for (int i = 0; i < 14; i++) {
                    RedFx.steam(at.method_1019(Vfx.rnd(0.4)), Vfx.rnd(0.05).method_1031(0, 0.1, 0), 1.3f, 40, 0.35f);
                }
                RedScreen.shake(at, 0.5f, 30f);
            }
            case 32 -> {
                int realm = (int) fx.a();
                float depth = fx.b();
                float[] k = col(realm), glow = light(realm);
                Vfx.flash(at, 2.2f + depth * 0.05f, 6, glow, 1f);
                // Points from at toward the player's chest; UP is used with no player or when the
                // chest lies on at (squared length under 1e-4).
                class_243 toChest = player != null ? chest(player, 1f).method_1020(at) : UP;
                class_243 dir = toChest.method_1027() < 1.0e-4 ? UP : toChest.method_1029();
                for (int i = 0; i < 3; i++) {
                    Vfx.shock(at.method_1019(dir.method_1021(i * 0.4)), dir, 0.3f,
                            1.4f + i * 0.8f, 8 + 2 * i, i == 0 ? glow : k, 0.85f - i * 0.2f);
                }
                // Motes home on the raised left hand (left and up both true).
                Supplier<class_243> fist = player != null
                        ? live(player.method_5628(), p -> hand(p, 1f, true, true)) : null;
                for (int i = 0; i < 40; i++) {
                    Vfx.P p = new Vfx.P(at.method_1019(Vfx.rnd(0.4)),
                            18 + Vfx.R.method_43048(8)).vel(Vfx.rnd(0.1)).size(0.12f, 0.04f)
                            .color(glow[0], glow[1], glow[2]).toColor(k[0], k[1], k[2])
                            .alpha(1f, 0.4f).cell(0).drag(1f);
                    if (fist != null) {
                        p.home(fist, 0.14f, 0.04f);
                    }
                    p.add();
                }
                for (int i = 0; i < 20; i++) {
                    Vfx.spark(at, Vfx.rnd(1.0).method_1029()
                            .method_1021(0.3 + Vfx.R.method_43058() * 0.4), 8 + Vfx.R.method_43048(5), k);
                }
                RedScreen.shake(at, 0.5f, 20f);
                if (RedFx.local(entity)) {
                    RedScreen.flash(at, 0.2f, 10, glow[0], glow[1], glow[2]);
                }
            }
            case 33 -> {
                class_243 dir = class_243.method_1030(fx.b(), fx.a());
                // Here the realm travels in data and the length in c.
                int realm = fx.data();
                float len = fx.c();
                float[] k = col(realm), glow = light(realm);
                LANCES.add(new Lance(at, dir, len, now, realm));
                // end comes from the full length, so the end effects appear at once while paint
                // grows the lance toward that point over two ticks.
                class_243 end = at.method_1019(dir.method_1021(len));
                Vfx.flash(at, 2.8f, 6, Vfx.WHITE, 1f);
                Vfx.flash(end, 4f, 8, glow, 1f);
                for (int i = 0; i < 3; i++) {
                    // Rings at the tip face back along -dir.
                    Vfx.shock(end, dir.method_1021(-1), 0.4f, 2f + i * 1.4f,
                            10 + 3 * i, i == 0 ? glow : k, 0.9f - i * 0.2f);
                }
                RedFx.BLOOMS.add(new RedFx.Bloom(end, 1.8f, now, 9, k[0], k[1], k[2], 0.25f));
                for (int i = 0; i < 40; i++) {
                    Vfx.spark(end, Vfx.rnd(1.0).method_1029()
                                    .method_1021(0.4 + Vfx.R.method_43058() * 0.6),
                            9 + Vfx.R.method_43048(6), k);
                }
                for (int i = 0; i < 8; i++) {
                    RedFx.steam(end.method_1019(Vfx.rnd(0.4)), Vfx.rnd(0.05).method_1031(0, 0.08, 0), 1.2f, 40, 0.3f);
                }
                // Realm 4 adds three strands from random points on the shaft to near the tip.
                if (realm == 4) {
                    for (int i = 0; i < 3; i++) { // storm strands along the shaft
                        BOLTS.add(new Bolt(at.method_1019(dir.method_1021(len * Vfx.R.method_43058())),
                                end.method_1019(Vfx.rnd(1.5)), now, 6, Vfx.R.method_43055(), 0.7f, 1, 0));
                    }
                }
                RedScreen.shake(at, 0.7f, 40f);
                if (RedFx.local(entity)) {
                    RedScreen.flash(at, 0.3f, 14, glow[0], glow[1], glow[2]);
                }
            }
            default -> {
            }
        }
    }

    /** Mushroom cloud: a rising stem, a billowing cap and a glowing underside. */
    static void mushroom(class_243 base, float radius, float[] k, float[] glow, long now, class_1297 entity) {
        // Stem: lifts from the ground
        for (int i = 0; i < 26; i++) {
            // Stem puffs are stacked 0.45 apart, so the top one starts 11.25 up; upward speed 0.18
            // + 0.006 * i and width 1.6 + 0.04 * i both grow with height.
            class_243 p = base.method_1019(RedFx.rndFlat(0.8)).method_1031(0, i * 0.45, 0);
            new Vfx.P(p, 70 + Vfx.R.method_43048(30)).vel(new class_243(0, 0.18 + i * 0.006, 0).method_1019(Vfx.rnd(0.02)))
                    .size(1.6f + i * 0.04f, 2.6f).color(0.32f, 0.36f, 0.3f).alpha(0.75f, 0f).cell(2)
                    .spin((Vfx.R.method_43057() - 0.5f) * 0.04f).drag(0.95f).fadeIn(0.15f).smoke().cube().add();
        }
        // Cap: billows up and out in a ring
        for (int i = 0; i < 34; i++) {
            // Puffs are spaced evenly at 2π / 34 around the circle, start 1.5 from the axis at
            // radius * 0.95 plus up to 1 of height, and move outward at 0.12 and up at 0.11.
            double a = i * 6.2831855f / 34f;
            class_243 p = base.method_1031(0, radius * 0.95, 0).method_1031(Math.cos(a) * 1.5, Vfx.R.method_43058(), Math.sin(a) * 1.5);
            new Vfx.P(p, 80 + Vfx.R.method_43048(30))
                    .vel(new class_243(Math.cos(a) * 0.12, 0.11, Math.sin(a) * 0.12))
                    .size(2.4f, 3.6f).color(0.36f, 0.4f, 0.33f).alpha(0.7f, 0f).cell(2)
                    .spin((Vfx.R.method_43057() - 0.5f) * 0.04f).drag(0.96f).fadeIn(0.2f).smoke().cube().add();
        }
        for (int i = 0; i < 26; i++) { // glowing underside
            // Underside motes start at random heights between the base and radius above it.
            class_243 p = base.method_1019(RedFx.rndFlat(1.0)).method_1031(0, Vfx.R.method_43058() * radius, 0);
            new Vfx.P(p, 40).vel(new class_243(0, 0.2, 0).method_1019(Vfx.rnd(0.04))).size(0.9f, 0.2f)
                    .color(glow[0], glow[1], glow[2]).toColor(k[0], k[1], k[2]).alpha(0.55f, 0f).cell(0).drag(0.97f).add();
        }
        // The bloom is stamped now + 6, which offsets its timeline six ticks from the other
        // effects here.
        RedFx.BLOOMS.add(new RedFx.Bloom(base.method_1031(0, radius * 0.95, 0), radius * 0.45f,
                now + 6, 22, k[0], k[1], k[2], 0.3f));
        // Pillar lasting 22 ticks, the same as the bloom.
        PILLARS.add(new Pillar(base, now, 22));
        RedScreen.shake(base, 1.4f, 70f);
        if (RedFx.local(entity)) {
            RedScreen.flash(base, 0.85f, 40, glow[0], glow[1], glow[2]);
        }
    }

    // ----------------------------------------------------------------------
    // Particle bed
    // ----------------------------------------------------------------------

    static void body(class_1309 e, RedHulkClient.Vis v, long t, float scale, boolean self) {
        // id feeds the live suppliers; at and chest are sampled once at partial tick 1 for
        // everything spawned this call.
        int id = e.method_5628();
        class_243 at = e.method_19538();
        class_243 chest = chest(e, 1f);

        // Mode 256: energy drawn from nearby entities into the chest
        if (v.on(256)) {
            // One chest supplier is shared by every mote homing this tick.
            Supplier<class_243> chests = live(id, p -> chest(p, 1f));
            int seen = 0;
            for (class_1309 foe : near(e, 9.5)) {
                // The counter is incremented before the test, so twelve entities are used and the
                // thirteenth stops the loop.
                if (++seen > 12) {
                    break;
                }
                class_243 p = foe.method_19538().method_1031(0, foe.method_17682() * 0.55, 0);
                // Negative results from RedHulkClient.sensed are raised to 0 and so fall on
                // palette row 0.
                float[] k = col(Math.max(0, RedHulkClient.sensed(foe.method_5628())));
                float[] g = light(Math.max(0, RedHulkClient.sensed(foe.method_5628())));
                for (int j = 0; j < 2; j++) {
                    new Vfx.P(p.method_1019(Vfx.rnd(foe.method_17681() * 0.5)), 60)
                            .vel(Vfx.rnd(1.0).method_1029().method_1021(0.08).method_1031(0, 0.03, 0))
                            .size(0.13f, 0.05f).color(k[0], k[1], k[2]).toColor(g[0], g[1], g[2])
                            .alpha(0.95f, 0.6f).cell(0).drag(1f).home(chests, 0.05f, 0.04f).add();
                }
                // A larger smoky puff only every third tick.
                if (t % 3 == 0) {
                    new Vfx.P(p.method_1019(Vfx.rnd(0.3)), 60).vel(Vfx.rnd(0.05)).size(0.4f, 0.1f)
                            .color(k[0], k[1] * 0.8f, k[2] * 0.8f).alpha(0.45f, 0.2f).cell(14)
                            .drag(1f).spin(0.2f).home(chests, 0.04f, 0.05f).add();
                }
            }
            Supplier<class_243> feet = live(id, class_1297::method_19538);
            for (int i = 0; i < 6; i++) { // circling current drawn into the feet
                // Angle is random and radius 7.5 to 9.5; the velocity (-sin a, cos a) is tangent
                // to that circle, so motes swirl around before homing on the feet.
                double a = Vfx.R.method_43058() * 6.2831854820251465, r = 7.5 + Vfx.R.method_43058() * 2;
                new Vfx.P(at.method_1031(Math.cos(a) * r, 0.15, Math.sin(a) * r), 70)
                        .vel(new class_243(-Math.sin(a), 0, Math.cos(a)).method_1021(0.12)).size(0.05f, 0.02f)
                        .color(1f, 0.8f, 0.4f).alpha(0.9f, 0.5f).cell(3).drag(1f).streak(2f)
                        .home(feet, 0.025f, 0.09f).add();
            }
            if (t % 2 == 0) { // motes rising toward the chest
                new Vfx.P(at.method_1019(RedFx.rndFlat(1.2)).method_1031(0, 0.1, 0), 30)
                        .vel(new class_243(0, 0.12, 0)).size(0.18f, 0.04f).color(1f, 0.7f, 0.3f).alpha(0.7f, 0.3f)
                        .cell(0).drag(1f).home(chests, 0.03f, 0.02f).add();
            }
            // Faint large haze at the chest, skipped when self is set.
            if (!self && t % 3 == 0) {
                new Vfx.P(chest.method_1019(Vfx.rnd(0.8)), 14).size(1.6f * scale, 2.2f * scale)
                        .color(1f, 0.5f, 0.2f).alpha(0.07f, 0f).cell(10).add();
            }
            if (t % 5 == 0) {
                arc(chest.method_1019(Vfx.rnd(0.4)), 1.2f, GOLD);
            }
            if (RedFx.local(e)) {
                RedScreen.shake(at, 0.04f, 6f);
            }
        }
        // Action 7: storm cloud overhead while charging
        if (v.action == 7 && v.age(0f) < 14) {
            // The cloud is centred 11 above the feet and only drawn while the action is under 14
            // ticks old.
            class_243 shin = at.method_1031(0, 11, 0);
            for (int i = 0; i < 4; i++) {
                // Puffs land on a ring of radius 1.5 to 6 at heights 0 to 1.6 and move
                // tangentially.
                double a = Vfx.R.method_43058() * 6.2831854820251465, r = 1.5 + Vfx.R.method_43058() * 4.5;
                class_243 p = shin.method_1031(Math.cos(a) * r, Vfx.R.method_43058() * 1.6, Math.sin(a) * r);
                new Vfx.P(p, 30 + Vfx.R.method_43048(10)).vel(new class_243(-Math.sin(a), 0, Math.cos(a)).method_1021(0.09))
                        .size(2.4f, 3.8f).color(0.16f, 0.17f, 0.21f).alpha(0.75f, 0f).cell(2)
                        .spin((Vfx.R.method_43057() - 0.5f) * 0.05f).drag(0.97f).fadeIn(0.3f).smoke().cube().add();
            }
            if (t % 3 == 0) {
                arc(shin.method_1019(Vfx.rnd(2.0)), 2.6f, ELECTRIC);
            }
            for (int i = 0; i < 2; i++) {
                double a = Vfx.R.method_43058() * 6.2831854820251465, r = 3 + Vfx.R.method_43058() * 2;
                RedFx.dust(at.method_1031(Math.cos(a) * r, 0.1, Math.sin(a) * r),
                        new class_243(-Math.sin(a) * 0.1, 0.08, Math.cos(a) * 0.1), 1.1f, 30, 0.4f,
                        e.method_37908().method_8320(e.method_24515().method_10074()));
            }
            class_243 fist = RedHulkClient.fist(e);
            // RedHulkClient.fist may return null; the arc is then skipped.
            if (fist != null && t % 2 == 0) {
                arc(fist, 0.9f, ELECTRIC);
            }
            if (RedFx.local(e)) {
                RedScreen.shake(at, 0.03f, 6f);
            }
        }

        // Mode 8192: electric aura
        if (v.on(8192)) {
            if (!self) {
                for (int i = 0; i < 3; i++) {
                    // Arcs are scattered in a cylinder of radius 0.6 * scale and height 3 * scale
                    // around the feet.
                    arc(at.method_1019(RedFx.rndFlat(0.6 * scale)).method_1031(0,
                            Vfx.R.method_43058() * 3 * scale, 0), 0.7f + Vfx.R.method_43057() * 0.8f, ELECTRIC);
                }
            }
            if (!self && t % 4 == 0) { // short bolt between two points on the body
                // Both ends are random points in the body cylinder at heights 0.4 to 2.8 times
                // scale; the bolt is stamped with t and lasts 3 ticks.
                class_243 a = at.method_1019(RedFx.rndFlat(0.55 * scale)).method_1031(0, (0.4 + Vfx.R.method_43058() * 2.4) * scale, 0);
                class_243 b = at.method_1019(RedFx.rndFlat(0.55 * scale)).method_1031(0, (0.4 + Vfx.R.method_43058() * 2.4) * scale, 0);
                BOLTS.add(new Bolt(a, b, t, 3, Vfx.R.method_43055(), 0.45f, 1, 0));
            }
            if (!self && t % 6 == 0) { // current between the fists
                // Tone 0 with no branches, between the two lowered hands.
                BOLTS.add(new Bolt(hand(e, 1f, true, false), hand(e, 1f, false, false), t, 3, Vfx.R.method_43055(), 0.35f, 0, 0));
            }
            // Ground sparks only while method_24828 holds and method_37268 of the velocity exceeds
            // 0.001.
            if (e.method_24828() && e.method_18798().method_37268() > 0.001 && t % 2 == 0) {
                Vfx.spark(at.method_1019(RedFx.rndFlat(0.4)), Vfx.rnd(0.1).method_1031(0, 0.12, 0), 6, ELECTRIC);
            }
            if (t % 10 == 0) {
                // Chest glow every tenth tick.
                Vfx.glow(chest, class_243.field_1353, 2.4f * scale, 6, ELECTRIC, 0.22f);
            }
        }

        // Mode 16384: cosmic sparkle and falling trails
        if (v.on(16384)) {
            if (!self) {
                for (int i = 0; i < 2; i++) {
                    new Vfx.P(at.method_1019(RedFx.rndFlat(0.6 * scale)).method_1031(0, Vfx.R.method_43058() * 3 * scale, 0), 18)
                            .vel(Vfx.rnd(0.01).method_1031(0, 0.015, 0)).size(0.12f, 0f).color(1f, 0.95f, 0.8f)
                            .toColor(0.6f, 0.75f, 1f).alpha(1f, 0f).cell(12).spin(0.15f).add();
                }
            }
            // Falling trails only while method_24828 is false.
            if (!e.method_24828()) {
                for (int i = 0; i < 2; i++) {
                    new Vfx.P(at.method_1019(RedFx.rndFlat(0.4)).method_1031(0, 0.1, 0), 10).vel(new class_243(0, -0.25, 0))
                            .size(0.06f, 0.01f).color(1f, 0.85f, 0.5f).alpha(0.9f, 0f).cell(3).streak(2.5f).add();
                }
                if (t % 4 == 0) { // ring on the ground below while airborne
                    // Ray 9 straight down, cast every fourth tick; a ring is placed only on a
                    // block hit.
                    class_3965 hit = e.method_37908().method_17742(new class_3959(at, at.method_1031(0, -9, 0),
                            class_3959.class_3960.field_17558, class_3959.class_242.field_1347, e));
                    if (hit.method_17783() == class_239.class_240.field_1332) {
                        Vfx.shock(hit.method_17784().method_1031(0, 0.05, 0), UP, 0.3f, 2.6f, 10, COSMIC, 0.45f);
                    }
                }
            }
            // Chest haze when the squared velocity passes 0.04, a speed above 0.2.
            if (e.method_18798().method_1027() > 0.04) {
                new Vfx.P(chest.method_1019(Vfx.rnd(0.5)), 20).size(0.6f, 0.1f).color(0.7f, 0.8f, 1f)
                        .alpha(0.25f, 0f).cell(0).add();
            }
        }

        // Mode 32768: charging fists
        if (v.on(32768)) {
            // charge ramps from 0 to 1 over 15 ticks; at age 6 it is 0.4.
            float charge = class_3532.method_15363(v.age(0f) / 15f, 0f, 1f);
            for (int i = 0; i < 2; i++) {
                boolean left = i == 0;
                // left is a fresh local each pass, so each supplier tracks its own hand.
                Supplier<class_243> fistLive = live(id, p -> hand(p, 1f, left, false));
                class_243 fist = hand(e, 1f, left, false);
                // Sparks per fist are 2 + (int) (charge * 3): 2 at charge 0, 3 from about 0.34, 5
                // at 1; each starts 2 to 5 from the fist.
                for (int j = 0; j < 2 + (int) (charge * 3); j++) { // sparks fly into the fist
                    class_243 p = fist.method_1019(Vfx.rnd(1.0).method_1029().method_1021(2 + Vfx.R.method_43058() * 3));
                    // Alpha rises from 0.3 to 1, so motes brighten as they close in.
                    new Vfx.P(p, 26).vel(Vfx.rnd(0.05)).size(0.11f, 0.03f).color(1f, 0.85f, 0.5f)
                            .alpha(0.3f, 1f).cell(0).drag(1f).home(fistLive, 0.06f, 0.05f).add();
                }
            }
            Supplier<class_243> feetLive = live(id, class_1297::method_19538);
            for (int i = 0; i < 3; i++) {
                double a = Vfx.R.method_43058() * 6.2831854820251465, r = 3 + Vfx.R.method_43058() * 3;
                // RedFx.dust returns a particle that is then homed on the feet.
                RedFx.dust(at.method_1031(Math.cos(a) * r, 0.1, Math.sin(a) * r),
                        new class_243(-Math.sin(a), 0, Math.cos(a)).method_1021(0.1), 0.9f, 30, 0.35f,
                        e.method_37908().method_8320(e.method_24515().method_10074())).home(feetLive, 0.02f, 0.06f);
            }
            if (charge > 0.5f && t % 3 == 0) {
                // Tone 1 makes paint draw this bolt in GOLD; it appears only once charge passes
                // 0.5 (age over 7.5) and its width 0.4 * charge is 0.3 at charge 0.75.
                BOLTS.add(new Bolt(hand(e, 1f, true, false), hand(e, 1f, false, false), t, 3, Vfx.R.method_43055(), 0.4f * charge, 0, 1));
            }
            if (RedFx.local(e)) {
                // Shake grows from 0.03 to 0.09 as charge fills.
                RedScreen.shake(at, 0.03f + 0.06f * charge, 6f);
            }
        }

        // Action 12: energy gathering into the chest
        if (v.action == 12 && v.age(0f) < 7) {
            // k runs from 0 to 1 over the 7-tick window; arcs number 2 + (int) (k * 3) with sag
            // 0.7 + k.
            float k = v.age(0f) / 7f;
            Supplier<class_243> eye = live(id, p -> chest(p, 1f));
            if (!self) {
                for (int i = 0; i < 2 + (int) (k * 3); i++) {
                    arc(chest.method_1019(Vfx.rnd(0.6 * scale)), 0.7f + k, i % 2 == 0 ? GOLD : CORE);
                }
            }
            for (int i = 0; i < 5; i++) {
                // Motes start 2.2 to 4.7 from the chest, live 9 ticks and home strongly (0.14).
                new Vfx.P(chest.method_1019(Vfx.rnd(1.0).method_1029().method_1021(2.2 + Vfx.R.method_43058() * 2.5)), 9)
                        .vel(Vfx.rnd(0.04)).size(0.1f, 0.03f).color(1f, 0.85f, 0.5f)
                        .alpha(0.4f, 1f).cell(0).drag(1f).home(eye, 0.14f, 0.02f).add();
            }
            if (t % 2 == 0) {
                for (int i = 0; i < 2; i++) {
                    RedFx.dust(at.method_1019(RedFx.rndFlat(2.5)), RedFx.rndFlat(0.05).method_1031(0, 0.1, 0),
                            0.9f, 24, 0.35f, e.method_37908().method_8320(e.method_24515().method_10074()));
                }
            }
            if (RedFx.local(e)) {
                RedScreen.shake(at, 0.05f + 0.12f * k, 4f);
            }
        }

        // Sensed entities give off motes in their type colour
        if (RedFx.local(e) && RedHulkClient.seeing() && t % 3 == 0) {
            // The first int of each VISION value is the palette row for that entity.
            for (Map.Entry<Integer, int[]> entry : RedHulkClient.VISION.entrySet()) {
                // Only entities within 32 blocks (squared distance 1024) of e get motes.
                if (e.method_37908().method_8469(entry.getKey()) instanceof class_1309 marked
                        && !(marked.method_5858(e) > 1024.0)) {
                    float[] k = col(entry.getValue()[0]);
                    new Vfx.P(marked.method_19538().method_1019(RedFx.rndFlat(marked.method_17681() * 0.5))
                            .method_1031(0, Vfx.R.method_43058() * marked.method_17682(), 0), 22)
                            .vel(new class_243(0, 0.05, 0).method_1019(Vfx.rnd(0.01))).size(0.07f, 0.02f)
                            .color(k[0], k[1], k[2]).alpha(0.9f, 0f).cell(0).drag(1f).add();
                }
            }
        }

        // Mode 65536: energy drained from the target into the fist
        if (v.on(65536) && v.target >= 0 && e.method_37908().method_8469(v.target) instanceof class_1309 prey) {
            // fistLive prefers RedHulkClient.fist and falls back to the raised left hand when that
            // is null.
            float[] k = col(v.drainType());
            float[] glow = light(v.drainType());
            Supplier<class_243> fistLive = live(id, p -> {
                class_243 fist = RedHulkClient.fist(p);
                return fist != null ? fist : hand(p, 1f, true, true);
            });
            // Motes start 60% up the target's height.
            class_243 mid = prey.method_19538().method_1031(0, prey.method_17682() * 0.6, 0);
            for (int i = 0; i < 3; i++) {
                new Vfx.P(mid.method_1019(Vfx.rnd(prey.method_17681() * 0.4)), 16).vel(Vfx.rnd(0.06)).size(0.13f, 0.05f)
                        .color(k[0], k[1], k[2]).toColor(glow[0], glow[1], glow[2]).alpha(1f, 0.5f).cell(0).drag(1f)
                        .home(fistLive, 0.12f, 0.05f).add();
            }
            if (t % 2 == 0) {
                arc(mid.method_1019(Vfx.rnd(0.3)), 0.6f, k);
            }
            if (t % 3 == 0) {
                new Vfx.P(mid, 10).size(prey.method_17682() * 0.7f, 0f).color(k[0], k[1], k[2]).alpha(0.3f, 0f)
                        .cell(0).add();
            }
            if (RedFx.local(e)) {
                RedScreen.shake(at, 0.04f, 6f);
            }
        }

        // Mode 131072: sparks at both raised hands
        if (v.on(131072) && !self && t % 2 == 0) {
            // Both raised hands spark on even ticks.
            class_243 l = hand(e, 1f, true, true), r = hand(e, 1f, false, true);
            for (class_243 p : new class_243[]{l, r}) {
                new Vfx.P(p.method_1019(Vfx.rnd(0.25)), 10).vel(Vfx.rnd(0.02)).size(0.09f, 0.02f)
                        .color(1f, 0.9f, 0.55f).alpha(0.9f, 0f).cell(0).add();
            }
        }

        // Charged perk type shows around the body
        int realm = v.perk() ? v.charge() : -1;
        // realm comes from v.charge only when v.perk holds; -1 and 0 both draw nothing here.
        if (!self && realm > 0 && t % 3 == 0) {
            float[] k = col(realm);
            class_243 spark = at.method_1019(RedFx.rndFlat(0.55 * scale)).method_1031(0, Vfx.R.method_43058() * 3 * scale, 0);
            // Realms 2 and 5 give rising streak sparks, 4 arcs, 3 glitter, and every other realm
            // plain motes.
            switch (realm) {
                case 2, 5 -> {
                    new Vfx.P(spark, 20).vel(Vfx.rnd(0.02).method_1031(0, 0.05, 0))
                            .size(0.06f, 0.02f).color(1f, 0.9f, 0.6f).toColor(k[0], k[1], k[2])
                            .alpha(1f, 0f).cell(1).streak(1.5f).add();
                }
                case 4 -> {
                    arc(spark, 0.5f + Vfx.R.method_43057() * 0.4f, ELECTRIC);
                }
                case 3 -> {
                    new Vfx.P(spark, 20).vel(Vfx.rnd(0.01).method_1031(0, 0.02, 0)).size(0.12f, 0f)
                            .color(1f, 1f, 1f).toColor(k[0], k[1], k[2]).alpha(1f, 0f).cell(12).spin(0.15f).add();
                }
                default -> {
                    new Vfx.P(spark, 26).vel(Vfx.rnd(0.01).method_1031(0, 0.03, 0)).size(0.09f, 0.02f)
                            .color(k[0], k[1], k[2]).alpha(0.9f, 0f).cell(0).add();
                }
            }
            // Realm 2 adds a red smear 2.2 behind the horizontal velocity while method_5624 and
            // method_24828 both hold; the 0.01 speed test keeps the flattened vector from being
            // normalised at zero length.
            if (realm == 2 && e.method_5624() && e.method_24828() && e.method_18798().method_37268() > 0.01) {
                new Vfx.P(at.method_1031(0, 1.4 * scale, 0), 7).size(1.2f * scale, 0.5f)
                        .color(1f, 0.1f, 0.1f).alpha(0.35f, 0f).cell(0)
                        .segment(e.method_18798().method_18805(1, 0, 1).method_1029().method_1021(-2.2)).add();
            }
        }

        // Stored energy shows as motes around the chest
        float weight = v.energy;
        if (!self && weight > 30) {
            // The interval is max(2, 10 - (int) (weight / 12)): weight 36 gives every 7 ticks, 60
            // every 5, 96 or more every 2.
            if (t % Math.max(2, 10 - (int) (weight / 12)) == 0) {
                Supplier<class_243> chestLive = live(id, p -> chest(p, 1f));
                new Vfx.P(chest.method_1019(Vfx.rnd(1.0).method_1029().method_1021(1.4 + Vfx.R.method_43058())), 30)
                        .vel(Vfx.rnd(0.03)).size(0.08f, 0.03f).color(1f, 0.8f, 0.4f).alpha(0.6f, 0.2f).cell(0).drag(1f)
                        .home(chestLive, 0.03f, 0.05f).add();
            }
            // Gold arcs join in at 90 or more.
            if (weight >= 90 && t % 3 == 0) {
                arc(chest.method_1019(Vfx.rnd(0.8 * scale)), 0.8f, GOLD);
            }
        }
    }

    // ----------------------------------------------------------------------
    // Beams / torrents / geometry (post context)
    // ----------------------------------------------------------------------

    static void tick(long now) {
        // Thresholds match the cut-offs paint checks; paint only skips stale entries, so without
        // this the lists keep every record.
        BOLTS.removeIf(b -> now - b.born > b.life);
        TORRENTS.removeIf(t -> now - t.born > 18);
        PILLARS.removeIf(p -> now - p.born > p.life);
        LANCES.removeIf(l -> now - l.born > 12);
    }

    /**
     * Drops every record at once, whatever its age.
     */
    static void reset() {
        BOLTS.clear();
        TORRENTS.clear();
        PILLARS.clear();
        LANCES.clear();
    }

    /**
     * Builds segs + 1 points from a to b with each interior point pushed sideways along the two
     * axes from Draw.basis by Gaussian noise scaled by wobble, len and fade.
     */
    static List<class_243> path(class_243 a, class_243 b, Random r, int segs, double wobble) {
        class_243 d = b.method_1020(a);
        double len = d.method_1033();
        class_243[] frame = Draw.basis(d);
        List<class_243> pts = new ArrayList<>();
        pts.add(a);
        for (int i = 1; i < segs; i++) {
            double f = i / (double) segs;
            // fade is a sine bell, 0 at both ends and 1 in the middle; for segs 4 the interior
            // points get 0.707, 1 and 0.707.
            double fade = Math.sin(f * Math.PI);
            pts.add(a.method_1019(d.method_1021(f))
                    .method_1019(frame[0].method_1021(r.nextGaussian() * wobble * len * fade))
                    .method_1019(frame[1].method_1021(r.nextGaussian() * wobble * len * fade)));
        }
        // b is appended exactly, so the path always ends on its target.
        pts.add(b);
        return pts;
    }

    /**
     * Each segment gets three layered streaks: a white core at 0.09 * core width and full alpha, a
     * tinted band at 0.2 with 80% alpha, and a wide halo at 0.65 with 25% alpha.
     */
    static void strokes(Vfx.Ctx c, List<class_243> pts, float core, float a, float[] k) {
        for (int i = 0; i + 1 < pts.size(); i++) {
            class_243 p0 = c.rel(pts.get(i)), p1 = c.rel(pts.get(i + 1));
            Draw.streak(c.ps, c.add(), p0, p1, class_243.field_1353, 0.09f * core, 3,
                    1f, 1f, 1f, a);
            Draw.streak(c.ps, c.add(), p0, p1, class_243.field_1353, 0.2f * core, 0,
                    k[0], k[1], k[2], a * 0.8f);
            Draw.streak(c.ps, c.add(), p0, p1, class_243.field_1353, 0.65f * core, 0,
                    k[0], k[1], k[2], a * 0.25f);
        }
    }

    /**
     * Runs every frame; c.partial makes ages fractional so effects move smoothly between ticks.
     */
    static void paint(Vfx.Ctx c) {
        long now = now();
        float t = c.time;

        // Lightning: layered jagged strokes with branches, flickering after the first frames
        for (Bolt b : BOLTS) {
            // Ages include the partial tick; an entry past its life is skipped here even before
            // tick removes it.
            float age = now - b.born + c.partial;
            if (age > b.life) {
                continue;
            }
            float f = age / b.life;
            // Full strength for the first two ticks, on even whole ages and in the first 30% of
            // life, 35% otherwise; life 12, age 5.5 gives (1 - 0.458) * 0.35 ≈ 0.19.
            float a = (1f - f) * ((age < 2 || (int) age % 2 == 0 || f < 0.3f) ? 1f : 0.35f);
            // The seed changes every two ticks, so a bolt holds one shape for two ticks and then
            // re-jitters; the 7919 step separates successive seeds.
            Random r = new Random(b.seed + (long) (age / 2) * 7919L);
            float[] k = b.tone == 1 ? GOLD : ELECTRIC;
            double span = b.from.method_1022(b.to);
            // Segment count tracks length: span 12.5 gives 13, span 2 is raised to 4, and anything
            // past about 14.5 is capped at 16.
            int segs = class_3532.method_15340((int) (span * 1.1), 4, 16);
            List<class_243> pts = path(b.from, b.to, r, segs, 0.035);
            strokes(c, pts, b.width, a, k);
            for (int i = 0; i < b.branches; i++) {
                // Branches start on interior points only, index 1 to size - 2; a 5-point path
                // picks from 1, 2 or 3.
                class_243 at = pts.get(1 + r.nextInt(Math.max(1, pts.size() - 2)));
                // The branch follows the bolt direction bent by Gaussian noise and is 15% to 35%
                // of the bolt span long.
                class_243 to = at.method_1019(b.to.method_1020(b.from).method_1029()
                        .method_1031(r.nextGaussian() * 0.7, r.nextGaussian() * 0.4, r.nextGaussian() * 0.7)
                        .method_1029().method_1021(span * (0.15 + r.nextDouble() * 0.2)));
                // Branches are half as wide, 75% as bright and more jagged (wobble 0.12 over 6
                // segments).
                strokes(c, path(at, to, r, 6, 0.12), b.width * 0.5f, a * 0.75f, k);
            }
        }

        // Torrents: energy tubes growing out, then fading
        for (RedPowerFx.Torrent tr : TORRENTS) {
            float age = now - tr.born + c.partial;
            if (age > 18f) {
                continue;
            }
            // grow eases over three ticks; fade is 1 until age 8 and reaches 0 at 18, so age 13
            // gives 0.5.
            float grow = HeatVisionFx.ease(age / 3f), fade = 1f - class_3532.method_15363((age - 8f) / 10f, 0f, 1f);
            float len = tr.length * grow, g = tr.radius;
            class_243 from = c.rel(tr.origin), to = c.rel(tr.origin.method_1019(tr.dir.method_1021(len)));
            // Radius tapers from 30% of g at the origin to full at the tip, ripples ±12% with a
            // wave that travels with time and around the tube, and shrinks to 60% as fade drops.
            Draw.Profile girth = (u, v2) -> g * (0.3f + 0.7f * u)
                    * (1f + 0.12f * class_3532.method_15374(u * len * 1.2f - t * 3f + v2 * 2f))
                    * (0.6f + 0.4f * fade);
            // One segment per block of current length, held between 6 and 36.
            int segs = class_3532.method_15340((int) len, 6, 36);
            // Kinds 0 and 5 use a fixed orange palette instead of their col and light rows.
            boolean approxGold = tr.kind == 0 || tr.kind == 5;
            float[] k = approxGold ? new float[]{1f, 0.55f, 0.12f} : col(tr.kind);
            float[] glow = approxGold ? new float[]{1f, 0.75f, 0.3f} : light(tr.kind);
            // Outer sheath
            Draw.tube(c.ps, c.noise(), from, to, girth, 18, segs, k[0], k[1], k[2], 0.4f * fade,
                    t * 0.9f, t * 0.05f, 4f, 0f, 1f);
            // Lighter core
            Draw.tube(c.ps, c.noise(), from, to, (u, v) -> girth.radius(u, v) * 0.75f, 16, segs,
                    glow[0], glow[1], glow[2], 0.6f * fade, t * 1.4f, -t * 0.08f, 3f, 0f, 0.8f);
            Draw.tube(c.ps, c.streaks(), from, to, (u, v) -> girth.radius(u, v) * 0.5f, 12, segs,
                    Math.min(1f, glow[0] + 0.1f), Math.min(1f, glow[1] + 0.1f),
                    Math.min(1f, glow[2] + 0.1f), 0.85f * fade, t * 2.6f, 0f, 4f, 0f, 0.6f);
            // Bright centre thread
            Draw.tube(c.ps, c.streaks(), from, to, (u, v) -> girth.radius(u, v) * 0.22f, 10, segs,
                    1f, 1f, 0.95f, fade, t * 3.6f, 0.5f, 3f, 0f, 0.4f);
            // Five rings spaced 0.2 apart along the stream move 0.1 of its length per tick and
            // wrap; at age 3 ring 2 sits at 0.7, and ring alpha drops up to 30% toward the tip.
            for (int i = 0; i < 5; i++) { // rings travelling along the stream
                float s = (age * 0.1f + i / 5f) % 1f;
                float ring = girth.radius(s, 0f) * 1.25f;
                c.ring(tr.origin.method_1019(tr.dir.method_1021(len * s)), tr.dir, ring,
                        t * 0.1f + i, 4, glow[0], glow[1], glow[2], 0.7f * fade * (1f - s * 0.3f));
            }
            // Flat ribbons of width g * 0.3 and g * 1.0, both scaled by fade.
            HeatVisionFx.ribbon(c, from, to, g * 0.3f * fade, 0, 1f, 0.95f, 0.75f, fade);
            HeatVisionFx.ribbon(c, from, to, g * 1.0f * fade, 3, 1f, 1f, 0.92f, fade);
            c.sprite(tr.origin, Math.min(2.6f, g * 0.8f) * fade, t * 0.1f, 5, 1f, 0.95f, 0.8f, fade);
            // Sprite sizes are capped (3.2 at the origin, 3.5 at the tip) so wide torrents do not
            // flood the view.
            c.sprite(tr.origin, Math.min(3.2f, g * 1.1f), 0f, 0, k[0], k[1], k[2], 0.45f * fade);
            c.sprite(tr.origin.method_1019(tr.dir.method_1021(len)), Math.min(3.5f, g * 1.1f), 0f, 0,
                    k[0], k[1], k[2], 0.5f * fade);
        }

        // Lances: short thick beam with travelling rings
        for (RedPowerFx.Lance l : LANCES) {
            float age = now - l.born + c.partial;
            if (age > 12) {
                continue;
            }
            // The lance reaches full length in two ticks and fades between ages 4 and 12.
            float grow = HeatVisionFx.ease(age / 2f), fade = 1f - class_3532.method_15363((age - 4) / 8f, 0f, 1f);
            float len = l.length * grow;
            float[] k = col(l.kind), glow = light(l.kind);
            class_243 from = c.rel(l.origin), to = c.rel(l.origin.method_1019(l.dir.method_1021(len)));
            HeatVisionFx.ribbon(c, from, to, 1.4f * fade, 0, k[0], k[1], k[2], 0.55f * fade);
            HeatVisionFx.ribbon(c, from, to, 0.6f * fade, 0, glow[0], glow[1], glow[2], 0.9f * fade);
            // Inner tube radius 0.32 * fade with a ±15% ripple; segments follow length, held
            // between 4 and 40.
            Draw.tube(c.ps, c.streaks(), from, to, (u, v2) -> 0.32f * fade
                            * (1f + 0.15f * class_3532.method_15374(u * len * 2f - t * 4f + v2 * 3f)), 10,
                    class_3532.method_15340((int) len, 4, 40), glow[0], glow[1], glow[2], 0.8f * fade,
                    t * 3.2f, 0f, 3f, 0f, 0.4f);
            HeatVisionFx.ribbon(c, from, to, 1.1f * fade, 3, 1f, 1f, 0.95f, fade);
            // Four rings a quarter apart race to the tip at 0.14 of the length per tick and wrap.
            for (int i = 0; i < 4; i++) { // rings racing to the tip
                float s = (age * 0.14f + i / 4f) % 1f;
                c.ring(l.origin.method_1019(l.dir.method_1021(len * s)), l.dir, 0.7f * fade,
                        t * 0.2f + i, 4, k[0], k[1], k[2], 0.6f * fade);
            }
            c.sprite(l.origin, 1.6f * fade, t * 0.1f, 5, glow[0], glow[1], glow[2], fade);
        }

        // Pillars: two vertical tubes fading out
        for (RedPowerFx.Pillar p : PILLARS) {
            // f is the life fraction held to 0..1 and fade is its square complement; life 18 at
            // age 9 gives f 0.5 and fade 0.25.
            float f = class_3532.method_15363((now - p.born + c.partial) / p.life, 0f, 1f);
            float fade = (1f - f) * (1f - f);
            class_243 from = c.rel(p.base), to = c.rel(p.base.method_1031(0, 30, 0));
            // Inner radius shrinks from 1.4 to 0.7 and outer from 2.2 to 1.54 over the life; both
            // tubes rise 30 above the base.
            Draw.tube(c.ps, c.streaks(), from, to, (u, v) -> 1.4f * (1f - f * 0.5f), 16, 12,
                    1f, 0.92f, 0.7f, 0.8f * fade, t * 2f, 0f, 6f, 0f, 6f);
            Draw.tube(c.ps, c.noise(), from, to, (u, v) -> 2.2f * (1f - f * 0.3f), 16, 12,
                    0.7f, 0.8f, 1f, 0.4f * fade, t * 0.8f, t * 0.05f, 5f, 0f, 8f);
        }
    }

    // ----------------------------------------------------------------------
    // Third-person presence
    // ----------------------------------------------------------------------
    /** Outlines entities in the vision map with their type colour. */
    static void paintVision(Vfx.Ctx c) {
        // Nothing is drawn unless field_1724 is set, RedHulk.form holds for it and
        // RedHulkClient.seeing is on.
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || !RedHulk.form(mc.field_1724) || !RedHulkClient.seeing()) {
            return;
        }
        float t = c.time;
        for (Map.Entry<Integer, int[]> e : RedHulkClient.VISION.entrySet()) {
            // Entries whose id no longer maps to a class_1309, or that lie beyond 32 blocks of
            // field_1724, are skipped.
            if (!(mc.field_1687.method_8469(e.getKey()) instanceof class_1309 l)
                    || l.method_5858(mc.field_1724) > 32 * 32) {
                continue;
            }
            float[] k = col(e.getValue()[0]);
            // Flicker stays between 0.6 and 1.0, phased by entity id so different entities pulse
            // out of step.
            float flicker = 0.8f + 0.2f * class_3532.method_15374(t * 0.25f + l.method_5628());
            class_243 at = l.method_30950(c.partial);
            class_243 mid = at.method_1031(0, l.method_17682() * 0.55, 0);
            // Width is kept to at least 0.4 so thin entities still get a visible outline.
            float w = Math.max(0.4f, l.method_17681());
            // Broad contour in the type colour.
            HeatVisionFx.ribbon(c, c.rel(at), c.rel(at.method_1031(0, l.method_17682() + 0.4, 0)),
                    w * 1.1f * flicker, 0, k[0], k[1], k[2], 0.55f);
            // Narrow, lighter inner band.
            float[] glow = {Math.min(1f, k[0] + 0.3f), Math.min(1f, k[1] + 0.3f),
                    Math.min(1f, k[2] + 0.3f)};
            // The inner band runs from 0.1 above the feet to 0.1 above the entity height, narrower
            // at 0.45 of the width.
            HeatVisionFx.ribbon(c, c.rel(at.method_1031(0, 0.1, 0)),
                    c.rel(at.method_1031(0, l.method_17682() + 0.1, 0)), w * 0.45f, 0,
                    glow[0], glow[1], glow[2], 0.5f);
            c.sprite(mid, (l.method_17682() * 0.9f + 0.4f) * flicker, t * 0.05f, 0, k[0], k[1], k[2], 0.5f);
            // Ground ring at 1.5 times the width, lifted 0.06.
            c.ring(at.method_1031(0, 0.06, 0), UP, w * 1.5f * flicker,
                    t * 0.05f, 4, k[0], k[1], k[2], 0.55f);
        }
    }

    /**
     * Frame-by-frame geometry for the same modes body spawns particles for, with positions
     * interpolated by c.partial; self drops most of the body-centred pieces.
     */
    static void paintPlayer(Vfx.Ctx c, class_1309 e, RedHulkClient.Vis v, float scale, boolean self) {
        float t = c.time;
        class_243 chest = chest(e, c.partial);

        // Mode 256: glowing core, ground rings and links to nearby entities
        if (v.on(256)) {
            class_243 feet = e.method_30950(c.partial);
            // jolt grows with v.extra and caps at 60; extra 30 gives 0.5, which widens the core
            // and sprites.
            float jolt = Math.min(1f, v.extra / 60f);
            // pulse swings between 0.6 and 1.0.
            float pulse = 0.8f + 0.2f * class_3532.method_15374(t * 1.5708f);
            // The chest core is skipped for the local first-person view.
            if (!self) {
                Draw.sphere(c.ps, c.noise(), c.rel(chest), (0.35f + 0.25f * jolt) * scale * pulse, 0.25f, t * 0.5f,
                        10, 14, 1f, 0.7f, 0.3f, 0.8f, t * 0.1f);
                c.sprite(chest, (1.4f + jolt) * scale * pulse, t * 0.1f, 0, 1f, 0.6f, 0.2f, 0.7f);
                c.sprite(chest, (0.6f + 0.4f * jolt) * scale, -t * 0.25f, 5, 1f, 0.95f, 0.75f, 0.9f);
                for (int i = 0; i < 2; i++) { // tilted gold rings around the chest
                    // Each ring shrinks from 1.1 to 0.4 times scale as s runs from 0 to 1, then
                    // wraps; the two are half a cycle apart.
                    float s = (t * 0.06f + i * 0.5f) % 1f;
                    c.ring(chest, new class_243(Math.cos(t * 0.1f + i * 1.6f), 0.4,
                            Math.sin(t * 0.1f + i * 1.6f)).method_1029(), (1.1f - s * 0.7f) * scale,
                            0f, 4, 1f, 0.7f, 0.3f, 0.35f);
                }
            }
            for (int i = 0; i < 3; i++) { // rings contracting toward the feet
                // Rings contract from 9.5 toward the feet while their alpha 0.5 * s rises, so they
                // brighten as they close in.
                float s = (t * 0.04f + i / 3f) % 1f;
                c.ring(feet.method_1031(0, 0.06, 0), UP, 9.5f * (1f - s), t * 0.02f + i,
                        4, 1f, 0.62f, 0.2f, 0.5f * s);
            }
            int seen = 0;
            for (class_1309 foe : near(e, 9.5)) {
                // Links are capped at eight nearby entities, fewer than the twelve body feeds.
                if (++seen > 8) {
                    break;
                }
                class_243 from = foe.method_30950(c.partial).method_1031(0, foe.method_17682() * 0.55, 0);
                // The helix phase is offset by the entity id so neighbouring links do not twist in
                // step.
                Draw.helix(c.ps, c.noise(), class_243.field_1353,
                        c.rel(from), c.rel(chest), 0.22f, 0.6f, t * 0.9f + foe.method_5628(),
                        0.06f, 50, 1f, 0.6f, 0.18f, 0.5f, t * 0.8f);
                Draw.streak(c.ps, c.streaks(), c.rel(from), c.rel(chest),
                        class_243.field_1353, 0.035f, 0, 1f, 0.85f, 0.5f, 0.55f);
            }
        }

        // Action 7: blue glow at the fist
        if (v.action == 7 && v.age(c.partial) < 14) {
            class_243 hand = RedHulkClient.fist(e);
            if (hand != null && !self) {
                // Pulsing blue sprite on the fist, skipped for self or when no fist point is
                // returned.
                c.sprite(hand, 0.9f + 0.5f * class_3532.method_15374(t * 2.3f), t * 0.2f, 0, 0.55f, 0.78f, 1f, 0.7f);
            }
        }

        // Mode 8192: faint blue aura
        if (v.on(8192) && !self) {
            c.sprite(chest, 2.2f * scale, t * 0.05f, 0, 0.4f, 0.6f, 1f,
                    0.12f + 0.06f * class_3532.method_15374(t * 1.7f));
        }

        // Mode 16384: five orbiting motes with short trails
        if (v.on(16384) && !self) {
            for (int i = 0; i < 5; i++) {
                for (int j = 0; j < 4; j++) {
                    // Five motes spaced 2π / 5 around the chest; each of the four trail copies
                    // lags 0.09 radians behind the one before.
                    float age2 = t * 0.12f + i * 6.2831855f / 5 - j * 0.09f;
                    class_243 ghost = chest.method_1031(Math.cos(age2) * 1.25 * scale,
                            Math.sin(age2 * 1.3f + i) * 0.5 * scale, Math.sin(age2) * 1.25 * scale);
                    // Trail copies scale and fade as 1, 0.75, 0.5 and 0.25.
                    float s = 1f - j / 4f;
                    c.sprite(ghost, (j == 0 ? 0.22f : 0.12f) * scale * s, t * 0.3f, 12, 1f, 0.95f, 0.8f, 0.95f * s);
                    if (j == 0) {
                        c.sprite(ghost, 0.45f * scale, 0f, 0, 0.7f, 0.8f, 1f, 0.5f);
                    }
                }
            }
        }

        // Mode 32768: charging fists
        if (v.on(32768) && !self) {
            // Same 15-tick charge ramp as body, here at the partial tick.
            float charge = class_3532.method_15363(v.age(c.partial) / 15f, 0f, 1f);
            for (int i = 0; i < 2; i++) {
                class_243 fist = hand(e, c.partial, i == 0, false);
                Draw.sphere(c.ps, c.noise(), c.rel(fist), (0.15f + 0.35f * charge) * scale, 0.3f, t * 0.6f,
                        8, 12, 1f, 0.8f, 0.4f, 0.85f, t * 0.12f);
                c.sprite(fist, (0.6f + 1.3f * charge) * scale, t * 0.1f, 0, 1f, 0.7f, 0.3f, 0.8f);
                c.sprite(fist, (0.3f + 0.6f * charge) * scale, -t * 0.2f, 5, 1f, 0.95f, 0.8f, 0.9f);
            }
        }

        // Stored energy glow
        if (!self && v.energy > 30) {
            // Size 0.4 + energy / 120 and alpha 0.1 + energy / 450; energy 90 gives 1.15 * scale
            // and 0.3.
            c.sprite(chest, (0.4f + v.energy / 120f) * scale, t * 0.1f, 0, 1f, 0.7f, 0.3f,
                    0.1f + v.energy / 450f);
        }

        // Mode 65536: drain stream from the target to the fist
        if (v.on(65536) && v.target >= 0
                && e.method_37908().method_8469(v.target) instanceof class_1309 prey) {
            float[] k = col(v.drainType());
            float[] glow = light(v.drainType());
            class_243 fist = RedHulkClient.fist(e);
            // For self the stream ends 0.9 along method_5828 from method_5836 and 0.3 lower; for
            // others it uses RedHulkClient.fist, falling back to the raised left hand.
            class_243 hand = self ? e.method_5836(c.partial).method_1019(e.method_5828(c.partial).method_1021(0.9)).method_1031(0, -0.3, 0)
                    : fist != null ? fist : hand(e, c.partial, true, true);
            class_243 at = prey.method_30950(c.partial).method_1031(0, prey.method_17682() * 0.6, 0);
            // Two helices half a turn (π) apart wind around the same line.
            for (int i = 0; i < 2; i++) {
                Draw.helix(c.ps, c.noise(), class_243.field_1353, c.rel(at),
                        c.rel(hand), 0.22f, 0.6f, t * 0.9f + i * 3.1415927f, 0.07f, 40,
                        k[0], k[1], k[2], 0.8f, t * 0.7f);
            }
            Draw.streak(c.ps, c.streaks(), c.rel(at), c.rel(hand),
                    class_243.field_1353, 0.06f, 0, glow[0], glow[1], glow[2], 0.9f);
            c.sprite(hand, 0.8f, t * 0.2f, 0, k[0], k[1], k[2], 0.8f);
            c.sprite(at, prey.method_17682() * 0.8f + 0.4f, -t * 0.1f, 0, k[0], k[1], k[2], 0.45f);
        }

        // Mode 131072: target disc in front of the hands
        if (v.on(131072) && !v.doing(15, c.partial, 10)) {
            // pulse swings between 0.6 and 1.0.
            float pulse = 0.8f + 0.2f * class_3532.method_15374(t * 0.6f);
            // For self the disc anchors 1.2 along method_5828 from method_5836 and 0.35 lower; for
            // others it anchors at the midpoint of the two raised hands.
            class_243 hand = self ? e.method_5836(c.partial).method_1019(e.method_5828(c.partial).method_1021(1.2)).method_1031(0, -0.35, 0)
                    : hand(e, c.partial, true, true).method_1019(hand(e, c.partial, false, true)).method_1021(0.5);
            class_243 fwd = e.method_5828(c.partial);
            // The disc sits 0.3 ahead of the anchor, facing forward, at about half size for self.
            class_243 disc = hand.method_1019(fwd.method_1021(0.3));
            c.ring(disc, fwd, (self ? 0.7f : 1.4f) * pulse, t * 0.05f, 4, 1f, 0.85f, 0.45f, 0.55f);
            c.ring(disc, fwd, (self ? 0.45f : 0.95f) * pulse, -t * 0.07f, 4, 1f, 0.95f, 0.75f, 0.35f);
            c.sprite(hand, (self ? 0.35f : 0.9f) * pulse, t * 0.1f, 0, 1f, 0.8f, 0.4f, 0.55f);
        }

        // Action 12: chest core swelling during the wind-up
        if (!self && v.action == 12 && v.age(c.partial) < 7) {
            // k grows from 0 to 1 over the 7-tick window, swelling the core from 0.3 to 0.85 times
            // scale.
            float k = v.age(c.partial) / 7f;
            float pulse = 1f + 0.15f * class_3532.method_15374(t * 4.1f);
            Draw.sphere(c.ps, c.noise(), c.rel(chest), (0.3f + 0.55f * k) * scale * pulse, 0.35f,
                    t * 0.7f, 10, 14, 1f, 0.75f, 0.3f, 0.7f + 0.3f * k, t * 0.15f);
            c.sprite(chest, (1f + 2.6f * k) * scale * pulse, t * 0.1f, 0, 1f, 0.62f, 0.2f, 0.5f + 0.4f * k);
            c.sprite(chest, (0.4f + 1.1f * k) * scale, -t * 0.3f, 5, 1f, 0.95f, 0.8f, 0.9f);
            for (int i = 0; i < 2; i++) {
                // Ring axes turn with time while their radius shrinks from 1.6 to 0.5 times scale
                // as k rises.
                c.ring(chest, new class_243(Math.cos(t * 0.3f + i * 2.1f), 0.5,
                        Math.sin(t * 0.3f + i * 2.1f)).method_1029(), (1.6f - k * 1.1f) * scale,
                        t * 0.2f, 4, 1f, 0.8f, 0.4f, 0.4f + 0.4f * k);
            }
        }
    }
}

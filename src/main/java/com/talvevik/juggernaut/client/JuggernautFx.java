/*
 * Turns move events relayed through JuggernautMoves into client-side flashes, rings, dust, chunks,
 * spikes, camera shake and sounds, and adds per-tick ambient effects for players in the juggernaut
 * form. The static initialiser installs play and debris as JuggernautMoves' fx and debris
 * handlers. play dispatches on an event's kind code to small builders (flash, ring, sparks,
 * dustRing, chunks, crack, heat and others), and these all feed AbsorbFx sprites, chunks and
 * spikes. The tick handler runs once per client tick and passes each player through ambient and
 * step. It also drives three maps shared with play: BOUND and TRAILS, filled by kinds 10 and 21,
 * and STEPS, which holds each player's last footfall beat. tick clears all three whenever the
 * field_1687 object changes, so ids from an old level never match entities in a new one.
 */
package com.talvevik.juggernaut.client;

import com.talvevik.ClientMoveClock;
import com.talvevik.GroundDust;
import com.talvevik.absorb.client.AbsorbClient;
import com.talvevik.absorb.client.AbsorbFx;
import com.talvevik.juggernaut.Juggernaut;
import com.talvevik.juggernaut.JuggernautMoves;
import com.talvevik.juggernaut.JuggernautSlab;
import com.talvevik.juggernaut.JuggernautSounds;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_638;

/**
 * Client-side visuals of the juggernaut form: effects for relayed moves and thrown debris, plus
 * the per-tick ambient effects of every player wearing the form.
 */
@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class JuggernautFx {
    // The form's own palette.
    static final float[] GAMMA = {0.35f, 1.0f, 0.25f};
    /**
     * Colours are red, green, blue triples in 0 to 1, read by index 0 to 2 at every use, so each
     * palette array must hold exactly three entries.
     */
    static final float[] CRIMSON = {1.0f, 0.13f, 0.07f};
    static final float[] DEEP = {0.62f, 0.03f, 0.04f};
    static final float[] EMBER = {1.0f, 0.46f, 0.15f};
    static final float[] HOT = {1.0f, 0.82f, 0.58f};
    static final float[] STEAM = {0.92f, 0.88f, 0.86f};
    static final float[] SOOT = {0.24f, 0.10f, 0.09f};
    /**
     * Fixed upward axis passed to flat() for rings and glows that lie on the ground, and used as a
     * fallback whenever a relayed direction is zero.
     */
    static final class_243 UP = new class_243(0, 1, 0);
    // Registers the client handlers for move effects and debris.
    static {
        // Installs play and debris once, when the class is initialised; both handlers read the
        // client world themselves and return early while field_1687 is null.
        JuggernautMoves.fx = JuggernautFx::play;
        JuggernautMoves.debris = JuggernautFx::debris;
    }

    /** Bound entities by id, with the band that holds them. */
    static final Map<Integer, Band> BOUND = new HashMap<>();
    /**
     * Maps an entity id to the clock tick after which its trail stops. Kind 21 sets it 30 ticks
     * past now(), and tick drops an entry only once the clock passes it, so a value of 530 still
     * emits on tick 530 and is removed on 531.
     */
    static final Map<Integer, Long> TRAILS = new HashMap<>();
    /**
     * Maps a player's entity id to the last beat index seen by step; a footfall happens only when
     * the newly computed beat differs from the stored one.
     */
    static final Map<Integer, Integer> STEPS = new HashMap<>();
    /**
     * Last seen field_1687 object. tick compares it by identity and resets BOUND, TRAILS and STEPS
     * when it changes, including changes to or from null.
     */
    static Object level;

    /**
     * Returns 0 while field_1687 is null instead of asking ClientMoveClock; the result becomes a
     * Band start in kind 10 and a trail base in kind 21.
     */
    static long now() {
        return class_310.method_1551().field_1687 == null ? 0L : ClientMoveClock.game();
    }

    /**
     * Random vector whose three axes are independent draws from AbsorbFx.R.method_43059, each
     * scaled by s; used both as position jitter and as random velocity.
     */
    static class_243 rnd(double s) {
        return new class_243(AbsorbFx.R.method_43059() * s, AbsorbFx.R.method_43059() * s,
                AbsorbFx.R.method_43059() * s);
    }

    /**
     * Unpacks a 0xRRGGBB integer into three 0–1 floats, masking each byte so bits above the low 24
     * are ignored. Example: 0xFF8000 gives 255/255 = 1.0, 128/255 ≈ 0.502 and 0.0.
     */
    static float[] rgb(int c) {
        return new float[]{((c >> 16) & 0xFF) / 255f, ((c >> 8) & 0xFF) / 255f, (c & 0xFF) / 255f};
    }

    /**
     * Converts degrees to radians with π/180 and builds a vector from yaw whose y is always zero;
     * callers pass yaw + 90 to get the sideways axis for shoulders, eyes and feet.
     */
    static class_243 dir(float yaw) {
        float r = yaw * 0.017453292F;
        return new class_243(-class_3532.method_15374(r), 0, class_3532.method_15362(r));
    }

    /**
     * Resolves a relayed numeric state id. When method_26215 is true for the result, it
     * substitutes the default state of class_2246.field_10340, so chunk, spike and tint code never
     * receive that state from here.
     */
    static class_2680 state(int id) {
        class_2680 s = class_2248.method_9531(id);
        return s.method_26215() ? class_2246.field_10340.method_9564() : s;
    }

    /**
     * Asks GroundDust for the tint of state s at the block containing p in the current client
     * world. The last argument is the same constant that clap uses directly when there is no
     * world.
     */
    static int color(class_2680 s, class_243 p) {
        return GroundDust.color(s, class_310.method_1551().field_1687,
                class_2338.method_49638(p), 0x8A7A6A);
    }

    /** A block colour muted and lifted for dust. */
    static float[] dusty(int c) {
        // Scales each channel by 0.8 and adds a small lift, so the outputs stay within 0.12–0.92
        // red, 0.10–0.90 green and 0.09–0.89 blue. Pure black becomes (0.12, 0.10, 0.09) and pure
        // white becomes (0.92, 0.90, 0.89).
        float[] a = rgb(c);
        return new float[]{a[0] * 0.8f + 0.12f, a[1] * 0.8f + 0.10f, a[2] * 0.8f + 0.09f};
    }

    /** A tinted flash with a small hot core. */
    static void flash(class_243 at, float size, float[] tint, int life) {
        // The outer sprite is tinted and 1.6 times taller than it is wide. The HOT core below is
        // 0.35 of its size and lives half as long, but at least 2 ticks, so life 3 gives a 2-tick
        // core rather than 1.
        AbsorbFx.sprite(at, life).size(size, size * 1.6f).color(tint[0], tint[1], tint[2])
                .alpha(0.95f, 0.0f).cell(0).add();
        AbsorbFx.sprite(at, Math.max(2, life / 2)).size(size * 0.35f, size * 0.7f)
                .color(HOT[0], HOT[1], HOT[2]).alpha(1.0f, 0.0f).cell(6).add();
    }

    /** A shockwave ring laid flat across the given axis. */
    static void ring(class_243 at, class_243 axis, float width, float diameter, int life,
                     float[] tint, float alpha) {
        // width and diameter become the two sprite sizes, and flat(axis) orients the sprite.
        // Callers pass UP for a ground ring and a surface normal or travel direction for a
        // standing ring.
        AbsorbFx.sprite(at, life).size(width, diameter).color(tint[0], tint[1], tint[2])
                .alpha(alpha, 0.0f).cell(14).flat(axis).add();
    }

    /**
     * Each spark starts at the same point with its own random velocity from rnd(force), lives 8
     * ticks plus method_43048(10), and is drawn as a streak with drag 0.86 and gravity −0.03.
     */
    static void sparks(class_243 at, int n, float force, float[] tint) {
        for (int i = 0; i < n; i++) {
            AbsorbFx.sprite(at, 8 + AbsorbFx.R.method_43048(10)).vel(rnd(force)).size(0.06f, 0.015f)
                    .color(tint[0], tint[1], tint[2]).alpha(1.0f, 0.0f).cell(2).streak(2.6f)
                    .drag(0.86f).gravity(-0.03f).add();
        }
    }

    /** Slowly rising glowing motes. */
    static void motes(class_243 at, int n, float radius, float[] tint) {
        // Motes start at a random offset scaled by radius, live 20 ticks plus method_43048(25),
        // and rise at 0.03 plus a random share of 0.05, with only small sideways drift.
        for (int i = 0; i < n; i++) {
            AbsorbFx.sprite(at.method_1019(rnd(radius)), 20 + AbsorbFx.R.method_43048(25))
                    .vel(new class_243(AbsorbFx.R.method_43059() * 0.02, 0.03 + AbsorbFx.R.method_43057() * 0.05,
                            AbsorbFx.R.method_43059() * 0.02))
                    .size(0.07f + AbsorbFx.R.method_43057() * 0.06f, 0.01f).color(tint[0], tint[1], tint[2])
                    .alpha(0.95f, 0.0f).cell(15).drag(0.96f).fadeIn(0.1f).add();
        }
    }

    /** Soft, slowly spinning smoke puffs. */
    static void smoke(class_243 at, int n, float spread, float[] tint, float alpha, float size) {
        // Puffs start at a random offset scaled by spread and drift with rnd(0.05) plus 0.03
        // upward. Each puff picks cell 7 or 1 at random and a small spin in either direction, and
        // its height is size·(1.4 plus a random share).
        for (int i = 0; i < n; i++) {
            AbsorbFx.sprite(at.method_1019(rnd(spread)), 24 + AbsorbFx.R.method_43048(20))
                    .vel(rnd(0.05).method_1031(0, 0.03, 0))
                    .size(size * 0.5f, size * (1.4f + AbsorbFx.R.method_43057()))
                    .color(tint[0], tint[1], tint[2]).alpha(alpha, 0.0f)
                    .cell(AbsorbFx.R.method_43056() ? 7 : 1).drag(0.90f)
                    .spin((AbsorbFx.R.method_43057() - 0.5f) * 0.08f).fadeIn(0.10f).blend().add();
        }
    }

    /** Dust puffs pushed outward in a ring. */
    static void dustRing(class_243 at, float reach, int n, int stateColor, float alpha) {
        // The parameter named alpha sets the puff size (width 0.6·alpha); every puff starts at
        // opacity 0.72. stateColor must be a packed 0xRRGGBB value, because dusty unpacks it.
        float[] c = dusty(stateColor);
        for (int i = 0; i < n; i++) {
            // Angles are spaced evenly at i·2π/n and then jittered by method_43057·0.4 radians;
            // with n = 4 the base angles are 0, π/2, π and 3π/2.
            double a = i * 6.2831855F / n + AbsorbFx.R.method_43057() * 0.4;
            class_243 dir = new class_243(Math.cos(a), 0, Math.sin(a));
            // Each puff starts 0.3·reach out along its angle and 0.2 up. It moves outward at 0.12
            // plus a random part scaled by 0.15·reach/3, so wider rings also push faster; reach 3
            // adds up to 0.15.
            AbsorbFx.sprite(at.method_1019(dir.method_1021(reach * 0.3)).method_1031(0, 0.2, 0),
                            30 + AbsorbFx.R.method_43048(25))
                    .vel(dir.method_1021(0.12 + AbsorbFx.R.method_43057() * 0.15 * reach / 3.0)
                            .method_1031(0, 0.02 + AbsorbFx.R.method_43057() * 0.05, 0))
                    .size(alpha * 0.6f, alpha * (1.6f + AbsorbFx.R.method_43057()))
                    .color(c[0], c[1], c[2]).alpha(0.72f, 0.0f).cell(AbsorbFx.R.method_43056() ? 1 : 7)
                    .drag(0.90f).gravity(0.002f).spin((AbsorbFx.R.method_43057() - 0.5f) * 0.06f)
                    .fadeIn(0.08f).blend().add();
        }
    }

    /** Block chunks flung outward and up. */
    static void chunks(class_243 at, class_2680 s, int n,
                       float spread, float up, float size, class_243 bias) {
        for (int i = 0; i < n; i++) {
            // The velocity is a normalised random horizontal direction scaled by spread·(0.4 plus
            // a random share), plus bias, plus an upward part of up·(0.5 plus a random share).
            // bias pushes every chunk one way, as kind 1 does against its normal.
            class_243 v = new class_243(AbsorbFx.R.method_43059(), 0, AbsorbFx.R.method_43059()).method_1029()
                    .method_1021(spread * (0.4 + AbsorbFx.R.method_43057())).method_1019(bias)
                    .method_1031(0, up * (0.5 + AbsorbFx.R.method_43057()), 0);
            // Chunks start jittered by rnd(0.25) and 0.2 above at. Each one's size is size·(0.5
            // plus a random share), and its lifetime starts at 50 ticks.
            AbsorbFx.chunk(at.method_1019(rnd(0.25)).method_1031(0, 0.2, 0), v,
                    size * (0.5f + AbsorbFx.R.method_43057()), s, 50 + AbsorbFx.R.method_43048(60));
        }
    }

    /** A radial crack scar set into the ground. */
    static void crack(class_243 at, float radius, int life) {
        // Lifted 0.02 and drawn as a near-black decal using one of two crack cells at random, with
        // a very short fade-in so the scar appears almost at once.
        AbsorbFx.sprite(at.method_1031(0, 0.02, 0), life).size(radius, radius * 1.05f)
                .color(0.05f, 0.04f, 0.035f).alpha(0.85f, 0.0f)
                .cell(AbsorbFx.R.method_43056() ? 4 : 13).decal().fadeIn(0.02f).add();
    }

    /** Crimson glow laid flat on the ground. */
    static void heat(class_243 at, float radius, int life, float alpha) {
        // Lifted 0.05, just above crack's 0.02; land and fissure draw the crack first and this
        // glow after it at the same point.
        AbsorbFx.sprite(at.method_1031(0, 0.05, 0), life).size(radius, radius * 1.1f)
                .color(CRIMSON[0], CRIMSON[1], CRIMSON[2]).alpha(alpha, 0.0f).cell(0)
                .flat(UP).add();
    }

    /** Camera shake around the given point. */
    static void shake(class_243 at, float power) {
        // Every camera shake in this class passes through here with its power unchanged, so the
        // scaling of shake strength lives only at the call sites.
        AbsorbClient.shake(at, power);
    }

    /** Plays a local sound in the player category. */
    static void sound(class_243 at, class_3414 s, float volume, float pitch) {
        // Plays nothing while field_1687 is null; volume and pitch pass through unchanged, and
        // step uses pitches below 1 with a small random spread.
        class_310 m = class_310.method_1551();
        if (m.field_1687 != null)
            m.field_1687.method_8486(at.field_1352, at.field_1351, at.field_1350, s, class_3419.field_15248,
                    volume, pitch, false);
    }

    // ----- the moves -----
    static void play(JuggernautMoves.Fx f) {
        // Effects need the client world both to look up src and to tint dust by block, so a
        // relayed event is dropped while field_1687 is null.
        class_310 m = class_310.method_1551();
        if (m.field_1687 == null)
            return;
        // The event's x, y, z is the origin for every kind, though several kinds offset from it.
        class_243 at = new class_243(f.x(), f.y(), f.z());
        // src is null when the id matches no entity in this world. Kinds 2, 7, 14, 18 and 22 check
        // for or handle null, and kind 4 only compares it with field_1724.
        class_1297 src = m.field_1687.method_8469(f.entity());
        // Each kind reads a, b, c and data in its own way. data is a block state id for every kind
        // that calls state(f.data()), but an entity id for kinds 10 and 21.
        switch (f.kind()) {
            case 0 -> {
                // a is the charge. At 1.0 it gives a 0.95 flash, 13 sparks at force 0.4 and a
                // shake of 0.22; at 0 the streak sprite has zero height and there is no shake.
                float charge = f.a();
                flash(at, 0.6f + 0.35f * charge, CRIMSON, 6);
                AbsorbFx.sprite(at, 7).size(0.2f, 1.1f * charge).color(EMBER[0], EMBER[1], EMBER[2])
                        .alpha(0.9f, 0.0f).cell(3).add();
                sparks(at, 8 + (int) (5 * charge), 0.3f + 0.1f * charge, EMBER);
                shake(at, 0.22f * charge);
            }
            case 1 -> {
                // a, b, c form a surface normal, normalised here. The rings sit 0.1 and 0.15 back
                // against it, and the chunks get a bias of −0.35 along it.
                class_243 n = new class_243(f.a(), f.b(), f.c()).method_1029();
                class_2680 st = state(f.data());
                flash(at, 2.4f, CRIMSON, 8);
                ring(at.method_1020(n.method_1021(0.1)), n, 0.5f, 4.4f, 14, EMBER, 0.8f);
                ring(at.method_1020(n.method_1021(0.15)), n, 0.3f, 2.6f, 9, HOT, 0.9f);
                chunks(at, st, 26, 0.25f, 0.35f, 0.3f, n.method_1021(-0.35));
                // A dark scar laid flat on the hit surface, 0.06 back along the normal, lasting
                // 160 ticks.
                AbsorbFx.sprite(at.method_1020(n.method_1021(0.06)), 160).size(1.6f, 1.7f)
                        .color(0.05f, 0.04f, 0.035f).alpha(0.85f, 0.0f).cell(4).flat(n).blend()
                        .add();
                // The dust ring starts one block below the hit point, with the tint still sampled
                // at at.
                dustRing(at.method_1031(0, -1, 0), 2.4f, 26, color(st, at), 1.4f);
                sparks(at, 20, 0.5f, EMBER);
                shake(at, 1.8f);
            }
            case 2 -> {
                class_2680 st = state(f.data());
                // a sets the size: a = 4 gives rings of diameter 6.8 and 4.4 and a dust ring of
                // reach 4.
                ring(at.method_1031(0, 0.1, 0), UP, 1.0f, f.a() * 1.7f, 16, CRIMSON, 0.8f);
                ring(at.method_1031(0, 0.12, 0), UP, 0.5f, f.a() * 1.1f, 10, HOT, 0.85f);
                dustRing(at, f.a(), 40, color(st, at), 1.3f);
                if (src != null) {
                    // With a known source, a flash appears at head and 40 motes spawn on a circle
                    // of radius 1.3 around src's position, at random heights up to method_17682.
                    class_243 head = src.method_5829().method_1005();
                    flash(head, 2.2f, CRIMSON, 10);
                    for (int i = 0; i < 40; i++) {
                        double a = AbsorbFx.R.method_43057() * 6.2831855F;
                        AbsorbFx.sprite(
                                        src.method_19538().method_1031(Math.cos(a) * 1.3,
                                                AbsorbFx.R.method_43057() * src.method_17682(),
                                                Math.sin(a) * 1.3), 25 + AbsorbFx.R.method_43048(20))
                                .vel(new class_243(Math.cos(a) * 0.06, 0.08 + AbsorbFx.R.method_43057() * 0.08,
                                        Math.sin(a) * 0.06))
                                .size(0.09f, 0.01f).color(AbsorbFx.R.method_43056() ? EMBER[0] : CRIMSON[0],
                                        AbsorbFx.R.method_43056() ? EMBER[1] : CRIMSON[1], CRIMSON[2])
                                .alpha(1.0f, 0.0f).cell(15).drag(0.95f).add();
                    }
                    arcs(head, 1.2f * src.method_17681(), 12);
                }
                shake(at, 0.9f);
            }
            // a is passed as intensity and b as force; see land for how each scales.
            case 3 -> land(at, f.a(), f.b(), state(f.data()));
            case 4 -> {
                // r scales the ring diameters (2.6·r flat, 2.2·r on the two side axes), the smoke
                // spread (0.5·r) and the arc radius.
                float r = f.a();
                flash(at, 3.2f, CRIMSON, 9);
                flash(at, 1.4f, HOT, 5);
                ring(at, UP, 0.5f, r * 2.6f, 16, CRIMSON, 0.8f);
                ring(at, new class_243(1, 0, 0), 0.4f, r * 2.2f, 13, EMBER, 0.7f);
                ring(at, new class_243(0, 0, 1), 0.4f, r * 2.2f, 13, EMBER, 0.7f);
                sparks(at, 40, 0.65f, EMBER);
                smoke(at, 22, r * 0.5f, SOOT, 0.55f, 1.4f);
                arcs(at, r, 14);
                // buried() fires only for the local player's own event, and only when b is
                // positive.
                if (f.b() > 0 && src == m.field_1724)
                    JuggernautMovesClient.buried();
                shake(at, 1.6f);
            }
            case 5 -> {
                class_2680 st = state(f.data());
                crack(at, 1.9f, 140);
                heat(at, 1.2f, 30, 0.6f);
                dustRing(at, 2.6f, 26, color(st, at), 1.2f);
                chunks(at, st, 14, 0.25f, 0.45f, 0.25f, class_243.field_1353);
                ring(at.method_1031(0, 0.1, 0), UP, 0.4f, 3.4f, 12, CRIMSON, 0.7f);
                flash(at.method_1031(0, 0.3, 0), 1.3f, CRIMSON, 6);
                shake(at, 1.0f);
            }
            case 6 ->
                    fissure(at, new class_243(f.a(), 0, f.b()), (int) f.c(), state(f.data()));
            // The direction from a, b, c is normalised before clap offsets its rings and streaks
            // along it.
            case 7 -> clap(at, new class_243(f.a(), f.b(), f.c()).method_1029(), src);
            case 8 -> {
                flash(at, 0.9f, CRIMSON, 6);
                sparks(at, 10, 0.3f, EMBER);
                shake(at, 0.3f);
            }
            // 19 is the wall-facing variant.
            case 9, 19 -> {
                class_243 n = new class_243(f.a(), 0, f.c());
                class_2680 st = state(f.data());
                // Kind 19 faces its ring and dark scar along n only when n is non-zero; otherwise
                // both kinds use UP and a ground crack 0.6 below.
                boolean wall = f.kind() == 19;
                flash(at, 1.7f, CRIMSON, 7);
                ring(at, wall && n.method_1027() > 0 ? n : UP, 0.4f, 3.2f, 12, EMBER, 0.75f);
                chunks(at, st, 18, 0.3f, 0.4f, 0.26f, wall ? n.method_1021(-0.2) : class_243.field_1353);
                smoke(at, 14, 0.6f, dusty(color(st, at)), 0.6f, 1.1f);
                if (wall && n.method_1027() > 0)
                    AbsorbFx.sprite(at.method_1019(n.method_1021(0.55)), 140).size(1.3f, 1.4f)
                            .color(0.05f, 0.04f, 0.035f).alpha(0.8f, 0.0f).cell(13).flat(n).blend()
                            .add();
                else
                    crack(at.method_1031(0, -0.6, 0), 1.6f, 120);
                shake(at, 1.0f);
            }
            case 10 -> {
                // Keyed by data, the bound entity's id. The Band stores the event's entity as
                // caster, now() as start, a as duration and b as index; a second event for the
                // same id replaces the band and restarts its timer.
                BOUND.put(f.data(), new Band(f.entity(), now(), (int) f.a(), (int) f.b()));
                sparks(at, 6, 0.25f, CRIMSON);
            }
            case 11 -> {
                flash(at, 3.0f, CRIMSON, 10);
                ring(at, UP, 0.5f, 3.4f, 12, CRIMSON, 0.8f);
                ring(at, new class_243(1, 0, 0), 0.5f, 3.2f, 12, EMBER, 0.6f);
                ring(at, new class_243(0, 0, 1), 0.5f, 3.2f, 12, EMBER, 0.6f);
                sparks(at, 26, 0.45f, EMBER);
                motes(at, 20, 0.9f, CRIMSON);
                shake(at, 0.5f);
            }
            case 12 -> {
                // n comes from a and c only; when both are zero the slash sprite falls back to
                // lying flat on UP.
                class_243 n = new class_243(f.a(), 0, f.c());
                AbsorbFx.sprite(at, 9).size(0.3f, 1.6f).color(CRIMSON[0], CRIMSON[1], CRIMSON[2])
                        .alpha(0.9f, 0.0f).cell(3).flat(n.method_1027() > 0 ? n : UP).add();
                flash(at, 0.8f, CRIMSON, 5);
                sparks(at, 12, 0.35f, HOT);
            }
            case 13 -> {
                class_2680 st = state(f.data());
                // b > 0 picks the big variant: a longer crack (140 against 90 ticks), 32 dust
                // puffs against 14, 14 chunks against 5, a brighter heat glow and a stronger
                // shake.
                boolean big = f.b() > 0;
                // a scales the whole impact: a = 4 gives a crack of 1.8, heat 1.2, dust reach 3.2
                // and a ring 5.2 across.
                float r = f.a();
                crack(at, r * 0.45f, big ? 140 : 90);
                heat(at, r * 0.3f, 20, big ? 0.5f : 0.3f);
                dustRing(at, r * 0.8f, big ? 32 : 14, color(st, at), big ? 1.3f : 0.9f);
                ring(at.method_1031(0, 0.1, 0), UP, 0.3f, r * 1.3f, big ? 16 : 10, CRIMSON,
                        big ? 0.75f : 0.45f);
                chunks(at, st, big ? 14 : 5, 0.2f, 0.4f, 0.2f, class_243.field_1353);
                shake(at, big ? 0.9f : 0.35f);
            }
            case 14 -> avatar(at, src, state(f.data()));
            case 15 -> {
                smoke(at, 30, 0.8f, SOOT, 0.6f, 1.2f);
                motes(at, 20, 0.8f, DEEP);
                flash(at, 1.6f, DEEP, 12);
            }
            case 16 -> {
                class_2680 st = state(f.data());
                float r = f.a();
                flash(at, 2.2f, HOT, 6);
                flash(at, 1.6f, CRIMSON, 8);
                ring(at, UP, 0.5f, r * 1.4f, 14, dusty(color(st, at)), 0.7f);
                smoke(at, 28, 0.9f, dusty(color(st, at)), 0.7f, 1.3f);
                chunks(at, st, 20, 0.35f, 0.45f, 0.3f, class_243.field_1353);
                shake(at, 1.3f);
            }
            case 17 -> {
                AbsorbFx.sprite(at, 7).size(0.2f, 1.2f).color(CRIMSON[0], CRIMSON[1], CRIMSON[2])
                        .alpha(0.9f, 0.0f).cell(3).add();
                sparks(at, 10, 0.3f, HOT);
            }
            case 18 -> {
                class_243 n = new class_243(f.a(), 0, f.c());
                // The rings sit 1.4 and 1.0 out along n, and the 22 streaks below fly along n at
                // 1.4 plus a random share, with jitter.
                ring(at.method_1019(n.method_1021(1.4)), n, 0.4f, 2.8f, 9, HOT, 0.8f);
                ring(at.method_1019(n.method_1021(1.0)), n, 0.3f, 1.8f, 7, CRIMSON, 0.9f);
                for (int i = 0; i < 22; i++)
                    AbsorbFx.sprite(at.method_1019(rnd(0.5)), 7 + AbsorbFx.R.method_43048(6))
                            .vel(n.method_1021(1.4 + AbsorbFx.R.method_43057() * 0.6)
                                    .method_1019(rnd(0.08))).size(0.07f, 0.02f)
                            .color(HOT[0], HOT[1], HOT[2]).alpha(0.85f, 0.0f).cell(2).streak(3.2f)
                            .drag(0.88f).add();
                // The dust at src ignores data; it is tinted from the id of a fixed block's
                // default state, passed back through state().
                if (src != null)
                    dustRing(src.method_19538(), 1.4f, 16, color(
                            state(class_2248.method_9507(class_2246.field_10566.method_9564())),
                            at), 1.0f);
                shake(at, 0.6f);
            }
            case 20 -> {
                class_2680 st = state(f.data());
                chunks(at, st, 26, 0.25f, 0.65f, 0.3f, class_243.field_1353);
                dustRing(at, 2.2f, 30, color(st, at), 1.4f);
                crack(at.method_1031(0, -1.9, 0), 2.6f, 260);
                smoke(at, 10, 0.6f, dusty(color(st, at)), 0.6f, 1.0f);
                shake(at, 0.8f);
            }
            // Only marks data's entity for 30 ticks; tick draws the trail each tick while that
            // entity moves.
            case 21 -> TRAILS.put(f.data(), now() + 30L);
            case 22 -> {
                class_243 n = new class_243(f.a(), 0, f.c());
                // Dust is placed 1.0 plus a random share back along −n, and drifts further back at
                // 0.18.
                float[] cc = dusty(color(state(f.data()), at));
                for (int i = 0; i < 14; i++)
                    AbsorbFx.sprite(
                                    at.method_1020(n.method_1021(1.0f + AbsorbFx.R.method_43057()))
                                            .method_1019(rnd(0.3)).method_1031(0, 0.2, 0),
                                    28 + AbsorbFx.R.method_43048(14))
                            .vel(n.method_1021(-0.18).method_1019(rnd(0.05)).method_1031(0, 0.05, 0))
                            .size(0.4f, 1.3f).color(cc[0], cc[1], cc[2]).alpha(0.7f, 0.0f).cell(1)
                            .drag(0.9f).blend().add();
                // Steam and eyes need a player source and are skipped for the local player in
                // first person, the same test that eyes applies itself.
                if (src instanceof class_1657 pl
                        && !(pl == m.field_1724 && m.field_1690.method_31044().method_31034())) {
                    // Steam jets from both sides of the head, plus the glowing eyes.
                    class_243 head = pl.method_33571().method_1019(n.method_1021(0.75)).method_1031(0, -0.25, 0);
                    // side is n turned a quarter in the horizontal plane, at 0.16 times n's
                    // length; s = −1 and 1 put four jets on each side of the head.
                    class_243 side = new class_243(-n.field_1350, 0, n.field_1352).method_1021(0.16);
                    for (int s = -1; s <= 1; s += 2)
                        for (int i = 0; i < 4; i++)
                            AbsorbFx.sprite(head.method_1019(side.method_1021(s)), 16 + AbsorbFx.R.method_43048(8))
                                    .vel(n.method_1021(0.1).method_1019(side.method_1021(s * 0.2))
                                            .method_1031(0, -0.02, 0).method_1019(rnd(0.01)))
                                    .size(0.15f, 0.7f).color(STEAM[0], STEAM[1], STEAM[2])
                                    .alpha(0.5f, 0.0f).cell(7).drag(0.9f).blend().add();
                    // Eyes here last 10 ticks at full alpha with a 1.6 glow, larger than the
                    // 2-tick ambient eyes.
                    eyes(pl, 1.0f, 10, 1.6f);
                }
                shake(at, 0.4f);
            }
            case 23 -> {
                class_2680 st = state(f.data());
                crack(at, 1.7f, 120);
                dustRing(at, 2.2f, 28, color(st, at), 1.3f);
                chunks(at, st, 10, 0.25f, 0.5f, 0.22f, class_243.field_1353);
                ring(at.method_1031(0, 0.1, 0), UP, 0.4f, 3.4f, 10, dusty(color(st, at)), 0.6f);
                shake(at, 0.6f);
            }
            case 24 -> {
                AbsorbFx.sprite(at, 6).size(0.2f, 1.2f).color(STEAM[0], STEAM[1], STEAM[2])
                        .alpha(0.4f, 0.0f).cell(3).add();
            }
            case 25 -> {
                flash(at, 0.6f, CRIMSON, 5);
                sparks(at, 8, 0.3f, EMBER);
                smoke(at, 5, 0.3f, STEAM, 0.3f, 0.5f);
                shake(at, 0.2f);
            }
            case 26 -> {
                flash(at, 1.6f, CRIMSON, 12);
                AbsorbFx.sprite(at, 10).size(0.3f, 2.4f).color(CRIMSON[0], CRIMSON[1], CRIMSON[2])
                        .alpha(0.9f, 0.0f).cell(3).add();
                motes(at, 16, 0.5f, CRIMSON);
                arcs(at, 1.2f, 8);
                shake(at, 0.4f);
            }
            case 27 -> {
                // r scales kind 27, while b and c give the ring axis. With r = 1 the ground rings
                // reach diameters 7.5 and 5.5, the dust reaches 4.5 and the shake is 2.6.
                float r = f.a();
                class_243 n = new class_243(f.b(), 0, f.c());
                class_2680 st = state(f.data());
                // nb sits 1.2 below at for the ground rings and dust; the crack adds the 1.2 back,
                // so the scar lies at at's height.
                class_243 nb = at.method_1031(0, -1.2, 0);
                flash(at, 3.6f * r, CRIMSON, 10);
                flash(at, 2.6f * r, GAMMA, 9);
                flash(at, 1.4f, HOT, 5);
                ring(at, n, 0.4f, 4.8f * r, 14, CRIMSON, 0.85f);
                ring(at, n, 0.3f, 3.6f * r, 12, GAMMA, 0.8f);
                ring(nb, UP, 0.8f, 7.5f * r, 20, EMBER, 0.75f);
                ring(nb, UP, 0.5f, 5.5f * r, 16, GAMMA, 0.7f);
                dustRing(nb, 4.5f * r, 60, color(st, at), 1.6f);
                chunks(at, st, 34, 0.3f, 0.55f, 0.4f, class_243.field_1353);
                sparks(at, 50, 0.75f, EMBER);
                sparks(at, 30, 0.6f, GAMMA);
                crack(nb.method_1031(0, 1.2, 0), 3.4f * r, 200);
                smoke(at, 24, 1.4f * r, SOOT, 0.5f, 1.6f);
                arcs(at, 2.2f * r, 18);
                shake(at, 2.6f * r);
            }
            // Kinds not listed here draw nothing.
            default -> {
            }
        }
    }

    /**
     * Each arc runs along a random direction from 0.2·radius out to 0.6·radius plus a random share
     * of up to another 0.6·radius. With radius 2, a is 0.4 out and b is 1.2 to 2.4 out.
     */
    static void arcs(class_243 at, float radius, int n) {
        for (int i = 0; i < n; i++) {
            class_243 d = rnd(1).method_1029();
            class_243 a = at.method_1019(d.method_1021(radius * 0.2)),
                    b = at.method_1019(d.method_1021(radius * (0.6 + AbsorbFx.R.method_43057() * 0.6)));
            // The sprite sits at the 0.5 point given by method_35590 between a and b, moves with
            // 0.4 times b − a, and uses zero drag; its width grows by 0.02 per unit of radius.
            AbsorbFx.sprite(a.method_35590(b, 0.5), 3 + AbsorbFx.R.method_43048(4))
                    .vel(b.method_1020(a).method_1021(0.4))
                    .size(0.12f + radius * 0.02f, 0.1f).color(CRIMSON[0], CRIMSON[1] + 0.1f, CRIMSON[2] + 0.1f)
                    .alpha(1.0f, 0.0f).cell(9).streak(2.5f).drag(0.0f).add();
        }
    }

    /**
     * Ground impact scaled by {@code intensity}; {@code force} scales the camera shake.
     */
    static void land(class_243 at, float intensity, float force, class_2680 st) {
        // The tint is looked up once and shared by the dust ring and the dusty outer ring.
        int c = color(st, at);
        // The scar: cracks with heat under them, then dust, chunks, rings and the flash.
        crack(at, intensity * 0.55f, 180);
        crack(at, intensity * 0.32f, 180);
        heat(at, intensity * 0.5f, 34, 0.55f);
        // Counts grow with intensity: intensity 2 gives 42 dust puffs at size 1.6, and 26 chunks
        // at spread 0.43.
        dustRing(at, intensity, 30 + (int) (intensity * 6), c, 1.4f + intensity * 0.10f);
        chunks(at, st, 18 + (int) (intensity * 4), 0.35f + intensity * 0.04f, 0.45f, 0.28f, class_243.field_1353);
        ring(at.method_1031(0, 0.1, 0), UP, 0.6f, intensity * 1.8f, 18, dusty(c), 0.7f);
        ring(at.method_1031(0, 0.12, 0), UP, 0.3f, intensity * 1.15f, 11, CRIMSON, 0.8f);
        flash(at.method_1031(0, 0.4, 0), 1.6f + intensity * 0.2f, CRIMSON, 8);
        // Ground spikes in a ring around the impact.
        int shards = (int) (intensity * 3.2f);
        // shards is truncated: intensity 2 gives 6 spikes, and anything under 0.3125 gives 0, so
        // the loop never runs and its angle division is never evaluated.
        for (int i = 0; i < shards; i++) {
            // Spikes are spaced evenly around the circle with up to 0.4 radians of jitter, and sit
            // 0.42·intensity plus a random share of 0.14·intensity from the centre.
            double a = i * 6.2831855F / shards + AbsorbFx.R.method_43057() * 0.4,
                    d = intensity * (0.42 + AbsorbFx.R.method_43057() * 0.14);
            // Spike size is multiplied by 0.6 + intensity/12, so intensity 6 gives a factor of
            // 1.1; the second size is independent of intensity.
            AbsorbFx.spike(at.method_1031(Math.cos(a) * d, 0, Math.sin(a) * d), st,
                    (0.35f + AbsorbFx.R.method_43057() * 0.6f) * (0.6f + intensity / 12f),
                    0.55f + AbsorbFx.R.method_43057() * 0.45f, 46 + AbsorbFx.R.method_43048(30));
        }
        // The shake is 0.8 + 0.045·force, capped at 2.2: force 20 gives 1.7, and any force of 31.2
        // or more hits the cap.
        shake(at, Math.min(2.2f, 0.8f + force * 0.045f));
    }

    /** One segment of a fissure along a line: spike, chunks, crack scar, hot seam, spray. */
    static void fissure(class_243 from, class_243 along, int seed, class_2680 st) {
        // side is along rotated a quarter turn in the horizontal plane: along (1, 0, 0) gives side
        // (0, 0, 1).
        class_243 side = new class_243(-along.field_1350, 0, along.field_1352);
        int c = color(st, from);
        // A spike beside the fault line and a chunk flung to either side.
        AbsorbFx.spike(from.method_1019(side.method_1021((AbsorbFx.R.method_43056() ? -1 : 1)
                                * (0.35 + AbsorbFx.R.method_43057() * 0.25)))
                        .method_1019(along.method_1021(AbsorbFx.R.method_43059() * 0.2)), st,
                0.5f + AbsorbFx.R.method_43057() * 0.6f,
                0.6f + AbsorbFx.R.method_43057() * 0.3f, 40 + AbsorbFx.R.method_43048(14));
        // k = 0 and k = 1 send one chunk to each side of the line, each pushed outward along side
        // and lifted 0.26 plus a random share.
        for (int k = 0; k < 2; k++)
            AbsorbFx.chunk(from.method_1019(side.method_1021((k == 0 ? -1 : 1)
                                    * (0.25 + AbsorbFx.R.method_43057() * 0.35)))
                            .method_1031(0, 0.1, 0),
                    side.method_1021((k == 0 ? -1 : 1) * (0.04 + AbsorbFx.R.method_43057() * 0.05))
                            .method_1031(0, 0.26 + AbsorbFx.R.method_43057() * 0.14, 0),
                    0.5f + AbsorbFx.R.method_43057() * 0.25f, st, 34 + AbsorbFx.R.method_43048(16));
        // Scar, glowing seam, dust and an ember spray.
        crack(from, 1.0f, 130);
        heat(from, 0.75f, 40, 0.6f);
        // A small HOT sprite laid on UP forms the glowing seam above the heat glow drawn just
        // before it.
        AbsorbFx.sprite(from.method_1031(0, 0.1, 0), 30).size(0.35f, 0.5f).color(HOT[0], HOT[1], HOT[2])
                .alpha(0.7f, 0.0f).cell(0).flat(UP).add();
        chunks(from, st, 4, 0.12f, 0.4f, 0.2f, class_243.field_1353);
        float[] cc = dusty(c);
        // Five dusty puffs, tinted from the block colour c, rise slowly around the segment.
        for (int i = 0; i < 5; i++)
            AbsorbFx.sprite(from.method_1019(rnd(0.4)).method_1031(0, 0.2, 0), 26 + AbsorbFx.R.method_43048(16))
                    .vel(rnd(0.04).method_1031(0, 0.05, 0)).size(0.4f, 1.3f).color(cc[0], cc[1], cc[2])
                    .alpha(0.7f, 0.0f).cell(1).drag(0.9f).blend().add();
        // Three ember streaks shoot upward at 0.18 plus a random share, with little sideways
        // spread.
        for (int i = 0; i < 3; i++)
            AbsorbFx.sprite(from.method_1019(rnd(0.25)), 12 + AbsorbFx.R.method_43048(8))
                    .vel(new class_243(AbsorbFx.R.method_43059() * 0.04, 0.18 + AbsorbFx.R.method_43057() * 0.15,
                            AbsorbFx.R.method_43059() * 0.04)).size(0.06f, 0.015f)
                    .color(EMBER[0], EMBER[1], EMBER[2]).alpha(1.0f, 0.0f).cell(2).streak(2.2f)
                    .drag(0.9f).gravity(-0.01f).add();
        // Each segment shakes only lightly, since a fissure is drawn as several segments.
        shake(from, 0.35f);
    }

    /** A thunder clap: flashes, rings along the direction, streaks and steam. */
    static void clap(class_243 at, class_243 n, class_1297 target) {
        // Two flashes, then three rings spreading along the clap's direction.
        flash(at, 1.9f, HOT, 4);
        flash(at, 2.8f, CRIMSON, 8);
        // The rings step out along n at 0.6, 2.2 and 4.5, each wider, longer-lived and fainter
        // than the last (alpha 0.9, 0.7, 0.45).
        ring(at.method_1019(n.method_1021(0.6)), n, 0.3f, 2.3f, 8, HOT, 0.9f);
        ring(at.method_1019(n.method_1021(2.2)), n, 0.6f, 4.2f, 12, CRIMSON, 0.7f);
        ring(at.method_1019(n.method_1021(4.5)), n, 1.0f, 6.8f, 16, CRIMSON, 0.45f);
        // 34 HOT streaks fly along n at 1.3 plus a random share, then 18 faint steam puffs follow
        // at about half that speed.
        for (int i = 0; i < 34; i++)
            AbsorbFx.sprite(at.method_1019(rnd(0.45)), 8 + AbsorbFx.R.method_43048(8))
                    .vel(n.method_1021(1.3 + AbsorbFx.R.method_43057() * 0.7).method_1019(rnd(0.18)))
                    .size(0.07f, 0.02f)
                    .color(HOT[0], HOT[1], HOT[2]).alpha(0.9f, 0.0f).cell(2).streak(3.6f)
                    .drag(0.9f).add();
        for (int i = 0; i < 18; i++)
            AbsorbFx.sprite(at.method_1019(rnd(0.4)), 16 + AbsorbFx.R.method_43048(10))
                    .vel(n.method_1021(0.6 + AbsorbFx.R.method_43057() * 0.5).method_1019(rnd(0.12)))
                    .size(0.3f, 1.5f)
                    .color(STEAM[0], STEAM[1], STEAM[2]).alpha(0.28f, 0.0f).cell(7).drag(0.9f)
                    .blend().add();
        // A line of dust from the target onward, tinted by the blocks under it.
        if (target != null) {
            // side is n's horizontal part, normalised, so the dust line runs along the clap's
            // direction rather than across it.
            class_243 side = new class_243(n.field_1352, 0, n.field_1350).method_1029();
            class_638 world = class_310.method_1551().field_1687;
            for (int i = 0; i < 8; i++) {
                // There are eight points past the target, at 1.6, 2.7 and so on up to 9.3; each is
                // tinted by the block half a block below it.
                class_243 p = target.method_19538().method_1019(side.method_1021(1.6 + i * 1.1));
                // Without a world, the fixed fallback colour is used directly instead of a block
                // lookup.
                float[] tint = dusty(world == null ? 0x8A7A6A : color(
                        world.method_8320(
                                class_2338.method_49637(p.field_1352, p.field_1351 - 0.5, p.field_1350)), p));
                AbsorbFx.sprite(p.method_1031(0, 0.2, 0), 24 + AbsorbFx.R.method_43048(10))
                        .vel(side.method_1021(0.25 + AbsorbFx.R.method_43057() * 0.2).method_1031(0, 0.03, 0))
                        .size(0.5f, 1.6f)
                        .color(tint[0], tint[1], tint[2]).alpha(0.6f, 0.0f).cell(1).drag(0.9f)
                        .blend().add();
            }
        }
        shake(at, 1.0f);
    }

    /** The avatar's arrival: rising streaks, rings, flashes and a wide ground scar. */
    static void avatar(class_243 at, class_1297 src, class_2680 st) {
        // The tint is looked up once, for the wide dust ring.
        int c = color(st, at);
        // Without a source entity, the top point sits 1.5 above at.
        class_243 top = src == null ? at.method_1031(0, 1.5, 0) : src.method_5829().method_1005();
        // Streaks shooting upward around the point.
        for (int i = 0; i < 70; i++) {
            // Streak bases lie on a ring 0.4 to about 1.7 from at, up to 0.5 high, and each shoots
            // straight up at 1.1 plus a random share.
            double a = AbsorbFx.R.method_43057() * 6.2831855F, d = 0.4 + AbsorbFx.R.method_43057() * 1.3;
            class_243 rise = at.method_1031(Math.cos(a) * d, AbsorbFx.R.method_43057() * 0.5, Math.sin(a) * d);
            // When method_43057 is under 0.3 the streak is HOT; otherwise a coin flip picks
            // CRIMSON or EMBER.
            float[] cc = AbsorbFx.R.method_43057() < 0.3f ? HOT : (AbsorbFx.R.method_43056() ? CRIMSON : EMBER);
            AbsorbFx.sprite(rise, 14 + AbsorbFx.R.method_43048(12))
                    .vel(new class_243(0, 1.1 + AbsorbFx.R.method_43057() * 0.9, 0))
                    .size(0.1f, 0.03f).color(cc[0], cc[1], cc[2]).alpha(1.0f, 0.0f).cell(2)
                    .streak(2.4f).drag(0.93f).add();
        }
        // The ground rings are 18 and 11 across, and a third ring of 7 sits at top.
        ring(at.method_1031(0, 0.1, 0), UP, 1.0f, 18f, 24, CRIMSON, 0.8f);
        ring(at.method_1031(0, 0.12, 0), UP, 1.0f, 11f, 16, HOT, 0.85f);
        ring(top, UP, 0.5f, 7f, 14, EMBER, 0.6f);
        flash(top, 5.0f, CRIMSON, 14);
        flash(top, 2.2f, HOT, 7);
        dustRing(at, 7f, 60, c, 1.8f);
        chunks(at, st, 30, 0.5f, 0.5f, 0.3f, class_243.field_1353);
        crack(at, 3.2f, 220);
        heat(at, 2.6f, 50, 0.6f);
        motes(top, 50, 1.4f, CRIMSON);
        arcs(top, 2.4f, 18);
        shake(at, 2.1f);
    }

    static void eyes(class_1657 u, float scale, int life, float glow) {
        class_310 m = class_310.method_1551();
        if (u == m.field_1724 && m.field_1690.method_31044().method_31034())
            return; // never in your own first-person view
        // field_6283 serves as the yaw for both the forward and the sideways axis, so the eyes
        // follow that angle.
        float yaw = u.field_6283;
        class_243 f = dir(yaw), r = dir(yaw + 90);
        // Eye position scales with the body height.
        float k = u.method_17682() / 2.85f;
        // k = height/2.85, so a body 2.85 tall gives k = 1. The eyes then sit 0.47 ahead of 0.985
        // times method_5751 above the feet, and 0.14 to each side.
        class_243 head = u.method_19538().method_1031(0, u.method_5751() * 0.985, 0).method_1019(f.method_1021(0.47 * k));
        for (int side = -1; side <= 1; side += 2) {
            class_243 e = head.method_1019(r.method_1021(0.14 * k * side));
            // Each eye has a small HOT core at alpha scale and a wider CRIMSON halo at 0.6·scale;
            // glow scales both sizes.
            AbsorbFx.sprite(e, life).size(0.09f * glow, 0.07f * glow)
                    .color(HOT[0], HOT[1], HOT[2]).alpha(scale, 0.0f).cell(0).add();
            AbsorbFx.sprite(e, life).size(0.22f * glow, 0.18f * glow)
                    .color(CRIMSON[0], CRIMSON[1], CRIMSON[2]).alpha(0.6f * scale, 0.0f)
                    .cell(0).add();
        }
    }

    /** Hurls chunks of the given blocks, with dust from every second one. */
    static void debris(JuggernautMoves.Debris d) {
        // The whole batch is dropped while field_1687 is null.
        if (class_310.method_1551().field_1687 == null)
            return;
        int n = d.pos().length;
        int mult = n > 60 ? 1 : n > 24 ? 2 : 3; // fewer chunks per block for large batches
        // away is the horizontal push from dx and dz; chunk speed along it is power times 0.12
        // plus a random share, with a small upward lift.
        class_243 away = new class_243(d.dx(), 0, d.dz());
        // The loop is bounded by both array lengths, so a states array shorter than pos ends the
        // loop early instead of indexing past it.
        for (int i = 0; i < n && i < d.states().length; i++) {
            class_2680 s = state(d.states()[i]);
            // Each packed position becomes a point through class_2338.method_10092 and
            // method_46558, which then serves as both the chunk origin and the tint sample.
            class_243 p = class_2338.method_10092(d.pos()[i]).method_46558();
            // mult chunks per block: 10 blocks give 30 chunks, 30 blocks give 60 and 100 blocks
            // give 100.
            for (int m = 0; m < mult; m++) {
                class_243 v = away.method_1021(d.power() * (0.12 + AbsorbFx.R.method_43057() * 0.22))
                        .method_1019(rnd(0.11))
                        .method_1031(0, 0.1 + AbsorbFx.R.method_43057() * 0.2, 0);
                AbsorbFx.chunk(p.method_1019(rnd(0.25)), v, 0.14f + AbsorbFx.R.method_43057() * 0.2f, s,
                        40 + AbsorbFx.R.method_43048(50));
            }
            // Dust comes only on even indices (i = 0, 2, 4, and so on), so a 5-block batch gets 3
            // puffs.
            if (i % 2 == 0) {
                float[] cc = dusty(color(s, p));
                AbsorbFx.sprite(p, 26 + AbsorbFx.R.method_43048(16))
                        .vel(away.method_1021(0.08).method_1019(rnd(0.03)).method_1031(0, 0.03, 0))
                        .size(0.5f, 1.4f).color(cc[0], cc[1], cc[2]).alpha(0.65f, 0.0f)
                        .cell(AbsorbFx.R.method_43056() ? 1 : 7).drag(0.9f).fadeIn(0.06f).blend().add();
            }
        }
    }

    // ----- per-player presence -----
    record Band(int caster, long start, int duration, int index) {}

    /**
     * Client ticks come in two phases; the END check makes the body run once per tick.
     */
    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END)
            return;
        class_310 m = class_310.method_1551();
        // The identity comparison runs before the null check, so leaving a world also empties the
        // maps.
        if (level != m.field_1687) {
            level = m.field_1687;
            BOUND.clear();
            TRAILS.clear();
            STEPS.clear();
        }
        // No effects are drawn while field_1687 is null or method_1493() is true; the maps were
        // already reset above when needed.
        if (m.field_1687 == null || m.method_1493())
            return;
        // Every modulo gate below uses this one clock value, so a gate like now % 3 == 0 fires on
        // every third tick for all players at once.
        long now = ClientMoveClock.game();
        // A player is skipped when it has no Vis, is not in the form, or method_5767 is true.
        for (class_1657 u : m.field_1687.method_18456()) {
            JuggernautMovesClient.Vis vis = JuggernautMovesClient.vis(u);
            if (vis == null || !Juggernaut.form(u) || u.method_5767())
                continue;
            ambient(u, vis, now);
        }
        // Bound entities shed crimson motes until their band runs out.
        BOUND.entrySet().removeIf(
                en -> now - en.getValue().start() > en.getValue().duration() + 12
                        || m.field_1687.method_8469(en.getKey()) == null);
        // Expiry runs before this loop, so the loop never removes entries while iterating. A band
        // with start 100 and duration 40 lasts through tick 152 and is removed on 153; bands whose
        // entity is gone are removed too.
        for (Map.Entry<Integer, Band> en : BOUND.entrySet()) {
            class_1297 v = m.field_1687.method_8469(en.getKey());
            // Only class_1309 entities get motes; any other entity keeps its entry until the band
            // expires.
            if (!(v instanceof class_1309 ll))
                continue;
            // One mote every third tick from the centre of the entity's box, spread by half its
            // width.
            if (now % 3 == 0)
                motes(ll.method_5829().method_1005(), 1, ll.method_17681() * 0.5f, CRIMSON);
        }
        // Trailed entities leave steam and sparks while they move.
        TRAILS.entrySet().removeIf(en -> now > en.getValue()
                || m.field_1687.method_8469(en.getKey()) == null);
        // Same order as BOUND: prune with removeIf first, then iterate the surviving ids.
        for (int id : TRAILS.keySet()) {
            class_1297 t = m.field_1687.method_8469(id);
            // An entity whose motion gives method_1027 under 0.02 emits nothing but keeps its
            // entry until it expires.
            if (t == null || t.method_18798().method_1027() < 0.02)
                continue;
            class_243 at = t.method_5829().method_1005();
            AbsorbFx.sprite(at.method_1019(rnd(0.2)), 14 + AbsorbFx.R.method_43048(8)).vel(rnd(0.02))
                    .size(0.3f, 0.9f)
                    .color(STEAM[0], STEAM[1], STEAM[2]).alpha(0.35f, 0.0f).cell(7).drag(0.9f)
                    .blend().add();
            // The crimson streak moves at −0.3 of the entity's motion, so it trails behind it, and
            // lives 6 ticks.
            AbsorbFx.sprite(at.method_1019(rnd(0.25)), 6).vel(t.method_18798().method_1021(-0.3))
                    .size(0.08f, 0.02f).color(CRIMSON[0], CRIMSON[1], CRIMSON[2]).alpha(0.8f, 0.0f)
                    .cell(2).streak(2.0f).add();
        }
    }

    /** Ambient effects around a player wearing the form, driven by its visible state bits. */
    static void ambient(class_1657 u, JuggernautMovesClient.Vis vis, long now) {
        class_243 at = u.method_19538();
        float h = u.method_17682(), w = u.method_17681();
        // charging needs vis.on(1) and a chargeAge past JuggernautMoves.LENGTH[1]; it also gates
        // the ring below, dimmer eyes, and step's extra effects.
        boolean charging =
                vis.on(1) && vis.chargeAge(0f) > JuggernautMoves.LENGTH[1];
        class_310 m = class_310.method_1551();
        // first is true only for the local player in first person; it thins, lowers and pushes
        // forward the charge effects.
        boolean first = u == m.field_1724 && m.field_1690.method_31044().method_31034();
        if (charging) {
            class_243 f = dir(u.field_6283);
            for (int i = 0; i < (first ? 1 : 3); i++) // fewer in your own first-person view
                AbsorbFx.sprite(
                                at.method_1019(rnd(w * 0.35)).method_1031(0, h * (first
                                        ? 0.1f + AbsorbFx.R.method_43057() * 0.25f
                                        : 0.25f + AbsorbFx.R.method_43057() * 0.7f), 0),
                                6 + AbsorbFx.R.method_43048(4)).vel(f.method_1021(-0.55)).size(0.07f, 0.02f)
                        .color(CRIMSON[0], CRIMSON[1], CRIMSON[2]).alpha(0.7f, 0.0f).cell(2)
                        .streak(2.8f).add();
            // The deep glow appears every second tick and is hidden in first person.
            if (now % 2 == 0 && !first)
                AbsorbFx.sprite(at.method_1019(rnd(w * 0.3)).method_1031(0, h * 0.5, 0), 8)
                        .vel(f.method_1021(-0.3))
                        .size(w * 0.4f, w * 0.2f).color(DEEP[0], DEEP[1], DEEP[2]).alpha(0.25f, 0.0f)
                        .cell(0).add();
            // A crimson ring ahead of the fist grows in with the held charge.
            float charge =
                    class_3532.method_15363((vis.chargeAge(0f) - JuggernautMoves.LENGTH[1] - 8) / 16f, 0f, 1f);
            // charge rises from 0 at 8 ticks past LENGTH[1] to 1 at 24 ticks past; 16 ticks past
            // gives 0.5. The ring shows every third tick while charge is positive.
            if (charge > 0 && now % 3 == 0) {
                // fist sits 0.5·width + 0.45 ahead at mid height; in first person the ring moves
                // 0.8 further forward at about half the opacity.
                class_243 fist = at.method_1019(f.method_1021(w * 0.5 + 0.45)).method_1031(0, h * 0.5, 0);
                AbsorbFx.sprite(fist.method_1019(f.method_1021(first ? 0.8 : 0.0)), 7).vel(f.method_1021(0.25))
                        .size(w * 0.55f, w * 1.1f).color(CRIMSON[0], CRIMSON[1], CRIMSON[2])
                        .alpha((first ? 0.18f : 0.35f) * charge, 0.0f).cell(14).flat(f).add();
                AbsorbFx.sprite(fist.method_1019(f.method_1021(0.2)), 5).vel(f.method_1021(0.3))
                        .size(w * 0.3f, w * 0.7f).color(HOT[0], HOT[1], HOT[2])
                        .alpha(0.25f * charge, 0.0f).cell(14).flat(f).add();
            }
        }
        // Airborne in this state: crimson streaks trail the motion, an ember ring when falling fast.
        if (vis.on(128) && !u.method_24828()) {
            // Streaks move at −0.35 of the player's motion so they trail. The ember ring needs y
            // motion below −0.6 and shows every second tick.
            class_243 v = u.method_18798();
            for (int i = 0; i < 2; i++)
                AbsorbFx.sprite(at.method_1019(rnd(w * 0.3)).method_1031(0, h * AbsorbFx.R.method_43057(), 0),
                                7 + AbsorbFx.R.method_43048(5))
                        .vel(v.method_1021(-0.35)).size(0.08f, 0.02f)
                        .color(CRIMSON[0], CRIMSON[1], CRIMSON[2]).alpha(0.75f, 0.0f).cell(2)
                        .streak(2.6f).add();
            if (v.field_1351 < -0.6 && now % 2 == 0)
                AbsorbFx.sprite(at.method_1031(0, h * 0.4, 0), 6).size(w * 0.5f, w * 0.9f)
                        .color(EMBER[0], EMBER[1], EMBER[2]).alpha(0.3f, 0.0f).cell(14).flat(UP).add();
        }
        // step runs whether or not charging is set, and uses it to add its crack, chunk, shake and
        // sounds.
        step(u, vis, now, charging);
        // vis.on(2) gives two rising sparks each tick, and a ground heat glow every fourth tick
        // while method_24828 is true.
        if (vis.on(2)) {
            // Hot sparks rising off the body.
            for (int i = 0; i < 2; i++) {
                class_243 seam = at.method_1019(rnd(w * 0.3)).method_1031(0, AbsorbFx.R.method_43057() * h, 0);
                float[] cc = AbsorbFx.R.method_43056() ? EMBER : CRIMSON;
                AbsorbFx.sprite(seam, 18 + AbsorbFx.R.method_43048(14))
                        .vel(new class_243(AbsorbFx.R.method_43059() * 0.015, 0.05 + AbsorbFx.R.method_43057() * 0.04,
                                AbsorbFx.R.method_43059() * 0.015))
                        .size(0.06f, 0.01f).color(cc[0], cc[1], cc[2]).alpha(1.0f, 0.0f).cell(15).drag(0.97f).add();
            }
            if (now % 4 == 0 && u.method_24828())
                heat(at, w * 0.8f, 8, 0.3f);
        }
        // vis.on(4) gives a thin crimson ring at a random height on the body every sixth tick.
        if (vis.on(4) && now % 6 == 0)
            ring(at.method_1031(0, AbsorbFx.R.method_43057() * h, 0), UP, w * 0.75f, w * 0.95f, 10, CRIMSON, 0.35f);
        // vis.on(16) adds swirling sparks, heat every third tick, arcs every ninth tick and eyes
        // each tick; without it, charging still shows dimmer eyes.
        if (vis.on(16)) {
            for (int i = 0; i < 3; i++) {
                double a = AbsorbFx.R.method_43057() * 6.2831855F, rr = AbsorbFx.R.method_43057() * h * 0.9;
                class_243 p = at.method_1031(Math.cos(a) * w * 0.6, rr, Math.sin(a) * w * 0.6);
                float[] cc = AbsorbFx.R.method_43057() < 0.3f ? HOT : CRIMSON;
                // A velocity of (−sin a, cos a) is tangent to the circle at angle a, so the sparks
                // swirl around the body as they rise.
                AbsorbFx.sprite(p, 20 + AbsorbFx.R.method_43048(12))
                        .vel(new class_243(-Math.sin(a) * 0.04, 0.05 + AbsorbFx.R.method_43057() * 0.05,
                                Math.cos(a) * 0.04))
                        .size(0.08f, 0.01f).color(cc[0], cc[1], cc[2]).alpha(1.0f, 0.0f).cell(15).drag(0.96f).add();
            }
            if (now % 3 == 0 && u.method_24828())
                heat(at, w * 1.1f, 9, 0.4f);
            if (now % 9 == 0)
                arcs(u.method_5829().method_1005(), w * 0.9f, 2);
            // A 2-tick lifetime renewed every tick keeps the eyes lit continuously.
            eyes(u, 0.95f, 2, 1.2f);
        } else if (charging) {
            eyes(u, 0.7f, 2, 0.9f);
        }
        // Steam puffs at both shoulders.
        if (vis.on(256) && now % 8 == 0) {
            // vis.on(256) puts steam every eighth tick at both shoulders, 0.35·width out and 0.82
            // of the height up.
            class_243 side = dir(u.field_6283 + 90).method_1021(w * 0.35);
            for (int s = -1; s <= 1; s += 2)
                smoke(at.method_1019(side.method_1021(s)).method_1031(0, h * 0.82, 0), 1, 0.1f, STEAM, 0.35f, 0.6f);
        }
        // The player's resting slabs nearby shed small chunks.
        if (vis.on(32) && now % 6 == 0)
            for (JuggernautSlab s : u.method_37908().method_8390(JuggernautSlab.class,
                    u.method_5829().method_1014(4), sl -> sl.owner() == u.method_5628() && !sl.flying()))
                if (s.states().length > 0)
                    AbsorbFx.chunk(s.method_19538().method_1019(rnd(0.5)), new class_243(0, -0.05, 0),
                            0.1f + AbsorbFx.R.method_43057() * 0.1f,
                            state(s.states()[AbsorbFx.R.method_43048(s.states().length)]), 30);
    }

    /** Heavy footfalls: dust, and while charging also a crack, a chunk, shake and step sounds. */
    static void step(class_1657 u, JuggernautMovesClient.Vis vis, long now, boolean charging) {
        // step needs an animation state and method_24828 true; otherwise it returns before STEPS
        // is touched, so the old beat stays stored.
        JuggernautAnim.State a = JuggernautAnim.STATES.get(u);
        if (a == null || !u.method_24828())
            return;
        // beat counts half-cycles of the animation phase: phase 3.0 gives 0 and 3.2 gives 1, so
        // each crossing of a multiple of π is one footfall.
        int beat = class_3532.method_15375(a.phase / 3.1415927F);
        // put returns the previous beat, so the first call for a player only records it and makes
        // no footfall.
        Integer last = STEPS.put(u.method_5628(), beat);
        if (last == null || last == beat)
            return;
        // Only charging, states 8 or 16, or a full-momentum sprint make footfalls.
        boolean striding = charging
                || vis.on(8)
                || vis.on(16)
                || (vis.momentum >= 0.95f && u.method_5624());
        // The beat was stored before this test, so a player who starts striding does not fire a
        // footfall at once from a stale beat.
        if (!striding)
            return;
        // Even beats use +0.45 along the sideways axis and odd beats −0.45, so the feet alternate.
        // foot then scales this by half the width, putting it 0.27 out at width 1.2.
        class_243 side = dir(u.field_6283 + 90).method_1021((beat & 1) == 0 ? 0.45 : -0.45);
        class_243 foot = u.method_19538().method_1019(side.method_1021(u.method_17681() / 2.0f));
        class_310 m = class_310.method_1551();
        // The block is sampled 0.3 below the foot; when method_26215 is true for it, nothing is
        // drawn or played.
        class_2680 st = u.method_37908().method_8320(
                class_2338.method_49637(foot.field_1352, foot.field_1351 - 0.3, foot.field_1350));
        if (st.method_26215())
            return;
        float[] cc = dusty(color(st, foot));
        // Charging doubles the dust to 6 puffs and makes them taller (1.3 against 0.9).
        for (int i = 0; i < (charging ? 6 : 3); i++)
            AbsorbFx.sprite(foot.method_1019(rnd(0.25)).method_1031(0, 0.1, 0), 22 + AbsorbFx.R.method_43048(14))
                    .vel(rnd(0.04).method_1031(0, 0.03, 0)).size(0.35f, charging ? 1.3f : 0.9f)
                    .color(cc[0], cc[1], cc[2]).alpha(0.6f, 0.0f).cell(1).drag(0.9f).blend().add();
        if (charging) {
            crack(foot, 0.8f, 70);
            AbsorbFx.chunk(foot.method_1031(0, 0.2, 0), rnd(0.08).method_1031(0, 0.18, 0), 0.16f, st, 40);
            // Softer shake for the local player than for footfalls of others.
            shake(foot, u == m.field_1724 ? 0.22f : 0.35f);
            // While charging, two layered step sounds play with slight random pitch; vis.on(16)
            // alone plays quieter, fixed-pitch versions below.
            sound(foot, JuggernautSounds.STEP.get(), 1.0f, 0.7f + AbsorbFx.R.method_43057() * 0.1f);
            sound(foot, JuggernautSounds.HEAVY_STEP.get(), 1.2f, 0.85f + AbsorbFx.R.method_43057() * 0.15f);
        } else if (vis.on(16)) {
            crack(foot, 0.6f, 50);
            sound(foot, JuggernautSounds.STEP.get(), 0.6f, 0.65f);
            sound(foot, JuggernautSounds.HEAVY_STEP.get(), 0.9f, 0.75f);
        }
    }

    /**
     * Private constructor, because every member is static.
     */
    private JuggernautFx() {}
}

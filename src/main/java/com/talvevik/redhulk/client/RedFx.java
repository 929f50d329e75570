/*
 * Turns Red Hulk effect messages and per-tick ability state into client-side particles, screen
 * shake, flashes and painted shapes. receive reads a message's kind and dispatches to a one-shot
 * builder such as thunder, smash, burst, overload or meltdown, and passes every kind it does not
 * handle to RedPowerFx. Builders spawn Vfx particles at once, and some also queue timed Bloom and
 * Wave records in BLOOMS and WAVES or a burning-trail end tick in TRAILS. tick, at the end phase
 * of each client tick, prunes expired records against ClientMoveClock.game(), keeps trails alight
 * and runs body for each entry in RedHulkClient.reds(). paint is registered with Vfx.PAINTERS and
 * draws the queued blooms and waves plus per-player shapes each frame. All shared static state is
 * wiped whenever the client's world reference changes.
 */
package com.talvevik.redhulk.client;

import com.talvevik.ClientMoveClock;
import com.talvevik.GroundDust;
import com.talvevik.absorb.client.AbsorbFx;
import com.talvevik.redhulk.RedHulkCore;
import com.talvevik.redhulk.client.vfx.Draw;
import com.talvevik.redhulk.client.vfx.RedScreen;
import com.talvevik.redhulk.client.vfx.Vfx;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_638;

// Client presentation for Red Hulk abilities: one-shot FX packets, ambient effects
// per visible Red Hulk, and painted blooms / shock waves.
@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class RedFx {
    /**
     * The class holds only static state and helpers, so the private constructor keeps it from
     * being instantiated.
     */
    private RedFx() {}

    // ---------------- Palette ----------------
    static final float[] STEAM = {0.97f, 0.97f, 0.95f};
    /**
     * Each palette entry is an RGB triple of floats in 0..1, either read by index 0..2 into a
     * particle colour or passed whole to Vfx calls that take a float[] colour.
     */
    static final float[] GAMMA = {0.45f, 1.0f, 0.30f};
    static final float[] ARCBLUE = {0.7f, 0.85f, 1.0f};
    static final float[] MOLTEN = {1.0f, 0.32f, 0.04f};
    static final float[] REDSMOKE = {0.75f, 0.10f, 0.06f};
    /**
     * The vector (0, 1, 0), used as the facing for flat ground marks and as the axis of horizontal
     * shock rings.
     */
    static final class_243 UP = new class_243(0, 1, 0);

    // ---------------- Local bloom state ----------------
    record Bloom(class_243 at, float radius, long start, int ticks, float r, float g, float b, float wobble) {}
    /**
     * Bloom and Wave both record a start tick and a length in ticks. tick drops an entry once game
     * time is more than ticks past start, and paint turns (game - start + partial) / ticks into
     * its 0..1 progress. Bloom also carries its colour and a wobble amount for the drawn sphere.
     */
    record Wave(class_243 at, float radius, long start, int ticks, float hot) {}
    // Burning-trail end tick keyed by entity id.
    static final Map<Integer, Long> TRAILS = new HashMap<>();
    /**
     * Picked over MOLTEN when a reported heat reaches 75 or the on(1) flag is set, in kind 35,
     * kind 36 (via m.c()) and the target-beam effects.
     */
    static final float[] WHITEHOT = {1.0f, 0.93f, 0.78f};

    /**
     * Filled by fireball, release, burst, overload and meltdown, pruned in tick and drawn in
     * paint. Each entry lives for its own ticks count, so several blooms can overlap.
     */
    static final List<Bloom> BLOOMS = new ArrayList<>();
    /**
     * The last client world reference tick saw. It is compared by identity, so loading another
     * world or leaving to no world clears BLOOMS, WAVES, TRAILS and the RedPowerFx and
     * HeatVisionFx state.
     */
    static Object level;
    static final List<Wave> WAVES = new ArrayList<>();

    static {
        // Runs when RedFx is first initialised, so paint joins the Vfx painter list from then on
        // and is added once per class load.
        Vfx.PAINTERS.add((Consumer<Vfx.Ctx>) RedFx::paint);
    }

    /**
     * Returns 0 when no world is loaded, otherwise ClientMoveClock.game(), the same clock tick and
     * paint measure Bloom and Wave ages against.
     */
    static long now() { var mc = class_310.method_1551(); return mc.field_1687 == null ? 0 : ClientMoveClock.game(); }
    /**
     * Returns null when no world is loaded or when the entity with this id is missing or is not a
     * class_1657.
     */
    static class_1657 player(int id) { var mc = class_310.method_1551(); return mc.field_1687 != null && mc.field_1687.method_8469(id) instanceof class_1657 p ? p : null; }
    /**
     * True only when e is the very instance held in field_1724. A null entity never counts, so
     * messages without a source entity never trigger the local-only screen flashes.
     */
    static boolean local(class_1297 e) { return e != null && e == class_310.method_1551().field_1724; }
    /**
     * A negative id, or an id whose looked-up state passes method_26215, falls back to the default
     * state of class_2246.field_10566. Debris and dust therefore always get a usable block state.
     */
    static class_2680 state(int id) { if (id < 0) return class_2246.field_10566.method_9564(); var s = class_2248.method_9531(id); return s.method_26215() ? class_2246.field_10566.method_9564() : s; }
    /**
     * Multiplies y by 0.017453292 and builds a horizontal vector from the two class_3532 functions
     * of that angle, with the vertical part always zero. fist and kind 2 use it to get a facing
     * from a yaw value.
     */
    static class_243 dir(float y) { float r = y * 0.017453292f; return new class_243(-class_3532.method_15374(r), 0, class_3532.method_15362(r)); }
    static float scale(class_1309 p) { return RedHulkClient.scale(p, 1f); }
    /**
     * Places a point relative to the body: off.field_1352 moves sideways along side, which is f
     * turned a quarter in the horizontal plane and flipped for the left hand; off.field_1351 moves
     * upward; off.field_1350 moves along the facing f. All three are multiplied by the entity's
     * scale. For example, off (0.7, 2.05, 1.45) at scale 2 lands 1.4 sideways, 4.1 up and 2.9
     * forward of the method_30950 point.
     */
    static class_243 fist(class_1309 p, float pt, boolean right, class_243 off) {
        float s = scale(p); class_243 at = p.method_30950(pt);
        // The facing is blended between field_6220 and field_6283 by the partial tick pt, so the
        // offset follows the body smoothly between ticks.
        float by = class_3532.method_17821(pt, p.field_6220, p.field_6283); class_243 f = dir(by);
        class_243 side = new class_243(-f.field_1350, 0, f.field_1352).method_1021(right ? 1 : -1);
        return at.method_1019(side.method_1021(off.field_1352 * s)).method_1031(0, off.field_1351 * s, 0).method_1019(f.method_1021(off.field_1350 * s));
    }
    /**
     * A point 62% of method_17682 above the entity's method_19538 point. It is used as the aim
     * point for burning trails, absorb streams and target effects.
     */
    static class_243 chest(class_1297 e) { return e.method_19538().method_1031(0, e.method_17682() * 0.62, 0); }

    /**
     * Returns a horizontal vector of length m in a random direction on the circle. The vertical
     * part is always 0, so callers add any lift with method_1031.
     */
    static class_243 rndFlat(double m) { double a = Vfx.R.method_43058() * Math.PI * 2; return new class_243(Math.cos(a) * m, 0, Math.sin(a) * m); }
    /**
     * A steam puff that grows from half to 1.8 times size and fades from alpha a to 0. It has drag
     * 0.90 and gravity 0.008, against dust's 0.88 and -0.002, so the two move differently at the
     * same start velocity.
     */
    static Vfx.P steam(class_243 at, class_243 v, float size, int life, float a) {
        return new Vfx.P(at, life).vel(v).size(size * 0.5f, size * 1.8f).color(STEAM[0], STEAM[1], STEAM[2])
                .alpha(a, 0).cell(2).spin((Vfx.R.method_43057() - 0.5f) * 0.08f).drag(0.90f).gravity(0.008f).fadeIn(0.12f).smoke().cube().add();
    }
    /**
     * Ground dust coloured from the block state at the spawn point through GroundDust.color, with
     * 0x8A7A6A given to that call as its default.
     */
    static Vfx.P dust(class_243 at, class_243 v, float size, int life, float a, class_2680 s) {
        int c = GroundDust.color(s, class_310.method_1551().field_1687,
                class_2338.method_49638(at), 0x8A7A6A);
        // The packed colour is split into 0..1 channels and then mapped to 0.08 + 0.7r, 0.07 +
        // 0.7g and 0.06 + 0.7b. A fully white block therefore gives about (0.78, 0.77, 0.76) and a
        // black one (0.08, 0.07, 0.06), so dust never reaches pure white or pure black.
        float r = ((c >> 16) & 0xFF) / 255f, g = ((c >> 8) & 0xFF) / 255f, b = (c & 0xFF) / 255f;
        return new Vfx.P(at, life).vel(v).size(size * 0.5f, size * 1.6f).color(0.08f + r * 0.7f, 0.07f + g * 0.7f, 0.06f + b * 0.7f)
                .alpha(a, 0).cell(2).spin((Vfx.R.method_43057() - 0.5f) * 0.08f).drag(0.88f).gravity(-0.002f).fadeIn(0.08f).smoke().cube().add();
    }
    /** A quick ring of ground dust thrown out from a point. */
    static void wash(class_243 at, float radius, float power, class_2680 s) {
        // The puff count grows with power. Power 0 gives 2, power 0.5 gives 2 + round(2) = 4, and
        // power 1 gives 6.
        int n = 2 + Math.round(4 * power);
        for (int i = 0; i < n; i++) {
            // Each puff starts between 0.35 and 0.85 of radius from the centre and moves outward
            // along the same direction, so the ring spreads away from the point.
            double a = Vfx.R.method_43058() * Math.PI * 2, m = radius * (0.35 + Vfx.R.method_43058() * 0.5);
            class_243 off = new class_243(Math.cos(a), 0, Math.sin(a));
            dust(at.method_1019(off.method_1021(m)).method_1031(0, 0.15, 0), off.method_1021(0.16 + 0.2 * power).method_1031(0, 0.02, 0),
                    1.1f + power, 26 + Vfx.R.method_43048(14), 0.22f + 0.25f * power, s);
        }
    }

    /** Scorch a patch of ground: a dark flat mark plus an optional molten glow. */
    static void scorch(class_243 at, float size, int life, boolean molten) {
        // The mark is raised 0.03 and the molten layer a further 0.01, so the two flat layers
        // never share a height with the ground or with each other.
        class_243 a = at.method_1031(0, 0.03, 0);
        new Vfx.P(a, life).size(size, size * 1.05f).color(0.05f, 0.035f, 0.03f).alpha(0.85f, 0)
                .cell(15).oriented(UP).smoke().add();
        // The molten glow lives a third as long as the dark mark, with a floor of 20 ticks. For
        // example, life 260 gives 86 ticks and life 30 gives 20.
        if (molten) new Vfx.P(a.method_1031(0, 0.01, 0), Math.max(20, life / 3))
                .size(size * 0.9f, size).color(MOLTEN[0], MOLTEN[1], MOLTEN[2]).alpha(0.75f, 0)
                .cell(15).oriented(UP).add();
    }
    /**
     * A dark decal sprite from AbsorbFx, lifted 0.04 so it sits above the scorch layers that use
     * 0.03 and 0.04.
     */
    static void crack(class_243 at, float size, int life) {
        AbsorbFx.sprite(at.method_1031(0, 0.04, 0), life).size(size, size * 1.02f).color(0.04f, 0.035f, 0.03f)
                .alpha(0.9f, 0).cell(4).decal().add();
    }
    /** Block chunks flung upward and outward. */
    static void debris(class_243 at, class_2680 block, int count, double power, double up) {
        // Each chunk gets a horizontal speed of power × (0.4 + a random fraction) and an upward
        // speed of up × (0.5 + a random fraction). It starts within a 0.3 jitter raised 0.2 and
        // lasts 50 ticks plus a random 0..39.
        for (int i = 0; i < count; i++) {
            class_243 v = rndFlat(power * (0.4 + Vfx.R.method_43058()))
                    .method_1031(0, up * (0.5 + Vfx.R.method_43058()), 0);
            AbsorbFx.chunk(at.method_1019(Vfx.rnd(0.3)).method_1031(0, 0.2, 0), v,
                    0.1f + Vfx.R.method_43057() * 0.16f, block, 50 + Vfx.R.method_43048(40));
        }
    }
    /** Glowing magma fragments. */
    static void molten(class_243 at, int count, double power) {
        // Same spread scheme as debris, but each chunk is a glowing chunk of
        // class_2246.field_10092's default state with a fixed upward speed of 0.25..0.6 that does
        // not depend on power.
        for (int i = 0; i < count; i++)
            AbsorbFx.glowChunk(at.method_1019(Vfx.rnd(0.2)).method_1031(0, 0.3, 0),
                    rndFlat(power * (0.3 + Vfx.R.method_43058()))
                            .method_1031(0, 0.25 + Vfx.R.method_43058() * 0.35, 0),
                    0.07f + Vfx.R.method_43057() * 0.08f, class_2246.field_10092.method_9564(),
                    40 + Vfx.R.method_43048(30));
    }

    /** One-shot fireball: core flash, glow, flames, embers, smoke, sparks and a bloom.
     *  {@code power} scales the ember spread. */
    static void fireball(class_243 at, float r, float power) {
        // Counts scale with r, and each loop bound is a float. With r = 1.6, as in kind 2, there
        // are 46 flames, 33 embers, 17 smoke puffs and a fixed 16 sparks.
        Vfx.flash(at, r * 1.4f, 7, Vfx.WHITE, 1f);
        Vfx.glow(at, class_243.field_1353, r * 2.2f, 14, Vfx.ORANGE, 0.8f);
        for (int i = 0; i < 30 + r * 10; i++) {
            // Each flame's velocity is a random unit direction times r × (0.05..0.14). The flame
            // spawns twice that far out, so the ball starts with volume rather than at one point.
            class_243 v = Vfx.rnd(1).method_1029().method_1021(r * (0.05 + Vfx.R.method_43058() * 0.09));
            Vfx.flame(at.method_1019(v.method_1021(2.0)), v.method_1031(0, 0.02, 0), 0.6f + Vfx.R.method_43057() * r * 0.35f, 10 + Vfx.R.method_43048(10));
        }
        for (int i = 0; i < 20 + r * 8; i++)
            Vfx.ember(at, Vfx.rnd(1).method_1029().method_1021(0.2 + Vfx.R.method_43058() * 0.45 * power).method_1031(0, 0.15, 0), 20 + Vfx.R.method_43048(25));
        for (int i = 0; i < 10 + r * 4; i++)
            Vfx.smoke(at.method_1019(Vfx.rnd(r * 0.4)), Vfx.rnd(0.06).method_1031(0, 0.07 + Vfx.R.method_43058() * 0.06, 0),
                    1.2f + r * 0.35f, 40 + Vfx.R.method_43048(40), 0.55f);
        for (int i = 0; i < 16; i++)
            Vfx.spark(at, Vfx.rnd(1).method_1029().method_1021(0.5 + Vfx.R.method_43058() * 0.6), 10 + Vfx.R.method_43048(8), Vfx.YELLOW);
        // A 10-tick orange bloom of radius 0.8r starting now; paint grows and fades it, and tick
        // removes it afterwards.
        BLOOMS.add(new Bloom(at, r * 0.8f, now(), 10, 1f, 0.5f, 0.12f, 0.25f));
    }

    /** Steam boil-off: vapour and droplets; the big variant adds a steam ring. */
    static void boil(class_243 at, float r, int smoke, boolean big) {
        // The big variant always uses 30 vapour puffs. Otherwise the count is 3 + smoke / 6 capped
        // at 8: smoke 12 gives 5, and smoke 30 or more gives 8.
        int n = big ? 30 : Math.min(8, 3 + smoke / 6);
        for (int i = 0; i < n; i++)
            steam(at.method_1019(Vfx.rnd(1).method_1029().method_1021(Vfx.R.method_43058() * r)),
                    Vfx.rnd(0.04).method_1031(0, 0.07 + Vfx.R.method_43058() * 0.09, 0), big ? 2.4f : 1.5f, 30 + Vfx.R.method_43048(30), big ? 0.6f : 0.42f);
        // Small bright droplets spawned on a shell at 0.6..1.0 of r, with positive gravity, unlike
        // the wider, slower steam puffs.
        for (int i = 0; i < (big ? 24 : 6); i++) {
            class_243 p = at.method_1019(Vfx.rnd(1).method_1029().method_1021(r * (0.6 + Vfx.R.method_43058() * 0.4)));
            new Vfx.P(p, 10 + Vfx.R.method_43048(8)).vel(Vfx.rnd(0.08).method_1031(0, 0.14, 0))
                    .size(0.07f, 0.03f).color(0.86f, 0.93f, 1f).alpha(0.75f, 0).cell(0).gravity(0.03f).add();
        }
        // Only the big boil adds a steam ring, set 1.2 below the point and 1.5 wider than r.
        if (big) ring(at.method_1031(0, -1.2, 0), r + 1.5f, 18, STEAM, 0.55f);
    }

    /**
     * A horizontal shock ring lifted 0.08 around UP with inner size 0.4 and outer size r. Most
     * callers pass a ground-level point.
     */
    static void ring(class_243 at, float r, int life, float[] rgb, float a) {
        Vfx.shock(at.method_1031(0, 0.08, 0), UP, 0.4f, r, life, rgb, a);
    }
    /** A ring of fire thrown outward around a point. */
    static void flameRing(class_243 at, float r, int n) {
        for (int i = 0; i < n; i++) {
            // Angles are evenly spaced as i/n of a full turn, so the flames form a regular ring.
            // Their outward speed grows with r by 0.055 per unit, plus up to 0.05 at random.
            double a = (double) i / n * Math.PI * 2; class_243 d = new class_243(Math.cos(a), 0, Math.sin(a));
            Vfx.flame(at.method_1019(d.method_1021(0.6)).method_1031(0, 0.3, 0), d.method_1021(r * 0.055 + Vfx.R.method_43058() * 0.05)
                    .method_1031(0, 0.04, 0), 0.9f + Vfx.R.method_43057() * 0.6f, 12 + Vfx.R.method_43048(8));
        }
    }

    // ---------------- One-shot FX ----------------
    public static void receive(RedHulkCore.Fx m) {
        // Uses m.x(), m.y() and m.z() as the origin. m.a(), m.b(), m.c() and m.data() mean
        // different things for each kind, as the cases below show.
        var mc = class_310.method_1551();
        // Without a world there is nothing to look up or draw, so the message is dropped.
        if (mc.field_1687 == null) return;
        class_243 o = new class_243(m.x(), m.y(), m.z());
        // A negative entity id means the message has no source. A non-negative id whose entity is
        // not loaded also ends up as a null src, and each case must cope with that.
        class_1297 src = m.entity() >= 0 ? mc.field_1687.method_8469(m.entity()) : null;
        switch (m.kind()) {
            case 0 -> {
                for (int i = 0; i < 26; i++)
                    steam(o.method_1019(Vfx.rnd(0.6)), Vfx.rnd(0.08).method_1031(0, 0.1, 0), 1.4f, 40 + Vfx.R.method_43048(20), 0.5f);
                for (int i = 0; i < 40; i++)
                    Vfx.ember(o, Vfx.rnd(1).method_1029().method_1021(0.3), 25 + Vfx.R.method_43048(15));
                ring(o.method_1031(0, -1.3, 0), 4f, 14, Vfx.ORANGE, 0.8f);
                Vfx.flash(o, 3f, 6, Vfx.YELLOW, 0.8f);
            }
            case 1 -> {
                for (int i = 0; i < 20; i++)
                    steam(o.method_1019(Vfx.rnd(0.4)), Vfx.rnd(0.05).method_1031(0, 0.08, 0), 1.1f, 40, 0.45f);
            }
            case 2 -> {
                float p = m.a(); class_243 d = dir(m.b());
                // m.a() is a power value. It grows the flash by 0.008 per unit and the shock by
                // 0.01 per unit, so p = 100 gives a 1.7 flash and a 2.4 shock. Yellow starts above
                // 50, while the extra flames start at exactly 50.
                Vfx.flash(o, 0.9f + p * 0.008f, 4, p > 50 ? Vfx.YELLOW : Vfx.WHITE, 0.9f);
                Vfx.shock(o, d, 0.2f, 1.4f + p * 0.01f, 7, Vfx.ORANGE, 0.7f);
                for (int i = 0; i < 10; i++) Vfx.spark(o, d.method_1021(0.3).method_1019(Vfx.rnd(0.25)), 8 + Vfx.R.method_43048(5), Vfx.YELLOW);
                if (p >= 50) for (int i = 0; i < 6; i++)
                    Vfx.flame(o, d.method_1021(0.12).method_1019(Vfx.rnd(0.06)), 0.5f, 9);
                // data 1 adds a full fireball of size 1.6 on top of the hit.
                if (m.data() == 1) fireball(o, 1.6f, 0.6f);
            }
            case 3 -> {
                // When the source is a class_1657 and RedHulkClient.fist gives a point, the effect
                // is moved 0.55 ahead of that hand along the aim. Otherwise it stays at the
                // message origin.
                class_243 hand = src instanceof class_1657 pl ? RedHulkClient.fist(pl) : null;
                // m.b() and m.a() are passed to method_1030 in the same order thunder uses for its
                // pitch and yaw, so the moved origin and the bolt share one direction.
                class_243 dirv = class_243.method_1030(m.b(), m.a());
                if (hand != null) o = hand.method_1019(dirv.method_1021(0.55));
                thunder(o, m.a(), m.b(), m.c(), src);
            }
            // m.a() is the reach of the smash, and a positive m.c() selects the big variant with
            // more molten chunks.
            case 4 -> smash(o, m.a(), m.c() > 0, state(m.data()), src, 1);
            case 5 -> {
                // m.b() goes straight into Math.cos and Math.sin here, so it is read as radians.
                // Kind 2 instead passes its m.b() through dir.
                class_243 d = new class_243(Math.cos(m.b()), 0, Math.sin(m.b()));
                Vfx.flash(o, 1.6f, 5, Vfx.YELLOW, 1f);
                Vfx.shock(o, d, 0.3f, 2.4f, 8, Vfx.ORANGE, 0.8f);
                for (int i = 0; i < 14; i++) Vfx.spark(o, d.method_1021(0.5).method_1019(Vfx.rnd(0.3)), 10, Vfx.YELLOW);
                for (int i = 0; i < 6; i++) Vfx.flame(o, d.method_1021(0.15).method_1019(Vfx.rnd(0.08)), 0.7f, 10);
                RedScreen.shake(o, 0.35f, 20);
            }
            case 6 -> {
                class_243 d = new class_243(Math.cos(m.b()), 0, Math.sin(m.b()));
                class_2680 blk = state(m.data());
                Vfx.flash(o, 2f, 5, Vfx.WHITE, 0.8f);
                Vfx.shock(o, d, 0.4f, 3.2f, 10, STEAM, 0.6f);
                // Chunks fly against d at speed 0.2..0.4, with sideways jitter and lift, so they
                // spray back from the impacted face.
                for (int i = 0; i < 16; i++)
                    AbsorbFx.chunk(o.method_1019(Vfx.rnd(0.5)),
                            d.method_1021(-0.2 - Vfx.R.method_43058() * 0.2).method_1019(Vfx.rnd(0.12)).method_1031(0, 0.2, 0),
                            0.12f + Vfx.R.method_43057() * 0.14f, blk, 60);
                for (int i = 0; i < 12; i++)
                    dust(o.method_1019(Vfx.rnd(0.6)), d.method_1021(-0.08).method_1019(Vfx.rnd(0.05)), 1.3f, 34, 0.55f, blk);
                AbsorbFx.sprite(o.method_1020(d.method_1021(-0.45)), 200).size(1.6f, 1.65f)
                        .color(0.05f, 0.04f, 0.03f).alpha(0.85f, 0).cell(4).flat(d.method_1021(-1.0)).blend().add();
                RedScreen.shake(o, 0.5f, 24);
            }
            case 7 -> {
                class_2680 blk = state(m.data());
                for (int i = 0; i < 5; i++)
                    AbsorbFx.chunk(o.method_1019(Vfx.rnd(0.3)), Vfx.rnd(0.15).method_1031(0, 0.15, 0),
                            0.1f + Vfx.R.method_43057() * 0.14f, blk, 50 + Vfx.R.method_43048(30));
                dust(o, Vfx.rnd(0.04).method_1031(0, 0.03, 0), 1.2f, 30, 0.45f, blk);
            }
            case 8 -> {
                class_2680 blk = state(m.data());
                Vfx.flash(o.method_1031(0, 0.5, 0), 1.8f, 5, Vfx.YELLOW, 0.8f);
                ring(o, 3.2f, 12, STEAM, 0.55f);
                for (int i = 0; i < 16; i++)
                    dust(o.method_1019(rndFlat(0.5)), rndFlat(0.14).method_1031(0, 0.03, 0), 1.3f, 32, 0.55f, blk);
                debris(o, blk, 14, 0.16, 0.4);
                crack(o, 2.2f, 220);
                RedScreen.shake(o, 0.45f, 22);
            }
            case 9 -> {
                class_2680 glass = state(m.data());
                // m.c() of 2 or more selects the heavy variant. That variant has a bigger flash,
                // ring and shake, more dust and sparks, and adds a fireball, debris and a crack.
                int r = m.c() >= 2f ? 1 : 0;
                Vfx.flash(o, r != 0 ? 2.2f : 1.1f, 4, r != 0 ? Vfx.WHITE : Vfx.YELLOW, 0.9f);
                ring(o.method_1031(0, -0.35, 0), r != 0 ? 3.8f : 1.8f, r != 0 ? 12 : 8, r != 0 ? Vfx.ORANGE : STEAM, 0.6f);
                for (int k = 0; k < (r != 0 ? 16 : 7); k++)
                    dust(o.method_1019(rndFlat(0.3)), rndFlat(0.1).method_1031(0, 0.04, 0), 1f, 26, 0.5f, glass);
                for (int k = 0; k < (r != 0 ? 20 : 8); k++)
                    Vfx.spark(o, Vfx.rnd(0.35).method_1031(0, 0.25, 0), 10, Vfx.YELLOW);
                if (r != 0) {
                    fireball(o, 1.8f, 0.7f);
                    debris(o, glass, 12, 0.15, 0.45);
                    crack(o.method_1031(0, -0.4, 0), 2.6f, 240);
                }
                RedScreen.shake(o, r != 0 ? 0.55f : 0.22f, 20);
            }
            case 10 -> {
                for (int i = 0; i < 3; i++)
                    Vfx.spark(o, Vfx.rnd(0.25).method_1031(0, 0.12, 0), 8 + Vfx.R.method_43048(5), Vfx.YELLOW);
                for (int i = 0; i < 2; i++)
                    Vfx.flame(o.method_1019(Vfx.rnd(0.15)), Vfx.rnd(0.03).method_1031(0, 0.05, 0), 0.55f, 10);
                if (Vfx.R.method_43048(3) == 0)
                    Vfx.smoke(o, Vfx.rnd(0.02).method_1031(0, 0.05, 0), 1.0f, 30, 0.4f);
                Vfx.glow(o, class_243.field_1353, 1.1f, 5, Vfx.ORANGE, 0.7f);
                // Every message of kind 10 gives sparks, flames and a glow. Only data 2 and above
                // also leave a molten scorch, plus a one-in-three chance of a glowing chunk.
                if (m.data() >= 2) {
                    scorch(o, 0.55f + Vfx.R.method_43057() * 0.25f, 160, true);
                    if (Vfx.R.method_43048(3) == 0) molten(o, 1, 0.06);
                }
            }
            case 11 -> burst(o, m.a(), m.b(), state(m.data()), src);
            case 12 -> {
                // The colour comes from RedPowerFx.col using m.c() as an integer index.
                float[] hc = RedPowerFx.col((int) m.c());
                int blast = m.data() == 1 ? 1 : 0;
                // The flash grows by 0.05 per unit of m.a() with a cap of 1.5 extra. For example,
                // a = 10 adds 0.5 and a = 40 hits the cap.
                Vfx.flash(o, (blast != 0 ? 0.5f : 0.8f) + Math.min(1.5f, m.a() * 0.05f), 5, hc, 0.9f);
                // The shock and the streaming sprites aim at the source's chest. Without a source
                // the target is the origin itself, so the shock direction is taken from a
                // zero-length difference.
                class_243 hull = src != null ? chest(src) : o;
                Vfx.shock(o, hull.method_1020(o).method_1029(), 0.2f, blast != 0 ? 1f : 1.4f,
                        7, hc, 0.7f);
                for (int i = 0; i < (blast != 0 ? 8 : 14); i++)
                    AbsorbFx.sprite(o.method_1019(Vfx.rnd(0.3)), 26).vel(Vfx.rnd(0.08))
                            .size(0.14f, 0.04f).color(hc[0], hc[1], hc[2]).alpha(1f, 0.2f)
                            .cell(0).toward(hull, 0.08f).add();
            }
            case 13 -> release(o, m.a(), m.b(), src);
            case 20 -> meltdown(o, src);
            case 21 -> overload(o, m.a(), state(m.data()), src);
            case 22 -> {
                for (int i = 0; i < 46; i++)
                    steam(o.method_1019(Vfx.rnd(0.7)), Vfx.rnd(0.12).method_1031(0, 0.12, 0), 1.8f, 50 + Vfx.R.method_43048(30), 0.6f);
                ring(o.method_1031(0, -1.5, 0), 3.5f, 14, STEAM, 0.5f);
                if (local(src)) RedScreen.flash(o, 0.35f, 20, 1.0f, 0.85f, 0.7f);
            }
            case 23 -> {
                // data 1 means a larger hiss: 8 puffs of size 1.6 instead of 4 of size 1.1.
                int n = m.data() == 1 ? 8 : 4;
                for (int i = 0; i < n; i++)
                    steam(o.method_1019(Vfx.rnd(0.5)), Vfx.rnd(0.04).method_1031(0, 0.09, 0), m.data() == 1 ? 1.6f : 1.1f, 40 + Vfx.R.method_43048(20), 0.45f);
            }
            case 24 -> {
                // m.a() is the impact radius and m.b() an energy value that drives the counts.
                // With en = 10 there are 28 dust puffs, 14 debris chunks and a crack of 2.2. At en
                // = 40 debris caps at 30, the crack caps at 5 and the shake strength caps at 1.
                float rad = m.a(); float en = m.b();
                class_2680 tbl = state(m.data());
                ring(o, rad * 1.1f, 14, STEAM, 0.5f);
                for (int i = 0; i < 18 + en; i++)
                    dust(o.method_1019(rndFlat(rad * 0.3)), rndFlat(0.12 + en * 0.006).method_1031(0, 0.03, 0),
                            1.2f + en * 0.03f, 30 + Vfx.R.method_43048(20), 0.55f, tbl);
                debris(o, tbl, (int) Math.min(30, 6 + en * 0.8f), 0.15 + en * 0.006, 0.35 + en * 0.01);
                crack(o, Math.min(5f, 1.2f + en * 0.1f), 220);
                // Energy above 14 adds a yellow flash and an 18-flame ring sized by the impact
                // radius.
                if (en > 14) {
                    Vfx.flash(o, 2.5f, 5, Vfx.YELLOW, 0.6f);
                    flameRing(o, rad, 18);
                }
                // The shake length grows by one unit per unit of energy, so en = 10 shakes for 34
                // and en = 40 for 64.
                RedScreen.shake(o, Math.min(1f, 0.25f + en * 0.025f), 24 + en);
            }
            case 25 -> {
                Vfx.flash(o, 4f, 8, ARCBLUE, 1f);
                for (int i = 0; i < 12; i++) arc(o.method_1019(Vfx.rnd(0.8)), 1.4f + Vfx.R.method_43057());
                if (local(src)) RedScreen.flash(o, 0.5f, 20, 0.85f, 0.9f, 1.0f);
            }
            case 26 -> {
                class_2680 tbl = state(m.data());
                // m.a() scales the whole effect. a = 0.5 gives a ring of radius 3.5, 11 debris
                // chunks and a shake strength of 0.35.
                ring(o, 2.5f + m.a() * 2f, 10, STEAM, 0.5f);
                for (int i = 0; i < 12; i++) dust(o.method_1019(rndFlat(0.4)), rndFlat(0.15).method_1031(0, 0.02, 0), 1f, 26, 0.5f, tbl);
                debris(o, tbl, 6 + (int) (m.a() * 10), 0.12, 0.35);
                RedScreen.shake(o, 0.2f + m.a() * 0.3f, 18);
            }
            case 29 -> burstCharge(o, m.a(), m.data(), src);
            case 34 -> boil(o, m.a(), (int) m.b(), m.data() == 1);
            case 35 -> {
                // m.b() above 0.5 selects the larger steam plume. The spread width m.c() has a
                // floor of 0.5 and also grows the flash.
                boolean big = m.b() > 0.5f;
                float w = Math.max(0.5f, m.c());
                for (int i = 0; i < (big ? 10 : 5); i++)
                    steam(o.method_1019(Vfx.rnd(w * 0.4)), Vfx.rnd(0.05).method_1031(0, 0.12, 0),
                            big ? 1.6f : 1.1f, 30 + Vfx.R.method_43048(20), 0.5f);
                for (int i = 0; i < 14; i++)
                    Vfx.spark(o, Vfx.rnd(1).method_1029().method_1021(0.18 + Vfx.R.method_43058() * 0.25),
                            8 + Vfx.R.method_43048(6), m.a() >= 75 ? WHITEHOT : MOLTEN);
                Vfx.flash(o, 1.2f + w, 4, m.a() >= 75 ? WHITEHOT : MOLTEN, 0.55f);
            }
            case 36 -> {
                Vfx.flash(o, 3.2f, 6, m.c() > 0.5f ? WHITEHOT : MOLTEN, 0.9f);
                for (int i = 0; i < 30; i++)
                    Vfx.flame(o.method_1019(Vfx.rnd(0.4)), Vfx.rnd(0.12).method_1031(0, 0.05, 0),
                            1f + Vfx.R.method_43057(), 14 + Vfx.R.method_43048(10));
                for (int i = 0; i < 24; i++)
                    Vfx.ember(o, Vfx.rnd(1).method_1029().method_1021(0.3 + Vfx.R.method_43058() * 0.3), 20 + Vfx.R.method_43048(12));
                for (int i = 0; i < 8; i++)
                    steam(o.method_1019(Vfx.rnd(0.5)), Vfx.rnd(0.06).method_1031(0, 0.1, 0), 1.6f, 40, 0.4f);
                // m.data() is an entity id whose chest will burn for 30 ticks from now. A repeat
                // message for the same id replaces the end tick instead of stacking.
                TRAILS.put(m.data(), now() + 30);
                if (local(src)) RedScreen.shake(o, 0.4f, 20);
            }
            // every other kind belongs to RedPowerFx
            default -> RedPowerFx.receive(m, o, src);
        }
    }

    // Jagged four-segment electric arc from a point in a random direction.
    static void arc(class_243 from, float length) {
        // Each of the 4 segments advances by a quarter of length along one random direction,
        // jittered by 12% of length. Each segment's end becomes the next segment's start, so the
        // bolt is continuous.
        class_243 bolt = Vfx.rnd(1).method_1029().method_1021(length / 4f);
        class_243 prev = from;
        for (int seg = 0; seg < 4; seg++) {
            class_243 next = prev.method_1019(bolt).method_1019(Vfx.rnd(length * 0.12));
            new Vfx.P(prev, 4 + Vfx.R.method_43048(3)).size(0.05f, 0.02f)
                    .color(ARCBLUE[0], ARCBLUE[1], ARCBLUE[2]).alpha(1f, 0).cell(3)
                    .segment(next.method_1020(prev)).add();
            prev = next;
        }
    }

    // Release: flash, bloom, shock, arcs, sparks and flames.
    static void release(class_243 at, float power, float charge, class_1297 p) {
        // Flash, bloom and shock sizes all scale with power. The 14 arcs are 0.6 × power long, and
        // the flame shell moves out at 0.07 × power.
        Vfx.flash(at, power, 7, Vfx.WHITE, 1f);
        BLOOMS.add(new Bloom(at, power * 0.9f, now(), 10, 1f, 0.75f, 0.25f, 0.3f));
        Vfx.shock(at, UP, 0.5f, power * 1.3f, 12, Vfx.YELLOW, 0.85f);
        for (int i = 0; i < 14; i++)
            arc(at.method_1019(Vfx.rnd(0.4)), power * 0.6f);
        for (int i = 0; i < 70; i++)
            Vfx.spark(at, Vfx.rnd(1).method_1029().method_1021(0.6 + Vfx.R.method_43058() * 0.7), 10 + Vfx.R.method_43048(8), Vfx.YELLOW);
        for (int i = 0; i < 40; i++) {
            class_243 v = Vfx.rnd(1).method_1029().method_1021(power * 0.07);
            Vfx.flame(at.method_1019(v), v, 0.7f + Vfx.R.method_43057(), 10 + Vfx.R.method_43048(6));
        }
        RedScreen.shake(at, 0.7f, 30);
        // Only the local player's own release flashes the screen. The shake is spawned at the
        // point and is not limited to the local player.
        if (local(p)) RedScreen.flash(at, 0.35f, 12, 1f, 0.9f, 0.6f);
    }

    // Blast leading edge: a ring of ground-hugging dust and steam, plus rising smoke.
    static void shockCloud(class_243 at, float radius, class_2680 s) {
        // The ring count is int(radius × 4), so radius 20 gives 80 dust puffs, 40 steam puffs from
        // the even indices, and 60 smoke billows from the loop below.
        int n = (int) (radius * 4f);
        for (int i = 0; i < n; i++) {                          // 360 degree ground dust line
            // The angles are evenly spaced with up to 0.2 radians of random jitter, so the ring
            // stays closed but uneven.
            double a = i * 6.2831855f / n + Vfx.R.method_43058() * 0.2;
            class_243 dir = new class_243(Math.cos(a), 0, Math.sin(a));
            // Outward speed is radius / (15..21), so bigger blasts push their dust front faster.
            // Radius 20 gives about 0.95..1.33 per tick.
            float speed = radius / (15f + Vfx.R.method_43057() * 6f);
            dust(at.method_1019(dir.method_1021(radius * 0.25)).method_1031(0, 0.3 + Vfx.R.method_43058() * 0.6, 0),
                    dir.method_1021(speed).method_1031(0, 0.02 + Vfx.R.method_43058() * 0.03, 0),
                    2.6f + radius * 0.14f, 55 + Vfx.R.method_43048(30), 0.6f, s);
            if (i % 2 == 0)
                steam(at.method_1019(dir.method_1021(radius * 0.2)).method_1031(0, 0.6, 0), dir.method_1021(speed * 0.8).method_1031(0, 0.05, 0), 2.2f + radius * 0.1f, 60 + Vfx.R.method_43048(30), 0.4f);
        }
        for (int i = 0; i < radius * 3; i++) {                  // dark smoke billows out
            class_243 dir = rndFlat(1).method_1029();
            Vfx.smoke(at.method_1019(dir.method_1021(Vfx.R.method_43058() * radius * 0.4)).method_1031(0, 1.0, 0),
                    dir.method_1021(0.08).method_1031(0, 0.22 + Vfx.R.method_43058() * 0.2, 0),
                    3.5f + radius * 0.2f, 90 + Vfx.R.method_43048(60), 0.5f);
        }
    }

    // Scorch marks dropped onto the ground at random points on a ring around the blast.
    static void rim(class_243 at, float range, float radius) {
        // Needs the world for ray tests, so it does nothing when none is loaded.
        class_638 world = class_310.method_1551().field_1687;
        if (world == null) return;
        for (int i = 0; i < 22; i++) {
            double a = Vfx.R.method_43058() * 6.2831855f;
            // Probe distances start one block past range and spread over radius - range - 1, with
            // at least 0.5. When radius is not beyond range + 1, the marks gather in a thin band
            // just outside range.
            double d = range + 1 + Vfx.R.method_43058() * Math.max(0.5, radius - range - 1);
            class_243 probe = at.method_1031(Math.cos(a) * d, 2.5, Math.sin(a) * d);
            // A ray from 2.5 above the ring point straight down 6, so it finds ground between 2.5
            // above and 3.5 below the blast height.
            class_3965 hit = world.method_17742(new class_3959(probe,
                    probe.method_1031(0, -6, 0), class_3959.class_3960.field_17558, class_3959.class_242.field_1348, null));
            // Only hits of kind field_1332 get a scorch. Misses leave no mark, so fewer than 22
            // marks may appear. Marks last 420 ticks, measure 2..4.5, and are molten at random.
            if (hit.method_17783() == class_239.class_240.field_1332)
                scorch(hit.method_17784(), 2 + Vfx.R.method_43057() * 2.5f, 420, Vfx.R.method_43056());
        }
    }

    // ---------------- Abilities ----------------
    static void thunder(class_243 o, float yaw, float pitch, float power, class_1297 p) {
        // The aim is built from pitch and yaw in the same order kind 3 used to move the origin
        // ahead of the hand.
        class_243 dir = class_243.method_1030(pitch, yaw);
        // blinding core + glow + shock cones along the aim
        Vfx.flash(o, 2f + 3f * power, 6, Vfx.WHITE, 1f);
        Vfx.glow(o, class_243.field_1353, 2.5f + 3f * power, 10, Vfx.ORANGE, 0.8f);
        for (int i = 0; i < 3; i++)
            Vfx.shock(o.method_1019(dir.method_1021(0.5 + i * 1.1)), dir, 0.4f, 1.4f + i * 0.9f + 2.6f * power,
                    8 + i * 2, i == 0 ? Vfx.WHITE : Vfx.ORANGE, 0.85f - i * 0.15f);
        // power adds to every count: power 1 gives 58 flames and 50 sparks against 18 and 20 at
        // power 0, and the flames also spread wider and move faster.
        for (int i = 0; i < 18 + 40 * power; i++) {
            class_243 v = dir.method_1021(0.35 + Vfx.R.method_43058() * 0.5 * (1 + power))
                    .method_1019(Vfx.rnd(0.09 + 0.05 * power));
            Vfx.flame(o.method_1019(dir.method_1021(Vfx.R.method_43058() * 0.8)), v, 0.7f + Vfx.R.method_43057() * (1 + power), 8 + Vfx.R.method_43048(8));
        }
        for (int i = 0; i < 20 + 30 * power; i++)      // hard yellow sparks
            Vfx.spark(o, dir.method_1021(0.6 + Vfx.R.method_43058() * 0.8).method_1019(Vfx.rnd(0.25)), 8 + Vfx.R.method_43048(8), Vfx.YELLOW);
        for (int i = 0; i < 16; i++)
            Vfx.ember(o, dir.method_1021(0.3).method_1019(Vfx.rnd(0.2)), 20 + Vfx.R.method_43048(15));
        // strong claps add a jagged bolt: white core / orange halo
        if (power > 0.6f) {
            // The bolt is a chain of 9 steps, each 0.9..1.4 along the aim with 0.28 of jitter.
            // Each step draws a thin bright core and a wider orange halo over the same segment.
            class_243 a = o;
            for (int i = 0; i < 9; i++) {
                class_243 b = a.method_1019(dir.method_1021(0.9 + Vfx.R.method_43058() * 0.5)).method_1019(Vfx.rnd(0.28));
                new Vfx.P(a, 6).size(0.11f, 0.03f).color(1f, 0.95f, 0.75f).alpha(1f, 0).cell(3).segment(b.method_1020(a)).add();
                new Vfx.P(a, 6).size(0.32f, 0.10f).color(1f, 0.55f, 0.15f).alpha(0.6f, 0).cell(0).segment(b.method_1020(a)).add();
                a = b;
            }
        }
        RedScreen.shake(o, 0.3f + 0.6f * power, 26);
        // The white screen flash needs both a local source and power above 0.8, which is stricter
        // than the 0.6 threshold for the bolt.
        if (local(p) && power > 0.8f) RedScreen.flash(o, 0.25f, 12, 1f, 0.9f, 0.7f);
    }

    // Ground smash: impact flash, rings, fire ring, dust, debris, molten chunks,
    // embers and a scorched crack.
    static void smash(class_243 at, float reach, boolean big, class_2680 mat, class_1297 src, float f) {
        // Impact core and ground contact are the same point. Flashes and glows are raised 0.3..0.4
        // above it, while rings, dust and marks stay at it.
        class_243 fist = at, groundC = at;
        // white impact core + orange glow
        Vfx.flash(fist.method_1031(0, 0.4, 0), reach * 0.7f, 6, Vfx.WHITE, 1f);
        Vfx.glow(fist.method_1031(0, 0.3, 0), class_243.field_1353, reach * 1.1f, 12, Vfx.ORANGE, 0.75f);

        // rings: wide orange, then tight white
        ring(groundC, reach * 1.15f, 16, Vfx.ORANGE, 0.85f);
        ring(groundC, reach * 0.6f, 10, Vfx.WHITE, 0.8f);

        // fire walling up around the ground contact
        flameRing(groundC, reach, 40);

        // heavy dust billow + flung material at the contact circle
        for (int i = 0; i < 26; i++)
            dust(groundC.method_1019(rndFlat(reach * 0.3)), rndFlat(0.12 + Vfx.R.method_43058() * 0.12)
                    .method_1031(0, 0.04, 0), 1.5f, 40 + Vfx.R.method_43048(20), 0.55f, mat);
        // Debris count is fixed at 30. big only changes the molten count, 18 against 10.
        debris(groundC, mat, 30, 0.22, 0.55);
        molten(groundC, big ? 18 : 10, 0.2);

        // rising embers from the ground ring
        for (int i = 0; i < 40; i++)
            Vfx.ember(groundC.method_1019(rndFlat(0.6)), rndFlat(0.12).method_1031(0, 0.3 + Vfx.R.method_43058() * 0.3, 0), 25 + Vfx.R.method_43048(25));

        scorch(groundC, reach * 0.55f, 260, true);
        crack(groundC, reach * 0.7f, 260);
        RedScreen.shake(groundC, 0.9f, 34);
        if (local(src)) RedScreen.flash(groundC, 0.2f, 10, 1f, 0.7f, 0.4f);
    }

    // Charge-up: motes stream in to the point; lifetimes are solved so they
    // converge as the charge ends.
    static void burstCharge(class_243 at, float bigR, int tics, class_1297 p) {
        // The gathering ring sits 1.6 below the point, so motes start around and above foot level
        // and rise into it.
        class_243 c = at.method_1031(0, -1.6, 0);
        for (int i = 0; i < 60; i++) {
            class_243 s = c.method_1019(rndFlat(bigR * (0.5 + Vfx.R.method_43058() * 0.5))).method_1031(0, Vfx.R.method_43058() * 4, 0);
            // Each mote lasts tics minus 0..3 ticks, and its velocity is (target - start) /
            // lifetime, so it covers the gap in the ticks it lives. tics above 3 keeps every
            // lifetime positive.
            int l = tics - Vfx.R.method_43048(4);
            new Vfx.P(s, l).vel(at.method_1020(s).method_1021(1.0 / l)).size(0.16f, 0.05f)
                    .color(1f, 0.75f, 0.3f).alpha(0.15f, 1f).cell(1).drag(1f).streak(2.5f).add();
        }
        for (int i = 0; i < 18; i++) {    // inward steam
            class_243 s = c.method_1019(rndFlat(bigR * 0.9)).method_1031(0, 0.3, 0);
            int l = tics;
            // Steam aims at the ground centre c, not at the raised point, and lasts exactly tics,
            // so it closes in along the ground while the motes rise.
            new Vfx.P(s, l).vel(c.method_1020(s).method_1021(1.0 / l).method_1031(0, 0.02, 0)).size(1.2f, 0.3f)
                    .color(STEAM[0], STEAM[1], STEAM[2]).alpha(0.15f, 0.5f).cell(2).smoke().add();
        }
        // This shock's inner size is bigger than its outer size (1.1 × bigR against 0.6), unlike
        // the other shocks here, so the ring is set up to shrink toward the centre over the
        // charge.
        Vfx.shock(c.method_1031(0, 0.1, 0), UP, bigR * 1.1f, 0.6f, tics, Vfx.ORANGE, 0.7f);
        Vfx.glow(at, class_243.field_1353, 2.5f, tics + 2, Vfx.ORANGE, 0.5f);
        RedScreen.shake(at, 0.25f, 30);
    }

    // Burst: blooms, shock wave, flames, smoke, steam, dust, embers, debris and a
    // scorched rim; most counts scale with power / 10.
    static void burst(class_243 at, float power, float charge, class_2680 s, class_1297 p) {
        // at is the ground point of the blast. Ground rings, flames, dust and debris use at, while
        // flashes, blooms, smoke and embers use the raised o.
        class_243 o = at.method_1031(0, 1.6, 0);        // blast heart, raised clear of the legs
        // n scales the heavy loops. Power 20 gives n = 2: 320 ring flames, 180 heart flames, 140
        // smoke puffs, 80 dust puffs, 320 embers, 72 debris chunks and 48 molten chunks. The flame
        // column, steam and spark counts stay fixed.
        float n = power / 10f;
        Vfx.flash(o, power * 1.1f, 9, Vfx.WHITE, 1f);
        Vfx.flash(o, power * 0.6f, 14, Vfx.YELLOW, 0.9f);
        // Two blooms share the heart: a wide orange one lasting 18 ticks and a smaller paler one
        // lasting 13, so the core fades first.
        BLOOMS.add(new Bloom(o, power * 0.62f, now(), 18, 1f, 0.42f, 0.08f, 0.22f));
        BLOOMS.add(new Bloom(o, power * 0.38f, now(), 13, 1f, 0.85f, 0.5f, 0.14f));
        // The wave is centred on the ground point and reaches 1.15 × power when paint has run it
        // through.
        WAVES.add(new Wave(at, power * 1.15f, now(), 12, 1f));
        for (int i = 0; i < 4; i++) {
            class_243 ringAt = at.method_1031(0, 0.12 + i * 0.04, 0);
            // Four stacked rings, each 0.04 higher, wider by 0.28 × power, 4 ticks longer and
            // fainter by 0.17. The colour steps from white to yellow to orange.
            Vfx.shock(ringAt, UP, 0.6f, power * (0.7f + i * 0.28f), 12 + i * 4,
                    i == 0 ? Vfx.WHITE : i == 1 ? Vfx.YELLOW : Vfx.ORANGE, 0.95f - i * 0.17f);
        }
        // forward cone along the caster's facing
        Vfx.shock(o, class_243.method_1030(0, p != null ? p.method_36454() : 0), 0.6f, power * 1.1f, 14, Vfx.ORANGE, 0.5f);
        for (int i = 0; i < 160 * n; i++) {
            double a = Vfx.R.method_43058() * Math.PI * 2;
            class_243 dir = new class_243(Math.cos(a), 0, Math.sin(a));
            float speed = power / (11f + Vfx.R.method_43057() * 4f);
            Vfx.flame(at.method_1019(dir.method_1021(0.8)).method_1031(0, 0.3 + Vfx.R.method_43058() * 0.6, 0),
                    dir.method_1021(speed).method_1031(0, 0.03 + Vfx.R.method_43058() * 0.05, 0),
                    1.2f + Vfx.R.method_43057() * 1.4f, 11 + Vfx.R.method_43048(6)).drag(0.93f);
        }
        for (int i = 0; i < 90 * n; i++) {      // fireball at the heart
            class_243 v = Vfx.rnd(1).method_1029().method_1021(power * (0.05 + Vfx.R.method_43058() * 0.06));
            Vfx.flame(o.method_1019(v.method_1021(2.0)), v.method_1031(0, 0.04, 0), 1.4f + Vfx.R.method_43057() * 1.8f, 14 + Vfx.R.method_43048(10));
        }
        for (int i = 0; i < 50; i++) {          // rising flame column
            Vfx.flame(at.method_1019(rndFlat(1.2)), new class_243(0, 0.45 + Vfx.R.method_43058() * 0.5, 0)
                    .method_1019(Vfx.rnd(0.04)), 1.4f + Vfx.R.method_43057() * 1.2f, 16 + Vfx.R.method_43048(10));
        }
        for (int i = 0; i < 70 * n; i++)        // rolling smoke
            Vfx.smoke(o.method_1019(Vfx.rnd(power * 0.25)).method_1031(0, 1.0 + Vfx.R.method_43058() * 3.0, 0),
                    Vfx.rnd(0.06).method_1031(0, 0.18 + Vfx.R.method_43058() * 0.12, 0), 3f + power * 0.25f, 70 + Vfx.R.method_43048(50), 0.55f);
        for (int i = 0; i < 40; i++) {          // steam near the ground
            steam(at.method_1019(rndFlat(power * 0.6)).method_1031(0, 0.4, 0), rndFlat(0.05).method_1031(0, 0.12, 0), 2.6f, 60 + Vfx.R.method_43048(30), 0.45f);
        }
        for (int i = 0; i < 40 * n; i++)        // dirt/stone the blast threw up
            dust(at.method_1019(rndFlat(power * 0.3)), rndFlat(0.25 + Vfx.R.method_43058() * 0.25).method_1031(0, 0.03, 0),
                    2.2f, 45 + Vfx.R.method_43048(25), 0.55f, s);
        for (int i = 0; i < 160 * n; i++) {     // embers high and wide
            Vfx.ember(o, Vfx.rnd(1).method_1029().method_1021(0.5 + Vfx.R.method_43058() * 0.9).method_1031(0, 0.3, 0), 30 + Vfx.R.method_43048(30));
        }
        for (int i = 0; i < 30; i++)            // hard sparks
            Vfx.spark(o, Vfx.rnd(1).method_1029().method_1021(0.9 + Vfx.R.method_43058() * 0.9), 12 + Vfx.R.method_43048(8), Vfx.YELLOW);
        // The int cast truncates, so a low power can give zero debris or molten chunks. For
        // example, power 2 gives n = 0.2, 7 debris and 4 molten chunks.
        debris(at, s, (int) (36 * n), 0.35, 0.7);
        molten(at, (int) (24 * n), 0.4);
        shockCloud(at, power, s);
        // The rim starts 6 + 0.06 × charge out, so charge 100 gives 12, and reaches 0.85 × power.
        // If power is small the scorches crowd into the half-block band just past the start.
        rim(at, 6 + charge * 0.06f, power * 0.85f);
        // Shake and flash lengths grow with power (4 and 3 per unit). Unlike release, the flash
        // here is not limited to the local player.
        RedScreen.shake(o, 1f, power * 4f); RedScreen.flash(o, 0.7f, power * 3f, 1f, 0.7f, 0.35f);
    }

    // ---------------- Meltdown ----------------
    static void meltdown(class_243 at, class_1297 p) {
        // Every size is fixed here. Only the position and whether the source is local change the
        // result.
        Vfx.flash(at, 7, 8, Vfx.WHITE, 1f);
        BLOOMS.add(new Bloom(at, 4.5f, now(), 14, 1f, 0.45f, 0.10f, 0.2f));
        // Ground level is taken as 1.6 below the message point, so the message point is expected
        // to sit about that high above the ground.
        class_243 g = at.method_1031(0, -1.6, 0);                   // ground level
        ring(g, 7, 16, Vfx.ORANGE, 0.9f);
        ring(g, 4, 10, Vfx.WHITE, 0.8f);
        for (int i = 0; i < 90; i++)
            Vfx.flame(g.method_1019(rndFlat(Vfx.R.method_43058() * 1.1)), new class_243(0, 0.25 + Vfx.R.method_43058() * 0.45, 0)
                    .method_1019(Vfx.rnd(0.04)), 1f + Vfx.R.method_43057() * 1.2f, 14 + Vfx.R.method_43048(14)); // pillar of fire
        for (int i = 0; i < 100; i++)
            Vfx.ember(at, Vfx.rnd(1).method_1029().method_1021(0.3 + Vfx.R.method_43058() * 0.4).method_1031(0, 0.2, 0), 30 + Vfx.R.method_43048(20));
        flameRing(g, 6, 36);
        scorch(g, 3.2f, 300, true);
        RedScreen.shake(at, 1f, 40);
        if (local(p)) RedScreen.flash(at, 0.6f, 20, 1f, 0.55f, 0.2f);
    }

    // ---------------- Overload ----------------
    static void overload(class_243 at, float power, class_2680 s, class_1297 p) {
        // The overload reuses burst at 80% power with charge 100, then adds its own larger wave,
        // blooms, shocks, fireball, embers, debris and rim on top of it.
        class_243 o = at.method_1031(0, 1.4, 0);
        WAVES.add(new Wave(at, power * 1.1f, now(), 16, 1f));
        // burst is called with at, but the heart o here is 1.4 above at, while burst raises its
        // own heart 1.6, so the two fireballs are not quite at the same height.
        burst(at, power * 0.8f, 100, s, p);
        Vfx.flash(o, power * 1.4f, 10, Vfx.WHITE, 1f);
        BLOOMS.add(new Bloom(o, power, now(), 18, 1f, 0.6f, 0.2f, 0.22f));
        BLOOMS.add(new Bloom(o, power * 0.55f, now(), 12, 1f, 0.95f, 0.7f, 0.1f));
        class_243 ground = o.method_1031(0, -1.2, 0);
        for (int i = 0; i < 3; i++) {            // expanding ground shocks
            var e = ground.method_1031(0, 0.1 + i * 0.05, 0);
            Vfx.shock(e, UP, 0.5f, power * (1.1f + i * 0.45f), 14 + i * 5,
                    i == 0 ? Vfx.WHITE : Vfx.ORANGE, 0.9f - i * 0.2f);
        }
        for (int i = 0; i < 140; i++) {         // fireball particles
            class_243 v = Vfx.rnd(1).method_1029().method_1021(power * (0.05 + Vfx.R.method_43058() * 0.07));
            Vfx.flame(o.method_1019(v), v.method_1031(0, 0.03, 0), 1.2f + Vfx.R.method_43057() * 1.6f, 14 + Vfx.R.method_43048(12));
        }
        for (int i = 0; i < 60; i++)            // rolling smoke
            Vfx.smoke(o.method_1019(Vfx.rnd(1.2)), Vfx.rnd(0.05).method_1031(0, 0.2 + Vfx.R.method_43058() * 0.15, 0), 3.2f, 90 + Vfx.R.method_43048(60), 0.6f);
        for (int i = 0; i < 200; i++)           // hot embers
            Vfx.ember(o, Vfx.rnd(1).method_1029().method_1021(0.4 + Vfx.R.method_43058() * 0.7).method_1031(0, 0.2, 0), 30 + Vfx.R.method_43048(30));
        debris(ground, s, 40, 0.3, 0.7);
        molten(ground, 30, 0.35);
        // The extra rim starts at a fixed 13 from the ground point, just outside the 12 the nested
        // burst uses for charge 100.
        rim(ground, 13, power * 0.9f);
        RedScreen.shake(o, 1f, 60);
        RedScreen.flash(o, 0.9f, 40, 1f, 0.85f, 0.6f);
    }

    // ---------------- Per-entity frame ----------------
    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Runs once per client tick, at the end phase only, so every effect below advances once
        // per tick whatever the frame rate.
        if (event.phase != TickEvent.Phase.END) return;
        var mc = class_310.method_1551();
        // The reset runs before the null-world check, so leaving a world also drops queued blooms,
        // waves, trails and the helper classes' state.
        if (mc.field_1687 != level) {                  // world changed: drop lingering state
            level = mc.field_1687;
            BLOOMS.clear();
            WAVES.clear();
            TRAILS.clear();
            RedPowerFx.reset();
            HeatVisionFx.reset();
        }
        // Nothing is spawned or pruned without a world or while method_1493 reports true, so
        // records keep their start ticks and simply age against the clock when updates resume.
        if (mc.field_1687 == null || mc.method_1493()) return;
        long game = ClientMoveClock.game();
        // An entry is kept while game - start is at most ticks, which is one tick longer than
        // paint's progress needs to reach 1.
        BLOOMS.removeIf(bloom -> game - bloom.start() > bloom.ticks());
        WAVES.removeIf(wave -> game - wave.start() > wave.ticks());
        RedPowerFx.tick(game);
        // A trail is kept only while its end tick has not passed and its id still resolves to a
        // class_1309 that passes method_5805. A missing, dead or expired entity removes the entry.
        TRAILS.entrySet().removeIf(entry -> {
            if (game <= entry.getValue()
                    && mc.field_1687.method_8469(entry.getKey()) instanceof class_1309 burning
                    && burning.method_5805()) {
                class_243 c = chest(burning);
                // f falls from 1 to 0 over the 30 ticks that kind 36 sets, shrinking the flames
                // from 1.4 to 0.6 and fading the smoke alpha from 0.45 to 0.1.
                float f = (entry.getValue() - game) / 30f;
                for (int i = 0; i < 3; i++)
                    Vfx.flame(c.method_1019(Vfx.rnd(burning.method_17681() * 0.35)),
                            Vfx.rnd(0.03).method_1031(0, 0.04, 0), 0.6f + 0.8f * f, 12 + Vfx.R.method_43048(6));
                Vfx.smoke(c.method_1019(Vfx.rnd(0.3)), Vfx.rnd(0.02).method_1031(0, 0.05, 0), 1.2f, 40, 0.35f * f + 0.1f);
                // Embers come every second tick so the trail thins out.
                if (game % 2 == 0) Vfx.ember(c, Vfx.rnd(0.08), 14);
                return false;
            }
            return true;
        });
        HeatVisionFx.cleanup(game);
        // Players without a Vis record are skipped, so body always receives a non-null vis.
        for (class_1309 p : RedHulkClient.reds()) {
            RedHulkClient.Vis vis = RedHulkClient.vis(p);
            if (vis == null) continue;
            body(p, vis, game);
        }
    }

    /**
     * Spawns each tick's continuous particles for one Red Hulk from the Vis flags, heat, extra and
     * action values. fp suppresses particles that would sit in front of the local first-person
     * camera.
     */
    static void body(class_1309 p, RedHulkClient.Vis vis, long game) {
        float scale = scale(p);
        // local player in first person: skip effects that would cover the camera
        boolean fp = local(p) && class_310.method_1551().field_1690.method_31044().method_31034();
        class_243 pos = p.method_19538();
        float heat = vis.heat;
        boolean on = vis.on(1);
        // Fist steam every third tick. f is 1 with flag 1 set, otherwise (heat - 40) / 60, so heat
        // 70 gives f = 0.5, a size of 0.575 and an alpha of 0.14. Heat 100 matches the flag-on
        // strength.
        if (!fp && (heat >= 40 || on) && game % 3 == 0) {
            float f = on ? 1f : (heat - 40) / 60f;
            steam(fist(p, 1f, Vfx.R.method_43056(), new class_243(0.85, 2.75, -0.1)).method_1019(Vfx.rnd(0.15)),
                    Vfx.rnd(0.015).method_1031(0, 0.06, 0), 0.4f + f * 0.35f, 26 + Vfx.R.method_43048(12), 0.08f + 0.12f * f);
        }
        // At heat 75 or with flag 1 set, embers rise around the body (three per tick with the
        // flag, one without), plus a faint orange haze every second tick.
        if (!fp && (heat >= 75 || on)) {
            for (int i = 0; i < (on ? 3 : 1); i++)
                Vfx.ember(pos.method_1019(rndFlat(0.6 * scale)).method_1031(0, Vfx.R.method_43058() * 3.0 * scale, 0),
                        Vfx.rnd(0.03).method_1031(0, 0.05, 0), 20 + Vfx.R.method_43048(15));
            if (game % 2 == 0)
                new Vfx.P(pos.method_1031(0, 1.6 * scale, 0).method_1019(Vfx.rnd(0.4)), 12)
                        .vel(new class_243(0, 0.04, 0)).size(1.2f * scale, 1.6f * scale).color(1f, 0.4f, 0.1f)
                        .alpha(0.06f, 0).cell(10).add();
        }
        if (on && !fp) {
            for (int i = 0; i < 4; i++)
                Vfx.flame(pos.method_1019(rndFlat(0.55 * scale)).method_1031(0, 0.2 + Vfx.R.method_43058() * 3.0 * scale, 0),
                        new class_243(0, 0.1 + Vfx.R.method_43058() * 0.08, 0).method_1019(Vfx.rnd(0.02)),
                        0.6f + Vfx.R.method_43057() * 0.5f, 8 + Vfx.R.method_43048(6));
            // While flag 1 is set, standing on the ground (method_24828) and moving, every fifth
            // tick leaves a small molten scorch underfoot.
            if (p.method_24828() && game % 5 == 0 && p.method_18798().method_37268() > 0.001)
                scorch(pos, 0.8f, 160, true);
        }
        if (vis.on(2)) {
            for (int i = 0; i < 3; i++)
                steam(pos.method_1019(rndFlat(0.5 * scale)).method_1031(0, (1.5 + Vfx.R.method_43058() * 1.5) * scale, 0),
                        Vfx.rnd(0.03).method_1031(0, 0.1, 0), 1.6f, 40 + Vfx.R.method_43048(20), 0.4f);
        }
        if (vis.on(64)) {
            class_243 hand = RedHulkClient.fist(p);
            // RedHulkClient.fist is preferred. The fixed body offset is the fallback when it gives
            // null, which keeps the gathering point defined.
            class_243 at = hand != null ? hand : fist(p, 1f, true, new class_243(0.95, 2.05, -0.75));
            float extra = vis.extra;
            // extra sets the strength: 2 + int(4 × extra) motes, arcs every third tick above 0.5,
            // and a flame above 0.3. Each mote's velocity is (hand - start) / life, so it reaches
            // the hand as it dies.
            for (int i = 0; i < 2 + (int) (extra * 4); i++) {
                class_243 s = at.method_1019(Vfx.rnd(1).method_1029().method_1021(1.0 + Vfx.R.method_43058() * 1.4));
                int life = 6 + Vfx.R.method_43048(4);
                new Vfx.P(s, life).vel(at.method_1020(s).method_1021(1.0 / life)).size(0.1f, 0.03f)
                        .color(1f, 0.8f, 0.35f).alpha(0.2f, 1f).cell(1).drag(1f).streak(2f).add();
            }
            if (extra > 0.5f && game % 3 == 0) arc(at, 0.8f + extra);
            if (extra > 0.3f)
                Vfx.flame(at.method_1019(Vfx.rnd(0.1)), Vfx.rnd(0.02).method_1031(0, 0.05, 0), 0.4f + extra * 0.4f, 6);
        }
        // The dash trail appears only with flag 16 set, action 2 and an age of at least 6. Dust
        // takes its block from the state just below the player's block, and flames stream
        // backwards along vis.dash.
        if (vis.on(16) && vis.action == 2 && vis.age(0f) >= 6) {
            class_243 back = vis.dash.method_1021(-1.0);
            for (int i = 0; i < 2; i++)
                dust(pos.method_1019(rndFlat(0.6)),
                        back.method_1021(0.1).method_1019(Vfx.rnd(0.03)).method_1031(0, 0.03, 0), 1.1f, 26, 0.45f,
                        p.method_37908().method_8320(p.method_24515().method_10074()));
            for (int i = 0; i < 3; i++)
                Vfx.flame(pos.method_1031(0, (1.4 + Vfx.R.method_43058() * 1.4) * scale, 0).method_1019(Vfx.rnd(0.4)),
                        back.method_1021(0.25).method_1019(Vfx.rnd(0.03)), 0.6f, 8);
            if (game % 2 == 0)
                new Vfx.P(pos.method_1031(0, 1.8 * scale, 0), 6).size(1.4f * scale, 0.6f)
                        .color(1f, 0.5f, 0.15f).alpha(0.25f, 0).cell(0).segment(back.method_1021(2.5)).add();
        }
        // Falling fire: with flag 4096 set and the player off the ground, flames and embers are
        // pushed downward under the body.
        if (vis.on(4096) && !p.method_24828()) {
            Vfx.flame(pos.method_1019(rndFlat(0.3)), new class_243(0, -0.1, 0).method_1019(Vfx.rnd(0.03)), 0.8f, 8);
            Vfx.ember(pos, Vfx.rnd(0.06).method_1031(0, -0.05, 0), 15);
        }
        if (vis.on(2048) && game % 3 == 0)
            arc(pos.method_1019(rndFlat(0.5 * scale)).method_1031(0, Vfx.R.method_43058() * 3.0 * scale, 0), 0.9f);
        // The helper classes get their per-tick pass after this class's own flags, with the same
        // game time, scale and first-person state.
        HeatVisionFx.tick(p, vis, game, scale, fp);
        RedPowerFx.body(p, vis, game, scale, fp);
        // Needs flag 8, a non-negative target id and a target that resolves to a class_1309 in the
        // player's world. Without all three no beam effects are drawn.
        if (vis.on(8) && vis.target >= 0 && p.method_37908().method_8469(vis.target) instanceof class_1309 target) {
            // Same colour rule as paint's hot test: heat 75 or flag 1 gives white-hot.
            float[] col = heat >= 75 || vis.on(1) ? WHITEHOT : MOLTEN;
            class_243 right = fist(p, 1f, true, new class_243(0.7, 2.05, 1.45));
            class_243 left = fist(p, 1f, false, new class_243(0.7, 2.05, 1.45));
            Vfx.glow(right, class_243.field_1353, 0.9f * scale, 3, col, 0.7f);
            Vfx.glow(left, class_243.field_1353, 0.7f * scale, 3, col, 0.55f);
            class_243 c = chest(target);
            // Target width has a floor of 0.4, so very thin targets still get visible steam and
            // flames at the chest.
            float w = Math.max(0.4f, target.method_17681());
            for (int i = 0; i < 2; i++)
                steam(c.method_1019(Vfx.rnd(w * 0.35)), Vfx.rnd(0.02).method_1031(0, 0.09, 0), 1f, 30 + Vfx.R.method_43048(15), 0.32f);
            for (int i = 0; i < 2; i++)
                Vfx.ember(c.method_1019(Vfx.rnd(w * 0.3)), Vfx.rnd(0.06).method_1031(0, 0.07, 0), 14 + Vfx.R.method_43048(10));
            Vfx.flame(c.method_1019(Vfx.rnd(w * 0.3)), Vfx.rnd(0.02).method_1031(0, 0.05, 0), 0.6f + 0.4f * (heat / 100f), 10);
            // The drips every second tick start a quarter of the target's height below its chest,
            // fall slowly, and shift from yellow to deep red.
            if (game % 2 == 0)
                new Vfx.P(c.method_1019(rndFlat(w * 0.45)).method_1031(0, -target.method_17682() * 0.25, 0), 18)
                        .vel(new class_243(0, -0.02, 0)).size(0.08f, 0.05f).color(1f, 0.75f, 0.3f)
                        .toColor(0.9f, 0.2f, 0.02f).alpha(1f, 0.7f).cell(0).gravity(-0.03f).add();
            if (game % 3 == 0)
                new Vfx.P(c, 9).size(1.2f * w + 0.6f, 1.8f * w + 0.8f).color(1f, 0.5f, 0.2f)
                        .alpha(0.08f, 0).cell(10).add();
            // A tiny continuous shake only for the local player while the beam holds.
            if (local(p)) RedScreen.shake(pos, 0.02f, 6);
        }
        if (vis.on(262144)) {
            class_243 hand = RedHulkClient.fist(p);
            class_243 offHand = RedHulkClient.offFist(p);
            class_243 a = hand != null ? hand : fist(p, 1f, true, new class_243(0.7, 2.05, 1.45));
            class_243 b = offHand != null ? offHand : fist(p, 1f, false, new class_243(0.7, 2.05, 1.45));
            // The flames and embers at both hands are given the player's horizontal velocity, so
            // they keep pace with a running player instead of trailing behind.
            class_243 drift = p.method_18798().method_18805(1, 0, 1);
            for (class_243 h : new class_243[]{a, b}) {
                for (int i = 0; i < 2; i++)
                    Vfx.flame(h.method_1019(Vfx.rnd(0.12 * scale)),
                            drift.method_1019(Vfx.rnd(0.01)).method_1031(0, 0.025, 0), 0.45f * scale, 5 + Vfx.R.method_43048(3));
                if (game % 3 == 0)
                    Vfx.ember(h.method_1019(Vfx.rnd(0.08 * scale)),
                            drift.method_1019(Vfx.rnd(0.03)).method_1031(0, 0.04, 0), 8 + Vfx.R.method_43048(6));
            }
        }
        if (vis.on(128) && game % 3 == 0) {
            class_243 c = pos.method_1031(0, 1.6 * scale, 0);
            class_243 s = c.method_1019(Vfx.rnd(1).method_1029().method_1021(2.1 * scale));
            // Every third tick, one mote starts on a sphere of radius 2.1 × scale around the chest
            // point. Its 12-tick lifetime matches its velocity divisor, so it reaches the centre
            // as it dies.
            new Vfx.P(s, 12).vel(c.method_1020(s).method_1021(1.0 / 12)).size(0.1f, 0.03f)
                    .color(1f, 0.6f, 0.2f).alpha(0.2f, 0.9f).cell(1).drag(1f).streak(1.5f).add();
        }
    }

    /**
     * Called by Vfx for each frame with the interpolation state in ctx. It draws blooms and waves
     * from partial-tick progress, then lets the helper classes paint, then adds per-player shells,
     * hand glows and beam sprites.
     */
    static void paint(Vfx.Ctx ctx) {
        var mc = class_310.method_1551();
        if (mc.field_1687 == null) return;
        long game = ClientMoveClock.game();
        float time = ctx.time;
        for (Bloom bloom : BLOOMS) {
            // Progress includes ctx.partial and is limited to 0..1, so growth is smooth between
            // ticks.
            float t = class_3532.method_15363((game - bloom.start() + ctx.partial) / bloom.ticks(), 0f, 1f);
            // The radius eases out from 0.2 to 1 of the full size, while fade falls as (1 - t)².
            // At t = 0.5 the radius is 0.8 and the fade 0.25.
            float r = bloom.radius() * (0.2f + 0.8f * (1f - (1f - t) * (1f - t)));
            float fade = (1f - t) * (1f - t);
            Draw.sphere(ctx.ps, ctx.noise(), ctx.rel(bloom.at()), r, bloom.wobble(), time * 0.3f, 12, 18, bloom.r(),
                    bloom.g(), bloom.b(), 0.85f * fade, time * 0.06f);
            // The inner shell is 70% as large with less wobble, spins the other way, and raises
            // the green and blue channels (capped at 1) for a paler core.
            Draw.sphere(ctx.ps, ctx.noise(), ctx.rel(bloom.at()), r * 0.7f, bloom.wobble() * 0.6f, -time * 0.4f, 10, 14,
                    1f, Math.min(1f, bloom.g() + 0.35f), Math.min(1f, bloom.b() + 0.25f), 0.7f * fade, -time * 0.1f);
        }
        for (Wave wave : WAVES) {
            float t = class_3532.method_15363((game - wave.start() + ctx.partial) / wave.ticks(), 0f, 1f);
            // The wave radius eases out as 1 - (1 - t)³, so at t = 0.5 it is already 0.875 of full
            // size, while the fade falls linearly.
            float r = wave.radius() * (1f - (1f - t) * (1f - t) * (1f - t));
            float fade = 1f - t;
            class_243 base = wave.at().method_1031(0, 0.15, 0);
            // The tube's height shrinks from 4.0 to 1.6 as t goes from 0 to 1. The radius function
            // narrows it by 8% from bottom to top.
            Draw.tube(ctx.ps, ctx.noise(), ctx.rel(base),
                    ctx.rel(base.method_1031(0, 1.6 + 2.4 * (1f - t), 0)),
                    (u, v) -> r * (1f - u * 0.08f), 40, 4, 1f, 0.45f, 0.1f, 0.75f * fade, time * 0.4f,
                    time * 0.05f, 2.5f, 0f, 1.4f);
            Draw.tube(ctx.ps, ctx.streaks(), ctx.rel(base),
                    ctx.rel(base.method_1031(0, 1f + 1.4f * (1f - t), 0)), (u, v) -> r * 0.98f,
                    40, 3, 1f, 0.8f, 0.35f, 0.6f * fade, time * 0.9f, 0f, 3f, 0f, 0.8f);
            ctx.ring(base, UP, r * 1.02f, time * 0.03f, 4, 1f, 0.6f, 0.2f, 0.8f * fade);
        }
        HeatVisionFx.paintTrail(ctx);
        RedPowerFx.paint(ctx);
        RedPowerFx.paintVision(ctx);
        // Repeats the first-person test per player, because paint runs per frame and does not
        // share body's values.
        for (class_1309 p : RedHulkClient.reds()) {
            RedHulkClient.Vis vis = RedHulkClient.vis(p);
            if (vis == null) continue;
            boolean fp = local(p) && mc.field_1690.method_31044().method_31034();
            float scale = scale(p);
            HeatVisionFx.paint(ctx, p, vis, scale, fp);
            RedPowerFx.paintPlayer(ctx, p, vis, scale, fp);
            if (vis.on(262144) && !fp) {
                for (class_243 h : new class_243[]{RedHulkClient.fist(p), RedHulkClient.offFist(p)}) {
                    if (h == null) continue;
                    // Each hand's pulse phase is offset by 3 × its field_1352 coordinate, so the
                    // two hands usually pulse out of step.
                    float pulse = 0.85f + 0.15f * class_3532.method_15374(time * 1.7f + (float) h.field_1352 * 3f);
                    Draw.sphere(ctx.ps, ctx.noise(), ctx.rel(h), 0.34f * scale * pulse, 0.3f, time * 0.7f, 10, 14,
                            1f, 0.42f, 0.08f, 0.55f, time * 0.09f);
                    Draw.sphere(ctx.ps, ctx.noise(), ctx.rel(h), 0.22f * scale * pulse, 0.22f, -time * 0.9f, 8,
                            12, 1f, 0.82f, 0.38f, 0.6f, -time * 0.12f);
                }
            }
            if (vis.on(128)) {
                class_243 c = p.method_30950(ctx.partial).method_1031(0, 1.6 * scale, 0);
                // extra is divided by 40 and capped at 1 here, whereas the flag-64 glow uses extra
                // directly. With extra 20 the charge is 0.5.
                float charge = Math.min(1f, vis.extra / 40f);
                float pulse = 0.5f + 0.5f * class_3532.method_15374(time * 0.5f);
                Draw.sphere(ctx.ps, ctx.noise(), ctx.rel(c), 2.1f * scale, 0.06f, time * 0.25f, 12, 20, 1f,
                        0.45f + 0.3f * charge, 0.12f, (fp ? 0.1f : 0.32f) + 0.2f * charge * pulse, time * 0.05f);
                Draw.sphere(ctx.ps, ctx.noise(), ctx.rel(c), 1.95f * scale, 0.04f, -time * 0.3f, 10, 16, 1f,
                        0.75f, 0.3f, (fp ? 0.05f : 0.2f) + 0.15f * charge, -time * 0.07f);
                ctx.ring(c.method_1031(0, -1.55 * scale, 0), UP, 2.2f * scale, time * 0.02f, 4, 1f, 0.5f,
                        0.15f, 0.35f + 0.3f * charge);
            }
            if (vis.on(64) && !fp) {
                class_243 hand = RedHulkClient.fist(p);
                // Seen from outside, the glow sits at the hand point. In first person it is
                // replaced by one smaller sprite placed relative to the eye below.
                class_243 at = hand != null ? hand : fist(p, ctx.partial, true, new class_243(0.95, 2.05, -0.75));
                float extra = vis.extra;
                float pulse = 0.85f + 0.15f * class_3532.method_15374(time * 3.1f);
                ctx.sprite(at, (0.5f + 1.4f * extra) * pulse, time * 0.1f, 0, 1f, 0.45f + 0.4f * extra,
                        0.1f + 0.5f * extra, 0.8f);
                ctx.sprite(at, (0.25f + 0.7f * extra) * pulse, -time * 0.15f, 5, 1f, 0.9f, 0.7f, 0.7f + 0.3f * extra);
            } else if (vis.on(64)) {
                class_243 eye = p.method_5836(ctx.partial);
                class_243 look = p.method_5828(ctx.partial);
                // The first-person sprite is set 0.55 to the side of the look direction (crossed
                // with UP), 0.55 down and 0.5 forward, so it stays in view without covering the
                // centre of the screen.
                ctx.sprite(eye.method_1019(look.method_1036(UP).method_1029().method_1021(0.55))
                        .method_1031(0, -0.55, 0).method_1019(look.method_1021(0.5)), 0.15f + 0.35f * vis.extra,
                        time * 0.1f, 0, 1f, 0.5f, 0.15f, 0.7f);
            }
            if (vis.on(8) && vis.target >= 0) {
                // In first person the beam source is 0.9 ahead of the eye and 0.35 below it.
                // Otherwise it is the right-hand offset body uses for the same beam.
                class_243 at = fp
                        ? p.method_5836(ctx.partial).method_1019(p.method_5828(ctx.partial).method_1021(0.9)).method_1031(0, -0.35, 0)
                        : fist(p, ctx.partial, true, new class_243(0.7, 2.05, 1.45));
                boolean hot = vis.heat >= 75 || vis.on(1);
                ctx.sprite(at, 0.75f, time * 0.2f, 0, 1f, hot ? 0.9f : 0.55f, hot ? 0.7f : 0.18f, 0.75f);
                ctx.sprite(at, 0.32f, -time * 0.3f, 13, 1f, 0.95f, 0.85f, 0.9f);
            }
        }
    }
}

/*
 * Builds and draws short-lived ground-impact effects on the client. The burst methods turn a Style
 * into a keyed Effect: crack segments walked across the terrain, slab and chunk layouts, spark
 * points and a wobbly crater rim, all drawn from a Random seeded from the key and position. That
 * Effect is stored in EFFECTS with the current clock value. The client tick advances clock, drops
 * expired effects and emits dust particles. The camera handler adds a tremor from shake(), and
 * render redraws every live effect each frame from its age, so nothing but EFFECTS, clock and
 * level carries state between calls.
 */
package com.talvevik;

import com.talvevik.redhulk.RedHulk;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.RenderLevelStageEvent;
import com.zemobaki.forgeport.client.event.ViewportEvent;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.class_1657;
import net.minecraft.class_1921;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2388;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4668;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_757;
import net.minecraft.class_761;
import net.minecraft.class_7833;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Client-side ground impact effect: crack arms torn into the terrain, ripped-up slabs, flung debris chunks, a dust veil, a camera tremor and, for green blasts, a glowing overlay. */
@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class GroundBurstVfx {
    static final double FULL = 2 * Math.PI;
    /** The standard stomp. */
    static final Style STOMP = new Style(5.6F, 9, 0.20F, 2 * Math.PI, 10, 0.95F, 1.00F, 0, 15, 1.00F, 84, 1.00F, 1.00F, false, 1.35F, 22F, 34);
    /** The stomp with the green shockwave. */
    static final Style STOMP_GREEN = new Style(7.2F, 11, 0.24F, 2 * Math.PI, 13, 0.95F, 1.00F, 9, 22, 1.00F, 84, 1.00F, 1.15F, true, 1.75F, 28F, 34);

    /** Live effects, keyed per source. */
    static final Map<Integer, Effect> EFFECTS = new HashMap<>();
    /**
     * Tick counter advanced only at the end of unpaused client ticks; every effect's age is clock
     * minus its stored tick, so pausing freezes all animation and the tremor.
     */
    static int clock;
    /**
     * The level object seen by the last reset(); a change of level clears every effect and
     * restarts the clock at zero.
     */
    static Object level;

    /** A landing burst that scales with the impact strength (clamped to 0..1). */
    static Style landing(float strength, boolean green) {
        // Strength is clamped first, so every field below stays within its g = 0 and g = 1 values.
        // Worked example at g = 0.5: reach 5.2, 8 arms, 9 slabs (g > 0.25), 15 chunks, life 70,
        // crater 0.8, shake 1.2, 30 particles, and no outer ring because g is not above 0.7.
        float g = Math.max(0F, Math.min(1F, strength));
        return new Style(2.2F + 6.0F * g, 5 + (int) (6 * g), 0.09F + 0.15F * g, 2 * Math.PI,
            g > 0.25F ? (int) (5 + 9 * g) : 0, 0.70F + 0.40F * g, 0.60F + 0.50F * g,
            // outer slab ring only on big green hits
            g > 0.7F && green ? 8 : 0, (int) (5 + 20 * g), 0.60F + 0.60F * g, (int) (50 + 40 * g),
            // no crater on very light landings
            0.40F + 0.70F * g, g < 0.15F ? 0F : 0.40F + 0.80F * g, green, 0.50F + 1.40F * g, 14F + 16F * g, (int) (10 + 40 * g));
    }

    /** A small full-circle burst for a fist strike. */
    static Style fist(boolean isGreen) {
        // Fixed values: 6 arms over a full circle, 5 small slabs, 6 chunks, short 70-tick life, a
        // light 0.35 shake felt within 14 blocks.
        return new Style(2.4F, 6, 0.12F, 2 * Math.PI, 5, 0.55F, 0.55F, 0, 6, 0.70F, 70, 0.45F, 0.45F, isGreen, 0.35F, 14F, 12);
    }

    /** A narrow directional burst at the impact point, no slabs and no shake, growing with the charge. */
    static Style punch(float g, boolean isGreen) {
        // Fan 1.3 rad makes this a directional burst, so render skips the dust ring and tick skips
        // dust puffs; zero slabs, zero outer ring and zero shake. Its crater is 0, so no crater
        // disc and no green flare are drawn.
        return new Style(3F + 5F * g, 4 + (int) (4 * g), 0.12F + 0.10F * g, 1.3, 0, 0, 0, 0,
            (int) (8 + 10 * g), 1F, 70, 0.6F, 0.0F, isGreen, 0F, 0F, 12);
    }

    /**
     * Called at the top of burst, tick and render so stale effects from a previous level are never
     * aged against the new clock.
     */
    static void reset() {
        class_638 lvl = ClientWorld.get();
        // The comparison is by reference: any different object from ClientWorld.get(), including
        // null, counts as a change.
        if (lvl != level) { EFFECTS.clear(); clock = 0; level = lvl; }
    }

    /** The top surface of the block under a point, or null if there is none. */
    static class_243 floor(class_243 p) {
        class_310 mc = class_310.method_1551();
        // The ray runs from 2 blocks above to 3 blocks below the point; only a block hit on its
        // top face is accepted, so points over a drop deeper than that, or beside a wall, yield
        // null.
        class_3965 hit = mc.field_1687.method_17742(new class_3959(p.method_1031(0, 2, 0), p.method_1031(0, -3, 0), class_3959.class_3960.field_17558, class_3959.class_242.field_1348, mc.field_1724));
        return hit.method_17783() == class_239.class_240.field_1332 && hit.method_17780() == class_2350.field_11036 ? hit.method_17784() : null;
    }

    /** Map colour of the ground block as RGB in 0..1; a few soil blocks use dirt's colour instead. */
    static float[] tint(class_2680 state, class_243 at) {
        class_310 mc = class_310.method_1551();
        // These three soil blocks are swapped for dirt's default state before the colour lookup.
        if (state.method_27852(class_2246.field_10219) || state.method_27852(class_2246.field_10402) || state.method_27852(class_2246.field_10520)) state = class_2246.field_10566.method_9564();
        // The colour is read at the block below the one containing 'at'. A colour of 0 is replaced
        // by mid grey so the rim and dust tints never turn black.
        int c = state.method_26205(mc.field_1687, class_2338.method_49638(at).method_10074()).field_16011;
        if (c == 0) c = 0x7F7F7F;
        // Unpacks 0xRRGGBB; for example 0x7F7F7F gives 127/255, about 0.498, for each channel.
        return new float[]{ (c >> 16 & 255) / 255F, (c >> 8 & 255) / 255F, (c & 255) / 255F };
    }

    /** The block just under a point; air counts as stone. */
    static class_2680 ground(class_243 at) {
        // Sampling 0.2 below the point picks the block the point stands on, even when the point
        // sits exactly on its top face.
        class_2680 under = class_310.method_1551().field_1687.method_8320(class_2338.method_49637(at.field_1352, at.field_1351 - 0.2, at.field_1350));
        if (under.method_26215()) return class_2246.field_10340.method_9564();
        return under;
    }

    /** Converts an entity yaw in degrees to a burst heading in radians. */
    static double heading(float entityHeadingDegrees) {
        // Adding a quarter turn makes heading 0 degrees give radians pi/2, so cos is 0 and sin is
        // 1 and the burst points along +z.
        return Math.toRadians(entityHeadingDegrees) + Math.PI / 2;
    }

    /** A creature smashing into the ground: a landing burst keyed off the creature's id. */
    public static void creatureImpact(int creatureId, class_243 at, class_2680 ground, float charge, boolean green) {
        // The slot 7 or 6 separates green and plain impacts of one creature; heading 0 is harmless
        // here because landing bursts are full-circle and spread their arms evenly.
        burst(creatureId * 32 + (green ? 7 : 6), HulkSkins.Variant.GREEN, at, 0.0, ground, landing(charge, green), 0);
    }

    static void burst(int key, class_243 centre, double heading, class_2680 ground, Style s, int age) {
        // Recovers the variant for the key's entity id (key / 32) before delegating to the full
        // overload.
        burst(key, HulkTintClient.variant(key / 32), centre, heading, ground, s, age);
    }

    /** The same style without the green. */
    static Style plain(Style s) {
        // Every field is copied by name with green forced to false, so a change to the Style
        // record needs a matching change here.
        return new Style(s.reach(), s.arms(), s.width(), s.fan(), s.slabs(), s.slabRadius(), s.slabScale(), s.outer(), s.chunks(), s.chunkSpeed(), s.life(), s.dust(), s.crater(), false, s.shake(), s.shakeRange(), s.particles());
    }

    static void burst(int key, HulkSkins.Variant variant, class_243 centre, double heading, class_2680 ground, Style s, int age) {
        // reset() must run before reading EFFECTS so the 12-tick guard below compares against the
        // clock of the current level.
        reset();
        class_310 mc = class_310.method_1551();
        // a green blast from a player whose power is not active: red in Red Hulk form, otherwise without the green
        if (s.green() && mc.field_1687 != null && mc.field_1687.method_8469(key / 32) instanceof class_1657 p
            && !TalveVik.active(p)) {
            if (RedHulk.form(p)) variant = HulkSkins.Variant.ROSS;
            else s = plain(s);
        }
        // Bursts farther than 96 blocks from the local player are dropped; the squared distance is
        // compared with 96 squared to avoid a square root.
        if (mc.field_1687 == null || mc.field_1724 == null || centre.method_1025(mc.field_1724.method_19538()) > 96D * 96D) return;
        Effect prev = EFFECTS.get(key);
        // A burst under the same key within 12 ticks of the last one is ignored, so the earlier
        // layout keeps animating instead of being restarted.
        if (prev != null && clock - prev.tick() < 12) return; // quick repeated slams — the first burst stands
        // Null or air ground falls back to stone, which keeps the tint, particles and block models
        // from being built from air.
        class_2680 state = ground == null || ground.method_26215() ? class_2246.field_10340.method_9564() : ground;
        float[] tint = tint(state, centre);
        // A fan within 0.01 of a full turn counts as full-circle; the same test appears in tick
        // and render and must stay in step with it.
        boolean star = s.fan() >= 2 * Math.PI - 0.01;
        // The seed mixes key and truncated x and z, so the same key at the same spot always yields
        // the same cracks, slabs and chunks.
        Random rand = new Random(key * 7919L + (long) (centre.field_1352 * 31) + (long) (centre.field_1350 * 17));

        // --- cracks: evenly spread arms for a full circle, otherwise fanned around the heading ---
        List<Segment> cracks = new ArrayList<>();
        for (int i = 0; i < s.arms(); i++) {
            // Full circle: arm i sits at 2*pi*i/arms plus up to ±0.225 rad of jitter, so 9 arms
            // fall about 40 degrees apart. Fanned: arms spread evenly across the fan centred on
            // the heading; with 4 arms and fan 1.3 the offsets are -0.65, -0.22, 0.22 and 0.65
            // rad, with ±0.10 jitter. A single arm points straight along the heading.
            double a = star ? 2 * Math.PI * i / s.arms() + (rand.nextDouble() - 0.5) * 0.45 + heading : heading + (s.arms() < 2 ? 0 : ((double) i / (s.arms() - 1) - 0.5) * s.fan()) + (rand.nextDouble() - 0.5) * 0.20;
            // Each arm reaches 62% to 100% of the style's reach.
            float len = s.reach() * (0.62F + rand.nextFloat() * 0.38F);
            // Full-circle arms start outside the crater edge (0.25 + 0.3 × crater, so 0.55 for
            // crater 1); fanned arms start at 0.20. Each arm allows two forks.
            crack(cracks, rand, centre, a, star ? 0.25 + s.crater() * 0.3 : 0.20, len, s.width() * (0.80F + rand.nextFloat() * 0.35F), 2);
        }
        // --- ripped terrain slabs: an inner ring and a later, farther outer ring ---
        List<Slab> slabs = new ArrayList<>();
        float sc = s.slabScale();
        for (int i = 0; i < s.slabs(); i++) {
            double a = 2 * Math.PI * i / s.slabs() + (rand.nextDouble() - 0.5) * 0.3;
            // Inner slabs sit at slabRadius plus up to 0.4 × slabScale from the centre, one per
            // equal angle step with ±0.15 rad jitter.
            double r = s.slabRadius() + rand.nextDouble() * 0.4 * sc;
            class_243 at = floor(centre.method_1031(Math.cos(a) * r, 0, Math.sin(a) * r));
            // Slabs whose spot has no floor are skipped, so fewer than s.slabs() may exist. The
            // delay of 0 to 1.2 ticks staggers their rise.
            if (at != null) slabs.add(new Slab(at, (float) Math.toDegrees(a), 22F + rand.nextFloat() * 24F, (0.62F + rand.nextFloat() * 0.34F) * sc, (0.30F + rand.nextFloat() * 0.08F) * sc, (0.50F + rand.nextFloat() * 0.26F) * sc, rand.nextFloat() * 1.2F));
        }
        for (int i = 0; i < s.outer(); i++) {
            double a = 2 * Math.PI * i / s.outer() + rand.nextDouble() * 0.5;
            // The outer ring sits at 2.2 × slabRadius plus up to 0.7, with smaller tilt and a
            // later 1.4 to 2.8 tick delay so it lifts after the inner ring.
            double r = s.slabRadius() * 2.2 + rand.nextDouble() * 0.7;
            class_243 at = floor(centre.method_1031(Math.cos(a) * r, 0, Math.sin(a) * r));
            if (at != null) slabs.add(new Slab(at, (float) Math.toDegrees(a), 12F + rand.nextFloat() * 16F, (0.50F + rand.nextFloat() * 0.30F) * sc, 0.26F * sc, (0.42F + rand.nextFloat() * 0.20F)* sc, 1.4F + rand.nextFloat() * 1.4F));
        }
        // --- debris chunks flung outward ---
        List<Chunk> chunks = new ArrayList<>();
        for (int i = 0; i < s.chunks(); i++) {
            // Full-circle bursts throw chunks in any direction; fanned bursts keep them within the
            // fan around the heading.
            double a = star ? rand.nextDouble() * 2 * Math.PI : heading + (rand.nextDouble() - 0.5) * s.fan();
            // Horizontal speed is 0.10 to 0.32 blocks per tick times chunkSpeed; vertical speed
            // scales only with its square root, so fast bursts throw chunks flatter.
            double speed = (0.10 + rand.nextDouble() * 0.22) * s.chunkSpeed();
            // Chunks start 0.45 out and 0.15 up from the centre. The size factor clamps chunkSpeed
            // to 0.6..1.2, and each spin axis turns up to ±35 degrees per tick.
            chunks.add(new Chunk(centre.method_1031(Math.cos(a) * 0.45, 0.15, Math.sin(a) * 0.45), new class_243(Math.cos(a) * speed, (0.32 + rand.nextDouble() * 0.34) * Math.sqrt(s.chunkSpeed()), Math.sin(a) * speed), (0.11F + rand.nextFloat() * 0.17F) * Math.max(0.6F, Math.min(1.2F, s.chunkSpeed())), (rand.nextFloat() - 0.5F) * 70F, (rand.nextFloat() - 0.5F) * 70F, rand.nextFloat() * 360F));
        }
        // --- green sparks rising off random points along the cracks ---
        List<Spark> sparks = new ArrayList<>();
        if (s.green() && !cracks.isEmpty()) {
            // Two sparks per crack segment, capped at 46.
            for (int i = 0, n = Math.min(46, cracks.size() * 2); i < n; i++) {
                Segment cz = cracks.get(rand.nextInt(cracks.size()));
                double t = rand.nextDouble();
                // The spark point is a random fraction t along the chosen segment, from + (to -
                // from) × t.
                class_243 at = cz.from().method_1019(cz.to().method_1020(cz.from()).method_1021(t));
                // Dividing distance by 1.7, close to the 1.75 blocks per tick crack reveal speed
                // in render, keeps a spark from appearing long before its crack arrives; it then
                // waits a further 0 to 14 ticks.
                sparks.add(new Spark(at, cz.distance() / 1.7F + rand.nextFloat() * 14F, 0.035F + rand.nextFloat() * 0.07F, (rand.nextFloat() - 0.5F) * 0.03F, 0.05F + rand.nextFloat() * 0.08F));
            }
        }
        float[] rim = new float[28]; // radii that wobble the crater disc's edge
        // Rim multipliers of 1.35 to 1.8 mean the crater edge ends between 1.35 and 1.8 times the
        // crater radius.
        for (int i = 0; i < rim.length; i++) rim[i] = 1.35F + rand.nextFloat() * 0.45F;
        // `age` back-dates a burst that started some ticks ago
        EFFECTS.put(key, new Effect(variant, centre, heading, clock - Math.max(0, age), state, tint, s, (float) centre.field_1351, cracks, slabs, chunks, sparks, rim));
        // Back-dated bursts of 3 or more ticks skip the one-off particles, so replayed bursts do
        // not spray dust late.
        if (age < 3) { // only fresh bursts throw particles
            // Block particles built from the ground state, so the debris matches the struck
            // surface.
            var dirt = new class_2388(class_2398.field_11217, state);
            for (int i = 0, n = s.particles(); i < n; i++) {
                double a = star ? rand.nextDouble() * 2 * Math.PI : heading + (rand.nextDouble() - 0.5) * s.fan();
                double r = rand.nextDouble() * 1.1;
                // Particles start within 1.1 blocks of the centre, with an outward push of 0.6 and
                // an upward one of 1.6 to 2.6.
                mc.field_1687.method_8406(dirt, centre.field_1352 + Math.cos(a) * r, centre.field_1351 + 0.1, centre.field_1350 + Math.sin(a) * r, Math.cos(a) * 0.6, 1.6 + rand.nextDouble(), Math.sin(a) * 0.6);
            }
            if (s.green()) {
                // green-tinted dust rising with the shock
                for (int i = 0, n = s.particles() / 2; i < n; i++) {
                    double a = rand.nextDouble() * 2 * Math.PI;
                    // Half as many tinted dust particles as dirt particles, spread on a 0.6-block
                    // ring and drifting slowly upward.
                    mc.field_1687.method_8406(HulkTint.dust(variant, new Vector3f(0.35F, 1F, 0.20F), 1.4F), centre.field_1352 + Math.cos(a) * 0.6, centre.field_1351 + 0.20, centre.field_1350 + Math.sin(a) * 0.6, 0, 0.05, 0);
                }
            }
        }
    }

    /** Walks a crack arm outward along the ground, narrowing toward the tip, stopping at gaps and ledges, with up to `forks` side branches. */
    static void crack(List<Segment> out, Random rand, class_243 centre, double yaw, double dy0, float dy1, float width, int forks) {
        // 'a' wanders from the arm's yaw; dy0 is the start distance and dy1 the target length,
        // both measured from the centre.
        double a = yaw;
        class_243 tip = centre.method_1031(Math.cos(yaw) * dy0, 0, Math.sin(yaw) * dy0);
        // If the start point has no floor, prev is null and the loop never runs, leaving the arm
        // empty.
        class_243 prev = floor(tip);
        // x counts distance walked from dy0; the arm stops on reaching dy1 or at the first gap or
        // ledge.
        for (float x = (float) dy0; x < dy1 && prev != null; ) {
            // Steps of 0.30 to 0.58 blocks give the arm its jagged look.
            double step = 0.30 + rand.nextDouble() * 0.28;
            // Each step adds up to ±0.475 rad of random turn, then pulls 45% of the way back
            // toward the arm's yaw, so the arm wanders but keeps its direction.
            a += (rand.nextDouble() - 0.5) * 0.95 + (yaw - a) * 0.45;
            tip = tip.method_1031(Math.cos(a) * step, 0, Math.sin(a) * step);
            class_243 newTip = floor(tip);
            // A step with no floor, or one whose height changes by more than 1.1 blocks, ends the
            // arm, so cracks never climb walls or float over drops.
            if (newTip == null || Math.abs(newTip.field_1351 - prev.field_1351) > 1.1) break; // broke over an edge
            float t = x / dy1, t2 = (float) Math.min(1, (x + step) / dy1);
            // Width tapers as (1 - t)^0.85 plus 0.014, so the tip keeps a thin line. For example,
            // width 0.2 halfway out gives 0.2 × 0.555 + 0.014 ≈ 0.125.
            float w0 = width * (float) Math.pow(1 - t, 0.85) + 0.014F, w1 = width * (float) Math.pow(1 - t2, 0.85) + 0.014F;
            // The segment records x, its start distance, which render uses to reveal segments in
            // order of distance.
            out.add(new Segment(prev, newTip, x, w0, w1));
            x += step;
            prev = newTip;
            // A fork can start only after 1.4 blocks of travel, with a 16% chance per step, until
            // the fork budget runs out.
            if (forks > 0 && x > 1.4 && rand.nextFloat() < 0.16F) {
                forks--;
                // The branch turns 0.5 to 0.95 rad to a random side, runs 30% to 55% of the arm's
                // remaining length at 75% of the current width, and continues the arm's distance x
                // so it reveals after its parent.
                branch(out, rand, newTip, a + (rand.nextBoolean() ? 1 : -1) * (0.5 + rand.nextDouble() * 0.45), (dy1 - x) * (0.30F + rand.nextFloat() * 0.25F), w1 * 0.75F, x);
            }
        }
    }

    static void branch(List<Segment> out, Random rand, class_243 start, double heading, float length, float width, float offset) {
        double a = heading;
        class_243 tip = start, prev = start;
        float travelled = 0;
        while (travelled < length) {
            double step = 0.24 + rand.nextDouble() * 0.20;
            // Same random walk as crack but with a slightly smaller turn and shorter steps; a
            // branch never forks again.
            a += (rand.nextDouble() - 0.5) * 0.90 + (heading - a) * 0.45;
            tip = tip.method_1031(Math.cos(a) * step, 0, Math.sin(a) * step);
            class_243 newTip = floor(tip);
            // Same edge rule as crack: stop at a missing floor or a height jump over 1.1.
            if (newTip == null || Math.abs(newTip.field_1351 - prev.field_1351) > 1.1) break;
            float t = travelled / length, t2 = (float) Math.min(1, (travelled + step) / length);
            // Branches taper linearly, not with crack's 0.85 power, and end at 0.012 wide.
            out.add(new Segment(prev, newTip, offset + travelled,  width * (1 - t) + 0.012F,  width * (1 - t2)+ 0.012F));
            travelled = (float) (travelled + step);
            prev = newTip;
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Only the END phase counts, so clock advances once per client tick.
        if (event.phase != TickEvent.Phase.END) return;
        reset();
        class_310 mc = class_310.method_1551();
        // With no level, or while paused, the clock stops and no dust is emitted.
        if (mc.field_1687 == null || mc.method_1493()) return;
        clock++;
        // An effect is removed once its age exceeds its style's life.
        EFFECTS.values().removeIf(e -> clock - e.tick() > e.style().life());
        class_5819 rand = mc.field_1687.field_9229;
        for (Effect e : EFFECTS.values()) {
            int a = clock - e.tick();
            Style s = e.style();
            // Dust puffs only in the first 8 ticks (ages 0 to 7), only when dust is positive and
            // only for full-circle bursts.
            if (a < 0 || a > 7 || s.dust() <= 0 || s.fan() < 2 * Math.PI - 0.01) continue; // dust puffs while the shock spreads, only for full-circle bursts that raise dust
            class_243 c = e.center();
            // The puff ring eases out toward 0.8 + reach. For STOMP (reach 5.6) at age 0: 1 -
            // exp(-0.21) ≈ 0.19, giving about 1.86 blocks.
            double rr = 0.8 + s.reach() * (1 - Math.exp(-(a + 0.5) * 0.42));
            var dirt = new class_2388(class_2398.field_11217, e.state());
            // Green bursts emit 16 dirt particles per tick at dust 1, plain ones 12.
            for (int i = 0, n = (int) ((s.green() ? 16 : 12) * s.dust()); i < n; i++) {
                double ang = rand.method_43058() * 2 * Math.PI;
                mc.field_1687.method_8406(dirt, c.field_1352 + Math.cos(ang) * rr, c.field_1351 + 0.08, c.field_1350 + Math.sin(ang) * rr,
                    Math.cos(ang) * 0.4, 1.1 + rand.method_43058() * 0.6, Math.sin(ang) * 0.4);
            }
            if (s.green()) {
                // Five tinted dust particles per tick at dust 1, drifting up slowly from the same
                // ring.
                for (int i = 0, n = (int) (5 * s.dust()); i < n; i++) {
                    double ang = rand.method_43058() * 2 * Math.PI;
                    mc.field_1687.method_8406(HulkTint.dust(e.variant(), new Vector3f(0.40F, 1F, 0.22F), 1.1F), c.field_1352 + Math.cos(ang) * rr, c.field_1351 + 0.15, c.field_1350 + Math.sin(ang) * rr, 0, 0.02, 0);
                }
            }
        }
    }

    /** Tremor strength at a point and time: the strongest nearby burst wins, bursts never stack. */
    static float shake(class_243 at, float tick) {
        // Starts at 0 so a player with no burst in range gets no tremor.
        float shake = 0F;
        for (Effect e : EFFECTS.values()) {
            Style s = e.style();
            float age = tick - e.tick();
            // Only the first 12 ticks of a burst shake, and styles with zero shake never do.
            if (age < 0 || age > 12 || s.shake() <= 0) continue;
            // Linear falloff to 0 at shakeRange, times exp(-0.32 × age), times shake. STOMP felt
            // 11 blocks away: 0.5 × 1 × 1.35 = 0.675 at age 0, and about 0.136 at age 5.
            shake = Math.max(shake, Math.max(0, 1 - (float) at.method_1022(e.center()) / s.shakeRange()) * (float) Math.exp(-age * 0.32) * s.shake());
        }
        return shake;
    }

    @SubscribeEvent
    public static void camera(ViewportEvent.ComputeCameraAngles event) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || EFFECTS.isEmpty()) return;
        // Adding the partial tick keeps the tremor smooth between ticks; because clock stops while
        // paused, the offset stops too.
        float tick = clock + (float) event.getPartialTick();
        float shake = shake(mc.field_1724.method_19538(), tick);
        if (shake <= 0) return;
        // decaying pitch/roll sine — a tremor, not a spin
        event.setPitch(event.getPitch() + (float) Math.sin(tick * 2.7) * shake * 0.9F);
        event.setRoll(event.getRoll() + (float) Math.sin(tick * 3.1) * shake * 0.5F);
    }

    static void v(class_4588 buf, Matrix4f pose, class_243 p, float r, float g, float b, float a) {
        // Emits one vertex with position and colour and ends it; every quad helper below is made
        // of four calls.
        buf.method_22918(pose, (float) p.field_1352, (float) p.field_1351, (float) p.field_1350).method_22915(r, g, b, a).method_1344();
    }

    /** A ribbon from 'from' to 'to', opaque along the centre line and fading out to both sides. */
    static void soft(class_4588 buf, Matrix4f pose, class_243 from, class_243 to, double width0, double width1, double lift, float r, float g, float b, float a) {
        // The direction is flattened to the horizontal plane; near-zero horizontal length would
        // not normalise, so such segments are skipped.
        class_243 d = to.method_1020(from).method_18805(1, 0, 1);
        if (d.method_1027() < 1e-6) return;
        d = d.method_1029();
        // A horizontal vector perpendicular to the segment, used to widen it sideways.
        class_243 side = new class_243(-d.field_1350, 0, d.field_1352);
        // Both ends are pushed out by half their width along the segment, so consecutive segments
        // overlap at joints instead of leaving gaps.
        class_243 f0 = from.method_1031(0, lift, 0).method_1020(d.method_1021(width0 * 0.5)), f1 = to.method_1031(0, lift, 0).method_1019(d.method_1021(width1 * 0.5));
        // Two quads share the opaque centre edge; each runs out to one side, where alpha is 0,
        // giving a total spread of width on each side.
        for (int sign = -1; sign <= 1; sign += 2) { // one fading band on each side
            v(buf, pose, f0, r, g, b, a);
            v(buf, pose, f1, r, g, b, a);
            v(buf, pose, f1.method_1019(side.method_1021(sign * width1)), r, g, b, 0);
            v(buf, pose, f0.method_1019(side.method_1021(sign * width0)), r, g, b, 0);
        }
    }

    /** A flat quad from 'from' to 'to' with its own width at each end; 'skew' shifts it sideways by a fraction of the width. */
    static void solid(class_4588 buf, Matrix4f pose, class_243 from, class_243 to, double width0, double width1, double lift, double skew, float r, float g, float b, float a) {
        class_243 d = to.method_1020(from).method_18805(1, 0, 1);
        if (d.method_1027() < 1e-6) return;
        d = d.method_1029();
        class_243 side = new class_243(-d.field_1350, 0, d.field_1352);
        // The ends are extended by 40% of the width along the segment, and the whole strip is
        // shifted sideways by skew × width; render uses skew 0.35 for the lighter rim so it peeks
        // out along one edge.
        class_243 f0 = from.method_1031(0, lift, 0).method_1020(d.method_1021(width0 * 0.4)).method_1019(side.method_1021(skew * width0));
        class_243 f1 = to.method_1031(0, lift, 0).method_1019(d.method_1021(width1 * 0.4)).method_1019(side.method_1021(skew * width1));
        // The quad spans from +width to -width around the centre line, so it is twice the width
        // argument across.
        v(buf, pose, f0.method_1019(side.method_1021(width0)), r, g, b, a);
        v(buf, pose, f1.method_1019(side.method_1021(width1)), r, g, b, a);
        v(buf, pose, f1.method_1020(side.method_1021(width1)), r, g, b, a);
        v(buf, pose, f0.method_1020(side.method_1021(width0)), r, g, b, a);
    }

    /** A horizontal ring band, bright at 'radius' and fading out inward and outward. */
    static void annulus(class_4588 buf, Matrix4f pose, class_243 c, double radius,double band, float r, float g, float b, float a) {
        // 64 sectors of pi/32 each cover the full circle.
        int seg = 64;
        for (int i = 0; i < seg; i++) {
            double a0 = Math.PI * i / 32, a1 = Math.PI * (i + 1) / 32;
            class_243 u0 = new class_243(Math.cos(a0), 0, Math.sin(a0)), u1 = new class_243(Math.cos(a1), 0, Math.sin(a1));
            // The inner fade runs from radius - band (never below 0) in to radius, and the outer
            // fade only 0.35 × band out, so the ring has a sharp outer edge.
            double in = Math.max(0, radius - band), out = radius + band * 0.35;
            // two quads per sector: inner fade + outer fade
            v(buf, pose, c.method_1019(u0.method_1021(in)), r, g, b, 0);
            v(buf, pose, c.method_1019(u1.method_1021(in)), r, g, b, 0);
            v(buf, pose, c.method_1019(u1.method_1021(radius)), r, g, b, a);
            v(buf, pose, c.method_1019(u0.method_1021(radius)), r, g, b, a);
            v(buf, pose, c.method_1019(u0.method_1021(radius)), r, g, b,a);
            v(buf, pose, c.method_1019(u1.method_1021(radius)), r, g, b, a);
            v(buf, pose, c.method_1019(u1.method_1021(out)), r, g, b, 0);
            v(buf, pose, c.method_1019(u0.method_1021(out)), r, g, b,0);
        }
    }

    /** A filled disc with a wobbled edge: solid out to 55% of the radius, then fading to clear. */
    static void disc(class_4588 buf, Matrix4f pose, class_243 c, float[] wobble, double radius, float r, float g, float b, float a) {
        int n = wobble.length;
        for (int i = 0; i < n; i++) {
            // Wobble index i+1 wraps with % n so the last sector closes onto the first edge point.
            double a0 = 2 * Math.PI * i / n, a1 = 2 * Math.PI * (i + 1) / n;
            class_243 e0 = c.method_1031(Math.cos(a0) * wobble[i] * radius, 0, Math.sin(a0) * wobble[i] * radius);
            class_243 e1 = c.method_1031(Math.cos(a1) * wobble[(i + 1) % n] * radius, 0,Math.sin(a1) * wobble[(i + 1) % n] * radius);
            // m0 and m1 sit at 55% of the way from the centre to the wobbled edge.
            class_243 m0 = c.method_1019(e0.method_1020(c).method_1021(0.55)), m1 = c.method_1019(e1.method_1020(c).method_1021(0.55));
            // The centre is emitted twice, making the first quad a triangle for the solid inner
            // part.
            v(buf, pose, c, r, g, b, a);
            v(buf, pose, c, r, g, b, a);
            v(buf, pose, m1, r, g, b, a);
            v(buf, pose, m0, r, g, b, a);
            // The second quad fades from full alpha at 55% to zero at the wobbled edge.
            v(buf, pose, m0, r, g, b, a);
            v(buf, pose, m1, r, g, b, a);
            v(buf, pose, e1, r, g, b, 0);
            v(buf, pose, e0, r, g, b, 0);
        }
    }

    /** A camera-facing square. */
    static void blob(class_4588 buf, Matrix4f pose, Quaternionf facing, class_243 p, float size,float r, float g, float b, float a) {
        Vector3f rx = new Vector3f(size, 0, 0).rotate(facing), ry = new Vector3f(0, size, 0).rotate(facing);
        for (int corner = 0; corner < 4; corner++) {
            // Corners run (-1,-1), (1,-1), (1,1), (-1,1), a consistent winding for the quad.
            float ox = corner == 0 || corner == 3 ? -1 : 1, oy = corner < 2 ? -1 : 1;
            buf.method_22918(pose, (float) p.field_1352 + rx.x * ox + ry.x * oy, (float) p.field_1351 + rx.y * ox + ry.y * oy, (float) p.field_1350 + rx.z * ox + ry.z * oy).method_22915(r, g, b, a).method_1344();
        }
    }

    /** A camera-facing round glow: bright at the centre, fully transparent at the rim. */
    static void glow(class_4588 buf, Matrix4f pose, Quaternionf facing, class_243 p, float size,float r, float g, float b, float a) {
        Vector3f rx = new Vector3f(size, 0, 0).rotate(facing), ry = new Vector3f(0, size, 0).rotate(facing);
        int seg = 16;
        for (int i = 0; i < seg; i++) {
            double a0 = Math.PI * i / 8, a1 = Math.PI * (i + 1) / 8;
            float c0 = (float) Math.cos(a0), s0 = (float) Math.sin(a0), c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
            buf.method_22918(pose, (float) p.field_1352, (float) p.field_1351, (float) p.field_1350).method_22915(r, g, b, a).method_1344();
            buf.method_22918(pose, (float) p.field_1352, (float) p.field_1351, (float) p.field_1350).method_22915(r, g, b, a).method_1344();
            buf.method_22918(pose, (float) p.field_1352 + rx.x * c1 + ry.x * s1, (float) p.field_1351 + rx.y * c1 + ry.y * s1, (float) p.field_1350 + rx.z * c1 + ry.z * s1).method_22915(r, g, b, 0).method_1344();
            buf.method_22918(pose, (float) p.field_1352 + rx.x * c0 + ry.x * s0, (float) p.field_1351 + rx.y * c0 + ry.y * s0, (float) p.field_1350 + rx.z * c0 + ry.z * s0).method_22915(r, g, b, 0).method_1344();
        }
    }

    /** A camera-facing textured quad, 0.6 times as tall as wide, with corner UVs (u and v each 0 to 1). */
    static void dustQuad(class_4588 buf, Matrix4f pose, Quaternionf facing, class_243 p, float size,float r, float g, float b, float a) {
        // Both axes are rotated by the camera orientation so the quad faces the viewer; the
        // vertical half-extent is 0.6 × size.
        Vector3f rx = new Vector3f(size, 0, 0).rotate(facing), ry = new Vector3f(0, size * 0.6F, 0).rotate(facing);
        for (int cnr = 0; cnr < 4; cnr++) {
            float ox = cnr == 0 || cnr == 3 ? -1 : 1, oy = cnr < 2 ? -1 : 1;
            // Left corners get u 0 and right u 1; bottom corners get v 1 and top v 0, so the
            // texture is upright.
            buf.method_22918(pose, (float) p.field_1352 + rx.x * ox + ry.x * oy, (float) p.field_1351 + rx.y * ox + ry.y * oy, (float) p.field_1350 + rx.z * ox + ry.z * oy).method_22913(ox < 0 ? 0F : 1F, oy < 0 ? 1F : 0F).method_22915(r, g, b,a).method_1344();
        }
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // Returns early whenever LateFx.defer reports true, passing this method as the callback.
        if (LateFx.defer(event, GroundBurstVfx::render)) return;
        // All drawing happens at the AFTER_PARTICLES stage only.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        reset();
        if (EFFECTS.isEmpty()) return;
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return;
        class_4587 ps = event.getPoseStack();
        // Every push below is matched by a pop; the final pop at the end restores the caller's
        // stack.
        ps.method_22903();
        class_243 cam = event.getCamera().method_19326();
        // Shifting by minus the camera position lets all effect geometry use world coordinates
        // directly.
        ps.method_22904(-cam.field_1352, -cam.field_1351, -cam.field_1350);
        class_4597.class_4598 bufs = mc.method_22940().method_23000();
        Matrix4f pose = ps.method_23760().method_23761();
        Quaternionf facing = event.getCamera().method_23767();
        float pt = event.getPartialTick();
        // One buffer holds the crater discs, crack layers and dust rings for every effect,
        // submitted together after the loop.
        class_4588 cracks = bufs.getBuffer(GroundBurstVfx.Type.TYPE);

        for (Effect e : EFFECTS.values()) {
            Style s = e.style();
            int life = s.life();
            // Decals are skipped beyond 96 blocks from the camera; block models and dust use a
            // tighter 64.
            if (e.center().method_1025(cam) > 96D * 96D) continue;
            // Partial tick makes the age fractional so animation is smooth between ticks.
            float age = clock - e.tick() + pt;
            if (age < 0 || age > life) continue;
            class_243 c = e.center();
            // fade falls from 1 to 0 over the last 24 ticks of life; grow starts crack widths at
            // half and reaches full over the first 5 ticks.
            float fade = 1F - Transformation.smooth(age, life - 24, life);
            float grow = 0.5F + 0.5F * Transformation.smooth(age, 0, 5);
            float[] tint = e.tint();

            // crater: a dark disc under the impact
            if (s.crater() > 0)
                disc(cracks, pose, c.method_1031(0, 0.012, 0), e.rim(), Transformation.smooth(age, 0, 1.5F) * s.crater(), 0.05F, 0.045F, 0.04F, 0.78F * fade);

            // cracks: a dark soft shadow, a lighter ground-tinted rim and a near-black core, each growing outward from the centre
            for (Segment sg : e.cracks()) {
                // Cracks reveal at 1.75 blocks per tick: a segment at distance 3.5 starts
                // appearing at age (3.5 - 0.3) / 1.75 ≈ 1.83 and is fully drawn by age (3.5 + 0.3)
                // / 1.75 ≈ 2.17.
                float t = Math.max(0, Math.min(1, (age * 1.75F - sg.distance() + 0.30F) / 0.60F));
                if (t <= 0) continue;
                // The drawn segment ends at the fraction t of its length, so it grows from its
                // start point outward.
                class_243 tip = sg.from().method_1019(sg.to().method_1020(sg.from()).method_1021(t));
                double w0 = sg.widthFrom() * grow, w1 = sg.widthTo() * grow;
                // The three layers are lifted 0.014, 0.017 and 0.020 above the ground so they
                // stack in order instead of flickering against the terrain and each other.
                soft(cracks, pose, sg.from(), tip, w0 * 1.8, w1 * 1.8, 0.014, 0.05F, 0.045F, 0.04F, 0.40F * fade);
                // The rim uses the ground colour brightened by 35%, clamped to 1.
                solid(cracks, pose, sg.from(), tip, w0 * 1.25, w1 * 1.25, 0.017, 0.35, Math.min(1, tint[0] * 1.35F), Math.min(1, tint[1] * 1.35F), Math.min(1, tint[2] * 1.35F), 0.42F * fade);
                solid(cracks, pose, sg.from(), tip, w0, w1, 0.020, 0, 0.025F, 0.022F, 0.02F, 0.95F * fade);
            }

            // dust shock ring for full-circle bursts, sized by the burst's reach
            if (age < 9 && s.dust() > 0F && s.fan() >= 2 * Math.PI - 0.01) {
                float a = age;
                // The ring radius eases out toward 0.6 + reach; its band widens by 0.12 per tick
                // and its alpha falls to 0 at age 9.
                double r = 0.6 + s.reach() * (1 - Math.exp(-a * 0.42));
                annulus(cracks, pose, c.method_1031(0, 0.05, 0), r, (0.9 + a * 0.12) * Math.min(1, s.dust() + 0.2), Math.min(1, tint[0] * 0.6F + 0.45F), Math.min(1, tint[1] * 0.6F + 0.43F), Math.min(1,tint[2] * 0.6F + 0.4F), 0.5F * (1 - a / 9F) * Math.min(1, s.dust()));
            }
        }
        // Submits the crack buffer before the block models start using their own buffers.
        bufs.method_22994(GroundBurstVfx.Type.TYPE);

        // -- slabs and debris chunks, drawn as the ground block --
        for (Effect e : EFFECTS.values()) {
            int life = e.style().life();
            if (e.center().method_1025(cam) > 64D * 64D) continue;
            float age = clock - e.tick() + pt;
            if (age < 0 || age > life) continue;
            class_243 c = e.center();
            // Slabs share one light value taken at the block above the centre; chunks sample light
            // at their own position.
            int light = class_761.method_23794(mc.field_1687, class_2338.method_49638(c).method_10084());
            for (Slab sl : e.slabs()) {
                // Each slab animates from its own delay, so the outer ring rises later than the
                // inner.
                float a = age - sl.delay();
                if (a < 0) continue;
                float rise = Transformation.smooth(a, 0, 2.2F);
                // A damped sine adds a brief bounce to the tilt that dies out over a few ticks.
                float wobble = (float) (Math.exp(-a * 0.35) * Math.sin(a * 1.6)) * 0.18F;
                // settle rises from 0 to 1 between life-26 and life-4; it sinks the slab by scaleY
                // + 0.3 and cuts the tilt by 60%, so slabs sink back into the ground before the
                // effect ends.
                float settle = Transformation.smooth(age, life - 26, life - 4);
                float tilt = sl.tilt() * (rise + wobble) * (1 - settle * 0.6F);
                ps.method_22903();
                // The base sits 0.32 × scaleY below the floor so the slab looks torn out of the
                // ground, not resting on it.
                ps.method_22904(sl.at().field_1352, sl.at().field_1351 - sl.scaleY() * 0.32 - settle * (sl.scaleY() + 0.3), sl.at().field_1350);
                ps.method_22907(class_7833.field_40716.rotationDegrees(-sl.yaw()));
                ps.method_22907(class_7833.field_40718.rotationDegrees(tilt));
                ps.method_22904(0, sl.scaleY() * 0.22 * rise, 0);
                // The unit block model is scaled and then shifted by -0.5 so it is centred on the
                // pivot.
                ps.method_22905(sl.scaleZ(), sl.scaleY(), sl.scaleX());
                ps.method_22904(-0.5, -0.5, -0.5);
                SafeBlocks.render(e.state(), ps, bufs, light);
                ps.method_22909();
            }
            for (Chunk cz : e.chunks()) {
                // ballistics: gravity on the way up, then skid along the ground and settle
                float a = Math.min(age, 40);
                double g = 0.055;
                // Flight position is start + velocity × a - g × a² / 2, with g = 0.055 blocks per
                // tick squared.
                class_243 pos = cz.from().method_1019(cz.velocity().method_1021(a)).method_1031(0, -g * a * a * 0.5, 0);
                // landT solves the flight height for floorY + size/2. With vy 0.4, start 0.15
                // above the floor and size 0.2 (h = 0.05): (0.4 + sqrt(0.16 + 0.0055)) / 0.055 ≈
                // 14.7 ticks.
                double landT = (cz.velocity().field_1351 + Math.sqrt(cz.velocity().field_1351 * cz.velocity().field_1351 + 2 * g * Math.max(0, cz.from().field_1351 - e.floorY() - cz.size() * 0.5))) / g;
                float spinAge = a;
                if (a > landT) {
                    class_243 hv = cz.velocity().method_18805(1, 0, 1);
                    // After landing, the horizontal travel is landT plus a skid term of 0.15 ×
                    // time since landing, damped by exp(-0.2 × that time).
                    class_243 landed = cz.from().method_1019(hv.method_1021(landT + (a - landT) * 0.15 * Math.exp(-(a - landT) * 0.20)));
                    pos = new class_243(landed.field_1352, e.floorY() + cz.size() * 0.5, landed.field_1350);
                    // Spin stops at the landing moment, so landed chunks keep their pose.
                    spinAge = (float) landT;
                }
                // Chunks shrink away between life-30 and life-8 and are skipped once fully gone.
                float dim = 1 - Transformation.smooth(age, life - 30, life - 8);
                if (dim <= 0) continue;
                float size = cz.size() * dim;
                ps.method_22903();
                ps.method_22904(pos.field_1352, pos.field_1351, pos.field_1350);
                ps.method_22907(class_7833.field_40716.rotationDegrees(cz.yaw()));
                ps.method_22907(class_7833.field_40714.rotationDegrees(cz.spinX() * spinAge));
                ps.method_22907(class_7833.field_40718.rotationDegrees(cz.spinZ() * spinAge));
                ps.method_22905(size, size, size);
                ps.method_22904(-0.5, -0.5, -0.5);
                SafeBlocks.render(e.state(), ps, bufs, class_761.method_23794(mc.field_1687, class_2338.method_49638(pos)));
                ps.method_22909();
            }
        }
        // Flushes all pending batches so the block models are drawn before the dust veils.
        bufs.method_22993();

        // -- dust veils: textured quads tinted with the ground colour --
        class_4588 dust = bufs.getBuffer(GroundBurstVfx.DustType.TYPE);
        for (Effect e : EFFECTS.values()) {
            Style s = e.style();
            float age = clock - e.tick() + pt;
            // The dust veil lasts 30 ticks regardless of life, and only for styles with dust.
            if (s.dust() <= 0 || age < 0 || age > (float) 30 || e.center().method_1025(cam) > 64D * 64D) continue;
            class_243 c = e.center();
            float[] tint = e.tint();
            // The ground colour is mixed toward light grey (55% tint plus about 0.36) so dust
            // reads as dust on dark soils; green bursts lift the green channel 8%.
            float dr = Math.min(1, tint[0] * 0.55F + 0.38F), dg = Math.min(1, tint[1] * 0.55F + 0.36F), db = Math.min(1, tint[2] * 0.55F + 0.33F);
            if (s.green()) { dg = Math.min(1, dg * 1.08F); }
            // Alpha ramps in over 1.5 ticks and fades between ages 6 and 30.
            float alpha = Transformation.smooth(age, 0, 1.5F) * (1 - Transformation.smooth(age, 6, 30));
            float puff = Math.min(1.3F, 0.45F + s.dust() * 0.55F); // quad size scales with the blast's dust
            boolean star = s.fan() >= 2 * Math.PI - 0.01;
            double head = e.heading();
            // The veil ring eases out toward 0.8 + 0.92 × reach.
            double r3 = 0.8 + s.reach() * 0.92 * (1 - Math.exp(-age * 0.38));
            int nQ = star ? 40 : 16;
            for (int i = 0; i < nQ; i++) {
                // Full circles place 40 quads at even angles with a small fixed sine offset;
                // fanned bursts spread 16 quads across the fan. The sin(i × const) terms give
                // stable per-quad variation without a Random.
                double ang = star ? 2 * Math.PI * i / 40 + Math.sin(i * 12.9) * 0.08 : head + ((double) i / (nQ - 1) - 0.5) * s.fan();
                double jit = 1 + 0.08 * Math.sin(i * 5.3);
                // i % 3 stacks quads at three heights and i % 4 varies their size; quads grow and
                // rise with age.
                dustQuad(dust, pose, facing, c.method_1031(Math.cos(ang) * r3 * jit, 0.25 + age * 0.028 + i % 3 * 0.12, Math.sin(ang) * r3 * jit), (0.60F + age * 0.055F + i % 4 * 0.10F) * puff, dr, dg, db, alpha * 0.58F * Math.min(1, s.dust() + 0.25F));
            }
            // a short-lived rising puff at the centre
            float sk = Transformation.smooth(age, 0, 1) * (1 - Transformation.smooth(age, 3, 18));
            for (int i = 0; i < 12; i++) {
                // Steps of 2.4 rad scatter the 12 quads around the centre rather than bunching
                // them.
                double ang = i * 2.4;
                dustQuad(dust, pose, facing, c.method_1031(Math.cos(ang) * 0.5 * puff, 0.40 + age * 0.07 * (1 + i % 3 * 0.4) * puff, Math.sin(ang) * 0.5 * puff), (0.60F + age * 0.06F) * puff, dr, dg, db, sk * 0.5F);
            }
        }
        bufs.method_22994(GroundBurstVfx.DustType.TYPE);

        // -- green glow: tinted per variant --
        class_4588 glowBuf = bufs.getBuffer(GroundBurstVfx.Type.GLOW);
        for (Effect e : EFFECTS.values()) {
            Style s = e.style();
            // Each effect's glow goes through a buffer wrapped for its variant, so one glow batch
            // can carry several tints.
            class_4588 gb = HulkTintClient.wrap(glowBuf, e.variant());
            class_243 c = e.center();
            if (!s.green() || c.method_1025(cam) > 96D * 96D) continue;
            float age = clock - e.tick() + pt;
            if (age < 0 || age > s.life()) continue;
            boolean star = s.fan() >= 2 * Math.PI - 0.01;

            // flickering green lines over the cracks
            float flick = 0.82F + 0.18F * (float) Math.sin(age * 0.55F);
            // Green lines hold full strength until age 30 and fade out by 64, with a sine flicker
            // between 0.82 and 1.0.
            float gFade = (1 - Transformation.smooth(age, 30, 64)) * flick;
            for (Segment sg : e.cracks()) {
                float t = Math.max(0, Math.min(1, (age * 1.75F - sg.distance() + 0.30F) / 0.60F));
                if (t <= 0) continue;
                class_243 tip = sg.from().method_1019(sg.to().method_1020(sg.from()).method_1021(t));
                // a freshly torn segment starts brighter, then settles
                float hot = 1 + 1.4F * (float) Math.exp(-Math.max(0, age * 1.75F - sg.distance()) * 0.35);
                soft(gb, pose, sg.from(), tip, sg.widthFrom() * 3.6, sg.widthTo() * 3.6, 0.024,0.18F, 0.75F, 0.10F, Math.min(1F, 0.32F * gFade * hot));
                solid(gb, pose, sg.from(), tip, sg.widthFrom() * 0.5, sg.widthTo() * 0.5, 0.026,0, 0.55F, 1, 0.32F, Math.min(1F, 0.85F * gFade * hot));
            }

            // a short green flare at the strike point
            if (age < 7 && s.crater() > 0) {
                // The flare grows by 0.45 × crater per tick from 1.2 × crater and fades out by age
                // 7.
                disc(gb, pose, c.method_1031(0, 0.03, 0), e.rim(), (1.2 + age * 0.45) * s.crater(), 0.35F, 1, 0.20F, 0.75F * (1 - age / 7F));
            }

            // a double green shock ring racing outward
            if (age < 10 && star && s.dust() > 0) {
                double r4 = 0.6 + s.reach() * 1.05 * (1 - Math.exp(-age * 0.45));
                annulus(gb, pose, c.method_1031(0, 0.08, 0), r4, 0.55, 0.30F, 1, 0.18F, 0.62F * (1 - age / 10F));
                // The second ring floats 0.7 above the first at 90% of its radius, giving the
                // shock some height.
                annulus(gb, pose, c.method_1031(0, 0.7, 0), r4 * 0.9, 0.35, 0.30F, 1, 0.18F, 0.35F * (1 - age / 10F));
            }

            // green sparks drifting up off the cracks
            for (Spark sp : e.sparks()) {
                float sa = age - sp.born();
                // Each spark lives 22 ticks from its born time.
                if (sa < 0 || sa > 22) continue;
                // Sparks drift along x by drift per tick and along z by 70% of that while rising.
                class_243 at = sp.from().method_1031(sp.drift() * sa, 0.05 + sp.rise() * sa, sp.drift() * 0.7 * sa);
                // Sparks fade in over 2 ticks and out between 10 and 22.
                float fadeS = Transformation.smooth(sa, 0, 2) * (1 - Transformation.smooth(sa, 10, 22));
                blob(gb, pose, facing, at, sp.size(), 0.45F, 1, 0.25F, fadeS * 0.9F);
            }
        }
        bufs.method_22994(GroundBurstVfx.Type.GLOW);
        // Pops the push made before the camera translation, leaving the caller's pose stack as it
        // found it.
        ps.method_22909();
    }

    /** How a burst looks. */
    public record Style(float reach, int arms, float width, double fan, int slabs, float slabRadius, float slabScale, int outer, int chunks, float chunkSpeed, int life, float dust, float crater, boolean green, float shake, float shakeRange, int particles) {}

    /** A crack segment: its two ends, its distance from the centre and its width at each end. */
    record Segment(class_243 from, class_243 to, float distance, float widthFrom, float widthTo) {}

    /** A ripped floor slab: ground position, yaw, tilt, block size and start delay. */
    record Slab(class_243 at, float yaw, float tilt, float scaleX, float scaleY, float scaleZ, float delay) {}

    /** A ballistic debris chunk: start, launch velocity, block size, spin. */
    record Chunk(class_243 from, class_243 velocity, float size, float spinX, float spinZ, float yaw) {}

    /** A green spark: emission point, start time, rise, drift and size. */
    record Spark(class_243 from, float born, float rise, float drift, float size) {}

    /**
     * Holds everything render needs to redraw a burst from its age: the layout lists are fixed
     * when the burst is made, tick is the clock value it counts from, and floorY is the centre
     * height that chunks land on.
     */
    record Effect(HulkSkins.Variant variant, class_243 center, double heading, int tick, class_2680 state, float[] tint, Style style, float floorY, List<Segment> cracks,
                  List<Slab> slabs, List<Chunk> chunks, List<Spark> sparks, float[] rim) {}

    /** Dust veil: textured, coloured quads. */
    static final class DustType extends class_1921 {
        /**
         * Translucent quad batch for the dust veils using the stomp dust texture; the texture
         * flags and the state fields read through DustType are inherited from class_1921.
         */
        static final class_1921 TYPE = method_24049("ground_burst_dust",
            // position, texture and colour: quads carry corner UVs
            class_290.field_1575, class_293.class_5596.field_27382, 256, false, true,
                class_1921.class_4688.method_23598().method_34578(new class_4668.class_5942(class_757::method_34543))
                .method_34577(new class_4668.class_4683(new class_2960("talvevik", "textures/particles/stomp_dust.png"), true, false))
                    .method_23615(DustType.field_21370).method_23603(DustType.field_21345).method_23616(DustType.field_21350).method_23617(false));
        /**
         * The constructor passes empty setup and teardown actions; TYPE is built through the
         * inherited static factory, not through this constructor.
         */
        private DustType() { super("ground_burst_dust", class_290.field_1575, class_293.class_5596.field_27382, 256, false, true, () -> {}, () -> {}); }
    }

    /** Position-colour quads for the crack decals and the green glow. */
    static final class Type extends class_1921 {
        /** The crack decals. */
        static final class_1921 TYPE = method_24049("ground_burst",
            class_290.field_1576, class_293.class_5596.field_27382, 256, false, true,
            class_1921.class_4688.method_23598().method_34578(new class_4668.class_5942(class_757::method_34540))
                .method_23615(Type.field_21370).method_23603(Type.field_21345).method_23616(Type.field_21350).method_23617(false));

        /** A variant of the glow with its own depth test state. */
        static final class_1921 INNER = method_24049("ground_burst_inner",
            class_290.field_1576, class_293.class_5596.field_27382, 256, false, true,
            class_1921.class_4688.method_23598()
                .method_34578(Type.field_29429).method_23615(Type.field_21367)
                .method_23604(Type.field_21346).method_23603(Type.field_21345).method_23616(Type.field_21350)
                .method_23610(Type.field_21358).method_23617(false));

        /** The green glow. */
        static final class_1921 GLOW = method_24049("ground_burst_glow",
            class_290.field_1576, class_293.class_5596.field_27382, 256, false, true,
            class_1921.class_4688.method_23598()
                .method_34578(Type.field_29429).method_23615(Type.field_21367)
                .method_23603(Type.field_21345).method_23616(Type.field_21350).method_23610(Type.field_21358)
                .method_23617(false));
        /**
         * The constructor passes empty setup and teardown actions; TYPE and GLOW are built through
         * the inherited static factory instead.
         */
        private Type() { super("ground_burst", class_290.field_1576, class_293.class_5596.field_27382, 256, false, true, () -> {}, () -> {}); }
    }
}

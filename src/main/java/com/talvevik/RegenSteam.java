/*
 * Simulates and draws short-lived vapour puffs on the client. emit appends a puff with randomised
 * motion, size, spin and opacity. tick advances each puff once per client tick and drops expired
 * ones. render draws the survivors in the after-particles stage as textured quads facing the
 * camera. All three share the static PUFFS list and call reset first, which empties the list
 * whenever the client level object changes, so puffs never carry over between worlds. Rendering
 * extrapolates each puff by its velocity times the partial tick, and draws the farthest puffs
 * first so the translucent quads blend correctly.
 */
package com.talvevik;

import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.RenderLevelStageEvent;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4668;
import net.minecraft.class_638;
import net.minecraft.class_757;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Healing steam: pale vapour puffs that rise off the body, drawn as spinning camera-facing quads
 * sorted back to front.
 */
@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class RegenSteam {
    /**
     * Texture drawn by the STEAM render type; render takes its corner texture coordinates from
     * RegenFlesh.u and RegenFlesh.v.
     */
    static final class_2960 ATLAS = new class_2960("talvevik", "textures/entity/regen_anatomy.png");

    /**
     * Mutable state of one puff, updated in place by tick. Positions are world coordinates and
     * velocities are blocks per tick.
     */
    static final class Puff {
        double x;
        double y;
        double z;
        double vx;
        double vy;
        double vz;
        /**
         * Ticks lived so far; tick removes the puff once this passes life.
         */
        float age;
        float life;
        /**
         * Starting half-width of the quad; render places the corners at the centre plus or minus
         * two axes of this length, grown by the partial tick.
         */
        float size;
        /** How fast the puff keeps expanding. */
        float grow;
        /** In-screen roll of the quad. */
        float spin;
        /**
         * Radians added to spin each tick, between -0.03 and 0.03.
         */
        float spinRate;
        /**
         * Grey level from 0 to 1, written to all three colour channels.
         */
        float shade;
        /**
         * Starting opacity, scaled down over the puff's life in render.
         */
        float alpha;
    }

    /** Translucent, unculled, colour-only render type for the steam quads. */
    static final class Types extends class_1921 {
        private Types() {
            super("regen_steam", class_290.field_1575,
                    class_293.class_5596.field_27382, 256, false, true, () -> {
            }, () -> {
            });
        }

        /**
         * Batched in a buffer of 8192 and drawing ATLAS; render ends this batch explicitly after
         * queuing every quad.
         */
        static final class_1921 STEAM = method_24049("regen_steam",
                class_290.field_1575,
                class_293.class_5596.field_27382, 8192, false, true,
                class_1921.class_4688.method_23598().method_34578(new class_4668.class_5942(class_757::method_34543))
                        .method_34577(new class_4668.class_4683(ATLAS, false, false))
                        .method_23615(field_21370).method_23603(field_21345)
                        .method_23616(field_21350).method_23617(false));
    }

    /**
     * Shared by emit, tick and render. render sorts a copy, so this list stays in emission order.
     */
    static final List<Puff> PUFFS = new ArrayList<>();
    static final Random RANDOM = new Random();
    /**
     * Last client level seen by reset, compared by identity.
     */
    static Object level;

    static void reset() {
        class_638 current = class_310.method_1551().field_1687;
        if (current != level) {
            level = current;
            PUFFS.clear();
        }
    }

    /**
     * Emit one wisp at world position; {@code heat} raises how fast it rises and how opaque it starts.
     */
    static void emit(double x, double y, double z, float heat) {
        // reset runs before the size check, so a world change empties the list before the cap is
        // tested.
        reset();
        // Cap on live puffs; because the test is greater-than, the list can reach 601 entries.
        if (PUFFS.size() > 600)
            return;
        Puff p = new Puff();
        p.x = x;
        p.y = y;
        p.z = z;
        p.vx = (RANDOM.nextFloat() - 0.5f) * 0.012f;
        p.vz = (RANDOM.nextFloat() - 0.5f) * 0.012f;
        // Heat 0 gives a rise of exactly 0.012 per tick, and heat 1 gives 0.012 to 0.032. Heat is
        // not clamped here, unlike for alpha below.
        p.vy = 0.012f + RANDOM.nextFloat() * 0.02f * heat;
        // Lifetime of 34 to 59 ticks.
        p.life = 34 + RANDOM.nextInt(26);
        p.size = 0.07f + RANDOM.nextFloat() * 0.06f;
        p.grow = 0.009f + RANDOM.nextFloat() * 0.008f;
        p.spin = RANDOM.nextFloat() * 6.28f;
        p.spinRate = (RANDOM.nextFloat() - 0.5f) * 0.06f;
        // Slight brightness variation between puffs.
        p.shade = 0.82f + RANDOM.nextFloat() * 0.14f;
        // Heat 0 gives 0.22, and heat 1 or more gives 0.42.
        p.alpha = 0.22f + 0.2f * Math.min(1f, heat);
        PUFFS.add(p);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Only the end phase is used, so each puff advances once per client tick.
        if (event.phase != TickEvent.Phase.END)
            return;
        reset();
        class_310 mc = class_310.method_1551();
        // While method_1493 is true the puffs stay frozen, neither ageing nor moving.
        if (mc.field_1687 == null || mc.method_1493())
            return;
        Iterator<Puff> it = PUFFS.iterator();
        while (it.hasNext()) {
            Puff p = it.next();
            // Age is incremented before the test, so a puff with life 40 is removed on its 41st
            // tick.
            if ((p.age += 1f) > p.life) {
                it.remove();
                continue;
            }
            p.x += p.vx;
            p.y += p.vy;
            p.z += p.vz;
            // Rises with slight buoyancy and only just drifts sideways.
            p.vy = p.vy * 0.96 + 0.0016;
            // The vertical update above tends toward 0.0016 / 0.04 = 0.04 per tick from any start.
            // The sideways speeds lose 3% per tick, while random nudges of up to ±0.001 keep them
            // jittering.
            p.vx = p.vx * 0.97 + (RANDOM.nextFloat() - 0.5f) * 0.002f;
            p.vz = p.vz * 0.97 + (RANDOM.nextFloat() - 0.5f) * 0.002f;
            p.size += p.grow;
            // Growth shrinks geometrically, so the total size added is below grow / 0.025. For
            // grow 0.009 that bound is 0.36, and a lifetime of at most 59 ticks adds less.
            p.grow *= 0.975f;
            p.spin += p.spinRate;
        }
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // LateFx.defer is given this method itself; when it returns true, this call does nothing
        // more.
        if (LateFx.defer(event, RegenSteam::render))
            return;
        // Only the after-particles stage draws, so the puffs are emitted once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES)
            return;
        reset();
        if (PUFFS.isEmpty())
            return;
        class_310 mc = class_310.method_1551();
        class_4184 camera = event.getCamera();
        class_243 cam = camera.method_19326();
        // The camera's two screen axes, combined below so that every quad faces the viewer.
        Vector3f cr = camera.method_35689();
        Vector3f cu = camera.method_19336();

        // The pose matrix is used untranslated, because each vertex is made camera-relative by
        // subtracting cam.
        class_4587 pose = event.getPoseStack();
        pose.method_22903();
        Matrix4f m = pose.method_23760().method_23761();
        class_4597.class_4598 buffers = mc.method_22940().method_23000();
        class_4588 vc = buffers.getBuffer(Types.STEAM);
        float pt = event.getPartialTick();

        float u0 = RegenFlesh.u(14, 0f), u1 = RegenFlesh.u(14, 1f), v0 = RegenFlesh.v(14, 0f),
                v1 = RegenFlesh.v(14, 1f);
        List<Puff> sorted = new ArrayList<>(PUFFS);
        // Sorts by descending squared distance, so the farthest puffs are drawn first and nearer
        // translucent quads blend over them. dist skips the square root, which leaves the order
        // unchanged.
        sorted.sort((a, b) -> Double.compare(dist(b, cam), dist(a, cam)));

        for (Puff p : sorted) {
            float age = p.age + pt;
            // k runs from 0 at birth to just over 1 on the final frames, where (1 - k) squared
            // stays tiny and the cutoff below skips the puff.
            float k = age / p.life;
            // Fades in fast, then thins out as it dissipates.
            float a = p.alpha * class_3532.method_15363(age / 6f, 0f, 1f) * (1f - k) * (1f - k);
            // Example: alpha 0.42, life 40 and age 20 give a ramp of 1 and (1 - 0.5)² = 0.25, so a
            // = 0.105. Puffs that have nearly faded out are skipped.
            if (a <= 0.003f)
                continue;
            // Size and position are extrapolated forward by the partial tick from the current
            // values, not interpolated from the previous tick.
            float r = p.size + p.grow * pt;
            float wx = (float) (p.x + p.vx * pt - cam.field_1352);
            float wy = (float) (p.y + p.vy * pt - cam.field_1351);
            float wz = (float) (p.z + p.vz * pt - cam.field_1350);
            float cs = (float) Math.cos(p.spin) * r;
            float ss = (float) Math.sin(p.spin) * r;
            // ax1 and ax2 are the camera's right and up axes, rotated by spin within the view
            // plane and scaled to r. The corners centre ± ax1 ± ax2 therefore form a square of
            // side 2r.
            Vector3f ax1 = new Vector3f(cr).mul(cs).add(new Vector3f(cu).mul(ss));
            Vector3f ax2 = new Vector3f(cr).mul(-ss).add(new Vector3f(cu).mul(cs));
            // Shade 0.82 to 0.96 gives grey values from 209 to 244.
            int c = (int) (p.shade * 255);
            int ca = (int) (a * 255);
            vc.method_22918(m, wx - ax1.x - ax2.x, wy - ax1.y - ax2.y, wz - ax1.z - ax2.z).method_22913(u0, v1)
                    .method_1336(c, c, c, ca).method_1344();
            vc.method_22918(m, wx + ax1.x - ax2.x, wy + ax1.y - ax2.y, wz + ax1.z - ax2.z).method_22913(u1, v1)
                    .method_1336(c, c, c, ca).method_1344();
            vc.method_22918(m, wx + ax1.x + ax2.x, wy + ax1.y + ax2.y, wz + ax1.z + ax2.z).method_22913(u1, v0)
                    .method_1336(c, c, c, ca).method_1344();
            vc.method_22918(m, wx - ax1.x + ax2.x, wy - ax1.y + ax2.y, wz - ax1.z + ax2.z).method_22913(u0, v0)
                    .method_1336(c, c, c, ca).method_1344();
        }
        // Ending the STEAM batch here draws the queued quads within this stage, before the pose is
        // popped.
        buffers.method_22994(Types.STEAM);
        pose.method_22909();
    }

    /**
     * Squared distance from the puff's current position, not the extrapolated one, to the camera;
     * it is used only for ordering.
     */
    static double dist(Puff p, class_243 cam) {
        return (p.x - cam.field_1352) * (p.x - cam.field_1352) + (p.y - cam.field_1351) * (p.y - cam.field_1351)
                + (p.z - cam.field_1350) * (p.z - cam.field_1350);
    }

    private RegenSteam() {
    }
}

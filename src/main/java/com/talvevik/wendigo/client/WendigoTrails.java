package com.talvevik.wendigo.client;

import com.talvevik.ClientMoveClock;
import com.talvevik.LateFx;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.RenderLevelStageEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.class_1309;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

import org.joml.Matrix4f;

/**
 * Claw trails. While an action heats the claws, samples of each claw's tip and root are
 * taken from the rendered pose and drawn as fading ribbons after the particles. A segment
 * only shows when the tip moved fast enough, and fades with age and heat.
 */
@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class WendigoTrails {

    /** How long a sample lasts, in clock time. */
    static final double LIFE = 4.2;
    /** Inner, middle and outer claw per hand (right, left). */
    static final String[][] CLAWS = {
            {"clawInR", "clawR", "clawOutR"}, {"clawInL", "clawL", "clawOutL"}};

    /**
     * One per entity id, hand side and claw index, as keyed in track.
     */
    static final class Trail {
        final ArrayDeque<Sample> samples = new ArrayDeque<>();
        /** Clock time of the last sample; a trail silent for longer than LIFE is dropped. */
        double seen;
    }

    record Sample(class_243 tip, class_243 root, double time, float heat) {}

    static final Map<String, Trail> TRAILS = new HashMap<>();

    static void clear() {
        TRAILS.clear();
    }

    /** How brightly the claws burn for the current attack or action. */
    static float heat(class_1309 self) {
        int attack = WendigoAnim.attacking(self);
        // Attack 3 burns hotter than the others.
        if (attack != 0) return attack == 3 ? 1.2f : 1f;
        WendigoClient.St st = WendigoClient.get(self);
        if (st == null) return 0;
        return switch (st.action) {
            case 2 -> st.doing(2, 0f) ? 1.4f : 0;
            case 5, 9 ->
                    st.doing(st.action, 0f) ? 1f : 0;
            // only the middle of this action, ticks 16 to 34, burns
            case 6 -> st.doing(6, 0f) && st.age(0f) > 16 && st.age(0f) < 34 ? 1.2f : 0;
            // Action 8 checks on() rather than doing(), and burns at half heat.
            case 8 -> st.on(8) ? 0.5f : 0;
            default -> 0;
        };
    }

    /** Samples the claw tips of a hot entity. */
    static void track(class_1309 e, float pt) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return;
        float heat = heat(e);
        // Adding the partial tick gives samples between ticks distinct times.
        double now = ClientMoveClock.game() + pt;
        // nothing when cold, nor for the local player's own first-person view
        if (heat <= 0f || (e == mc.field_1724 && mc.field_1690.method_31044().method_31034())) return;
        WendigoRender.Points pts = WendigoRender.points(e, pt);
        for (int side = 0; side < 2; side++) {
            class_243 knuckle = pts.get(side == 0 ? "knuckleR" : "knuckleL");
            class_243 tip = pts.get(CLAWS[side][1]);
            if (knuckle == null || tip == null) continue;
            // One direction, knuckle to middle claw tip, is shared by all three claws of that
            // hand.
            class_243 dir = tip.method_1020(knuckle);
            for (int i = 0; i < 3; i++) {
                class_243 root = pts.get(CLAWS[side][i]);
                if (root == null) continue;
                // The sampled tip sits 0.55 of that direction past the root, and the sampled root
                // 0.15 behind it.
                class_243 rawTip = root.method_1019(dir.method_1021(0.55));
                Trail trail = TRAILS.computeIfAbsent(e.method_5628() + ":" + side + ":" + i, k -> new Trail());
                // at most one sample every 0.2 clock units
                Sample last = trail.samples.peekLast();
                // With LIFE 4.2 and 0.2 spacing, about 21 samples live at once, well under the cap
                // of 40.
                if (last != null && now - last.time < 0.2) continue;
                trail.samples.add(new Sample(rawTip, root.method_1020(dir.method_1021(0.15)), now, heat));
                trail.seen = now;
                while (trail.samples.size() > 40) trail.samples.poll();
            }
        }
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (LateFx.defer(event, WendigoTrails::render)) return;
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || TRAILS.isEmpty()) return;
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return;
        double now = ClientMoveClock.game() + event.getPartialTick();
        class_243 cam = event.getCamera().method_19326();
        class_4597.class_4598 buffers = mc.method_22940().method_23000();
        // All segments go into one buffer, flushed once at the end with method_22994.
        class_4588 vc = buffers.getBuffer(Types.TRAIL);
        Matrix4f mat = event.getPoseStack().method_23760().method_23761();
        Iterator<Map.Entry<String, Trail>> it = TRAILS.entrySet().iterator();
        while (it.hasNext()) {
            Trail trail = it.next().getValue();
            while (!trail.samples.isEmpty() && now - trail.samples.peekFirst().time > LIFE) trail.samples.poll();
            if (trail.samples.isEmpty()) {
                // a long-silent trail is dropped instead of keeping its deque forever
                if (now - trail.seen > LIFE) it.remove();
                continue;
            }
            Sample prev = null;
            for (Sample s : trail.samples) {
                if (prev != null) {
                    // slow tip movement fades the segment out
                    double dt = Math.max(0.05, s.time - prev.time);
                    // Below 0.18 units per clock unit a segment is invisible, full above 0.68;
                    // e.g. 0.1 over 0.2 gives 0.5, so slope 0.64.
                    float slope = (float) Math.min(1, Math.max(0,
                            ((s.tip.method_1022(prev.tip) / dt) - 0.18) / 0.5));
                    float a0 = alpha(now, prev) * slope, a1 = alpha(now, s) * slope;
                    // Segments with both ends nearly transparent are skipped.
                    if (a0 > 0.01f || a1 > 0.01f) quad(vc, mat, cam, prev.tip, s.tip, prev.root, s.root, a0, a1);
                }
                prev = s;
            }
        }
        buffers.method_22994(Types.TRAIL);
    }

    static float alpha(double now, Sample s) {
        // Quadratic falloff: halfway through LIFE, fall is 0.5, giving 0.25.
        float fall = 1f - (float) ((now - s.time) / LIFE);
        // Heat is capped at 1.2, so action 2's 1.4 draws like 1.2; a fresh 1.2 sample gives 0.96.
        return Math.max(0, fall * fall) * Math.min(1.2f, s.heat) * 0.8f;
    }

    /** One strip of the blade: tip core, root fading into the air. */
    static void quad(class_4588 vc, Matrix4f mat, class_243 cam, class_243 p0, class_243 p1, class_243 r0,
                     class_243 r1, float a0, float a1) {
        // Middle points lie 45% of the way from tip to root.
        class_243 m0 = p0.method_35590(r0, 0.45), m1 = p1.method_35590(r1, 0.45);
        // Two quads per segment: a bright tip band to the middle, then middle to a root at zero
        // alpha.
        vtx(vc, mat, cam, p0, 0.95f, 0.98f, 1f, a0 * 0.95f);
        vtx(vc, mat, cam, p1, 0.95f, 0.98f, 1f, a1 * 0.95f);
        vtx(vc, mat, cam, m1, 0.62f, 0.78f, 1f, a1 * 0.35f);
        vtx(vc, mat, cam, m0, 0.62f, 0.78f, 1f, a0 * 0.35f);
        // The middle pair repeats to open the second quad.
        vtx(vc, mat, cam, m0, 0.62f, 0.78f, 1f, a0 * 0.35f);
        vtx(vc, mat, cam, m1, 0.62f, 0.78f, 1f, a1 * 0.35f);
        vtx(vc, mat, cam, r1, 0.4f, 0.55f, 0.9f, 0f);
        vtx(vc, mat, cam, r0, 0.4f, 0.55f, 0.9f, 0f);
    }

    static void vtx(class_4588 vc, Matrix4f mat, class_243 cam, class_243 p, float r, float g, float b, float a) {
        vc.method_22918(mat, (float) (p.field_1352 - cam.field_1352), (float) (p.field_1351 - cam.field_1351),
                        (float) (p.field_1350 - cam.field_1350))
                .method_22915(r, g, b, a).method_1344();
    }

    /** Position-color quads for the claw trails. */
    static final class Types extends class_1921 {
        /**
         * Buffer size 0x4000, no crumbling, sorted, as the Types constructor names them.
         */
        static final class_1921 TRAIL = method_24049("wendigo_trail", class_290.field_1576,
                class_293.class_5596.field_27382, 0x4000, false, true,
                class_1921.class_4688.method_23598().method_34578(Types.field_29442)
                        .method_23615(Types.field_21367).method_23603(Types.field_21345)
                        .method_23616(Types.field_21350).method_23617(false));

        private Types(String name, class_293 format, class_293.class_5596 mode, int bufferSize,
                      boolean crumbling, boolean sort, Runnable setup, Runnable clear) {
            super(name, format, mode, bufferSize, crumbling, sort, setup, clear);
        }
    }

    private WendigoTrails() {}
}

package com.talvevik.amadeus.client;

import com.talvevik.amadeus.AmadeusNet;
import com.talvevik.amadeus.AmadeusOrigin;
import com.talvevik.redhulk.client.vfx.Vfx;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_1306;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_5498;
import net.minecraft.class_572;
import net.minecraft.class_630;

@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class OriginClient {

    private OriginClient() {}

    /** entity id → client-clock timestamp of its latest vein effect. */
    static final Map<Integer, Long> VEINS = new HashMap<>();
    /** start of the local player's camera sequence, -1 while idle. */
    static long mine = -1;
    /** the camera perspective before the sequence started. */
    static class_5498 saved;
    static boolean hud;
    /** total camera sequence length in ticks. */
    static final int SHOW = 158;

    /**
     * Stamps the vein effect for any entity and starts or restarts the camera sequence for the
     * local player. The perspective and HUD flag are saved only when no sequence is running, so a
     * repeat trigger never saves the forced values as the ones to restore.
     */
    static void fx(AmadeusNet.Fx f) {
        class_310 mc = class_310.method_1551();
        long now = AmadeusFx.now();
        VEINS.put(f.entity(), now);
        if (mc.field_1724 != null && f.entity() == mc.field_1724.method_5628()) {
            if (mine < 0) { saved = mc.field_1690.method_31044(); hud = mc.field_1690.field_1842; }
            // Every trigger restarts the full sequence from now.
            mine = now;
            mc.field_1690.field_1842 = true;
            mc.field_1690.method_31043(class_5498.field_26665);
        }
    }

    /**
     * perspective for the given time: one view for the first 30 ticks of the sequence,
     * the other one afterwards.
     */
    static class_5498 shot(long now) {
        return now - mine < 30 ? class_5498.field_26665 : class_5498.field_26666;
    }

    /** whether the local camera sequence is running. */
    public static boolean cinematic() { return mine >= 0; }

    /**
     * FOV multiplier for the local player during the sequence: slightly tighter for the
     * first 30 ticks, then eased out by up to 55%.
     */
    public static double zoom(class_1297 e, double factor) {
        class_310 mc = class_310.method_1551();
        if (mine < 0 || e != mc.field_1724) return factor;
        // Zoom-out begins at tick 24 and is complete at tick 54, overlapping the tighter first
        // phase by 6 ticks. At t = 39, out = 0.5, ease = 0.5 and the multiplier is 1.275.
        float t = AmadeusFx.now() - mine;
        float out = class_3532.method_15363((t - 30 + 6f) / 30f, 0f, 1f);
        // smoothstep of the zoom-out progress.
        float ease = out * out * (3f - 2f * out);
        float over = 1f + 0.55f * ease;
        // At t = 29 the result is about factor * 0.885, and at t = 30 it is about factor * 1.057.
        return factor * over * (t < 30 ? 0.85f : 1f);
    }

    /**
     * drives the camera during the sequence: eases the pitch toward a target and holds
     * the perspective. once it is over, the saved perspective and HUD state come back.
     */
    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        class_310 mc = class_310.method_1551();
        long now = AmadeusFx.now();
        // Pruning runs before the idle return, so old entries go even with no sequence. Anything
        // past 44 ticks is already ignored by veins() and paint().
        VEINS.values().removeIf(t -> now - t > 50);
        if (mine < 0) return;
        // The sequence also ends if the clock runs backwards (now < mine) or the player is gone,
        // so the camera is never left forced.
        if (mc.field_1724 == null || now - mine > SHOW || now < mine) {
            if (saved != null) mc.field_1690.method_31043(saved);
            mc.field_1690.field_1842 = hud;
            mine = -1;
            saved = null;
            return;
        }
        class_5498 want = shot(now);
        float target = now - mine < 30 ? 24 : 8;
        // Each tick moves 20% of the remaining distance to the target pitch. From 0 toward 24 that
        // gives 4.8, then 8.64.
        mc.field_1724.method_36457(class_3532.method_16439(0.2f, mc.field_1724.method_36455(), target));
        // The perspective is set only when it differs.
        if (mc.field_1690.method_31044() != want) mc.field_1690.method_31043(want);
    }

    /** age of the vein effect on the player (partial ticks in), -1 once it has expired. */
    static float veins(class_1657 p, float pt) {
        Long t = VEINS.get(p.method_5628());
        if (t == null) return -1;
        float age = AmadeusFx.now() - t + pt;
        // Entries older than 44 ticks count as expired here even before tick() removes them at 50.
        return age > 44 ? -1 : age;
    }

    /** arm and head pose while injecting or while a vein effect is active. */
    public static void pose(class_572<?> m, class_1657 p, float pt) {
        boolean right = p.method_6068() == class_1306.field_6183;
        class_630 dom = right ? m.field_3401 : m.field_27433;
        class_630 weak = right ? m.field_27433 : m.field_3401;
        float side = right ? 1f : -1f;
        if (AmadeusOrigin.injecting(p)) {
            // ease into the pose over 6 ticks; the main arm shifts further after tick 9.
            float a = p.method_6048() + pt;
            // lock reaches 1 at 6 ticks. forward runs from 0 at tick 9 to 1 at tick 13.
            float lock = class_3532.method_15363(a / 6f, 0f, 1f);
            float forward = class_3532.method_15363((a - 9f) / 4f, 0f, 1f);
            float e = lock * lock * (3f - 2f * lock);
            AmadeusHuman.set(weak, e, -1.25f, side * 0.35f, 0f);
            AmadeusHuman.set(dom, e, -1.05f - 0.12f * forward, -side * 0.62f, 0f);
            AmadeusHuman.set(m.field_3398, e, 0.55f, 0f, 0f);
        } else {
            float age = veins(p, pt);
            if (age < 0 || age > 44) return;
            // Fades in over 4 ticks and out between ticks 30 and 36, so the pose is gone well
            // before age 44. For example, age 2 gives 0.5 and age 33 gives 0.5.
            float strength = class_3532.method_15363(age / 4f, 0f, 1f)
                    * (1f - class_3532.method_15363((age - 30f) / 6f, 0f, 1f));
            // small tremor, growing in over 30 ticks.
            float shake = class_3532.method_15374((p.field_6012 + pt) * 2.4f) * 0.05f;
            shake *= class_3532.method_15363(age / 30f, 0f, 1f);
            AmadeusHuman.set(weak, strength, -1.35f + shake, side * 0.2f, 0f);
            AmadeusHuman.set(dom, strength, -0.35f, 0f, side * 0.25f + shake);
            AmadeusHuman.set(m.field_3398, strength, 0.5f + shake, -side * 0.25f, 0f);
        }
        // the hat layer follows the head.
        m.field_3394.method_17138(m.field_3398);
    }

    /**
     * draws the vein strand along each affected player's arm, revealed segment by
     * segment over 30 ticks, with a glow at its tip.
     */
    static void paint(Vfx.Ctx ctx, float t) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || VEINS.isEmpty()) return;
        final int AFTERGLOW = 6;
        for (Map.Entry<Integer, Long> v : VEINS.entrySet()) {
            if (!(mc.field_1687.method_8469(v.getKey()) instanceof class_1657 p)) continue;
            // The age comes from the t passed in, not the client clock.
            float age = t - v.getValue();
            if (age < 0 || age > 44) continue;
            // The fade runs from age 30 to age 42.
            float out = 1f - class_3532.method_15363((age - 30f) / 12f, 0f, 1f);
            float travel = class_3532.method_15363(age / 30f, 0f, 1f);
            boolean right = p.method_6068() == class_1306.field_6183;
            class_243 fw = GeniusFx.forward(p, ctx.partial);
            class_243 rt = GeniusFx.rightOf(fw);
            double hv = right ? -1 : 1;
            class_243 eye = p.method_5836(ctx.partial);
            // polyline points, revealed segment by segment.
            class_243 o0 = eye.method_1019(fw.method_1021(0.72)).method_1019(rt.method_1021(0.34 * hv)).method_1031(0, -0.42, 0);
            class_243 d0 = eye.method_1019(fw.method_1021(0.40)).method_1019(rt.method_1021(0.36 * hv)).method_1031(0, -0.40, 0);
            class_243 o1 = eye.method_1019(fw.method_1021(0.02)).method_1019(rt.method_1021(0.36 * hv)).method_1031(0, -0.36, 0);
            class_243 d1 = eye.method_1019(fw.method_1021(0.08)).method_1019(rt.method_1021(0.08 * hv)).method_1031(0, -0.55, 0);
            class_243[] src = new class_243[] { o0, d0, o1, d1 };
            // drawn runs from 0 to 3 across the three segments. Segment seg shows fraction drawn -
            // seg, and drawing stops at the first segment not yet reached.
            float drawn = travel * 3f;
            for (int seg = 0; seg < 3; seg++) {
                float s = class_3532.method_15363(drawn - seg, 0f, 1f);
                if (s <= 0f) break;
                class_243 from = src[seg], tip = from.method_35590(src[seg + 1], s);
                // outer halo and bright core of the same segment.
                GeniusFx.line(ctx, from, tip, 0.045f, GeniusFx.GAMMA, 0.55f * out);
                GeniusFx.line(ctx, from, tip, 0.014f, new float[] { 0.85f, 1f, 0.75f }, out);
                for (int i = 0; i < AFTERGLOW; i++) {
                    // Six sprites spaced 1/6 apart cycle along the segment. At t = 10 they sit at
                    // 0.9, 0.067, 0.233 and so on.
                    double along = (t * 0.09f + (float) i / AFTERGLOW) % 1f;
                    ctx.sprite(from.method_35590(tip, along),
                            0.07f + 0.03f * class_3532.method_15374(t * 0.7f + i), 0, 13,
                            0.55f, 1f, 0.45f, 0.9f * out);
                }
            }
            // This is the tip of the revealed path. When drawn is a whole number it falls exactly
            // on a polyline point.
            class_243 vein = drawn >= 3 ? src[3]
                      : src[(int) drawn].method_35590(src[Math.min(3, (int) drawn + 1)], drawn % 1f);
            AmadeusFx.glow(ctx, vein, 0.55f * out, GeniusFx.GAMMA, 0.8f);
            if (travel >= 1) AmadeusFx.glow(ctx, src[3],
                    (0.9f + 0.25f * class_3532.method_15374(t * 0.9f)) * out, GeniusFx.GAMMA, 0.65f);
        }
    }
}

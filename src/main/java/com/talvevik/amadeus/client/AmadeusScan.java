/*
 * Draws the client-side view of a population scan that the server sends for the local player: a
 * ground wave, per-entity markers with labels, a top-down radar and a tally panel. `receive`
 * replaces the shared `MARKS` list and sets the `until` deadline, both in local clock ticks.
 * `paint`, registered with `HoloPass` when the class loads, reads that state each frame. It draws
 * markers, then labels, then the radar and summary, and finally flushes the queued text once.
 * Every element is scaled by one `fade` factor that ramps in at the start and out at the end of
 * the scan.
 */
package com.talvevik.amadeus.client;

import com.talvevik.ClientMoveClock;
import com.talvevik.amadeus.AmadeusNet;
import com.talvevik.redhulk.client.vfx.Vfx;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4184;

/** Holographic population scan: label cards + proximity radar. */
public final class AmadeusScan {

    /**
     * Both arrays are indexed by mark kind, always clamped to 0..3, so an out-of-range kind is
     * drawn as kind 0 or kind 3.
     */
    static final float[][] COLORS = {HoloSpace.RED, HoloSpace.ORANGE, HoloSpace.BLUE, HoloSpace.GREEN};
    static final String[] KINDS = {"HOSTILE", "POWERED", "LIFEFORM", "OBJECT"};
    static final List<AmadeusNet.Mark> MARKS = new ArrayList<>();
    static long until;
    static long received;
    /**
     * Begins far in the past, so before any scan `age` is large: the wave is skipped and the
     * fade-in is already complete.
     */
    static long started = -1000;

    static {
        HoloPass.PAINTERS.add(AmadeusScan::paint);
    }

    static void receive(AmadeusNet.Scan s) {
        class_310 mc = class_310.method_1551();
        // Scans addressed to another entity id, or arriving with no local player, are ignored.
        if (mc.field_1724 == null || s.owner() != mc.field_1724.method_5628()) return;
        long now = ClientMoveClock.local();
        // `started` is only reset when no scan is showing, so a refresh during a live scan keeps
        // its age and does not replay the wave or the fade-in.
        if (!active()) started = now;
        MARKS.clear();
        MARKS.addAll(s.marks());
        until = now + s.ticks();
        received = now;
    }

    static void clear() {
        MARKS.clear();
        until = 0;
    }

    static boolean active() {
        return !MARKS.isEmpty() && ClientMoveClock.local() < until;
    }

    static void paint(Vfx.Ctx ctx) {
        class_310 mc = class_310.method_1551();
        if (!active() || mc.field_1724 == null || mc.field_1687 == null) return;
        if (mc.field_1755 instanceof WristScreen) return;

        HoloSpace.begin(ctx);
        float t = ClientMoveClock.local() + ctx.partial;
        float age = t - started;
        // Fades out over the last 20 ticks and in over the first 5. For example, 10 ticks left at
        // age 2.5 gives 0.5 × 0.5 = 0.25.
        float fade = class_3532.method_15363((until - t) / 20f, 0, 1) * class_3532.method_15363(age / 5f, 0, 1);
        class_4184 cam = mc.field_1773.method_19418();
        class_243 eye = cam.method_19326();
        class_243 me = mc.field_1724.method_30950(ctx.partial);

        wave(me, age);

        // first pass: project marks, label nearest ones
        List<Object[]> labels = new ArrayList<>();
        for (AmadeusNet.Mark m : MARKS) {
            class_1297 e = mc.field_1687.method_8469(m.entity());
            // Marks for entities the client has not loaded, and the player's own mark, are skipped
            // both here and in the radar.
            if (e == null || e == mc.field_1724) continue;
            float[] col = COLORS[class_3532.method_15340(m.kind(), 0, 3)];
            class_243 pos = e.method_30950(ctx.partial).method_1031(0, 0.04, 0);
            float w = e.method_17681();
            // object mark: small ring, bobbing sprite and short beam, no ground ring
            if (m.kind() == 3) {
                HoloSpace.ctx.ring(pos.method_1031(0, 0.1, 0), UP, 0.55f, t * 0.15f, 4, col[0], col[1], col[2], 0.8f * fade);
                double orb = 0.35 + Math.sin(t * 0.2 + m.entity()) * 0.06;
                HoloSpace.ctx.sprite(pos.method_1031(0, orb, 0), 0.18f, 0, 0, col[0], col[1], col[2], 0.5f * fade);
                HoloSpace.glowLine(pos, pos.method_1031(0, 0.7, 0), 0.008f, col, 0.45f * fade);
                labels.add(new Object[]{m, e, pos.method_1031(0, 0.95, 0), col});
                continue;
            }
            HoloSpace.ctx.ring(pos, UP, w * 2 + 0.6f, t * 0.06f + m.entity(), 4,
                    col[0], col[1], col[2], 0.85f * fade);
            HoloSpace.ctx.ring(pos, UP, w * 2.8f + 0.8f, -t * 0.04f, 4,
                    col[0], col[1], col[2], 0.35f * fade);
            float height = e.method_17682();
            HoloSpace.glowLine(pos, pos.method_1031(0, height + 0.7, 0), 0.012f, col, 0.45f * fade);
            // scan beam: a ring climbing the entity
            double rise = (t * 0.04 + m.entity() * 0.13) % 1;
            HoloSpace.ctx.ring(new class_243(pos.field_1352, pos.field_1351 + rise * height, pos.field_1350), UP,
                    w * 1.7f + 0.3f, 0, 4, col[0], col[1], col[2], 0.45f * fade);
            // Each label is queued as {mark, entity, anchor, colour} and drawn only after sorting.
            labels.add(new Object[]{m, e, pos.method_1031(0, height + 1.0f, 0), col});
        }
        // Sorted by squared distance from the camera to the label anchor, so index 0 is the
        // nearest.
        labels.sort(Comparator.comparingDouble(o -> ((class_243) o[2]).method_1025(eye)));
        // camera look direction, for gating labels near the crosshair
        class_243 look = new class_243(mc.field_1773.method_19418().method_19335());
        for (int i = 0; i < labels.size(); i++) {
            // A dot product above 0.994 means the label lies within about 6 degrees of the view
            // direction.
            boolean fwd = ((class_243) labels.get(i)[2]).method_1020(eye).method_1029().method_1026(look) > 0.994;
            // The six nearest labels are always drawn. Labels up to index 39 are drawn only when
            // near the crosshair, and anything beyond 40 is never labelled.
            if (i < 6 || (fwd && i < 40)) label(labels.get(i), eye, me, t, fade);
        }

        radar(mc, cam, eye, me, t, fade);
        summary(cam, eye, t, fade);
        // Text queued by the labels, radar and summary is emitted here in one pass, so it must
        // stay after all of them.
        HoloSpace.flushText();
    }

    // scan wave: expanding ground ring emanating from the player
    static void wave(class_243 me, float age) {
        // The wave lasts 45 ticks from `started`.
        if (age > 45) return;
        float ring = age / 45f;
        for (int k = 0; k < 3; k++) {
            // Each of the three rings trails the previous by 0.08 of the sweep and is dimmer. At
            // age 22.5, ring 0 has radius 33 and alpha 0.45, and ring 1 has radius about 27.7 and
            // alpha about 0.38.
            float rk = class_3532.method_15363(ring - k * 0.08f, 0, 1);
            HoloSpace.ctx.ring(me.method_1031(0, 0.08 + k * 0.02, 0), UP, rk * 66f, 0,
                    4, HoloSpace.BLUE[0], HoloSpace.BLUE[1], HoloSpace.BLUE[2],
                    (1 - rk) * (0.9f - k * 0.25f));
        }
        HoloSpace.ctx.sprite(me.method_1031(0, 1, 0), 2.5f * (1 - ring), 0, 0,
                HoloSpace.BLUE[0], HoloSpace.BLUE[1], HoloSpace.BLUE[2], (1 - ring) * 0.4f);
    }

    static final class_243 UP = new class_243(0, 1, 0);

    static void label(Object[] o, class_243 eye, class_243 me, float t, float fade) {
        AmadeusNet.Mark m = (AmadeusNet.Mark) o[0];
        class_1297 e = (class_1297) o[1];
        class_243 pos = (class_243) o[2];
        float[] col = (float[]) o[3];
        // Scale grows with distance, 0.42 per block with a floor of 0.85, so the card keeps a
        // similar on-screen size. At 10 blocks s is 4.2, and object cards are 0.65 times that.
        float s = (float) Math.max(0.85, pos.method_1022(eye) * 0.42) * (m.kind() == 3 ? 0.65f : 1f);
        HoloSpace.use(HoloSpace.facing(pos, eye, UP));

        // The label text is split at the first double space into a name and an optional detail
        // part.
        String[] parts = m.label().split("  ", 2);
        String name = parts[0].toUpperCase(Locale.ROOT);
        String detail = KINDS[class_3532.method_15340(m.kind(), 0, 3)]
                + String.format(Locale.ROOT, "  %.1fm", e.method_19538().method_1022(me))
                + (parts.length > 1 && m.kind() != 2 && m.kind() != 0 ? "  " + parts[1] : "");
        // The card is as wide as the wider of its two text lines, plus padding.
        double w = Math.max(HoloSpace.width(name, 0.0055f * s), HoloSpace.width(detail, 0.0038f * s)) + 0.07 * s;
        double x0 = -w / 2, x1 = w / 2, y0 = -0.05 * s, y1 = 0.1 * s;
        HoloSpace.glass(x0, y0, x1, y1, 0.9f * fade);
        HoloSpace.fill(x0, y0, x1, y1, col, 0.05f * fade);
        HoloSpace.line(x0, y1, x1, y1, 0.007f * s, col, fade);
        HoloSpace.line(x0, y0, x0 + 0.05 * s, y0, 0.005f * s, col, fade * 0.8f);
        HoloSpace.line(x1, y0, x1 - 0.05 * s, y0, 0.005f * s, col, fade * 0.8f);
        HoloSpace.line(x0, y0, x0, y1, 0.004f * s, col, fade * 0.6f);
        // tether down towards the entity
        HoloSpace.line(0, y0, 0, y0 - 0.12 * s, 0.004f * s, col, fade * 0.6f);
        HoloSpace.dot(x0, y1, 0.02f * s, col, fade);
        HoloSpace.text(name, x0 + 0.03 * s, y1 - 0.025 * s, 0.0055f * s, col, fade, true);
        HoloSpace.text(detail, x0 + 0.03 * s, y1 - 0.075 * s, 0.0038f * s, HoloSpace.ICE, fade * 0.9f, false);
        if (e instanceof class_1309 le && m.kind() != 3) {
            // The bar fills to the ratio of the two living-entity values, with the divisor at
            // least 1 and the result clamped to 0..1. It is drawn only for non-object kinds.
            float hp = class_3532.method_15363(le.method_6032() / Math.max(1, le.method_6063()), 0, 1);
            HoloSpace.line(x0 + 0.03 * s, y0 + 0.02 * s, x1 - 0.03 * s, y0 + 0.02 * s, 0.006f * s, col, fade * 0.2f);
            HoloSpace.line(x0 + 0.03 * s, y0 + 0.02 * s, x0 + 0.03 * s + (w - 0.06 * s) * hp, y0 + 0.02 * s,
                    0.008f * s, col, fade);
        }
    }

    /** Proximity radar anchored beside the camera. */
    static void radar(class_310 mc, class_4184 cam, class_243 eye, class_243 me, float t, float fade) {
        class_243 fw = new class_243(cam.method_19335());
        class_243 right = new class_243(cam.method_35689()).method_1021(-1);
        class_243 up = new class_243(cam.method_19336());
        // Centre of the radar: 0.8 ahead of the eye, 0.5 along the negated `right`, and 0.3 below.
        class_243 centre = eye.method_1019(fw.method_1021(0.8)).method_1019(right.method_1021(-0.5))
                .method_1019(up.method_1021(-0.3));
        // The plane normal mixes camera up (0.55) and forward (0.835), so the disc is tilted
        // towards the viewer.
        HoloSpace.use(HoloSpace.flat(centre, right,
                up.method_1021(0.55).method_1019(fw.method_1021(0.835)).method_1029()));

        double r = 0.16;
        HoloSpace.fill(-r, -r * 0.05, r, r * 0.05, HoloSpace.BLUE, 0);
        HoloSpace.glass(-r * 1.2, -r * 1.2, r * 1.2, r * 1.2, fade * 0.6f);
        for (int k = 1; k <= 3; k++)
            HoloSpace.arc(0, 0, r * k / 3, k == 3 ? 0.007f : 0.004f, 0, 6.2831855f, 48,
                    HoloSpace.BLUE, fade * (k == 3 ? 1f : 0.6f));
        HoloSpace.arc(0, 0, r * 1.1, 0.003f, t * 0.03f, 2.5132742f, 24,
                HoloSpace.ORANGE, fade * 0.8f);
        HoloSpace.ticks(0, 0, r * 1.15, r * 1.22, 48, -t * 0.01f, 0.0018f,
                HoloSpace.BLUE, fade * 0.5f);
        // sweep
        float sweep = -t * 0.12f;
        // Twelve spokes trail the sweep angle at 0.05 radian steps, each fainter, which forms a
        // fading wedge.
        for (int i = 0; i < 12; i++) {
            float a = sweep + i * 0.05f;
            HoloSpace.line(0, 0, class_3532.method_15362(a) * r, class_3532.method_15374(a) * r, 0.004f,
                    HoloSpace.BLUE, fade * (1 - i / 12f) * 0.7f);
        }
        // crosshair
        HoloSpace.line(-r, 0, r, 0, 0.0018f, HoloSpace.BLUE, fade * 0.3f);
        HoloSpace.line(0, -r, 0, r, 0.0018f, HoloSpace.BLUE, fade * 0.3f);

        // Player yaw is converted from degrees to radians. The blips are rotated by the player's
        // heading, not the camera's, so "ahead" is the player's facing.
        float yaw = mc.field_1724.method_5705(HoloSpace.ctx.partial) * 0.017453292f;
        double ny = -Math.sin(yaw), nx = Math.cos(yaw);
        for (AmadeusNet.Mark m : MARKS) {
            class_1297 e = mc.field_1687.method_8469(m.entity());
            if (e == null || e == mc.field_1724) continue;
            class_243 d = e.method_30950(HoloSpace.ctx.partial).method_1020(me);
            double rightDist = d.field_1352 * -nx + d.field_1350 * ny;
            double ahead = d.field_1352 * ny + d.field_1350 * nx;
            // top-down projection: 32 blocks fills the radar
            double px = rightDist / 32 * r, py = ahead / 32 * r;
            if (px * px + py * py > r * r) continue;
            float angle = (float) Math.atan2(py, px);
            // A blip brightens as the sweep passes it and decays over 2.4 radians of wrapped
            // angle, never going below 0.35. A gap of 1.2 radians gives 0.675.
            float flash = 0.35f + 0.65f * class_3532.method_15363(1
                    - class_3532.method_15341(angle - sweep, 6.2831855f) / 2.4f, 0, 1);
            float[] col = COLORS[class_3532.method_15340(m.kind(), 0, 3)];
            HoloSpace.dot(px, py, m.kind() == 3 ? 0.005f : 0.009f, col, fade * flash);
        }
        HoloSpace.dot(0, 0, 0.008f, HoloSpace.ICE, fade);
        HoloSpace.text("32m", r * 0.72, -r * 0.9, 0.0024f, HoloSpace.BLUE, fade * 0.7f, false);
        HoloSpace.text("PROXIMITY", -r, r * 1.32, 0.003f, HoloSpace.ICE, fade, true);
    }

    /** Corner inventory: population tally + time remaining. */
    static void summary(class_4184 cam, class_243 eye, float t, float fade) {
        class_243 fw = new class_243(cam.method_19335());
        class_243 right = new class_243(cam.method_35689()).method_1021(-1);
        class_243 up = new class_243(cam.method_19336());
        class_243 c = eye.method_1019(fw.method_1021(1.0)).method_1019(right.method_1021(0.6))
                .method_1019(up.method_1021(-0.01));
        HoloSpace.use(HoloSpace.facing(c, eye, up));
        int[] tally = new int[4];
        // Kinds are clamped like the colour index, so the four counts always sum to the mark
        // count.
        for (AmadeusNet.Mark m : MARKS) tally[class_3532.method_15340(m.kind(), 0, 3)]++;
        double w = 0.2, h = 0.13;
        HoloSpace.frameBox(-w, -h, w, h, t, HoloSpace.BLUE, fade);
        HoloSpace.text("DEEP SCAN", -w + 0.02, h - 0.018, 0.003f, HoloSpace.ICE, fade, true);
        // Remaining ticks are divided by 20 and shown with an "s" suffix. The value is floored at
        // 0.
        float left20 = Math.max(0, until - t) / 20f;
        String time = String.format(Locale.ROOT, "%.1fs", left20);
        HoloSpace.text(time, w - 0.02 - HoloSpace.width(time, 0.0026f), h - 0.02, 0.0026f,
                HoloSpace.ORANGE, fade, false);
        // Starting at 1 keeps the bar division defined when every count is 0.
        int biggest = 1;
        for (int n : tally) biggest = Math.max(biggest, n);
        for (int i = 0; i < 4; i++) {
            double y = h - 0.07 - i * 0.042;
            HoloSpace.text(KINDS[i], -w + 0.02, y, 0.0022f, COLORS[i], fade, false);
            String num = String.valueOf(tally[i]);
            HoloSpace.text(num, w - 0.02 - HoloSpace.width(num, 0.0026f), y + 0.002, 0.0026f,
                    HoloSpace.ICE, fade, false);
            HoloSpace.line(-w + 0.15, y - 0.012, w - 0.06, y - 0.012, 0.002f, COLORS[i], fade * 0.25f);
            // The bar span is 2w − 0.21, which is 0.19, and the largest count fills it. With
            // counts 4 and 2, the second bar is 0.095 long.
            HoloSpace.line(-w + 0.15, y - 0.012, -w + 0.15 + (w - 0.06 + w - 0.15) * tally[i] / biggest,
                    y - 0.012, 0.006f, COLORS[i], fade);
        }
    }

    private AmadeusScan() {
    }
}

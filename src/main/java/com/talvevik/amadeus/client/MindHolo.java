/*
 * Draws a holographic heads-up display in world space for the local player: weak-point marks on
 * entities, a card for the focused target, a calculation dial, a boot console, kill pops,
 * predicted threats and previews for held tools. paint is the one entry point. It exits early when
 * there is no player or world, then stores the camera position and axes in static fields and calls
 * the sub-painters in a fixed order. hud, card and every painter read those fields, so they hold
 * good only after paint has set them for the current frame. Most inputs come from MathHud's static
 * state; the threat painter also queries the world and the projectiles near the player.
 */
package com.talvevik.amadeus.client;

import com.talvevik.ClientMoveClock;
import com.talvevik.amadeus.Amadeus;
import com.talvevik.amadeus.AmadeusMoves;
import com.talvevik.redhulk.client.vfx.Vfx;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1548;
import net.minecraft.class_1569;
import net.minecraft.class_1571;
import net.minecraft.class_1668;
import net.minecraft.class_1675;
import net.minecraft.class_1676;
import net.minecraft.class_1811;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_4184;
import net.minecraft.class_746;

/**
 * Mind-side holographic HUD: weak-point marks, the focused-target card, the calculation
 * meter, the excello boot console, kill pops, the threat matrix and aim previews.
 */
public final class MindHolo {
    /**
     * Empty on purpose: calling it forces class initialization, which runs the static block below
     * exactly once.
     */
    static void init() {}
    private MindHolo() {}

    static {
        // Registers paint with the shared painter list; BrawnHolo is initialized in the same step,
        // so loading this class also brings in the brawn-side painter.
        HoloPass.PAINTERS.add(MindHolo::paint);
        BrawnHolo.init();
    }

    /**
     * Camera eye position for the current frame, set at the start of paint; hud, card and every
     * distance-based scale are measured from it.
     */
    static class_243 eye;
    /**
     * Camera forward axis; a dot product with it tells how far in front of or behind the eye a
     * point lies.
     */
    static class_243 F;
    /**
     * Camera right axis, taken as the negation of the camera's method_35689 vector so that
     * positive offsets go right.
     */
    static class_243 R;
    /**
     * Camera up axis; panels are oriented with it so that text stays upright on screen.
     */
    static class_243 U;
    /**
     * World up, used as the normal for ground rings and in the cross product for the dodge
     * arrowhead.
     */
    static final class_243 UP = new class_243(0, 1, 0);

    /** HUD frame offset from the eye along the camera axes: right, up, forward */
    static HoloSpace.Frame hud(double r, double up, double fwd) {
        // Steps forward first, then right, then up; the result is a point fixed to the view, e.g.
        // hud(0.42, 0.23, 0.85) sits up and to the right, 0.85 ahead of the eye.
        class_243 at = eye.method_1019(F.method_1021(fwd)).method_1019(R.method_1021(r)).method_1019(U.method_1021(up));
        return HoloSpace.facing(at, eye, U);
    }

    static void paint(Vfx.Ctx ctx) {
        class_310 mc = class_310.method_1551();
        // Nothing is drawn without a player or a world, or while the client option field_1842 is
        // on.
        if (mc.field_1724 == null || mc.field_1687 == null || mc.field_1690.field_1842) return;
        if (mc.field_1755 instanceof WristScreen) return;
        if (!MathHud.shown(mc.field_1724)) return;

        // Must run before any drawing, and before the camera fields are refreshed below.
        HoloSpace.begin(ctx);
        class_4184 cam = mc.field_1773.method_19418();
        eye = cam.method_19326();
        F = new class_243(cam.method_19335());
        // The negation makes R the right-hand axis, matching the sign that hud uses for its r
        // offset.
        R = new class_243(cam.method_35689()).method_1021(-1);
        U = new class_243(cam.method_19336());
        // Animation time in ticks with the partial tick added, so pulses and spins move smoothly
        // between ticks.
        float t = ClientMoveClock.local() + ctx.partial;
        boolean mind = MathHud.excello();
        boolean hulk = HulkSideClient.active();
        // Weak points and pops draw in every mode; while the Hulk side is active the target card,
        // meter, console, threats and previews are all skipped.
        weak(mc, t);
        if (!hulk) {
            target(mc, t, mind);
            meter(t, mind);
            if (mind) {
                console(t);
                threats(mc, t);
            }
        }
        pops(t);
        if (MathHud.aim >= 0 && !hulk) preview(mc, t);
        if (Amadeus.hulk(mc.field_1724)) BrawnHolo.paint(mc, t);
        HulkSideClient.paint(mc, t);
        // Runs once, last, after every painter has issued its text.
        HoloSpace.flushText();
    }

    // ---- weak-point marks -------------------------------------------------------------------

    static final List<Object[]> SHOWN = new ArrayList<>();

    /** marks the tracked weak points on the ten nearest entities (focused target first) */
    static void weak(class_310 mc, float t) {
        // Rebuilt every frame: each entry is {entity, float triples, sort key}. Entities that are
        // gone, not class_1309 or dead are skipped.
        SHOWN.clear();
        for (var wp : MathHud.WEAK.entrySet()) {
            if (!(mc.field_1687.method_8469(wp.getKey()) instanceof class_1309 e) || !e.method_5805()) continue;
            // c is the vector from the eye to the entity's mid-height, at the interpolated
            // position.
            class_243 c = e.method_30950(HoloSpace.ctx.partial).method_1031(0, e.method_17682() * 0.5, 0)
                    .method_1020(eye);
            // Drops entities more than one body height behind the eye plane; e.g. a 1.8-tall mob
            // stays in the list until c·F falls below -1.8.
            if (c.method_1026(F) < -e.method_17682()) continue;
            // focused target always sorts first, so the nearest-10 cap never drops it
            boolean focused = e.method_5628() == MathHud.focus;
            // The focused entity gets key -1 while every other key is a squared distance (never
            // negative), so after the sort it always leads.
            SHOWN.add(new Object[]{e, wp.getValue(), focused ? -1.0 : c.method_1027()});
        }
        // Sorting ascending puts the focused entity first, then the rest nearest first; the loop
        // below draws at most ten.
        SHOWN.sort(Comparator.comparingDouble(a -> (double) a[2]));
        for (int n = 0; n < Math.min(10, SHOWN.size()); n++) {
            class_1309 e = (class_1309) SHOWN.get(n)[0];
            float[] pts = (float[]) SHOWN.get(n)[1];
            // Interpolates the body yaw between the last tick and this one, then converts degrees
            // to radians for the sin/cos below.
            float yaw = class_3532.method_17821(HoloSpace.ctx.partial, e.field_6220, e.field_6283) * 0.017453292f;
            double w = e.method_17681(), tall = e.method_17682();
            // fwd is the body's facing on the ground plane, and left is fwd turned a quarter turn
            // about the vertical.
            class_243 fwd = new class_243(-Math.sin(yaw), 0, Math.cos(yaw)), left = new class_243(-fwd.field_1350, 0, fwd.field_1352);
            class_243 feet = e.method_30950(HoloSpace.ctx.partial);
            // pts holds triples (left, up, forward): the first and third are scaled by hitbox
            // width, the middle by hitbox height, all measured from the feet. A trailing partial
            // triple is ignored.
            for (int i = 0; i < pts.length / 3; i++) {
                // Example: triple (0, 0.8, 0.5) on a 0.6-wide, 1.8-tall body lands 1.44 up and 0.3
                // forward of the feet.
                class_243 p = feet.method_1031(0, pts[i * 3 + 1] * tall, 0)
                        .method_1019(left.method_1021(pts[i * 3] * w)).method_1019(fwd.method_1021(pts[i * 3 + 2] * w));
                class_243 off = p.method_1020(eye);
                double d = off.method_1033();
                // crit is true when the point lies within a very small cone around the view
                // centre, i.e. nearly under the crosshair.
                boolean crit = off.method_1029().method_1026(F) > 0.9985;
                // sprite size grows with distance, floored at 0.9
                float sc = (float) Math.max(0.9, d * 0.12), s = 0.18f * sc * (crit ? 1.35f : 1f);
                float[] col = crit ? HoloSpace.GOLD : HoloSpace.ORANGE;
                // Adding the index to the phase offsets the pulses, so marks on one body don't
                // throb in unison.
                float pulse = 0.75f + 0.25f * class_3532.method_15374(t * 0.35f + i);
                HoloSpace.ctx.sprite(p, s, t * 0.08f + i, 4, col[0], col[1], col[2], pulse * 0.9f);
                HoloSpace.ctx.sprite(p, 0.3f * sc, -t * 0.05f, 4, col[0], col[1], col[2], pulse * 0.35f);
                HoloSpace.ctx.sprite(p, 0.05f * sc, 0, 13, 1, 1, 1, 1f); // solid core, always
                // leader line + callout label
                HoloSpace.use(HoloSpace.facing(p, eye, U));
                double cx = 0.08 * sc, cy = 0.08 * sc, ex = 0.2 * sc, ey = 0.2 * sc;
                HoloSpace.line(cx, cy, ex, ey, 0.006f * sc, col, 0.7f);
                HoloSpace.line(ex, ey, ex + 0.22 * sc, ey, 0.006f * sc, col, 0.7f);
                String tag = crit ? "WP-" + (i + 1) + " STRIKE" : "WP-" + (i + 1);
                HoloSpace.text(tag, ex + 0.01 * sc, ey + 0.07 * sc, 0.0042f * sc, col, 0.95f, crit);
            }
        }
    }

    /** the focused-target card: hitbox brackets, leader and readout panel */
    static void target(class_310 mc, float t, boolean mind) {
        // Draws nothing when there is no focus, when the id no longer resolves to a class_1309, or
        // when the entity is dead.
        if (MathHud.focus < 0 || !(mc.field_1687.method_8469(MathHud.focus) instanceof class_1309 e) || !e.method_5805()) return;
        float[] col = mind ? HoloSpace.GOLD : HoloSpace.BLUE;
        class_243 top = e.method_30950(HoloSpace.ctx.partial).method_1031(0, e.method_17682() * 0.5, 0);
        double d = top.method_1022(eye);

        // bracket corners riding the target, sized to its real hitbox
        HoloSpace.use(HoloSpace.facing(top, eye, U));
        // Half-extents of the bracket box plus the corner leg length; e.g. width 0.6 and height
        // 1.8 give bw=0.6, bh=1.09 and L=0.21.
        double bw = e.method_17681() * 0.75 + 0.15, bh = e.method_17682() * 0.55 + 0.1, L = Math.min(bw, bh) * 0.35;
        // The four sign pairs produce the four corners; each corner gets one horizontal and one
        // vertical leg pointing inward.
        for (int sx = -1; sx <= 1; sx += 2) for (int sy = -1; sy <= 1; sy += 2) {
            // Line width grows by 0.0012 per block of range, so the brackets stay visible from far
            // away.
            HoloSpace.line(sx * bw, sy * bh, sx * (bw - L), sy * bh, 0.012f + (float) d * 0.0012f, col, 0.95f);
            HoloSpace.line(sx * bw, sy * bh, sx * bw, sy * (bh - L), 0.012f + (float) d * 0.0012f, col, 0.95f);
        }
        // leader out to the card (card scales with range so it stays readable)
        float sc = (float) Math.max(1.15, d * 0.42);
        // The card anchor sits to the right of the brackets at 60% of the upper half-height, and
        // the leader runs from the bracket edge to it.
        class_243 anchor = top.method_1019(R.method_1021(bw + 0.25 * sc)).method_1019(U.method_1021(bh * 0.6));
        HoloSpace.glowLine(top.method_1019(R.method_1021(bw)).method_1019(U.method_1021(bh * 0.6)), anchor, 0.006f * sc, col, 0.7f);

        HoloSpace.use(HoloSpace.facing(anchor, eye, U));
        // The card hangs below y: its top edge is 0.2*sc above the anchor and it extends h
        // downward.
        double x = 0, y = 0.2 * sc, w = 0.95 * sc, h = 0.78 * sc;
        HoloSpace.frameBox(x, y - h, x + w, y, t, col, 1f);
        class_746 p = mc.field_1724;
        class_243 v = e.method_18798();
        // The mass estimate scales with width² × height; a 0.6 × 1.8 body gives 85 × 0.648 / 0.648
        // = 85.0 kg.
        double m = 85.0f * e.method_17681() * e.method_17681() * e.method_17682() / 0.648,
                vel = Math.sqrt(v.field_1352 * v.field_1352 + v.field_1350 * v.field_1350
                        + (e.method_24828() ? 0 : v.field_1351 * v.field_1351)) * 20.0;
        // Falls with range and speed, e.g. d=9 and vel=5 give 1 − 0.2 − 0.2 = 0.6, clamped to
        // 0.05..0.995.
        double pct = class_3532.method_15350(1.0 - d / 45.0 - vel * 0.04, 0.05, 0.995);
        float fs = 0.0062f * sc, fsm = 0.0042f * sc;
        double px = x + 0.04 * sc, pw = w - 0.08 * sc;
        float[] H = HoloSpace.ICE;
        // Name header in bold ICE; the rows below use the smaller fsm size, stepping down 0.085*sc
        // each.
        HoloSpace.text(e.method_5864().method_5897().getString().toUpperCase(Locale.ROOT), px, y - 0.03 * sc, fs, HoloSpace.ICE, 1f, true);
        String[] rows = {
                String.format(Locale.ROOT, "m    %7.1f kg", m),
                String.format(Locale.ROOT, "|v|  %7.2f m/s", vel),
                String.format(Locale.ROOT, "d    %7.2f m", d),
                String.format(Locale.ROOT, "HP   %5.1f/%-5.1f", e.method_6032(), e.method_6063()),
                String.format(Locale.ROOT, "P(h) %7.4f", pct)};
        for (int i = 0; i < rows.length; i++)
            HoloSpace.text(rows[i], px, y - (0.12 + i * 0.085) * sc, fsm, H, 0.95f, false);
        // reading strip: locked weak points, or analysis progress
        float[] pts = MathHud.WEAK.get(e.method_5628());
        double by = y - h + 0.07 * sc;
        // With weak points known the strip reports their count (floats / 3) and pluralizes past
        // one triple; otherwise it shows analysis progress from MathHud.study.
        if (pts != null && pts.length != 0) {
            HoloSpace.text((pts.length / 3) + " WEAK POINT" + (pts.length > 3 ? "S" : "") + " LOCKED",
                    px, by + 0.04 * sc, fsm, HoloSpace.ORANGE, 1f, true);
        } else {
            HoloSpace.line(px, by, px + pw, by, 0.004f * sc, col, 0.25f);
            // MathHud.study fills a fraction of the width pw; the rounded percentage below is
            // drawn from the same value.
            HoloSpace.line(px, by, px + pw * MathHud.study, by, 0.009f * sc, col, 1f);
            HoloSpace.text(String.format(Locale.ROOT, "ANALYZING %3d%%", Math.round(MathHud.study * 100)),
                    px, by + 0.065 * sc, 0.0038f * sc, col, 1f, false);
        }
        p.method_5628();
    }

    // ---- calculating meter + excello console ------------------------------------------------

    static void meter(float t, boolean mind) {
        // The meter stays drawn while active (doubled intensity at least 0.03, or excello mode),
        // or while the shown value is still at least 0.5.
        boolean on = MathHud.intensity * 2 >= 0.03f || mind;
        if (!on && MathHud.shownCalc < 0.5f) return;
        // Opacity follows intensity but never falls below 0.4; excello mode pins it at 1.
        float a = class_3532.method_15363(Math.max(MathHud.intensity * 2, mind ? 1 : 0), 0.4f, 1f);
        HoloSpace.use(hud(0.42, 0.23, 0.85));
        // In excello mode the dial shows the fraction of the excello window left; otherwise it
        // shows the calculation percentage on a 0..1 scale.
        float pct = mind
                ? class_3532.method_15363((float) (MathHud.excelloUntil - ClientMoveClock.local()) / MathHud.excelloLen, 0, 1)
                : MathHud.shownCalc / 100f;
        float[] col = (mind || MathHud.shownCalc >= 40) ? HoloSpace.ORANGE : HoloSpace.BLUE;
        HoloSpace.glass(-0.11, -0.1, 0.11, 0.1, a);
        HoloSpace.dial(0, 0, 0.065, pct, t, col, a);
        // Remaining excello ticks become seconds: 50 ticks left prints "2.5s"; the value is
        // floored at 0.
        String big = mind
                ? String.format(Locale.ROOT, "%.1fs", Math.max(0, MathHud.excelloUntil - t) / 20f)
                : String.format(Locale.ROOT, "%.0f%%", MathHud.shownCalc);
        HoloSpace.text(big, -HoloSpace.width(big, 0.0055f) * 0.5, 0.046, 0.0055f, HoloSpace.ICE, a, true);
        // Outside excello the label steps CALC below 40, READY from 40, OPTIMAL from 99.5; every
        // label except CALC pulses its opacity.
        String label = mind ? (MathHud.perfect ? "PERFECT" : "EXCELLO")
                : MathHud.shownCalc >= 99.5f ? "OPTIMAL" : MathHud.shownCalc >= 40 ? "READY" : "CALC";
        HoloSpace.text(label, -HoloSpace.width(label, 0.003f) * 0.5, -0.034, 0.003f, col,
                a * (label.equals("CALC") ? 0.8f : 0.7f + 0.3f * class_3532.method_15374(t * 0.4f)), false);
        if (!mind) {
            // fixed gold tick on the dial, shown only while calculating
            float ang = -0.9424778f;
            HoloSpace.line(class_3532.method_15362(ang) * 0.055, class_3532.method_15374(ang) * 0.055,
                    class_3532.method_15362(ang) * 0.085, class_3532.method_15374(ang) * 0.085, 0.004f, HoloSpace.GOLD, a);
        }
        HoloSpace.text("CALCULATION", -HoloSpace.width("CALCULATION", 0.0028f) * 0.5, 0.14, 0.0028f, HoloSpace.ICE, a * 0.9f, false);
        // excello dodges ride under the readout
        if (mind) {
            // The dodge line turns red and non-bold once MathHud.dodges reaches zero.
            String d = MathHud.dodges > 0 ? "DODGES " + MathHud.dodges : "NO DODGES LEFT";
            HoloSpace.text(d, -HoloSpace.width(d, 0.0026f) * 0.5, -0.07, 0.0026f,
                    MathHud.dodges > 0 ? HoloSpace.GOLD : HoloSpace.RED, a, MathHud.dodges > 0);
        }
    }

    /**
     * Boot lines for the console; entries 2, 3 and 4 are format strings filled with animated
     * numbers in console.
     */
    static final String[] BOOT = {
            "> MASTERMIND EXCELLO v4.1", "> loading priors .... ok",
            "> rigid bodies  n=%d", "> monte carlo  %d runs", "> kalman lock  e=%.1e",
            "> threat matrix inverted", "> every move. every outcome."};

    static void console(float t) {
        // Ticks since excello started drive the reveal; the whole panel fades out over the final
        // 20 ticks before excelloUntil.
        float age = t - MathHud.excelloStart;
        HoloSpace.use(hud(-0.52, 0.27, 0.85));
        float a = class_3532.method_15363((MathHud.excelloUntil - t) / 20f, 0, 1);
        HoloSpace.glass(-0.22, -0.12, 0.22, 0.12, a);
        HoloSpace.line(-0.22, 0.12, 0.22, 0.12, 0.005f, HoloSpace.ORANGE, a);
        for (int i = 0; i < BOOT.length; i++) {
            // Line i appears at tick 5*i; the break stops at the first line not yet due, so the
            // lines arrive in order.
            if (age < i * 5) break; // each line lands every 5 ticks, then TYPES itself out
            String s = i == 2 ? String.format(Locale.ROOT, BOOT[i], 1204 + (int) (age * 37) % 900)
                    : i == 3 ? String.format(Locale.ROOT, BOOT[i], 50000 + (int) (age * 4111) % 40000)
                    : i == 4 ? String.format(Locale.ROOT, BOOT[i], Math.pow(10, -6 - (int) age % 5))
                    : BOOT[i];
            // Reveals 3.2 characters per tick after the line appears, clamped to the string
            // length, so substring stays in range.
            int shown = class_3532.method_15340((int) ((age - i * 5) * 3.2f), 0, s.length());
            HoloSpace.text(s.substring(0, shown), -0.2, 0.1 - i * 0.031, 0.0019f,
                    i == BOOT.length - 1 ? HoloSpace.GOLD : HoloSpace.ICE, a, false);
        }
    }

    // ---- kill pops --------------------------------------------------------------------------

    static void pops(float t) {
        // Drawing only: each pop's age and content come from MathHud.POPS; this method never adds
        // or removes entries.
        for (MathHud.Pop p : MathHud.POPS) {
            float age = p.age + HoloSpace.ctx.partial;
            // Fully opaque until age 22, fading to zero at age 34.
            float a = class_3532.method_15363((34 - age) / 12, 0, 1);
            // Scale holds at 0.7 within 7 blocks, then grows 0.1 per block.
            float sc = (float) Math.max(0.7, p.at.method_1022(eye) * 0.1);
            if (p.crit) {
                HoloSpace.ctx.sprite(p.at, (0.2f + age * 0.06f) * sc, age * 0.1f, 4, HoloSpace.GOLD[0], HoloSpace.GOLD[1], HoloSpace.GOLD[2], a * 0.9f);
                HoloSpace.ctx.sprite(p.at, 0.35f * sc * a, 0, 5, HoloSpace.GOLD[0], HoloSpace.GOLD[1], HoloSpace.GOLD[2], a * 0.8f);
            }
            // The label starts up and to the right of the pop point and drifts upward 0.02*sc per
            // tick.
            HoloSpace.use(HoloSpace.facing(p.at.method_1019(U.method_1021(0.25 * sc + age * 0.02 * sc)).method_1019(R.method_1021(0.2 * sc)), eye, U));
            HoloSpace.text(p.big, 0, 0.08 * sc, (p.crit ? 0.009f : 0.006f) * sc, p.crit ? HoloSpace.GOLD : HoloSpace.ORANGE, a, true);
            HoloSpace.text(p.small, 0, -0.03 * sc, 0.0042f * sc, HoloSpace.ICE, a, false);
        }
    }

    // ---- threat matrix ----------------------------------------------------------------------

    record Threat(class_243 from, class_243 hit, float eta, String head, float[] col, double d) {}

    static void threats(class_310 mc, float t) {
        class_746 p = mc.field_1724;
        // head is the threat end point for mobs and ranged attacks: 60% of the player's height
        // above the interpolated feet.
        class_243 feet = p.method_30950(HoloSpace.ctx.partial), head = feet.method_1031(0, p.method_17682() * 0.6, 0);
        List<Threat> list = new ArrayList<>();

        // hostile mobs, and mobs targeting you, within 18 blocks
        for (class_1308 m : mc.field_1687.method_8390(class_1308.class, p.method_5829().method_1014(18),
                e -> e.method_5805() && (e instanceof class_1569 || e.method_5968() == p))) {
            class_243 mp = m.method_30950(HoloSpace.ctx.partial), to = feet.method_1020(mp);
            class_243 mt = mp.method_1031(0, m.method_5751(), 0);
            double d = to.method_1033();
            // The first branch applies only while method_7003 is above zero.
            if (m instanceof class_1548 cr && cr.method_7003(HoloSpace.ctx.partial) > 0) {
                // lit creeper: blast zone rides the ground, time left to detonation
                float fz = cr.method_7003(HoloSpace.ctx.partial);
                // Radius 6 when method_6872 is true, else 3; the outer ring gets r*2, and the
                // inner ring grows with fz toward the same size.
                float r = cr.method_6872() ? 6f : 3f;
                HoloSpace.ctx.ring(mp.method_1031(0, 0.05, 0), UP, r * 2, t * 0.1f, 4,
                        HoloSpace.RED[0], HoloSpace.RED[1], HoloSpace.RED[2], 0.3f + 0.35f * fz);
                HoloSpace.ctx.ring(mp.method_1031(0, 0.06, 0), UP, r * 2 * fz, -t * 0.2f, 4,
                        HoloSpace.ORANGE[0], HoloSpace.ORANGE[1], HoloSpace.ORANGE[2], 0.45f);
                // eta shrinks from 1.5 s toward 0 as fz rises to 1.
                list.add(new Threat(mt, head, (1 - fz) * 1.5f, "DETONATION", HoloSpace.RED, d));
            } else if (m.method_6115() && m.method_6030().method_7909() instanceof class_1811) {
                // Use time reaches full charge at 20 ticks; eta is the charge left plus one second
                // per 60 blocks, e.g. 10 ticks at 12 blocks gives 0.5 + 0.2 = 0.7 s.
                float charge = Math.min(1, m.method_6048() / 20f);
                list.add(new Threat(mt, head, (1 - charge) * 1.0f + (float) d / 60, "SHOT INBOUND", HoloSpace.ORANGE, d));
            } else if (m instanceof class_1571 ghast && ghast.method_7050()) {
                list.add(new Threat(mt, head, 0.5f + (float) d / 30, "FIREBALL", HoloSpace.RED, d));
            } else {
                // a non-creeper within 6 blocks facing toward you: time to contact from its speed
                class_243 rv = m.method_5828(HoloSpace.ctx.partial).method_18805(1.0, 0.0, 1.0);
                class_243 toMe = to.method_18805(1.0, 0.0, 1.0);
                if (!(m instanceof class_1548)
                        && d < 6 && rv.method_1027() > .0001 && toMe.method_1027() > .0001
                        && rv.method_1029().method_1026(toMe.method_1029()) > .6) {
                    // Speed in blocks per second, floored at 0.1 so the division below never blows
                    // up.
                    double sp = Math.max(0.1, m.method_18798().method_37267() * 20);
                    // Under 2.4 blocks contact counts as imminent (0.3 s); otherwise it is range
                    // minus 1.6 over speed, e.g. d=5 and sp=2 give 1.7 s. Only results under 3 s
                    // are kept.
                    float eta = d < 2.4 ? 0.3f : (float) ((d - 1.6) / sp);
                    if (eta < 3) list.add(new Threat(mp.method_1031(0, m.method_17682() * 0.6, 0), head, eta, "STRIKE", HoloSpace.ORANGE, d));
                }
            }
        }
        // projectiles: step their flight (drag and gravity for ordinary ones) up to 40 ticks to first impact
        for (class_1676 pr : mc.field_1687.method_8390(class_1676.class, p.method_5829().method_1014(32),
                e -> e.method_24921() != p && e.method_18798().method_1027() > 0.01)) {
            class_243 pos = pr.method_30950(HoloSpace.ctx.partial), v = pr.method_18798();
            // The target box is the player's box grown by 0.6, so near misses also count as
            // impacts.
            class_238 box = p.method_5829().method_1014(0.6);
            for (int tk = 0; tk < 40; tk++) {
                class_243 next = pos.method_1019(v);
                // A hit is a segment crossing the box or a step ending inside it; the impact point
                // is the crossing, or the end point when the step starts inside.
                if (box.method_992(pos, next).isPresent() || box.method_1006(next)) {
                    list.add(new Threat(pr.method_30950(HoloSpace.ctx.partial),
                            box.method_992(pos, next).orElse(next),
                            tk / 20f, "IMPACT", HoloSpace.RED, pr.method_5739(p)));
                    break;
                }
                pos = next;
                // class_1668 projectiles keep constant velocity; all others lose 1% per tick and
                // then gain 0.05 downward.
                v = pr instanceof class_1668 ? v : v.method_1021(0.99).method_1031(0, -0.05, 0);
            }
        }
        // Soonest threat first; every drawing pass below takes at most the first five.
        list.sort(Comparator.comparingDouble(th -> th.eta));

        // 3D matrix: a line from each threat to where it meets you, plus a card near the threat
        int n = 0;
        List<class_243> cards = new ArrayList<>();
        for (Threat th : list) {
            // n counts from 1, so the threat drawn with n == 1 is the most imminent.
            if (n++ >= 5) break;
            // 1 at eta 0, 0.5 at 0.75 s, 0 from 1.5 s on; it sets line width, brightness and pulse
            // rate.
            float urgency = class_3532.method_15363(1 - th.eta / 1.5f, 0, 1);
            float a = 0.7f + 0.3f * class_3532.method_15374(t * (0.4f + urgency * 1.2f));
            HoloSpace.glowLine(th.from, th.hit, 0.012f + urgency * 0.012f, th.col, a * (0.45f + 0.5f * urgency));
            HoloSpace.ctx.sprite(th.hit, 0.35f + urgency * 0.3f, t * 0.2f, 4, th.col[0], th.col[1], th.col[2], a * 0.9f);
            HoloSpace.ctx.sprite(th.hit, 0.08f, 0, 13, 1, 1, 1, 0.9f);
            // dodge arrow — perpendicular to the threat line, points where to step
            class_243 tp = th.hit.method_1020(th.from).method_18805(1.0, 0.0, 1.0);
            // Only the most imminent threat gets an arrow; a threat line with no horizontal extent
            // has no defined side and is skipped.
            if (tp.method_1027() > .0001 && n == 1) {
                // side is the horizontal threat direction turned a quarter turn, and the arrow
                // runs 1.6 blocks along it from just above the feet.
                class_243 side = new class_243(-tp.field_1350, 0, tp.field_1352).method_1029();
                class_243 base = feet.method_1031(0, 0.08, 0);
                HoloSpace.glowLine(base, base.method_1019(side.method_1021(1.6)), 0.02f, HoloSpace.GOLD, 0.9f * a);
                // The two barbs start at the tip and end 0.35 back along the shaft, offset ±0.25
                // along side × UP.
                HoloSpace.glowLine(base.method_1019(side.method_1021(1.6)), base.method_1019(side.method_1021(1.25)).method_1019(side.method_1036(UP).method_1021(.25)), 0.02f, HoloSpace.GOLD, 0.9f * a);
                HoloSpace.glowLine(base.method_1019(side.method_1021(1.6)), base.method_1019(side.method_1021(1.25)).method_1019(side.method_1036(UP).method_1021(-.25)), 0.02f, HoloSpace.GOLD, 0.9f * a);
            }
            // the AR card docks near its threat; skipped if an earlier card sits too close
            class_243 at = th.from.method_1031(0, 0.7, 0).method_1019(R.method_1021(0.6));
            boolean clash = false;
            // Squared distance under 1.2 (about 1.1 blocks) counts as a clash; the threat line and
            // marker are already drawn, only the card is dropped.
            for (class_243 back : cards) if (back.method_1025(at) < 1.2) { clash = true; break; }
            if (clash) continue;
            cards.add(at);
            float sc = (float) Math.max(1.1, at.method_1022(eye) * 0.4);
            HoloSpace.use(HoloSpace.facing(at, eye, U));
            String a0 = th.head, a1 = String.format(Locale.ROOT, "t-%.2fs   d %.1fm", th.eta, th.d);
            // Card width fits the wider of its two lines plus 0.04*sc padding on each side.
            double card = Math.max(HoloSpace.width(a0, 0.0055f * sc), HoloSpace.width(a1, 0.0045f * sc)) + 0.08 * sc;
            HoloSpace.glass(-card * 0.5, -0.08 * sc, card * 0.5, 0.12 * sc, 0.9f);
            HoloSpace.line(-card * 0.5, 0.12 * sc, card * 0.5, 0.12 * sc, 0.007f * sc, th.col, 1f);
            HoloSpace.text(a0, -card * 0.5 + 0.04 * sc, 0.095 * sc, 0.0055f * sc, th.col, 1f, urgency > 0.5f);
            HoloSpace.text(a1, -card * 0.5 + 0.04 * sc, 0.02 * sc, 0.0045f * sc, HoloSpace.ICE, 0.95f, false);
        }

        // threat arcs around the view centre, each pointing at its threat
        HoloSpace.use(hud(0, 0, 0.9));
        n = 0;
        for (Threat th : list) {
            if (n++ >= 5) break;
            class_243 to = th.from.method_1020(eye);
            // Projects the direction to the threat onto the view's right and up axes, giving its
            // position around the screen centre.
            double xr = to.method_1026(R), yu = to.method_1026(U);
            // Threats within about 21.6° of straight ahead (dot > 0.93) already show on screen, so
            // they get no arc.
            if (to.method_1029().method_1026(F) > 0.93) continue; // right in front — no arc
            float ang = (float) Math.atan2(yu, xr); // arc pointing AT the threat
            float urgency = class_3532.method_15363(1 - th.eta / 1.5f, 0, 1);
            float a = 0.7f + 0.3f * class_3532.method_15374(t * (0.4f + urgency * 1.2f));
            // Each arc spans 0.44 rad centred on the threat's angle, with an inner thin echo of
            // 0.24 rad just outside it.
            HoloSpace.arc(0, 0, 0.11, 0.006f + urgency * 0.008f, ang - 0.22f, 0.44f, 10, th.col, a * (0.6f + 0.4f * urgency));
            HoloSpace.arc(0, 0, 0.125, 0.0025f, ang - 0.12f, 0.24f, 6, th.col, a * 0.7f);
            String s = String.format(Locale.ROOT, "%.1fs", th.eta);
            double tw = HoloSpace.width(s, 0.0026f), tx = class_3532.method_15362(ang) * 0.155, ty = class_3532.method_15374(ang) * 0.155;
            HoloSpace.text(s, tx - tw * 0.5, ty + 0.008, 0.0026f, th.col, 0.95f, urgency > 0.5f);
        }
        // The count covers every predicted threat, including any beyond the five drawn; it turns
        // red when the soonest is under half a second away.
        if (!list.isEmpty()) {
            HoloSpace.use(hud(0, -0.1, 0.9));
            String s = list.size() + " THREAT" + (list.size() > 1 ? "S" : "") + " PREDICTED";
            HoloSpace.text(s, -HoloSpace.width(s, 0.0028f) * 0.5, 0, 0.0028f, list.get(0).eta < .5f ? HoloSpace.RED : HoloSpace.GOLD, 0.9f, true);
        }
    }

    // ---- aim previews (what a held right-click tool WILL do on release) ----------------------

    /** the living entity under the crosshair within reach */
    static class_1309 crosshair(class_310 mc, double reach) {
        // The local eye shadows the static field: the ray starts at the player's own eye position
        // and look vector, not at the camera.
        class_746 p = mc.field_1724;
        class_243 eye = p.method_33571(), look = p.method_5720();
        class_243 end = eye.method_1019(look.method_1021(reach));
        // Searches the player's box swept along the look ray and grown by 1, keeping only living
        // entities other than the player that are still alive.
        class_3966 hit = class_1675.method_18077(mc.field_1687, p, eye, end,
                p.method_5829().method_18804(look.method_1021(reach)).method_1014(1),
                e -> e instanceof class_1309 le && le.method_5805() && e != p);
        // Returns null when nothing is hit or the hit isn't a class_1309.
        return hit != null && hit.method_17782() instanceof class_1309 le ? le : null;
    }

    static class_243 groundBelow(class_310 mc, class_243 at) {
        // Casts up to 24 blocks straight down from at.
        class_3965 b = mc.field_1687.method_17742(new class_3959(at, at.method_1031(0, -24, 0),
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, mc.field_1724));
        // Returns null when the result type is field_1333, otherwise the hit position.
        return b.method_17783() == class_239.class_240.field_1333 ? null : b.method_17784();
    }

    /** a floating info card at a world point (thin frame + two lines) */
    static void card(class_243 at, String l0, String l1, float[] col) {
        // Reads the static eye, so it must only run after paint has set it; scale holds at 0.8
        // within about 2.7 blocks.
        float sc = (float) Math.max(0.8, at.method_1022(eye) * 0.3);
        HoloSpace.use(HoloSpace.facing(at, eye, U));
        // Width fits the wider of the two lines plus 0.05*sc on each side.
        double w = Math.max(HoloSpace.width(l0, 0.006f * sc), HoloSpace.width(l1, 0.0042f * sc)) + 0.1 * sc;
        HoloSpace.glass(-w * 0.5, -0.08 * sc, w * 0.5, 0.13 * sc, 1f);
        HoloSpace.line(-w * 0.5, 0.13 * sc, w * 0.5, 0.13 * sc, 0.008f * sc, col, 1f);
        HoloSpace.text(l0, -w * 0.5 + 0.05 * sc, 0.1 * sc, 0.006f * sc, col, 1f, true);
        HoloSpace.text(l1, -w * 0.5 + 0.05 * sc, 0.02 * sc, 0.0042f * sc, HoloSpace.ICE, 0.95f, false);
    }

    static void preview(class_310 mc, float t) {
        class_746 p = mc.field_1724;
        // Stays empty for aim values with no case, which also suppresses the tool label at the
        // end.
        String tool = "";
        switch (MathHud.aim) {
            case 2 -> { // teleport — show the landing
                tool = "TELEPORT";
                class_243 at = AmadeusMoves.landing(p);
                // When no landing is found, a red card appears 3 blocks ahead; tool is already
                // set, so the label below still shows.
                if (at == null) {
                    card(eye.method_1019(F.method_1021(3)), "NO SOLUTION", "no room to land", HoloSpace.RED);
                    break;
                }
                HoloSpace.ctx.ring(at.method_1031(0, 0.05, 0), UP, 1.9f, t * 0.06f, 4, HoloSpace.BLUE[0], HoloSpace.BLUE[1], HoloSpace.BLUE[2], 1f);
                HoloSpace.ctx.ring(at.method_1031(0, 0.06, 0), UP, 1.1f + 0.2f * class_3532.method_15374(t * 0.3f), -t * 0.1f, 4, HoloSpace.ICE[0], HoloSpace.ICE[1], HoloSpace.ICE[2], 0.8f);
                HoloSpace.glowLine(at, at.method_1031(0, p.method_17682() + 0.4, 0), 0.03f, HoloSpace.BLUE, 0.8f);
                HoloSpace.ctx.sprite(at.method_1031(0, p.method_17682() * 0.5, 0), 1.2f, 0, 0, HoloSpace.BLUE[0], HoloSpace.BLUE[1], HoloSpace.BLUE[2], 0.35f);
                // the blink arc from you to the landing
                class_243 src = p.method_30950(HoloSpace.ctx.partial).method_1031(0, 0.9, 0), prev = src;
                // Eighteen segments from waist height at the start to the landing, raised by a
                // sine bump; e.g. a 20-block jump peaks 4 blocks up at the midpoint, and the peak
                // never exceeds 6.
                for (int s = 1; s <= 18; s++) {
                    double q = s / 18.0;
                    class_243 pt = src.method_35590(at.method_1031(0, 0.9, 0), q).method_1031(0, Math.sin(q * Math.PI) * Math.min(6, src.method_1022(at) * 0.2), 0);
                    HoloSpace.glowLine(prev, pt, 0.025f, HoloSpace.BLUE, 0.7f);
                    prev = pt;
                }
                card(at.method_1031(0, p.method_17682() + 1f, 0), String.format(Locale.ROOT, "dr = %.1f m", src.method_1022(at)), "phase lock stable", HoloSpace.BLUE);
            }
            case 3 -> { // force blast — bolt count grows with the hold
                tool = "FORCE BLAST";
                // One bolt plus one per 7 ticks of hold, capped at four: 15 ticks held gives 1 +
                // (int)2.14 = 3 bolts.
                int bolts = 1 + (int) Math.min(3, (ClientMoveClock.local() - MathHud.aimAt + HoloSpace.ctx.partial) / 7f);
                HoloSpace.use(hud(0, 0, 0.9));
                // Four quarter-turn arcs around the sight, filled from the first arc up to the
                // bolt count.
                for (int bi = 0; bi < 4; bi++)
                    HoloSpace.arc(0, 0, 0.06, bi < bolts ? 0.008f : 0.003f, 1.5707964f + bi * 1.5707964f + 0.14f,
                            1.2907964f, 12, bi < bolts ? HoloSpace.GOLD : HoloSpace.BLUE, bi < bolts ? 1f : 0.4f);
                HoloSpace.text("BOLTS " + bolts + "/4", 0.08, 0.01, 0.0032f, HoloSpace.GOLD, 1f, true);
                HoloSpace.text(String.format(Locale.ROOT, "%.1f kV", 4 + bolts * 11.5 + Math.sin(t * 0.9) * 0.4),
                        0.08, -0.025, 0.0024f, HoloSpace.ICE, 0.9f, false);
            }
            case 16 -> { // ricochet — bounce path off the ground to the aimed point
                tool = "RICOCHET";
                class_1309 e = crosshair(mc, 30);
                // Shot origin: 0.6 along the look vector from the method_5836 point, then 0.25
                // lower.
                class_243 src = p.method_5836(HoloSpace.ctx.partial).method_1019(p.method_5720().method_1021(0.6)).method_1031(0, -0.25, 0);
                // Aims at the body centre of the entity under the crosshair, or at a point 30
                // blocks along the look when there is none.
                class_243 dst = e != null ? e.method_30950(HoloSpace.ctx.partial).method_1031(0, e.method_17682() * 0.5, 0)
                        : p.method_5836(HoloSpace.ctx.partial).method_1019(p.method_5720().method_1021(30));
                // Bounces off the ground below the midpoint of the shot; with no ground within 24
                // blocks the path is drawn as one straight line.
                class_243 bounce = groundBelow(mc, src.method_35590(dst, 0.5));
                if (bounce != null) {
                    HoloSpace.glowLine(src, bounce, 0.025f, HoloSpace.BLUE, 0.9f);
                    HoloSpace.glowLine(bounce, dst, 0.025f, HoloSpace.BLUE, 0.9f);
                    HoloSpace.ctx.ring(bounce.method_1031(0, 0.03, 0), UP, 0.7f, t * 0.2f, 4, HoloSpace.ICE[0], HoloSpace.ICE[1], HoloSpace.ICE[2], 1f);
                    card(bounce.method_1031(0, 0.6, 0), String.format(Locale.ROOT, "theta = %.1f", 30 + 20 * Math.abs(Math.sin(dst.field_1350 + dst.field_1352))), "incidence = reflection", HoloSpace.BLUE);
                } else HoloSpace.glowLine(src, dst, 0.025f, HoloSpace.BLUE, 0.9f);
                if (e != null) {
                    HoloSpace.ctx.ring(e.method_30950(HoloSpace.ctx.partial).method_1031(0, 0.05, 0), UP, e.method_17681() * 2f + 0.6f, t * 0.1f, 4, HoloSpace.GOLD[0], HoloSpace.GOLD[1], HoloSpace.GOLD[2], 1f);
                    card(e.method_30950(HoloSpace.ctx.partial).method_1031(0, e.method_17682() + 0.8, 0), "IMPACT", "P = 0.98", HoloSpace.GOLD);
                    // chain preview through the nearby hostiles
                    class_243 last = dst;
                    // Links hostiles within 9 blocks of the target in the order the world query
                    // returns them, each from the previous point.
                    for (class_1308 ch : mc.field_1687.method_8390(class_1308.class, e.method_5829().method_1014(9),
                            ch -> ch != e && ch.method_5805() && ch instanceof class_1569)) {
                        class_243 cp = ch.method_30950(HoloSpace.ctx.partial).method_1031(0, ch.method_17682() * 0.5, 0);
                        HoloSpace.glowLine(last, cp, 0.02f, HoloSpace.ORANGE, 0.8f);
                        last = cp;
                    }
                }
            }
            case 18 -> { // collapse — rings and spokes around the aimed point
                tool = "COLLAPSE";
                class_1309 t2 = crosshair(mc, 30);
                class_243 center;
                // Centres on the feet of the crosshair entity, else on the block hit within 30
                // blocks; on a miss, break leaves only the card and label.
                if (t2 != null) {
                    center = t2.method_30950(HoloSpace.ctx.partial);
                } else {
                    class_3965 b = mc.field_1687.method_17742(new class_3959(p.method_5836(HoloSpace.ctx.partial),
                            p.method_5836(HoloSpace.ctx.partial).method_1019(p.method_5720().method_1021(30)),
                            class_3959.class_3960.field_17558, class_3959.class_242.field_1348, p));
                    if (b.method_17783() == class_239.class_240.field_1333) {
                        card(eye.method_1019(F.method_1021(3)), "NO STRUCTURE", "nothing in range", HoloSpace.RED);
                        break;
                    }
                    center = b.method_17784();
                }
                // Three rings 2.2 blocks apart with radii 5.2, 4.2 and 3.2, alternating spin
                // direction; the lowest is orange, the upper two red.
                for (int lv = 0; lv < 3; lv++) { // the stacked plane rings
                    HoloSpace.ctx.ring(center.method_1031(0, 0.05 + lv * 2.2, 0), UP, 5.2f - lv, t * 0.05f * (lv % 2 == 0 ? 1 : -1), 4,
                            lv == 0 ? HoloSpace.ORANGE[0] : HoloSpace.RED[0], lv == 0 ? HoloSpace.ORANGE[1] : HoloSpace.RED[1], lv == 0 ? HoloSpace.ORANGE[2] : HoloSpace.RED[2], 0.9f - lv * 0.2f);
                }
                // Six vertical spokes 60° apart on a 2.6 radius, each 5 blocks tall, turning
                // slowly with t.
                for (int sp = 0; sp < 6; sp++) { // the collapse spokes
                    double ang = sp * Math.PI / 3 + t * 0.02;
                    class_243 sA = center.method_1031(Math.cos(ang) * 2.6, 0.05, Math.sin(ang) * 2.6);
                    HoloSpace.glowLine(sA, sA.method_1031(0, 5, 0), 0.025f, HoloSpace.RED, 0.6f);
                }
                card(center.method_1031(0, 3, 0), "STRUCTURAL FAILURE", String.format(Locale.ROOT, "sigma/sigma_y = %.2f", 1.4 + 0.1 * Math.sin(t * 0.15)), HoloSpace.RED);
            }
        }
        // Every case that sets a tool name gets this label, including the teleport and collapse
        // no-solution paths.
        if (!tool.isEmpty()) { // tool name under the sight
            HoloSpace.use(hud(0, -0.13, 0.9));
            HoloSpace.text(tool, -HoloSpace.width(tool, 0.0034f) * 0.5, 0, 0.0034f, HoloSpace.ICE, 1f, true);
            HoloSpace.text("release to execute", -HoloSpace.width("release to execute", 0.0021f) * 0.5, -0.035, 0.0021f, HoloSpace.BLUE, 0.8f, false);
        }
    }

}

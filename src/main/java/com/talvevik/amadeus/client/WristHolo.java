/*
 * Draws a wrist-mounted hologram each frame from a painter that the static block registers with
 * HoloPass, and it draws only while a WristScreen is open. paint places the pane from eased camera
 * angles and draws the projector beams, the header and the active tab's content. It then draws a
 * tab column and a status column, each turned toward the eye. Each clickable area drawn is queued
 * in NEXT, and NEXT replaces BUTTONS at the end of the frame, so hit() and mapHit() test what was
 * drawn on the previous frame. The map tab samples terrain into static grids (HEIGHT, COLOR,
 * SHADE), rebuilds its vertex buffer only after buildMap marks it dirty, and leaves the table
 * basis that mapHit reads. All state is static and shared between drawing and input handling.
 */
package com.talvevik.amadeus.client;

import com.talvevik.ClientMoveClock;
import com.talvevik.amadeus.AmadeusDrone;
import com.talvevik.amadeus.AmadeusKirby;
import com.talvevik.amadeus.AmadeusMoves;
import com.talvevik.redhulk.client.vfx.Draw;
import com.talvevik.redhulk.client.vfx.Vfx;
import com.talvevik.redhulk.client.vfx.VfxTypes;
import com.mojang.blaze3d.systems.RenderSystem;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1569;
import net.minecraft.class_1657;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_287;
import net.minecraft.class_290;
import net.minecraft.class_2902;
import net.minecraft.class_291;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3620;
import net.minecraft.class_4184;
import net.minecraft.class_5134;

import org.joml.Matrix4f;

/** Holographic wrist pane: projector, frame, header, tab content, tab column and status column. */
public final class WristHolo {
    /**
     * Clickable areas from the last finished frame; hit() reads them, paint replaces the whole
     * list at the end of each frame, and it is emptied when the screen is not open, so stale areas
     * never outlive the pane.
     */
    static final List<Button> BUTTONS = new ArrayList<>();
    /**
     * Areas being collected for the current frame; paint clears this before any content is drawn
     * and copies it into BUTTONS afterwards.
     */
    static final List<Button> NEXT = new ArrayList<>();
    /**
     * Corners are stored in loop order (x0,y0), (x1,y0), (x1,y1), (x0,y1), which the crossing test
     * in hit() relies on; ids in use are 100+tab, 200+row, 300+file, 400+drone command, 500+kirby
     * order and 600/601 for the two toggles.
     */
    record Button(class_243[] corners, int id) {}

    /**
     * Cells per side of the map grid; the map spans GRID*STEP blocks, for example 96*3 = 288
     * blocks at the default zoom.
     */
    static final int GRID = 96;
    /**
     * Block spacing between sampled cells, indexed by zoom.
     */
    static final int[] ZOOMS = {1, 2, 3, 4, 6, 8};
    /**
     * The initial index 2 selects ZOOMS[2] = 3, which matches the initial STEP; zoom() keeps the
     * two in step afterwards.
     */
    static int zoom = 2;
    static int STEP = 3;
    /**
     * Table tilt and spin in degrees, consumed by map() and restored to these values by
     * resetView().
     */
    static float tilt = 52f;
    static float spin = 0f;
    static final float SIZE = 0.62f; // map footprint across the table, world units
    /**
     * A NaN in HEIGHT marks a cell whose chunk was not available at build time; every reader of
     * HEIGHT checks for NaN before using it.
     */
    static final float[][] HEIGHT = new float[GRID][GRID], SHADE = new float[GRID][GRID];
    static final int[][] COLOR = new int[GRID][GRID];
    /**
     * In-plane axes and normal of the map table; map() recomputes all three each frame it draws,
     * and these defaults only matter before the first map draw.
     */
    static class_243 mapR = new class_243(1, 0, 0), mapD = new class_243(0, 0, 1), mapN = new class_243(0, 1, 0);
    /**
     * fw and rw are the ground directions for the current view yaw, and bs is world units per
     * block on the table; all are rewritten by map().
     */
    static double fwX, fwZ, rwX, rwZ, bs = 0.006;
    /**
     * Starting at -1000 makes the first map draw rebuild at once; zoom() resets it to the same
     * value to force a rebuild.
     */
    static long mapBuilt = -1000;
    /**
     * mapX, mapZ and mapY are the player's block position when the map was built and are the
     * centre every cell and dot is measured from; hoverX below zero means no hovered cell.
     */
    static int mapX, mapZ, mapY, hoverX = -1, hoverZ = -1;
    static float yawS, pitchS;
    /**
     * While true, the next paint snaps the eased angles to the camera instead of easing in from
     * stale values left from an earlier opening.
     */
    static boolean fresh = true;
    /**
     * Frame of the main pane for the current frame; map() and targets() position their tables and
     * stages from it.
     */
    static HoloSpace.Frame main;
    /**
     * Stays null until map() runs, and mapHit returns null until then.
     */
    static class_243 tableO, tableX, tableZ;
    /**
     * Text scales from largest to smallest.
     */
    static final float BIG = 0.0048f, H = 0.004f, M = 0.0033f, S = 0.0028f, XS = 0.0023f;

    static {
        // Class initialisation runs this block, so calling the empty init() is enough to register
        // the painter once.
        HoloPass.PAINTERS.add(WristHolo::paint);
    }

    static void init() {}

    /**
     * Corners are turned into world points at draw time, so hit testing later needs no knowledge
     * of which frame was in use.
     */
    static void button(double x0, double y0, double x1, double y1, int id) {
        NEXT.add(new Button(new class_243[] {
            HoloSpace.at(x0, y0), HoloSpace.at(x1, y0), HoloSpace.at(x1, y1), HoloSpace.at(x0, y1)}, id));
    }

    /**
     * Projects the four corners of each stored button to screen space and skips the button if any
     * corner cannot be projected. It then applies an even-odd crossing test from the cursor toward
     * +x, and the first button in list order that contains the point wins; -1 means no hit.
     * Example: for a square from (0,0) to (10,10) and a cursor at (5,5), only the right edge lies
     * to the right of the cursor and straddles y=5, so the flag flips once and the point is
     * inside.
     */
    static int hit(double mx, double my, int w, int h) {
        for (var b : BUTTONS) {
            float[][] p = new float[4][];
            boolean ok = true;
            for (int i = 0; i < 4; i++) {
                p[i] = Holo.project(b.corners()[i], w, h);
                if (p[i] == null) ok = false;
            }
            if (!ok) continue;
            boolean in = false;
            // j trails i by one vertex, so the four edges checked are 3-0, 0-1, 1-2 and 2-3.
            for (int i = 0, j = 3; i < 4; j = i++)
                if ((p[i][1] > my) != (p[j][1] > my)
                    && mx < (p[j][0] - p[i][0]) * (my - p[i][1]) / (p[j][1] - p[i][1]) + p[i][0])
                    in = !in;
            if (in) return b.id();
        }
        return -1;
    }

    /**
     * Relief lifts cells off the table plane, so this first meets the cursor ray with the flat
     * plane to get an approximate cell. It then picks, among the nearby cells, the one whose
     * raised centre projects closest to the cursor. bd starts at 100, so a cell only counts if it
     * lies within 10 screen units of the cursor, and null comes back when none does.
     */
    static int[] mapHit(double mx, double my, int sw, int sh) {
        int bx = -1, bz = -1;
        double bd = 100;
        class_243[] ro = Holo.ray(mx, my, sw, sh);
        if (ro == null || tableO == null) return null;
        double den = ro[1].method_1026(mapN);
        // A denominator near zero means the ray runs parallel to the table plane and never meets
        // it.
        if (Math.abs(den) < 1e-9) return null;
        // Ray parameter at which the ray reaches the plane through tableO with normal mapN; q is
        // then the hit point measured from the table origin.
        double tt = tableO.method_1020(ro[0]).method_1026(mapN) / den;
        class_243 q = ro[0].method_1019(ro[1].method_1021(tt)).method_1020(tableO);
        // Untilt, then rotate back into world-map cell axes.
        double kx = q.method_1026(mapR) / bs, kz = q.method_1026(mapD) / bs;
        // This inverts pt(): pt maps a block offset (ox,oz) to right = ox*rwX+oz*rwZ and fwd =
        // ox*fwX+oz*fwZ. Because fw = (-sin, cos) and rw = (-cos, -sin) are perpendicular unit
        // vectors, the transpose undoes it.
        double wx = kx * rwX + kz * fwX, wz = kx * rwZ + kz * fwZ;
        // Block offset to cell index: for example with STEP 3, wx = 10 gives 10/3 + 48 = 51.33,
        // which floors to column 51.
        int px = class_3532.method_15357(wx / STEP + GRID / 2.0), pz = class_3532.method_15357(wz / STEP + GRID / 2.0);
        // Search the cells around the hit point; the one whose raised surface
        // projects closest to the cursor wins.
        for (int x = Math.max(0, px - 3); x <= Math.min(GRID - 1, px + 3); x++)
            for (int z = Math.max(0, pz - 3); z <= Math.min(GRID - 1, pz + 3); z++) {
                float[] pr = Holo.project(cell(x, z), sw, sh);
                if (pr == null) continue;
                double d = (pr[0] - mx) * (pr[0] - mx) + (pr[1] - my) * (pr[1] - my);
                if (d < bd) { bd = d; bx = x; bz = z; }
            }
        return bx < 0 ? null : new int[] {bx, bz};
    }

    /**
     * Height differences are squashed by dy/(1+|dy|/10), so 10 blocks become 5 and 40 become 8.
     * The result is scaled by bs (never below 0.0016) times 1.6 and clamped to ±0.03 world units.
     * With STEP 3, bs is about 0.00215, so a 10-block rise lifts a cell by about 0.017.
     */
    static double lift(double dy) { // compresses large height differences
        return class_3532.method_15350(dy / (1 + Math.abs(dy) / 10) * Math.max(bs, 0.0016) * 1.6, -0.03, 0.03);
    }

    /**
     * Maps a block offset from the map centre to a world point on the table, using the same yaw
     * basis, scale and normal lift that drawMesh bakes into its model matrix, so dots and markers
     * sit on the mesh.
     */
    static class_243 pt(double ox, double oz, double dy) {
        double fwd = ox * fwX + oz * fwZ, right = ox * rwX + oz * rwZ;
        return tableO.method_1019(mapR.method_1021(right * bs)).method_1019(mapD.method_1021(fwd * bs))
            .method_1019(mapN.method_1021(dy));
    }

    /**
     * Centre of a cell on the table, raised by its compressed height; a cell with no data sits
     * flat on the plane.
     */
    static class_243 cell(int x, int z) {
        float h = HEIGHT[x][z];
        return pt((x - GRID / 2 + 0.5) * (double) STEP, (z - GRID / 2 + 0.5) * (double) STEP,
            Float.isNaN(h) ? 0 : lift(h));
    }

    /**
     * The index is clamped to the ends of ZOOMS, so extra wheel steps do nothing.
     */
    static void zoom(int dir) {
        zoom = class_3532.method_15340(zoom + dir, 0, ZOOMS.length - 1);
        STEP = ZOOMS[zoom];
        mapBuilt = -1000;
    }

    static void resetView() { tilt = 52; spin = 0; }

    /**
     * Runs once per rendered frame; e is the opening animation progress and gates every alpha,
     * size and the moment content appears.
     */
    static void paint(Vfx.Ctx s) {
        var mc = class_310.method_1551();
        // Leaving the screen resets the eased angles and drops all clickable areas, so a later
        // opening starts clean.
        if (!(mc.field_1755 instanceof WristScreen ws) || mc.field_1724 == null) {
            fresh = true;
            BUTTONS.clear();
            return;
        }
        HoloSpace.begin(s);
        float t = ClientMoveClock.local() + s.partial;
        // life rises from 0 to 1 over 8 clock units after the screen opened, and e eases it out as
        // 1-(1-life)^2; for example life 0.5 gives e 0.75.
        float life = class_3532.method_15363((t - ws.opened) / 8f, 0, 1);
        float e = 1 - (1 - life) * (1 - life);
        class_4184 cam = mc.field_1773.method_19418();
        if (fresh) {
            yawS = cam.method_19330();
            pitchS = cam.method_19329();
            fresh = false;
        }
        // Smoothed view angles make the pane trail the camera slightly.
        yawS = class_3532.method_17821(0.45f, yawS, cam.method_19330());
        pitchS = class_3532.method_16439(0.45f, pitchS, cam.method_19329());
        // Degrees to radians, with the pitch taken 4 degrees lower than the camera's.
        float yaw = yawS * 0.017453292f, pitch = (pitchS + 4) * 0.017453292f;
        class_243 c = cam.method_19326();
        // Unit view direction rebuilt from the eased yaw and pitch, so the pane's final position
        // lags the camera together with the angles.
        class_243 look = new class_243(-class_3532.method_15374(yaw) * class_3532.method_15362(pitch),
            -class_3532.method_15374(pitch), class_3532.method_15362(yaw) * class_3532.method_15362(pitch));
        class_243 world = new class_243(0, 1, 0);
        class_243 rr = new class_243(cam.method_19335());
        class_243 uu = new class_243(cam.method_19336());
        // The projector point sits at the WRIST_VIEW offset along three camera axes, with an extra
        // 0.02 upward.
        class_243 sheetO = c.method_1019(new class_243(cam.method_35689()).method_1021(-1.0)
                .method_1021(WristWorld.WRIST_VIEW.field_1352))
            .method_1019(uu.method_1021(WristWorld.WRIST_VIEW.field_1351 + 0.02))
            .method_1019(rr.method_1021(-WristWorld.WRIST_VIEW.field_1350));
        // As e goes from 0 to 1, the pane centre slides from the projector point to 0.98 in front
        // of the eye, so the pane flies out of the wrist.
        main = HoloSpace.facing(sheetO.method_35590(c.method_1019(look.method_1021(0.98)), e), c, world);
        // Must run before any part that calls button(), or last frame's areas would be queued
        // twice.
        NEXT.clear();

        projector(sheetO, main, t, e);
        HoloSpace.use(main);
        // The half width grows from 0.2 to 1 times 0.42 as e rises, and the half height is 0.27*e;
        // at e = 0.5 the box is about 0.252 by 0.135.
        double hw = 0.42 * class_3532.method_16439(e, 0.2f, 1f), hh = 0.27 * e;
        HoloSpace.frameBox(-hw, -hh, hw, hh, t, HoloSpace.BLUE, e);

        // Content waits until the frame is 60% open, and ce remaps the rest of the range to 0..1;
        // for example e = 0.8 gives ce = 0.5.
        if (e > 0.6f) {
            float ce = (e - 0.6f) / 0.4f;
            header(ws, hw, hh, t, ce);
            // Any tab value other than 0 to 3 falls to the mind view.
            switch (ws.tab) {
                case 0 -> targets(ws, t, ce);
                case 1 -> files(ws, t, ce);
                case 2 -> systems(ws, t, ce);
                case 3 -> map(ws, mc, t, ce);
                default -> mind(ws, t, ce);
            }
            // Side modules, turned toward the eye.
            HoloSpace.use(HoloSpace.facing(main.at(-0.56, 0).method_1019(main.n().method_1021(0.1)), c, world));
            tabs(ws, t, ce);
            HoloSpace.use(HoloSpace.facing(main.at(0.56, 0).method_1019(main.n().method_1021(0.1)), c, world));
            status(ws, t, ce);
        }
        // Swapped only after every part has drawn, so hit testing always sees one complete frame.
        BUTTONS.clear();
        BUTTONS.addAll(NEXT);

        // Glow at the projector point.
        Draw.sprite(s.ps, s.add(), s.rel(sheetO), s.right, s.up, 0.12f, t * 0.1f, 0,
            HoloSpace.BLUE[0], HoloSpace.BLUE[1], HoloSpace.BLUE[2], 0.6f);
        // Text queued by the parts above is drawn in one pass at the very end.
        HoloSpace.flushText();
    }

    /** Beams from the projector point to the pane corners, and motes rising along the beam. */
    static void projector(class_243 sheetO, HoloSpace.Frame f, float t, float e) {
        for (var p : new class_243[] {
            f.at(-0.44, -0.27), f.at(0.44, -0.27), f.at(-0.44, 0.27), f.at(0.44, 0.27)})
            HoloSpace.glowLine(sheetO, p, 0.003f, HoloSpace.BLUE, 0.1f * e);
        for (int i = 0; i < 18; i++) {
            float ph = (t * 0.02f + i * 0.618f) % 1;
            // A mote lies on the line from the projector to a fixed scattered pane point picked
            // from i, and ph sets how far along that line it has travelled.
            class_243 p = sheetO.method_35590(f.at((i * 0.37 % 1 - 0.5), i * 0.71 % 1 * 0.58 - 0.29), ph);
            HoloSpace.ctx.sprite(p, 0.008f, 0, 13, HoloSpace.ICE[0], HoloSpace.ICE[1],
                HoloSpace.ICE[2], 0.6f * e * (1 - ph));
        }
    }

    /**
     * Text that fits is returned unchanged; otherwise characters are dropped from the end until
     * the text plus "~" fits. At least two characters are always kept, so a very small max can
     * still give a result wider than max.
     */
    static String fit(String s, float scale, double max) {
        if (HoloSpace.width(s, scale) <= max) return s;
        while (s.length() > 2 && HoloSpace.width(s + "~", scale) > max) s = s.substring(0, s.length() - 1);
        return s + "~";
    }

    // Wrap to width honouring \n, falling back to a hard break for a huge word.
    static java.util.List<String> wrap(String s, float scale, double max) {
        java.util.List<String> out = new ArrayList<>();
        for (String para : s.split("\n", -1)) {
            if (para.isEmpty()) { out.add(""); continue; }
            StringBuilder line = new StringBuilder();
            for (String word : para.split(" ")) {
                String trial = line.length() == 0 ? word : line + " " + word;
                if (HoloSpace.width(trial, scale) <= max) { line = new StringBuilder(trial); continue; }
                if (line.length() > 0) out.add(line.toString());
                line = new StringBuilder(word);
                while (HoloSpace.width(line.toString(), scale) > max && line.length() > 1) {
                    int cut = line.length() - 1;
                    while (cut > 1 && HoloSpace.width(line.substring(0, cut), scale) > max) cut--;
                    out.add(line.substring(0, cut));
                    line = new StringBuilder(line.substring(cut));
                }
            }
            // The current line is added even when the paragraph ended on a hard-broken word, so no
            // text is lost.
            out.add(line.toString());
        }
        return out;
    }

    /**
     * The clock reads the computer's local wall time, not game time.
     */
    static void header(WristScreen ws, double hw, double hh, float t, float e) {
        HoloSpace.text("BANNERTECH // WRISTCOMP", -hw + 0.03, hh - 0.025, H, HoloSpace.ICE, e, true);
        LocalTime now = LocalTime.now();
        String clock = String.format(Locale.ROOT, "%02d:%02d", now.getHour(), now.getMinute());
        // Right-aligned: the text starts its own width in from the right margin.
        HoloSpace.text(clock, hw - 0.03 - HoloSpace.width(clock, H), hh - 0.025, H, HoloSpace.ORANGE, e, true);
        HoloSpace.line(-hw + 0.02, hh - 0.08, hw - 0.02, hh - 0.08, 0.003f, HoloSpace.BLUE, 0.6f * e);
        // Two arc gauges in the top corners, spinning opposite ways.
        for (int i = 0; i < 2; i++)
            HoloSpace.arc(i == 0 ? -hw + 0.012 : hw - 0.012, hh - 0.012, 0.022, 0.003f,
                t * (i == 0 ? 0.06f : -0.06f), 4.3982296f, 20, HoloSpace.ORANGE, 0.8f * e);
    }

    /**
     * Rows start at y = 0.18 and step down 0.09, so for example the fifth tab sits at -0.18; each
     * row registers id 100+i for the whole row rectangle.
     */
    static void tabs(WristScreen ws, float t, float e) {
        // One row per tab, stacked top to bottom.
        double tx = 0.14, th = 0.26;
        HoloSpace.frameBox(-tx, -th, tx, th, t, HoloSpace.BLUE, 0.9f * e);
        for (int i = 0; i < WristScreen.TABS.length; i++) {
            double y = 0.18 - i * 0.09;
            boolean on = i == ws.tab;
            if (on) {
                HoloSpace.fill(-0.125, y - 0.04, 0.125, y + 0.04, HoloSpace.ORANGE, 0.14f * e);
                HoloSpace.line(-0.125, y - 0.04, -0.125, y + 0.04, 0.009f, HoloSpace.ORANGE, e);
            }
            HoloSpace.line(-0.125, y - 0.04, 0.125, y - 0.04, 0.0025f,
                on ? HoloSpace.ORANGE : HoloSpace.BLUE, e * (on ? 0.9f : 0.35f));
            HoloSpace.arc(-0.085, y, 0.022, H, t * 0.05f + i, 4.712389f, 18,
                on ? HoloSpace.ORANGE : HoloSpace.BLUE, e * (on ? 1f : 0.5f));
            // Tab numbers are shown starting at 1.
            HoloSpace.text("" + (i + 1), -0.092, y + 0.014, S, HoloSpace.ICE, e, false);
            HoloSpace.text(fit(WristScreen.TABS[i], M, 0.17), -0.048, y + 0.016, M,
                on ? HoloSpace.ORANGE : HoloSpace.ICE, on ? e : e * 0.85f, on);
            button(-0.125, y - 0.04, 0.125, y + 0.04, 100 + i);
        }
        HoloSpace.text("ESC = close", -0.11, -0.243, XS, HoloSpace.ICE, e * 0.6f, false);
    }

    /**
     * MathHud.calc is treated as a percentage: the dial gets calc/100 and turns orange from 40
     * upward.
     */
    static void status(WristScreen ws, float t, float e) {
        double tx = 0.14, th = 0.26;
        HoloSpace.frameBox(-tx, -th, tx, th, t, HoloSpace.BLUE, 0.9f * e);
        HoloSpace.text("CALC", -HoloSpace.width("CALC", S) * 0.5, 0.235, S, HoloSpace.ICE, 0.9f * e, false);
        HoloSpace.dial(0, 0.10, 0.08, MathHud.calc / 100f, t,
            MathHud.calc >= 40 ? HoloSpace.ORANGE : HoloSpace.BLUE, e);
        String cp = String.format(Locale.ROOT, "%.0f%%", MathHud.calc);
        HoloSpace.text(cp, -HoloSpace.width(cp, BIG) * 0.5, 0.124, BIG, HoloSpace.ICE, e, true);
        // Uplink recharge dial and a fixed nano dial.
        float left = Math.max(0, ws.data.satLeft() - (ClientMoveClock.local() - ws.received));
        float cd = ws.data.satMax() == 0 ? 1 : 1 - left / ws.data.satMax();
        HoloSpace.dial(-0.065, -0.12, 0.04, cd, t * 1.3f, cd >= 1 ? HoloSpace.GOLD : HoloSpace.BLUE, e);
        // The nano dial and its "97" label are fixed values.
        HoloSpace.dial(0.065, -0.12, 0.04, 0.97f, t * 0.8f, HoloSpace.GREEN, e);
        HoloSpace.text("SAT", -0.065 - HoloSpace.width("SAT", S) * 0.5, -0.18, S,
            cd >= 1 ? HoloSpace.GOLD : HoloSpace.BLUE, e, false);
        HoloSpace.text("NANO", 0.065 - HoloSpace.width("NANO", S) * 0.5, -0.18, S,
            HoloSpace.GREEN, e, false);
        // A locked uplink shows "--" whatever its charge.
        String st = ws.data.satLocked() ? "--"
            : cd >= 1 ? "OK" : String.format(Locale.ROOT, "%.0f", left / 20f);
        HoloSpace.text(st, -0.065 - HoloSpace.width(st, M) * 0.5, -0.106, M, HoloSpace.ICE, e, false);
        HoloSpace.text("97", 0.065 - HoloSpace.width("97", M) * 0.5, -0.106, M, HoloSpace.ICE, e, false);
    }

    // ---- contents -------------------------------------------------------------

    static void targets(WristScreen ws, float t, float e) {
        // Six rows are visible at once. The selected row is clamped into the list and the scroll
        // offset is clamped into range, then moved just enough to keep the selection on screen.
        var rows = ws.data.rows();
        double x = -0.41, y0 = 0.15;
        HoloSpace.text("SPECIMENS", x, y0 + 0.03, XS, HoloSpace.BLUE, 0.85f * e, false);
        if (rows.isEmpty()) {
            HoloSpace.text("no data yet", x, y0 - 0.03, M, HoloSpace.ORANGE, e, false);
            HoloSpace.text("watch an enemy", x, y0 - 0.08, S, HoloSpace.ICE, e, false);
            return;
        }
        // The empty case has already returned, so the upper bound here is at least 0.
        ws.row = class_3532.method_15340(ws.row, 0, rows.size() - 1);
        int cap = 6;
        ws.scroll = class_3532.method_15340(ws.scroll, 0, Math.max(0, rows.size() - cap));
        if (ws.row < ws.scroll) ws.scroll = ws.row;
        // Example: with 10 rows, row 8 and scroll 0, scroll becomes 8-6+1 = 3, so rows 3 to 8 are
        // visible.
        if (ws.row >= ws.scroll + cap) ws.scroll = ws.row - cap + 1;
        for (int i = ws.scroll; i < Math.min(rows.size(), ws.scroll + cap); i++) {
            var r = rows.get(i);
            double y = y0 - (i - ws.scroll) * 0.06;
            boolean on = i == ws.row;
            if (on) {
                HoloSpace.fill(x - 0.01, y - 0.045, -0.07, y + 0.008, HoloSpace.ORANGE, 0.14f * e);
                HoloSpace.line(x - 0.012, y - 0.045, x - 0.012, y + 0.008, 0.007f, HoloSpace.ORANGE, e);
            }
            String nm = String.valueOf(r.studied());
            HoloSpace.text(fit(WristScreen.pretty(r.type()), M, 0.25), x, y, M,
                on ? HoloSpace.ICE : HoloSpace.BLUE, e, on);
            HoloSpace.text(nm, -0.08 - HoloSpace.width(nm, S), y - 0.003, S,
                on ? HoloSpace.ORANGE : HoloSpace.BLUE, e, false);
            // Button ids use the absolute row index, not the on-screen position.
            button(x - 0.01, y - 0.045, -0.07, y + 0.008, 200 + i);
        }
        if (rows.size() > cap)
            HoloSpace.text((ws.scroll + 1) + "-" + Math.min(rows.size(), ws.scroll + cap)
                    + " / " + rows.size(), x, -0.215, XS, HoloSpace.BLUE, 0.7f * e, false);

        // The selected specimen turns as a hologram on a ringed stage.
        var row = rows.get(ws.row);
        // dummy may be null, and every stat below falls back to 0 in that case.
        class_1309 dummy = ws.dummy(row.type());
        // The stage sits below the pane content and 0.04 toward the viewer; its rings use a flat
        // frame built from the pane's right axis and a direction derived from the pane normal.
        class_243 stageO = main.at(0.04, -0.22).method_1019(main.n().method_1021(0.04));
        HoloSpace.use(HoloSpace.flat(stageO, main.r(),
            main.n().method_18805(1, 0, 1).method_1029().method_1021(-1)));
        for (int i = 0; i < 3; i++) // concentric rings, each turning its own way
            HoloSpace.arc(0, 0, 0.06 + i * 0.022, H - i * 0.001f, t * 0.04f * (i % 2 == 0 ? 1 : -1) + i,
                6.2831855f * (0.6f + 0.15f * i), 36, i == 0 ? HoloSpace.ORANGE : HoloSpace.BLUE, e * (0.9f - i * 0.2f));
        HoloSpace.use(main);
        // The model turns steadily with t, offset by 180.
        if (dummy != null) HoloSpace.hologram(dummy, stageO, 0.24f, t * 2.4f + 180, t);

        // Stats card with a threat dial.
        double cx = 0.17, cw = 0.25;
        float hp = dummy == null ? 0 : dummy.method_6063();
        double dmg = dummy == null || dummy.method_5996(class_5134.field_23721) == null
            ? 0 : dummy.method_26825(class_5134.field_23721);
        // threat = hp/20*0.8 + dmg/4 + the third stat/10, capped at 9.99; for example hp 20, dmg 3
        // and 2 give 0.8+0.75+0.2 = 1.75. Above 5 the label and dial switch to red.
        double threat = Math.min(9.99, hp / 20 * 0.8 + dmg / 4 + (dummy == null ? 0 : dummy.method_6096()) / 10.0);
        HoloSpace.text(fit(WristScreen.pretty(row.type()).toUpperCase(Locale.ROOT), H, cw), cx, 0.17, H,
            HoloSpace.ICE, e, true);
        String[] lines = {
            String.format(Locale.ROOT, "HP %.0f", hp),
            String.format(Locale.ROOT, "ATK %.1f", dmg),
            "STUDY " + row.studied(),
            "CRITS " + row.crits(),
            "KIA " + row.kills()};
        for (int i = 0; i < lines.length; i++)
            HoloSpace.text(fit(lines[i], S, cw), cx, 0.11 - i * 0.045, S, HoloSpace.ICE, e, false);
        HoloSpace.text("THREAT", cx, -0.135, S, threat > 5 ? HoloSpace.RED : HoloSpace.ORANGE, e, false);
        // The dial fraction is threat/10, so the cap keeps it below a full turn.
        HoloSpace.dial(cx + 0.19, -0.15, 0.035, (float) (threat / 10), t,
            threat > 5 ? HoloSpace.RED : HoloSpace.ORANGE, e);
        String tn = String.format(Locale.ROOT, "%.1f", threat);
        HoloSpace.text(tn, cx + 0.19 - HoloSpace.width(tn, S) * 0.5, -0.14, S, HoloSpace.ICE, e, false);
    }

    static void files(WristScreen ws, float t, float e) {
        // Each entry is read as a title at [0], an unlock hint at [1] and a body at [2], and bit i
        // of ws.data.files() marks entry i unlocked.
        var files = WristScreen.files();
        double x = -0.41, y0 = 0.15;
        // The seven-row window is centred on the selected file and clamped to the list; for
        // example 20 files with file 10 give top 7 and show entries 7 to 13.
        int cap = 7, top = class_3532.method_15340(ws.file - cap / 2, 0, Math.max(0, files.size() - cap));
        for (int i = top; i < Math.min(files.size(), top + cap); i++) {
            boolean unlocked = (ws.data.files() & (1L << i)) != 0;
            boolean on = i == ws.file;
            double y = y0 - (i - top) * 0.055;
            if (on) {
                HoloSpace.fill(x - 0.01, y - 0.04, -0.13, y + 0.008, HoloSpace.ORANGE, 0.14f * e);
                HoloSpace.line(x - 0.012, y - 0.04, x - 0.012, y + 0.008, 0.007f, HoloSpace.ORANGE, e);
            }
            HoloSpace.text(fit(unlocked ? files.get(i)[0] : "LOCKED " + String.format("%02d", i), S, 0.26), x, y, S,
                unlocked ? (on ? HoloSpace.ICE : HoloSpace.BLUE) : HoloSpace.RED, unlocked ? e : e * 0.8f, on && unlocked);
            button(x - 0.01, y - 0.04, -0.13, y + 0.008, 300 + i);
        }
        HoloSpace.text((ws.file + 1) + " / " + files.size(), x, -0.215, XS, HoloSpace.BLUE, 0.7f * e, false);
        HoloSpace.line(-0.115, 0.18, -0.115, -0.23, 0.003f, HoloSpace.BLUE, 0.4f * e);

        // This returns only after the list and counter are drawn, so an empty list still shows its
        // counter.
        if (files.isEmpty()) return;
        ws.file = class_3532.method_15340(ws.file, 0, files.size() - 1);
        var f = files.get(ws.file);
        double tx = -0.09, tw = 0.47;
        // A locked entry shows up to four wrapped lines of its hint instead of the body.
        if ((ws.data.files() & (1L << ws.file)) == 0) {
            HoloSpace.text("ENCRYPTED", tx, 0.17, H, HoloSpace.RED, e, true);
            HoloSpace.text("to decrypt:", tx, 0.10, S, HoloSpace.ICE, e, false);
            java.util.List<String> hint = wrap(f[1], M, tw);
            for (int i = 0; i < hint.size() && i < 4; i++)
                HoloSpace.text(hint.get(i), tx, 0.05 - i * 0.05, M, HoloSpace.ORANGE, e, false);
            // Lock spinner.
            HoloSpace.arc(0.33, -0.15, 0.06, 0.006f, t * 0.08f, 5.0265484f, 30,
                HoloSpace.RED, 0.8f * e);
            return;
        }
        HoloSpace.text(fit(f[0], H, tw), tx, 0.17, H, HoloSpace.ICE, e, true);
        HoloSpace.line(tx, 0.125, tx + tw, 0.125, 0.003f, HoloSpace.ORANGE, 0.7f * e);
        // Types out at a steady chars/sec rather than snapping in.
        int shown = (int) ((t - ws.fileAt) * 12f);
        String body = f[2].length() > shown ? f[2].substring(0, Math.max(0, shown)) : f[2];
        java.util.List<String> lines = wrap(body, XS, tw);
        int rows = 9;
        // ws.scroll is the same field the targets tab uses, so each tab clamps it into its own
        // range before use.
        ws.scroll = class_3532.method_15340(ws.scroll, 0, Math.max(0, lines.size() - rows));
        for (int i = 0; i < rows && i + ws.scroll < lines.size(); i++)
            HoloSpace.text(lines.get(i + ws.scroll), tx, 0.10 - i * 0.037, XS, HoloSpace.ICE, e, false);
        if (lines.size() > rows)
            HoloSpace.text("wheel: scroll", tx + tw - HoloSpace.width("wheel: scroll", XS),
                -0.235, XS, HoloSpace.BLUE, 0.6f * e, false);
    }

    static void systems(WristScreen ws, float t, float e) {
        // Elapsed time since the data arrived; the ready[] values are compared against it, so they
        // count from receipt.
        float now = ClientMoveClock.local() - ws.received;

        block(-0.41, 0.17, "DRONE", ws.data.droneUp() ? "ONLINE" : "DOCKED", ws.data.droneUp(), t, e);
        // Commands are laid out two per row, 0.19 apart and 0.06 down, and the current command is
        // highlighted.
        for (int i = 0; i < WristScreen.DRONE.length; i++)
            pill(-0.41 + (i % 2) * 0.19, 0.07 - (i / 2) * 0.06, 0.18, WristScreen.DRONE[i],
                i == ws.data.droneCmd(), 400 + i, e);

        block(0.03, 0.17, "KIRBY", ws.data.kirbyUp() ? "OUT" : "HOME", ws.data.kirbyUp(), t, e);
        for (int i = 0; i < WristScreen.KIRBY.length; i++)
            pill(0.03 + (i % 2) * 0.19, 0.07 - (i / 2) * 0.06, 0.18, WristScreen.KIRBY[i],
                i == ws.data.kirbyOrder(), 500 + i, e);

        HoloSpace.line(-0.41, -0.035, 0.41, -0.035, 0.0025f, HoloSpace.BLUE, 0.4f * e);
        HoloSpace.text("COOLDOWNS", -0.41, -0.05, S, HoloSpace.ORANGE, e, true);
        // Up to six cooldowns, latest-ready first, in two columns.
        java.util.List<Integer> busy = new ArrayList<>();
        // Only moves with an entry in both arrays, not hulk moves, with a positive cooldown and an
        // assigned slot are listed.
        for (int i = 0; i < AmadeusMoves.MOVES.length && i < ws.data.ready().length; i++) {
            var m = AmadeusMoves.MOVES[i];
            if (!m.hulk() && m.cooldown() > 0 && m.slot() >= 0) busy.add(i);
        }
        // Sorted by ready time, largest first.
        busy.sort((a, b) -> Long.compare(ws.data.ready()[b], ws.data.ready()[a]));
        for (int i = 0; i < Math.min(6, busy.size()); i++) {
            int id = busy.get(i);
            var m = AmadeusMoves.MOVES[id];
            float left = Math.max(0, ws.data.ready()[id] - now);
            // Fill fraction of the bar: with cooldown 200 and 50 left it is 1-50/200 = 0.75; the
            // max(1, ...) guards against dividing by zero.
            float frac = 1 - Math.min(1f, left / Math.max(1, m.cooldown()));
            // Two columns 0.42 apart, with rows 0.045 down.
            double x = -0.41 + (i % 2) * 0.42, y = -0.10 - (i / 2) * 0.045;
            String tn = left <= 0 ? "ok" : String.format(Locale.ROOT, "%.0fs", left / 20f);
            HoloSpace.text(fit(m.title(), XS, 0.28), x, y, XS, left <= 0 ? HoloSpace.GREEN : HoloSpace.ORANGE, e, false);
            HoloSpace.text(tn, x + 0.38 - HoloSpace.width(tn, XS), y, XS, HoloSpace.ICE, e, false);
            HoloSpace.line(x, y - 0.028, x + 0.38, y - 0.028, 0.002f, HoloSpace.BLUE, 0.2f * e);
            HoloSpace.line(x, y - 0.028, x + 0.38 * frac, y - 0.028, 0.004f,
                left <= 0 ? HoloSpace.GREEN : HoloSpace.ORANGE, e * 0.9f);
        }
    }

    static void mind(WristScreen ws, float t, float e) {
        var d = ws.data;
        // tamed() is used as a percentage: 100 gives ONE MIND, 75 CALM, 35 UNEASY and anything
        // lower WILD, and the accent colour changes at 75 and 35.
        float tm = d.tamed() / 100;
        double cx = -0.28, cy = -0.03, rad = 0.10;
        String tier = d.tamed() >= 100 ? "ONE MIND" : d.tamed() >= 75 ? "CALM"
            : d.tamed() >= 35 ? "UNEASY" : "WILD";
        float[] tc = d.tamed() >= 75 ? HoloSpace.GREEN : d.tamed() >= 35 ? HoloSpace.ORANGE : HoloSpace.RED;
        HoloSpace.text("HULK SIDE", -0.41, 0.17, H, HoloSpace.ICE, e, true);
        HoloSpace.arc(cx, cy, rad, H, 0, 6.2831855f, 60, HoloSpace.BLUE, 0.3f * e); // track
        // Tamed share in blue, the rest in his green.
        HoloSpace.arc(cx, cy, rad, 0.012f, 1.5707964f, -6.2831855f * tm, 60, HoloSpace.BLUE, e);
        HoloSpace.arc(cx, cy, rad, 0.012f, 1.5707964f - 6.2831855f * tm, -6.2831855f * (1 - tm),
            60, BrawnHolo.BRAWN_GREEN, 0.55f * e);
        HoloSpace.arc(cx, cy, 0.125, 0.003f, t * 0.03f, 2.1991148f, 20, tc, 0.7f * e);
        HoloSpace.arc(cx, cy, 0.125, 0.003f, t * 0.03f + 3.1415927f, 2.1991148f, 20, tc, 0.7f * e);
        HoloSpace.ticks(cx, cy, rad + 0.035, rad + 0.045, 36, t * -0.01f, 0.002f, tc, 0.45f * e);
        String perc = String.format(Locale.ROOT, "%.0f%%", d.tamed());
        HoloSpace.text(perc, cx - HoloSpace.width(perc, BIG) * 0.5, cy + 0.025, BIG, HoloSpace.ICE, e, true);
        HoloSpace.text("SYNC", cx - HoloSpace.width("SYNC", S) * 0.5, cy - 0.030, S, HoloSpace.BLUE, e, false);
        HoloSpace.text(tier, cx - HoloSpace.width(tier, M) * 0.5, cy - 0.155, M, tc, e, true);

        // middle column: the dossier and the toggles, then his log
        double mx = -0.1;
        // The threshold text follows the same tamed tiers as above.
        String floor = d.tamed() >= 100 ? "never" : d.tamed() >= 75 ? ">95%" : ">80%";
        String[] dossier = {"TAKEOVERS  " + d.takeovers(), "MATH OFF  " + floor,
            d.tamed() >= 100 ? "RISK  none" : "RISK  at 100%"};
        for (int i = 0; i < dossier.length; i++)
            HoloSpace.text(fit(dossier[i], S, 0.5), mx, 0.17 - i * 0.045, S,
                i == 1 && d.tamed() >= 100 ? HoloSpace.GREEN : HoloSpace.ICE, e, false);
        // Each toggle shows as on when its flag is off, and ids 600 and 601 are its hit areas.
        pill(mx, 0.035, 0.5, d.mute() ? "VOICE: OFF" : "VOICE: ON", !d.mute(), 600, e);
        pill(mx, -0.020, 0.5, d.noTakeover() ? "TAKEOVERS: OFF" : "TAKEOVERS: ON", !d.noTakeover(),
            601, e);

        HoloSpace.line(mx, -0.085, 0.41, -0.085, 0.0025f, HoloSpace.BLUE, 0.4f * e);
        HoloSpace.text("INNER LOG", mx, -0.10, S, HoloSpace.ORANGE, e, true);
        int n = 0;
        double y = -0.145;
        // Shows at most the first three log entries in iteration order; the label text is always
        // the same, and only its colour depends on who().
        for (var line : HulkSideClient.LOG) {
            if (n >= 3) break;
            boolean himself = line.who() == 0;
            String who = "HULK  ";
            HoloSpace.text(who, mx, y, XS, himself ? BrawnHolo.BRAWN_GREEN : HoloSpace.BLUE, e, false);
            HoloSpace.text(fit(line.text(), XS, 0.44), mx + HoloSpace.width(who, XS), y, XS, HoloSpace.ICE, e * 0.95f, false);
            y -= 0.033;
            n++;
        }
        // After an empty log, y is still at the first row, so the placeholder takes that row.
        if (n == 0) HoloSpace.text("quiet. for now.", mx, y, XS, HoloSpace.ICE, e * 0.6f, false);
        HoloSpace.text("calm him: turn back angry, fight back", -0.41, -0.235, XS, HoloSpace.BLUE, 0.7f * e, false);
    }

    // ---- parts ----------------------------------------------------------------

    static void block(double x, double y, String head, String body, boolean on, float t, float e) {
        // Status dial full when on and at 0.15 when off.
        HoloSpace.dial(x + 0.03, y - 0.02, 0.024, on ? 1 : 0.15f, t, on ? HoloSpace.GREEN : HoloSpace.BLUE, e);
        HoloSpace.text(head, x + 0.07, y, H, HoloSpace.ICE, e, true);
        HoloSpace.text(body, x + 0.07 + HoloSpace.width(head, H) + 0.02, y - 0.004, S,
            on ? HoloSpace.GREEN : HoloSpace.ORANGE, e, false);
    }

    /**
     * The box is w-0.01 wide and spans y-0.045 to y+0.004. The label is fitted to w-0.03 and
     * centred, and the same rectangle becomes the clickable area.
     */
    static void pill(double x, double y, double w, String label, boolean on, int id, float e) {
        double h = 0.045, y0 = y - h, y1 = y + 0.004;
        HoloSpace.fill(x, y0, x + w - 0.01, y1, on ? HoloSpace.ORANGE : HoloSpace.BLUE, e * (on ? 0.2f : 0.07f));
        HoloSpace.line(x, y0, x + w - 0.01, y0, on ? 0.006f : 0.0025f,
            on ? HoloSpace.ORANGE : HoloSpace.BLUE, e * (on ? 1f : 0.6f));
        HoloSpace.line(x, y1, x + w - 0.01, y1, 0.0025f, on ? HoloSpace.ORANGE : HoloSpace.BLUE, e * 0.5f);
        String fit = fit(label, S, w - 0.03);
        HoloSpace.text(fit, x + (w - 0.01 - HoloSpace.width(fit, S)) * 0.5, y - 0.008, S,
            on ? HoloSpace.ORANGE : HoloSpace.ICE, e, on);
        button(x, y0, x + w - 0.01, y1, id);
    }

    // ---- the satellite map as a bas-relief slab ---------------------------------

    static void buildMap(class_310 mc) {
        // Samples one column every STEP blocks around the player. Cells whose chunk (block
        // coordinate >> 4) fails the level check get NaN. Others store the top block's colour, a
        // depth-based colour where that block holds fluid, and the height relative to the player.
        // A second pass derives the shading from neighbours.
        var level = mc.field_1687;
        mapX = mc.field_1724.method_31477();
        mapZ = mc.field_1724.method_31479();
        mapY = mc.field_1724.method_31478();
        class_2338.class_2339 bp = new class_2338.class_2339();
        int[][] top = new int[GRID][GRID];
        for (int x = 0; x < GRID; x++)
            for (int z = 0; z < GRID; z++) {
                int gx = mapX + (x - GRID / 2) * STEP, gz = mapZ + (z - GRID / 2) * STEP;
                if (!level.method_8393(gx >> 4, gz >> 4)) { HEIGHT[x][z] = Float.NaN; continue; }
                // y is one below the heightmap value, and the block there gives the colour.
                int y = level.method_8624(class_2902.class_2903.field_13202, gx, gz) - 1;
                bp.method_10103(gx, y, gz);
                var st = level.method_8320(bp);
                var mc2 = st.method_26205(level, bp);
                // When the top block yields this particular colour value, the block beneath is
                // tried once; if that also yields it, a fixed colour is used.
                if (mc2 == class_3620.field_16008) {
                    bp.method_33098(y - 1);
                    mc2 = level.method_8320(bp).method_26205(level, bp);
                }
                COLOR[x][z] = mc2 == class_3620.field_16008 ? 0x506878 : mc2.field_16011;
                // Fluid depth is counted through up to 12 more blocks below, and three shades are
                // chosen for depths above 5, above 2 and less.
                if (!st.method_26227().method_15769()) {
                    int d = 0;
                    while (d < 12 && !level.method_8320(bp.method_10103(gx, y - d - 1, gz)).method_26227().method_15769()) d++;
                    COLOR[x][z] = d > 5 ? 0x1F3F9A : d > 2 ? 0x2F5CCF : 0x3F76E4;
                }
                HEIGHT[x][z] = y - mapY;
                // Absolute heights are kept separately for the slope pass.
                top[x][z] = y;
            }
        for (int x = 0; x < GRID; x++) // hillshade from the local slope
            for (int z = 0; z < GRID; z++) {
                if (Float.isNaN(HEIGHT[x][z])) continue;
                // A neighbour with no data uses the cell's own height, so map edges and holes read
                // as flat.
                int n = z > 0 && !Float.isNaN(HEIGHT[x][z - 1]) ? top[x][z - 1] : top[x][z];
                int q = x > 0 && !Float.isNaN(HEIGHT[x - 1][z]) ? top[x - 1][z] : top[x][z];
                // slope = (h - the neighbour at z-1) + 0.5*(h - the neighbour at x-1); a cell 2
                // above both gives 3, and 1+3*0.09 = 1.27 stays inside the 0.62 to 1.28 clamp.
                float slope = (top[x][z] - n) + (top[x][z] - q) * 0.5f;
                SHADE[x][z] = class_3532.method_15363(1 + slope * 0.09f, 0.62f, 1.28f);
            }
        mapBuilt = ClientMoveClock.local();
        // Only marks the mesh; the upload happens lazily on the next drawMesh.
        meshDirty = true;
    }

    // The terrain is uploaded to a vertex buffer when the map changes and drawn
    // each frame through a model matrix.
    static void corner(class_287 v, double x, double y, double z, float r, float g, float b, float a) {
        // Every vertex samples one fixed point inside the atlas cell at Draw.u0(0)/v0(0).
        v.method_22912((float) x, (float) y, (float) z)
            .method_22915(r, g, b, a).method_22913(Draw.u0(0) + 0.125f, Draw.v0(0) + 0.125f).method_1344();
    }

    static void face(class_287 v, double x0, double z0, double x1, double z1,
                     double ya, double yb, boolean top, float r, float g, float b, float a) {
        // Top faces run around the square at height ya. Side faces run along the edge (x0,z0) to
        // (x1,z1), from the cell's top ya down to the neighbour's yb.
        if (top) {
            corner(v, x0, ya, z0, r, g, b, a); corner(v, x1, ya, z0, r, g, b, a);
            corner(v, x1, ya, z1, r, g, b, a); corner(v, x0, ya, z1, r, g, b, a);
        } else {
            corner(v, x0, ya, z0, r, g, b, a); corner(v, x1, ya, z1, r, g, b, a);
            corner(v, x1, yb, z1, r, g, b, a); corner(v, x0, yb, z0, r, g, b, a);
        }
        // The count lets upload and drawMesh skip an empty mesh.
        meshQuads++;
    }

    /**
     * Created on the first upload that has geometry, and reused after that.
     */
    static class_291 mesh;
    /**
     * One builder is reused for every rebuild.
     */
    static final class_287 MESH = new class_287(262144);
    static int meshQuads;
    static boolean meshDirty = true;

    /**
     * Vertices are in block offsets from the map centre on x and z, with compressed world heights
     * on y. drawMesh's matrix applies the yaw basis and scale. Only cells inside the inscribed
     * circle are emitted, and side walls are drawn only toward lower neighbours, so each wall
     * between two cells appears once.
     */
    static void upload() {
        meshDirty = false;
        if (MESH.method_22893()) return;
        class_287 v = MESH;
        v.method_1328(class_293.class_5596.field_27382, class_290.field_20887);
        meshQuads = 0;
        float bright = 0.86f;
        // Half-width of a cell's top: with STEP 3 it is 1.41 blocks, leaving a 0.18-block gap
        // between neighbours.
        double foot = STEP * 0.5 * 0.94; // a hairline gap so cells read as a diagram
        for (int x = 0; x < GRID; x++)
            for (int z = 0; z < GRID; z++) {
                float h = HEIGHT[x][z];
                if (Float.isNaN(h)) continue;
                double cx = (x - GRID / 2 + 0.5) * (double) STEP;
                double cz = (z - GRID / 2 + 0.5) * (double) STEP;
                double d = Math.hypot(cx, cz) / ((double) GRID / 2 * STEP);
                if (d > 1) continue;
                // Alpha falls to zero over the outer seventh of the radius, so the disc edge fades
                // out.
                float fade = class_3532.method_15363((float) (1 - d) * 7, 0, 1) * bright;
                double ly = lift(h);
                int col = COLOR[x][z];
                float sh = SHADE[x][z];
                float r = ((col >> 16) & 0xff) / 255f * sh;
                float g = ((col >> 8) & 0xff) / 255f * sh;
                float b = (col & 0xff) / 255f * sh;
                // The shaded colour is blended 16% toward one fixed tint.
                float lr = class_3532.method_16439(0.16f, r, 0.35f), lg = class_3532.method_16439(0.16f, g, 0.8f),
                    lb = class_3532.method_16439(0.16f, b, 1f);
                face(v, cx - foot, cz - foot, cx + foot, cz + foot, ly, ly, true,
                    Math.min(1, lr), Math.min(1, lg), Math.min(1, lb), fade);
                float side = fade * 0.55f;
                // Each wall direction has its own darkening factors.
                if (z + 1 < GRID && !Float.isNaN(HEIGHT[x][z + 1]) && HEIGHT[x][z + 1] < h)
                    face(v, cx - foot, cz + foot, cx + foot, cz + foot, ly, lift(HEIGHT[x][z + 1]), false,
                        lr * 0.55f, lg * 0.55f, lb * 0.6f, side);
                if (z > 0 && !Float.isNaN(HEIGHT[x][z - 1]) && HEIGHT[x][z - 1] < h)
                    face(v, cx - foot, cz - foot, cx + foot, cz - foot, ly, lift(HEIGHT[x][z - 1]), false,
                        lr * 0.7f, lg * 0.7f, lb * 0.75f, side);
                if (x + 1 < GRID && !Float.isNaN(HEIGHT[x + 1][z]) && HEIGHT[x + 1][z] < h)
                    face(v, cx + foot, cz - foot, cx + foot, cz + foot, ly, lift(HEIGHT[x + 1][z]), false,
                        lr * 0.62f, lg * 0.62f, lb * 0.68f, side);
                if (x > 0 && !Float.isNaN(HEIGHT[x - 1][z]) && HEIGHT[x - 1][z] < h)
                    face(v, cx - foot, cz - foot, cx - foot, cz + foot, ly, lift(HEIGHT[x - 1][z]), false,
                        lr * 0.62f, lg * 0.62f, lb * 0.68f, side);
            }
        class_287.class_7433 built = v.method_1326();
        // With nothing to draw, the built data is released and the old buffer is left as is;
        // meshQuads = 0 stops drawMesh from drawing it.
        if (meshQuads == 0) {
            built.method_43585();
            return;
        }
        if (mesh == null) mesh = new class_291(class_291.class_8555.field_44794);
        // Bind, upload and unbind, in that order.
        mesh.method_1353();
        mesh.method_1352(built);
        class_291.method_1354();
    }

    static void drawMesh(float e) {
        if (meshDirty) upload();
        // Skipped while nearly invisible, but an upload that was pending has already run.
        if (mesh == null || meshQuads == 0 || e <= 0.003f) return;
        class_1921 layer = VfxTypes.translucent(VfxTypes.PARTICLES);
        // Flush what is already queued on this layer before drawing the mesh.
        HoloSpace.ctx.buf.method_22994(layer);

        // Model matrix maps mesh cell coordinates onto the tilted table.
        class_243 r = HoloSpace.ctx.rel(tableO);
        // The columns reproduce pt(): block x becomes mapR*rwX*bs + mapD*fwX*bs, block z uses rwZ
        // and fwZ, height maps along mapN unscaled because lift() already yields world units, and
        // the last column moves the origin to the table relative to the camera. JOML takes these
        // arguments column by column.
        class_243 xc = mapR.method_1021(rwX * bs).method_1019(mapD.method_1021(fwX * bs));
        class_243 zc = mapR.method_1021(rwZ * bs).method_1019(mapD.method_1021(fwZ * bs));
        Matrix4f model = new Matrix4f(HoloSpace.ctx.ps.method_23760().method_23761())
            .mul(new Matrix4f(
                (float) xc.field_1352, (float) xc.field_1351, (float) xc.field_1350, 0,
                (float) mapN.field_1352, (float) mapN.field_1351, (float) mapN.field_1350, 0,
                (float) zc.field_1352, (float) zc.field_1351, (float) zc.field_1350, 0,
                (float) r.field_1352, (float) r.field_1351, (float) r.field_1350, 1));
        layer.method_23516();
        RenderSystem.depthMask(true);
        // Shader alpha fades the whole slab with the opening animation and is reset right after
        // drawing.
        RenderSystem.setShaderColor(1, 1, 1, e);
        mesh.method_1353();
        mesh.method_34427(model, RenderSystem.getProjectionMatrix(), RenderSystem.getShader());
        class_291.method_1354();
        RenderSystem.setShaderColor(1, 1, 1, 1);
        layer.method_23518();
        // Clear depth so what is drawn next is not hidden by the slab.
        RenderSystem.clear(256, class_310.field_1703);
    }

    static void map(WristScreen ws, class_310 mc, float t, float e) {
        // The grid is resampled when more than 30 clock units have passed since the last build.
        if (ClientMoveClock.local() - mapBuilt > 30) buildMap(mc);

        // Cell axes follow the view yaw; tilt and spin then turn the table itself.
        float y = yawS * 0.017453292f;
        // Example at yaw 0: fw = (0, 1) and rw = (-1, 0), so blocks toward +Z point along mapD and
        // blocks toward +X along -mapR.
        fwX = -class_3532.method_15374(y);
        fwZ = class_3532.method_15362(y);
        rwX = -class_3532.method_15362(y);
        rwZ = -class_3532.method_15374(y);
        // The table is always SIZE wide: STEP 3 gives 0.62/288 ≈ 0.00215 per block, and STEP 8
        // gives 0.62/768.
        bs = SIZE / (GRID * (double) STEP);
        float tr = tilt * 0.017453292f, sp = spin * 0.017453292f;
        class_243 right = main.r();
        // Tilt turns the table normal from the pane's up axis (tilt 0) toward the pane's normal
        // (tilt 90). up stays perpendicular to mapN because sin·cos − cos·sin = 0, and spin then
        // turns mapR and mapD inside the plane.
        class_243 up = main.u().method_1021(class_3532.method_15374(tr))
            .method_1020(main.n().method_1021(class_3532.method_15362(tr)));
        mapN = main.u().method_1021(class_3532.method_15362(tr))
            .method_1019(main.n().method_1021(class_3532.method_15374(tr))).method_1029();
        mapR = right.method_1021(class_3532.method_15362(sp))
            .method_1019(up.method_1021(class_3532.method_15374(sp))).method_1029();
        mapD = up.method_1021(class_3532.method_15362(sp))
            .method_1020(right.method_1021(class_3532.method_15374(sp))).method_1029();
        // The table origin sits just below the pane centre and 0.06 toward the viewer.
        tableO = main.at(0, -0.035).method_1019(main.n().method_1021(0.06));
        tableX = mapR;
        tableZ = mapD;

        // Ring base around the table.
        HoloSpace.Frame tf = HoloSpace.flat(tableO, mapR, mapD);
        double half = SIZE / 2;
        HoloSpace.use(tf);
        HoloSpace.arc(0, 0, half * 1.06, H, t * 0.02f, 5.340708f, 72, HoloSpace.BLUE, 0.6f * e);
        HoloSpace.arc(0, 0, half * 1.12, 0.002f, -t * 0.03f, 2.5132742f, 36, HoloSpace.ORANGE, 0.5f * e);
        HoloSpace.ticks(0, 0, half * 1.15, half * 1.19, 72, t * -0.004f, 0.0015f,
            HoloSpace.BLUE, 0.4f * e);
        // the terrain mesh
        drawMesh(e);

        // Living entities as dots standing on the terrain.
        double reach = GRID / 2 * (double) STEP;
        for (class_1297 ent : mc.field_1687.method_18112()) {
            // Non-class_1309 entities, and those failing method_5805, are skipped.
            if (!(ent instanceof class_1309) || !ent.method_5805()) continue;
            double ex = ent.method_23317() - mapX, ez = ent.method_23321() - mapZ;
            if (Math.hypot(ex, ez) > reach) continue;
            // Entities use the same height compression as the terrain, so a dot stands on its
            // cell.
            class_243 p = pt(ex, ez, lift(ent.method_23318() - mapY));
            boolean me = ent == mc.field_1724;
            // The player is ice-coloured, class_1569 red, class_1657 and the two companion types
            // blue, and everything else green.
            float[] cC = me ? HoloSpace.ICE
                : ent instanceof class_1569 ? HoloSpace.RED
                : ent instanceof class_1657 || ent instanceof AmadeusKirby || ent instanceof AmadeusDrone
                ? HoloSpace.BLUE : HoloSpace.GREEN;
            float sc = me ? 0.03f : 0.018f, fa = me ? 0.9f * e : 0.5f * e;
            HoloSpace.glowLine(p, p.method_1019(mapN.method_1021(sc)), me ? 0.0016f : 0.0009f, cC, fa);
            HoloSpace.ctx.sprite(p.method_1019(mapN.method_1021(sc)), me ? 0.011f : 0.006f, 0, 13, cC[0], cC[1], cC[2], fa);
            if (me) HoloSpace.ctx.ring(p.method_1019(mapN.method_1021(0.002)), mapN, 0.014f, t * 0.1f, 4,
                cC[0], cC[1], cC[2], 0.5f * e);
        }

        // Uplink strike marker.
        if (ws.satAt >= 0 && ClientMoveClock.local() - ws.satAt < 100) {
            // Shown for 100 clock units after ws.satAt; p repeats every 20 units, growing the ring
            // from 0.02 to 0.08 while it fades.
            class_243 g = pt(ws.satX - mapX, ws.satZ - mapZ, 0);
            float p = (t - ws.satAt) * 0.05f % 1;
            HoloSpace.glowLine(g.method_1019(mapN.method_1021(0.3)), g, 0.004f, HoloSpace.GOLD, e);
            HoloSpace.ctx.ring(g, mapN, 0.02f + p * 0.06f, 0, 4, HoloSpace.GOLD[0], HoloSpace.GOLD[1], HoloSpace.GOLD[2], e * (1 - p));
        }
        // The hover marker needs a loaded cell, since cell() would otherwise sit flat and mislead.
        if (hoverX >= 0 && !Float.isNaN(HEIGHT[hoverX][hoverZ])) {
            class_243 g = cell(hoverX, hoverZ);
            HoloSpace.glowLine(g, g.method_1019(mapN.method_1021(0.08)), 0.002f, HoloSpace.GOLD, e);
            HoloSpace.ctx.ring(g, mapN, 0.018f, t * 0.2f, 4, HoloSpace.GOLD[0], HoloSpace.GOLD[1], HoloSpace.GOLD[2], e);
        }

        // Uplink status and the hovered cell readout.
        HoloSpace.use(main);
        // Same remaining-time rule as the status column.
        float left = Math.max(0, ws.data.satLeft() - (ClientMoveClock.local() - ws.received));
        boolean ready = left <= 0;
        HoloSpace.text("ORBITAL VIEW", -0.41, 0.17, H, HoloSpace.ICE, e, true);
        String orbital = ws.data.satLocked() ? "UPLINK: NO ACCESS"
            : ready ? "UPLINK READY: CLICK THE GROUND"
            : String.format(Locale.ROOT, "UPLINK IN %.0fs", left / 20f);
        HoloSpace.text(fit(orbital, S, 0.82), -0.41, 0.115, S,
            ws.data.satLocked() ? HoloSpace.RED : (ready ? HoloSpace.GOLD : HoloSpace.ORANGE), e, ready);

        if (hoverX >= 0) { // where the cursor points, and how far away that is
            // Block coordinates of the cell's grid corner, and its horizontal distance from the
            // player's current position.
            int shx = mapX + (hoverX - GRID / 2) * STEP, shz = mapZ + (hoverZ - GRID / 2) * STEP;
            HoloSpace.text(String.format(Locale.ROOT, "%d, %d  %.0fm",
                shx, shz, Math.hypot(shx - mc.field_1724.method_23317(), shz - mc.field_1724.method_23321())),
                0.10, 0.17, S, HoloSpace.GOLD, e, false);
        }
        // Full span in blocks, for example 288 at STEP 3.
        HoloSpace.text(String.format(Locale.ROOT, "RANGE %dm", (int) (reach * 2)), 0.20, -0.215, XS, HoloSpace.ICE, 0.7f * e, false);

        HoloSpace.text("drag: rotate   wheel: zoom   middle: reset", -0.41, -0.215, XS, HoloSpace.ICE, 0.6f * e, false);
    }

    /**
     * Only static members, so instances are not allowed.
     */
    private WristHolo() {}
}

/*
 * Captures the view and projection matrices once per world render, at the after-particles stage,
 * and stores the camera position; project, ray and box use this shared state to convert between
 * world points and screen pixels, and they return null until the first capture sets ready. The
 * second half batches flat overlay geometry into two quad buffers. begin opens a pass against the
 * GUI pose, the primitives append vertices, and end draws the translucent panels under additively
 * blended lines. Text helpers draw and measure strings in the MONO font, with colors packed to
 * ARGB.
 */
package com.talvevik.amadeus.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.RenderLevelStageEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_757;
import net.minecraft.class_7833;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * El kit HOLOGRÁFICO en overlay — geometría vectorial: líneas, paneles, brackets, anillos.
 * Proyección 3D→pantalla con las matrices del último frame. El texto usa la fuente "amadeus_mono".
 */
@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class Holo {

    public static final class_2960 MONO = new class_2960("talvevik", "amadeus_mono");

    /**
     * RGB triples in the 0..1 range, read as c[0..2] by quad and argb; callers pass alpha
     * separately.
     */
    public static final float[] CYAN = {0.55f, 0.93f, 1.0f};
    public static final float[] WHITE = {0.9f, 0.98f, 1.0f};
    public static final float[] GOLD = {1.0f, 0.82f, 0.42f};
    public static final float[] RED = {1.0f, 0.33f, 0.28f};
    public static final float[] GREEN = {0.5f, 1.0f, 0.62f};
    public static final float[] AMBER = {1.0f, 0.66f, 0.25f};

    /**
     * Only level writes these, and project, ray and HoloPass read them, so overlay code running
     * during GUI drawing sees the matrices of the most recent world render.
     */
    static final Matrix4f VIEW = new Matrix4f();
    static final Matrix4f PROJ = new Matrix4f();
    /**
     * project subtracts this from world points before applying VIEW, which matches the
     * camera-relative pose that the world render supplies.
     */
    static class_243 cam = class_243.field_1353;
    /**
     * False until the first capture; nothing in this code resets it afterwards.
     */
    static boolean ready;

    @SubscribeEvent
    public static void level(RenderLevelStageEvent event) {
        // Capturing at a single stage gives one consistent pose and projection per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        VIEW.set(event.getPoseStack().method_23760().method_23761());
        PROJ.set(event.getProjectionMatrix());
        // Quita el head-bob de la proyección para que las proyecciones no oscilen con él.
        class_310 mc = class_310.method_1551();
        // Runs only when the option checked here is on and the camera entity is a player. It
        // rebuilds the bob transform from that player's fields, interpolated by the partial tick.
        if (mc.field_1690.method_42448().method_41753() && mc.method_1560() instanceof class_1657 rp) {
            float pt = event.getPartialTick();
            float wd = rp.field_5973 - rp.field_6039;
            // bp is the negated extrapolation a + (a − b)·pt of the two fields read above, and ba
            // lerps between two other fields by pt; they are the phase and amplitude of the sine
            // and cosine terms.
            float bp = -(rp.field_5973 + wd * pt);
            float ba = class_3532.method_16439(pt, rp.field_7505, rp.field_7483);
            org.joml.Matrix4f bob = new org.joml.Matrix4f()
                    .translate(class_3532.method_15374(bp * (float) Math.PI) * ba * 0.5F,
                            -Math.abs(class_3532.method_15362(bp * (float) Math.PI) * ba), 0.0F)
                    .rotate(class_7833.field_40718.rotationDegrees(
                            2.0F * class_3532.method_15374(bp * (float) Math.PI) * ba * 1.5F))
                    .rotate(class_7833.field_40714.rotationDegrees(
                            5.0F * Math.abs(class_3532.method_15362(bp * (float) Math.PI - 0.2F) * ba)));
            // If PROJ arrived as base·bob, right-multiplying by the inverse of bob leaves the base
            // projection.
            org.joml.Matrix4f unbobbed = new org.joml.Matrix4f(PROJ).mul(bob.invert());
            PROJ.set(unbobbed);
        }
        cam = event.getCamera().method_19326();
        ready = true;
    }

    /** world → pantalla {x, y, viewDepth}, o null si está detrás de cámara. */
    public static float[] project(class_243 p, float w, float h) {
        if (!ready) return null;
        Vector4f v = new Vector4f((float) (p.field_1352 - cam.field_1352), (float) (p.field_1351 - cam.field_1351),
                (float) (p.field_1350 - cam.field_1350), 1f);
        VIEW.transform(v);
        PROJ.transform(v);
        // A clip w at or below 0.05 means the point is behind or almost on the camera plane, so
        // the method returns null instead of dividing by a tiny or negative w.
        if (v.w <= 0.05f) return null;
        float ndcX = v.x / v.w;
        float ndcY = v.y / v.w;
        // NDC (0,0) maps to (w/2, h/2), and NDC y = 1 maps to pixel y 0 because screen y grows
        // downward; the third value is the clip w.
        return new float[]{(ndcX * 0.5f + 0.5f) * w, (1f - (ndcY * 0.5f + 0.5f)) * h, v.w};
    }

    /** pantalla → rayo del mundo {origen, dirección (lejano − cercano)}, o null sin frame. */
    public static class_243[] ray(double mx, double my, float w, float h) {
        if (!ready) return null;
        // Inverting PROJ·VIEW maps NDC back to camera-relative world space; the points on the near
        // plane (z −1) and the far plane (z 1) define the ray.
        Matrix4f inv = new Matrix4f(PROJ).mul(VIEW).invert();
        // mx = 0 gives NDC x −1 and mx = w gives 1; y is flipped, so my = 0 gives NDC y 1.
        float ndcX = (float) (mx / w * 2.0 - 1.0);
        float ndcY = (float) (1.0 - my / h * 2.0);
        Vector4f near = new Vector4f(ndcX, ndcY, -1f, 1f).mul(inv);
        Vector4f far = new Vector4f(ndcX, ndcY, 1f, 1f).mul(inv);
        // A w near zero would make the perspective divide blow up, so the method returns null
        // instead.
        if (Math.abs(near.w) < 1e-9f || Math.abs(far.w) < 1e-9f) return null;
        class_243 a = new class_243(near.x / near.w, near.y / near.w, near.z / near.w);
        class_243 b = new class_243(far.x / far.w, far.y / far.w, far.z / far.w);
        // cam is added back only to the origin; the direction b − a is not normalized, and its
        // length is the near-to-far distance.
        return new class_243[]{cam.method_1019(a), b.method_1020(a)};
    }

    /** Caja 3D del entity proyectada → {minX,minY,maxX,maxY}, o null. */
    public static float[] box(class_1297 e, float pt, float w, float h) {
        // Moves the box by the difference between the partial-tick position and the current
        // position, so the rectangle follows smooth motion between ticks.
        class_238 b = e.method_5829().method_997(e.method_30950(pt).method_1020(e.method_19538()));
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        // Bits 0, 1 and 2 of i choose the first or second bound of x, y and z, which covers all 8
        // corners; for example i = 5 takes the second x bound, the first y bound and the second z
        // bound.
        for (int i = 0; i < 8; i++) {
            double x = (i & 1) == 0 ? b.field_1323 : b.field_1320;
            double y = (i & 2) == 0 ? b.field_1322 : b.field_1325;
            double z = (i & 4) == 0 ? b.field_1321 : b.field_1324;
            float[] s = project(new class_243(x, y, z), w, h);
            // If any corner fails to project, the whole box is dropped rather than clipped.
            if (s == null) return null;
            minX = Math.min(minX, s[0]);
            minY = Math.min(minY, s[1]);
            maxX = Math.max(maxX, s[0]);
            maxY = Math.max(maxY, s[1]);
        }
        return new float[]{minX, minY, maxX, maxY};
    }

    // ── buffers de la pasada: paneles de fondo (BACK) y líneas aditivas (LINES) ──

    static final class_287 LINES = new class_287(1 << 18);
    /**
     * BACK is kept separate so panels always draw under lines, whatever order the calls come in.
     * buf points at LINES while a pass is open and is null otherwise, and quad uses that as its
     * gate.
     */
    static final class_287 BACK = new class_287(1 << 14);
    static class_287 buf;
    static boolean open;
    static Matrix4f pose;

    public static void begin(class_332 gui) {
        // The pose is captured even when the re-entry check below returns, so later primitives use
        // the newest GUI pose.
        pose = gui.method_51448().method_23760().method_23761();
        if (LINES.method_22893() || BACK.method_22893()) return; // una sola pasada en vuelo: re-entrada inerte
        // Both buffers start in quad mode with position-color vertices; each primitive emits four
        // vertices per quad.
        LINES.method_1328(class_293.class_5596.field_27382, class_290.field_1576);
        BACK.method_1328(class_293.class_5596.field_27382, class_290.field_1576);
        buf = LINES;
        open = true;
    }

    public static void end() {
        // Does nothing unless begin opened a pass. buf is cleared first so that primitives issued
        // after end are dropped.
        if (!open) return;
        open = false;
        buf = null;
        RenderSystem.enableBlend();
        // Depth testing and culling are turned off for the flat overlay, then restored at the end
        // together with the default blend.
        RenderSystem.disableDepthTest();
        RenderSystem.disableCull();
        RenderSystem.setShader(class_757::method_34540);
        RenderSystem.defaultBlendFunc();
        class_286.method_43433(BACK.method_1326()); // paneles traslúcidos primero
        // SRC_ALPHA, ONE adds each color scaled by its alpha, so overlapping lines brighten
        // instead of covering each other.
        RenderSystem.blendFunc(GlStateManager.class_4535.SRC_ALPHA, GlStateManager.class_4534.ONE);
        class_286.method_43433(LINES.method_1326()); // luz encima, aditiva
        RenderSystem.enableCull();
        RenderSystem.defaultBlendFunc();
        RenderSystem.enableDepthTest();
    }

    /** Panel oscuro traslúcido (fondo de tarjetas). */
    public static void panel(float x0, float y0, float x1, float y1, float a) {
        // Skips panels with alpha at or below 0.003, and always writes into BACK in a fixed dark
        // blue, independent of buf.
        if (!open || a <= 0.003f) return;
        Matrix4f m = pose;
        BACK.method_22918(m, x0, y1, 0.0f).method_22915(0.01f, 0.035f, 0.06f, a).method_1344();
        BACK.method_22918(m, x1, y1, 0.0f).method_22915(0.01f, 0.035f, 0.06f, a).method_1344();
        BACK.method_22918(m, x1, y0, 0.0f).method_22915(0.01f, 0.035f, 0.06f, a).method_1344();
        BACK.method_22918(m, x0, y0, 0.0f).method_22915(0.01f, 0.035f, 0.06f, a).method_1344();
    }

    /** Quad libre. */
    public static void quad(float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3,
                            float[] c, float a) {
        // Gated on buf rather than open; begin and end set the two together.
        if (a <= 0.003f || buf == null) return;
        buf.method_22918(pose, x0, y0, 0.0f).method_22915(c[0], c[1], c[2], a).method_1344();
        buf.method_22918(pose, x1, y1, 0.0f).method_22915(c[0], c[1], c[2], a).method_1344();
        buf.method_22918(pose, x2, y2, 0.0f).method_22915(c[0], c[1], c[2], a).method_1344();
        buf.method_22918(pose, x3, y3, 0.0f).method_22915(c[0], c[1], c[2], a).method_1344();
    }

    public static void rect(float x0, float y0, float x1, float y1, float[] c, float a) {
        // Corner order is bottom-left, bottom-right, top-right, top-left, the same order panel
        // uses.
        quad(x0, y1, x1, y1, x1, y0, x0, y0, c, a);
    }

    /** Segmento de grosor constante. */
    public static void line(float x0, float y0, float x1, float y1, float w, float[] c, float a) {
        float dx = x1 - x0, dy = y1 - y0;
        float len = class_3532.method_15355(dx * dx + dy * dy);
        // Segments shorter than 1e-4 px are skipped, so the normal below never divides by zero.
        if (len < 1.0e-4f) return;
        // (nx, ny) is the unit perpendicular scaled to half the width. For example, from (0,0) to
        // (10,0) with w = 2 it is (0,1), giving a quad from y −1 to y 1.
        float nx = -dy / len * w * 0.5f, ny = dx / len * w * 0.5f;
        quad(x0 + nx, y0 + ny, x0 - nx, y0 - ny, x1 - nx, y1 - ny, x1 + nx, y1 + ny, c, a);
    }

    /** Segmento discontinuo: rayitas de `dash`px con un hueco del mismo largo, desplazadas por `scroll`. */
    public static void dashed(float x0, float y0, float x1, float y1, float w, float dash, float scroll, float[] c, float a) {
        float dx = x1 - x0, dy = y1 - y0;
        float len = class_3532.method_15355(dx * dx + dy * dy);
        if (len < 1.0e-3f) return;
        float period = dash * 2f;
        // The double modulo keeps the phase in (−period, 0] for either sign of scroll. With dash 4
        // and scroll 3, period is 8 and phase is −3, so after clamping the first dash covers 0..1.
        float phase = -(scroll % period + period) % period;
        for (float d = phase; d < len; d += period) {
            float a0 = Math.max(0f, d), a1 = Math.min(len, d + dash);
            // Dashes that clamping reduces to nothing at either end of the segment are skipped.
            if (a1 <= a0) continue;
            line(x0 + dx * a0 / len, y0 + dy * a0 / len, x0 + dx * a1 / len, y0 + dy * a1 / len, w, c, a);
        }
    }

    /** Arco de anillo (círculo completo con sweep 2π, ángulos en radianes). */
    public static void ring(float cx, float cy, float r, float w, float a0, float sweep, int segs, float[] c, float a) {
        float px = 0, py = 0;
        // Draws segs straight chords through segs + 1 points; segs 4 with sweep 2π gives a
        // diamond. Angle 0 points along +x, and because screen y points down, a positive sweep
        // turns clockwise on screen.
        for (int i = 0; i <= segs; i++) {
            float t = a0 + sweep * i / segs;
            float x = cx + class_3532.method_15362(t) * r, y = cy + class_3532.method_15374(t) * r;
            if (i > 0) line(px, py, x, y, w, c, a);
            px = x;
            py = y;
        }
    }

    /** Esquinas ⌐ ¬ └ ┘ de un recuadro. */
    public static void brackets(float x0, float y0, float x1, float y1, float arm, float w, float[] c, float a) {
        // Arms are capped at 30% of the box's width or height, so opposite corners never meet on
        // small boxes; arm 10 on a box 20 px wide gives 6 px.
        float ax = Math.min(arm, (x1 - x0) * 0.3f), ay = Math.min(arm, (y1 - y0) * 0.3f);
        line(x0, y0, x0 + ax, y0, w, c, a);
        line(x0, y0, x0, y0 + ay, w, c, a);
        line(x1, y0, x1 - ax, y0, w, c, a);
        line(x1, y0, x1, y0 + ay, w, c, a);
        line(x0, y1, x0 + ax, y1, w, c, a);
        line(x0, y1, x0, y1 - ay, w, c, a);
        line(x1, y1, x1 - ax, y1, w, c, a);
        line(x1, y1, x1, y1 - ay, w, c, a);
    }

    public static class_2561 mono(String s) {
        // text and width both go through this, so the measured width matches what is drawn.
        return class_2561.method_43470(s).method_27694(st -> st.method_27704(MONO));
    }

    /** color × alpha como ARGB para el renderer de texto. */
    public static int argb(float[] c, float a) {
        // Only alpha is clamped to 0..255; color channels outside 0..1 would spill into
        // neighboring bytes. CYAN at a = 0.5 packs to 0x7F8CEDFF.
        return (class_3532.method_15340((int) (a * 255), 0, 255) << 24)
                | ((int) (c[0] * 255) << 16)
                | ((int) (c[1] * 255) << 8)
                | (int) (c[2] * 255);
    }

    public static void text(class_332 g, String s, float x, float y, float scale, float[] c, float a) {
        // Skips alpha below 0.02 and floors the drawn alpha at 0.1; the push and pop around the
        // translate and scale leave the caller's GUI pose unchanged.
        if (a < 0.02f) return;
        g.method_51448().method_22903();
        g.method_51448().method_46416(x, y, 0.0f);
        g.method_51448().method_22905(scale, scale, 1f);
        g.method_51439(class_310.method_1551().field_1772, mono(s), 0, 0, argb(c, Math.max(0.1f, a)), false);
        g.method_51448().method_22909();
    }

    public static float width(String s, float scale) {
        // Uses the same mono styling and scale factor as text, so it can align text drawn at that
        // scale.
        return class_310.method_1551().field_1772.method_27525(mono(s)) * scale;
    }

    private Holo() {}
}

/*
 * Draws a client-side overlay of drifting math glyphs cut from a texture atlas, plus floating text
 * pops, all driven by state that arrives through receive and fx. The client tick eases an
 * intensity value toward a target computed from that state, ages and culls glyphs and pops, and
 * spawns new glyphs from the atlas rectangles that load reads from math.txt. back draws the glyphs
 * after the vignette overlay in two passes, first an additive pass over the blurred glow texture
 * and then a normal pass over the atlas. Each glyph is shifted by how far the camera has turned
 * since it spawned. The nested Glow class registers glow as a reload listener, so the glow texture
 * is rebuilt from the atlas on each resource reload.
 */
package com.talvevik.amadeus.client;

import com.talvevik.ClientMoveClock;
import com.talvevik.amadeus.Amadeus;
import com.talvevik.amadeus.AmadeusNet;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.RegisterClientReloadListenersEvent;
import com.zemobaki.forgeport.client.event.RenderGuiOverlayEvent;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1060;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3300;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_4013;
import net.minecraft.class_4184;
import net.minecraft.class_757;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class MathHud {
    private MathHud() {}

    /**
     * Sprite sheet of glyphs; the rows of rects give pixel regions inside it.
     */
    static final class_2960 ATLAS = new class_2960("talvevik", "textures/gui/amadeus/math.png");
    /**
     * Generated at runtime by glow as a half-size blurred copy of the atlas alpha, so the same
     * normalized UVs address both textures.
     */
    static final class_2960 GLOW = new class_2960("talvevik", "textures/gui/amadeus/math_glow.png");
    static final Random R = new Random();

    /**
     * One row per glyph: x, y, width and height in atlas pixels, then a kind of 0, 1 or 2 that
     * spawn filters on and back uses to pick alpha and colour. It stays null until load runs, and
     * becomes empty if reading fails.
     */
    static int[][] rects;
    static int atlasW;
    static int atlasH;
    /**
     * Reset by glow so that back reapplies texture filtering to the freshly registered glow
     * texture.
     */
    static boolean filtered;

    /**
     * One on-screen glyph, with its position in GUI units, per-tick velocity, the camera angles
     * captured at spawn, and an age and life counted in client ticks.
     */
    static final class Eq {
        int idx;
        float x;
        float y;
        float yaw;
        float pitch;
        float depth;
        float vx;
        float vy;
        float scale;
        float life;
        float age;
        boolean gold;
        boolean red;
    }

    /**
     * World-anchored text label that tick ages and drops after 34 ticks.
     */
    static final class Pop {
        class_243 at;
        String big;
        String small;
        float age;
        boolean crit;
    }

    static final List<Eq> EQS = new ArrayList<>();
    static final List<Pop> POPS = new ArrayList<>();
    /**
     * Entity id mapped to its point data, replaced wholesale on every sync.
     */
    static final Map<Integer, float[]> WEAK = new HashMap<>();

    static float calc;
    static float shownCalc;
    static float study;
    static float intensity;
    static float brawn;
    static float tamed;
    static int focus = -1;
    static boolean perfect;
    static long excelloUntil;
    static long excelloStart = -1000;
    static long lastTick;
    static long aimAt;
    static int aim = -1;
    static int excelloLen = 1;
    static int dodges;

    /**
     * Overwrites all synced fields from the packet and also hands tamed to HulkSideClient. WEAK is
     * cleared first, so entities absent from the packet lose their entries.
     */
    static void receive(AmadeusNet.MindSync p) {
        calc = p.calc();
        brawn = p.brawn();
        tamed = p.tamed();
        HulkSideClient.tamed = tamed;
        focus = p.focus();
        study = p.study();
        perfect = p.perfect();
        WEAK.clear();
        for (AmadeusNet.WeakSet w : p.sets()) {
            WEAK.put(w.entity(), w.pts());
        }
    }

    /**
     * Only kinds 41, 42 and 84 check that the packet targets the local player's entity id; the pop
     * kinds apply to anyone.
     */
    static void fx(AmadeusNet.Fx p) {
        class_310 mc = class_310.method_1551();
        long now = ClientMoveClock.local();
        switch (p.kind()) {
            case 41 -> {
                if (mc.field_1724 == null || p.entity() != mc.field_1724.method_5628()) return;
                excelloStart = now;
                // Clamped to at least 1, while excelloUntil still uses the raw value, so a data of
                // 0 makes excello() false at once.
                excelloLen = Math.max(1, p.data());
                excelloUntil = now + p.data();
                dodges = Math.round(p.a());
            }
            case 42 -> {
                if (mc.field_1724 == null || p.entity() != mc.field_1724.method_5628()) return;
                // Uses the bits above the lowest one: data 7 gives 3, so dodges becomes 2; data 0
                // or 1 gives 0 and leaves dodges unchanged.
                if (p.data() >> 1 > 0) dodges = (p.data() >> 1) - 1;
            }
            case 80 -> {
                Pop c = new Pop();
                c.at = new class_243(p.x(), p.y(), p.z());
                c.big = String.format(Locale.ROOT, "-%.1f", p.a());
                c.small = String.format(Locale.ROOT, "CRIT x%.2f  WP-%d", p.b(), p.data() + 1);
                c.crit = true;
                POPS.add(c);
            }
            case 81 -> {
                class_1297 e = mc.field_1687 == null ? null : mc.field_1687.method_8469(p.entity());
                if (e == null) return;
                Pop n = new Pop();
                // Anchors the label 0.3 blocks above the top of the entity's bounding height.
                n.at = e.method_19538().method_1031(0, e.method_17682() + 0.3, 0);
                n.big = p.data() + (p.data() == 1 ? " WEAK POINT" : " WEAK POINTS");
                // The r value is random, between 0.91 and 0.99.
                n.small = "solution found  r=" + String.format(Locale.ROOT, "%.3f", 0.91f + R.nextFloat() * 0.08f);
                POPS.add(n);
            }
            case 83 -> {
                Pop q = new Pop();
                q.at = new class_243(p.x(), p.y(), p.z());
                q.big = p.data() == 0 ? "PERFECT PARRY" : "PERFECT DODGE";
                q.small = p.data() == 0 ? "energy x2 stored" : "+15% calculation";
                q.crit = true;
                POPS.add(q);
            }
            case 84 -> {
                if (mc.field_1724 == null || p.entity() != mc.field_1724.method_5628()) return;
                aim = p.data();
                aimAt = now;
            }
            default -> {
            }
        }
    }

    /**
     * Runs at most once: rects is set to an empty array before reading, so a failed or partial
     * read leaves it empty and is never retried.
     */
    static void load() {
        if (rects != null) return;
        rects = new int[0][];
        try (InputStream in = class_310.method_1551().method_1478()
                .open(new class_2960("talvevik", "textures/gui/amadeus/math.txt"));
             BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            // The first line must hold atlas width and height separated by a single space; later
            // non-blank lines need five space-separated integers.
            String[] head = r.readLine().trim().split(" ");
            atlasW = Integer.parseInt(head[0]);
            atlasH = Integer.parseInt(head[1]);
            List<int[]> out = new ArrayList<>();
            String line;
            while ((line = r.readLine()) != null) {
                if (line.isBlank()) continue;
                String[] s = line.trim().split(" ");
                out.add(new int[]{Integer.parseInt(s[0]), Integer.parseInt(s[1]), Integer.parseInt(s[2]), Integer.parseInt(s[3]), Integer.parseInt(s[4])});
            }
            rects = out.toArray(new int[0][]);
        } catch (Exception e) {
        }
    }

    static boolean excello() {
        return ClientMoveClock.local() < excelloUntil;
    }

    static boolean shown(class_1657 p) {
        return p != null && Amadeus.has(p) && Amadeus.active(p);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent e) {
        // Work happens only in the END phase, and only with a player and world present and the
        // game not paused.
        if (e.phase != TickEvent.Phase.END) return;
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1687 == null || mc.method_1493()) return;
        // When the overlay is hidden, all glyphs, pops and weak-point data are dropped and
        // intensity snaps to 0, so it fades back in from nothing later.
        if (!shown(mc.field_1724)) {
            EQS.clear();
            POPS.clear();
            WEAK.clear();
            intensity = 0;
            return;
        }
        load();
        boolean hot = excello();
        // Outside the hot window the target is 0.1 + 0.55 * max(calc/100, (brawn-40)/60); for
        // example calc 50 and brawn 0 give 0.1 + 0.55*0.5 = 0.375.
        float intent = hot ? (perfect ? 1.25f : 1.0f) : (calc > 1 || focus >= 0 || brawn > 40 ? 0.1f + 0.55f * Math.max(calc / 100f, (brawn - 40) / 60f) : 0f);
        if (Amadeus.hulk(mc.field_1724)) intent *= 0.5f;
        // Moves 8% of the remaining gap each tick, so changes ease in over a few seconds instead
        // of jumping.
        intensity += (intent - intensity) * 0.08f;
        shownCalc += (calc - shownCalc) * 0.25f;
        for (Eq q : EQS) {
            q.age++;
            q.x += q.vx;
            q.y += q.vy;
        }
        // Removal waits until after the movement loop, which avoids changing the list while
        // iterating it.
        EQS.removeIf(q -> q.age >= q.life);
        POPS.forEach(q -> q.age++);
        POPS.removeIf(q -> q.age > 34);
        // Pops still age without an atlas, but no glyphs are spawned.
        if (rects.length == 0) return;
        int sw = mc.method_22683().method_4486();
        int sh = mc.method_22683().method_4502();
        // Target glyph count: intensity 0.375 gives round(16.5) = 17 glyphs, filled at up to 2 per
        // tick, or 5 per tick in the hot window.
        int want = Math.round(intensity * 44);
        int spawn = hot ? 5 : 2;
        for (int i = 0; i < spawn && EQS.size() < want; i++) spawn(mc, sw, sh, hot);
        if (mc.field_1724.field_6012 % 3 == 0) {
            // Refreshes the noise strings every third player tick; slot 2 gets the eps line from
            // hex and the others get six random 4-digit hex words.
            for (int i = 0; i < noise.length; i++) noise[i] = hex(i);
        }
    }

    static String hex(int kind) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 6; i++) s.append(String.format(Locale.ROOT, "%04X ", R.nextInt(0x10000)));
        return kind == 2 ? String.format(Locale.ROOT, "eps=%.2e  it=%d", Math.pow(10, -3 - R.nextInt(9)) * (1 + R.nextFloat()), 8 + R.nextInt(40)) : s.toString().trim();
    }

    static String[] noise = new String[3];

    static void spawn(class_310 mc, int sw, int sh, boolean hot) {
        Eq q = new Eq();
        float roll = R.nextFloat();
        // Picks a kind: 12% kind 2, 18% kind 1, 70% kind 0. If the atlas has no rectangle of that
        // kind, nothing spawns this call.
        int kind = roll < 0.12f ? 2 : roll < 0.30f ? 1 : 0;
        List<Integer> pool = new ArrayList<>();
        for (int i = 0; i < rects.length; i++) if (rects[i][4] == kind) pool.add(i);
        if (pool.isEmpty()) return;
        q.idx = pool.get(R.nextInt(pool.size()));
        // sample on-screen, retrying up to 8 times to stay out of the center
        for (int t = 0; t < 8; t++) {
            q.x = R.nextFloat() * sw;
            // Only the top 86% of the screen height is used.
            q.y = R.nextFloat() * sh * 0.86f;
            float dx = (q.x - sw * 0.5f) / (sw * 0.5f);
            float dy = (q.y - sh * 0.5f) / (sh * 0.5f);
            if (dx * dx * 1.6f + dy * dy * 2.4f > (hot ? 0.22f : 0.40f)) break;
        }
        class_4184 cam = mc.field_1773.method_19418();
        // Stores the camera angles at spawn; back offsets the glyph by the difference from the
        // current angles.
        q.yaw = cam.method_19330();
        q.pitch = cam.method_19329();
        // Kind 2 sits at depth 0.25–0.45 and the others at 0.45–1.0; lower depth means less
        // parallax, a smaller size and a lower alpha.
        q.depth = kind == 2 ? 0.25f + R.nextFloat() * 0.2f : 0.45f + R.nextFloat() * 0.55f;
        q.vx = (R.nextFloat() - 0.5f) * 0.25f;
        // vy is always negative, so glyphs drift upward.
        q.vy = -0.05f - R.nextFloat() * 0.18f;
        q.scale = (kind == 2 ? 1.2f : kind == 1 ? 0.62f : 0.62f) * (0.75f + R.nextFloat() * 0.55f) * (0.7f + q.depth * 0.5f);
        // Lifetime is 70–129 ticks in the hot window and 70–179 otherwise.
        q.life = 70 + R.nextInt(hot ? 60 : 110);
        q.gold = hot && perfect && R.nextFloat() < 0.35f;
        // Chance grows with brawn and shrinks with tamed: brawn 75 and tamed 0 give (35/70)*1 =
        // 50%.
        q.red = brawn > 40 && tamed < 100 && R.nextFloat() < ((brawn - 40) / 70f) * (1 - tamed / 140f);
        EQS.add(q);
    }

    @SubscribeEvent
    public static void back(RenderGuiOverlayEvent.Post e) {
        // Hooks the end of the vignette overlay so the glyphs are layered at that point of the
        // GUI.
        if (!e.getOverlay().id().method_12832().equals("vignette")) return;
        class_310 mc = class_310.method_1551();
        // Skips drawing while the GUI is hidden or a WristScreen is open.
        if (mc.field_1690.field_1842 || mc.field_1755 instanceof WristScreen) return;
        if (!shown(mc.field_1724) || EQS.isEmpty() || rects == null || rects.length == 0) return;
        class_1060 tm = mc.method_1531();
        // Linear filtering is set lazily here because the glow texture is replaced on reload.
        if (!filtered) {
            tm.method_4619(ATLAS).method_4527(true, false);
            tm.method_4619(GLOW).method_4527(true, false);
            filtered = true;
        }
        class_332 g = e.getGuiGraphics();
        float pt = e.getPartialTick();
        int sw = g.method_51421(), sh = g.method_51443();
        // The GUI scale factor converts atlas pixel sizes into GUI units so glyphs keep their
        // native pixel size.
        double gs = mc.method_22683().method_4495();
        class_4184 cam = mc.field_1773.method_19418();
        // Approximate GUI units per degree of camera rotation; with a screen height of 270 and a
        // field-of-view value of 70, that is about 4.4, so a 10° turn at depth 1 moves a glyph
        // about 44 units.
        float pxAngle = (float) sh / mc.field_1690.method_41808().method_41753() * 1.15f;
        Matrix4f mat = g.method_51448().method_23760().method_23761();

        RenderSystem.enableBlend();
        RenderSystem.disableDepthTest();
        RenderSystem.setShader(class_757::method_34543);
        for (int pass = 0; pass < 2; pass++) {
            RenderSystem.setShaderTexture(0, pass == 0 ? GLOW : ATLAS);
            // Pass 0 adds the glow additively at 0.3 brightness; pass 1 draws the atlas with
            // normal alpha blending and colours pushed 55% toward white.
            if (pass == 0) RenderSystem.blendFunc(GlStateManager.class_4535.SRC_ALPHA, GlStateManager.class_4534.ONE);
            else RenderSystem.defaultBlendFunc();
            class_287 buf = class_289.method_1348().method_1349();
            // Skips the pass if the shared tessellator buffer is already building.
            if (buf.method_22893()) continue;
            buf.method_1328(class_293.class_5596.field_27382, class_290.field_1575);
            for (Eq q : EQS) {
                int[] r = rects[q.idx];
                float alive = q.age + pt;
                // Fades in over the first 16 ticks and out over the last 26 ticks of life.
                float fade = class_3532.method_15363(alive / 16f, 0, 1) * class_3532.method_15363((q.life - alive) / 26f, 0, 1);
                float ySub = q.y + q.vy * pt;
                // view-field projection: camera angle change -> screen px, scaled by depth
                float dYaw = class_3532.method_15393(q.yaw - cam.method_19330());
                float dPit = cam.method_19329() - q.pitch;
                float x = q.x + q.vx * pt + dYaw * pxAngle * q.depth + (q.red ? class_3532.method_15374(alive * 9f + q.idx) * brawn * 0.03f : 0);
                float y = ySub + dPit * -pxAngle * q.depth;
                float w = (float) (r[2] / gs * q.scale), h = (float) (r[3] / gs * q.scale);
                // vignette: dim glyphs toward the screen center
                float ux = (x + w * 0.5f - sw * 0.5f) / (sw * 0.5f);
                float uy = (y + h * 0.5f - sh * 0.5f) / (sh * 0.5f);
                // Clamped to a floor of 0.12, so glyphs near the centre stay faintly visible
                // rather than vanishing.
                float ring = class_3532.method_15363((ux * ux * 1.6f + uy * uy * 2.4f - 0.08f) / 0.3f, 0.12f, 1f);
                // per-glyph flicker + overall HUD fade
                float life = 0.88f + 0.12f * class_3532.method_15374(alive * 0.9f + q.idx);
                float a = fade * ring * life * Math.min(1f, intensity * 1.5f) * (r[4] == 2 ? 0.3f : r[4] == 1 ? 0.7f : 0.85f) * (0.6f + q.depth * 0.4f);
                if (a < 0.01f) continue;
                // Off-screen and near-invisible glyphs are skipped before any vertices are
                // emitted.
                if (x > sw || y > sh || x + w < 0 || y + h < 0) continue;
                float[] c = q.red ? Holo.RED : q.gold ? Holo.GOLD : r[4] == 1 ? Holo.GREEN : Holo.CYAN;
                if (q.red && ((int) (alive * 2.5f) + q.idx) % 6 == 0) a *= 0.15f; // broken-signal dropout
                float br = pass == 0 ? 0.3f : 1f;
                // Normalized UVs are used, so the same rectangle also samples the half-resolution
                // glow texture.
                float u0 = (float) r[0] / atlasW, v0 = (float) r[1] / atlasH;
                float u1 = (float) (r[0] + r[2]) / atlasW, v1 = (float) (r[1] + r[3]) / atlasH;
                float ca = a * br;
                float cr = pass == 0 ? c[0] : class_3532.method_16439(0.55f, c[0], 1f);
                float cg = pass == 0 ? c[1] : class_3532.method_16439(0.55f, c[1], 1f);
                float cb = pass == 0 ? c[2] : class_3532.method_16439(0.55f, c[2], 1f);
                // Corners are emitted bottom-left, bottom-right, top-right, top-left to form one
                // quad per glyph.
                buf.method_22918(mat, x, y + h, 0).method_22913(u0, v1).method_22915(cr, cg, cb, ca).method_1344();
                buf.method_22918(mat, x + w, y + h, 0).method_22913(u1, v1).method_22915(cr, cg, cb, ca).method_1344();
                buf.method_22918(mat, x + w, y, 0).method_22913(u1, v0).method_22915(cr, cg, cb, ca).method_1344();
                buf.method_22918(mat, x, y, 0).method_22913(u0, v0).method_22915(cr, cg, cb, ca).method_1344();
            }
            class_286.method_43433(buf.method_1326());
        }
        // Restores the blend function and depth test that were changed for both passes.
        RenderSystem.defaultBlendFunc();
        RenderSystem.enableDepthTest();
    }

    // Rebuilds the glow texture from the blurred atlas alpha on resource reload
    @Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Glow {
        @SubscribeEvent
        public static void reload(RegisterClientReloadListenersEvent e) {
            e.registerReloadListener((class_4013) MathHud::glow);
        }
    }

    /**
     * Builds the glow texture: it halves the atlas by averaging the alpha of each 2x2 block, then
     * applies a separable Gaussian blur of radius 12. The result is registered as GLOW, with white
     * RGB and the blurred alpha.
     */
    static void glow(class_3300 rm) {
        filtered = false;
        try (InputStream in = rm.open(ATLAS); class_1011 img = class_1011.method_4309(in)) {
            int w = img.method_4307() / 2, h = img.method_4323() / 2;
            int rad = 12;
            float[] src = new float[w * h], tmp = new float[w * h];
            float[] k = new float[rad + 1];
            for (int y = 0; y < h; y++) for (int x = 0; x < w; x++)
                src[y * w + x] = ((img.method_4315(2 * x, 2 * y) >>> 24) + (img.method_4315(2 * x + 1, 2 * y) >>> 24)
                        + (img.method_4315(2 * x, 2 * y + 1) >>> 24) + (img.method_4315(2 * x + 1, 2 * y + 1) >>> 24)) * 0.25f;
            float norm = 0;
            for (int i = 0; i <= rad; i++) {
                // The weight is exp(-i²/32), with sigma 4; norm counts every off-centre weight
                // twice, so the 25 taps sum to 1.
                k[i] = (float) Math.exp(-(i * i) / 32.0);
                norm += i == 0 ? k[i] : 2 * k[i];
            }
            for (int i = 0; i <= rad; i++) k[i] /= norm;
            for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) {
                float s = 0;
                // The horizontal pass clamps column indices at the image edges instead of
                // wrapping.
                for (int j = -rad; j <= rad; j++) s += src[y * w + class_3532.method_15340(x + j, 0, w - 1)] * k[Math.abs(j)];
                tmp[y * w + x] = s;
            }
            class_1011 out = new class_1011(w, h, false);
            for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) {
                float s = 0;
                for (int j = -rad; j <= rad; j++) s += tmp[class_3532.method_15340(y + j, 0, h - 1) * w + x] * k[Math.abs(j)];
                // The blurred alpha is boosted by 1.6 and clamped to 0–255, so thin glyph strokes
                // still give a visible halo.
                int a = class_3532.method_15340(Math.round(s * 1.6f), 0, 255);
                out.method_4305(x, y, (a << 24) | 0x00FFFFFF);
            }
            class_310.method_1551().method_1531().method_4616(GLOW, new class_1043(out));
        } catch (Exception e) {
        }
    }
}

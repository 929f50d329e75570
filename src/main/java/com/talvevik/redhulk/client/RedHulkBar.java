package com.talvevik.redhulk.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.CustomizeGuiOverlayEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_345;
import net.minecraft.class_3532;
import net.minecraft.class_5250;

/**
 * The Red Hulk boss bar, drawn in place of the vanilla one through the
 * CustomizeGuiOverlayEvent.BossEventProgress hook, using the atlas
 * textures/gui/red_hulk_bar.png:
 *  - frame with damage overlays below 60 % and below 30 % health
 *  - the fill moves smoothly; a trail of freshly lost health fades out
 *    behind it
 *  - a warm shimmer band sweeps along the fill constantly
 *  - after a hit the bar shakes sideways and the fill flashes
 *  - below 30 % the fill pulses and the label color throbs
 *  - embers rise off the fill
 * The bar is scaled down when the window is too narrow for the frame.
 */
@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class RedHulkBar {

    static final class_2960 ATLAS = new class_2960("talvevik", "textures/gui/red_hulk_bar.png");
    static final int TEX_W = 512, TEX_H = 256;
    static final int FRAME_W = 320, FRAME_H = 48;
    static final int SLOT_X = 38, SLOT_Y = 19, SLOT_W = 244, SLOT_H = 10; // inside frame
    static final int PLATE_W = 132, PLATE_H = 20;
    static final int TOP = 7, HEIGHT = 49;

    @SubscribeEvent
    public static void bar(CustomizeGuiOverlayEvent.BossEventProgress e) {
        var bar = e.getBossEvent();
        if (!(bar.method_5414().method_10851() instanceof class_2588 text)
                || !text.method_11022().equals("boss.talvevik.red_hulk")) return;
        e.setCanceled(true);

        int guiWidth = e.getWindow().method_4486();
        // scale down when the frame would be wider than the window;
        // anchored at the center, the label stays centered with the frame
        float scale = Math.min(1f, (guiWidth - 16) / (float) FRAME_W);
        // The spacing for the next boss bar follows the scaled height, so bars stacked below don't
        // overlap.
        e.setIncrement(Math.round(HEIGHT * scale) + 4);

        long time = class_156.method_658();
        // bar animation state, one per boss bar (a dead hulk never reports
        // again — drop states nobody has touched for 5 s)
        STATES.values().removeIf(h -> time - h.seen > 5000);
        var st = STATES.computeIfAbsent(bar.method_5407(), id -> new State());
        float pct = class_3532.method_15363(bar.method_5412(), 0f, 1f);
        // On a new state, seen is 0 and dt is huge. The trail decay clamps it to 100 ms.
        long dt = time - st.seen;
        st.seen = time;
        // Drops of 0.001 or less don't count as a hit, so tiny float jitter never restarts the
        // shake.
        if (pct < st.last - 0.001f) st.hitAt = time;
        st.last = pct;
        // the trail rises to the level instantly; above it (freshly lost
        // health) it decays once 550 ms have passed since the last hit
        if (pct > st.trail) st.trail = pct;
        else if (time - st.hitAt > 550) st.trail = Math.max(pct, st.trail - Math.min(dt, 100) / 1000f * 0.4f);

        // center the bar on screen and apply the scale
        var g = e.getGuiGraphics();
        var pose = g.method_51448();
        pose.method_22903();
        pose.method_46416(guiWidth / 2f, e.getY(), 0f);
        pose.method_22905(scale, scale, 1f);
        draw(g, -FRAME_W / 2, 0, pct, st, time);
        pose.method_22909();
    }

    // -- per-boss animation state --

    static final class State {
        float trail = 1f, last = 1f;
        /**
         * Starting hitAt far in the past keeps a fresh bar from shaking or flashing.
         */
        long hitAt = -10_000, seen;
    }

    static final Map<UUID, State> STATES = new HashMap<>();

    // -- drawing --

    static void blit(class_332 g, int x, int y, int u, int v, int w, int h) {
        // Zero widths are skipped, e.g. the trail when no health was freshly lost.
        if (w <= 0 || h <= 0) return;
        g.method_25290(ATLAS, x, y, u, v, w, h, TEX_W, TEX_H);
    }

    static void draw(class_332 g, int x, int y, float pct, State st, long t) {
        var font = class_310.method_1551().field_1772;
        // the whole bar shakes sideways for 300 ms after a hit
        float hit = class_3532.method_15363(1f - (t - st.hitAt) / 300f, 0, 1);
        int ox = x + (hit > 0 ? Math.round((float) Math.sin(t * 0.1) * 3f * hit) : 0);
        x = ox;
        y += TOP;
        boolean low = pct < 0.30f;
        // 0..1 heartbeat pulse while health is low
        float beat = low ? (float) Math.pow(Math.max(0, Math.sin(t / 1000.0 * Math.PI * 2.6)), 4) : 0;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        // frame — plate and fill stay glued to it for the whole shake
        blit(g, x, y - 6, 0, 0, FRAME_W, FRAME_H);
        if (pct < 0.60f) // damaged frame below 60 % health, heavier below 30 %
            blit(g, x, y - 6, 0, pct < 0.30f ? 2 * FRAME_H : FRAME_H, FRAME_W, FRAME_H);
        int sx = x + SLOT_X, sy = y - 6 + SLOT_Y;

        // fill: one smooth level; behind it a trail of freshly lost health
        int fillW = Math.round(SLOT_W * pct);
        int trailW = Math.round(SLOT_W * st.trail);
        // The trail starts at the fill edge, with u equal to that offset, so its texture lines up
        // with the slot.
        blit(g, sx + fillW, sy, fillW, 212, trailW - fillW, SLOT_H);
        if (fillW > 0) {
            blit(g, sx, sy, 0, 192, fillW, SLOT_H); // base fill
            // pulsing glow layer
            g.method_51422(1f, 1f, 1f, 0.4f + 0.6f * (0.5f + 0.5f * class_3532.method_15374(t / 1000f * 5)));
            blit(g, sx, sy, 0, 202, fillW, SLOT_H);
            // Reset the tint so later blits are drawn untinted.
            g.method_51422(1f, 1f, 1f, 1f);

            // shimmer: a warm band sweeps along the fill every 2.6 s
            float shimmer = (t % 2600) / 2600f * 304 - 30;
            g.method_51741(() -> {
                for (int d = -12; d <= 12; d++) {
                    int px = Math.round(shimmer) + d;
                    if (px < 0 || px >= fillW) continue;
                    // Alpha is 80 at the band center and falls to about 6 at d = ±12.
                    int a = Math.round(80 * (1 - Math.abs(d) / 13f));
                    g.method_25294(sx + px, sy + 1, sx + px + 1, sy + SLOT_H - 1, a << 24 | 0xFFD27A);
                }
            });

            // beat is squared sine to the fourth, so the pulse is short peaks with flat gaps.
            if (low) { // below 30 %: the whole field pulses with warning light
                g.method_51422(1f, 1f, 1f, 0.25f + 0.65f * beat);
                blit(g, sx, sy, 0, 224, fillW, SLOT_H);
                g.method_51422(1f, 1f, 1f, 1f);
            }

            if (hit > 0) // warm flash over the fill right after a hit
                g.method_25294(sx, sy, sx + fillW, sy + SLOT_H, Math.round(150 * hit) << 24 | 0xFFF0C0);
        }

        // embers rise along the fill, over at least 30 px so they still
        // show on an almost empty bar
        int edgeW = Math.max(fillW, 30);
        g.method_51741(() -> embers(g, sx, sy, edgeW, t, low));

        // label on the center plate; at low health its color crossfades
        // toward red with the heartbeat
        int plate = x + FRAME_W / 2 - PLATE_W / 2;
        // The plate sits above the frame's top edge, since y already includes TOP.
        blit(g, plate, y - TOP - 5, 328, 0, PLATE_W, PLATE_H);
        var txt = class_2561.method_43470(class_2561.method_43471("boss.talvevik.red_hulk").getString().toUpperCase())
                .method_27692(class_124.field_1067);
        int color = low ? lerpColor(0xF2E6C0, 0xFF5A2A, beat) : 0xF2E6C0;
        g.method_51439(font, txt, plate + PLATE_W / 2 - font.method_27525(txt) / 2, y - TOP + 1, color, true);
        RenderSystem.disableBlend();
    }

    // embers rising off the fill — small warm sparks, every fourth one a
    // larger, fainter grey speck
    static void embers(class_332 g, int sx, int sy, int w, long t, boolean low) {
        for (int e = 0; e < 16; e++) {
            // The e * 0.157 phase staggers the sparks so they don't rise in step.
            double age = t / 1000.0 * (low ? 0.8 : 0.55) + e * 0.157;
            double life = age - Math.floor(age);
            // Each time floor(age) steps up, the spark respawns at a new x. The int product may
            // wrap, and floorMod keeps the result non-negative.
            int rand = (int) Math.floor(age) * 7919 + e * 104729;
            boolean big = e % 4 == 0;
            // Math.max(1, w) avoids a modulo by zero.
            int ex = sx + Math.floorMod(rand, Math.max(1, w));
            int ey = sy - 1 - (int) Math.round(life * (big ? 9 : 14));
            ex += (int) Math.round(Math.sin(life * 6 + e) * (big ? 2.5 : 1.5));
            int a = (int) Math.round((big ? 120 : 230) * (1 - life));
            int rgb = big ? 0xD8D2CC : e % 3 == 0 ? 0xFFE08A : e % 3 == 1 ? 0xFF8A2A : 0xE0401C;
            int size = big ? 2 : e % 5 == 0 ? 2 : 1;
            g.method_25294(ex, ey, ex + size, ey + size, a << 24 | rgb);
        }
    }

    /**
     * Channels are interpolated one by one, and the top byte is dropped. Example: red at t = 0.5
     * gives 0xF2 → 0xFF, so 248.5 rounds to 249.
     */
    static int lerpColor(int a, int b, float t) {
        return Math.round(class_3532.method_16439(t, a >> 16 & 0xff, b >> 16 & 0xff)) << 16
                | Math.round(class_3532.method_16439(t, a >> 8 & 0xff, b >> 8 & 0xff)) << 8
                | Math.round(class_3532.method_16439(t, a & 0xff, b & 0xff));
    }

    private RedHulkBar() {}
}

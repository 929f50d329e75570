package com.talvevik.wendigo.client;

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
 * Wendigo's boss bar: a 320x48 atlas frame with a health fill, a ghost trail that drains
 * after hits, a hit flash and shake, drifting snow and, below 30%, a 1.15 Hz two-beat
 * heartbeat (bumps at phase 0.06 and 0.24) that pulses the fill, the snow and the name.
 */
@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "talvevik")
public final class WendigoBar {
    static final class_2960 ATLAS =
            new class_2960("talvevik", "textures/gui/wendigo_bar.png");
    public static final String KEY = "boss.talvevik.wendigo";

    static final int TEX_W = 512;
    static final int TEX_H = 256;
    static final int FRAME_W = 320;
    static final int FRAME_H = 48;
    /** Health slot inside the frame. */
    static final int SLOT_X = 36 + 2;
    static final int SLOT_W = 244;
    static final int SLOT_Y = 6 + 13;
    static final int SLOT_H = 10;
    /** Name-plate size in the atlas. */
    static final int PLATE_W = 132;
    static final int PLATE_H = 22;
    /** Vertical offset used to place the frame and the name plate around the bar origin. */
    static final int TOP = 8;

    /** Vertical space reserved per bar before scaling. */
    static final int HEIGHT = 52;

    static final class State {
        float trail = 1f;   // ghost edge, chases the fill down
        float last = 1f;    // fill at last frame (detects drops)
        long hitAt = -10000;
        long seen;
    }

    static final Map<UUID, State> STATES = new HashMap<>();

    @SubscribeEvent
    public static void bar(CustomizeGuiOverlayEvent.BossEventProgress e) {
        class_345 evt = e.getBossEvent();
        // Only bars whose name is a translatable text with KEY are taken over; every other boss
        // bar falls through to the default drawing.
        if (!(evt.method_5414().method_10851() instanceof class_2588 tc
                && tc.method_11022().equals(KEY))) return;
        e.setCanceled(true);
        int screenW = e.getWindow().method_4486();
        // Shrinks the frame to fit the screen width less a 16 px margin and never enlarges it; a
        // 256 px wide screen gives (256 - 16) / 320 = 0.75.
        float scale = Math.min(1f, (screenW - 16) / (float) FRAME_W);
        // Reserve the scaled frame height plus a small gap before the next bar.
        int drawH = Math.round(HEIGHT * scale);
        // At scale 0.75 the next bar moves down round(52 * 0.75) + 4 = 43 px.
        e.setIncrement(drawH + 4);

        long now = class_156.method_658();
        // Drops states not drawn for over 5 s before the lookup, so a bar that comes back after a
        // long gap starts with a full trail and no flash.
        STATES.values().removeIf(s -> now - s.seen > 5000);
        State state = STATES.computeIfAbsent(evt.method_5407(), id -> new State());
        float fill = class_3532.method_15363(evt.method_5412(), 0f, 1f);
        // For a fresh state this is the whole clock value; the drain below caps it at 100 ms.
        long dt = now - state.seen;
        state.seen = now;
        // The 0.001 margin keeps tiny float differences from counting as a hit.
        if (fill < state.last - 0.001f) state.hitAt = now; // lost life: flash
        state.last = fill;
        // Ghost edge: holds for 600 ms after a hit, then drains toward the fill (~3s full drain).
        if (fill > state.trail) {
            state.trail = fill;
        } else if (now - state.hitAt > 600) {
            // Drains 0.35 of the bar per second; the 100 ms cap limits a long frame gap to a 0.035
            // step, and the trail never drops below the fill.
            state.trail = Math.max(fill, state.trail - (Math.min(dt, 100) / 1000f) * 0.35f);
        }

        class_332 g = e.getGuiGraphics();
        g.method_51448().method_22903();
        g.method_51448().method_46416((float) screenW / 2, e.getY(), 0);
        g.method_51448().method_22905(scale, scale, 1f);
        // The origin is the screen centre, so a frame drawn at -FRAME_W / 2 is centred.
        draw(g, -FRAME_W / 2, 0, fill, state, now);
        g.method_51448().method_22909();
    }

    static void blit(class_332 g, int x, int y, int u, int v, int w, int h) {
        // Empty pieces are skipped; the ghost band is zero wide whenever the trail equals the
        // fill.
        if (w <= 0 || h <= 0) return;
        g.method_25290(ATLAS, x, y, u, v, w, h, TEX_W, TEX_H);
    }

    /** Double-beat heart (lub-dub then quiet rest) at 1.15 Hz. */
    static float heartbeat(long now) {
        // Phase within one beat, in [0, 1).
        double p = (now / 1000.0) * 1.15 % 1.0;
        double lub = Math.exp(-Math.pow((p - 0.06) / 0.045, 2));
        double dub = Math.exp(-Math.pow((p - 0.24) / 0.05, 2)) * 0.7;
        // Gaussian bumps: 1.0 at phase 0.06 and 0.7 at 0.24, near 0 for the rest of the beat.
        return (float) Math.max(lub, dub);
    }

    /** Draw the Wendigo bar, frame-local space (origin = top-left of the frame). */
    static void draw(class_332 g, int x, int y, float fill, State state, long now) {
        class_327 font = class_310.method_1551().field_1772;
        // Goes from 1 at the hit to 0 after 320 ms; the initial hitAt of -10000 keeps a new bar
        // from flashing.
        float hit = class_3532.method_15363(1f - (now - state.hitAt) / 320f, 0f, 1f);
        // Sideways shake of up to 2.5 px, fading with the flash.
        int sx = x + (hit > 0f ? Math.round((float) Math.sin(now * 0.085) * 2.5f * hit) : 0);
        int top = y + TOP;
        boolean low = fill < 0.3f;
        float beat = low ? heartbeat(now) : 0f;
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        // Frame; the whole bar shakes sideways after a hit.
        blit(g, sx, top - 6, 0, 0, FRAME_W, FRAME_H);
        if (fill < 0.6f) blit(g, sx, top - 6, 0, fill < 0.3f ? 144 : 96, FRAME_W, FRAME_H); // mid/low overlay
        int fx = sx + SLOT_X;
        int fy = top - 6 + SLOT_Y;
        int fillW = Math.round(SLOT_W * fill);
        // Ghost trail: the band between the current fill and the trailing edge.
        int ghostW = Math.round(SLOT_W * state.trail);
        // The atlas u equals fillW, so the ghost texture lines up with the slot pixels it covers.
        blit(g, fx + fillW, fy, fillW, 212, ghostW - fillW, SLOT_H);
        if (fillW > 0) {
            blit(g, fx, fy, 0, 192, fillW, SLOT_H); // fill body
            // Sheen layer with breathing alpha.
            float breath = 0.5f + 0.5f * class_3532.method_15374((now / 1000f) * 2.6f);
            g.method_51422(1f, 1f, 1f, 0.35f + 0.65f * breath);
            blit(g, fx, fy, 0, 202, fillW, SLOT_H);
            g.method_51422(1f, 1f, 1f, 1f);
            // Specular: a soft highlight sweeping across the slot every 3.6 s, inset 1px top and bottom.
            float sheen = (now % 3600) / 3600f * (SLOT_W + 60) - 30;
            g.method_51741(() -> {
                for (int k = -10; k <= 10; k++) {
                    int ix = Math.round(sheen) + k;
                    if (ix < 0 || ix >= fillW) continue;
                    // Alpha falls from 85 at the centre to round(85 / 11) = 8 at k = ±10.
                    float a = 1f - Math.abs(k) / 11f;
                    int alpha = Math.round(85f * a);
                    g.method_25294(fx + ix, fy + 1, fx + ix + 1, fy + SLOT_H - 1, alpha << 24 | 0xF4FCFF);
                }
            });
            // Heartbeat: pulse an overlay on the fill.
            if (low) {
                g.method_51422(1f, 1f, 1f, 0.6f + 0.4f * beat);
                blit(g, fx, fy, 0, 212, fillW, SLOT_H);
                g.method_51422(1f, 1f, 1f, 1f);
            }
            if (hit > 0f) g.method_25294(fx, fy, fx + fillW, fy + SLOT_H, Math.round(150 * hit) << 24 | 0xFFFFFF);
        }

        // Frame halves over the slot: they part briefly after a hit.
        int lift = Math.round(3f * hit * hit);
        blit(g, sx, top - 6 + lift, 0, 48, FRAME_W, 24); // top half
        blit(g, sx, top - 6 + 24 - lift, 0, 72, FRAME_W, 24); // bottom half

        // Snow below the slot, spread over max(fill, 24) plus a margin.
        int snowY = fy + SLOT_H + 3;
        int x0 = sx + 20;
        // Keeps a 24 px minimum so snow still shows when the bar is empty.
        int spanW = Math.max(fillW, 24);
        g.method_51741(() -> snow(g, x0, snowY, spanW + 36, now, low, beat));

        // Name plate centred above the frame; at low health the name pulses toward red.
        int plateX = sx + FRAME_W / 2 - PLATE_W / 2;
        // Places the plate 9 px above the frame, which is drawn at y + TOP - 6.
        int plateY = y - TOP + 1;
        blit(g, plateX, plateY, 328, 0, PLATE_W, PLATE_H);
        class_5250 name = class_2561
                .method_43470(class_2561.method_43471(KEY).getString().toUpperCase())
                .method_27692(class_124.field_1067);
        int nameY = plateY + 6;
        int fillRgb = low ? lerpColor(0xDCEEFF, 0xFF4636, beat) : 0xDCEEFF;
        g.method_51439(font, name, plateX + PLATE_W / 2 - font.method_27525(name) / 2, nameY, fillRgb, true);

        RenderSystem.disableBlend();
    }

    /**
     * 18 falling flakes across {@code w} pixels. Below 30% every third flake turns red,
     * falls a shorter distance, stops swaying and pulses with the beat.
     */
    static void snow(class_332 g, int x0, int snowY, int w, long now, boolean low, float beat) {
        for (int i = 0; i < 18; i++) {
            double rate = (now / 1000.0) * 0.42 + i * 0.137;
            // Each flake's life fraction; the i * 0.137 offset staggers the flakes.
            double t = rate - Math.floor(rate);
            // Changes every cycle, so a flake respawns at a new x; int overflow is harmless
            // because floorMod keeps the result in [0, w).
            int k = (int) Math.floor(rate) * 7919 + i * 104729;
            boolean dull = low && i % 3 == 0;
            // Math.max keeps the modulus at least 1 when w is 0.
            int xx = x0 + Math.floorMod(k, Math.max(1, w));
            int yy = snowY + (int) Math.round(t * (dull ? 9 : 12));
            if (!dull) xx += (int) Math.round(Math.sin(t * 5 + i) * 2.0);
            // Fades from 230 to 0 over the fall.
            int a = (int) Math.round(230 * (1 - t) * (dull ? 0.6 + 0.4 * beat : 1.0));
            int c = dull ? 0xC8261A : i % 3 == 1 ? 0xC4E4FA : 0xF6FBFF;
            int size = (i % 5 == 0 && !dull) ? 2 : 1; // some chunkier flakes
            g.method_25294(xx, yy, xx + size, yy + size, a << 24 | c);
        }
    }

    static int lerpColor(int a, int b, float t) {
        // Blends each channel separately; t = 0 gives a, t = 1 gives b, and any alpha bits are
        // dropped.
        int r = Math.round(class_3532.method_16439(t, a >> 16 & 255, b >> 16 & 255));
        int gr = Math.round(class_3532.method_16439(t, a >> 8 & 255, b >> 8 & 255));
        int bl = Math.round(class_3532.method_16439(t, a & 255, b & 255));
        return r << 16 | gr << 8 | bl;
    }

    private WendigoBar() {}
}

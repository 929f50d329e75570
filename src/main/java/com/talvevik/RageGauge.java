/*
 * Draws the HUD rage dial in two layers. The dial face (rings, lit arc segments, ticks and, while
 * the world breaker is active, glowing cracks) is drawn in software into a cached 112-pixel
 * texture through blend. paint redraws it only when a packed key of variant, quantised rage, full
 * flag and crack time changes. Each frame, render picks the skin variant, applies scale and shake,
 * refreshes and draws the texture, then draws labels and needle straight onto the screen. Painter
 * lets the same disc and line code target either the image or the screen fill.
 */
package com.talvevik;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;

/** HUD rage dial: the dial face is painted into a cached texture, while the labels and needle are
 * drawn every frame. The world breaker adds cracks and a jitter. */
final class RageGauge {
    interface Painter { void fill(int x1, int y1, int x2, int y2, int color); }
    static final int SIZE = 112;
    /**
     * Read by col on every draw and by paint's cache key, so render sets it before painting.
     */
    private static HulkSkins.Variant variant = HulkSkins.Variant.GREEN;
    private static class_1043 texture;
    private static class_2960 location;
    /**
     * Key of the last painted texture; Long.MIN_VALUE never equals a real key, whose packed fields
     * are all non-negative, so it forces a repaint.
     */
    private static long painted = Long.MIN_VALUE;

    /** Maps a colour to the current skin variant. */
    private static int col(int color) {
        if (!variant.recolors) return color;
        float[] rgb = HulkTint.map(variant,
                (color >> 16 & 255) / 255f, (color >> 8 & 255) / 255f, (color & 255) / 255f);
        return color & 0xff000000       // Keep alpha exactly; only the colour is skin-mapped.
                | Math.round(rgb[0] * 255) << 16
                | Math.round(rgb[1] * 255) << 8
                | Math.round(rgb[2] * 255);
    }

    /** Fills a disc as one row span per pixel line. */
    private static void disc(Painter painter, int cx, int cy, int radius, int color) {
        color = col(color);
        for (int dy = -radius; dy <= radius; dy++) {
            // Row half-width from the circle equation, truncated; for radius 3, row dy 0 spans 7
            // pixels and dy ±3 a single pixel.
            int span = (int) Math.sqrt(radius * radius - dy * dy);
            painter.fill(cx - span, cy + dy, cx + span + 1, cy + dy + 1, color);
        }
    }

    /**
     * Stamps a width-by-width square at steps+1 interpolated points, steps being the longer axis
     * distance rounded up, so stamps sit at most one pixel apart; width 3 covers x-1..x+1, width 2
     * covers x-1..x.
     */
    private static void line(Painter painter, float x1, float y1, float x2, float y2, int width, int color) {
        int steps = Math.max(1, (int) Math.ceil(Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1))));
        color = col(color);
        for (int i = 0; i <= steps; i++) {
            int x = Math.round(class_3532.method_16439(i / (float) steps, x1, x2));
            int y = Math.round(class_3532.method_16439(i / (float) steps, y1, y2));
            painter.fill(x - width / 2, y - width / 2, x - width / 2 + width, y - width / 2 + width, color);
        }
    }

    /**
     * With y pointing down, q 0 is lower left and q 1 (390, i.e. 30 degrees) lower right, so the
     * arc passes over the top.
     */
    private static float angle(float q) { return (150 + q * 240) * 0.017453292f; }   // 240-degree sweep from 150 degrees.

    /**
     * Interpolates red, green and blue separately and keeps c0's alpha; q 0.5 between bytes 0x28
     * and 0x22 gives 37.
     */
    private static int tint(int c0, int c1, float q) {
        int out = c0 & 0xff000000;
        for (int s = 0; s <= 16; s += 8)
            out |= Math.round(class_3532.method_16439(q, c0 >> s & 255, c1 >> s & 255)) << s;
        return out;
    }

    private static void fractures(Painter painter, int cx, int cy, float t) {
        int[][] cracks = {
                {-37, -25, -22, -16, -17, -4, -5, 3, 2, 19, 18, 29, 25, 38},
                {32, -31, 23, -18, 25, -7, 12, 3, 5, 17},
                {-42, 12, -29, 9, -20, 17, -5, 3, 8, -8, 6, -25, 12, -40}
        };
        int glow = (int) (80 + 35 * (1f + class_3532.method_15374(t * .23f))) << 24 | 0x9bc969;
        for (int[] c : cracks)
            for (int i = 0; i < c.length - 2; i += 2) {
                line(painter, cx + c[i] + 1, cy + c[i + 1] + 1, cx + c[i + 2] + 1, cy + c[i + 3] + 1, 2, 0xc509100c);
                line(painter, cx + c[i], cy + c[i + 1], cx + c[i + 2], cy + c[i + 3], 1, glow);
            }
        line(painter, cx - 17, cy - 4, cx - 29, cy - 1, 1, glow);
        line(painter, cx + 25, cy - 7, cx + 36, cy - 2, 1, glow);
        line(painter, cx + 6, cy - 25, cx - 3, cy - 32, 1, glow);
    }

    private static void dial(Painter painter, int cx, int cy, float rage, boolean broken, float t) {
        float q = class_3532.method_15363(rage / 100f, 0f, 1f);
        // Each smaller disc paints over the previous one, leaving rings 2 to 3 pixels wide; the
        // first is a translucent shadow offset by one and two pixels.
        disc(painter, cx + 1, cy + 2, 53, 0x88000000);
        int rim = tint(0xff282828, 0xff222b24, q), rim2 = tint(0xff777777, 0xff718066, q);
        int plate = tint(0xff202020, 0xff18221a, q), shadow = tint(0xf2181818, 0xf2121c15, q);
        disc(painter, cx, cy, 51, rim); disc(painter, cx, cy, 49, rim2);
        disc(painter, cx, cy, 47, plate); disc(painter, cx, cy, 44, shadow);
        // 49 segments between radii 39 and 43; a segment is lit when k is at most q, so rage 50
        // lights segments 0 to 24, and at 99.9 or above lit segments use the brighter pair.
        for (int s = 0; s <= 48; s++) {
            float k = s / 48f, a = angle(k);
            int c = k <= q ? rage >= 99.9 ? tint(0xffaaaaaa, 0xffdbff83, q) : tint(0xff888888, 0xff80c94e, q) : tint(0xff3c3c3c, 0xff354436, q);
            line(painter, cx + class_3532.method_15362(a) * 39, cy + class_3532.method_15374(a) * 39,
                    cx + class_3532.method_15362(a) * 43, cy + class_3532.method_15374(a) * 43, 4 - 1, c);
        }
        // Every fourth tick (s 0, 4, ..., 20) is major and starts further in, matching the six
        // labels render places.
        for (int s = 0; s <= 20; s++) {
            float a = angle(s / 20f);
            int major = s % 4 == 0 ? 1 : 0;
            int r0 = major != 0 ? 31 : 34;
            line(painter, cx + class_3532.method_15362(a) * r0, cy + class_3532.method_15374(a) * r0,
                    cx + class_3532.method_15362(a) * 37, cy + class_3532.method_15374(a) * 37, 1,
                    major != 0 ? tint(0xffcccccc, 0xffcad5b7, q) : tint(0xff707070, 0xff667660, q));
        }
        int sweat = tint(0xff737373, 0xff678055, q);
        line(painter, cx - 41, cy + 28, cx - 34, cy + 19, 1, sweat);
        line(painter, cx - 34, cy + 19, cx - 36, cy + 12, 1, sweat);
        line(painter, cx + 35, cy - 34, cx + 29, cy - 27, 1, sweat);
        line(painter, cx + 29, cy - 27, cx + 32, cy - 21, 1, sweat);
        if (broken) fractures(painter, cx, cy, t);
    }

    /** Alpha-composites an ARGB rectangle onto the image, which stores its pixels as ABGR. */
    private static void blend(class_1011 image, int x0, int y0, int x1, int y1, int color) {
        int sa = color >>> 24;
        if (sa == 0) return;
        int sr = color >> 16 & 255, sg = color >> 8 & 255, sb = color & 255;
        for (int y = Math.max(0, y0); y < Math.min(SIZE, y1); y++)
            for (int x = Math.max(0, x0); x < Math.min(SIZE, x1); x++) {
                // Channels keep the image's byte positions: the low byte is red and bits 16 to 23
                // blue.
                int d = image.method_4315(x, y), da = d >>> 24, db = d & 255, dg = d >> 8 & 255, dr = d >> 16 & 255;
                int oa = sa + da * (255 - sa) / 255;
                if (oa == 0) continue;
                // Source red goes to the low byte and source blue to bits 16 to 23 to match the
                // stored order; dividing by oa undoes the weighting, so white at alpha 128 over
                // opaque black gives alpha 255 and channels 128.
                image.method_4305(x, y, oa << 24
                                | (sb * sa + dr * da * (255 - sa) / 255) / oa << 16
                                | (sg * sa + dg * da * (255 - sa) / 255) / oa << 8
                                | (sr * sa + db * da * (255 - sa) / 255) / oa);
            }
    }

    private static void paint(float rage, boolean broken, float t) {
        // Variant ordinal from bit 40, rage quantised to 0..480 in bits 20 to 28 (rage 50 gives
        // 240), bit 19 for full rage, bit 18 for broken and, only when broken, the whole part of t
        // in the low 18 bits so the baked cracks repaint each tick.
        long key = (long) variant.ordinal() << 40
                | (long) Math.round(class_3532.method_15363(rage / 100f, 0f, 1f) * 480) << 20
                | (rage >= 99.9 ? 1L << 19 : 0) | (broken ? 1L << 18 | ((long) t & 0x3ffff) : 0);
        if (texture == null) {
            texture = new class_1043(SIZE, SIZE, true);
            location = class_310.method_1551().method_1531().method_4617("talvevik_rage_gauge", texture);
        }
        if (key == painted) return;
        painted = key;
        class_1011 image = texture.method_4525();
        if (image == null) return;
        image.method_4326(0, 0, SIZE, SIZE, 0);
        dial((x0, y0, x1, y1, color) -> blend(image, x0, y0, x1, y1, color), 53, 53, rage, broken, t);
        texture.method_4524();
    }

    static void reset() { painted = Long.MIN_VALUE; }

    static void render(class_332 graphics, class_310 client, float bodyRage) {
        variant = HulkTintClient.variant(client.field_1724);   // The gauge follows the player's skin variant.
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(8, 8, 0);
        graphics.method_51448().method_22905(.67f, .67f, 1);
        boolean lockdown = client.field_1724 != null && WorldBreaker.active(client.field_1724)
        ;
        // World time modulo 100000 plus the partial tick gives smooth time in ticks while keeping
        // the float precise.
        float t = client.field_1687 == null ? 0 : client.field_1687.method_8510() % 100000 + client.method_1488();
        if (lockdown) graphics.method_51448().method_46416(class_3532.method_15374(t * 1.7f) * .8f, class_3532.method_15362(t * 2.1f) * .6f, 0);
        int cx = 53, cy = 53;
        // A 0..1 fraction used as the tint factor; paint takes the raw 0..100 value instead.
        float rage = class_3532.method_15363(bodyRage / 100f, 0f, 1f);
        paint(bodyRage, lockdown, t);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        graphics.method_25290(location, 0, 0, 0, 0, SIZE, SIZE, SIZE, SIZE);
        // Labels 0, 20, ..., 100 at radius 24, each in its own pushed pose at 0.65 scale; the text
        // call bypasses disc and line, so col is applied here directly.
        for (int s = 0; s <= 20; s += 4) {
            float a = angle(s / 20f); graphics.method_51448().method_22903();
            graphics.method_51448().method_46416(cx + Math.round(class_3532.method_15362(a) * 24), cy + Math.round(class_3532.method_15374(a) * 24) - 2, 0);
            graphics.method_51448().method_22905(.65f, .65f, 1);
            graphics.method_25300(client.field_1772, Integer.toString(s * 5), 0, 0, col(tint(0xffbebebe, 0xffb8c8a2, rage)));
            graphics.method_51448().method_22909();
        }
        // The needle spins while the world breaker is active, otherwise it points at the rage level.
        Painter painter = graphics::method_25294;
        // In lockdown the angle grows with t plus two sine wobbles and is not limited to the
        // dial's sweep.
        float a = lockdown
                ? t * .62f + class_3532.method_15374(t * .43f) * 3.8f + class_3532.method_15374(t * 2.3f) * .35f
                : angle(rage), tx = cx + class_3532.method_15362(a) * 34, ty = cy + class_3532.method_15374(a) * 34;
        line(painter, cx + 1, cy + 2, tx + 1, ty + 2, 3, 0x99000000);
        line(painter, cx, cy, tx, ty, 3, tint(0xffaaaaaa, 0xff93e352, rage));
        line(painter, cx, cy, tx, ty, 1, tint(0xffeeeeee, 0xffedffc2, rage));
        disc(painter, cx, cy, 5, tint(0xff606060, 0xff536744, rage));
        disc(painter, cx, cy, 3, tint(0xffcccccc, 0xffd4ef9a, rage));
        graphics.method_51448().method_22909();
    }
}

package com.talvevik;

import com.talvevik.abom.Abom;
import com.talvevik.abomb.Abomb;
import com.talvevik.redhulk.RedHulk;
import com.talvevik.wendigo.Wendigo;
import com.mojang.blaze3d.systems.RenderSystem;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.RenderGuiOverlayEvent;
import com.zemobaki.forgeport.client.gui.overlay.VanillaGuiOverlay;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_746;
import net.minecraft.class_757;

import org.joml.Matrix4f;

// The leap charge meter: a pixel ring around the crosshair that fills with the charge and
// flashes white when the charge is full.
@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class LeapHud {

    record Pixel(int x, int y, int kind, float t) {}

    static final float OUTER = 10.5F;
    static final float INNER = 6.5F;
    static final int LEGS = 2;   // rows the ring's ends reach below its centre
    static final int LIFT = 3;   // how far the ring's centre sits above the crosshair's
    static final int FADE = 6;   // ticks the ring fades out after the charge ends
    static final int FLASH = 8;  // ticks of the white flash when the charge fills
    static final int OUTLINE = 0x101010;
    static final int EMPTY = 0x303030;
    // Fill colours per form: outer half, inner half of the ring.
    static final int[] GREEN = {0x7EE83A, 0xB8FF72};
    static final int[] RED = {0xE8452A, 0xFF8F6A};
    static final int[] OLIVE = {0xB3C13C, 0xEEF79A};
    static final int[] BLUE = {0x3FA9FF, 0x9FDCFF};
    static final int[] ICE = {0x9ADCFF, 0xE2F6FF};
    /**
     * Built once when the class loads and shared by every frame.
     */
    static final List<Pixel> PIXELS = shape();

    static float last;   // charge shown while the ring fades out
    /**
     * Capped at 99 so it never grows further. Any value above FADE hides the ring.
     */
    static int gone = 99; // ticks since the charge ended
    static int flash;
    static boolean full;
    static boolean red;
    static boolean abom;
    static boolean abomb;
    static boolean wendigo;

    // Distance from the centre: round above the centre row, straight legs below it.
    static float dist(int x, int y) {
        // Example: (0,-8) and (8,0) both give 8, and (8,2) also gives 8, so the ring continues as
        // vertical legs.
        return y <= 0 ? (float) Math.hypot(x, y) : Math.abs(x);
    }

    static boolean band(int x, int y) {
        float dist = dist(x, y);
        // Rows below LEGS are never in the band, so the legs end at row 2.
        return y <= LEGS && dist > INNER && dist <= OUTER;
    }

    // Ring pixels: kind 0 is the outline, 1 the outer half, 2 the inner half; t is the
    // position along the ring from the left leg's end (0) to the right leg's end (1).
    static List<Pixel> shape() {
        List<Pixel> list = new ArrayList<>();
        // Radius midway between INNER and OUTER. It splits the outer and inner halves and sets the
        // arc length.
        float mid = 8.5F;
        // Two legs of 2 plus a half circle of radius 8.5, about 30.7 in all.
        float length = 4.0F + (float) Math.PI * mid;
        int reach = 12;
        for (int y = -reach; y <= 3; y++) {
            for (int x = -reach; x <= reach; x++) {
                if (band(x, y)) {
                    // A pixel with any 4-neighbour outside the band becomes outline.
                    boolean edge = !(band(x + 1, y) && band(x - 1, y) && band(x, y + 1) && band(x, y - 1));
                    // Left leg rows 1 and 2 give 1.5 and 0.5. The arc runs from 2 at (-8,0)
                    // through about 15.4 at the top to about 28.7 at (8,0). Right leg rows 1 and 2
                    // give about 29.2 and 30.2.
                    float along = y > 0 ? x < 0 ? 2 - y + 0.5F : 2.0F + (float) Math.PI * mid + y - 0.5F
                            : 2.0F + (float) (Math.PI - Math.atan2(-y, x)) * mid;
                    list.add(new Pixel(x, y, edge ? 0 : dist(x, y) < mid ? 2 : 1,
                            class_3532.method_15363(along / length, 0.0F, 1.0F)));
                }
            }
        }
        return list;
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        class_310 mc = class_310.method_1551();
        class_746 player = mc.field_1724;
        if (player == null) {
            gone = 99;
            full = false;
            flash = 0;
            return;
        }
        if (mc.method_1493()) return;
        if (flash > 0) flash--;
        if (HulkLeap.charging(player)) {
            last = HulkLeap.amount(HulkLeap.age(player));
            red = RedHulk.form(player);
            abom = Abom.form(player);
            abomb = Abomb.form(player);
            wendigo = Wendigo.form(player);
            // The flash starts only on the tick the charge first reaches full.
            if (last >= 1.0F && !full) flash = FLASH;
            full = last >= 1.0F;
            gone = 0;
        } else {
            full = false;
            if (gone < 99) gone++;
        }
    }

    @SubscribeEvent
    public static void hud(RenderGuiOverlayEvent.Post event) {
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.CROSSHAIR.id())) return;
        class_310 mc = class_310.method_1551();
        class_746 player = mc.field_1724;
        // Once gone passes FADE, nothing is drawn.
        if (player == null || mc.field_1690.field_1842 || player.method_7325() || gone > FADE) return;
        float partialTick = event.getPartialTick();
        boolean charging = HulkLeap.charging(player);
        float age = HulkLeap.age(player) + partialTick;
        float amount = charging ? HulkLeap.amount(age) : last;
        // Fades in over the first three ticks of a charge, out over FADE ticks after it.
        float alpha = class_3532.method_15363(charging ? age / 3.0F : 1.0F - (gone - 1 + partialTick) / FADE,
                0.0F, 1.0F);
        if (alpha <= 0.0F) return;
        // Falls from 1 to 0 over the FLASH ticks.
        float white = flash > 0 ? class_3532.method_15363((flash - partialTick) / FLASH, 0.0F, 1.0F) : 0.0F;
        int[] colors = red ? RED : abom ? OLIVE : abomb ? BLUE : wendigo ? ICE : GREEN;
        // Integer division. Width 427 gives 206 + 7 = 213.
        int cx = (event.getWindow().method_4486() - 15) / 2 + 7;
        int cy = (event.getWindow().method_4502() - 15) / 2 + 7 - LIFT;
        Matrix4f matrix = event.getGuiGraphics().method_51448().method_23760().method_23761();
        class_287 builder = class_289.method_1348().method_1349();
        builder.method_1328(class_293.class_5596.field_27382, class_290.field_1576);
        for (Pixel pixel : PIXELS) {
            if (pixel.kind() == 0) {
                pixel(builder, matrix, cx + pixel.x(), cy + pixel.y(), OUTLINE, alpha * 0.9F);
                continue;
            }
            // Pixels past the current amount use EMPTY at 60% alpha. The outline is always drawn
            // at 90%.
            if (pixel.t() > amount) {
                pixel(builder, matrix, cx + pixel.x(), cy + pixel.y(), EMPTY, alpha * 0.6F);
                continue;
            }
            pixel(builder, matrix, cx + pixel.x(), cy + pixel.y(),
                    mix(colors[pixel.kind() - 1], 0xFFFFFF, white), alpha);
        }
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(class_757::method_34540);
        // White shader colour, so the vertex colours set per pixel come through unchanged.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        class_286.method_43433(builder.method_1326());
        RenderSystem.disableBlend();
    }

    // Per-channel blend from one RGB colour to another.
    static int mix(int from, int to, float f) {
        // f 0 returns from and f 1 returns to. A channel 0x30 blended halfway to 0xFF becomes
        // round(151.5) = 152.
        return Math.round(class_3532.method_16439(f, from >> 16 & 0xff, to >> 16 & 0xff)) << 16
                | Math.round(class_3532.method_16439(f, from >> 8 & 0xff, to >> 8 & 0xff)) << 8
                | Math.round(class_3532.method_16439(f, from & 0xff, to & 0xff));
    }

    // One screen pixel as a quad.
    static void pixel(class_287 builder, Matrix4f matrix, int x, int y, int color, float alpha) {
        float r = (color >> 16 & 0xff) / 255.0F;
        float g = (color >> 8 & 0xff) / 255.0F;
        float b = (color & 0xff) / 255.0F;
        // A unit square from (x,y) to (x+1,y+1). Each pixel adds four vertices to the quad batch.
        builder.method_22918(matrix, x, y + 1, 0.0F).method_22915(r, g, b, alpha).method_1344();
        builder.method_22918(matrix, x + 1, y + 1, 0.0F).method_22915(r, g, b, alpha).method_1344();
        builder.method_22918(matrix, x + 1, y, 0.0F).method_22915(r, g, b, alpha).method_1344();
        builder.method_22918(matrix, x, y, 0.0F).method_22915(r, g, b, alpha).method_1344();
    }

    private LeapHud() {
    }
}

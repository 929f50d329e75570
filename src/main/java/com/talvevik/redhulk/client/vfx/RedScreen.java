/*
 * Produces client-only screen effects: camera shake, a coloured full-screen flash and a pulsing
 * red vignette. The static methods shake, flash and heat only set shared static fields, scaling
 * the first two by how far the impact point is from the player. The tick handler then fades or
 * steers those fields once per tick. The camera and GUI handlers read them each frame to offset
 * the view angles and draw the overlays.
 */
package com.talvevik.redhulk.client.vfx;

import com.mojang.blaze3d.systems.RenderSystem;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.RenderGuiEvent;
import com.zemobaki.forgeport.client.event.ViewportEvent;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_746;

/**
 * Client-side screen effects:
 * - camera shake with distance falloff
 * - a coloured full-screen flash with distance falloff
 * - a pulsing red vignette driven by a heat level
 */
@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class RedScreen {

    static final class_2960 VIGNETTE =
            new class_2960("talvevik", "textures/vfx/red/vignette.png");

    private static float trauma;          // shake strength, decays
    private static float flash;           // flash alpha, decays
    /**
     * flashO and heatO keep the values from before the latest tick update, so the overlay can
     * blend them with the partial tick.
     */
    private static float flashO, heat, heatO, heatTarget;
    private static float flashR = 1f, flashG = 0.95f, flashB = 0.85f;

    /** Non-directional shake source from an impact point; distance falloff applied here. */
    public static void shake(class_243 origin, float strength, float range) {
        class_746 p = class_310.method_1551().field_1724;
        if (p == null) return;
        double d = p.method_19538().method_1022(origin);
        // Falloff is 1 - distance / range, with ranges below 1 treated as 1; for example distance
        // 5 with range 20 gives 0.75.
        float fall = (float) class_3532.method_15350(1.0 - d / Math.max(1f, range), 0.0, 1.0);
        // Added to the current trauma rather than replacing it, so close repeated impacts stack.
        trauma = class_3532.method_15363(trauma + strength * fall, 0f, 1f);
    }

    /** Distance-attenuated flash at a world point. */
    public static void flash(class_243 origin, float strength, float range, float r, float g, float b) {
        class_746 p = class_310.method_1551().field_1724;
        if (p == null) return;
        double d = p.method_19538().method_1022(origin);
        float fall = (float) class_3532.method_15350(1.0 - d / Math.max(1f, range), 0.0, 1.0);
        // Only a stronger flash takes over, colour included: with flash at 0.6, strength 0.8 at
        // falloff 0.5 gives 0.4 and is ignored.
        if (strength * fall > flash) { flash = strength * fall; flashR = r; flashG = g; flashB = b; }
    }

    /** 1 = strongest red vignette, 0 = none. */
    public static void heat(float alpha) {
        heatTarget = class_3532.method_15363(alpha, 0f, 1f);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent e) {
        // Updates once per tick, only in the END phase.
        if (e.phase != TickEvent.Phase.END || class_310.method_1551().method_1493()) return;
        trauma = Math.max(0f, trauma - 0.04f);
        // The old value is stored before the decay, so flashO is the value from one tick back; at
        // 0.08 per tick a full flash fades within 13 ticks.
        flashO = flash; flash = Math.max(0f, flash - 0.08f);
        // Heat moves toward heatTarget by at most 0.04 per tick instead of jumping.
        heatO = heat; heat += class_3532.method_15363(heatTarget - heat, -0.04f, 0.04f);
    }

    @SubscribeEvent
    public static void camera(ViewportEvent.ComputeCameraAngles e) {
        class_310 mc = class_310.method_1551();
        float time = (float) ((mc.field_1687 == null ? 0L : mc.field_1687.method_8510()) + e.getPartialTick());
        // Trauma 0.5 gives 0.25, so the yaw offset is 4 × 0.25 × noise.
        float amt = trauma * trauma; // quadratic: gentle small-in, punchy close-in
        // Below about trauma 0.01 the angles are left as they are.
        if (amt <= 1e-4f) return;
        e.setYaw(e.getYaw() + amt * 4.0f * noise(time * 0.9f, 1.3f));
        e.setPitch(e.getPitch() + amt * 3.2f * noise(time * 1.1f, 7.1f));
        e.setRoll(e.getRoll() + amt * 4.5f * noise(time * 0.8f, 3.7f));
    }

    /** Cheap smooth noise in [-1,1]. */
    static float noise(float t, float seed) {
        // Weights 1, 0.6 and 0.3 sum to 1.9, which is why the total is divided by 1.9.
        return (class_3532.method_15374(t * 1.7f + seed) + class_3532.method_15374(t * 2.9f + seed * 2.3f) * 0.6f
                + class_3532.method_15374(t * 5.3f + seed * 4.1f) * 0.3f) / 1.9f;
    }

    @SubscribeEvent
    public static void overlay(RenderGuiEvent.Pre e) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1690.field_1842 == true) return;
        class_332 g = e.getGuiGraphics();
        int w = g.method_51421(), h = g.method_51443();
        float pt = e.getPartialTick();
        float heatA = class_3532.method_16439(pt, heatO, heat);
        float flashA = class_3532.method_16439(pt, flashO, flash);
        if (heatA < 0.01f && flashA < 0.01f) return;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.depthMask(false);
        // Heat: deep red vignette veil, pulsing slightly.
        if (heatA >= 0.01f) {
            float pulse = 0.85f + 0.15f * class_3532.method_15374((mc.field_1724.field_6012 + pt) * 0.25f);
            // Green falls as heat rises: heat 1 gives 0.2, heat 0.2 gives 0.4.
            RenderSystem.setShaderColor(1f, 0.2f + 0.25f * (1f - heatA), 0.03f, Math.min(1f, heatA * 1.1f * pulse));
            g.method_25290(VIGNETTE, 0, 0, 0.0f, 0.0f, w, h, w, h);
        }
        // Flash: full-screen colour fill.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        if (flashA >= 0.01f) {
            int fa = (int) (class_3532.method_15363(flashA, 0f, 0.85f) * 255f);
            // Packs the colour as alpha in the top byte, then red, green and blue.
            g.method_25294(0, 0, w, h, (fa << 24) | ((int) (flashR * 255f) << 16) | ((int) (flashG * 255f) << 8) | (int) (flashB * 255f));
        }
        // Restores the depth writing and blending state changed above.
        RenderSystem.depthMask(true);
        RenderSystem.disableBlend();
    }

    private RedScreen() {}
}

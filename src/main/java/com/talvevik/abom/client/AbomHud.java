/*
 * Draws crosshair rings during one of the Abomination's moves, hooked to the post-render event of
 * the crosshair overlay. It only draws while the local player is in form and the client move state
 * has action 1 with step below 3. Everything timing-related comes from v.age: the live ring's
 * radius, the brightening of the fixed ring, the lock window and the fade. Both rings go into one
 * quad batch with position and colour, drawn once at the end.
 */
package com.talvevik.abom.client;

import com.talvevik.abom.Abom;
import com.mojang.blaze3d.systems.RenderSystem;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.RenderGuiOverlayEvent;
import com.zemobaki.forgeport.client.gui.overlay.VanillaGuiOverlay;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_746;
import net.minecraft.class_757;

import org.joml.Matrix4f;

/**
 * Crosshair rings for the Abomination's charged move: a fixed inner ring that
 * brightens once the charge is far enough, and a live ring that shrinks toward
 * it and flashes while the lock window is open.
 */
@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class AbomHud {

    static final float TARGET = 9f;  // final radius of the live ring
    static final float START = 30f;  // ring radius at the start of the charge

    @SubscribeEvent
    public static void hud(RenderGuiOverlayEvent.Post e) {
        if (!e.getOverlay().id().equals(VanillaGuiOverlay.CROSSHAIR.id())) return;
        class_310 mc = class_310.method_1551();
        class_746 p = mc.field_1724;
        // Also skipped when the options flag field_1842 is set.
        if (p == null || mc.field_1690.field_1842 || !Abom.form(p)) return;
        AbomMovesClient.Vis v = AbomMovesClient.vis(p);
        if (v == null || v.action != 1 || v.step >= 3) return;
        float age = v.age(e.getPartialTick());
        if (age < 3f || age > 14f) return; // only between ages 3 and 14
        // t reaches 1 at age 10 and can run past it up to 1.6. At age 14, t is about 1.571.
        float t = class_3532.method_15363((age - 3f) / 7f, 0f, 1.6f);
        // For t ≤ 1, r moves from START to TARGET; age 6.5 gives t = 0.5 and r = 19.5. Past t = 1
        // it shrinks a further 6 per unit of t, so age 14 gives about 5.57, inside the fixed ring.
        float r = class_3532.method_16439(Math.min(1f, t), START, TARGET) - Math.max(0f, t - 1f) * 6f;
        boolean locked = age >= 9f && age <= 11.6f;
        boolean target = age >= 7f;
        // The rings are centred on the scaled GUI size rather than the window's pixel size.
        float cx = e.getGuiGraphics().method_51421() / 2f;
        float cy = e.getGuiGraphics().method_51443() / 2f;
        Matrix4f m = e.getGuiGraphics().method_51448().method_23760().method_23761();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(class_757::method_34540);
        class_287 b = class_289.method_1348().method_1349();
        b.method_1328(class_293.class_5596.field_27382, class_290.field_1576);
        // fixed inner ring, brightened once age reaches 7
        ring(b, m, cx, cy, TARGET, 1.4f,
            target ? 0.95f : 0.5f, target ? 0.9f : 0.5f, target ? 0.5f : 0.5f, 0.85f);
        // flash stays 1 until age 12.5 and falls to 0 at age 14; age 13.25 gives 0.5.
        float flash = 1f - class_3532.method_15363((age - 12.5f) / 1.5f, 0f, 1f); // fades out over the last ticks
        // During the lock window the live ring is drawn thicker and gold at full flash alpha.
        if (locked) {
            ring(b, m, cx, cy, r, 2.4f, 1f, 0.78f, 0.25f, flash);
        } else { // the shrinking live ring in red
            ring(b, m, cx, cy, r, 1.6f, 0.78f, 0.12f, 0.10f, 0.9f * flash);
        }
        // Both rings go into the single batch begun above and are drawn here in one draw.
        class_289.method_1348().method_1350();
        RenderSystem.disableBlend();
    }

    static void ring(class_287 b, Matrix4f m, float cx, float cy, float r, float w,
            float red, float g, float blu, float a) {
        // Each of the 40 segments is a quad between radius r - w and r, so w grows the ring inward
        // from r.
        int segs = 40;
        for (int i = 0; i < segs; i++) {
            float a0 = (float) (Math.PI * 2) * i / segs;
            float a1 = (float) (Math.PI * 2) * (i + 1) / segs;
            float c0 = class_3532.method_15362(a0), s0 = class_3532.method_15374(a0),
                    c1 = class_3532.method_15362(a1), s1 = class_3532.method_15374(a1);
            b.method_22918(m, cx + c0 * (r - w), cy + s0 * (r - w), 0).method_22915(red, g, blu, a).method_1344();
            b.method_22918(m, cx + c1 * (r - w), cy + s1 * (r - w), 0).method_22915(red, g, blu, a).method_1344();
            b.method_22918(m, cx + c1 * r, cy + s1 * r, 0).method_22915(red, g, blu, a).method_1344();
            b.method_22918(m, cx + c0 * r, cy + s0 * r, 0).method_22915(red, g, blu, a).method_1344();
        }
    }

    private AbomHud() {}
}

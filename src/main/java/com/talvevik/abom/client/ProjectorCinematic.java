/*
 * Runs a scripted 66-tick camera sequence on the client while current() finds a running
 * GammaProjector under the local player. The client tick handler swaps a class_5498 option on
 * entry and restores it on exit, using the shared fields previous and on to act only on changes.
 * On each frame the camera handler places the eye and aims it through three timed shots with
 * growing shake, and the HUD handler draws bars, a fade and a pulse, then cancels the event. All
 * three handlers call current() on their own, so they start and stop together.
 */
package com.talvevik.abom.client;

import com.talvevik.abom.GammaProjector;
import com.talvevik.mixin.InnerCameraAccess;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.RenderGuiEvent;
import com.zemobaki.forgeport.client.event.ViewportEvent;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_5498;
import net.minecraft.class_746;

import org.joml.Vector3f;

/**
 * Scripted camera while the local player rides a running gamma projector:
 * three shots over the first 66 ticks, with letterbox bars, a closing flash
 * and a red pulse drawn over the HUD.
 */
@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class ProjectorCinematic {

    /**
     * Holds the option value seen before the sequence began, so exiting restores it rather than a
     * fixed default.
     */
    static class_5498 previous;
    static boolean on;

    /**
     * Returns null once age reaches 66, which ends every handler's effect and triggers the restore
     * in tick.
     */
    static GammaProjector current() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || !(mc.field_1724.method_5854()
                instanceof GammaProjector projector) || !projector.running()
                || projector.age(0.0F) >= 66.0F) {
            return null;
        }
        return projector;
    }

    /**
     * Smoothstep clamped to 0..1: with start 0 and end 22, time 11 gives x 0.5 and result 0.5, and
     * time 5.5 gives x 0.25 and result 0.15625.
     */
    static float smooth(float time, float start, float end) {
        float x = class_3532.method_15363((time - start) / (end - start), 0.0F, 1.0F);
        return x * x * (3.0F - 2.0F * x);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.START) {
            return;
        }
        class_310 mc = class_310.method_1551();
        boolean live = current() != null;
        // The on flag makes this fire once per entry, so previous is not overwritten with the
        // cinematic value on later ticks.
        if (live && !on) {
            previous = mc.field_1690.method_31044();
            mc.field_1690.method_31043(class_5498.field_26665);
            on = true;
        } else if (!live && on) {
            on = false;
            if (previous != null) {
                mc.field_1690.method_31043(previous);
            }
        }
    }

    /**
     * Returns a plus (b minus a) times t; t is not clamped.
     */
    static class_243 lerp(class_243 a, class_243 b, float t) {
        return a.method_1019(b.method_1020(a).method_1021(t));
    }

    /**
     * LOW priority lets this run after higher-priority listeners, so its position and angles are
     * written after theirs.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void camera(ViewportEvent.ComputeCameraAngles event) {
        GammaProjector projector = current();
        if (projector == null) {
            return;
        }
        float pt = (float) event.getPartialTick();
        float time = projector.age(pt);
        class_243 dial = GammaProjectorRenderer.world(projector, GammaProjectorRenderer.DIAL, pt);
        class_243 tip = GammaProjectorRenderer.world(projector, GammaProjectorRenderer.TIP, pt);
        class_243 chest = GammaProjectorRenderer.world(
                projector, new Vector3f(0.0F, 1.1F, 3.4F), pt);
        class_243 eye;
        class_243 look;
        // Shot one eases between two points near the dial over 0 to 22; shot two sweeps over 22 to
        // 44 aimed midway between tip and chest; shot three runs over 44 to 66, moving its aim
        // from 45% to 20% of the way from chest to tip.
        if (time < 22.0F) {
            eye = lerp(GammaProjectorRenderer.world(projector,
                    new Vector3f(1.62F, 2.1F, 2.25F), pt),
                    GammaProjectorRenderer.world(projector,
                            new Vector3f(1.47F, 1.8499999F, 1.9F), pt),
                    smooth(time, 0.0F, 22.0F));
            look = dial;
        } else if (time < 44.0F) {
            float t = smooth(time, 22.0F, 44.0F);
            eye = GammaProjectorRenderer.world(projector,
                    new Vector3f(-4.6F + 0.8F * t, 3.4F - 0.4F * t, 0.4F + 0.8F * t), pt);
            look = lerp(tip, chest, 0.5F);
        } else {
            float t = smooth(time, 44.0F, 66.0F);
            eye = GammaProjectorRenderer.world(projector,
                    new Vector3f(-2.6F + 0.8F * t, 0.5F + 0.3F * t, 5.8F - 0.4F * t), pt);
            look = lerp(chest, tip, 0.45F - 0.25F * t);
        }
        float t = projector.field_6012 + pt;
        // Shake amplitude steps from 0 to 0.12 after tick 30 and 0.7 after tick 58; the three
        // sines use different rates so yaw, pitch and roll wobble out of step.
        float shake = time > 58.0F ? 0.7F : time > 30.0F ? 0.12F : 0.0F;
        class_243 dir = look.method_1020(eye);
        ((InnerCameraAccess) event.getCamera()).hulkInnerPosition(eye.field_1352, eye.field_1351, eye.field_1350);
        // 57.2957763671875 converts radians to degrees; a direction of (0, 0, 1) gives atan2(1, 0)
        // = 90 degrees, minus 90, so yaw 0.
        event.setYaw((float) (class_3532.method_15349(dir.field_1350, dir.field_1352) * 57.2957763671875) - 90.0F
                + class_3532.method_15374(t * 2.9F) * shake);
        // Pitch is the negated elevation angle of dir against its horizontal length, so looking
        // upward gives a negative pitch.
        event.setPitch((float) -(class_3532.method_15349(dir.field_1351, Math.sqrt(dir.field_1352 * dir.field_1352
                + dir.field_1350 * dir.field_1350)) * 57.2957763671875)
                + class_3532.method_15374(t * 3.7F) * shake);
        event.setRoll(class_3532.method_15374(t * 2.3F) * shake * 0.5F);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void hud(RenderGuiEvent.Pre event) {
        GammaProjector projector = current();
        if (projector == null) {
            return;
        }
        class_332 gui = event.getGuiGraphics();
        int w = gui.method_51421();
        int h = gui.method_51443();
        float time = projector.age(event.getPartialTick());
        // Bars grow to 11% of screen height over the first 6 ticks; at h 240 each bar ends 26
        // pixels tall.
        int bar = (int) (h * 0.11F * smooth(time, 0.0F, 6.0F));
        gui.method_25294(0, 0, w, bar, 0xFF000000);
        gui.method_25294(0, h - bar, w, h, 0xFF000000);
        // Flash alpha starts at 220 at tick 60 and drops by 1/8 per tick; at tick 62 white is
        // 0.75, giving alpha 165.
        float white = time >= 60.0F ? Math.max(0.0F, 1.0F - (time - 60.0F) / 8.0F) : 0.0F;
        if (white > 0.0F) {
            gui.method_25294(0, 0, w, h, ((int) (white * 220.0F) << 24) | 0x00E8FFC8);
        }
        // red pulse, on for every other 4-tick span after tick 30
        if (time > 30.0F && ((int) (time / 4.0F) % 2 == 0)) {
            gui.method_25294(0, 0, w, h,
                    ((int) (28.0F * smooth(time, 30.0F, 60.0F)) << 24) | 0x00900000);
        }
        // Cancelled after drawing, so listeners and rendering that honour cancellation skip their
        // HUD for this frame.
        event.setCanceled(true);
    }

    /**
     * Only static handlers and state; no instances.
     */
    private ProjectorCinematic() {
    }
}

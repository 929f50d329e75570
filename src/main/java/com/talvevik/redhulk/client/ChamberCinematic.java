package com.talvevik.redhulk.client;

import com.talvevik.mixin.InnerCameraAccess;
import com.talvevik.origin.GammaOrigin;
import com.talvevik.redhulk.GammaChamber;
import com.talvevik.redhulk.LifeModelDecoy;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.InputEvent;
import com.zemobaki.forgeport.client.event.MovementInputUpdateEvent;
import com.zemobaki.forgeport.client.event.RenderGuiEvent;
import com.zemobaki.forgeport.client.event.RenderGuiOverlayEvent;
import com.zemobaki.forgeport.client.event.RenderHandEvent;
import com.zemobaki.forgeport.client.event.ViewportEvent;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.List;

import net.minecraft.class_1109;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_5498;
import net.minecraft.class_744;
import net.minecraft.class_746;

/**
 * The gamma chamber sequence on the local screen.
 *
 * While the local player rides a running chamber, this switches to a third-person camera it drives
 * itself, blocks movement and interaction, hides the hand and the regular HUD and draws its own tint,
 * vignette, flash and letterbox. Afterwards the camera type is restored and the screen fades back in.
 */
@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class ChamberCinematic {

    static final int FADE = 12;
    static GammaChamber current;
    /**
     * saved and hidden are captured only while null. A second begin before release therefore keeps
     * the player's own settings instead of the cinematic's.
     */
    static class_5498 saved;        // the player's camera type before the cinematic
    static Boolean hidden;          // the player's hide-GUI setting before the cinematic
    static int after = -1;          // clock value when the cinematic finished, or -1
    static boolean flashed;         // whether the tinnitus cue has played

    static boolean active() { return current != null; }

    /** Smoothstep of t between a and b. */
    static float smooth(float t, float a, float b) {
        // k is clamped to 0..1. At t=49 between 0 and 196, k=0.25 and the result is 0.0625 × 2.5 =
        // 0.15625. Callers must pass a < b, otherwise the division is by zero.
        float k = class_3532.method_15363((t - a) / (b - a), 0f, 1f);
        return k * k * (3f - 2f * k);
    }

    /**
     * 270 is the end of the sequence, so every curve reads as finished when no chamber is running.
     */
    static float age(float partial) { return current == null ? 270f : current.age(partial); }

    static void begin(GammaChamber chamber) {
        class_310 mc = class_310.method_1551();
        current = chamber;
        flashed = false;
        after = -1;
        if (saved == null) saved = mc.field_1690.method_31044();
        if (hidden == null) hidden = mc.field_1690.field_1842;
        // Hide-GUI is forced off for the cinematic and is only given back in release, after the
        // fade.
        mc.field_1690.field_1842 = false;
        mc.field_1690.method_31043(class_5498.field_26665);
    }

    static void finish() {
        class_310 mc = class_310.method_1551();
        current = null;
        if (saved != null) mc.field_1690.method_31043(saved);
        saved = null;
        // The camera type comes back immediately. Setting after starts the FADE-tick fade-in.
        after = clock;
    }

    /** Gives back the hide-GUI setting and ends the fade. */
    static void release() {
        class_310 mc = class_310.method_1551();
        if (hidden != null) mc.field_1690.field_1842 = hidden;
        hidden = null;
        after = -1;
    }

    /** Client ticks counted while a player is present and the game is not paused. */
    static int clock;

    /**
     * Held only to compare by identity.
     */
    static Object level;

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        class_310 mc = class_310.method_1551();
        // Leaving or switching worlds ends the cinematic and restores the settings it took.
        if (mc.field_1687 != level) {
            level = mc.field_1687;
            if (current != null) finish();
            release();
        }
        if (mc.field_1724 == null || mc.method_1493()) return;
        // The clock stops while paused, so the fade does not advance during a pause.
        clock++;

        // Releases once more than FADE ticks have passed: with after=100, at clock 113.
        if (after >= 0 && clock - after > FADE) release();
        if (current == null) {
            // Starts only while the local player rides a running chamber whose subject is that
            // player's id.
            if (!(mc.field_1724.method_5854() instanceof GammaChamber chamber) || (!chamber.running()
                    || chamber.subject() != mc.field_1724.method_5628())) return;
            begin(chamber);
        }
        if (current.method_31481() || current.subject() != mc.field_1724.method_5628() || current.age(0f) >= 270f) {
            finish();
            return;
        }

        // Clear toasts so they do not cover the shot.
        mc.method_1566().method_2000();
        float t = current.age(0f);
        // The facing is only forced while still riding this chamber.
        if (mc.field_1724.method_5854() == current) {
            // Keep the player facing the chamber's heading.
            mc.field_1724.method_36456(current.method_36454());
            mc.field_1724.method_5847(current.method_36454());
            mc.field_1724.method_36457(0f);
        }
        // Plays once per cinematic; begin clears flashed.
        if (!flashed && t >= 196f) {
            flashed = true;
            mc.method_1483().method_4873(class_1109.method_4757(GammaOrigin.TINNITUS.get(), 0.55f, 1.1f));
        }
    }

    /** Runs last so no other listener can give movement back during the cinematic. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void input(MovementInputUpdateEvent event) {
        if (!active()) return;
        class_744 in = event.getInput();
        in.field_3905 = 0f;
        in.field_3907 = 0f;
        in.field_3910 = in.field_3909 = in.field_3908 = in.field_3906 = false;
        in.field_3904 = false;
        in.field_3903 = false;
    }

    /** Cancels every interaction key while the cinematic runs, without swinging the hand. */
    @SubscribeEvent
    public static void interaction(InputEvent.InteractionKeyMappingTriggered event) {
        if (!active()) return;
        event.setCanceled(true);
        event.setSwingHand(false);
    }

    /** Hides the first-person hand during the cinematic. */
    @SubscribeEvent
    public static void hand(RenderHandEvent event) {
        if (active()) event.setCanceled(true);
    }

    /**
     * Takes the first decoy within 4 blocks of the chamber's box, in the order the query returns
     * them.
     */
    static LifeModelDecoy decoy(GammaChamber chamber) {
        List<LifeModelDecoy> found = chamber.method_37908()
                .method_18467(LifeModelDecoy.class, chamber.method_5829().method_1014(4));
        return found.isEmpty() ? null : found.get(0);
    }

    /** Rotates a horizontal vector by the given degrees around the vertical axis. */
    static class_243 around(class_243 side, double yaw) {
        // A plain rotation in the horizontal plane; Y is dropped. (1,0,0) rotated by 90 becomes
        // about (0,0,1).
        double r = Math.toRadians(yaw);
        return new class_243(side.field_1352 * Math.cos(r) - side.field_1350 * Math.sin(r), 0,
                side.field_1352 * Math.sin(r) + side.field_1350 * Math.cos(r));
    }

    /**
     * Two shots. First an arc that closes in on the chamber; then, from the flash on, a pull back that
     * turns toward the player and any decoy beside the chamber. A shake rises before the flash and fades
     * out after it.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void camera(ViewportEvent.ComputeCameraAngles event) {
        class_310 mc = class_310.method_1551();
        if (!active() || mc.field_1724 == null) return;
        float partial = (float) event.getPartialTick();
        float t = age(partial);
        GammaChamber chamber = current;
        class_243 core = chamber.method_30950(partial);
        float rad = chamber.method_36454() * 0.017453292f;
        class_243 side = new class_243(-class_3532.method_15374(rad), 0, class_3532.method_15362(rad));
        class_243 look = core.method_1031(0, 1.3, 0);

        class_243 eye;
        class_243 to;
        float shake;
        if (t < 196f) {
            float u = smooth(t, 0, 196f);
            // The first shot sweeps the angle from -52 to 36 degrees, the range from 4.7 to 3.4,
            // and the height from 1.15 to 1.7. These end values are exactly where the second shot
            // starts at t=196, so there is no jump.
            double angle = -52 + 88 * u;
            double range = 4.7 - 1.3 * u;
            eye = core.method_1019(around(side, angle).method_1021(range)).method_1031(0, 1.15 + 0.55 * u, 0);
            to = look;
            // The shake rises to 0.25, and jumps by 0.4 after t=182 to reach 0.65.
            shake = 0.25f * smooth(t, 140f, 196f)
                    + (t > 182f ? 0.4f : 0f);
        } else {
            float in = smooth(t, 196f, 222f);
            float out = smooth(t, 222f, 270f);
            // The second shot ends at an angle of 62, a range of 6.4 - 0.6 = 5.8 and a height of
            // 2.5.
            eye = core.method_1019(around(side, 36 + 26 * out).method_1021(class_3532.method_16436(in, 3.4, 6.4) - 0.6 * out))
                    .method_1031(0, class_3532.method_16436(in, 1.7, 2.5), 0);
            // Turn toward the player.
            class_746 p = mc.field_1724;
            class_243 them = p.method_30950(partial).method_1031(0, p.method_17682() * 0.62, 0);
            to = look.method_35590(them, in);
            // Drift part of the way toward a decoy near the chamber, if there is one.
            LifeModelDecoy puppet = decoy(chamber);
            if (puppet != null) {
                // The pull toward the decoy is at most 35%, reached by t=234.
                to = to.method_35590(puppet.method_30950(partial).method_1031(0, 0.3, 0), 0.35 * smooth(t, 214f, 234f));
            }
            // Starts at 2.2 right after the flash and is gone by t=218.
            shake = 2.2f * (1f - smooth(t, 196f, 218f));
        }

        class_243 d = to.method_1020(eye);
        float yaw = (float) Math.toDegrees(Math.atan2(-d.field_1352, d.field_1350));
        float pitch = (float) -Math.toDegrees(Math.atan2(d.field_1351, Math.hypot(d.field_1352, d.field_1350)));
        // Each axis uses a different rate so the shake does not move in lockstep.
        event.setYaw(yaw + class_3532.method_15374(t * 2.3f) * shake);
        event.setPitch(pitch + class_3532.method_15374(t * 3.1f) * shake);
        event.setRoll(class_3532.method_15362(t * 2.7f) * shake * 0.6f);

        // Move the camera to the computed eye position.
        ((InnerCameraAccess) event.getCamera()).hulkInnerPosition(eye.field_1352, eye.field_1351, eye.field_1350);
    }

    /** Narrows the field of view as the first shot closes in, and releases it at the flash. */
    @SubscribeEvent
    public static void fov(ViewportEvent.ComputeFov event) {
        if (!active()) return;
        float t = age((float) event.getPartialTick());
        double fov = event.getFOV();
        // Up to 14% narrower at t=196, then restored within 8 ticks. A 70 field of view drops to
        // 60.2.
        fov *= 1f - 0.14f * smooth(t, 70, 196f) * (1f - smooth(t, 196f, 204f));
        event.setFOV(fov);
    }

    /** Hides the regular HUD overlays during the cinematic and its fade-out. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void hideHud(RenderGuiOverlayEvent.Pre event) {
        // The HUD also stays hidden during the fade-in, while after is set.
        if (active() || after >= 0) event.setCanceled(true);
    }

    static void fill(class_332 g, int x0, int y0, int x1, int y1, float alpha, int rgb) {
        // Below 0.003 the alpha byte would round to 0. rgb must carry no alpha bits, because it is
        // ORed in.
        if (alpha <= 0.003f) return;
        g.method_25294(x0, y0, x1, y1, ((int) (class_3532.method_15363(alpha, 0f, 1f) * 255) << 24) | rgb);
    }

    /** Draws a soft frame of concentric bands from the screen edge inward. */
    static void vignette(class_332 g, int w, int h, int margin, int rgb, float m) {
        // There are 40 bands, each margin/40 thick. Each band's alpha is the square of a fade that
        // falls from m at the edge toward 0 inward.
        int layers = 40;
        g.method_51741(() -> {
            for (int i = 0; i < layers; i++) {
                float fade = m * (1f - (float) i / layers);
                int x1 = i * margin / layers, x2 = (i + 1) * margin / layers;
                fill(g, 0, x1, w, x2, fade * fade, rgb);
                fill(g, 0, h - x2, w, h - x1, fade * fade, rgb);
                // The side strips skip the rows already covered by the top and bottom strips, so
                // corners are not drawn twice.
                fill(g, x1, x2, x2, h - x2, fade * fade, rgb);
                fill(g, w - x2, x2, w - x1, h - x2, fade * fade, rgb);
            }
        });
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void hud(RenderGuiEvent.Pre event) {
        if (class_310.method_1551().field_1724 == null) return;
        class_332 g = event.getGuiGraphics();
        int w = g.method_51421(), h = g.method_51443();
        float partial = event.getPartialTick();

        if (!active()) {
            // Fade back in from black after the cinematic.
            if (after >= 0) {
                // Opacity goes from 1 at finish down to 0 after FADE ticks; six ticks in, it is
                // 0.5.
                fill(g, 0, 0, w, h, 1f - (clock - after + partial) / FADE, 0);
            }
            return;
        }
        // Cancelling here skips the regular HUD while the cinematic runs.
        event.setCanceled(true);
        float t = age(partial);

        float breath = smooth(t, 60, 100);
        float blast = smooth(t, 140f, 180f)
                * (1f - smooth(t, 196f, 230f));

        // The green tint reaches 0.14, gives way to the blast tint and is gone by t=196.
        fill(g, 0, 0, w, h, 0.14f * breath * (1f - blast) * (1f - smooth(t, 192f, 196f)), 0x2CFF3C);

        // Tint and vignette; the colours differ for an A-bomb chamber.
        boolean the5 = current.abomb();
        fill(g, 0, 0, w, h, 0.20f * blast, the5 ? 0x2E8BFF : 0xFF3A12);
        vignette(g, w, h, (int) (h * 0.28f), t < 140f ? 0x0A2A0C : the5 ? 0x001A3A : 0x2A0600,
                0.55f * Math.max(breath, blast));

        // White flash at the turn, then fading back out.
        fill(g, 0, 0, w, h, t < 196f ? smooth(t, 192f, 196f) : 1f - smooth(t, 196f, 212f), 0xFFF4EC);

        // Letterbox bars.
        int bar = (int) (h * 0.10f * smooth(t, 0, 14f));
        // Each bar grows to 10% of the height over the first 14 ticks.
        fill(g, 0, 0, w, bar, 1f, 0);
        fill(g, 0, h - bar, w, h, 1f, 0);
        // Fade to black at the end.
        fill(g, 0, 0, w, h, smooth(t, 258f, 270f), 0);
    }

    private ChamberCinematic() {}
}

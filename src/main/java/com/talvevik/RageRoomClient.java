/*
 * Runs a client-side rhythm minigame that takes over the screen while wanted() holds. The tick
 * handler enters and leaves the room, saving and restoring a setting and counting fade ticks,
 * while the key and mouse handlers send presses to press(), which scores them against a beat
 * clock. That clock is shared static state: origin and period() put beat N at origin + N * period
 * nanoseconds, and lastHit and lastSound are beat indices on it, so any tempo change must rebase
 * origin, as the setup hook does. draw() copies the main framebuffer with grab() and shows it on a
 * panel with the heart, the streak cells and subtitles; after() fades out on exit, and cinematic()
 * supplies camera placement while active.
 */
package com.talvevik;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.ClientChatReceivedEvent;
import com.zemobaki.forgeport.client.event.InputEvent;
import com.zemobaki.forgeport.client.event.RenderGuiEvent;
import com.zemobaki.forgeport.client.event.RenderGuiOverlayEvent;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import net.minecraft.class_1109;
import net.minecraft.class_1297;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_276;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_5498;
import net.minecraft.class_6367;
import net.minecraft.class_746;
import net.minecraft.class_757;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class RageRoomClient {
    /**
     * Picked at random by miss() when the miss count becomes 1, 4, 7 and so on.
     */
    static final String[] TAUNTS = {
            "HAH! Puny Banner can't even calm down!",
            "Too slow, Banner!",
            "Hulk stays! Hulk likes it out here!",
            "Heart too loud, Banner. Hulk hears it.",
            "Banner wants out? Try harder!",
            "Keep trying, puny one. Hulk is busy."
    };
    /**
     * Shown once when the streak reaches needed - 1, and only when needed is above 2.
     */
    static final String[] WAVER = {
            "Hrrr... stop that, Banner...",
            "Quiet... heart too quiet...",
            "Hulk... still strong..."
    };

    /**
     * Every handler checks this first; tick() alone sets and clears it.
     */
    static boolean active;
    /**
     * Holds the value read on entry so exit can write it back; null outside the room.
     */
    static class_5498 savedCamera;
    /**
     * Hits in a row needed to win; replaced by the setup hook.
     */
    static int needed = 5;
    /**
     * Beats per minute; period() derives from it, for example 90 bpm gives 666,666,666 ns per
     * beat.
     */
    static float bpm = 90.0f;
    /**
     * Largest distance in milliseconds from the nearest beat that still counts as a hit, and also
     * the grace time past the next beat before a streak times out.
     */
    static float windowMs = 120.0f;

    // Beat clock: beat N falls at origin + N * period.
    static long origin;
    /**
     * Beat index of the last counted hit; starting at -10 keeps it unequal to every scorable
     * index, which starts at 1.
     */
    static long lastHit = -10;
    /**
     * Last beat index that played the tick sound; entry sets it to 0, so the first tick sounds at
     * beat 1.
     */
    static long lastSound = -1;
    static int streak;
    static int misses;
    /**
     * Once set, presses, tick sounds and timeout misses stop and the prompt text changes.
     */
    static boolean won;
    /**
     * Shown for 4.5 seconds after subtitleAt; an empty string shows nothing.
     */
    static String subtitle = "";
    static long subtitleAt;
    /**
     * The heart colours and the CALMER or MISSED label use these for 450 ms after feedbackAt.
     */
    static long feedbackAt;
    static boolean feedbackGood;
    /**
     * Counted up on each active tick; draw() fades in over the first 10.
     */
    static int enterTicks;
    /**
     * Set to 14 on exit and counted down; after() uses it as the fade-out alpha numerator.
     */
    static int exitTicks;
    /**
     * Colour copy of the main framebuffer, recreated by grab() when the size changes.
     */
    static class_6367 copy;
    /**
     * NaN makes the next cinematic() call snap to the body yaw instead of easing.
     */
    static float camYaw = Float.NaN;
    /**
     * Zero means no earlier camera frame, so cinematic() uses a fixed 0.05 s step.
     */
    static long camLast;

    static {
        // Installed when the class loads, so setup messages are handled even before the room
        // opens.
        RageRoom.setup = setup -> {
            long now = System.nanoTime();
            // The beat position is taken with the old period before bpm changes. Outside the room it
            // is 0, so the tempo change starts on a beat.
            double position = active ? (double) (now - origin) / period() : 0;
            needed = setup.needed();
            windowMs = setup.window();
            // Changes of 0.5 bpm or less keep the old tempo, so the clock is not rebased. Example:
            // at position 10.25 and a switch to 120 bpm (period 500,000,000 ns), origin becomes
            // now minus 5.125 s, which still puts now at beat 10.25.
            if (Math.abs(setup.bpm() - bpm) > 0.5f) {
                bpm = setup.bpm();
                // keep the current beat index and phase so the tempo changes without jumping; lastHit
                // and the streak timeout stay on the same beat indices.
                origin = now - (long) (position * period());
                // Setting lastSound to the current index stops an extra tick right away.
                lastSound = (now - origin) / period();
            }
        };
    }

    /**
     * Nanoseconds per beat, truncated to a whole number: 120 bpm gives 500,000,000.
     */
    static long period() {
        return (long) (60.0e9 / bpm);
    }

    public static boolean inside() {
        return active;
    }

    /**
     * The room is wanted only when both fields are set, the TAKEOVER_ROOM setting is on,
     * HulkLife.mode returns 2 and InnerWorld.clientActive is false.
     */
    static boolean wanted(class_310 mc) {
        return mc.field_1724 != null && mc.field_1687 != null
                && HulkClientSettings.TAKEOVER_ROOM.get()
                && HulkLife.mode(mc.field_1724) == 2
                && !InnerWorld.clientActive.test(mc.field_1724);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Only the END phase passes, so state advances once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        class_310 mc = class_310.method_1551();
        boolean wanted = wanted(mc);
        // Entry resets the whole round; origin set to now makes beat 0 the entry moment, and
        // press() never scores beat 0.
        if (wanted && !active) {
            active = true;
            camYaw = Float.NaN;
            camLast = 0;
            savedCamera = mc.field_1690.method_31044();
            streak = 0;
            misses = 0;
            won = false;
            lastHit = -10;
            origin = System.nanoTime();
            lastSound = 0;
            subtitle = "";
            enterTicks = 0;
            exitTicks = 0;
        } else if (!wanted && active) {
            active = false;
            if (savedCamera != null && mc.field_1724 != null) mc.field_1690.method_31043(savedCamera);
            savedCamera = null;
            exitTicks = 14;
        }
        if (active) {
            // Re-applied on every active tick, so a change made elsewhere while inside does not
            // last.
            mc.field_1690.method_31043(class_5498.field_26665);
            enterTicks++;
        } else if (exitTicks > 0) {
            exitTicks--;
        }
    }

    /**
     * Scores a press by rounding elapsed beats to the nearest index. At 90 bpm a press at beat 3.1
     * has error 0.1 × 666.7 = 66.7 ms, within the default 120 ms, so it hits; at 3.3 the error is
     * 200 ms and it misses. A second press near the same beat fails nearest != lastHit and counts
     * as a miss.
     */
    static void press() {
        if (!active || won) return;
        class_310 mc = class_310.method_1551();
        long now = System.nanoTime();
        long period = period();
        double beat = (double) (now - origin) / period;
        long nearest = Math.round(beat);
        double error = Math.abs(beat - nearest) * period / 1.0e6;
        if (nearest >= 1 && error <= windowMs && nearest != lastHit) {
            streak++;
            lastHit = nearest;
            feedbackGood = true;
            feedbackAt = now;
            // The second argument grows by 0.06 per streak step, so each hit in a row sounds
            // different.
            mc.method_1483().method_4873(class_1109.method_4757(class_3417.field_26980, 1.2f + streak * 0.06f, 0.6f));
            if (streak == needed - 1 && needed > 2)
                say(WAVER[mc.field_1687.field_9229.method_43048(WAVER.length)]);
            // press() returns early once won is set, so Calm is sent only once per round.
            if (streak >= needed) {
                won = true;
                Combat.NET.sendToServer(new RageRoom.Calm());
                subtitle = "";
            }
        } else {
            miss(now);
        }
    }

    /**
     * Breaks the streak and counts a miss. feedbackAt is refreshed when a streak is broken, or
     * when no streak was running and the count before this miss is a multiple of 3, so the red
     * flash shows on the 1st, 4th, 7th miss in a row. The taunt fires when the count becomes 1, 4,
     * 7.
     */
    static void miss(long now) {
        class_310 mc = class_310.method_1551();
        if (streak > 0 || misses % 3 == 0) feedbackAt = now;
        feedbackGood = false;
        streak = 0;
        misses++;
        if (misses % 3 == 1)
            say(TAUNTS[mc.field_1687.field_9229.method_43048(TAUNTS.length)]);
    }

    static void say(String text) {
        subtitle = text;
        subtitleAt = System.nanoTime();
    }

    @SubscribeEvent
    public static void key(InputEvent.Key event) {
        class_310 mc = class_310.method_1551();
        // Ignored while a screen is open; action 1 is a GLFW press, so repeats and releases do not
        // score.
        if (!active || mc.field_1755 != null || event.getAction() != 1) return;
        if (mc.field_1690.field_1903.method_1417(event.getKey(), event.getScanCode()))
            press();
    }

    @SubscribeEvent
    public static void click(InputEvent.MouseButton.Pre event) {
        class_310 mc = class_310.method_1551();
        if (!active || mc.field_1755 != null || event.getAction() != 1) return;
        // Either of the two bindings scores, and the click is cancelled so it does not reach the
        // game; key events are not cancelled.
        if (mc.field_1690.field_1886.method_1433(event.getButton())
                || mc.field_1690.field_1903.method_1433(event.getButton())) {
            press();
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void heard(ClientChatReceivedEvent event) {
        String msg = event.getMessage().getString();
        // The prefix is 7 characters long, so substring(7) keeps only the spoken text.
        if (active && msg.startsWith("[Hulk] ")) say(msg.substring(7));
    }

    // Hide the regular HUD while the room is shown.
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void hide(RenderGuiOverlayEvent.Pre event) {
        if (active) event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void draw(RenderGuiEvent.Pre event) {
        // Runs first among handlers and draws the whole room over an opaque backdrop.
        if (!active) return;
        class_310 mc = class_310.method_1551();
        class_332 g = event.getGuiGraphics();
        // The frame is copied before any of the room is drawn, so the panel shows the world frame
        // without this overlay.
        grab(mc);
        int sw = g.method_51421();
        int sh = g.method_51443();
        long now = System.nanoTime();
        // Seconds of world time including the partial tick, at 20 ticks per second; drives every
        // animation.
        float time = (mc.field_1687.method_8510() + event.getPartialTick()) / 20.0f;
        // Whole beats elapsed; compared with lastSound so each new beat plays one tick even if
        // frames skip beats.
        long beatIndex = (now - origin) / period();

        if (beatIndex > lastSound && !won) {
            lastSound = beatIndex;
            // The second argument is 0.85 + bpm / 400, for example 1.075 at 90 bpm.
            mc.method_1483().method_4873(class_1109.method_4757(class_3417.field_38068, 0.85f + bpm / 400.0f, 0.9f));
        }
        // Letting the next beat pass without a press breaks the streak.
        if (!won && streak > 0 && now > origin + (long) ((lastHit + 1) * period() + windowMs * 1.0e6))
            miss(now);

        // Screen panel in the window's aspect ratio, capped in height
        float width = sw * 0.60f;
        // Example 1920×1080: width 1152 gives height 648, above 561.6, so height becomes 561.6 and
        // width 998.4, keeping the ratio.
        float height = width * sh / sw;
        if (height > sh * 0.52f) {
            height = sh * 0.52f;
            width = height * sw / sh;
        }
        float cx = sw / 2.0f;
        float cy = sh * 0.36f;
        float left = cx - width / 2.0f;
        float right = cx + width / 2.0f;
        float top = cy - height / 2.0f;
        float bottom = cy + height / 2.0f;

        Matrix4f m = g.method_51448().method_23760().method_23761();
        // Depth testing is off so each later layer simply paints over the earlier ones.
        RenderSystem.disableDepthTest();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        class_287 buf = begin();
        // Full-screen opaque black hides the world behind the room.
        quad(buf, m, 0, 0, sw, sh, 0, 0, 0, 1);

        // glow around the screen, a dark floor below it and the stand
        float glowR = 0.16f;
        float glowG = 0.2f;
        float glowB = 0.22f;
        glowRect(buf, m, left - 8, top - 8, right + 8, bottom + 8, 46, glowR, glowG, glowB, 0.32f);
        float floorY = bottom + 18;
        gradient(buf, m, 0, floorY, sw, sh, 0.035f, 0.042f, 0.045f, 1, 0, 0, 0, 1);
        glowRect(buf, m, cx - width * 0.42f, floorY, cx + width * 0.42f, floorY + 18, 30, glowR, glowG, glowB, 0.12f);
        quad(buf, m, cx - 7, bottom + 6, cx + 7, floorY, 0.06f, 0.06f, 0.065f, 1);
        quad(buf, m, cx - 32, floorY - 3, cx + 32, floorY + 3, 0.07f, 0.07f, 0.075f, 1);
        // bezel, inner border and blinking power light
        quad(buf, m, left - 7, top - 7, right + 7, bottom + 8, 0.085f, 0.085f, 0.09f, 1);
        quad(buf, m, left - 2, top - 2, right + 2, bottom + 2, 0.02f, 0.02f, 0.02f, 1);
        quad(buf, m, right - 12, bottom + 3, right - 9, bottom + 5, 0.25f, 0.6f, 0.3f,
                0.8f + 0.2f * (float) Math.sin(time * 3.0f));
        end(buf);

        // Set while field_6235 is positive; it drives the shake and the interference lines.
        boolean beating = mc.field_1724.field_6235 > 0;
        float shake = beating ? (float) Math.sin(time * 90.0f) * 3.0f : 0;
        RenderSystem.setShader(class_757::method_34543);
        // The panel texture is the copy made by grab() at the start of this frame.
        RenderSystem.setShaderTexture(0, copy.method_30277());
        class_287 bb = class_289.method_1348().method_1349();
        bb.method_1328(class_293.class_5596.field_27382, class_290.field_1575);
        // Brightness wobbles between about 0.86 and 1.0, with red and blue held slightly lower.
        float heartPulse = 0.93f + 0.04f * (float) Math.sin(time * 37.0f) + 0.03f * (float) Math.sin(time * 11.0f);
        // Texture v is 0 at the panel bottom and 1 at the top because framebuffer rows start at
        // the bottom.
        bb.method_22918(m, left + shake, bottom, 0).method_22913(0, 0).method_22915(0.92f * heartPulse, heartPulse, 0.94f * heartPulse, 1).method_1344();
        bb.method_22918(m, right + shake, bottom, 0).method_22913(1, 0).method_22915(0.92f * heartPulse, heartPulse, 0.94f * heartPulse, 1).method_1344();
        bb.method_22918(m, right + shake, top, 0).method_22913(1, 1).method_22915(0.92f * heartPulse, heartPulse, 0.94f * heartPulse, 1).method_1344();
        bb.method_22918(m, left + shake, top, 0).method_22913(0, 1).method_22915(0.92f * heartPulse, heartPulse, 0.94f * heartPulse, 1).method_1344();
        class_286.method_43433(bb.method_1326());

        buf = begin();
        // CRT scanlines over the panel
        for (float scan = top; scan < bottom; scan += 2) {
            quad(buf, m, left, scan, right, scan + 0.75f, 0, 0, 0, 0.22f);
        }
        // a faint bright band rolling down the panel
        float band = (top + (time * 18.0f % 1.4f) * height);
        quad(buf, m, left, band, right, Math.min(bottom, band + height * 0.08f), 1, 1, 1, 0.035f);
        // vignette along the panel edges
        float vig = Math.min(width, height) * 0.16f;
        gradient(buf, m, left, top, right, top + vig, 0, 0, 0, 0.55f, 0, 0, 0, 0);
        gradient(buf, m, left, bottom - vig, right, bottom, 0, 0, 0, 0, 0, 0, 0, 0.60f);
        // Dark at the panel edge fading to clear vig pixels inward; the right edge passes x2 < x1.
        hgradient(buf, m, left, top, left + vig, bottom, 0.5f);
        hgradient(buf, m, right, top, right - vig, bottom, 0.5f);
        // glare across the top-left corner
        tri(buf, m, left, top, left + width * 0.45f, top, left, top + height * 0.6f, 1, 1, 1, 0.05f);
        // interference lines while the player is hurt
        if (beating) {
            for (int i = 0; i < 7; i++) {
                float melt = top + (float) ((Math.sin(time * 53.0f + i * 7.1) * 0.5 + 0.5) * height);
                quad(buf, m, left, melt, right, Math.min(bottom, melt + 1 + i % 3), 1, 1, 1, 0.18f);
            }
        }
        end(buf);

        // Placed 30 px below the floor line but never lower than 52 px above the screen bottom.
        heart(g, m, mc, cx, Math.min(floorY + 30, sh - 52), now);

        if (!subtitle.isEmpty()) {
            float age = (now - subtitleAt) / 1.0e9f;
            if (age < 4.5f) {
                // Fades in over the first 0.25 s and out over the last 0.5 s; at age 4.3 s the
                // factor is 0.4, giving alpha 102.
                int alpha = (int) (255 * Math.min(1, Math.min(age * 4, (4.5f - age) * 2)));
                if (alpha > 8) {
                    g.method_27534(mc.field_1772, class_2561.method_43470("\"" + subtitle + "\""),
                            (int) cx, (int) (top - 16), (alpha << 24) | 0x5CE04A);
                }
            }
        }

        // Black fade-in over the first 10 active ticks; tick() has already counted the entry tick.
        if (enterTicks < 10) {
            buf = begin();
            quad(buf, m, 0, 0, sw, sh, 0, 0, 0, 1.0f - (enterTicks + event.getPartialTick()) / 10.0f);
            end(buf);
        }
        RenderSystem.enableDepthTest();
    }

    @SubscribeEvent
    public static void after(RenderGuiEvent.Post event) {
        // Only after exit while the countdown runs; alpha falls from 1 toward 0 over 14 ticks.
        if (active || exitTicks <= 0) return;
        class_332 g = event.getGuiGraphics();
        Matrix4f m = g.method_51448().method_23760().method_23761();
        RenderSystem.disableDepthTest();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        class_287 buf = begin();
        quad(buf, m, 0, 0, g.method_51421(), g.method_51443(), 0, 0, 0, Math.max(0, (exitTicks - event.getPartialTick()) / 14));
        end(buf);
        RenderSystem.enableDepthTest();
    }

    /**
     * tick is the phase within the current beat, 0 to 1. beatLevel is about 1 just after a beat
     * (e^0 plus a tiny term), about 0.03 at mid-beat, and rises again right before the next beat.
     */
    static void heart(class_332 g, Matrix4f m, class_310 mc, float cx, float cy, long now) {
        long period = period();
        double beat = (double) (now - origin) / period;
        double tick = beat - Math.floor(beat);
        float beatLevel = (float) Math.exp(-tick * 7.0) + (float) Math.exp(-(1.0 - tick) * 30.0);

        float radius = 11.0f;
        // an outer ring closes in on the heart over each beat
        float ring = radius * (1.0f + 2.4f * (float) (1.0 - tick));
        class_287 buf = begin();
        boolean fresh = now - feedbackAt < 450.0e6;
        // Inner ring is green after a hit, red after a miss, grey otherwise.
        ring(buf, m, cx, cy, radius, 1.6f,
                fresh ? (feedbackGood ? 0.35f : 0.9f) : 0.85f,
                fresh ? (feedbackGood ? 0.95f : 0.25f) : 0.85f,
                fresh ? (feedbackGood ? 0.40f : 0.22f) : 0.85f, 0.9f);
        ring(buf, m, cx, cy, ring, 1.4f, 0.95f, 0.2f, 0.22f, 0.25f + 0.6f * (float) tick);
        // Heart scale runs from 6.5 px up to about 7.9 px at the beat peak.
        float size = 6.5f * (1.0f + 0.22f * beatLevel);
        disc(buf, m, cx - size * 0.45f, cy - size * 0.20f, size * 0.62f, 0.78f, 0.08f, 0.12f, 1.0f);
        disc(buf, m, cx + size * 0.45f, cy - size * 0.20f, size * 0.62f, 0.78f, 0.08f, 0.12f, 1.0f);
        tri(buf, m, cx - size * 1.05f, cy - size * 0.05f, cx + size * 1.05f, cy - size * 0.05f, cx, cy + size * 1.05f, 0.78f, 0.08f, 0.12f, 1);
        // glint catching the light
        disc(buf, m, cx - size * 0.55f, cy - size * 0.38f, size * 0.18f, 1, 0.55f, 0.55f, 0.50f);

        // One cell per beat needed; lit cells show the current streak.
        float cell = 6;
        float gap = 4;
        // Example: needed 5 gives 5 × 6 + 4 × 4 = 46 px, centred on cx.
        float total = needed * cell + (needed - 1) * gap;
        float x = cx - total / 2.0f;
        float y = cy + radius + 12;
        for (int i = 0; i < needed; i++) {
            boolean lit = i < streak;
            float xx = x + i * (cell + gap);
            quad(buf, m, xx, y, xx + cell, y + cell,
                    lit ? 0.35f : 0.16f, lit ? 0.95f : 0.17f, lit ? 0.40f : 0.18f, lit ? 1.0f : 0.9f);
        }
        end(buf);

        // Names the key bound to field_1903, the same binding key() checks.
        String key = mc.field_1690.field_1903.method_16007().getString();
        g.method_27534(mc.field_1772,
                class_2561.method_43470(won ? "Banner's heart slows down..." : "Press " + key + " (or click) on the beat to calm Banner's heart"),
                (int) cx, (int) (y + cell + 6), won ? 0x7CE070 : 0x9A9A9A);
        if (fresh && !won)
            g.method_27534(mc.field_1772, class_2561.method_43470(feedbackGood ? "CALMER" : "MISSED"),
                    (int) (cx + radius * 4.2f), (int) cy - 4, feedbackGood ? 0x6CE070 : 0xE05050);
    }

    // Third-person camera that slowly follows the body yaw with a gentle sway.
    // Returns x, y, z, yaw, pitch while the room is active, otherwise null.
    public static double[] cinematic(class_1297 entity, float partialTick) {
        class_310 mc = class_310.method_1551();
        // Returns null for any entity other than the local player, outside the room, or with no
        // world.
        if (!active || entity != mc.field_1724 || mc.field_1687 == null) return null;
        class_746 player = mc.field_1724;
        float body = class_3532.method_17821(partialTick, player.field_6220, player.field_6283);
        long now = System.nanoTime();
        // Frame time is clamped to 0.1 s so a long pause does not make the camera jump.
        float dt = camLast == 0 ? 0.05f : Math.min(0.1f, (now - camLast) / 1.0e9f);
        camLast = now;
        if (Float.isNaN(camYaw)) camYaw = body;
        // Eases camYaw toward the body yaw by 1 - e^(-2.2·dt); at dt 0.05 that is about 10% per
        // frame.
        camYaw = class_3532.method_17821(1.0f - (float) Math.exp(-dt * 2.2f), camYaw, body);
        // sway left and right around the followed yaw
        double yaw = Math.toRadians(camYaw + 16.0 * Math.sin(now / 1.0e9 * 0.3));
        class_243 side = new class_243(Math.sin(yaw), 0, -Math.cos(yaw));
        class_243 eye = player.method_30950(partialTick).method_1031(0, player.method_17682() * 0.62, 0);
        // The target sits 4.2 + 0.9·h along the side vector and 1.1 + 0.25·h above the eye point,
        // where h is method_17682().
        class_243 wanted = eye.method_1019(side.method_1021(4.2 + player.method_17682() * 0.9)).method_1031(0, 1.1 + player.method_17682() * 0.25, 0);
        class_3965 hit = mc.field_1687.method_17742(new class_3959(eye, wanted,
                class_3959.class_3960.field_23142, class_3959.class_242.field_1348, player));
        // If the ray from the eye is blocked, the camera sits 0.3 blocks back from the hit point
        // toward the eye.
        class_243 cam = hit.method_17783() == class_239.class_240.field_1333
                ? wanted : hit.method_17784().method_1019(eye.method_1020(hit.method_17784()).method_1029().method_1021(0.3));
        // Yaw and pitch in degrees are taken from the vector from camera to eye, so the camera
        // always faces the player.
        class_243 look = eye.method_1020(cam);
        return new double[]{
                cam.field_1352, cam.field_1351, cam.field_1350,
                Math.toDegrees(Math.atan2(look.field_1350, look.field_1352)) - 90,
                -Math.toDegrees(Math.atan2(look.field_1351, Math.sqrt(look.field_1352 * look.field_1352 + look.field_1350 * look.field_1350)))
        };
    }

    /**
     * Starts a coloured-quad batch on the shared buffer; each begin() must be closed by end()
     * before another batch starts.
     */
    static class_287 begin() {
        RenderSystem.setShader(class_757::method_34540);
        class_287 buf = class_289.method_1348().method_1349();
        buf.method_1328(class_293.class_5596.field_27382, class_290.field_1576);
        return buf;
    }

    static void end(class_287 buf) {
        class_286.method_43433(buf.method_1326());
    }

    /**
     * Vertices go bottom-left, bottom-right, top-right, top-left, with y1 the top edge.
     */
    static void quad(class_287 buf, Matrix4f m, float x1, float y1, float x2, float y2, float r, float g, float b, float a) {
        buf.method_22918(m, x1, y2, 0).method_22915(r, g, b, a).method_1344();
        buf.method_22918(m, x2, y2, 0).method_22915(r, g, b, a).method_1344();
        buf.method_22918(m, x2, y1, 0).method_22915(r, g, b, a).method_1344();
        buf.method_22918(m, x1, y1, 0).method_22915(r, g, b, a).method_1344();
    }

    /**
     * Colour 1 is used on the y1 edge and colour 2 on the y2 edge.
     */
    static void gradient(class_287 buf, Matrix4f m, float x1, float y1, float x2, float y2,
                         float r1, float g1, float b1, float a1, float r2, float g2, float b2, float a2) {
        buf.method_22918(m, x1, y2, 0).method_22915(r2, g2, b2, a2).method_1344();
        buf.method_22918(m, x2, y2, 0).method_22915(r2, g2, b2, a2).method_1344();
        buf.method_22918(m, x2, y1, 0).method_22915(r1, g1, b1, a1).method_1344();
        buf.method_22918(m, x1, y1, 0).method_22915(r1, g1, b1, a1).method_1344();
    }

    /**
     * Black with alpha a at x1 fading to clear at x2; x2 may be left of x1.
     */
    static void hgradient(class_287 buf, Matrix4f m, float x1, float y1, float x2, float y2, float a) {
        buf.method_22918(m, x1, y2, 0).method_22915(0, 0, 0, a).method_1344();
        buf.method_22918(m, x2, y2, 0).method_1336(0, 0, 0, 0).method_1344();
        buf.method_22918(m, x2, y1, 0).method_1336(0, 0, 0, 0).method_1344();
        buf.method_22918(m, x1, y1, 0).method_22915(0, 0, 0, a).method_1344();
    }

    /**
     * Sent as a quad with the first vertex repeated, so triangles fit into the same quad batch.
     */
    static void tri(class_287 buf, Matrix4f m, float x1, float y1, float x2, float y2, float x3, float y3, float r, float g, float b, float a) {
        buf.method_22918(m, x1, y1, 0).method_22915(r, g, b, a).method_1344();
        buf.method_22918(m, x3, y3, 0).method_22915(r, g, b, a).method_1344();
        buf.method_22918(m, x2, y2, 0).method_22915(r, g, b, a).method_1344();
        buf.method_22918(m, x1, y1, 0).method_22915(r, g, b, a).method_1344();
    }

    /**
     * Twenty 18-degree wedges, each a quad whose centre vertex is repeated.
     */
    static void disc(class_287 buf, Matrix4f m, float cx, float cy, float radius, float r, float g, float b, float a) {
        int segments = 20;
        for (int i = 0; i < segments; i++) {
            double t0 = i * Math.PI / (segments / 2.0);
            double t1 = (i + 1) * Math.PI / (segments / 2.0);
            buf.method_22918(m, cx, cy, 0).method_22915(r, g, b, a).method_1344();
            buf.method_22918(m, cx + (float) Math.cos(t1) * radius, cy + (float) Math.sin(t1) * radius, 0).method_22915(r, g, b, a).method_1344();
            buf.method_22918(m, cx + (float) Math.cos(t0) * radius, cy + (float) Math.sin(t0) * radius, 0).method_22915(r, g, b, a).method_1344();
            buf.method_22918(m, cx, cy, 0).method_22915(r, g, b, a).method_1344();
        }
    }

    /**
     * Thirty-six 10-degree segments spanning radius - width to radius + width, so the band is 2 ×
     * width thick.
     */
    static void ring(class_287 buf, Matrix4f m, float cx, float cy, float radius, float width, float r, float g, float b, float a) {
        int segments = 36;
        for (int i = 0; i < segments; i++) {
            double t0 = i * Math.PI / (segments / 2.0);
            double t1 = (i + 1) * Math.PI / (segments / 2.0);
            float c0 = (float) Math.cos(t0), s0 = (float) Math.sin(t0);
            float c1 = (float) Math.cos(t1), s1 = (float) Math.sin(t1);
            buf.method_22918(m, cx + c0 * (radius - width), cy + s0 * (radius - width), 0).method_22915(r, g, b, a).method_1344();
            buf.method_22918(m, cx + c1 * (radius - width), cy + s1 * (radius - width), 0).method_22915(r, g, b, a).method_1344();
            buf.method_22918(m, cx + c1 * (radius + width), cy + s1 * (radius + width), 0).method_22915(r, g, b, a).method_1344();
            buf.method_22918(m, cx + c0 * (radius + width), cy + s0 * (radius + width), 0).method_22915(r, g, b, a).method_1344();
        }
    }

    /**
     * Four strips fade from alpha a at the rectangle edges to clear spread pixels out; the corners
     * and the inside stay unfilled.
     */
    static void glowRect(class_287 buf, Matrix4f m, float x1, float y1, float x2, float y2,
                         float spread, float r, float g, float b, float a) {
        gradient(buf, m, x1, y1 - spread, x2, y1, r, g, b, 0, r, g, b, a);
        gradient(buf, m, x1, y2, x2, y2 + spread, r, g, b, a, r, g, b, 0);
        buf.method_22918(m, x1 - spread, y2, 0).method_22915(r, g, b, 0).method_1344();
        buf.method_22918(m, x1, y2, 0).method_22915(r, g, b, a).method_1344();
        buf.method_22918(m, x1, y1, 0).method_22915(r, g, b, a).method_1344();
        buf.method_22918(m, x1 - spread, y1, 0).method_22915(r, g, b, 0).method_1344();
        buf.method_22918(m, x2, y2, 0).method_22915(r, g, b, a).method_1344();
        buf.method_22918(m, x2 + spread, y2, 0).method_22915(r, g, b, 0).method_1344();
        buf.method_22918(m, x2 + spread, y1, 0).method_22915(r, g, b, 0).method_1344();
        buf.method_22918(m, x2, y1, 0).method_22915(r, g, b, a).method_1344();
    }

    // Copies the main framebuffer so the frame can be drawn as a texture on the panel.
    static void grab(class_310 mc) {
        class_276 main = mc.method_1522();
        // Recreated on any size change, freeing the old copy first so textures are not leaked.
        if (copy == null || copy.field_1482 != main.field_1482 || copy.field_1481 != main.field_1481) {
            if (copy != null) copy.method_1238();
            copy = new class_6367(main.field_1482, main.field_1481, false, class_310.field_1703);
            copy.method_1232(GL11.GL_LINEAR);
        }
        // Blits the whole main colour buffer into the copy with linear filtering.
        GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, main.field_1476);
        GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, copy.field_1476);
        GlStateManager._glBlitFrameBuffer(0, 0, main.field_1482, main.field_1481,
                0, 0, copy.field_1482, copy.field_1481,
                GL11.GL_COLOR_BUFFER_BIT, GL11.GL_LINEAR);
        // Binds main again for writing so the rest of the frame draws to it, not to the copy.
        main.method_1235(true);
    }

    /**
     * Not instantiable; all state and handlers are static.
     */
    private RageRoomClient() {}
}

/*
 * Runs the client side of a scripted capture sequence. Its state (phase, age, bpm, dose, flags,
 * origin, dents) arrives through the Capture.synced handler, and age then advances locally between
 * updates. The tick handler counts clock, decays the timed effect levels, smooths shownBpm and
 * writes one waveform sample per tick into the TRACE ring. It also plays sounds at set points in
 * each phase. The input, camera, GUI and world handlers only read this shared static state. phase
 * -1 means no capture and most handlers return early then, except draw, which keeps running while
 * whiteout or subtitles remain.
 */
package com.talvevik;

import com.mojang.blaze3d.systems.RenderSystem;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.InputEvent;
import com.zemobaki.forgeport.client.event.MovementInputUpdateEvent;
import com.zemobaki.forgeport.client.event.RenderGuiEvent;
import com.zemobaki.forgeport.client.event.RenderGuiOverlayEvent;
import com.zemobaki.forgeport.client.event.RenderLevelStageEvent;
import com.zemobaki.forgeport.client.event.ViewportEvent;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import net.minecraft.class_1109;
import net.minecraft.class_1297;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_287;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5481;
import net.minecraft.class_5498;
import net.minecraft.class_744;
import net.minecraft.class_7833;
import net.minecraft.class_8002;

import org.joml.Matrix4f;

/**
 * Client side of the capture: struggle input, camera shake, the phase 2
 * cinematic shot, the monitor panel, in-world rendering and subtitles.
 */
@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class CaptureClient {

    /**
     * phase -1 means no capture and 0 to 4 are the script's stages. age is reset by each sync and
     * incremented by tick in between, so timings stay smooth between updates. flags is a bit set:
     * 1 alarm, 2 resisted, 4 dim, 8 shocked, 0x10 and 0x20 shake, and 0x40 skips the phase 0 tilt
     * and tinnitus.
     */
    static int phase = -1, age, flags, dents;
    /**
     * bpm is the synced target and shownBpm the smoothed value that every display and the
     * heartbeat tempo use.
     */
    static float bpm = 72, shownBpm = 72, dose;
    /**
     * World anchor for the cinematic path and for every in-world drawing, which world() draws
     * relative to it.
     */
    static class_2338 origin = class_2338.field_10980;
    /**
     * Holds the camera setting from before phase 2 so it can be restored; null when nothing is
     * saved.
     */
    static class_5498 savedCamera;

    /**
     * Counts ticks while field_1724 and field_1687 exist and is never reset, so it serves as the
     * time base for subtitles, sparks and pulses.
     */
    static long clock;
    /**
     * Effect levels that are raised by sync flags and decay each tick at their own rate. For
     * example, dim falls by 0.025 a tick, so it lasts 40 ticks from 1, while shake 1.6 lasts 20
     * ticks.
     */
    static float shake, flash, dim, resisted, shocked, whiteout;
    /**
     * The age value at the last heartbeat; the monitor's heart glyph lights for 4 ticks after it.
     */
    static float lastBeat;

    /**
     * Any phase from 0 up counts as captured.
     */
    public static boolean captured() { return phase >= 0; }
    static boolean alarm()           { return (flags & 1) != 0; }

    /**
     * at is the clock value when the line arrived. life is compared with elapsed clock divided by
     * 20, so 3.2 means 64 ticks.
     */
    record Sub(int speaker, String text, long at, float life) {}
    /**
     * Holds the visible lines, oldest first. Capture.spoken keeps it at three or fewer.
     */
    static final List<Sub> SUBS = new ArrayList<>();

    static {
        // prev is kept so that transitions can be detected below, such as 4 to -1 for the white
        // fade or entering phase 1.
        Capture.synced = p -> {
            int prev = phase;
            phase = p.phase();
            age = p.age();
            bpm = p.bpm();
            dose = p.dose();
            flags = p.flags();
            origin = p.origin();
            dents = p.dents();
            // Each flag bit only raises its effect to a start value, so repeated syncs with the
            // same bit keep the effect topped up instead of stacking.
            if ((flags & 4) != 0) dim = 1f;
            if ((flags & 2) != 0) resisted = 1f;
            if ((flags & 8) != 0) { shocked = 1f; shake = Math.max(shake, 0.6f); }
            if ((flags & 0x10) != 0) shake = Math.max(shake, 0.8f);
            if ((flags & 0x20) != 0) { shake = Math.max(shake, 1.6f); flash = Math.max(flash, 0.6f); }
            if (phase == -1 && prev == 4) whiteout = 1f;   // leaving phase 4 fades in from white
            // Ending the capture drops every subtitle at once.
            if (phase == -1) SUBS.clear();
            // Zeroing the ring makes the phase 1 monitor start from a flat line rather than
            // samples left from an earlier run.
            if (prev != 1 && phase == 1) Arrays.fill(CaptureClient.TRACE, 0f);   // clean trace on entering phase 1
            // Any phase change other than into phase 1 drops speaker 3 lines.
            if (prev != phase && phase != 1) SUBS.removeIf(s -> s.speaker() == 3);  // speaker 3 lines only last through phase 1
        };
        // Handles an incoming line. A speaker 0 line is preceded by the CHIME sound, but only
        // while field_1724 exists.
        Capture.spoken = l -> {
            class_310 mc = class_310.method_1551();
            if (l.speaker() == 0 && mc.field_1724 != null)
                mc.method_1483().method_4873(class_1109.method_4757(Containment.CHIME.get(), 1f, 0.45f));
            // A new line replaces the previous one from the same speaker, except speaker 3, whose
            // lines pile up.
            SUBS.removeIf(s -> s.speaker() == l.speaker() && l.speaker() != 3);
            // Checked after the replacement, so dropping the oldest entry leaves room and the list
            // never exceeds three.
            if (SUBS.size() >= 3) SUBS.remove(0);
            // Speaker 3 lines get a fixed 9. Others get 1.6 plus 0.055 per character with a floor
            // of 3.2: 20 characters give 2.7, which rises to 3.2, and 60 give 4.9.
            SUBS.add(new Sub(l.speaker(), l.text(), clock, l.speaker() == 3 ? 9f : Math.max(3.2f, 1.6f + l.text().length() * 0.055f)));
        };
    }

    // ----- clock & input -------------------------------------------------------

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent e) {
        // Runs once per tick, on the END phase only.
        if (e.phase != TickEvent.Phase.END) return;
        class_310 mc = class_310.method_1551();
        // With no field_1724 or field_1687, the capture state is dropped so nothing is drawn once
        // a world is entered again.
        if (mc.field_1724 == null || mc.field_1687 == null) { phase = -1; SUBS.clear(); return; }
        clock++;
        // Decay runs even when phase is -1, so shake and whiteout finish fading after the capture
        // ends.
        shake = Math.max(0, shake - 0.08f);
        flash = Math.max(0, flash - 0.05f);
        dim = Math.max(0, dim - 0.025f);
        resisted = Math.max(0, resisted - 0.04f);
        shocked = Math.max(0, shocked - 0.06f);
        whiteout = Math.max(0, whiteout - 0.04f);
        // Elapsed ticks over 20 are compared with life, so a 3.2 line is removed 65 ticks after it
        // arrived.
        SUBS.removeIf(s -> (clock - s.at()) / 20f > s.life());

        // Force a fixed camera type during the phase 2 shot, restore the player's afterwards.
        boolean shot = phase == 2;
        // The value is saved only once, on the first phase 2 tick, so later forced values never
        // overwrite it.
        if (shot && savedCamera == null) savedCamera = mc.field_1690.method_31044();
        // Set every tick in phase 2, so any change to the setting during the shot is undone on the
        // next tick.
        if (shot) mc.field_1690.method_31043(class_5498.field_26665);
        else if (savedCamera != null) { mc.field_1690.method_31043(savedCamera); savedCamera = null; }

        // Everything below is capture-only; age does not advance outside a capture.
        if (phase < 0) return;
        age++;
        // method_16439 runs with factor 0.25 each tick, so a jump in synced bpm reaches the
        // displays over several ticks.
        shownBpm = class_3532.method_16439(0.25f, shownBpm, bpm);

        // Heartbeat. Tempo follows bpm, pitch rises above 120 bpm.
        if (phase == 1 && age > 20) {
            // With one age step per tick, a beat lasts 1200 / bpm ticks: 72 gives 16.7 and 150
            // gives 8. The floor of 40 caps the gap at 30 ticks.
            float period = 1200f / Math.max(40, shownBpm);
            // The BEEP's second argument grows above 120 bpm: at 160 it is 1.1.
            if (age - lastBeat >= period) {
                lastBeat = age;
                mc.method_1483().method_4873(class_1109.method_4757(
                        Containment.BEEP.get(), 1f + Math.max(0, shownBpm - 120f) / 400f, 0.32f));
            }
        }
        // At the start of phase 2, age is small again while lastBeat may still hold a larger phase
        // 1 value, so it is pulled back to keep age - lastBeat from going negative.
        if (shot && age < 4) lastBeat = age;

        // Monitor trace with QRS spike.
        float period = 1200f / Math.max(40, shownBpm);
        // tracePhase advances one unit per beat, so its fraction gives the position within the
        // current beat for the waveform below.
        tracePhase += 1f / period;
        float cardiac = 0;
        float ph = tracePhase % 1f;
        // Phase 2 replaces the beat shape with a fast sine, plus random noise for its first 30
        // ticks.
        if (phase == 2) {
            cardiac = (float) Math.sin(age * 1.7) * 0.15f + (age < 30 ? (float) (Math.random() - 0.5) * 0.9f : 0);
        } else if (ph < 0.05f) cardiac = 0.15f;
        else if (ph < 0.09f) cardiac = -0.25f;
        else if (ph < 0.13f) cardiac = 1.0f;
        else if (ph < 0.17f) cardiac = -0.45f;
        else if (ph > 0.35f && ph < 0.5f) cardiac = 0.18f * (float) Math.sin((ph - 0.35f) / 0.15f * Math.PI);
        // A ring buffer of one sample per tick. traceHead always points at the oldest sample,
        // which the next write overwrites.
        TRACE[traceHead] = cardiac;
        traceHead = (traceHead + 1) % TRACE.length;

        // alarmTick advances only while the alarm is on outside phase 4, so the SIREN plays on the
        // first alarm tick and every 30th after it.
        if (alarm() && phase != 4 && ++alarmTick % 30 == 1)
            mc.method_1483().method_4873(class_1109.method_4757(Containment.SIREN.get(), 1f, 0.38f));

        // Tinnitus at the start of phase 0 unless flag 0x40 is set.
        if (phase == 0 && age == 2 && (flags & 0x40) == 0)
            mc.method_1483().method_4873(class_1109.method_4757(Containment.TINNITUS.get(), 1f, 0.7f));
        // Plays once as phase 4 begins; it does not repeat because age == 1 holds for one tick
        // only.
        if (phase == 4 && age == 1)
            mc.method_1483().method_4873(class_1109.method_4757(class_3417.field_14703, 0.6f, 0.9f));
    }

    /**
     * 120 samples; at one per tick the monitor shows the last 120 ticks.
     */
    static final float[] TRACE = new float[120];
    static int traceHead;
    static float tracePhase;
    /**
     * Counter for the siren interval. It is never reset, so the next alarm run starts
     * mid-interval.
     */
    static int alarmTick;

    /**
     * Struggling opens only after age 80, when the phase 1 lid animation is over.
     */
    static boolean struggling() { return phase == 1 && age > 80; }

    /**
     * Sends one Struggle message per press and gives a small shake as feedback.
     */
    static void pull() {
        Combat.NET.sendToServer(new Capture.Struggle());
        shake = Math.max(shake, 0.25f);
    }

    /** The jump key struggles. */
    @SubscribeEvent
    public static void key(InputEvent.Key e) {
        class_310 mc = class_310.method_1551();
        // Acts only when field_1755 is null and the action value is 1.
        if (!struggling() || mc.field_1755 != null || e.getAction() != 1) return;
        // Matches the event's key and scan code against the field_1903 binding, which the panel
        // text also names as the struggle key.
        if (mc.field_1690.field_1903.method_1417(e.getKey(), e.getScanCode())) pull();
    }

    @SubscribeEvent
    public static void click(InputEvent.MouseButton.Pre e) {
        class_310 mc = class_310.method_1551();
        // Clicks are handled in phases 0, 1, 2 and 4; phase 3 leaves them alone.
        if (phase < 0 || phase == 3 || mc.field_1755 != null || e.getAction() != 1) return;
        // Any of the three bindings counts, so clicking with either attack or use mappings also
        // struggles.
        if (mc.field_1690.field_1886.method_1433(e.getButton())
                || mc.field_1690.field_1904.method_1433(e.getButton())
                || mc.field_1690.field_1903.method_1433(e.getButton())) {
            // The click is cancelled even when struggling is not yet open, so it never reaches
            // normal handling during the capture.
            if (struggling()) pull();
            e.setCanceled(true);
        }
    }

    /** Strip movement input during the capture. */
    @SubscribeEvent
    public static void movement(MovementInputUpdateEvent e) {
        // Phases 3 and 4 give movement back; phases 0 to 2 clear both axes and all flags each
        // update.
        if (phase < 0 || phase == 3 || phase == 4) return;
        class_744 in = e.getInput();
        in.field_3903 = false;
        in.field_3904 = false;
        in.field_3905 = 0;
        in.field_3907 = 0;
        in.field_3906 = false;
        in.field_3908 = false;
        in.field_3909 = false;
        in.field_3910 = false;
    }

    // ----- the shake -----------------------------------------------------------

    @SubscribeEvent
    public static void camera(ViewportEvent.ComputeCameraAngles e) {
        // Keeps shaking after the capture until shake reaches 0.
        if (phase < 0 && shake <= 0) return;
        // Adding the partial tick gives smooth motion between ticks. The three sines use different
        // rates (2.9, 3.7, 3.1) so roll, pitch and yaw do not move in step.
        float t = clock + (float) e.getPartialTick();
        float roll = 0;

        // Tilt over as phase 0 goes on.
        if (phase == 0 && (flags & 0x40) == 0) roll += class_3532.method_15363((age - 6) / 40f, 0, 1) * 22f * (1 + 0.08f * (float) Math.sin(t * 0.4));
        // The tilt rights itself early in phase 1.
        if (phase == 1 && age < 70) roll += (1 - age / 70f) * 14f;

        // At the maximum synced value of 1.6, roll swings up to about 3.5 degrees, pitch 2.9 and
        // yaw 2.2.
        float s = shake;
        e.setRoll(e.getRoll() + roll + s * (float) Math.sin(t * 2.9) * 2.2f);
        e.setPitch(e.getPitch() + s * (float) Math.sin(t * 3.7 + 1) * 1.8f);
        e.setYaw(e.getYaw() + s * (float) Math.sin(t * 3.1 + 2) * 1.4f);
    }

    // ----- The scripted camera. -----

    // Phase 2: eases along a short path relative to origin while looking at a fixed point.
    public static double[] cinematic(class_1297 entity, float partialTick) {
        class_310 mc = class_310.method_1551();
        // Returns null outside phase 2 or for any entity other than field_1724. Otherwise it
        // returns x, y, z, yaw and pitch in degrees.
        if (phase != 2 || entity != mc.field_1724) return null;

        // Progress runs over 160 ticks, and the smoothstep on the next line eases it in and out: u
        // 0.5 gives e 0.5, and u 0.25 gives e 0.156.
        float u = class_3532.method_15363((age + partialTick) / 160f, 0f, 1f);
        float e = u * u * (3f - 2f * u);
        // Over the shot the camera moves from offset (-1.8, 3.1, 0.7) to (-0.7, 2.65, 1.3) from
        // origin.
        double dx = -1.8 + 1.1 * e;
        double dy = 3.1 - 0.45 * e;
        double dz = 0.7 + 0.6 * e;

        // The look target is origin plus (7.5, 1.4..2.5, 3.5); subtracting the camera offset gives
        // the view direction.
        class_243 look = new class_243(7.5, 1.4 + 1.1 * e, 3.5).method_1023(dx, dy, dz);
        float shx = shake * (float) Math.sin(clock * 2.7) * 0.08f;
        float shy = shake * (float) Math.sin(clock * 3.3) * 0.06f;
        // At e 0 the direction is (9.3, -1.7, 2.8), which gives yaw atan2(2.8, 9.3) - 90 ≈ -73.2
        // and pitch -atan2(-1.7, 9.71) ≈ 9.9, looking slightly down.
        return new double[] {
                origin.method_10263() + dx + shx, origin.method_10264() + dy + shy, origin.method_10260() + dz,
                Math.toDegrees(Math.atan2(look.field_1350, look.field_1352)) - 90.0,
                -Math.toDegrees(Math.atan2(look.field_1351,
                        Math.sqrt(look.field_1352 * look.field_1352 + look.field_1350 * look.field_1350)))
        };
    }

    // ----- the HUD -------------------------------------------------------------

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void hide(RenderGuiOverlayEvent.Pre e) {
        // HIGH priority, so the cancellation happens before most other listeners see the overlay.
        if (phase < 0) return;
        // The overlays stay hidden for the first 30 ticks of phase 2, which matches the green
        // pulse that draw() shows over the first 26 ticks.
        if (phase == 0 || phase == 1 || phase == 4 || (phase == 2 && age < 30)) {
            var id = e.getOverlay().id().method_12832();
            if (!id.equals("chat_panel") && !id.equals("subtitles")) e.setCanceled(true);
        }
    }

    /**
     * LOW priority draws after most other GUI content, so the overlays sit on top.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void draw(RenderGuiEvent.Post e) {
        class_310 mc = class_310.method_1551();
        // After the capture ends, drawing continues until whiteout has faded and every subtitle
        // has expired.
        if (mc.field_1724 == null || (phase < 0 && whiteout <= 0 && SUBS.isEmpty())) return;
        class_332 g = e.getGuiGraphics();
        int w = g.method_51421(), h = g.method_51443();
        float pt = e.getPartialTick(), t = age + pt;
        Matrix4f m = g.method_51448().method_23760().method_23761();
        // Depth test is turned off for the whole pass and restored at the end.
        RenderSystem.disableDepthTest();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // All full-screen quads share this one batch, which is closed before the monitor, because
        // monitor() and sparks() open their own.
        class_287 buf = RageRoomClient.begin();

        // The pulse has a period of 30 ticks, the same as the siren interval, and alpha goes
        // between 0.10 and 0.20.
        if (alarm() && phase != 4)
            vignette(buf, m, w, h, 0.85f, 0.05f, 0.04f,
                    0.10f + 0.10f * (float) Math.max(0, Math.sin((clock + pt) * Math.PI / 15)));

        if (phase == 0) {
            // Darkness grows, then the lids shut.
            float in = class_3532.method_15363((t - 10) / 70f, 0, 1);
            // in ramps from t 10 to t 80.
            vignette(buf, m, w, h, 0.18f, 0, 0, 0.35f + 0.5f * in);
            RageRoomClient.quad(buf, m, 0, 0, w, h, 0, 0, 0, 0.55f * in);
            // With flag 0x40 the lids shut in one plain ramp from t 40 to t 70; otherwise
            // closing() adds the flutters.
            lids(buf, m, w, h, (flags & 0x40) != 0 ? class_3532.method_15363((t - 40) / 30f, 0, 1) : closing(t));
        }

        if (phase == 1) {
            // First, lids part to show the room.
            if (age < 80) lids(buf, m, w, h, opening(t));
            // A constant dark vignette frames the whole of phase 1.
            vignette(buf, m, w, h, 0, 0, 0, 0.45f);
            if (dim > 0) RageRoomClient.quad(buf, m, 0, 0, w, h, 0.02f, 0.03f, 0.06f, 0.55f * dim);
            if (shocked > 0) RageRoomClient.quad(buf, m, 0, 0, w, h, 0.75f, 0.9f, 1f, shocked * 0.35f);
            if (resisted > 0) vignette(buf, m, w, h, 0.3f, 1f, 0.3f, resisted * 0.22f);
        }

        // A green flicker that fades out over the first 26 ticks of phase 2.
        if (phase == 2 && age < 26)
            RageRoomClient.quad(buf, m, 0, 0, w, h, 0.6f, 1f, 0.55f, (float) Math.max(0, Math.sin(t * 1.9)) * (1 - age / 26f) * 0.4f);
        if (flash > 0) RageRoomClient.quad(buf, m, 0, 0, w, h, 1f, 1f, 0.95f, flash * 0.45f);

        // Phase 4 fades to white.
        if (phase == 4) {
            // Squaring makes the white grow slowly at first: at t 29, open is 0.5 and alpha 0.25,
            // reaching full white at t 44.
            float open = class_3532.method_15363((t - 14) / 30f, 0, 1);
            RageRoomClient.quad(buf, m, 0, 0, w, h, 1f, 1f, 0.97f, open * open);
        }
        // whiteout is set in the sync handler when phase 4 ends, so the white screen fades out
        // over about 25 ticks.
        if (phase < 0 && whiteout > 0) RageRoomClient.quad(buf, m, 0, 0, w, h, 1f, 1f, 0.97f, whiteout);
        // The batch must be ended here, before monitor() starts its own.
        RageRoomClient.end(buf);

        // (age - 70 + 10) / 12 is (age - 60) / 12, so the panel slides in from age 60 to 72.
        if (phase == 1 && age >= 60) monitor(g, m, mc, w, h, class_3532.method_15363((age - 70 + 10) / 12f, 0, 1));
        if (phase == 1 && (shocked > 0 || phase == 2)) sparks(g, w, h);
        subtitles(g, mc, w, h);
        RenderSystem.enableDepthTest();
    }

    /**
     * Lid closure over time: the base goes from 0 at t 14 to 1 at t 64.
     */
    static float closing(float t) {
        float shut = class_3532.method_15363((t - 14) / 50f, 0, 1);
        // Two raised-cosine dips make the lids part again briefly. At t 46 the base 0.64 minus
        // 0.35 gives 0.29.
        shut -= 0.35f * bump(t, 46, 9) + 0.25f * bump(t, 70, 8);  // flutters
        // After t 86 the lids are forced fully shut, whatever the curve says.
        if (t > 86) shut = 1f;
        return class_3532.method_15363(shut, 0, 1);
    }

    /**
     * The reverse of closing. The lids stay shut until t 12, part to 0.45 by t 26, blink fully
     * shut around t 30, then go from 0.45 at t 34 to fully open at t 64.
     */
    static float opening(float t) {
        if (t < 12) return 1f;
        float open = 1f - class_3532.method_15363((t - 12) / 14f, 0, 1) * 0.55f;
        if (t > 26 && t < 34) open = 0.45f + 0.55f * bump(t, 30, 4);   // blinks shut again
        if (t >= 34) open = 0.45f * (1f - class_3532.method_15363((t - 34) / 30f, 0, 1));
        return class_3532.method_15363(open, 0, 1);
    }

    /**
     * A raised cosine: 1 at at, 0 when |x - at| >= w. bump(32, 30, 4) has u 0.5 and gives 0.5.
     */
    static float bump(float x, float at, float w) {
        float u = (x - at) / w;
        return Math.abs(u) >= 1 ? 0 : 0.5f + 0.5f * (float) Math.cos(u * Math.PI);
    }

    /** Eyelids. shut 0 draws nothing. */
    static void lids(class_287 buf, Matrix4f m, int w, int h, float shut) {
        // The screen is drawn in 40 columns so the lid edge can curve.
        if (shut <= 0) return;
        int segs = 40;
        // At shut 1 each lid covers half the height in the middle, so the two meet.
        float top = h * 0.5f * shut, bot = h * 0.5f * shut;
        float lash = h * 0.09f;
        for (int i = 0; i < segs; i++) {
            float x0 = w * i / (float) segs, x1 = w * (i + 1) / (float) segs;
            // the lids close further in the middle than at the edges
            float u0 = (x0 / w - 0.5f) * 2, u1 = (x1 / w - 0.5f) * 2;
            // Once almost fully shut, adding h pushes both lid edges past the far side, so each
            // lid covers the whole screen and no curved gap is left at the edges.
            float t0 = shut >= 0.999f ? h : 0, t1 = t0;
            // The factor 1 - 0.22u² makes the edges (u ±1) reach 78% of the middle's extent.
            float top0 = top * (1 - 0.22f * u0 * u0) + t0, top1 = top * (1 - 0.22f * u1 * u1) + t1;
            float bot0 = bot * (1 - 0.22f * u0 * u0) + t0, bot1 = bot * (1 - 0.22f * u1 * u1) + t1;
            lidQuad(buf, m, x0, x1, 0, 0, top0, top1, 0, 0, 0, 1, 1);
            // The lash band is 9% of the height, going from opaque at the lid edge to transparent
            // inward.
            lidQuad(buf, m, x0, x1, top0, top1, top0 + lash, top1 + lash, 0, 0, 0, 1, 0);
            lidQuad(buf, m, x0, x1, h - bot0, h - bot1, h, h, 0, 0, 0, 1, 1);
            lidQuad(buf, m, x0, x1, h - bot0 - lash, h - bot1 - lash, h - bot0, h - bot1, 0, 0, 0, 0, 1);
        }
    }

    /**
     * A four-vertex strip whose a edge (ay..ay2) gets aAlpha and whose b edge gets bAlpha, so
     * alpha blends across it.
     */
    static void lidQuad(class_287 buf, Matrix4f m, float x0, float x1,
                        float ay, float ay2, float by, float by2, float r, float g, float b,
                        float aAlpha, float bAlpha) {
        buf.method_22918(m, x0, by, 0).method_22915(r, g, b, bAlpha).method_1344();
        buf.method_22918(m, x1, by2, 0).method_22915(r, g, b, bAlpha).method_1344();
        buf.method_22918(m, x1, ay2, 0).method_22915(r, g, b, aAlpha).method_1344();
        buf.method_22918(m, x0, ay, 0).method_22915(r, g, b, aAlpha).method_1344();
    }

    /**
     * The band depth is 28% of the smaller screen side. Alpha a is at the outer edge and 0 inward,
     * and the corners are covered twice.
     */
    static void vignette(class_287 buf, Matrix4f m, int w, int h, float r, float g, float b, float a) {
        float edge = Math.min(w, h) * 0.28f;
        RageRoomClient.gradient(buf, m, 0, 0, w, edge, r, g, b, a, r, g, b, 0);
        RageRoomClient.gradient(buf, m, 0, h - edge, w, h, r, g, b, 0, r, g, b, a);
        // The left and right bands are written here as raw vertices, since the gradient helper is
        // used only for the top and bottom bands.
        buf.method_22918(m, 0, h, 0).method_22915(r, g, b, a).method_1344();
        buf.method_22918(m, edge, h, 0).method_22915(r, g, b, 0).method_1344();
        buf.method_22918(m, edge, 0, 0).method_22915(r, g, b, 0).method_1344();
        buf.method_22918(m, 0, 0, 0).method_22915(r, g, b, a).method_1344();
        buf.method_22918(m, w - edge, h, 0).method_22915(r, g, b, 0).method_1344();
        buf.method_22918(m, w, h, 0).method_22915(r, g, b, a).method_1344();
        buf.method_22918(m, w, 0, 0).method_22915(r, g, b, a).method_1344();
        buf.method_22918(m, w - edge, 0, 0).method_22915(r, g, b, 0).method_1344();
    }

    /** A readable chart panel, not an oscilloscope test card. */
    static void monitor(class_332 g, Matrix4f m, class_310 mc, int w, int h, float slide) {
        // The panel is at most 230 wide, with at least 16 px of margin on each side of narrow
        // screens.
        int pw = Math.min(230, w - 32), ph = 72;
        int px = (w - pw) / 2, py = 8;
        g.method_51448().method_22903();
        // At slide 0 the panel sits 90 px above its place, and it moves down as slide goes to 1.
        g.method_51448().method_46416(0, -(1 - slide) * 90, 0);
        // The matrix is read after the translation, so every quad in this panel moves with the
        // slide.
        Matrix4f mm = g.method_51448().method_23760().method_23761();
        RenderSystem.disableCull();

        // Bezel
        class_8002.method_47946(g, px, py, pw, ph, 0);
        // The panel opens its own batch, which is why draw() ends its batch before calling here.
        class_287 buf = RageRoomClient.begin();

        // The trace
        int gx0 = px + 4, gx1 = px + pw - 62, gy0 = py + 4, gy1 = py + 36;
        RageRoomClient.quad(buf, mm, gx0, gy0, gx1, gy1, 0.02f, 0.08f, 0.04f, 0.9f);
        // Vertical grid lines every 8 px, each half a pixel wide.
        for (int x = gx0 + 8; x < gx1; x += 8)
            RageRoomClient.quad(buf, mm, x, gy0, x + 0.5f, gy1, 0.1f, 0.35f, 0.15f, 0.25f);
        // The baseline sits 4 px below the middle of the graph, which leaves more room for the
        // upward spike of 1.0 × 12 px.
        float cy = (gy0 + gy1) / 2f + 4, amp = 12;
        int pts = TRACE.length;
        // 120 samples spread over 119 gaps across the graph width.
        float dx = (gx1 - gx0) / (float) (pts - 1);
        boolean hot = shownBpm >= 150;
        float cr = hot ? 1f : 0.35f, cg = hot ? 0.45f : 1f, cb = hot ? 0.35f : 0.45f;
        // Reading from traceHead starts at the oldest sample, so the newest appears at the right.
        // Alpha rises from 0.25 so that older samples fade.
        for (int i = 0; i < pts - 1; i++) {
            float a = TRACE[(traceHead + i) % pts];
            float b = TRACE[(traceHead + i + 1) % pts];
            segment(buf, mm, gx0 + i * dx, cy - a * amp, gx0 + (i + 1) * dx, cy - b * amp,
                    1.1f, cr, cg, cb, 0.25f + 0.75f * i / pts);
        }

        // Heart-rate bar under the graph: lets the panel read at a glance.
        float frac = class_3532.method_15363((shownBpm - 64) / 136f, 0, 1);
        // The bar maps 64..200 shownBpm to empty..full: 132 fills it halfway and shifts the colour
        // halfway from green toward red.
        int bx0 = px + 4, bx1 = px + pw - 4;
        int barY = py + 49;
        RageRoomClient.quad(buf, mm, bx0, barY, bx1, barY + 5, 0.12f, 0.12f, 0.12f, 1f);
        RageRoomClient.quad(buf, mm, bx0, barY, bx0 + (bx1 - bx0) * frac, barY + 5,
                0.25f + 0.75f * frac, 0.85f - 0.45f * frac, 0.3f, 1f);

        // Dose bar: pulses once the next sedative is due.
        int dy = py + 66;
        // dose is kept in 0..1 before it sets the bar width.
        float dfrac = class_3532.method_15363(dose, 0, 1);
        // Above 0.82 the bar pulses and its label switches to the tap prompt.
        boolean due = dfrac > 0.82f;
        float pulse = due ? (float) (0.5 + 0.5 * Math.sin(clock * 1.6)) : 1;
        RageRoomClient.quad(buf, mm, bx0, dy, bx1, dy + 3, 0.1f, 0.1f, 0.14f, 1f);
        RageRoomClient.quad(buf, mm, bx0, dy, bx0 + (bx1 - bx0) * dfrac, dy + 3,
                0.2f + 0.45f * pulse, 0.2f + 0.55f * pulse, pulse, 1f);
        RageRoomClient.end(buf);

        // Big numerals
        int numColor = hot ? 0xFF6650 : 0x5CF07A;
        // A nested push and pop scales only the numerals by 2, leaving the labels that follow at
        // normal size.
        g.method_51448().method_22903();
        g.method_51448().method_46416(px + pw - 56, py + 7, 0);
        g.method_51448().method_22905(2f, 2f, 1f);
        g.method_51433(mc.field_1772, String.valueOf(Math.round(shownBpm)), 0, 0, numColor, true);
        g.method_51448().method_22909();
        g.method_51433(mc.field_1772, "BPM", px + pw - 56, py + 26, 0xA0A0A0, true);
        // Lit for 4 ticks after each heartbeat, because lastBeat is set in tick() when the BEEP
        // plays.
        g.method_51433(mc.field_1772, "\u2764", px + pw - 20, py + 26, (age - (long) lastBeat < 4) ? 0xFF4050 : 0x803038, true);

        g.method_51433(mc.field_1772, "Collar overload", bx0, barY - 10, 0x9A9A9A, true);
        g.method_51433(mc.field_1772, due ? "SEDATIVE - tap now!" : "Next sedative dose", bx0, dy - 10,
                due ? 0x8FA8FF : 0x7A7A8A, true);

        // RESISTED takes precedence over SEDATED; dim must be above 0.6 to show SEDATED.
        if (resisted > 0) g.method_25300(mc.field_1772, "RESISTED!", w / 2, py + ph + 17, 0x60FF70);
        else if (dim > 0.6f) g.method_25300(mc.field_1772, "SEDATED", w / 2, py + ph + 17, 0x8FA8FF);

        g.method_25300(mc.field_1772, "Tap " + mc.field_1690.field_1903.method_16007().getString() + " or click to struggle",
                w / 2, py + ph + 5, 0x9A9A9A);

        RenderSystem.enableCull();
        g.method_51448().method_22909();
    }

    /**
     * Draws a line of width 2w as a quad, with each end moved by w along the perpendicular.
     */
    static void segment(class_287 buf, Matrix4f m, float x0, float y0, float x1, float y1,
                        float w, float r, float g, float b, float a) {
        float dx = x1 - x0, dy = y1 - y0, len = (float) Math.sqrt(dx * dx + dy * dy);
        // A zero-length segment has no direction, and skipping it avoids dividing by zero.
        if (len < 0.001f) return;
        float nx = -dy / len * w, ny = dx / len * w;
        buf.method_22918(m, x0 - nx, y0 - ny, 0).method_22915(r, g, b, a).method_1344();
        buf.method_22918(m, x1 - nx, y1 - ny, 0).method_22915(r, g, b, a).method_1344();
        buf.method_22918(m, x1 + nx, y1 + ny, 0).method_22915(r, g, b, a).method_1344();
        buf.method_22918(m, x0 + nx, y0 + ny, 0).method_22915(r, g, b, a).method_1344();
    }

    /**
     * Electric bolts rising from the bottom of the screen.
     */
    static void sparks(class_332 g, int w, int h) {
        RenderSystem.disableCull();
        Matrix4f m = g.method_51448().method_23760().method_23761();
        class_287 buf = RageRoomClient.begin();
        // Seeding from clock keeps the bolts the same across the frames of one tick and changes
        // them each tick.
        Random r = new Random(clock * 31);
        for (int s = 0; s < 5; s++) {
            // Each of the five bolts starts in the middle 40% of the width.
            float x = w * (0.3f + 0.4f * r.nextFloat()), y = h;
            float len = h * (0.12f + 0.18f * r.nextFloat());
            // Six steps, each rising len / 6 and jittered sideways by up to 3% of the width.
            for (int seg = 0; seg < 6; seg++) {
                float nx = x + (r.nextFloat() - 0.5f) * w * 0.06f;
                float ny = y - len / 6;
                segment(buf, m, x, y, nx, ny, 1.2f, 0.75f, 0.9f, 1f, 0.85f);
                // The same step is drawn again wider and faint, as a glow around the core line.
                segment(buf, m, x, y, nx, ny, 3f, 0.4f, 0.6f, 1f, 0.18f);
                x = nx;
                y = ny;
            }
        }
        RageRoomClient.end(buf);
        RenderSystem.enableCull();
    }

    /** Subtitle boxes stacked upwards, newest at the bottom. */
    static void subtitles(class_332 g, class_310 mc, int w, int h) {
        // Boxes start 60 px above the bottom in phase 1, or 72 in other phases, and each box moves
        // y up by its own height plus 4.
        if (SUBS.isEmpty()) return;
        int y = h - (phase == 1 ? 60 : 72);
        for (int i = SUBS.size() - 1; i >= 0; i--) {
            Sub s = SUBS.get(i);
            // Fades in over 5 ticks after arriving and out over the last 10 ticks of life.
            float alpha = class_3532.method_15363(Math.min((clock - s.at()) / 5f,
                    (s.life() * 20f - (clock - s.at())) / 10f), 0, 1);
            // A nearly transparent line is skipped without taking space, so the lines above it
            // move down.
            if (alpha <= 0.02f) continue;
            String who = switch (s.speaker()) { case 0 -> "[PA] "; case 1 -> "Soldier: "; case 2 -> "Hulk: "; default -> ""; };
            int color = switch (s.speaker()) { case 0 -> 0xF0B840; case 1 -> 0xC8C8C8; case 2 -> 0x5CE04A; default -> 0xFFFFFF; };
            // Wraps to 300 px, or to the screen width minus 40 if that is smaller.
            List<class_5481> lines = mc.field_1772.method_1728(class_2561.method_43470(who + s.text()), Math.min(w - 40, 300));
            int bh = lines.size() * 10 + 4, bw = 0;
            for (var line : lines) bw = Math.max(bw, mc.field_1772.method_30880(line));
            y -= bh;
            // The background alpha is 150 × alpha in the top byte with a black colour, and the
            // text uses 255 × alpha.
            g.method_25294(w / 2 - bw / 2 - 4, y - 2, w / 2 + bw / 2 + 4, y + bh - 2, (int) (alpha * 150) << 24);
            for (int l = 0; l < lines.size(); l++)
                g.method_35719(mc.field_1772, lines.get(l), w / 2, y + l * 10, (int) (alpha * 255) << 24 | color);
            y -= 4;
        }
    }

    // ----- in-world ------------------------------------------------------------

    @SubscribeEvent
    public static void world(RenderLevelStageEvent e) {
        // When LateFx.defer returns true, this call draws nothing.
        if (LateFx.defer(e, CaptureClient::world)) return;
        // Draws once per frame, at the AFTER_TRANSLUCENT_BLOCKS stage only.
        if (phase < 0 || e.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        class_310 mc = class_310.method_1551();
        // Draws only while field_1687 is in Containment.DIM.
        if (mc.field_1687 == null || mc.field_1687.method_27983() != Containment.DIM) return;

        class_243 cp = e.getCamera().method_19326();
        class_4587 pose = e.getPoseStack();
        float t = (clock + e.getPartialTick()) / 20f;
        var buf = mc.method_22940().method_23000();
        pose.method_22903();
        // Translates to origin relative to the camera, so beacon, screen and daylight all use
        // offsets from origin.
        pose.method_22904(origin.method_10263() - cp.field_1352, origin.method_10264() - cp.field_1351,
                origin.method_10260() - cp.field_1350);
        // All geometry goes into one buffer of the method_23593 type, which is flushed before
        // screenText adds text to the same source.
        class_4588 beam = buf.getBuffer(class_1921.method_23593());

        // Alarm beacons, except in phase 4.
        if (alarm() && phase != 4)
            for (int i = 0; i < Containment.ALARMS.length; i++) {
                // The 1.3 phase step per lamp keeps the beacons from turning in step; spin goes at
                // 3.6 radians per second of t.
                class_2338 al = Containment.ALARMS[i];
                beacon(beam, pose.method_23760().method_23761(), al.method_10263() + 0.5f, al.method_10264() - 0.02f,
                        al.method_10260() + 0.5f, t * 3.6f + i * 1.3f);
            }

        // Monitor wall during phases 1 and 2.
        boolean show = phase == 1 || phase == 2;
        // The screen geometry is drawn in phases 1 and 2 only, and screenText follows under the
        // same test.
        if (show) screen(beam, pose.method_23760().method_23761());

        // Daylight through the main gate in phase 4, or when dent bit 14 is set.
        if (phase == 4 || (dents >> 14 & 1) != 0)
            daylight(beam, pose.method_23760().method_23761(), t);

        // Flushing the beam type here draws the screen behind the text that screenText adds next.
        buf.method_22994(class_1921.method_23593());
        if (show) screenText(pose, mc.field_1772, buf);
        pose.method_22909();
        // Draws everything still in the buffer, including the text.
        buf.method_22993();
    }

    /** Two rotating light cones from an alarm lamp, plus a glowing plate at it. */
    static void beacon(class_4588 c, Matrix4f m, float x, float y, float z, float spin) {
        // Two cones point in opposite directions, half a turn apart.
        for (int i = 0; i < 2; i++) {
            double a = spin + i * Math.PI;
            float nx = (float) Math.cos(a), nz = (float) Math.sin(a);
            // Each cone ends 7 blocks out horizontally and 3.85 below the lamp.
            float ox = x + nx * 7, oy = y - 7 * 0.55f, oz = z + nz * 7;
            // (px, 0, pz) is the horizontal direction perpendicular to the beam; together with y
            // it spans the cone's cross-section.
            float px = -nz, pz = nx;
            float thin = 0.18f, fat = 1.7f;
            // Each cone is a six-sided frustum, from radius 0.18 at the lamp with alpha 0.32 to
            // radius 1.7 at the far end with alpha 0.
            for (int s = 0; s < 6; s++) {
                double a0 = s * Math.PI / 3, a1 = (s + 1) * Math.PI / 3;
                float c0 = (float) Math.cos(a0), s0 = (float) Math.sin(a0);
                float c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
                c.method_22918(m, x + px * c0 * thin, y + s0 * thin, z + pz * c0 * thin).method_22915(1, 0.12f, 0.08f, 0.32f).method_1344();
                c.method_22918(m, x + px * c1 * thin, y + s1 * thin, z + pz * c1 * thin).method_22915(1, 0.12f, 0.08f, 0.32f).method_1344();
                c.method_22918(m, ox + px * c1 * fat, oy + s1 * fat, oz + pz * c1 * fat).method_22915(1, 0.05f, 0.03f, 0).method_1344();
                c.method_22918(m, ox + px * c0 * fat, oy + s0 * fat, oz + pz * c0 * fat).method_22915(1, 0.05f, 0.03f, 0).method_1344();
            }
        }
        // A 0.84-square glowing plate placed 0.01 below the lamp height.
        float r = 0.42f;
        c.method_22918(m, x - r, y - 0.01f, z - r).method_22915(1, 0.3f, 0.2f, 0.7f).method_1344();
        c.method_22918(m, x + r, y - 0.01f, z - r).method_22915(1, 0.3f, 0.2f, 0.7f).method_1344();
        c.method_22918(m, x + r, y - 0.01f, z + r).method_22915(1, 0.3f, 0.2f, 0.7f).method_1344();
        c.method_22918(m, x - r, y - 0.01f, z + r).method_22915(1, 0.3f, 0.2f, 0.7f).method_1344();
    }

    // Monitor screen bounds, taken from Containment.MONITOR.
    static final float SCREEN_X = Containment.MONITOR.method_10263() + 1.01f;
    /**
     * The screen is a plane at x = MONITOR.x + 1.01, 2.76 tall and 4.8 wide along z. These values
     * are fixed at class initialization from Containment.MONITOR.
     */
    static final float SCREEN_Y0 = Containment.MONITOR.method_10264() + 0.12f;
    static final float SCREEN_Y1 = Containment.MONITOR.method_10264() + 2.88f;
    static final float SCREEN_Z0 = Containment.MONITOR.method_10260() + 0.10f;
    static final float SCREEN_Z1 = Containment.MONITOR.method_10260() + 4.90f;

    static void screen(class_4588 c, Matrix4f m) {
        float x = SCREEN_X, y0 = SCREEN_Y0, y1 = SCREEN_Y1;
        float z0 = SCREEN_Z0, z1 = SCREEN_Z1;

        // Background panel. Each later layer is set a little further along x (0.001, then 0.002)
        // so the layers do not share a plane.
        quadX(c, m, x, y0, z0, y1, z1, 0.05f, 0.25f, 0.10f, 0.30f);
        for (float z = z0 + 0.4f; z < z1; z += 0.4f)
            quadX(c, m, x + 0.001f, y0, z, y1, z + 0.015f, 0.10f, 0.45f, 0.18f, 0.30f);
        for (float y = y0 + 0.4f; y < y1; y += 0.4f)
            quadX(c, m, x + 0.001f, y, z0, y + 0.015f, z1, 0.10f, 0.45f, 0.18f, 0.30f);

        // The trace baseline is 40% up the screen, and a sample of 1.0 rises 0.75 above it.
        int pts = TRACE.length;
        float cy = y0 + (y1 - y0) * 0.4f, amp = 0.75f;
        boolean hot = shownBpm >= 150 || phase == 2;
        float cr = hot ? 1f : 0.3f, cg = hot ? 0.4f : 1f, cb = hot ? 0.3f : 0.4f;
        for (int i = 0; i < pts - 1; i++) {
            float a = TRACE[(traceHead + i) % pts];
            float b = TRACE[(traceHead + i + 1) % pts];
            // z runs from z1 to z0 as i grows, so the oldest sample sits at z1. Alpha rises toward
            // the newest sample.
            float zA = z1 - (z1 - z0) * i / (pts - 1);
            float zB = z1 - (z1 - z0) * (i + 1) / (pts - 1);
            float yA = cy + a * amp, yB = cy + b * amp;
            // Thickness is applied only along y, so steep parts of the trace look thinner than
            // flat ones.
            float w = 0.04f, offX = x + 0.002f, alpha = 0.3f + 0.7f * i / pts;
            c.method_22918(m, offX, yA - w, zA).method_22915(cr, cg, cb, alpha).method_1344();
            c.method_22918(m, offX, yB - w, zB).method_22915(cr, cg, cb, alpha).method_1344();
            c.method_22918(m, offX, yB + w, zB).method_22915(cr, cg, cb, alpha).method_1344();
            c.method_22918(m, offX, yA + w, zA).method_22915(cr, cg, cb, alpha).method_1344();
        }
    }

    /** Subject label and BPM readout on the monitor screen. */
    static void screenText(class_4587 pose, class_327 font, class_4597 buf) {
        // In phase 2 the readout always shows the hot colour and ERR.
        boolean hot = shownBpm >= 150 || phase == 2;
        pose.method_22903();
        // Text starts near the screen's top z1 corner and is rotated 90 degrees about field_40716
        // to lie in the screen plane.
        pose.method_46416(SCREEN_X + 0.004f, SCREEN_Y1 - 0.16f, SCREEN_Z1 - 0.20f);
        pose.method_22907(class_7833.field_40716.rotationDegrees(90));
        // Scaling by 0.034 with y negated makes one font unit 0.034 blocks, with text running
        // downward.
        pose.method_22905(0.034f, -0.034f, 0.034f);
        font.method_27521("SUBJECT: B. BANNER    CELL C-1", 0, 0, 0x40A050, false,
                pose.method_23760().method_23761(), buf, class_327.class_6415.field_33993, 0, 15728880);
        // Moves down 50 font units, then scales 2.6 for the large BPM line.
        pose.method_46416(0, 50, 0);
        pose.method_22905(2.6f, 2.6f, 2.6f);
        font.method_27521(phase == 2 ? "ERR" : Math.round(shownBpm) + " BPM", 0, 0,
                hot ? 0xFF5040 : 0x50FF70, false,
                pose.method_23760().method_23761(), buf, class_327.class_6415.field_33993, 0, 15728880);
        pose.method_22909();
    }

    /**
     * A quad in a plane of constant x, covering y0..y1 by z0..z1.
     */
    static void quadX(class_4588 c, Matrix4f m, float x, float y0, float z0, float y1, float z1,
                      float r, float g, float b, float a) {
        c.method_22918(m, x, y0, z1).method_22915(r, g, b, a).method_1344();
        c.method_22918(m, x, y0, z0).method_22915(r, g, b, a).method_1344();
        c.method_22918(m, x, y1, z0).method_22915(r, g, b, a).method_1344();
        c.method_22918(m, x, y1, z1).method_22915(r, g, b, a).method_1344();
    }

    /**
     * Draws, relative to origin, a bright panel 1.6 beyond MAIN_GATE's z and five light rays
     * falling from it.
     */
    static void daylight(class_4588 c, Matrix4f m, float t) {
        Containment.Gate g = Containment.MAIN_GATE;
        // The gate spans -half to half + 1 in x and 0 to height in y.
        float outside = g.z() + 1.6f;
        float left = -g.half(), right = g.half() + 1, top = g.height();
        // glow varies between 0.85 and 1.0, so the panel's alpha goes between 0.77 and 0.9.
        float glow = 0.85f + 0.15f * (float) Math.sin(t * 2f);
        c.method_22918(m, left, 0, outside).method_22915(1f, 0.97f, 0.88f, 0.9f * glow).method_1344();
        c.method_22918(m, right, 0, outside).method_22915(1f, 0.97f, 0.88f, 0.9f * glow).method_1344();
        c.method_22918(m, right, top, outside).method_22915(1f, 0.97f, 0.88f, 0.9f * glow).method_1344();
        c.method_22918(m, left, top, outside).method_22915(1f, 0.97f, 0.88f, 0.9f * glow).method_1344();
        // Five rays spaced evenly across the gate. Each starts at 90% of the gate height and
        // reaches the ground 11 to 17 blocks inward, widening from 1.8 to 3.96 and fading to
        // transparent.
        for (int i = 0; i < 5; i++) {
            float x = left + (right - left) * (i + 0.5f) / 5f, wd = 0.9f;
            float len = 14 + 3 * (float) Math.sin(t + i);
            c.method_22918(m, x - wd, top * 0.9f, outside).method_22915(1f, 0.95f, 0.8f, 0.35f).method_1344();
            c.method_22918(m, x + wd, top * 0.9f, outside).method_22915(1f, 0.95f, 0.8f, 0.35f).method_1344();
            c.method_22918(m, x + wd * 2.2f, 0, outside - len).method_22915(1f, 0.95f, 0.8f, 0f).method_1344();
            c.method_22918(m, x - wd * 2.2f, 0, outside - len).method_22915(1f, 0.95f, 0.8f, 0f).method_1344();
        }
    }

    private CaptureClient() {}
}

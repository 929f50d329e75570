/*
 * Runs the client end of the Hulk takeover from three kinds of server packet: voice() logs a line
 * and echoes it to chat, savage() opens, extends or closes a timed window, and drive() stores the
 * latest steering. While controlled() holds (window open, player and world present, Amadeus.hulk
 * true), frame() and tick() hold the look at lockY/lockX and ease it toward the driven values,
 * input() swaps in the driven movement, and keys(), click() and scroll() swallow the player's own
 * actions. shake(), vignette() and lost() draw the roll, red tint and banner. All state is static
 * and shared, times are ClientMoveClock.local() values, and clear() resets most of it.
 */
package com.talvevik.amadeus.client;

import com.talvevik.ClientMoveClock;
import com.talvevik.amadeus.Amadeus;
import com.talvevik.amadeus.AmadeusNet;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.zemobaki.core.client.MoveKeys;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.InputEvent;
import com.zemobaki.forgeport.client.event.MovementInputUpdateEvent;
import com.zemobaki.forgeport.client.event.RenderGuiOverlayEvent;
import com.zemobaki.forgeport.client.event.ViewportEvent;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Locale;

import net.minecraft.class_124;
import net.minecraft.class_1309;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_5250;
import net.minecraft.class_744;
import net.minecraft.class_746;

/**
 * Client side of the Hulk takeover: shows the Inner Hulk's lines in chat and,
 * while the savage phase runs, locks the player's look and input and lets the
 * server's drive packets steer the body.
 */
@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class HulkSideClient {
    /**
     * Never instantiated; every member is static and shared by the event handlers.
     */
    private HulkSideClient() {}

    /** Recent Inner Hulk lines, newest first, at most 12. */
    static final Deque<Line> LOG = new ArrayDeque<>();
    /**
     * at is the ClientMoveClock.local() value when the line arrived.
     */
    record Line(int who, String text, long at) {}
    static Line hulkLine;
    /**
     * End of the savage window in local clock units; -1 means no window, and active() compares
     * against it.
     */
    static long savageUntil = -1L;
    /**
     * Written only when a new window opens, not when a running one is extended.
     */
    static long savageStart = -1L;
    /**
     * Last time a savage packet carried a positive b; lost() turns the bar and hint gold for 4
     * units after it, and -1000 keeps that off at start.
     */
    static long pushAt = -1000L;
    /**
     * Divisor for the banner's progress bar; kept at least 1 so lost() never divides by zero.
     */
    static int savageLen = 1; // set in savage(), when the meter opens
    /**
     * Entity id from the latest savage or drive packet; -1 means none, and target() then returns
     * null.
     */
    static int prey = -1;

    // ---- voice ----

    static void voice(AmadeusNet.Voice v) {
        class_310 mc = class_310.method_1551();
        long now = ClientMoveClock.local();
        // Updated before the player check, so the prefix color of later lines uses the newest
        // value even if this one is not shown.
        tamed = v.tamed();
        Line line = new Line(v.who(), v.line(), now);
        hulkLine = line;
        // Newest first; the loop below trims the oldest entries so the log keeps at most 12.
        LOG.addFirst(line);
        while (LOG.size() > 12) LOG.removeLast();
        // Without a player the line is still logged and kept as hulkLine, only the chat echo is
        // skipped.
        if (mc.field_1724 == null) return;
        class_5250 prefix = class_2561.method_43470("[Inner Hulk] ")
                .method_27692(tamed >= 75f ? class_124.field_1060 : class_124.field_1077);
        mc.field_1705.method_1743().method_1812(prefix.method_10852(
                class_2561.method_43470(v.line()).method_27695(new class_124[]{class_124.field_1060, class_124.field_1056})));
    }

    // ---- the borrowed body ----

    /** Starts, extends or (with a negative length) ends the savage phase. */
    static void savage(AmadeusNet.Fx e) {
        long now = ClientMoveClock.local();
        // A negative a ends the window at once; zero sets savageUntil to now, which active()
        // already treats as over.
        int frames = (int) e.a();
        if (frames < 0) {
            savageUntil = -1L;
            prey = -1;
            return;
        }
        // A window only restarts when the old one has expired, so extensions keep the first
        // length: savage(100) at 0 gives savageLen 100 and until 100, then savage(60) at 50 moves
        // until to 110 while savageLen stays 100.
        if (savageUntil < now) {
            savageStart = now;
            savageLen = Math.max(1, frames);
        }
        if (e.b() > 0f) pushAt = now;
        // Always overwritten, so a later, shorter packet can also shorten the window.
        savageUntil = now + frames;
        prey = e.entity();
    }

    static boolean active() {
        return savageUntil > ClientMoveClock.local();
    }

    /**
     * Returns the prey entity only when it exists in the world, is a class_1309 and its
     * method_5805() is true.
     */
    static class_1309 target(class_310 mc) {
        if (prey < 0 || mc.field_1687 == null) return null;
        return mc.field_1687.method_8469(prey) instanceof class_1309 le
                && le.method_5805() ? le : null;
    }

    /**
     * Every handler that alters play checks this, so losing the player, the world, the window or
     * the Hulk state releases control everywhere at once.
     */
    static boolean controlled(class_310 mc) {
        return mc.field_1724 != null && mc.field_1687 != null && active()
                && Amadeus.hulk(mc.field_1724);
    }

    /** Look held while controlled; frame() pins the camera to it. */
    static float lockY, lockX;
    /**
     * lock() only captures the look while this is false; frame() and tick() clear it whenever
     * control ends, so the next stretch captures afresh.
     */
    static boolean locked;

    static float wander;

    /**
     * Records the current look as the held look the first time it is called in a controlled
     * stretch.
     */
    static void lock(class_746 p) {
        if (locked) return;
        lockY = p.method_36454();
        lockX = p.method_36455();
        wander = lockY;
        locked = true;
    }

    // ---- the borrowed body walks ----

    static final float SMOOTH = 0.70f;
    /**
     * Fraction per tick by which pitch moves toward the clamped driven pitch.
     */
    static final float PITCH_DAMP = 0.35f;

    /** Latest steering from the server. */
    static void drive(AmadeusNet.Fx e) {
        // x, y, a, b and c map to yaw, pitch, forward, strafe and jump; driveAt stamps the packet
        // for driven().
        dYaw = e.x();
        dPitch = e.y();
        dForward = e.a();
        dStrafe = e.b();
        dJump = e.c() > 0f;
        driveAt = ClientMoveClock.local();
        prey = e.entity();
    }

    /** True while the last drive packet is at most 4 ticks old. */
    static boolean driven() {
        // With driveAt 100 this is true up to local time 104 and false from 105; the initial -1000
        // keeps it false until the first packet.
        return ClientMoveClock.local() - driveAt <= 4;
    }

    static float dYaw, dPitch, dForward, dStrafe;
    static boolean dJump;
    static long driveAt = -1000L;

    /** Undoes any mouse turn since the last frame, shifting the previous
     * rotation by the same amount so interpolation stays smooth. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void frame(TickEvent.RenderTickEvent e) {
        if (e.phase != TickEvent.Phase.START) return;
        class_310 mc = class_310.method_1551();
        // Clearing locked here means a later stretch recaptures the look instead of snapping back
        // to an old one.
        if (!controlled(mc)) {
            locked = false;
            return;
        }
        class_746 p = mc.field_1724;
        lock(p);
        // Any difference from the held look is mouse movement since the last frame.
        float dY = p.method_36454() - lockY;
        float dX = p.method_36455() - lockX;
        // Nothing moved, so the previous values are left alone.
        if (dY == 0f && dX == 0f) return;
        p.method_36456(lockY);
        p.method_36457(lockX);
        // With lockY 90, current 95 and previous 93: dY is 5, current becomes 90 and previous 88,
        // keeping the in-frame step the same.
        p.field_5982 -= dY;
        p.field_6004 -= dX;
    }

    /** Swallows queued key presses so none of them act while controlled. */
    @SubscribeEvent
    public static void keys(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.START) return;
        class_310 mc = class_310.method_1551();
        if (!controlled(mc)) return;
        class_315 o = mc.field_1690;
        // Calling method_1436 until it returns false drains every queued press of each mapping in
        // field_1852.
        for (class_304 m : o.field_1852) while (m.method_1436()) {}
        // Seven more mappings drained the same way.
        for (class_304 m : new class_304[]{
                o.field_1869, o.field_1831, o.field_1822, o.field_1886, o.field_1904, o.field_1871, o.field_1824})
            while (m.method_1436()) {}
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        class_310 mc = class_310.method_1551();
        class_746 p = mc.field_1724;
        // Without a player or world the window and lock are dropped so nothing carries into the
        // next session.
        if (p == null || mc.field_1687 == null) {
            savageUntil = -1L;
            locked = false;
            return;
        }
        if (!active()) { locked = false; return; }
        // Not Hulk ends the window outright, while a merely expired window only releases the lock.
        if (!Amadeus.hulk(p)) {
            savageUntil = -1L;
            locked = false;
            return;
        }
        lock(p);
        // Without fresh steering the look stays where frame() holds it.
        if (driven()) {
            // yaw eases toward the driven heading, pitch toward the clamped driven pitch
            float y = class_3532.method_17821(SMOOTH, p.method_36454(), dYaw);
            float x = class_3532.method_16439(PITCH_DAMP, p.method_36455(),
                    class_3532.method_15363(dPitch, -70f, 70f));
            p.method_36456(y);
            p.method_36457(x);
            p.field_6241 = y;
            // Moving the held look along means frame() pins the camera to the new driven heading
            // instead of pulling it back.
            lockY = y;
            lockX = x;
        }
        // Called every controlled tick, true only when steering is fresh and dForward exceeds 0.7.
        p.method_5728(driven() && dForward > 0.7f);
    }

    /** Replaces the player's movement input with the driven values. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void input(MovementInputUpdateEvent e) {
        class_310 mc = class_310.method_1551();
        // Only the local player's input is replaced.
        if (e.getEntity() != mc.field_1724 || !controlled(mc)) return;
        class_744 in = e.getInput();
        // Stale steering zeroes all movement rather than replaying the last packet.
        boolean go = driven();
        in.field_3903 = false;
        in.field_3909 = false;
        in.field_3905 = go ? dForward : 0f;
        in.field_3907 = go ? dStrafe : 0f;
        // Flags follow the signs: dStrafe -0.5 sets field_3906 and clears field_3908.
        in.field_3910 = go && dForward > 0f;
        in.field_3908 = go && dStrafe > 0f;
        in.field_3906 = go && dStrafe < 0f;
        in.field_3904 = go && dJump;
    }

    /** Attack and use clicks do nothing while controlled. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void click(InputEvent.InteractionKeyMappingTriggered e) {
        if (!controlled(class_310.method_1551())) return;
        // Also stops the hand swing, so no animation plays for the cancelled click.
        e.setCanceled(true);
        e.setSwingHand(false);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void scroll(InputEvent.MouseScrollingEvent e) {
        // Scrolling is cancelled for the whole controlled stretch.
        if (controlled(class_310.method_1551())) e.setCanceled(true);
    }

    /** Slow camera roll while controlled. */
    @SubscribeEvent
    public static void shake(ViewportEvent.ComputeCameraAngles e) {
        if (!controlled(class_310.method_1551())) return;
        // t adds the partial tick so the roll moves smoothly between ticks; the added term is 1.5
        // times method_15374(t * 0.2).
        float t = ClientMoveClock.local() + (float) e.getPartialTick();
        e.setRoll(e.getRoll() + class_3532.method_15374(t * 0.2f) * 1.5f);
    }

    // ---- the body that isn't answering ----

    static float tamed;

    static void paint(class_310 mc, float t) {
        long now = ClientMoveClock.local();
        boolean hulk = Amadeus.hulk(mc.field_1724);
        // The banner is drawn only while the window is open and the player is Hulk.
        if (active() && hulk) {
            lost(mc, t, now);
        }
    }

    /** "CONTROL LOST" banner with the remaining-time bar and the fight-back hint. */
    static void lost(class_310 mc, float t, long now) {
        // Fraction of savageLen already spent, including the partial frame: with until 110, now 50
        // and savageLen 100 it is 1 - 60/100 = 0.4.
        float progress = 1f - Math.max(0f, savageUntil - now - HoloSpace.ctx.partial) / savageLen;
        float pulse = 0.6f + 0.4f * class_3532.method_15374(t * 0.9f);
        HoloSpace.use(MindHolo.hud(0.0, 0.14, 0.85));
        // the title flickers out every seventh step
        boolean shown = (int) (t * 2.1f) % 7 != 0;
        String title = "CONTROL LOST";
        if (shown) {
            // Centered by subtracting half the measured width, plus a small horizontal jitter.
            HoloSpace.text(title, -HoloSpace.width(title, 0.0062f) * 0.5 + class_3532.method_15374(t * 17f) * 0.006, 0.0,
                    0.0062f, HoloSpace.RED, 0.95f, true);
        }
        String sub = "the Hulk side has the wheel";
        HoloSpace.text(sub, -HoloSpace.width(sub, 0.0026f) * 0.5, -0.045, 0.0026f, HoloSpace.ICE, 0.85f, false);
        double half = 0.26;
        // Dim track spanning -half to half; the next line draws the filled part over it.
        HoloSpace.line(-half, -0.085, half, -0.085, 0.004f, HoloSpace.RED, 0.3f);
        // The fill ends at -half + 2*half*progress, so progress 0.4 ends at -0.052.
        HoloSpace.line(-half, -0.085, -half + half * 2.0 * progress, -0.085, 0.01f,
                now - pushAt < 4L ? HoloSpace.GOLD : HoloSpace.ICE, 1f);
        // Names whatever key is bound to MoveKeys.SLOTS[0], uppercased with Locale.ROOT.
        String hint = "MASH [" + MoveKeys.SLOTS[0].method_16007().getString().toUpperCase(Locale.ROOT) + "] TO FIGHT BACK";
        HoloSpace.text(hint, -HoloSpace.width(hint, 0.0028f) * 0.5, -0.115, 0.0028f,
                now - pushAt < 4L ? HoloSpace.GOLD : HoloSpace.ORANGE, 0.7f + 0.3f * pulse, true);
    }

    static final class_2960 VIGNETTE = new class_2960("textures/misc/vignette.png");

    /** Pulsing red vignette drawn after the vanilla one while the Hulk side is in control. */
    @SubscribeEvent
    public static void vignette(RenderGuiOverlayEvent.Post gp) {
        // Runs only after the overlay whose id path is "vignette", and only while the window is
        // open.
        if (!gp.getOverlay().id().method_12832().equals("vignette") || !active()) return;
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || !Amadeus.hulk(mc.field_1724)) return;
        // Alpha swings between 0.16 and 0.48.
        float a = 0.32f + 0.16f * class_3532.method_15374((ClientMoveClock.local() + gp.getPartialTick()) * 0.9f);
        class_332 g = gp.getGuiGraphics();
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        // SRC_ALPHA with ONE adds the tinted texture onto what is already drawn.
        RenderSystem.blendFunc(GlStateManager.class_4535.SRC_ALPHA, GlStateManager.class_4534.ONE);
        g.method_51422(0.85f, 0.03f, 0.01f, a);
        g.method_25291(VIGNETTE, 0, 0, -90, 0.0f, 0.0f, g.method_51421(), g.method_51443(),
                g.method_51421(), g.method_51443());
        // Color and render state are restored so later overlays draw normally.
        g.method_51422(1f, 1f, 1f, 1f);
        RenderSystem.defaultBlendFunc();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
    }

    /**
     * Leaves tamed, pushAt and the drive values untouched.
     */
    static void clear() {
        LOG.clear();
        hulkLine = null;
        savageUntil = -1L;
        prey = -1;
        locked = false;
    }
}

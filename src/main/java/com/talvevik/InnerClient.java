/*
 * Drives the client side of the inner-room scene. Callbacks installed on InnerWorld take in server
 * state (stage, age, forced flag, line), and the tick, camera, GUI and hand handlers read those
 * shared static fields to play timed sounds, move the camera along a script, fade the screen and
 * hide HUD parts. The tick handler detects entering and leaving the dimension by comparing the
 * current state with inRoom. It saves the perspective setting on entry and restores it on exit or
 * logout. Age counts up locally each tick and is snapped to the server's value only on a stage
 * change or when the two drift more than 8 ticks apart.
 */
package com.talvevik;

import com.talvevik.mixin.InnerCameraAccess;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.ClientChatEvent;
import com.zemobaki.forgeport.client.event.ClientPlayerNetworkEvent;
import com.zemobaki.forgeport.client.event.RenderGuiEvent;
import com.zemobaki.forgeport.client.event.RenderGuiOverlayEvent;
import com.zemobaki.forgeport.client.event.RenderHandEvent;
import com.zemobaki.forgeport.client.event.ViewportEvent;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1109;
import net.minecraft.class_1113;
import net.minecraft.class_1144;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_408;
import net.minecraft.class_5498;

@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class InnerClient {
    /**
     * -1 means no stage has been received yet. It is restored on exit and logout, so the next
     * server update with any stage of 0 or above counts as a change.
     */
    static int stage = -1;
    /**
     * age is ticks into the current stage, entryAge is ticks since entering the dimension, and
     * soundMask holds one bit for each cue index already handled in this stage.
     */
    static int age, entryAge, soundMask;
    static boolean forced, inRoom;
    /**
     * Cue sounds are kept here so that a stage change or an exit can stop them while they are
     * still playing.
     */
    static final List<class_1113> sceneSounds = new ArrayList<>();
    static String line = "";
    /**
     * Perspective setting in effect before entry, or null when nothing is saved.
     */
    static class_5498 previous;
    static {
        InnerWorld.clientActive = p -> p.method_37908().method_27983() == InnerWorld.DIM;
        // Locked only from stage 2 on, while clientActive covers every stage inside the dimension.
        InnerWorld.clientLocked = p -> p.method_37908().method_27983() == InnerWorld.DIM && stage >= 2;
        InnerWorld.receive = s -> {
            forced = s.forced();
            if (s.stage() != stage) {
                stopSceneSounds();
                stage = s.stage();
                age = s.age();
                if (stage == 2) {
                    sound(class_3417.field_14726, .7F, .65F);
                    class_310 client = class_310.method_1551();
                    // Entering stage 2 closes the current screen when it is a class_408.
                    if (client.field_1755 instanceof class_408) client.method_1507(null);
                }
            } else if (Math.abs(age - s.age()) > 8) age = s.age();
            line = s.line();
        };
    }

    static void stopSceneSounds() {
        class_1144 sounds = class_310.method_1551().method_1483();
        for (class_1113 sound : sceneSounds) sounds.method_4870(sound);
        sceneSounds.clear();
        // Clearing the mask lets every cue play again in the next stage.
        soundMask = 0;
    }

    /**
     * Plays a sound once per stage when age reaches at, with bit indexing soundMask. If age is
     * already more than 8 ticks past at, as after a late join or an age resync, the cue is marked
     * done without playing: at 18 with age 30 sets the bit silently.
     */
    static void cue(int bit, int at, class_3414 sound, float volume, float pitch) {
        if (age < at || (soundMask & (1 << bit)) != 0) return;
        soundMask |= 1 << bit;
        if (age > at + 8) return;
        class_1109 instance = class_1109.method_4757(sound, pitch, volume);
        sceneSounds.add(instance);
        class_310.method_1551().method_1483().method_4873(instance);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void say(ClientChatEvent event) {
        class_310 client = class_310.method_1551();
        String text = event.getMessage();
        // Commands, blank text and chat outside the inner world pass through to normal handling.
        if (client.field_1724 == null || text == null || text.isBlank() || text.startsWith("/") || !InnerWorld.active(client.field_1724))
            return;
        // Cancelling stops the ordinary chat send. The text is instead added to history, echoed
        // locally with a "You: " prefix and sent through Combat.NET.
        event.setCanceled(true);
        // The text is capped at 256 characters before any of these uses.
        if (text.length() > 256) text = text.substring(0, 256);
        client.field_1705.method_1743().method_1803(text);
        client.field_1705.method_1743().method_1812(class_2561.method_43470("You: ").method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(text).method_27692(class_124.field_1068)));
        Combat.NET.sendToServer(new InnerWorld.Say(text));
    }

    static void sound(class_3414 sound, float volume, float pitch) {
        class_310.method_1551().method_1483().method_4873(class_1109.method_4757(sound, pitch, volume));
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        class_310 client = class_310.method_1551();
        boolean here = client.field_1687 != null && client.field_1724 != null && client.field_1687.method_27983() == InnerWorld.DIM;
        // Entry edge: remember the current perspective and force field_26664. Resetting entryAge
        // restarts the fade-in and ambient timers.
        if (here && !inRoom) {
            previous = client.field_1690.method_31044();
            client.field_1690.method_31043(class_5498.field_26664);
            entryAge = 0;
            sound(class_3417.field_14564.comp_349(), .3F, .65F);
        }
        // Exit edge undoes the entry and resets stage and line, so a later entry starts with no
        // stage.
        if (!here && inRoom) {
            stopSceneSounds();
            if (previous != null) client.field_1690.method_31043(previous);
            previous = null;
            stage = -1;
            line = "";
        }
        inRoom = here;
        if (!here) return;
        entryAge++;
        age++;
        // Reapplied every tick from stage 2 on, so any perspective change the player makes is
        // overridden.
        if (stage >= 2) client.field_1690.method_31043(class_5498.field_26664);
        if (stage == 2) {
            cue(0, 12, TalveVik.INNER_ARM_SWEEP.get(), .35F, 1.25F);
            cue(1, 18, TalveVik.INNER_MIRROR_HIT.get(), .55F, 1.00F);
            cue(2, 18, TalveVik.INNER_GLASS_BREAK.get(), .90F, 1.00F);
            cue(3, 22, TalveVik.ROAR.get(), .48F, .90F);
            cue(4, 32, TalveVik.INNER_GLASS_DEBRIS.get(), .48F, 1.00F);
            cue(5, 30, TalveVik.INNER_ARM_SWEEP.get(), .32F, .85F);
            cue(6, 70, TalveVik.INNER_ARM_SWEEP.get(), .48F, 1.20F);
            cue(7, 76, TalveVik.INNER_MIRROR_HIT.get(), .92F, .95F);
            cue(8, 76, TalveVik.INNER_GLASS_BREAK.get(), .80F, .94F);
            cue(9, 89, TalveVik.INNER_GLASS_DEBRIS.get(), .45F, 1.05F);
        }
        // entryAge is already 1 on the first counted tick, so this fires at 55, 110 and so on,
        // louder during stage 2.
        if (entryAge % 55 == 0)
            sound(class_3417.field_38068, stage == 2 ? .70F : .14F, .80F);
        // Fires at entryAge 70, 240, 410 and so on.
        if (entryAge % 170 == 70) sound(class_3417.field_28035, .18F, .85F);
    }

    static float smooth(float value, float start, float end) {
        return Transformation.smooth(value, start, end);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void camera(ViewportEvent.ComputeCameraAngles event) {
        if (!inRoom || stage != 2) return;
        class_310 client = class_310.method_1551();
        // Adding the partial tick lets the path move between ticks instead of stepping.
        float time = age + (float) event.getPartialTick();
        // Scripted camera path for the mirror scene: rise, roll, push forward, then shake on impact.
        double startX = client.field_1724.method_23317();
        // Height is fixed at 65 plus 1.62 rather than following the player. Only X tracks the
        // player.
        double startY = 65.0 + 1.62;
        float pull = smooth(time, 28, 46);
        float dutchIn = smooth(time, 49, 65);
        float slam = smooth(time, 70, 76);
        double oppositeShoulder = startY + 1.08 * pull + .09 * slam;
        double frontPush = -.10 - 1.04 * pull - .52 * dutchIn - 1.44 * slam;
        // Decaying shake from 76 to 90: the amplitude falls linearly from 2 to 0, so at 83 the
        // sine is scaled by 1.
        float shock = time >= 76 && time < 90
                ? (float) Math.sin(time * 3.8) * (1 - (time - 76) / 14) * 2 : 0;

        ((InnerCameraAccess) event.getCamera()).hulkInnerPosition(startX, oppositeShoulder, frontPush);
        // Yaw is pinned at 180 degrees plus the shake.
        event.setYaw(180 + shock);
        event.setPitch(-7 * pull + 12 * slam);
        event.setRoll(5 * pull - 8 * dutchIn + 6 * slam + shock);
    }

    @SubscribeEvent
    public static void overlay(RenderGuiEvent.Post event) {
        if (!inRoom) return;
        class_310 client = class_310.method_1551();
        int width = client.method_22683().method_4486();
        int height = client.method_22683().method_4502();
        class_332 graphics = event.getGuiGraphics();
        float time = age + client.method_1488();
        // black is an opacity from 0 to 1. The later stage fades use whichever value is darker.
        float black = 1 - smooth(entryAge, 0, 28);
        if (stage == 2) black = Math.max(black, smooth(time, 83, 105));
        if (stage == 3) black = Math.max(black, smooth(time, 35, 62));
        // Brief translucent flash for ticks 76 to 80 of stage 2, lined up with the start of the
        // camera shake.
        if (stage == 2 && time >= 76 && time < 80)
            graphics.method_25294(0, 0, width, height, 0x30FFF1E3);
        if (black > .001)
            graphics.method_25294(0, 0, width, height, ((int) (black * 255)) << 24);
        // The hint shows before stage 2, for the first 240 ticks after entry, and not while a
        // class_408 screen is open. The leave option is left out for forced visits.
        if (stage < 2 && entryAge < 240 && !(client.field_1755 instanceof class_408))
            graphics.method_25300(client.field_1772,
                    forced ? "T: speak to Hulk" : "T: speak to Hulk  /  Say 'leave' to leave a voluntary visit",
                    width / 2, height - 35, 0x999E94);
    }

    @SubscribeEvent
    public static void hideHud(RenderGuiOverlayEvent.Pre event) {
        // In the room every overlay is cancelled except those whose id path contains "chat" or
        // "subtitles".
        if (!inRoom || event.getOverlay().id().method_12832().contains("chat")
                || event.getOverlay().id().method_12832().contains("subtitles"))
            return;
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void hands(RenderHandEvent event) {
        if (inRoom && stage >= 2) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Same reset as leaving the dimension, plus clearing inRoom so the next tick sees no exit
        // edge and does not restore twice.
        stopSceneSounds();
        if (previous != null) class_310.method_1551().field_1690.method_31043(previous);
        previous = null;
        inRoom = false;
        stage = -1;
        line = "";
    }
}

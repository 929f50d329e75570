/*
 * Runs a client-side timed sequence keyed to a tick counter: the hook installed in the static
 * initializer receives scenes from GammaOrigin, where stage 0 starts the sequence through begin
 * and any other stage records a witnessed blast position and time. tick advances clock, clears all
 * timers when the level object changes, plays sounds at fixed offsets and calls finish at END. The
 * event handlers read start, hold, inside and witness to suppress movement, interaction, hand and
 * HUD overlays and to reshape camera angles, FOV and full-screen fills. begin saves two client
 * options once and finish and release restore them; with awaken set, a hold phase keeps the locks
 * on after the timeline ends. XRayLayer, added by Setup to player skin renderers of type
 * class_1007, draws bones whose alpha comes from xray.
 */
package com.talvevik.origin.client;

import com.talvevik.InnerWorld;
import com.talvevik.LateFx;
import com.talvevik.mixin.InnerCameraAccess;
import com.talvevik.origin.GammaOrigin;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.EntityRenderersEvent;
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

import net.minecraft.class_1007;
import net.minecraft.class_1109;
import net.minecraft.class_1144;
import net.minecraft.class_1657;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_3532;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_4668;
import net.minecraft.class_5498;
import net.minecraft.class_5599;
import net.minecraft.class_5602;
import net.minecraft.class_572;
import net.minecraft.class_591;
import net.minecraft.class_742;
import net.minecraft.class_744;
import net.minecraft.class_746;

/**
 * Client-side cinematic for the Origin sequence: an orbiting camera pull away from the blast,
 * a white-out, a blackout and a wake, with movement, interaction, hand and HUD locked while it
 * runs. The local player gets an x-ray skeleton drawn over the body during the pull, and anyone
 * near a witnessed blast gets a flash and a camera shake that fade with distance.<br>
 * <br>
 * All state is client-only and is reset whenever the level changes.
 */
@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class OriginCinematic {
    private OriginCinematic() {}

    /**
     * Tick offsets from start, in ascending order, marking phase edges; camera, fov, hud and xray
     * pass pairs of them to smooth as min and max, so each pair must keep min below max.
     */
    static final int PULL = 40;
    static final int WHITE_IN = 46;
    static final int WHITE_FULL = 84;
    static final int BLACK_IN = 100;
    static final int BLACK_FULL = 124;
    static final int WAKE = 176;
    static final int WAKE_FULL = 200;
    static final int SLEEP = 214;
    static final int END = 232;

    /**
     * Counts END-phase client ticks only while a player exists and method_1493 is false, so the
     * whole timeline freezes while that holds; every other timestamp below is a clock value.
     */
    static int clock;
    /**
     * Clock value when the running sequence began, or -1 when none runs; active tests this.
     */
    static int start = -1;
    /**
     * Clock value when an awaken sequence finished, or -1; while set, locks stay on and hud draws
     * a black fill.
     */
    static int hold = -1;
    /**
     * Clock value when InnerWorld.clientActive first passed during a hold, or -1; it starts the
     * 40-tick fade and release.
     */
    static int inside = -1;
    /**
     * Clock value of the last non-zero stage scene, or -1; hud clears it 60 ticks later and a
     * level change clears it too.
     */
    static int witness = -1;
    static class_243 bomb = class_243.field_1353;
    static class_243 witnessAt = class_243.field_1353;
    static boolean awaken;
    static float yaw;
    /**
     * Null means nothing is saved; the null checks in begin keep the first value if begin runs
     * again before finish, so the restore brings back the setting from before the sequence, not
     * the forced one.
     */
    static class_5498 saved;
    static Boolean hidden;
    /**
     * Compared by identity with mc.field_1687 each tick to detect a level change; starting at null
     * makes the first tick with a level run the reset too.
     */
    static Object level;

    static {
        GammaOrigin.clientCinematic = scene -> {
            if (scene.stage() == 0) begin(scene);
            else {
                witness = clock;
                witnessAt = new class_243(scene.x(), scene.y(), scene.z());
            }
        };
    }

    // Vanilla skeleton texture, used for the x-ray bones.
    static final class_2960 SKELETON =
            new class_2960("minecraft", "textures/entity/skeleton/skeleton.png");

    /**
     * Does nothing without a player; otherwise it clears hold and inside so a new sequence
     * replaces any pending hold, and keeps the player's yaw as a fallback direction for camera.
     */
    static void begin(GammaOrigin.Cinematic scene) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;
        start = clock;
        hold = -1;
        inside = -1;
        bomb = new class_243(scene.x(), scene.y(), scene.z());
        awaken = scene.awaken();
        yaw = mc.field_1724.method_36454();
        if (saved == null) saved = mc.field_1690.method_31044();
        if (hidden == null) hidden = mc.field_1690.field_1842;
        // Forced false and perspective forced to field_26665 for the whole run; finish and release
        // undo these.
        mc.field_1690.field_1842 = false;
        mc.field_1690.method_31043(class_5498.field_26665);
    }

    /**
     * Restores field_1842 and nulls hidden so the next begin captures the current value again.
     */
    static void release() {
        class_310 mc = class_310.method_1551();
        if (hidden != null) mc.field_1690.field_1842 = hidden;
        hidden = null;
    }

    public static boolean active() {
        return start >= 0;
    }

    /**
     * Elapsed ticks plus the partial-tick fraction, e.g. clock 150, start 100, partial 0.25 gives
     * 50.25; only meaningful while active.
     */
    static float t(float partial) {
        return clock - start + partial;
    }

    /**
     * Smoothstep: clamps the position of value within min..max to 0..1, then eases it; e.g. value
     * 8, min 6, max 16 gives f 0.2 and 0.04 * 2.6 = 0.104.
     */
    static float smooth(float value, float min, float max) {
        float f = class_3532.method_15363((value - min) / (max - min), 0f, 1f);
        return f * f * (3f - 2f * f);
    }

    /**
     * Strength of the x-ray sight for the local player: it fades in, fades out again well before
     * the blackout, and flickers on two slow beats in between.
     */
    public static float xray(class_1657 player, float partial) {
        // Zero for any player but the local one; it rises over ticks 6 to 16, falls over ticks 62
        // to 76, and the sine product keeps the flicker factor between 0.56 and 1.0.
        if (!active() || player != class_310.method_1551().field_1724) return 0f;
        float time = t(partial);
        return smooth(time, 6, 16)
                * (1f - smooth(time, BLACK_IN - 38, BLACK_IN - 24))
                * (0.78f + 0.22f * class_3532.method_15374(time * 1.9f) * class_3532.method_15374(time * 0.57f));
    }

    /**
     * Restores perspective; with awaken it starts the hold from this tick instead of releasing the
     * other option, which then waits for tick's hold timeout.
     */
    static void finish() {
        class_310 mc = class_310.method_1551();
        start = -1;
        if (saved != null) mc.field_1690.method_31043(saved);
        saved = null;
        if (awaken) {
            hold = clock;
            inside = -1;
        } else release();
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        class_310 mc = class_310.method_1551();
        // A new level ends the sequence, hold and witness flash at once and restores both saved
        // options, so nothing locked carries across levels.
        if (mc.field_1687 != level) {
            level = mc.field_1687;
            start = -1;
            hold = -1;
            witness = -1;
            if (saved != null) mc.field_1690.method_31043(saved);
            saved = null;
            release();
        }
        if (mc.field_1724 == null || mc.method_1493()) return;
        clock++;
        if (hold >= 0) {
            if (inside < 0 && InnerWorld.clientActive.test(mc.field_1724)) inside = clock;
            // Hold ends 260 ticks after it began, or 41 ticks after inside was set; e.g. hold 1000
            // and inside 1050 release at clock 1091, just as hud's 40-tick fade reaches zero.
            if (clock - hold > 260 || (inside >= 0 && clock - inside > 40)) {
                hold = -1;
                release();
            }
        }
        if (active() || hold >= 0) mc.method_1566().method_2000();
        if (!active()) return;
        int since = clock - start;
        class_1144 sound = mc.method_1483();
        // Offsets are matched exactly, so each sound plays once per run; this relies on clock
        // rising by one per counted tick.
        if (since == WHITE_IN) sound.method_4873(class_1109.method_4757(
                GammaOrigin.TINNITUS.get(), 1, 0.9f));
        // Perspective switches to field_26664 here, while camera has already stopped orbiting
        // since BLACK_FULL.
        if (since == WAKE) mc.field_1690.method_31043(class_5498.field_26664);
        // Plays at offsets 182, 200 and 216.
        if (since == WAKE + 6 || since == WAKE_FULL || since == SLEEP + 2) {
            sound.method_4873(class_1109.method_4757(class_3417.field_38068, 1, 1));
        }
        if (since >= END) finish();
    }

    /**
     * Lowest priority so these zeroes are applied after other listeners have set the input.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void input(MovementInputUpdateEvent event) {
        if (!active() && hold < 0) return;
        class_744 input = event.getInput();
        input.field_3907 = 0;
        input.field_3905 = 0;
        input.field_3903 = false;
        input.field_3904 = false;
        input.field_3906 = false;
        input.field_3908 = false;
        input.field_3909 = false;
        input.field_3910 = false;
    }

    @SubscribeEvent
    public static void interaction(InputEvent.InteractionKeyMappingTriggered event) {
        if (!active() && hold < 0) return;
        event.setCanceled(true);
        event.setSwingHand(false);
    }

    @SubscribeEvent
    public static void hand(RenderHandEvent event) {
        if (active() || hold >= 0) event.setCanceled(true);
    }

    /**
     * Lowest priority so the angles set here replace those from other listeners.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void camera(ViewportEvent.ComputeCameraAngles event) {
        class_746 player = class_310.method_1551().field_1724;
        if (player == null) return;
        float partial = (float) event.getPartialTick();
        if (witness >= 0 && !active()) {
            float time = clock - witness + partial;
            // Shake amplitude falls to zero at 160 blocks and at 40 ticks; e.g. 80 blocks away at
            // tick 10 gives 2.2 * 0.5 * 0.75 = 0.825 degrees, and it applies only outside the
            // sequence.
            float strength = 2.2f
                    * (float) Math.max(0, 1 - player.method_19538().method_1022(witnessAt) / 160)
                    * Math.max(0, 1 - time / 40f);
            if (strength > 0) {
                event.setPitch(event.getPitch() + class_3532.method_15374(time * 2.9f) * strength);
                event.setRoll(event.getRoll() + class_3532.method_15362(time * 2.3f) * strength * 0.6f);
            }
        }
        if (!active()) return;
        float time = t(partial);
        // The orbit runs until BLACK_FULL; from there until WAKE the event angles are left alone,
        // as hud's night fill is at full strength over that span.
        if (time < BLACK_FULL) {
            class_243 eye = player.method_30950(partial).method_1031(0, player.method_17682() * 0.62, 0);
            // Horizontal direction from bomb to eye; within one block horizontally it falls back
            // to a vector built from the saved yaw, negated.
            class_243 away = eye.method_1020(bomb).method_18805(1, 0, 1);
            if (away.method_1027() < 1) away = class_243.method_1030(0, yaw).method_1021(-1);
            away = away.method_1029();
            float pull = smooth(time, 0, PULL);
            // Swings the offset up to -125 degrees about the vertical as pull eases from 0 to 1
            // over the first 40 ticks.
            double arc = Math.toRadians(-125f * pull);
            // E.g. tick 20 gives pull 0.5 and distance 3.75; after PULL it keeps growing 0.01 per
            // tick, so tick 100 gives 3.3 + 0.9 + 0.6 = 4.8.
            double distance = 3.3 + 0.9 * pull + Math.max(0, time - PULL) * 0.01;
            class_243 camera = eye
                    .method_1019(new class_243(
                            away.field_1352 * Math.cos(arc) - away.field_1350 * Math.sin(arc),
                            0,
                            away.field_1352 * Math.sin(arc) + away.field_1350 * Math.cos(arc)).method_1021(distance))
                    .method_1031(0, 0.65 - 0.2 * pull, 0);
            // The look target is derived from a point 1.2 above bomb and eye by pull; subtracting
            // camera gives the view direction.
            class_243 look = bomb.method_1031(0, 1.2, 0).method_35590(eye, pull).method_1020(camera);
            // Angles from the view direction: yaw from atan2 of -x over z, pitch negated so a
            // target above the camera gives negative pitch.
            float yawOut = (float) Math.toDegrees(Math.atan2(-look.field_1352, look.field_1350));
            float pitch = (float) -Math.toDegrees(Math.atan2(look.field_1351,
                    Math.hypot(look.field_1352, look.field_1350)));
            // Shake starts at 2.6 degrees and is gone by tick 28.
            float shake = 2.6f * (1 - smooth(time, 0, 28));
            event.setYaw(yawOut);
            event.setPitch(pitch + class_3532.method_15374(time * 3.1f) * shake);
            event.setRoll(class_3532.method_15362(time * 2.6f) * shake * 0.6f);
            // Place the camera at the orbit point around the player.
            ((InnerCameraAccess) event.getCamera())
                    .hulkInnerPosition(camera.field_1352, camera.field_1351, camera.field_1350);
        } else if (time >= WAKE) {
            // Over WAKE to END the pitch blends by tilt from -72 degrees to the event's own value
            // and roll eases from 9 degrees to 0.
            float tilt = smooth(time, WAKE, END);
            event.setPitch(class_3532.method_16439(tilt, -72f, event.getPitch()));
            event.setRoll((1 - tilt) * 9);
        }
    }

    @SubscribeEvent
    public static void fov(ViewportEvent.ComputeFov event) {
        if (!active()) return;
        // Widens FOV by up to 22 percent, full from tick 6 to 10, back to normal by tick 40.
        float time = t((float) event.getPartialTick());
        event.setFOV(event.getFOV()
                * (1 + 0.22f * smooth(time, 0, 6) * (1 - smooth(time, 10, 40))));
    }

    @SubscribeEvent
    public static void hideHud(RenderGuiOverlayEvent.Pre event) {
        if (active() || hold >= 0) event.setCanceled(true);
    }

    /**
     * Draws 12 nested bands, each thick / 12 pixels wide, whose alpha falls with the square of
     * fade; e.g. amount 0.5 gives alpha 63 at the edge and 15 in band 6. The side strips run from
     * bottom to height - bottom so they do not overlap the top and bottom strips of the same band,
     * and color must have a zero top byte since alpha is ORed in.
     */
    static void border(class_332 graphics, int width, int height, int thick, int color,
                       float amount) {
        int layers = 12;
        for (int i = 0; i < layers; i++) {
            float fade = amount * (1 - (float) i / layers);
            int exposure = ((int) (fade * fade * 255f) << 24) | color;
            int top = i * thick / layers;
            int bottom = (i + 1) * thick / layers;
            graphics.method_25294(0, top, width, bottom, exposure);
            graphics.method_25294(0, height - bottom, width, height - top, exposure);
            graphics.method_25294(top, bottom, bottom, height - bottom, exposure);
            graphics.method_25294(width - bottom, bottom, width - top, height - bottom, exposure);
        }
    }

    /**
     * Skips near-zero amounts and clamps to 0..1 before use as alpha; e.g. 0.5 gives alpha 127.
     */
    static void fill(class_332 graphics, int width, int height, float amount, int color) {
        if (amount > 0.003f) {
            graphics.method_25294(0, 0, width, height,
                    ((int) (class_3532.method_15363(amount, 0, 1) * 255) << 24) | color);
        }
    }

    /**
     * Lowest priority so these fills are drawn over anything other listeners draw.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void hud(RenderGuiEvent.Post event) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;
        class_332 graphics = event.getGuiGraphics();
        int width = graphics.method_51421();
        int height = graphics.method_51443();
        float partial = event.getPartialTick();
        if (witness >= 0) {
            float time = clock - witness + partial;
            // The witness flash fades with the same 160-block falloff over 26 ticks; witness is
            // cleared here only, once 60 ticks have passed.
            fill(graphics, width, height,
                    (float) Math.max(0, 1 - mc.field_1724.method_19538().method_1022(witnessAt) / 160)
                            * Math.max(0, 1 - time / 26f), 0xe8ffe0);
            if (time > 60) witness = -1;
        }
        if (hold >= 0) {
            // Full black until inside is set, then fading to zero over the 40 ticks before tick
            // releases the hold.
            fill(graphics, width, height,
                    inside < 0 ? 1 : Math.max(0, 1 - (clock - inside + partial) / 40f), 0x000000);
        }
        if (!active()) return;
        float time = t(partial);
        // A green flash starts at 0.55 alpha and fades out over the first 10 ticks.
        fill(graphics, width, height, (1 - smooth(time, 0, 10)) * 0.55f, 0x9cff7a);
        float sight = xray(mc.field_1724, partial);
        if (sight > 0) {
            // Tinted vignette while the x-ray sight is on.
            border(graphics, width, height, (int) (height * 0.22f), 0x3cff28, 0.5f * sight);
        }
        // White is full from tick 84 to 100 and gives way to black by 124; with awaken, night
        // fades in again from SLEEP to END so the screen stays black into the hold.
        float whiteness = smooth(time, WHITE_IN, WHITE_FULL)
                * (1 - smooth(time, BLACK_IN, BLACK_FULL));
        float night = smooth(time, BLACK_IN, BLACK_FULL) * (1 - smooth(time, WAKE, WAKE_FULL))
                + (awaken ? smooth(time, SLEEP, END) : 0);
        if (time >= WAKE) {
            // Full strength with awaken, otherwise fading out from SLEEP to END; the border amount
            // reaches 0.85 at full strength.
            float wine = 0.42f * (awaken ? 1 : 1 - smooth(time, SLEEP, END));
            fill(graphics, width, height, wine, 0x040806);
            border(graphics, width, height, (int) (height * 0.3f), 0x000000, 0.85f * wine / 0.42f);
        }
        // White is drawn before black so black covers it while both fade across ticks 100 to 124.
        fill(graphics, width, height, whiteness, 0xffffff);
        fill(graphics, width, height, night, 0x000000);
    }

    /** Render type for the x-ray skeleton. */
    static final class XRayType extends class_1921 {
        private XRayType() {
            super("talvevik_xray", class_290.field_1580, class_293.class_5596.field_27382, 256, false, true,
                    () -> {}, () -> {});
        }

        /**
         * Built once when XRayType is initialized; the state chain binds the SKELETON texture with
         * a 4096 buffer size.
         */
        static final class_1921 BONES = method_24049("talvevik_xray_skeleton",
                class_290.field_1580,
                class_293.class_5596.field_27382, 4096, true, true,
                class_1921.class_4688.method_23598()
                        .method_34578(field_38344)
                        .method_34577(new class_4668.class_4683(OriginCinematic.SKELETON, false, false))
                        .method_23615(field_21367)
                        .method_23604(field_21346)
                        .method_23603(field_21344)
                        .method_23611(field_21385)
                        .method_23616(field_21350)
                        .method_23617(false));
    }

    /**
     * Draws a skeleton posed like the player model over the local player while the x-ray sight
     * is on.
     */
    public static final class XRayLayer
            extends class_3887<class_742, class_591<class_742>> {
        /**
         * Built once per layer from the part tree that models returns for field_27599.
         */
        final class_572<class_742> skeleton;

        public XRayLayer(class_3883<class_742, class_591<class_742>> parent, class_5599 models) {
            super(parent);
            this.skeleton = new class_572<>(models.method_32072(class_5602.field_27599));
        }

        /**
         * Copies shared model state with method_2818, then part transforms; field_3394 receives
         * the head transform but is then hidden.
         */
        void pose(class_591<class_742> model) {
            model.method_2818(skeleton);
            skeleton.field_3448 = false;
            skeleton.field_3398.method_17138(model.field_3398);
            skeleton.field_3394.method_17138(model.field_3398);
            skeleton.field_3391.method_17138(model.field_3391);
            skeleton.field_3401.method_17138(model.field_3401);
            skeleton.field_27433.method_17138(model.field_27433);
            skeleton.field_3392.method_17138(model.field_3392);
            skeleton.field_3397.method_17138(model.field_3397);
            skeleton.field_3394.field_3665 = false;
            // Shrink head and body so the bones sit inside the player model.
            skeleton.field_3398.field_37940 = 0.8f;
            skeleton.field_3398.field_37938 = 0.8f;
            skeleton.field_3398.field_37939 = 0.84f;
            skeleton.field_3391.field_37938 = 0.86f;
            skeleton.field_3391.field_37940 = 0.8f;
            skeleton.field_3391.field_37939 = 0.96f;
        }

        @Override
        public void method_4199(class_4587 matrices, class_4597 buffers, int light,
                                class_742 player, float p1, float p2, float partial,
                                float p4, float p5, float p6) {
            float sight = OriginCinematic.xray(player, partial);
            // Skips drawing when sight is zero or method_5767 is true.
            if (sight <= 0 || player.method_5767()) return;
            pose(method_17165());
            // Copy the current pose so the skeleton can be drawn later, after this layer returns.
            var held = new class_4587();
            // Both matrices are copied because matrices is mutated after this method returns,
            // while the deferred draw runs later.
            held.method_23760().method_23761().set(matrices.method_23760().method_23761());
            held.method_23760().method_23762().set(matrices.method_23760().method_23762());
            // When LateFx.later returns false, the bones are drawn at once into the given buffers
            // with the same color and alpha.
            if (!LateFx.later(matrices, later -> {
                class_4597.class_4598 source =
                        class_310.method_1551().method_22940().method_23000();
                skeleton.method_2828(held, source.getBuffer(XRayType.BONES),
                        15728880, class_4608.field_21444, 0.42f, 1f, 0.32f, sight);
                source.method_22994(XRayType.BONES);
            })) {
                skeleton.method_2828(matrices, buffers.getBuffer(XRayType.BONES),
                        15728880, class_4608.field_21444, 0.42f, 1f, 0.32f, sight);
            }
        }
    }

    /**
     * Registered on the mod bus, which delivers EntityRenderersEvent.AddLayers.
     */
    @Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT,
            bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Setup {
        @SubscribeEvent
        public static void layers(EntityRenderersEvent.AddLayers event) {
            // Only skins whose renderer is a class_1007 get the layer; others are left unchanged.
            for (String skin : event.getSkins()) {
                if (event.getSkin(skin) instanceof class_1007 renderer) {
                    renderer.method_4046(new XRayLayer(renderer, event.getEntityModels()));
                }
            }
        }
    }
}

/*
 * Client-side handling for the states kept by HulkLife. Server snapshots arrive through the
 * receive hook and wait in PENDING, keyed by entity id. The end-of-tick pass applies each one to
 * the matching player, and players without a snapshot just age their state. The same tick swaps
 * the option held in camera while the local player regenerates, restores it and the saved pitch
 * afterwards, and every fourth tick reports whether the key is held. The input, fov, camera, hud
 * and blackout handlers read the same state, and level, camera and PENDING are reset when the
 * level changes or on logout.
 */
package com.talvevik;

import com.talvevik.redhulk.RedHulk;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.ClientPlayerNetworkEvent;
import com.zemobaki.forgeport.client.event.ComputeFovModifierEvent;
import com.zemobaki.forgeport.client.event.MovementInputUpdateEvent;
import com.zemobaki.forgeport.client.event.RenderGuiEvent;
import com.zemobaki.forgeport.client.event.ViewportEvent;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_3675;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_5498;
import net.minecraft.class_638;
import net.minecraft.class_742;
import net.minecraft.class_744;
import net.minecraft.class_746;

@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "talvevik")
public final class LifeClient {

    /**
     * Holds the latest snapshot per entity id, so a newer one replaces an unapplied older one.
     * Entries whose player never appears are dropped only on a level change or logout.
     */
    private static final Map<Integer, HulkLife.Snapshot> PENDING = new HashMap<>();
    /**
     * The level PENDING belongs to. Both receive and tick compare it by identity, so a level swap
     * discards stale snapshots and client state.
     */
    private static class_638 level;

    /**
     * True only when a local player exists and the entity is a class_1309 that HulkLife.canSense
     * allows that player to sense. Any other entity type gives false.
     */
    public static boolean sees(class_1297 entity) {
        class_310 mc = class_310.method_1551();
        return mc.field_1724 != null && entity instanceof class_1309 living
                && HulkLife.canSense(mc.field_1724, living);
    }

    /** Snapshots from the server wait here until their player is found in the current level. */
    static {
        HulkLife.receive = snap -> {
            class_638 now = ClientWorld.get();
            // A level change seen here clears the old state before queuing, so a snapshot is never
            // stored against the previous level. When tick then sees the same level, its own check
            // does not clear the new entry.
            if (level != now) {
                HulkLife.clearClient();
                PENDING.clear();
                level = now;
            }
            PENDING.put(snap.entity(), snap);
        };
    }

    /**
     * Option value saved when regeneration starts. While it is non-null the option is overridden
     * and must be restored, which tick, the level-change branch and logout all do.
     */
    private static class_5498 camera;
    private static int ticks;
    private static float savedPitch;
    /**
     * Free-look offsets added to the camera angles in mode 3. Yaw is wrapped and pitch is kept
     * within -65..65.
     */
    private static float freeYaw, freePitch;
    /**
     * Body angles left by the previous steering step. Comparing against them turns any change made
     * between calls into free-look deltas.
     */
    private static float lastBodyYaw, lastBodyPitch;
    private static boolean freeLooking;
    private static class_1657 messageOwner;
    /**
     * Height above the origin behind the body where the regeneration camera sits, unless a block
     * overhead is hit first.
     */
    static final double OVERHEAD = 3.3;
    static final double BODY_BACK = 1.0;

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Only the END phase runs, so each client tick is handled once.
        if (event.phase != TickEvent.Phase.END) return;
        class_310 mc = class_310.method_1551();

        // On any level change, including to or from null, restore an overridden option before
        // dropping client state, so leaving mid-regeneration does not keep the forced view.
        if (level != mc.field_1687) {
            if (camera != null) {
                mc.field_1690.method_31043(camera);
                camera = null;
            }
            HulkLife.clearClient();
            PENDING.clear();
            level = mc.field_1687;
        }
        if (mc.field_1687 == null) return;

        // Apply pending server snapshots; otherwise advance the local state age
        for (class_742 player : mc.field_1687.method_18456()) {
            // remove rather than get, so each snapshot is applied once and a player updated this
            // tick is not also aged.
            HulkLife.Snapshot snap = PENDING.remove(player.method_5628());
            if (snap != null) {
                HulkLife.apply(player, snap);
            } else {
                HulkLife.State state = HulkLife.state(player);
                // Mode 0 states do not age; others gain one per tick between snapshots.
                if (state != null && state.mode != 0) state.age++;
            }
        }

        if (mc.field_1724 == null) return;
        // Advances only while a local player exists and drives the every-fourth-tick resist
        // report.
        ticks++;

        // Free look only applies in mode 3
        if (HulkLife.mode(mc.field_1724) != 3) freeLooking = false;

        // The option and pitch are saved only while camera is still null, so later ticks keep the
        // original value and not the forced field_26665.
        if (HulkLife.regenerating(mc.field_1724)) {
            if (camera == null) {
                camera = mc.field_1690.method_31044();
                savedPitch = mc.field_1724.method_36455();
            }
            mc.field_1690.method_31043(class_5498.field_26665);
            // Pitch lerps from 89.9 toward 20 as smooth runs over age 305..360. For example,
            // smooth returning 0.5 gives 54.95. field_6004 is set to the same value.
            float perspective = Transformation.smooth(
                    HulkLife.state(mc.field_1724).age, 305, 360);
            float pitch = class_3532.method_16439(perspective, 89.9F, 20F);
            mc.field_1724.method_36457(pitch);
            mc.field_1724.field_6004 = pitch;
        } else if (camera != null) {
            mc.field_1690.method_31043(camera);
            mc.field_1724.method_36457(savedPitch);
            camera = null;
        }

        // Every fourth tick, tell the server whether the player holds the key to resist
        if (HulkLife.autonomous(mc.field_1724)
                && !RageRoomClient.inside()
                && ticks % 4 == 0) {
            // held is true if the mapping reports pressed, or if it is bound to a field_1668 key
            // with a non-negative code that method_15987 reports down. It is sent as false
            // whenever mc.field_1755 is non-null.
            class_3675.class_306 bound = mc.field_1690.field_1903.getKey();
            boolean held = mc.field_1690.field_1903.method_1434() || (
                    bound.method_1442() == class_3675.class_307.field_1668 && bound.method_1444() >= 0 &&
                            class_3675.method_15987(
                                    mc.method_22683().method_4490(), bound.method_1444()));
            Combat.NET.sendToServer(new HulkLife.Resist(held && mc.field_1755 == null));
        }
    }

    // Autonomic steering

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void input(MovementInputUpdateEvent event) {
        // At LOWEST priority this listener runs after the others and its values replace theirs. It
        // does nothing unless the entity has state and is autonomous.
        HulkLife.State state = HulkLife.state(event.getEntity());
        if (state == null || !HulkLife.autonomous(event.getEntity())) return;
        class_1657 player = event.getEntity();
        class_744 input = event.getInput();

        // Entering mode 3 zeroes the offsets on the first call. Later calls add the change in body
        // yaw (wrapped to ±180) and pitch made since the last steer.
        if (state.mode == 3) {
            if (freeLooking) {
                freeYaw = class_3532.method_15393(freeYaw
                        + class_3532.method_15393(player.method_36454() - lastBodyYaw));
                freePitch = class_3532.method_15363(freePitch + player.method_36455() - lastBodyPitch,
                        -65F, 65F);
            } else {
                freeYaw = 0F;
                freePitch = 0F;
                freeLooking = true;
            }
        } else {
            freeLooking = false;
        }
        // Each update moves yaw 70% and pitch 35% toward the state's targets. For example, yaw 0
        // toward 100 becomes 70, then 91. method_5728 gets true only when forward exceeds 0.7, and
        // the results are stored for the next delta.
        player.method_36456(class_3532.method_17821(0.7F, player.method_36454(), state.yaw));
        player.method_36457(class_3532.method_16439(0.35F, player.method_36455(), state.pitch));
        player.method_5728(state.forward > 0.7F);
        lastBodyYaw = player.method_36454();
        lastBodyPitch = player.method_36455();

        input.field_3905 = state.forward;
        input.field_3907 = state.strafe;
        input.field_3910 = state.forward > 0.0F;
        input.field_3908 = state.strafe > 0.0F;
        input.field_3906 = state.strafe < 0.0F;
        input.field_3909 = false;
        input.field_3903 = false;
        input.field_3904 = state.jump;
        // While MoveLoadout reports busy, movement and jump are zeroed after being set, leaving
        // only the steered angles.
        if (MoveLoadout.busy(player)) {
            input.field_3905 = 0;
            input.field_3907 = 0;
            input.field_3910 = input.field_3906 = input.field_3908 = input.field_3904 = false;
        }
    }

    /**
     * Camera position and angles while regenerating: the view starts above a point behind the body,
     * capped below any block overhead, and blends into the given view as the regeneration ends.
     * Returns null unless the entity is the regenerating local player.
     */
    public static double[] regenView(class_1297 entity,
                                     float partial, class_243 look, float groundYaw, float groundPitch) {
        class_310 mc = class_310.method_1551();
        // A null result leaves the caller's own view in place.
        if (entity != mc.field_1724 || !HulkLife.regenerating(mc.field_1724)) return null;

        class_746 player = mc.field_1724;
        float bodyYaw = class_3532.method_17821(partial, player.field_6220, player.field_6283);
        double yaw = Math.toRadians(bodyYaw);

        // The origin is BODY_BACK blocks from the interpolated position along (sin yaw, 0, -cos
        // yaw), plus 0.25 up. For example, yaw 0 puts it one block toward -Z.
        class_243 origin = player.method_30950(partial)
                .method_1031(Math.sin(yaw) * BODY_BACK, 0.25, -Math.cos(yaw) * BODY_BACK);
        class_3965 roof = player.method_37908().method_17742(
                new class_3959(origin,
                        origin.method_1031(0, OVERHEAD, 0),
                        class_3959.class_3960.field_23142,
                        class_3959.class_242.field_1348, player));
        // A field_1333 result keeps the full OVERHEAD point; any other result sits 0.25 below the
        // hit point, so the camera stays under the block.
        class_243 ceiling = roof.method_17783() == class_239.class_240.field_1333
                ? origin.method_1031(0, OVERHEAD, 0) : roof.method_17784().method_1023(0, 0.25, 0);

        // Blend from the overhead point toward the normal view near the end of regeneration
        float progress = Transformation.smooth(
                HulkLife.state(player).age + partial, 305, 360);
        // Partial is added to age so progress moves within a tick. The array is x, y, z, yaw,
        // pitch: the position lerps from ceiling to look, yaw from bodyYaw+180 to groundYaw, and
        // pitch from 90 to groundPitch.
        class_243 mounted = ceiling.method_35590(look, progress);
        return new double[]{mounted.field_1352, mounted.field_1351, mounted.field_1350,
                class_3532.method_17821(progress, bodyYaw + 180F, groundYaw),
                class_3532.method_16439(progress, 90F, groundPitch)};
    }

    @SubscribeEvent
    public static void fov(ComputeFovModifierEvent event) {
        if (HulkLife.regenerating(event.getPlayer())) {
            // Multiplies whatever modifier earlier listeners left, by 0.72.
            event.setNewFovModifier(event.getNewFovModifier() * 0.72F);
        }
    }

    @SubscribeEvent
    public static void camera(ViewportEvent.ComputeCameraAngles camera) {
        class_746 player = class_310.method_1551().field_1724;
        if (player == null) return;
        // During regeneration the angles are left to regenView. Mode 3 adds the offsets with pitch
        // clamped to ±85 and returns before the berserk roll, and any other mode stops free look.
        if (HulkLife.regenerating(player)) return;
        if (HulkLife.mode(player) == 3) {
            camera.setYaw(camera.getYaw() + freeYaw);
            camera.setPitch(class_3532.method_15363(camera.getPitch() + freePitch, -85F, 85F));
            return;
        }
        freeLooking = false;
        if (!HulkLife.berserk(player)) return;

        // Roll the view while berserk, less as control returns
        HulkLife.State state = HulkLife.state(player);
        // The roll follows sin(0.2 per tick), a period of about 31.4 ticks, with amplitude 1.5
        // scaled by 1 - control. For example, control 0.6 gives at most 0.6.
        camera.setRoll(camera.getRoll()
                + (float) Math.sin((state.age + camera.getPartialTick()) * 0.2)
                * (1F - state.control) * 1.5F);
    }

    @SubscribeEvent
    public static void hud(RenderGuiEvent.Pre event) {
        // Inside the rage room nothing is drawn, not even RageVision.
        if (RageRoomClient.inside()) return;
        class_310 mc = class_310.method_1551();
        RageVision.render(event.getGuiGraphics(), mc);

        class_746 player = mc.field_1724;
        // When field_1842 is set the gauge is skipped, though RageVision has already drawn.
        if (player == null || mc.field_1690.field_1842) return;

        HulkLife.State state = HulkLife.state(player);
        if (state == null) return;

        // The gauge shows while the power is active and for a few ticks after
        long now = player.method_37908().method_8510();
        // gaugeSeen is the last world time the power was active outside Red Hulk form. The gauge
        // shows for that tick and the next nine, and now >= gaugeSeen also hides it if time goes
        // backwards.
        if (TalveVik.active(player)
                && !RedHulk.form(player)) gaugeSeen = now;
        if (now >= gaugeSeen && now < gaugeSeen + 10L) {
            class_332 graphics = event.getGuiGraphics();
            float rage = state.rage;
            graphics.method_51741(() -> RageGauge.render(graphics, mc, rage));
        }
    }
    /**
     * Starting at Long.MIN_VALUE keeps the window closed until the power is first seen; adding 10
     * does not overflow.
     */
    static long gaugeSeen = Long.MIN_VALUE;

    /** Covers the screen in black for the first ticks of mode 2. */
    @SubscribeEvent
    public static void blackout(RenderGuiEvent.Post event) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;
        HulkLife.State state = HulkLife.state(mc.field_1724);
        // Fills the whole scaled window black for mode 2 ages 0 to 17, 18 ticks in all. It is
        // drawn in Post, so it covers the rest of the GUI.
        if (state == null || state.mode != 2
                || state.age >= 18) return;
        event.getGuiGraphics().method_25294(0, 0, mc.method_22683().method_4486(),
                mc.method_22683().method_4502(), 0xFF000000);
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        class_310 mc = class_310.method_1551();
        // Restores the option and empties PENDING and client state, so a later login starts fresh.
        if (camera != null) mc.field_1690.method_31043(camera);
        camera = null;
        PENDING.clear();
        HulkLife.clearClient();
        level = null;
        messageOwner = null;
    }
}

/*
 * Lets a powered player tear a disc of terrain out of the ground in front of them as a
 * TerrainPlate entity, then place it back or launch it. start checks the player's state and the
 * cooldown, then scans the disc. If every position passes, it spawns the plate, records it in
 * PLATES under the player's UUID and sets the cooldown deadline in persistent data. Client Action
 * packets reach act, which works only on the recorded plate and only in set phases. Player events
 * release or forget the plate, copy the cooldown to a respawned body, clear the map when the
 * server stops and cancel interactions while a rip is in progress.
 */
package com.talvevik;

import com.zemobaki.forgeport.event.entity.player.PlayerEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerInteractEvent;
import com.zemobaki.forgeport.event.server.ServerStoppedEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;
import com.zemobaki.forgeport.network.NetworkDirection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

@Mod.EventBusSubscriber(modid = "talvevik")
public final class GroundRip {
    /**
     * Disc radius; columns with x*x+z*z <= 25 are taken. For example (3,4) gives 25 and is in,
     * while (4,4) gives 32 and is out.
     */
    public static final int RADIUS = 5;
    public static final int HEIGHT = 12;
    /**
     * The disc holds 81 columns, so a full scan sees at most 81*12 = 972 positions. The cap only
     * bites if RADIUS or HEIGHT grow.
     */
    public static final int MAX_BLOCKS = 1200;
    public static final int LIFT = 26;
    public static final int READY_TICK = 30 + 24;
    public static final int DURATION = 80;
    /**
     * Added to HulkLife.clock when a rip starts, giving the deadline stored under READY.
     */
    public static final int COOLDOWN = 20 * 60;
    static final String READY = "HulkGroundRipReady";
    /**
     * Holds at most one plate per player. start refuses while an entry exists, so each entry must
     * be removed when its plate ends.
     */
    static final Map<UUID, TerrainPlate> PLATES = new HashMap<>();
    /**
     * Both default to false until other code replaces them; casting and lifting consult them on
     * the client.
     */
    public static Predicate<class_1657> clientCasting = p -> false;
    public static Predicate<class_1657> clientLifting = p -> false;

    public record Action(boolean place) {}

    /** Whether the player has a ground rip in progress; on the client this defers to
     *  {@code clientCasting}. */
    public static boolean casting(class_1657 p) {
        if (p.method_37908().field_9236) return clientCasting.test(p);
        TerrainPlate plate = PLATES.get(p.method_5667());
        // A plate that has been removed counts as idle even if the map still holds it.
        return plate != null && !plate.method_31481() && plate.busy();
    }

    public static boolean lifting(class_1657 p) {
        if (p.method_37908().field_9236) return clientLifting.test(p);
        TerrainPlate plate = PLATES.get(p.method_5667());
        // Phases 0 and 2 count as lifting; phase 1 is the only phase in which act lowers or
        // launches.
        return plate != null && !plate.method_31481()
                && (plate.phase() == 0 || plate.phase() == 2);
    }

    static boolean valid(class_1657 p) {
        return p.method_5805() && !p.method_7325() && TalveVik.active(p)
                && Transformation.ready(p) && !InnerWorld.active(p) && !p.method_5765()
                && !p.method_5816() && HulkTactics.canContinue(p);
    }

    /**
     * Checks that the level accepts the position and that it lies inside the world border. The
     * server must also not protect it from this player.
     */
    static boolean allowed(class_3222 p, class_2338 pos) {
        if (!p.method_37908().method_22340(pos) || !p.method_37908().method_24794(pos)
                || !p.method_37908().method_8621().method_11952(pos)) return false;
        return !p.field_13995.method_3785(p.method_51469(), pos, p);
    }

    static boolean movable(class_3222 p, class_2338 pos) {
        class_2680 state = p.method_37908().method_8320(pos);
        // Fluid-filled blocks fail, as do hardness values outside 0..50, including negative
        // hardness.
        return allowed(p, pos)
                && state.method_26227().method_15769()
                && state.method_26214(p.method_37908(), pos) >= 0.0F
                && state.method_26214(p.method_37908(), pos) <= 50.0F;
    }

    /**
     * A target may be filled if it is air or was itself part of the lifted plate.
     */
    static boolean replaceable(class_3222 p, class_2338 pos, Set<class_2338> lifted) {
        return allowed(p, pos) && (lifted.contains(pos) || p.method_37908().method_8320(pos).method_26215());
    }

    static boolean start(class_3222 p) {
        // Refused while the clock is below the stored READY deadline. A player with no stored
        // deadline reads 0 under READY.
        if (!HulkLife.hasPower(p) || HulkLife.rage(p) < 50.0F || !valid(p)
                || !HulkTactics.canStart(p)
                || MoveLoadout.busy(p) || HulkLeap.charging(p)
                || WallParkour.attached(p) || SeismicSlam.stunned(p) || !p.method_24828()
                || !p.method_7294() || PLATES.containsKey(p.method_5667())
                || HulkLife.clock(p) < p.getPersistentData().method_10537(READY)) return false;
        class_243 look = Thunderclap.forward(p.method_36454());
        class_243 origin = p.method_19538().method_1019(look.method_1021(1.4));
        // Casts a ray from 0.6 above to 2.5 below a point 1.4 blocks ahead. This finds the ground
        // the grab starts from.
        class_3965 hit = p.method_37908().method_17742(new class_3959(
                origin.method_1031(0, 0.6, 0), origin.method_1031(0, -2.5, 0),
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, p));
        if (hit.method_17783() != class_239.class_240.field_1332) return false;

        // Moves RADIUS blocks further forward from the hit block's centre and drops one level
        // below it. The disc is centred 5 blocks past the hit point, and its bottom layer sits
        // under the surface.
        class_2338 base = class_2338.method_49638(
                        class_243.method_24953(hit.method_17777()).method_1019(look.method_1021(RADIUS)))
                .method_33096(hit.method_17777().method_10264() - 1);
        List<TerrainPlate.Cell> cells = new ArrayList<>();
        Set<class_2338> positions = new HashSet<>();
        int supports = 0;
        for (int x = -RADIUS; x <= RADIUS; x++) for (int z = -RADIUS; z <= RADIUS; z++) {
            if (x * x + z * z > RADIUS * RADIUS) continue;
            for (int y = 0; y < HEIGHT; y++) {
                class_2338 pos = base.method_10069(x, y, z);
                // Any rejected position aborts the whole rip instead of being skipped, so a plate
                // is never partial.
                if (!allowed(p, pos)) return false;
                class_2680 state = p.method_37908().method_8320(pos);
                if (state.method_26215()) continue;
                // The cap is checked before adding, so at most MAX_BLOCKS cells are collected.
                if (!movable(p, pos) || cells.size() >= MAX_BLOCKS) return false;
                // Only the bottom two layers count, and the plate needs at least 24 such blocks.
                if (y < 2 && state.method_26234(p.method_37908(), pos)) supports++;
                cells.add(new TerrainPlate.Cell(pos, state, null));
                positions.add(pos);
            }
            // The block just above each column must be air, so nothing rests on top of the lifted
            // section.
            if (!p.method_37908().method_8320(base.method_10069(x, HEIGHT, z)).method_26215()) return false;
        }
        if (supports < 24) return false;
        class_2338 anchor = base;
        for (TerrainPlate.Cell cell : cells) {
            // Every cell is checked before anything spawns. One negative result cancels the rip
            // with the world untouched.
            if (BlockBreaks.check(p.method_37908(), p.field_13974.method_14257(), p, cell.pos()) < 0) return false;
        }
        TerrainPlate plate = new TerrainPlate(TalveVik.TERRAIN_PLATE.get(), p.method_37908());
        plate.prepare(p, base, anchor, cells);
        // On a failed spawn nothing is recorded and no cooldown is set.
        if (!p.method_37908().method_8649(plate)) return false;
        PLATES.put(p.method_5667(), plate);
        p.getPersistentData().method_10544(READY, HulkLife.clock(p) + COOLDOWN);
        p.method_6021();
        p.method_51469().method_8396(null, p.method_24515(), TalveVik.GROUND_RIP_GRIP.get(),
                class_3419.field_15248, 1.1F, 1.0F);
        return true;
    }

    static boolean act(class_3222 p, boolean place) {
        TerrainPlate plate = PLATES.get(p.method_5667());
        if (plate == null || !p.method_7294() || !HulkLife.hasPower(p) || !HulkTactics.canStart(p) || !valid(p)) return false;
        // A detached plate still rising queues one action for later.
        if (plate.phase() == 0 && plate.detached) {
            // Only one action can wait. A second request while one is queued is refused.
            if (plate.pendingAction != null) return false;
            plate.pendingAction = place;
            return true;
        }
        if (plate.phase() != 1) return false;
        // true lowers the plate back into place, and false launches it.
        return place ? plate.lower(p) : plate.launch(p);
    }

    public static void register() {
        Combat.NET.messageBuilder(Action.class, 31, NetworkDirection.PLAY_TO_SERVER)
                .encoder((p, b) -> b.writeBoolean(p.place()))
                .decoder(b -> new Action(b.readBoolean()))
                .consumerMainThread((p, ctx) -> {
                    class_3222 sender = ctx.get().getSender();
                    // A packet with no sender does nothing but is still marked handled.
                    if (sender != null) act(sender, p.place());
                    ctx.get().setPacketHandled(true);
                }).add();
    }

    static void forget(TerrainPlate plate) {
        // The two-argument remove drops the entry only if it still points at this plate, so a
        // newer plate for the same owner is kept.
        if (plate.owner != null) PLATES.remove(plate.owner, plate);
    }

    static void release(class_1657 p) {
        TerrainPlate plate = PLATES.get(p.method_5667());
        if (plate != null) {
            // Plates in phases up to 2 are finished. Later phases are only dropped from the map
            // and left to run.
            if (plate.phase() <= 2) plate.finish();
            else forget(plate);
        }
    }

    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent e) { release(e.getEntity()); }
    @SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent e) { release(e.getEntity()); }

    @SubscribeEvent
    public static void clone(PlayerEvent.Clone e) {
        // Carry the cooldown over to the new body.
        e.getEntity().getPersistentData().method_10544(READY, e.getOriginal().getPersistentData().method_10537(READY));
    }

    /**
     * PLATES is static and outlives a server, so it is emptied for the next server started in the
     * same process.
     */
    @SubscribeEvent public static void shutdown(ServerStoppedEvent e) { PLATES.clear(); }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void interact(PlayerInteractEvent e) {
        // Runs first and cancels every cancelable interaction while a rip is in progress.
        if (e.isCancelable() && casting(e.getEntity())) e.setCanceled(true);
    }
}

/*
 * Runs a server-side ability in which a player grips two blocks in front of them and later spends
 * them as a limited number of armed impacts. use either dismisses an existing grip or calls start.
 * start picks and checks two source blocks, stores a Grip in GRIPS and sets a cooldown. The
 * per-tick handler then removes the blocks at age 24, plays a clash at 48 and marks the grip armed
 * at WINDUP. impact spends charges until stop removes the entry. Every state change is sent to the
 * player and to anyone tracking them as a Sync packet, and the client reacts through the receive
 * and clientCasting hooks.
 */
package com.talvevik;

import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerInteractEvent;
import com.zemobaki.forgeport.event.server.ServerStoppedEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;
import com.zemobaki.forgeport.network.NetworkDirection;
import com.zemobaki.forgeport.network.PacketDistributor;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.class_1657;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2388;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

@Mod.EventBusSubscriber(modid = "talvevik")
public final class StoneGauntlets {
    /**
     * Age, in level time since start, at which the windup ends and impacts become possible.
     */
    public static final int WINDUP = 64;
    /**
     * Charges in a new grip. Each armed impact spends one.
     */
    public static final int IMPACTS = 12;
    /**
     * Cooldown added to HulkLife.clock at start and stored under READY. It counts from the start
     * of the grip, not from when the grip ends.
     */
    public static final int COOLDOWN = 1_200;
    static final String READY = "HulkGauntletsReady";
    /**
     * Server-side grips keyed by player UUID. An entry exists only from a successful start until
     * stop, clone or shutdown removes it.
     */
    static final Map<UUID, Grip> GRIPS = new HashMap<>();
    /**
     * Client hook that gets each decoded Sync. It does nothing until something assigns it.
     */
    public static Consumer<Sync> receive = sync -> {
    };
    /**
     * Client-side replacement for the GRIPS lookup. It defaults to false.
     */
    public static Predicate<class_1657> clientCasting = player -> false;

    /**
     * On the client this defers to clientCasting. On the server it is true for the whole windup,
     * including the part before the blocks are lifted.
     */
    public static boolean casting(class_1657 player) {
        if (player.method_37908().field_9236) {
            return clientCasting.test(player);
        }
        Grip grip = GRIPS.get(player.method_5667());
        return grip != null && player.method_37908().method_8510() - grip.start < WINDUP;
    }

    /**
     * Armed only after the windup, with the blocks lifted and at least one charge left. impact
     * depends on this also implying a non-null grip.
     */
    static boolean armed(class_1657 player) {
        Grip grip = GRIPS.get(player.method_5667());
        return grip != null && grip.lifted && grip.remaining > 0
                && player.method_37908().method_8510() - grip.start >= WINDUP;
    }

    /**
     * Before the lift the age freezes at 23.99, and during the windup it freezes at 63.99, so
     * visuals never run past a stage the server has not confirmed. For example, age 30 with
     * partialTick 0.5 gives 23.99 if the blocks are not lifted and 30.5 if they are. A negative
     * sum becomes 0.
     */
    static float visualAge(int age, float partialTick, boolean lifted) {
        float value = Math.max(0.0F, age + partialTick);
        if (!lifted) {
            return Math.min(23.99F, value);
        }
        return age < WINDUP ? Math.min(63.99F, value) : value;
    }

    /**
     * Flat 5 while armed, otherwise 0.
     */
    static float bonus(class_1657 player) {
        return armed(player) ? 5.0F : 0.0F;
    }

    /**
     * Rejects the position if any of the three level and server checks fails. Otherwise it needs a
     * state that passes the remaining state checks, with hardness from 0 to 50; negative hardness
     * fails.
     */
    static boolean usable(class_3222 player, class_2338 pos) {
        if (!player.method_37908().method_22340(pos) || !player.method_37908().method_8621().method_11952(pos)
                || player.field_13995.method_3785(player.method_51469(), pos, player)) {
            return false;
        }
        class_2680 state = player.method_37908().method_8320(pos);
        float hardness = state.method_26214(player.method_37908(), pos);
        return !state.method_26215() && !state.method_31709() && state.method_26227().method_15769()
                && hardness >= 0.0F && hardness <= 50.0F && state.method_26234(player.method_37908(), pos);
    }

    /**
     * side is −1 or 1. The side vector is (forward third, 0, −forward first), which lies flat and
     * perpendicular to forward; for example, forward (0, 0, 1) gives (1, 0, 0). The ray starts 1.2
     * ahead and 0.85 to that side, and runs from 0.7 above the feet to 2 below. The result is null
     * for a non-block hit or an unusable block.
     */
    static class_2338 source(class_3222 player, int side) {
        class_243 forward = Thunderclap.forward(player.method_36454());
        class_243 right = new class_243(forward.field_1350, 0.0D, -forward.field_1352);
        class_243 origin = player.method_19538().method_1019(forward.method_1021(1.20D))
                .method_1019(right.method_1021(side * 0.85D));
        class_3965 hit = player.method_37908().method_17742(new class_3959(origin.method_1031(0.0D, 0.70D, 0.0D),
                origin.method_1031(0.0D, -2.0D, 0.0D), class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348, player));
        if (hit.method_17783() != class_239.class_240.field_1332) {
            return null;
        }
        class_2338 pos = hit.method_17777();
        return usable(player, pos) ? pos.method_10062() : null;
    }

    /**
     * Returns false when there is no grip, so use can fall through to start. Breaking effects are
     * shown only if the blocks were already taken. The dismissal time is stored before stop so the
     * next use can be ignored.
     */
    static boolean dismiss(class_3222 player) {
        Grip grip = GRIPS.get(player.method_5667());
        if (grip == null) {
            return false;
        }
        if (grip.lifted) {
            fragments(player, grip, 8);
            player.method_37908().method_8396(null, player.method_24515(), TalveVik.GAUNTLET_BREAK.get(),
                    class_3419.field_15248, 0.7F, 1.0F);
        }
        player.getPersistentData().method_10544("HulkGauntletsDismissedAt", HulkLife.clock(player));
        stop(player);
        return true;
    }

    /**
     * Ignores a use that comes less than 4 clock units after a dismissal, so one repeated input
     * cannot dismiss and restart in a row.
     */
    static void use(class_3222 player) {
        class_2487 data = player.getPersistentData();
        if (data.method_10545("HulkGauntletsDismissedAt")
                && HulkLife.clock(player) - data.method_10537("HulkGauntletsDismissedAt") < 4) {
            return;
        }
        if (!dismiss(player)) {
            start(player);
        }
    }

    /**
     * Refuses while another move is active, the player is off the ground, a grip already exists,
     * or the READY cooldown has not passed.
     */
    static boolean start(class_3222 player) {
        if (GammaStomp.casting(player) || GroundRip.casting(player) || !HulkLife.hasPower(player) || !TalveVik.active(player)
                || !Transformation.ready(player) || !player.method_5805() || player.method_7325()
                || !HulkTactics.canStart(player) || MoveLoadout.busy(player) || HulkLeap.charging(player)
                || WallParkour.attached(player) || SeismicSlam.stunned(player) || player.method_5765()
                || !player.method_24828() || player.method_5816() || !player.method_31549().field_7476
                || GRIPS.containsKey(player.method_5667()) || HulkLife.clock(player) < player.getPersistentData().method_10537(READY)) {
            return false;
        }
        class_2338 left = source(player, -1);
        class_2338 right = source(player, 1);
        // Both rays can land in the same block; that case is rejected along with misses.
        if (left == null || right == null || left.equals(right)) {
            player.method_7353(class_2561.method_43470("Block Gauntlets need two solid blocks in front of Hulk."), true);
            return false;
        }
        // Blocks are only checked here; removing them waits until tick reaches age 24.
        if (BlockBreaks.check(player.method_37908(), player.field_13974.method_14257(), player, left) < 0
                || BlockBreaks.check(player.method_37908(), player.field_13974.method_14257(), player, right) < 0) {
            return false;
        }

        // The block states are captured now so tick can reject a source that changed during the
        // first 24 of age. Index 0 is the side −1 block and index 1 is the side +1 block.
        Grip grip = new Grip(player.method_37908().method_8510(), new class_2338[]{left, right},
                new class_2680[]{player.method_37908().method_8320(left), player.method_37908().method_8320(right)});
        grip.yaw = player.method_36454();
        GRIPS.put(player.method_5667(), grip);
        // The cooldown begins as soon as a start succeeds, even if the grip is later stopped.
        player.getPersistentData().method_10544(READY, HulkLife.clock(player) + COOLDOWN);
        sync(player, grip);
        return true;
    }

    /**
     * age is clamped at 0. left and right are the integer ids from class_2248.method_9507 for each
     * material.
     */
    static Sync snapshot(class_1657 player, Grip grip) {
        return new Sync(player.method_5628(), grip.start, grip.remaining,
                class_2248.method_9507(grip.materials[0]), class_2248.method_9507(grip.materials[1]),
                class_243.method_24953(grip.sources[0]), class_243.method_24953(grip.sources[1]), grip.yaw,
                grip.lifted, (int) Math.max(0L, player.method_37908().method_8510() - grip.start));
    }

    static void sync(class_3222 player, Grip grip) {
        // Goes to the player and to every client tracking them; late trackers are covered by
        // tracking.
        Combat.NET.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), snapshot(player, grip));
    }

    /**
     * Each material emits count particles, so the total is twice count, centred at 45 percent of
     * the player's height.
     */
    static void fragments(class_3222 player, Grip grip, int count) {
        for (class_2680 material : grip.materials) {
            player.method_51469().method_14199(new class_2388(class_2398.field_11217, material), player.method_23317(),
                    player.method_23318() + player.method_17682() * 0.45D, player.method_23321(), count, 0.65D,
                    0.35D, 0.65D, 0.09D);
        }
    }

    static void impact(class_3222 player) {
        Grip grip = GRIPS.get(player.method_5667());
        if (!armed(player)) {
            return;
        }
        // Safe to read grip here because armed returned true, which requires an entry.
        grip.remaining--;
        fragments(player, grip, 3);
        player.method_37908().method_8396(null, player.method_24515(), TalveVik.GAUNTLET_HIT.get(),
                class_3419.field_15248, 1.0F, 0.94F + player.method_6051().method_43057() * 0.12F);
        // The last charge breaks the grip with larger effects. Otherwise clients get the new
        // remaining count.
        if (grip.remaining <= 0) {
            fragments(player, grip, 12);
            player.method_37908().method_8396(null, player.method_24515(), TalveVik.GAUNTLET_BREAK.get(),
                    class_3419.field_15248, 0.9F, 0.9F);
            stop(player);
        } else {
            sync(player, grip);
        }
    }

    /**
     * Does nothing when no grip exists. Otherwise it sends a last snapshot with remaining set to
     * 0.
     */
    static void stop(class_3222 player) {
        Grip grip = GRIPS.remove(player.method_5667());
        if (grip != null) {
            grip.remaining = 0;
            sync(player, grip);
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick, at the END phase, and only for server players.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof class_3222 player)) {
            return;
        }
        Grip grip = GRIPS.get(player.method_5667());
        if (grip == null) {
            return;
        }
        if (!player.method_5805() || player.method_7325() || !HulkLife.hasPower(player)
                || !TalveVik.active(player) || !Transformation.ready(player) || InnerWorld.active(player)
                || player.method_5765() || !HulkTactics.canContinue(player)) {
            stop(player);
            return;
        }
        // age is compared against fixed stages; the lifted, clashed and prepared flags make each
        // stage fire once, even though this runs every tick.
        long age = player.method_37908().method_8510() - grip.start;
        if (age < WINDUP) {
            // Clears the first and third motion components and keeps the second, so the player
            // cannot move sideways during the windup.
            player.method_18799(new class_243(0.0D, player.method_18798().field_1351, 0.0D));
            player.method_5728(false);
        }
        if (age >= 24 && !grip.lifted) {
            // Both sources are checked before either is touched, so a failure stops the grip with
            // both blocks still in place.
            for (int i = 0; i < 2; i++) {
                if (!usable(player, grip.sources[i]) || !player.method_37908().method_8320(grip.sources[i]).equals(grip.materials[i])
                        || BlockBreaks.check(player.method_37908(), player.field_13974.method_14257(), player, grip.sources[i]) < 0) {
                    stop(player);
                    return;
                }
            }
            for (int i = 0; i < 2; i++) {
                player.method_37908().method_8651(grip.sources[i], false, player);
                player.method_51469().method_14199(new class_2388(class_2398.field_11217, grip.materials[i]),
                        grip.sources[i].method_10263() + 0.5D, grip.sources[i].method_10264() + 0.60D,
                        grip.sources[i].method_10260() + 0.5D, 12, 0.35D, 0.15D, 0.35D, 0.08D);
            }
            grip.lifted = true;
            sync(player, grip);
            player.method_37908().method_8396(null, player.method_24515(), TalveVik.GAUNTLET_BREAK.get(),
                    class_3419.field_15248, 1.1F, 0.80F);
        }
        if (age >= 48 && !grip.clashed) {
            grip.clashed = true;
            fragments(player, grip, 5);
            player.method_37908().method_8396(null, player.method_24515(), TalveVik.GAUNTLET_HIT.get(),
                    class_3419.field_15248, 1.3F, 0.80F);
        }
        // Extra sync once the windup ends, so clients see the grip become armed.
        if (age >= WINDUP && !grip.prepared) {
            grip.prepared = true;
            sync(player, grip);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void interact(PlayerInteractEvent event) {
        // Cancels any cancelable interaction while casting, on either side, because casting
        // branches on the level. The highest priority lets it act before other handlers.
        if (event.isCancelable() && casting(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void tracking(PlayerEvent.StartTracking event) {
        // Sends an existing grip only to the newly tracking player, so a grip that is already
        // running shows up for late watchers.
        if (!(event.getEntity() instanceof class_3222 player)
                || !(event.getTarget() instanceof class_1657 target)) {
            return;
        }
        Grip grip = GRIPS.get(target.method_5667());
        if (grip != null) {
            Combat.NET.send(PacketDistributor.PLAYER.with(() -> player), snapshot(target, grip));
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof class_3222 player) {
            stop(player);
        }
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof class_3222 player) {
            stop(player);
        }
    }

    @SubscribeEvent
    public static void clone(PlayerEvent.Clone event) {
        // Drops the old entity's grip without a final sync, and copies the READY cooldown so
        // respawning does not reset it.
        GRIPS.remove(event.getOriginal().method_5667());
        event.getEntity().getPersistentData().method_10544(READY,
                event.getOriginal().getPersistentData().method_10537(READY));
    }

    @SubscribeEvent
    public static void shutdown(ServerStoppedEvent event) {
        // GRIPS is static, so it is cleared here to keep grips from one server session out of the
        // next.
        GRIPS.clear();
    }

    public static void register() {
        // Packet id 30, server to client. The encoder write order must match the decoder read
        // order exactly: ints, start, ints, two positions of three doubles each, then yaw, lifted
        // and age.
        Combat.NET.messageBuilder(Sync.class, 30, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((sync, buffer) -> {
                    buffer.method_10804(sync.entity);
                    buffer.writeLong(sync.start);
                    buffer.method_10804(sync.remaining);
                    buffer.method_10804(sync.left);
                    buffer.method_10804(sync.right);
                    for (class_243 source : new class_243[]{sync.a, sync.b}) {
                        buffer.writeDouble(source.field_1352);
                        buffer.writeDouble(source.field_1351);
                        buffer.writeDouble(source.field_1350);
                    }
                    buffer.writeFloat(sync.yaw);
                    buffer.writeBoolean(sync.lifted);
                    buffer.method_10804(sync.age);
                })
                .decoder(buffer -> new Sync(buffer.method_10816(), buffer.readLong(), buffer.method_10816(),
                        buffer.method_10816(), buffer.method_10816(), new class_243(buffer.readDouble(),
                        buffer.readDouble(), buffer.readDouble()), new class_243(buffer.readDouble(),
                        buffer.readDouble(), buffer.readDouble()), buffer.readFloat(), buffer.readBoolean(),
                        buffer.method_10816()))
                .consumerMainThread((sync, context) -> {
                    // Handled on the main thread and passed straight to receive.
                    receive.accept(sync);
                    context.get().setPacketHandled(true);
                })
                .add();
    }

    /**
     * Mutable server state for one grip. sources and materials are parallel arrays of length 2.
     * yaw holds the facing at start and goes out in each Sync.
     */
    static final class Grip {
        final long start;
        final class_2338[] sources;
        final class_2680[] materials;
        int remaining = IMPACTS;
        boolean lifted;
        boolean clashed;
        boolean prepared;
        float yaw;

        Grip(long start, class_2338[] sources, class_2680[] materials) {
            this.start = start;
            this.sources = sources;
            this.materials = materials;
        }
    }

    /**
     * Network copy of a Grip. a and b are the two source positions, and age is the level time
     * since start at the moment it was sent.
     */
    public record Sync(int entity, long start, int remaining, int left, int right,
                       class_243 a, class_243 b, float yaw,
                       boolean lifted, int age) {
    }
}

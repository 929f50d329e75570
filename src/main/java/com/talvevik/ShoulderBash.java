/*
 * Runs a timed shoulder-bash move on the server and mirrors it to clients through three packet
 * types. start checks a chain of gates, records a Cast per player UUID in CASTS, stores a cooldown
 * under HulkBashReady and broadcasts a Sync. The LOWEST-priority player tick holds the player
 * still for WINDUP ticks. After that, the START phase breaks blocks ahead and pushes the player
 * forward, and the END phase sweeps for victims. stop removes the Cast and broadcasts a Sync whose
 * start is -1. While a player is casting, the event handlers block knockback, the SEISMIC_STUN
 * effect, mounting, attacks and interactions.
 */
package com.talvevik;

import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.event.entity.EntityMountEvent;
import com.zemobaki.forgeport.event.entity.living.LivingKnockBackEvent;
import com.zemobaki.forgeport.event.entity.living.MobEffectEvent;
import com.zemobaki.forgeport.event.entity.player.AttackEntityEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerInteractEvent;
import com.zemobaki.forgeport.event.server.ServerStoppedEvent;
import com.zemobaki.forgeport.eventbus.api.Event;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;
import com.zemobaki.forgeport.network.NetworkDirection;
import com.zemobaki.forgeport.network.PacketDistributor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2743;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5134;

@Mod.EventBusSubscriber(modid = "talvevik")
public final class ShoulderBash {
    /**
     * Counted on the method_8510 clock: tick ends the cast once now minus start reaches 100.
     */
    public static final int DURATION = 100;
    /**
     * Added to HulkLife.clock at start; for example, a clock of 2000 stores 3200, and start
     * refuses until the clock reaches it.
     */
    public static final int COOLDOWN = 1_200;
    /**
     * Tick offsets 0 to 5 of a cast are the hold-still wind-up; drive and the sweeps begin at
     * offset 6.
     */
    public static final int WINDUP = 6;

    /**
     * Server-side casts keyed by player UUID; key presence is what casting reports on the server.
     * stop, clone and shutdown remove entries.
     */
    static final Map<UUID, Cast> CASTS = new HashMap<>();
    /**
     * Client hooks that ShoulderBashClient's static initializer replaces; until then, received
     * packets are ignored and clientCasting reports false.
     */
    public static Consumer<Sync> receive = value -> {};
    public static Consumer<Debris> debris = value -> {};
    public static Consumer<Hit> struck = value -> {};
    public static Predicate<class_1657> clientCasting = player -> false;

    /**
     * Worlds with field_9236 set are answered by the client predicate, and all others by the
     * server map, so the event handlers below work on either side.
     */
    public static boolean casting(class_1657 player) {
        return player.method_37908().field_9236
                ? clientCasting.test(player)
                : CASTS.containsKey(player.method_5667());
    }

    /**
     * Green move effects double the base from 5 to 10, and then times 1.5 gives 15 or 7.5 per hit.
     */
    static float damage(float rage) {
        return (HulkLife.greenMoveEffects(rage) ? 10 : 5) * 1.5f;
    }

    /**
     * Every listed condition must pass, including HulkLife.clock having reached the stored
     * HulkBashReady value; any failure returns false and changes nothing.
     */
    static boolean start(class_3222 player) {
        if (!player.method_5805() || player.method_7325() || !TalveVik.active(player)
                || !Transformation.ready(player) || !HulkTactics.canStart(player)
                || MoveLoadout.busy(player) || HulkLeap.charging(player)
                || WallParkour.attached(player) || SeismicSlam.stunned(player)
                || !player.method_24828() || player.method_5816() || player.method_5765()
                || HulkLife.clock(player) < player.getPersistentData().method_10537("HulkBashReady")) {
            return false;
        }

        // The Cast snapshots the start tick and the current position, which becomes the first
        // sweep origin for hit.
        CASTS.put(player.method_5667(), new Cast(player));
        player.getPersistentData().method_10544("HulkBashReady", HulkLife.clock(player) + COOLDOWN);
        // The two-argument Sync carries age 0; send recomputes the age anyway.
        send(player, new Sync(player.method_5628(), player.method_37908().method_8510()));
        player.method_6021();
        player.method_51469().method_8396(null, player.method_24515(), class_3417.field_14649,
                class_3419.field_15248, 1.4f, 0.65f);
        return true;
    }

    /**
     * Rebuilds the Sync with age = now minus start, clamped at 0, so receivers can back-date the
     * cast. For stop's start of -1 the age is just now + 1, and the client ignores it because it
     * tests only start < 0.
     */
    static void send(class_3222 player, Sync value) {
        Combat.NET.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new Sync(value.entity(), value.start(),
                        (int) Math.max(0, player.method_37908().method_8510() - value.start())));
    }

    static void stop(class_3222 player) {
        // Returns with no packet when no cast exists, so logout and dimension changes can call
        // stop unconditionally.
        if (CASTS.remove(player.method_5667()) == null) {
            return;
        }
        // Keeps a quarter of the horizontal velocity and all of the vertical; the client applies
        // the same scaling to its own player when it receives start -1.
        player.method_18799(player.method_18798().method_18805(0.25, 1, 0.25));
        send(player, new Sync(player.method_5628(), -1));
    }

    /**
     * Called by both the server tick and the client tick, so local prediction matches. It sets
     * horizontal velocity to 0.8 along Thunderclap.forward of method_36454 and keeps the vertical
     * part.
     */
    public static void drive(class_1657 player) {
        class_243 direction = Thunderclap.forward(player.method_36454()).method_1021(0.8);
        player.method_5728(true);
        player.method_18800(direction.field_1352, player.method_18798().field_1351, direction.field_1350);
    }

    static void hit(class_3222 player, Cast cast) {
        long now = player.method_37908().method_8510();
        class_243 moved = player.method_19538().method_1020(cast.previous);
        // A large jump (e.g. a teleport) only resets the sweep origin
        if (moved.method_1027() > 16) {
            cast.previous = player.method_19538();
            return;
        }
        // Sweep the box back over the distance travelled since the last tick
        class_238 box = player.method_5829()
                .method_18804(moved.method_1021(-1))
                .method_1009(0.65, 0.15, 0.65);
        boolean struck = false;
        for (class_1309 victim : player.method_37908().method_8390(class_1309.class, box,
                candidate -> SeismicSlam.validVictim(player, candidate))) {
            // Each victim has a 20-tick re-hit window: one struck at tick 500 is skipped until
            // tick 520. An unseen victim defaults to now - 20, which gives exactly 20 and passes.
            if (now - cast.hits.getOrDefault(victim.method_5667(), now - 20) < 20
                    || !player.method_6057(victim)) {
                continue;
            }

            // The hit time is recorded before damage is tried, so a rejected method_5643 call
            // still starts the window.
            cast.hits.put(victim.method_5667(), now);
            if (victim.method_5643(player.method_48923().method_48802(player), damage(HulkLife.rage(player)))) {
                // The push scale is 1 minus the attribute value, floored at 0. An attribute of 0.4
                // gives 0.6, a horizontal push of 0.54 and a vertical push of 0.072.
                double frost = Math.max(0, 1 - victim.method_26825(class_5134.field_23718));
                class_243 velocity = Thunderclap.forward(player.method_36454()).method_1021(0.9 * frost);
                victim.method_5762(velocity.field_1352, 0.12 * frost, velocity.field_1350);
                victim.field_6037 = true;
                // Struck players also get a class_2743 sent straight through their own
                // field_13987.
                if (victim instanceof class_3222 damaged) {
                    damaged.field_13987.method_14364(new class_2743(damaged));
                }
                struck = true;
                class_243 center = victim.method_5829().method_1005();
                // One Hit packet goes out per damaged victim, centred on that victim's box.
                Combat.NET.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                        new Hit(player.method_5628(), center.field_1352, center.field_1351, center.field_1350,
                                HulkLife.greenMoveEffects(player)));
            }
        }
        // The impact sound plays once per tick, however many victims were damaged.
        if (struck) {
            player.method_51469().method_8396(null, player.method_24515(), TalveVik.PUNCH_IMPACT.get(),
                    class_3419.field_15248, 1.2f, 0.8f);
        }
        // Moving the origin up to the current position makes the next sweep cover only the next
        // tick's movement.
        cast.previous = player.method_19538();
    }

    /**
     * Runs only when method_7294 allows. It scans a box shifted 1.25 ahead along the facing,
     * clears qualifying blocks through HulkBlocks.smash, sends debris data and plays a throttled
     * sound.
     */
    static void terrain(class_3222 player) {
        if (!player.method_7294()) {
            return;
        }
        class_243 direction = Thunderclap.forward(player.method_36454()).method_1021(1.25);
        class_238 box = player.method_5829().method_18804(direction).method_1009(0.15, 0, 0.15);
        int destroyed = 0;
        List<Long> positions = new ArrayList<>();
        List<Integer> states = new ArrayList<>();
        // The lower corner starts at method_23318 + 0.1, so at a height of exactly 64 the scan
        // begins at row 64 and never reaches row 63.
        for (class_2338 pos : class_2338.method_10097(
                class_2338.method_49637(box.field_1323, player.method_23318() + 0.1, box.field_1321),
                class_2338.method_49637(box.field_1320, box.field_1325, box.field_1324))) {
            // At most 64 blocks are destroyed per tick; the loop stops at the cap.
            if (destroyed >= 64) {
                break;
            }
            if (!player.method_37908().method_22340(pos) || !player.method_37908().method_8621().method_11952(pos)) {
                continue;
            }
            class_2680 state = player.method_37908().method_8320(pos);
            float hardness = state.method_26214(player.method_37908(), pos);
            // A block qualifies only if it passes every listed check, including a hardness from 0
            // to 50 inclusive and a non-negative BlockBreaks.check result.
            if (!state.method_26215() && !state.method_31709() && state.method_26227().method_15769()
                    && !(hardness < 0) && !(hardness > 50)
                    && !player.field_13995.method_3785(player.method_51469(), pos, player)
                    && BlockBreaks.check(player.method_37908(), player.field_13974.method_14257(), player, pos) >= 0) {
                // Only the first blocks are sent to clients for debris effects
                if (positions.size() < 24) {
                    positions.add(pos.method_10063());
                    states.add(class_2248.method_9507(state));
                }
                HulkBlocks.smash(player.method_37908(), pos, player, 4);
                // The post-increment makes particles spawn for the 1st, 9th, 17th and so on
                // destroyed block, when the counter was 0, 8 and 16.
                if (destroyed++ % 8 == 0) {
                    player.method_51469().method_14199(new class_2388(class_2398.field_11217, state),
                            pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5,
                            5, 0.3, 0.3, 0.3, 0.13);
                }
            }
        }
        // positions and states are parallel arrays of at most 24 entries, matching the 24-length
        // arrays the Debris decoder allocates.
        if (!positions.isEmpty()) {
            Combat.NET.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                    new Debris(player.method_5628(), positions.stream().mapToLong(Long::longValue).toArray(),
                            states.stream().mapToInt(Integer::intValue).toArray()));
        }
        // The sound needs at least one break and plays only on field_6012 ticks divisible by 6.
        if (destroyed > 0 && player.field_6012 % 6 == 0) {
            player.method_51469().method_8396(null, player.method_24515(), TalveVik.SEISMIC_IMPACT.get(),
                    class_3419.field_15248, 0.7f, 1.1f);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (!(event.player instanceof class_3222 player)) {
            return;
        }
        Cast cast = CASTS.get(player.method_5667());
        if (cast == null) {
            return;
        }
        // Any failed condition, or a cast age of DURATION or more, ends the cast through stop,
        // which also notifies clients.
        if (!player.method_5805() || player.method_7325() || !TalveVik.active(player)
                || !Transformation.ready(player) || !HulkTactics.canContinue(player)
                || player.method_5765() || player.method_37908().method_8510() - cast.start >= DURATION) {
            stop(player);
            return;
        }
        // Hold still during the wind-up
        if (player.method_37908().method_8510() - cast.start < WINDUP) {
            // The horizontal velocity is zeroed, and previous is refreshed, so the first sweep
            // after the wind-up does not span drift from the wind-up.
            player.method_18800(0, player.method_18798().field_1351, 0);
            cast.previous = player.method_19538();
            return;
        }
        // START clears terrain and then sets the velocity; END sweeps from previous to the
        // position reached during the tick.
        if (event.phase == TickEvent.Phase.START) {
            terrain(player);
            drive(player);
        } else {
            hit(player, cast);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void knockback(LivingKnockBackEvent event) {
        if (event.getEntity() instanceof class_1657 player && casting(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void effect(MobEffectEvent.Applicable event) {
        // Only the SEISMIC_STUN effect is denied; other effects still apply during a cast.
        if (event.getEntity() instanceof class_1657 player && casting(player)
                && event.getEffectInstance().method_5579() == TalveVik.SEISMIC_STUN.get()) {
            event.setResult(Event.Result.DENY);
        }
    }

    @SubscribeEvent
    public static void mount(EntityMountEvent event) {
        if (event.isMounting() && event.getEntityMounting() instanceof class_1657 player && casting(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void attack(AttackEntityEvent event) {
        if (casting(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void interact(PlayerInteractEvent event) {
        // Only cancelable interaction variants are blocked; the others pass through unchanged.
        if (event.isCancelable() && casting(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void tracking(PlayerEvent.StartTracking event) {
        if (event.getEntity() instanceof class_3222 watcher && event.getTarget() instanceof class_1657 target) {
            Cast cast = CASTS.get(target.method_5667());
            if (cast != null) {
                Combat.NET.send(PacketDistributor.PLAYER.with(() -> watcher),
                        new Sync(target.method_5628(), cast.start,
                                (int) Math.max(0, target.method_37908().method_8510() - cast.start)));
            }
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
        CASTS.remove(event.getOriginal().method_5667());
        event.getEntity().getPersistentData().method_10544("HulkBashReady",
                event.getOriginal().getPersistentData().method_10537("HulkBashReady"));
    }

    @SubscribeEvent
    public static void shutdown(ServerStoppedEvent event) {
        CASTS.clear();
    }

    /**
     * Registers the three client-bound packets with ids 24, 37 and 38. Each decoder reads fields
     * in the order its encoder writes them, and each handler passes the value to the matching hook
     * on the main thread, then marks it handled.
     */
    public static void register() {
        Combat.NET.messageBuilder(Sync.class, 24, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((value, buffer) -> {
                    buffer.method_10804(value.entity);
                    buffer.writeLong(value.start);
                    buffer.method_10804(value.age);
                })
                .decoder(buffer -> new Sync(buffer.method_10816(), buffer.readLong(), buffer.method_10816()))
                .consumerMainThread((value, context) -> {
                    receive.accept(value);
                    context.get().setPacketHandled(true);
                })
                .add();
        Combat.NET.messageBuilder(Debris.class, 37, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((value, buffer) -> {
                    buffer.method_10804(value.entity);
                    buffer.method_10789(value.positions);
                    buffer.method_10806(value.states);
                })
                .decoder(buffer -> new Debris(buffer.method_10816(), buffer.method_10801(new long[24]), buffer.method_10799(24)))
                .consumerMainThread((value, context) -> {
                    debris.accept(value);
                    context.get().setPacketHandled(true);
                })
                .add();
        Combat.NET.messageBuilder(Hit.class, 38, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((value, buffer) -> {
                    buffer.method_10804(value.entity);
                    buffer.writeDouble(value.x);
                    buffer.writeDouble(value.y);
                    buffer.writeDouble(value.z);
                    buffer.writeBoolean(value.green);
                })
                .decoder(buffer -> new Hit(buffer.method_10816(), buffer.readDouble(), buffer.readDouble(), buffer.readDouble(), buffer.readBoolean()))
                .consumerMainThread((value, context) -> {
                    struck.accept(value);
                    context.get().setPacketHandled(true);
                })
                .add();
    }

    /**
     * A start of -1 signals a stop; otherwise age is the number of ticks elapsed since start when
     * the packet was built.
     */
    public record Sync(int entity, long start, int age) {
        public Sync(int entity, long start) {
            this(entity, start, 0);
        }
    }

    /**
     * Per-cast state: the start tick, each victim's last hit tick by UUID, and the sweep origin
     * that hit advances.
     */
    static final class Cast {
        final long start;
        final Map<UUID, Long> hits = new HashMap<>();
        class_243 previous;

        Cast(class_1657 player) {
            start = player.method_37908().method_8510();
            previous = player.method_19538();
        }
    }

    public record Debris(int entity, long[] positions, int[] states) {}
    public record Hit(int entity, double x, double y, double z, boolean green) {}
}

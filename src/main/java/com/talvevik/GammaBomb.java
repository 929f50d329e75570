/*
 * Runs a server-side charged area attack. start checks that no other move is running and that the
 * player is grounded with full rage and no cooldown, then records a Sync in CASTS, stamps the
 * cooldown and broadcasts the cast. Each player tick keeps the player pinned and cancels the cast
 * when a condition fails. Otherwise it detonates once at CHARGE ticks, with FIRED guarding
 * repeats, and ends the cast at DURATION. stop clears the player from both collections and
 * broadcasts a negative start time so clients drop the cast. The client side attaches through the
 * receive and clientCasting hooks, and register wires the packet to receive.
 */
package com.talvevik;

import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.event.entity.living.LivingEvent;
import com.zemobaki.forgeport.event.entity.player.AttackEntityEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerInteractEvent;
import com.zemobaki.forgeport.event.server.ServerStoppedEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;
import com.zemobaki.forgeport.network.NetworkDirection;
import com.zemobaki.forgeport.network.PacketDistributor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.class_124;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2743;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_5134;

@Mod.EventBusSubscriber(modid = "talvevik")
public final class GammaBomb {
    /** Ticks of visible charge before the detonation burst. */
    public static final int CHARGE = 60;
    /** Total cast duration in ticks. */
    public static final int DURATION = 82;
    /** Cooldown after a cast starts. */
    public static final int COOLDOWN = 6_000;
    /**
     * Active casts on the server, keyed by player UUID; having an entry is what counts as casting
     * here, and stop, clone and shutdown remove entries.
     */
    static final Map<UUID, Sync> CASTS = new HashMap<>();
    /**
     * Players whose current cast has already detonated; because add returns false for a member,
     * the burst cannot repeat on later ticks.
     */
    static final Set<UUID> FIRED = new HashSet<>();
    /**
     * Does nothing until replaced; the packet handler in register passes every decoded Sync to it
     * on the main thread.
     */
    public static Consumer<Sync> receive = message -> {};
    /**
     * Answers false until replaced, so casting reports nothing on the client side before the
     * client hook is installed.
     */
    public static Predicate<class_1657> clientCasting = player -> false;

    /**
     * Cast state synced to clients; a negative start time ends the cast.
     */
    public record Sync(int entity, long started, class_243 feet, int age) {
        /**
         * Used when starting or ending a cast; send overwrites this zero age with the real elapsed
         * ticks.
         */
        public Sync(int entity, long started, class_243 feet) {
            this(entity, started, feet, 0);
        }
    }

    /**
     * Takes the clientCasting hook when the level's field_9236 flag is set, and otherwise checks
     * membership in CASTS.
     */
    public static boolean casting(class_1657 player) {
        return player.method_37908().field_9236
                ? clientCasting.test(player)
                : CASTS.containsKey(player.method_5667());
    }

    /**
     * Any failed check returns false without side effects, and only the rage check below tells the
     * player why.
     */
    static boolean start(class_3222 player) {
        if (GammaStomp.casting(player)) return false;
        if (GroundRip.casting(player)) return false;
        if (StoneGauntlets.casting(player)) return false;
        if (ShoulderBash.casting(player)) return false;
        if (!player.method_5805() || player.method_7325() || !TalveVik.active(player)
                || !Transformation.ready(player) || !HulkTactics.canStart(player)
                || MoveLoadout.busy(player) || HulkLeap.charging(player)
                || SeismicSlam.stunned(player)
                || WallParkour.attached(player)
                || !player.method_24828() || player.method_5816() || player.method_5765()) return false;
        var data = player.getPersistentData();
        // Cooldown gate: HulkBombReady holds the HulkLife clock value at which the move is allowed
        // again.
        if (HulkLife.clock(player) < data.method_10537("HulkBombReady")) return false;
        if (HulkLife.rage(player) < 100f) {
            player.method_43496(class_2561.method_43470("Gamma Bomb requires 100% rage.")
                    .method_27692(class_124.field_1060));
            return false;
        }
        // feet is the anchor for the whole cast: tick cancels when the player strays from it, and
        // detonation measures distance from it.
        Sync cast = new Sync(player.method_5628(), player.method_37908().method_8510(), player.method_19538());
        CASTS.put(player.method_5667(), cast);
        // Cooldown runs from the start, whether or not the cast completes; for example, clock 1000
        // gives ready at 7000.
        data.method_10544("HulkBombReady", HulkLife.clock(player) + COOLDOWN);
        send(player, cast);
        return true;
    }

    /**
     * Re-sends the cast with age set to ticks elapsed since start, floored at 0, so a receiver can
     * back-date the start on its own clock.
     */
    static void send(class_3222 player, Sync cast) {
        Combat.NET.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new Sync(cast.entity(), cast.started(), cast.feet(),
                        (int) Math.max(0, player.method_37908().method_8510() - cast.started())));
    }

    /**
     * Broadcasts only when a cast was actually removed, so a second stop sends nothing; the end
     * marker is start -1 with a zero vector.
     */
    static void stop(class_3222 player) {
        FIRED.remove(player.method_5667());
        if (CASTS.remove(player.method_5667()) != null)
            send(player, new Sync(player.method_5628(), -1, class_243.field_1353));
    }

    /**
     * Linear falloff from 90 at the feet to 0 at 20 blocks; distance 5 gives 60 × 0.75 × 1.5 =
     * 67.5.
     */
    static float damage(double distance) {
        return (float) (60.0
                * Math.max(0, 1 - distance / 20.0)) * 1.5f;
    }

    static void detonate(class_3222 player, Sync cast) {
        GammaField field = new GammaField(TalveVik.GAMMA_FIELD.get(), player.method_37908());
        field.prepare(player, cast.feet());
        player.method_51469().method_8649(field);
        // The box is grown 20 around the player's bounding box, but distance is taken from feet,
        // so each target is filtered again below.
        for (class_1309 target : player.method_37908().method_8390(class_1309.class,
                player.method_5829().method_1014(20.0),
                candidate -> SeismicSlam.validVictim(player, candidate))) {
            double distance = target.method_19538().method_1022(cast.feet());
            if (distance >= 20.0 || !player.method_6057(target)) continue;
            target.method_5643(player.method_48923().method_48802(player), damage(distance));
            // The vertical component is zeroed before normalizing, so the push direction stays
            // horizontal.
            class_243 push = target.method_19538().method_1020(cast.feet())
                    .method_18805(1, 0, 1).method_1029();
            // Falloff here uses 25 rather than 20, so a target at 19 blocks still gets 24%;
            // distance 10 with an attribute value of 0 gives 1.68 horizontal and 0.84 vertical.
            double strength = 2.8
                    * (1 - distance / 25.0)
                    * (1 - target.method_26825(class_5134.field_23718));
            target.method_5762(push.field_1352 * strength, 0.5 * strength, push.field_1350 * strength);
            target.field_6037 = true;
            // A hit server player also gets a class_2743 packet on its own connection, so its
            // client is told of the new motion.
            if (target instanceof class_3222 hit)
                hit.field_13987.method_14364(new class_2743(hit));
        }
        // Rage is spent only when the burst lands, not at start; the snapshot updates the caster
        // and everyone tracking them.
        HulkLife.State vital = HulkLife.obtain(player);
        vital.rage = 0f;
        HulkLife.save(player, vital);
        Combat.NET.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                HulkLife.snapshot(player, vital));
        player.method_51469().method_8396(null, player.method_24515(), TalveVik.GAMMA_BOMB.get(),
                class_3419.field_15248, 5f, 1f);
    }

    /**
     * Runs in both tick phases; the stop checks and pinning happen each phase, while firing and
     * ending happen only in END.
     */
    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (!(event.player instanceof class_3222 player)) return;
        Sync cast = CASTS.get(player.method_5667());
        if (cast == null) return;
        long age = player.method_37908().method_8510() - cast.started();
        // method_1025 is a squared distance, so 9.0 means the cast breaks once the player is more
        // than 3 blocks from feet.
        if (!player.method_5805() || !TalveVik.active(player) || !Transformation.ready(player)
                || !HulkTactics.canContinue(player) || SeismicSlam.stunned(player)
                || player.method_19538().method_1025(cast.feet()) > 9.0) {
            stop(player);
            return;
        }
        player.method_5728(false);
        // Horizontal motion is zeroed and vertical motion is clamped to at most 0, so the player
        // can fall but not rise.
        player.method_18800(0, Math.min(0, player.method_18798().field_1351), 0);
        if (event.phase == TickEvent.Phase.END) {
            // At CHARGE (60) the burst fires once; the following send carries an age of at least
            // 60, which lets clients lift their clamp past the charge phase.
            if (age >= CHARGE && FIRED.add(player.method_5667())) {
                detonate(player, cast);
                send(player, cast);
            }
            // At 82 ticks stop runs, which also clears FIRED for the next cast.
            if (age >= DURATION) stop(player);
        }
    }

    // Block attacks, interactions and jumps while casting.
    @SubscribeEvent public static void attack(AttackEntityEvent event) {
        if (casting(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent public static void interact(PlayerInteractEvent event) {
        // Only cancelable interaction events are touched, since cancelling the others is not
        // allowed.
        if (event.isCancelable() && casting(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent public static void jump(LivingEvent.LivingJumpEvent event) {
        // Jumps are not cancelled; the velocity is reset to the zero vector instead.
        if (event.getEntity() instanceof class_1657 player && casting(player))
            player.method_18799(class_243.field_1353);
    }

    /**
     * A player who starts tracking a caster mid-cast gets the cast with its current age, sent only
     * to that player.
     */
    @SubscribeEvent public static void tracking(PlayerEvent.StartTracking event) {
        if (event.getEntity() instanceof class_3222 player
                && event.getTarget() instanceof class_1657 target) {
            Sync cast = CASTS.get(target.method_5667());
            if (cast != null) Combat.NET.send(PacketDistributor.PLAYER.with(() -> player),
                    new Sync(cast.entity(), cast.started(), cast.feet(),
                            (int) Math.max(0, target.method_37908().method_8510() - cast.started())));
        }
    }

    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof class_3222 player) stop(player);
    }

    @SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof class_3222 player) stop(player);
    }

    /**
     * Carries the cooldown over to the new player entity, and drops the original's cast state
     * without broadcasting an end.
     */
    @SubscribeEvent public static void clone(PlayerEvent.Clone event) {
        event.getEntity().getPersistentData().method_10544("HulkBombReady",
                event.getOriginal().getPersistentData().method_10537("HulkBombReady"));
        CASTS.remove(event.getOriginal().method_5667());
        FIRED.remove(event.getOriginal().method_5667());
    }

    /**
     * The static collections outlive a server run, so they are emptied when it stops.
     */
    @SubscribeEvent public static void shutdown(ServerStoppedEvent event) {
        CASTS.clear();
        FIRED.clear();
    }

    /**
     * Message id 21 is sent only from server to client; the decoder must read fields in the order
     * the encoder writes them: entity, start, three coordinates, age.
     */
    public static void register() {
        Combat.NET.messageBuilder(Sync.class, 21, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((message, buf) -> {
                    buf.method_10804(message.entity());
                    buf.writeLong(message.started());
                    buf.writeDouble(message.feet().field_1352);
                    buf.writeDouble(message.feet().field_1351);
                    buf.writeDouble(message.feet().field_1350);
                    buf.method_10804(message.age());
                })
                .decoder(buf -> new Sync(buf.method_10816(), buf.readLong(),
                        new class_243(buf.readDouble(), buf.readDouble(), buf.readDouble()),
                        buf.method_10816()))
                .consumerMainThread((message, supplier) -> {
                    receive.accept(message);
                    supplier.get().setPacketHandled(true);
                }).add();
    }
}

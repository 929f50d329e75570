/*
 * Runs a rooted area ability on the server: start checks the player and a stored cooldown, records
 * a Sync in CASTS and broadcasts it. The player tick handler then holds the caster in place, fires
 * one strong, damaging push at IMPACT ticks and weaker pushes every 8 ticks, and ends the cast at
 * DURATION. CASTS, FIRED and PULSES are static maps keyed by player UUID, and stop, clone and
 * shutdown each clear all three together. Clients learn of casts only through Sync packets, whose
 * message is set up in register.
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

import net.minecraft.class_1309;
import net.minecraft.class_1314;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_2743;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_5134;

@Mod.EventBusSubscriber(modid = "talvevik")
/** Rooted roar: the caster stands still while nearby visible targets are pushed away in timed pulses. */
public final class GammaRoar {
    public static final int IMPACT = 16;
    public static final int DURATION = 100;
    public static final int COOLDOWN = 500;

    /**
     * One entry per active caster, holding the Sync sent at start; a key's presence is what
     * casting reports on the server.
     */
    static final Map<UUID, Sync> CASTS = new HashMap<>();
    /**
     * Holds UUIDs whose strong impact pulse has already fired, so the impact runs once per cast.
     */
    static final Set<UUID> FIRED = new HashSet<>();
    /**
     * Cast age of the last pulse per caster, used to space the weak pulses 8 ticks apart.
     */
    static final Map<UUID, Long> PULSES = new HashMap<>();

    public record Sync(int entity, long started, class_243 feet, float yaw, boolean green, int age) {
        /**
         * Starts age at 0; send and tracking rebuild the record with the real age before it goes
         * out.
         */
        public Sync(int entity, long started, class_243 feet, float yaw, boolean green) { this(entity, started, feet, yaw, green, 0); }
    }

    /** Client hook. */
    public static Consumer<Sync> receive = sync -> {};
    /** Client-side casting check. */
    public static Predicate<class_1657> clientCasting = player -> false;

    public static boolean casting(class_1657 player) {
        // When the world flag field_9236 is set, this defers to the clientCasting hook, because
        // CASTS is filled only by server-side start.
        return player.method_37908().field_9236 ? clientCasting.test(player) : CASTS.containsKey(player.method_5667());
    }

    public static boolean green(float partial) { return HulkLife.greenMoveEffects(partial); }

    static boolean start(class_3222 player) {
        if (GammaStomp.casting(player) || GroundRip.casting(player) || StoneGauntlets.casting(player)
                || ShoulderBash.casting(player) || !player.method_5805() || player.method_7325() || !TalveVik.active(player)
                || !Transformation.ready(player) || !HulkTactics.canStart(player) || casting(player) || GammaBomb.casting(player)
                || HulkLeap.charging(player) || SuperiorStrength.busy(player) || BoulderThrow.busy(player) || SuperPunch.casting(player)
                || SeismicSlam.casting(player) || Thunderclap.casting(player) || SeismicSlam.stunned(player)
                || WallParkour.attached(player) || !player.method_24828() || player.method_5816() || player.method_5765()) return false;
        long now = HulkLife.clock(player);
        // The stored value is an absolute clock time; start sets it to now plus COOLDOWN, so with
        // now 1000 the player can cast again at 1500.
        if (now < player.getPersistentData().method_10537("HulkGammaReady")) return false;
        Sync sync = new Sync(player.method_5628(), player.method_37908().method_8510(), player.method_19538(), player.method_36454(),
                HulkLife.greenMoveEffects(player));
        CASTS.put(player.method_5667(), sync);
        player.getPersistentData().method_10544("HulkGammaReady", now + COOLDOWN);
        send(player, sync);
        return true;
    }

    static void send(class_3222 player, Sync sync) {
        // Resends carry the current age (world time minus started, never below 0), so a Sync
        // started at 1000 and sent at 1016 arrives with age 16.
        Combat.NET.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new Sync(sync.entity(), sync.started(), sync.feet(), sync.yaw(), sync.green(),
                        (int) Math.max(0, player.method_37908().method_8510() - sync.started())));
    }

    static void stop(class_3222 player) {
        FIRED.remove(player.method_5667());
        PULSES.remove(player.method_5667());
        // The end packet goes out only if a cast was actually removed; started set to -1 marks it
        // for receivers.
        if (CASTS.remove(player.method_5667()) != null)
            send(player, new Sync(player.method_5628(), -1, class_243.field_1353, 0, false));
    }

    static void affect(class_3222 user, Sync sync) { pulse(user, true); }

    /** Pushes nearby visible targets away from the caster; the strong pulse also deals damage. */
    static void pulse(class_3222 user, boolean stun) {
        // The box grown by 12 collects a cube of candidates, and the squared-distance check
        // against 144 (12 squared) trims it to a sphere.
        for (class_1309 target : user.method_37908().method_8390(class_1309.class, user.method_5829().method_1014(12),
                victim -> SeismicSlam.validVictim(user, victim))) {
            if (target.method_5858(user) > 144) continue;
            if (!user.method_6057(target)) continue;
            if (stun) target.method_5643(user.method_48923().method_48802(user), 12F);
            class_243 away = target.method_19538().method_1020(user.method_19538()).method_18805(1, 0, 1);
            // If the target sits straight above or below the caster, the push falls back to the
            // caster's method_5720 vector, then to +Z, so the normalization below never divides by
            // zero.
            if (away.method_1027() < 1.0E-6D) away = user.method_5720().method_18805(1, 0, 1);
            if (away.method_1027() < 1.0E-6D) away = new class_243(0, 0, 1);
            away = away.method_1029();
            // resist is one minus the target's class_5134.field_23718 attribute, clamped to [0,1];
            // an attribute of 1 or more skips the target entirely.
            double resist = class_3532.method_15350(1 - target.method_26825(class_5134.field_23718), 0, 1);
            if (resist <= 0) continue;
            double power = (stun ? 1.65D : 0.85D) * resist;
            class_243 velocity = target.method_18798();
            // Only the shortfall along the push direction is added. With power 1.65, a target
            // already moving 0.5 that way gets extra 1.15; one already moving 2.0 gets none.
            double extra = Math.max(0, power - (velocity.field_1352 * away.field_1352 + velocity.field_1350 * away.field_1350));
            // Upward speed is raised to at least 0.28 (strong) or 0.12 (weak) times resist, and is
            // never lowered.
            target.method_18800(velocity.field_1352 + away.field_1352 * extra, Math.max(velocity.field_1351, (stun ? 0.28D : 0.12D) * resist), velocity.field_1350 + away.field_1350 * extra);
            target.field_6037 = true;
            target.field_6007 = true;
            // Non-player class_1314 targets are also steered toward a point 14 units along the
            // push, and null is passed to method_5980.
            if (target instanceof class_1314 mob && !(target instanceof class_1657)) {
                class_243 goal = target.method_19538().method_1019(away.method_1021(14));
                mob.method_5942().method_6337(goal.field_1352, goal.field_1351, goal.field_1350, 1.7D);
                mob.method_5980(null);
            }
            // Server players are also sent a class_2743 packet built from themselves after the
            // change.
            if (target instanceof class_3222 shaken) shaken.field_13987.method_14364(new class_2743(shaken));
        }
    }

    @SubscribeEvent public static void tick(TickEvent.PlayerTickEvent event) {
        if (!(event.player instanceof class_3222 player)) return;
        Sync sync = CASTS.get(player.method_5667());
        if (sync == null) return;
        if (!player.method_5805() || !TalveVik.active(player) || !Transformation.ready(player) || !HulkTactics.canContinue(player)
                || SeismicSlam.stunned(player) || player.method_19538().method_1025(sync.feet()) > 9.0D) {
            stop(player); return;
        }
        player.method_5728(false);
        // Rooting runs in both tick phases; only the pulse timing below waits for END.
        player.method_18800(0, Math.min(0, player.method_18798().field_1351), 0); // stay rooted: no horizontal drift, no upward motion
        if (event.phase != TickEvent.Phase.END) return;
        long age = player.method_37908().method_8510() - sync.started();
        // FIRED.add returns true only the first time, so the strong pulse fires once even if age
        // first reaches this point past 16. Recording its age starts the weak-pulse spacing.
        if (age >= IMPACT && FIRED.add(player.method_5667())) { affect(player, sync); send(player, sync); PULSES.put(player.method_5667(), age); }
        else if (age > IMPACT && age < DURATION - 20 && age - PULSES.getOrDefault(player.method_5667(), age) >= 8) { pulse(player, false); PULSES.put(player.method_5667(), age); }
        if (age >= DURATION) stop(player);
    }

    @SubscribeEvent public static void attack(AttackEntityEvent event) { if (casting(event.getEntity())) event.setCanceled(true); }
    @SubscribeEvent public static void interact(PlayerInteractEvent event) {
        if (event.isCancelable() && casting(event.getEntity())) event.setCanceled(true);
    }
    @SubscribeEvent public static void jump(LivingEvent.LivingJumpEvent event) {
        if (event.getEntity() instanceof class_1657 player && casting(player)) player.method_18799(class_243.field_1353);
    }
    /**
     * A player who starts watching a caster mid-cast gets the current Sync with its present age.
     */
    @SubscribeEvent public static void tracking(PlayerEvent.StartTracking event) {
        if (event.getEntity() instanceof class_3222 player && event.getTarget() instanceof class_1657 target) {
            Sync sync = CASTS.get(target.method_5667());
            if (sync != null) Combat.NET.send(PacketDistributor.PLAYER.with(() -> player),
                    new Sync(sync.entity(), sync.started(), sync.feet(), sync.yaw(), sync.green(),
                            (int) Math.max(0, target.method_37908().method_8510() - sync.started())));
        }
    }
    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof class_3222 player) stop(player);
    }
    @SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof class_3222 player) stop(player);
    }
    @SubscribeEvent public static void clone(PlayerEvent.Clone event) {
        // The cooldown is copied to the replacement player entity, and the old entity's UUID state
        // is dropped.
        event.getEntity().getPersistentData().method_10544("HulkGammaReady",
                event.getOriginal().getPersistentData().method_10537("HulkGammaReady"));
        CASTS.remove(event.getOriginal().method_5667()); FIRED.remove(event.getOriginal().method_5667()); PULSES.remove(event.getOriginal().method_5667());
    }
    @SubscribeEvent public static void shutdown(ServerStoppedEvent event) { CASTS.clear(); FIRED.clear(); PULSES.clear(); }

    public static void register() {
        // The encoder and decoder must keep the same field order: varint entity, long start, three
        // doubles for feet, float yaw, boolean, varint age.
        Combat.NET.messageBuilder(Sync.class, 20, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((sync, buf) -> { buf.method_10804(sync.entity); buf.writeLong(sync.started);
                    buf.writeDouble(sync.feet.field_1352); buf.writeDouble(sync.feet.field_1351); buf.writeDouble(sync.feet.field_1350);
                    buf.writeFloat(sync.yaw); buf.writeBoolean(sync.green); buf.method_10804(sync.age); })
                .decoder(buf -> new Sync(buf.method_10816(), buf.readLong(), new class_243(buf.readDouble(),
                        buf.readDouble(), buf.readDouble()), buf.readFloat(), buf.readBoolean(), buf.method_10816()))
                .consumerMainThread((sync, supplier) -> { receive.accept(sync); supplier.get().setPacketHandled(true); })
                .add();
    }
}

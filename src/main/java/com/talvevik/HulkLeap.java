/*
 * Runs a server-side charged leap. A client Request (start, release or cancel) enters through the
 * handler set up in register. start stores the charge's start tick, and release turns the charge
 * age into a launch velocity through height, velocity and launch. tick fires any release that was
 * queued in the air once the player has been grounded long enough. Four static collections keyed
 * by player UUID hold all of this state; stop and the logout, dimension and shutdown handlers
 * clear them. Each state change is broadcast as a Sync packet, and the client hooks are
 * replaceable fields that default to no-ops.
 */
package com.talvevik;

import com.talvevik.abom.Abom;
import com.talvevik.abom.AbomMoves;
import com.talvevik.abom.AbomSkills;
import com.talvevik.abomb.Abomb;
import com.talvevik.abomb.AbombMoves;
import com.talvevik.amadeus.Amadeus;
import com.talvevik.amadeus.AmadeusMoves;
import com.talvevik.redhulk.RedHulk;
import com.talvevik.redhulk.RedHulkCore;
import com.talvevik.wendigo.Wendigo;
import com.talvevik.wendigo.WendigoMoves;
import com.talvevik.wendigo.WendigoPassives;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerEvent;
import com.zemobaki.forgeport.event.server.ServerStoppedEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;
import com.zemobaki.forgeport.network.NetworkDirection;
import com.zemobaki.forgeport.network.NetworkEvent;
import com.zemobaki.forgeport.network.PacketDistributor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.ToDoubleFunction;

import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_3419;

/**
 * Charged leap: hold to charge, release to launch. Server-authoritative; the state is synced to the
 * player and trackers.
 */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class HulkLeap {
    /** Ticks to a maximum leap. */
    public static final int CHARGE = 60;
    /**
     * Player UUID to the world tick when the charge began; an entry here is what makes the server
     * treat the player as charging.
     */
    static final Map<UUID, Long> CHARGES = new HashMap<>();
    /**
     * World tick of a release request that arrived while the player could not fire yet; it caps
     * the counted charge age and drives the landing timeout.
     */
    static final Map<UUID, Long> QUEUED = new HashMap<>();
    /**
     * Consecutive grounded ticks counted while charging; tick resets it to 0 on any airborne tick.
     */
    static final Map<UUID, Integer> GROUND = new HashMap<>();
    /**
     * Players whose charge began off the ground; they need 2 grounded ticks instead of 1 and get a
     * 400-tick landing timeout instead of 40.
     */
    static final Set<UUID> AIR = new HashSet<>();

    /** Client request: 0 start charging, 1 release, 2 cancel. */
    public record Request(int action) {}

    /** Charge state: entity, charge start tick, or -1 cancelled, or -2 fired with the launch velocity. */
    public record Sync(int entity, long start, double vx, double vy, double vz) {}

    /** Landing: position and force of the impact, sent to the player and trackers. */
    public record Land(int entity, double x, double y, double z, float force, boolean green) {}

    /** Client-side charge age in ticks, or -1. */
    public static ToDoubleFunction<class_1657> clientAge = pl -> -1;
    /** Client: apply a synced charge state. */
    public static Consumer<Sync> receive = s -> {};
    /** Client: react to a synced landing. */
    public static Consumer<Land> landed = l -> {};

    /** Broadcasts a landing at the player's position to the player and trackers. */
    static void land(class_3222 player, float force) {
        // Position is read at send time, and the green flag comes from HulkLife.greenMoveEffects.
        Combat.NET.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new Land(player.method_5628(), player.method_23317(), player.method_23318(), player.method_23321(),
                        force, HulkLife.greenMoveEffects(player)));
    }

    /** Ticks charged, or -1 if idle. */
    public static float age(class_1657 player) {
        // The client side has no CHARGES entries, so it asks the clientAge hook, which returns -1
        // until replaced.
        if (player.method_37908().field_9236)
            return (float) clientAge.applyAsDouble(player);
        // Server age is the current world tick minus the stored start, e.g. start 1000 and now
        // 1045 gives 45.
        Long t = CHARGES.get(player.method_5667());
        return t == null ? -1 : player.method_37908().method_8510() - t;
    }

    /** Charging. */
    public static boolean charging(class_1657 player) {
        // Age is 0 on the tick a charge starts and -1 when idle, so zero counts as charging.
        return age(player) >= 0;
    }

    /**
     * Whether input should be taken by the leap: not while sneaking unless already charging; the
     * base form also needs active powers and lets a shoulder bash through.
     */
    public static boolean intercept(class_1657 player) {
        // For the alternate forms, sneaking only blocks a new charge; a charge already running
        // keeps taking input.
        if (Amadeus.hulk(player) || RedHulk.form(player) || Abom.form(player) || Abomb.form(player) || Wendigo.form(player))
            return !player.method_5715() || charging(player);
        // The base form also needs TalveVik.active, and a running shoulder bash lets input through
        // even while sneaking.
        return TalveVik.active(player) && (ShoulderBash.casting(player) || !player.method_5715() || charging(player));
    }

    /** Smoothed charge fraction 0..1. */
    public static float amount(float seconds) {
        // The argument is a tick count despite its name, smoothed over 0..CHARGE.
        return Transformation.smooth(seconds, 0F, CHARGE);
    }

    /** Target rise in blocks: 3 for an instant press, growing quadratically to 300 at full charge. */
    public static double height(float seconds) {
        // The fraction is clamped, e.g. 30 ticks gives t = 0.5 and 3 + 297 * 0.25 = 77.25 blocks;
        // negative input gives 3 and anything past 60 gives 300.
        double t = Math.max(0F, Math.min(1F, seconds / CHARGE));
        double baseline = 3;
        double charged = (300 - baseline) * t * t;
        return baseline + charged;
    }

    /** Apex (blocks above launch) of a pure vanilla-gravity launch with initial upward velocity v0. */
    public static double apex(double v0) {
        double h = 0, v = v0;
        // Simulates one tick per step: add the velocity, then subtract 0.08 and multiply by 0.98.
        // For v0 = 1 the first step adds 1 and leaves v = 0.9016. It stops once v is no longer
        // positive or after 1000 steps.
        for (int i = 0; i < 1000 && v > 0; i++) {
            h += v;
            v = (v - 0.08) * 0.98;
        }
        return h;
    }

    /** Initial upward velocity whose apex reaches the target height, found by bisection. */
    public static double velocity(double targetApex) {
        // apex grows with v0, so bisection works; a target beyond apex(32) just converges to about
        // 32.
        double lo = 0, hi = 32;
        for (int i = 0; i < 60; i++) {
            double m = (lo + hi) / 2;
            if (apex(m) < targetApex)
                lo = m;
            else
                hi = m;
        }
        // After 60 halvings the interval is 32 / 2^60 wide, so the midpoint is returned as the
        // answer.
        return (lo + hi) / 2;
    }

    /** Launch velocity: looking up raises the rise, horizontal carry grows with the charge. */
    public static class_243 launch(float seconds, float yaw, float pitch) {
        // Looking up keeps the full rise; looking level or down cuts it to 60%.
        double upward = Math.max(0, Math.sin(Math.toRadians(-pitch)));
        // Pitch is negated so looking up is positive: straight up (pitch -90) keeps the full
        // height, and level or down keeps 60%.
        double rise = height(seconds) * (0.6 + 0.4 * upward);
        // Carry runs from 0.5 * 0.25 = 0.125 at amount 0 to 0.5 * 6 = 3.0 at amount 1. It is
        // scaled by the cosine of the upward angle clamped to 0..90, so looking straight up gives
        // no carry.
        double horizontal = 0.5 * (0.25 + 5.75 * amount(seconds)) * Math.cos(Math.toRadians(Math.min(90, Math.max(0, -pitch))));
        // Horizontal carry follows the yaw, and the vertical part is the bisected velocity whose
        // simulated apex matches the rise.
        return Thunderclap.forward(yaw).method_1021(horizontal).method_1031(0, velocity(rise), 0);
    }

    /**
     * Used only by start, while release and tick call ready directly.
     */
    static boolean eligible(class_1657 player) {
        return ready(player);
    }

    static boolean ready(class_1657 player) {
        // Each alternate form combines the same liveness and player-state checks with its own busy
        // test.
        if (Amadeus.hulk(player))
            return player.method_5805() && !player.method_7325() && !player.method_5765() && !player.method_5816()
                    && !player.method_31549().field_7479 && !AmadeusMoves.busy(player);
        if (Wendigo.form(player))
            return player.method_5805() && !player.method_7325() && !player.method_5765() && !player.method_5816()
                    && !player.method_31549().field_7479 && !WendigoMoves.busy(player);
        if (Abomb.form(player))
            return player.method_5805() && !player.method_7325() && !player.method_5765() && !player.method_5816()
                    && !player.method_31549().field_7479 && !AbombMoves.busy(player);
        if (Abom.form(player))
            return player.method_5805() && !player.method_7325() && !player.method_5765() && !player.method_5816()
                    && !player.method_31549().field_7479 && (!AbomMoves.busy(player) || AbomMoves.landing(player));
        if (RedHulk.form(player))
            return player.method_5805() && !player.method_7325() && !player.method_5765() && !player.method_5816()
                    && !player.method_31549().field_7479 && (!RedHulkCore.busy(player) || RedHulkCore.leapAirborne(player));
        // A running gamma stomp blocks the base form before any other check.
        if (GammaStomp.casting(player))
            return false;
        // The base form needs every other ability idle, the transformation ready, HulkLife mode 0
        // and no wall attachment.
        return !GroundRip.casting(player) && !StoneGauntlets.casting(player)
        && !ShoulderBash.casting(player) && !GammaRoar.casting(player) && !GammaBomb.casting(player) && player.method_5805() && !player.method_7325()
                && TalveVik.active(player) && Transformation.ready(player) && HulkLife.mode(player) == 0
                && !player.method_5765() && !player.method_5816() && !player.method_31549().field_7479
                && !SuperiorStrength.busy(player) && !BoulderThrow.busy(player) && !SuperPunch.casting(player)
                && !SeismicSlam.casting(player) && !com.talvevik.Thunderclap.casting(player)
                && !SeismicSlam.stunned(player) && !WallParkour.attached(player);
    }

    static void send(class_3222 player, Sync sync) {
        // Goes to the player and everyone tracking them, so all clients agree on the charge state.
        Combat.NET.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), sync);
    }

    static boolean start(class_3222 player) {
        // Refuses without sending anything if a charge is already running, the player is not
        // eligible, or they are sneaking.
        if (charging(player) || !eligible(player) || player.method_5715())
            return false;
        long now = player.method_37908().method_8510();
        CHARGES.put(player.method_5667(), now);
        // Grounded ticks restart from zero for each new charge.
        GROUND.put(player.method_5667(), 0);
        // Started in the air: a queued release waits for a longer ground contact.
        if (!player.method_24828())
            AIR.add(player.method_5667());
        // Sending the start tick lets each client work out the charge age itself.
        send(player, new Sync(player.method_5628(), now, 0, 0, 0));
        return true;
    }

    static void stop(class_3222 player) {
        QUEUED.remove(player.method_5667());
        AIR.remove(player.method_5667());
        GROUND.remove(player.method_5667());
        // The cancel packet (-1) goes out only if a charge existed, so repeated stops send
        // nothing.
        if (CHARGES.remove(player.method_5667()) != null)
            send(player, new Sync(player.method_5628(), -1, 0, 0, 0));
    }

    static void release(class_3222 player) {
        float age = age(player);
        if (age < 0)
            return;
        // A release queued in the air counts the charge only up to the moment it was queued.
        Long queued = QUEUED.get(player.method_5667());
        if (queued != null)
            age = Math.min(age, queued - CHARGES.get(player.method_5667()));
        if (!ready(player)) {
            // A player who is no longer ready has the charge cancelled instead of launched.
            stop(player);
            return;
        }
        // Fire only on the ground; a charge started in the air needs two grounded ticks first.
        if (player.method_24828() && (!AIR.contains(player.method_5667()) || GROUND.getOrDefault(player.method_5667(), 0) >= 2)) {
            // All queue and ground bookkeeping is cleared before launching, so the tick handler no
            // longer sees this charge.
            QUEUED.remove(player.method_5667());
            AIR.remove(player.method_5667());
            GROUND.remove(player.method_5667());
            HulkGestures.Sync gest = HulkGestures.ACTIVE.get(player.method_5667());
            // An active gesture of kind 1 is cleared before the launch.
            if (gest != null && gest.kind() == 1)
                HulkGestures.clear(player);
            // Uses the capped age from above, with the player's current yaw and pitch.
            class_243 launch = launch(age, player.method_36454(), player.method_36455());
            CHARGES.remove(player.method_5667());
            // The form flags are read once and pick both the instinct call and the leap hook
            // below.
            boolean jit = RedHulk.form(player);
            boolean abom = Abom.form(player);
            boolean wend = Wendigo.form(player);
            // HulkInstinct is notified for every form except Red Hulk, Abom and Wendigo.
            if (!jit && !abom && !wend)
                HulkInstinct.launched(player);
            player.method_24830(false);
            player.field_6017 = 0;
            // After clearing the ground and fall state, the velocity is set directly rather than
            // added.
            player.method_18800(launch.field_1352, launch.field_1351, launch.field_1350);
            player.field_6037 = false;
            // Start -2 tells clients the leap fired and carries the exact launch velocity.
            send(player, new Sync(player.method_5628(), -2, launch.field_1352, launch.field_1351, launch.field_1350));
            // Form hooks get the smoothed charge fraction; the fallback branch plays the impact
            // sound at the player's block position.
            if (jit) RedHulkCore.leapt(player, amount(age));
            else if (abom) AbomSkills.leapt(player, amount(age));
            else if (wend) WendigoPassives.leapt(player, amount(age));
            else
            player.method_51469().method_8396(null, player.method_24515(), TalveVik.SEISMIC_IMPACT.get(),
                    class_3419.field_15248, 1F, 0.8F);
            return;
        }
        // Not grounded yet: keep the release queued until landing.
        QUEUED.putIfAbsent(player.method_5667(), player.method_37908().method_8510());
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Counts grounded ticks while charging and fires a queued release once grounded long enough.
        if (event.phase == TickEvent.Phase.END && event.player instanceof class_3222 player && charging(player)) {
            // A charge held past 600 ticks (ten times CHARGE) is dropped.
            if (!ready(player) || age(player) > 600) {
                stop(player);
                return;
            }
            // Example: grounded on three ticks in a row gives 1, 2, 3; one airborne tick resets
            // the count to 0.
            int ground = player.method_24828() ? GROUND.getOrDefault(player.method_5667(), 0) + 1 : 0;
            GROUND.put(player.method_5667(), ground);
            Long queued = QUEUED.get(player.method_5667());
            if (queued == null)
                return;
            // release checks readiness again and fires if the grounded count allows it.
            if (ground >= (AIR.contains(player.method_5667()) ? 2 : 1))
                release(player);
            else if (player.method_37908().method_8510() - queued > (AIR.contains(player.method_5667()) ? 400 : 40))
                stop(player); // no landing in time
        }
    }

    @SubscribeEvent
    public static void tracking(PlayerEvent.StartTracking tracked) {
        // A player who begins tracking someone mid-charge gets that charge's start tick, so their
        // client can show the charge already in progress.
        if (tracked.getEntity() instanceof class_3222 player && tracked.getTarget() instanceof class_1657 other
                && charging(other))
            Combat.NET.send(PacketDistributor.PLAYER.with(() -> player),
                    new Sync(other.method_5628(), CHARGES.get(other.method_5667()), 0, 0, 0));
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Clears the departing player's entries so stale charges do not stay keyed by UUID.
        if (event.getEntity() instanceof class_3222 player)
            stop(player);
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // A dimension change cancels any charge or queued release.
        if (event.getEntity() instanceof class_3222 player)
            stop(player);
    }

    @SubscribeEvent
    public static void shutdown(ServerStoppedEvent event) {
        // Wipes all state at once without sending packets.
        CHARGES.clear();
        QUEUED.clear();
        AIR.clear();
        GROUND.clear();
    }

    public static void register() {
        // Request uses id 16 and carries the action as a varint.
        Combat.NET.messageBuilder(Request.class, 16, NetworkDirection.PLAY_TO_SERVER)
                .encoder((message, buf) -> buf.method_10804(message.action)).decoder(buf -> new Request(buf.method_10816()))
                .consumerMainThread((message, context) -> {
                    class_3222 player = context.get().getSender();
                    // Only players who pass one of the three power checks are acted on, and
                    // unknown action values are ignored.
                    if (player != null && (com.talvevik.HulkLife.hasPower(player) || com.talvevik.redhulk.RedHulk.has(player) || com.talvevik.abom.Abom.has(player))) {
                        if (message.action == 0)
                            start(player);
                        else if (message.action == 1)
                            release(player);
                        else if (message.action == 2)
                            stop(player);
                    }
                    // The packet is marked handled even when the sender is rejected.
                    context.get().setPacketHandled(true);
                }).add();
        // Sync uses id 17 and hands decoded states to the receive hook.
        Combat.NET.messageBuilder(Sync.class, 17, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((message, buf) -> { buf.method_10804(message.entity); buf.writeLong(message.start); buf.writeDouble(message.vx); buf.writeDouble(message.vy); buf.writeDouble(message.vz); })
                .decoder(buf -> new Sync(buf.method_10816(), buf.readLong(), buf.readDouble(), buf.readDouble(), buf.readDouble()))
                .consumerMainThread((message, context) -> { receive.accept(message); context.get().setPacketHandled(true); })
                .add();
        // Land uses id 33 and hands decoded landings to the landed hook.
        Combat.NET.messageBuilder(Land.class, 33, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, buf) -> { buf.method_10804(m.entity); buf.writeDouble(m.x); buf.writeDouble(m.y); buf.writeDouble(m.z); buf.writeFloat(m.force); buf.writeBoolean(m.green); })
                .decoder(buf -> new Land(buf.method_10816(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readFloat(), buf.readBoolean()))
                .consumerMainThread((m, context) -> { landed.accept(m); context.get().setPacketHandled(true); })
                .add();
    }

}

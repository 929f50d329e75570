/*
 * Runs a timed, rage-gated ability on the server and mirrors its state to clients. start checks
 * its preconditions, records the start clock in STARTS by UUID, stores an absolute ready time in
 * persistent data and sends a Sync. On the server remaining is derived from that start; on the
 * client it comes from the clientRemaining hook. The tick, login, logout, dimension, clone and
 * shutdown handlers drop or resend this state, and damage doubles hits dealt while active.
 * register must run so the Sync packet exists; its handler forwards each packet to receive.
 */
package com.talvevik;

import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.event.entity.living.LivingHurtEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerEvent;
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
import java.util.function.ToIntFunction;

import net.minecraft.class_124;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_4048;
import net.minecraft.class_4050;

@Mod.EventBusSubscriber(modid = "talvevik")
public final class WorldBreaker {
    /**
     * Both are in HulkLife.clock units; COOLDOWN works out to 12000, and start adds DURATION plus
     * COOLDOWN to set the ready time.
     */
    public static final int DURATION = 900, COOLDOWN = 20 * 600;
    public static final float SCALE = 1.8F;
    /**
     * Persistent-data key holding the absolute clock value before which start refuses; clone
     * copies it so the cooldown survives.
     */
    static final String READY = "HulkWorldBreakerReady";
    /**
     * Lives only in memory on the server, so login, logout, dimension change and server stop must
     * clear entries themselves.
     */
    static final Map<UUID, Long> STARTS = new HashMap<>();
    /**
     * Hooks that the client class replaces; these defaults ignore packets and report zero time
     * left.
     */
    public static Consumer<Sync> receive = x -> {};
    public static ToIntFunction<class_1657> clientRemaining = p -> 0;
    /**
     * Server case clamps DURATION minus elapsed to [0, DURATION]: start 1000 and clock 1300 gives
     * 600, clock 2000 gives 0, and a clock behind the start is capped at 900.
     */
    public static int remaining(class_1657 p) {
        if (p.method_37908().field_9236) return clientRemaining.applyAsInt(p);
        Long s = STARTS.get(p.method_5667());
        return s == null ? 0 : (int) Math.max(0L, Math.min(DURATION, DURATION - (HulkLife.clock(p) - s)));
    }
    public static boolean active(class_1657 p) {
        return p.method_5805() && !p.method_7325() && TalveVik.active(p) && remaining(p) > 0 && !InnerWorld.active(p);
    }
    /**
     * Ramps in over the first 20 units and out over the last 24; f adds the partial step so the
     * fade between updates is smooth, and inactive players get 0.
     */
    public static float weight(class_1657 p, float f) {
        if (!active(p)) return 0;
        float age = DURATION - remaining(p) + f;
        return Transformation.smooth(age, 0, 20) * (1 - Transformation.smooth(age, DURATION - 24, DURATION));
    }
    /**
     * Scales the pose size by SCALE relative to the current collision scale (floored at .1 so the
     * divisor cannot reach zero), e.g. 1.8 / 1.2 = 1.5, then asks the world whether that slightly
     * shrunk box at the player's position is free.
     */
    static boolean fits(class_1657 p) {
        float s = SCALE / Math.max(.1F, HulkLife.collisionScale(p));
        class_4048 base = p.method_18377(class_4050.field_18076);
        return p.method_37908().method_8587(p, class_4048.method_18384(base.field_18067 * s, base.field_18068 * s).method_30757(p.method_19538()).method_1011(1e-5));
    }
    /**
     * The state checks fail without feedback; only the rage and room checks tell the player why.
     */
    static boolean start(class_3222 p) {
        if (!HulkLife.hasPower(p) || !p.method_5805() || p.method_7325() || !TalveVik.active(p) || !Transformation.ready(p) || !HulkTactics.canStart(p) || active(p) || MoveLoadout.busy(p) || HulkLeap.charging(p) || SeismicSlam.stunned(p) || WallParkour.attached(p) || p.method_5765() || HulkLife.clock(p) < p.getPersistentData().method_10537(READY)) return false;
        if (HulkLife.rage(p) < 100) { p.method_43496(class_2561.method_43470("World Breaker requires 100% rage.").method_27692(class_124.field_1060)); return false; }
        if (!fits(p)) { HulkEgo.say(p, "Hulk needs more room."); return false; }
        // Start at clock 5000 stores READY 5000 + 900 + 12000 = 17900, then syncs to the player
        // and everyone tracking them.
        long c = HulkLife.clock(p); STARTS.put(p.method_5667(), c); p.getPersistentData().method_10544(READY, c + DURATION + COOLDOWN); send(p); return true;
    }
    /**
     * Cooldown is READY minus the clock, clamped to [0, DURATION + COOLDOWN]: READY 17900 at clock
     * 6000 sends 11900.
     */
    static Sync snapshot(class_1657 p) { return new Sync(p.method_5628(), remaining(p), (int) Math.max(0L, Math.min(DURATION + COOLDOWN, p.getPersistentData().method_10537(READY) - HulkLife.clock(p)))); }
    static void send(class_3222 p) { Combat.NET.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> p), snapshot(p)); }
    /**
     * Does nothing without a STARTS entry; otherwise it resyncs so clients see zero remaining and
     * restores the normal collision size.
     */
    static void stop(class_3222 p) { if (STARTS.remove(p.method_5667()) == null) return; send(p); HulkLife.State s = HulkLife.state(p); if (s != null) HulkLife.updateCollisionSize(p, s); }
    /**
     * HIGH priority applies the doubling before normal-priority listeners see the amount.
     */
    @SubscribeEvent(priority = EventPriority.HIGH) public static void damage(LivingHurtEvent e) { if (e.getAmount() > 0 && e.getSource().method_5529() instanceof class_3222 p && active(p)) e.setAmount(e.getAmount() * 2); }
    @SubscribeEvent public static void tick(TickEvent.PlayerTickEvent e) {
        if (e.phase != TickEvent.Phase.END || !(e.player instanceof class_3222 p)) return;
        // Expiry is noticed here: once remaining reaches 0, active turns false and stop runs;
        // otherwise every 20th value of field_6012 resends to the player alone to refresh the
        // cooldown.
        if (STARTS.containsKey(p.method_5667()) && (!active(p) || !HulkLife.hasPower(p))) stop(p);
        else if (p.field_6012 % 20 == 0 && HulkLife.hasPower(p)) Combat.NET.send(PacketDistributor.PLAYER.with(() -> p), snapshot(p));
    }
    /**
     * A new watcher of an active player receives that player's snapshot directly, since send only
     * reached existing trackers.
     */
    @SubscribeEvent public static void tracking(PlayerEvent.StartTracking e) { if (e.getEntity() instanceof class_3222 w && e.getTarget() instanceof class_1657 s && active(s)) Combat.NET.send(PacketDistributor.PLAYER.with(() -> w), snapshot(s)); }
    @SubscribeEvent public static void login(PlayerEvent.PlayerLoggedInEvent e) { if (e.getEntity() instanceof class_3222 p) { STARTS.remove(p.method_5667()); send(p); } }
    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent e) { if (e.getEntity() instanceof class_3222 p) stop(p); }
    /**
     * stop sends only when an entry existed, so the extra send makes sure the client still gets
     * its cooldown after the change.
     */
    @SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent e) { if (e.getEntity() instanceof class_3222 p) { stop(p); send(p); } }
    /**
     * Copies READY onto the new player object so respawning does not reset the cooldown.
     */
    @SubscribeEvent public static void clone(PlayerEvent.Clone e) { STARTS.remove(e.getOriginal().method_5667()); e.getEntity().getPersistentData().method_10544(READY, e.getOriginal().getPersistentData().method_10537(READY)); }
    @SubscribeEvent public static void shutdown(ServerStoppedEvent e) { STARTS.clear(); }
    public record Sync(int entity, int remaining, int cooldown) {}
    /**
     * Encodes three varints in the order entity, remaining, cooldown; the decoder's arguments
     * evaluate left to right, so they read back in the same order.
     */
    public static void register() { Combat.NET.messageBuilder(Sync.class, 29, NetworkDirection.PLAY_TO_CLIENT).encoder((m, b) -> { b.method_10804(m.entity()); b.method_10804(m.remaining()); b.method_10804(m.cooldown()); }).decoder(b -> new Sync(b.method_10816(), b.method_10816(), b.method_10816())).consumerMainThread((m, c) -> { receive.accept(m); c.get().setPacketHandled(true); }).add(); }
}

/*
 * Gives server players a timed shield and tells their clients about it. start records the cast
 * tick per UUID in CASTS and sends a Sync. For DURATION ticks after that, the event handlers
 * cancel attacks, hurt, damage, knockback and projectile impacts on the player and deny one
 * category of effects. Each blocked hit becomes a throttled Hit packet and sound through struck.
 * The end-phase player tick ends the shield through stop once active fails or power is gone, and
 * pushes nearby entities away only when the full duration ran out. Clients get both packet types
 * through the receive and impact hooks.
 */
package com.talvevik;

import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.event.entity.ProjectileImpactEvent;
import com.zemobaki.forgeport.event.entity.living.LivingAttackEvent;
import com.zemobaki.forgeport.event.entity.living.LivingDamageEvent;
import com.zemobaki.forgeport.event.entity.living.LivingHurtEvent;
import com.zemobaki.forgeport.event.entity.living.LivingKnockBackEvent;
import com.zemobaki.forgeport.event.entity.living.MobEffectEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerEvent;
import com.zemobaki.forgeport.event.server.ServerStoppedEvent;
import com.zemobaki.forgeport.eventbus.api.Event;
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

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_2743;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_3966;
import net.minecraft.class_4081;
import net.minecraft.class_5134;
import net.minecraft.class_8111;

@Mod.EventBusSubscriber(modid = "talvevik")
public final class GammaShield {
    /**
     * Both values are in ticks. The cooldown is stored as clock + DURATION + COOLDOWN, so two
     * casts are at least 700 ticks of HulkLife.clock apart.
     */
    public static final int DURATION = 100, COOLDOWN = 600;
    /**
     * CASTS holds each player's cast start tick and HITS the tick of their last hit feedback.
     * stop, clone and shutdown always clear both entries together.
     */
    static final Map<UUID, Long> CASTS = new HashMap<>(), HITS = new HashMap<>();
    /**
     * These hooks do nothing until something assigns them; the packet consumers in register call
     * receive and impact on the main thread.
     */
    public static Consumer<Sync> receive = m -> {};
    public static Consumer<Hit> impact = m -> {};
    public static Predicate<class_1657> clientActive = p -> false;

    /**
     * When field_9236 is set the answer comes from clientActive, since the maps are filled only by
     * server code. Otherwise the elapsed time must lie in [0, DURATION): a cast at tick 1000 is
     * active through 1099 and inactive at 1100.
     */
    public static boolean active(class_1657 player) {
        if (player.method_37908().field_9236) return clientActive.test(player);
        Long s = CASTS.get(player.method_5667());
        return s != null && player.method_37908().method_8510() - s >= 0 && player.method_37908().method_8510() - s < DURATION && player.method_5805() && TalveVik.active(player);
    }

    static boolean start(class_3222 player) {
        // Any failed condition returns false before anything is stored, so a refused cast spends
        // no cooldown. The active(player) check stops a recast from restarting a running shield.
        if (!player.method_5805() || player.method_7325() || !TalveVik.active(player) || !Transformation.ready(player) || !HulkTactics.canStart(player) || active(player) || MoveLoadout.busy(player) || HulkLeap.charging(player) || SeismicSlam.stunned(player) || player.method_5765() || HulkLife.clock(player) < player.getPersistentData().method_10537("HulkShieldReady")) return false;
        long now = player.method_37908().method_8510();
        CASTS.put(player.method_5667(), now);
        // Cooldown starts counting only once the shield has run its full duration
        player.getPersistentData().method_10544("HulkShieldReady", HulkLife.clock(player) + DURATION + COOLDOWN);
        // The age given here is 0, but send recomputes it from the current tick anyway.
        send(player, new Sync(player.method_5628(), now));
        player.method_51469().method_8396(null, player.method_24515(), TalveVik.SHIELD_ON.get(), class_3419.field_15248, 1.2F, 1F);
        return true;
    }

    /**
     * Age is the current tick minus the start, floored at 0. The message goes to the player and to
     * everyone tracking them.
     */
    static void send(class_3222 player, Sync m) {
        Combat.NET.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), new Sync(m.entity(), m.start(), (int) Math.max(0, player.method_37908().method_8510() - m.start())));
    }

    static void stop(class_3222 player) {
        // A Sync is sent only when a cast was actually removed, so repeated stop calls send
        // nothing.
        if (CASTS.remove(player.method_5667()) != null) {
            HITS.remove(player.method_5667());
            send(player, new Sync(player.method_5628(), -1L));
        }
    }

    /**
     * A null position makes the feedback direction random.
     */
    static void struck(class_3222 player) {
        struck(player, (class_243) null);
    }

    static void struck(class_3222 player, class_1282 source) {
        // The direct entity from method_5526 is preferred over method_5529. With neither entity,
        // the source's own method_5510 position is used, and a null source stays null.
        class_1297 e = source == null ? null : source.method_5526() != null ? source.method_5526() : source.method_5529();
        struck(player, e == null ? source == null ? null : source.method_5510() : e.method_5829().method_1005());
    }

    static void struck(class_3222 player, class_243 source) {
        long now = player.method_37908().method_8510();
        // Hit feedback is throttled to once every 4 ticks
        if (now - HITS.getOrDefault(player.method_5667(), now - 4) < 4) return;
        HITS.put(player.method_5667(), now);
        // The shield centre rises with HulkLife.scale: 1.9 blocks at scale 1 and 3.8 at scale 2.
        class_243 center = player.method_19538().method_1031(0, 1.9D * HulkLife.scale(player), 0);
        // When the source is missing or within 0.01 blocks of the centre (squared 0.0001), a
        // random vector with a damped vertical part replaces it. This keeps a near-zero vector
        // from being normalised.
        class_243 direction = (source == null || source.method_1025(center) < 0.0001D ? new class_243(player.method_6051().method_43059(), player.method_6051().method_43059() * 0.4D, player.method_6051().method_43059()) : source.method_1020(center)).method_1029();
        Combat.NET.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), new Hit(player.method_5628(), (float) direction.field_1352, (float) direction.field_1351, (float) direction.field_1350));
        player.method_51469().method_8396(null, player.method_24515(), TalveVik.SHIELD_HIT.get(), class_3419.field_15248, 0.8F, 1F);
    }

    /**
     * Sources matching class_8111.field_44869 bypass the attack, hurt and damage handlers.
     */
    static boolean killed(class_1282 source) {
        return source.method_49708(class_8111.field_44869);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void attack(LivingAttackEvent event) {
        // The event is cancelled at HIGHEST priority, and struck both throttles the feedback and
        // aims it at the source.
        if (!(event.getEntity() instanceof class_3222 player) || !active(player) || killed(event.getSource())) return;
        event.setCanceled(true);
        struck(player, event.getSource());
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void hurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof class_3222 player) || !active(player) || killed(event.getSource())) return;
        event.setCanceled(true);
        struck(player, event.getSource());
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void damage(LivingDamageEvent event) {
        // Damage is only cancelled here; no feedback is sent from this stage.
        if (event.getEntity() instanceof class_3222 player && active(player) && !killed(event.getSource())) event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void knockback(LivingKnockBackEvent event) {
        // This also runs for client-side players, where active falls back to clientActive.
        if (event.getEntity() instanceof class_1657 player && active(player)) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void effect(MobEffectEvent.Applicable event) {
        // An effect is denied only when the category from method_18792 is class_4081.field_18272.
        if (event.getEntity() instanceof class_1657 player && active(player) && event.getEffectInstance().method_5579().method_18792() == class_4081.field_18272) event.setResult(Event.Result.DENY);
    }

    @SubscribeEvent
    public static void projectile(ProjectileImpactEvent event) {
        // Only entity hits that land on a class_3222 player are handled.
        if (!(event.getRayTraceResult() instanceof class_3966 hit) || !(hit.method_17782() instanceof class_3222 player) || !active(player)) return;
        event.setCanceled(true);
        struck(player, event.getProjectile().method_19538());
        // The projectile's position is read for the feedback direction before method_31472 is
        // called on it.
        event.getProjectile().method_31472();
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Only the END phase of server players with a recorded cast is handled.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof class_3222 player) || !CASTS.containsKey(player.method_5667())) return;
        if (!active(player) || !HulkLife.hasPower(player)) {
            Long s = CASTS.get(player.method_5667());
            // Only a shield that ran out on its own releases the push
            if (s != null && player.method_37908().method_8510() - s >= DURATION && player.method_5805() && TalveVik.active(player)) release(player);
            stop(player);
            return;
        }
        // method_5646 is called on every tick the shield stays active.
        player.method_5646();
    }

    static void release(class_3222 player) {
        // The radius scales with HulkLife.scale, e.g. 7.5 blocks at 1.5.
        double radius = 5.0F * HulkLife.scale(player);
        class_243 center = player.method_19538();
        for (class_1309 victim : player.method_37908().method_8390(class_1309.class, player.method_5829().method_1014(radius), e -> SeismicSlam.validVictim(player, e))) {
            // The vertical part is dropped. The check below trims the square box query to a
            // horizontal circle.
            class_243 delta = victim.method_19538().method_1020(center).method_18805(1, 0, 1);
            double distance = delta.method_1033();
            if (distance > radius) continue;
            // An entity standing exactly at the centre is pushed along +x, so normalising a zero
            // vector is never attempted.
            class_243 push = distance < 0.001D ? new class_243(1, 0, 0) : delta.method_1021(1 / distance);
            // Force falls from 1.1 at the centre to 0.5 at the edge and is then scaled by 1 minus
            // the field_23718 attribute. At half radius with attribute 0.5 it is 0.8 × 0.5 = 0.4.
            double force = (1.1D - 0.6D * distance / radius) * (1 - victim.method_26825(class_5134.field_23718));
            victim.method_5762(push.field_1352 * force, 0.35D * force, push.field_1350 * force);
            victim.field_6037 = true;
            // Server players are also sent a class_2743 built from themselves.
            if (victim instanceof class_3222 target) target.field_13987.method_14364(new class_2743(target));
        }
        player.method_51469().method_8396(null, player.method_24515(), TalveVik.SHIELD_HIT.get(), class_3419.field_15248, 1.4F, 0.6F);
    }

    @SubscribeEvent
    public static void tracking(PlayerEvent.StartTracking event) {
        if (!(event.getEntity() instanceof class_3222 player) || !(event.getTarget() instanceof class_1657 target) || !active(target)) return;
        // Late trackers get the original start and current age, so they join a running shield
        // mid-way. Passing active guarantees the CASTS entry exists here.
        Combat.NET.send(PacketDistributor.PLAYER.with(() -> player), new Sync(target.method_5628(), CASTS.get(target.method_5667()), (int) Math.max(0, target.method_37908().method_8510() - CASTS.get(target.method_5667()))));
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof class_3222 player) stop(player);
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof class_3222 player) stop(player);
    }

    @SubscribeEvent
    public static void clone(PlayerEvent.Clone event) {
        // The old UUID's entries are dropped, and the ready tick is copied so a clone cannot reset
        // the cooldown.
        CASTS.remove(event.getOriginal().method_5667());
        HITS.remove(event.getOriginal().method_5667());
        event.getEntity().getPersistentData().method_10544("HulkShieldReady", event.getOriginal().getPersistentData().method_10537("HulkShieldReady"));
    }

    @SubscribeEvent
    public static void shutdown(ServerStoppedEvent event) {
        CASTS.clear();
        HITS.clear();
    }

    public static void register() {
        // Message ids 25 and 26 are used. The encoder and decoder must keep the same field order:
        // entity, start, age for Sync, and entity, x, y, z for Hit.
        Combat.NET.messageBuilder(Sync.class, 25, NetworkDirection.PLAY_TO_CLIENT).encoder((m, b) -> {
            b.method_10804(m.entity);
            b.writeLong(m.start);
            b.method_10804(m.age);
        }).decoder(b -> new Sync(b.method_10816(), b.readLong(), b.method_10816())).consumerMainThread((m, c) -> {
            receive.accept(m);
            c.get().setPacketHandled(true);
        }).add();
        Combat.NET.messageBuilder(Hit.class, 26, NetworkDirection.PLAY_TO_CLIENT).encoder((m, b) -> {
            b.method_10804(m.entity);
            b.writeFloat(m.x);
            b.writeFloat(m.y);
            b.writeFloat(m.z);
        }).decoder(b -> new Hit(b.method_10816(), b.readFloat(), b.readFloat(), b.readFloat())).consumerMainThread((m, c) -> {
            impact.accept(m);
            c.get().setPacketHandled(true);
        }).add();
    }

    /**
     * A start of -1 marks the end of a shield, and the two-argument form sets age to 0.
     */
    public record Sync(int entity, long start, int age) {
        public Sync(int entity, long start) { this(entity, start, 0); }
    }
    /**
     * x, y and z carry the normalised direction from the shield centre toward the hit.
     */
    public record Hit(int entity, float x, float y, float z) {}
}

/*
 * Runs a timed ground stomp for server players. start traces down at a foot point beside the
 * player, stores a Cast per UUID and sets the cooldown. The end-phase player tick holds the player
 * in place, applies the impact once at IMPACT ticks and drops the cast at DURATION, or earlier if
 * valid fails or the player drifts. affect damages, launches and stuns entities near the impact
 * point that it can see, then plays particles and sounds. Sync messages with age 0, IMPACT or -1
 * mark each stage to the player and trackers.
 */
package com.talvevik;

import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerInteractEvent;
import com.zemobaki.forgeport.event.server.ServerStoppedEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;
import com.zemobaki.forgeport.network.NetworkDirection;
import com.zemobaki.forgeport.network.PacketDistributor;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.class_1293;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2388;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2743;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_5134;

@Mod.EventBusSubscriber(modid = "talvevik")
public final class GammaStomp {
    /**
     * Times are ticks from the cast: impact at 16 and end at 32. The cooldown of 600 counts from
     * the cast itself.
     */
    public static final int IMPACT = 16, DURATION = 32, COOLDOWN = 600;
    public static final float RADIUS = 7.0F;
    static final String READY = "HulkStompReady";
    /**
     * Each entry maps a player's UUID to their one running stomp.
     */
    static final Map<UUID, Cast> CASTS = new HashMap<>();
    public static Consumer<Sync> receive = m -> {};
    public static Predicate<class_1657> clientCasting = p -> false;

    public static boolean casting(class_1657 player) {
        return player.method_37908().field_9236 ? clientCasting.test(player) : CASTS.containsKey(player.method_5667());
    }

    static boolean valid(class_1657 player) {
        // valid is checked again every tick to keep the stomp going; start adds further conditions
        // on top of it.
        return player.method_5805() && !player.method_7325() && TalveVik.active(player) && Transformation.ready(player) && HulkTactics.canContinue(player) && !SeismicSlam.stunned(player) && !player.method_5765() && !player.method_5816() && !InnerWorld.active(player);
    }

    static boolean start(class_3222 player) {
        if (!valid(player) || !HulkTactics.canStart(player) || MoveLoadout.busy(player) || HulkLeap.charging(player) || WallParkour.attached(player) || !player.method_24828() || HulkLife.clock(player) < player.getPersistentData().method_10537(READY)) return false;
        class_243 forward = Thunderclap.forward(player.method_36454());
        // side is forward turned in the horizontal plane as (z, 0, -x). A forward of (0, 0, 1)
        // gives a side of (1, 0, 0).
        class_243 side = new class_243(forward.field_1350, 0, -forward.field_1352);
        // The stomp lands slightly in front of and beside the player, where the foot comes down
        class_243 foot = player.method_19538().method_1019(forward.method_1021(0.32D * HulkLife.scale(player))).method_1019(side.method_1021(0.42D * HulkLife.scale(player)));
        // The trace runs from 1.5 above the foot point to 2.5 below it, four blocks in all.
        class_3965 hit = player.method_37908().method_17742(new class_3959(foot.method_1031(0, 1.5D, 0), foot.method_1031(0, -2.5D, 0), class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));
        // Without a hit on a field_11036 face no cast is stored and no cooldown is spent.
        if (hit.method_17783() != class_239.class_240.field_1332 || hit.method_17780() != class_2350.field_11036) return false;
        // The centre sits 0.02 above the hit point. The block state below is kept as the int from
        // method_9507, which affect turns back into a state with method_9531.
        Cast cast = new Cast(player, hit.method_17784().method_1031(0, 0.02D, 0), class_2248.method_9507(player.method_37908().method_8320(hit.method_17777())));
        CASTS.put(player.method_5667(), cast);
        player.getPersistentData().method_10544(READY, HulkLife.clock(player) + COOLDOWN);
        player.method_5728(false);
        player.method_6021();
        // Age 0 marks the windup stage for clients.
        send(player, cast, 0);
        player.method_51469().method_8396(null, player.method_24515(), TalveVik.STOMP_WINDUP.get(), class_3419.field_15248, 0.7F, 1F);
        return true;
    }

    static float damage(float rage) {
        // Rage at or above 50 gives 33 damage; below 50 it gives 21.
        return (rage >= 50 ? 22 : 14) * 1.5F;
    }

    static void send(class_3222 player, Cast cast, int age) {
        Combat.NET.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), new Sync(player.method_5628(), age, cast.center, cast.yaw, cast.green, cast.material));
    }

    static void affect(class_3222 player, Cast cast) {
        // The hit flag makes the impact apply once even if affect is called again.
        if (cast.hit) return;
        cast.hit = true;
        class_243 eye = cast.center.method_1031(0, 0.55D, 0);
        // The query box spans RADIUS horizontally and 4 blocks up and down from the centre.
        for (class_1309 victim : player.method_37908().method_8390(class_1309.class, new class_238(cast.center, cast.center).method_1009(RADIUS, 4, RADIUS), e -> SeismicSlam.validVictim(player, e))) {
            double distance = victim.method_19538().method_1020(cast.center).method_37267();
            // Victims must be in range and in line of sight of the impact point
            if (distance > RADIUS || Math.abs(victim.method_23318() - cast.center.field_1351) > 4 || player.method_37908().method_17742(new class_3959(eye, victim.method_5829().method_1005(), class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player)).method_17783() != class_239.class_240.field_1333) continue;
            // Damage falls linearly to 60% at RADIUS. At rage 60 and distance 3.5: 33 × (1 - 0.5 ×
            // 0.4) = 26.4. If method_5643 returns false, knockback and stun are skipped.
            if (!victim.method_5643(player.method_48923().method_48802(player), damage(HulkLife.rage(player)) * (1 - (float) distance / RADIUS * 0.4F))) continue;
            // Full resistance still leaves a force of 0.15.
            double force = Math.max(0.15D, 1 - victim.method_26825(class_5134.field_23718));
            class_243 push = victim.method_19538().method_1020(cast.center).method_18805(1, 0, 1).method_1029();
            // Horizontal push is 0.6 × force, and vertical lift is 1.05 or 0.8 depending on the
            // cast's green flag.
            victim.method_5762(push.field_1352 * 0.6D * force, (cast.green ? 1.05D : 0.8D) * force, push.field_1350 * 0.6D * force);
            victim.field_6037 = true;
            victim.field_6007 = true;
            // Each struck victim gets a 20-tick SEISMIC_STUN.
            victim.method_6092(new class_1293(TalveVik.SEISMIC_STUN.get(), 20, 0, false, false, true));
            if (victim instanceof class_3222 target) target.field_13987.method_14364(new class_2743(target));
        }
        class_2680 state = class_2248.method_9531(cast.material);
        // Twelve particles of the stored block spawn 0.12 above the centre.
        player.method_51469().method_14199(new class_2388(class_2398.field_11217, state), cast.center.field_1352, cast.center.field_1351 + 0.12D, cast.center.field_1350, 12, 0.35D, 0.12D, 0.35D, 0.14D);
        // Age IMPACT tells clients the impact has happened.
        send(player, cast, IMPACT);
        player.method_51469().method_8396(null, class_2338.method_49638(cast.center), TalveVik.STOMP_IMPACT.get(), class_3419.field_15248, 2.0F, 1F);
        player.method_51469().method_8396(null, class_2338.method_49638(cast.center), TalveVik.STOMP_CRUMBLE.get(), class_3419.field_15248, 1.15F, 1F);
    }

    static void stop(class_3222 player) {
        Cast cast = CASTS.remove(player.method_5667());
        // Age -1 signals the end of the stomp.
        if (cast != null) send(player, cast, -1);
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof class_3222 player)) return;
        Cast cast = CASTS.get(player.method_5667());
        if (cast == null) return;
        long age = player.method_37908().method_8510() - cast.start;
        // Moving more than 3 blocks from where the stomp began cancels it
        if (!valid(player) || player.method_19538().method_1025(cast.anchor) > 9) {
            stop(player);
            return;
        }
        player.method_5728(false);
        // Horizontal motion is zeroed and only downward vertical motion is kept, so the player
        // cannot rise or slide during the stomp.
        player.method_18800(0, Math.min(0, player.method_18798().field_1351), 0);
        // The impact runs before the end check. Even if ticks are skipped and age jumps past
        // DURATION, the hit still lands before the cast is dropped.
        if (age >= IMPACT && !cast.hit) affect(player, cast);
        if (age >= DURATION) stop(player);
    }

    @SubscribeEvent
    public static void interact(PlayerInteractEvent event) {
        // Any cancelable interaction is blocked while casting, on both client and server.
        if (event.isCancelable() && casting(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void tracking(PlayerEvent.StartTracking event) {
        if (!(event.getEntity() instanceof class_3222 player) || !(event.getTarget() instanceof class_1657 target)) return;
        Cast cast = CASTS.get(target.method_5667());
        // Late trackers get the current age, so their view catches up with the running stomp.
        if (cast != null) Combat.NET.send(PacketDistributor.PLAYER.with(() -> player), new Sync(target.method_5628(), (int) (target.method_37908().method_8510() - cast.start), cast.center, cast.yaw, cast.green, cast.material));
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
        // Copying READY keeps a clone from resetting the cooldown.
        event.getEntity().getPersistentData().method_10544(READY, event.getOriginal().getPersistentData().method_10537(READY));
        CASTS.remove(event.getOriginal().method_5667());
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        CASTS.clear();
    }

    public static void register() {
        // Message id 32 is used. The encoder and decoder must keep the same order: entity, age,
        // centre xyz, yaw, green, material.
        Combat.NET.messageBuilder(Sync.class, 32, NetworkDirection.PLAY_TO_CLIENT).encoder((m, b) -> {
            b.method_10804(m.entity);
            b.method_10804(m.age);
            b.writeDouble(m.center.field_1352);
            b.writeDouble(m.center.field_1351);
            b.writeDouble(m.center.field_1350);
            b.writeFloat(m.yaw);
            b.writeBoolean(m.green);
            b.method_10804(m.material);
        }).decoder(b -> new Sync(b.method_10816(), b.method_10816(), new class_243(b.readDouble(), b.readDouble(), b.readDouble()), b.readFloat(), b.readBoolean(), b.method_10816())).consumerMainThread((m, c) -> {
            receive.accept(m);
            c.get().setPacketHandled(true);
        }).add();
    }

    public record Sync(int entity, int age, class_243 center, float yaw, boolean green, int material) {}

    /**
     * anchor is the player's position at start, used by the drift check. center is the impact
     * point. hit is the only mutable field.
     */
    static final class Cast {
        final long start;
        final class_243 anchor, center;
        final float yaw;
        final boolean green;
        final int material;
        boolean hit;

        Cast(class_3222 player, class_243 center, int material) {
            this.start = player.method_37908().method_8510();
            this.anchor = player.method_19538();
            this.center = center;
            this.material = material;
            this.yaw = player.method_36454();
            // green is fixed at cast time. It sets the launch height and is sent to clients in
            // every Sync.
            this.green = HulkLife.greenMoveEffects(player);
        }
    }
}

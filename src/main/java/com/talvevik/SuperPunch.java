/*
 * Runs a charged punch on the server. start records a cast in CASTS and broadcasts a Sync; release
 * fixes the charge from the elapsed ticks and sets the cooldown; tick calls strike IMPACT ticks
 * after release and ends the cast RECOVERY ticks after it. CASTS and FIRED are static state keyed
 * by player UUID, and stop clears both. The other handlers hold the caster still while a cast
 * exists, resend the cast to new watchers, and drop it on logout, dimension change or server stop.
 * register sets up the two client-bound packets, whose handlers pass them to the impact and
 * receive hooks.
 */
package com.talvevik;

import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.event.entity.living.LivingEvent;
import com.zemobaki.forgeport.event.entity.living.LivingKnockBackEvent;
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
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_5134;

@Mod.EventBusSubscriber(modid = "talvevik")
public final class SuperPunch {
    /**
     * Ticks of holding that give full power; release caps charge at this value and every formula
     * divides by it.
     */
    public static final int CHARGE = 40;
    public static final int IMPACT = 3;
    public static final int RECOVERY = 24;
    /**
     * 40 × 6 = 240 ticks, measured on HulkLife.clock from release.
     */
    public static final int COOLDOWN = CHARGE * 6;
    /**
     * One entry per casting player; a release below zero in its Sync means the player is still
     * charging.
     */
    static final Map<UUID, Sync> CASTS = new HashMap<>();
    /**
     * Players whose strike already ran in the current cast; tick strikes only when add returns
     * true.
     */
    static final Set<UUID> FIRED = new HashSet<>();
    /**
     * Hooks that do nothing until they are assigned; the packet handlers in register call impact
     * and receive.
     */
    public static Consumer<Impact> impact = view -> {};
    public static Consumer<Sync> receive = view -> {};
    public static Predicate<class_1657> clientCasting = person -> false;

    /**
     * Client worlds cannot see CASTS, so they ask the clientCasting hook, while the server checks
     * the map.
     */
    public static boolean casting(class_1657 person) {return person.method_37908().field_9236 ? clientCasting.test(person) : CASTS.containsKey(person.method_5667());}
    /**
     * Starting also requires method_24828, which an ongoing cast is not checked against.
     */
    static boolean eligible(class_1657 person) {return canContinue(person) && person.method_24828();}
    /**
     * tick checks this every tick, and any false result ends the cast through stop.
     */
    static boolean canContinue(class_1657 person) {
        return !SuperiorStrength.busy(person) &&
                !BoulderThrow.busy(person) &&
                person.method_5805() &&
                !person.method_7325() &&
                TalveVik.active(person) &&
                Transformation.ready(person) &&
                HulkTactics.canContinue(person) &&
                !SeismicSlam.stunned(person) &&
                !SeismicSlam.casting(person) &&
                !Thunderclap.casting(person) &&
                !WallParkour.attached(person) &&
                !person.method_5816() &&
                !person.method_5765();
    }

    /**
     * Grows linearly from 4 at no charge to 20 at CHARGE; charge 20 gives 4 + 16 × 0.5 = 12.
     */
    public static float damage(int charge) {return 4F + 16F * class_3532.method_15363(charge / (float)CHARGE, 0F, 1F);}
    /**
     * Rage is clamped to 0–100 and adds up to double, then ×1.5: charge 20 at rage 50 gives 12 ×
     * 1.5 × 1.5 = 27.
     */
    public static float damage(int charge, float rage) {return damage(charge) * (1F + class_3532.method_15363(rage, 0F, 100F) / 100F) * 1.5F;}

    /**
     * Refuses while other abilities run, while not eligible, if a cast already exists, or while
     * the clock is below the stored HulkSuperPunchReady.
     */
    static boolean start(class_3222 person) {
        if (GammaStomp.casting(person) ||
                GroundRip.casting(person) ||
                StoneGauntlets.casting(person) ||
                ShoulderBash.casting(person) ||
                GammaRoar.casting(person) ||
                GammaBomb.casting(person) ||
                HulkLeap.charging(person) ||
                !HulkTactics.canStart(person) ||
                !eligible(person) ||
                casting(person) ||
                HulkLife.clock(person) < person.getPersistentData().method_10537("HulkSuperPunchReady")) return false;
        // A new cast stores the current tick as start, release -1 and charge 0.
        Sync view = new Sync(person.method_5628(), person.method_37908().method_8510(), -1, 0, person.method_36454(), person.method_36455());
        CASTS.put(person.method_5667(), view);
        send(person, view);
        return true;
    }

    /**
     * Only the first release of a cast counts; a missing cast or one already released returns
     * early.
     */
    static void release(class_3222 person) {
        Sync view = CASTS.get(person.method_5667());
        if (view == null || view.release >= 0) return;
        PowerClash.swing(person);
        // Held ticks, capped: a start at tick 100 and a release at 125 give 25, and a release at
        // 200 gives 40.
        int charge = (int)Math.min(CHARGE, person.method_37908().method_8510() - view.start);
        // Yaw and pitch are read again here, and strike aims with these values.
        view = new Sync(person.method_5628(), view.start, person.method_37908().method_8510(), charge, person.method_36454(), person.method_36455());
        CASTS.put(person.method_5667(), view);
        person.getPersistentData().method_10544("HulkSuperPunchReady", HulkLife.clock(person) + COOLDOWN);
        send(person, view);
        MoveLoadout.send(person);
    }

    static void send(class_3222 person, Sync view) {Combat.NET.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> person), view);}
    /**
     * Clears FIRED even when no cast exists; the Sync with start and release -1 goes out only if a
     * cast was removed.
     */
    static void stop(class_3222 person) {
        FIRED.remove(person.method_5667());
        if (CASTS.remove(person.method_5667()) != null) send(person, new Sync(person.method_5628(), -1, -1, 0, 0F, 0F));
    }

    /**
     * Searches along a 4.5-block ray from the eye position lowered by 0.85 × scale, clipped at the
     * first block.
     */
    static class_1309 strike(class_3222 person, Sync view) {
        double height = 0.85D * HulkLife.scale(person);
        class_243 start = person.method_33571().method_1031(0D, -height, 0D);
        class_243 look = class_243.method_1030(view.pitch, view.yaw);
        class_243 end = start.method_1019(look.method_1021(4.5D));
        class_3965 block = person.method_37908().method_17742(new class_3959(start, end, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, person));
        if (block.method_17783() != class_239.class_240.field_1333) end = block.method_17784();
        class_1309 target = null;
        // squared distance to the nearest hit so far
        double distanceSq = start.method_1025(end);
        // Candidates come from the ray's box grown by 0.6; each one is tested against its own box
        // grown by 0.5, and a start point inside that box counts as distance zero.
        for (class_1309 candidate : person.method_37908().method_8390(class_1309.class, new class_238(start, end).method_1014(0.6D), victim -> SeismicSlam.validVictim(person, victim))) {
            class_238 box = candidate.method_5829().method_1014(0.5D);
            Optional<class_243> hit = box.method_1006(start) ? Optional.of(start) : box.method_992(start, end);
            if (hit.isEmpty()) continue;
            double hitDistanceSq = hit.get().method_1025(start);
            // Keeps only a nearer hit whose centre is not hidden behind a block, so an entity
            // behind a wall is missed even when its box crosses the ray.
            if (hitDistanceSq >= distanceSq || person.method_37908().method_17742(new class_3959(start, candidate.method_5829().method_1005(),
                    class_3959.class_3960.field_17558, class_3959.class_242.field_1348, person)).method_17783() != class_239.class_240.field_1333) continue;
            target = candidate;
            distanceSq = hitDistanceSq;
        }
        HulkDig.tunnel(person, view.yaw, view.charge / (float)CHARGE);
        person.method_51469().method_8396(null, person.method_24515(), class_3417.field_14840, class_3419.field_15248, 1.2F, 0.65F);
        // The push is applied only when method_5643 returns true.
        if (target != null &&
                target.method_5643(person.method_48923().method_48802(person), damage(view.charge, HulkLife.rage(person)))) {
            // An attribute value of 1 cancels the push, and values between 0 and 1 scale it down.
            double stability = 1D - target.method_26825(class_5134.field_23718);
            // Runs from 0.5 to 2.0 horizontally; charge 20 gives 0.5 + 0.5 × 1.5 = 1.25, with 0.2
            // up.
            double knockback = 0.5D + view.charge / (double)CHARGE * 1.5D;
            target.method_5762(look.field_1352 * knockback * stability, 0.2D * stability, look.field_1350 * knockback * stability);
            target.field_6037 = true;
        }
        // With a target, the point is where the full ray enters its box, or, if it misses, the
        // point at the hit distance clamped into the box. Otherwise it is the block hit, or 2.6
        // ahead in open air. Surface points are pulled 0.025 back along the ray.
        class_243 point = target != null
                ? target.method_5829().method_992(start, start.method_1019(look.method_1021(4.5D)))
                .orElse(new class_243(class_3532.method_15350(start.field_1352 + look.field_1352 * Math.sqrt(distanceSq), target.method_5829().field_1323, target.method_5829().field_1320),
                        class_3532.method_15350(start.field_1351 + look.field_1351 * Math.sqrt(distanceSq), target.method_5829().field_1322, target.method_5829().field_1325),
                        class_3532.method_15350(start.field_1350 + look.field_1350 * Math.sqrt(distanceSq), target.method_5829().field_1321, target.method_5829().field_1324))).method_1020(look.method_1021(0.025D))
                : block.method_17783() != class_239.class_240.field_1333 ? end.method_1020(look.method_1021(0.025D)) : start.method_1019(look.method_1021(2.6D));
        boolean hit = target != null || block.method_17783() != class_239.class_240.field_1333;
        Combat.NET.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> person),
                new Impact(person.method_5628(), point, view.charge / (float)CHARGE, hit, HulkLife.greenMoveEffects(person), view.yaw, view.pitch));
        Capture.punched(person, true);
        return target;
    }

    /**
     * Runs in both phases, so the motion lock applies twice per tick, but the timing runs only at
     * END.
     */
    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (!(event.player instanceof class_3222 person)) return;
        Sync view = CASTS.get(person.method_5667());
        if (view == null) return;
        if (!canContinue(person)) {stop(person); return;}
        person.method_5728(false);
        // Keeps only downward vertical speed, so the caster cannot move sideways or rise.
        person.method_18800(0D, Math.min(0D, person.method_18798().field_1351), 0D);
        if (event.phase != TickEvent.Phase.END) return;
        long now = person.method_37908().method_8510();
        if (view.release < 0) return;
        long since = now - view.release;
        // Release at 125 strikes at 128 and stops at 149.
        if (since >= IMPACT && FIRED.add(person.method_5667())) strike(person, view);
        if (since >= RECOVERY) stop(person);
    }

    @SubscribeEvent
    public static void interact(PlayerInteractEvent event) {if (event.isCancelable() && casting(event.getEntity())) event.setCanceled(true);}

    @SubscribeEvent
    public static void knockback(LivingKnockBackEvent event) {
        if (event.getEntity() instanceof class_1657 person && casting(person)) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void jump(LivingEvent.LivingJumpEvent event) {
        if (event.getEntity() instanceof class_1657 person && casting(person)) person.method_18799(class_243.field_1353);
    }

    /**
     * Sends a cast that is already running to a player who starts tracking the caster.
     */
    @SubscribeEvent
    public static void tracking(PlayerEvent.StartTracking tracking) {
        if (tracking.getEntity() instanceof class_3222 watcher && tracking.getTarget() instanceof class_1657 person) {
            Sync view = CASTS.get(person.method_5667());
            if (view != null) Combat.NET.send(PacketDistributor.PLAYER.with(() -> watcher), view);
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {if (event.getEntity() instanceof class_3222 person) stop(person);}
    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {if (event.getEntity() instanceof class_3222 person) stop(person);}
    /**
     * The maps are static and would otherwise keep their entries after the server stops.
     */
    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        CASTS.clear();
        FIRED.clear();
    }

    public record Impact(int entity, class_243 point, float power, boolean hit, boolean fullRage, float yaw, float pitch) {}
    /**
     * A start of -1 tells clients the cast was cancelled.
     */
    public record Sync(int entity, long start, long release, int charge, float yaw, float pitch) {}

    /**
     * Registers Impact as 14 and Sync as 12; each decoder must read the fields in the order its
     * encoder writes them.
     */
    public static void register() {
        Combat.NET.messageBuilder(Impact.class, 14, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((view, buffer) -> {
                    buffer.method_10804(view.entity);
                    buffer.writeDouble(view.point.field_1352);
                    buffer.writeDouble(view.point.field_1351);
                    buffer.writeDouble(view.point.field_1350);
                    buffer.writeFloat(view.power);
                    buffer.writeBoolean(view.hit);
                    buffer.writeBoolean(view.fullRage);
                    buffer.writeFloat(view.yaw);
                    buffer.writeFloat(view.pitch);
                }).decoder(buffer -> new Impact(buffer.method_10816(),
                        new class_243(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()), buffer.readFloat(), buffer.readBoolean(),
                        buffer.readBoolean(), buffer.readFloat(), buffer.readFloat())).consumerMainThread((view, context) -> {
                    impact.accept(view);
                    context.get().setPacketHandled(true);
                }).add();
        Combat.NET.messageBuilder(Sync.class, 12, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((view, buffer) -> {
                    buffer.method_10804(view.entity);
                    buffer.writeLong(view.start);
                    buffer.writeLong(view.release);
                    buffer.method_10804(view.charge);
                    buffer.writeFloat(view.yaw);
                    buffer.writeFloat(view.pitch);
                }).decoder(buffer -> new Sync(buffer.method_10816(), buffer.readLong(), buffer.readLong(), buffer.method_10816(),
                        buffer.readFloat(), buffer.readFloat()))
                .consumerMainThread((view, context) -> {receive.accept(view); context.get().setPacketHandled(true);}).add();
    }
}

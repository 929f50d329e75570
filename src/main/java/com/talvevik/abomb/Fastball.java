package com.talvevik.abomb;

import com.talvevik.HulkGestures;
import com.talvevik.TalveVik;
import com.talvevik.abom.AbomCombat;
import com.talvevik.abom.AbomSounds;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.event.entity.living.LivingFallEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerInteractEvent;
import com.zemobaki.forgeport.event.server.ServerStoppedEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;
import com.zemobaki.forgeport.network.PacketDistributor;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_2743;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/**
 * Fastball special: a Hulk grabs a rolling Abomb player, carries him overhead
 * curled into a ball and hurls him along his look direction. When the Abomb
 * touches down he blasts and knocks back the living entities around him.
 */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class Fastball {

    private Fastball() {
    }

    public static final int HURL = 12;
    /** Duration handed to the holding gesture. */
    public static final int HOLD = 6000;
    /** Horizontal launch speed along Hulk's heading. */
    static final double FORWARD = 2.1;
    /** Base upward launch speed; looking upward adds to it. */
    static final double UP = 1.45;

    /** Holder -> the Abomb he carries. */
    static final Map<UUID, UUID> CARRIED = new HashMap<>();
    /** Abomb mid-flight -> world tick the flight began, to catch landing. */
    static final Map<UUID, Long> FLYING = new HashMap<>();

    /** True if {@code entity} is a player with Hulk power active. */
    public static boolean hulk(final class_1297 entity) {
        return entity instanceof class_1657 player && TalveVik.active(player);
    }

    /** True if {@code top} is an Abomb-form player and {@code bottom} a player not in that form. */
    public static boolean overhead(final class_1297 bottom, final class_1297 top) {
        return top instanceof class_1657 rider && Abomb.form(rider)
                && bottom instanceof class_1657 mount && !Abomb.form(mount);
    }

    /** The point just above the crown of the entity's head. */
    public static class_243 spot(final class_1297 entity) {
        return new class_243(entity.method_23317(), entity.method_23318() + entity.method_17682() + 0.05D,
                entity.method_23321());
    }

    /**
     * The carried player: looked up among the holder's passengers first, then in
     * the server's player list.
     */
    static class_3222 rider(final class_3222 holder, final UUID uuid) {
        for (final class_1297 passenger : holder.method_5685()) {
            if (passenger instanceof class_3222 sp && sp.method_5667().equals(uuid)) {
                return sp;
            }
        }
        return holder.field_13995.method_3760().method_14602(uuid);
    }

    /** True while {@code player} is carried or mid-flight. */
    static boolean held(final class_3222 player) {
        return CARRIED.containsValue(player.method_5667()) || FLYING.containsKey(player.method_5667());
    }

    /** Sends the display mode to the player and everyone tracking him. */
    static void show(final class_3222 player, final int mode) {
        AbombNet.NET.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new AbombNet.Show(player.method_5628(), mode));
    }

    /**
     * Puts the player into or out of the ball: sets the rolling state, clears the
     * entities already hit by the roll and shows the matching mode.
     */
    static void curl(final class_3222 player, final boolean on) {
        // Creates the combat state on first use, so curl works for a player with no prior state.
        final AbombCombat.State s = AbombCombat.STATES.computeIfAbsent(
                player.method_5667(), k -> new AbombCombat.State());
        s.rolling = on;
        // Clearing the hit set lets a fresh roll or flight strike the same entities again.
        s.rolled.clear();
        show(player, on ? 10 : 11);
    }

    /**
     * HIGH priority runs this before normal-priority handlers, so they see the cancellation.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void grab(final PlayerInteractEvent.EntityInteract event) {
        if (!(event.getEntity() instanceof class_3222 holder)
                || !(event.getTarget() instanceof class_3222 target)) {
            return;
        }
        // THROW: a holder interacting with the Abomb he carries hurls him.
        if (CARRIED.containsKey(holder.method_5667())) {
            // Only the Abomb riding this holder is thrown. Interacting with anyone else while
            // carrying does nothing, and that event is left uncanceled.
            if (target.method_5854() == holder) {
                hurl(holder);
                event.setCanceled(true);
                event.setCancellationResult(class_1269.field_5812);
            }
            return;
        }
        // PICKUP: a Hulk interacting with a rolling Abomb scoops him up, as long as
        // neither rides anything and the Hulk carries nobody.
        if (!hulk(holder) || !Abomb.form(target) || !AbombCombat.rolling(target)
                || target.method_5765() || holder.method_5765() || holder.method_5782()) {
            return;
        }
        // If mounting fails, nothing is recorded, so the maps never list a carry that did not
        // start.
        if (!target.method_5873(holder, true)) {
            return;
        }
        CARRIED.put(holder.method_5667(), target.method_5667());
        // A stale flight entry is dropped so tick() cannot treat a carried Abomb as landing.
        FLYING.remove(target.method_5667());
        curl(target, true);
        HulkGestures.play(holder, 53, 1.0F, HOLD);
        holder.method_37908().method_8396(null, holder.method_24515(),
                AbomSounds.HEAVY.get(), class_3419.field_15248, 1.2F, 0.7F);
        holder.method_37908().method_8396(null, holder.method_24515(),
                TalveVik.ROAR.get(), class_3419.field_15248, 0.7F, 1.2F);
        event.setCanceled(true);
        event.setCancellationResult(class_1269.field_5812);
    }

    /** Dismounts the carried Abomb in front of Hulk's head and launches him along Hulk's heading. */
    public static void hurl(final class_3222 holder) {
        // The entry is removed before any check, so a throw that fails below still ends the carry.
        final UUID fly = CARRIED.remove(holder.method_5667());
        if (fly == null) {
            return;
        }
        final class_3222 abomb = rider(holder, fly);
        // He is gone or no longer riding: just end Hulk's pose.
        if (abomb == null || abomb.method_5854() != holder) {
            HulkGestures.stop(holder);
            return;
        }
        abomb.method_5848();

        final class_243 look = holder.method_5720();
        final class_243 aim = new class_243(look.field_1352, 0.0D, look.field_1350);
        // When Hulk looks almost straight up or down, the horizontal part of his look is near zero
        // length, so the heading comes from his yaw instead of normalizing it.
        final class_243 heading = (aim.method_1027() < 1.0E-4D) ? class_243.method_1030(0.0F, holder.method_36454())
                : aim.method_1029();
        // Start 0.6 blocks ahead of the top of Hulk's head.
        final class_243 origin = spot(holder).method_1019(heading.method_1021(0.6D));
        abomb.method_5859(origin.field_1352, origin.field_1351, origin.field_1350);
        // Looking upward adds lift on top of the base upward speed.
        abomb.method_18799(heading.method_1021(FORWARD)
                .method_1031(0.0D, UP + Math.max(0.0D, look.field_1351) * 0.6D, 0.0D));
        abomb.field_6037 = true;
        abomb.field_6017 = 0.0F;
        abomb.field_13987.method_14364(new class_2743(abomb));
        // The launch tick is recorded so that tick() can ignore ground or water contact in the
        // first few ticks after the throw.
        FLYING.put(abomb.method_5667(), abomb.method_37908().method_8510());
        curl(abomb, true);

        HulkGestures.play(holder, 7, 1.0F, 16);
        holder.method_37908().method_8396(null, holder.method_24515(),
                AbomSounds.WHOOSH.get(), class_3419.field_15248, 1.6F, 0.7F);
        holder.method_37908().method_8396(null, holder.method_24515(),
                TalveVik.ROAR.get(), class_3419.field_15248, 1.1F, 0.9F);
    }

    /** "Let go" - Hulk drops the carried Abomb. */
    static void drop(final class_3222 holder) {
        final UUID fly = CARRIED.remove(holder.method_5667());
        // The hold gesture stops even when no carry was recorded.
        HulkGestures.stop(holder);                           // close out the hold pose
        if (fly == null) {
            return;
        }
        final class_3222 abomb = rider(holder, fly);
        // He is dismounted only if he still rides this holder.
        if (abomb != null && abomb.method_5854() == holder) {
            abomb.method_5848();
        }
    }

    /** The Abomb touched down: area blast at the landing spot, then out of the ball. */
    static void land(final class_3222 player) {
        FLYING.remove(player.method_5667());
        final class_3218 level = player.method_51469();
        final class_243 at = player.method_19538();
        for (final class_1309 e : level.method_18467(class_1309.class,
                player.method_5829().method_1014(3.5D))) {
            if (e == player || !AbomCombat.eligible(player, e)) {
                continue;
            }
            if (AbombCombat.hurt(player, e, 16.0F)) {
                // Knock the hit entity away horizontally and slightly upward.
                final class_243 push = e.method_19538().method_1020(at).method_18805(1.0D, 0.0D, 1.0D);
                // An entity standing at the landing point has no horizontal offset, so the fixed
                // vector is used instead of normalizing a near-zero one.
                final class_243 p = (push.method_1027() < 1.0E-4D ? class_243.field_1353 : push.method_1029());
                e.method_18799(p.method_1021(1.1D).method_1031(0.0D, 0.6D, 0.0D));
                AbombCombat.push(e);
            }
        }
        AbombSkills.fx(player, 2, at, 3.2F, 0.0F, 0.0F, AbombSkills.groundId(player, at));
        level.method_8396(null, player.method_24515(), AbomSounds.HEAVY.get(),
                class_3419.field_15248, 2.0F, 0.6F);
        level.method_8396(null, player.method_24515(), class_3417.field_15152,
                class_3419.field_15248, 0.8F, 1.3F);
        curl(player, false);                                 // out of the ball
    }

    /** Keeps a valid carry going, drops a broken one, and watches flights for landing or timeout. */
    @SubscribeEvent
    public static void tick(final TickEvent.PlayerTickEvent event) {
        // This runs once per tick per player, on the END phase and only for server players.
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof class_3222 player)) {
            return;
        }
        final UUID carriedId = CARRIED.get(player.method_5667());
        if (carriedId != null) {
            final class_3222 abomb = rider(player, carriedId);
            if (abomb != null && player.method_5805() && hulk(player)
                    && abomb.method_5854() == player && Abomb.form(abomb) && abomb.method_5805()) {
                // Fall distance is reset every tick so the carry builds up none.
                abomb.field_6017 = 0.0F;
            } else {
                drop(player);
                // He is uncurled only if he is alive and still in form. Otherwise nothing is sent.
                if (abomb != null && abomb.method_5805() && Abomb.form(abomb)) {
                    curl(abomb, false);               // let him back out of the ball
                }
            }
        }
        final Long launched = FLYING.get(player.method_5667());
        if (launched != null) {
            final long age = player.method_37908().method_8510() - launched;
            // Fall distance is held at zero for the whole flight, so the landing itself builds up
            // none.
            player.field_6017 = 0.0F;
            // Death, leaving the form or mounting something ends the flight with no blast and no
            // uncurl.
            if (!player.method_5805() || !Abomb.form(player) || player.method_5765()) {
                FLYING.remove(player.method_5667());     // flight ends without a blast
            } else if (age > 4 && (player.method_24828() || player.method_5799())) {
                land(player);                        // landed (or splashed down)
            } else if (age > 200) {
                FLYING.remove(player.method_5667());     // safety: 10s, drop the mode
                curl(player, false);
            }
        }
    }

    /** No fall damage while carried or mid-flight. */
    @SubscribeEvent
    public static void fall(final LivingFallEvent event) {
        if (event.getEntity() instanceof class_3222 player
                && (FLYING.containsKey(player.method_5667()) || CARRIED.containsValue(player.method_5667()))) {
            event.setDamageMultiplier(0.0F);
        }
    }

    @SubscribeEvent
    public static void logout(final PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof class_3222 player) {
            // If the leaving player was a holder, his carried Abomb is released before the entries
            // are purged.
            if (CARRIED.containsKey(player.method_5667())) {
                drop(player);                        // release the carried Abomb first
            }
            // If the leaving player was being carried, this removes one entry whose value is him.
            CARRIED.values().remove(player.method_5667());
            FLYING.remove(player.method_5667());
        }
    }

    @SubscribeEvent
    public static void stopped(final ServerStoppedEvent event) {
        // The maps are static, so clearing them keeps a stopped server's state from reaching the
        // next one started in the same process.
        CARRIED.clear();
        FLYING.clear();
    }
}

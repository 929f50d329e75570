package com.talvevik;

import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.event.entity.EntityJoinLevelEvent;
import com.zemobaki.forgeport.event.entity.EntityLeaveLevelEvent;
import com.zemobaki.forgeport.event.entity.ProjectileImpactEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerEvent;
import com.zemobaki.forgeport.event.server.ServerStoppedEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1665;
import net.minecraft.class_1667;
import net.minecraft.class_1668;
import net.minecraft.class_1676;
import net.minecraft.class_1679;
import net.minecraft.class_1680;
import net.minecraft.class_1681;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2743;
import net.minecraft.class_2777;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3959;
import net.minecraft.class_3966;

/**
 * Projectile catch: projectiles hitting the Hulk may be caught and held at his hand,
 * then thrown back at whoever fired them.
 */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class HulkProjectiles {
    /**
     * Keyed by the catcher's UUID, so a player holds at most one shot at a time; intercept refuses
     * a new catch while an entry exists. Entries go away on release, when the shot has ended, when
     * a saved held shot rejoins, and on server stop.
     */
    static final Map<UUID, Hold> HELD = new HashMap<>();

    static boolean holding(class_1657 player) {
        return HELD.containsKey(player.method_5667());
    }

    /**
     * Gates both catching and keeping a hold: tick drops the shot unthrown as soon as this turns
     * false. Both hands must be empty.
     */
    static boolean available(class_3222 player) {
        return player.method_5805() && !player.method_7325() && TalveVik.active(player)
                && Transformation.ready(player) && HulkLife.mode(player) != 1
                && !MoveLoadout.busy(player) && !HulkLeap.charging(player) && !WallParkour.attached(player)
                && !SeismicSlam.stunned(player) && player.method_6047().method_7960()
                && player.method_6079().method_7960();
    }

    /**
     * The hold point is 1.4 blocks along the look from the eyes, then 0.45 down. Catching,
     * following and throwing all use it, so changing it moves all three.
     */
    static class_243 hand(class_1657 player) {
        return player.method_33571().method_1019(player.method_5720().method_1021(1.4)).method_1031(0.0, -0.45, 0.0);
    }

    /**
     * Tries to catch an incoming projectile. Returns true when caught (held or thrown straight back).
     * With {@code forced} set, the random catch roll is skipped.
     */
    static boolean intercept(class_3222 player, class_1676 shot) {
        return intercept(player, shot, false);
    }

    static boolean intercept(class_3222 player, class_1676 shot, boolean forced) {
        if (!available(player) || holding(player) || shot.method_24921() == player) {
            return false;
        }
        // Never catch something still and harmless.
        if (shot.method_18798().method_1027() < 0.005) {
            return false;
        }
        // Compares the look with the direction from the eyes to the shot. With unit vectors, 0.15
        // admits shots up to about 81 degrees off the look; anything further to the side or behind
        // is not caught.
        double dot = shot.method_19538().method_1020(player.method_33571()).method_1029().method_1026(player.method_5720());
        if (dot < 0.15) {
            return false;
        }
        // Velocity dotted with the offset from shot to player: zero or less means the shot is not
        // closing in.
        if (shot.method_18798().method_1026(player.method_19538().method_1020(shot.method_19538())) <= 0) {
            return false; // moving away — let it pass
        }
        // Never catch a shot fired by a player this one may not harm.
        if (shot.method_24921() instanceof class_1657 other && !player.method_7256(other)) {
            return false;
        }
        // Four types are held and class_1668 is redirected; every other projectile passes through
        // uncaught.
        boolean held = shot instanceof class_1667 || shot instanceof class_1679
                || shot instanceof class_1680 || shot instanceof class_1681;
        if (!held && !(shot instanceof class_1668)) {
            return false;
        }
        class_2487 live = HulkEgo.data(player);
        long now = HulkLife.clock(player);
        // Two clocks on HulkLife.clock's time base: CatchReady is the long cooldown after a
        // success, CatchAttempt throttles the roll.
        if (now < live.method_10537("CatchReady") || now < live.method_10537("CatchAttempt")) {
            return false;
        }
        live.method_10544("CatchAttempt", now + 40L); // at most one attempt every 2 seconds, hit or miss
        // The attempt timer is already set, so a failed roll still costs 40 ticks. Values 0 to 7
        // of 100 succeed, an 8 percent chance.
        if (!forced && player.method_6051().method_43048(100) >= 8) {
            return false;
        }
        // 1200 ticks is a minute before the next catch.
        live.method_10544("CatchReady", now + 1200L);
        // This tag lets impact() keep the shot from ever striking its catcher. restore() leaves it
        // in place, so that still holds after the throw.
        shot.getPersistentData().method_25927("HulkCatchOwner", player.method_5667());

        if (held) {
            // Held physically: frozen in the air and riding the fist until the throw
            class_2487 carry = shot.getPersistentData();
            // The original state lives in the shot's own data, not only in Hold, so restore() can
            // undo it after a save and reload, when HELD has no entry.
            carry.method_10556("HulkCatchHeld", true);
            carry.method_10556("HulkCatchGravity", shot.method_5740());
            if (shot instanceof class_1665 toArrow) {
                carry.method_10556("HulkCatchPhysics", toArrow.method_7441());
                carry.method_10569("HulkCatchPickup", toArrow.field_7572.ordinal());
            }
            boolean flies = shot instanceof class_1665 toArrow
                    && toArrow.method_7441();
            // The hold lasts 12 clock ticks before the throw. Return speed is clamped to 1.0 to
            // 3.0: an arrow at 3.4 comes back at 3.0, one at 0.6 at 1.0. The shooter is read here,
            // before method_7432 is called with the catcher.
            HELD.put(player.method_5667(),
                    new Hold(shot, HulkLife.clock(player) + 12L, shot.method_5740(), flies,
                            Math.min(3.0, Math.max(1.0, shot.method_18798().method_1033())),
                            shot.method_24921() == null ? null : shot.method_24921().method_5667()));
            shot.method_7432(player);
            shot.method_5875(true);
            if (shot instanceof class_1665 toArrow) {
                toArrow.method_7433(true);
                toArrow.field_7572 = class_1665.class_1666.field_7592;
            }
            shot.method_18799(class_243.field_1353);
            shot.method_33574(hand(player));
            HulkGestures.play(player, 5, 1.0F, 20);
        } else {
            // Fireballs are not held: redirected straight along the player's look
            class_243 spin = player.method_5720().method_1021(Math.max(0.7, Math.min(2.0, shot.method_18798().method_1033())));
            shot.method_7432(player);
            shot.method_18799(spin);
            if (shot instanceof class_1668 flame) {
                flame.field_7601 = spin.field_1352 * 0.08;
                flame.field_7600 = spin.field_1351 * 0.08;
                flame.field_7599 = spin.field_1350 * 0.08;
            }
            shot.method_33574(hand(player));
            HulkGestures.play(player, 6, 1.0F, 16);
        }
        // Sent after repositioning, so watchers get the new position and motion at once.
        motion(shot);
        player.method_37908().method_8396(null, player.method_24515(), class_3417.field_15150,
                class_3419.field_15248, 1.0F, 0.65F);
        return true;
    }

    static void motion(class_1676 shot) {
        // The cast needs a server level; called on a client-side shot it throws
        // ClassCastException.
        var level = (class_3218) shot.method_37908();
        level.method_14178().method_18751(shot, new class_2777(shot));
        shot.field_6007 = true;
        level.method_14178().method_18751(shot,
                new class_2743(shot));
    }

    /** Puts the held shot in flight aimed back at its shooter (or drops it if there is none in reach). */
    static void release(class_3222 player, boolean aimed) {
        // The entry is removed first, so a second call for the same hold, e.g. logout and then
        // leaving the level, does nothing.
        Hold hold = HELD.remove(player.method_5667());
        if (hold == null || hold.shot.method_31481()) {
            return;
        }
        var shot = hold.shot;
        restore(shot);
        // The player is now in another level than the shot, so it cannot be placed at his hand and
        // is removed instead.
        if (shot.method_37908() != player.method_37908()) {
            shot.method_31472();
            return;
        }
        class_243 aim = null;
        // Thrown back only when the original shooter is loaded here as a living entity, visible,
        // not a friend and within 40 blocks (squared distance 1600).
        if (aimed && hold.attacker != null && player.method_51469().method_14190(hold.attacker) instanceof class_1309 living
                && BerserkBrain.visible(player, living) && !HulkPersonality.friend(player, living)
                && player.method_5858(living) < 1600) {
            aim = living.method_5829().method_1005().method_1020(hand(player)).method_1029();
        }
        if (aim == null) {
            aimed = false;
        }
        class_243 start = hand(player);
        if (player.method_37908().method_17742(new class_3959(player.method_33571(), start,
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348,
                player)).method_17783() != class_239.class_240.field_1333) {
            start = player.method_33571(); // hand behind a wall: release from the face instead of tunneling
            aimed = false;
        }
        shot.method_33574(start);
        // Unaimed, the shot is dropped with a small 0.12 downward push.
        shot.method_18799(aimed ? aim.method_1021(hold.speed) : new class_243(0, -0.12, 0));
        motion(shot);
        if (aimed) {
            HulkGestures.play(player, 7, 1.0F, 14);
            player.method_37908().method_8396(null, player.method_24515(), class_3417.field_14649,
                    class_3419.field_15248, 0.8F, 0.9F);
        } else {
            HulkGestures.clear(player);
        }
    }

    /** A caught shot never hits its catcher and deals no hit at all while held; any other
     *  projectile striking a player may be caught by them. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void impact(ProjectileImpactEvent event) {
        class_2487 shooting = event.getProjectile().getPersistentData();
        // Matches held and already thrown shots alike, so a returned shot never strikes its
        // catcher.
        if (event.getRayTraceResult() instanceof class_3966 touched && shooting.method_25928("HulkCatchOwner")
                && shooting.method_25926("HulkCatchOwner").equals(touched.method_17782().method_5667())) {
            event.setCanceled(true);
            return;
        }
        // A held shot never deals a hit
        if (shooting.method_10577("HulkCatchHeld") && shooting.method_25928("HulkCatchOwner")) {
            Hold hold = HELD.get(shooting.method_25926("HulkCatchOwner"));
            // Identity check: a shot still flagged as held is only shielded while it is the one
            // its owner actually holds.
            if (hold != null && hold.shot == event.getProjectile()) {
                event.setCanceled(true);
                return;
            }
        }
        // Only a server player struck directly can catch; block hits and other entities fall
        // through.
        if (!(event.getRayTraceResult() instanceof class_3966 traced)
                || !(traced.method_17782() instanceof class_3222 player)) {
            return;
        }
        if (intercept(player, event.getProjectile())) {
            event.setCanceled(true);
        }
    }

    /** Held projectiles hang frozen at the hand and follow it as it moves. */
    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof class_3222 player)) {
            return;
        }
        Hold hold = HELD.get(player.method_5667());
        if (hold == null) {
            return;
        }
        // The entry is dropped without restore once the shot has ended.
        if (hold.shot.method_31481()) {
            HELD.remove(player.method_5667());
            return;
        }
        if (!available(player)) {
            release(player, false); // the hold breaks but the projectile is never lost
            return;
        }
        // until was set 12 ticks after the catch, so this is the automatic throw back.
        if (HulkLife.clock(player) >= hold.until) {
            release(player, true);
            return;
        }
        hold.shot.method_33574(hand(player));
        hold.shot.method_18799(class_243.field_1353);
        hold.shot.method_5875(true);
        // Every other tick by field_6012 parity, halving the packets while still tracking the
        // hand.
        if (player.field_6012 % 2 == 0) {
            motion(hold.shot); // keep the held shot in sync on every watching client
        }
    }

    /** Disconnect: the caught shot must come loose, never freeze in place. */
    @SubscribeEvent
    public static void leave(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof class_3222 player) {
            release(player, false);
        }
    }

    /**
     * Release after the change finds the levels differ and removes the shot.
     */
    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof class_3222 player) {
            release(player, false);
        }
    }

    /** Undoes the gravity, physics and pickup changes of a held shot; safe to call repeatedly. */
    static void restore(class_1676 shot) {
        class_2487 carry = shot.getPersistentData();
        // The flag is removed last, so any later call returns here.
        if (!carry.method_10577("HulkCatchHeld")) {
            return;
        }
        shot.method_5875(carry.method_10577("HulkCatchGravity"));
        if (shot instanceof class_1665 toArrow) {
            toArrow.method_7433(carry.method_10577("HulkCatchPhysics"));
            // The stored ordinal is clamped into range before indexing, so an out-of-range value
            // cannot throw.
            int index = Math.max(0, Math.min(class_1665.class_1666.values().length - 1,
                    carry.method_10550("HulkCatchPickup")));
            toArrow.field_7572 = class_1665.class_1666.values()[index];
        }
        carry.method_10551("HulkCatchHeld");
        carry.method_10551("HulkCatchGravity");
        carry.method_10551("HulkCatchPhysics");
        carry.method_10551("HulkCatchPickup");
    }

    /**
     * A shot saved while held comes back loose: its stale hold is dropped, its state restored,
     * and it falls gently.
     */
    @SubscribeEvent
    public static void joined(EntityJoinLevelEvent event) {
        // Server side only. Runs for every projectile but acts only on ones still flagged as held.
        if (event.getLevel().method_8608() || !(event.getEntity() instanceof class_1676 shot)) {
            return;
        }
        class_2487 carry = shot.getPersistentData();
        if (!carry.method_10577("HulkCatchHeld")) {
            return;
        }
        if (carry.method_25928("HulkCatchOwner")) {
            Hold hold = HELD.get(carry.method_25926("HulkCatchOwner"));
            // The entry is dropped only if it is this very shot by UUID, so a newer hold by the
            // same player survives.
            if (hold != null && hold.shot.method_5667().equals(shot.method_5667())) {
                HELD.remove(carry.method_25926("HulkCatchOwner"));
            }
        }
        restore(shot);
        shot.method_18800(0, -0.12, 0);
    }

    /** A player leaving the level lets go of any held shot. */
    @SubscribeEvent
    public static void removed(EntityLeaveLevelEvent event) {
        if (event.getLevel().method_8608() || !(event.getEntity() instanceof class_3222 player)) {
            return;
        }
        release(player, false);
    }

    /** On server stop every held shot is restored and forgotten. */
    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        // Restore before forgetting: nothing saved from a stopped server may carry the held state
        for (Hold hold : HELD.values()) {
            restore(hold.shot);
        }
        HELD.clear();
    }

    /**
     * until is on HulkLife.clock's time base; speed is already clamped; attacker is null for a
     * shot with no shooter.
     */
    record Hold(class_1676 shot, long until, boolean gravity, boolean physics, double speed,
            UUID attacker) {
    }
}

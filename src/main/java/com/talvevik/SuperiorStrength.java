/*
 * Runs a grab move. start picks the nearest eligible living entity in front of a player, spawns a
 * StrengthGrip owned by that player and mounts the target on it, then stores a cooldown under
 * "HulkSuperiorReady" in the player's persistent data. grip reaches the same grip from both sides:
 * the mounted target through method_5854, and the owner through a search by ownerId. So busy holds
 * for each side, while captured holds only for the target. The event handlers use these checks to
 * block interaction, attacks, knockback, jumping, some damage and early dismounting; logout and
 * dimension change finish the grip, and clone carries the cooldown over.
 */
package com.talvevik;

import com.zemobaki.forgeport.event.entity.EntityMountEvent;
import com.zemobaki.forgeport.event.entity.living.LivingAttackEvent;
import com.zemobaki.forgeport.event.entity.living.LivingEvent;
import com.zemobaki.forgeport.event.entity.living.LivingKnockBackEvent;
import com.zemobaki.forgeport.event.entity.player.AttackEntityEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerInteractEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_3959;
import net.minecraft.class_8103;
import net.minecraft.class_8111;

@Mod.EventBusSubscriber(modid = "talvevik")
public final class SuperiorStrength {
	/**
	 * Grip age, compared through lockDismount, below which dismounting from the grip is cancelled
	 * on the server.
	 */
	public static final int DURATION = 116;
	/**
	 * Added to HulkLife.clock on a successful start, and start refuses while the clock is below
	 * the stored value, so with clock 1000 the next grab waits until 1500.
	 */
	public static final int COOLDOWN = 500;

	/**
	 * Checks the mounted side first. Otherwise it searches within 12 units around method_5829()
	 * for a StrengthGrip whose ownerId equals the entity's method_5628() and that is not
	 * method_31481(), returning the first match or null.
	 */
	public static StrengthGrip grip(class_1309 entity) {
		if (entity.method_5854() instanceof StrengthGrip grip)
			return grip;
		return entity.method_37908().method_8390(StrengthGrip.class,
				entity.method_5829().method_1014(12.0D), grip -> grip.ownerId() == entity.method_5628() && !grip.method_31481()).stream()
				.findFirst().orElse(null);
	}

	public static boolean busy(class_1309 entity) {
		return grip(entity) != null;
	}

	public static boolean captured(class_1309 entity) {
		return entity.method_5854() instanceof StrengthGrip;
	}

	/**
	 * Returns false on the first blocking condition, and nothing is created in that case; every
	 * check here runs before any entity is spawned.
	 */
	static boolean start(class_3222 player) {
		if (GammaStomp.casting(player)) return false;
		if (GroundRip.casting(player)) return false;
		if (StoneGauntlets.casting(player)) return false;
		if (ShoulderBash.casting(player)) return false;
		if (GammaRoar.casting(player) || GammaBomb.casting(player)) return false;
		if (HulkLeap.charging(player)) return false;
		if (busy(player) || !player.method_5805() || player.method_7325() || !TalveVik.active(player)
				|| !Transformation.ready(player) || !HulkTactics.canStart(player) || SeismicSlam.stunned(player)
				|| BoulderThrow.busy(player) || SuperPunch.casting(player) || SeismicSlam.casting(player)
				|| Thunderclap.casting(player) || WallParkour.attached(player) || !player.method_24828()
				|| player.method_5816() || player.method_5765()
				|| HulkLife.clock(player) < player.getPersistentData().method_10537("HulkSuperiorReady"))
			return false;

		// nearest holds a squared distance, so the starting 16.0 admits only centres closer than 4
		// units, and each accepted victim lowers the bar to its own squared distance.
		class_1309 target = null;
		double nearest = 16.0D;
		class_243 aim = Thunderclap.forward(player.method_36454());
		// A candidate must pass SeismicSlam.validVictim and be a seen threat when the player is
		// autonomous. It must not be a player who is bashing or shielded, must not already be in
		// any grip, and must stay within 3.5 in method_17682 and 2.5 in method_17681.
		for (class_1309 victim : player.method_37908().method_8390(class_1309.class,
				player.method_5829().method_1014(3.5D),
				candidate -> SeismicSlam.validVictim(player, candidate)
						&& (!HulkLife.autonomous(player) || HulkCharacter.seenThreat(player, candidate))
						&& (!(candidate instanceof class_1657 otherPlayer)
								|| (!ShoulderBash.casting(otherPlayer) && !GammaShield.active(otherPlayer)))
						&& !busy(candidate) && !candidate.method_5765() && !candidate.method_5782()
						&& candidate.method_17682() <= 3.5F && candidate.method_17681() <= 2.5F)) {
			class_243 offset = victim.method_5829().method_1005().method_1020(player.method_19538());
			double distanceSqr = offset.method_1027();
			if (distanceSqr >= nearest)
				continue;
			// Flattens the offset to the horizontal plane, normalizes it and skips the victim when
			// its dot product with aim is below 0.55, so only targets roughly ahead count.
			if (new class_243(offset.field_1352, 0.0D, offset.field_1350).method_1029().method_1026(aim) < 0.55D)
				continue;
			// Skips the victim when the ray from method_33571() to its centre returns a result
			// type other than field_1333.
			if (player.method_37908().method_17742(new class_3959(player.method_33571(), victim.method_5829().method_1005(),
					class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player)).method_17783()
					!= class_239.class_240.field_1333)
				continue;
			target = victim;
			nearest = distanceSqr;
		}
		if (target == null)
			return false;

		StrengthGrip grip = new StrengthGrip(TalveVik.STRENGTH_GRIP.get(), player.method_37908());
		grip.prepare(player, target);
		// A failed spawn returns before any mount or cooldown change, so nothing needs undoing.
		if (!player.method_37908().method_8649(grip))
			return false;
		// If mounting fails, the spawned grip is removed; left alive, it would still match ownerId
		// in grip and keep the player busy.
		if (!target.method_5873(grip, true)) {
			grip.method_31472();
			return false;
		}
		grip.capture(target);
		target.method_6021();
		// The cooldown is written only after both spawn and mount succeed.
		player.getPersistentData().method_10544("HulkSuperiorReady", HulkLife.clock(player) + COOLDOWN);
		return true;
	}

	/**
	 * Highest priority, so the cancel lands before other listeners; the cancelable check is kept
	 * because this handler receives every interaction subtype.
	 */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void interaction(PlayerInteractEvent event) {
		if (busy(event.getEntity()) && event.isCancelable())
			event.setCanceled(true);
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void attack(AttackEntityEvent event) {
		if (busy(event.getEntity()))
			event.setCanceled(true);
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void knockback(LivingKnockBackEvent event) {
		if (busy(event.getEntity()))
			event.setCanceled(true);
	}

	@SubscribeEvent
	public static void jump(LivingEvent.LivingJumpEvent event) {
		if (busy(event.getEntity()))
			event.getEntity().method_18799(class_243.field_1353);
	}

	/**
	 * Two separate cases: any attack whose method_5529 is a captured living entity is cancelled,
	 * and a captured target ignores sources matching tag field_42250 or key field_42340.
	 */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void damage(LivingAttackEvent event) {
		if (event.getSource().method_5529() instanceof class_1309 attacker && captured(attacker))
			event.setCanceled(true);
		if (captured(event.getEntity())
				&& (event.getSource().method_48789(class_8103.field_42250)
						|| event.getSource().method_49708(class_8111.field_42340)))
			event.setCanceled(true);
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void dismount(EntityMountEvent event) {
		// Only dismounts from a StrengthGrip are considered; the check reads the grip's side flag,
		// its releasing state, its removal and its age at partial tick 0.
		if (event.isDismounting() && event.getEntityBeingMounted() instanceof StrengthGrip grip
				&& lockDismount(grip.method_37908().field_9236, grip.releasing, grip.method_31481(),
				grip.age(0.0F)))
			event.setCanceled(true);
	}

	/**
	 * A pure function of its inputs: server side, not releasing, not removed and age 115.9 gives
	 * true, while age 116 or a releasing grip lets the dismount through.
	 */
	static boolean lockDismount(boolean clientSide, boolean releasing, boolean removed, float age) {
		return !clientSide && !releasing && !removed && age < DURATION;
	}

	@SubscribeEvent
	public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
		release(event.getEntity());
	}

	@SubscribeEvent
	public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
		release(event.getEntity());
	}

	/**
	 * Because grip covers both sides, this finishes the grip whether the player is its owner or
	 * its captive.
	 */
	static void release(class_1657 player) {
		StrengthGrip grip = grip(player);
		if (grip != null)
			grip.finish();
	}

	/**
	 * Copies the cooldown from the old player entity to its replacement, so respawning does not
	 * clear it.
	 */
	@SubscribeEvent
	public static void clone(PlayerEvent.Clone clone) {
		clone.getEntity().getPersistentData().method_10544("HulkSuperiorReady",
				clone.getOriginal().getPersistentData().method_10537("HulkSuperiorReady"));
	}
}

/*
 * Lets a player tear a small cluster of blocks out of the ground ahead and throw it as a
 * BoulderEntity, with checks done on the server. start validates the player and the ground,
 * collects the solid cells around a root block, and spawns the boulder. Only after the spawn
 * succeeds does it remove the blocks and store the HulkBoulderReady cooldown. carried and busy
 * find the player's own boulders by owner id. The LIFT window decides whether launch throws at
 * once or defers. Event handlers block interactions while busy, discard a carried boulder on
 * logout or dimension change, and copy the cooldown across player clones.
 */
package com.talvevik;

import com.zemobaki.forgeport.event.entity.player.PlayerEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerInteractEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;
import com.zemobaki.forgeport.network.NetworkDirection;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

@Mod.EventBusSubscriber(modid = "talvevik")
public final class BoulderThrow {
	/**
	 * Boulder age below which a carried boulder still counts as being lifted; launch requests made
	 * during this window only set pendingLaunch.
	 */
	public static final int LIFT = 42;
	/**
	 * Added to HulkLife.clock on a successful lift; lifting at clock 1000 blocks start until the
	 * clock reaches 1300.
	 */
	public static final int COOLDOWN = 300;
	/**
	 * Receives each Impact message on the main thread; the default does nothing, so impacts are
	 * ignored until something replaces it.
	 */
	public static Consumer<Impact> impact = impact -> {
	};

	/**
	 * First boulder found in the player's box grown by 9 that has this player's id as owner, is
	 * not flying and fails method_31481; null if none, and with several matches the query order
	 * picks one.
	 */
	public static BoulderEntity carried(class_1657 player) {
		return player.method_37908()
				.method_8390(BoulderEntity.class, player.method_5829().method_1014(9.0D),
						entity -> entity.ownerId() == player.method_5628() && !entity.flying()
								&& !entity.method_31481())
				.stream().findFirst().orElse(null);
	}

	/**
	 * False when nothing is carried; otherwise true while the age, sampled with partial tick 0, is
	 * below LIFT.
	 */
	public static boolean lifting(class_1657 player) {
		BoulderEntity boulder = carried(player);
		return boulder != null && boulder.age(0.0F) < (float) LIFT;
	}

	/**
	 * Also busy while one of the player's flying boulders within 40 blocks has a release age under
	 * 14, so a fresh throw briefly blocks new starts and interactions.
	 */
	public static boolean busy(class_1657 player) {
		return carried(player) != null || !player.method_37908()
				.method_8390(BoulderEntity.class, player.method_5829().method_1014(40.0D),
						entity -> entity.ownerId() == player.method_5628() && entity.flying()
								&& entity.releaseAge(0.0F) < 14.0F)
				.isEmpty();
	}

	/**
	 * Preconditions shared by start and launch, re-checked on every call rather than cached.
	 */
	static boolean valid(class_1657 player) {
		return player.method_5805() && !player.method_7325() && TalveVik.active(player)
				&& Transformation.ready(player) && HulkTactics.canContinue(player)
				&& !SeismicSlam.stunned(player) && !player.method_5765();
	}

	/**
	 * Returns false with the world unchanged when any check fails, and true only once the boulder
	 * is spawned and the blocks are gone.
	 */
	static boolean start(class_3222 player) {
		if (GammaStomp.casting(player) || GroundRip.casting(player) || StoneGauntlets.casting(player)
				|| !HulkTactics.canStart(player) || ShoulderBash.casting(player)
				|| GammaRoar.casting(player) || GammaBomb.casting(player) || HulkLeap.charging(player)
				|| SuperiorStrength.busy(player) || !valid(player) || busy(player)
				|| SuperPunch.casting(player) || Thunderclap.casting(player) || SeismicSlam.casting(player)
				|| WallParkour.attached(player) || !player.method_24828() || player.method_5816() || !player.method_7294()) {
			return false;
		}
		// The clock must have reached the ready time stored by the last successful start.
		if (HulkLife.clock(player) < player.getPersistentData().method_10537("HulkBoulderReady")) {
			return false;
		}
		// Hold point 4.35 blocks above the player, scaled by HulkLife.scale, so a scale of 2 puts
		// it 8.7 up.
		class_243 end = player.method_19538().method_1031(0.0D, 4.35D * HulkLife.scale(player), 0.0D);
		// Any collision found in a box reaching 1.05 each way from the hold point means there is
		// no room to hold a boulder.
		if (player.method_37908()
				.method_20812(player, new class_238(end, end).method_1014(1.05D)).iterator().hasNext()) {
			return false;
		}
		// Probe point 2.5 blocks ahead along the horizontal direction Thunderclap.forward derives
		// from the yaw.
		class_243 probe = player.method_19538()
				.method_1019(Thunderclap.forward(player.method_36454()).method_1021(2.5D));
		// Ray from 1.3 above to 2.8 below the probe looks for ground ahead; a miss means there is
		// nothing to rip.
		class_3965 hit = player.method_37908().method_17742(
				new class_3959(probe.method_1031(0.0D, 1.3D, 0.0D), probe.method_1031(0.0D, -2.8D, 0.0D),
						class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));
		if (hit.method_17783() == class_239.class_240.field_1333) {
			return false;
		}
		// The cluster is centred on root, the neighbour that method_10074 gives of the block the
		// ray hit.
		class_2338 root = hit.method_17777().method_10074();
		// Parallel lists: entry i of cells, states and orders describe the same block, and the
		// boulder receives states and orders in that shared order.
		List<class_2338> cells = new ArrayList<>();
		List<Integer> states = new ArrayList<>();
		List<Integer> orders = new ArrayList<>();
		// Walks the 27 positions from root-1 to root+1 on each axis.
		for (class_2338 cell : class_2338.method_10097(root.method_10069(-1, -1, -1), root.method_10069(1, 1, 1))) {
			// Positions scoring above 2 against root are skipped, trimming the cube.
			if (cell.method_10262(root) > 2.0D) {
				continue;
			}
			// Failing either level check aborts the whole lift instead of yielding a partial
			// cluster.
			if (!player.method_37908().method_22340(cell)
					|| !player.method_37908().method_8621().method_11952(cell)) {
				return false;
			}
			class_2680 state = player.method_37908().method_8320(cell);
			// Air and shapeless blocks are left behind
			if (state.method_26215() || state.method_26220(player.method_37908(), cell).method_1110()) {
				continue;
			}
			// A non-empty fluid state, a method_31709 state, a negative method_26214 value or a
			// true server check aborts the lift, so such blocks are never taken.
			if (!state.method_26227().method_15769() || state.method_31709()
					|| state.method_26214(player.method_37908(), cell) < 0.0F
					|| player.field_13995.method_3785(player.method_51469(), cell, player)) {
				return false;
			}
			// Stored as an immutable copy because the cube iterator's position object may be
			// reused.
			cells.add(cell.method_10062());
			// State id and cube index are appended in step with cells; root is index 13, and
			// root+(1,0,-1) gives 2*9+1*3+0 = 21.
			states.add(class_2248.method_9507(state));
			// Index of the cell within the 3x3x3 cube around root
			orders.add((cell.method_10263() - root.method_10263() + 1) * 9
					+ (cell.method_10264() - root.method_10264() + 1) * 3
					+ cell.method_10260() - root.method_10260() + 1);
		}
		// Fewer than 5 solid cells makes too small a boulder and is refused.
		if (cells.size() < 5) {
			return false;
		}
		// Every cell must pass BlockBreaks.check; one negative result vetoes the lift before
		// anything is spawned or removed.
		for (class_2338 cell : cells) {
			if (BlockBreaks.check(player.method_51469(), player.field_13974.method_14257(), player, cell) < 0) {
				return false;
			}
		}
		// The boulder is built and added first, and blocks are removed only if the add succeeds,
		// so a failed spawn leaves the ground intact.
		BoulderEntity boulder = new BoulderEntity((class_1299) TalveVik.BOULDER.get(), player.method_37908());
		boulder.prepare(player, class_243.method_24953(root), states);
		boulder.sourceCells(orders);
		if (!player.method_37908().method_8649(boulder)) {
			return false;
		}
		for (class_2338 cell : cells) {
			player.method_37908().method_8651(cell, false, player);
		}
		// The cooldown is written only on success, so failed attempts cost nothing.
		player.getPersistentData().method_10544("HulkBoulderReady", HulkLife.clock(player) + (long) COOLDOWN);
		player.method_51469().method_8396(null, player.method_24515(),
				TalveVik.SEISMIC_RUMBLE.get(), class_3419.field_15248, 1.25F, 1.1F);
		return true;
	}

	/**
	 * Returns true both when it throws and when it only marks pendingLaunch because the boulder is
	 * still within LIFT; returns false without a carried boulder or when the checks fail.
	 */
	static boolean launch(class_3222 player) {
		BoulderEntity boulder = carried(player);
		if (!HulkTactics.canStart(player) || boulder == null || !valid(player)) {
			return false;
		}
		if (boulder.age(0.0F) < (float) LIFT) {
			boulder.pendingLaunch = true;
		} else {
			boulder.launch(player);
		}
		return true;
	}

	/**
	 * HIGHEST priority cancels any cancelable interaction while busy, before lower-priority
	 * handlers run.
	 */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void interact(PlayerInteractEvent event) {
		if (busy(event.getEntity()) && event.isCancelable()) {
			event.setCanceled(true);
		}
	}

	@SubscribeEvent
	public static void leave(PlayerEvent.PlayerLoggedOutEvent event) {
		discard(event.getEntity());
	}

	@SubscribeEvent
	public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
		discard(event.getEntity());
	}

	/**
	 * Only a carried, not yet flying boulder is removed; one already thrown is left alone.
	 */
	static void discard(class_1657 player) {
		BoulderEntity boulder = carried(player);
		if (boulder != null) {
			boulder.method_31472();
		}
	}

	/**
	 * Copies the ready time to the new player object, so the cooldown survives a clone.
	 */
	@SubscribeEvent
	public static void clone(PlayerEvent.Clone event) {
		event.getEntity().getPersistentData().method_10544("HulkBoulderReady",
				event.getOriginal().getPersistentData().method_10537("HulkBoulderReady"));
	}

	/**
	 * Registers both messages on Combat.NET under ids 15 and 39; each side must register the same
	 * ids.
	 */
	public static void register() {
		Combat.NET.messageBuilder(ThrowRequest.class, 15, NetworkDirection.PLAY_TO_SERVER)
				.encoder((message, buffer) -> {
				}).decoder(buffer -> new ThrowRequest()).consumerMainThread((message, context) -> {
					class_3222 sender = context.get().getSender();
					// A null sender is ignored, but the message is still marked handled.
					if (sender != null) {
						launch(sender);
					}
					context.get().setPacketHandled(true);
				}).add();
		Combat.NET.messageBuilder(Impact.class, 39, NetworkDirection.PLAY_TO_CLIENT)
				.encoder((message, buffer) -> {
					// Encoder and decoder must keep the same field order: owner, x, y, z, state
					// and green.
					buffer.method_10804(message.owner());
					buffer.writeDouble(message.x());
					buffer.writeDouble(message.y());
					buffer.writeDouble(message.z());
					buffer.method_10804(message.state());
					buffer.writeBoolean(message.green());
				})
				.decoder(buffer -> new Impact(buffer.method_10816(), buffer.readDouble(), buffer.readDouble(),
						buffer.readDouble(), buffer.method_10816(), buffer.readBoolean()))
				.consumerMainThread((message, context) -> {
					impact.accept(message);
					context.get().setPacketHandled(true);
				}).add();
	}

	public record ThrowRequest() {
	}

	/**
	 * Impact data sent to the client: owner id, position, numeric block state id and a green flag.
	 */
	public record Impact(int owner, double x, double y, double z, int state, boolean green) {
	}
}

/*
 * Defines a summoned companion entity that lives for a set number of ticks and then leaves. setup
 * ties it to a player, sets its lifetime and sets the base values 40 and 7. Each server tick
 * counts that lifetime down and reads the public order field to set method_24346, pick targets, or
 * move to the target when it is far away. goHome starts a one-time departure, and the tick removes
 * the entity 35 ticks later. The ids EV_BITE and EV_YIP are sent through method_8421, and
 * method_5711 records them in biteAt and yipAt.
 */
package com.talvevik.amadeus;

import java.util.Comparator;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1296;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1324;
import net.minecraft.class_1429;
import net.minecraft.class_1493;
import net.minecraft.class_1569;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1924;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5132;
import net.minecraft.class_5134;

public class AmadeusKirby extends class_1493 {
	/**
	 * Both ids are handled in method_5711, which stores the current field_6012 when either one
	 * arrives.
	 */
	public static final byte EV_BITE = 101;
	public static final byte EV_YIP = 103;
	/**
	 * Remaining lifetime in ticks, lowered by one on each server tick; it stays at 2400 unless
	 * setup passes another value.
	 */
	int life = 2400;
	/**
	 * Holds the field_6012 value at which departure began, or -1 while the entity is not leaving;
	 * it makes goHome act only once and times removal.
	 */
	int leaving = -1;
	/**
	 * Mode read on every tick: 1 keeps method_24346 true and clears the target, 2 searches for a
	 * target every 20 ticks, and any value other than 1 allows the move to a target more than 40
	 * blocks away.
	 */
	public int order;
	/**
	 * These stay at -100 until the first matching event arrives.
	 */
	public int biteAt = -100;
	public int yipAt = -100;

	public AmadeusKirby(class_1299<? extends class_1493> type, class_1937 world) {
		super((class_1299) type, world);
		method_5971();
	}

	public static class_5132.class_5133 attributes() {
		return class_1493.method_26897().method_26868(class_5134.field_23716, 40).method_26868(class_5134.field_23721, 7)
				.method_26868(class_5134.field_23719, 0.36).method_26868(class_5134.field_23717, 24);
	}

	/**
	 * method_6033 runs last, so it receives method_6063 after method_6173 has set the base values
	 * back to 40 and 7.
	 */
	void setup(class_3222 player, int life) {
		method_6173(true);
		method_6174(player.method_5667());
		method_24346(false);
		this.life = life;
		method_6033(method_6063());
	}

	@Override
	public void method_6173(boolean tamed) {
		// super runs first, then the two base values are set again, which overrides whatever the
		// superclass applied; an attribute that is missing is skipped.
		super.method_6173(tamed);
		class_1324 health = this.method_5996(class_5134.field_23716);
		if (health != null) {
			health.method_6192(40);
		}
		class_1324 attack = this.method_5996(class_5134.field_23721);
		if (attack != null) {
			attack.method_6192(7);
		}
	}

	// Runs 16 blocks away from the owner; the tick removes it shortly after.
	void goHome() {
		if (leaving >= 0)
			return;
		leaving = field_6012;
		method_5980(null);
		method_24346(false);
		method_37908().method_8421(this, EV_YIP);
		// The horizontal offset points away from the target. With no target, or an offset whose
		// squared length is under 1.0E-4, it uses +x. Example: at (3,64,4) with the target at
		// (0,70,0), the offset is (3,0,4), the direction is (0.6,0,0.8) and the destination is
		// (12.6,64,16.8).
		class_1309 target = method_35057();
		class_243 offset = target == null ? new class_243(1, 0, 0)
				: method_19538().method_1020(target.method_19538()).method_18805(1, 0, 1);
		class_243 direction = offset.method_1027() < 1.0E-4 ? new class_243(1, 0, 0) : offset.method_1029();
		class_243 destination = method_19538().method_1019(direction.method_1021(16));
		method_5942().method_6337(destination.field_1352, destination.field_1351, destination.field_1350, 1.6);
	}

	@Override
	public void method_5773() {
		super.method_5773();
		if (method_37908().field_9236)
			return;
		// Sends the yip once, on the entity's second tick.
		if (field_6012 == 2) {
			method_37908().method_8421(this, EV_YIP);
		}
		// Once leaving has been set, nothing else runs; the entity is removed when more than 34
		// ticks have passed since then.
		if (leaving >= 0) {
			if (field_6012 - leaving > 34)
				method_31472();
			return;
		}
		// Leaves when the lifetime reaches zero, or when method_6139 is null or finds no player.
		// The rest of this tick still runs; the next tick returns early.
		if (--life <= 0) {
			goHome();
		} else if (method_6139() == null
				|| ((class_3218) method_37908()).method_8503().method_3760().method_14602(method_6139()) == null) {
			goHome();
		}
		class_1309 target = method_35057();
		if (order == 1 && !method_24345()) {
			method_24346(true);
			method_5980(null);
		}
		if (order != 1 && method_24345()) {
			method_24346(false);
		}
		// Searches only when there is no target or the target is not alive. It looks within a box
		// grown by 16 for living class_1569 mobs that pass method_6057, and picks the one with the
		// smallest method_5858.
		if (order == 2 && field_6012 % 20 == 0 && (method_5968() == null || !method_5968().method_5805())) {
			class_1308 nearest = method_37908()
					.method_8390(class_1308.class, method_5829().method_1014(16), mob -> mob.method_5805()
							&& (Object) mob instanceof class_1569 && method_6057(mob))
					.stream().min(Comparator.comparingDouble(this::method_5858)).orElse(null);
			if (nearest != null) {
				method_5980(nearest);
			}
		}
		// method_5858 is compared with 40*40 = 1600, so the move happens past 40 blocks and only
		// in the same world.
		if (order != 1 && target != null && target.method_37908() == method_37908()
				&& method_5858(target) > 40 * 40) {
			method_5859(target.method_23317(), target.method_23318(), target.method_23321());
		}
	}

	@Override
	public boolean method_6121(class_1297 entity) {
		// The bite event is sent only when the hit succeeds.
		boolean hit = super.method_6121(entity);
		if (hit) {
			method_37908().method_8421(this, EV_BITE);
		}
		return hit;
	}

	@Override
	public void method_5711(byte event) {
		if (event == EV_BITE) {
			biteAt = field_6012;
		} else if (event == EV_YIP) {
			yipAt = field_6012;
			method_37908().method_8486(method_23317(), method_23318(), method_23321(), class_3417.field_14724,
					class_3419.field_15254, 1, method_6017(), false);
		} else {
			super.method_5711(event);
		}
	}

	/**
	 * These overrides return fixed results; method_5613 forwards to method_6717, so both return
	 * null.
	 */
	public boolean method_6481(class_1799 stack) {
		return false;
	}

	public boolean method_6474(class_1429 mate) {
		return false;
	}

	public class_1493 method_6717(class_3218 world, class_1296 other) {
		return null;
	}

	public boolean method_31746() {
		return false;
	}

	public boolean method_5974(double distance) {
		return false;
	}

	@Override
	public class_1269 method_5992(class_1657 player, class_1268 hand) {
		// Refuses when method_6171 fails or the hand holds a non-empty stack; the state change
		// happens only where field_9236 is false.
		if (!method_6171(player)) {
			return class_1269.field_5811;
		}
		if (!player.method_5998(hand).method_7960()) {
			return class_1269.field_5811;
		}
		if (!method_37908().field_9236) {
			method_24346(!method_24345());
			field_6189.method_6340();
			method_5980(null);
		}
		return class_1269.method_29236(method_37908().field_9236);
	}

	public class_1924 method_48926() {
		return super.method_37908();
	}

	public class_1296 method_5613(class_3218 world, class_1296 other) {
		return method_6717(world, other);
	}
}

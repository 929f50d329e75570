/*
 * Connects the Amadeus moves to the PowerLogic callbacks. wheel builds one menu per slot from
 * AmadeusMoves.MOVES, and pick turns a chosen id into a move index. key passes input through a
 * series of gates before it reaches the leap, brawn or press/release handlers. view fills one View
 * row per key of the player's current form, with cooldowns, lock state and status text.
 */
package com.talvevik.amadeus;

import com.talvevik.HulkLeap;
import com.talvevik.HulkLogic;
import com.talvevik.HulkPowers;
import com.talvevik.redhulk.RedMorph;
import com.talvevik.skill.SkillTrees;
import com.talvevik.skill.Skills;
import com.zemobaki.core.api.PowerLogic;
import com.zemobaki.core.api.View;
import com.zemobaki.core.api.Wheel;

import net.minecraft.class_3222;

public final class AmadeusLogic implements PowerLogic {
	public static Wheel wheel(int slot) {
		Wheel.Builder builder = Wheel.builder(AmadeusMoves.SLOT_NAMES[slot]);
		// Entries keep their MOVES order, and the id is passed both as the first and as the last
		// argument.
		for (AmadeusMoves.Entry entry : AmadeusMoves.MOVES) {
			if (entry.slot() == slot) {
				builder.entry(entry.id(), entry.title(), entry.hint(), entry.id());
			}
		}
		return builder.build();
	}

	/**
	 * Linear search that returns the first match, or -1, which pick treats as nothing to do.
	 */
	static int index(String id) {
		for (int i = 0; i < AmadeusMoves.MOVES.length; i++) {
			if (AmadeusMoves.MOVES[i].id().equals(id)) {
				return i;
			}
		}
		return -1;
	}

	public void key(class_3222 player, int slot, boolean down, boolean held) {
		if (!Amadeus.has(player)) {
			return;
		}
		int internal = AmadeusMoves.internal(player, slot);
		if (internal < 0) {
			return;
		}
		// The savage check comes before the morph check, so while savage a key press always
		// becomes a struggle.
		if (AmadeusSide.savage(player)) {
			if (down) {
				AmadeusSide.struggle(player);
			}
			return;
		}
		if (RedMorph.morphing(player)) {
			return;
		}
		// In hulk form both 0 and 5 go to leapKey, which is allowed only when the player is not
		// busy. In human form only a key-down on 0 acts; 5 does nothing.
		if (internal == 0 || internal == 5) {
			if (Amadeus.hulk(player)) {
				HulkLogic.leapKey(player, !AmadeusMoves.busy(player), down, held, false,
						() -> AmadeusMoves.back(player));
			} else if (down && internal == 0) {
				AmadeusMoves.brawn(player);
			}
			return;
		}
		// held is ignored here: down means press and up means release.
		if (down) {
			AmadeusMoves.press(player, internal);
		} else {
			AmadeusMoves.releaseKey(player, internal);
		}
	}

	public void pick(class_3222 player, int slot, String id) {
		int index = index(id);
		int internal = AmadeusMoves.internal(player, slot);
		// A pick is dropped unless both the id and the slot resolve.
		if (index >= 0 && internal >= 0) {
			AmadeusMoves.pick(player, internal, index);
		}
	}

	public void selected(class_3222 player, boolean on) {
		HulkPowers.selected(player, Amadeus.POWER, on);
		if (!on) {
			Amadeus.clear(player);
		}
	}

	public void removed(class_3222 player) {
		AmadeusMoves.removed(player);
	}

	// Line states: 0 idle, 1 active, 2 charging, 3 wrong form, 4 locked.
	public void view(class_3222 player, View view) {
		AmadeusMoves.Body body = AmadeusMoves.body(player);
		long now = player.method_37908().method_8510();
		boolean hulk = Amadeus.hulk(player);
		int[] keys = hulk ? AmadeusMoves.HULK_KEYS : AmadeusMoves.HUMAN_KEYS;
		for (int row = 0; row < keys.length; row++) {
			int key = keys[row];
			// The leap row shows state 2 and HulkLeap's amount while charging; otherwise
			// method_5715 switches its label to "Human Form".
			if (key == 5) {
				if (HulkLeap.charging(player)) {
					view.line(row, "Leap", 0, 0, 2, HulkLeap.amount(HulkLeap.age(player)), "");
				} else if (player.method_5715()) {
					view.line(row, "Human Form", 0, 0, 0, 0, "");
				} else {
					view.line(row, "Leap", 0, 0, 0, 0, "");
				}
				continue;
			}
			if (key == 0) {
				// Brawn's lock depends on MOVES[11]'s id, and it shows as active when body.action
				// is 10.
				boolean locked = !Skills.has(player, SkillTrees.AMADEUS, AmadeusMoves.MOVES[11].id());
				view.line(row, "Brawn", 0, 0, locked ? 4 : body.action == 10 ? 1 : 0,
						0, "");
				continue;
			}
			int move = body.equipped[key];
			for (int k = 0; k < AmadeusMoves.MOVES.length; k++) {
				if (AmadeusMoves.MOVES[k].slot() == key) {
					// The time left is clamped at zero, and the total is never less than it.
					// Example: ready 1200, now 1000 and cooldown 150 give 200 remaining and a
					// total of 200.
					int remaining = (int) Math.max(0, body.ready[k] - now);
					view.option(row, AmadeusMoves.MOVES[k].id(), remaining, Math.max(remaining, AmadeusMoves.MOVES[k].cooldown()),
							!Skills.has(player, SkillTrees.AMADEUS, AmadeusMoves.MOVES[k].id()), AmadeusMoves.running(body, k));
				}
			}
			view.equipped(row, AmadeusMoves.MOVES[move].id());
			AmadeusMoves.Entry entry = AmadeusMoves.MOVES[move];
			int left = (int) Math.max(0, body.ready[move] - now);
			boolean locked = !Skills.has(player, SkillTrees.AMADEUS, entry.id());
			boolean running = AmadeusMoves.running(body, move);
			// Locked takes priority over running, and running over wrong form. Because && binds
			// tighter than ||, wrong form means a hulk move while human or a human-only move while
			// hulk.
			int state = locked ? 4 : running ? 1
					: (entry.hulk() && !hulk || AmadeusMoves.humanOnly(move) && hulk) ? 3 : 0;
			// Status text depends on the move index; for example, a stored value of 12.6 shows as
			// "13 stored", and move 17 shows AmadeusMind.calc as a percentage only while idle.
			String s = "";
			if (running && move == 1) {
				s = body.charges + " left";
			} else if (running && move == 7) {
				s = Math.round(body.stored) + " stored";
			} else if (running && (move == 5 || move == 20)) {
				s = "recall";
			} else if (move == 17 && !running) {
				s = Math.round(AmadeusMind.calc(player)) + "%";
			}
			view.line(row, entry.title(), left, Math.max(left, entry.cooldown()), state, 0, s);
		}
	}
}

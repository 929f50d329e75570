/*
 * Connects the power API to the Juggernaut moves. Key presses and wheel picks become
 * JuggernautMoves.Use calls, with slot 0 doubling as the armour toggle. view() fills the display
 * with each slot's move, cooldown and state, plus a momentum figure.
 */
package com.talvevik.juggernaut;

import com.talvevik.HulkPowers;
import com.talvevik.skill.SkillTrees;
import com.talvevik.skill.Skills;
import com.zemobaki.core.api.PowerLogic;
import com.zemobaki.core.api.View;
import com.zemobaki.core.api.Wheel;
import com.zemobaki.core.api.ZemoBakiAPI;

import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class JuggernautLogic implements PowerLogic {

	/**
	 * Adds every move whose slot matches, in MOVES order.
	 */
	public static Wheel wheel(int slot) {
		Wheel.Builder b = Wheel.builder(JuggernautMoves.SLOT_NAMES[slot]);
		for (JuggernautMoves.Entry en : JuggernautMoves.MOVES)
			if (en.slot() == slot) b.entry(en.id(), en.title(), en.hint(), en.id());
		return b.build();
	}

	/**
	 * Linear search that returns -1 when no move has the id.
	 */
	static int index(String id) {
		for (int i = 0; i < JuggernautMoves.MOVES.length; i++) if (JuggernautMoves.MOVES[i].id().equals(id)) return i;
		return -1;
	}

	@Override
	public void key(class_3222 player, int slot, boolean active, boolean suit) {
		if (!active || !ZemoBakiAPI.has(player, Juggernaut.POWER)) return;
		boolean on = Juggernaut.form(player);
		// Slot 0 toggles the armour when the form is off, or when the suit flag is set.
		if (slot == 0 && (!on || suit)) {
			JuggernautArmor.toggle(player);
			return;
		}
		if (!on) {
			player.method_7353(class_2561.method_43470("Armour off - press your first move key to suit up"), true);
			return;
		}
		// Uses the move equipped in that slot; pick() instead sends the chosen move index with a
		// first argument of 0.
		JuggernautMoves.handle(player,
				new JuggernautMoves.Use(1, slot,
						JuggernautMoves.body(player).equipped[slot]));
	}

	@Override
	public void pick(class_3222 player, int slot, String id) {
		int i = index(id);
		if (i >= 0 && Juggernaut.form(player))
			JuggernautMoves.handle(player, new JuggernautMoves.Use(0, slot, i));
	}

	@Override
	public void selected(class_3222 player, boolean now) {
		HulkPowers.selected(player, Juggernaut.POWER, now);
	}

	@Override
	public void removed(class_3222 player) {
		ZemoBakiAPI.setFlag(player, Juggernaut.POWER, "unmasked", false);
	}

	/**
	 * Move 0 reads flag 1, kind 2 moves read their timedFlag, and kind 3 counts only for move 6
	 * with flag 32 or move 8 with flag 64; anything else is false.
	 */
	static boolean on(JuggernautMoves.Body b, int move) {
		JuggernautMoves.Entry en = JuggernautMoves.MOVES[move];
		return move == 0 ? b.on(1)
				: en.kind() == 2 ? b.on(JuggernautMoves.timedFlag(move))
				: en.kind() == 3 && ((move == 6 && b.on(32)) || (move == 8 && b.on(64)));
	}

	@Override
	public void view(class_3222 player, View view) {
		boolean on = Juggernaut.form(player);
		JuggernautMoves.Body body = JuggernautMoves.body(player);
		long now = player.method_37908().method_8510();
		for (int s = 0; s < 5; s++) {
			int e = body.equipped[s];
			// Only slots 1 to 3 list their selectable options.
			if (s != 0 && s != 4) {
				for (int i = 0; i < JuggernautMoves.MOVES.length; i++)
					if (JuggernautMoves.MOVES[i].slot() == s) {
						int left = (int) Math.max(0, body.ready[i] - now);
						view.option(s, JuggernautMoves.MOVES[i].id(), left,
								Math.max(left, JuggernautMoves.MOVES[i].cooldown()),
								!Skills.has(player, SkillTrees.JUGGERNAUT, JuggernautMoves.MOVES[i].id()),
								on(body, i));
					}
				view.equipped(s, JuggernautMoves.MOVES[e].id());
			}
			JuggernautMoves.Entry move = JuggernautMoves.MOVES[e];
			// Remaining ticks clamp at 0, and the shown total is never below the remaining time.
			int left = (int) Math.max(0, body.ready[e] - now);
			// Slot 0 shows only the toggle line when the armour is off or player.method_5715() is
			// true.
			if (s == 0 && (!on || player.method_5715())) {
				view.line(s, on ? "Take the Armour Off" : "Put the Armour On", 0, 0, 0, 0, "");
				continue;
			}
			boolean locked = !Skills.has(player, SkillTrees.JUGGERNAUT, move.id());
			boolean active = on(body, e);
			String note = e == 12 && body.on(256) ? "exhausted" : active && move.kind() == 3 ? "throw" : "";
			// 4 = locked, 1 = active, 0 = ready, 3 = armour off
			int state = locked ? 4 : active ? 1 : on ? 0 : 3;
			view.line(s, move.title(), left, Math.max(left, move.cooldown()), state, 0, note);
		}
		// Rounds to steps of 5, so momentum 0.47 gives 9.4, rounded to 9, then 45.
		view.resource("momentum", Math.round(body.momentum * 20) * 5);
	}
}

/*
 * Implements the Wendigo PowerLogic. It builds selection wheels by filtering WendigoMoves.MOVES on
 * slot, and routes keys: slot 0 enters form or drives the leap, and other slots press the equipped
 * move while in form. Picks by move id map onto WendigoMoves.pick. view reads the per-player Body
 * to report cooldowns, lock and running states, per-move extra text and hunger.
 */
package com.talvevik.wendigo;

import com.talvevik.HulkLeap;
import com.talvevik.HulkLogic;
import com.talvevik.HulkPowers;
import com.talvevik.skill.SkillTrees;
import com.talvevik.skill.Skills;
import com.zemobaki.core.api.PowerLogic;
import com.zemobaki.core.api.View;
import com.zemobaki.core.api.Wheel;

import net.minecraft.class_3222;

/** Wendigo wheels, key handling and view. */
public final class WendigoLogic implements PowerLogic {

	/**
	 * Entries keep MOVES order, and each move's id serves as both entry key and value.
	 */
	public static Wheel wheel(int slot) {
		Wheel.Builder w = Wheel.builder(WendigoMoves.SLOT_NAMES[slot]);
		for (WendigoMoves.Entry m : WendigoMoves.MOVES)
			if (m.slot() == slot)
				w.entry(m.id(), m.title(), m.hint(), m.id());
		return w.build();
	}

	/**
	 * Linear search returning -1 for an unknown id, which pick then ignores.
	 */
	static int index(String id) {
		for (int i = 0; i < WendigoMoves.MOVES.length; i++)
			if (WendigoMoves.MOVES[i].id().equals(id))
				return i;
		return -1;
	}

	@Override
	public void key(class_3222 p, int slot, boolean down, boolean hold) {
		if (!Wendigo.has(p))
			return;
		// Outside form only key-down enters form; in form, slot 0 drives the leap, offered while
		// no move is busy, with revert as the callback.
		if (slot == 0) {
			if (!Wendigo.form(p)) {
				if (down)
					Wendigo.setForm(p, true);
				return;
			}
			HulkLogic.leapKey(p, !WendigoMoves.busy(p), down, hold, false, () -> WendigoMoves.revert(p));
			return;
		}
		if (down && Wendigo.form(p))
			WendigoMoves.press(p, WendigoMoves.body(p), slot, p.method_37908().method_8510());
	}

	@Override public void pick(class_3222 p, int slot, String id) {
		int i = index(id);
		if (i >= 0 && Wendigo.form(p))
			WendigoMoves.pick(p, slot, i);
	}

	@Override
	public void selected(class_3222 p, boolean on) {
		HulkPowers.selected(p, Wendigo.POWER, on);
		if (!on && Wendigo.form(p))
			Wendigo.setForm(p, false);
	}

	@Override
	public void removed(class_3222 p) {
		Wendigo.setForm(p, false);
		WendigoPassives.clear(p);
	}

	@Override
	public void view(class_3222 p, View out) {
		boolean form = Wendigo.form(p);
		WendigoMoves.Body b = WendigoMoves.body(p);
		long now = p.method_37908().method_8510();
		if (HulkLeap.charging(p))
			out.line(0, "Leap", 0, 0,
					2, HulkLeap.amount(HulkLeap.age(p)), "");
		else
			out.line(0, form ? (p.method_5715() ? "Back to human" : "Wendigo Leap") : "Wendigo",
					0, 0, 0, 0f, "");
		for (int slot = 1; slot < 5; slot++) {
			int momentId = b.equipped[slot];
			for (int i = 0; i < WendigoMoves.MOVES.length; i++) {
				if (WendigoMoves.MOVES[i].slot() != slot)
					continue;
				// The total passed is never below the remaining time. For example, 150 ticks left
				// on a 100-tick cooldown reports 150 of 150.
				int rem = (int) Math.max(0, b.ready[i] - now);
				out.option(slot, WendigoMoves.MOVES[i].id(), rem, Math.max(rem, WendigoMoves.MOVES[i].cooldown()),
						!Skills.has(p, SkillTrees.WENDIGO, WendigoMoves.MOVES[i].id()),
						WendigoMoves.running(b, i, now));
			}
			// Slot 4 reports no equipped move
			if (slot != 4)
				out.equipped(slot, WendigoMoves.MOVES[momentId].id());
			WendigoMoves.Entry e = WendigoMoves.MOVES[momentId];
			int rem = (int) Math.max(0, b.ready[momentId] - now);
			// 4 marks a move not yet learned, 1 a running move, 0 an idle move in form and 3 an
			// idle move outside it.
			int anim = !Skills.has(p, SkillTrees.WENDIGO, e.id())
					? 4
					: WendigoMoves.running(b, momentId, now) ? 1
					: form ? 0 : 3;
			String extra = "";
			// Below 99.5 hunger the percentage is rounded, so 73.6 shows "74%". For move 5, 41
			// ticks of scent left shows "3s".
			if (momentId == 12) {
				extra = WendigoMoves.running(b, momentId, now) ? "towering"
						: b.on(64) ? "exhausted"
						: b.hunger < 99.5f ? Math.round(b.hunger) + "%" : "";
			} else if (WendigoMoves.running(b, momentId, now) && momentId == 10)
				extra = "slam";
			else if (WendigoMoves.running(b, momentId, now) && momentId == 5)
				extra = (int) Math.ceil((b.scentUntil - now) / 20.0) + "s";
			out.line(slot, e.title(), rem, Math.max(rem, e.cooldown()), anim, 0f, extra);
		}
		out.resource("hunger", Math.round(b.hunger));
	}
}

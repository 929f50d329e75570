/*
 * Implements PowerLogic for the A-Bomb. key() uses slot 0 to enter form, or in form hands leap
 * handling to HulkLogic with revert as the alternate action; other slots go to AbombMoves.press.
 * pick() maps a chosen id back to its MOVES index. view() fills the HUD from the AbombMoves body
 * state. wheel(), index() and view() all walk AbombMoves.MOVES, so a move's position in that array
 * is its index everywhere.
 */
package com.talvevik.abomb;

import com.talvevik.HulkLeap;
import com.talvevik.HulkLogic;
import com.talvevik.HulkPowers;
import com.talvevik.skill.SkillTrees;
import com.talvevik.skill.Skills;
import com.zemobaki.core.api.PowerLogic;
import com.zemobaki.core.api.View;
import com.zemobaki.core.api.Wheel;

import net.minecraft.class_3222;

/** Key handling, move picks and the HUD view for the A-Bomb power. */
public final class AbombLogic implements PowerLogic {
    /** Build one slot's wheel from the move table. */
    public static Wheel wheel(int slot) {
        // Entries follow MOVES order; the move id is passed both as the key and as the final
        // value.
        Wheel.Builder builder = Wheel.builder(AbombMoves.SLOT_NAMES[slot]);
        for (AbombMoves.Entry move : AbombMoves.MOVES) {
            if (move.slot() == slot) {
                builder.entry(move.id(), move.title(), move.hint(), move.id());
            }
        }
        return builder.build();
    }

    /**
     * A linear search that returns -1 for an unknown id, which pick() then ignores.
     */
    static int index(String id) {
        for (int index = 0; index < AbombMoves.MOVES.length; index++) {
            if (AbombMoves.MOVES[index].id().equals(id)) {
                return index;
            }
        }
        return -1;
    }

    @Override
    public void key(class_3222 player, int slot, boolean down, boolean cancel) {
        if (!Abomb.has(player)) {
            return;
        }
        // Out of form, only key-down enters form and release is ignored. In form, the leap is
        // allowed only when no move is busy.
        if (slot == 0) {
            if (!Abomb.form(player)) {
                if (down) {
                    Abomb.setForm(player, true);
                }
                return;
            }
            HulkLogic.leapKey(player, !AbombMoves.busy(player), down, cancel, false,
                    () -> AbombMoves.revert(player));
            return;
        }
        // Other slots act on press only, and only in form.
        if (down && Abomb.form(player)) {
            AbombMoves.press(player, AbombMoves.body(player), slot,
                    player.method_37908().method_8510());
        }
    }

    @Override
    public void pick(class_3222 player, int slot, String choice) {
        int index = index(choice);
        if (index >= 0 && Abomb.form(player)) {
            AbombMoves.pick(player, slot, index);
        }
    }

    @Override
    public void selected(class_3222 player, boolean on) {
        HulkPowers.selected(player, Abomb.POWER, on);
        // Deselecting the power also leaves form.
        if (!on && Abomb.form(player)) {
            Abomb.setForm(player, false);
        }
    }

    @Override
    public void removed(class_3222 player) {
        Abomb.setForm(player, false);
        AbombPassives.clear(player, false);
    }

    @Override
    public void view(class_3222 player, View view) {
        boolean form = Abomb.form(player);
        AbombMoves.Body body = AbombMoves.body(player);
        long now = player.method_37908().method_8510();
        // slot 0 shows the leap charge, or what the leap key does right now
        if (HulkLeap.charging(player)) {
            view.line(0, "Leap", 0, 0, 2,
                    HulkLeap.amount(HulkLeap.age(player)), "");
        } else {
            view.line(0, form ? player.method_5715() ? "Back to Rick Jones" : "Superhuman Leap"
                    : "A-Bomb", 0, 0, 0, 0.0F, "");
        }
        // Slots 1-4 each list every move of that slot. wait is the ticks until ready, clamped at
        // 0, and the maximum with cooldown keeps the total from falling below wait.
        for (int slot = 1; slot < 5; slot++) {
            int equippedId = body.equipped[slot];
            for (int idx = 0; idx < AbombMoves.MOVES.length; idx++) {
                if (AbombMoves.MOVES[idx].slot() == slot) {
                    int wait = (int) Math.max(0L, body.ready[idx] - now);
                    view.option(slot, AbombMoves.MOVES[idx].id(), wait,
                            Math.max(wait, AbombMoves.MOVES[idx].cooldown()),
                            !Skills.has(player, SkillTrees.ABOMB, AbombMoves.MOVES[idx].id()),
                            AbombMoves.running(body, idx));
                }
            }
            // Slot 4 gets no equipped marker but still gets its line below.
            if (slot != 4) {
                view.equipped(slot, AbombMoves.MOVES[equippedId].id());
            }
            AbombMoves.Entry entry = AbombMoves.MOVES[equippedId];
            int remaining = (int) Math.max(0L, body.ready[equippedId] - now);
            boolean hidden = !Skills.has(player, SkillTrees.ABOMB, entry.id());
            boolean active = AbombMoves.running(body, equippedId);
            // 4 locked, 1 running, 0 ready, 3 out of form
            int status = hidden ? 4
                    : active ? 1 : form ? 0 : 3;
            // status text for a few moves
            String raw = "";
            // Move 12 shows momentum when not running, e.g. 42.4 gives "42%", and nothing from
            // 99.5 up.
            if (equippedId == 12) {
                raw = active ? "draining"
                        : body.momentum < 99.5F ? Math.round(body.momentum) + "%" : "";
            } else if (active && equippedId == 3) {
                raw = "uncurl";
            } else if (body.on(128) && equippedId == 10) {
                raw = "berserk";
            }
            view.line(slot, entry.title(), remaining, Math.max(remaining, entry.cooldown()),
                    status, 0F, raw);
        }
        view.resource("momentum", Math.round(body.momentum));
    }
}

/*
 * Connects the Abomination power's keys, wheel picks and HUD to the form and move code. Key 0 goes
 * to the shared leap handler, with the form toggle passed in as a callback. Other keys cast the
 * equipped move, but only in form. Wheel picks are turned from a move id into an index into the
 * move list. Selection and removal hooks revert or reset the form. The view method builds one
 * status line per slot.
 */
package com.talvevik.abom;

import com.talvevik.HulkLeap;
import com.talvevik.HulkLogic;
import com.talvevik.HulkPowers;
import com.talvevik.skill.SkillTrees;
import com.talvevik.skill.Skills;
import com.zemobaki.core.api.PowerLogic;
import com.zemobaki.core.api.View;
import com.zemobaki.core.api.Wheel;

import net.minecraft.class_3222;

/**
 * The Abomination's wheel and key handling. Key 0 is the shared leap and
 * the form flip; slots 1-4 are the move slots.
 */
public final class AbomLogic implements PowerLogic {
    /**
     * Collects every move entry whose slot matches, in list order, and passes the move id both as
     * the entry id and as its final value.
     */
    public static Wheel wheel(int slot) {
        Wheel.Builder b = Wheel.builder(AbomMoves.SLOT_NAMES[slot]);
        for (AbomMoves.Entry e : AbomMoves.MOVES) {
            if (e.slot() == slot) b.entry(e.id(), e.title(), e.hint(), e.id());
        }
        return b.build();
    }

    /**
     * Linear search that returns the first matching position, or -1 when no move has that id; pick
     * treats -1 as an unknown choice.
     */
    static int index(String id) {
        for (int i = 0; i < AbomMoves.MOVES.length; i++) {
            if (AbomMoves.MOVES[i].id().equals(id)) return i;
        }
        return -1;
    }

    @Override
    public void key(class_3222 player, int key, boolean down, boolean repeat) {
        if (!Abom.has(player)) return;
        if (key == 0) {
            // While a change runs, key 0 is ignored completely, so neither a leap nor a second
            // toggle can start mid-change.
            if (AbomForm.changing(player)) return;
            // The flag is true only in form and when no move is busy, or when a move is landing.
            // The lambda hands the form toggle to the leap handler.
            HulkLogic.leapKey(player, Abom.form(player) && (!AbomMoves.busy(player) || AbomMoves.landing(player)), down, repeat, false,
                    () -> AbomForm.toggle(player));
            return;
        }
        if (!down) return;
        // Move binds require the transformation to be active server-side.
        if (!Abom.form(player)) return;
        AbomMoves.Body b = AbomMoves.body(player);
        // The key indexes the equipped array directly, so an out-of-range key is dropped instead
        // of throwing.
        if (key < 0 || key >= b.equipped.length) return;
        // Quick-cast the equipped move through the same packet dispatcher.
        AbomMoves.handle(player, new AbomNet.Use(1, key, b.equipped[key]));
    }

    @Override
    public void pick(class_3222 player, int slot, String choice) {
        int index = index(choice);
        if (index < 0) return;
        if (!Abom.form(player)) return;
        AbomMoves.handle(player, new AbomNet.Use(0, slot, index));
    }

    @Override
    public void selected(class_3222 player, boolean on) {
        // Leaving the power while transformed starts a revert before the shared deselection runs.
        if (!on && Abom.form(player)) AbomForm.revert(player);
        HulkPowers.selected(player, Abom.POWER, on);
    }

    @Override
    public void removed(class_3222 player) {
        // Removal snaps to the base form at once; instant also clears the state, syncs watchers
        // and lifts the movement lock.
        AbomForm.instant(player, false);
        AbomPassives.clear(player);
    }

    @Override
    public void view(class_3222 player, View view) {
        boolean form = Abom.form(player);
        AbomMoves.Body b = AbomMoves.body(player);
        long now = player.method_37908().method_8510();
        // A charging leap outranks a running change, which outranks the idle label. When idle in
        // form, sneaking shows "Return to Blonsky".
        if (HulkLeap.charging(player)) {
            view.line(0, "Leap", 0, 0, 2, HulkLeap.amount(HulkLeap.age(player)), "");
        } else if (AbomForm.changing(player)) {
            view.line(0, AbomForm.reverting(player) ? "Back to Blonsky" : "Transforming", 0, 0, 1, 0f, "");
        } else {
            view.line(0, form ? player.method_5715() ? "Return to Blonsky" : "Leap" : "Abomination", 0, 0, 0, 0f, "");
        }
        // Report each move slot's options, its equipped move and that move's status.
        for (int s = 1; s < 5; s++) {
            int cur = b.equipped[s];
            for (int k = 0; k < AbomMoves.MOVES.length; k++) {
                if (AbomMoves.MOVES[k].slot() == s) {
                    // Remaining wait in ticks, clamped at zero: a ready tick of 1050 at tick 1000
                    // gives 50. The total shown is never below the move's cooldown.
                    int wr = (int) Math.max(0L, b.ready[k] - now);
                    view.option(s, AbomMoves.MOVES[k].id(), wr, Math.max(wr, AbomMoves.MOVES[k].cooldown()),
                            !Skills.has(player, SkillTrees.ABOMINATION, AbomMoves.MOVES[k].id()), AbomMoves.running(b, k));
                }
            }
            // Slot 4 reports no equipped entry, though its status line is still sent.
            if (s != 4) view.equipped(s, AbomMoves.MOVES[cur].id());
            AbomMoves.Entry cast = AbomMoves.MOVES[cur];
            int ready = (int) Math.max(0L, b.ready[cur] - now);
            boolean locked = !Skills.has(player, SkillTrees.ABOMINATION, cast.id());
            boolean running = AbomMoves.running(b, cur);
            // 4 locked, 1 running, 0 ready, 3 unavailable outside the form.
            int state = locked ? 4 : running ? 1
                    : form ? 0 : 3;
            String hint = "";
            // Move 12 shows "exhausted" while flag 256 is set. Otherwise it shows bloodlust
            // rounded, below 99.5 and not running; for example, 42.6 shows "43%".
            if (cur == 12) {
                hint = b.on(256) ? "exhausted"
                        : b.bloodlust < 99.5f && !running ? Math.round(b.bloodlust) + "%" : "";
            } else if (running && (cur == 5 || cur == 9)) {
                hint = cur == 5 ? "throw" : "let go";
            } else if (running && cur == 7) {
                hint = "jump off";
            }
            view.line(s, cast.title(), ready, Math.max(ready, cast.cooldown()), state, 0f, hint);
        }
        view.resource("bloodlust", Math.round(b.bloodlust));
    }
}

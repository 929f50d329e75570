/*
 * Maps a player's key presses, wheel picks and HUD to the Red Hulk move set in RedHulkCore. Key 0
 * goes through HulkLogic's leap handling with a form toggle. Other keys turn into RedHulkCore.Use
 * requests of kind 1 on press and kind 2 on release, and pick sends kind 0 with the chosen move
 * index. view reads the same Body (equipped, ready, windupStart, overheatUntil) to show cooldowns,
 * lock and run state for slots 1 to 4.
 */
package com.talvevik.redhulk;

import com.talvevik.HulkLeap;
import com.talvevik.HulkLogic;
import com.talvevik.HulkPowers;
import com.talvevik.skill.SkillTrees;
import com.talvevik.skill.Skills;
import com.zemobaki.core.api.PowerLogic;
import com.zemobaki.core.api.View;
import com.zemobaki.core.api.Wheel;
import com.zemobaki.core.api.ZemoBakiAPI;

import net.minecraft.class_3222;

/**
 * Player controls for the Red Hulk power. Key 0 leaps or toggles the form;
 * keys 1–4 use, release or equip the move in their slot. Also builds the
 * slot wheels and the HUD view.
 */
public final class RedHulkLogic implements PowerLogic {

    /**
     * Keeps MOVES order and uses the move id as both the entry id and its value.
     */
    public static Wheel wheel(int slot) {
        var b = Wheel.builder(RedHulkCore.SLOT_NAMES[slot]);
        for (var e : RedHulkCore.MOVES) if (e.slot() == slot) b.entry(e.id(), e.title(), e.hint(), e.id());
        return b.build();
    }

    /**
     * Linear search by id; -1 means unknown, and pick ignores that case.
     */
    static int index(String id) {
        for (int i = 0; i < RedHulkCore.MOVES.length; i++) if (RedHulkCore.MOVES[i].id().equals(id)) return i;
        return -1;
    }

    @Override public void key(class_3222 player, int key, boolean pressed, boolean crouching) {
        if (!RedHulk.has(player)) return;
        if (key == 0) {
            // The callback toggles the form using the "form" flag.
            HulkLogic.leapKey(player, RedHulk.form(player), pressed, crouching, false, () -> {
                if (ZemoBakiAPI.flagged(player, RedHulk.POWER, "form")) RedHulkCore.revert(player);
                else RedHulkCore.transform(player);
            });
            return;
        }
        var body = RedHulkCore.body(player);
        // Release is sent only for slot move 0 with an active windup, which ends the charge early.
        if (pressed) RedHulkCore.handle(player, new RedHulkCore.Use(1, key, body.equipped[key]));
        else if (body.equipped[key] == 0 && body.windupStart >= 0) RedHulkCore.handle(player, new RedHulkCore.Use(2, key, 0));
    }

    @Override public void pick(class_3222 player, int key, String id) {
        int i = index(id);
        if (i >= 0) RedHulkCore.handle(player, new RedHulkCore.Use(0, key, i));
    }

    @Override public void selected(class_3222 player, boolean yes) {
        // Deselecting the power drops the form first.
        if (!yes && RedHulk.form(player)) RedHulk.setForm(player, false);
        HulkPowers.selected(player, RedHulk.POWER, yes);
    }

    @Override public void removed(class_3222 player) {
        ZemoBakiAPI.setFlag(player, RedHulk.POWER, "form", false);
    }

    @Override public void view(class_3222 player, View view) {
        boolean form = RedHulk.form(player);

        if (HulkLeap.charging(player)) view.line(0, "Leap", 0, 0, 2, HulkLeap.amount(HulkLeap.age(player)), "");
        else view.line(0, form ? (player.method_5715() ? "Return to Ross" : "Leap") : "Red Hulk", 0, 0, 0, 0, "");

        var body = RedHulkCore.body(player);
        long now = player.method_37908().method_8510();
        for (int slot = 1; slot < 5; slot++) {
            int active = body.equipped[slot];
            for (int i = 0; i < RedHulkCore.MOVES.length; i++) {
                if (RedHulkCore.MOVES[i].slot() != slot) continue;
                // Ticks left until the move is ready, never negative.
                int left = (int) Math.max(0, body.ready[i] - now);
                // The total shown is at least the time left, so the cooldown bar never exceeds
                // full.
                view.option(slot, RedHulkCore.MOVES[i].id(), left, Math.max(left, RedHulkCore.MOVES[i].cooldown()),
                        !Skills.has(player, SkillTrees.RED_HULK, RedHulkCore.MOVES[i].id()), RedSkills.running(body, i, now) || (i == 0 && body.windupStart >= 0));
            }
            // Slot 4 shows its options but gets no equipped marker.
            if (slot != 4) view.equipped(slot, RedHulkCore.MOVES[active].id());

            var move = RedHulkCore.MOVES[active];
            int cd = (int) Math.max(0, body.ready[active] - now);
            boolean locked = !Skills.has(player, SkillTrees.RED_HULK, move.id());
            boolean charging = active == 0 && body.windupStart >= 0;
            // State codes, checked in order: 4 locked, 2 charging, 1 running, 0 ready in form, 3
            // out of form.
            int state = locked ? 4 : charging ? 2 : RedSkills.running(body, active, now) ? 1 : form ? 0 : 3;
            // Fills over 30 ticks; for example, 15 ticks into the windup shows 0.5.
            float progress = charging ? Math.min(1, (now - body.windupStart) / 30f) : 0;
            String blurb = now < body.overheatUntil && active != 5 ? "overheated" : "";
            view.line(slot, move.title(), cd, Math.max(cd, move.cooldown()), state, progress, blurb);
        }

        view.resource("energy", body.energy);
    }
}

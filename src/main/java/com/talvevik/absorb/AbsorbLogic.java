/*
 * Routes key presses, wheel picks, power selection and HUD drawing for the Absorb power. Slot 0
 * runs the absorb move under a per-player cooldown stored as a ready-at game time. Slots 1-4 map
 * onto loadout slots 0-3 and are forwarded to Loadout.handle as press, release or equip uses.
 * Deselecting resets a changed body to plain flesh before the power is turned off, and removed
 * drops the player's cooldown entry.
 */
package com.talvevik.absorb;

import com.talvevik.HulkPowers;
import com.talvevik.skill.SkillTrees;
import com.talvevik.skill.Skills;
import com.zemobaki.core.api.PowerLogic;
import com.zemobaki.core.api.View;
import com.zemobaki.core.api.Wheel;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2246;
import net.minecraft.class_3222;

/**
 * Key, wheel and HUD handling for the Absorb power. Slot 0 absorbs; slots 1-4 use or equip
 * the moves of the loadout.
 */
public final class AbsorbLogic implements PowerLogic {

    /** Absorb's own recharge while the rest of the kit keeps its loadout timers. */
    public static final int ABSORB_COOLDOWN = 30;

    /**
     * Player UUID to the game time when absorb is usable again; a missing entry reads as 0, so
     * absorb is ready at once.
     */
    static final Map<UUID, Long> ABSORB_READY = new HashMap<>();

    public static Wheel wheel(int slot) {
        // slot indexes SLOT_NAMES, and the wheel lists only the moves whose group equals slot.
        Wheel.Builder wheel = Wheel.builder(Loadout.SLOT_NAMES[slot]);
        for (Loadout.Entry move : Loadout.MOVES) {
            if (move.group() == slot) {
                wheel.entry(move.id(), move.title(), move.hint(), move.id());
            }
        }
        return wheel.build();
    }

    @Override
    public void key(class_3222 actor, int slot, boolean down, boolean alt) {
        if (!Absorb.has(actor)) return;
        if (slot == 0) {
            // Only the press of slot 0 acts; its release is ignored.
            if (!down) return;
            long now = actor.method_37908().method_8510();
            // Absorbing at time 1000 stores 1030, so a press at 1020 is ignored.
            if (now < ABSORB_READY.getOrDefault(actor.method_5667(), 0L)) return;
            Moves.first(actor, "absorb");
            // The cooldown is set after Moves.first whatever that call did.
            ABSORB_READY.put(actor.method_5667(), now + ABSORB_COOLDOWN);
            return;
        }
        // UI slot 1 reads equipped[0], up to slot 4, which reads equipped[3].
        int loadoutSlot = slot - 1;
        Loadout.Data loadout = Absorb.body(actor).loadout;
        int moveId = loadout.equipped[loadoutSlot];
        // 1 = key pressed, 2 = key released
        int phase = down ? 1 : 2;
        Loadout.handle(actor, new Loadout.Use(phase, loadoutSlot, moveId));
    }

    @Override
    public void pick(class_3222 actor, int slot, String selected) {
        int moveId = Loadout.index(selected);
        // An unknown id gives a negative index, and slot 0 has no loadout slot; both are ignored.
        if (slot < 1 || moveId < 0) return;
        // 0 = equip the picked move into the slot
        Loadout.handle(actor, new Loadout.Use(0, slot - 1, moveId));
    }

    @Override
    public void selected(class_3222 actor, boolean chosen) {
        if (chosen) {
            HulkPowers.selected(actor, Absorb.POWER, true);
            return;
        }
        Absorb.Body body = Absorb.body(actor);
        // A body already in this default state needs no reset.
        boolean plainFlesh = body.matter == Matter.FLESH && body.form == 0 && !body.titan && !body.giant
                && !body.weapon && !body.arm.on && !body.legs.on && !body.half.on;
        if (plainFlesh) {
            HulkPowers.selected(actor, Absorb.POWER, false);
            return;
        }
        // Leaving the power turns the body back into plain flesh.
        AbsorbEvents.reset(actor, body);
        // The reset happens before the body changes, and the sync happens before the power is
        // deselected.
        Absorb.become(actor, class_2246.field_10124.method_9564(), Matter.FLESH);
        actor.method_18382();
        Absorb.sync(actor);
        HulkPowers.selected(actor, Absorb.POWER, false);
    }

    @Override
    public void removed(class_3222 actor) {
        // Without this call the entry would stay in the static map.
        ABSORB_READY.remove(actor.method_5667());
    }

    // Kind 2 moves are toggles, kind 1 moves are held.
    static boolean on(Loadout.Data data, int id) {
        Loadout.Entry move = Loadout.MOVES[id];
        // Toggles are bits of data.toggles: with id 3 and toggles 8, 8 >> 3 & 1 is 1, so the move
        // is on.
        return move.kind() == 2 && (data.toggles >> id & 1) != 0
                || move.kind() == 1 && data.holding && data.holdingMove == id;
    }

    @Override
    public void view(class_3222 actor, View view) {
        long now = actor.method_37908().method_8510();
        long absorbWait = ABSORB_READY.getOrDefault(actor.method_5667(), 0L);
        // A ready time of 1030 at time 1010 shows 20 of 30.
        view.line(0, "Absorb", (int) Math.max(0, absorbWait - now), ABSORB_COOLDOWN, 0, 0, "");
        Loadout.Data data = Absorb.body(actor).loadout;
        for (int slot = 0; slot < 4; slot++) {
            int ui = slot + 1;
            int equipped = data.equipped[slot];
            for (int i = 0; i < Loadout.MOVES.length; i++) {
                if (Loadout.MOVES[i].group() != slot) continue;
                int cooldown = (int) Math.max(0, data.ready[i] - now);
                // The total is the larger of the remaining and base cooldowns, so it is never
                // below what remains.
                view.option(ui, Loadout.MOVES[i].id(), cooldown, Math.max(cooldown, Loadout.MOVES[i].cooldown()),
                        !Skills.has(actor, SkillTrees.ABSORBING, Loadout.MOVES[i].id()), on(data, i));
            }
            view.equipped(ui, Loadout.MOVES[equipped].id());
            Loadout.Entry move = Loadout.MOVES[equipped];
            int cooldown = (int) Math.max(0, data.ready[equipped] - now);
            boolean locked = !Skills.has(actor, SkillTrees.ABSORBING, move.id());
            boolean on = on(data, equipped);
            String status = move.kind() == 2 ? on ? "on" : "" : "";
            // A locked move shows 4 even if it is on; otherwise on shows 1.
            int flags = locked ? 4 : on ? 1 : 0;
            view.line(ui, move.title(), cooldown, Math.max(cooldown, move.cooldown()), flags, 0, status);
        }
        // The absorbed energy is published as a named resource after the four slot lines.
        view.resource("absorbed_energy", Absorb.energy(actor));
    }
}

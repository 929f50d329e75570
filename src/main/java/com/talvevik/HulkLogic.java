/*
 * Maps the Hulk power's five input keys to its moves and builds the status it shows on screen.
 * key() turns presses and releases into move starts, releases and loadout sends for the punch,
 * heavy and strength slots, while pick() changes which move a slot holds. view() reads cooldown
 * clocks, cast state and rage to fill one line per key, with wheelSlot() doing the shared work for
 * the three four-move slots. selected() and removed() reset form, leap and rage state when the
 * power is switched off or taken away.
 */
package com.talvevik;

import com.talvevik.skill.SkillTrees;
import com.talvevik.skill.Skills;
import com.zemobaki.core.api.PowerLogic;
import com.zemobaki.core.api.View;
import com.zemobaki.core.api.Wheel;
import com.zemobaki.core.api.ZemoBakiAPI;

import java.util.function.IntToLongFunction;

import net.minecraft.class_3222;

public final class HulkLogic implements PowerLogic {

    /**
     * Key ids; view() also passes these same values as slot numbers to view.line and view.option.
     */
    public static final int FORM = 0, PUNCH = 1, HEAVY = 2, STRENGTH = 3, BREAKER = 4;

    /**
     * Full cooldown for each move, in the same units as HulkLife.clock, indexed like the matching
     * SKILL array; wheelSlot reads them by move index, so each array needs at least as many
     * entries as its SKILL array.
     */
    static final int[] PUNCH_CD = { 240, 1200, 400, 1200 };
    static final int[] HEAVY_CD = { 300, 500, 6000, 1200 };
    static final int[] STRENGTH_CD = { 500, 1200, 600, 600 };

    /**
     * Builds a pick wheel with one entry per skill id. Each hint is the skill tree node's hint, or
     * empty when the id has no node, plus the secondary string in parentheses when one exists at
     * that index and is non-empty. secondary may be shorter than skills; strengthWheel passes
     * none, so its entries get only their hints.
     */
    static Wheel wheel(String title, String[] skills, String[] names, String... secondary) {
        Wheel.Builder b = Wheel.builder(title);
        for (int i = 0; i < skills.length; i++) {
            SkillTrees.Node n = SkillTrees.HULK.node(skills[i]);
            String line = (n == null ? "" : n.hint())
                    + (secondary.length > i && !secondary[i].isEmpty() ? " (" + secondary[i] + ")" : "");
            b.entry(skills[i], names[i], line, skills[i]);
        }
        return b.build();
    }

    public static Wheel punchWheel() {
        // The note on the fourth entry matches the 50 rage condition that view() shows for punch
        // index 3.
        return wheel("Punch", MoveLoadout.SKILL, MoveLoadout.NAMES,
                "", "", "", "needs 50% rage");
    }

    public static Wheel heavyWheel() {
        return wheel("Heavy", HeavyMoves.SKILL, HeavyMoves.NAMES,
                "", "", "needs full rage", "press again to drop them");
    }

    public static Wheel strengthWheel() {
        return wheel("Strength", StrengthMoves.SKILL, StrengthMoves.NAMES);
    }

    static boolean formFlag(class_3222 player) {
        return ZemoBakiAPI.flagged(player, TalveVik.POWER, "form");
    }

    /**
     * On release this only lets go of a charging leap. On a press while active, the first
     * non-repeat press starts a leap, and repeats are swallowed while busy or already charging.
     * Any other press runs action instead, including every press while inactive and a repeat while
     * active, not busy and not charging; key() passes a form toggle as that action.
     */
    public static void leapKey(class_3222 player, boolean active, boolean pressed,
                               boolean repeat, boolean busy, java.lang.Runnable action) {
        if (!pressed) {
            if (HulkLeap.charging(player)) HulkLeap.release(player);
            return;
        }
        if (active && (busy || !repeat || HulkLeap.charging(player))) {
            if (!repeat) HulkLeap.start(player);
        } else {
            action.run();
        }
    }

    @Override
    public void key(class_3222 player, int key, boolean down, boolean repeat) {
        if (!HulkLife.hasPower(player)) return;
        switch (key) {
            case FORM -> leapKey(player, TalveVik.active(player), down, repeat,
                    ShoulderBash.casting(player), () -> HulkLife.setForm(player, !formFlag(player)));
            case PUNCH -> {
                // Punch uses the move on the first press and hands the key-up to
                // SuperPunch.release; the loadout is re-sent on every event, repeats included.
                if (down) { if (!repeat) MoveLoadout.use(player); }
                else SuperPunch.release(player);
                MoveLoadout.send(player);
            }
            case HEAVY -> {
                // Only the first press acts; releases and held repeats return before any state is
                // read.
                if (!down || repeat) return;
                int held = HeavyMoves.selected(player);
                if (Skills.locked(player, SkillTrees.HULK, HeavyMoves.SKILL[held])) return;
                // A locked move returns above without sending the loadout; any index past 2 falls
                // to the fourth move.
                switch (held) {
                    case 0 -> BoulderThrow.start(player);
                    case 1 -> GammaRoar.start(player);
                    case 2 -> GammaBomb.start(player);
                    default -> StoneGauntlets.use(player);
                }
                HeavyMoves.send(player);
            }
            case STRENGTH -> {
                if (!down || repeat) return;
                int held = StrengthMoves.selected(player);
                if (Skills.locked(player, SkillTrees.HULK, StrengthMoves.SKILL[held])) return;
                switch (held) {
                    case 0 -> SuperiorStrength.start(player);
                    case 1 -> ShoulderBash.start(player);
                    case 2 -> GammaShield.start(player);
                    default -> GammaStomp.start(player);
                }
                StrengthMoves.send(player);
            }
            case BREAKER -> {
                // Unlike the other slots, there is no repeat check here, so every repeat while the
                // key is held calls start and send again.
                if (!down || Skills.locked(player, SkillTrees.HULK, "world_breaker")) return;
                WorldBreaker.start(player);
                WorldBreaker.send(player);
            }
        }
    }

    /**
     * Linear search for the first position of name, or -1 when absent; a null name gives -1
     * because equals is called on the array entry.
     */
    static int index(String[] names, String name) {
        for (int i = 0; i < names.length; i++) if (names[i].equals(name)) return i;
        return -1;
    }

    @Override
    public void pick(class_3222 player, int key, String skill) {
        // An unknown skill id leaves the selection unchanged but still re-sends the loadout; FORM
        // and BREAKER picks are ignored.
        switch (key) {
            case PUNCH -> {
                int i = index(MoveLoadout.SKILL, skill);
                if (i >= 0) MoveLoadout.select(player, i);
                MoveLoadout.send(player);
            }
            case HEAVY -> {
                int i = index(HeavyMoves.SKILL, skill);
                if (i >= 0) HeavyMoves.select(player, i);
                HeavyMoves.send(player);
            }
            case STRENGTH -> {
                int i = index(StrengthMoves.SKILL, skill);
                if (i >= 0) StrengthMoves.select(player, i);
                StrengthMoves.send(player);
            }
        }
    }

    @Override
    public void selected(class_3222 player, boolean active) {
        // Deselecting the power while in form forces form off before the shared HulkPowers handler
        // runs.
        if (!active && formFlag(player)) HulkLife.setForm(player, false);
        HulkPowers.selected(player, TalveVik.POWER, active);
    }

    @Override
    public void removed(class_3222 player) {
        // Clears the leap, the form flag and the stored mode and rage; the reset state is saved
        // and then synced, and the transformation is removed after that.
        HulkLeap.stop(player);
        ZemoBakiAPI.setFlag(player, TalveVik.POWER, "form", false);
        HulkLife.State s = HulkLife.obtain(player);
        s.mode = 0;
        s.rage = 0;
        HulkLife.save(player, s);
        HulkLife.sync(player, s);
        Transformation.remove(player);
        player.method_18382();
    }


    /**
     * Ticks left until the clock reaches available, never negative: with available 1200 and clock
     * 1000 it gives 200, and once the clock passes 1200 it gives 0. The cast to int happens after
     * clamping.
     */
    static int left(class_3222 player, long available) {
        return (int) java.lang.Math.max(0, available - HulkLife.clock(player));
    }

    /**
     * Fills one slot: every option with its own remaining cooldown, lock and highlight, then the
     * line for the picked move. A charging value below zero means no charge; picked must be a
     * valid index into skills, names and cooldowns.
     */
    static void wheelSlot(View view, class_3222 player, int slot, String[] skills,
                          String[] names, int[] cooldowns, int picked,
                          IntToLongFunction available, boolean busy,
                          float charging, String condition) {
        boolean green = TalveVik.active(player);
        // An option is drawn as in use only when it is the picked one and the slot is busy or
        // charging.
        for (int i = 0; i < skills.length; i++)
            view.option(slot, skills[i], left(player, available.applyAsLong(i)), cooldowns[i],
                    !Skills.has(player, SkillTrees.HULK, skills[i]), i == picked && (busy || charging >= 0));
        view.equipped(slot, skills[picked]);
        // 4 locked, 2 charging, 1 busy, 0 ready, 3 unavailable
        int state = !Skills.has(player, SkillTrees.HULK, skills[picked]) ? 4
                : charging >= 0 ? 2
                : busy ? 1
                : green ? 0 : 3;
        // The state checks run in that priority, so a locked move shows 4 even while charging. The
        // charge is clamped to zero so the no-charge value -1 is never passed on.
        view.line(slot, names[picked], left(player, available.applyAsLong(picked)), cooldowns[picked],
                state, java.lang.Math.max(0, charging), condition);
    }

    @Override
    public void view(class_3222 player, View view) {
        boolean green = TalveVik.active(player);
        float rage = HulkLife.rage(player);

        // Three cases, in order: while inhibited and not green, state 3 with the inhibitor count
        // out of 500; while a leap charges, state 2 with its charge amount; otherwise state 0,
        // labelled by green and method_5715().
        if (GammaInhibitor.active(player) && !green)
            view.line(FORM, "Hulk", 0, 0, 3, 0, "inhibited " + GammaInhibitor.left(player) + "/500");
        else if (HulkLeap.charging(player))
            view.line(FORM, "Leap", 0, 0, 2, HulkLeap.amount(HulkLeap.age(player)), "");
        else
            view.line(FORM, green ? (player.method_5715() ? "Return to Banner" : "Leap") : "Hulk", 0, 0, 0, 0, "");

        int punch = MoveLoadout.selected(player);
        float punchCharge = -1.0f;
        // A SuperPunch cast whose release is still negative is being held. Its charge fills over
        // 40 ticks of method_8510(): 20 ticks after start gives 0.5, and it stays at 1 from 40 on.
        // The charge is shown only when punch index 0 is picked.
        SuperPunch.Sync sp = SuperPunch.CASTS.get(player.method_5667());
        if (sp != null && sp.release() < 0)
            punchCharge = java.lang.Math.min(1f, (player.method_37908().method_8510() - sp.start()) / 40f);
        // Any of these four casts marks the punch slot busy, whichever punch move is picked.
        boolean jumpBusy = SuperPunch.casting(player) || SeismicSlam.casting(player)
                || Thunderclap.casting(player) || GroundRip.casting(player);
        wheelSlot(view, player, PUNCH, MoveLoadout.SKILL, MoveLoadout.NAMES, PUNCH_CD, punch,
                skill -> MoveLoadout.ready(player, skill), jumpBusy,
                punch == 0 ? punchCharge : -1,
                punch == 3 && rage < 50.0F ? "50% rage" : "");

        int heavy = HeavyMoves.selected(player);
        // Busy is judged only for the picked move; the fourth move also counts as busy while the
        // gauntlets are armed, and its text then reads "on".
        boolean heavyBusy = switch (heavy) {
            case 0 -> BoulderThrow.busy(player);
            case 1 -> GammaRoar.casting(player);
            case 2 -> GammaBomb.casting(player);
            default -> StoneGauntlets.casting(player) || StoneGauntlets.armed(player);
        };
        wheelSlot(view, player, HEAVY, HeavyMoves.SKILL, HeavyMoves.NAMES, HEAVY_CD, heavy,
                skill -> HeavyMoves.ready(player, skill), heavyBusy, -1,
                heavy == 2 && rage < 100.0F ? "full rage"
                        : heavy == 3 && StoneGauntlets.armed(player) ? "on" : "");

        int str = StrengthMoves.selected(player);
        boolean strBusy = switch (str) {
            case 0 -> SuperiorStrength.busy(player);
            case 1 -> ShoulderBash.casting(player);
            case 2 -> GammaShield.active(player);
            default -> GammaStomp.casting(player);
        };
        wheelSlot(view, player, STRENGTH, StrengthMoves.SKILL, StrengthMoves.NAMES, STRENGTH_CD, str,
                skill -> StrengthMoves.ready(player, skill), strBusy, -1, "");

        // While World Breaker is armed, the cooldown shows 0 and the state 1, and the text gives
        // the remaining seconds rounded up: (armed + 19) / 20 turns 21 ticks into 2s and 20 ticks
        // into 1s. Otherwise the cooldown comes from the stored HulkWorldBreakerReady time.
        int armed = WorldBreaker.remaining(player);
        int cd = armed > 0 ? 0
                : left(player, player.getPersistentData().method_10537("HulkWorldBreakerReady"));
        view.line(BREAKER, "World Breaker", cd, 12900,
                !Skills.has(player, SkillTrees.HULK, "world_breaker") ? 4
                        : armed > 0 ? 1
                        : green ? 0 : 3, 0,
                armed > 0 ? (armed + 19) / 20 + "s"
                        : cd == 0 && rage < 100.0F ? "full rage" : "");
    }
}

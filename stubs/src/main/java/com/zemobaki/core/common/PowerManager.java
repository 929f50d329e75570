// Stand-in for the ZemoBaki Core powers framework's PowerManager: the server end of power keys, wheel picks and the per-tick HUD view.
package com.zemobaki.core.common;

import com.zemobaki.core.api.Power;
import com.zemobaki.core.api.View;
import com.zemobaki.core.api.Wheel;
import com.zemobaki.core.api.ZemoBakiAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_3222;

/**
 * Server side of the powers: what the client's key and wheel packets arrive at, and the per-tick
 * work (held-key repeats and the HUD view of each player's selected power).
 * <p>
 * A key packet is (key, release, attack): a first press is sent with attack = true, a release with
 * release = true; while the key stays held, a repeat (release = false, attack = false) follows
 * every {@link #REPEAT_TICKS} ticks, which {@link #tick} sends for keys still held. The selected
 * power's {@code PowerLogic.key(player, key, down = !release, repeat = !release && !attack)} runs.
 */
public final class PowerManager {
    /** Ticks between the repeats of a held key (the first one comes this long after the press). */
    public static final int REPEAT_TICKS = 10;

    /** Per player UUID: held key index -> ticks held. */
    private static final Map<UUID, Map<Integer, Integer>> HELD = new HashMap<>();

    /** A power key packet from the player's client. Keys the selected power does not have are ignored. */
    public static void key(class_3222 player, int key, boolean release, boolean attack) {
        if (player == null) return;
        Map<Integer, Integer> held = HELD.computeIfAbsent(player.method_5667(), u -> new LinkedHashMap<>());
        if (release) held.remove(key);
        else if (attack) held.put(key, 0);
        Power power = ZemoBakiAPI.power(player);
        if (power == null || power.logic == null || key < 0 || key >= power.keys.size()) return;
        power.logic.key(player, key, !release, !release && !attack);
    }

    /**
     * A wheel pick from the player's client: the entry (by id, shown name or index) of the key's
     * wheel, the form wheel while the power's form flag is set. Returns false if the selected power
     * has no such wheel or entry; otherwise PowerLogic.pick gets the entry's value.
     */
    public static boolean pick(class_3222 player, int key, String entry) {
        Power power = ZemoBakiAPI.power(player);
        if (power == null || power.logic == null) return false;
        Wheel wheel = wheel(player, power, key);
        Wheel.Entry e = wheel == null ? null : wheel.entry(entry);
        if (e == null) return false;
        power.logic.pick(player, key, e.value());
        return true;
    }

    /** The wheel behind the key of the player's selected power (the form wheel while in form), or null. */
    public static Wheel wheel(class_3222 player, Power power, int key) {
        boolean form = power.formFlag != null && ZemoBakiAPI.flagged(player, power.id, power.formFlag);
        return power.wheel(key, form);
    }

    /**
     * Runs once per server tick for each player (the host calls it, after the level ticks): sends
     * the repeats of held keys, then has the selected power's PowerLogic.view fill a fresh View,
     * holds its bar values and hands the view and the player's state to the client side
     * ({@link ZemoBakiAPI#client}). Returns the view.
     */
    public static View tick(class_3222 player) {
        Map<Integer, Integer> held = HELD.get(player.method_5667());
        if (held != null && !held.isEmpty()) {
            for (Integer key : new ArrayList<>(held.keySet())) {
                Integer age = held.get(key);
                if (age == null) continue;
                held.put(key, age + 1);
                if ((age + 1) % REPEAT_TICKS == 0) key(player, key, false, false);
            }
        }
        Power power = ZemoBakiAPI.power(player);
        View view = new View(power, player.method_37908().method_8510(),
                power == null ? null : ZemoBakiAPI.bars(player, power.id));
        if (power != null && power.logic != null) {
            power.logic.view(player, view);
            ZemoBakiAPI.holdBars(player, power.id, view.resources());
        }
        ZemoBakiAPI.sync(player);
        ZemoBakiAPI.client.receive(player.method_5667(), view);
        return view;
    }

    /** {@link #tick(class_3222)} for each player. */
    public static void tick(Iterable<? extends class_3222> players) {
        List<class_3222> copy = new ArrayList<>();
        for (class_3222 p : players) copy.add(p);
        for (class_3222 p : copy) tick(p);
    }

    /** The keys the player holds (their indexes). */
    public static List<Integer> held(class_3222 player) {
        Map<Integer, Integer> held = HELD.get(player.method_5667());
        return held == null ? List.of() : List.copyOf(held.keySet());
    }

    /** Forgets the player's held keys (on selection change or logout) without sending releases. */
    public static void releaseAll(class_3222 player) {
        HELD.remove(player.method_5667());
    }

    private PowerManager() {}
}

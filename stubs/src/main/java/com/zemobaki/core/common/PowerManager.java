// Stand-in for the ZemoBaki Core powers framework's PowerManager: the server end of power keys, wheel picks and the per-tick HUD view.
package com.zemobaki.core.common;

import com.zemobaki.core.api.Power;
import com.zemobaki.core.api.View;
import com.zemobaki.core.api.Wheel;
import com.zemobaki.core.api.ZemoBakiAPI;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_3222;

/**
 * Server side of the powers: what the client's key and wheel packets arrive at, and the per-tick
 * work (the HUD view of each player's selected power).
 * <p>
 * A key packet is (key, release, attack): a press is sent with attack = true, a release with
 * release = true. The selected power's {@code PowerLogic.key(player, key, down = !release, sneaking)}
 * runs, the last argument telling whether the player sneaks (the moves' alternative use).
 */
public final class PowerManager {
    /** A power key packet from the player's client. Keys the selected power does not have are ignored. */
    public static void key(class_3222 player, int key, boolean release, boolean attack) {
        if (player == null) return;
        Power power = ZemoBakiAPI.power(player);
        if (power == null || power.logic == null || key < 0 || key >= power.keys.size()) return;
        power.logic.key(player, key, !release, player.method_5715());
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
     * Runs once per server tick for each player (the host calls it, after the level ticks): has the
     * selected power's PowerLogic.view fill a fresh View,
     * holds its bar values and hands the view and the player's state to the client side
     * ({@link ZemoBakiAPI#client}). Returns the view.
     */
    public static View tick(class_3222 player) {
        View view = view(player);
        Power power = view.power();
        if (power != null && power.logic != null) ZemoBakiAPI.holdBars(player, power.id, view.resources());
        ZemoBakiAPI.sync(player);
        ZemoBakiAPI.client.receive(player.method_5667(), view);
        return view;
    }

    /**
     * The selected power's view as it stands now (PowerLogic.view fills a fresh View, in form or not),
     * neither held nor sent; {@link #tick(class_3222)} holds and sends it.
     */
    public static View view(class_3222 player) {
        Power power = ZemoBakiAPI.power(player);
        View view = new View(power, player.method_37908().method_8510(),
                power == null ? null : ZemoBakiAPI.bars(player, power.id),
                power != null && power.formFlag != null && ZemoBakiAPI.flagged(player, power.id, power.formFlag));
        if (power != null && power.logic != null) power.logic.view(player, view);
        return view;
    }

    /** {@link #tick(class_3222)} for each player. */
    public static void tick(Iterable<? extends class_3222> players) {
        List<class_3222> copy = new ArrayList<>();
        for (class_3222 p : players) copy.add(p);
        for (class_3222 p : copy) tick(p);
    }

    private PowerManager() {}
}

package com.talvevik;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.class_1309;
import net.minecraft.class_3222;

/**
 * Drives a server player with a {@link BerserkBrain}: the brain writes look and movement inputs
 * into a {@link HulkLife.State} each tick, and the player is marked muted while driven.
 */
public final class HulkDrive {

    /** Players currently driven by a {@code HulkDrive}. */
    static final Set<UUID> MUTE = Collections.synchronizedSet(new HashSet<>());

    /** Starts driving the player, seeded with the player's current rotation. */
    public HulkDrive(class_3222 player, Consumer<class_1309> striker) {
        // The state is seeded before the player is marked muted.
        brain.striker = striker;
        s.mode = 2;
        s.wild = true;
        s.age = 20;
        s.yaw = player.method_36454();
        s.pitch = player.method_36455();
        MUTE.add(player.method_5667());
    }

    /** Drop every muting mark. */
    public static void clear() {
        // Clears the marks of every driver, including ones that were never stopped.
        MUTE.clear();
    }

    public static boolean muted(class_3222 player) {
        return MUTE.contains(player.method_5667());
    }

    public void tick(class_3222 player) {
        // age advances before the brain reads the state.
        s.age++;
        brain.tick(player, s);
    }

    /** Let go: clear the player's mark. */
    public void stop(class_3222 player) {
        // Only removes the mark; the brain and its state are left unchanged.
        MUTE.remove(player.method_5667());
    }

    public float yaw() { return s.yaw; }

    public float pitch() { return s.pitch; }

    public float forward() { return s.forward; }

    public float strafe() { return s.strafe; }

    public boolean jump() { return s.jump; }

    public class_1309 target() { return brain.target; }

    final HulkLife.State s = new HulkLife.State();
    final BerserkBrain brain = new BerserkBrain();
}

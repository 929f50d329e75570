package com.talvevik.abom.client;

import net.minecraft.class_1657;
import net.minecraft.class_3532;

/**
 * First-person arm pose for the Abomination: damps the raw arm rotations and
 * eases both arms into a guard pose whenever no attack or move is running.
 */
public final class AbomFirstPerson {

    /**
     * Shared static state, so the blend and clock carry across calls whichever player is passed.
     */
    static float guard = 1f; // 0 = raw pose, 1 = full guard pose
    static long last;

    /** Modifies raw arm rotations in place. */
    static void adjust(class_1657 p, float[] r, float pt) {
        boolean busy = AbomMovesClient.attack(p, pt) != null || AbomMovesClient.busy(p);
        long now = System.nanoTime();
        // dt is capped at 0.1 s, so the first call or a stall moves at most 90% of the gap.
        float dt = Math.min(0.1f, (now - last) / 1_000_000_000f);
        last = now;
        // Exponential ease. At 60 fps (dt ≈ 0.0167) each frame closes about 15% of the remaining
        // gap.
        guard += ((busy ? 0f : 1f) - guard) * Math.min(1f, dt * 9f);
        float age = p.field_6012 + pt;
        float twitch = class_3532.method_15374(age * 0.08f); // slow idle sway
        r[0] = 0f;
        r[1] = 0f;
        r[2] *= 0.15f;
        r[5] *= 0.20f;
        r[3] *= 0.35f;
        r[6] *= 0.35f;
        r[4] *= 0.30f;
        r[7] *= 0.30f;
        r[15] = 0f;
        r[13] *= 0.5f;
        r[14] *= 0.5f;
        float mainZ = 37f + twitch;
        float mainX = 6f;
        float[] target = { mainZ, mainX, 0f, 84f + 2f * twitch };
        // blend both arm groups (from index 16 and 20) toward the guard pose
        for (int o : new int[]{16, 20}) {
            // The raw value is floored at 10 before blending, so even at guard 0 it is at least
            // 10.
            r[o]     = class_3532.method_16439(guard, Math.max(r[o], 10f), target[0]);
            r[o + 1] = class_3532.method_16439(guard, r[o + 1], target[1]);
            r[o + 2] = class_3532.method_16439(guard, r[o + 2], target[2]);
            r[o + 3] = class_3532.method_16439(guard, r[o + 3], target[3]);
        }
    }

    private AbomFirstPerson() {}
}

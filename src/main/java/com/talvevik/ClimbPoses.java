package com.talvevik;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_3532;

/**
 * The climbing wall pose: blends the current climb frame into a model's pose
 * vector by the wall pose weight.
 */
public final class ClimbPoses {
    /**
     * The wall pose weight for client-side players; zero for anything else.
     */
    public static float weight(class_1309 e, float partialTicks) {
        // Only players in a client-side world get a weight. Server-side entities and non-players
        // always get 0, so the pose is left alone.
        if (!(e instanceof class_1657 p) || !e.method_37908().field_9236) return 0f;
        return WallClient.weight(p, partialTicks);
    }

    /**
     * Blends slot `i` toward `target` by `weight`.
     */
    static void set(float[] s, int i, float target, float weight) {
        // A linear blend: weight 0 keeps s[i] and weight 1 gives target. For example, weight 0.5
        // with s[i] 10 and target 30 gives 20.
        s[i] = class_3532.method_16439(weight, s[i], target);
    }

    /**
     * When blending, this writes to a copy and leaves s untouched. s needs at least 34 slots,
     * since index 33 is written.
     */
    public static float[] apply(class_1309 e, float[] s, float partialTicks) {
        float w = weight(e, partialTicks);
        // Below 0.01 the input array itself is returned, not a copy.
        if (w <= 0.01f || !(e instanceof class_1657 p)) return s;
        ClimbMotion.Frame f = WallClient.frame(p, partialTicks);
        // Indices are slots of the model's pose vector
        float[] o = s.clone();
        set(o, 16, f.leftArm(), w);
        set(o, 17, 0f, w);
        set(o, 18, f.leftSpread(), w);
        set(o, 19, f.leftElbow(), w);
        set(o, 20, f.rightArm(), w);
        set(o, 21, 0f, w);
        set(o, 22, f.rightSpread(), w);
        set(o, 23, f.rightElbow(), w);
        set(o, 24, f.leftThigh(), w);
        set(o, 25, 4f, w);
        set(o, 26, 10f, w);
        set(o, 27, f.leftKnee(), w);
        set(o, 28, -12f, w);
        set(o, 29, f.rightThigh(), w);
        set(o, 30, 4f, w);
        set(o, 31, 10f, w);
        set(o, 32, f.rightKnee(), w);
        set(o, 33, -12f, w);
        set(o, 2, f.lean() * 0.45f, w);
        set(o, 5, f.lean() * 0.55f, w);
        set(o, 3, 0f, w);
        set(o, 6, 0f, w);
        set(o, 4, f.roll() * 0.4f, w);
        set(o, 7, f.roll() * 0.6f, w);
        set(o, 8, f.head() * 0.45f, w);
        set(o, 9, 0f, w);
        set(o, 10, -f.roll() * 0.3f, w);
        set(o, 13, f.leftArm() > 150f ? 0.6f : 0.2f, w);
        set(o, 14, f.rightArm() > 150f ? 0.6f : 0.2f, w);
        set(o, 15, 0f, w);
        set(o, 1, 0f, w);
        set(o, 0, f.sink(), w);
        return o;
    }

    /** Body facing while on the wall; other entities keep the buffered value. */
    public static float facing(class_1309 e, float partialTicks, float buffered) {
        // The same client-and-player check as weight, so the other cases fall back to buffered.
        if (!(e instanceof class_1657 p) || !e.method_37908().field_9236) return buffered;
        return WallClient.facing(p, partialTicks, buffered);
    }

    private ClimbPoses() {}
}

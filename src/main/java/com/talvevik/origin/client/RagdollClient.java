/*
 * Tracks ragdoll falls on the client, keyed by entity id, and turns each fall into a whole-model
 * rotation and a limb pose. The static hook fills FALLS when a ragdoll event arrives. The client
 * tick drops stale entries and records when the body lands. The renderer calls rotate and pose
 * each frame, and active tells callers whether a fall is still running. Every effect is scaled by
 * weight, so the model returns to its normal pose before the entry is removed.
 */
package com.talvevik.origin.client;

import com.talvevik.ClientMoveClock;
import com.talvevik.origin.GammaOrigin;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_572;
import net.minecraft.class_630;
import net.minecraft.class_7833;

/**
 * Client side ragdoll falls: the model spins, tumbles while airborne, topples face down once the
 * body touches ground or water, and eases back to its normal pose as the fall ends.
 */
@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class RagdollClient {

    static final class Fall {
        long start;
        int duration;
        float facing;
        /** Client game clock when the body touched ground or water; -1 while still airborne. */
        long landed = -1;
        /** Per ragdoll phase so simultaneous falls do not move in sync. */
        float seed;
    }

    static final Map<Integer, Fall> FALLS = new HashMap<>();
    static final int RISE = 18;
    static Object level;

    static {
        // Seed example: entity id 10 gives (10 % 7) * 0.9 = 2.7. A new event for the same id
        // replaces the running fall and restarts it.
        GammaOrigin.clientRagdoll = e -> {
            Fall f = new Fall();
            f.start = ClientMoveClock.game();
            f.duration = e.duration();
            f.facing = e.facing();
            f.seed = (e.entity() % 7) * 0.9f;
            FALLS.put(e.entity(), f);
        };
    }

    private RagdollClient() {
    }

    /**
     * Smoothstep of t between a and b, clamped to 0..1. For example, t at the midpoint gives x =
     * 0.5 and 0.25 * 2 = 0.5.
     */
    static float smooth(float t, float a, float b) {
        float x = class_3532.method_15363((t - a) / (b - a), 0.0f, 1.0f);
        return x * x * (3 - 2 * x);
    }

    /**
     * Ticks since the fall began, with partialTick added so motion is smooth between ticks.
     */
    static float age(Fall f, float partialTick) {
        return ClientMoveClock.game() - f.start + partialTick;
    }

    /** Eases the whole recipe back to the normal model as the ragdoll ends. */
    static float weight(Fall f, float age) {
        // Example with duration 40: the value is 1 until age 22, 0.5 at age 31 and 0 at age 40.
        return 1 - smooth(age, f.duration - RISE, f.duration);
    }

    /** How far over the body has gone, 0 standing to 1 face down. */
    static float tilt(Fall f, float age) {
        // While airborne the lean only reaches 0.9, at age 16. After landing it is blended to 1
        // over 5 ticks, and a 0.07 wobble fades out by 10 ticks after touchdown.
        float lean = smooth(age, 0, 16) * 0.9f;
        if (f.landed < 0) return lean;
        float since = age - (f.landed - f.start);
        float down = class_3532.method_16439(smooth(since, 0, 5), lean, 1);
        return down + 0.07f * class_3532.method_15374(since * 1.3f) * Math.max(0, 1 - since / 10);
    }

    /**
     * The spin and the topple.
     */
    public static void rotate(class_1309 e, class_4587 m, float bodyYaw, float partialTick) {
        Fall f = FALLS.get(e.method_5628());
        if (f == null) return;
        float age = age(f, partialTick);
        // Past the duration nothing is applied, even if the tick has not removed the entry yet.
        if (age > f.duration) return;
        float w = weight(f, age);

        // Counter-rotates by the difference from the facing captured at the start, wrapped to the
        // shortest angle, so the body stays turned toward its starting direction as weight allows.
        float spin = bodyYaw - f.facing;
        m.method_22907(class_7833.field_40716.rotationDegrees(class_3532.method_15393(spin) * w));

        float down = tilt(f, age) * w;
        // The sideways tumble only happens while airborne, and it fades to nothing over the first
        // 20 ticks.
        float tumble = f.landed < 0 ? class_3532.method_15374(age * 0.45f + f.seed) * 14
                * (1 - smooth(age, 0, 20)) : 0;
        m.method_22907(class_7833.field_40718.rotationDegrees(tumble * w));
        // The lift grows with the topple, so at full tilt the model sits 0.2 higher while rotated
        // 90 degrees onto its face.
        m.method_22904(0, 0.2 * down, 0);
        m.method_22907(class_7833.field_40714.rotationDegrees(-90 * down));
    }

    /**
     * The limbs riding the collapse.
     */
    public static void pose(class_572<?> model, class_1309 e, float partialTick) {
        Fall f = FALLS.get(e.method_5628());
        if (f == null) return;
        float age = age(f, partialTick);
        if (age > f.duration) return;
        float w = weight(f, age);
        boolean lying = f.landed >= 0;
        // The airborne limb flailing dies out over 30 ticks. Once lying, the limbs snap to fixed
        // targets.
        float jitter = lying ? 0 : 1 - smooth(age, 0, 30);

        float a = class_3532.method_15374(age * 0.8f + f.seed);
        float b = class_3532.method_15362(age * 0.65f + f.seed);
        set(model.field_3401, w, lying ? -0.25f : -2.3f + a * 0.5f * jitter, 0,
                lying ? 1.35f : 0.9f + b * 0.3f * jitter);
        set(model.field_27433, w, lying ? -0.1f : -2.1f - a * 0.5f * jitter, 0,
                lying ? -1.3f : -0.95f - b * 0.3f * jitter);
        set(model.field_3392, w, lying ? 0.05f : -0.5f + b * 0.45f * jitter, 0,
                lying ? 0.22f : 0.12f);
        set(model.field_3397, w, lying ? -0.02f : 0.3f - b * 0.45f * jitter, 0,
                lying ? -0.2f : -0.12f);
        set(model.field_3398, w, lying ? -0.15f : 0.45f, lying ? 0.42f : 0, lying ? 0.1f : 0);
        // The body's x rotation is pulled toward 0. field_3394 then copies field_3398 so the two
        // always match.
        model.field_3391.field_3654 = class_3532.method_16439(w, model.field_3391.field_3654, 0);
        model.field_3394.method_17138(model.field_3398);
    }

    static void set(class_630 p, float w, float x, float y, float z) {
        // Blends each angle from the pose already set toward the target by w. At w = 0 the normal
        // animation is left untouched.
        p.field_3654 = class_3532.method_16439(w, p.field_3654, x);
        p.field_3675 = class_3532.method_16439(w, p.field_3675, y);
        p.field_3674 = class_3532.method_16439(w, p.field_3674, z);
    }

    /**
     * Whether the entity is in the middle of a ragdoll fall.
     */
    public static boolean active(class_1309 e) {
        Fall f = FALLS.get(e.method_5628());
        // Uses partialTick 0, so this measures whole ticks only.
        return f != null && age(f, 0) <= f.duration;
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        class_310 mc = class_310.method_1551();
        // On a level change, every fall is forgotten because entity ids belong to the old level.
        if (mc.field_1687 != level) {
            level = mc.field_1687;
            FALLS.clear();
        }
        if (mc.field_1687 == null) return;
        long now = ClientMoveClock.game();
        FALLS.entrySet().removeIf(en -> {
            class_1297 e = mc.field_1687.method_8469(en.getKey());
            Fall f = en.getValue();
            // The 2 extra ticks let rendering reach the end of the fall before removal. Entries
            // whose entity is gone are removed as well.
            if (e == null || now - f.start > f.duration + 2) return true;
            // Landing is only checked after 4 ticks, so a body still touching the ground at launch
            // is not treated as landed at once.
            if (f.landed < 0 && now - f.start > 4 && (e.method_24828() || e.method_5799())) f.landed = now;
            return false;
        });
    }
}

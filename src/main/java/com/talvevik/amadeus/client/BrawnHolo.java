/*
 * Adds two visual effects for a strength meter. `rocket` records each launch and release in
 * `ROCKETS`, keyed by entity id. `trails`, registered with `Vfx` when the class loads, draws a
 * fading fire trail behind each launching player's fist and discards entries 22 ticks after
 * launch. `paint` draws a HUD dial from the `MathHud` values: it shakes and shows warnings once
 * the value exceeds a limit that depends on the sync level.
 */
package com.talvevik.amadeus.client;

import com.talvevik.ClientMoveClock;
import com.talvevik.amadeus.AmadeusNet;
import com.talvevik.redhulk.client.vfx.Vfx;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;

/** Brawn dial on the HUD, plus rocket punch trails. */
public final class BrawnHolo {

    /**
     * The dial colour is interpolated from this green towards red as the value approaches 100.
     */
    static final float[] BRAWN_GREEN = {0.45f, 1f, 0.35f};
    /** Rocket trails: id -> {launch direction, start time, release time or -1}. */
    static final Map<Integer, Object[]> ROCKETS = new HashMap<>();

    static {
        Vfx.PAINTERS.add(BrawnHolo::trails);
    }

    // loading the class registers the trail painter
    static void init() {
    }

    static void rocket(AmadeusNet.Fx p) {
        // A data value of 1 marks a release: it stamps the release time on the existing entry, and
        // is ignored if no launch was recorded. Any other value starts a new trail and replaces an
        // earlier one for that entity.
        if (p.data() == 1) {
            Object[] j = ROCKETS.get(p.entity());
            if (j != null) j[2] = (float) ClientMoveClock.local();
            return;
        }
        ROCKETS.put(p.entity(), new Object[]{new class_243(p.a(), p.b(), p.c()),
                (float) ClientMoveClock.local(), -1f});
    }

    /** Draws a fire trail behind the fist of each launching player. */
    static void trails(Vfx.Ctx ctx) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || ROCKETS.isEmpty()) return;
        float t = ClientMoveClock.local() + ctx.partial;
        // Entries expire 22 ticks after launch whether or not they were released.
        ROCKETS.entrySet().removeIf(e -> t - (float) e.getValue()[1] > 22);
        for (Map.Entry<Integer, Object[]> en : ROCKETS.entrySet()) {
            // Ids that do not resolve to a player are kept but not drawn.
            if (!(mc.field_1687.method_8469(en.getKey()) instanceof class_1657 p)) continue;
            class_243 dir = (class_243) en.getValue()[0];
            float since = t - (float) en.getValue()[1];
            float release = (float) en.getValue()[2];
            if (since < 3) continue; // trail starts 3 ticks after launch
            // A release time of −1 means none. After a release the trail fades over 5 ticks.
            // Before it, the trail fades in from tick 3 to 5 and out from tick 11 to 15. At 4
            // ticks, 1 × 0.5 gives 0.5.
            float fade = release > 0
                    ? class_3532.method_15363(1 - (t - release) / 5f, 0, 1)
                    : class_3532.method_15363((15 - since) / 4f, 0, 1) * class_3532.method_15363((since - 3) / 2f, 0, 1);
            if (fade <= 0) continue;
            class_243 fist = AmadeusClient.fist(p, true, ctx.partial);
            // With no fist position, the trail is anchored at 60% of the player's height, pushed
            // one body width along the launch direction.
            if (fist == null) {
                class_243 e = p.method_30950(ctx.partial);
                fist = e.method_1031(0, p.method_17682() * 0.6, 0).method_1019(dir.method_1021(p.method_17681()));
            }
            // anchor slightly behind the fist
            class_243 rear = fist.method_1020(dir.method_1021(0.55));
            // bright orange-white core at the fist
            ctx.sprite(rear, 0.9f * fade, t * 0.3f, 5, 1f, 0.75f, 0.4f, 0.9f * fade);
            // fire tail: long, curling, colour ramp from white-hot to deep red
            final int segs = 14;
            for (int k = 0; k < segs; k++) {
                float f = k / (float) segs;
                // The segments reach back along the launch direction. The last one sits 13/14 ×
                // 2.6, about 2.41 blocks, behind the anchor.
                double off = f * 2.6;
                double curl = Math.sin(t * 1.7 + k) * 0.05 * f;
                class_243 pt = rear.method_1020(dir.method_1021(off)).method_1031(
                        curl, Math.cos(t * 1.3 + k) * 0.05 * f, 0);
                float s = 0.25f + f * 0.9f;
                float a = (1 - f) * 0.85f * fade;
                // The first nine segments are full-bright with sprite 6. The rest use sprite 2 at
                // 35% colour, so the tail darkens towards red.
                float dim = k < 9 ? 1f : 0.35f;
                ctx.sprite(pt, s * fade, t * 0.2f + k, k < 9 ? 6 : 2,
                        1f * dim, class_3532.method_16439(f, 0.82f, 0.3f) * dim,
                        class_3532.method_16439(f, 0.55f, 0.1f) * dim, a);
            }
            // sharp leading spark
            ctx.sprite(rear, 0.25f * fade, 0, 13, 0.7f, 0.9f, 1f, fade);
        }
    }

    static void paint(class_310 mc, float t) {
        // The dial is hidden below 0.5.
        if (MathHud.brawn < 0.5f) return;
        HoloSpace.use(MindHolo.hud(-0.42, 0.23, 0.85));
        float pct = MathHud.brawn / 100f;
        // The limit is 80 normally, 95 at sync 75 and 999 at sync 100, so full sync effectively
        // disables the over-limit state.
        float lim = MathHud.tamed >= 100 ? 999f : MathHud.tamed >= 75 ? 95f : 80f;
        float[] col = {class_3532.method_16439(pct, BRAWN_GREEN[0], HoloSpace.RED[0]),
                class_3532.method_16439(pct, BRAWN_GREEN[1], HoloSpace.RED[1]),
                class_3532.method_16439(pct, BRAWN_GREEN[2], HoloSpace.RED[2])};
        // Past the limit, a horizontal jitter of up to 0.004 shifts the glass, dial and
        // percentage.
        float shake = MathHud.brawn > lim ? class_3532.method_15374(t * 9.1f) * 0.004f : 0;
        HoloSpace.glass(-0.11 + shake, -0.1, 0.11 + shake, 0.1, 1);
        HoloSpace.dial(shake, 0, 0.065, pct, t * (1 + pct * 2), col, 1);
        String pctStr = String.format(Locale.ROOT, "%.0f%%", MathHud.brawn);
        HoloSpace.text(pctStr, -HoloSpace.width(pctStr, 0.0055f) * 0.5 + shake, 0.046,
                0.0055f, HoloSpace.ICE, 1, true);
        String title = MathHud.brawn > lim ? "TAKING OVER"
                : MathHud.brawn >= 30 ? "UNLEASH READY" : "BRAWN";
        HoloSpace.text(title, -HoloSpace.width(title, 0.0028f) * 0.5, -0.033, 0.0028f, col,
                MathHud.brawn > lim ? 0.6f + 0.4f * class_3532.method_15374(t * 1.3f) : 0.9f, false);
        String sync = String.format(Locale.ROOT, "SYNC %.0f%%", MathHud.tamed);
        HoloSpace.text(sync, -HoloSpace.width(sync, 0.0024f) * 0.5, -0.066, 0.0024f,
                MathHud.tamed >= 75 ? HoloSpace.GREEN : HoloSpace.ICE, 0.8f, false);
        // The bonus shown is a fifth of the value, so 50 displays "+10% DMG".
        String dmg = String.format(Locale.ROOT, "+%.0f%% DMG", MathHud.brawn * 0.2f);
        HoloSpace.text(dmg, -HoloSpace.width(dmg, 0.0028f) * 0.5, 0.14, 0.0028f, col, 0.9f, false);
        // The centre warning appears only over the limit and while `HulkSideClient` is inactive.
        if (MathHud.brawn > lim && !HulkSideClient.active()) {
            HoloSpace.use(MindHolo.hud(0, 0.2, 1));
            // The flashing word is hidden in one of every three steps of `t × 1.7`.
            if ((int) (t * 1.7f) % 3 != 0)
                HoloSpace.text("BRAWN", -HoloSpace.width("BRAWN", 0.006f) * 0.5
                                + class_3532.method_15374(t * 13) * 0.01, 0, 0.006f,
                        HoloSpace.RED, 0.55f + 0.3f * class_3532.method_15374(t * 2.3f), true);
            HoloSpace.text("math offline", -HoloSpace.width("math offline", 0.0022f) * 0.5,
                    -0.04, 0.0022f, HoloSpace.RED, 0.7f, false);
        }
    }

    private BrawnHolo() {
    }
}

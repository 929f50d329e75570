/*
 * Draws two glow passes over the Juggernaut model for a player: a scrolling swirl shell whose
 * strength comes from intensity, and a red eye glow on the head's helmet parts. Both passes read
 * the player's visual state from JuggernautMovesClient and take their time from the entity's age
 * plus the partial tick. Both use JuggernautRender.walk to visit each bone and helmet mount in the
 * current pose.
 */
package com.talvevik.juggernaut.client;

import com.talvevik.LateFx;
import com.talvevik.juggernaut.Juggernaut;

import net.minecraft.class_1657;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;

// Body energy aura and eye glow drawn over the Juggernaut model, driven by the active
// move states and lanes.
final class JuggernautAura {
    static final class_2960 SWIRL = Juggernaut.id("textures/juggernaut/swirl.png");
    /**
     * Passed as the light value for every aura and eye vertex, so the glow is drawn full-bright
     * whatever the world light.
     */
    static final int FULL = 0x00F000F0;

    /**
     * Takes the maximum over all active contributions, so overlapping states never add up. Held
     * states pulse with a sine wave, and lanes ramp with lane 0's age, clamped to 0..1. For
     * example, lane 17 at age 19 gives (19 - 14) / 10 = 0.5, times 1.40 = 0.70. The result can
     * exceed 1 (up to 1.60), so render clamps each colour channel.
     */
    static float intensity(JuggernautMovesClient.Vis visual, float time) {
        float value = 0f;
        // Pulsing levels for the held states; the strongest one wins.
        if (visual.on(4)) value = Math.max(value, 0.70f + 0.20f * class_3532.method_15374(time * 0.45f));
        if (visual.on(16)) value = Math.max(value, 0.45f + 0.15f * class_3532.method_15374(time * 0.30f));
        if (visual.on(2)) value = Math.max(value, 0.20f + 0.08f * class_3532.method_15374(time * 0.60f));
        if (visual.on(1)) value = Math.max(value, 0.12f);
        // Active lanes ramp the aura up over their first ticks.
        if (visual.doing(17, 0)) value = Math.max(value, class_3532.method_15363((visual.age(0) - 14) / 10f, 0f, 1f) * 1.40f);
        if (visual.doing(15, 0)) value = Math.max(value, class_3532.method_15363((visual.age(0) - 6) / 3f, 0f, 1f) * 1.60f);
        if (visual.doing(5, 0)) value = Math.max(value, class_3532.method_15363((visual.age(0) - 5) / 3f, 0f, 1f) * 1.10f);
        if (visual.doing(8, 0)) value = Math.max(value, class_3532.method_15363(visual.age(0) / 13f, 0f, 1f) * 1.20f);
        return value;
    }

    static void render(
        class_4587 poses,
        class_4597 buffers,
        JuggernautAnim.Pose pose,
        class_1657 player,
        float partial,
        int light,
        int overlay
    ) {
        // When LateFx.later accepts the call, this method is run again later with buffers fetched
        // from the client instance, and this pass draws nothing.
        if (LateFx.later(poses, p ->
            render(p, class_310.method_1551().method_22940().method_23000(),
                pose, player, partial, light, overlay))) return;
        JuggernautMovesClient.Vis visual = JuggernautMovesClient.vis(player);
        if (visual == null) return;
        // Tick-based time including the partial tick, so the pulses and scrolling stay smooth
        // between ticks.
        float time = player.field_6012 + partial;
        float value = intensity(visual, time);
        // Colour is red-dominant. At value 0.5 it is (0.5, 0.1, 0.06); at 1.4, red clamps to 1 and
        // green and blue become 0.28 and 0.168.
        if (value > 0.01f) {
            float r = Math.min(1f, value);
            float g = Math.min(1f, value * 0.2f);
            float b = Math.min(1f, value * 0.12f);
            // The two texture offsets scroll at different rates and wrap at 1, so the swirl drifts
            // diagonally.
            class_4588 swirl = buffers.getBuffer(class_1921.method_23018(
                SWIRL, (time * 0.011f) % 1f, (time * 0.007f) % 1f));
            // The shell is scaled slightly past the body so it sits outside the model, and further
            // out while state 4 is held.
            JuggernautRender.walk(poses, pose, visual.on(4) ? 1.09f : 1.06f, new JuggernautRender.Visitor() {
                @Override public void bone(BodyModel.Bone bone, class_4587 ps) {
                    BodyModel.drawAura(bone, ps, swirl, r, g, b, FULL, class_4608.field_21444);
                }
                @Override public void helmet(boolean head, class_4587 ps) {
                    String wanted = head ? "head" : "body";
                    for (var part : HelmetMesh.parts) {
                        // Only kind-0 parts on the matching bone get the shell, minus the buckle
                        // and inner pieces, at 80% of the body tint.
                        if (part.bone().equals(wanted) && part.kind() == 0
                            && !part.name().equals("buckle") && !part.name().equals("inner"))
                            HelmetMesh.drawTint(part, ps, swirl,
                                r * .8f, g * .8f, b * .8f, true, FULL, class_4608.field_21444);
                    }
                }
            });
        }
        // Eye glow on the head's kind-1 helmet parts.
        float eyes = visual.on(16) ? 0.90f + 0.10f * class_3532.method_15374(time * 0.8f)
            : visual.on(1) ? 0.55f
            : visual.doing(17, 0) ? class_3532.method_15363((visual.age(0) - 16) / 8f, 0f, 1f) : 0f;
        // Priority is state 16 (pulsing 0.80 to 1.00), then state 1 (a steady 0.55), then lane 17
        // ramping from age 16 to 24.
        if (eyes > .01f) {
            // Eyes use the untextured WHITE layer at model scale, tinted red by the eye level.
            class_4588 white = buffers.getBuffer(class_1921.method_23026(JuggernautRender.WHITE));
            JuggernautRender.walk(poses, pose, 1f, new JuggernautRender.Visitor() {
                @Override public void helmet(boolean head, class_4587 ps) {
                    if (head)
                        for (var part : HelmetMesh.parts)
                            if (part.bone().equals("head") && part.kind() == 1)
                                HelmetMesh.drawTint(part, ps, white, eyes, eyes * .12f, eyes * .06f,
                                    false, FULL, class_4608.field_21444);
                }
            });
        }
    }

    private JuggernautAura() {}
}

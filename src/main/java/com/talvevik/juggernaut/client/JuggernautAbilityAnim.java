/*
 * Adds move-specific motion on top of a player pose that has already been computed, and supplies
 * matching first-person arm offsets. apply reads the player's Vis record and stacks the held
 * movement states in a fixed order. Then, if an action is still within its LENGTH entry, apply
 * layers that action's keyframed curves on top, so action motion always starts from the
 * state-adjusted pose. firstPerson uses the same Vis action, age and key times, returns an
 * action's values when one plays and otherwise falls back to held-state values. When vis gives
 * null, apply leaves the pose untouched and firstPerson returns null.
 */
package com.talvevik.juggernaut.client;

import com.talvevik.juggernaut.JuggernautMoves;

// Pose layers for the movement states of the moves and for their action animations. Pitch, yaw and head are only
// added onto or blended from the incoming pose; arm and leg targets are blended toward by a keyframed weight.
final class JuggernautAbilityAnim {

    private JuggernautAbilityAnim() {}

    /**
     * Key times at the start, middle and end of an action, in the form that key takes for its
     * times argument.
     */
    static final float[] T3 = {0f, 0.5f, 1f};

    // Alias to the keyframe interpolation.
    static float key(float t, float[] times, float... values) {
        // Delegating keeps every action curve here on the same interpolation as
        // JuggernautCombatClient; entries of times and values pair by index, e.g. times {0, 0.25,
        // 1} with values {0, 1, 1}.
        return JuggernautCombatClient.key(t, times, values);
    }

    static float smooth(float t) {
        // The input passes through method_15363 with bounds 0 and 1, then the cubic x*x*(3-2x)
        // keeps 0 at 0, 0.5 at 0.5 and 1 at 1 while flattening the slope at both ends, so poses
        // fade in without a sudden start.
        float x = net.minecraft.class_3532.method_15363(t, 0f, 1f);
        return x * x * (3f - 2f * x);
    }

    // Action arm motion: blends the arm of the given side toward the target angles by t.
    static void arm(JuggernautAnim.Pose p, int side, float t, float ax, float ay, float az, float roll) {
        JuggernautAnim.arm(p, side, t, ax, ay, az, roll);
    }

    // Action leg motion: blends leg X, leg Z and knee bend toward the targets by t.
    static void leg(JuggernautAnim.Pose p, int side, float t, float x, float z, float knee) {
        // All three channels share the one weight, so a later layer that blends the same leg
        // starts from whatever earlier layers left there.
        p.legX[side] = net.minecraft.class_3532.method_16439(t, p.legX[side], x);
        p.legZ[side] = net.minecraft.class_3532.method_16439(t, p.legZ[side], z);
        p.knee[side] = net.minecraft.class_3532.method_16439(t, p.knee[side], knee);
    }

    /**
     * Mutates pose in place. a may be null, and the phase, air and fall values then fall back to
     * 0, 1 and 0. Held states run before the action so action blends start from the state-adjusted
     * pose; order among states also matters because some blend pitch instead of adding to it.
     */
    static void apply(net.minecraft.class_1657 player, JuggernautAnim.Pose pose, JuggernautAnim.State a, float partialTick) {
        JuggernautMovesClient.Vis vis = JuggernautMovesClient.vis(player);
        if (vis == null) return;
        // age is compared against LENGTH[vis.action] and divided by it, so it acts as the action's
        // elapsed time in those units.
        float age = vis.age(partialTick);
        // Adding partialTick to field_6012 keeps the periodic terms below moving between whole
        // ticks.
        float time = player.field_6012 + partialTick;
        // Phase is blended between its previous and current values by partialTick; without an
        // animation state it stays 0.
        float ph = a == null ? 0f : net.minecraft.class_3532.method_16439(partialTick, a.prevPhase, a.phase);

        // Leaned back, elbows bent, slow bob.
        if (vis.on(256)) {
            pose.pitch += 0.22f;
            pose.headPitch += 0.18f;
            for (int i = 0; i < 2; i++) {
                // Index 0 gets -0.06 and index 1 gets +0.06, mirroring the arm Z offset across the
                // two sides.
                pose.armZ[i] -= (i == 0 ? 1 : -1) * 0.06f;
                pose.elbow[i] += 0.15f;
            }
            // Scaled by 0.4 and driven by time * 0.25, so it cycles slowly compared with the time
            // * 1.3 sway used for raised arms.
            pose.rootY += 0.4f * net.minecraft.class_3532.method_15374(time * 0.25f);
        }

        // Arms and legs spread slightly outwards.
        if (vis.on(16)) {
            for (int i = 0; i < 2; i++) {
                // side is +1 for index 0 and -1 for index 1; every mirrored term in this method
                // uses it so both limbs move outwards or inwards together.
                float side = i == 0 ? 1f : -1f;
                pose.armZ[i] += side * 0.08f;
                pose.legZ[i] += side * 0.05f;
            }
        }

        // Charged crouch: fades in once the charge has run past the lead time.
        if (vis.on(1)) {
            float lead = 7f;
            // Nothing shows for the first 7 of charge age; at 10 the input is (10-7)/6 = 0.5,
            // which smooth keeps at 0.5, and at 13 the crouch reaches full weight.
            float rise = smooth((vis.chargeAge(partialTick) - lead) / 6f);
            if (rise > 0f) {
                pose.pitch += 0.30f * rise;
                pose.yaw -= 0.18f * rise;
                pose.roll += 0.04f * rise * net.minecraft.class_3532.method_15362(ph);
                pose.rootZ -= 0.6f * rise;
                // sway shares ph with the roll term but is shifted by 0.28; it moves the two arms'
                // X targets in opposite directions, +0.18 for index 0 and -0.85 for index 1.
                float sway = net.minecraft.class_3532.method_15374(ph - 0.28f);
                arm(pose, 0, 0.85f * rise, -0.85f + 0.18f * sway, -0.3f, 0.10f, -2f);
                // Math.max limits the extra roll to the positive half of sway, so index 1 only
                // rolls further, down to -2.05 at sway 1, and never above -1.75.
                arm(pose, 1, 0.70f * rise, -0.35f - 0.85f * sway, 0.25f, -0.20f, -1.75f - 0.3f * Math.max(0f, sway));
                for (int i = 0; i < 2; i++) pose.knee[i] += 0.18f * rise;
            }
        }

        // Both arms raised overhead; eased in while action 13 or 10 plays, skipped during action 11.
        if (vis.on(96) && !vis.doing(11, partialTick)) {
            // The ease-in depends on which action plays: when on(64) holds during action 13, the
            // arms start at age 5 and reach 1 at 9 (age 7 gives 0.5); during action 10 they start
            // at 12 and reach 1 at 18; otherwise they are at full weight. Action 11 is excluded
            // because its own case starts from these same raised values and blends them down.
            float f = vis.on(64) && vis.doing(13, partialTick) ? smooth((age - 5f) / 4f)
                    : vis.doing(10, partialTick) ? smooth((age - 12f) / 6f) : 1f;
            // Z sway of 0.03 only when on(64) also holds; otherwise sw is 0 and the Z target stays
            // at 0.42 per side.
            float sw = vis.on(64) ? 0.03f * net.minecraft.class_3532.method_15374(time * 1.3f) : 0f;
            for (int i = 0; i < 2; i++) {
                float side = i == 0 ? 1f : -1f;
                arm(pose, i, f, -2.95f + 0.05f * net.minecraft.class_3532.method_15374(time * 0.15f),
                    -side * 0.05f, side * (0.42f + sw), -0.6f);
            }
            // Blended rather than added, so at f = 1 pitch becomes half the incoming value minus
            // 0.1; e.g. an incoming 0.22 from the leaned-back state gives 0.01.
            pose.pitch = net.minecraft.class_3532.method_16439(f, pose.pitch, pose.pitch * 0.5f - 0.1f);
            pose.headPitch -= 0.15f * f;
        }

        // Airborne pose weighted by the air blend, shifting with the fall blend from arms up and legs tucked
        // towards a steeper arm raise with the legs lowered.
        if (vis.on(128)) {
            // Without an animation state the air weight is 1 and the fall blend 0, so the pose is
            // fully airborne with the legs tucked.
            float fw = a == null ? 1f : net.minecraft.class_3532.method_16439(partialTick, a.prevAir, a.air);
            // land chooses between two target sets for every limb channel: at 0 the arms sit at X
            // -2.70 with knees 1.5 and 1.1, and at 1 the arms sit at X -2.95 with both knees at
            // 0.35.
            float land = a == null ? 0f : net.minecraft.class_3532.method_16439(partialTick, a.prevFall, a.fall);
            float w = fw;
            for (int i = 0; i < 2; i++) {
                float side = i == 0 ? 1f : -1f;
                arm(pose, i, w,
                    net.minecraft.class_3532.method_16439(land, -2.70f, -2.95f),
                    net.minecraft.class_3532.method_16439(land, 0f, -side * 0.18f),
                    side * net.minecraft.class_3532.method_16439(land, 0.38f, 0.10f),
                    net.minecraft.class_3532.method_16439(land, -0.35f, -1.05f));
                // Index 0's leg is lifted more than index 1's (X -1.10 against -0.60, knee 1.5
                // against 1.1) until land evens them out.
                leg(pose, i, w,
                    net.minecraft.class_3532.method_16439(land, i == 0 ? -1.10f : -0.60f, i == 0 ? -0.35f : -0.15f),
                    side * 0.12f, net.minecraft.class_3532.method_16439(land, i == 0 ? 1.5f : 1.1f, 0.35f));
            }
            // Pitch is blended, by the same weight w as the limbs, toward a target that itself
            // moves from -0.12 to 0.28 with land.
            pose.pitch = net.minecraft.class_3532.method_16439(w, pose.pitch, net.minecraft.class_3532.method_16439(land, -0.12f, 0.28f));
            pose.headPitch += 0.15f * land * w;
        }

        // The held states above still apply when there is no action or it has run past its LENGTH
        // entry; only the action layer is skipped. vis.action indexes LENGTH directly, so it must
        // lie within that array.
        if (vis.action == 0 || age >= JuggernautMoves.LENGTH[vis.action]) return;
        // Progress through the action: e.g. age 6 of a length of 12 gives t = 0.5, and every key
        // time below is a fraction of this value.
        float t = net.minecraft.class_3532.method_15363(age / JuggernautMoves.LENGTH[vis.action], 0f, 1f);

        // Each case mixes additive offsets, which stack on whatever earlier layers set, with arm,
        // leg or method_16439 blends that pull toward fixed targets by a keyframed weight. Most
        // weights return to 0 at t = 1, so the pose hands back to the states without a jump; cases
        // 1, 6 and 10 instead end with a weight at 1.
        switch (vis.action) {
            case 1 -> {
                // Leaning run: alternating front leg, arms tucked forward.
                float amt = key(t, new float[]{0f, 0.25f, 1f}, 0f, 1f, 1f);
                // ph2 runs on age, not t, so the stride rate is fixed whatever the action length;
                // only leg 0 swings with it, and its knee adds bend only on the positive half.
                float ph2 = net.minecraft.class_3532.method_15374(age * 1.5f);
                leg(pose, 0, amt, 0.35f + 0.3f * ph2, 0.10f, 0.55f + 0.3f * Math.max(0f, ph2));
                leg(pose, 1, amt, -0.60f, -0.12f, 0.95f);
                pose.pitch += 0.6f * amt;
                pose.headPitch += 0.25f * amt;
                pose.rootZ -= 0.4f * amt;
                for (int i = 0; i < 2; i++) {
                    float side = i == 0 ? 1f : -1f;
                    arm(pose, i, amt, -0.6f, -side * 0.1f, side * 0.35f, -1.3f);
                }
            }
            case 2 -> {
                // Full from 0.15 to 0.7 of the action, then fading to 0 at the end; pitch and yaw
                // here are blended to fixed values instead of offset.
                float w = key(t, new float[]{0f, 0.15f, 0.7f, 1f}, 0f, 1f, 1f, 0f);
                pose.pitch = net.minecraft.class_3532.method_16439(w, pose.pitch, -0.28f);
                leg(pose, 1, w, -1.05f, -0.18f, 0.30f);
                leg(pose, 0, w, 0.50f, 0.14f, 1.30f);
                for (int i = 0; i < 2; i++) {
                    float side = i == 0 ? 1f : -1f;
                    arm(pose, i, w, -0.75f, side * 0.20f, side * 1.05f, -0.5f);
                }
                pose.headPitch -= 0.1f * w;
                pose.yaw = net.minecraft.class_3532.method_16439(w, pose.yaw, 0.15f);
            }
            case 3 -> {
                // Leaned back with the arms spread and a short wobble, then pushed forward by the second key.
                float rise = key(t, new float[]{0f, 0.08f, 0.60f, 1f}, 0f, 1f, 1f, 0f);
                // slam peaks with rise at 0.08, eases to 0.3 by t = 0.3 and is 0 at the end, so
                // rootZ gains 1.6 at the peak and 0.48 at t = 0.3.
                float slam = key(t, new float[]{0f, 0.08f, 0.30f, 1f}, 0f, 1f, 0.3f, 0f);
                // The wobble term is scaled by 1 - t, so it dies away as the action ends.
                pose.pitch = net.minecraft.class_3532.method_16439(rise, pose.pitch,
                    -0.38f + 0.1f * net.minecraft.class_3532.method_15374(age * 2.2f) * (1f - t));
                pose.headPitch -= 0.3f * rise;
                for (int i = 0; i < 2; i++) {
                    float side = i == 0 ? 1f : -1f;
                    arm(pose, i, rise, -0.45f, side * 0.25f, side * 0.95f, -0.6f);
                }
                leg(pose, 0, rise, 0.50f, 0.12f, 0.45f);
                leg(pose, 1, rise, -0.35f, -0.12f, 0.60f);
                pose.rootZ += 1.6f * slam;
            }
            case 4 -> {
                // Wind-up twist, then the swing through with a stamping leg motion.
                float raise = key(t, new float[]{0f, 0.3f, 0.37f, 1f}, 0f, 1f, 0f, 0f);
                float swing = key(t, new float[]{0f, 0.3f, 0.38f, 0.66f, 1f}, 0f, 0f, 1f, 1f, 0f);
                float arms = key(t, new float[]{0f, 0.12f, 0.80f, 1f}, 0f, 1f, 1f, 0f);
                arm(pose, 0, arms, -0.35f, -0.12f, 0.05f, -2.2f);
                arm(pose, 1, arms, -0.7f + 0.55f * swing, 0.25f, -0.3f, -1.6f);
                // At raise = 1 yaw gains 0.55, and at swing = 1 it loses 0.8, turning the body
                // past where it started.
                pose.yaw += 0.55f * raise - 0.8f * swing;
                pose.pitch += 0.3f * raise + 0.5f * swing;
                pose.roll -= 0.1f * swing;
                // drag is zero outside the swing; the two legs then move in opposite X directions
                // by 0.75 each, giving the stamping alternation.
                float drag = net.minecraft.class_3532.method_15374(age * 1.4f) * swing;
                for (int i = 0; i < 2; i++) {
                    pose.knee[i] += 0.8f * raise + 0.35f * swing;
                    pose.legX[i] -= 0.45f * raise;
                }
                pose.legX[0] -= 0.75f * drag;
                pose.legX[1] += 0.75f * drag;
                pose.rootZ -= 1.5f * swing;
            }
            case 5 -> {
                // Between 0.3 and 0.4, rise falls from 1 to 0 while sink climbs from 0 to 1.
                float rise = key(t, new float[]{0f, 0.3f, 0.40f, 1f}, 0f, 1f, 0f, 0f);
                float sink = key(t, new float[]{0f, 0.3f, 0.40f, 0.8f, 1f}, 0f, 0f, 1f, 1f, 0f);
                float blend = key(t, new float[]{0f, 0.1f, 0.85f, 1f}, 0f, 1f, 1f, 0f);
                for (int i = 0; i < 2; i++) {
                    float side = i == 0 ? 1f : -1f;
                    // Each arm target is a sum of the rise and sink contributions, and blend fades
                    // the result in and out at both ends of the action.
                    arm(pose, i, blend, -1.25f * rise - 0.65f * sink,
                        -side * 0.80f * rise + side * 0.15f * sink,
                        side * (0.1f * rise + 1.3f * sink), -1.6f * rise - 0.4f * sink);
                    pose.knee[i] += 0.5f * rise + 0.3f * sink;
                    pose.legZ[i] += side * 0.15f * sink;
                }
                pose.pitch += 0.35f * rise - 0.42f * sink;
                pose.headPitch += 0.15f * rise - 0.5f * sink;
            }
            case 6 -> {
                // Deep crouch, then the arms thrown up overhead.
                float w = key(t, new float[]{0f, 0.66f, 0.78f, 1f}, 0f, 1f, 0f, 0f);
                float fly = key(t, new float[]{0f, 0.7f, 0.85f, 1f}, 0f, 0f, 1f, 1f);
                for (int i = 0; i < 2; i++) {
                    float side = i == 0 ? 1f : -1f;
                    pose.legX[i] -= 1.0f * w;
                    pose.knee[i] += 1.6f * w;
                    // With Math.max, the arm weight never drops below the larger of the two curves
                    // during the overlap.
                    arm(pose, i, Math.max(w, fly), 0.75f * w - 2.6f * fly, 0f,
                        side * (0.2f * w + 0.3f * fly), -0.3f * w - 0.5f * fly);
                }
                pose.pitch += 0.55f * w - 0.15f * fly;
            }
            case 7 -> {
                // Legs pulled up, arms forward.
                float tuck = key(t, new float[]{0f, 0.08f, 0.55f, 1f}, 0f, 1f, 0.75f, 0f);
                for (int i = 0; i < 2; i++) {
                    float side = i == 0 ? 1f : -1f;
                    leg(pose, i, tuck, -0.95f, side * 0.2f, 1.55f);
                    arm(pose, i, tuck, -0.6f, 0f, side * 0.3f, -0.15f);
                }
                pose.pitch += 0.75f * tuck;
                pose.headPitch += 0.2f * tuck;
            }
            case 8 -> {
                // Crouched wind-up with a fine shake, then both arms brought down.
                float rise = key(t, new float[]{0f, 0.55f, 0.64f, 1f}, 0f, 1f, 0f, 0f);
                // slam starts at 0.6 while rise is still up until 0.64, so the downswing begins
                // before the wind-up is gone; slam still holds 0.8 at 0.85 before fading.
                float slam = key(t, new float[]{0f, 0.6f, 0.68f, 0.85f, 1f}, 0f, 0f, 1f, 0.8f, 0f);
                float arr = key(t, new float[]{0f, 0.1f, 0.9f, 1f}, 0f, 1f, 1f, 0f);
                for (int i = 0; i < 2; i++) {
                    float side = i == 0 ? 1f : -1f;
                    arm(pose, i, arr, -1.35f * rise - 0.4f * slam,
                        -side * 0.65f * rise + side * 0.3f * slam,
                        side * (0.05f * rise + 1.45f * slam), -2.1f * rise - 0.25f * slam);
                    pose.knee[i] += 0.9f * rise + 0.2f * slam;
                    pose.legX[i] -= 0.55f * rise;
                    pose.legZ[i] += side * 0.3f * slam;
                }
                // Fine shake at rate 9 of age, scaled by rise so it appears only during the
                // wind-up.
                pose.yaw += 0.04f * net.minecraft.class_3532.method_15374(age * 9f) * rise;
                pose.pitch += 0.5f * rise - 0.35f * slam;
                pose.headPitch += 0.2f * rise - 0.3f * slam;
            }
            case 9 -> {
                // Arms raised overhead, then the body pitched forward into a deep crouch.
                float w = key(t, new float[]{0f, 0.38f, 0.43f, 1f}, 0f, 1f, 0f, 0f);
                // belly starts at 0.4, before w ends at 0.43, and holds at 1 until 0.75; arr keeps
                // the arms blended in from 0.1 to 0.88.
                float belly = key(t, new float[]{0f, 0.4f, 0.46f, 0.75f, 1f}, 0f, 0f, 1f, 1f, 0f);
                float arr = key(t, new float[]{0f, 0.1f, 0.88f, 1f}, 0f, 1f, 1f, 0f);
                for (int i = 0; i < 2; i++) {
                    float side = i == 0 ? 1f : -1f;
                    arm(pose, i, arr, -3.0f * w - 0.5f * belly, -side * (0.25f * w + 0.2f * belly),
                        -side * 0.12f * w + side * 0.05f * belly, -0.75f * w - 0.15f * belly);
                    pose.knee[i] += 0.2f * w + 1.3f * belly;
                    pose.legX[i] -= 0.75f * belly;
                    pose.legZ[i] += side * 0.1f * belly;
                }
                pose.pitch += -0.25f * w + 0.95f * belly;
                // The body drops by 0.8 at w = 1, while the arms are raised.
                pose.rootY -= 0.8f * w;
                pose.headPitch += 0.15f * belly;
            }
            case 10 -> {
                // Crouched lunge, then the arms rise overhead.
                float lunge = key(t, new float[]{0f, 0.3f, 0.45f, 0.55f, 1f}, 0f, 1f, 1f, 0f, 0f);
                float ram = key(t, new float[]{0f, 0.45f, 0.7f, 1f}, 0f, 0f, 1f, 1f);
                // arr stays at 1 after 0.1, so this action ends with the arms still at full
                // weight.
                float arr = key(t, new float[]{0f, 0.1f, 1f}, 0f, 1f, 1f);
                for (int i = 0; i < 2; i++) {
                    float side = i == 0 ? 1f : -1f;
                    arm(pose, i, arr, -0.55f * lunge - 2.95f * ram, 0f, side * (0.18f * lunge + 0.4f * ram), -0.2f * lunge - 0.55f * ram);
                    pose.knee[i] += 1.5f * lunge + 0.2f * ram;
                    pose.legX[i] -= 0.85f * lunge;
                }
                pose.pitch += 0.95f * lunge - 0.12f * ram;
            }
            case 11 -> {
                // Raised arms pulled further back, then brought down forward; fades out at the end.
                float wind = key(t, new float[]{0f, 0.3f, 0.4f, 1f}, 0f, 1f, 0f, 0f);
                float drop = key(t, new float[]{0f, 0.32f, 0.45f, 0.7f, 1f}, 0f, 0f, 1f, 0.7f, 0f);
                // hold is 1 until 0.7 and then fades, so after the drop the arms return toward the
                // incoming pose instead of staying lowered.
                float hold = key(t, new float[]{0f, 0.7f, 1f}, 1f, 1f, 0f);
                for (int i = 0; i < 2; i++) {
                    float side = i == 0 ? 1f : -1f;
                    arm(pose, i, hold, net.minecraft.class_3532.method_16439(drop, -2.95f - 0.4f * wind, -1.25f), 0f,
                        side * net.minecraft.class_3532.method_16439(drop, 0.42f, 0.15f),
                        net.minecraft.class_3532.method_16439(drop, -0.6f - 0.3f * wind, -0.1f));
                    pose.knee[i] += 0.4f * drop;
                }
                pose.legX[1] -= 0.5f * drop;
                pose.legX[0] += 0.25f * drop;
                pose.pitch += -0.35f * wind + 0.55f * drop;
                pose.rootZ -= 1.0f * drop;
            }
            case 12 -> {
                // Arms swung out to the sides, then brought up forward.
                float wind = key(t, new float[]{0f, 0.45f, 0.52f, 1f}, 0f, 1f, 0f, 0f);
                float strike = key(t, new float[]{0f, 0.5f, 0.56f, 0.8f, 1f}, 0f, 0f, 1f, 1f, 0f);
                float arr = key(t, new float[]{0f, 0.12f, 0.85f, 1f}, 0f, 1f, 1f, 0f);
                for (int i = 0; i < 2; i++) {
                    float side = i == 0 ? 1f : -1f;
                    // At wind = 1 the Y target is side * 0.65, and at strike = 1 it is -side *
                    // 0.62, so the arms swing across the body.
                    arm(pose, i, arr, -1.25f * wind - 1.5f * strike, side * 0.65f * wind - side * 0.62f * strike,
                        side * (1.0f * wind + 0.02f * strike), -0.25f * wind - 0.08f * strike);
                    pose.knee[i] += 0.3f * wind + 0.45f * strike;
                }
                pose.pitch += -0.15f * wind + 0.22f * strike;
                pose.rootZ -= 0.8f * strike;
                pose.headPitch -= 0.1f * wind;
            }
            case 13 -> {
                // Both arms forward, knees bent.
                float w = key(t, new float[]{0f, 0.4f, 0.55f, 1f}, 0f, 1f, 0.6f, 0f);
                for (int i = 0; i < 2; i++) {
                    float side = i == 0 ? 1f : -1f;
                    arm(pose, i, w, -1.55f, -side * 0.15f, side * 0.08f, -0.15f);
                    pose.knee[i] += 0.4f * w;
                }
                pose.pitch += 0.3f * w;
                pose.rootZ -= 1.0f * w;
            }
            case 14 -> {
                // Left arm raised high, then both arms driven forward.
                float wind = key(t, new float[]{0f, 0.38f, 0.48f, 1f}, 0f, 1f, 0f, 0f);
                float strike = key(t, new float[]{0f, 0.45f, 0.55f, 0.85f, 1f}, 0f, 0f, 1f, 1f, 0f);
                float arr = key(t, new float[]{0f, 0.1f, 0.9f, 1f}, 0f, 1f, 1f, 0f);
                // Index 0 winds up to X -2.85 while index 1 only reaches -0.6; at strike = 1 both
                // go to -1.4.
                arm(pose, 0, arr, -2.85f * wind - 1.4f * strike, 0.1f * wind - 0.1f * strike, 0.25f * wind + 0.1f * strike,
                    -0.7f * wind - 0.1f * strike);
                arm(pose, 1, arr, -0.6f * wind - 1.4f * strike, -0.4f * wind + 0.1f * strike, -0.6f * wind - 0.1f * strike, -0.3f);
                pose.headPitch -= 0.25f * wind;
                pose.pitch += -0.15f * wind + 0.2f * strike;
                for (int i = 0; i < 2; i++) {
                    pose.knee[i] += 0.35f * strike;
                }
                pose.rootZ -= 0.6f * strike;
            }
            case 15 -> {
                // Same key times as firstPerson uses for both cases 5 and 15.
                float wind = key(t, new float[]{0f, 0.45f, 0.58f, 1f}, 0f, 1f, 0f, 0f);
                float strike = key(t, new float[]{0f, 0.5f, 0.62f, 0.85f, 1f}, 0f, 0f, 1f, 0.6f, 0f);
                float arr = key(t, new float[]{0f, 0.12f, 0.85f, 1f}, 0f, 1f, 1f, 0f);
                for (int i = 0; i < 2; i++) {
                    float side = i == 0 ? 1f : -1f;
                    arm(pose, i, arr, -1.4f * wind - 0.7f * strike, -side * 0.75f * wind + side * 0.25f * strike,
                        side * 1.0f * strike, -1.7f * wind - 0.6f * strike);
                    pose.knee[i] += 0.6f * wind + 0.2f * strike;
                }
                pose.pitch += 0.2f * wind - 0.22f * strike;
                pose.headPitch -= 0.2f * strike;
            }
            case 16 -> {
                // One leg raised with the arms spread, then a crouch with the arms lowered.
                float boom = key(t, new float[]{0f, 0.45f, 0.55f, 1f}, 0f, 1f, 0f, 0f);
                float fade = key(t, new float[]{0f, 0.5f, 0.6f, 0.85f, 1f}, 0f, 0f, 1f, 0.6f, 0f);
                pose.legX[0] -= 1.5f * boom;
                pose.knee[0] += 1.6f * boom;
                for (int i = 0; i < 2; i++) {
                    float side = i == 0 ? 1f : -1f;
                    pose.armZ[i] += side * 0.7f * boom;
                    pose.knee[i] += 0.8f * fade;
                    arm(pose, i, fade, -0.3f, 0f, side * 0.4f, -0.6f);
                }
                pose.pitch += 0.35f * fade - 0.1f * boom;
            }
            case 17 -> {
                // Crouched with one leg lifted, then both arms raised with a short vertical shake.
                float cast = key(t, new float[]{0f, 0.15f, 0.40f, 0.55f, 1f}, 0f, 1f, 1f, 0f, 0f);
                // cast holds from 0.15 to 0.40 and is gone by 0.55; poke rises from 0.5 and holds
                // until 0.85.
                float poke = key(t, new float[]{0f, 0.5f, 0.6f, 0.85f, 1f}, 0f, 0f, 1f, 1f, 0f);
                float fade = key(t, new float[]{0f, 0.06f, 0.9f, 1f}, 0f, 1f, 1f, 0f);
                leg(pose, 0, cast, -1.35f, 0.08f, 1.45f);
                leg(pose, 1, cast, 0.25f, -0.10f, 1.90f);
                arm(pose, 0, cast, -0.45f, 0f, 0.20f, -0.2f);
                arm(pose, 1, cast, -0.90f, 0f, -0.3f, -1.2f);
                pose.pitch += 0.5f * cast;
                pose.headPitch += 0.35f * cast;
                for (int i = 0; i < 2; i++) {
                    float side = i == 0 ? 1f : -1f;
                    // The weight is fade * poke, so this blend is 0 until poke starts at 0.5; it
                    // runs after the cast blends and starts from what they left.
                    arm(pose, i, fade * poke, -2.4f, side * 0.2f, side * 1.0f, -0.55f);
                    pose.legZ[i] += side * 0.12f * poke;
                    pose.knee[i] += 0.25f * poke;
                }
                pose.pitch -= 0.4f * poke;
                pose.headPitch -= 0.5f * poke;
                // Vertical shake at rate 6 of age, gated by a key that is nonzero only between 0.4
                // and 0.6 and peaks at 0.5.
                pose.rootY += 0.6f * net.minecraft.class_3532.method_15374(age * 6.0f)
                    * key(t, new float[]{0f, 0.4f, 0.5f, 0.6f, 1f}, 0f, 0f, 1f, 0f, 0f);
            }
            // Actions without a case add nothing here, but the held states above have already been
            // applied.
            default -> { }
        }
    }

    // First-person arm offset as {x, y, z, extra X rotation in degrees}, or null when no action or state applies.
    static float[] firstPerson(net.minecraft.class_1657 player, boolean left, float partialTick) {
        JuggernautMovesClient.Vis vis = JuggernautMovesClient.vis(player);
        if (vis == null) return null;
        // side is +1 for the left arm and -1 for the right; some cases test left directly instead.
        float side = left ? 1f : -1f;
        float age = vis.age(partialTick);
        // Mirrors the early exit in apply, so both views end the action at the same age.
        boolean acting = vis.action != 0 && age < JuggernautMoves.LENGTH[vis.action];
        // The value 1 used when not acting never reaches the switch, which only runs while acting.
        float t = acting ? net.minecraft.class_3532.method_15363(age / JuggernautMoves.LENGTH[vis.action], 0f, 1f) : 1f;
        // Every case returns for both arms, so the held-state fallback is reached only when not
        // acting or for actions without a case here.
        if (acting) switch (vis.action) {
            case 4 -> {
                // Same swing keys as apply's case 4; the right arm moves further, with 30 degrees
                // of rotation at swing = 1 against 15 for the left.
                float swing = key(t, new float[]{0f, 0.3f, 0.38f, 0.66f, 1f}, 0f, 0f, 1f, 1f, 0f);
                return left ? new float[]{-0.12f * swing, -0.08f * swing, 0.05f * swing, 15f * swing}
                        : new float[]{side * 0.1f * swing, -0.25f * swing, 0.2f * swing, 30f * swing};
            }
            case 5, 15 -> {
                // Case 5 uses case 15's third-person timing here, not its own 0.3 and 0.40 keys,
                // so in first person the two actions share one curve.
                float rise = key(t, new float[]{0f, 0.45f, 0.58f, 1f}, 0f, 1f, 0f, 0f);
                float sink = key(t, new float[]{0f, 0.5f, 0.62f, 0.85f, 1f}, 0f, 0f, 1f, 0.6f, 0f);
                return new float[]{-side * 0.32f * rise + side * 0.5f * sink, 0.2f * rise - 0.1f * sink,
                        -0.2f * rise + 0.1f * sink, -20f * rise};
            }
            case 7 -> {
                float w = key(t, new float[]{0f, 0.08f, 0.55f, 1f}, 0f, 1f, 0.75f, 0f);
                return new float[]{-side * 0.10f * w, -0.25f * w, -0.25f * w, 35f * w};
            }
            case 8 -> {
                float w = key(t, new float[]{0f, 0.55f, 0.64f, 1f}, 0f, 1f, 0f, 0f);
                float slam = key(t, new float[]{0f, 0.6f, 0.68f, 0.85f, 1f}, 0f, 0f, 1f, 0.8f, 0f);
                return new float[]{-side * 0.30f * w + side * 0.6f * slam, 0.15f * w - 0.2f * slam,
                        -0.15f * w, -15f * w};
            }
            case 9 -> {
                float leap = key(t, new float[]{0f, 0.38f, 0.43f, 1f}, 0f, 1f, 0f, 0f);
                float slam = key(t, new float[]{0f, 0.4f, 0.46f, 0.75f, 1f}, 0f, 0f, 1f, 1f, 0f);
                // At t = 0.38, leap = 1 and slam = 0 give {-side * 0.15, 1.3, -0.10, -85}.
                return new float[]{-side * (0.15f * leap + 0.15f * slam), 1.3f * leap - 0.05f * slam,
                        -0.10f * leap - 0.3f * slam, -85f * leap + 25f * slam};
            }
            case 10 -> {
                float lunge = key(t, new float[]{0f, 0.3f, 0.45f, 0.55f, 1f}, 0f, 1f, 1f, 0f, 0f);
                float ram = key(t, new float[]{0f, 0.45f, 0.7f, 1f}, 0f, 0f, 1f, 1f);
                // From t = 0.7 on, lunge is 0 and ram is 1, giving {side * 0.2, 1.5, 0, -90}, the
                // same offsets case 11 starts from.
                return new float[]{-side * 0.1f * lunge + side * 0.2f * ram, -0.3f * lunge + 1.5f * ram,
                        -0.3f * lunge, 30f * lunge - 90f * ram};
            }
            case 11 -> {
                float boom = key(t, new float[]{0f, 0.32f, 0.45f, 0.7f, 1f}, 0f, 0f, 1f, 0.7f, 0f);
                // w is the complement of boom; at boom = 1 the result is {-side * 0.12, 0.05,
                // -0.4, -20}, and at boom = 0 it is the raised {side * 0.2, 1.5, 0, -90}.
                float w = 1f - boom;
                return new float[]{side * 0.2f * w - side * 0.12f * boom, 1.5f * w + 0.05f * boom, -0.4f * boom,
                        -90f * w - 20f * boom};
            }
            case 12 -> {
                float w = key(t, new float[]{0f, 0.45f, 0.52f, 1f}, 0f, 1f, 0f, 0f);
                float boom = key(t, new float[]{0f, 0.5f, 0.56f, 0.8f, 1f}, 0f, 0f, 1f, 1f, 0f);
                return new float[]{side * 0.45f * w - side * 0.3f * boom, -0.05f * w + 0.12f * boom,
                        0.1f * w - 0.15f * boom, -25f * boom};
            }
            case 13 -> {
                float w = key(t, new float[]{0f, 0.4f, 0.55f, 1f}, 0f, 1f, 0.6f, 0f);
                return new float[]{-side * 0.15f * w, 0.15f * w, -0.55f * w, -25f * w};
            }
            case 14 -> {
                float wind = key(t, new float[]{0f, 0.38f, 0.48f, 1f}, 0f, 1f, 0f, 0f);
                float strike = key(t, new float[]{0f, 0.45f, 0.55f, 0.85f, 1f}, 0f, 0f, 1f, 1f, 0f);
                // Only the left arm gets the high wind-up (Y 0.55, -60 degrees), consistent with
                // index 0 (side +1) being the raised arm in apply's case 14.
                if (left) {
                    return new float[]{-0.05f * wind, 0.55f * wind + 0.15f * strike, -0.1f * wind - 0.5f * strike,
                            -60f * wind - 30f * strike};
                }
                return new float[]{-side * 0.1f * strike, 0.1f * strike, -0.5f * strike, -30f * strike};
            }
            // Falls through to the held-state checks below.
            default -> { }
        }
        // Held states outside an action.
        if (vis.on(96)) return new float[]{ side * 0.32f, 1.85f, 0.10f, -90f };
        if (vis.on(128))  return new float[]{ side * 0.10f, 1.20f, 0.00f, -80f };
        return null;
    }
}

/*
 * Drives the client-side look of a player changing into the monster and back, keyed on the age
 * that AbomForm reports. Timing helpers turn that age into per-part progress from 0 to 1 against
 * fixed beat tables. The stock model is posed, warped by humanMatrix and has its claimed parts
 * hidden, while layer records each stock part's matrix into HUMAN every frame. morph then reads
 * HUMAN to blend the monster cubes from those captured sockets toward their own places. The client
 * tick walks the timeline for each player, and TRACKS keeps the last age seen so each sound or
 * gore mark fires once as it is crossed.
 */
package com.talvevik.abom.client;

import com.talvevik.FastVertex;
import com.talvevik.TalveVik;
import com.talvevik.abom.Abom;
import com.talvevik.abom.AbomForm;
import com.talvevik.abom.AbomSounds;
import com.talvevik.abomination.AbominationRenderer;
import com.talvevik.absorb.client.AbsorbClient;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import net.minecraft.class_1657;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_572;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_742;
import net.minecraft.class_7833;

/**
 * Client side of the abomination transform: poses and warps the stock player model, draws the
 * skin tint, veins and back spikes, blends the monster's cubes out of the human parts, and plays
 * the timed sounds and gore.
 */
@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class AbomTransformClient {

    /**
     * Holds only static members and is never instantiated.
     */
    private AbomTransformClient() {
    }

    /**
     * Overlay texture that layer draws over the stock model, with its alpha taken from the veins
     * ramp.
     */
    static final class_2960 VEINS =
            new class_2960("talvevik", "textures/abomination/veins.png");

    /**
     * The six part names shared by progress, parts, layer and morph. part and over send any name
     * outside their first five branches to the body.
     */
    static final String[] GROUPS = {"body", "leftArm", "rightArm", "leftLeg", "rightLeg", "head"};

    /** Spike sites on the back, in model pixels. */
    static final float[][] SPINE = {
            // x, y, tilt, length
            {0f, 2.6f, 0f, 26},
            {-1.3f, 4.4f, -24, 30},
            {1.3f, 4.4f, 24, 30},
            {0f, 6.4f, 0f, 22},
            {-1.5f, 8.2f, -28, 24},
            {1.5f, 8.2f, 28, 24},
            {0f, 10.2f, 0f, 16},
    };

    /** Last seen age per transforming player: timeline events fire when it crosses their marks. */
    static final java.util.Map<class_1657, Track> TRACKS = new java.util.WeakHashMap<>();

    /** Stock part matrices captured in the layer pass, read back by the morph. */
    static final java.util.Map<Integer, java.util.Map<String, org.joml.Matrix4f>> HUMAN =
            new java.util.HashMap<>();

    /**
     * Transform ticks at which each part's warp windows open; surge gives each window 3.5 ticks.
     * The body uses indices 0 to 3, arms and legs 0 to 4, and the head all six, so the body's last
     * window opens at 61 and the head's at 75.
     */
    static final float[] BEATS = {40, 47, 54, 61, 68, 75};
    /**
     * Revert ticks. While reverting, progress and growth average all six for every part, so all
     * parts unwind together.
     */
    static final float[] BACK_BEATS = {6, 12, 18, 24, 30, 36};

    /** Full-growth scale factors. */
    static final float WIDE = 2.0f, TALL = 1.83f;

    /** Human part -> matching monster bone. */
    static final java.util.Map<String, String> JOINT = java.util.Map.of(
            "leftArm", "armR", "rightArm", "armL", "leftLeg", "legR", "rightLeg", "legL", "head", "head");

    // === phase arithmetic ===

    /** Average eased progress over the beats from {@code from} to {@code to}. */
    static float surge(float age, float[] beats, int from, int to) {
        // Averages one AbomForm.smooth window of 3.5 ticks per beat. For the body (from 0, to 3)
        // it sums the windows opening at 40, 47, 54 and 61 and divides by 4. Callers always pass
        // to ≥ from, which keeps the divisor positive.
        float sum = 0;
        for (int k = from; k <= to; k++) {
            sum += AbomForm.smooth(age, beats[k], beats[k] + 3.5f);
        }
        return sum / (to - from + 1);
    }

    /**
     * Returns the last BEATS index a part waits for: 3 for the body, 5 for the head and 4 for
     * every other name, arms and legs included.
     */
    static int last(String group) {
        return group.equals("body") ? 3 : group.equals("head") ? 5 : 4;
    }

    /** Where one part stands in its warp right now: 0 still human, 1 claimed by the monster. */
    static float progress(class_1657 player, String group, float partialTick) {
        AbomForm.State state = AbomForm.state(player);
        if (state == null) {
            // No tracked state: snap to the flagged end state.
            return Abom.flagged(player) ? 1f : 0f;
        }
        // The age includes partialTick, so the blend moves smoothly between ticks.
        float age = AbomForm.age(player, partialTick);
        // While reverting, every part shares the six BACK_BEATS windows and the value is inverted,
        // so parts start near 1 and fall toward 0.
        if (state.reverting) {
            return 1f - surge(age, BACK_BEATS, 0, 5);
        }
        return surge(age, BEATS, 0, last(group));
    }

    /** Eased overall-growth progress (inverted while reverting), 0 without a tracked state. */
    static float growth(class_1657 player, float partialTick) {
        // Uses the same beat tables as progress, but always over all six beats whatever the part.
        // Growth therefore follows the head's schedule and only finishes after the last window.
        AbomForm.State state = AbomForm.state(player);
        if (state == null) {
            return 0f;
        }
        float age = AbomForm.age(player, partialTick);
        return state.reverting ? 1f - surge(age, BACK_BEATS, 0, 5) : surge(age, BEATS, 0, 5);
    }

    /**
     * Largest progress over the six parts, so it goes above 0 as soon as any one part has begun
     * warping.
     */
    static float any(class_1657 player, float partialTick) {
        float max = 0;
        for (String group : GROUPS) {
            max = Math.max(max, progress(player, group, partialTick));
        }
        return max;
    }

    /**
     * Smallest progress over the six parts, starting from 1. It reaches 1 only when every part is
     * fully claimed.
     */
    static float all(class_1657 player, float partialTick) {
        float min = 1;
        for (String group : GROUPS) {
            min = Math.min(min, progress(player, group, partialTick));
        }
        return min;
    }

    public static boolean monster(class_1657 player, float partialTick) {
        // Abom.shaped is checked first, so a player without it is never drawn as the monster,
        // whatever AbomForm reports.
        if (!Abom.shaped(player)) {
            return false;
        }
        // True once any single part has begun its warp.
        return any(player, partialTick) > 0;
    }

    /**
     * The stock body is hidden only when every part's progress is at least 1. This includes the
     * no-state case, where Abom.flagged sets progress to 1.
     */
    public static boolean hideHuman(class_1657 player, float partialTick) {
        return all(player, partialTick) >= 1f;
    }

    // === the stock rig, growing ===

    static class_630 part(class_591<?> model, String group) {
        // Maps each part name to its base piece on the model. The default branch covers "body" and
        // any unknown name.
        return switch (group) {
            case "head" -> model.field_3398;
            case "leftArm" -> model.field_3401;
            case "rightArm" -> model.field_27433;
            case "leftLeg" -> model.field_3392;
            case "rightLeg" -> model.field_3397;
            default -> model.field_3391;
        };
    }

    static class_630 over(class_591<?> model, String group) {
        // Overlay counterparts of part, with the same default, so parts and pose always handle
        // base and overlay in matching pairs.
        return switch (group) {
            case "head" -> model.field_3394;
            case "leftArm" -> model.field_3486;
            case "rightArm" -> model.field_3484;
            case "leftLeg" -> model.field_3479;
            case "rightLeg" -> model.field_3482;
            default -> model.field_3483;
        };
    }

    /** Hides the stock parts (and their overlays) the morph has already claimed. */
    public static void parts(class_591<?> model, class_1657 player, float partialTick) {
        // Skips all the work for players that are neither changing nor holding tracked state.
        if (!AbomForm.changing(player) && AbomForm.state(player) == null) {
            return;
        }
        for (String group : GROUPS) {
            // Only ever clears field_3665 and never sets it back, so a part with progress 0 keeps
            // whatever value it already had.
            if (progress(player, group, partialTick) > 0) {
                part(model, group).field_3665 = false;
                over(model, group).field_3665 = false;
            }
        }
    }

    /** How much of the stock body survives right now. */
    static float human(class_1657 player, float partialTick) {
        AbomForm.State state = AbomForm.state(player);
        if (state == null) {
            return 0f;
        }
        // During the transform the value is 1 until the 40–82 window begins, then falls. During
        // the revert it rises over ticks 30–50. layer stops drawing the tint and veins once this
        // reaches 0.
        float age = AbomForm.age(player, partialTick);
        return state.reverting ? AbomForm.smooth(age, 30, 50) : 1f - AbomForm.smooth(age, 40, 82);
    }

    // === the bodywork: swell, bloom, then collapse ===

    /**
     * The human body's warp: it swells with the beats, tips forward about a point 0.75 above the
     * feet, sinks a little and scales toward the giant's size; on the way back it straightens and
     * shrinks. Overall growth eases through {@link #growth}.
     */
    public static org.joml.Matrix4f humanMatrix(class_1657 player, float partialTick) {
        // Starts as identity and is returned unchanged when there is no tracked state, so callers
        // can apply it unconditionally.
        org.joml.Matrix4f matrix = new org.joml.Matrix4f();
        AbomForm.State state = AbomForm.state(player);
        if (state == null) {
            return matrix;
        }
        float age = AbomForm.age(player, partialTick);
        float g = growth(player, partialTick);
        float swell, tilt, sink;
        if (!state.reverting) {
            // swell adds up to 0.08 over ticks 6–38, plus a 0.05 pulse from beat that fades over
            // ticks 60–70. For example, a full ramp landing on a beat mark gives 1 + 0.08 + 0.05 =
            // 1.13.
            swell = 1f + 0.08f * AbomForm.smooth(age, 6, 38)
                    + 0.05f * beat(age) * (1f - AbomForm.smooth(age, 60, 70));
            tilt = 34f * AbomForm.smooth(age, 16, 26);
            sink = 0.12f * AbomForm.smooth(age, 18, 26);
        } else {
            // Reverting plays the terms backward on later windows: swell drops over 30–50, and
            // tilt and sink drop over 48–62, with no beat pulse.
            swell = 1f + 0.08f * (1f - AbomForm.smooth(age, 30, 50));
            tilt = 34f * (1f - AbomForm.smooth(age, 48, 62));
            sink = 0.12f * (1f - AbomForm.smooth(age, 48, 62));
        }
        // The rotation pivots at this height, so points near it move less than the head as the
        // body tips.
        float anchor = 0.75f;
        // JOML post-multiplies, so a vertex is scaled first, then turned by -tilt degrees about
        // the anchor height, and the sink is applied last.
        matrix.translate(0, -sink, 0);
        matrix.translate(0, anchor, 0);
        matrix.rotate(class_7833.field_40714.rotationDegrees(-tilt));
        matrix.translate(0, -anchor, 0);
        // Width and depth grow toward WIDE and height toward TALL with g, all multiplied by swell.
        // At g = 1 with swell 1 the factors are 2.0, 1.83 and 2.0; at g = 0 with swell 1.08 all
        // three are 1.08.
        matrix.scale((1f + (WIDE - 1f) * g) * swell, (1f + (TALL - 1f) * g) * swell,
                (1f + (WIDE - 1f) * g) * swell);
        return matrix;
    }

    static float beat(float age) {
        float beat = 0f;
        // Pulse marks in ticks. Most gaps are under 8, so their windows overlap and the strongest
        // contribution wins.
        float[] marks = {0, 4, 11, 18, 24, 30, 36, 40, 47, 54, 61, 68, 75};
        for (float mark : marks) {
            float d = age - mark;
            // Each mark contributes exp(-0.55·d) for 8 ticks after it. At age 41 the mark at 40
            // gives exp(-0.55) ≈ 0.58 and the mark at 36 gives exp(-2.75) ≈ 0.06, so beat is 0.58.
            // Outside every window the result is 0.
            if (d >= 0 && d < 8) {
                beat = Math.max(beat, (float) Math.exp(-d * 0.55));
            }
        }
        return beat;
    }

    static boolean warping(class_1657 player, float partialTick) {
        // Keeps the warp applied 4 ticks past each timeline's end: up to 114 ticks for the
        // transform and 68 for the revert.
        AbomForm.State state = AbomForm.state(player);
        return state != null && AbomForm.age(player, partialTick)
                <= (state.reverting ? 64 : 110) + 4;
    }

    /** Applies the bodywork matrix to the stack. */
    public static void rotate(class_1657 player, class_4587 pose, float partialTick) {
        if (warping(player, partialTick)) {
            // rotate and undo each rebuild the matrix from the same player and partialTick and
            // share the warping test, so a matched pair leaves the stack as it was.
            pose.method_34425(humanMatrix(player, partialTick));
        }
    }

    /** Undoes {@link #rotate}. */
    public static void undo(class_1657 player, class_4587 pose, float partialTick) {
        if (warping(player, partialTick)) {
            // Multiplies by the inverse of the matrix rotate applied. It must be called with the
            // same arguments after rotate, or the stack keeps a leftover warp.
            pose.method_34425(humanMatrix(player, partialTick).invert());
        }
    }

    /**
     * Scripted human pose in the wind-up: resets the arm and body scale, then adds a lean that
     * builds with the beats, bracing arms, a widening chest and a bob.
     */
    public static void pose(class_572<?> model, class_1657 player, float partialTick) {
        // These six scale values are reset before any early return, so a player outside the
        // wind-up is drawn at scale 1 even if an earlier call on this model enlarged them.
        model.field_3401.field_37938 = 1;
        model.field_3401.field_37940 = 1;
        model.field_27433.field_37938 = 1;
        model.field_27433.field_37940 = 1;
        model.field_3391.field_37938 = 1;
        model.field_3391.field_37940 = 1;
        if (!Abom.has(player) || AbomForm.state(player) == null) {
            return;
        }
        float age = AbomForm.age(player, partialTick);
        // Outside a change, the scripted pose applies only in the first 4 ticks of age.
        if (!AbomForm.changing(player) && age > 4) {
            return;
        }
        boolean rev = AbomForm.reverting(player);
        // The bob oscillates with the player's tick count. While transforming its amplitude is
        // 0.04 plus up to 0.06 from beat; while reverting it fades from 0.04 over ticks 8–28.
        float bob = (float) Math.sin((player.field_6012 + partialTick) * 3.1f)
                * (rev ? 0.04f * (1f - AbomForm.smooth(age, 8, 28)) : 0.04f + 0.06f * beat(age));
        // Transform only. lean is an up window over 0–5 times a down window over 8–13, and crouch
        // is an up window over 8–13 times a down window over 18–24, so crouch takes over as lean
        // fades. tense builds over 16–26 and, on revert, fades over 48–62.
        float lean = rev ? 0f : AbomForm.smooth(age, 0, 5) * (1f - AbomForm.smooth(age, 8, 13));
        float crouch = rev ? 0f : AbomForm.smooth(age, 8, 13) * (1f - AbomForm.smooth(age, 18, 24));
        float tense = rev ? 1f - AbomForm.smooth(age, 48, 62) : AbomForm.smooth(age, 16, 26);
        // Arm scale reaches 1.35 and the body takes 60% of the extra, so grow 1.35 gives a body
        // scale of 1 + 0.35·0.6 = 1.21.
        float grow = rev ? 1f + 0.35f * (1f - AbomForm.smooth(age, 20, 50))
                : 1f + 0.35f * AbomForm.smooth(age, 10, 40);

        model.field_3401.field_37938 = model.field_27433.field_37938 = grow;
        model.field_3401.field_37940 = model.field_27433.field_37940 = grow;
        model.field_3391.field_37938 = model.field_3391.field_37940 = 1f + (grow - 1f) * 0.6f;

        model.field_3391.field_3654 = 0.2f * tense + bob * 0.5f;
        model.field_3398.field_3654 = 0.55f * lean + 0.25f * crouch + 0.7f * tense + bob;
        model.field_3398.field_3675 = bob * 1.5f;
        // Both arms share one swing, with the bob added to one arm and subtracted from the other.
        // The other two angle fields are mirrored in sign between the arms.
        float arm = -1.1f * lean - 2.7f * crouch - 0.9f * tense;
        model.field_3401.field_3654 = arm + bob;
        model.field_27433.field_3654 = arm - bob;
        model.field_3401.field_3674 = 0.35f * lean + 0.7f * crouch - 0.25f * tense;
        model.field_27433.field_3674 = -0.35f * lean - 0.7f * crouch + 0.25f * tense;
        model.field_3401.field_3675 = -0.5f * lean;
        model.field_27433.field_3675 = 0.5f * lean;
        // Full tense gives 34 degrees, about 0.593 radians. The legs also get small, unequal
        // offsets so they do not sit symmetrically.
        float leg = (float) Math.toRadians(34) * tense;
        model.field_3392.field_3654 = -leg - 0.12f * tense;
        model.field_3397.field_3654 = -leg + 0.22f * tense;
        model.field_3392.field_3674 = 0.14f * tense;
        model.field_3397.field_3674 = -0.14f * tense;
        // Overlays are copied from their base parts after the base angles are set, so they follow
        // this frame's pose. class_572 exposes field_3394 directly; the other overlays are reached
        // through the class_591 check.
        model.field_3394.method_17138(model.field_3398);
        if (model instanceof class_591<?> pm) {
            pm.field_3483.method_17138(pm.field_3391);
            pm.field_3484.method_17138(pm.field_27433);
            pm.field_3486.method_17138(pm.field_3401);
            pm.field_3482.method_17138(pm.field_3397);
            pm.field_3479.method_17138(pm.field_3392);
        }
    }

    // === layers: veins, tissue, spike emergence ===

    /**
     * Captures where each stock part sits for the morph, then draws the green skin tint, the veins
     * and, while transforming, the back spikes.
     */
    public static void layer(class_4587 pose, class_4597 buffers, int light, int overlay,
                             class_591<?> model, class_742 player, float partialTick) {
        AbomForm.State state = AbomForm.state(player);
        if (state == null) {
            // Dropping the entry when there is no state makes morph return null for this player.
            HUMAN.remove(player.method_5628());
            return;
        }
        float age = AbomForm.age(player, partialTick);
        // Past 70 ticks of revert or 110 of transform, captures stop and the entry is dropped.
        if (age > (state.reverting ? 70 : 110)) {
            HUMAN.remove(player.method_5628());
            return;
        }
        // Capture where each part sits in the stock rig this frame.
        java.util.Map<String, org.joml.Matrix4f> map = HUMAN.computeIfAbsent(
                player.method_5628(), id -> new java.util.HashMap<>());
        // The map is keyed by method_5628, the same key morph reads. Each part's transform is
        // applied inside its own method_22903/method_22909 bracket, and the copy is taken inside
        // that bracket.
        for (String group : GROUPS) {
            pose.method_22903();
            part(model, group).method_22703(pose);
            // A new Matrix4f is stored so that later changes to the pose do not alter the capture.
            map.put(group, new org.joml.Matrix4f(pose.method_23760().method_23761()));
            pose.method_22909();
        }
        // Captures are taken before this return, so morph still has sockets after the stock body
        // has gone.
        float human = human(player, partialTick);
        if (human <= 0) {
            return;
        }
        // Veins ramp in over ticks 8–30 to full alpha. On revert they start at 0.9 and fade over
        // 30–56.
        float veins = state.reverting ? 0.9f * (1f - AbomForm.smooth(age, 30, 56))
                : AbomForm.smooth(age, 8, 30);
        // The green tint (0.5, 0.72, 0.36) is drawn with the player's own skin texture at alpha up
        // to 0.7. It ramps in over 14–40 and, on revert, fades over 34–58.
        float skin = state.reverting ? 0.7f * (1f - AbomForm.smooth(age, 34, 58))
                : 0.7f * AbomForm.smooth(age, 14, 40);
        // The 0.01 floor skips passes that would be nearly invisible.
        if (skin > 0.01f) {
            model.method_2828(pose, buffers.getBuffer(class_1921.method_23580(player.method_3117())),
                    light, overlay, 0.5f, 0.72f, 0.36f, skin);
        }
        if (veins > 0.01f) {
            model.method_2828(pose, buffers.getBuffer(class_1921.method_23580(VEINS)),
                    light, overlay, 1f, 1f, 1f, veins);
        }
        // Spikes grow only during the transform; the revert draws none.
        if (!state.reverting) {
            spikes(pose, buffers, light, model, player, age, partialTick);
        }
    }

    /**
     * The back spikes: a wound at each site once its mark has passed, then a column of four
     * tapering, curving boxes that rises out of it with a small overshoot.
     */
    static void spikes(class_4587 pose, class_4597 buffers, int light,
                       class_591<?> model, class_1657 player, float age, float partialTick) {
        // Draws nothing before the first spike mark, or once field_3665 on the body is false,
        // which parts sets when body progress rises above 0.
        if (age < AbomForm.SPIKES[0] || !model.field_3391.field_3665) {
            return;
        }
        // This outer bracket is closed at the end of the method. Each site also gets its own inner
        // bracket so translations do not accumulate across sites.
        pose.method_22903();
        // Spikes ride the posed body.
        model.field_3391.method_22703(pose);
        class_4588 glands = buffers.getBuffer(class_1921.method_23580(Gore.ATLAS));
        // Each site pairs AbomForm.SPIKES[i] with SPINE[i], limited by the shorter array.
        for (int i = 0; i < AbomForm.SPIKES.length && i < SPINE.length; i++) {
            // Wounds are skipped whenever Gore.on() is false; the spike columns below still draw.
            if (age < AbomForm.SPIKES[i] || !Gore.on()) {
                continue;
            }
            float[] m = SPINE[i];
            pose.method_22903();
            // Pixel coordinates are divided by 16. Wounds and columns use the same z offset of
            // 0.12625, so each column rises from its wound.
            pose.method_46416(m[0] / 16f, m[1] / 16f, 0.12625f);
            // Wound size grows from 0.2 to 0.3 over the first 4 ticks after the site's mark. For
            // example, 2 ticks in it is 0.2 + 0.1·0.5 = 0.25.
            float wetness = 0.2f + 0.1f * Math.min(1f, (age - AbomForm.SPIKES[i]) / 4f);
            wound(glands, pose, light, wetness, 0);
            pose.method_22909();
        }
        // Columns go into a separate buffer built from Gore.WHITE and take their colour per
        // vertex.
        class_4588 skin = buffers.getBuffer(class_1921.method_23578(Gore.WHITE));
        for (int i = 0; i < AbomForm.SPIKES.length && i < SPINE.length; i++) {
            float birth = AbomForm.SPIKES[i];
            if (age < birth) {
                continue;
            }
            // Eased rise with a small overshoot.
            float grow = AbomForm.smooth(age, birth, birth + 3.5f) + 0.18f * (float) Math.sin(
                    class_3532.method_15363((age - birth) / 3.5f, 0f, 1f) * Math.PI);
            float[] m = SPINE[i];
            // The sine term in grow adds up to 0.18 halfway through the 3.5-tick window and
            // returns to 0 at its end, which gives the overshoot. Length is converted from pixels
            // and scaled by 1.25, so the first site (26 pixels) reaches 26/16·1.25 ≈ 2.03 at grow
            // 1.
            float height = m[3] / 16f * 1.25f * grow;
            pose.method_22903();
            pose.method_46416(m[0] / 16f, m[1] / 16f, 0.12625f);
            // The sideways tilt is 60% of the site's value, so 24 becomes 14.4 degrees, applied
            // before the fixed 116-degree turn.
            pose.method_22907(class_7833.field_40716.rotationDegrees(m[2] * 0.6f));
            pose.method_22907(class_7833.field_40714.rotationDegrees(116f));
            float base = 0.09f;
            for (int s = 0; s < 4; s++) {
                // The radius drops by 22% of the base per segment: 0.09, 0.0702, 0.0504 and
                // 0.0306.
                float r = base * (1f - s * 0.22f);
                float seg = height / 4f;
                // Colour shades from dark red at the base toward pale bone at the tip.
                float t = !Gore.on() ? 1f : s == 0 ? 0.35f : s == 1 ? 0.75f : 1f;
                // t is 0.35, 0.75, 1 and 1 for the four segments, or 1 for all of them with gore
                // off. Each colour channel is blended between its dark and pale value by t.
                float cr = class_3532.method_16439(t, 0.50f, 0.93f);
                float cg = class_3532.method_16439(t, 0.03f, 0.88f);
                float cb = class_3532.method_16439(t, 0.03f, 0.76f);
                // Each box spans from 5% below its segment to 105% of it, overlapping its
                // neighbours so no gap opens at the bends.
                Gore.box(pose.method_23760(), skin, -r, -seg * 0.05f, -r, r, seg * 1.05f, r,
                        0f, 0f, 1f, 1f, cr, cg, cb, light);
                pose.method_46416(0, seg, 0);
                // After each segment the pose moves up by that segment's length and bends 6
                // degrees, so the column curves as it rises.
                pose.method_22907(class_7833.field_40714.rotationDegrees(6f));
            }
            pose.method_22909();
        }
        pose.method_22909();
    }

    /** A dark red wound quad centred on a spike site. */
    static void wound(class_4588 found, class_4587 pose, int light, float wide, float tall) {
        class_4587.class_4665 entry = pose.method_23760();
        // The texture window covers pixels 16–32 across and 32–48 down of a 64-pixel sheet.
        float u0 = 16f / 64f, v0 = 32f / 64f, u1 = 32f / 64f, v1 = 48f / 64f;
        // The quad is wide across and twice wide tall, so wide 0.25 gives a 0.25 by 0.5 quad.
        float[][] corners = {
                {-wide * 0.5f, -wide, 0, u0, v1}, {wide * 0.5f, -wide, 0, u1, v1},
                {wide * 0.5f, wide, 0, u1, v0}, {-wide * 0.5f, wide, 0, u0, v0},
        };
        for (float[] c : corners) {
            // All four corners get the same near-opaque red and the normal (0, 0, 1).
            FastVertex.put(found, entry.method_23761(), entry.method_23762(), c[0], c[1], c[2],
                    0.55f, 0.03f, 0.04f, 0.95f, c[3], c[4], class_4608.field_21444, light, 0, 0, 1);
        }
    }

    // === morph: human parts into monster cubes ===

    /**
     * Visitor that draws each monster cube moving from its captured human part toward its own
     * place as that part's progress rises; null when there is nothing to morph.
     */
    public static AbomModel.Visit morph(class_1657 player, float partialTick) {
        if (AbomForm.state(player) == null) {
            return null;
        }
        java.util.Map<String, org.joml.Matrix4f> mats = HUMAN.get(player.method_5628());
        // No captured matrices means layer has not run for this player or has dropped the entry.
        // Once every part is claimed, the monster draws without a visitor.
        if (mats == null || all(player, partialTick) >= 1f) {
            return null;
        }
        // These values are read once per call, so every cube in this draw sees the same time, body
        // progress and growth.
        final float time = player.field_6012 + partialTick;
        final float body = progress(player, "body", partialTick);
        final float g = growth(player, partialTick);
        // Filled by bone and read by cube. A cube gets a cling only if its group's bone was
        // visited earlier through this visitor.
        final java.util.Map<String, org.joml.Vector3f> detach = new java.util.HashMap<>();

        return new AbomModel.Visit() {
            @Override
            public boolean skip(AbominationRenderer.Cube cube) {
                // Cubes whose part has not started stay hidden, leaving that area to the stock
                // model.
                return progress(player, cube.group(), partialTick) <= 0f;
            }

            @Override
            public void bone(String bone, class_4587 pose) {
                // More than one human part could name the same bone, so every entry is scanned.
                for (var e : JOINT.entrySet()) {
                    if (!e.getValue().equals(bone)) {
                        continue;
                    }
                    org.joml.Matrix4f socket = mats.get(e.getKey());
                    if (socket == null) {
                        continue;
                    }
                    float[] at = AbominationRenderer.ORIGINS.get(e.getKey());
                    org.joml.Vector3f now = pose.method_23760().method_23761().transformPosition(
                            new org.joml.Vector3f(at[0], at[1], at[2]));
                    org.joml.Vector3f pull = socket.transformPosition(new org.joml.Vector3f());
                    // The offset runs from where the bone's origin is now to the captured human
                    // origin, scaled by 1 − body. At body 0.25 the bone is pulled 75% of the way
                    // back; at body 1 it is not pulled at all.
                    detach.put(e.getKey(), pull.sub(now).mul(1f - body));
                }
            }

            @Override
            public void cube(AbominationRenderer.Cube cube, class_4587 pose, class_4588 into,
                             int light, int overlay) {
                org.joml.Matrix4f socket = mats.get(cube.group());
                float progress = progress(player, cube.group(), partialTick);
                org.joml.Vector3f cling = detach.get(cube.group());
                // A cube is drawn plainly when its part has no capture, or when it is fully
                // progressed and its cling is shorter than 1e-4 (1e-8 squared).
                if (socket == null || progress >= 1f && (cling == null || cling.lengthSquared() < 1e-8f)) {
                    AbomModel.emit(cube, pose, into, light, overlay);
                    return;
                }
                pose.method_22903();
                AbomModel.pivot(pose, cube.origin()[0], cube.origin()[1], cube.origin()[2],
                        cube.rotation()[0], cube.rotation()[1], cube.rotation()[2]);
                float[][] corners = AbomModel.corners(cube);
                // position returns corners already in final space, so the vertex calls below take
                // them as they are.
                org.joml.Vector3f[] warped = new org.joml.Vector3f[8];
                for (int i = 0; i < 8; i++) {
                    warped[i] = position(cube.group(), corners[i], pose.method_23760().method_23761(),
                            socket, progress, time, cling, g);
                }
                // Tint: warmer while the part is still mid-warp.
                float r = Math.min(1f, class_3532.method_16439(progress, 1.25f, 1f));
                // Red is capped at 1 at every progress. Green and blue move from 0.78 and 0.72
                // toward 1 as progress goes from 0 to 1, so mid-warp parts look warmer.
                float gr = class_3532.method_16439(progress, 0.78f, 1f);
                float b = class_3532.method_16439(progress, 0.72f, 1f);
                org.joml.Matrix3f normalMat = pose.method_23760().method_23762();
                for (int face = 0; face < 6; face++) {
                    float[] u = cube.uv()[face];
                    float[] normal = AbominationRenderer.NORMALS[face];
                    // Each face's uv holds two opposite corners. The four texture corners follow
                    // the vertex order given by AbominationRenderer.INDICES.
                    float[][] uvc = {{u[0], u[3]}, {u[2], u[3]}, {u[2], u[1]}, {u[0], u[1]}};
                    // Normals come from the unwarped face direction, not from the warped corners.
                    org.joml.Vector3f normalOut = normalMat.transform(
                            new org.joml.Vector3f(normal[0], normal[1], normal[2]));
                    for (int corner = 0; corner < 4; corner++) {
                        org.joml.Vector3f at = warped[AbominationRenderer.INDICES[face][corner]];
                        into.method_22912(at.x, at.y, at.z);
                        into.method_22915(r, gr, b, 1f)
                                .method_22913(uvc[corner][0], uvc[corner][1])
                                .method_22922(overlay)
                                .method_22916(light)
                                .method_22914(normalOut.x, normalOut.y, normalOut.z)
                                .method_1344();
                    }
                }
                pose.method_22909();
            }
        };
    }

    /**
     * Blends one monster cube corner from a matching point on the stock human part to its own
     * posed place as progress rises, with a small wobble mid-way.
     */
    static org.joml.Vector3f position(String group, float[] pivot, org.joml.Matrix4f skeleton,
                                      org.joml.Matrix4f socket, float progress, float time,
                                      org.joml.Vector3f cling, float g) {
        org.joml.Vector3f giant = skeleton.transformPosition(new org.joml.Vector3f(pivot[0], pivot[1], pivot[2]));
        if (cling != null) {
            giant.add(cling);
        }

        // The corner is normalised into its group's BOUNDS box, read as min x, y, z then max x, y,
        // z, which gives u, v and w from 0 to 1.
        float[] box = AbomModel.BOUNDS.get(group);
        float u = (pivot[0] - box[0]) / (box[3] - box[0]);
        float v = (pivot[1] - box[1]) / (box[4] - box[1]);
        float w = (pivot[2] - box[2]) / (box[5] - box[2]);
        boolean head = group.equals("head"), core = group.equals("body");
        // These are the matching stock part sizes in pixels: body 8 by 12 by 4, head 8 cubed,
        // limbs 4 by 12 by 4. The 0.94 factor keeps points slightly inside them.
        float depth = head || core ? 8f : 4f, height = head ? 8f : 12f, breadth = head ? 8f : 4f;
        float side = group.equals("leftArm") ? -1f : group.equals("rightArm") ? 1f : 0f;
        float drop = head ? -8f : group.endsWith("Arm") ? -2f : 0f;
        // x and y are mirrored through (0.5 − u) and (0.5 − v). For the head corner at u = v = w =
        // 0 this gives x = 3.76/16 ≈ 0.235, y = (−8 + 4 + 3.76)/16 = −0.015 and z = −3.76/16 ≈
        // −0.235.
        org.joml.Vector3f place = new org.joml.Vector3f(
                (side + (0.5f - u) * depth * 0.94f) / 16f,
                (drop + height * 0.5f + (0.5f - v) * height * 0.94f) / 16f,
                (w - 0.5f) * breadth * 0.94f / 16f);
        // At g = 1 the head point is divided by 2, 1.83 and 2.
        if (head) {
            // Cancel the growth scale the captured head frame already carries.
            place.mul(1f / (1f + (WIDE - 1f) * g), 1f / (1f + (TALL - 1f) * g), 1f / (1f + (WIDE - 1f) * g));
        }
        org.joml.Vector3f human = socket.transformPosition(place);

        // The wobble follows time and corner position. Its 0.035 amplitude is scaled by
        // sin(progress·π), so it is zero at progress 0 and 1 and largest at 0.5.
        float wave = (float) Math.sin(time * 0.9f + pivot[0] * 1.7f + pivot[1] * 1.3f + pivot[2] * 2.1f)
                * 0.035f * (float) Math.sin(progress * Math.PI);
        // At progress 0 the corner sits on the human part; at progress 1 it sits on the monster's
        // place plus cling.
        return human.lerp(giant, progress).add(wave, wave * 0.6f, wave);
    }

    // === the timeline: every exchange gets its wet sound ===

    /** Resets the player's tracker when a transform or revert starts. */
    public static void started(class_1657 player, AbomForm.Sync sync) {
        // Setting last to -1 lets a mark at tick 0 count as crossed on the first tick. tick also
        // resets the track when it sees a new start.
        Track track = TRACKS.computeIfAbsent(player, p -> new Track());
        track.last = -1;
        track.reverting = sync.reverting();
        track.start = sync.start();
    }

    static void sound(class_1657 player, class_243 at, class_3414 event, float volume, float pitch) {
        class_310 mc = class_310.method_1551();
        // Sounds play only while field_1687 is set, and every sound passes false as the last
        // argument.
        if (mc.field_1687 != null) {
            mc.field_1687.method_8486(at.field_1352, at.field_1351, at.field_1350, event, class_3419.field_15248,
                    volume, pitch, false);
        }
    }

    /** Per-player timeline tracker. */
    static final class Track {
        /**
         * Starts below 0 so that mark 0 fires.
         */
        float last = -1;
        boolean reverting;
        long start;
    }

    static boolean crossed(float last, float age, float mark) {
        // The mark must be strictly above the last age and at or below the current age, so it
        // fires once. With last 39 and age 40, mark 40 fires; last then becomes 40 and it does not
        // fire again.
        return last < mark && age >= mark;
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Runs once per tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) {
            // When field_1687 is null, both maps are emptied.
            TRACKS.clear();
            HUMAN.clear();
            return;
        }
        if (mc.method_1493()) {
            // Nothing plays while paused.
            return;
        }
        for (class_1657 player : mc.field_1687.method_18456()) {
            AbomForm.State state = AbomForm.state(player);
            if (state == null) {
                continue;
            }
            // No hurt flash while the body is changing.
            if (AbomForm.changing(player)
                    || AbomForm.age(player, 0f) < (state.reverting ? 64 : 110) + 6) {
                // Cleared while changing, and while age is below 116 ticks of transform or 70 of
                // revert.
                player.field_6235 = 0;
            }
            Track track = TRACKS.computeIfAbsent(player, p -> new Track());
            // A new start value means a new run, so the tracker restarts and the early marks fire
            // again.
            if (track.start != state.start) {
                track.start = state.start;
                track.last = -1;
                track.reverting = state.reverting;
            }
            // Uses whole-tick age with partialTick 0, so events line up on ticks.
            float age = AbomForm.age(player, 0f);
            float last = track.last;
            // last is updated before the checks below, so a skipped tick still advances the
            // tracker.
            track.last = age;
            // Skips when age has not advanced, and after the cutoffs of 114 and 68 ticks. The roar
            // at 111 still falls inside the transform cutoff.
            if (last >= age || age > (state.reverting ? 64 : 110) + 4) {
                continue;
            }
            if (state.reverting) {
                revertEvents(player, last, age);
            } else {
                transformEvents(player, last, age);
            }
        }
    }

    /** A point {@code height} above the feet, moved {@code side} blocks against the body's facing. */
    static class_243 humanPoint(class_1657 player, double height, double side) {
        // field_6283 is converted from degrees to radians by multiplying by π/180.
        float yaw = player.field_6283 * 0.017453292f;
        class_243 facing = new class_243(-class_3532.method_15374(yaw), 0, class_3532.method_15362(yaw));
        // The facing vector is scaled by −side, so a negative side moves forward; −0.25 lands 0.25
        // in front. height is then added straight up.
        return player.method_19538().method_1019(facing.method_1021(-side)).method_1031(0, height, 0);
    }

    /** Unit front of the player's body. */
    static class_243 fwd(class_1657 player) {
        float yaw = player.field_6283 * 0.017453292f;
        // Builds the same vector humanPoint uses.
        return new class_243(-class_3532.method_15374(yaw), 0, class_3532.method_15362(yaw));
    }

    /**
     * Transform timeline: heartbeats and pain, blood dripping, the back spikes tearing out, each
     * part shredding on its beat, the ongoing reshaping, then the final roar.
     */
    static void transformEvents(class_1657 player, float age0, float age) {
        class_243 chest = player.method_19538().method_1031(0, player.method_17682() * 0.5, 0);
        // Ten heartbeats. Pitch rises by 0.004 per tick of the mark, from 0.8 at 0 to 1.016 at 54.
        for (float mark : new float[]{0, 4, 11, 18, 24, 30, 36, 42, 48, 54}) {
            if (crossed(age0, age, mark)) {
                sound(player, chest, AbomSounds.HEART.get(), 1.4f, 0.8f + mark * 0.004f);
            }
        }
        if (crossed(age0, age, 1f)) {
            sound(player, chest, AbomSounds.PAIN.get(), 1.2f, 1.25f);
        }
        if (crossed(age0, age, 9f)) {
            sound(player, chest, AbomSounds.PAIN.get(), 1.4f, 1.1f);
        }
        if (crossed(age0, age, 17f)) {
            sound(player, chest, AbomSounds.PAIN.get(), 1.6f, 0.95f);
        }

        // Blood drips near eye level every third tick, lower as the lean builds.
        if (age >= 8 && age < 40 && (int) age != (int) age0 && (int) age % 3 == 0) {
            // Fires on ticks 9, 12 and so on up to 39, each time the whole age changes. Drips
            // start 0.1 below method_5751 and sink up to 0.4 lower.
            double flap = 0.4 * AbomForm.smooth(age, 18, 26);
            Gore.drip(humanPoint(player, player.method_5751() - 0.1 - flap, -0.25), 0.06f, 2);
        }

        int[] spikes = AbomForm.SPIKES;
        for (int mark = 0; mark < spikes.length && mark < SPINE.length; mark++) {
            if (crossed(age0, age, spikes[mark])) {
                float[] m = SPINE[mark];
                class_243 fwd = fwd(player);
                // A horizontal vector perpendicular to fwd, used to offset each site sideways by
                // its x.
                class_243 up = new class_243(-fwd.field_1350, 0, fwd.field_1352);
                double torso = 1d + 0.08d * AbomForm.smooth(age, 6, 38);
                // The base height follows the spine row and the torso swell. For the first site (y
                // 2.6) with torso 1 it is (1.45 − 0.146) − 0.45 ≈ 0.85, moved 0.2 back.
                class_243 base = humanPoint(player, (1.45 - m[1] / 16f * 0.9) * torso - 0.45,
                        0.20d * torso).method_1019(up.method_1021(m[0] / 16f * torso));
                // The spray goes backward and upward and leans sideways by tilt/60, so a tilt of
                // 24 adds 0.4.
                class_243 lean = fwd.method_1021(-1).method_1031(0, 0.55, 0).method_1019(up.method_1021(m[2] / 60f));
                Gore.spurt(base, lean, 22, 0.26f, 0.07f, Gore.BLOOD);
                Gore.mist(base, 3, 0.12f, 0.4f, Gore.BLOOD, 0.5f);
                for (int i = 0; i < 3; i++) {
                    Gore.flesh(base, lean.method_1021(0.18).method_1019(Gore.rnd(0.06)),
                            0.05f + Gore.R.method_43057() * 0.05f);
                }
                Gore.bone(base, lean.method_1021(0.22).method_1019(Gore.rnd(0.05)), 0.04f);
                sound(player, base, AbomSounds.BONE.get(), 1.5f, 0.8f + Gore.R.method_43057() * 0.3f);
                // Tear sounds play on even sites, and extra pain plays on sites 0 and 4, at pitch
                // 0.8 and 0.64.
                if (mark % 2 == 0) {
                    sound(player, base, AbomSounds.TEAR.get(), 1.2f, 0.9f);
                }
                if (mark == 0 || mark == 4) {
                    sound(player, chest, AbomSounds.PAIN.get(), 1.8f, 0.8f - mark * 0.04f);
                }
                AbsorbClient.shake(base, 0.35f);
            }
        }

        // Only four parts get a shred burst, on the first four BEATS (40, 47, 54, 61). Pitch rises
        // 0.05 per step, and the head at 61 also growls.
        String[] beats = {"body", "leftArm", "leftLeg", "head"};
        float[] letters = {BEATS[0], BEATS[1], BEATS[2], BEATS[3]};
        for (int b = 0; b < beats.length; b++) {
            if (crossed(age0, age, letters[b])) {
                shreds(player, beats[b], age);
                sound(player, chest, AbomSounds.TEAR.get(), 1.6f, 0.75f + b * 0.05f);
                sound(player, chest, AbomSounds.BONE.get(), 1.4f, 0.7f);
                if (b == 3) {
                    sound(player, chest, AbomSounds.GROWL.get(), 1.6f, 0.6f);
                }
            }
        }
        // Ongoing mist, spurts, tearing and steam while the body reshapes.
        if (age > 40 && age < 82 && (int) age != (int) age0) {
            // On each new whole tick in this span: mist every 2 ticks, a spurt every 5, a tear
            // every 7 and steam every 4.
            if ((int) age % 2 == 0) {
                Gore.mist(chest.method_1019(Gore.rnd(0.4)), 1, 0.3f, 0.7f, Gore.BLOOD, 0.35f);
            }
            if ((int) age % 5 == 0) {
                Gore.spurt(chest.method_1019(Gore.rnd(0.5)), Gore.rnd(1).method_1031(0, 0.6, 0), 8, 0.18f, 0.08f,
                        Gore.BLOOD);
            }
            if ((int) age % 7 == 0) {
                sound(player, chest, AbomSounds.TEAR.get(), 0.8f, 1.1f + Gore.R.method_43057() * 0.3f);
            }
            if ((int) age % 4 == 0) {
                Gore.sprite(chest.method_1019(Gore.rnd(0.5)), 30).vel(new class_243(0, 0.05, 0))
                        .size(0.3f, 1.2f).color(Gore.STEAM).alpha(0.25f, 0f).cell(4).drag(0.92f).spawn();
            }
        }
        if (crossed(age0, age, 84f)) {
            sound(player, chest, AbomSounds.GROWL.get(), 1.8f, 0.7f);
        }
        // The final roar comes with floor rings of bile and steam, a steam puff in front and a
        // strong shake.
        if (crossed(age0, age, 111f)) {
            sound(player, chest, TalveVik.ROAR.get(), 2.6f, 0.7f);
            sound(player, chest, AbomSounds.RAGE.get(), 2.2f, 0.85f);
            class_243 floor = player.method_19538().method_1031(0, 0.05, 0);
            Gore.ring(floor, new class_243(0, 1, 0), 0.5f, 7f, 14, Gore.BILE, 0.6f, true);
            Gore.ring(floor, new class_243(0, 1, 0), 0.3f, 4.5f, 10, Gore.STEAM, 0.5f, false);
            Gore.mist(chest.method_1019(fwd(player).method_1021(1.2)).method_1031(0, 1, 0), 10, 0.5f, 1f,
                    Gore.STEAM, 0.35f);
            AbsorbClient.shake(floor, 1.6f);
        }
    }

    /**
     * Tears one part's skin into textured chunks flying out from it, with a burst and mist of blood.
     */
    static void shreds(class_1657 player, String group, float age) {
        class_243 fwd = fwd(player);
        class_243 right = new class_243(-fwd.field_1350, 0, fwd.field_1352);
        double h = player.method_17682();
        // Unknown names fall to mid-height, which covers the body.
        class_243 anchor = switch (group) {
            case "head" -> humanPoint(player, h * 0.78, -0.2);
            case "leftArm" -> player.method_19538().method_1031(0, h * 0.55, 0);
            case "leftLeg" -> player.method_19538().method_1031(0, h * 0.2, 0);
            default -> player.method_19538().method_1031(0, h * 0.5, 0);
        };
        class_243 centre = anchor;
        class_2960 skin = player instanceof class_742 ap
                ? ap.method_3117() : Gore.WHITE;
        // Source regions in the 64x64 skin.
        float[][] regions = switch (group) {
            // Region rows are u0, v0, u1 and v1 in skin pixels.
            case "head" -> new float[][]{{8, 8, 16, 16}, {0, 8, 8, 16}, {16, 8, 24, 16}};
            case "leftArm" -> new float[][]{{44, 20, 48, 32}, {36, 52, 40, 64}, {40, 20, 44, 32}};
            case "leftLeg" -> new float[][]{{4, 20, 8, 32}, {20, 52, 24, 64}};
            default -> new float[][]{{20, 20, 28, 32}, {32, 20, 40, 32}};
        };
        // The torso sheds more pieces, spread wider.
        int pieces = !Gore.on() ? 0 : group.equals("body") ? 16 : 10;
        // With gore off there are 0 pieces, so only the burst and mist remain.
        for (int i = 0; i < pieces; i++) {
            float[] r = regions[Gore.R.method_43048(regions.length)];
            // Each chunk samples a 2-pixel square that fits inside its region; for {8, 8, 16, 16},
            // u0 falls between 8 and 14.
            float u0 = r[0] + Gore.R.method_43057() * (r[2] - r[0] - 2), v0 = r[1] + Gore.R.method_43057() * (r[3] - r[1] - 2);
            class_243 at = centre.method_1019(Gore.rnd(0.25 * (group.equals("body") ? 1.5 : 1.0)));
            // Velocity is taken from the random offset before arm and leg chunks are moved to the
            // sides, so those chunks keep the original direction.
            class_243 vel = at.method_1020(centre).method_1029().method_1021(0.12 + Gore.R.method_43057() * 0.14)
                    .method_1031(0, 0.12 + Gore.R.method_43057() * 0.12, 0);
            if (group.endsWith("Arm")) {
                at = centre.method_1019(right.method_1021(Gore.R.method_43056() ? 0.6 : -0.6))
                        .method_1019(Gore.rnd(0.15));
            }
            if (group.endsWith("Leg")) {
                at = centre.method_1019(right.method_1021(Gore.R.method_43056() ? 0.25 : -0.25))
                        .method_1019(Gore.rnd(0.12));
            }
            // Chunk lifetime is 90 to 139.
            Gore.chunk(at, vel, 0.07f + Gore.R.method_43057() * 0.06f, skin,
                            u0 / 64f, v0 / 64f, (u0 + 2) / 64f, (v0 + 2) / 64f,
                            new float[]{1f, 0.9f, 0.88f}, 90 + Gore.R.method_43048(50))
                    .bleeds();
        }
        Gore.burst(centre, fwd.method_1021(-0.2), 1f);
        Gore.mist(centre, 4, 0.3f, 0.6f, Gore.BLOOD, 0.45f);
    }

    /** Revert timeline: growl and pain, steam and falling scales, cracking bones. */
    static void revertEvents(class_1657 player, float age0, float age) {
        class_243 chest = player.method_19538().method_1031(0, player.method_17682() * 0.5, 0);
        // Relies on last starting at -1 so that the opening growl fires.
        if (crossed(age0, age, 0f)) {
            sound(player, chest, AbomSounds.GROWL.get(), 1.4f, 0.7f);
            sound(player, chest, AbomSounds.PAIN.get(), 1.2f, 0.7f);
        }
        // Steam and falling scales while the giant shrinks.
        if (age > 4 && age < 44 && (int) age != (int) age0) {
            // Between ticks 4 and 44, on each new whole tick: steam on even ticks and a falling
            // scale every third tick.
            if ((int) age % 2 == 0) {
                Gore.sprite(chest.method_1019(Gore.rnd(0.5)), 34).vel(new class_243(
                                Gore.R.method_43059() * 0.01, 0.06, Gore.R.method_43059() * 0.01))
                        .size(0.4f, 1.5f).color(Gore.STEAM).alpha(0.3f, 0f).cell(4).drag(0.93f).spawn();
            }
            if ((int) age % 3 == 0) {
                Gore.scale(chest.method_1019(Gore.rnd(0.6)), Gore.rnd(0.06).method_1031(0, 0.05, 0),
                        0.06f + Gore.R.method_43057() * 0.05f);
            }
        }
        // Bone cracks with a spurt from the back at three marks.
        if (crossed(age0, age, 12f) || crossed(age0, age, 22f) || crossed(age0, age, 32f)) {
            sound(player, chest, AbomSounds.BONE.get(), 1.2f, 1.1f);
            Gore.spurt(chest, fwd(player).method_1021(-1).method_1031(0, 0.5, 0), 10, 0.18f, 0.06f, Gore.BLOOD);
        }
        if (crossed(age0, age, 46f)) {
            sound(player, chest, AbomSounds.PAIN.get(), 1.2f, 1.35f);
        }
        if (crossed(age0, age, 54f)) {
            // The class_3417.field_14726 sound at 54 comes after the last pain at 46; revert
            // events stop past 68.
            sound(player, chest, class_3417.field_14726, 1.0f, 0.9f);
        }
    }

    static boolean local(class_1657 player) {
        // True only when the given player is the same object as field_1724 on the client.
        return class_310.method_1551().field_1724 == player;
    }
}

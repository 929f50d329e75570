/*
 * Draws a player whose regeneration state has mode 1 as a body rebuilt from the inside out that
 * then stands up from lying down. The normal player render is cancelled and replaced by a
 * skeleton, procedural organs and muscles grown through RegenFlesh, and the player's skin closing
 * over them in noisy patches. Pose, anatomy, skin and steam all read one timeline, the state's age
 * plus partial tick, passed through progress windows, so they stay in step. Parts use a fixed
 * index order everywhere: 0 torso, 1 head, 2 and 3 arms, 4 and 5 legs. Skin is cut into per-texel
 * cells by Cells, whose filter is reveal over hashed value noise.
 */
package com.talvevik;

import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.RenderHandEvent;
import com.zemobaki.forgeport.client.event.RenderPlayerEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import net.minecraft.class_1613;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5602;
import net.minecraft.class_591;
import net.minecraft.class_606;
import net.minecraft.class_630;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.minecraft.class_7833;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * Registered on the client side only, so both handlers run on the render thread and share the
 * static model, map and random source below.
 */
@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class RegenerationRenderer {
    /**
     * Texture used for the bone pass; the skeleton model's UVs are laid out for a 64 by 32 image,
     * as the Cells size for the skull shows.
     */
    private static final class_2960 BONES = new class_2960("minecraft", "textures/entity/skeleton/skeleton.png");
    /**
     * Texture atlas that RegenFlesh draws organs and muscles from.
     */
    static final class_2960 ATLAS = new class_2960("talvevik", "textures/entity/regen_anatomy.png");
    /**
     * End of the timeline; pose divides by 55, which is END minus RISE.
     */
    static final float END = 360.0F;
    /**
     * Tick at which the stand-up motion starts; before it, pose keeps the body lying at 90 degrees
     * pitch.
     */
    static final float RISE = 305.0F;
    /**
     * Built lazily on the first render and then reused every frame, so any scale changed on its
     * parts must be put back after drawing.
     */
    private static class_606<class_1613> skeleton;

    /**
     * Maps an entity id to the last age value for which steam was emitted, so steam spawns once
     * per age and not once per frame.
     */
    private static final Map<Integer, Integer> EMITTED = new HashMap<>();
    private static final Random RANDOM = new Random();

    /**
     * Every timed stage goes through this helper, with window bounds given in ticks of the
     * regeneration age.
     */
    static float progress(float time, float from, float to) {
        return Transformation.smooth(time, from, to);
    }

    /**
     * Clamps x to 0..1 and applies smoothstep, so inputs past either end hold still; ease(0.5) =
     * 0.5 and ease(0.25) = 0.0625 * 2.5 = 0.15625.
     */
    static float ease(float x) {
        float t = class_3532.method_15363(x, 0, 1);
        return t * t * (3 - 2 * t);
    }

    /**
     * Builds the whole-body pose for a time; before RISE every stage eases to 0, giving pitch 90,
     * legs folded 90 degrees forward, height 0.20 and back 0.703.
     */
    static Pose pose(float time) {
        float t = (time - RISE) / 55f;
        // Three overlapping stages lift the body from lying to standing.
        float stageA = ease(t / 0.34f);
        // Stage B starts at t = 0.40, a short pause after stage A ends at 0.34, and ends at 0.78
        // where stage C begins.
        float stageB = ease((t - 0.40f) / 0.38f);
        float stageC = ease((t - 0.78f) / 0.22f);
        // Pitch runs 90 at the start, 12 after stage A, -30 after stage B, and back to 0 upright
        // after stage C, so the body leans past vertical before settling.
        float pitch = 90 - 78 * stageA - 42 * stageB + 30 * stageC;
        float legForward = 90 * (1 - stageB);
        float radius = 0.703f;
        // Keeps the hip at least as high as the folded legs reach: 0.703 * cos(legForward) is 0
        // while legs point forward and 0.703 once they hang straight down.
        float height = Math.max(class_3532.method_16439(stageA, 0.20f, 0.13f), radius * (float) Math.cos(Math.toRadians(legForward)));
        // Pushes the body back by the horizontal reach of the folded legs, 0.703 at the start and
        // 0 when standing.
        float back = radius * (float) Math.sin(Math.toRadians(legForward));
        float armX = 0.45f * stageA * (1 - stageB) - 0.95f * stageB * (1 - stageC);
        float armZ = class_3532.method_16439(stageC, class_3532.method_16439(stageB,
                class_3532.method_16439(stageA, 0.55f, 0.18f), 0.12f), 0.05f);
        // Rises over ticks 286 to 294 and falls over 298 to 312; it tips the head back and
        // enlarges the breath scale during that window.
        float snap = progress(time, 286, 294) * (1 - progress(time, 298, 312));
        float headX = 0.35f * stageA * (1 - stageC) - 0.42f * snap;
        // A slow head sway that switches on over ticks 296 to 304 and fades out as stage A
        // completes.
        float headY = (float) Math.sin(time * 0.07f) * 0.22f * progress(time, 296, 304) * (1 - stageA);
        float legZ = 0.12f * (1 - stageB);
        float breath = 1 + 0.07f * snap + 0.05f * (float) Math.sin(Math.PI * stageC);
        // Twitch window from tick 248 to 292; render multiplies it by its own oscillation.
        float twitch = progress(time, 248, 262) * (1 - progress(time, 286, 292));
        return new Pose(pitch, legForward, height, back, armX, armZ, headX, headY, legZ, breath, twitch);
    }

    // Growth of the subcutaneous coat per part.
    static float flesh(int part, float time) {
        return switch (part) {
            case 0 -> progress(time, 172, 212);
            case 1 -> progress(time, 200, 242);
            case 2, 3 -> progress(time, 186, 224);
            default -> progress(time, 192, 230);
        };
    }

    // How far the skin has closed over each part.
    static float cover(int part, float time) {
        return switch (part) {
            case 0 -> progress(time, 212, 262);
            case 1 -> progress(time, 240, 292);
            case 2, 3 -> progress(time, 222, 276);
            default -> progress(time, 228, 282);
        };
    }

    /**
     * Runs at highest priority and cancels the event, so other listeners at lower priority see a
     * cancelled render for a regenerating player.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void render(RenderPlayerEvent.Pre event) {
        HulkLife.State state = HulkLife.state(event.getEntity());
        // Only mode 1 is handled; any other state falls through to normal rendering.
        if (state == null || state.mode != 1) return;
        event.setCanceled(true);

        // Depth recorded before any push, so the unwind near the end can return the stack to this
        // exact depth.
        int stackDepth = PoseDepth.size(event.getPoseStack());
        class_310 minecraft = class_310.method_1551();
        if (skeleton == null) skeleton = new class_606<>(minecraft.method_31974().method_32072(class_5602.field_27599));

        float partialTick = event.getPartialTick();
        // Single time value that drives every timeline in this method.
        float time = state.age + partialTick;
        class_742 entity = (class_742) event.getEntity();
        class_591 model = (class_591) event.getRenderer().method_4038();
        // Lets the model run its own setup for this entity first; the assignments below then
        // overwrite the rotations for body, head, arms and legs.
        model.method_17086(entity, 0, 0, partialTick);
        model.method_17087(entity, 0, 0, entity.field_6012, 0, 0);
        Pose pose = pose(time);
        // The product of two sines at different rates, cut at zero, gives irregular jerks; the
        // right arm at 116 uses other rates and phases so the arms do not jerk together, and both
        // peak at 0.35 radians inside the twitch window.
        float twitch = pose.twitch() * (float) Math.max(0, Math.sin(time * 1.7f) * Math.sin(time * 0.31f)) * 0.35f;
        float twitchRight = pose.twitch() * (float) Math.max(0, Math.sin(time * 1.3f + 2) * Math.sin(time * 0.27f + 1)) * 0.35f;

        model.field_3391.field_3654 = 0;
        model.field_3391.field_3675 = 0;
        model.field_3391.field_3674 = 0;
        model.field_3398.field_3654 = pose.headX();
        model.field_3398.field_3675 = pose.headY();
        model.field_3398.field_3674 = 0;
        model.field_3401.field_3654 = pose.armX() - twitchRight;
        model.field_27433.field_3654 = pose.armX() - twitch;
        model.field_27433.field_3675 = model.field_3401.field_3675 = 0;
        model.field_3401.field_3674 = pose.armZ();
        model.field_27433.field_3674 = -pose.armZ();
        // Legs are rotated by pitch minus legForward because the whole stack is pitched at 155; at
        // the start 90 - 90 = 0, after stage A 12 - 90 = -78.
        float legAngle = (float) Math.toRadians(pose.pitch() - pose.legForward());
        model.field_3392.field_3654 = model.field_3397.field_3654 = legAngle;
        model.field_3392.field_3675 = model.field_3397.field_3675 = 0;
        model.field_3392.field_3674 = pose.legZ();
        model.field_3397.field_3674 = -pose.legZ();
        model.field_3391.field_37940 = model.field_3391.field_37938 = pose.breath();

        // Copies each inner part's pose onto its outer layer so both skin layers line up.
        model.field_3394.method_17138(model.field_3398);
        model.field_3483.method_17138(model.field_3391);
        model.field_3484.method_17138(model.field_27433);
        model.field_3486.method_17138(model.field_3401);
        model.field_3482.method_17138(model.field_3397);
        model.field_3479.method_17138(model.field_3392);
        // The skeleton parts take the same rotations so bones sit inside the flesh and skin.
        skeleton.field_3398.method_17138(model.field_3398);
        skeleton.field_3391.method_17138(model.field_3391);
        skeleton.field_27433.method_17138(model.field_27433);
        skeleton.field_3401.method_17138(model.field_3401);
        skeleton.field_3397.method_17138(model.field_3397);
        skeleton.field_3392.method_17138(model.field_3392);

        class_4587 poseStack = event.getPoseStack();
        // Inverse of the pose matrix as it arrived, taken before the push below; combining it with
        // a part matrix gives offsets relative to the entity's render origin, which steam adds to
        // the interpolated position.
        Matrix4f worldToLocal = new Matrix4f(poseStack.method_23760().method_23761()).invert();
        poseStack.method_22903();
        poseStack.method_22907(class_7833.field_40716.rotationDegrees(180
                - class_3532.method_17821(partialTick, entity.field_6220, entity.field_6283)));
        poseStack.method_46416(0, pose.height(), pose.back());
        poseStack.method_22907(class_7833.field_40714.rotationDegrees(pose.pitch()));
        poseStack.method_22905(-0.9375f, -0.9375f, 0.9375f);
        poseStack.method_22904(0, -0.75, 0);

        class_4597 buffers = event.getMultiBufferSource();
        int light = event.getPackedLight();
        // The bones, shells and outsides arrays share the part index order, so index i names the
        // same limb in each.
        class_630[] bones = {skeleton.field_3391, skeleton.field_3398, skeleton.field_3401,
                skeleton.field_27433, skeleton.field_3392, skeleton.field_3397};
        class_630[] shells = {model.field_3391, model.field_3398, model.field_3401, model.field_27433,
                model.field_3392, model.field_3397};
        class_630[] outsides = {model.field_3483, model.field_3394, model.field_3486, model.field_3484,
                model.field_3479, model.field_3482};
        float[] skin = new float[6];
        // Computed once and read by the bone, flesh and skin loops.
        for (int part = 0; part < 6; part++) skin[part] = cover(part, time);

        class_4588 boneConsumer = buffers.getBuffer(class_1921.method_23578(BONES));
        // Window for the skull opening to close; at tick 95 the hole is largest and by 140 it is
        // gone.
        float opening = progress(time, 95, 140);
        for (int part = 0; part < 6; part++) {
            // A fully covered part cannot be seen, so its bones are not drawn.
            if (skin[part] >= 1) continue;
            class_630 bone = bones[part];
            // The skeleton is shared across frames, so its scales are saved here and restored
            // after the draw.
            float saveX = bone.field_37938, saveY = bone.field_37939, saveZ = bone.field_37940;
            if (part == 0) {
                // Narrows the torso bone to 80 percent in width and depth while keeping its
                // height.
                bone.field_37938 *= 0.8f;
                bone.field_37940 *= 0.8f;
            }
            if (part == 1) {
                // Cut a shrinking circle out of the skull face and drop a few cells of the lower row.
                bone.field_37938 = bone.field_37939 = bone.field_37940 = 0.86f;
                // Hole radius in texels is 3.9 at opening 0 and 0 at opening 1; a texel is cut
                // when its centre lies within that distance of (12, 4) inside the 8 by 8 block at
                // u 8..15, v 0..7.
                float maw = (3.9f) * (1 - opening);
                bone.method_22698(poseStack, new Cells(boneConsumer, 64, 32, (u, v) -> {
                    if (u >= 8 && u < 16 && v < 8 && Math.hypot(u + 0.5 - 12, v + 0.5 - 4) < maw) return -1;
                    // These four texels on row 12 are always removed, whatever the time.
                    if (v == 12 && (u == 9 || u == 10 || u == 13 || u == 14)) return -1;
                    return 0;
                }), light, class_4608.field_21444);
            } else {
                bone.method_22698(poseStack, boneConsumer, light, class_4608.field_21444);
            }
            bone.field_37938 = saveX;
            bone.field_37939 = saveY;
            bone.field_37940 = saveZ;
        }

        RegenFlesh flesh = new RegenFlesh(buffers.getBuffer(class_1921.method_23578(ATLAS)), light);
        boolean slim = "slim".equals(entity.method_3121());
        // Holds each part's matrix in pixel units; it is filled for every part, even fully covered
        // ones, because steam still needs all six.
        Matrix4f[] place = new Matrix4f[6];
        for (int part = 0; part < 6; part++) {
            poseStack.method_22903();
            shells[part].method_22703(poseStack);
            // Scaling by 1/16 puts flesh coordinates in model pixels, the same units as box.
            poseStack.method_22905(0.0625f, 0.0625f, 0.0625f);
            place[part] = new Matrix4f(poseStack.method_23760().method_23761());
            // Flesh is drawn only while some of the skin is still open.
            if (skin[part] < 1) {
                flesh.at(poseStack);
                anatomy(flesh, part, time, slim);
            }
            poseStack.method_22909();
        }

        class_4588 skinConsumer = buffers.getBuffer(class_1921.method_23580(entity.method_3117()));
        for (int part = 0; part < 6; part++) {
            // Parts with no skin at all yet get no skin cells.
            if (skin[part] <= 0) continue;
            // Fixed per-part seed, so the patch pattern stays the same from frame to frame and
            // each part opens differently.
            int seed = part * 977 + 31;
            // The outer layer follows the inner skin with a delay.
            float inside = skin[part];
            // The outer layer starts once the inner reaches 0.14 and both reach 1 together; inner
            // 0.57 gives (0.57 - 0.14) / 0.86 = 0.5.
            float outside = class_3532.method_15363((skin[part] - 0.14f) / 0.86f, 0, 1);
            shells[part].method_22698(poseStack, new Cells(skinConsumer, 64, 64,
                    (u, v) -> reveal(u, v, seed, inside)), light, class_4608.field_21444);
            // The outer layer uses seed + 5, so its holes do not match the inner layer's.
            if (outside > 0) outsides[part].method_22698(poseStack, new Cells(skinConsumer, 64, 64,
                    (u, v) -> reveal(u, v, seed + 5, outside)), light, class_4608.field_21444);
        }

        flesh.flushGloss(buffers);
        shells[0].field_37940 = shells[0].field_37938 = 1;
        poseStack.method_22909();
        // Pairs with the depth read at entry and runs after the pop above.
        PoseDepth.unwind(poseStack, stackDepth);
        int emitAt = state.age;
        Integer last = EMITTED.get(entity.method_5628());
        // Frames that share an age value do not emit again; only a new age for this entity
        // triggers steam.
        if (last == null || last != emitAt) {
            EMITTED.put(entity.method_5628(), emitAt);
            steam(entity, time, place, worldToLocal, partialTick, slim);
        }
    }

    /**
     * Returns -1 to drop a cell, otherwise a tint in 0..1. Full cover gives 0 everywhere. A cell
     * shows once its pattern value falls below the level and fades from raw tint to skin over 0.16
     * of level: level 0.5, pattern 0.42 gives 1 - 0.08 / 0.16 = 0.5, and pattern 0.30 clamps to 0.
     */
    static float reveal(int u, int v, int seed, float level) {
        if (level >= 1) return 0;
        float pattern = patch(u, v, seed);
        if (pattern >= level) return -1;
        return class_3532.method_15363(1 - (level - pattern) / 0.16f, 0, 1);
    }

    /**
     * Three octaves of value noise on cells of 4, 2 and 1 texels with weights 1, 0.5 and 0.25, so
     * norm is 1.75. The average is stretched from 0.18..0.82 to 0..1, then 8 percent per-texel
     * hash is mixed in to roughen the edges.
     */
    static float patch(int u, int v, int seed) {
        float sum = 0, amplitude = 1, norm = 0;
        for (int octave = 0; octave < 3; octave++) {
            float cell = 4 >> octave;
            sum += amplitude * value(u / cell, v / cell, seed + octave * 17);
            norm += amplitude;
            amplitude *= 0.5f;
        }
        float blotch = class_3532.method_15363((sum / norm - 0.18f) / 0.64f, 0, 1);
        return blotch * 0.92f + hash(u, v, seed) * 0.08f;
    }

    /**
     * Value noise: hashes the four lattice corners around (x, y) and blends them with smoothstep
     * weights, so it is continuous and passes exactly through each corner's hash value.
     */
    static float value(float x, float y, int seed) {
        int x0 = class_3532.method_15375(x), y0 = class_3532.method_15375(y);
        float tx = x - x0, ty = y - y0;
        tx = tx * tx * (3 - 2 * tx);
        ty = ty * ty * (3 - 2 * ty);
        float a = hash(x0, y0, seed), b = hash(x0 + 1, y0, seed);
        float c = hash(x0, y0 + 1, seed), d = hash(x0 + 1, y0 + 1, seed);
        return class_3532.method_16439(ty, class_3532.method_16439(tx, a, b),
                class_3532.method_16439(tx, c, d));
    }

    static float hash(int x, int y, int seed) {
        // Int multiplications wrap on overflow; that wrapping and the xor-shifts scatter nearby
        // inputs, and the low 24 bits divided by 2^24 give a value in [0, 1).
        int n = x * 374761393 + y * 668265263 + seed * 1274126177;
        n = (n ^ (n >>> 13)) * 1274126177;
        return ((n ^ (n >>> 16)) & 0xffffff) / 16777216f;
    }

    static void steam(class_742 entity, float time, Matrix4f[] place, Matrix4f worldToLocal, float partialTick, boolean slim) {
        // Three ramps weighted 0.25, 0.55 and 0.60, so heat reaches 1.40 at most, then fades to
        // zero between ticks 292 and 335.
        float heat = progress(time, 2, 20) * 0.25f + progress(time, 110, 170) * 0.55f
                + progress(time, 205, 240) * 0.60f;
        heat *= 1 - progress(time, 292, 335);
        if (heat <= 0.01f) return;
        double x = class_3532.method_16436(partialTick, entity.field_6014, entity.method_23317());
        double y = class_3532.method_16436(partialTick, entity.field_6036, entity.method_23318());
        double z = class_3532.method_16436(partialTick, entity.field_5969, entity.method_23321());
        float expected = heat * 3.2f;
        // Stochastic rounding of the expected puff count: heat 1.0 gives 3.2, so 3 puffs plus a
        // fourth 20 percent of the time.
        int bursts = (int) expected + (RANDOM.nextFloat() < expected - (int) expected ? 1 : 0);
        for (int puff = 0; puff < bursts; puff++) {
            float pick = RANDOM.nextFloat();
            // The torso is picked 34 percent of the time, the head 10 percent, and each limb 14
            // percent.
            int part = pick < 0.34f ? 0 : pick < 0.44f ? 1 : pick < 0.58f ? 2
                    : pick < 0.72f ? 3 : pick < 0.86f ? 4 : 5;
            float[] box = box(part, slim);
            float px = class_3532.method_16439(RANDOM.nextFloat(), box[0], box[3]);
            float py = class_3532.method_16439(RANDOM.nextFloat(), box[1], box[4]);
            float pz = class_3532.method_16439(RANDOM.nextFloat(), box[2], box[5]);
            // Random point inside the part's box, moved from part space back into world offsets.
            Vector4f local = worldToLocal.transform(place[part].transform(new Vector4f(px, py, pz, 1)));
            RegenSteam.emit(x + local.x, y + local.y, z + local.z, heat);
        }
    }

    /**
     * Part bounds in model pixels as {minX, minY, minZ, maxX, maxY, maxZ}. Arms are 3 wide for
     * slim models and 4 otherwise, laid out so part 2 spans 1 - arm to 1 and part 3 spans -1 to
     * arm - 1.
     */
    static float[] box(int part, boolean slim) {
        float arm = slim ? 3 : 4;
        return switch (part) {
            case 0 -> new float[]{-4, 0, -2, 4, 12, 2};
            case 1 -> new float[]{-4, -8, -4, 4, 0, 4};
            case 2 -> new float[]{1 - arm, -2, -2, 1, 10, 2};
            case 3 -> new float[]{-1, -2, -2, arm - 1, 10, 2};
            default -> new float[]{-2, 0, -2, 2, 12, 2};
        };
    }

    /**
     * Draws the part's inner anatomy first, then the coat, with shine reset so the coat does not
     * inherit the last value a part routine set.
     */
    static void anatomy(RegenFlesh body, int part, float time, boolean slim) {
        switch (part) {
            case 0 -> torso(body, time);
            case 1 -> head(body, time);
            case 2, 3 -> arm(body, time, part == 2 ? -1 : 1, slim);
            default -> leg(body, time, part == 4 ? -1 : 1);
        }
        body.shine = 0.45f;
        // Glossy subcutaneous coat over the whole part box.
        body.shell(box(part, slim), 0.25f, flesh(part, time), part * 131 + 7);
    }

    /**
     * Heartbeat with a 20-tick period: a full bump at cycle 2 and a 0.65 bump at cycle 7; at time
     * 22 the cycle is 2, giving about 1.0.
     */
    static float beat(float time) {
        float cycle = time % 20;
        return (float) (Math.exp(-Math.pow((cycle - 2) / 1.6, 2)) + 0.65 * Math.exp(-Math.pow((cycle - 7) / 1.8, 2)));
    }

    /**
     * Every sub-shape grows over its own progress window in ticks; the shine value set before each
     * call applies to the shapes after it.
     */
    static void torso(RegenFlesh body, float time) {
        body.shine = 0.55f;
        body.tube(new float[][]{{0, -0.5f, 1.25f}, {0, 6, 1.3f}, {0, 12, 1.25f}}, t -> 0.32f, progress(time, 8, 50), 1, 11, 1, 1, 1);
        body.shine = 0.80f;
        float rib0 = progress(time, 30, 60);
        body.tube(new float[][]{{0, -0.4f, -0.45f}, {0, 1.2f, -0.45f}, {0, 2.4f, -0.4f}}, t -> 0.38f, rib0, 1, 8, 0.96f, 0.90f, 0.88f);
        for (int side = -1; side <= 1; side += 2) {
            body.tube(new float[][]{{0, 2.4f, -0.4f}, {side * 0.8f, 2.9f, -0.3f}, {side * 1.5f, 3.3f, -0.2f}}, t -> 0.25f, rib0, 1, 8, 0.96f, 0.90f, 0.88f);
        }
        // Lungs grow in and then start to breathe.
        float steam = ease(progress(time, 28, 78));
        float breath = 1 + 0.05f * (float) Math.sin(time * 0.22f) * progress(time, 70, 90);
        body.shine = 0.70f;
        body.ellipsoid(-1.75f, 4.1f, 0, 1.35f * steam * breath, 2.35f * steam * breath, 1.15f * steam * breath,
                RegenFlesh.rot(0, 0, 4), 2, 0.05f, 3, 1, 1, 1);
        body.ellipsoid(1.85f, 4.3f, 0, 1.20f * steam * breath, 2.20f * steam * breath, 1.10f * steam * breath,
                RegenFlesh.rot(0, 0, -4), 2, 0.05f, 5, 1, 1, 1);
        // Heart, drawn at full brightness and pulsing.
        float heart = ease(progress(time, 18, 58));
        // Pulse switches on over ticks 45 to 58 and scales the heart by up to 1.13 at a beat peak.
        float pulse = 1 + 0.13f * beat(time) * progress(time, 45, 58);
        body.shine = 1.10f;
        // The part's light is saved so that only the heart is drawn at the fixed value and the
        // shapes after it get the original light back.
        int lift = body.light;
        body.light = 0xf000f0;
        body.ellipsoid(0.55f, 4.6f, -0.55f, 1.0f * heart * pulse, 1.3f * heart * pulse, 0.9f * heart * pulse,
                RegenFlesh.rot(-10, 0, 28), 13, 0.07f, 7, 1, 1, 1);
        body.light = lift;
        body.tube(new float[][]{{0.50f, 3.4f, -0.50f}, {0.40f, 2.4f, -0.60f}, {-0.20f, 2.0f, 0.20f},
                {-0.10f, 2.8f, 0.90f}, {0, 6, 0.95f}, {0, 11.5f, 0.95f}}, t -> 0.34f, progress(time, 40, 80), 1, 9, 1, 1, 1);
        body.tube(new float[][]{{0.90f, 3.5f, -0.70f}, {1.10f, 2.9f, -0.65f}, {1.60f, 2.7f, -0.40f}}, t -> 0.28f,
                progress(time, 44, 70), 1, 10, 1, 1, 1);
        body.tube(new float[][]{{-0.60f, 2.2f, 0.55f}, {-0.65f, 6, 0.70f}, {-0.60f, 11.5f, 0.80f}}, t -> 0.36f, progress(time, 75, 115), 1, 10, 1, 1, 1);
        float girdle = ease(progress(time, 42, 88));
        body.shine = 0.95f;
        body.ellipsoid(-1.30f, 7.0f, -0.35f, 2.0f * girdle, 0.95f * girdle, 1.2f * girdle, RegenFlesh.rot(0, 6, -14), 3, 0.04f, 9, 1, 1, 1);
        body.shine = 0.85f;
        body.tube(new float[][]{{0.90f, 6.5f, -0.50f}, {2.20f, 6.9f, -0.55f}, {2.5f, 8.0f, -0.45f},
                {1.60f, 8.7f, -0.50f}, {0.4f, 8.5f, -0.60f}}, t -> (0.55f + 0.55f * (float) Math.sin(Math.PI * Math.pow(t, 0.8))) * ease(progress(time, 48, 92)), progress(time, 48, 80), 1, 4, 1, 1, 1);
        float jf = ease(progress(time, 52, 92));
        for (int side = -1; side <= 1; side += 2)
            body.ellipsoid(side * 1.9f, 8.6f, 0.85f, 0.55f * jf, 0.9f * jf, 0.42f * jf, RegenFlesh.rot(0, 0, side * 12), 6, 0.03f, 11 + side, 1, 1, 1);
        float throat = progress(time, 58, 128);
        body.tube(new float[][]{{-2.6f, 11.4f, -0.4f}, {-2.7f, 9.0f, -0.5f}, {-2.2f, 8.3f, -0.7f},
                {0, 8.2f, -0.9f}, {2.2f, 8.4f, -0.7f}, {2.7f, 9.3f, -0.5f}, {2.6f, 11.2f, -0.4f},
                {1.0f, 11.6f, -0.5f}}, t -> 0.62f * (1 + 0.16f * (float) Math.sin(t * 70)),
                Math.min(1, throat * 1.3f), 1, 5, 0.92f, 0.84f, 0.78f);
        // A winding path built from a sampled spiral.
        float[][] path = new float[64][];
        for (int i = 0; i < 64; i++) {
            float t = i / 63f;
            double angle = t * Math.PI * 2 * 5.5;
            // 64 samples covering 5.5 turns; height climbs from 9 to 11.2 with a wobble on top.
            path[i] = new float[]{(float) (1.7 * Math.sin(angle) * (0.75 + 0.25 * Math.cos(t * 9))), (float) (9 + 2.2 * t + 0.55 * Math.cos(angle * 1.3)), (float) (-0.85 + 0.35 * Math.sin(angle * 0.7))};
        }
        // Starts only once throat passes 0.125 and is complete near 0.96, so it trails the loop
        // before it.
        body.tube(path, t -> 0.36f, Math.max(0, throat * 1.2f - 0.15f), 1, 5, 1, 1, 1);
        // Ribs and the outer muscle layer.
        body.shine = 0.6f;
        float cage = progress(time, 118, 178);
        for (int side = -1; side <= 1; side += 2) {
            float wingLift = ease(cage * 1.4f);
            body.ellipsoid(side * 1.95f, 2.4f, -1.55f, 1.75f * wingLift, 1.25f * wingLift, 0.42f * wingLift, RegenFlesh.rot(0, side * 8, side * 6), 7, 0.04f, 20 + side, 1, 1, 1);
            for (int rib = 0; rib < 3; rib++) {
                // Each rib subtracts a further 0.08 of cage, so ribs appear one after another;
                // ease clamps, so all finish before cage reaches 1.
                float arc = ease(cage * 1.5f - 0.2f - rib * 0.08f);
                body.ellipsoid(side * 3.25f, 4.0f + rib * 0.95f, -1.0f, 0.35f * arc, 0.4f * arc, 0.5f * arc, null, 7, 0.05f, 30 + rib, 1, 1, 1);
            }
            for (int rib = 0; rib < 4; rib++) {
                float arc = ease(cage * 1.6f - 0.25f - rib * 0.10f);
                body.ellipsoid(side * 0.85f, 5.0f + rib * 1.6f, -1.5f, 0.75f * arc, 0.72f * arc, 0.36f * arc, null, 7, 0.05f, 40 + rib + side, 1, 1, 1);
            }
            float shoulder = ease(cage * 1.3f - 0.3f);
            body.ellipsoid(side * 3.0f, 7.6f, -0.8f, 0.85f * shoulder, 2.4f * shoulder, 0.75f * shoulder, RegenFlesh.rot(0, 0, side * 8), 7, 0.04f, 50 + side, 1, 1, 1);
            float abdomen = ease(cage * 1.3f - 0.1f);
            body.ellipsoid(side * 2.5f, 5.6f, 1.3f, 1.4f * abdomen, 2.6f * abdomen, 0.45f * abdomen, RegenFlesh.rot(0, 0, -side * 10), 7, 0.04f, 60 + side, 1, 1, 1);
            body.tube(new float[][]{{side * 0.9f, 1.8f, 1.55f}, {side * 0.95f, 6.5f, 1.62f}, {side * 0.85f, 11.6f, 1.55f}}, t -> 0.45f, Math.min(1, cage * 1.4f), 1, 7, 1, 1, 1);
        }
        float chestPlate = ease(cage * 1.3f);
        body.ellipsoid(0, 1.3f, 1.45f, 3.2f * chestPlate, 1.4f * chestPlate, 0.4f * chestPlate, null, 7, 0.04f, 70, 1, 1, 1);
        body.shine = 0.9f;
        body.tube(new float[][]{{0, 4.2f, -1.6f}, {0, 11.6f, -1.6f}}, t -> 0.12f, Math.min(1, cage * 1.6f), 1, 8, 1, 1, 1);
    }

    /**
     * The skull halves move apart as they grow, because their x offset is also scaled by skull.
     */
    static void head(RegenFlesh body, float time) {
        float skull = ease(progress(time, 15, 75));
        // Two skull halves and the jaw.
        body.shine = 0.5f;
        for (int side = -1; side <= 1; side += 2)
            body.ellipsoid(side * 1.5f * skull, -4.5f, 0.2f, 1.55f * skull, 1.75f * skull, 2.85f * skull, RegenFlesh.rot(0, 0, side * -6), 0, 0.06f, 80 + side, 1, 1, 1);
        body.ellipsoid(0, -2.2f, 2.0f, 1.9f * skull, 0.85f * skull, 1.0f * skull, null, 0, 0.05f, 83, 0.92f, 0.86f, 0.86f);
        body.tube(new float[][]{{0, -2.8f, 0.9f}, {0, -1.2f, 0.75f}, {0, 0.4f, 0.6f}},
                t -> 0.45f, progress(time, 10, 40), 1, 11, 1, 1, 1);
        float eye = ease(progress(time, 55, 95));
        body.shine = 1.10f;
        for (int side = -1; side <= 1; side += 2) {
            body.ellipsoid(side * 1.72f, -3.0f, -2.62f, 0.74f * eye, 0.74f * eye, 0.74f * eye, RegenFlesh.rot(-90, 0, 0), 12, 0, 90 + side, 1, 1, 1);
            // Optic nerve running back from the eye.
            body.tube(new float[][]{{side * 1.72f, -3.0f, -1.9f}, {side * 1.2f, -3.3f, -0.8f}, {0, -3.4f, 0.2f}}, t -> 0.14f,
                    progress(time, 60, 95), 1, 11, 1, 1, 1);
        }
        // Facial features.
        body.shine = 0.6f;
        // The face is built late, over ticks 165 to 215, shortly before cover starts closing the
        // head at 212.
        float face = progress(time, 165, 215);
        for (int side = -1; side <= 1; side += 2) {
            float orbit = ease(face * 1.3f);
            body.ellipsoid(side * 3.6f, -4.6f, 0.2f, 0.32f * orbit, 1.6f * orbit, 2.0f * orbit, null, 7, 0.04f, 100 + side, 1, 1, 1);
            float lid = ease(face * 1.4f - 0.2f);
            body.ellipsoid(side * 3.2f, -1.3f, -1.8f, 0.45f * lid, 1.2f * lid, 0.9f * lid, RegenFlesh.rot(-15, 0, 0), 7, 0.04f, 102 + side, 1, 1, 1);
            float cheek = ease(face * 1.4f - 0.35f);
            body.ellipsoid(side * 2.2f, -2.2f, -3.6f, 0.6f * cheek, 0.7f * cheek, 0.3f * cheek, null, 7, 0.04f, 104 + side, 1, 1, 1);
        }
        float chin = ease(face * 1.3f - 0.15f);
        body.ellipsoid(0, -5.9f, -3.62f, 2.7f * chin, 1.0f * chin, 0.3f * chin, null, 7, 0.04f, 106, 1, 1, 1);
        float rim = ease(face * 1.4f - 0.4f);
        body.ellipsoid(0, -1.05f, -3.62f, 1.2f * rim, 0.45f * rim, 0.3f * rim, null, 7, 0.04f, 107, 1, 0.86f, 0.86f);
    }

    static void arm(RegenFlesh body, float time, int side, boolean slim) {
        float width = slim ? 3 : 4;
        // Places the arm's axis at the centre of its box along x: 4 wide gives plus or minus 1, 3
        // wide gives plus or minus 0.5.
        float shoulder = side * (width * 0.5f - 1);
        // Slim arms scale muscle thickness by 0.75.
        float scale = width / 4f;
        body.shine = 0.5f;
        float bone = progress(time, 35, 110);
        body.tube(new float[][]{{shoulder, -1.6f, 0.25f}, {shoulder - side * 0.3f, 4.0f, 0.20f},
                {shoulder, 9.8f, 0.1f}}, t -> 0.14f, bone, 1, 11, 1, 1, 1);
        body.shine = 0.80f;
        float strands = progress(time, 90, 150);
        body.tube(new float[][]{{shoulder - side * width * 0.33f, -0.6f, -0.30f},
                {shoulder - side * width * 0.30f, 5.0f, -0.60f}, {shoulder - side * 0.2f, 9.6f, -0.8f}}, t -> 0.22f, strands, 1, 9, 1, 1, 1);
        body.tube(new float[][]{{shoulder + side * width * 0.30f, -1.0f, -1.20f},
                {shoulder + side * 0.4f, 5.0f, -1.38f}, {shoulder, 9.6f, -1.25f}},
                t -> 0.20f, strands * 1.1f - 0.1f, 1, 10, 1, 1, 1);
        body.tube(new float[][]{{shoulder - side * width * 0.30f, 5.0f, -0.60f},
                {shoulder - side * 0.1f, 6.5f, -1.3f}, {shoulder + side * 0.3f, 7.6f, -1.4f}},
                t -> 0.12f, strands * 1.3f - 0.4f, 1, 9, 1, 1, 1);
        body.shine = 0.6f;
        float build = progress(time, 130, 195);
        float blob = ease(build * 1.3f);
        body.ellipsoid(shoulder, -0.6f, 0, width * 0.47f * blob, 1.7f * blob, 1.85f * blob, null, 7, 0.04f, 110 + side, 1, 1, 1);
        body.muscle(new float[]{shoulder, 0.8f, -0.90f}, new float[]{shoulder, 6.0f, -0.95f},
                0.35f, 1.00f * scale, 0.85f, build * 1.3f, true);
        body.muscle(new float[]{shoulder, 0.4f, 0.95f}, new float[]{shoulder, 6.4f, 0.90f},
                -0.30f, 1.05f * scale, 0.85f, build * 1.3f - 0.1f, true);
        body.muscle(new float[]{shoulder + side * width * 0.30f, 2.2f, 0}, new float[]{shoulder + side * width * 0.28f, 6.4f, -0.2f},
                0.15f, 0.70f * scale, 0.9f, build * 1.3f - 0.2f, false);
        body.muscle(new float[]{shoulder, 6.3f, -0.70f}, new float[]{shoulder, 9.6f, -0.55f},
                0.20f, 0.95f * scale, 0.8f, build * 1.4f - 0.35f, true);
        body.muscle(new float[]{shoulder, 6.3f, 0.75f}, new float[]{shoulder, 9.6f, 0.60f},
                -0.20f, 0.90f * scale, 0.8f, build * 1.4f - 0.4f, true);
        body.muscle(new float[]{shoulder + side * width * 0.30f, 5.2f, -0.20f}, new float[]{shoulder + side * width * 0.22f, 9.2f, -0.4f},
                0.10f, 0.60f * scale, 0.9f, build * 1.4f - 0.45f, false);
        body.shine = 0.9f;
        float palm = ease(build * 1.4f - 0.5f);
        body.ellipsoid(shoulder, 9.55f, 0, width * 0.45f * palm, 0.50f * palm, 1.6f * palm, null, 8, 0.03f, 115 + side, 1, 1, 1);
    }

    /**
     * Same layout as arm, with side mirroring the off-axis strands and muscles; leg growth runs
     * slightly later, from tick 140 to 205.
     */
    static void leg(RegenFlesh body, float time, int side) {
        body.shine = 0.5f;
        float bone = progress(time, 40, 110);
        body.tube(new float[][]{{0, 0, 0.6f}, {0, 6, 0.55f}, {0, 11.5f, 0.50f}}, t -> 0.17f, bone, 1, 11, 1, 1, 1);
        body.shine = 0.80f;
        float strands = progress(time, 95, 150);
        body.tube(new float[][]{{-side * 1.0f, 0.2f, -0.8f}, {-side * 0.6f, 6, -0.9f}, {0, 11.5f, -0.3f}}, t -> 0.26f, strands, 1, 9, 1, 1, 1);
        body.tube(new float[][]{{-side * 1.2f, 0.3f, -0.4f}, {-side * 1.1f, 6, -0.6f}, {-side * 0.7f, 11.6f, -0.6f}}, t -> 0.22f, strands * 1.1f - 0.1f, 1, 10, 1, 1, 1);
        body.shine = 0.6f;
        float build = progress(time, 140, 205);
        float blob = ease(build * 1.3f);
        body.ellipsoid(side * 0.3f, 1.2f, 1.35f, 1.8f * blob, 1.6f * blob, 0.60f * blob, null, 7, 0.04f, 120 + side, 1, 1, 1);
        body.muscle(new float[]{0, 0.4f, -1.05f}, new float[]{0, 6.2f, -1.15f}, 0.30f, 1.00f, 0.80f, build * 1.3f, true);
        body.muscle(new float[]{side * 1.15f, 0.8f, -0.40f}, new float[]{side * 1.00f, 6.0f, -0.70f}, 0.20f, 0.90f, 0.85f, build * 1.3f - 0.1f, false);
        body.muscle(new float[]{-side * 1.0f, 3.0f, -0.8f}, new float[]{-side * 0.8f, 6.3f, -1.1f}, 0.25f, 0.85f, 0.85f, build * 1.3f - 0.15f, false);
        body.muscle(new float[]{0, 1.6f, 1.05f}, new float[]{0, 6.4f, 1.00f}, -0.25f, 1.15f, 0.80f, build * 1.3f - 0.1f, true);
        body.muscle(new float[]{side * 0.65f, 7.0f, 1.00f}, new float[]{side * 0.45f, 10.2f, 0.85f}, -0.35f, 0.85f, 0.90f, build * 1.4f - 0.35f, false);
        body.muscle(new float[]{-side * 0.65f, 7.0f, 1.00f}, new float[]{-side * 0.45f, 10.2f, 0.85f}, -0.35f, 0.80f, 0.90f, build * 1.4f - 0.4f, false);
        body.muscle(new float[]{side * 0.55f, 7.2f, -1.10f}, new float[]{side * 0.40f, 10.8f, -1.05f}, 0.15f, 0.60f, 0.90f, build * 1.4f - 0.45f, true);
        body.shine = 0.9f;
        float knee = ease(build * 1.4f - 0.3f);
        // Knee joint, shin and foot.
        body.tube(new float[][]{{0, 6.1f, -1.45f}, {0, 7.4f, -1.35f}}, t -> 0.42f, knee, 1, 8, 1, 1, 1);
        body.ellipsoid(0, 6.3f, -1.55f, 0.55f * knee, 0.60f * knee, 0.25f * knee, null, 8, 0.03f, 125, 1, 1, 1);
        body.tube(new float[][]{{0, 10.0f, 1.15f}, {0, 11.8f, 1.00f}}, t -> 0.32f, ease(build * 1.4f - 0.5f), 1, 8, 1, 1, 1);
        float foot = ease(build * 1.4f - 0.55f);
        body.ellipsoid(0, 11.6f, -0.4f, 1.6f * foot, 0.45f * foot, 1.75f * foot, null, 8, 0.03f, 126 + side, 1, 1, 1);
    }

    @SubscribeEvent
    public static void hand(RenderHandEvent event) {
        class_746 player = class_310.method_1551().field_1724;
        // While the local player is regenerating, the first-person hand is not drawn at all.
        if (player != null && HulkLife.regenerating(player)) event.setCanceled(true);
    }

    /**
     * Angles are in degrees for pitch and legForward, which feed rotationDegrees and
     * Math.toRadians, and in radians for the arm, head and leg values written straight into model
     * parts.
     */
    record Pose(float pitch, float legForward, float height, float back, float armX, float armZ,
                float headX, float headY, float legZ, float breath, float twitch) {}

    /**
     * Receives texel coordinates; a negative result drops the cell, and 0..1 sets how strongly it
     * is tinted.
     */
    interface CellFilter { float fresh(int u, int v); }

    // Splits every quad into one piece per texel; the filter drops a piece (negative)
    // or tints it towards raw flesh (values above zero).
    static final class Cells implements class_4588 {
        final class_4588 out;
        final int width;
        final int height;
        final CellFilter filter;
        /**
         * Holds the four vertices of the quad in progress as {x, y, z, u, v, r, g, b, a, overlay,
         * light, nx, ny, nz}.
         */
        final float[][] quads = new float[4][];
        int count;

        Cells(class_4588 out, int width, int height, CellFilter filter) {
            this.out = out;
            this.width = width;
            this.height = height;
            this.filter = filter;
        }

        @Override
        public class_4588 method_22912(double x, double y, double z) {
            return this;
        }

        @Override
        public class_4588 method_1336(int red, int green, int blue, int alpha) {
            return this;
        }

        @Override
        public class_4588 method_22913(float u, float v) {
            return this;
        }

        @Override
        public class_4588 method_22917(int u, int v) {
            return this;
        }

        @Override
        public class_4588 method_22921(int u, int v) {
            return this;
        }

        @Override
        public class_4588 method_22914(float nx, float ny, float nz) {
            return this;
        }

        @Override
        public void method_1344() {
        }

        @Override
        public void method_22901(int red, int green, int blue, int alpha) {
        }

        @Override
        public void method_35666() {
        }

        @Override
        public void method_23919(float x, float y, float z, float red, float green, float blue, float alpha,
                                 float u, float v, int overlay, int light, float nx, float ny, float nz) {
            // A quad is emitted when the fourth vertex arrives and count goes back to 0, so
            // vertices must come in groups of four.
            quads[count++] = new float[]{x, y, z, u, v, red, green, blue, alpha, overlay, light, nx, ny, nz};
            if (count != 4) return;
            count = 0;
            emit();
        }

        void emit() {
            float[] a = quads[0], b = quads[1], c = quads[2], d = quads[3];
            // Cell count along the a-to-b edge is its texel span: an edge covering 0.125 of a
            // 64-wide texture gives 8 cells; it is at least 1 so a face never disappears.
            int nu = Math.max(1, Math.round(Math.max(Math.abs(b[3] - a[3]) * width, Math.abs(b[4] - a[4]) * height)));
            int nv = Math.max(1, Math.round(Math.max(Math.abs(d[3] - a[3]) * width, Math.abs(d[4] - a[4]) * height)));
            for (int iu = 0; iu < nu; iu++) {
                for (int iv = 0; iv < nv; iv++) {
                    float su0 = iu / (float) nu, su1 = (iu + 1) / (float) nu;
                    float sv0 = iv / (float) nv, sv1 = (iv + 1) / (float) nv;
                    float[] center = at(a, b, c, d, (su0 + su1) / 2, (sv0 + sv1) / 2);
                    // The filter is sampled at the cell centre, floored to whole texel
                    // coordinates, so each cell maps to one texel.
                    float level = filter.fresh(class_3532.method_15375(center[3] * width), class_3532.method_15375(center[4] * height));
                    if (level < 0) continue;
                    // Tint 0 keeps the source colour, and tint 1 multiplies it by (0.9, 0.42,
                    // 0.4).
                    float red = class_3532.method_16439(level, 1, 0.9f), green = class_3532.method_16439(level, 1, 0.42f),
                            blue = class_3532.method_16439(level, 1, 0.4f);
                    // Corners go out in the order (0,0), (1,0), (1,1), (0,1), the same winding as
                    // a, b, c, d.
                    put(at(a, b, c, d, su0, sv0), red, green, blue);
                    put(at(a, b, c, d, su1, sv0), red, green, blue);
                    put(at(a, b, c, d, su1, sv1), red, green, blue);
                    put(at(a, b, c, d, su0, sv1), red, green, blue);
                }
            }
        }

        /**
         * Bilinear blend of position and UV only: su moves from a to b and from d to c, and sv
         * moves between those two edges.
         */
        float[] at(float[] a, float[] b, float[] c, float[] d, float su, float sv) {
            float[] out = new float[5];
            for (int i = 0; i < 5; i++) {
                out[i] = class_3532.method_16439(sv, class_3532.method_16439(su, a[i], b[i]),
                        class_3532.method_16439(su, d[i], c[i]));
            }
            return out;
        }

        void put(float[] vertex, float red, float green, float blue) {
            float[] face = quads[0];
            // Colour, overlay, light and normal come from the quad's first vertex, so every cell
            // of one face shares them.
            out.method_23919(vertex[0], vertex[1], vertex[2], face[5] * red, face[6] * green, face[7] * blue,
                    face[8], vertex[3], vertex[4], (int) face[9], (int) face[10], face[11], face[12], face[13]);
        }
    }
}

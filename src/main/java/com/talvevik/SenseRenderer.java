/*
 * Draws a second, glowing copy of every living entity the local player can sense, once entity
 * rendering is done, while TalveVik is active for that player. Each entity is positioned and
 * turned the same way a living-entity renderer would do it. Its renderer's model is then posed
 * with the entity's current animation and drawn twice: once as a translucent green fullbright
 * body, and once into the outline buffer in green. The model's shared pose flags are restored
 * after each draw.
 */
package com.talvevik;

import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.RenderLevelStageEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_4618;
import net.minecraft.class_583;
import net.minecraft.class_7833;
import net.minecraft.class_922;

@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class SenseRenderer {
    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // When LateFx.defer returns true, this call stops. The handler is passed in, so it can run
        // again later.
        if (LateFx.defer(event, SenseRenderer::render)) {
            return;
        }
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            return;
        }
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1687 == null || !TalveVik.active(mc.field_1724)) {
            return;
        }
        class_4587 stack = event.getPoseStack();
        class_243 cam = event.getCamera().method_19326();
        class_4597.class_4598 buffers = mc.method_22940().method_23000();
        for (class_1297 worldEntity : mc.field_1687.method_18112()) {
            // Only living entities that pass HulkSenses.canSense are drawn.
            if (!(worldEntity instanceof class_1309 target) || !HulkSenses.canSense(mc.field_1724, target)) {
                continue;
            }
            // Only entities whose renderer is a class_922 have a model that draw can pose.
            if (!(mc.method_1561().method_3953(target) instanceof class_922 renderer)) {
                continue;
            }
            float partial = event.getPartialTick();
            stack.method_22903();
            try {
                // Interpolates between the previous and current position by the partial tick,
                // minus the camera, to get a camera-relative origin.
                stack.method_22904(
                        class_3532.method_16436(partial, target.field_6038, target.method_23317()) - cam.field_1352,
                        class_3532.method_16436(partial, target.field_5971, target.method_23318()) - cam.field_1351,
                        class_3532.method_16436(partial, target.field_5989, target.method_23321()) - cam.field_1350);
                // Rotates by 180 minus the interpolated body yaw, then flips X and Y and drops
                // 1.501. This matches the usual living-model space, so the model lines up with the
                // entity.
                stack.method_22907(class_7833.field_40716.rotationDegrees(
                        180.0f - class_3532.method_17821(partial, target.field_6220, target.field_6283)));
                stack.method_22905(-1.0f, -1.0f, 1.0f);
                stack.method_22904(0, -1.501, 0);
                draw(target, renderer, stack, buffers, partial);
            } finally {
                // The pop sits in finally, so a failure in draw cannot leave the shared stack
                // unbalanced.
                stack.method_22909();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void draw(class_1309 target, class_922 renderer, class_4587 stack,
                             class_4597 buffers, float partial) {
        // The model is shared with the normal renderer, so the three pose fields are saved before
        // being overwritten and restored in the finally block.
        class_583<class_1309> model = (class_583<class_1309>) renderer.method_4038();
        boolean young = model.field_3448;
        boolean riding = model.field_3449;
        float attackTime = model.field_3447;
        try {
            model.field_3448 = target.method_6109();
            model.field_3449 = target.method_5765();
            model.field_3447 = target.method_6055(partial);
            float limb = target.field_42108.method_48572(partial);
            float amount = target.field_42108.method_48570(partial);
            model.method_2816(target, limb, amount, partial);
            // The animation gets the age plus partial, the head yaw relative to the body yaw, and
            // the interpolated pitch.
            model.method_2819(target, limb, amount, target.field_6012 + partial,
                    class_3532.method_17821(partial, target.field_6259, target.field_6241)
                            - class_3532.method_17821(partial, target.field_6220, target.field_6283),
                    class_3532.method_16439(partial, target.field_6004, target.method_36455()));
            class_2960 skin = renderer.method_3931(target);
            // Drawn fullbright (0xF000F0) with the default overlay, tinted green at 0.65 alpha,
            // using the entity's own texture.
            model.method_2828(stack, buffers.getBuffer(class_1921.method_23580(skin)), 0xF000F0,
                    class_4608.field_21444, 0.35f, 1.0f, 0.18f, 0.65f);
            // Green glowing outline pass
            class_4618 outline = class_310.method_1551().method_22940().method_23003();
            // Sets the outline colour to green, so the entity's outline stands out.
            outline.method_23286(113, 255, 56, 255);
            model.method_2828(stack, outline.getBuffer(class_1921.method_23287(skin)), 0xF000F0,
                    class_4608.field_21444, 1.0f, 1.0f, 1.0f, 1.0f);
        } finally {
            model.field_3448 = young;
            model.field_3449 = riding;
            model.field_3447 = attackTime;
        }
    }
}

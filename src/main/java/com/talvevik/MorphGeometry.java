/*
 * Records where each part of the player's model sits this frame, then maps points from per-part
 * bounding boxes onto those parts. The constructor poses the model for the entity and partial
 * tick. It applies the yaw turn, flip, scale and shift, and saves a copy of the matrix after each
 * of six bones has transformed the stack. anchorArm and anchorHead record offsets that shrink as
 * body progress nears 1, and alignTarget adds them to targets. source converts a point in a part's
 * bounds into that part's posed position.
 */
package com.talvevik;

import com.zemobaki.forgeport.client.event.RenderPlayerEvent;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_742;
import net.minecraft.class_7833;

import org.joml.Matrix4f;
import org.joml.Vector3f;

final class MorphGeometry {
    /**
     * Keyed by head, body, leftArm, rightArm, leftLeg and rightLeg. Each value is a separate copy,
     * so later stack changes leave it unchanged.
     */
    final Map<String,Matrix4f> skin = new HashMap<>();
    final Map<String,float[]> bounds;
    /**
     * Holds offsets under the two arm names and also under "head". Parts never anchored have no
     * entry.
     */
    final Map<String,Vector3f> armOffsets = new HashMap<>();
    final float age;

    MorphGeometry(RenderPlayerEvent.Pre event, Map<String,float[]> bounds, float age) {
        this.bounds = bounds;
        this.age = age;
        class_742 player = (class_742)event.getEntity();
        class_591 model = (class_591)event.getRenderer().method_4038();
        class_4587 stack = event.getPoseStack();
        model.method_17086(player, 0.0F, 0.0F, event.getPartialTick());
        model.method_17087(player, 0.0F, 0.0F, player.field_6012 + event.getPartialTick(), 0.0F, 0.0F);
        TransformationClient.begin(event, age);
        stack.method_22907(class_7833.field_40716.rotationDegrees(180.0F - class_3532.method_17821(event.getPartialTick(), player.field_6220, player.field_6283)));
        // Negative X and Y scale flip the model's axes, and 0.9375 shrinks it. The -1.501 shift
        // then drops the origin onto the model's pivot height.
        stack.method_22905(-0.9375F, -0.9375F, 0.9375F);
        stack.method_22904(0.0, -1.501, 0.0);
        save(stack, "head", model.field_3398);
        save(stack, "body", model.field_3391);
        save(stack, "leftArm", model.field_3401);
        save(stack, "rightArm", model.field_27433);
        save(stack, "leftLeg", model.field_3392);
        save(stack, "rightLeg", model.field_3397);
        stack.method_22909();
    }

    /**
     * Push, bone transform, copy and pop ensure one bone's transform never leaks into the next
     * saved part.
     */
    private void save(class_4587 stack, String part, class_630 bone) {
        stack.method_22903();
        bone.method_22703(stack);
        skin.put(part, new Matrix4f(stack.method_23760().method_23761()));
        stack.method_22909();
    }

    static float progress(String part, float partial) { return Transformation.partProgress(part, partial); }

    void anchorArm(String part, class_4587 stack, float direction) {
        Vector3f source = skin.get(part).transformPosition(new Vector3f());
        Vector3f arm = stack.method_23760().method_23761().transformPosition(new Vector3f(direction * 8.0F, 27.0F, 0.0F));
        // The offset is the gap between the saved part origin and the point (direction·8, 27, 0)
        // under the current stack. It is multiplied by 1 - body progress, so it is full at 0 and
        // gone at 1.
        armOffsets.put(part, source.sub(arm).mul(1.0F - progress("body", age)));
    }

    void anchorHead(class_4587 stack) {
        Vector3f source = skin.get("head").transformPosition(new Vector3f());
        Vector3f head = stack.method_23760().method_23761().transformPosition(new Vector3f(0.0F, 29.0F, 0.0F));
        armOffsets.put("head", source.sub(head).mul(1.0F - progress("body", age)));
    }

    void alignTarget(String part, Vector3f target) {
        Vector3f offset = armOffsets.get(part);
        if (offset != null) target.add(offset);
    }

    /**
     * part must be one of the six saved names with an entry in bounds, or a get returns null and
     * the call throws. A box with equal min and max on an axis divides by zero.
     */
    Vector3f source(String part, float px, float py, float pz) {
        float[] box = bounds.get(part);
        float u = (px - box[0]) / (box[3] - box[0]);
        float v = (py - box[1]) / (box[4] - box[1]);
        float w = (pz - box[2]) / (box[5] - box[2]);
        boolean wide = part.equals("head") || part.equals("body");
        float scale = wide ? 8.0F : 4.0F;
        float height = part.equals("head") ? 8.0F : 12.0F;
        float depth = part.equals("head") ? 8.0F : 4.0F;
        // Arms shift 1 pixel sideways (left -1, right +1) and start 2 pixels above the origin, and
        // the head starts 8 above. For the head, u = v = w = 0.5 gives (0, (-8 + 4)/16, 0) = (0,
        // -0.25, 0) before the saved matrix is applied.
        float side = part.equals("leftArm") ? -1.0F : part.equals("rightArm") ? 1.0F : 0.0F;
        float top = part.equals("head") ? -8.0F : part.endsWith("Arm") ? -2.0F : 0.0F;
        // Positions run 0.5 - u and 0.5 - v, so the box's minimum maps to the positive side. The
        // 0.94 factor keeps points just inside the cuboid, and dividing by 16 turns pixels into
        // blocks.
        Vector3f modelPoint = new Vector3f((side + (0.5F - u) * scale * 0.94F) / 16.0F, (top + height * 0.5F + (0.5F - v) * height * 0.94F) / 16.0F, (w - 0.5F) * depth * 0.94F / 16.0F);
        return skin.get(part).transformPosition(modelPoint);
    }
}

/*
 * Poses and draws the boss each frame using one static HulkRig shared by every boss. rig() resets
 * that rig, blends a walking gait from Locomotion with a hovering pose according to how firmly the
 * boss is planted, adds head tracking, overlays a punch when the action is 1, then applies
 * gestures and picks an eye mode. The render method applies the death topple, facing and
 * spawn-growth scale, then draws the rig. It then fires eye and fist effects at the positions the
 * draw recorded. Because the rig is shared and reset, it must be sampled right before drawing,
 * once per entity.
 */
package com.talvevik.redhulk.client;

import com.talvevik.AttackMotion;
import com.talvevik.HulkClient;
import com.talvevik.HulkRig;
import com.talvevik.Locomotion;
import com.talvevik.redhulk.RedHulkBoss;

import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_7833;
import net.minecraft.class_897;

/** Red Hulk Boss renderer: poses the shared HulkRig from the boss's motion and attacks, and draws it. */
public final class RedBossRenderer extends class_897<RedHulkBoss> {

    static final float SCALE = 0.0875F; // rig units -> blocks
    /**
     * Every boss writes into this one instance, so its values are only valid for the frame
     * currently being drawn.
     */
    static final HulkRig RIG = new HulkRig();

    public RedBossRenderer(class_5617.class_5618 ctx) {
        super(ctx);
        this.field_4673 = 1.1F; // shadow radius
    }

    @Override
    public class_2960 method_3931(RedHulkBoss e) {
        return new class_2960("talvevik", "textures/entity/red_hulk_boss.png");
    }

    /** The rig pose, sampled for one frame. */
    static HulkRig rig(RedHulkBoss e, float pt) {
        HulkRig s = RIG;
        s.reset();
        // Sine of age times 0.08, ranging -1 to 1 and repeating about every 78.5 ticks.
        float idle = class_3532.method_15374((e.field_6012 + pt) * 0.08F);

        float moving = class_3532.method_16439(pt, e.walkPhaseO, e.walkPhase);
        float dash = class_3532.method_16439(pt, e.runO, e.run);

        double dx = e.method_23317() - e.field_6014;
        double dz = e.method_23321() - e.field_5969;
        // Horizontal distance moved this tick divided by 0.19, clamped to 0..1 and zeroed when off
        // the ground. Moving 0.095 blocks gives 0.5. Standing still on the ground gives 0, so
        // aloft becomes 1 and the hovering pose is used.
        float planted = class_3532.method_15363((float) Math.sqrt(dx * dx + dz * dz) / 0.19F, 0.0F, 1.0F)
                * (e.method_24828() ? 1 : 0);
        float aloft = 1.0F - planted;

        Locomotion.Frame gait = Locomotion.red(moving, dash);
        s.knees = aloft * (5.0F + 0.4F * idle);
        s.lean = gait.lean() * planted + aloft * (-2.5F - 1.2F * idle);
        s.twist = gait.twist() * planted;
        s.roll = gait.roll() * planted;
        s.sway = gait.sway() * planted;
        s.sink = gait.sink() * planted;
        // The head counters the gait lean, less while dashing: at full dash only 55% of the lean
        // is cancelled.
        s.headPitch = aloft * (6.5F + 1.2F * idle) - gait.lean() * planted * (1.0F - 0.45F * dash);
        for (int i = 0; i < 2; i++) {
            Locomotion.Limb limb = (i == 0 ? gait.left() : gait.right());
            s.thigh[i] = limb.thigh() * planted;
            s.shin[i] = limb.knee() * planted;
            s.foot[i] = limb.ankle() * planted;
            s.shoulder[i] = limb.shoulder() * planted;
            s.spread[i] = aloft * (16.0F + 1.3F * idle) + planted * (9.0F + dash * 2.0F);
            s.elbow[i] = aloft * (32.0F + 1.5F * idle) + limb.elbow() * planted;
            s.armYaw[i] = aloft * 9.0F;
        }

        // Head yaw relative to body yaw, wrapped to -180..180, clamped to ±50 degrees, then
        // negated for the rig.
        s.headYaw = -class_3532.method_15363(class_3532.method_15393(class_3532.method_17821(pt, e.field_6259, e.field_6241)
                - class_3532.method_17821(pt, e.field_6220, e.field_6283)), -50.0F, 50.0F);
        // Adds 60% of the clamped ±40 pitch, so at most 24 degrees.
        s.headPitch += class_3532.method_15363(class_3532.method_16439(pt, e.field_6004, e.method_36455()), -40.0F, 40.0F) * 0.6F;

        // gesture runs after the punch, so any gesture changes apply on top of it.
        if (e.action() == 1) punch(s, e.variant(), e.age(pt));
        s.gesture(e, pt);

        // Eye mode from the boss's state flags, else from its perk.
        s.eye = RedHulkClient.on(e, 8192) ? 1
                : RedHulkClient.on(e, 16384) ? 2 : (RedHulkClient.perk(e) > 0 ? 10 + RedHulkClient.perk(e) : 0);
        return s;
    }

    /** Overlay a punch onto the gait: the driving fist reaches and rotates, the other arm counters, the body coils and throws. */
    static void punch(HulkRig s, int index, float age) {
        float fraction = class_3532.method_15363(age / AttackMotion.duration(index), 0.0F, 1.0F);
        float[] p = AttackMotion.sample(index, fraction);
        // The weight eases the punch in and out: 3·sin(π·fraction) reaches 1 between fractions of
        // about 0.11 and 0.89. At fraction 0.05 it is about 0.47.
        float weight = class_3532.method_15363(class_3532.method_15374(fraction * (float) Math.PI) * 3.0F, 0.0F, 1.0F);
        // Index 0 is the left arm; side mirrors twist and roll for right-handed attacks.
        boolean left = AttackMotion.redLeft(index) || AttackMotion.both(index);
        float side = left ? 1.0F : -1.0F;
        int driving = left ? 0 : 1;
        int other = 1 - driving;

        s.shoulder[driving] = class_3532.method_16439(weight, s.shoulder[driving], p[5]);
        s.spread[driving] = class_3532.method_16439(weight, s.spread[driving], p[7]);
        s.armYaw[driving] = class_3532.method_16439(weight, s.armYaw[driving], p[6]);
        s.elbow[driving] = class_3532.method_16439(weight, s.elbow[driving], p[8]);
        s.shoulder[other] = class_3532.method_16439(weight, s.shoulder[other], p[10]);
        // The off arm tucks in to at most -12 at mid-swing.
        s.spread[other] = class_3532.method_16439(weight, s.spread[other], -12.0F * class_3532.method_15374(fraction * (float) Math.PI));
        s.elbow[other] = class_3532.method_16439(weight, s.elbow[other], p[11]);

        s.lean += p[0];
        s.twist += p[1] * side;
        s.roll += p[2] * side * 0.5F;
        s.drop += p[3];
        s.headPitch -= p[0] * 0.65F;
        s.knees += p[9] * 0.5F;
        // Only attack variants 8 and up open the mouth; max keeps any wider opening already set.
        s.mouth = Math.max(s.mouth, index >= 8 ? 0.6F * weight : 0.0F);
    }

    /** Spawn growth: scale factor from 0.62 to 1 over the first 18 ticks, smoothstepped. */
    static float grow(RedHulkBoss e, float pt) {
        float t = class_3532.method_15363((e.field_6012 + pt) / 18.0F, 0.0F, 1.0F);
        // Smoothstep of t; at t = 0.5 the scale is 0.81.
        return 0.62F + 0.38F * (t * t * (3.0F - 2.0F * t));
    }

    @Override
    public void method_3936(RedHulkBoss e, float yaw, float pt, class_4587 pose, class_4597 buf, int light) {
        HulkRig s = rig(e, pt);
        pose.method_22903();
        float bodyYaw = class_3532.method_17821(pt, e.field_6220, e.field_6283);

        // While dying, topple over along the body's heading.
        if (e.field_6213 > 0) {
            // t reaches 1 about 12.5 ticks into the death counter; the square root makes the tip
            // fast at first, 44 degrees at t = 0.25.
            float t = class_3532.method_15363((e.field_6213 + pt - 1.0F) / 20.0F * 1.6F, 0.0F, 1.0F);
            // Rotating into the heading frame, tipping about X and rotating back makes the fall
            // follow the body's facing for any yaw.
            pose.method_22907(class_7833.field_40716.rotationDegrees(-bodyYaw));               // into the heading frame
            pose.method_22907(class_7833.field_40714.rotationDegrees(-(float) Math.sqrt(t) * 88.0F)); // tip over
            pose.method_22907(class_7833.field_40716.rotationDegrees(bodyYaw));                // back to world
        }

        pose.method_22907(class_7833.field_40716.rotationDegrees(180.0F - bodyYaw));
        float scale = SCALE * grow(e, pt);
        pose.method_22905(scale, scale, scale);
        // Draw the rig; it records the eye and fist positions used by the effects below.
        s.rightFist = null; s.leftFist = null;
        s.rightEye = null; s.leftEye = null;
        HulkClient.drawRig(s, pose, buf, light);
        pose.method_22909();
        // Eye and fist effects at the recorded positions.
        if (s.leftEye != null) RedHulkClient.eye(e, false, s.leftEye);
        if (s.rightEye != null) RedHulkClient.eye(e, true, s.rightEye);
        if (s.rightFist != null) RedHulkClient.fist(e, s.rightFist);
        if (s.leftFist != null) RedHulkClient.offFist(e, s.leftFist);
        super.method_3936(e, yaw, pt, pose, buf, light);
    }
}

/*
 * Draws the wendigo form on the client and turns its input into attack messages. Player renderers
 * get a layer that draws the wendigo through render(). During a transformation that layer first
 * poses a human model to record part matrices for a morph, and the morph reaches the model through
 * the static WendigoModel.morph field, which is set before render and cleared after. begin stores
 * the entity being drawn and its partial tick in static fields, which hand() reads to seat held
 * items on the wendigo hand bone. points() walks the model without drawing to get world positions,
 * which the thrown-tree renderer uses for its grip. The event handlers replace the first-person
 * arms, rescale FOV by the form's view speed, and send use and attack presses to the server as
 * attacks.
 */
package com.talvevik.wendigo.client;

import com.talvevik.ClimbPoses;
import com.talvevik.wendigo.ThrownTree;
import com.talvevik.wendigo.Wendigo;
import com.talvevik.wendigo.WendigoBeast;
import com.talvevik.wendigo.WendigoMoves;
import com.talvevik.wendigo.WendigoNet;
import com.talvevik.wendigo.WendigoOrigin;
import com.talvevik.wendigo.WendigoPassives;
import com.talvevik.wendigo.WendigoSkills;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.ComputeFovModifierEvent;
import com.zemobaki.forgeport.client.event.EntityRenderersEvent;
import com.zemobaki.forgeport.client.event.InputEvent;
import com.zemobaki.forgeport.client.event.RenderHandEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1007;
import net.minecraft.class_1059;
import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_1324;
import net.minecraft.class_1657;
import net.minecraft.class_1664;
import net.minecraft.class_1839;
import net.minecraft.class_1921;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4604;
import net.minecraft.class_4608;
import net.minecraft.class_5134;
import net.minecraft.class_5603;
import net.minecraft.class_5617;
import net.minecraft.class_583;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.minecraft.class_776;
import net.minecraft.class_7833;
import net.minecraft.class_897;
import net.minecraft.class_922;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Client rendering for the wendigo form: the player layer, first-person arms, held-item hands,
 * FOV, attack input, and the beast and thrown-tree renderers.
 */
public final class WendigoRender {

    /** The wendigo player being drawn right now, or null. */
    static class_1309 current;
    /** The partial tick of the draw in progress, read by the hand placement. */
    static float partialTick;

    /**
     * Stores le as current only when it is a player with the wendigo animation on and method_5767
     * false, and null otherwise; partialTick is stored in every case.
     */
    public static void begin(class_1309 le, float pt) {
        current = le instanceof class_1657 && WendigoAnim.on(le) && !le.method_5767() ? le : null;
        partialTick = pt;
    }

    public static void end(class_1309 le) {
        // Clears only when current still refers to le, so ending a different entity's draw leaves
        // the current one alone.
        if (current == le) current = null;
    }

    /** True while a wendigo model is being drawn onto {@code le}. */
    public static boolean drawing(class_1309 le) {
        // The null check keeps drawing(null) false while nothing is being drawn.
        return current != null && current == le;
    }

    /** Hides the vanilla player model parts while the wendigo model is drawn instead. */
    public static void hideVanilla(class_1309 le, class_583<?> model) {
        // Only a class_591 model of a wendigo player is hidden, and its visibility is not restored
        // here.
        if (le instanceof class_1657 && WendigoAnim.on(le) && model instanceof class_591 m) m.method_2805(false);
    }

    /** Clamped head look direction for a living entity: {yaw turn, pitch}. */
    static float[] look(class_1309 le, float pt) {
        float bodyYaw = class_3532.method_17821(pt, le.field_6220, le.field_6283);
        // The head yaw is taken relative to the interpolated body yaw, wrapped into -180..180 and
        // clamped to ±70 degrees. For example, body 10 and head 100 give 90, which is clamped to
        // 70 and returned as -70.
        float relYaw = class_3532.method_15393(class_3532.method_17821(pt, le.field_6259, le.field_6241) - bodyYaw);
        float yaw = class_3532.method_15363(class_3532.method_15393(relYaw), -70.0F, 70.0F);
        float pitch = class_3532.method_16439(pt, le.field_6004, le.method_36455());
        return new float[]{-yaw, pitch};
    }

    /** Current growth scale multiplier (1.0 while not grown). */
    static float size(class_1309 le, float pt) {
        WendigoAnim.State st = WendigoAnim.STATES.get(le);
        // Grow is interpolated between the previous and current tick; with no tracked state the
        // result is 1.0, and grow 1 gives 1.4.
        return 1.0F + 0.4F * (st == null ? 0.0F : class_3532.method_16439(pt, st.growO, st.grow));
    }

    /** Model scale for a living entity. */
    static float scale(class_1309 le, float pt) {
        // Fully grown, this is 0.075 × 1.4 = 0.105 world units per model unit.
        return 0.075F * size(le, pt);
    }

    /** Undo the living-entity renderer's flip, offset and player scale. */
    static void unflip(class_4587 pose) {
        // Each of the three steps cancels one transform of the living renderer, so the wendigo
        // model starts upright at its feet in unscaled space.
        pose.method_46416(0.0F, 1.501F, 0.0F);
        pose.method_22905(1.0F / 0.9375F, 1.0F / 0.9375F, 1.0F / 0.9375F);
        pose.method_22905(-1.0F, -1.0F, 1.0F);
    }

    static class_1921 type() {
        // The solid draw uses this type, while the fades and the human model use method_23580
        // instead.
        return class_1921.method_23578(WendigoGeo.TEXTURE);
    }

    /**
     * These place the first-person arms: X and FP_IN (a yaw in degrees) are mirrored by arm side,
     * and FP_SCALE shrinks model units to view size.
     */
    static final float FP_X = 0.7F, FP_Y = -0.55F, FP_Z = 0.1F, FP_SCALE = 0.042F,
            FP_IN = 18.0F, FP_PITCH = 80.0F, FP_ELBOW = 34.0F;
    /** Smoothed pose weight: 0 while attacking or acting, eased to 1 otherwise. */
    static float guard = 1.0F;
    /**
     * System.nanoTime of the previous firstPersonPose call; because the step is capped, the first
     * call moves guard by at most a 0.1 s step.
     */
    static long last;

    /**
     * Transformation fade: {wendigo alpha, human alpha, human slide, morph amount}, or null when
     * no transformation is playing.
     */
    static float[] fade(class_1309 le) {
        if (!(le instanceof class_1657)) return null;
        final WendigoClient.St c = WendigoClient.get(le);
        if (c == null) return null;
        float a = c.age(0.0F);
        // Action 23 reverses the form: the wendigo alpha argument runs from age 21 to 27, the
        // human alpha from 19 to 25, the slide from 23 to 30 and the morph from 8 to 22.
        if (c.action == 23) {
            return new float[]{1.0F - WendigoPose.smooth((a - 21) / 6.0F),
                    WendigoPose.smooth((a - 19) / 6.0F), 1.0F - WendigoPose.smooth((a - 23) / 7.0F),
                    1.0F - WendigoPose.smooth((a - 8) / 14.0F)};
        }
        // Action 1 applies only before age 18: the wendigo fades in while the human fades out and
        // slides, and the morph argument runs from age 3 to 17. Any other case returns null and
        // gets the plain draw.
        if (c.action == 1 && a < 18) {
            return new float[]{WendigoPose.smooth(a / 4.0F), 1.0F - WendigoPose.smooth((a - 1) / 5.0F),
                    WendigoPose.smooth(a / 4.0F), WendigoPose.smooth((a - 3) / 14.0F)};
        }
        return null;
    }

    /**
     * Poses the player's human model partway toward the wendigo stance by {@code slide}, records
     * its part matrices for the morph and draws it at {@code alpha} when visible. The model's
     * visibility and part poses are restored afterwards.
     */
    static WendigoModel.Morph human(class_4587 pose, class_4597 buffers, int packedLight,
                                    class_742 p, class_591<class_742> m,
                                    float alpha, float slide) {
        WendigoModel.Morph morph = new WendigoModel.Morph();
        // The "slim" model type is recorded so the morph knows the arm width.
        morph.slim = "slim".equals(p.method_3121());
        // These are twelve parts, six base parts each followed by its overlay; every part's
        // visibility and pose are saved so the finally block can restore them even if drawing
        // throws.
        class_630[] parts = {m.field_3398, m.field_3394, m.field_3391, m.field_3483, m.field_27433, m.field_3484,
                m.field_3401, m.field_3486, m.field_3397, m.field_3482, m.field_3392, m.field_3479};
        boolean[] vis = new boolean[parts.length];
        class_5603[] poses = new class_5603[parts.length];
        for (int i = 0; i < parts.length; i++) { vis[i] = parts[i].field_3665; poses[i] = parts[i].method_32084(); }
        try {
            class_630 head = m.field_3398, body = m.field_3391, leftArm = m.field_27433, rightArm = m.field_3401;
            class_630 leftLeg = m.field_3397, rightLeg = m.field_3392;
            rightLeg.field_3665 = leftLeg.field_3665 = rightArm.field_3665 = leftArm.field_3665 = true;
            body.field_3665 = head.field_3665 = true;
            // Each overlay's visibility follows the player's part toggle read through method_7348.
            m.field_3394.field_3665 = p.method_7348(class_1664.field_7563);
            m.field_3483.field_3665 = p.method_7348(class_1664.field_7564);
            m.field_3484.field_3665 = p.method_7348(class_1664.field_7568);
            m.field_3486.field_3665 = p.method_7348(class_1664.field_7570);
            m.field_3482.field_3665 = p.method_7348(class_1664.field_7566);
            m.field_3479.field_3665 = p.method_7348(class_1664.field_7565);
            // hunch the body forward and raise the arms toward the wendigo stance
            body.field_3654 += 0.5F * slide;
            body.field_3656 += 3.2F * slide;
            head.field_3656 += 4.2F * slide;
            head.field_3654 += 0.35F * slide;
            leftArm.field_3656 += 3.2F * slide;
            rightArm.field_3656 += 3.2F * slide;
            leftArm.field_3654 += -0.9F * slide;
            rightArm.field_3654 += -0.9F * slide;
            leftArm.field_3674 += 0.25F * slide;
            rightArm.field_3674 -= 0.25F * slide;
            leftLeg.field_3655 += 4.0F * slide;
            rightLeg.field_3655 += 4.0F * slide;
            leftLeg.field_3656 += 0.2F * slide;
            rightLeg.field_3656 += 0.2F * slide;
            // Each overlay copies the pose of its base part, so sleeves and layers move with the
            // slid parts.
            m.field_3394.method_17138(head); m.field_3483.method_17138(body);
            m.field_3484.method_17138(leftArm); m.field_3486.method_17138(rightArm);
            m.field_3482.method_17138(leftLeg); m.field_3479.method_17138(rightLeg);
            pose.method_22903();
            pose.method_46416(0.0F, 0.14F * slide, 0.0F);   // lower the whole body with the slide
            // Each base part's matrix is captured inside its own push and pop, so all six share
            // the lowered body offset but none carries another part's transform.
            String[] PART = {"head", "body", "leftArm", "rightArm", "leftLeg", "rightLeg"};
            class_630[] set = {m.field_3398, m.field_3391, m.field_27433, m.field_3401, m.field_3397, m.field_3392};
            for (int i = 0; i < PART.length; i++) {
                pose.method_22903();
                set[i].method_22703(pose);
                morph.human.put(PART[i], new Matrix4f(pose.method_23760().method_23761()));
                pose.method_22909();
            }
            // At an alpha of 0.01 or below, the human model only records matrices and is not
            // drawn; the layer calls it with alpha 0 for that purpose.
            if (alpha > 0.01F) {
                class_4588 vc = buffers.getBuffer(class_1921.method_23580(p.method_3117()));
                m.method_2828(pose, vc, packedLight, class_4608.field_21444, 1.0F, 1.0F, 1.0F, alpha);
            }
            pose.method_22909();
        } finally {
            // The restore runs even after an exception, so the vanilla renderer never sees the
            // slid poses.
            for (int i = 0; i < parts.length; i++) { parts[i].field_3665 = vis[i]; parts[i].method_32085(poses[i]); }
        }
        return morph;
    }

    /** The shared third-person pipeline: orient by the climb facing, scale, pose, eyes, trail. */
    static void render(class_4587 pose, class_4597 buffers, int packedLight, int packedOverlay,
                       class_1309 le, float pt) {
        pose.method_22903();
        float body = class_3532.method_17821(pt, le.field_6220, le.field_6283);
        // When the climb facing differs from the body yaw, the model turns by the wrapped
        // difference; for example, body 90 and facing 30 give a 60 degree turn.
        float facing = ClimbPoses.facing(le, pt, body);
        if (facing != body) pose.method_22907(class_7833.field_40716.rotationDegrees(class_3532.method_15393(body - facing)));
        float sc = scale(le, pt);
        pose.method_22905(sc, sc, sc);
        // The animation values are computed once and shared by the model and eye draws.
        float[] anim = WendigoAnim.compute(le, pt);
        float[] ld = look(le, pt);
        ld[0] *= 1.0F - ClimbPoses.weight(le, pt);  // the head turn fades out while climbing
        float[] fd = fade(le);
        float wendigoAlpha = fd == null ? 1.0F : fd[0];
        if (wendigoAlpha >= 0.99F) {         // fully solid
            WendigoModel.draw(pose, buffers.getBuffer(type()), anim, ld[0], ld[1], packedLight, packedOverlay, WendigoModel.PLAIN);
        } else if (wendigoAlpha > 0.01F) {   // mid-fade: translucent
            class_4588 vc = buffers.getBuffer(class_1921.method_23580(WendigoGeo.TEXTURE));
            WendigoModel.draw(pose, vc, anim, ld[0], ld[1], packedLight, packedOverlay, WendigoModel.PLAIN, 1.0F, 1.0F, 1.0F, wendigoAlpha);
        }
        // The morph is taken off for the eyes and then put back, so the caller's finally block
        // still finds and clears it.
        WendigoModel.Morph morph = WendigoModel.morph;
        WendigoModel.morph = null;   // the eyes are drawn without the morph
        // Eyes are drawn only when the wendigo is more than 60% opaque and either no morph is
        // active or its amount is past 0.9.
        if (wendigoAlpha > 0.6F && (morph == null || morph.amount > 0.9F))
            WendigoEyes.draw(pose, buffers, anim, ld[0], ld[1], le, packedLight, pt, sc);
        WendigoModel.morph = morph;
        pose.method_22909();
        // Trails are tracked after the pop on every call, even when the alpha drew nothing.
        WendigoTrails.track(le, pt);
    }

    /** Named world positions of model points in the current pose. */
    public static final class Points {
        /**
         * Points are keyed by bone name, a later point for the same bone replaces the earlier one,
         * and get returns null for a bone that was never visited.
         */
        final Map<String, class_243> at = new HashMap<>();
        public class_243 get(String name) { return at.get(name); }
    }

    /** The current model points of {@code le} at a partial tick. */
    public static Points points(class_1309 le, float pt) {
        final Points result = new Points();
        class_4587 pose = new class_4587();
        // The world pose is built from the interpolated position and a turn of 180 minus body yaw,
        // which is the same turn the beast renderer uses; there is no climb turn and no unflip.
        pose.method_22904(class_3532.method_16436(pt, le.field_6014, le.method_23317()),
                class_3532.method_16436(pt, le.field_6036, le.method_23318()),
                class_3532.method_16436(pt, le.field_5969, le.method_23321()));
        pose.method_22907(class_7833.field_40716.rotationDegrees(180.0F - class_3532.method_17821(pt, le.field_6220, le.field_6283)));
        float sc = scale(le, pt);
        pose.method_22905(sc, sc, sc);
        float[] anim = WendigoAnim.compute(le, pt);
        float[] ld = look(le, pt);
        // With a null buffer and draws() false, the model is only walked, and each point callback
        // records its world position.
        WendigoModel.draw(pose, null, anim, ld[0], ld[1], 0, 0, new WendigoModel.Visit() {
            public boolean draws() { return false; }
            public void point(String bone, class_4587 p, float x, float y, float z) {
                Vector3f wp = p.method_23760().method_23761().transformPosition(new Vector3f(x, y, z));
                result.at.put(bone, new class_243(wp.x, wp.y, wp.z));
            }
        });
        return result;
    }

    /**
     * Moves an entity held by a wendigo to the grip point in front of its holder, scaled by the
     * holder's growth. Does nothing while not held or while {@code le} is big.
     */
    public static void offset(class_1309 le, float time, class_4587 pose) {
        class_1309 h = WendigoClient.holder(le);
        // A big entity keeps its own position.
        if (h == null || WendigoSkills.big(le)) return;
        WendigoClient.St c = WendigoClient.get(h);
        // env is the held entity's interpolated position; the final translation is the grip point
        // minus env, so the pose lands on the grip.
        class_243 env = new class_243(class_3532.method_16436(time, le.field_6014, le.method_23317()),
                class_3532.method_16436(time, le.field_6036, le.method_23318()),
                class_3532.method_16436(time, le.field_5969, le.method_23321()));
        class_243 holderPos = new class_243(class_3532.method_16436(time, h.field_6014, h.method_23317()),
                class_3532.method_16436(time, h.field_6036, h.method_23318()),
                class_3532.method_16436(time, h.field_5969, h.method_23321()));
        float rad = class_3532.method_17821(time, h.field_6220, h.field_6283) * ((float) Math.PI / 180.0F);
        // The horizontal facing of the holder's body yaw: yaw 0 gives (0,0,1) and yaw 90 gives
        // (-1,0,0).
        class_243 forward = new class_243(-class_3532.method_15374(rad), 0.0, class_3532.method_15362(rad));
        double fwd, up;
        // Grip distances differ per move; for move 17 at age 4, up = 2.6 + 4 × 0.08 = 2.92, and it
        // stops rising after age 8.
        if (c.action == 4) { fwd = 1.2; up = 2.3; }
        else if (c.action == 6) { fwd = 1.35; up = 2.5; }
        else if (c.action == 17) {   // rises with the move's first 8 ticks
            fwd = 1.1; up = 2.6 + Math.min(8.0, c.age(time)) * 0.08;
        } else { fwd = 1.05; up = 2.35; }
        double size = size(h, time);
        // For example, the default grip at size 1.4 gives fwd 1.47 and up 3.29.
        fwd *= size; up *= size;                  // the reach grows with the holder
        // Half the held entity's width pushes it further out, and half its height is taken off the
        // lift, floored at 0, so its middle sits at the grip.
        class_243 p = holderPos.method_1019(forward.method_1021(fwd + le.method_17681() * 0.5))
                .method_1031(0, Math.max(0.0, up - le.method_17682() * 0.5), 0);
        // late in move 17 the held entity is left where it is
        if (c.action == 17 && c.age(time) >= 8) return;
        pose.method_22904(p.field_1352 - env.field_1352, p.field_1351 - env.field_1351, p.field_1350 - env.field_1350);
    }

    /**
     * Moves a held item's hand transform onto the wendigo model's hand bone and scales it back to
     * item size. Returns false when no wendigo player is being drawn.
     */
    public static boolean hand(class_591<?> real, class_1306 arm, class_4587 pose) {
        // current is set only through begin, so outside a begun draw this returns false and leaves
        // the pose untouched.
        if (!(current instanceof class_1657 player)) return false;
        final boolean right = arm == class_1306.field_6183;
        // The pose is brought into model space the same way the layer's draw does, so the sampled
        // bone matrix lines up.
        unflip(pose);
        float sc = scale(player, partialTick);
        pose.method_22905(sc, sc, sc);
        float[] anim = WendigoAnim.compute(player, partialTick);
        float[] ld = look(player, partialTick);
        final Matrix4f[] found = new Matrix4f[1];
        // sample the model without rendering it, at the same look, to find the hand bone
        WendigoModel.draw(new class_4587(), null, anim, ld[0], ld[1], 0, 0, new WendigoModel.Visit() {
            public boolean draws() { return false; }
            public void bone(String bone, class_4587 p) {
                if (bone.equals(right ? "handR" : "handL")) found[0] = new Matrix4f(p.method_23760().method_23761());
            }
        });
        // If no hand bone is visited, the item stays at the model origin with the offsets below
        // applied.
        if (found[0] != null) pose.method_34425(found[0]);
        // seat the item at the wrist
        float side = right ? 1.0F : -1.0F;
        pose.method_46416(side * WendigoGeo.wristX, 12.5F, -6.5F);
        // The model scale is undone so the item keeps its normal size; it is then mirrored back to
        // item orientation and enlarged 1.6 times.
        pose.method_22905(1.0F / sc, 1.0F / sc, 1.0F / sc);
        pose.method_22905(-1.0F, -1.0F, 1.0F);
        pose.method_22905(1.6F, 1.6F, 1.6F);
        pose.method_46416(side * 0.0625F, -0.62F, 0.0F);
        return true;
    }

    /**
     * Re-poses the first-person arms: while idle ({@link #guard} eased to 1) both arms are raised
     * into view with a slow sway; while attacking or acting the computed animation shows through.
     */
    static void firstPersonPose(class_1657 p, float[] anim, float pt) {
        boolean active = WendigoAnim.attacking(p) != 0 || WendigoClient.acting(p);
        long now = System.nanoTime();
        // The frame time in seconds is capped at 0.1, so a stall does not jump the ease in one
        // step.
        float dt = Math.min(0.1F, (now - last) / 1.0E9F);
        last = now;
        // This is an exponential ease at rate 9 per second: at 60 fps (dt ≈ 0.0167), guard closes
        // about 15% of the remaining gap each frame.
        guard += ((active ? 0.0F : 1.0F) - guard) * Math.min(1.0F, dt * 9.0F);
        // The sway is ±1 with a period of 2π / 0.08 ≈ 78.5 ticks, added to the pitch and doubled
        // on the elbow.
        float swing = class_3532.method_15374((p.field_6012 + pt) * 0.08F);
        // compensate adds anim[2] and anim[5] to the arm pitch on the active side of the blend,
        // and that pitch is held to at least 45 so the arms stay in view.
        float pitch = 80.0F + swing, compensate = anim[2] + anim[5];
        // {pitch, yaw, roll, elbow} of the raised idle arms
        float[] hand = {pitch, 0.0F, 0.0F, 34.0F + 2.0F * swing};
        // Indices 16 and 20 each start a group of four values, blended in the order {pitch, yaw,
        // roll, elbow} of hand.
        for (int base : new int[]{16, 20}) {
            anim[base] = class_3532.method_16439(guard, Math.max(anim[base] + compensate, 45.0F), hand[0]);
            anim[base + 1] = class_3532.method_16439(guard, anim[base + 1], hand[1]);
            anim[base + 2] = class_3532.method_16439(guard, anim[base + 2], hand[2]);
            anim[base + 3] = class_3532.method_16439(guard, anim[base + 3], hand[3]);
        }
        // Indices 38 and 39 ease toward -10 with guard, while 13 to 15 are zeroed on every call
        // regardless of guard.
        anim[38] = class_3532.method_16439(guard, anim[38], -10.0F);
        anim[39] = class_3532.method_16439(guard, anim[39], -10.0F);
        anim[15] = 0.0F; anim[13] = 0.0F; anim[14] = 0.0F;
    }

    /**
     * First-person arms of a wendigo player: vanilla's empty hand is cancelled, and with both
     * hands empty the two wendigo arms are drawn in view. Returns false when the local player is
     * not a wendigo.
     */
    static boolean firstPerson(RenderHandEvent event) {
        class_310 mc = class_310.method_1551();
        class_746 p = mc.field_1724;
        if (p == null || !WendigoAnim.on(p)) return false;
        boolean empty = p.method_5998(event.getHand()).method_7960();
        // Vanilla's hand is cancelled only for an empty hand, so a held item keeps its vanilla
        // first-person draw.
        if (empty) event.setCanceled(true);
        // The event fires once per hand; the wendigo arms are drawn once, on the main-hand pass.
        if (event.getHand() != class_1268.field_5808) return true;
        boolean mainArmed = !p.method_6047().method_7960(), offArmed = !p.method_6079().method_7960();
        // The wendigo arms are drawn only when both hands are empty.
        if (mainArmed || offArmed) return true;
        float pt = event.getPartialTick();
        class_4587 pose = event.getPoseStack();
        float[] anim = WendigoAnim.compute(p, pt);
        firstPersonPose(p, anim, pt);
        boolean rightMain = p.method_6068() == class_1306.field_6183;
        boolean rightHeld = !(rightMain ? p.method_6047() : p.method_6079()).method_7960();
        boolean leftHeld = !(rightMain ? p.method_6079() : p.method_6047()).method_7960();
        class_4588 buf = event.getMultiBufferSource().getBuffer(type());
        // a hand holding something leaves its arm undrawn
        WendigoModel.Visit onlyArm = new WendigoModel.Visit() {
            public boolean skip(WendigoGeo.Part part) { return part.right() ? rightHeld : leftHeld; }
        };
        for (String bone : new String[]{"rightArm", "leftArm"}) {
            float[] o = WendigoGeo.ORIGINS.get(bone);
            // Origins are loaded on first use, and the lookup is then repeated.
            if (o == null) { WendigoGeo.load(); o = WendigoGeo.ORIGINS.get(bone); }
            // The sign of the origin's X picks the side, which mirrors both the offset and the
            // inward yaw.
            float side = Math.signum(o[0]);
            pose.method_22903();
            pose.method_46416(side * FP_X, FP_Y, FP_Z);
            pose.method_22907(class_7833.field_40716.rotationDegrees(side * FP_IN));
            pose.method_22905(FP_SCALE, FP_SCALE, FP_SCALE);
            // Translating by the negative origin puts the arm's pivot at the placed point, so the
            // arm poses around its own pivot.
            pose.method_46416(-o[0], -o[1], -o[2]);
            WendigoModel.arm(pose, buf, anim, bone, 0.0F, event.getPackedLight(),
                    class_4608.field_21444, onlyArm, 1.0F, 1.0F, 1.0F, 1.0F);
            pose.method_22909();
        }
        return true;
    }

    private WendigoRender() {}

    /** Client game-bus handlers: first-person hands, FOV and attack input. */
    @Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
    public static final class Events {
        @SubscribeEvent public static void hands(RenderHandEvent ev) { WendigoRender.firstPerson(ev); }

        /** Bases the movement-speed FOV change on the wendigo's view speed instead. */
        @SubscribeEvent public static void fov(ComputeFovModifierEvent ev) {
            class_1657 p = ev.getPlayer();
            if (!Wendigo.form(p)) return;
            class_1324 attr = p.method_5996(class_5134.field_23719);
            if (attr == null) return;
            double base = p.method_31549().method_7253();
            if (base <= 0.0) return;
            // Both values are ratios to the base walk speed from method_7253: vanilla uses the
            // attribute value, and formed uses the wendigo's view speed.
            double vanilla = attr.method_6194() / base;
            double formed = WendigoPassives.viewSpeed(p) / base;
            // When the two speeds are equal, the FOV is left alone.
            if (Math.abs(vanilla - formed) < 0.0001) return;
            // The modifier is rescaled by (formed + 1) / (vanilla + 1); for example, 1.1 with
            // vanilla 1.3 and formed 1.0 gives 1.1 × 2 / 2.3 ≈ 0.957.
            float target = ev.getFovModifier() * (float) ((formed + 1.0) / (vanilla + 1.0));
            // The client option's value weights the change, which is added on top of whatever new
            // modifier is already set.
            float eased = class_310.method_1551().field_1690.method_42454().method_41753().floatValue();
            ev.setNewFovModifier(ev.getNewFovModifier() + (target - ev.getFovModifier()) * eased);
        }

        /** Turns the wendigo's use and attack keys into wendigo attacks. */
        @SubscribeEvent public static void input(InputEvent.InteractionKeyMappingTriggered ev) {
            class_310 mc = class_310.method_1551();
            class_746 p = mc.field_1724;
            if (p == null || !Wendigo.form(p) || mc.field_1755 != null) return;  // a menu's clicks aren't combat
            if (ev.isUseItem()) {
                // a targeted block keeps its vanilla right-click
                if (mc.field_1765 != null && mc.field_1765.method_17783() == class_239.class_240.field_1332) return;
                // Both hands must hold items whose use action is field_8952 before the use key is
                // taken over.
                if (p.method_6047().method_7976() == class_1839.field_8952
                        && p.method_6079().method_7976() == class_1839.field_8952) {
                    // A use press for the off hand is swallowed without a swing, so the tail fires
                    // only on the main-hand press.
                    if (ev.getHand() != class_1268.field_5808) {
                        ev.setCanceled(true);
                        ev.setSwingHand(false);
                        return;
                    }
                    // nothing usable in hand: the use key triggers the tail attack
                    ev.setCanceled(true);
                    ev.setSwingHand(false);
                    // A message is sent only when the local trigger returns non-zero, and 4 is the
                    // id sent for the tail.
                    if (WendigoAnim.triggerTail(p) != 0) {
                        WendigoNet.NET.sendToServer(new WendigoNet.Attack(4));
                    }
                    return;
                }
                return;  // a usable item: vanilla use (eat, draw, place)
            }
            if (!ev.isAttack()) return;
            // Attack presses are not cancelled, and a non-zero trigger result is sent as the
            // attack id.
            int a = WendigoAnim.trigger(p);
            if (a != 0) WendigoNet.NET.sendToServer(new WendigoNet.Attack(a));
        }
    }

    /** Adds the wendigo layer to player renderers and registers the entity renderers. */
    @Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Setup {
        @SubscribeEvent public static void addLayers(EntityRenderersEvent.AddLayers ev) {
            // Every skin's player renderer gets its own layer instance.
            for (String skin : ev.getSkins()) {
                Object r = ev.getSkin(skin);
                if (r instanceof class_1007 pr) pr.method_4046(new Layer(pr));
            }
        }

        @SubscribeEvent public static void renderers(EntityRenderersEvent.RegisterRenderers ev) {
            ev.registerEntityRenderer(WendigoOrigin.BEAST.get(), Beast::new);
            ev.registerEntityRenderer(WendigoOrigin.TREE.get(), Tree::new);
        }
    }

    /** Draws the wendigo model on a player in wendigo form. */
    static final class Layer extends class_3887<class_742, class_591<class_742>> {
        Layer(class_3883<class_742, class_591<class_742>> r) { super(r); }
        @Override
        public void method_4199(class_4587 pose, class_4597 buffers, int packedLight, class_742 p,
                           float limbSwing, float limbSwingAmount, float pt, float ageInTicks, float netHeadYaw, float headPitch) {
            // invisible players draw nothing
            if (p.method_5767() || !Wendigo.form(p)) return;
            // During a transformation, the human model first only records matrices (alpha 0) at
            // the current slide, and the morph amount is handed to the model through
            // WendigoModel.morph.
            float[] fd = fade(p);
            if (fd != null) {
                WendigoModel.Morph morph = human(pose, buffers, packedLight, p, method_17165(), 0.0F, fd[2]);
                morph.amount = fd[3];
                WendigoModel.morph = morph;
            }
            // The finally block clears the static morph even if render throws, so no later entity
            // is drawn with this player's morph.
            try {
                pose.method_22903();
                unflip(pose);
                WendigoRender.render(pose, buffers, packedLight, class_922.method_23622(p, 0.0F), p, pt);
                pose.method_22909();
            } finally {
                WendigoModel.morph = null;
            }
            // then the fading human model over it
            if (fd != null && fd[1] > 0.01F) human(pose, buffers, packedLight, p, method_17165(), fd[1], fd[2]);
        }
    }

    /** Renders the wendigo beast entity through the shared wendigo pipeline. */
    static final class Beast extends class_897<WendigoBeast> {
        /**
         * A shadow radius of 1.3 suits the beast's size.
         */
        Beast(class_5617.class_5618 cx) { super(cx); field_4673 = 1.3F; }
        @Override public class_2960 method_3931(WendigoBeast b) { return WendigoGeo.TEXTURE; }
        @Override
        public void method_3936(WendigoBeast b, float yaw, float pt, class_4587 pose, class_4597 buffers, int light) {
            pose.method_22903();
            // The beast has no player layer, so the body-yaw turn is applied here; points() uses
            // the same turn.
            pose.method_22907(class_7833.field_40716.rotationDegrees(180.0F - class_3532.method_17821(pt, b.field_6220, b.field_6283)));
            WendigoRender.render(pose, buffers, light, class_922.method_23622(b, 0.0F), b, pt);
            pose.method_22909();
            // The superclass call runs after the model, outside the pushed pose.
            super.method_3936(b, yaw, pt, pose, buffers, light);
        }
        /**
         * A label is shown only when the beast has a custom name and the default check also
         * passes.
         */
        @Override protected boolean method_3921(WendigoBeast b) { return b.method_16914() && super.method_3921(b); }

    }

    /**
     * A thrown tree, drawn as log blocks with a leaf cloud: held in the caster's claws until it
     * flies, then leaning along its flight and spinning.
     */
    static final class Tree extends class_897<ThrownTree> {
        Tree(class_5617.class_5618 cx) { super(cx); field_4673 = 0.0F; }
        @Override public class_2960 method_3931(ThrownTree t) { return class_1059.field_5275; }
        @Override
        public boolean method_3933(ThrownTree t, class_4604 frustum, double camX, double camY, double camZ) {
            // The culling box grows by height + 8 on every side, so a tall or tipped tree whose
            // entity box is off-screen is still drawn.
            return frustum.method_23093(t.method_5829().method_1014(t.height() + 8.0));
        }
        @Override
        public void method_3936(ThrownTree t, float yaw, float pt, class_4587 pose, class_4597 buffers, int light) {
            class_310 mc = class_310.method_1551();
            // tip is the entity's interpolated position, and the pose is already there; the tree
            // is drawn from root, offset from tip.
            class_243 tip = new class_243(class_3532.method_16436(pt, t.field_6014, t.method_23317()),
                    class_3532.method_16436(pt, t.field_6036, t.method_23318()),
                    class_3532.method_16436(pt, t.field_5969, t.method_23321()));
            int height = t.height();
            class_243 root;
            class_243 dir;
            if (t.flying()) {
                class_243 v = t.method_18798();
                class_243 h = new class_243(v.field_1352, 0, v.field_1350);
                // The flight direction is horizontal only, and it falls back to +Z when the
                // squared length is below 1e-4, that is, when moving straight up or down or
                // standing still.
                dir = h.method_1027() < 1.0E-4 ? new class_243(0, 0, 1) : h.method_1029();
                class_243 axis = new class_243(-dir.field_1350, 0, dir.field_1352);
                // 0.86 forward and 0.5 up, normalised, lean the trunk about 30 degrees above
                // horizontal before the spin about the sideways axis.
                class_243 lean = dir.method_1021(0.86).method_1031(0, 0.5, 0).method_1029();
                float spin = class_3532.method_16439(pt, t.spinO, t.spin) * (float) (Math.PI / 180.0);
                dir = rotate(lean, axis, spin);
                // In flight, the entity position is the trunk's middle, so root sits half the
                // height back along dir.
                root = tip.method_1020(dir.method_1021(height * 0.5));
            } else {
                // The owner is looked up every frame, and an owner that is missing or not living
                // falls through to the upright case.
                class_1309 caster = mc.field_1687.method_8469(t.ownerId()) instanceof class_1309 l ? l : null;
                WendigoClient.St ride = caster == null ? null : WendigoClient.get(caster);
                if (caster != null && ride != null) {
                    Points p = points(caster, pt);
                    class_243 clawR = p.get("clawR"), clawL = p.get("clawL");
                    class_243 grip = clawR != null && clawL != null
                            ? clawR.method_1019(clawL).method_1021(0.5) : caster.method_19538().method_1031(0, 3.0, 0);
                    float rad = class_3532.method_17821(pt, caster.field_6220, caster.field_6283) * ((float) Math.PI / 180.0F);
                    class_243 forward = new class_243(-class_3532.method_15374(rad), 0, class_3532.method_15362(rad));
                    // The held lean is -0.78 forward and 0.62 up, normalised, which tips the tree
                    // back behind the caster.
                    class_243 lean = forward.method_1021(-0.78).method_1031(0, 0.62, 0).method_1029();
                    if (ride.action == 13) {
                        // the tree rises from its spot, then moves into the claws and tips back
                        float rt = class_3532.method_15363(ride.age(pt) / WendigoMoves.LENGTH[13], 0.0F, 1.0F);
                        class_243 lifted = tip.method_1031(0, 1.3 * WendigoPose.smooth(rt / 0.32F), 0);
                        float grow = WendigoPose.smooth((rt - 0.32F) / 0.6F);
                        root = lifted.method_35590(grip.method_1020(new class_243(0, 1, 0).method_1021(1.2 * (1.0F - grow))), grow);
                        dir = new class_243(0, 1, 0).method_35590(lean, grow).method_1029();
                    } else if (ride.action == 14) {
                        // swung forward over the first 7 ticks
                        float rt = class_3532.method_15363(ride.age(pt) / 7.0F, 0.0F, 1.0F);
                        class_243 swung = forward.method_1021(0.86).method_1031(0, 0.5, 0).method_1029();
                        root = grip;
                        dir = lean.method_35590(swung, WendigoPose.smooth(rt)).method_1029();
                    } else {
                        root = grip;
                        dir = lean;
                    }
                } else {
                    root = tip;
                    dir = new class_243(0, 1, 0);
                }
            }
            pose.method_22903();
            // The pose sits at tip, so translating by root minus tip puts the trunk base at root.
            pose.method_22904(root.field_1352 - tip.field_1352, root.field_1351 - tip.field_1351, root.field_1350 - tip.field_1350);
            draw(pose, buffers, new Quaternionf().rotationTo(0, 1, 0, (float) dir.field_1352, (float) dir.field_1351, (float) dir.field_1350),
                    t.log(), t.leaves(), height, t.spread(), light);
            pose.method_22909();
        }

        /** Rotates {@code v} about the unit {@code axis} by {@code angle} radians. */
        static class_243 rotate(class_243 v, class_243 axis, float angle) {
            // v cos θ + (a × v) sin θ + a (a · v)(1 − cos θ). For example, v = (1,0,0), a =
            // (0,1,0) and 90 degrees give (0,0,-1).
            double c = Math.cos(angle), s = Math.sin(angle);
            return v.method_1021(c).method_1019(axis.method_1036(v).method_1021(s))
                    .method_1019(axis.method_1021(axis.method_1026(v) * (1.0 - c)));
        }

        /** Trunk + leaf cloud, trunk base at the local origin, +Y along the tree. */
        static void draw(class_4587 pose, class_4597 buffers, Quaternionf rotation,
                         class_2680 log, class_2680 leaves, int height, int spread, int light) {
            class_776 brd = class_310.method_1551().method_1541();
            pose.method_22903();
            pose.method_22907(rotation);
            for (int y = 0; y < height; y++) {
                pose.method_22903();
                // The -0.5 offsets centre each unit block on the trunk axis.
                pose.method_22904(-0.5, y, -0.5);
                brd.method_3353(log, pose, buffers, light, class_4608.field_21444);
                pose.method_22909();
            }
            if (leaves != null) {
                int drawn = 0;
                // Leaves start at 38% of the height (at least 1) and run to one row above the
                // trunk; for example, height 8 gives rows 3 to 9.
                int top = Math.max(1, Math.round(height * 0.38F));
                // The 240-block cap is checked only per row, so the last row can run past it.
                for (int y = top; y <= height + 1 && drawn < 240; y++) {
                    float prof = (float) (y - top) / (float) Math.max(1, (height + 1) - top);
                    // The radius widens up to a quarter of the way up and then narrows. For spread
                    // 3: prof 0 gives 2.5, prof 0.25 gives 3.4 and prof 1 gives 1.075.
                    float r = spread * (prof < 0.25F ? 0.7F + prof * 1.2F : 1.05F - (prof - 0.25F) * 1.1F) + 0.4F;
                    // The row above the trunk is a small cap of radius 0.9.
                    if (y == height + 1) r = 0.9F;
                    int ri = (int) Math.ceil(r);
                    for (int dx = -ri; dx <= ri; dx++) {
                        for (int dz = -ri; dz <= ri; dz++) {
                            if (dx * dx + dz * dz > r * r) continue;
                            // The centre column is left empty below the top, where the trunk
                            // blocks stand.
                            if (dx == 0 && dz == 0 && y < height) continue;
                            // A position hash drops about one in eight blocks from the outer ring,
                            // meaning those within 1 of r, which gives a ragged outline.
                            if (((dx * 7 + dz * 13 + y * 5) & 7) == 0 && dx * dx + dz * dz > (r - 1.0F) * (r - 1.0F)) continue;
                            pose.method_22903();
                            pose.method_22904(dx - 0.5, y, dz - 0.5);
                            brd.method_3353(leaves, pose, buffers, light, class_4608.field_21444);
                            pose.method_22909();
                            drawn++;
                        }
                    }
                }
            }
            pose.method_22909();
        }
    }
}

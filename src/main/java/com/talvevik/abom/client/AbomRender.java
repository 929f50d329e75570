package com.talvevik.abom.client;

import com.talvevik.ClimbPoses;
import com.talvevik.ShaderCompat;
import com.talvevik.abom.Abom;
import com.talvevik.abom.AbomForm;
import com.talvevik.abom.AbomPassives;
import com.talvevik.abom.AbomSkills;
import com.talvevik.abomination.Abomination;
import com.talvevik.abomination.AbominationRenderer;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.ComputeFovModifierEvent;
import com.zemobaki.forgeport.client.event.EntityRenderersEvent;
import com.zemobaki.forgeport.client.event.RenderHandEvent;
import com.zemobaki.forgeport.client.event.RenderLevelStageEvent;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1007;
import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_1324;
import net.minecraft.class_1657;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5134;
import net.minecraft.class_583;
import net.minecraft.class_591;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.minecraft.class_7833;
import net.minecraft.class_922;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Draws the posed monster model in place of the player body, and keeps where
 * the named points of a posed body lie in the world.
 */
public final class AbomRender {
    private AbomRender() {}

    static final Matrix4f VIEW_INV = new Matrix4f();
    static class_243 camera = class_243.field_1353;
    /** Which living is being drawn right now. */
    static class_1309 current;
    /** Its partial tick while the body is being drawn. */
    static float partialTick;
    static final float FP_FORWARD = 13.0F;
    static final float FP_DOWN = 0.5F;

    /** Where every named point of one entity's body lies for one frame, in
     *  world coordinates, plus each bone's full transform. */
    public static final class Points {
        public final Map<String, class_243> at = new HashMap<>();
        /** Bone → pose matrix in the same space. */
        public final Map<String, Matrix4f> bones = new HashMap<>();
        long frame;
        float partial;

        public class_243 get(String point, class_243 fallback) {
            class_243 found = at.get(point);
            return found == null ? fallback : found;
        }
    }

    /**
     * Keyed by entity id. Entries are dropped on client tick, and everything is cleared when there
     * is no level.
     */
    static final Map<Integer, Points> POINTS = new HashMap<>();
    static long frame;

    public static boolean drawn(class_1657 p) {
        // Uses the partial tick from the last begin() call.
        return Abom.shaped(p) && !p.method_5767() && AbomTransformClient.monster(p, partialTick);
    }

    /** Mark whose body is going down before the monster renders. */
    public static void begin(class_1309 living, float partial) {
        // Only shaped, visible players become current. Anything else resets current, so hand() and
        // drawing() do nothing for that entity.
        current = living instanceof class_1657 p && Abom.shaped(p) && !p.method_5767() ? living : null;
        partialTick = partial;
        // No hurt flash while the form changes and shortly after it.
        if (living instanceof class_1657 p
                && AbomForm.state(p) != null
                && (AbomForm.changing(p)
                    || AbomForm.age(p, partial) < (AbomForm.reverting(p) ? 64 : 110) + 6)) {
            // Hurt time is zeroed while the form changes and for a while after. That is 110 + 6 =
            // 116 ticks of age when growing, and 64 + 6 = 70 when reverting.
            p.field_6235 = 0;
        }
    }

    public static void end(class_1309 living) {
        // Ending a different entity leaves current untouched.
        if (current == living) current = null;
    }

    /** Hides the vanilla body, or only some of its parts, while the form is shown. */
    public static void hideVanilla(class_1309 living, class_583<?> model) {
        if (living instanceof class_1657 p && model instanceof class_591 human && Abom.shaped(p)) {
            if (AbomTransformClient.hideHuman(p, partialTick)) {
                human.method_2805(false);
            } else {
                AbomTransformClient.parts(human, p, partialTick);
            }
        }
    }

    /** How big the model is drawn for this entity's form. */
    static float size(class_1309 e, float pt) {
        // At form scale 1 the model is drawn at 0.078 per model unit; at scale 2, at 0.156.
        return 0.078F * AbomForm.scale(e, pt);
    }

    /**
     * Where the body looks, in degrees: head yaw relative to the body, head
     * pitch, and the body's own facing.
     */
    public static float[] look(class_1309 e, float pt) {
        float body = class_3532.method_17821(pt, e.field_6220, e.field_6283);
        // Head yaw relative to the body is wrapped, clamped to ±70 and then negated. For body 10
        // and head 100, the difference is 90, clamped to 70, and returned as -70.
        float head = -class_3532.method_15363(class_3532.method_15393(
                class_3532.method_17821(pt, e.field_6259, e.field_6241) - body), -70.0F, 70.0F);
        float pitch = class_3532.method_16439(pt, e.field_6004, e.method_36455());
        // Some moves and the form change mostly hold the head still.
        AbomMovesClient.Vis v = AbomMovesClient.vis(e);
        if (v != null && (v.on(64) || v.on(8)) || e instanceof class_1657 p && AbomForm.changing(p)) {
            // Reduced to 20%, so 70 degrees becomes 14.
            head *= 0.2f;
            pitch *= 0.2f;
        }
        return new float[] { head, pitch, body };
    }

    /** Named points of one body this frame, read off its own pose. */
    public static Points points(class_1309 e, float pt) {
        Points out = POINTS.computeIfAbsent(e.method_5628(), id -> new Points());
        // Cached per entity id. A second call in the same frame with the same partial tick returns
        // the stored points without posing the model again. The frame counter only advances in
        // stage(), so every call between two AFTER_SKY stages shares one entry.
        if (out.frame == frame && out.partial == pt) return out;
        out.frame = frame;
        out.partial = pt;
        // Only the points are cleared. Bone matrices are overwritten by name on each pass.
        out.at.clear();
        class_4587 stack = new class_4587();
        float[] look = look(e, pt);
        stack.method_22904(class_3532.method_16436(pt, e.field_6014, e.method_23317()),
                class_3532.method_16436(pt, e.field_6036, e.method_23318()),
                class_3532.method_16436(pt, e.field_5969, e.method_23321()));
        stack.method_22907(class_7833.field_40716.rotationDegrees(180.0F - look[2]));
        float s = size(e, pt);
        stack.method_22905(s, s, s);
        // A null buffer, a Visit that skips every cube and no mouth means this walk only reports
        // point and bone transforms. The stack starts at the interpolated world position, not
        // relative to the camera, so the points come out in world coordinates with no VIEW_INV
        // step.
        AbomModel.draw(stack, null, AbomAnim.compute(e, pt), look[0], look[1], 0, 0,
                new AbomModel.Visit() {
                    public boolean skip(AbominationRenderer.Cube c) { return true; }
                    public void point(String name, class_4587 s, float x, float y, float z) {
                        Vector3f at = s.method_23760().method_23761().transformPosition(new Vector3f(x, y, z));
                        out.at.put(name, new class_243(at.x, at.y, at.z));
                    }
                    public void bone(String name, class_4587 s) {
                        // Copied, because the stack keeps changing as the walk goes on.
                        out.bones.put(name, new Matrix4f(s.method_23760().method_23761()));
                    }
                    public boolean mouth() { return false; }
                });
        return out;
    }

    /** Where a point written in the given pose sits in the world. */
    public static class_243 world(class_4587 stack, float x, float y, float z) {
        Vector3f at = stack.method_23760().method_23761().transformPosition(new Vector3f(x, y, z));
        // The stack's matrix is camera-relative. VIEW_INV is the inverse of the level pose taken
        // at AFTER_SKY, and adding the camera position turns the result into world coordinates.
        // Both are only as fresh as the last stage() call.
        VIEW_INV.transformPosition(at);
        return camera.method_1031(at.x, at.y, at.z);
    }

    /** Undo the humanoid model space: lift, rescale and mirror x and y. */
    static void unflip(class_4587 stack) {
        // Cancels the living renderer's setup: the lift by 1.501, the 0.9375 scale (1.0666667 is
        // its reciprocal) and the -1,-1,1 flip. The steps run in reverse order, so the product is
        // the identity.
        stack.method_46416(0.0F, 1.501F, 0.0F);
        stack.method_22905(1.0666667F, 1.0666667F, 1.0666667F);
        stack.method_22905(-1.0F, -1.0F, 1.0F);
    }

    /** Colour multiplier for the moves currently shown. */
    static float[] tint(class_1309 e, float pt) {
        AbomMovesClient.Vis v = AbomMovesClient.vis(e);
        float r = 1, g = 1, b = 1;
        if (v != null && v.on(128)) { r = 0.78f; g = 0.82f; b = 0.7f; }
        if (v != null && v.on(64)) {
            // Blends toward the grey tint over the first 10 ticks. At age 5, red goes halfway from
            // 1 to 0.66, which is 0.83.
            float t = class_3532.method_15363(v.age(pt) / 10f, 0, 1);
            r = class_3532.method_16439(t, r, 0.66f);
            g = class_3532.method_16439(t, g, 0.7f);
            b = class_3532.method_16439(t, b, 0.7f);
        }
        // Multiplies on top of whatever tint is already set, so it stacks with both of the above.
        if (v != null && v.on(32)) {
            r *= 0.82f;
            g *= 0.86f;
            b *= 0.8f;
        }
        return new float[] { r, g, b };
    }

    /** Draw the posed model for a player, then the things attached to its bones. */
    static void render(class_4587 stack, class_4597 bus, int packed, int overlay,
                       class_742 player, float pt) {
        stack.method_22903();
        unflip(stack);
        // Climbing can fix the facing; turn the model to match.
        float yaw = class_3532.method_17821(pt, player.field_6220, player.field_6283);
        float face = ClimbPoses.facing(player, pt, yaw);
        // The difference is wrapped, so yaw 350 and facing 10 turn by -20, not 340.
        if (face != yaw) stack.method_22907(class_7833.field_40716.rotationDegrees(class_3532.method_15393(yaw - face)));
        AbomTransformClient.undo(player, stack, pt);
        float s = size(player, pt);
        stack.method_22905(s, s, s);
        float[] anim = AbomAnim.compute(player, pt);
        float[] head = look(player, pt);
        // Head yaw fades out as the body clings to a wall.
        float walled = ClimbPoses.weight(player, pt);
        // At full wall weight the head yaw is zero; at 0.5 it is halved. Pitch is left as is.
        head[0] *= 1 - walled;
        float[] tint = tint(player, pt);
        class_4588 out = bus.getBuffer(class_1921.method_23578(AbominationRenderer.TEXTURE));
        var morph = AbomTransformClient.morph(player, pt);
        // Without a morph the body is drawn tinted and its bone poses are kept.
        Map<String, class_4587.class_4665> poses = new HashMap<>();
        // With a morph, that Visit handles the drawing and no bone poses are kept, so the
        // attachment loop draws nothing.
        var inner = morph != null ? morph : new AbomModel.Visit() {
                        public void cube(AbominationRenderer.Cube c, class_4587 s, class_4588 o, int p, int ov) {
                            AbomModel.emit(c, s, o, p, ov, tint[0], tint[1], tint[2], 1.0F);
                        }
                        public void bone(String name, class_4587 s) {
                            poses.put(name, copy(s));
                        }
                    };
        AbomModel.draw(stack, out, anim, head[0], head[1], packed, overlay, inner);
        stack.method_22909();
        // Attachments last, at the bone poses captured above.
        for (var e : poses.entrySet()) {
            AbomExtras.bone(player, e.getKey(), at(e.getValue()), bus, packed, overlay, pt);
        }
    }

    /** Draw the posed model for the boss entity, then the things attached to its bones. */
    public static void renderBoss(Abomination boss, class_4587 stack,
                                  class_4597 bus, int packed, int overlay, float pt) {
        float[] head = look(boss, pt);
        stack.method_22903();
        stack.method_22907(class_7833.field_40716.rotationDegrees(180.0F - head[2]));
        float s = size(boss, pt);
        stack.method_22905(s, s, s);
        float[] anim = AbomAnim.compute(boss, pt);
        float[] tint = tint(boss, pt);
        class_4588 out = bus.getBuffer(class_1921.method_23578(AbominationRenderer.TEXTURE));
        Map<String, class_4587.class_4665> poses = new HashMap<>();
        AbomModel.draw(stack, out, anim, head[0], head[1], packed, overlay,
                new AbomModel.Visit() {
                    public void cube(AbominationRenderer.Cube c, class_4587 s, class_4588 o, int p, int ov) {
                        AbomModel.emit(c, s, o, p, ov, tint[0], tint[1], tint[2], 1.0F);
                    }
                    public void bone(String name, class_4587 s) { poses.put(name, copy(s)); }
                });
        stack.method_22909();
        for (var e : poses.entrySet()) {
            AbomExtras.bone(boss, e.getKey(), at(e.getValue()), bus, packed, overlay, pt);
        }
    }

    /**
     * Copies both the position and the normal matrix into a fresh entry, so later pushes or pops
     * on the source cannot change it.
     */
    static class_4587.class_4665 copy(class_4587 s) {
        class_4587 c = new class_4587();
        c.method_23760().method_23761().set(s.method_23760().method_23761());
        c.method_23760().method_23762().set(s.method_23760().method_23762());
        return c.method_23760();
    }

    /**
     * A new stack per use, so attachments can push onto it without touching the saved entry.
     */
    static class_4587 at(class_4587.class_4665 pose) {
        class_4587 s = new class_4587();
        s.method_23760().method_23761().set(pose.method_23761());
        s.method_23760().method_23762().set(pose.method_23762());
        return s;
    }

    /** While the monster model is drawn, moves the held item onto its forearm;
     *  false keeps the engine's own placement. */
    public static boolean hand(class_591<?> arm, class_1306 side, class_4587 stack) {
        if (current == null || !(current instanceof class_1657 player) || !drawing(player)) return false;
        boolean right = side == class_1306.field_6183;
        // The forearm's pose, captured with every bone posed but nothing drawn.
        unflip(stack);
        float s = size(player, partialTick);
        stack.method_22905(s, s, s);
        float[] anim = AbomAnim.compute(player, partialTick);
        float[] head = look(player, partialTick);
        var captured = new Matrix4f[1];
        // Posed on a fresh stack, so the forearm matrix is relative to the model origin. It is
        // then multiplied onto the caller's stack after unflip and the size scale. If neither
        // forearm bone is visited, nothing is captured and the offsets below apply relative to the
        // body.
        AbomModel.draw(new class_4587(), null, anim, head[0], head[1], 0, 0,
                new AbomModel.Visit() {
                    public boolean skip(AbominationRenderer.Cube c) { return true; }
                    public void bone(String name, class_4587 s) {
                        if (name.equals(right ? "forearmR" : "forearmL")) captured[0] = new Matrix4f(s.method_23760().method_23761());
                    }
                    public boolean mouth() { return false; }
                });
        if (captured[0] != null) stack.method_34425(captured[0]);
        // From forearm space back to item hand space: undo the body scale and
        // the mirroring, then set the hand scale.
        float side2 = right ? 1 : -1;
        // Offsets in model units, taken before the body scale is undone.
        stack.method_46416(side2 * 12.9f, 8f, -0.3f);
        // Undoes the size scale s so the item keeps its normal size. The mirror is reversed, and
        // the item is then enlarged 1.6 times.
        stack.method_22905(1 / s, 1 / s, 1 / s);
        stack.method_22905(-1, -1, 1);
        stack.method_22905(1.6f, 1.6f, 1.6f);
        stack.method_46416(side2 * 0.0625f, -0.62f, 0.0f);
        return true;
    }

    /** First-person arms of the monster form. Cancels the vanilla hand when it
     *  is empty, and draws the monster's arms when both hands are empty. */
    public static boolean firstPerson(RenderHandEvent event) {
        class_746 p = class_310.method_1551().field_1724;
        if (p == null || !Abom.shaped(p) || !AbomTransformClient.monster(p, event.getPartialTick())) return false;
        // Either hand's event is cancelled whenever that hand holds nothing.
        if (p.method_5998(event.getHand()).method_7960()) event.setCanceled(true);
        if (event.getHand() != class_1268.field_5808) return true;
        // From here on both hands are empty. Arms are drawn only for the main-hand event, so they
        // are drawn once per frame.
        if (!p.method_6047().method_7960() || !p.method_6079().method_7960()) return true;
        float pt = event.getPartialTick();
        class_4587 stack = event.getPoseStack();
        class_4597 bus = event.getMultiBufferSource();
        int packed = event.getPackedLight();

        float[] anim = AbomAnim.compute(p, pt);
        AbomFirstPerson.adjust(p, anim, pt);
        float s = size(p, pt) * 0.86f;
        stack.method_22903();
        // Put the camera at the model's eye.
        stack.method_46416(0.0f, -36.1f * s, -6.4f * s + 0.04f);
        stack.method_22905(s, s, s);
        float[] tint = tint(p, pt);
        class_1306 side = p.method_6068();
        boolean right = side == class_1306.field_6183;
        boolean rightHeld = !(right ? p.method_6047() : p.method_6079()).method_7960();
        boolean leftHeld = !(right ? p.method_6079() : p.method_6047()).method_7960();
        class_4588 out = bus.getBuffer(class_1921.method_23578(AbominationRenderer.TEXTURE));
        Map<String, class_4587.class_4665> poses = new HashMap<>();
        AbomModel.draw(stack, out, anim, 0, 0, packed, class_4608.field_21444,
                new AbomModel.Visit() {
                    // Only the arms, without shoulders, and not an arm holding something.
                    public boolean skip(AbominationRenderer.Cube c) {
                        return !c.group().endsWith("Arm") || c.name().equals("Deltoid")
                                || c.name().equals("Shoulder plate")
                                || (AbomModel.anatomicalRight(c.group()) ? rightHeld : leftHeld);
                    }
                    public void cube(AbominationRenderer.Cube c, class_4587 s, class_4588 o, int p, int ov) {
                        AbomModel.emit(c, s, o, p, ov, tint[0], tint[1], tint[2], 1.0F);
                    }
                    public void bone(String name, class_4587 s) {
                        if (name.startsWith("forearm") && (name.endsWith("R") ? !rightHeld : !leftHeld)) {
                            poses.put(name, copy(s));
                        }
                    }
                    public boolean mouth() { return false; }
                });
        stack.method_22909();
        for (var e : poses.entrySet()) {
            AbomExtras.bone(p, e.getKey(), at(e.getValue()), bus, packed,
                    class_4608.field_21444, pt);
        }
        return true;
    }

    /** Whether a bearer is holding {@code holdable} this instant. */
    public static boolean held(class_1309 holdable) {
        return holder(holdable) != null;
    }

    /** The bearer holding {@code holdable} this instant, or null. */
    static class_1309 holder(class_1309 holdable) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return null;
        for (var e : AbomMovesClient.all()) {
            AbomMovesClient.Vis v = e.getValue();
            // Only moves aimed at this entity's id count. The mover must also resolve to a living
            // bearer in the current level.
            if (v.target != holdable.method_5628()) continue;
            if (!(mc.field_1687.method_8469(e.getKey()) instanceof class_1309 h)) continue;
            if (!Abom.bearer(h)) continue;
            // Judged at partial 0, so holding switches on tick boundaries, not mid-frame.
            if (holding(v, holdable, 0f)) return h;
        }
        return null;
    }

    /** Whether this move, at its current age, holds the target. */
    static boolean holding(AbomMovesClient.Vis v, class_1309 holdable, float pt) {
        float a = v.age(pt);
        boolean heavy = AbomSkills.liftable(holdable);
        // Order matters. Flag 2 always holds, and flag 16 holds only liftable targets. Otherwise
        // the action decides; action 6, for example, holds from age 6 up to, but not including,
        // 27.
        if (v.on(2)) return true;
        if (v.on(16)) return heavy;
        return switch (v.action) {
            case 3 -> heavy && a <= 17;
            case 5 -> heavy && a <= 40;
            case 6 -> heavy && a >= 6 && a < 27;
            case 9 -> a < 5;
            default -> false;
        };
    }

    /**
     * Moves a held entity from its own position to the holder's fist, palm or
     * mouth, lowered by a share of its height.
     */
    public static void offset(class_1309 holdable, float partial, class_4587 stack) {
        class_1309 holder = holder(holdable);
        if (holder == null) return;
        AbomMovesClient.Vis v = AbomMovesClient.vis(holder);
        Points p = points(holder, partial);
        class_243 pivot = new class_243(class_3532.method_16436(partial, holdable.field_6014, holdable.method_23317()),
                class_3532.method_16436(partial, holdable.field_6036, holdable.method_23318()),
                class_3532.method_16436(partial, holdable.field_5969, holdable.method_23321()));
        float rise = holdable.method_17682();
        class_243 head;
        // The grips match the cases in holding(). The fist grip lowers the entity by 92% of its
        // height plus 0.1, so a height of 1.8 drops 1.756 below fistR.
        if (v.on(2) || v.action == 9) {
            head = p.get("fistR", pivot).method_1023(0, rise * 0.92 + 0.1, 0);
        } else if (v.action == 6) {
            head = p.get("mouth", pivot).method_1023(0, rise * 0.78, 0);
        } else if (v.action == 3) {
            head = p.get("fistR", pivot).method_1023(0, rise * 0.5, 0);
        } else {
            head = p.get("palmR", pivot).method_1023(0, rise * 0.82, 0);
        }
        // Only the difference is applied, because the stack already sits at the held entity's own
        // position. When a named point is missing, the pivot stands in, leaving just the height
        // drop.
        stack.method_22904(head.field_1352 - pivot.field_1352, head.field_1351 - pivot.field_1351,
                head.field_1350 - pivot.field_1350);
    }

    /** Turns a held entity with the move that holds it. */
    public static void rotate(class_1309 holdable, class_4587 stack, float distance, float partial) {
        class_1309 holder = holder(holdable);
        if (holder == null) return;
        AbomMovesClient.Vis v = AbomMovesClient.vis(holder);
        float rise = holdable.method_17682();
        if (v.on(2) || v.action == 9) {
            // Turns about half the held entity's height. The other branches turn about 85% of it.
            stack.method_46416(0, rise * 0.5f, 0);
            // The inner branch only runs for action 8 at step 0. At age 6 the carry is 0, at 8 it
            // is -45 and from 10 on it is -90 degrees.
            float s = v.action == 8 ? v.age(partial) : 0f;
            float carry = v.action == 8 && v.step == 0
                    ? -class_3532.method_15363((s - 6f) / 4f, 0, 1) * 90f : 0f;
            stack.method_22907(class_7833.field_40714.rotationDegrees(
                    180f + carry + class_3532.method_15374((holder.field_6012 + partial) * 0.35f) * 8f));
            stack.method_46416(0, -rise * 0.5f, 0);
        } else if (v.action == 3) {
            float t = class_3532.method_15363((v.age(partial) - 6f) / 11f, 0, 1);
            stack.method_46416(0, rise * 0.5f, 0);
            stack.method_22907(class_7833.field_40714.rotationDegrees(-200f * t));
            stack.method_46416(0, -rise * 0.5f, 0);
        } else if (v.action == 5) {
            float s = v.age(partial);
            // At age 24 the roll jumps from 0 to 90 degrees, and the wobble shrinks from 6 to 2
            // degrees.
            float roll = s >= 24 ? 90f : 0f;
            stack.method_46416(0, rise * 0.85f, 0);
            stack.method_22907(class_7833.field_40714.rotationDegrees(roll
                    + class_3532.method_15374((holder.field_6012 + partial) * 1.7f) * (s < 24 ? 6 : 2)));
            stack.method_46416(0, -rise * 0.85f, 0);
        } else if (v.on(16)) {
            stack.method_46416(0, rise * 0.85f, 0);
            stack.method_22907(class_7833.field_40718.rotationDegrees(
                    class_3532.method_15374((holder.field_6012 + partial) * 2.3f) * 5f));
            stack.method_22907(class_7833.field_40714.rotationDegrees(
                    class_3532.method_15374((holder.field_6012 + partial) * 3.1f) * 4f));
            stack.method_46416(0, -rise * 0.85f, 0);
        }
    }

    @Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
    public static final class Events {
        /** Keeps the camera, the inverse view and the frame count for point lookups. */
        @SubscribeEvent
        public static void stage(RenderLevelStageEvent event) {
            if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY && !ShaderCompat.shadow()) {
                // Skipped while ShaderCompat.shadow() is true, so that pass does not replace the
                // camera, the inverse or the frame count.
                VIEW_INV.set(event.getPoseStack().method_23760().method_23761()).invert();
                camera = event.getCamera().method_19326();
                frame += 1L;
            }
        }

        @SubscribeEvent
        public static void hands(RenderHandEvent event) {
            firstPerson(event);
        }

        /** Keeps the form's own speed bonus out of the field of view. */
        @SubscribeEvent
        public static void fov(ComputeFovModifierEvent event) {
            class_1657 player = event.getPlayer();
            if (!Abom.has(player)) return;
            class_1324 speed = player.method_5996(class_5134.field_23719);
            double walk = player.method_31549().method_7253();
            // A missing attribute or a walk speed of zero or less would break the ratio.
            if (speed == null || walk <= 0.0) return;
            // Speed ratios with and without the form's own bonus. For walk 0.1, speed 0.15 and 0.1
            // without the bonus, the ratios are 1.5 and 1.0, giving wanted = fov * 2 / 2.5 = 0.8
            // fov.
            double withOwn = speed.method_6194() / walk;
            double withoutOwn = AbomPassives.speedWithoutOwn(player) / walk;
            if (Math.abs(withOwn - withoutOwn) < 0.0001) return;
            float wanted = event.getFovModifier() * (float) ((withoutOwn + 1.0) / (withOwn + 1.0));
            float effect = class_310.method_1551().field_1690.method_42454().method_41753().floatValue();
            // Scaled by the client's field-of-view effect setting. At 0.5, half of the difference
            // is applied.
            event.setNewFovModifier(event.getNewFovModifier() + (wanted - event.getFovModifier()) * effect);
        }

        /** Drops cached points of entities no longer in the level. */
        @SubscribeEvent
        public static void tick(TickEvent.ClientTickEvent event) {
            if (event.phase != TickEvent.Phase.END) return;
            class_310 mc = class_310.method_1551();
            if (mc.field_1687 == null) {
                POINTS.clear();
                return;
            }
            // Runs at tick end. It drops ids that no longer resolve to a living in the level.
            POINTS.keySet().removeIf(id -> !(mc.field_1687.method_8469(id) instanceof class_1309));
        }
    }

    /** Adds the layer to every player renderer. */
    @Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Setup {
        @SubscribeEvent
        public static void addLayers(EntityRenderersEvent.AddLayers event) {
            for (String skin : event.getSkins()) {
                if (event.getSkin(skin) instanceof class_1007 player) {
                    player.method_4046(new Layer(player));
                }
            }
        }
    }

    /** Player layer that draws the form over the vanilla body. */
    static final class Layer extends class_3887<class_742, class_591<class_742>> {
        Layer(class_3883<class_742, class_591<class_742>> parent) {
            super(parent);
        }

        @Override
        public void method_4199(class_4587 stack, class_4597 bus, int packed, class_742 player,
                           float a, float b, float pt, float c, float d, float e) {
            if (player.method_5767() || !Abom.shaped(player)) return;
            AbomTransformClient.layer(stack, bus, packed, class_922.method_23622(player, 0.0f), method_17165(), player, pt);
            if (AbomTransformClient.monster(player, pt)) AbomRender.render(stack, bus, packed,
                    class_922.method_23622(player, 0.0f), player, pt);
        }
    }

    public static boolean drawing(class_1309 e) {
        // Identity match against the entity marked by begin(), using its partial tick.
        return current != null && current == e && e instanceof class_1657 p && AbomTransformClient.monster(p, partialTick);
    }
}

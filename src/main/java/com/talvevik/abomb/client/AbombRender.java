package com.talvevik.abomb.client;

import com.talvevik.ClimbPoses;
import com.talvevik.abom.AbomSkills;
import com.talvevik.abom.client.AbomModel;
import com.talvevik.abomb.Abomb;
import com.talvevik.abomb.AbombNet;
import com.talvevik.abomination.AbominationRenderer;
import com.talvevik.wendigo.client.WendigoEyes;
import com.zemobaki.core.api.ZemoBakiAPI;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.ComputeFovModifierEvent;
import com.zemobaki.forgeport.client.event.EntityRenderersEvent;
import com.zemobaki.forgeport.client.event.InputEvent;
import com.zemobaki.forgeport.client.event.RenderHandEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1007;
import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_1324;
import net.minecraft.class_1657;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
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
 * Client rendering of the Abomb form: the third-person body as a player layer,
 * the first-person hands, the poses of bodies held or clinging, and the FOV and
 * input hooks while the form is active.
 */
public final class AbombRender {

    /** entity currently rendered with the form, or null */
    static class_1309 current;
    static float partialTick;

    // First-person offset of the model from the eye, in model units.
    static final float FP_FORWARD = 18.0f;
    static final float FP_DOWN = 2.5f;

    /** 1 at rest, with the arms held in the guard pose; eases to 0 while attacking
        or acting so the animated arms show */
    static float guard = 1.0f;
    static long last;

    static final class_2960 SMASH =
            new class_2960("talvevik", "textures/entity/abomb_smash.png");

    /** amber halo colours around the eyes, outer and inner */
    static final float[] AMBER_OUT = {1.0f, 0.55f, 0.08f};
    static final float[] AMBER_IN = {1.0f, 0.86f, 0.45f};

    /** marks the entity about to be drawn, if the form shows on it */
    public static void begin(class_1309 e, float pt) {
        // current stays null when the form is off or the first test on the entity fails, so
        // drawing() and hand() then leave the entity to the vanilla rig.
        current = AbombLook.on(e) && !e.method_5767() ? e : null;
        partialTick = pt;
    }

    public static void end(class_1309 e) {
        // Only the entity that was marked clears the mark; ending a different entity leaves
        // current in place.
        if (current == e) current = null;
    }

    public static boolean drawing(class_1309 e) {
        return current != null && current == e;
    }

    /** hides the host humanoid model while the form shows */
    public static void hideVanilla(class_1309 e, class_583<?> model) {
        if (AbombLook.on(e) && model instanceof class_591<?> hm) hm.method_2805(false);
    }

    // --- pose -----------------------------------------------------------

    static float[] look(class_1309 e, float pt) {
        float body = class_3532.method_17821(pt, e.field_6220, e.field_6283);
        // The head turn is taken relative to the body, wrapped, and clamped to ±70 degrees, then
        // negated for the flipped rig. For example, a body at 350 and a head at 20 differ by 30,
        // so yaw is -30.
        float yaw = -class_3532.method_15363(class_3532.method_15393(
                class_3532.method_17821(pt, e.field_6259, e.field_6241) - body), -70f, 70f);
        float pitch = class_3532.method_16439(pt, e.field_6004, e.method_36455());
        return new float[] {yaw, pitch};
    }

    /** turns the flipped rig upright and scales it to 1.6 / 1.5 */
    static void unflip(class_4587 pose) {
        // The lift is applied before the scales, so 1.501 is in unscaled units. The negative X and
        // Y scale turns the rig upright, and Z is kept.
        pose.method_46416(0.0f, 1.501f, 0.0f);
        pose.method_22905(1.6f / 1.5f, 1.6f / 1.5f, 1.6f / 1.5f);
        pose.method_22905(-1f, -1f, 1f);
    }

    static int style(class_1309 e) {
        // The stored flag is a float and is rounded to a whole style. Non-players always get style
        // 0.
        return e instanceof class_1657 p ? Math.round(ZemoBakiAPI.flag(p, Abomb.POWER, "style")) : 0;
    }

    /** style 2 uses the smash texture; every other style shares one */
    static class_2960 texture(class_1309 e) {
        return style(e) == 2 ? SMASH : AbombGeo.TEXTURE;
    }

    /** fixed model scale */
    static float scale(class_1309 e, float pt) {
        // This is 0.195 × 0.4 = 0.078 for every entity and tick.
        return 0.195f * 0.4f;
    }

    static class_4588 buffer(class_4597 mb, class_1309 e) {
        return mb.getBuffer(class_1921.method_23578(texture(e)));
    }

    /** draws the body, and under camouflage the skin pass followed by each camo look */
    static void draw(class_4587 pose, class_4597 mb, class_1309 e, float[] a, float yaw, float pitch, int light, int overlay, AbomModel.Visit inner, float pt) {
        AbombCamo.Frame frame = AbombCamo.frame(e, pt);
        if (frame == null) {
            AbombModel.draw(pose, buffer(mb, e), a, yaw, pitch, light, overlay, inner);
            return;
        }
        // Under camouflage, the body is drawn once with the skin visit. Then each look in slots 1
        // and 2 is drawn in its own render type, and a null look is skipped.
        AbombCamo.begin();
        AbombModel.draw(pose, buffer(mb, e), a, yaw, pitch, light, overlay, AbombCamo.skin(frame, inner));
        for (int slot = 1; slot <= 2; slot++) {
            AbombCamo.Look l = frame.look(slot);
            if (l != null) AbombModel.draw(pose, mb.getBuffer(l.type()), a, yaw, pitch, light, overlay,
                    AbombCamo.camo(frame, slot, inner));
        }
    }

    /** draws the form without a morph fade */
    static void render(class_4587 pose, class_4597 mb, int light, int overlay, class_742 e, float pt) {
        render(pose, mb, light, overlay, e, pt, null, null);
    }

    static void render(class_4587 pose, class_4597 mb, int light, int overlay, class_742 e, float pt, AbombMorph.Fade ask, Map<String, Matrix4f> at) {
        pose.method_22903();
        unflip(pose);
        float body = class_3532.method_17821(pt, e.field_6220, e.field_6283);
        // turn toward the facing a climb pose asks for
        float yaw = ClimbPoses.facing(e, pt, body);
        // The extra turn is applied only when a climb pose asks for a facing other than the body
        // yaw.
        if (yaw != body) pose.method_22907(class_7833.field_40716.rotationDegrees(
                class_3532.method_15393(body - yaw)));

        float s = scale(e, pt);
        pose.method_22905(s, s, s);
        float[] a = AbombAnim.compute(e, pt);
        float[] v = look(e, pt);
        // the head turn fades out as the climb pose takes over
        v[0] *= 1f - ClimbPoses.weight(e, pt);

        // style 1 draws the model with pants
        AbombModel.pants = style(e) == 1;

        AbomModel.Visit visit = AbomModel.PLAIN;
        // The morph visit is used only mid-fade, while either value is below 0.999. a[35] is
        // zeroed for that pass.
        if (ask != null && at != null && (ask.morph() < 0.999f || ask.spikes() < 0.999f)) {
            visit = new AbombMorph.Visit(AbomModel.PLAIN, at, "slim".equals(e.method_3121()), ask.morph(), ask.spikes());
            a[35] = 0f;
        }
        draw(pose, mb, e, a, v[0], v[1], light, overlay, visit, pt);

        // glowing eyes only on the plain, uncamouflaged body
        if (visit == AbomModel.PLAIN && AbombCamo.frame(e, pt) == null) eyes(pose, mb, e, a, v, light, pt);

        AbombModel.pants = false;
        pose.method_22909();
    }

    /** Wendigo-style glowing eyes: an emissive eye pass and an amber halo between the sockets */
    static void eyes(class_4587 pose, class_4597 mb, class_742 e, float[] a, float[] v, int light, float pt) {
        float dim = WendigoEyes.strength(e, light, pt);
        if (dim <= 0.01f) return;
        // The glow pulses between 0.8 and 1.0 of dim. The entity value added to the sine offsets
        // the phase, so entities do not pulse together.
        float rr = dim * (0.9f + 0.1f * class_3532.method_15374((e.field_6012 + pt) * 0.13f + e.method_5628()));
        // The eye cubes use a fixed packed light rather than the entity's light, so they glow in
        // the dark.
        AbombModel.draw(pose, mb.getBuffer(class_1921.method_23026(AbombGeo.TEXTURE)), a, v[0], v[1],
                15728880, class_4608.field_21444, new AbomModel.Visit() {
            @Override public boolean skip(AbominationRenderer.Cube c) { return !c.name().equals("Eye"); }
            @Override public void cube(AbominationRenderer.Cube c, class_4587 q, class_4588 out,
                                       int li, int o) {
                AbomModel.emit(c, q, out, li, o, rr, rr, rr, 1f);
            }
            @Override public boolean mouth() { return false; }
        });
        Points pts = points(e);
        class_243 l = pts.get("eyeL"), r = pts.get("eyeR"),
             c = pts.get("eyes"), f = pts.get("eyeAhead");
        // All four points are needed for the halo. A missing one drops only the halo, because the
        // eye pass is already drawn.
        if (l == null || r == null || c == null || f == null) return;
        // The halo faces along eyeAhead minus eyes, normalized.
        WendigoEyes.halo(e, r, l, f.method_1020(c).method_1029(), rr, 1f, AMBER_OUT, AMBER_IN);
    }

    /** named model points in world space, computed from the current pose */
    public static final class Points {
        final Map<String, class_243> at = new HashMap<>();
        public class_243 get(String name) { return at.get(name); }
    }

    public static Points points(class_1309 e) {
        Points pts = new Points();
        // There is no unflip here. The stack starts at the entity's current position, not an
        // interpolated one, and is turned by 180 minus body yaw.
        class_4587 pose = new class_4587();
        pose.method_22904(e.method_23317(), e.method_23318(), e.method_23321());
        pose.method_22907(class_7833.field_40716.rotationDegrees(180f - e.field_6283));
        float s = scale(e, 1f);
        pose.method_22905(s, s, s);
        float[] a = AbombAnim.compute(e, 1f);
        float[] v = look(e, 1f);
        // The buffer is null, and every cube is skipped. Only the point callbacks run, turning
        // model points into world positions.
        AbombModel.draw(pose, null, a, v[0], v[1], 0, 0, new AbomModel.Visit() {
            @Override public boolean skip(AbominationRenderer.Cube c) { return true; }
            @Override public void point(String name, class_4587 p, float x, float y, float z) {
                Vector3f w = p.method_23760().method_23761().transformPosition(new Vector3f(x, y, z));
                pts.at.put(name, new class_243(w.x, w.y, w.z));
            }
            @Override public boolean mouth() { return false; }
        });
        return pts;
    }

    // --- held and clinging bodies -----------------------------------------

    /** moves a held body to where its holder carries it, in front of the holder's
        flat facing; actions 19 and 20 are left to rotate() */
    public static void offset(class_1309 e, float pt, class_4587 pose) {
        class_1309 boss = AbombClient.holder(e);
        if (boss == null) return;
        int act = AbombClient.get(boss).action;

        class_243 at = new class_243(class_3532.method_16436(pt, e.field_6014, e.method_23317()),
                class_3532.method_16436(pt, e.field_6036, e.method_23318()),
                class_3532.method_16436(pt, e.field_5969, e.method_23321()));

        class_243 them = new class_243(class_3532.method_16436(pt, boss.field_6014, boss.method_23317()),
                class_3532.method_16436(pt, boss.field_6036, boss.method_23318()),
                class_3532.method_16436(pt, boss.field_5969, boss.method_23321()));
        class_243 sight = boss.method_5828(pt);
        class_243 flat = new class_243(sight.field_1352, 0.0, sight.field_1350);
        // Looking straight up or down leaves no horizontal direction, so +Z is used instead of
        // normalizing a near-zero vector.
        flat = flat.method_1027() < 1e-6 ? new class_243(0, 0, 1) : flat.method_1029();

        float w = e.method_17681(), h = e.method_17682();
        class_243 want;
        if (act == 19 || act == 20) {
            return;
        } else if (act == 22) {
            // bosses and large bodies are not moved
            if (AbomSkills.boss(e) || w > 2.2f || h > 3.4f) return;
            // For a 0.6 × 1.8 body, this is 1.72 ahead and max(0.6, 1.31) = 1.31 up.
            want = them.method_1019(flat.method_1021(1.45 + w * 0.45)).method_1031(0.0, Math.max(0.6, 2.3 - h * 0.55), 0.0);
        } else {
            // For the same body, this is 1.52 ahead and max(0, 0.3) = 0.3 up. Taller bodies are
            // clamped to no lift.
            want = them.method_1019(flat.method_1021(1.25 + w * 0.45)).method_1031(0.0, Math.max(0.0, 1.2 - h * 0.5), 0.0);
        }
        // The pose already sits at the held body's interpolated position, so only the difference
        // to the wanted spot is translated.
        pose.method_22904(want.field_1352 - at.field_1352, want.field_1351 - at.field_1351, want.field_1350 - at.field_1350);
    }

    /** turns a clinging player from the body yaw to the cling yaw of what they ride */
    public static void clingYaw(class_1309 e, class_4587 pose, float body, float pt) {
        if (e instanceof class_1657 p && AbombLook.on(p) && AbombClient.on(p, 64)
                && p.method_5854() != null) {
            pose.method_22907(class_7833.field_40716.rotationDegrees(
                    class_3532.method_15393(body - Abomb.clingYaw(p.method_5854(), pt))));
        }
    }

    /** lays a held body flat about its middle for actions 19 and 20 */
    public static void rotate(class_1309 e, class_4587 pose, float pt) {
        class_1309 boss = AbombClient.holder(e);
        if (boss == null) return;
        AbombClient.St st = AbombClient.get(boss);
        int act = st.action;
        if (act != 19 && act != 20) return;
        float h = e.method_17682();
        // action 19 tips over across its first five ticks; 20 lies flat at once
        float rise = act == 19 ? Math.min(1f, st.age(pt) / 5f) : 1f;
        // Lifting by half the height, rotating, then lowering again pivots the body about its
        // middle rather than its feet.
        pose.method_46416(0.0f, h * 0.5f, 0.0f);
        pose.method_22907(class_7833.field_40714.rotationDegrees(90f * rise));
        pose.method_46416(0.0f, -h * 0.5f, 0.0f);
    }

    // --- first person ------------------------------------------------------

    /** moves the pose to the form's hand for held items; false hands the arm back to the vanilla rig */
    public static boolean hand(class_591<?> model, class_1306 side, class_4587 pose) {
        if (!(current instanceof class_1657 p)) return false;
        boolean slot = side == class_1306.field_6183;
        // the same upright flip and scale as the world pass
        unflip(pose);
        float s = scale(p, partialTick);
        pose.method_22905(s, s, s);
        float[] a = AbombAnim.compute(p, partialTick);
        float[] v = look(p, partialTick);

        // follow the forearm bone so the hand moves with the elbow
        Matrix4f[] elbow = new Matrix4f[1];
        // The bones are walked on a fresh stack, so the captured matrix is the forearm transform
        // relative to the model only. It is then applied on top of pose.
        AbombModel.draw(new class_4587(), null, a, v[0], v[1], 0, 0, new AbomModel.Visit() {
            @Override public boolean skip(AbominationRenderer.Cube c) { return true; }
            @Override public void bone(String name, class_4587 p) {
                if (name.equals(slot ? "forearmR" : "forearmL"))
                    elbow[0] = new Matrix4f(p.method_23760().method_23761());
            }
        });
        // If the bone is not found, the hand stays at the model origin, with the offsets that
        // follow.
        if (elbow[0] != null) pose.method_34425(elbow[0]);

        float sx = slot ? 1f : -1f;
        pose.method_46416(sx * AbombGeo.elbowX, AbombGeo.handY, AbombGeo.handZ - 2f);
        // Undoing the model scale and the flip lets held items draw at item size, enlarged 1.7
        // times.
        pose.method_22905(1f / s, 1f / s, 1f / s);
        pose.method_22905(-1f, -1f, 1f);
        pose.method_22905(1.7f, 1.7f, 1.7f);
        pose.method_46416(sx * 0.0625f, -0.62f, 0.0f);
        return true;
    }

    /** how fast the guard eases in and out */
    static final float GUARD_EASE = 9f;

    /** quiets the body for the first-person view and blends the arms toward the guard */
    static void firstPersonPose(class_1657 p, float[] a, float pt) {
        boolean on = AbombAnim.attacking(p) != 0 || AbombAnim.acting(p);
        long now = System.nanoTime();
        // dt is capped at 0.1 s, so the first frame, when last is 0, or a long pause moves guard
        // at most 90% of the way.
        float dt = Math.min(0.1f, (now - last) / 1_000_000_000f);
        last = now;

        // This is frame-rate-independent easing on the wall clock. At 60 fps, dt is about 0.0167,
        // so guard moves about 15% of the remaining distance each frame.
        guard += ((on ? 0f : 1f) - guard) * Math.min(1f, dt * GUARD_EASE);

        float bob = class_3532.method_15374((p.field_6012 + pt) * 0.08f);

        a[0] = a[1] = 0f;
        a[35] = 0f;
        a[34] = 0f;

        a[2] *= 0.15f; a[5] *= 0.2f;
        a[3] *= 0.35f; a[6] *= 0.35f;
        a[4] *= 0.3f; a[7] *= 0.3f;
        a[15] = 0f;
        a[13] *= 0.5f; a[14] *= 0.5f;

        // guard pose for both arms, with a slight idle bob
        float[] armed = {40.0f + bob, 8.0f, 2.0f, 86.0f + 2.0f * bob};
        // Each arm uses four consecutive values from 16 and 20. At guard 1, they take the guard
        // pose. At guard 0, they keep the animation, with the first value raised to at least 12.
        for (int part : new int[] {16, 20}) {
            a[part] = class_3532.method_16439(guard, Math.max(a[part], 12.0f), armed[0]);
            a[part + 1] = class_3532.method_16439(guard, a[part + 1], armed[1]);
            a[part + 2] = class_3532.method_16439(guard, a[part + 2], armed[2]);
            a[part + 3] = class_3532.method_16439(guard, a[part + 3], armed[3]);
        }
    }

    /**
     * Draws the form's bare hands in first person. False when the form is not
     * shown, so the vanilla pass draws as always.
     */
    static boolean firstPerson(RenderHandEvent event) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || !AbombLook.on(mc.field_1724)) return false;

        // an empty hand is drawn by the form instead of vanilla
        if (mc.field_1724.method_5998(event.getHand()).method_7960()) event.setCanceled(true);

        // both hands are drawn together on the main-hand pass, and only when both are empty
        if (event.getHand() != class_1268.field_5808) return true;
        if (!mc.field_1724.method_6047().method_7960() || !mc.field_1724.method_6079().method_7960()) {
            return true;
        }

        float partialTick = event.getPartialTick();
        class_4587 pose = event.getPoseStack();
        int light = event.getPackedLight();

        // The pose is computed before the roll check. A mid-roll frame returns with vanilla
        // already cancelled, so neither hand shows.
        float[] a = AbombAnim.compute(mc.field_1724, partialTick);
        // nothing is drawn mid-roll
        if (AbombAnim.rolling(mc.field_1724)) return true;
        firstPersonPose(mc.field_1724, a, partialTick);

        // 0.078 × 0.7 ≈ 0.055. The eye offset is multiplied by the same s, so it stays in model
        // units.
        float s = scale(mc.field_1724, partialTick) * 0.7f;
        pose.method_22903();
        // place the model relative to the eye
        pose.method_46416(0f, -(AbombGeo.eyeY + FP_DOWN) * s,
                (-AbombGeo.eyeZ - FP_FORWARD) * s + 0.04f);
        pose.method_22905(s, s, s);

        boolean rightHand = mc.field_1724.method_6068() == class_1306.field_6183;
        boolean rightHeld = !(rightHand ? mc.field_1724.method_6047() : mc.field_1724.method_6079()).method_7960();
        boolean leftHeld = !(rightHand ? mc.field_1724.method_6079() : mc.field_1724.method_6047()).method_7960();

        // only the forearm cubes of the arm groups are drawn, and not for an arm holding an item
        draw(pose, event.getMultiBufferSource(), mc.field_1724, a, 0.0f, 0.0f, light,
                class_4608.field_21444, new AbomModel.Visit() {
            @Override public boolean skip(AbominationRenderer.Cube c) {
                String name = c.name();
                if (!c.group().endsWith("Arm") || !AbombGeo.forearm(name)) return true;
                return AbomModel.anatomicalRight(c.group()) ? rightHeld : leftHeld;
            }
        }, partialTick);
        pose.method_22909();
        return true;
    }

    private AbombRender() {}

    @Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
    public static final class Events {
        @SubscribeEvent
        public static void hands(RenderHandEvent event) {
            AbombRender.firstPerson(event);
        }

        /** damps the FOV change from the sprint and roll speed modifiers */
        @SubscribeEvent
        public static void fov(ComputeFovModifierEvent event) {
            class_1657 player = event.getPlayer();
            if (!Abomb.form(player)) return;
            class_1324 speed = player.method_5996(class_5134.field_23719);
            if (speed == null) return;
            // Each modifier counts only if it is present on the speed attribute.
            boolean sprint = speed.method_6199(Abomb.SPRINT) != null;
            boolean roll = speed.method_6199(Abomb.ROLL) != null;
            if (!sprint && !roll) return;
            double walk = player.method_31549().method_7253();
            // A walk speed of zero or less would divide by zero in the ratio.
            if (walk <= 0.0) return;
            double ratio = speed.method_6194() / walk;
            double damped = roll ? ratio / 2.2800000000000002 : ratio;
            // For example, with a ratio of 3 while sprinting only, damped is 3 / 2.2 ≈ 1.36, so
            // wanted ≈ 2.36 / 4 ≈ 0.59 of the current modifier.
            float wanted = event.getFovModifier() * (float) (((sprint ? damped / 2.2 : damped) + 1.0) / (ratio + 1.0));
            float effect = class_310.method_1551().field_1690.method_42454().method_41753().floatValue();
            // The shift is scaled by the client option value. At 0, the FOV is left unchanged.
            event.setNewFovModifier(event.getNewFovModifier() + (wanted - event.getFovModifier()) * effect);
        }

        /** attack clicks trigger form attacks, sent to the server; use clicks with an empty hand trigger locally */
        @SubscribeEvent
        public static void input(InputEvent.InteractionKeyMappingTriggered event) {
            class_746 player = class_310.method_1551().field_1724;
            // Clicks are ignored while a screen is open.
            if (player == null || !AbombLook.on(player) || class_310.method_1551().field_1755 != null) return;
            if (event.isAttack()) {
                int move = AbombAnim.trigger(player, true);
                // Move 0 means no attack started, and nothing is sent.
                if (move != 0) AbombNet.NET.sendToServer(new AbombNet.Attack(move));
            } else if (event.isUseItem() && player.method_5998(event.getHand()).method_7960()) {
                AbombAnim.trigger(player, false);
            }
        }
    }

    /** adds the form layer to every player skin renderer */
    @Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Setup {
        @SubscribeEvent
        public static void addLayers(EntityRenderersEvent.AddLayers event) {
            // The raw cast adapts the skin-name set returned by the event.
            for (String skin : (Set<String>) (Set) event.getSkins()) {
                if (event.getSkin(skin) instanceof class_1007 pr) {
                    pr.method_4046(new Layer((class_3883) pr));
                }
            }
        }
    }

    /**
     * Draws the form on the player render pass. During a morph the player model is
     * drawn alongside, fading out as the form fades in.
     */
    static final class Layer extends class_3887<class_742, class_591<class_742>> {
        Layer(class_3883<class_742, class_591<class_742>> parent) { super(parent); }

        @Override
        public void method_4199(class_4587 pose, class_4597 mb, int light, class_742 e, float limbSwing, float swingAmount, float pt, float age, float yaw, float pitch) {
            if (e.method_5767() || !AbombLook.on(e)) return;
            AbombMorph.Fade ask = AbombMorph.fade(e);
            // The first human pass draws at fade 0. Its returned matrices drive the morph visit on
            // the form.
            Map<String, Matrix4f> at = ask == null ? null
                    : AbombMorph.human(pose, mb, light, e, (class_591<?>) method_17165(),
                    0f, ask.crouch(), e.field_6012 + pt);
            AbombRender.render(pose, mb, light, class_922.method_23622(e, 0.0f), e, pt, ask, at);
            // The visible human body is drawn after the form, only above 0.01.
            if (ask != null && ask.human() > 0.01f) AbombMorph.human(pose, mb, light, e,
                    (class_591<?>) method_17165(), ask.human(), ask.crouch(), e.field_6012 + pt);
        }
    }
}

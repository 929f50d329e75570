/*
 * Client-side visuals and sound for General Ross and the army helicopter. RossRenderer scales
 * Ross, and RossModel poses his limbs from his phase and phase age. HeliRenderer picks a full or
 * reduced mesh by camera distance, tilts it, animates the rotor, tail rotor and door bones, then
 * draws translucent blur rings over the rotor pivots. The static block installs the helicopter's
 * client tick, which spins the rotor, starts one looping Rotor sound per helicopter through SOUNDS
 * and calls downwash on even ticks.
 */
package com.talvevik.redhulk.client;

import com.talvevik.TankMesh;
import com.talvevik.redhulk.ArmyHelicopter;
import com.talvevik.redhulk.GeneralRoss;
import com.talvevik.redhulk.RossCall;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.ClientPlayerNetworkEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.WeakHashMap;

import net.minecraft.class_1101;
import net.minecraft.class_1113;
import net.minecraft.class_1297;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4604;
import net.minecraft.class_4608;
import net.minecraft.class_5602;
import net.minecraft.class_5617;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_765;
import net.minecraft.class_7833;
import net.minecraft.class_897;
import net.minecraft.class_922;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * General Ross — client side: his model and renderer, the helicopter renderer
 * with its rotor blur, the rotor downwash and the looping rotor sound.
 */
@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class RossClient {

    static final class_2960 ROSS_SKIN =
        new class_2960("talvevik", "textures/entity/general_ross.png");
    static final class_2960 HELI_TEX =
        new class_2960("talvevik", "textures/entity/army/helicopter.png");
    static final class_2960 BLUR =
        new class_2960("talvevik", "textures/entity/army/rotor_blur.png");

    // --- Helicopter model (tfmesh) + distance LOD ---------------------------
    static TankMesh heli, heliLod;
    /**
     * Distance in blocks beyond which the lighter mesh is drawn. The renderer compares squared
     * distance against its square: 40 gives 1600.
     */
    public static float LOD_DISTANCE = 40f;

    /**
     * Loads on first call and then returns the cached mesh. HeliRenderer calls this lazily on
     * every frame and Preload calls it early.
     */
    static TankMesh heli() {
        if (heli == null) heli = TankMesh.load(
            "/assets/talvevik/models/army/helicopter.tfmesh", HELI_TEX, null);
        return heli;
    }

    static TankMesh heliLod() {
        if (heliLod == null) heliLod = TankMesh.load(
            "/assets/talvevik/models/army/helicopter_lod.tfmesh", HELI_TEX, null);
        return heliLod;
    }

    /** Preload the heli meshes on client login when the models are present;
     *  they also lazy-load on first render. */
    @Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
    public static final class Preload {
        @SubscribeEvent
        public static void login(ClientPlayerNetworkEvent.LoggingIn e) {
            // Both meshes are preloaded only when the LOD file is found. Otherwise they still load
            // on the first frame that draws a helicopter.
            if (RossClient.class.getResource("/assets/talvevik/models/army/helicopter_lod.tfmesh") != null) {
                heli(); heliLod();
            }
        }
    }

    public static final class RossRenderer extends class_922<GeneralRoss, class_591<GeneralRoss>> {
        public RossRenderer(class_5617.class_5618 ctx) {
            super(ctx, new RossModel(ctx.method_32167(class_5602.field_27577)), 0.5f);
        }
        @Override public class_2960 method_3931(GeneralRoss e) { return ROSS_SKIN; }
        @Override protected void method_4042(GeneralRoss e, class_4587 ps, float pt) {
            // Base scale is 15/16 = 0.9375.
            float s = 15f / 16f;
            if (e.phase() == 3) {
                // Grows and jitters through phase 3.
                float k = e.phaseAge(pt) / 44f;
                // k is not clamped, so the growth keeps going past 44 ticks. At 22 ticks k = 0.5
                // and s = 0.9375 × 1.075 ≈ 1.008. At 44 ticks s = 0.9375 × 1.3 ≈ 1.219.
                s *= 1f + 0.30f * k * k;
                // The jitter amplitude rises with k, and the shift is applied on x and −z with the
                // same value.
                float jit = class_3532.method_15374(e.field_6012 * 2.7f + pt) * 0.02f * k;
                ps.method_46416(jit, 0, -jit);
            }
            ps.method_22905(s, s, s);
        }
        /**
         * Always false, so Ross never takes the branch this check controls. The untyped overload
         * below defers to it.
         */
        @Override protected boolean method_4055(GeneralRoss e) {
            return false;
        }
        @Override protected boolean method_3921(class_1297 e) {
            return method_4055((GeneralRoss) e);
        }
    }

    static final class RossModel extends class_591<GeneralRoss> {
        RossModel(class_630 root) { super(root, false); }

        @Override
        public void method_17087(GeneralRoss e, float limbSwing, float limbSwingAmt,
                              float ageInTicks, float netHeadYaw, float headPitch) {
            super.method_17087(e, limbSwing, limbSwingAmt, ageInTicks, netHeadYaw, headPitch);
            // Phase age comes from the client's current partial tick rather than from the
            // arguments.
            float age = e.phaseAge(class_310.method_1551().method_1488());
            switch (e.phase()) {
                case 0 -> {
                    // Both arms are held up with opposite sine sway: one arm's pitch rises while
                    // the other falls.
                    field_3401.field_3654 = -2.6f + class_3532.method_15374(ageInTicks * 0.6f) * 0.2f;
                    field_27433.field_3654 = -2.4f - class_3532.method_15374(ageInTicks * 0.6f) * 0.2f;
                    field_3401.field_3674 = 0.4f;
                    field_27433.field_3674 = -0.4f;
                    field_3392.field_3654 = -0.5f;
                    field_3397.field_3654 = 0.3f;
                }
                case 1 -> {
                    // Eases from the pose back to rest over 16 ticks.
                    float r = 1f - class_3532.method_15363(age / 16f, 0f, 1f);
                    field_3391.field_3654 = 0.5f * r;
                    // The head pitch blends between −0.2 and whatever the superclass set, so it
                    // hands control back to head tracking as r falls.
                    field_3398.field_3654 = -0.2f * r + field_3398.field_3654 * (1 - r);
                    field_3401.field_3654 = -0.4f * r;
                    field_27433.field_3654 = 0.9f * r;
                    field_3401.field_3674 = 0.3f * r;
                    field_27433.field_3674 = -0.25f * r;
                    field_3392.field_3654 = -1.2f * r;
                    field_3397.field_3654 = 0.4f * r;
                    field_3391.field_3656 = 4f * r;
                    field_3398.field_3656 = 4f * r;
                    field_3401.field_3656 = 2f + 4f * r;
                    field_27433.field_3656 = 2f + 4f * r;
                }
                case 2 -> {
                    // Raises the right arm between ticks 40 and 64, blending in and out over 5 ticks.
                    if (age > 40f && age < 64f) {
                        // The product of two clamped ramps makes a trapezoid. At age 42, k = 0.4 ×
                        // 1 = 0.4. From 45 to 59 it is 1. At 62 it is 0.4 again.
                        float k = class_3532.method_15363((age - 40f) / 5f, 0f, 1f)
                                * class_3532.method_15363((64f - age) / 5f, 0f, 1f);
                        field_3401.field_3654 = class_3532.method_16439(k, field_3401.field_3654, -1.5f);
                        field_3401.field_3675 = class_3532.method_16439(k, field_3401.field_3675, -0.15f);
                    }
                }
                case 3 -> {
                    // Arms spread over the first 10 ticks. The head only starts to drop at age 18
                    // and reaches −0.55 at 26, plus the hammer shake.
                    float k = class_3532.method_15363(age / 10f, 0f, 1f);
                    float hammer = class_3532.method_15374(ageInTicks * 2.9f) * 0.08f * k;
                    field_3401.field_3654 = -0.35f + hammer;
                    field_27433.field_3654 = -0.35f - hammer;
                    field_3401.field_3674 = 0.9f * k;
                    field_27433.field_3674 = -0.9f * k;
                    field_3398.field_3654 = -0.55f * class_3532.method_15363((age - 18f) / 8f, 0f, 1f) + hammer;
                    field_3391.field_3654 = -0.1f * k;
                    field_3392.field_3674 = 0.12f * k;
                    field_3397.field_3674 = -0.12f * k;
                }
                default -> { }
            }
            // Outer skin layers follow their parts.
            field_3394.method_17138(field_3398);
            field_3483.method_17138(field_3391);
            field_3486.method_17138(field_3401);
            field_3484.method_17138(field_27433);
            field_3479.method_17138(field_3392);
            field_3482.method_17138(field_3397);
        }

        @Override
        public void method_2819(class_1297 e, float limbSwing, float limbSwingAmt,
                                float ageInTicks, float netHeadYaw, float headPitch) {
            // Untyped entry point. It casts and forwards, so it assumes the entity is a
            // GeneralRoss.
            method_17087((GeneralRoss) e, limbSwing, limbSwingAmt, ageInTicks, netHeadYaw, headPitch);
        }
    }

    /** The helicopter: mesh with tilt and bank, animated rotors and cargo door,
     *  and translucent blur discs over both rotors. */
    public static final class HeliRenderer extends class_897<ArmyHelicopter> {
        public HeliRenderer(class_5617.class_5618 ctx) { super(ctx); field_4673 = 0f; }

        @Override public class_2960 method_3931(ArmyHelicopter e) { return HELI_TEX; }

        @Override public boolean method_3933(ArmyHelicopter e, class_4604 cull,
                                              double x, double y, double z) {
            // Inflated box so the rotor blur isn't culled at the edges of view.
            return cull.method_23093(e.method_5829().method_1014(9));
        }
        @Override public void method_3936(ArmyHelicopter h, float yo, float pt,
                                     class_4587 ps, class_4597 buf, int light) {
            // LOD: the lighter hull beyond LOD_DISTANCE, full-res up close.
            double d = field_4676.field_4686.method_19326().method_1028(h.method_23317(),
                h.method_23318() + 2, h.method_23321());
            TankMesh m = d > RossClient.LOD_DISTANCE * RossClient.LOD_DISTANCE
                ? heliLod() : heli();
            ps.method_22903();
            float yaw = class_3532.method_17821(pt, h.field_5982, h.method_36454());
            // Tilt and bank around the hull's centre, 2.3 blocks up.
            ps.method_22907(class_7833.field_40716.rotationDegrees(-yaw));
            ps.method_22904(0, 2.3, 0);
            ps.method_22907(class_7833.field_40714.rotationDegrees(class_3532.method_16439(pt, h.tiltO, h.tilt)));
            ps.method_22907(class_7833.field_40718.rotationDegrees(class_3532.method_16439(pt, h.bankO, h.bank)));
            ps.method_22904(0, -2.3, 0);
            ps.method_22905(1f / 16f, 1f / 16f, 1f / 16f); // mesh units are pixels

            // One row of six values per bone, all zero unless set below. Bones that are missing
            // from this mesh are skipped through the null index lookups.
            float[][] anim = new float[m.bones.length][6];
            float rotor = class_3532.method_16439(pt, h.rotorO, h.rotor);
            Integer rb = m.index.get("rotor"), tb = m.index.get("tail_rotor");
            if (rb != null) anim[rb][1] = rotor;
            // At the same main rotor angle, the tail rotor has turned 4.6 times as far, in the
            // opposite sign.
            if (tb != null) anim[tb][0] = -rotor * 4.6f; // tail rotor turns faster, on its own axis
            // Door: opens in state 2, closes again in state 3.
            float door = door(h, pt);
            Integer dl = m.index.get("door_l");
            // A fully open door puts −22 in the bone's sixth channel.
            if (dl != null) anim[dl][5] = -door * 22f;

            int lit = Math.max(light, class_765.method_23687(4, 4)); // minimum light level
            Matrix4f[] m4f = m.matrices(anim);
            m.render(ps, buf, m4f, lit, class_4608.field_21444, null, 1f, 1f, 1f, 0f);
            // Blur discs reuse the bone matrices just computed, so they follow the rotor's
            // animated transform. Main radius is 104 mesh units with 0.11 alpha; tail radius is 17
            // with 0.14 alpha.
            if (rb != null) disc(ps, buf, m4f[rb], m.pivot[rb], lit, 104f, 0.11f);
            if (tb != null) tailDisc(ps, buf, m4f[tb], m.pivot[tb], lit, 17f, 0.14f);
            ps.method_22909();
            // Called after the pop so the superclass draws with the untilted pose.
            super.method_3936(h, yo, pt, ps, buf, light);
        }

        /**
         * Returns 0..1 over 18 ticks. In state 2 at a = 9 it gives 0.5. In state 3 it falls from 1
         * to 0 over the same span. Any other state gives 0.
         */
        static float door(ArmyHelicopter h, float pt) {
            float a = h.stateAge() + pt;
            if (h.state() == 2) return class_3532.method_15363(a / 18f, 0f, 1f);
            if (h.state() == 3) return class_3532.method_15363(1f - a / 18f, 0f, 1f);
            return 0f;
        }

        /** Main rotor blur: a ring from the hub to the blade tips in the rotor
         *  bone's XZ plane, just above its pivot. */
        static void disc(class_4587 ps, class_4597 buf, Matrix4f part, float[] pv,
                         int light, float r, float a) {
            class_4588 v = buf.getBuffer(class_1921.method_23580(RossClient.BLUR));
            Matrix4f m = new Matrix4f(ps.method_23760().method_23761()).mul(part);
            Matrix3f n = ps.method_23760().method_23762();
            final int seg = 32;
            // The ring sits 1.2 units above the bone pivot's y.
            float yL = pv[1] + 1.2f;
            // There are 32 wedges, each a quad from the hub circle to the tip circle between
            // angles a0 and a1.
            for (int i = 0; i < seg; i++) {
                double a0 = Math.PI * 2 * i / seg, a1 = Math.PI * 2 * (i + 1) / seg;
                // The hub radius is 12% of r: 12.48 for r = 104.
                float h = r * 0.12f; // hub radius
                quad(v, m, n, light, pv[0] + h * (float) Math.cos(a0), yL, pv[2] + h * (float) Math.sin(a0),
                    pv[0] + r * (float) Math.cos(a0), yL, pv[2] + r * (float) Math.sin(a0),
                    pv[0] + r * (float) Math.cos(a1), yL, pv[2] + r * (float) Math.sin(a1),
                    pv[0] + h * (float) Math.cos(a1), yL, pv[2] + h * (float) Math.sin(a1), a);
            }
        }

        /** Tail rotor blur: a full disc in the bone's YZ plane. */
        static void tailDisc(class_4587 ps, class_4597 buf, Matrix4f part, float[] pv,
                             int light, float r, float a) {
            class_4588 v = buf.getBuffer(class_1921.method_23580(RossClient.BLUR));
            Matrix4f m = new Matrix4f(ps.method_23760().method_23761()).mul(part);
            Matrix3f n = ps.method_23760().method_23762();
            final int seg = 20;
            float x = pv[0];
            // The first and last corners both sit at the pivot, so each quad folds into a triangle
            // wedge. Twenty wedges fill the disc in the x = pivot plane.
            for (int i = 0; i < seg; i++) {
                double a0 = Math.PI * 2 * i / seg, a1 = Math.PI * 2 * (i + 1) / seg;
                quad(v, m, n, light, x, pv[1], pv[2],
                    x, pv[1] + r * (float) Math.sin(a0), pv[2] + r * (float) Math.cos(a0),
                    x, pv[1] + r * (float) Math.sin(a1), pv[2] + r * (float) Math.cos(a1),
                    x, pv[1], pv[2], a);
            }
        }

        /**
         * Inner corners (0 and 3) carry full alpha and outer corners (1 and 2) carry 55%, so the
         * blur fades toward the rim. Every vertex gets an up-facing normal.
         */
        static void quad(class_4588 v, Matrix4f m, Matrix3f n, int light,
                         float x0, float y0, float z0, float x1, float y1, float z1,
                         float x2, float y2, float z2, float x3, float y3, float z3, float a) {
            final float u = 0.5f, w = 0.5f; // dark blur tint, sampled at the texture centre
            v.method_22918(m, x0, y0, z0).method_22915(0.18f, 0.19f, 0.16f, a).method_22913(u, w).method_22922(class_4608.field_21444)
                .method_22916(light).method_23763(n, 0, 1, 0).method_1344();
            v.method_22918(m, x1, y1, z1).method_22915(0.18f, 0.19f, 0.16f, a * 0.55f).method_22913(u, w).method_22922(class_4608.field_21444)
                .method_22916(light).method_23763(n, 0, 1, 0).method_1344();
            v.method_22918(m, x2, y2, z2).method_22915(0.18f, 0.19f, 0.16f, a * 0.55f).method_22913(u, w).method_22922(class_4608.field_21444)
                .method_22916(light).method_23763(n, 0, 1, 0).method_1344();
            v.method_22918(m, x3, y3, z3).method_22915(0.18f, 0.19f, 0.16f, a).method_22913(u, w).method_22922(class_4608.field_21444)
                .method_22916(light).method_23763(n, 0, 1, 0).method_1344();
        }
    }

    // Looping rotor sound that follows the helicopter, fades with the local
    // player's distance and stops once the helicopter is removed.
    static final class Rotor extends class_1101 {
        final ArmyHelicopter h;
        Rotor(ArmyHelicopter h) {
            // Starts almost silent at volume 0.01 at the helicopter's feet. The first tick moves
            // it 2 blocks up and sets the real volume.
            super(RossCall.ROTOR.get(), class_3419.field_15254, class_1113.method_43221());
            this.h = h;
            field_5446 = true;
            field_5451 = 0;
            field_5440 = class_1113.class_1114.field_5478; // volume is handled by hand in the tick
            field_5442 = 0.01f; field_18936 = false;
            field_5439 = h.method_23317(); field_5450 = h.method_23318(); field_5449 = h.method_23321();
        }
        @Override public boolean method_4785() { return true; }
        @Override public void method_16896() {
            // The entry is removed before stopping so a later tick may start a fresh loop for a
            // helicopter that still exists.
            if (h.method_31481()) { SOUNDS.remove(h); method_24876(); return; }
            var mc = class_310.method_1551();
            // With no local player the loop ends. The client tick starts a new one once a player
            // is present again.
            if (mc.field_1724 == null) { SOUNDS.remove(h); method_24876(); return; }
            field_5439 = h.method_23317(); field_5450 = h.method_23318() + 2; field_5449 = h.method_23321();
            double dist = Math.sqrt(mc.field_1724.method_5649(field_5439, field_5450, field_5449));
            // Linear falloff to zero at 140 blocks, then squared and boosted. At 70 blocks vol =
            // 0.5, giving 0.25 × 1.6 = 0.4. At 0 blocks it is 1.6.
            float vol = (float) class_3532.method_15350(1.0 - dist / 140.0, 0.0, 1.0);
            field_5442 = vol * vol * 1.6f;   // ear-loud under him
            // Pitch is 1.0 at a speed of 77. At the idle speed of 60 it is about 0.96 + 0.031 =
            // 0.991.
            field_5441 = 0.96f + 0.04f * (h.rotorSpeed / 77f); // pitch follows rotor speed
        }
    }

    // One rotor loop per helicopter; each loop drops its entry when it stops.
    static final WeakHashMap<ArmyHelicopter, Rotor> SOUNDS = new WeakHashMap<>();

    static {
        // Client tick: spin the rotor toward its target speed, start the rotor
        // loop once per helicopter and raise downwash every other tick.
        ArmyHelicopter.clientTick = h -> {
            // The previous angle is saved before stepping so the renderer can interpolate between
            // rotorO and rotor.
            h.rotorO = h.rotor;
            // Speed drops to 60 only after more than 200 ticks in state 3. In every other case it
            // is 77.
            float target = h.state() == 3 && h.stateAge() > 200 ? 60f : 77f;
            // Moves 5% of the gap each tick: from 77 toward 60 the next speed is 76.15. A speed of
            // exactly 0 is treated as already at target, so a new helicopter spins at full speed
            // at once.
            h.rotorSpeed = class_3532.method_16439(0.05f, h.rotorSpeed == 0f ? target : h.rotorSpeed, target);
            h.rotor += h.rotorSpeed;
            var mc = class_310.method_1551();
            // containsKey stays true until the loop stops, so a helicopter never gets a second
            // loop while its first one plays.
            if (!SOUNDS.containsKey(h) && mc.field_1724 != null) {
                Rotor r = new Rotor(h);
                SOUNDS.put(h, r);
                mc.method_1483().method_4873(r);
            }
            // Downwash runs on even entity ticks only, halving how often ground particles are
            // raised.
            if (mc.field_1724 != null && h.field_6012 % 2 == 0) downwash(h);
        };
    }

    /** Kicks up the ground block under the helicopter, stronger the lower it flies (up to 16 blocks). */
    static void downwash(ArmyHelicopter h) {
        double ground = h.groundBelow();
        double height = h.method_23318() - ground;
        // Above 16 blocks nothing is raised.
        if (height > 16.0) return;
        class_2680 below = class_310.method_1551().field_1687.method_8320(
            class_2338.method_49637(h.method_23317(), ground - 1.0, h.method_23321()));
        // The block under the ground level is sampled. If it is air, there is no wash.
        if (below.method_26215()) return;
        // k goes from 1 at ground level to 0 at 16 blocks. At a height of 4, k = 0.75 and the size
        // argument is 6 + 3 = 9.
        float k = (float) (1.0 - height / 16.0);
        RedFx.wash(new class_243(h.method_23317(), ground + 0.1, h.method_23321()), 6f + 4f * k, k, below);
    }

    private RossClient() { }
}

/*
 * Makes wendigo eyes glow in two passes. While a wendigo's model is drawn, draw() redraws only its
 * eye parts at full brightness with a flickering intensity from strength(), and stores a Halo for
 * that entity in HALOS, stamped with the shared frame counter; halo() lets callers store one
 * directly. Once per frame at the after-particles stage, render() advances the counter, drops
 * halos whose stamp is too old, and draws two camera-facing colored squares per eye with
 * Types.HALO, flushing them at once. Halo positions stay in world coordinates until vtx() makes
 * them camera-relative.
 */
package com.talvevik.wendigo.client;

import com.talvevik.LateFx;
import com.talvevik.abom.client.Gore;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.RenderLevelStageEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.class_1309;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_4668;
import net.minecraft.class_638;
import net.minecraft.class_765;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Eye glow for the wendigo: the eye parts are drawn full bright, and a soft halo is layered over
 * each eye. Halos are recorded in world space while the model draws and rendered after particles;
 * a halo not re-submitted within a frame is dropped.
 */
@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class WendigoEyes {

    /**
     * Stores or replaces this entity's halo, keyed by method_5628 and stamped with the current
     * frame; unlike draw(), direction, glow and size are taken as given, so dir must be unit
     * length for render()'s facing fade to act as a cosine.
     */
    public static void halo(class_1309 wendigo, class_243 eyeR, class_243 eyeL, class_243 dir,
                            float glow, float size, float[] rimColor, float[] coreColor) {
        HALOS.put(wendigo.method_5628(), new Halo(eyeR, eyeL, dir, glow, size, frame, rimColor, coreColor));
    }

    // ───────────────────────────── pass one: emissive ─────────────────────────────

    /** How strongly the eyes glow: 0 in bright light, up to 1 in darkness. */
    public static float strength(class_1309 wendigo, int packedLight, float partialTick) {
        class_638 level = class_310.method_1551().field_1687;
        // Returns 0 when no client level is loaded or the wendigo is in another level, so no glow
        // is computed against a world that is not shown.
        if (level == null || wendigo.method_37908() != level) return 0.0F;

        // Maps the level's value at partialTick from 0.2..1 onto 0..1, so 0.6 gives 0.5; it scales
        // only the second light channel below.
        float ambient = class_3532.method_15363((level.method_23783(partialTick) - 0.2F) / 0.8F, 0.0F, 1.0F);
        // Takes the larger of the first unpacked light channel times 0.6 and the second times
        // ambient, then maps 11 to 0 and 4 to 1: a level of 7.5 gives (11 - 7.5) / 7 = 0.5, and
        // anything at or below 4 gives full glow.
        float sky = class_3532.method_15363((11.0F - Math.max(class_765.method_24186(packedLight) * 0.6F,
                class_765.method_24187(packedLight) * ambient)) / 7.0F, 0.0F, 1.0F);
        return sky;
    }

    /** Draws the eye parts full bright, scaled by darkness, and records a halo for them. */
    static void draw(class_4587 poseStack, class_4597 buffers, float[] tint, float alpha, float beta,
                     class_1309 wendigo, int packedLight, float partialTick,
                     float haloSize) {
        float strength = strength(wendigo, packedLight, partialTick);
        // Below this nothing is drawn and no halo is recorded, so a halo already stored for this
        // wendigo expires in render().
        if (strength <= 0.01F) return;

        // Sine of age in ticks plus partialTick at 0.13 radians per tick, offset by method_5628 so
        // entities pulse out of phase, keeps the glow between 0.76 and 1.0 times strength.
        float glowing = strength * (0.88F + 0.12F * class_3532.method_15374(
                (wendigo.field_6012 + partialTick) * 0.13F + wendigo.method_5628()));
        class_4588 glow = buffers.getBuffer(class_1921.method_23026(WendigoGeo.TEXTURE));
        // Redraws the model with packed light 15728880 and the default overlay, skipping every
        // part not flagged eye, with RGB set to glowing and alpha 1, so the eyes brighten as light
        // falls.
        WendigoModel.draw(poseStack, glow, tint, alpha, beta, 15728880, class_4608.field_21444,
                new WendigoModel.Visit() { public boolean skip(WendigoGeo.Part part) { return !part.eye; } },
                glowing, glowing, glowing, 1.0F);
        // Named points come from the pose at partialTick; if any of the four is missing, no halo
        // is recorded on this call.
        WendigoRender.Points points = WendigoRender.points(wendigo, partialTick);
        class_243 eyeR = points.get("eyeR");
        class_243 eyeL = points.get("eyeL");
        class_243 mid = points.get("eyes");
        class_243 ahead = points.get("eyeAhead");
        // Direction is the unit vector from the eyes' midpoint to eyeAhead; size is scaled so
        // haloSize 0.075 gives 1, and glow repeats the flicker above.
        if (eyeR != null && eyeL != null && mid != null && ahead != null)
            HALOS.put(wendigo.method_5628(), new Halo(eyeR, eyeL, ahead.method_1020(mid).method_1029(),
                    strength * (0.88F + 0.12F * class_3532.method_15374(
                            (wendigo.field_6012 + partialTick) * 0.13F + wendigo.method_5628())),
                    haloSize / 0.075F, frame, RED_OUT, RED_IN));
    }

    // ────────────────────────────── pass two: halo ──────────────────────────────

    static final float[] RED_OUT = {1.00F, 0.08F, 0.05F};
    /**
     * RGB triples for the halo's outer rim and inner core; render() reads indices 0 to 2.
     */
    static final float[] RED_IN = {1.00F, 0.40F, 0.28F};

    /**
     * One pending halo per entity id; a newer submission for the same id overwrites the older one.
     */
    static final Map<Integer, Halo> HALOS = new HashMap<>();
    /**
     * Counts passes that get past the stage check in render(); halos are stamped with it and aged
     * against it.
     */
    static long frame;

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // When LateFx.defer returns true the event is not handled here; defer receives this method
        // as a callback.
        if (LateFx.defer(event, WendigoEyes::render)) return;
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;

        // Advances before the empty check so frames keep counting while no wendigo is visible. A
        // halo stamped 5 is drawn while now is 5 or 6 and removed when now reaches 7, so it
        // survives one pass without resubmission.
        long now = frame++;
        if (HALOS.isEmpty()) return;
        class_310 client = class_310.method_1551();
        // Without a client level nothing can be drawn, so every pending halo is discarded instead
        // of aged.
        if (client.field_1687 == null) {
            HALOS.clear();
            return;
        }

        // The camera position is the origin for vertex coordinates, and its two vectors span each
        // quad so the squares face the viewer.
        class_4184 camera = event.getCamera();
        class_243 cam = camera.method_19326();
        Vector3f uVec = camera.method_35689();
        Vector3f vVec = camera.method_19336();
        class_243 axisU = new class_243(uVec.x(), uVec.y(), uVec.z());
        class_243 axisV = new class_243(vVec.x(), vVec.y(), vVec.z());
        class_4597.class_4598 bufferSource = client.method_22940().method_23000();
        // All halo quads go into one buffer of the immediate source and are drawn together by the
        // flush after the loop.
        class_4588 buffer = bufferSource.getBuffer(Types.HALO);
        Matrix4f pose = event.getPoseStack().method_23760().method_23761();

        Iterator<Halo> it = HALOS.values().iterator();
        while (it.hasNext()) {
            Halo halo = it.next();
            // only halos submitted this frame or the one before are still live
            if (halo.frame() < now - 1L) {
                it.remove();
                continue;
            }
            for (class_243 eye : new class_243[]{halo.right(), halo.left()}) {
                // Eyes closer than 0.05 to the camera are skipped, which keeps the divisions by
                // dist below well defined.
                class_243 toCam = cam.method_1020(eye);
                double dist = toCam.method_1033();
                if (dist < 0.05) continue;
                // fades out as the eye turns away from the camera
                float facing = class_3532.method_15363((float) ((halo.ahead().method_1026(toCam)
                        / dist + 0.15) / 0.55), 0.0F, 1.0F);
                // With a unit ahead vector the dot product over dist is the cosine to the camera:
                // -0.15 or lower gives 0, 0.4 or higher gives 1, and 0.125 gives 0.5.
                if (facing <= 0.0F) continue;
                // pulled toward the camera so the halo is not buried in the head
                class_243 at = eye.method_1019(toCam.method_1021(Math.min(0.22 * halo.size(), dist * 0.5) / dist));
                float size = halo.size();
                float glow = halo.glow() * facing;
                // Outer rim has half-width 0.34 times size (0.68 wide at size 1) and half the glow
                // as alpha; the inner core, drawn second, is 0.12 times size at 0.85 of the glow.
                quad(buffer, pose, cam, at, axisU, axisV, 0.34F * size,
                        halo.outer()[0], halo.outer()[1], halo.outer()[2], 0.5F * glow);
                quad(buffer, pose, cam, at, axisU, axisV, 0.12F * size,
                        halo.inner()[0], halo.inner()[1], halo.inner()[2], 0.85F * glow);
            }
        }
        // Draws the buffered halo quads now, at this stage, instead of leaving them in the shared
        // buffer source.
        bufferSource.method_22994(Types.HALO);
    }

    /** A camera-facing square of half-width {@code half} around {@code center}. */
    static void quad(class_4588 buffer, Matrix4f pose, class_243 cam, class_243 center, class_243 axisU,
                     class_243 axisV, float half, float r, float g, float b, float a) {
        // UVs select the sub-rectangle 0.5 to 0.75 by 0.25 to 0.5 of the Gore.ATLAS texture bound
        // by Types.HALO, the same for every halo.
        float u0 = 0.5F;
        float v0 = 0.25F;
        float u1 = 0.75F;
        float v1 = 0.5F;
        // Corners run +U+V, +U-V, -U-V, -U+V around the square, so the four vertices form one quad
        // in perimeter order.
        vtx(buffer, pose, cam, center.method_1019(axisU.method_1021(half)).method_1019(axisV.method_1021(half)),
                r, g, b, a, u0, v0);
        vtx(buffer, pose, cam, center.method_1019(axisU.method_1021(half)).method_1020(axisV.method_1021(half)),
                r, g, b, a, u0, v1);
        vtx(buffer, pose, cam, center.method_1020(axisU.method_1021(half)).method_1020(axisV.method_1021(half)),
                r, g, b, a, u1, v1);
        vtx(buffer, pose, cam, center.method_1020(axisU.method_1021(half)).method_1019(axisV.method_1021(half)),
                r, g, b, a, u1, v0);
    }

    static void vtx(class_4588 buffer, Matrix4f pose, class_243 cam, class_243 pos, float r, float g,
                    float b, float a, float u, float v) {
        // Subtracts the camera in double precision before casting to float, so positions far from
        // the world origin keep their precision; each vertex gets position, color and UV, then is
        // ended.
        buffer.method_22918(pose, (float) (pos.field_1352 - cam.field_1352),
                        (float) (pos.field_1351 - cam.field_1351), (float) (pos.field_1350 - cam.field_1350))
                .method_22915(r, g, b, a).method_22913(u, v).method_1344();
    }

    /**
     * Holds only static state and handlers, so no instance is needed.
     */
    private WendigoEyes() {}

    /** One wendigo's pair of eyes for a frame, and how hard they glow. */
    record Halo(class_243 right, class_243 left, class_243 ahead, float glow, float size, long frame,
                float[] outer, float[] inner) {}

    /** Render type for the halo quads. */
    static final class Types extends class_1921 {

        /**
         * Built once when the class loads; vtx() writes position, color and UV per vertex and
         * quad() four vertices per square, which the format and mode here have to match. The
         * texture is Gore.ATLAS with both flags off, and the buffer size is 4096.
         */
        static final class_1921 HALO = class_1921.method_24049(
                "wendigo_eye_glow", class_290.field_20887,
                class_293.class_5596.field_27382, 4096, false, true,
                class_1921.class_4688.method_23598()
                        .method_34578(field_29439)
                        .method_34577(new class_4668.class_4683(Gore.ATLAS, false, false))
                        .method_23615(field_21367)
                        .method_23603(field_21345)
                        .method_23616(field_21350)
                        .method_23617(false));

        /**
         * Extends the render type class so its shard fields can be named unqualified; the
         * constructor only passes arguments through, and nothing here calls it.
         */
        private Types(String n, class_293 f, class_293.class_5596 m, int b, boolean c, boolean s,
                      Runnable setup, Runnable clear) {
            super(n, f, m, b, c, s, setup, clear);
        }
    }
}

/*
 * Queues and draws ray-marched fire volumes around selected model cubes of melting entities. The
 * render-stage handler clears the queue and sets the shared clock and view rotation after the sky,
 * and opens a collection window in which cube() computes a padded local box, smoothed motion and a
 * scroll offset for each accepted part. The window closes after entities. Drawing then happens
 * once per frame: after weather under Fabulous, or otherwise with depth captured after block
 * entities and the volumes drawn after translucent blocks. Static state carries over between
 * frames, keyed per entity, part and side, in FLOWS.
 */
package com.talvevik.redhulk.client;

import com.talvevik.LateFx;
import com.talvevik.ShaderCompat;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.RegisterShadersEvent;
import com.zemobaki.forgeport.client.event.RenderLevelStageEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_276;
import net.minecraft.class_277;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_5944;
import net.minecraft.class_6367;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class RedHellfire {
    /**
     * Per-part volume settings: box padding, upward drift, strength and
     * forward push along the look direction.
     */
    record Spot(float pad, float rise, float strength, float forward) {
    }

    /**
     * Immutable lookup used by cube(); any part name not listed here is ignored. The two eye
     * entries are the only ones with a forward push.
     */
    static final Map<String, Spot> SPOTS = Map.of(
            "Right eye", new Spot(1.15f, 0.34f, 1.0f, 0.1f),
            "Left eye", new Spot(1.15f, 0.34f, 1.0f, 0.1f),
            "Trapezius", new Spot(2.1f, 0.44f, 0.85f, 0.0f),
            "Shoulder blade", new Spot(1.7f, 0.4f, 0.7f, 0.0f),
            "Forearm", new Spot(1.5f, 0.34f, 0.6f, 0.0f),
            "Shoulder", new Spot(1.9f, 0.42f, 0.8f, 0.0f),
            "Hair cap", new Spot(2.2f, 0.5f, 0.9f, 0.0f),
            "Upper torso", new Spot(2.2f, 0.42f, 0.7f, 0.0f),
            "Thigh", new Spot(1.6f, 0.36f, 0.6f, 0.0f));

    /**
     * Everything one draw needs, with the inverse matrix precomputed. shape holds the half size
     * plus pad in w. wind holds the motion vector with strength in w, and it feeds the Trail
     * uniform. scroll feeds the Scroll uniform.
     */
    record Vol(Matrix4f localToView, Matrix4f viewToLocal, Vector3f min, Vector3f max,
               Vector4f shape, Vector4f wind, float mode, float seed, Vector3f scroll) {
    }

    /**
     * Per-key motion state. A NaN timestamp means the matching value has never been set, so the
     * first call seeds it instead of blending.
     */
    static final class Flow {
        final Vector3f value = new Vector3f();
        final Vector3f scroll = new Vector3f();
        float smoothAt = Float.NaN;
        float scrollAt = Float.NaN;
    }

    /**
     * Lives on the mod bus, unlike the outer class. Until the callback stores the loaded program,
     * shader stays null, and both cube() and draw() bail out.
     */
    @Mod.EventBusSubscriber(modid = "talvevik", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Shaders {
        @SubscribeEvent
        public static void register(RegisterShadersEvent event) throws IOException {
            event.registerShader(
                    com.zemobaki.forgeport.client.Shaders.create(
                            event.getResourceProvider(), new class_2960("talvevik", "red_hellfire"),
                            class_290.field_1592),
                    shader -> RedHellfire.shader = shader);
        }
    }

    /**
     * Ordered the same way as the draw loop reads it. Entries are added only while collecting is
     * true and are cleared on each AFTER_SKY and after each draw.
     */
    static class_5944 shader;
    static final class_277 OPAQUE = new class_277();
    static final List<Vol> QUEUE = new ArrayList<>();
    static final Map<Long, Flow> FLOWS = new HashMap<>();
    /**
     * Camera rotation rebuilt each frame. UP is world up expressed through that rotation.
     */
    static final org.joml.Quaternionf VIEW = new org.joml.Quaternionf();
    static final Vector3f UP = new Vector3f();
    /**
     * Scroll offsets are reduced modulo this. Java's % keeps the sign, so each component stays
     * within (-1024, 1024).
     */
    static final float WRAP = 1024f;
    static class_1043 noise;
    static class_6367 depthCopy;
    static class_6367 depthSave;
    static boolean collecting;
    static boolean captured;
    /**
     * Wrapped world time in seconds, shared by smooth, scroll and the Params uniform.
     */
    static float now;

    private RedHellfire() {
    }

    /** Queues a fire volume around a model cube of a melting entity. */
    public static void cube(class_1309 entity, class_4587 poseStack, String partName,
                            float[] from, float[] to, float partialTick) {
        // Checks run from cheapest to dearest. A call outside the AFTER_SKY–AFTER_ENTITIES window
        // or during a shadow pass queues nothing.
        if (!collecting || shader == null || ShaderCompat.shadow()) {
            return;
        }
        Spot spot = SPOTS.get(partName);
        if (spot == null) {
            return;
        }
        if (!RedHulkClient.melting(entity)) {
            return;
        }
        // Moves the pose to the cube centre. For example, from (-4,0,-2) and to (4,12,2) give a
        // centre at (0,6,0).
        Matrix4f local = new Matrix4f(poseStack.method_23760().method_23761())
                .translate(0.5f * (from[0] + to[0]), 0.5f * (from[1] + to[1]), 0.5f * (from[2] + to[2]));
        // Skip degenerate or far-away boxes; then remove the scale and any mirroring.
        float scaleMax = local.getScale(new Vector3f()).x;
        // The x scale stands in for the whole scale. A translation beyond 64 units (squared 4096)
        // is dropped.
        if (scaleMax < 1.0e-5f || local.getTranslation(new Vector3f()).lengthSquared() > 64f * 64f) {
            return;
        }
        local.scale(1f / scaleMax);
        // After the scale is removed, a negative determinant means a reflection. Flipping x leaves
        // a proper rotation, so the later inverse and the face winding stay consistent.
        if (local.determinant() < 0.0f) {
            local.scale(-1.0f, 1.0f, 1.0f);
        }
        // The half size is kept in the scaled units removed from the matrix. With scaleMax 0.0625
        // and a size of 8, the half is 0.25. The flow key built next reserves 64 slots per entity
        // id: id 5 covers 320 to 383, with (hash&31)*2 plus 1 for the negative-x side.
        Vector3f half = new Vector3f(to[0] - from[0], to[1] - from[1], to[2] - from[2])
                .mul(0.5f * scaleMax);
        float pad = spot.pad() * scaleMax;
        // One flow per entity, part and side.
        long key = (long) entity.method_5628() * 64L
                + (partName.hashCode() & 31) * 2L + (from[0] < 0 ? 1 : 0);
        // Smoothed entity motion.
        Vector3f velocity = smooth(key, new Vector3f(
                (float) (entity.field_6014 - entity.method_23317()),
                (float) -Math.max(entity.method_23318() - entity.field_6036, -0.2),
                (float) (entity.field_5969 - entity.method_23321())).mul(0.6f), 6f);
        // The smoothed input is three component differences scaled by 0.6, with the second negated
        // and its difference floored at -0.2. Anything longer than 0.5 is shortened to 0.5 while
        // keeping its direction.
        if (velocity.length() > 0.5f) {
            velocity.normalize(0.5f);
        }
        // transform() rewrites velocity in place. UP is copied first, so the shared vector stays
        // untouched.
        Vector3f viewVel = VIEW.transform(velocity).add(new Vector3f(UP).mul(spot.rise()));
        // Push along the look direction, rotated into view space.
        if (spot.forward() > 0.0f) {
            class_243 lookVec = entity.method_5828(partialTick);
            viewVel.add(VIEW.transform(new Vector3f(
                    (float) lookVec.field_1352, (float) lookVec.field_1351,
                    (float) lookVec.field_1350)).mul(spot.forward()));
        }
        // Into local space; the scroll speed is normalised to 8.
        new Matrix4f(local).invert().transformDirection(viewVel);
        float windLen = viewVel.length();
        // For example, a length of 0.25 scales by 32, giving length 8. Near-zero motion gives a
        // zero wind, so the scroll stops advancing.
        Vector3f wind = windLen > 1.0e-4f ? new Vector3f(viewVel).mul(8.0f / windLen) : new Vector3f();
        wind = scroll(key, wind);
        // For example, entity id 3 gives 23757 % 1000 = 757, times 0.37 = 280.09, plus up to 15 ×
        // 3.1 from the name hash.
        float seed = (entity.method_5628() * 7919 % 1000) * 0.37f + (partName.hashCode() & 15) * 3.1f;
        // The value is only added to the seed, so the two sides of a mirrored pair get different
        // patterns. body() stores a fixed mode of 3.
        int mode = from[0] < 0 ? 11 : 0;
        body(local, half, pad, viewVel, spot.strength(), seed + mode, wind);
    }

    /** Queues a volume whose bounds are stretched along its motion. */
    static void body(Matrix4f localToView, Vector3f halfSize, float pad, Vector3f velocityView,
                     float strength, float seed, Vector3f wind) {
        // The bounds start as a box padded and enlarged by 1.45, centred on the origin. For
        // example, half (0.25,0.5,0.25) with pad 0.2 gives max (0.6525,1.015,0.6525).
        Vector3f min = new Vector3f(halfSize).add(pad, pad, pad).mul(1.45f).negate();
        Vector3f max = new Vector3f(min).negate();
        // Stretch the bounds along the motion direction.
        float motionLen = velocityView.length();
        if (motionLen > 1.0e-4f) {
            Vector3f axis = new Vector3f(velocityView).div(motionLen);
            // Reach is the padded box's extent along the axis plus the motion length, enlarged by
            // 1.3. Continuing the example, motion (0,0.5,0) gives (0.7+0.5)×1.3 = 1.56. max.y then
            // grows to 1.56 + 0.609 = 2.169, and min.y stays at -1.015.
            float reach = ((halfSize.x + pad) * Math.abs(axis.x) + (halfSize.y + pad) * Math.abs(axis.y)
                    + (halfSize.z + pad) * Math.abs(axis.z) + motionLen) * 1.3f;
            Vector3f headroom = new Vector3f(max).mul(0.6f);
            min.min(new Vector3f(axis).mul(reach).sub(headroom));
            max.max(new Vector3f(axis).mul(reach).add(headroom));
        }
        // Both matrices are fresh copies, so changes to the caller's matrix after this call do not
        // reach the queue.
        QUEUE.add(new Vol(new Matrix4f(localToView), new Matrix4f(localToView).invert(),
                min, max, new Vector4f(halfSize, pad),
                new Vector4f(velocityView, strength), 3f, seed, wind));
    }

    /**
     * Returns a copy, so callers may mutate the result without disturbing the stored value.
     */
    static Vector3f smooth(long key, Vector3f target, float rate) {
        Flow flow = FLOWS.computeIfAbsent(key, k -> new Flow());
        if (Float.isNaN(flow.smoothAt)) {
            flow.value.set(target);
        } else {
            // Exponential smoothing over the elapsed time, capped at 0.1 s.
            flow.value.lerp(target, 1.0f - (float) Math.exp(
                    -rate * class_3532.method_15363(now - flow.smoothAt, 0.0f, 0.1f)));
        }
        flow.smoothAt = now;
        return new Vector3f(flow.value);
    }

    static Vector3f scroll(long key, Vector3f wind) {
        Flow flow = FLOWS.computeIfAbsent(key, k -> new Flow());
        if (!Float.isNaN(flow.scrollAt)) {
            // The offset advances by wind × elapsed time. With a wind length of 8, that is at most
            // 0.8 per frame because of the 0.1 s cap.
            flow.scroll.fma(class_3532.method_15363(now - flow.scrollAt, 0.0f, 0.1f), wind);
            flow.scroll.set(flow.scroll.x % WRAP, flow.scroll.y % WRAP, flow.scroll.z % WRAP);
        }
        flow.scrollAt = now;
        return new Vector3f(flow.scroll);
    }

    @SubscribeEvent
    public static void stage(RenderLevelStageEvent event) {
        var stage = event.getStage();
        // AFTER_SKY only resets and arms collection. No drawing happens in this branch.
        if (stage == RenderLevelStageEvent.Stage.AFTER_SKY) {
            if (ShaderCompat.shadow()) {
                // Skip the shader-pack shadow pass.
                return;
            }
            QUEUE.clear();
            class_4184 cam = event.getCamera();
            // Pitch, then yaw plus 180 degrees, as rotations about x and y.
            VIEW.identity()
                    .rotateX((float) Math.toRadians(cam.method_19329()))
                    .rotateY((float) Math.toRadians(cam.method_19330() + 180.0f));
            VIEW.transform(UP.set(0.0f, 1.0f, 0.0f));
            class_310 mc = class_310.method_1551();
            // World time in seconds, wrapped per day.
            float t = mc.field_1687 == null ? 0.0f
                    : (mc.field_1687.method_8510() % 24000L + event.getPartialTick()) / 20.0f;
            // Drop stale flows when the clock rewinds, and every 100 ticks.
            if (t < now - 1f || (mc.field_1687 != null && mc.field_1687.method_8510() % 100L == 0L)) {
                // A flow is dropped when its last use is more than 5 s old, or when its smoothing
                // stamp lies over 1 s ahead of the new time after a rewind.
                FLOWS.values().removeIf(f -> t - Math.max(f.smoothAt, f.scrollAt) > 5f
                        || t < f.smoothAt - 1f);
            }
            // Set only after the check above, so the rewind test compares against the previous
            // frame's time.
            now = t;
            collecting = true;
            return;
        }
        if (stage == RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            collecting = false;
        }
        // Every later stage returns here once the queue is empty, so only the first matching draw
        // stage does any work.
        if (QUEUE.isEmpty()) {
            return;
        }
        // When LateFx.defer returns true, this call stops. The handler is passed along for use at
        // a later point.
        if (LateFx.defer(event, RedHellfire::stage)) {
            return;
        }
        // Fabulous draws after weather; otherwise the depth is captured after
        // block entities and the volumes are drawn after translucent blocks.
        boolean fabulous = class_310.method_29611();
        if (stage == RenderLevelStageEvent.Stage.AFTER_WEATHER && fabulous) {
            draw(false);
        } else if (stage == RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES && !fabulous) {
            capture();
        } else if (stage == RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS && !fabulous) {
            draw(true);
        }
    }

    /**
     * Lazily builds a 256x256 random noise texture with two channels: the
     * base values and a shifted lookup of them.
     */
    static int noiseTexture() {
        if (noise == null) {
            class_1011 img = new class_1011(256, 256, false);
            // The fixed seed yields the same texture in every run.
            java.util.Random rng = new java.util.Random(1337L);
            int[] values = new int[256 * 256];
            for (int i = 0; i < values.length; i++) {
                values[i] = rng.nextInt(256);
            }
            for (int y = 0; y < 256; y++) {
                for (int x = 0; x < 256; x++) {
                    // The second byte holds the value found 37 columns and 17 rows further on,
                    // wrapping at 256, so the shader gets a neighbour without a second lookup.
                    int hash = values[((y + 17) & 255) * 256 + ((x + 37) & 255)];
                    int lattice = values[y * 256 + x];
                    // The lattice value fills the low byte, the offset value the next byte, and
                    // alpha is always full.
                    img.method_4305(x, y, 0xFF000000 | (hash << 8) | lattice);
                }
            }
            noise = new class_1043(img);
            noise.method_4527(true, false);
        }
        return noise.method_4624();
    }

    /**
     * Creates the target on first use and resizes it only when the width or height differs. It
     * also turns on stencil when the main target has it, so depth copies between the two match.
     */
    static class_6367 fit(class_6367 copy, class_276 main) {
        if (copy == null) {
            copy = new class_6367(main.field_1482, main.field_1481, true, class_310.field_1703);
        } else if (copy.field_1482 != main.field_1482 || copy.field_1481 != main.field_1481) {
            copy.method_1234(main.field_1482, main.field_1481, class_310.field_1703);
        }
        if (main.isStencilEnabled() && !copy.isStencilEnabled()) {
            copy.enableStencil();
        }
        return copy;
    }

    /** Copies the scene depth and returns the copy's texture id. */
    static int sceneDepth() {
        class_276 main = class_310.method_1551().method_1522();
        depthCopy = fit(depthCopy, main);
        RenderSystem.depthMask(true);
        // The depth copy needs depth writes enabled first. The main target is bound again
        // afterwards, so drawing continues on it.
        depthCopy.method_29329(main);
        main.method_1235(false);
        return depthCopy.method_30278();
    }

    /** Non-Fabulous: copy the scene depth now. */
    static void capture() {
        // Records whether a copy was made. draw(true) relies on this flag before it swaps depth.
        captured = !QUEUE.isEmpty() && shader != null;
        if (captured) {
            sceneDepth();
        }
    }

    /**
     * @param restore when set and depth was captured, the captured depth is
     *                copied into the main framebuffer for drawing and the
     *                main framebuffer's own depth is restored afterwards;
     *                otherwise the current scene depth is copied and sampled.
     */
    static void draw(boolean restore) {
        // The flag is consumed here, so a stale capture cannot carry over into the next frame.
        boolean saved = restore && captured;
        captured = false;
        if (QUEUE.isEmpty()) {
            return;
        }
        // Without a program, the queue is discarded so it cannot build up.
        if (shader == null) {
            QUEUE.clear();
            return;
        }
        class_276 main = class_310.method_1551().method_1522();
        // The current main depth is saved, the earlier capture is put into main for depth testing,
        // and that same capture is sampled. The saved depth goes back after the loop.
        if (saved) {
            depthSave = fit(depthSave, main);
            RenderSystem.depthMask(true);
            depthSave.method_29329(main);
            main.method_29329(depthCopy);
            main.method_1235(false);
            RenderSystem.setShaderTexture(0, depthCopy.method_30278());
        } else {
            RenderSystem.setShaderTexture(0, sceneDepth());
        }
        // Unit 0 receives scene depth and unit 1 receives noise for the shader.
        RenderSystem.setShaderTexture(1, noiseTexture());
        RenderSystem.setShader(() -> shader);
        RenderSystem.enableBlend();
        // Premultiplied alpha blending.
        RenderSystem.blendFunc(
                GlStateManager.class_4535.ONE,
                GlStateManager.class_4534.ONE_MINUS_SRC_ALPHA);
        // The volumes test against depth but do not write to it, so overlapping volumes all show.
        RenderSystem.depthMask(false);
        RenderSystem.enableDepthTest();
        RenderSystem.enableCull();
        // The inverse projection is set once, because it is the same for every volume.
        shader.method_35785("ProjInv").method_1250(new Matrix4f(RenderSystem.getProjectionMatrix()).invert());

        Vector3f eye = new Vector3f();
        for (Vol vol : QUEUE) {
            shader.method_35785("ViewToLocal").method_1250(vol.viewToLocal());
            // Wheel receives the half size and pad, and Trail receives the motion vector with
            // strength.
            shader.method_35785("Wheel").method_1254(
                    vol.shape().x, vol.shape().y, vol.shape().z, vol.shape().w);
            shader.method_35785("Trail").method_1254(
                    vol.wind().x, vol.wind().y, vol.wind().z, vol.wind().w);
            shader.method_35785("BoxMin").method_1249(vol.min().x, vol.min().y, vol.min().z);
            shader.method_35785("BoxMax").method_1249(vol.max().x, vol.max().y, vol.max().z);
            // Step count grows with the box's size relative to its distance.
            float eyeDepth = Math.max(vol.localToView().getTranslation(new Vector3f()).length(), 0.5f);
            float visible = new Vector3f(vol.max()).sub(vol.min()).length();
            // For example, a diagonal of 2 at distance 10 gives 8 + 6 = 14 steps. The 0.5 floor on
            // distance stops a near camera from forcing huge counts, and the clamp keeps the
            // result within 8 to 34.
            float steps = class_3532.method_15340(Math.round(8.0f + 30.0f * visible / eyeDepth), 8, 34);
            shader.method_35785("Params").method_1254(now, vol.mode(), vol.seed(), steps);
            shader.method_35785("Scroll").method_1249(vol.scroll().x, vol.scroll().y, vol.scroll().z);
            shader.method_35785("Tint").method_1254(1.0f, 1.0f, 1.0f, 0.0f);

            // With the camera inside the box, the faces are wound the other way.
            vol.viewToLocal().transformPosition(0, 0, 0, eye);
            // The view-space origin is mapped into box space. Strict comparisons treat a camera on
            // a face as outside.
            boolean inside = eye.x > vol.min().x && eye.y > vol.min().y && eye.z > vol.min().z
                    && eye.x < vol.max().x && eye.y < vol.max().y && eye.z < vol.max().z;

            class_287 buffer = class_289.method_1348().method_1349();
            // Each volume gets its own quad batch and draw call.
            buffer.method_1328(class_293.class_5596.field_27382, class_290.field_1592);
            box(buffer, vol.localToView(), vol.min(), vol.max(), inside);
            class_286.method_43433(buffer.method_1326());
        }
        OPAQUE.method_1244();
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        // The blend and depth state go back to the defaults before the queue is emptied.
        QUEUE.clear();

        // Puts the main target's real depth back, so later passes do not see the swapped-in copy.
        if (saved) {
            main.method_29329(depthSave);
            main.method_1235(false);
        }
    }

    static void box(class_287 buffer, Matrix4f localToView, Vector3f min, Vector3f max, boolean interior) {
        Vector3f[] corners = new Vector3f[8];
        // Each bit of i selects max or min on one axis. Corner 5 (bits 1 and 4), for example, is
        // (max.x, min.y, max.z).
        for (int i = 0; i < 8; i++) {
            corners[i] = localToView.transformPosition(
                    (i & 1) != 0 ? max.x : min.x,
                    (i & 2) != 0 ? max.y : min.y,
                    (i & 4) != 0 ? max.z : min.z,
                    new Vector3f());
        }
        for (int[] face : FACES) {
            for (int i = 0; i < 4; i++) {
                // Reversing the corner order flips each quad's winding. With culling on, the inner
                // faces then survive when the camera is inside the box.
                Vector3f corner = corners[face[interior ? 3 - i : i]];
                buffer.method_22912(corner.x, corner.y, corner.z).method_1344();
            }
        }
    }

    // Corner quads for +x,-x,+y,-y,+z,-z (bits: 1 = x, 2 = y, 4 = z).
    static final int[][] FACES = {
            {1, 3, 7, 5}, {0, 4, 6, 2}, {2, 6, 7, 3},
            {0, 1, 5, 4}, {4, 5, 7, 6}, {0, 2, 3, 1}
    };
}

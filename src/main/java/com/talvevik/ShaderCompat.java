package com.talvevik;

import com.mojang.blaze3d.platform.GlStateManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.class_276;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/** Iris is OPTIONAL: every call path resolves to "vanilla" without it. The seam is
 *  reflective, so there is no hard dependency and no crash if the API moves. */
public final class ShaderCompat {
    static Object api;
    static Method inUse;
    static Method shadowPass;
    static boolean missing;

    static boolean load() {
        // One failed lookup latches missing, so the reflection is never retried during the run.
        if (missing) return false;
        if (api != null) return true;
        try {
            Class<?> cls = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
            api = cls.getMethod("getInstance").invoke(null);
            inUse = cls.getMethod("isShaderPackInUse");
            shadowPass = cls.getMethod("isRenderingShadowPass");
            return true;
        } catch (Throwable e) {
            missing = true;
            return false;
        }
    }

    static long checked;
    static boolean cached;

    /** True when a shader pack is on. Cached; false without Iris or on any API failure. */
    public static boolean packs() {
        var now = System.nanoTime();
        // Re-queries at most every 200 ms (200,000,000 ns) and returns the last answer in between.
        if (now - checked < 200_000_000L) {
            return cached;
        }
        checked = now;
        if (!load()) {
            return cached = false;
        }
        try {
            return cached = (boolean) inUse.invoke(api);
        } catch (Throwable e) {
            // A failed invoke also latches missing, so every later call reports no pack.
            missing = true;
            return cached = false;
        }
    }

    /** GL id of the shader pack's scene depth without translucents; -1 if unavailable.
     *  Fully reflective with an identity guard on the cached field, so an Iris
     *  internals change just misses instead of crashing. */
    static Method manager;
    static Method pipeline;
    static Method noTranslucents;
    static Method textureId;
    static Field targets;
    static boolean depthMissing;

    static int sceneDepth() {
        if (depthMissing || !load()) {
            return -1;
        }
        try {
            if (manager == null) {
                manager = Class.forName("net.irisshaders.iris.Iris").getMethod("getPipelineManager");
            }
            Object pipelineManager = manager.invoke(null);
            if (pipeline == null) {
                pipeline = pipelineManager.getClass().getMethod("getPipelineNullable");
            }
            Object pipe = pipeline.invoke(pipelineManager);
            // A null pipeline, targets or holder returns -1 without latching, so the next call
            // tries again.
            if (pipe == null) {
                return -1;
            }
            // Re-resolves the field whenever the pipeline class differs from the one it was found
            // on.
            if (targets == null || targets.getDeclaringClass() != pipe.getClass()) {
                targets = pipe.getClass().getDeclaredField("renderTargets");
                targets.setAccessible(true);
            }
            Object rt = targets.get(pipe);
            if (rt == null) {
                return -1;
            }
            if (noTranslucents == null) {
                noTranslucents = rt.getClass().getMethod("getDepthTextureNoTranslucents");
            }
            Object holder = noTranslucents.invoke(rt);
            if (holder == null) {
                return -1;
            }
            if (textureId == null) {
                textureId = holder.getClass().getMethod("getTextureId");
            }
            return (int) textureId.invoke(holder);
        } catch (Throwable e) {
            // Any thrown failure disables depth lookups from then on.
            depthMissing = true;
            return -1;
        }
    }

    static int fbo = -1;

    /** Blits the pack's scene depth into the target's depth buffer and rebinds the
     *  target for writing. No-op when depth is unavailable. */
    public static void restoreDepth(class_276 target) {
        int tex = sceneDepth();
        // 0 is never a valid GL texture name, so it also counts as unavailable.
        if (tex <= 0) {
            return;
        }
        // The read framebuffer is created once and reused on every call.
        if (fbo < 0) {
            fbo = GlStateManager.glGenFramebuffers();
        }
        GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, fbo);
        GL30.glFramebufferTexture2D(
                GL30.GL_READ_FRAMEBUFFER,
                GL30.GL_DEPTH_ATTACHMENT,
                GL11.GL_TEXTURE_2D, tex, 0);
        GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, target.field_1476);
        // Copies depth only, over the target's full size on both sides. GL requires NEAREST
        // filtering for depth blits.
        GL30.glBlitFramebuffer(
                0, 0, target.field_1482, target.field_1481,
                0, 0, target.field_1482, target.field_1481,
                GL11.GL_DEPTH_BUFFER_BIT, GL11.GL_NEAREST);
        GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
        target.method_1235(true);
    }

    /** True during a shadow-map render. */
    public static boolean shadow() {
        if (!load()) {
            return false;
        }
        try {
            // Unlike packs, a failure here is not latched and is retried on each call.
            return (boolean) shadowPass.invoke(api);
        } catch (Throwable e) {
            return false;
        }
    }
}

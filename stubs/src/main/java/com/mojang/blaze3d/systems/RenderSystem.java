// Stand-in for Mojang's blaze3d RenderSystem: only what the mod calls. Holds the render state the
// mod sets and reads back (matrices, shader, shader colour and textures, blend/depth/cull flags);
// nothing reaches OpenGL.
package com.mojang.blaze3d.systems;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

import com.mojang.blaze3d.platform.GlStateManager;

import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_5944;
import net.minecraft.class_8251;

public final class RenderSystem {
    private static final class_4587 MODEL_VIEW_STACK = new class_4587();
    private static final Matrix4f MODEL_VIEW = new Matrix4f();
    private static final Matrix3f INVERSE_VIEW_ROTATION = new Matrix3f();
    private static Matrix4f projection = new Matrix4f();
    private static Matrix4f savedProjection = new Matrix4f();
    private static class_8251 sorting;
    private static class_8251 savedSorting;
    private static Supplier<class_5944> shader = () -> null;
    private static final float[] SHADER_COLOR = {1f, 1f, 1f, 1f};
    private static final Map<Integer, Object> SHADER_TEXTURES = new HashMap<>();
    private static boolean blend, depthTest, cull = true, depthMask = true;
    private static Object srcFactor, dstFactor;
    private static int clears;

    private RenderSystem() {}

    public static void enableBlend() { blend = true; }
    public static void disableBlend() { blend = false; }
    public static boolean isBlendEnabled() { return blend; }

    public static void defaultBlendFunc() {
        srcFactor = GlStateManager.class_4535.SRC_ALPHA;
        dstFactor = GlStateManager.class_4534.ONE_MINUS_SRC_ALPHA;
    }

    public static void blendFunc(GlStateManager.class_4535 src, GlStateManager.class_4534 dst) {
        srcFactor = src;
        dstFactor = dst;
    }

    public static Object[] blendFactors() { return new Object[] {srcFactor, dstFactor}; }

    public static void enableDepthTest() { depthTest = true; }
    public static void disableDepthTest() { depthTest = false; }
    public static boolean isDepthTestEnabled() { return depthTest; }
    public static void depthMask(boolean mask) { depthMask = mask; }
    public static boolean depthMaskOn() { return depthMask; }
    public static void enableCull() { cull = true; }
    public static void disableCull() { cull = false; }
    public static boolean isCullEnabled() { return cull; }

    /** Counts clears; there is no framebuffer to clear. */
    public static void clear(int mask, boolean checkError) { clears++; }
    public static int clears() { return clears; }

    /**
     * Calls the supplier on each getShader and turns null into a supplier of null; Minecraft's
     * RenderSystem calls it once when set.
     */
    public static void setShader(Supplier<class_5944> supplier) { shader = supplier == null ? () -> null : supplier; }
    public static class_5944 getShader() { return shader.get(); }

    public static void setShaderColor(float r, float g, float b, float a) {
        SHADER_COLOR[0] = r; SHADER_COLOR[1] = g; SHADER_COLOR[2] = b; SHADER_COLOR[3] = a;
    }
    /**
     * Returns a copy; Minecraft's RenderSystem returns its own array.
     */
    public static float[] getShaderColor() { return SHADER_COLOR.clone(); }

    /**
     * Stores the identifier as given, for any unit; Minecraft's RenderSystem looks the texture up
     * and stores its GL id.
     */
    public static void setShaderTexture(int unit, class_2960 texture) { SHADER_TEXTURES.put(unit, texture); }
    public static void setShaderTexture(int unit, int glTexture) { SHADER_TEXTURES.put(unit, glTexture); }
    public static Object getShaderTexture(int unit) { return SHADER_TEXTURES.get(unit); }

    public static Matrix4f getProjectionMatrix() { return projection; }

    public static void setProjectionMatrix(Matrix4f matrix, class_8251 vertexSorting) {
        projection = new Matrix4f(matrix);
        sorting = vertexSorting;
    }

    public static class_8251 getVertexSorting() { return sorting; }

    public static void backupProjectionMatrix() {
        savedProjection = projection;
        savedSorting = sorting;
    }

    public static void restoreProjectionMatrix() {
        projection = savedProjection;
        sorting = savedSorting;
    }

    public static class_4587 getModelViewStack() { return MODEL_VIEW_STACK; }

    /** Copies the top of the model-view stack into the current model-view matrix. */
    public static void applyModelViewMatrix() { MODEL_VIEW.set(MODEL_VIEW_STACK.method_23760().method_23761()); }
    /**
     * Always one instance, which applyModelViewMatrix overwrites; Minecraft's RenderSystem puts in
     * a new copy, so a matrix got earlier keeps its values.
     */
    public static Matrix4f getModelViewMatrix() { return MODEL_VIEW; }

    public static Matrix3f getInverseViewRotationMatrix() { return INVERSE_VIEW_ROTATION; }
    public static void setInverseViewRotationMatrix(Matrix3f matrix) { INVERSE_VIEW_ROTATION.set(matrix); }
}

/*
 * Defines four texture identifiers under the "talvevik" namespace and builds render layers that
 * draw those textures with additive or translucent blending. Each factory keeps its own HashMap
 * keyed by texture. Only the first call for a texture builds a layer, and later calls return that
 * same instance. Both factories use the inherited factory method with an identical builder chain,
 * so only the layer name, buffer size and blend state set on method_23615 differ.
 */
package com.talvevik.redhulk.client.vfx;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1921;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_4668;

/**
 * Custom render layers and the particle texture manifest for the Red Hulk effects. Layers are cached per texture.
 */
public final class VfxTypes extends class_1921 {

    /**
     * Private: layers come from the static factories through the inherited factory method, not
     * from this constructor.
     */
    private VfxTypes(String name, class_293 format, class_293.class_5596 mode, int bufferSize,
                     boolean crumbling, boolean sortOnUpload, Runnable setup, Runnable clear) {
        super(name, format, mode, bufferSize, crumbling, sortOnUpload, setup, clear);
    }

    // ===================== TEXTURE MANIFEST (redhulk family) =====================
    public static final class_2960 PARTICLES = new class_2960("talvevik", "textures/vfx/red/particles.png");
    public static final class_2960 NOISE     = new class_2960("talvevik", "textures/vfx/red/noise.png");
    public static final class_2960 STREAKS   = new class_2960("talvevik", "textures/vfx/red/streaks.png");
    public static final class_2960 PUFF      = new class_2960("talvevik", "textures/vfx/red/puff.png");

    // ===================== LAYER FACTORIES =====================

    private static final Map<class_2960, class_1921> ADD = new HashMap<>();
    /**
     * Kept apart from ADD so one texture can have both an additive and a translucent layer cached
     * at once.
     */
    private static final Map<class_2960, class_1921> BLEND = new HashMap<>();

    /**
     * Allocates a buffer size of 65536, twice the 32768 of translucent().
     */
    public static class_1921 additive(class_2960 tex) {
        return ADD.computeIfAbsent(tex, t -> method_24049("talvevik_red_additive",
                class_290.field_20887, class_293.class_5596.field_27382, 65536, false, true,
                class_1921.class_4688.method_23598()
                        .method_34578(field_29439)
                        .method_34577(new class_4668.class_4683(t, true, false))
                        .method_23615(field_21367)
                        .method_23603(field_21345)
                        .method_23616(field_21350)
                        .method_23617(false)));
    }

    /**
     * Differs from additive() only in its name, smaller buffer and the state passed to
     * method_23615.
     */
    public static class_1921 translucent(class_2960 tex) {
        return BLEND.computeIfAbsent(tex, t -> method_24049("talvevik_red_translucent",
                class_290.field_20887, class_293.class_5596.field_27382, 32768, false, true,
                class_1921.class_4688.method_23598()
                        .method_34578(field_29439)
                        .method_34577(new class_4668.class_4683(t, true, false))
                        .method_23615(field_21370)
                        .method_23603(field_21345)
                        .method_23616(field_21350)
                        .method_23617(false)));
    }
}

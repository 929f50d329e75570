package com.talvevik;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_277;
import net.minecraft.class_4668;

/** Blend state used around Hulk's rendering. */
public final class HulkBlend {
    private HulkBlend() {
    }

    static final class_277 OPAQUE = new class_277();

    /** Render state that calls {@link #reset()} when it is cleared. */
    public static final class_4668.class_4678 MAIN = new class_4668.class_4678(
            "hulk_main_reset", () -> { }, HulkBlend::reset);

    /** Applies the opaque blend mode, turns blending off and restores the default blend function. */
    public static void reset() {
        // Order matters: the blend mode is applied first, then blending is disabled and the
        // default function restored.
        OPAQUE.method_1244();
        RenderSystem.disableBlend();
        RenderSystem.defaultBlendFunc();
    }
}

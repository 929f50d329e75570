// Stand-in for Minecraft 1.20.1's class_4668 (intermediary name; a render phase): only what the mod
// calls. A named pair of setup/clear actions; the standard phases below only record state in
// RenderSystem (nothing reaches OpenGL).
package net.minecraft;

import java.util.Optional;
import java.util.function.Supplier;

import com.mojang.blaze3d.systems.RenderSystem;

public class class_4668 {
    protected final String name;
    private final Runnable beginAction;
    private final Runnable endAction;

    public class_4668(String name, Runnable beginAction, Runnable endAction) {
        this.name = name;
        this.beginAction = beginAction;
        this.endAction = endAction;
    }

    public void method_23516() { beginAction.run(); }

    public void method_23518() { endAction.run(); }

    @Override public String toString() { return name; }

    // Transparency.
    protected static final class_4668 field_21367 = new class_4668("lightning_transparency",
            () -> { RenderSystem.enableBlend(); RenderSystem.blendFunc(com.mojang.blaze3d.platform.GlStateManager.class_4535.SRC_ALPHA, com.mojang.blaze3d.platform.GlStateManager.class_4534.ONE); },
            () -> { RenderSystem.disableBlend(); RenderSystem.defaultBlendFunc(); });
    /**
     * Minecraft's translucent phase sets separate alpha factors (ONE, ONE_MINUS_SRC_ALPHA); the
     * default blend function used here does not.
     */
    protected static final class_4668 field_21370 = new class_4668("translucent_transparency",
            () -> { RenderSystem.enableBlend(); RenderSystem.defaultBlendFunc(); },
            () -> { RenderSystem.disableBlend(); RenderSystem.defaultBlendFunc(); });
    // Depth test.
    protected static final class_4668 field_21346 = new class_4668("depth_always",
            RenderSystem::disableDepthTest, RenderSystem::enableDepthTest);
    // Culling.
    protected static final class_4668 field_21344 = new class_4668("cull", RenderSystem::enableCull, () -> {});
    protected static final class_4668 field_21345 = new class_4668("no_cull", RenderSystem::disableCull, RenderSystem::enableCull);
    // Write mask.
    protected static final class_4668 field_21350 = new class_4668("color_write",
            () -> RenderSystem.depthMask(false), () -> RenderSystem.depthMask(true));
    // Layering.
    protected static final class_4668 field_21353 = new class_4668("view_offset_z_layering", () -> {}, () -> {});
    // Target.
    protected static final class_4678 field_21358 = new class_4678("translucent_target", () -> {}, () -> {});
    // Lightmap and overlay.
    protected static final class_4668 field_21383 = new class_4668("lightmap", () -> {}, () -> {});
    /**
     * Here lightmap and overlay, like layering above, do nothing; in Minecraft these phases switch
     * the lightmap and overlay textures on and off, and layering scales the model-view stack
     * slightly.
     */
    protected static final class_4668 field_21385 = new class_4668("overlay", () -> {}, () -> {});
    // Shader programs.
    protected static final class_5942 field_29407 = new class_5942(() -> class_757.program("entity_translucent", class_290.field_1580));
    protected static final class_5942 field_29429 = new class_5942(class_757::method_34540);
    protected static final class_5942 field_29439 = new class_5942(() -> class_757.program("particle", class_290.field_20887));
    protected static final class_5942 field_29442 = new class_5942(class_757::method_34543);
    protected static final class_5942 field_38344 = new class_5942(() -> class_757.program("entity_no_outline", class_290.field_1580));

    /** A shader program phase. */
    public static class class_5942 extends class_4668 {
        private final Optional<Supplier<class_5944>> supplier;

        public class_5942(Supplier<class_5944> supplier) {
            super("shader", () -> RenderSystem.setShader(supplier), () -> {});
            this.supplier = Optional.of(supplier);
        }

        public Optional<Supplier<class_5944>> supplier() { return supplier; }
    }

    /** A texture phase: binds the texture to unit 0. */
    public static class class_4683 extends class_4668 {
        private final Optional<class_2960> id;
        private final boolean blur;
        private final boolean mipmap;

        public class_4683(class_2960 id, boolean blur, boolean mipmap) {
            // Blur and mipmap are only stored; Minecraft also sets the texture's filter from them
            // before binding.
            super("texture", () -> RenderSystem.setShaderTexture(0, id), () -> {});
            this.id = Optional.of(id);
            this.blur = blur;
            this.mipmap = mipmap;
        }

        public Optional<class_2960> id() { return id; }
        public boolean blur() { return blur; }
        public boolean mipmap() { return mipmap; }
    }

    /** An output target phase. */
    public static class class_4678 extends class_4668 {
        public class_4678(String name, Runnable beginAction, Runnable endAction) {
            super(name, beginAction, endAction);
        }
    }
}

/*
 * Runs the registered vfx painters once per GUI frame, right after the vignette overlay, when Holo
 * has captured a frame and the local player passes Amadeus.has. It installs Holo's captured
 * projection and an identity model-view, then clears depth. It fills a shared context with a pose
 * stack holding the captured view, the camera axes and the time, calls each painter, and flushes
 * its own buffer source in a fixed layer order. Finally it restores the previous matrices. It also
 * cancels one named overlay while the wrist screen is open.
 */
package com.talvevik.amadeus.client;

import com.talvevik.amadeus.Amadeus;
import com.talvevik.redhulk.client.vfx.Vfx;
import com.talvevik.redhulk.client.vfx.VfxTypes;
import com.mojang.blaze3d.systems.RenderSystem;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.RenderGuiOverlayEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_287;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_8251;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

/**
 * Pasada propia: un BufferSource PROPIO para los buffers de vfx (cerrados en orden fijo) y un pose
 * stack PROPIO cargado con la view del último frame, aislados del resto de la escena.
 */
@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class HoloPass {

    /** Pintores de vfx que se dibujan en esta pasada. */
    static final List<Consumer<Vfx.Ctx>> PAINTERS = new ArrayList<>();
    /**
     * One context object is reused for every painter and every frame, and its fields are
     * overwritten on each pass.
     */
    static final Vfx.Ctx CTX = new Vfx.Ctx();
    static class_4597.class_4598 own;

    static class_4597.class_4598 own() {
        // Built lazily once. The translucent and additive layers of both vfx textures get
        // dedicated buffers, so they stay batched until gui flushes them by name; any other layer
        // goes through the 4096-byte fallback buffer.
        if (own == null) {
            var sizes = new LinkedHashMap<class_1921, class_287>();
            for (class_2960 tex : new class_2960[]{VfxTypes.PARTICLES, VfxTypes.STREAKS}) {
                sizes.put(VfxTypes.translucent(tex), new class_287(1 << 16));
                sizes.put(VfxTypes.additive(tex), new class_287(1 << 17));
            }
            own = class_4597.method_22992(sizes, new class_287(1 << 12));
        }
        return own;
    }

    // El overlay "zemobakicore:moves" se oculta mientras está abierta la WristScreen.
    @SubscribeEvent
    public static void hideMoves(RenderGuiOverlayEvent.Pre event) {
        class_2960 id = event.getOverlay().id();
        if (class_310.method_1551().field_1755 instanceof WristScreen
                && id.method_12836().equals("zemobakicore") && id.method_12832().equals("moves")) {
            event.setCanceled(true);
        }
    }

    /** Se dibuja tras el overlay del vignette, con prioridad baja. */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void gui(RenderGuiOverlayEvent.Post event) {
        // The pass is tied to the vignette post event so it runs at one fixed point in overlay
        // order each frame.
        if (!event.getOverlay().id().method_12832().equals("vignette") || PAINTERS.isEmpty() || !Holo.ready) return;
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || mc.field_1724 == null || !Amadeus.has(mc.field_1724)) return;
        class_4184 camera = mc.field_1773.method_19418();
        // Aísla model-view y proyección; se restauran en el finally.
        Matrix4f savedProj = new Matrix4f(RenderSystem.getProjectionMatrix());
        class_8251 savedSort = RenderSystem.getVertexSorting();
        class_4587 ps = RenderSystem.getModelViewStack();
        ps.method_22903();
        // The model-view becomes identity because the captured view is loaded into the painters'
        // own pose stack instead; applying it in both places would transform every vertex twice.
        ps.method_34426();
        RenderSystem.applyModelViewMatrix();
        RenderSystem.setProjectionMatrix(new Matrix4f(Holo.PROJ), class_8251.field_43360);
        RenderSystem.clear(GL11.GL_DEPTH_BUFFER_BIT, class_310.field_1703); // esta pasada va por encima del mundo
        try {
            class_4587 p = new class_4587();
            p.method_34425(new Matrix4f(Holo.VIEW));
            CTX.ps = p;
            CTX.buf = own();
            CTX.cam = camera.method_19326();
            // right and up give painters the camera axes for building quads that face the viewer.
            CTX.right = new class_243(camera.method_35689()).method_1021(-1.0);
            CTX.up = new class_243(camera.method_19336());
            CTX.partial = event.getPartialTick();
            // World time plus the partial tick lets animations move smoothly between ticks.
            CTX.time = mc.field_1687.method_8510() + CTX.partial;
            for (Consumer<Vfx.Ctx> painter : PAINTERS) {
                try {
                    painter.accept(CTX);
                } catch (Exception ignored) {
                    // el fallo de un pintor no tumba el pase
                }
            }
            // Named layers flush in a fixed order: translucent before additive, and within each
            // group the textures follow the order shown. The final call draws whatever is left,
            // including the fallback buffer.
            CTX.buf.method_22994(VfxTypes.translucent(VfxTypes.PARTICLES));
            CTX.buf.method_22994(VfxTypes.translucent(VfxTypes.STREAKS));
            CTX.buf.method_22994(VfxTypes.additive(VfxTypes.STREAKS));
            CTX.buf.method_22994(VfxTypes.additive(VfxTypes.PARTICLES));
            CTX.buf.method_22993();
            // Also flushes the client's shared buffer source, so anything a painter sent there
            // draws under this pass's matrices.
            mc.method_22940().method_23000().method_22993();
        } finally {
            // Depth is cleared again so this pass leaves no depth values for later GUI drawing.
            // Projection, sorting and model-view are restored even if a flush throws.
            RenderSystem.clear(GL11.GL_DEPTH_BUFFER_BIT, class_310.field_1703);
            RenderSystem.setProjectionMatrix(savedProj, savedSort);
            ps.method_22909();
            RenderSystem.applyModelViewMatrix();
        }
    }

    private HoloPass() {
    }
}

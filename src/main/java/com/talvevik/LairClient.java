/*
 * Draws two client views of HulkLair trophies. plaque runs after each GUI render; when the
 * crosshair is on a block whose block entity is a titled Trophy, it draws a three-line tooltip
 * near the screen centre. Renderer draws a trophy in the first form that applies: a cached entity
 * figure, the soldier head, or the stored item. Figures are cached by entity id in FIGURES and
 * dropped whenever a trophy's level differs from figuresLevel. Drawing failures are logged once
 * per trophy key through WARNED.
 */
package com.talvevik;

import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.RenderGuiEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1827;
import net.minecraft.class_1921;
import net.minecraft.class_1937;
import net.minecraft.class_239;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3965;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5602;
import net.minecraft.class_5614;
import net.minecraft.class_607;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.minecraft.class_827;
import net.minecraft.class_836;
import net.minecraft.class_898;
import net.minecraft.class_918;

import org.apache.logging.log4j.LogManager;

/**
 * Client side of the lair: the plaque shown when looking at a trophy, and
 * the trophy renderer.
 */
@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class LairClient {

    /**
     * Skin applied to the head model for the army trophy.
     */
    static final class_2960 SOLDIER =
            new class_2960("talvevik", "textures/entity/army/soldier_2.png");
    /**
     * One entity per figure id, shared by every trophy with that id. computeIfAbsent stores
     * nothing when the result is null, so an unknown id is looked up again on each draw.
     */
    static final Map<String, class_1297> FIGURES = new HashMap<>();
    /**
     * The level the cached figures were created in.
     */
    static class_1937 figuresLevel;
    static final Set<String> WARNED = new HashSet<>();

    private LairClient() {}

    @SubscribeEvent
    public static void plaque(RenderGuiEvent.Post event) {
        class_310 mc = class_310.method_1551();
        // Skips when there is no world or player, a screen is open, or the checked option flag is
        // set.
        if (mc.field_1687 == null || mc.field_1724 == null || mc.field_1755 != null || mc.field_1690.field_1842) return;
        // Only hits whose type is the block type count.
        if (!(mc.field_1765 instanceof class_3965 bhr) || bhr.method_17783() != class_239.class_240.field_1332) return;
        if (!(mc.field_1687.method_8321(bhr.method_17777()) instanceof HulkLair.Trophy trophy)) return;
        if (trophy.title.isEmpty()) return;
        // The count suffix, e.g. "  x3", appears only above 1.
        List<class_2561> lines = List.of(
                class_2561.method_43470(trophy.title + (trophy.count > 1 ? "  x" + trophy.count : ""))
                        .method_27692(class_124.field_1065),
                class_2561.method_43470(trophy.detail).method_27692(class_124.field_1080),
                class_2561.method_43470("Day " + trophy.day).method_27695(class_124.field_1063, class_124.field_1056));
        class_332 g = event.getGuiGraphics();
        // Drawn 8 units right of and 18 below the screen centre.
        g.method_51434(mc.field_1772, lines,
                g.method_51421() / 2 + 8, g.method_51443() / 2 + 18);
    }

    /**
     * Draws a trophy on its pedestal: a live entity figure, the soldier head,
     * or the stored item.
     */
    public static final class Renderer implements class_827<HulkLair.Trophy> {

        final class_607 head;
        final class_918 items;
        final class_898 entities;

        public Renderer(class_5614.class_5615 ctx) {
            head = new class_607(ctx.method_32140(class_5602.field_27578));
            items = ctx.method_43335();
            entities = ctx.method_43334();
        }

        @Override
        public void method_3569(HulkLair.Trophy trophy, float partial, class_4587 pose,
                                class_4597 buffers, int light, int overlay) {
            class_2680 state = trophy.method_11010();
            // Returns before the push, so an early exit leaves the pose stack balanced.
            if (!state.method_28498(HulkLair.Pedestal.FACING)) return;
            float yaw = state.method_11654(HulkLair.Pedestal.FACING).method_10144();
            pose.method_22903();
            // The try sits inside the push and pop, so the pop still runs after a caught error.
            try {
                if (!trophy.figure.isEmpty()) {
                    // Entity trophies are drawn as live entities.
                    figure(trophy, yaw, partial, pose, buffers, light);
                } else if (trophy.key.equals("army")) {
                    pose.method_22904(0.0D, 0.5D, 0.0D); // drawn ON the plinth, not through it
                    class_836.method_32161(
                            null, yaw, 0.0F, pose, buffers, light, head,
                            class_1921.method_28116(SOLDIER));
                } else if (!trophy.item.method_7960()) {
                    // Items of this type sit lower, at 0.75, and slightly larger than other items.
                    boolean flat = trophy.item.method_7909() instanceof class_1827;
                    pose.method_22904(0.5D, flat ? 0.75D : 0.98D, 0.5D);
                    // Turning by 180 - yaw makes the item follow the pedestal's facing.
                    pose.method_22907(class_7833.field_40716.rotationDegrees(180.0F - yaw));
                    if (flat) pose.method_22905(1.05F, 1.05F, 1.05F);
                    items.method_23178(trophy.item, class_811.field_4319,
                            light, class_4608.field_21444, pose, buffers,
                            trophy.method_10997(), 0);
                }
            } catch (RuntimeException e) {
                // Drawing errors are logged once per trophy instead of crashing the renderer.
                if (WARNED.add(trophy.key)) {
                    LogManager.getLogger("talvevik")
                            .warn("Could not draw trophy " + trophy.key, e);
                }
            }
            pose.method_22909();
        }

        void figure(HulkLair.Trophy trophy, float yaw, float partial,
                    class_4587 pose, class_4597 buffers, int light) {
            class_1937 level = trophy.method_10997();
            // A trophy with no level yet draws nothing.
            if (level == null) return;
            if (figuresLevel != level) { // a new world: old entities are stale
                FIGURES.clear();
                figuresLevel = level;
            }
            // The entity type is looked up by id and the figure is created in the trophy's level.
            class_1297 figure = FIGURES.computeIfAbsent(trophy.figure,
                    id -> class_1299.method_5898(id)
                            .map(type -> type.method_5883(level)).orElse(null));
            if (figure == null) return;
            // The yaw fields, and for living entities four more, all take the pedestal yaw, so
            // every angle the renderer reads matches the facing.
            figure.method_36456(yaw);
            figure.field_5982 = yaw;
            figure.method_36457(0.0F);
            if (figure instanceof class_1309 living) {
                living.field_6220 = yaw;
                living.field_6283 = yaw;
                living.field_6259 = yaw;
                living.field_6241 = yaw;
            }
            float height = figure.method_17682(), width = figure.method_17681();
            // Fit the larger dimension into 0.72 of a block, clamped.
            float scale = Math.max(0.05F, Math.min(0.7F, 0.72F / Math.max(height, width)));
            pose.method_22904(0.5D, 0.5D, 0.5D);
            pose.method_22905(scale, scale, scale);
            // Turned off for the display figure, then restored from the options.
            boolean shadows = class_310.method_1551().field_1690.method_42435().method_41753();
            entities.method_3948(false);
            entities.method_3954(figure, 0.0D, 0.0D, 0.0D, yaw, 0.0F, pose, buffers, light);
            entities.method_3948(shadows);
        }

        @Override
        public boolean method_3563(HulkLair.Trophy trophy) {
            return true;
        }

        @Override
        public int method_33893() {
            return 48;
        }
    }
}

// Stand-in for Minecraft 1.20.1's class_1921 (intermediary name; a render layer): only what the mod
// calls. A named vertex format, draw mode and list of phases; the factories memoise per texture so
// the same arguments give the same layer.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_1921 extends class_4668 {
    private static final Map<List<Object>, class_1921> CACHE = new ConcurrentHashMap<>();

    private final class_293 format;
    private final class_293.class_5596 drawMode;
    private final int expectedBufferSize;
    private final boolean hasCrumbling;
    private final boolean translucent;

    public class_1921(String name, class_293 vertexFormat, class_293.class_5596 drawMode, int expectedBufferSize,
                      boolean hasCrumbling, boolean translucent, Runnable startAction, Runnable endAction) {
        super(name, startAction, endAction);
        this.format = vertexFormat;
        this.drawMode = drawMode;
        this.expectedBufferSize = expectedBufferSize;
        this.hasCrumbling = hasCrumbling;
        this.translucent = translucent;
    }

    public class_293 format() { return format; }
    public class_293.class_5596 drawMode() { return drawMode; }
    public int expectedBufferSize() { return expectedBufferSize; }
    public boolean translucent() { return translucent; }
    public String name() { return name; }

    /** A layer made of phases. */
    public static class_1921 method_24049(String name, class_293 vertexFormat, class_293.class_5596 drawMode,
                                          int expectedBufferSize, boolean hasCrumbling, boolean translucent,
                                          class_4688 phases) {
        return new MultiPhase(name, vertexFormat, drawMode, expectedBufferSize, hasCrumbling, translucent, phases);
    }

    private static final class MultiPhase extends class_1921 {
        final class_4688 phases;

        MultiPhase(String name, class_293 format, class_293.class_5596 mode, int size, boolean crumbling,
                   boolean translucent, class_4688 phases) {
            super(name, format, mode, size, crumbling, translucent,
                    () -> phases.phases.forEach(class_4668::method_23516),
                    () -> phases.phases.forEach(class_4668::method_23518));
            this.phases = phases;
        }
    }

    private static class_1921 entity(String name, class_2960 texture, boolean translucent, class_4668 transparency, Object... key) {
        List<Object> k = new ArrayList<>();
        k.add(name);
        k.add(texture);
        Collections.addAll(k, key);
        // Every entity layer here gets the same shader and only shader, texture and transparency
        // phases, where the game gives each kind its own shader program plus lightmap, overlay and
        // cull phases; the energy swirl's x and y only key the cache here, where the game turns
        // them into a texture-offset phase.
        return CACHE.computeIfAbsent(k, x -> method_24049(name, class_290.field_1580, class_293.class_5596.field_27382, 256,
                true, translucent, class_4688.method_23598().method_34578(field_29407)
                        .method_34577(new class_4683(texture, false, false)).method_23615(transparency).method_23617(true)));
    }

    private static final class_4668 NO_TRANSPARENCY = new class_4668("no_transparency", () -> {}, () -> {});

    /** Entity, solid. */
    public static class_1921 method_23572(class_2960 texture) { return entity("entity_solid", texture, false, NO_TRANSPARENCY); }

    /** Entity, cutout without culling. */
    public static class_1921 method_23578(class_2960 texture) { return entity("entity_cutout_no_cull", texture, false, NO_TRANSPARENCY); }

    /** Entity, translucent. */
    public static class_1921 method_23580(class_2960 texture) { return entity("entity_translucent", texture, true, field_21370); }

    /** Entity, translucent and always fully lit. */
    public static class_1921 method_42600(class_2960 texture) { return entity("entity_translucent_emissive", texture, true, field_21370); }

    /** Glowing eyes. */
    public static class_1921 method_23026(class_2960 texture) { return entity("eyes", texture, true, field_21367); }

    /** Scrolling energy swirl. */
    public static class_1921 method_23018(class_2960 texture, float x, float y) { return entity("energy_swirl", texture, true, field_21367, x, y); }

    /** Outline pass. */
    public static class_1921 method_23287(class_2960 texture) { return entity("outline", texture, false, NO_TRANSPARENCY); }

    /** Item entity, translucent with culling. */
    public static class_1921 method_23576(class_2960 texture) { return entity("item_entity_translucent_cull", texture, true, field_21370); }

    /** Entity, solid without normals shading. */
    public static class_1921 method_28116(class_2960 texture) { return entity("entity_cutout_no_cull_z_offset", texture, false, NO_TRANSPARENCY); }

    private static final class_1921 LIGHTNING = method_24049("lightning", class_290.field_1576, class_293.class_5596.field_27382,
            256, false, true, class_4688.method_23598().method_34578(field_29429).method_23615(field_21367).method_23617(false));

    /** Additive position-colour quads. */
    public static class_1921 method_23593() { return LIGHTNING; }

    /** The phases of a layer. */
    public static final class class_4688 {
        final List<class_4668> phases;
        final boolean outline;

        private class_4688(List<class_4668> phases, boolean outline) {
            this.phases = List.copyOf(phases);
            this.outline = outline;
        }

        public List<class_4668> phases() { return phases; }

        public static Builder method_23598() { return new Builder(); }

        /** Collects phases; each setter replaces the phase of its kind. */
        public static final class Builder {
            private final Map<String, class_4668> slots = new java.util.LinkedHashMap<>();

            private Builder put(String slot, class_4668 phase) { slots.put(slot, phase); return this; }

            public Builder method_34578(class_4668 shader) { return put("shader", shader); }
            public Builder method_34577(class_4668 texture) { return put("texture", texture); }
            public Builder method_23615(class_4668 transparency) { return put("transparency", transparency); }
            public Builder method_23604(class_4668 depthTest) { return put("depth", depthTest); }
            public Builder method_23603(class_4668 cull) { return put("cull", cull); }
            public Builder method_23608(class_4668 lightmap) { return put("lightmap", lightmap); }
            public Builder method_23611(class_4668 overlay) { return put("overlay", overlay); }
            public Builder method_23607(class_4668 layering) { return put("layering", layering); }
            public Builder method_23610(class_4668 target) { return put("target", target); }
            public Builder method_23616(class_4668 writeMask) { return put("write", writeMask); }

            public class_4688 method_23617(boolean affectsOutline) {
                // Only the phases that were set are kept, in the order each slot was first set;
                // the game's builder fills every unset slot with its default and runs all slots in
                // a fixed order.
                return new class_4688(new ArrayList<>(slots.values()), affectsOutline);
            }
        }
    }
}

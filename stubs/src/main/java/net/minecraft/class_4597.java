// Stand-in for Minecraft 1.20.1's class_4597 (intermediary name; a vertex consumer provider): only
// what the mod calls. The immediate provider hands out buffer builders per render layer, counts the
// vertices written to each and "draws" (counts) them when asked.
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

@FunctionalInterface
public interface class_4597 {
    class_4588 getBuffer(class_1921 layer);

    /** An immediate provider with one shared fallback builder and dedicated builders for some layers. */
    static class_4598 method_22992(Map<class_1921, class_287> layerBuffers, class_287 fallback) {
        return new class_4598(fallback, layerBuffers);
    }

    /** An immediate provider with only a fallback builder. */
    static class_4598 method_22991(class_287 fallback) {
        return new class_4598(fallback, new HashMap<>());
    }

    class class_4598 implements class_4597 {
        protected final class_287 field_20952;
        protected final Map<class_1921, class_287> field_20953;
        private class_1921 currentLayer;
        private final Map<class_1921, Long> drawnVertices = new HashMap<>();
        private long draws;

        protected class_4598(class_287 fallback, Map<class_1921, class_287> layerBuffers) {
            this.field_20952 = fallback;
            // The map is copied, so later changes to the caller's map are not seen; Minecraft's
            // provider keeps the map it is given.
            this.field_20953 = new LinkedHashMap<>(layerBuffers);
        }

        private class_287 builderFor(class_1921 layer) {
            return field_20953.getOrDefault(layer, field_20952);
        }

        @Override
        public class_4588 getBuffer(class_1921 layer) {
            host.Draws.buffer();
            class_287 builder = builderFor(layer);
            if (builder == field_20952 && currentLayer != null && !currentLayer.equals(layer)
                    && !field_20953.containsKey(currentLayer)) {
                method_22994(currentLayer);
            }
            if (!builder.method_22893()) builder.method_1328(layer.drawMode(), layer.format());
            if (builder == field_20952) currentLayer = layer;
            return builder;
        }

        /** Draws everything pending. */
        public void method_22993() {
            if (currentLayer != null && !field_20953.containsKey(currentLayer)) method_22994(currentLayer);
            for (class_1921 layer : field_20953.keySet()) method_22994(layer);
        }

        /** Draws one layer's pending vertices. */
        public void method_22994(class_1921 layer) {
            class_287 builder = builderFor(layer);
            boolean shared = builder == field_20952;
            if (shared && !layer.equals(currentLayer)) return;
            if (builder.method_22893()) {
                class_287.class_7433 built = builder.method_1326();
                layer.method_23516();
                // Minecraft hands the builder to the layer's own draw, which sorts translucent
                // quads first; here they go unsorted and are tallied.
                drawnVertices.merge(layer, (long) built.vertexCount(), Long::sum);
                draws++;
                class_286.method_43433(built);
                layer.method_23518();
            }
            if (shared) currentLayer = null;
        }

        /** Vertices drawn so far for a layer. */
        public long drawnVertices(class_1921 layer) { return drawnVertices.getOrDefault(layer, 0L); }

        public long draws() { return draws; }

        /** Vertices drawn so far, all layers. */
        public long drawnVertices() { return drawnVertices.values().stream().mapToLong(Long::longValue).sum(); }
    }
}

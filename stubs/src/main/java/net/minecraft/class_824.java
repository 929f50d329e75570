// Stand-in for Minecraft 1.20.1's class_824 (intermediary name; the block entity render dispatcher):
// only what the mod calls. Holds block entity renderers per type and renders through them.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_824 {
    private final class_898 entityDispatcher;
    private final class_918 itemRenderer;
    private final class_5599 models;
    private final class_327 font;
    private final Map<class_2591<?>, class_827<?>> renderers = new HashMap<>();

    public class_824(class_898 entityDispatcher, class_918 itemRenderer, class_5599 models, class_327 font) {
        this.entityDispatcher = entityDispatcher;
        this.itemRenderer = itemRenderer;
        this.models = models;
        this.font = font;
    }

    public class_5614.class_5615 context() {
        return new class_5614.class_5615(entityDispatcher, itemRenderer, models, font);
    }

    /** Builds and keeps the renderer for a block entity type. */
    public <E extends class_2586> class_827<E> register(class_2591<? extends E> type, class_5614<E> factory) {
        class_827<E> renderer = factory.create(context());
        renderers.put(type, renderer);
        return renderer;
    }

    @SuppressWarnings("unchecked")
    public <E extends class_2586> class_827<E> get(E blockEntity) {
        return (class_827<E>) renderers.get(blockEntity.method_11017());
    }
}

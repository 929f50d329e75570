// Stand-in for Minecraft 1.20.1's class_5614 (intermediary name; a block entity renderer factory): only
// what the mod calls.
package net.minecraft;

@FunctionalInterface
public interface class_5614<T> {
    class_827<T> create(class_5615 context);

    /** What a block entity renderer is built from. */
    final class class_5615 {
        private final class_898 entityDispatcher;
        private final class_918 itemRenderer;
        private final class_5599 models;
        private final class_327 font;

        public class_5615(class_898 entityDispatcher, class_918 itemRenderer, class_5599 models, class_327 font) {
            this.entityDispatcher = entityDispatcher;
            this.itemRenderer = itemRenderer;
            this.models = models;
            this.font = font;
        }

        public class_630 method_32140(class_5601 layer) { return models.method_32072(layer); }

        public class_918 method_43335() { return itemRenderer; }

        public class_898 method_43334() { return entityDispatcher; }

        public class_327 font() { return font; }
    }
}

// Stand-in for Minecraft 1.20.1's class_5617 (intermediary name; an entity renderer factory): only what
// the mod calls.
package net.minecraft;

@FunctionalInterface
public interface class_5617<T> {
    class_897<T> create(class_5618 context);

    /** What a renderer is built from. */
    final class class_5618 {
        private final class_898 dispatcher;
        private final class_5599 models;
        private final class_327 font;
        private final class_918 itemRenderer;

        public class_5618(class_898 dispatcher, class_5599 models, class_327 font, class_918 itemRenderer) {
            this.dispatcher = dispatcher;
            this.models = models;
            this.font = font;
            this.itemRenderer = itemRenderer;
        }

        public class_898 dispatcher() { return dispatcher; }

        /** A fresh part tree for a model layer. */
        public class_630 method_32167(class_5601 layer) { return models.method_32072(layer); }

        public class_5599 models() { return models; }

        public class_327 font() { return font; }

        public class_918 itemRenderer() { return itemRenderer; }
    }
}

// Stand-in for Minecraft 1.20.1's class_2591 (intermediary name; a kind of block entity and how to make one): only what the mod calls.
package net.minecraft;

import java.util.Set;
import java.util.function.BiFunction;

public class class_2591<T extends class_2586> {
    private final BiFunction<class_2338, class_2680, T> factory;
    private final Set<class_2248> blocks;

    private class_2591(BiFunction<class_2338, class_2680, T> factory, Set<class_2248> blocks) { this.factory = factory; this.blocks = blocks; }

    /** A new block entity of this kind. */
    public T create(class_2338 pos, class_2680 state) { return factory.apply(pos, state); }
    public boolean supports(class_2680 state) { return blocks.contains(state.method_26204()); }

    /** Builds a block entity kind for some blocks. */
    public static final class class_2592<T extends class_2586> {
        private final BiFunction<class_2338, class_2680, T> factory;
        private final Set<class_2248> blocks;

        private class_2592(BiFunction<class_2338, class_2680, T> factory, Set<class_2248> blocks) { this.factory = factory; this.blocks = blocks; }

        public static <T extends class_2586> class_2592<T> method_20528(BiFunction<class_2338, class_2680, T> factory, class_2248... blocks) {
            // Set.of throws IllegalArgumentException on a block listed twice; Minecraft's builder
            // accepts duplicates.
            return new class_2592<>(factory, Set.of(blocks));
        }

        /** The kind (no data fixer is used here, so the argument is ignored). */
        public class_2591<T> method_11034(Object dataFixerType) { return new class_2591<>(factory, blocks); }
    }
}

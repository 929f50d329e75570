// Stand-in for Minecraft 1.20.1's class_1928 (intermediary name; the game rules): only what the mod calls.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

/** Rule keys and their types are registered once; each rules object holds its own values. */
public class class_1928 {
    private static final Map<class_4313<?>, class_4314<?>> TYPES = new LinkedHashMap<>();

    /** Mob griefing. */
    public static final class_4313<class_4310> field_19388 = method_8359("mobGriefing", class_5198.field_24095, class_4310.method_20759(true));

    private final Map<class_4313<?>, class_4315<?>> rules = new LinkedHashMap<>();

    public static <T extends class_4315<T>> class_4313<T> method_8359(String name, class_5198 category, class_4314<T> type) {
        class_4313<T> key = new class_4313<>(name, category);
        // Keys are compared by identity, so a repeated name adds a second rule; the game throws on
        // a duplicate game rule name.
        TYPES.put(key, type);
        return key;
    }

    /** The rule for a key, made from its registered default on first use. */
    @SuppressWarnings("unchecked")
    public <T extends class_4315<T>> T method_20746(class_4313<T> key) {
        return (T) rules.computeIfAbsent(key, k -> TYPES.get(k).factory.get());
    }

    public boolean method_8355(class_4313<class_4310> key) {
        return method_20746(key).method_20753();
    }

    public static Map<class_4313<?>, class_4314<?>> keys() { return TYPES; }

    /** Rule categories. */
    public enum class_5198 {
        field_24091, // player
        field_24092, // mobs
        field_24093, // spawning
        field_24094, // drops
        field_24095, // updates
        field_24096, // chat
        field_24097  // misc
    }

    /** A rule's name. */
    public static final class class_4313<T extends class_4315<T>> {
        private final String name;
        private final class_5198 category;

        class_4313(String name, class_5198 category) {
            this.name = name;
            this.category = category;
        }

        public String method_20771() { return name; }

        public class_5198 method_27334() { return category; }

        @Override public String toString() { return name; }
    }

    /** How to make a rule's value. */
    public static final class class_4314<T extends class_4315<T>> {
        final Supplier<T> factory;

        class_4314(Supplier<T> factory) { this.factory = factory; }
    }

    /** A rule value. */
    public abstract static class class_4315<T extends class_4315<T>> {
        public abstract String method_20779();
    }

    /** A true/false rule. */
    public static final class class_4310 extends class_4315<class_4310> {
        private boolean value;

        class_4310(boolean value) { this.value = value; }

        public static class_4314<class_4310> method_20759(boolean initial) {
            return new class_4314<>(() -> new class_4310(initial));
        }

        public boolean method_20753() { return value; }

        /**
         * The server is ignored and no listener is told; the game's rule runs its change hook with
         * the server after setting the value.
         */
        public void method_20758(boolean value, net.minecraft.server.MinecraftServer server) { this.value = value; }

        @Override public String method_20779() { return Boolean.toString(value); }
    }
}

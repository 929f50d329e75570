// Stand-in for Minecraft 1.20.1's class_3675 (intermediary name; keyboard and mouse input codes): only
// what the mod calls. There is no GLFW window: the host presses and releases keys here.
package net.minecraft;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class class_3675 {
    private static final Set<Integer> PRESSED = new HashSet<>();

    private class_3675() {}

    /** Whether a key is held (the window handle is ignored). */
    public static synchronized boolean method_15987(long window, int code) { return PRESSED.contains(code); }

    /** The host presses or releases a key. */
    public static synchronized void setPressed(int code, boolean pressed) {
        if (pressed) PRESSED.add(code); else PRESSED.remove(code);
    }

    /** A kind of input. */
    public enum class_307 {
        field_1668("key.keyboard"),  // keyboard key code
        field_1671("scancode"),      // keyboard scan code
        field_1672("key.mouse");     // mouse button

        private final String name;
        private final Map<Integer, class_306> keys = new ConcurrentHashMap<>();

        class_307(String name) { this.name = name; }

        /** The key for a code of this kind. */
        public class_306 key(int code) {
            // Keys are named by number, such as key.keyboard.65, where the game uses names such as
            // key.keyboard.space.
            return keys.computeIfAbsent(code, c -> new class_306(name + "." + c, this, c));
        }
    }

    /** One key or button. */
    public static final class class_306 {
        private final String translationKey;
        private final class_307 type;
        private final int code;

        class_306(String translationKey, class_307 type, int code) {
            this.translationKey = translationKey;
            this.type = type;
            this.code = code;
        }

        public class_307 method_1442() { return type; }

        public int method_1444() { return code; }

        public String translationKey() { return translationKey; }

        /** A readable name: a letter or digit for printable keys, else the translation key. */
        public class_2561 displayName() {
            if (type == class_307.field_1668 && code >= 32 && code < 127) return class_2561.method_43470(String.valueOf((char) code));
            return class_2561.method_43471(translationKey);
        }

        @Override public String toString() { return translationKey; }
    }
}

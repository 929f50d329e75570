// Stand-in for Minecraft 1.20.1's class_304 (intermediary name; a key binding): only what the mod calls.
// Bound to one key; the host reports presses, which are held and counted until the mod takes them.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_304 implements Comparable<class_304> {
    private static final List<class_304> ALL = new ArrayList<>();

    private final String translationKey;
    private final String category;
    private final class_3675.class_306 defaultKey;
    private class_3675.class_306 boundKey;
    private boolean pressed;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.category = category;
        this.defaultKey = type.key(code);
        this.boundKey = defaultKey;
        synchronized (ALL) { ALL.add(this); }
    }

    public class_304(String translationKey, int code, String category) {
        this(translationKey, class_3675.class_307.field_1668, code, category);
    }

    /** Every binding made so far. */
    public static List<class_304> all() { synchronized (ALL) { return List.copyOf(ALL); } }

    /** The host reports a key or button going down or up: every binding on it follows. */
    public static void onKey(class_3675.class_306 key, boolean down) {
        for (class_304 b : all()) {
            if (!b.boundKey.equals(key)) continue;
            if (down) b.timesPressed++;
            b.pressed = down;
        }
    }

    /** Takes one recorded press. */
    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    /** Whether the key is held. */
    public boolean method_1434() { return pressed; }

    public void setPressed(boolean pressed) { this.pressed = pressed; }

    public boolean method_1417(int keyCode, int scanCode) {
        // A scan-code binding matches here on scan code alone, whereas the game tries the scan
        // code only when the key code is unknown and otherwise matches key codes.
        return boundKey.method_1442() == class_3675.class_307.field_1668 ? boundKey.method_1444() == keyCode
                : boundKey.method_1442() == class_3675.class_307.field_1671 && boundKey.method_1444() == scanCode;
    }

    public boolean method_1433(int button) {
        return boundKey.method_1442() == class_3675.class_307.field_1672 && boundKey.method_1444() == button;
    }

    /** The bound key's name for display. */
    public class_2561 method_16007() { return boundKey.displayName(); }

    public class_3675.class_306 getKey() { return boundKey; }

    public void setKey(class_3675.class_306 key) { this.boundKey = key; }

    public class_3675.class_306 getDefaultKey() { return defaultKey; }

    public String translationKey() { return translationKey; }

    public String category() { return category; }

    @Override
    public int compareTo(class_304 other) {
        // Categories sort by name here; the game uses a fixed category order and compares
        // translated names.
        int c = category.compareTo(other.category);
        return c != 0 ? c : translationKey.compareTo(other.translationKey);
    }

    @Override public String toString() { return translationKey + "=" + boundKey; }
}

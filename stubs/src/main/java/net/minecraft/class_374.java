// Stand-in for Minecraft 1.20.1's class_374 (intermediary name; the toast manager): only what the mod
// calls. Toasts queue; drawing shows them with their time on screen and drops those that hide.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_374 {
    private final class_310 client;
    private final Map<class_368, Long> visibleSince = new LinkedHashMap<>();

    public class_374(class_310 client) { this.client = client; }

    /**
     * A toast already held is not added twice, and every toast draws at once; the game queues
     * duplicates and shows only a few at a time.
     */
    public void method_1999(class_368 toast) { visibleSince.putIfAbsent(toast, System.currentTimeMillis()); }

    public void method_2000() { visibleSince.clear(); }

    public class_310 method_1995() { return client; }

    public List<class_368> toasts() { return new ArrayList<>(visibleSince.keySet()); }

    /** Draws every toast; a toast that answers "hide" is removed. */
    public void draw(class_332 context) {
        long now = System.currentTimeMillis();
        for (Map.Entry<class_368, Long> e : new ArrayList<>(visibleSince.entrySet())) {
            if (e.getKey().method_1986(context, this, now - e.getValue()) == class_368.class_369.field_2209) {
                visibleSince.remove(e.getKey());
            }
        }
    }
}

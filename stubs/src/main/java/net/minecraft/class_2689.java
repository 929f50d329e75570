// Stand-in for Minecraft 1.20.1's class_2689 (intermediary name; a block's set of states): only what the mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_2689 {
    /** Collects the properties a block declares. */
    public static class class_2690<O, S> {
        private final List<Object> properties = new ArrayList<>();

        public class_2690<O, S> method_11667(Object... props) {
            // Repeats are skipped here; Minecraft's builder throws on a duplicate property name.
            for (Object p : props) if (!properties.contains(p)) properties.add(p);
            return this;
        }

        public List<Object> properties() { return Collections.unmodifiableList(properties); }
    }
}

// Stand-in for Minecraft 1.20.1's class_5132 (intermediary name; a type's default attribute values): only what the mod calls.
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_5132 {
    /** Default attributes registered per entity type: the game's own types here, the mod's through Forge's EntityAttributeCreationEvent (put). */
    private static final Map<class_1299<?>, class_5132> BY_TYPE = new ConcurrentHashMap<>();

    static {
        // Only these seven types get defaults here; Minecraft registers defaults for every living
        // entity type.
        put(class_1299.field_6046, class_1548.method_26908().method_26866());
        put(class_1299.field_6047, class_1473.method_26895().method_26866());
        put(class_1299.field_6051, class_1642.method_26940().method_26866());
        put(class_1299.field_6054, class_1642.method_26940().method_26866());
        put(class_1299.field_6055, class_1493.method_26897().method_26866());
        put(class_1299.field_6147, class_1439.method_26899().method_26866());
        put(class_1299.field_6077, class_1646.method_26955().method_26866());
    }

    private final Map<class_1320, Double> values;

    public class_5132(Map<class_1320, Double> values) {
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public Map<class_1320, Double> values() { return values; }

    public boolean method_27310(class_1320 attribute) { return values.containsKey(attribute); }

    public double method_26864(class_1320 attribute) {
        Double v = values.get(attribute);
        if (v == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return v;
    }

    /** Registers the default attributes of an entity type (what Forge's attribute-creation event does). */
    public static void put(class_1299<?> type, class_5132 attributes) { BY_TYPE.put(type, attributes); }

    /** The default attributes registered for a type, or null. */
    public static class_5132 forType(class_1299<?> type) { return type == null ? null : BY_TYPE.get(type); }

    public static class_5133 method_26861() { return new class_5133(); }

    public static class class_5133 {
        private final Map<class_1320, Double> values = new LinkedHashMap<>();

        public class_5133 method_26867(class_1320 attribute) {
            values.put(attribute, attribute.method_6169());
            return this;
        }

        public class_5133 method_26868(class_1320 attribute, double value) {
            values.put(attribute, value);
            return this;
        }

        public class_5132 method_26866() { return new class_5132(values); }
    }
}

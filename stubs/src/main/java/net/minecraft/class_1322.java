// Stand-in for Minecraft 1.20.1's class_1322 (intermediary name; an attribute modifier): only what the mod calls.
package net.minecraft;

import java.util.UUID;
import java.util.function.Supplier;

public class class_1322 {
    private final UUID id;
    private final Supplier<String> name;
    private final double value;
    private final class_1323 operation;

    public class_1322(UUID id, String name, double value, class_1323 operation) {
        this.id = id;
        this.name = () -> name;
        this.value = value;
        this.operation = operation;
    }

    public class_1322(String name, double value, class_1323 operation) {
        this(UUID.randomUUID(), name, value, operation);
    }

    public UUID method_6189() { return id; }
    public String method_6185() { return name.get(); }
    public class_1323 method_6182() { return operation; }
    public double method_6186() { return value; }

    @Override public boolean equals(Object o) { return o instanceof class_1322 m && m.id.equals(id); }
    @Override public int hashCode() { return id.hashCode(); }
    @Override public String toString() { return "AttributeModifier{" + value + ", " + operation + ", " + name.get() + ", " + id + "}"; }

    public enum class_1323 {
        /** Added to the base value. */
        field_6328,
        /** Adds value times the base sum. */
        field_6330,
        /** Multiplies the total by 1 + value. */
        field_6331;

        public int method_6191() { return ordinal(); }
    }
}

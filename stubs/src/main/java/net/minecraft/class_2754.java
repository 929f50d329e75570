// Stand-in for Minecraft 1.20.1's class_2754 (intermediary name; a block property with enum values): only what the stand-in needs.
package net.minecraft;

public class class_2754<T extends Enum<T>> {
    private final String name;
    private final Class<T> type;

    protected class_2754(String name, Class<T> type) {
        this.name = name;
        this.type = type;
    }

    /**
     * Any enum works here; Minecraft needs StringIdentifiable values with distinct names.
     */
    public static <T extends Enum<T>> class_2754<T> method_11850(String name, Class<T> type) {
        return new class_2754<>(name, type);
    }

    public String method_11899() { return name; }

    public Class<T> method_11902() { return type; }

    /** The first value, which a state reads when the property was never set. */
    public T first() { return type.getEnumConstants()[0]; }

    @Override public String toString() { return name; }
}

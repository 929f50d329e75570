// Stand-in for Minecraft 1.20.1's class_2586 (intermediary name; data kept with a block): only what the mod calls.
package net.minecraft;

public abstract class class_2586 {
    private final class_2591<?> type;
    protected class_1937 field_11863;        // level
    protected final class_2338 field_11867; // position
    private class_2680 state;
    private boolean removed;
    private boolean dirty;

    public class_2586(class_2591<?> type, class_2338 pos, class_2680 state) {
        this.type = type;
        this.field_11867 = pos.method_10062();
        this.state = state;
    }

    public class_2591<?> method_11017() { return type; }

    public class_1937 method_10997() { return field_11863; }

    public class_2338 method_11016() { return field_11867; }

    public class_2680 method_11010() { return state; }

    public void method_31664(class_2680 state) { this.state = state; }

    public boolean method_11015() { return removed; }

    public void method_11012() { removed = true; }

    public void method_10996() { removed = false; }

    /** Marks the data as needing a save. */
    public void method_5431() { dirty = true; }

    /**
     * method_5431 only sets this flag here; Minecraft's also marks the chunk for saving and
     * updates comparators.
     */
    public boolean isDirty() { return dirty; }

    /** Reads the block entity's own data. */
    public void method_11014(class_2487 tag) {
    }

    /** Writes the block entity's own data. */
    protected void method_11007(class_2487 tag) {
    }

    /** Its data with its position. */
    public class_2487 method_38242() {
        class_2487 t = new class_2487();
        method_11007(t);
        // No type id is written, unlike Minecraft, which adds an "id" entry beside x, y and z.
        t.method_10569("x", field_11867.method_10263());
        t.method_10569("y", field_11867.method_10264());
        t.method_10569("z", field_11867.method_10260());
        dirty = false;
        return t;
    }

    /** Its data alone. */
    public class_2487 method_38244() {
        class_2487 t = new class_2487();
        method_11007(t);
        return t;
    }

    /** Data sent with the chunk to clients: none unless overridden. */
    public class_2487 method_16887() { return new class_2487(); }

    /** Packet sent to clients when the block entity changes: none unless overridden. */
    public class_2596<class_2602> method_38235() { return null; }
}

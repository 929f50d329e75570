// Stand-in for Minecraft 1.20.1's class_2398 (intermediary name; the game's particle types): only what the mod calls.
package net.minecraft;

public final class class_2398 {
    private class_2398() {}

    /** A particle type that takes parameters (a block state or an item stack). */
    static final class Typed<T extends class_2394> extends class_2396<T> {
        Typed(String name) { super(name); }
    }

    public static final class_2396<class_2388> field_11217 = new Typed<>("block");
    public static final class_2396<class_2392> field_11218 = new Typed<>("item");
    public static final class_2396<class_2390> DUST = new Typed<>("dust");
    public static final class_2400 field_11201 = new class_2400("field_11201");
    public static final class_2400 field_11202 = new class_2400("field_11202");
    public static final class_2400 field_11203 = new class_2400("field_11203");
    public static final class_2400 field_11204 = new class_2400("field_11204");
    public static final class_2400 field_11205 = new class_2400("field_11205");
    public static final class_2400 field_29644 = new class_2400("field_29644");
}

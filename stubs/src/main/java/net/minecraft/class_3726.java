// Stand-in for Minecraft 1.20.1's class_3726 (intermediary name; who a shape is asked for): only what the mod calls.
package net.minecraft;

/**
 * A class here; the game's shape context is an interface.
 */
public class class_3726 {
    private static final class_3726 ABSENT = new class_3726(null);
    private final class_1297 entity;

    protected class_3726(class_1297 entity) { this.entity = entity; }

    /** No entity. */
    public static class_3726 method_16194() { return ABSENT; }

    /** For an entity. */
    public static class_3726 method_16195(class_1297 entity) { return new class_3726(entity); }

    public class_1297 entity() { return entity; }
}

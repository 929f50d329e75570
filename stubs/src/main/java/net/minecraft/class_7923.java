// Stand-in for Minecraft 1.20.1's class_7923 (intermediary name; the game's built-in registries): only what the mod calls.
package net.minecraft;

public final class class_7923 {
    private class_7923() {}

    /** Blocks; unknown ids give air. Loading class_2246 registers the game's blocks. */
    public static final class_2378<class_2248> field_41175 = new class_2378<>(class_7924.field_41254, "minecraft:air", "net.minecraft.class_2246");
    /** Items; unknown ids give air. Loading class_1802 registers the game's items. */
    public static final class_2378<class_1792> field_41178 = new class_2378<>(class_7924.field_41197, "minecraft:air", "net.minecraft.class_1802");

    /** Damage types (a data-driven registry in the game; here built in). Loading class_8111 registers the game's types. */
    public static final class_2378<class_8110> DAMAGE_TYPES = new class_2378<>(class_7924.field_42534, null, "net.minecraft.class_8111");

    /** The built-in registry a key names, or null. */
    @SuppressWarnings("unchecked")
    public static <T> class_2378<T> get(class_5321<? extends class_2378<T>> key) {
        if (key == (Object) class_7924.field_41254) return (class_2378<T>) field_41175;
        if (key == (Object) class_7924.field_41197) return (class_2378<T>) field_41178;
        if (key == (Object) class_7924.field_42534) return (class_2378<T>) DAMAGE_TYPES;
        return null;
    }
}

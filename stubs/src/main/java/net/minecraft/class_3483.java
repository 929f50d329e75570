// Stand-in for Minecraft 1.20.1's class_3483 (intermediary name; the game's tags of entity types): only what the mod calls.
// No data packs are read here: a tag is named after its field unless its use shows what it is, and whoever defines entries adds them.
package net.minecraft;

public final class class_3483 {
    private class_3483() {}

    private static final class_5321<class_2378<class_1299<?>>> REGISTRY = class_5321.method_29180(new class_2960("entity_type"));
    private static class_6862<class_1299<?>> of(String id) { return class_6862.method_40092(REGISTRY, new class_2960("minecraft", id)); }

    public static final class_6862<class_1299<?>> field_15507 = of("field_15507");
}

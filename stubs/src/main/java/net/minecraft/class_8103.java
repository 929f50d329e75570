// Stand-in for Minecraft 1.20.1's class_8103 (intermediary name; the game's tags of damage types): only what the mod calls.
// No data packs are read here: a tag is named after its field unless its use shows what it is, and whoever defines entries adds them.
package net.minecraft;

public final class class_8103 {
    private class_8103() {}

    private static final class_5321<class_2378<class_8110>> REGISTRY = class_5321.method_29180(new class_2960("damage_type"));
    private static class_6862<class_8110> of(String id) { return class_6862.method_40092(REGISTRY, new class_2960("minecraft", id)); }

    /**
     * Tag ids here are the field names, where the game uses ids such as is_fire;
     * class_8111.tagName maps them to those names.
     */
    public static final class_6862<class_8110> field_42241 = of("field_42241");
    public static final class_6862<class_8110> field_42242 = of("field_42242");
    public static final class_6862<class_8110> field_42246 = of("field_42246");
    public static final class_6862<class_8110> field_42247 = of("field_42247");
    public static final class_6862<class_8110> field_42248 = of("field_42248");
    public static final class_6862<class_8110> field_42249 = of("field_42249");
    public static final class_6862<class_8110> field_42250 = of("field_42250");
    public static final class_6862<class_8110> field_42251 = of("field_42251");
    public static final class_6862<class_8110> field_42252 = of("field_42252");
    public static final class_6862<class_8110> field_42253 = of("field_42253");
}

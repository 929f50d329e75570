// Stand-in for Minecraft 1.20.1's class_7706 (intermediary name; the keys of the game's creative tabs): only what the mod calls.
package net.minecraft;

public final class class_7706 {
    public static final class_5321<class_1761> field_40195 = key("building_blocks");
    public static final class_5321<class_1761> field_40743 = key("natural_blocks");
    public static final class_5321<class_1761> field_40205 = key("spawn_eggs");
    public static final class_5321<class_1761> field_41060 = key("tools_and_utilities");
    public static final class_5321<class_1761> field_41061 = key("food_and_drinks");
    public static final class_5321<class_1761> field_41062 = key("ingredients");

    private static class_5321<class_1761> key(String name) {
        return class_5321.method_29179(class_7924.field_44688, new class_2960("minecraft", name));
    }

    private class_7706() {}
}

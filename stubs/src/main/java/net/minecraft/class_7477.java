// Stand-in for Minecraft 1.20.1's class_7477 (intermediary name; the keys of the kinds of points of interest): only what the mod calls.
package net.minecraft;

public final class class_7477 {
    private class_7477() {}

    private static final class_5321<class_2378<class_4158>> REGISTRY = class_5321.method_29180(new class_2960("point_of_interest_type"));

    public static final class_5321<class_4158> field_39291 = class_5321.method_29179(REGISTRY, new class_2960("home"));
    public static final class_5321<class_4158> field_39292 = class_5321.method_29179(REGISTRY, new class_2960("meeting"));
}

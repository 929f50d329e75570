// Stand-in for Minecraft 1.20.1's class_3468 (intermediary name; the statistics): only what the mod calls.
package net.minecraft;

public final class class_3468 {
    public static final class_3448<class_1792> field_15372 = new class_3448<>("used");
    public static final class_3448<class_2960> field_15419 = new class_3448<>("custom");
    public static final class_2960 field_15429 = new class_2960("minecraft", "time_since_rest");

    private class_3468() {}
}

// Stand-in for Minecraft 1.20.1's class_1847 (intermediary name; the potion kinds): only what the mod calls.
package net.minecraft;

public final class class_1847 {
    public static final class_1842 field_8991 = new class_1842("water");

    private class_1847() {}
}

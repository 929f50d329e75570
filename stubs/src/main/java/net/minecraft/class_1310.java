// Stand-in for Minecraft 1.20.1's class_1310 (intermediary name; an entity group such as undead): only what the mod calls.
package net.minecraft;

public class class_1310 {
    public static final class_1310 field_6290 = new class_1310();
    public static final class_1310 field_6289 = new class_1310();
    public static final class_1310 field_6293 = new class_1310();
}

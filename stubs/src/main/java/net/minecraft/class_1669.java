// Stand-in for Minecraft 1.20.1's class_1669 (intermediary name; a thrown projectile): only what the mod calls.
package net.minecraft;

public class class_1669 extends class_1676 {
    public class_1669(class_1299<? extends class_1669> type, class_1937 world) {
        super(type, world);
    }
}

// Stand-in for Minecraft 1.20.1's class_1681 (intermediary name; a thrown projectile): only what the mod calls.
package net.minecraft;

public class class_1681 extends class_1676 {
    public class_1681(class_1299<? extends class_1681> type, class_1937 world) {
        super(type, world);
    }
}

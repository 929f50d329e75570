// Stand-in for Minecraft 1.20.1's class_1668 (intermediary name; a fireball-like projectile pushed by a constant power): only what the mod calls.
package net.minecraft;

public abstract class class_1668 extends class_1676 {
    public double field_7601, field_7600, field_7599;

    protected class_1668(class_1299<? extends class_1668> type, class_1937 world) {
        super(type, world);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        class_243 v = method_18798();
        method_5784(class_1313.field_6308, v);
        if (field_5976 || field_5992) { method_31472(); return; }
        // Here power is added after the 0.95 drag; the game adds power first and then applies the
        // drag to the sum.
        method_18800(v.field_1352 * 0.95 + field_7601, v.field_1351 * 0.95 + field_7600, v.field_1350 * 0.95 + field_7599);
    }
}

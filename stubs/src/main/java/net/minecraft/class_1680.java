// Stand-in for Minecraft 1.20.1's class_1680 (intermediary name; a thrown snowball): only what the mod calls.
package net.minecraft;

public class class_1680 extends class_1676 {
    public static final class_1299<class_1680> TYPE = new class_1299<>(class_1680::new, class_1311.field_17715, true, true, false,
            class_4048.method_18384(0.25F, 0.25F), 4, 10, "minecraft:snowball");

    public class_1680(class_1299<? extends class_1680> type, class_1937 world) {
        super(type, world);
    }

    public class_1680(class_1937 world, class_1309 owner) {
        this(TYPE, world);
        method_5814(owner.method_23317(), owner.method_23320() - 0.1, owner.method_23321());
        method_7432(owner);
    }

    private class_1799 item = class_1799.field_8037;

    public void method_16940(class_1799 stack) { this.item = stack.method_7972(); }
    public class_1799 method_7495() { return item; }

    @Override
    public void method_5773() {
        super.method_5773();
        class_243 v = method_18798();
        method_5784(class_1313.field_6308, v);
        if (field_5976 || field_5992) { method_31472(); return; }
        class_1297 owner = method_24921();
        for (class_1297 e : method_37908().method_8333(this, method_5829().method_1014(0.3), x -> x != owner && x.method_5863())) {
            // Damage is always 0 in this stub; in the game a snowball deals 3 to a blaze.
            e.method_5643(method_48923().method_48817(this, owner), 0.0F);
            method_31472();
            return;
        }
        method_18800(v.field_1352 * 0.99, v.field_1351 * 0.99 - 0.03, v.field_1350 * 0.99);
    }
}

// Stand-in for Minecraft 1.20.1's class_1542 (intermediary name; an item lying in the world: its stack, saved as "Item", pickup delay, age, falling): only what the mod calls.
package net.minecraft;

public class class_1542 extends class_1297 {
    public static final class_1299<class_1542> TYPE = new class_1299<>(class_1542::new, class_1311.field_17715, true, true, false,
            class_4048.method_18384(0.25F, 0.25F), 6, 20, "minecraft:item");

    private class_1799 stack = class_1799.field_8037;
    private int pickupDelay;
    private int itemAge;

    public class_1542(class_1299<? extends class_1542> type, class_1937 world) {
        super(type, world);
    }

    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        this(TYPE, world);
        method_5814(x, y, z);
        method_36456(field_5974.method_43057() * 360.0F);
        method_18800(field_5974.method_43058() * 0.2 - 0.1, 0.2, field_5974.method_43058() * 0.2 - 0.1);
        this.stack = stack;
    }

    public class_1799 method_6983() { return stack; }
    public void method_6979(class_1799 stack) { this.stack = stack; }
    public void method_6982(int ticks) { pickupDelay = ticks; }
    public void method_6988() { pickupDelay = 10; }
    public boolean method_6977() { return pickupDelay > 0; }
    public int method_6985() { return itemAge; }

    @Override
    public void method_5773() {
        if (stack.method_7960()) { method_31472(); return; }
        super.method_5773();
        if (pickupDelay > 0 && pickupDelay != 32767) pickupDelay--;
        if (!method_5740()) method_18799(method_18798().method_1031(0, -0.04, 0));
        method_5784(class_1313.field_6308, method_18798());
        float drag = method_24828() ? 0.6F * 0.98F : 0.98F;
        class_243 v = method_18798();
        method_18800(v.field_1352 * drag, v.field_1351 * 0.98, v.field_1350 * drag);
        if (++itemAge >= 6000 && !method_37908().field_9236) method_31472();
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (method_5679(source)) return false;
        // There is no health here: these two tags remove the item at once and other damage does
        // nothing, while the game gives items 5 health that any damage wears down.
        if (source.method_48789(class_8103.field_42246) || source.method_48789(class_8103.field_42248)) method_31472();
        return true;
    }

    @Override public boolean method_5732() { return false; }

    @Override
    protected void method_5652(class_2487 nbt) {
        // Only the stack is saved; the game also saves Health, Age and PickupDelay.
        if (!stack.method_7960()) nbt.method_10566("Item", stack.method_7953(new class_2487()));
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        stack = class_1799.method_7915(nbt.method_10562("Item"));
        if (stack.method_7960()) method_31472();
    }
}

// Stand-in for Minecraft 1.20.1's class_1540 (intermediary name; a falling block: a block state under gravity that lands as a block): only what the mod calls.
package net.minecraft;

public class class_1540 extends class_1297 {
    public static final class_1299<class_1540> TYPE = new class_1299<>(class_1540::new, class_1311.field_17715, true, true, false,
            class_4048.method_18384(0.98F, 0.98F), 10, 20, "minecraft:falling_block");

    private class_2680 state;
    public boolean field_7193 = true;
    private boolean hurtEntities;
    private int fallHurtMax = 40;
    private float fallHurtAmount;
    public int field_7192;

    public class_1540(class_1299<? extends class_1540> type, class_1937 world) {
        super(type, world);
    }

    private class_1540(class_1937 world, double x, double y, double z, class_2680 state) {
        this(TYPE, world);
        this.state = state;
        method_5814(x, y, z);
        method_22862();
    }

    /** Replaces the block at pos with a falling copy of it and adds that to the world. */
    public static class_1540 method_40005(class_1937 world, class_2338 pos, class_2680 state) {
        class_1540 e = new class_1540(world, pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5, state);
        // Always leaves air; the game leaves the block's fluid here, such as water from a
        // waterlogged block.
        world.method_8652(pos, class_2246.field_10124.method_9564(), 3);
        world.method_8649(e);
        return e;
    }

    public class_2680 method_6962() { return state; }

    /** Makes the block hurt what it lands on: amount per block fallen, capped. */
    public void method_6965(float amount, int max) {
        hurtEntities = true;
        fallHurtAmount = amount;
        fallHurtMax = max;
    }

    @Override
    public void method_5773() {
        if (state == null || state.method_26215()) { method_31472(); return; }
        super.method_5773();
        field_7192++;
        if (!method_5740()) method_18799(method_18798().method_1031(0, -0.04, 0));
        method_5784(class_1313.field_6308, method_18798());
        class_243 v = method_18798();
        method_18800(v.field_1352 * 0.98, v.field_1351 * 0.98, v.field_1350 * 0.98);
        if (method_37908().field_9236) return;
        if (method_24828()) {
            class_2338 at = method_24515();
            // Places the block only if field_7193 is set and the spot is air, and never drops an
            // item; the game places on any replaceable spot and uses field_7193 only to drop an
            // item when it cannot place.
            if (field_7193 && method_37908().method_8320(at).method_26215()) method_37908().method_8652(at, state, 3);
            method_31472();
        } else if (field_7192 > 600) method_31472();
    }

    @Override
    public boolean method_5747(float fallDistance, float damageMultiplier, class_1282 source) {
        if (!hurtEntities) return false;
        int blocks = (int) Math.ceil(fallDistance - 1.0F);
        if (blocks <= 0) return false;
        float damage = Math.min((float) Math.floor(blocks * fallHurtAmount), fallHurtMax);
        for (class_1297 e : method_37908().method_8335(this, method_5829())) e.method_5643(new class_1282(class_8111.entry(class_8111.field_42344), this, null), damage);
        return false;
    }
}

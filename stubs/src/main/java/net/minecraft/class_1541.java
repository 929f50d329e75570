// Stand-in for Minecraft 1.20.1's class_1541 (intermediary name; primed TNT: a fuse, then a blast): only what the mod calls.
package net.minecraft;

public class class_1541 extends class_1297 {
    private class_1309 igniter;
    private int fuse = 80;

    public class_1541(class_1299<? extends class_1541> type, class_1937 world) {
        super(type, world);
    }

    public class_1309 method_6970() { return igniter; }
    public void igniter(class_1309 by) { this.igniter = by; }
    public int method_6969() { return fuse; }
    public void method_6967(int fuse) { this.fuse = fuse; }

    @Override
    public void method_5773() {
        super.method_5773();
        if (!method_5740()) method_18799(method_18798().method_1031(0, -0.04, 0));
        method_5784(class_1313.field_6308, method_18798());
        // Velocity never decays here; the game multiplies it by 0.98 each tick and damps it on the
        // ground.
        if (--fuse > 0) return;
        method_31472();
        // The blast of primed TNT: power 4, breaking blocks whatever the mob rule.
        if (!method_37908().field_9236)
            method_37908().method_8437(this, method_23317(), method_23318() + 0.06125, method_23321(), 4.0F, class_1937.class_7867.field_40891);
    }
}

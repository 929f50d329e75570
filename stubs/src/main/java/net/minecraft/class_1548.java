// Stand-in for Minecraft 1.20.1's class_1548 (intermediary name; a creeper: a fuse that grows while near, charged or not): only what the mod calls.
package net.minecraft;

public class class_1548 extends class_1588 {
    private boolean charged;
    private int lastFuse, fuse, fuseSpeed = -1;
    private final int fuseTime = 30;

    public class_1548(class_1299<? extends class_1548> type, class_1937 world) {
        super(type, world);
    }

    public boolean method_6872() { return charged; }
    public void charged(boolean charged) { this.charged = charged; }
    public int method_7007() { return fuseSpeed; }
    public void method_7005(int speed) { this.fuseSpeed = speed; }

    /** How far the fuse has burnt, 0 to 1, between ticks. */
    public float method_7003(float tickDelta) { return (lastFuse + (fuse - lastFuse) * tickDelta) / (fuseTime - 2); }

    @Override
    public void method_5773() {
        lastFuse = fuse;
        fuse = Math.max(0, Math.min(fuseTime, fuse + fuseSpeed));
        super.method_5773();
    }

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        if (charged) nbt.method_10556("powered", true);
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        charged = nbt.method_10577("powered");
    }
}

// Stand-in for Minecraft 1.20.1's class_1548 (intermediary name; a creeper: it targets the nearest player, its fuse grows while
// that player is near, and a burnt fuse explodes it, twice as strong when charged): only what the mod calls, and the explosion.
package net.minecraft;

public class class_1548 extends class_1588 {
    private boolean charged;
    private int lastFuse, fuse, fuseSpeed = -1;
    private final int fuseTime = 30;

    public class_1548(class_1299<? extends class_1548> type, class_1937 world) {
        super(type, world);
    }

    /** The attributes of a creeper. */
    public static class_5132.class_5133 method_26908() {
        return class_1588.method_26918().method_26868(class_5134.field_23719, 0.25);
    }

    public boolean method_6872() { return charged; }
    public void charged(boolean charged) { this.charged = charged; }
    public int method_7007() { return fuseSpeed; }
    public void method_7005(int speed) { this.fuseSpeed = speed; }

    /** How far the fuse has burnt, 0 to 1, between ticks. */
    public float method_7003(float tickDelta) { return (lastFuse + (fuse - lastFuse) * tickDelta) / (fuseTime - 2); }

    /** Targets the nearest player, as in the game. */
    @Override protected void method_5959() {
        // Only this target goal is added; the game also adds swimming, swelling, cat-fleeing,
        // melee, wandering and looking goals and a revenge target.
        field_6185.method_6277(1, new class_1400<>(this, class_1657.class, true));
    }

    /** The swell goal: lit when the target is within 3 blocks, kept lit while it is within 7 and in sight. */
    @Override protected void method_5958() {
        class_1309 target = method_5968();
        if (fuseSpeed > 0 || target != null && method_5858(target) < 9.0)
            fuseSpeed = target == null || method_5858(target) > 49.0 || !method_6057(target) ? -1 : 1;
    }

    @Override
    public void method_5773() {
        lastFuse = fuse;
        fuse = Math.max(0, Math.min(fuseTime, fuse + fuseSpeed));
        if (fuse >= fuseTime && !method_37908().field_9236 && method_5805()) {
            // A burnt fuse: the creeper explodes (power 3, 6 charged; blocks by the mob rule) and is gone.
            method_37908().method_8437(this, method_23317(), method_23318(), method_23321(), charged ? 6.0F : 3.0F,
                    class_1937.class_7867.field_40890);
            method_31472();
            return;
        }
        super.method_5773();
    }

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        // Only the charge is saved; the game also saves Fuse, ExplosionRadius and ignited.
        if (charged) nbt.method_10556("powered", true);
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        charged = nbt.method_10577("powered");
    }
}

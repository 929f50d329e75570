// Stand-in for Minecraft 1.20.1's class_1366 (intermediary name; a goal: chase the target and hit it in reach): only what the mod calls.
package net.minecraft;

import java.util.EnumSet;

public class class_1366 extends class_1352 {
    protected final class_1314 field_6503;
    private final double speed;
    private final boolean pauseWhenMobIdle;
    private int cooldown;
    private int repath;

    public class_1366(class_1314 mob, double speed, boolean pauseWhenMobIdle) {
        this.field_6503 = mob;
        this.speed = speed;
        this.pauseWhenMobIdle = pauseWhenMobIdle;
        method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
    }

    @Override
    public boolean method_6264() {
        // Unlike the game, there is no 20-tick start limit here and no check for a path or for the
        // target already in reach.
        class_1309 t = field_6503.method_5968();
        return t != null && t.method_5805() && !t.method_7325();
    }

    @Override
    public boolean method_6266() {
        class_1309 t = field_6503.method_5968();
        if (t == null || !t.method_5805() || t.method_7325()) return false;
        return pauseWhenMobIdle || !field_6503.method_5942().method_6357();
    }

    @Override
    public void method_6269() {
        field_6503.method_5942().method_6335(field_6503.method_5968(), speed);
        field_6503.method_19540(true);
        repath = 0;
        cooldown = 0;
    }

    @Override
    public void method_6270() {
        field_6503.method_19540(false);
        field_6503.method_5942().method_6340();
    }

    @Override public boolean method_38846() { return true; }

    @Override
    public void method_6268() {
        class_1309 t = field_6503.method_5968();
        if (t == null) return;
        field_6503.method_5988().method_6226(t, 30.0F, 30.0F);
        // The game repaths only when the target is seen or the pause flag is set, and waits longer
        // for targets beyond 16 or 32 blocks.
        if (--repath <= 0) {
            repath = 4 + field_6503.method_6051().method_43048(7);
            field_6503.method_5942().method_6335(t, speed);
        }
        cooldown = Math.max(cooldown - 1, 0);
        method_6288(t, field_6503.method_5858(t));
    }

    /** Attacks when the target is in reach and the cooldown is over. */
    protected void method_6288(class_1309 target, double squaredDistance) {
        if (squaredDistance <= method_6289(target) && cooldown <= 0) {
            cooldown = 20;
            field_6503.method_6104(class_1268.field_5808);
            field_6503.method_6121(target);
        }
    }

    protected double method_6289(class_1309 target) {
        double w = field_6503.method_17681() * 2.0F;
        return w * w + target.method_17681();
    }
}

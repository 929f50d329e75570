// Stand-in for Minecraft 1.20.1's class_1350 (intermediary name; a goal: a tamed animal follows its owner): only what the mod calls.
package net.minecraft;

import java.util.EnumSet;

public class class_1350 extends class_1352 {
    private final class_1321 tameable;
    private final double speed;
    private final float minDistance, maxDistance;
    private class_1309 owner;
    private int repath;

    public class_1350(class_1321 tameable, double speed, float minDistance, float maxDistance, boolean leavesAllowed) {
        this.tameable = tameable;
        this.speed = speed;
        this.minDistance = minDistance;
        this.maxDistance = maxDistance;
        method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
    }

    @Override
    public boolean method_6264() {
        class_1309 o = tameable.method_35057();
        if (o == null || o.method_7325() || tameable.method_24345()) return false;
        if (tameable.method_5858(o) < minDistance * minDistance) return false;
        owner = o;
        return true;
    }

    @Override
    public boolean method_6266() {
        return owner != null && !tameable.method_24345() && tameable.method_5858(owner) > maxDistance * maxDistance;
    }

    @Override public void method_6269() { repath = 0; }

    @Override
    public void method_6270() {
        owner = null;
        tameable.method_5942().method_6340();
    }

    @Override
    public void method_6268() {
        tameable.method_5988().method_6226(owner, 10.0F, tameable.method_36455());
        if (--repath > 0) return;
        repath = 10;
        if (tameable.method_5858(owner) >= 144.0) {
            // The game tries random free spots within a few blocks of the owner and honours the
            // leaves flag; this stub moves onto the owner's exact position.
            tameable.method_5808(owner.method_23317(), owner.method_23318(), owner.method_23321(), tameable.method_36454(), tameable.method_36455());
            tameable.method_5942().method_6340();
        } else tameable.method_5942().method_6335(owner, speed);
    }
}

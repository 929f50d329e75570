// Stand-in for Minecraft 1.20.1's class_1406 (intermediary name; a goal: a tamed animal attacks what its owner attacks): only what the mod calls.
package net.minecraft;

import java.util.EnumSet;

public class class_1406 extends class_1405 {
    private final class_1321 tameable;
    private int lastTime;
    private class_1309 attacker; // the owner's foe found (not the base's kept target)

    public class_1406(class_1321 tameable) {
        super(tameable, false);
        this.tameable = tameable;
        method_6265(EnumSet.of(class_1352.class_4134.field_18408));
    }

    @Override
    public boolean method_6264() {
        if (!tameable.method_6181() || tameable.method_24345()) return false;
        class_1309 owner = tameable.method_35057();
        if (owner == null) return false;
        attacker = owner.method_6052();
        // Unlike the game's goal, the owner's target is not first checked as a valid, attackable
        // target; only the tameable's own rule decides.
        return attacker != null && owner.method_6083() != lastTime && tameable.method_6178(attacker, owner);
    }

    @Override
    public void method_6269() {
        field_6660.method_5980(attacker);
        class_1309 owner = tameable.method_35057();
        if (owner != null) lastTime = owner.method_6083();
    }
}

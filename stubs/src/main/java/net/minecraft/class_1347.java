// Stand-in for Minecraft 1.20.1's class_1347 (intermediary name; a goal: swim up in water): only what the mod calls.
package net.minecraft;

import java.util.EnumSet;

public class class_1347 extends class_1352 {
    private final class_1308 mob;

    public class_1347(class_1308 mob) {
        this.mob = mob;
        method_6265(EnumSet.of(class_1352.class_4134.field_18407));
        mob.method_5942().method_6354(true);
    }

    @Override public boolean method_6264() { return mob.method_5799() || mob.method_5771(); }

    @Override
    public void method_6268() {
        // The game sets the jump control here instead of adding velocity.
        if (mob.method_6051().method_43057() < 0.8F) mob.method_18799(mob.method_18798().method_1031(0, 0.04, 0));
    }
}

// Stand-in for Minecraft 1.20.1's class_1646 (intermediary name; a villager): only what the mod calls. Every villager here
// is a novice farmer with two of the game's novice farmer trades: 20 wheat for an emerald, an emerald for 6 bread. Its brain
// panics as the game's does: while it remembers who hurt it (hurt_by_entity), it runs from him.
package net.minecraft;

public class class_1646 extends class_3988 {
    public class_1646(class_1299<? extends class_1646> type, class_1937 world) {
        super(type, world);
        offers.add(new Offer(new class_1799(class_1802.field_8861, 20), new class_1799(class_1802.field_8687), 16));
        offers.add(new Offer(new class_1799(class_1802.field_8687), new class_1799(class_1802.field_8229, 6), 16));
    }

    /** The panic activity: within 6 blocks of whom it remembers hurting it, it walks to a spot away from him at 1.5 times the walk speed modifier (0.5) on its movement speed. */
    @Override
    protected void method_5958() {
        // Flees only its attacker; the game's panic also flees the nearest hostile mob it sees.
        class_1309 from = method_18868().method_18904(class_4140.field_18452).orElse(null);
        if (from == null || method_5858(from) > 36.0) return;
        class_243 to = class_5532.method_31511(this, 16, 7, from.method_19538());
        if (to != null) method_5942().method_6337(to.field_1352, to.field_1351, to.field_1350, 0.75);
    }

    /** The attributes of a villager. */
    public static class_5132.class_5133 method_26955() {
        return class_1308.method_26828().method_26868(class_5134.field_23719, 0.5).method_26868(class_5134.field_23717, 48.0);
    }
}

// Stand-in for Minecraft 1.20.1's class_1646 (intermediary name; a villager): only what the mod calls. Every villager here
// is a novice farmer with two of the game's novice farmer trades: 20 wheat for an emerald, an emerald for 6 bread.
package net.minecraft;

public class class_1646 extends class_3988 {
    public class_1646(class_1299<? extends class_1646> type, class_1937 world) {
        super(type, world);
        offers.add(new Offer(new class_1799(class_1802.field_8861, 20), new class_1799(class_1802.field_8687), 16));
        offers.add(new Offer(new class_1799(class_1802.field_8687), new class_1799(class_1802.field_8229, 6), 16));
    }

    /** The attributes of a villager. */
    public static class_5132.class_5133 method_26955() {
        return class_1308.method_26828().method_26868(class_5134.field_23719, 0.5).method_26868(class_5134.field_23717, 48.0);
    }
}

// Stand-in for Minecraft 1.20.1's class_1894 (intermediary name; the enchantment that freezes water underfoot): only what the mod calls.
package net.minecraft;

public class class_1894 {
    /** The ice it leaves (slippery, melts back only if broken). */
    static final class_2248 FROSTED_ICE = new class_2248(class_4970.class_2251.method_9637()
            .method_31710(class_3620.field_16019).method_9632(0.5F).method_9628(0.98F).method_22488());

    /** Turns still water under air within the radius (2 + level) around the entity's feet into ice. */
    public static void method_8236(class_1309 entity, class_1937 level, class_2338 pos, int enchantLevel) {
        if (!entity.method_24828()) return;
        int r = Math.min(16, 2 + enchantLevel);
        for (int dx = -r; dx <= r; dx++)
            for (int dz = -r; dz <= r; dz++) {
                if (dx * dx + dz * dz > r * r) continue;
                class_2338 at = pos.method_10069(dx, -1, dz);
                class_2680 s = level.method_8320(at);
                if (s.method_27852(class_2246.field_10382) && s.method_26227().method_15771()
                        && level.method_8320(at.method_10084()).method_26215()) {
                    // Sets this class's own ice block and schedules no melt, so the ice stays; the
                    // game places its registered frosted ice and schedules it to melt after 60 to
                    // 120 ticks.
                    level.method_8652(at, FROSTED_ICE.method_9564(), 3);
                }
            }
    }
}

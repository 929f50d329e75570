// Stand-in for Minecraft 1.20.1's class_3922 (intermediary name; a campfire block): only what the mod calls.
package net.minecraft;

public class class_3922 extends class_2248 {
    public static final class_2746 field_17352 = class_2741.field_12548; // lit

    /** A campfire placed lit, as the game's: it gives light 15 while lit (set in its settings). */
    public class_3922(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9564().method_11657(field_17352, true));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // Only lit and waterlogged here; the game's campfire also has signal-fire and facing
        // properties.
        builder.method_11667(field_17352, class_2741.field_12508);
    }

    /** An unlit, dry campfire. */
    public static boolean method_30035(class_2680 state) {
        return state.method_26204() instanceof class_3922 && !state.method_11654(field_17352) && !state.method_11654(class_2741.field_12508);
    }
}

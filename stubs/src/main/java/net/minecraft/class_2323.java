// Stand-in for Minecraft 1.20.1's class_2323 (intermediary name; a door block): only what the mod calls.
package net.minecraft;

public class class_2323 extends class_2248 {
    public static final class_2746 field_10945 = class_2746.method_11825("open");
    public static final class_2754<class_2756> field_10946 = class_2754.method_11850("half", class_2756.class);

    public class_2323(class_4970.class_2251 settings) {
        super(settings);
    }

    /** Opens or closes the door. */
    public void method_10033(class_1297 entity, class_1937 level, class_2680 state, class_2338 pos, boolean open) {
        if (!state.method_27852(this) || state.method_11654(field_10945) == open) return;
        level.method_8652(pos, state.method_11657(field_10945, open), 10);
        // Minecraft also plays a sound and picks an open or close event; this stub always emits
        // the same event.
        level.method_33596(entity, class_5712.field_28964, pos);
    }
}

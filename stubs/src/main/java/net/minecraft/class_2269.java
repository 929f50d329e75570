// Stand-in for Minecraft 1.20.1's class_2269 (intermediary name; a button block): only what the mod calls.
package net.minecraft;

public class class_2269 extends class_2248 {

    public class_2269(class_4970.class_2251 settings) {
        super(settings);
    }

    /** Presses the button: powered until released. */
    public void method_21845(class_2680 state, class_1937 level, class_2338 pos) {
        // Minecraft also updates neighbours and schedules the release tick; this stub never
        // unpresses the button.
        level.method_8652(pos, state.method_11657(class_2741.field_12484, true), 3);
        level.method_33596(null, class_5712.field_28964, pos);
    }
}

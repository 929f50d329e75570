// Stand-in for Minecraft 1.20.1's class_1473 (intermediary name; a snow golem): only what the mod calls.
package net.minecraft;

public class class_1473 extends class_1427 {
    public class_1473(class_1299<? extends class_1473> type, class_1937 world) {
        super(type, world);
    }

    /** The attributes of a snow golem. */
    public static class_5132.class_5133 method_26895() {
        return class_1308.method_26828().method_26868(class_5134.field_23716, 4.0).method_26868(class_5134.field_23719, 0.2);
    }
}

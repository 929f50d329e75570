// Stand-in for Minecraft 1.20.1's class_1588 (intermediary name; a hostile mob): only what the mod calls.
package net.minecraft;

public abstract class class_1588 extends class_1314 implements class_1569 {
    protected class_1588(class_1299<? extends class_1588> type, class_1937 world) {
        super(type, world);
        this.field_6194 = 5;
    }

    /** The attributes every hostile mob has. */
    public static class_5132.class_5133 method_26918() {
        return class_1308.method_26828().method_26867(class_5134.field_23721);
    }

    @Override public class_3419 method_5634() { return class_3419.field_15251; }
}

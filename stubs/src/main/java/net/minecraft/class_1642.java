// Stand-in for Minecraft 1.20.1's class_1642 (intermediary name; a zombie): only what the mod calls.
package net.minecraft;

public class class_1642 extends class_1588 {
    private boolean baby;

    public class_1642(class_1299<? extends class_1642> type, class_1937 world) {
        super(type, world);
    }

    /** The attributes of a zombie (and a zombie villager). */
    public static class_5132.class_5133 method_26940() {
        return class_1588.method_26918().method_26868(class_5134.field_23717, 35.0).method_26868(class_5134.field_23719, 0.23)
                .method_26868(class_5134.field_23721, 3.0).method_26868(class_5134.field_23724, 2.0);
    }

    /** A zombie chases and hits the nearest player, as in the game. */
    @Override protected void method_5959() {
        // Only these two goals; the game also wanders, looks around, takes revenge and targets
        // villagers, iron golems and turtles.
        field_6201.method_6277(2, new class_1366(this, 1.0, false));
        field_6185.method_6277(2, new class_1400<>(this, class_1657.class, true));
    }

    @Override public boolean method_6109() { return baby; }
    public void method_7217(boolean baby) { this.baby = baby; }
    @Override public class_1310 method_6046() { return class_1310.field_6289; }
}

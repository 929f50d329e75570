// Stand-in for Minecraft 1.20.1's class_1642 (intermediary name; a zombie): only what the mod calls.
package net.minecraft;

public class class_1642 extends class_1588 {
    private boolean baby;

    public class_1642(class_1299<? extends class_1642> type, class_1937 world) {
        super(type, world);
    }

    @Override public boolean method_6109() { return baby; }
    public void method_7217(boolean baby) { this.baby = baby; }
    @Override public class_1310 method_6046() { return class_1310.field_6289; }
}

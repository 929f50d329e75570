// Stand-in for Minecraft 1.20.1's class_1296 (intermediary name; a mob that can be a baby): only what the mod calls.
package net.minecraft;

public abstract class class_1296 extends class_1314 {
    protected int field_5950;

    protected class_1296(class_1299<? extends class_1296> type, class_1937 world) {
        super(type, world);
    }

    public int method_5618() { return field_5950; }
    public void method_5614(int age) { field_5950 = age; }
    @Override public boolean method_6109() { return field_5950 < 0; }
    public void method_7217(boolean baby) { field_5950 = baby ? -24000 : 0; }

    /** The offspring of this and a mate. */
    public class_1296 method_5613(class_3218 world, class_1296 mate) { return null; }

    @Override
    public void method_5773() {
        super.method_5773();
        // Here the age counts on every tick, on clients too. Minecraft counts it in the movement
        // tick and only on the server.
        if (field_5950 < 0) field_5950++;
        else if (field_5950 > 0) field_5950--;
    }
}

// Stand-in for Minecraft 1.20.1's class_1314 (intermediary name; a mob that walks by paths): only what the mod calls.
package net.minecraft;

public abstract class class_1314 extends class_1308 {
    protected class_1314(class_1299<? extends class_1314> type, class_1937 world) {
        super(type, world);
    }

    /** How much the mob likes standing at a position (higher is better). */
    public float method_6149(class_2338 pos) { return 0.0F; }

    private final class_1413 visibility = new class_1413(this);

    public class_1413 method_5985() { return visibility; }

    public boolean method_18410() { return !method_5942().method_6357(); }
}

// Stand-in for Minecraft 1.20.1's class_1511 (intermediary name; an end crystal): only what the mod calls.
package net.minecraft;

public class class_1511 extends class_1297 {
    public class_1511(class_1299<? extends class_1511> type, class_1937 world) {
        super(type, world);
    }

    @Override public boolean method_5863() { return true; }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (method_5679(source)) return false;
        // No explosion here, unlike the game's crystal, and a hit from the dragon is not ignored.
        if (!method_31481() && !method_37908().field_9236) method_31472();
        return true;
    }
}

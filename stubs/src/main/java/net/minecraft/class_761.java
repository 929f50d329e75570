// Stand-in for Minecraft 1.20.1's class_761 (intermediary name; the world renderer): only what the mod
// calls. Packs the world's block and sky light at a position for drawing.
package net.minecraft;

public class class_761 {
    public static int method_23794(class_1937 world, class_2338 pos) {
        int sky = world.method_8314(class_1944.field_9284, pos);
        int block = world.method_8314(class_1944.field_9282, pos);
        return class_765.method_23687(block, sky);
    }
}

// Stand-in for Minecraft 1.20.1's class_1922 (intermediary name; something blocks can be read from): only what the mod calls.
package net.minecraft;

public interface class_1922 {
    /** The block state at a position; air where nothing is known. */
    default class_2680 method_8320(class_2338 pos) { return class_2246.field_10124.method_9564(); }

    /** The fluid in the block at a position. */
    default class_3610 method_8316(class_2338 pos) { return method_8320(pos).method_26227(); }

    /** The block entity at a position, or null. */
    default class_2586 method_8321(class_2338 pos) { return null; }
}

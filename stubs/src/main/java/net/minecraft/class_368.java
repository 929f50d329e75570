// Stand-in for Minecraft 1.20.1's class_368 (intermediary name; a toast): only what the mod calls.
package net.minecraft;

public interface class_368 {
    /** The toasts texture. */
    class_2960 field_2207 = new class_2960("minecraft", "textures/gui/toasts.png");

    /** Draws the toast; says whether it stays. */
    class_369 method_1986(class_332 context, class_374 manager, long startTime);

    default int method_29049() { return 160; }

    default int method_29050() { return 32; }

    /** Whether a toast stays on screen. */
    enum class_369 {
        field_2210, // show
        field_2209  // hide
    }
}

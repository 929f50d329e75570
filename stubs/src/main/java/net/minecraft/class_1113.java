// Stand-in for Minecraft 1.20.1's class_1113 (intermediary name; a sound instance): only what the mod
// calls.
package net.minecraft;

public interface class_1113 {
    /** The sound event played. */
    class_3414 sound();

    /** The sound's category (null: master). */
    class_3419 method_4774();

    float volume();

    float pitch();

    double x();

    double y();

    double z();

    /** Whether the sound may start now. */
    default boolean method_4785() { return true; }

    /** A fresh random source for sound variation. */
    static class_5819 method_43221() { return class_5819.method_43047(); }

    /** How volume falls off with distance. */
    enum class_1114 {
        field_5476, // none
        field_5478  // linear
    }
}

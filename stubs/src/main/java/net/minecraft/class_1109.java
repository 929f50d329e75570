// Stand-in for Minecraft 1.20.1's class_1109 (intermediary name; a positioned or interface sound): only
// what the mod calls.
package net.minecraft;

public class class_1109 extends class_1102 {
    public class_1109(class_3414 sound, class_3419 category, float volume, float pitch, class_5819 random,
                      double x, double y, double z) {
        super(sound, category, random);
        this.field_5442 = volume;
        this.field_5441 = pitch;
        this.field_5439 = x;
        this.field_5450 = y;
        this.field_5449 = z;
    }

    public class_1109(class_3414 sound, class_3419 category, float volume, float pitch, class_5819 random,
                      class_2338 pos) {
        this(sound, category, volume, pitch, random, pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5);
    }

    /** An interface sound: relative to the listener, no falloff, no category (the master volume). */
    public static class_1109 method_4757(class_3414 sound, float pitch, float volume) {
        // The category is null here. Minecraft gives interface sounds the master category.
        class_1109 s = new class_1109(sound, null, volume, pitch, class_1113.method_43221(), 0, 0, 0);
        s.field_5440 = class_1113.class_1114.field_5476;
        s.field_18936 = true;
        return s;
    }
}

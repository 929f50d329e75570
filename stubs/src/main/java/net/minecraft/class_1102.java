// Stand-in for Minecraft 1.20.1's class_1102 (intermediary name; the base of sound instances): only what
// the mod reaches. Sound, category, volume, pitch, position, looping and attenuation.
package net.minecraft;

public abstract class class_1102 implements class_1113 {
    protected final class_3414 sound;
    protected final class_3419 category;
    protected final class_5819 random;
    protected float field_5442 = 1.0F; // volume
    protected float field_5441 = 1.0F; // pitch
    protected double field_5439; // x
    protected double field_5450; // y
    protected double field_5449; // z
    protected boolean field_5446; // repeat
    protected int field_5451; // repeat delay
    protected class_1113.class_1114 field_5440 = class_1113.class_1114.field_5478; // attenuation
    protected boolean field_18936; // relative to the listener

    protected class_1102(class_3414 sound, class_3419 category, class_5819 random) {
        this.sound = sound;
        this.category = category;
        this.random = random;
    }

    @Override public class_3414 sound() { return sound; }
    @Override public class_3419 method_4774() { return category; }
    @Override public float volume() { return field_5442; }
    @Override public float pitch() { return field_5441; }
    @Override public double x() { return field_5439; }
    @Override public double y() { return field_5450; }
    @Override public double z() { return field_5449; }
    public boolean repeats() { return field_5446; }
    public boolean relative() { return field_18936; }
    public class_1113.class_1114 attenuation() { return field_5440; }
    @Override public String toString() { return "sound[" + sound + "]"; }
}

// Stand-in for Minecraft 1.20.1's class_1293 (intermediary name; a status effect on an entity: duration ticking down and amplifier): only what the mod calls.
package net.minecraft;

public class class_1293 implements Comparable<class_1293> {
    /** A duration of -1 never runs out. */
    public static final int field_40634 = -1;

    private final class_1291 type;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean showParticles;
    private boolean showIcon;

    public class_1293(class_1291 type) { this(type, 0, 0); }

    public class_1293(class_1291 type, int duration) { this(type, duration, 0); }

    public class_1293(class_1291 type, int duration, int amplifier) { this(type, duration, amplifier, false, true); }

    public class_1293(class_1291 type, int duration, int amplifier, boolean ambient, boolean showParticles) {
        this(type, duration, amplifier, ambient, showParticles, showParticles);
    }

    public class_1293(class_1291 type, int duration, int amplifier, boolean ambient, boolean showParticles, boolean showIcon) {
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.showParticles = showParticles;
        this.showIcon = showIcon;
    }

    public class_1293(class_1293 other) {
        this(other.type, other.duration, other.amplifier, other.ambient, other.showParticles, other.showIcon);
    }

    public class_1291 method_5579() { return type; }
    public int method_5584() { return duration; }
    public int method_5578() { return amplifier; }
    public boolean method_5591() { return ambient; }
    public boolean method_5581() { return showParticles; }
    public boolean method_5592() { return showIcon; }
    public boolean method_48559() { return duration == field_40634; }
    public boolean method_48557(int ticks) { return method_48559() || duration <= ticks; }

    /** Merges a new application of the same effect: a higher amplifier wins, an equal one takes the longer duration. */
    public boolean method_5590(class_1293 other) {
        if (other.type != type) return false;
        boolean changed = false;
        // Here a weaker effect is simply lost, even when it lasts longer. Minecraft keeps it as a
        // hidden effect that takes over once the stronger one ends.
        if (other.amplifier > amplifier) {
            amplifier = other.amplifier;
            duration = other.duration;
            changed = true;
        } else if (other.amplifier == amplifier && longer(other.duration, duration)) {
            duration = other.duration;
            changed = true;
        }
        if (other.ambient != ambient && (!other.ambient || changed)) { ambient = other.ambient; changed = true; }
        if (other.showParticles != showParticles) { showParticles = other.showParticles; changed = true; }
        if (other.showIcon != showIcon) { showIcon = other.showIcon; changed = true; }
        return changed;
    }

    private static boolean longer(int a, int b) {
        if (a == field_40634) return b != field_40634;
        return b != field_40634 && a > b;
    }

    /** One tick: runs the effect's action when due and counts down. False once it has run out. */
    public boolean method_5585(class_1309 entity, Runnable onChange) {
        // The callback is never run because there is no hidden effect to fall back to. Minecraft
        // runs it when a hidden effect takes over.
        if (method_48559() || duration > 0) {
            if (type.method_5552(duration, amplifier)) type.method_5572(entity, amplifier);
            if (!method_48559()) duration--;
        }
        return method_48559() || duration > 0;
    }

    public String method_5586() { return type.method_5567(); }

    @Override public int compareTo(class_1293 o) {
        if (duration > 32147 && o.duration > 32147 || ambient && o.ambient)
            return Boolean.compare(ambient, o.ambient);
        return Integer.compare(duration, o.duration);
    }

    @Override public String toString() {
        return type + (amplifier > 0 ? " x " + (amplifier + 1) : "") + ", Duration: " + (method_48559() ? "infinite" : String.valueOf(duration));
    }
}

// Stand-in for Minecraft 1.20.1's class_2498 (intermediary name; the sounds a block makes): only what the mod calls.
package net.minecraft;

public class class_2498 {
    /**
     * Every group here has volume and pitch 1, while some of Minecraft's groups use other values,
     * such as a pitch of 1.5 for metal.
     */
    public static final class_2498 field_11526 = new class_2498("field_11526", 1.0F, 1.0F);
    public static final class_2498 field_11528 = new class_2498("field_11528", 1.0F, 1.0F);
    public static final class_2498 field_11529 = new class_2498("field_11529", 1.0F, 1.0F);
    public static final class_2498 field_11531 = new class_2498("field_11531", 1.0F, 1.0F);
    public static final class_2498 field_11533 = new class_2498("field_11533", 1.0F, 1.0F);
    public static final class_2498 field_11535 = new class_2498("field_11535", 1.0F, 1.0F);
    public static final class_2498 field_11537 = new class_2498("field_11537", 1.0F, 1.0F);
    public static final class_2498 field_11543 = new class_2498("field_11543", 1.0F, 1.0F);
    public static final class_2498 field_11544 = new class_2498("field_11544", 1.0F, 1.0F);
    public static final class_2498 field_11547 = new class_2498("field_11547", 1.0F, 1.0F);
    public static final class_2498 field_11548 = new class_2498("field_11548", 1.0F, 1.0F);
    public static final class_2498 field_16498 = new class_2498("field_16498", 1.0F, 1.0F);
    public static final class_2498 field_17734 = new class_2498("field_17734", 1.0F, 1.0F);
    public static final class_2498 field_21214 = new class_2498("field_21214", 1.0F, 1.0F);
    public static final class_2498 field_22150 = new class_2498("field_22150", 1.0F, 1.0F);
    public static final class_2498 field_22151 = new class_2498("field_22151", 1.0F, 1.0F);
    public static final class_2498 field_22152 = new class_2498("field_22152", 1.0F, 1.0F);
    public static final class_2498 field_23265 = new class_2498("field_23265", 1.0F, 1.0F);
    public static final class_2498 field_24119 = new class_2498("field_24119", 1.0F, 1.0F);
    public static final class_2498 field_27197 = new class_2498("field_27197", 1.0F, 1.0F);
    public static final class_2498 field_27198 = new class_2498("field_27198", 1.0F, 1.0F);
    public static final class_2498 field_27204 = new class_2498("field_27204", 1.0F, 1.0F);
    public static final class_2498 field_28116 = new class_2498("field_28116", 1.0F, 1.0F);
    public static final class_2498 field_28696 = new class_2498("field_28696", 1.0F, 1.0F);
    public static final class_2498 field_28697 = new class_2498("field_28697", 1.0F, 1.0F);
    public static final class_2498 field_28700 = new class_2498("field_28700", 1.0F, 1.0F);
    public static final class_2498 field_28702 = new class_2498("field_28702", 1.0F, 1.0F);
    public static final class_2498 field_37636 = new class_2498("field_37636", 1.0F, 1.0F);
    public static final class_2498 field_37640 = new class_2498("field_37640", 1.0F, 1.0F);
    public static final class_2498 field_37642 = new class_2498("field_37642", 1.0F, 1.0F);
    public static final class_2498 field_37643 = new class_2498("field_37643", 1.0F, 1.0F);
    public static final class_2498 field_37644 = new class_2498("field_37644", 1.0F, 1.0F);
    public static final class_2498 field_37645 = new class_2498("field_37645", 1.0F, 1.0F);
    public static final class_2498 field_37646 = new class_2498("field_37646", 1.0F, 1.0F);
    public static final class_2498 field_40314 = new class_2498("field_40314", 1.0F, 1.0F);
    public static final class_2498 field_40315 = new class_2498("field_40315", 1.0F, 1.0F);
    public static final class_2498 field_42766 = new class_2498("field_42766", 1.0F, 1.0F);
    public static final class_2498 field_42768 = new class_2498("field_42768", 1.0F, 1.0F);

    public final String name;
    public final float field_11540; // volume
    public final float field_11539; // pitch
    private final class_3414 breakSound, stepSound, placeSound, hitSound, fallSound;

    public class_2498(String name, float volume, float pitch) {
        this.name = name;
        this.field_11540 = volume;
        this.field_11539 = pitch;
        this.breakSound = sound(name, "break");
        this.stepSound = sound(name, "step");
        this.placeSound = sound(name, "place");
        this.hitSound = sound(name, "hit");
        this.fallSound = sound(name, "fall");
    }

    private static class_3414 sound(String group, String what) {
        // Builds each id from the field name, as minecraft:block.field_11526.break, unlike
        // Minecraft, whose groups hold fixed sound events named after the material.
        return class_3414.method_47908(new class_2960("minecraft", "block." + group + "." + what));
    }

    public float method_10597() { return field_11540; }
    public float method_10599() { return field_11539; }
    public class_3414 method_10595() { return breakSound; }
    public class_3414 method_10594() { return stepSound; }
    public class_3414 method_10598() { return placeSound; }
    public class_3414 method_10596() { return hitSound; }
    public class_3414 method_10593() { return fallSound; }

    /**
     * Minecraft's sound group has no name and does not override toString, so this text exists only
     * in the stub.
     */
    @Override public String toString() { return "sounds:" + name; }
}

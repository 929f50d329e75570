// Stand-in for Minecraft 1.20.1's class_3612 (intermediary name; the fluid types): only what the mod calls.
package net.minecraft;

public final class class_3612 {
    public static final class_3611 field_15906 = new class_3611("empty");
    public static final class_3611 field_15909 = new class_3611("flowing_water");
    public static final class_3611 field_15910 = new class_3611("water");
    public static final class_3611 field_15907 = new class_3611("flowing_lava");
    public static final class_3611 field_15908 = new class_3611("lava");

    static {
        field_15909.other = field_15910; field_15910.other = field_15909;
        field_15907.other = field_15908; field_15908.other = field_15907;
        // Only still forms are tagged here; the game also tags flowing forms.
        field_15910.tags.add(class_3486.field_15517);
        field_15908.tags.add(class_3486.field_15518);
    }

    private class_3612() {}
}

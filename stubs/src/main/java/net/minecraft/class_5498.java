// Stand-in for Minecraft 1.20.1's class_5498 (intermediary name; the camera perspective): only what the
// mod calls.
package net.minecraft;

public enum class_5498 {
    field_26664(true, false),  // first person
    field_26665(false, false), // third person, behind
    field_26666(false, true);  // third person, in front

    private final boolean firstPerson;
    private final boolean frontView;

    class_5498(boolean firstPerson, boolean frontView) {
        this.firstPerson = firstPerson;
        this.frontView = frontView;
    }

    public boolean method_31034() { return firstPerson; }

    public boolean frontView() { return frontView; }

    /** The next perspective in the cycle. */
    public class_5498 next() { return values()[(ordinal() + 1) % values().length]; }
}

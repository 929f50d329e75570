// Stand-in for Minecraft 1.20.1's class_744 (intermediary name; movement input): only what the mod
// calls. The host (or a key handler) sets the pressed keys; the mod reads and overrides them.
package net.minecraft;

public class class_744 {
    public float field_3907; // sideways movement (left positive)
    public float field_3905; // forward movement
    public boolean field_3910; // pressing forward
    public boolean field_3909; // pressing back
    public boolean field_3908; // pressing left
    public boolean field_3906; // pressing right
    public boolean field_3904; // jumping
    public boolean field_3903; // sneaking

    /** Derives the movement values from the pressed keys. */
    public void update(boolean slowDown, float slowDownFactor) {
        field_3905 = field_3910 == field_3909 ? 0f : field_3910 ? 1f : -1f;
        field_3907 = field_3908 == field_3906 ? 0f : field_3908 ? 1f : -1f;
        if (slowDown) {
            field_3907 *= slowDownFactor;
            field_3905 *= slowDownFactor;
        }
    }
}

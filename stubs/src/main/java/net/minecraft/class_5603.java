// Stand-in for Minecraft 1.20.1's class_5603 (intermediary name; a model part's pivot and angles):
// only what the mod calls.
package net.minecraft;

public final class class_5603 {
    public final float pivotX, pivotY, pivotZ;
    public final float pitch, yaw, roll;

    public class_5603(float pivotX, float pivotY, float pivotZ, float pitch, float yaw, float roll) {
        this.pivotX = pivotX; this.pivotY = pivotY; this.pivotZ = pivotZ;
        this.pitch = pitch; this.yaw = yaw; this.roll = roll;
    }
}

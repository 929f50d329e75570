// Stand-in for Minecraft 1.20.1's class_4184 (intermediary name; the camera): only what the mod calls.
// Position and yaw/pitch are set by the host; the rotation and the three basis vectors follow from
// them (yaw 0 looks to +z, positive pitch looks down).
package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class class_4184 {
    private class_243 pos = new class_243(0, 0, 0);
    private float yaw;
    private float pitch;
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f horizontalPlane = new Vector3f(0, 0, 1);
    private final Vector3f verticalPlane = new Vector3f(0, 1, 0);
    private final Vector3f diagonalPlane = new Vector3f(1, 0, 0);

    /** Places the camera. */
    public void update(class_243 position, float yaw, float pitch) {
        this.pos = position;
        this.yaw = yaw;
        this.pitch = pitch;
        rotation.rotationYXZ((float) Math.toRadians(-yaw), (float) Math.toRadians(pitch), 0f);
        rotation.transform(horizontalPlane.set(0, 0, 1));
        rotation.transform(verticalPlane.set(0, 1, 0));
        rotation.transform(diagonalPlane.set(1, 0, 0));
    }

    /** The name the mod's invoker mixin (InnerCameraAccess) asks for; the host's loader exposes it. */
    protected void setPosition(double x, double y, double z) { this.pos = new class_243(x, y, z); }

    public class_243 method_19326() { return pos; }

    public float method_19329() { return pitch; }

    public float method_19330() { return yaw; }

    /** Looking direction. */
    public Vector3f method_19335() { return horizontalPlane; }

    /** Camera up. */
    public Vector3f method_19336() { return verticalPlane; }

    /** Camera left. */
    public Vector3f method_35689() { return diagonalPlane; }

    public Quaternionf method_23767() { return rotation; }
}

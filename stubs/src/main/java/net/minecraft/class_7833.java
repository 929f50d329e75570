// Stand-in for Minecraft 1.20.1's class_7833 (intermediary name; a rotation axis making JOML quaternions): only what the mod calls.
package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

@FunctionalInterface
public interface class_7833 {
    class_7833 field_40714 = rad -> new Quaternionf().rotationX(rad); // +X
    class_7833 field_40716 = rad -> new Quaternionf().rotationY(rad); // +Y
    class_7833 field_40718 = rad -> new Quaternionf().rotationZ(rad); // +Z

    /** Rotation about a (normalised) axis. */
    static class_7833 method_46356(Vector3f axis) {
        Vector3f a = new Vector3f(axis).normalize();
        return rad -> new Quaternionf().rotationAxis(rad, a);
    }

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) { return rotation((float) Math.toRadians(degrees)); }
}

// Stand-in for Minecraft 1.20.1's class_4604 (intermediary name; the view frustum): only what the mod
// calls. Tests boxes against the frustum of a view and projection matrix (JOML), relative to the camera.
package net.minecraft;

import org.joml.FrustumIntersection;
import org.joml.Matrix4f;

public class class_4604 {
    private final FrustumIntersection frustum;
    private double x, y, z;

    public class_4604(Matrix4f positionMatrix, Matrix4f projectionMatrix) {
        this.frustum = new FrustumIntersection(new Matrix4f(projectionMatrix).mul(positionMatrix));
    }

    /** Sets the camera position the boxes are taken relative to. */
    public void method_23088(double x, double y, double z) {
        this.x = x; this.y = y; this.z = z;
    }

    public boolean method_23093(class_238 box) {
        return frustum.testAab((float) (box.field_1323 - x), (float) (box.field_1322 - y), (float) (box.field_1321 - z),
                (float) (box.field_1320 - x), (float) (box.field_1325 - y), (float) (box.field_1324 - z));
    }
}

// Stand-in for Minecraft 1.20.1's class_4587 (intermediary name; a matrix stack): only what the mod
// calls. Real matrix maths with JOML: each entry holds a position matrix and a normal matrix.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class class_4587 {
    private final Deque<class_4665> stack = new ArrayDeque<>();

    public class_4587() {
        stack.addLast(new class_4665(new Matrix4f(), new Matrix3f()));
    }

    /** One level of the stack. */
    public static final class class_4665 {
        final Matrix4f position;
        final Matrix3f normal;

        class_4665(Matrix4f position, Matrix3f normal) {
            this.position = position;
            this.normal = normal;
        }

        public Matrix4f method_23761() { return position; }

        public Matrix3f method_23762() { return normal; }
    }

    /** Push: the new top starts as a copy of the current one. */
    public void method_22903() {
        class_4665 top = stack.getLast();
        stack.addLast(new class_4665(new Matrix4f(top.position), new Matrix3f(top.normal)));
    }

    /** Pop. */
    public void method_22909() {
        // Popping the last level throws here; Minecraft's pop just removes it, leaving the stack
        // empty.
        if (stack.size() <= 1) throw new IllegalStateException("matrix stack underflow");
        stack.removeLast();
    }

    public class_4665 method_23760() { return stack.getLast(); }

    public boolean method_22911() { return stack.size() == 1; }

    public void method_22904(double x, double y, double z) {
        stack.getLast().position.translate((float) x, (float) y, (float) z);
    }

    public void method_46416(float x, float y, float z) {
        stack.getLast().position.translate(x, y, z);
    }

    public void method_22905(float x, float y, float z) {
        class_4665 top = stack.getLast();
        top.position.scale(x, y, z);
        if (x == y && y == z) {
            if (x < 0) top.normal.scale(-1f);
            return;
        }
        float ix = 1f / x, iy = 1f / y, iz = 1f / z;
        float k = (float) Math.cbrt(ix * iy * iz);
        top.normal.scale(k * ix, k * iy, k * iz);
    }

    public void method_22907(Quaternionf rotation) {
        class_4665 top = stack.getLast();
        top.position.rotate(rotation);
        top.normal.rotate(rotation);
    }

    /** Rotates around a pivot point. */
    public void method_49278(Quaternionf rotation, float x, float y, float z) {
        class_4665 top = stack.getLast();
        top.position.rotateAround(rotation, x, y, z);
        top.normal.rotate(rotation);
    }

    public void method_34425(Matrix4f matrix) {
        class_4665 top = stack.getLast();
        top.position.mul(matrix);
        top.normal.mul(new Matrix3f(matrix));
    }

    public void method_34426() {
        class_4665 top = stack.getLast();
        top.position.identity();
        top.normal.identity();
    }

    public int depth() { return stack.size(); }
}

/*
 * Writes one vertex to the buffer with its position multiplied by the pose matrix and its normal
 * by the normal matrix, both computed inline so the buffer receives finished values in a single
 * call.
 */
package com.talvevik;

import net.minecraft.class_4588;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Emits a vertex whose position and normal are transformed by the given
 * matrices, in a single call to the buffer.
 */
public final class FastVertex {
    public static void put(class_4588 buffer, Matrix4f pose, Matrix3f normal,
                           float x, float y, float z, float red, float green, float blue,
                           float alpha, float u, float v, int overlay, int light,
                           float nx, float ny, float nz) {
        // Each output coordinate is a matrix row dotted with (x, y, z, 1), so m30 to m32 add
        // translation; the normal uses only the 3x3 matrix, so it gets no translation.
        buffer.method_23919(
            pose.m00() * x + pose.m10() * y + pose.m20() * z + pose.m30(),
            pose.m01() * x + pose.m11() * y + pose.m21() * z + pose.m31(),
            pose.m02() * x + pose.m12() * y + pose.m22() * z + pose.m32(),
            red, green, blue, alpha, u, v, overlay, light,
            normal.m00() * nx + normal.m10() * ny + normal.m20() * nz,
            normal.m01() * nx + normal.m11() * ny + normal.m21() * nz,
            normal.m02() * nx + normal.m12() * ny + normal.m22() * nz);
    }

    private FastVertex() {}
}

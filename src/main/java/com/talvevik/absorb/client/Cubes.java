/*
 * Emits textured, lit box and quad geometry into a vertex consumer, four vertices per face. box
 * and carved turn texture coordinates into per-face UV rectangles and hand them to faces, which
 * walks six faces in a fixed order and pairs each corner list with the matching entry of NORMALS;
 * quad writes a single face directly. Every vertex goes through vertex, which passes the pose
 * matrices, clamped colour and light on to FastVertex.put.
 */
package com.talvevik.absorb.client;

import com.talvevik.FastVertex;

import net.minecraft.class_1058;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Cube and quad geometry helpers. */
final class Cubes {
    private Cubes() {
    }

    /**
     * Face normals in the same order faces uses for its corner lists: -Z, +Z, -X, +X, +Y, -Y.
     * Reordering either this table or those lists gives the mismatched faces the wrong normal.
     */
    static final float[][] NORMALS = {
            {0, 0, -1}, {0, 0, 1}, {-1, 0, 0}, {1, 0, 0}, {0, 1, 0}, {0, -1, 0}
    };

    /**
     * Samples one square of the sprite, u to u+size by v to v+size, and puts that same rectangle
     * on all six faces; perFace is passed as null so faces uses the shared uv.
     */
    static void box(
            class_4587.class_4665 pose, class_4588 consumer,
            float minX, float minY, float minZ, float maxX, float maxY, float maxZ,
            class_1058 sprite, float u, float v, float size,
            float red, float green, float blue, float alpha, int light
    ) {
        float u0 = sprite.method_4580(u), u1 = sprite.method_4580(u + size);
        float v0 = sprite.method_4570(v), v1 = sprite.method_4570(v + size);
        faces(pose, consumer, minX, minY, minZ, maxX, maxY, maxZ, new float[]{u0, u1, v0, v1}, null,
                red, green, blue, alpha, light);
    }

    /** A box whose faces each sample their own seeded rectangle of the texture. */
    static void carved(
            class_4587.class_4665 pose, class_4588 consumer,
            float minX, float minY, float minZ, float maxX, float maxY, float maxZ,
            class_1058 sprite, float seed,
            float red, float green, float blue, float alpha, int light
    ) {
        float wx = maxX - minX, wy = maxY - minY, wz = maxZ - minZ;
        float[][] faces = new float[6][];
        // Each face's width and height, in the same face order: the two Z faces span X by Y, the
        // two X faces span Z by Y, and the top and bottom span X by Z.
        float[][] sizes = {{wx, wy}, {wx, wy}, {wz, wy}, {wz, wy}, {wx, wz}, {wx, wz}};
        for (int f = 0; f < 6; f++) {
            float width = Math.min(16, sizes[f][0]);
            float height = Math.min(16, sizes[f][1]);
            // Each side is capped at 16 and the offset is a fraction of the leftover room, so the
            // rectangle stays inside 0..16. For example, seed 1 on face 0 with width 4 gives
            // frac(0.37) * 12 = 4.44, so u spans 4.44 to 8.44; a side of 16 or more gets offset 0.
            float ou = frac(seed * 0.37f + f * 0.21f) * (16 - width);
            float ov = frac(seed * 0.53f + f * 0.13f) * (16 - height);
            faces[f] = new float[]{
                    sprite.method_4580(ou), sprite.method_4580(ou + width),
                    sprite.method_4570(ov), sprite.method_4570(ov + height)
            };
        }
        faces(pose, consumer, minX, minY, minZ, maxX, maxY, maxZ, null, faces, red, green, blue, alpha, light);
    }

    /** A flat quad at depth z, facing -Z. */
    static void quad(
            class_4587.class_4665 pose, class_4588 consumer,
            float x1, float y1, float x2, float y2, float z,
            float u1, float v1, float u2, float v2,
            float red, float green, float blue, float alpha, int light
    ) {
        // Corners run (x1,y2), (x2,y2), (x2,y1), (x1,y1), all with normal (0,0,-1), and each
        // corner takes the u and v paired with its own x and y.
        Matrix4f pos = pose.method_23761();
        Matrix3f nor = pose.method_23762();
        vertex(consumer, pos, nor, x1, y2, z, u1, v2, red, green, blue, alpha, light, 0, 0, -1);
        vertex(consumer, pos, nor, x2, y2, z, u2, v2, red, green, blue, alpha, light, 0, 0, -1);
        vertex(consumer, pos, nor, x2, y1, z, u2, v1, red, green, blue, alpha, light, 0, 0, -1);
        vertex(consumer, pos, nor, x1, y1, z, u1, v1, red, green, blue, alpha, light, 0, 0, -1);
    }

    /**
     * One of uv and perFace must be non-null: a non-null uv overrides perFace for every face, and
     * otherwise perFace needs six entries. Each UV array is laid out as u0, u1, v0, v1.
     */
    static void faces(
            class_4587.class_4665 pose, class_4588 consumer,
            float minX, float minY, float minZ, float maxX, float maxY, float maxZ,
            float[] uv, float[][] perFace,
            float red, float green, float blue, float alpha, int light
    ) {
        Matrix4f pos = pose.method_23761();
        Matrix3f nor = pose.method_23762();
        float[][][] pts = {
                {{maxX, minY, minZ}, {minX, minY, minZ}, {minX, maxY, minZ}, {maxX, maxY, minZ}},
                {{minX, minY, maxZ}, {maxX, minY, maxZ}, {maxX, maxY, maxZ}, {minX, maxY, maxZ}},
                {{minX, minY, minZ}, {minX, minY, maxZ}, {minX, maxY, maxZ}, {minX, maxY, minZ}},
                {{maxX, minY, maxZ}, {maxX, minY, minZ}, {maxX, maxY, minZ}, {maxX, maxY, maxZ}},
                {{minX, maxY, maxZ}, {maxX, maxY, maxZ}, {maxX, maxY, minZ}, {minX, maxY, minZ}},
                {{minX, minY, minZ}, {maxX, minY, minZ}, {maxX, minY, maxZ}, {minX, minY, maxZ}}
        };
        for (int f = 0; f < 6; f++) {
            float[] t = uv != null ? uv : perFace[f];
            float[] n = NORMALS[f];
            float[][] p = pts[f];
            // The first two corners of each face take v1 and the last two take v0, with u0 on
            // corners 0 and 3 and u1 on corners 1 and 2, so the rectangle maps once across the
            // face.
            vertex(consumer, pos, nor, p[0][0], p[0][1], p[0][2], t[0], t[3], red, green, blue, alpha, light, n[0], n[1], n[2]);
            vertex(consumer, pos, nor, p[1][0], p[1][1], p[1][2], t[1], t[3], red, green, blue, alpha, light, n[0], n[1], n[2]);
            vertex(consumer, pos, nor, p[2][0], p[2][1], p[2][2], t[1], t[2], red, green, blue, alpha, light, n[0], n[1], n[2]);
            vertex(consumer, pos, nor, p[3][0], p[3][1], p[3][2], t[0], t[2], red, green, blue, alpha, light, n[0], n[1], n[2]);
        }
    }

    static void vertex(
            class_4588 consumer, Matrix4f pos, Matrix3f nor,
            float x, float y, float z, float u, float v,
            float red, float green, float blue, float alpha, int light,
            float nx, float ny, float nz
    ) {
        // Colour channels are capped at 1 but not floored, so inputs above 1 saturate; light
        // passes through unchanged.
        FastVertex.put(consumer, pos, nor, x, y, z, Math.min(1, red), Math.min(1, green), Math.min(1, blue),
                Math.min(1, alpha), u, v, class_4608.field_21444, light, nx, ny, nz);
    }

    /**
     * Fractional part in 0..1 that also wraps negatives upward, so frac(-0.25) is 0.75 rather than
     * -0.25.
     */
    static float frac(float v) {
        return v - (float) Math.floor(v);
    }
}

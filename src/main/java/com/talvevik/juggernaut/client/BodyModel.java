/*
 * Reads a gzipped binary model of named bones into a static map once, then emits each bone's
 * stored quads through FastVertex with the current pose. Callers must call load before reaching
 * for bones or drawing; draw and drawAura only walk a bone's float array in strides of eight.
 */
package com.talvevik.juggernaut.client;

import com.talvevik.FastVertex;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.zip.GZIPInputStream;

import net.minecraft.class_4587;
import net.minecraft.class_4588;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Loads the juggernaut body model from a gzipped resource, split into named bones
 * with pivots, and draws single bones into a vertex consumer.
 */
final class BodyModel {
    private BodyModel() {
    }

    /**
     * Vertex layout per bone: x,y,z, u,v, nx,ny,nz = 8 floats per vertex,
     * four vertices per face.
     */
    record Bone(String name, float[] pivot, float[] data) {
    }

    /**
     * Stays null until load finishes reading every bone, so null means not loaded yet or the last
     * attempt failed.
     */
    static Map<String, Bone> bones;

    static void load() {
        // Repeat calls return at once; after a failed read bones is still null and the next call
        // tries again.
        if (bones != null) {
            return;
        }
        // A missing resource fails here with a NullPointerException rather than inside the stream
        // setup.
        InputStream stream = Objects.requireNonNull(
                BodyModel.class.getResourceAsStream("/assets/talvevik/juggernaut/body.bin"));
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(
                new GZIPInputStream(stream)))) {
            // Only this first header int is used, as a format switch; the next two header ints are
            // read and dropped to keep the stream aligned.
            boolean packed = in.readInt() >= 100;
            in.readInt();
            in.readInt();
            int boneCount = in.readInt();
            Map<String, Bone> map = new LinkedHashMap<>();
            for (int i = 0; i < boneCount; i++) {
                String name = in.readUTF();
                float[] pivot = {in.readFloat(), in.readFloat(), in.readFloat()};
                // Sizes the bone's array at this count times 4 corners times 8 floats, so a count
                // of 2 gives 64 floats.
                int faceVerts = in.readInt();
                // Version 100 and later store the vertex data packed.
                float[] data = packed ? HelmetMesh.unpack(in, faceVerts * 4, 8)
                        : new float[faceVerts * 4 * 8];
                int o = 0;
                // Packed data is already filled by unpack, so the loop runs zero times; unpacked
                // faces store one normal followed by four corners of x, y, z, u, v, and the normal
                // is copied into each corner.
                for (int f = 0; f < (packed ? 0 : faceVerts); f++) {
                    float nx = in.readFloat(), ny = in.readFloat(), nz = in.readFloat();
                    for (int corner = 0; corner < 4; corner++) {
                        for (int k = 0; k < 5; k++) {
                            data[o++] = in.readFloat();
                        }
                        data[o++] = nx;
                        data[o++] = ny;
                        data[o++] = nz;
                    }
                }
                // The LinkedHashMap keeps bones in file order; a repeated name replaces the
                // earlier bone.
                map.put(name, new Bone(name, pivot, data));
            }
            bones = map;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Draws one bone untinted with the current pose. */
    static void draw(Bone bone, class_4587 poseStack, class_4588 vc, int light, int overlay) {
        Matrix4f pose = poseStack.method_23760().method_23761();
        Matrix3f mat = poseStack.method_23760().method_23762();
        float[] d = bone.data;
        // Each stride of eight is one vertex; color is plain white with full alpha, so the texture
        // shows untinted.
        for (int j = 0; j < d.length; j += 8) {
            FastVertex.put(vc, pose, mat, d[j], d[j + 1], d[j + 2],
                    1f, 1f, 1f, 1f, d[j + 3], d[j + 4], overlay, light, d[j + 5], d[j + 6], d[j + 7]);
        }
    }

    /** Aura pass: tinted, with texture coordinates derived from the vertex position. */
    static void drawAura(Bone bone, class_4587 poseStack, class_4588 vc,
                         float r, float g, float b, int light, int overlay) {
        Matrix4f pose = poseStack.method_23760().method_23761();
        Matrix3f mat = poseStack.method_23760().method_23762();
        float[] d = bone.data;
        for (int j = 0; j < d.length; j += 8) {
            // Texture coordinates scroll with position instead of using the stored UVs, so a
            // vertex at x=10, y=4, z=10 samples u=0.9, v=0.18.
            FastVertex.put(vc, pose, mat, d[j], d[j + 1], d[j + 2], r, g, b, 1f,
                    (d[j] + d[j + 2]) * 0.045f, d[j + 1] * 0.045f, overlay, light, d[j + 5], d[j + 6], d[j + 7]);
        }
    }
}

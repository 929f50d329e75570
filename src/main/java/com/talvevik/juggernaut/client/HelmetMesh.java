/*
 * Reads a gzipped helmet model once into static parts, each a flat float array of 11 floats per
 * vertex, along with a centre point. The draw paths send every vertex to a buffer through
 * FastVertex.put under the current pose and normal matrices. load must run before a Part exists to
 * draw, and drawSteel and drawSphereGlow also depend on the centre it stores. The paths differ
 * only in colour and UVs: baked colour, scaled colour, grey luminance shading, plain white, or one
 * tint.
 */
package com.talvevik.juggernaut.client;

import com.talvevik.FastVertex;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.zip.GZIPInputStream;

import net.minecraft.class_4587;
import net.minecraft.class_4588;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** The helmet mesh, loaded from a gzipped resource as parts of 11 floats per vertex (position, UV, colour,
 *  normal), with draw paths that colour and map it in different ways. */
final class HelmetMesh {
    static final int METAL = 0;
    static final int FACE = 1;

    /**
     * Null until load finishes, and assigned only after every part has been read, so a failed load
     * leaves it null and the next call retries.
     */
    static List<Part> parts;
    /**
     * Centre from the file header; the cylindrical UVs and the collar's radial v are measured
     * around cx and cz.
     */
    static float cx, cy, cz;

    /**
     * Header: a version int (100 or more selects the packed layout), the centre, then per part its
     * name, bone, kind, vertex count and data. A missing resource throws NullPointerException;
     * read errors become UncheckedIOException.
     */
    static void load() {
        if (parts != null) return;
        InputStream stream = Objects
            .requireNonNull(HelmetMesh.class.getResourceAsStream("/assets/talvevik/juggernaut/helmet.bin"));
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(stream)))) {
            boolean v2 = in.readInt() >= 100;
            cx = in.readFloat();
            cy = in.readFloat();
            cz = in.readFloat();
            int count = in.readInt();
            List<Part> loaded = new ArrayList<>();
            for (int p = 0; p < count; p++) {
                String name = in.readUTF();
                String bone = in.readUTF();
                int kind = in.readInt();
                int vertices = in.readInt();
                // Older files store vertices × 11 raw floats in order; newer ones go through
                // unpack.
                float[] mesh = v2 ? unpack(in, vertices, 11) : new float[vertices * 11];
                if (!v2) for (int i = 0; i < mesh.length; i++) mesh[i] = in.readFloat();
                // Colour sits at indices 5 to 7 of each 11-float vertex, so only those channels
                // are overwritten.
                if (name.equals("inner")) {
                    for (int i = 0; i < mesh.length; i += 11) {
                        // The interior pad gets one flat colour: warm rubber.
                        mesh[i + 5] = 0.78F;
                        mesh[i + 6] = 0.55F;
                        mesh[i + 7] = 0.40F;
                    }
                }
                loaded.add(new Part(name, bone, kind, mesh));
            }
            parts = loaded;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Unpacks quantized vertices: a table of unique vertices stored as per-channel u16 deltas over a
     *  min/step range, followed by delta-coded indices into that table. */
    static float[] unpack(DataInputStream in, int n, int channels) throws IOException {
        int unique = in.readInt();
        float[] low = new float[channels];
        float[] step = new float[channels];
        for (int c = 0; c < channels; c++) { low[c] = in.readFloat(); step[c] = in.readFloat(); }
        float[] table = new float[unique * channels];
        // The stream holds all unique values of channel 0 before channel 1, while the table itself
        // is filled row-major.
        for (int c = 0; c < channels; c++) {
            int s = 0;
            // The mask applies to the sum, so deltas wrap modulo 65536; with low 2, step 0.5 and
            // deltas 3 then 1, the values are 3.5 and 4.0.
            for (int v = 0; v < unique; v++) { s = s + in.readUnsignedShort() & 0xFFFF; table[v * channels + c] = low[c]
                + s * step[c]; }
        }
        float[] assembled = new float[n * channels];
        int prev = 0;
        for (int r = 0; r < n; r++) {
            // For tables of up to 65536 entries the index deltas also wrap, which lets a delta
            // step backwards: from 5, a delta of 65535 gives 4. Larger tables use plain int
            // deltas.
            prev = (unique <= 65536 ? prev + in.readUnsignedShort() & 0xFFFF : prev + in.readInt());
            System.arraycopy(table, prev * channels, assembled, r * channels, channels);
        }
        return assembled;
    }

    /**
     * Passes the baked colour and authored UVs unchanged, with alpha 1.
     */
    static void draw(
        Part part,
        class_4587 matrices,
        class_4588 buffer,
        int light,
        int overlay
    ) {
        Matrix4f transform = matrices.method_23760().method_23761();
        Matrix3f normals = matrices.method_23760().method_23762();
        float[] mesh = part.data();
        for (int at = 0; at < mesh.length; at += 11) {
            FastVertex.put(
                buffer,
                transform,
                normals,
                mesh[at],
                mesh[at + 1],
                mesh[at + 2],
                mesh[at + 5],
                mesh[at + 6],
                mesh[at + 7],
                1F,
                mesh[at + 3],
                mesh[at + 4],
                overlay,
                light,
                mesh[at + 8],
                mesh[at + 9],
                mesh[at + 10]
            );
        }
    }

    /**
     * Multiplies each baked colour channel by scale[0], [1] and [2] and clamps at 1, so scale
     * needs at least three entries; a scale of 2 on 0.7 yields 1.
     */
    static void drawScaled(
        Part part,
        class_4587 matrices,
        class_4588 buffer,
        float[] scale,
        int light,
        int overlay
    ) {
        Matrix4f transform = matrices.method_23760().method_23761();
        Matrix3f normals = matrices.method_23760().method_23762();
        float[] mesh = part.data();
        for (int at = 0; at < mesh.length; at += 11) {
            FastVertex.put(
                buffer,
                transform,
                normals,
                mesh[at],
                mesh[at + 1],
                mesh[at + 2],
                Math.min(1F, mesh[at + 5] * scale[0]),
                Math.min(1F, mesh[at + 6] * scale[1]),
                Math.min(1F, mesh[at + 7] * scale[2]),
                1F,
                mesh[at + 3],
                mesh[at + 4],
                overlay,
                light,
                mesh[at + 8],
                mesh[at + 9],
                mesh[at + 10]
            );
        }
    }

    /** Grey steel: shade from the baked colour's luminance, UVs wrapped cylindrically around the helmet
     *  centre. */
    static void drawSteel(
        Part part,
        class_4587 matrices,
        class_4588 buffer,
        int light,
        int overlay
    ) {
        Matrix4f transform = matrices.method_23760().method_23761();
        Matrix3f normals = matrices.method_23760().method_23762();
        float[] mesh = part.data();
        boolean collar = part.name().equals("collar");
        boolean buckle = part.name().equals("buckle");
        for (int at = 0; at < mesh.length; at += 11) {
            // Luminance weighted 0.30/0.59/0.11, divided by 0.15 and scaled by 0.74, then clamped
            // to 0.45..1.05: a baked grey of 0.1 gives 0.493. The later min(1) makes every value
            // above 1 draw as 1.
            float shade =
                Math.min(1.05F, Math.max(0.45F, (mesh[at + 5] * 0.30F + mesh[at + 6] * 0.59F + mesh[at + 7] * 0.11F) / 0.15F * 0.74F));
            // atan2 spans −π..π, so u covers 0..1 once around the vertical axis through the
            // centre; v maps height −10 to 0 and 2.5 to 1.
            float u = (float) (Math.atan2(mesh[at] - cx, -(mesh[at + 2] - cz)) / (Math.PI * 2)) + 0.5F;
            float v = Math.max(0F, Math.min(1F, (mesh[at + 1] + 10) / 12.5F));
            // Radius 4.2 maps to 0 and 7.2 to 0.8, and the result is clamped to 0.01..0.79.
            if (collar) {
                // the collar maps v from the horizontal distance to the centre
                v = Math.max(0.01F, Math.min(0.79F, ((float) Math.hypot(mesh[at] - cx, mesh[at + 2] - cz) - 4.2F) / 3F * 0.8F));
            } else if (buckle) {
                // the buckle keeps its authored UV
                u = mesh[at + 3];
                v = mesh[at + 4];
            }
            FastVertex.put(
                buffer,
                transform,
                normals,
                mesh[at],
                mesh[at + 1],
                mesh[at + 2],
                Math.min(1F, shade * 1.00F),
                Math.min(1F, shade * 1.00F),
                Math.min(1F, shade * 1.00F),
                1F,
                u,
                v,
                overlay,
                light,
                mesh[at + 8],
                mesh[at + 9],
                mesh[at + 10]
            );
        }
    }

    /** Pure white with the same cylindrical UVs as the steel path. */
    static void drawSphereGlow(
        Part part,
        class_4587 matrices,
        class_4588 buffer,
        int light,
        int overlay
    ) {
        // Ignores the baked colour and UVs; only position and normal come from the mesh.
        Matrix4f transform = matrices.method_23760().method_23761();
        Matrix3f normals = matrices.method_23760().method_23762();
        float[] mesh = part.data();
        for (int at = 0; at < mesh.length; at += 11) {
            float u = (float) (Math.atan2(mesh[at] - cx, -(mesh[at + 2] - cz)) / (Math.PI * 2)) + 0.5F;
            float v = Math.max(0F, Math.min(1F, (mesh[at + 1] + 10) / 12.5F));
            FastVertex.put(
                buffer,
                transform,
                normals,
                mesh[at],
                mesh[at + 1],
                mesh[at + 2],
                1F,
                1F,
                1F,
                1F,
                u,
                v,
                overlay,
                light,
                mesh[at + 8],
                mesh[at + 9],
                mesh[at + 10]
            );
        }
    }

    /** One flat colour over the part. colr: project UVs from the position instead of using the authored
     *  ones. */
    static void drawTint(
        Part part,
        class_4587 matrices,
        class_4588 buffer,
        float r,
        float g,
        float b,
        boolean colr,
        int light,
        int overlay
    ) {
        Matrix4f transform = matrices.method_23760().method_23761();
        Matrix3f normals = matrices.method_23760().method_23762();
        float[] mesh = part.data();
        for (int at = 0; at < mesh.length; at += 11) {
            // Planar projection: u follows x + z and v follows y, both times 0.045, so x 10, z 10
            // gives u 0.9; these UVs are not clamped.
            float u = colr ? (mesh[at] + mesh[at + 2]) * 0.045F : mesh[at + 3];
            float v = colr ? mesh[at + 1] * 0.045F : mesh[at + 4];
            FastVertex.put(
                buffer,
                transform,
                normals,
                mesh[at],
                mesh[at + 1],
                mesh[at + 2],
                r,
                g,
                b,
                1F,
                u,
                v,
                overlay,
                light,
                mesh[at + 8],
                mesh[at + 9],
                mesh[at + 10]
            );
        }
    }

    private HelmetMesh() {}

    /**
     * data holds vertex count × 11 floats as built in load, including the recoloured pad channels
     * for the part named inner.
     */
    record Part(String name, String bone, int kind, float[] data) {
    }
}

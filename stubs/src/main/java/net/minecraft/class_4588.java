// Stand-in for Minecraft 1.20.1's class_4588 (intermediary name; a vertex consumer): only what the
// mod calls. The element methods are abstract; the convenience methods compute (matrix transforms,
// float-to-byte colours, packed light/overlay) and end in the element methods.
package net.minecraft;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public interface class_4588 {
    /** Position. */
    class_4588 method_22912(double x, double y, double z);

    /** Colour, 0..255 per channel. */
    class_4588 method_1336(int red, int green, int blue, int alpha);

    /** Texture coordinates. */
    class_4588 method_22913(float u, float v);

    /** Overlay coordinates. */
    class_4588 method_22917(int u, int v);

    /** Light coordinates. */
    class_4588 method_22921(int u, int v);

    class_4588 method_22914(float x, float y, float z);

    /** Ends the vertex. */
    void method_1344();

    /** Fixes a colour for following vertices. */
    void method_22901(int red, int green, int blue, int alpha);

    void method_35666();

    /** A whole vertex at once. */
    default void method_23919(float x, float y, float z, float red, float green, float blue, float alpha,
                              float u, float v, int overlay, int light, float normalX, float normalY, float normalZ) {
        method_22912(x, y, z);
        method_22915(red, green, blue, alpha);
        method_22913(u, v);
        method_22922(overlay);
        method_22916(light);
        method_22914(normalX, normalY, normalZ);
        method_1344();
    }

    default class_4588 method_22915(float red, float green, float blue, float alpha) {
        return method_1336((int) (red * 255f), (int) (green * 255f), (int) (blue * 255f), (int) (alpha * 255f));
    }

    /** Packed ARGB colour. */
    default class_4588 method_39415(int argb) {
        return method_1336(argb >> 16 & 255, argb >> 8 & 255, argb & 255, argb >>> 24);
    }

    default class_4588 method_22916(int packedLight) {
        return method_22921(packedLight & 0xFFFF, packedLight >> 16 & 0xFFFF);
    }

    default class_4588 method_22922(int packedOverlay) {
        return method_22917(packedOverlay & 0xFFFF, packedOverlay >> 16 & 0xFFFF);
    }

    /** Position transformed by a matrix. */
    default class_4588 method_22918(Matrix4f matrix, float x, float y, float z) {
        Vector4f p = matrix.transform(new Vector4f(x, y, z, 1f));
        return method_22912(p.x(), p.y(), p.z());
    }

    /** Normal transformed by a normal matrix. */
    default class_4588 method_23763(Matrix3f matrix, float x, float y, float z) {
        Vector3f n = matrix.transform(new Vector3f(x, y, z));
        return method_22914(n.x(), n.y(), n.z());
    }

    /** A baked quad: its four vertices (8 ints each: x, y, z, colour, u, v, light, normal) through the entry. */
    default void method_22919(class_4587.class_4665 entry, class_777 quad, float red, float green, float blue,
                              int light, int overlay) {
        int[] data = quad.method_3357();
        class_2350 side = quad.method_3358();
        Vector3f n = entry.method_23762().transform(new Vector3f(side.method_10148(), side.method_10164(), side.method_10165()));
        int stride = data.length / 4;
        for (int i = 0; i < 4; i++) {
            int o = i * stride;
            float x = Float.intBitsToFloat(data[o]), y = Float.intBitsToFloat(data[o + 1]), z = Float.intBitsToFloat(data[o + 2]);
            Vector4f p = entry.method_23761().transform(new Vector4f(x, y, z, 1f));
            float u = stride > 4 ? Float.intBitsToFloat(data[o + 4]) : 0f, v = stride > 5 ? Float.intBitsToFloat(data[o + 5]) : 0f;
            method_23919(p.x(), p.y(), p.z(), red, green, blue, 1f, u, v, overlay, light, n.x(), n.y(), n.z());
        }
    }
}

// Stand-in for Minecraft 1.20.1's class_284 (intermediary name; a shader uniform): only what the mod
// calls. Holds the values it is set to.
package net.minecraft;

import org.joml.Matrix4f;

public class class_284 {
    private final String name;
    /**
     * Always sixteen floats; Minecraft sizes a uniform's buffer by its declared count.
     */
    private final float[] values = new float[16];

    public class_284(String name) { this.name = name; }

    public void method_1249(float x, float y, float z) { values[0] = x; values[1] = y; values[2] = z; }

    public void method_1254(float x, float y, float z, float w) { values[0] = x; values[1] = y; values[2] = z; values[3] = w; }

    public void method_1250(Matrix4f matrix) { matrix.get(values); }

    public String name() { return name; }
    public float[] values() { return values.clone(); }
}

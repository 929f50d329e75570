// Stand-in for Minecraft 1.20.1's class_2390 (intermediary name; a coloured dust particle): only what the mod calls.
package net.minecraft;

import org.joml.Vector3f;

public class class_2390 implements class_2394 {
    private final Vector3f color;
    private final float scale;

    public class_2390(Vector3f color, float scale) { this.color = new Vector3f(color); this.scale = Math.max(0.01f, Math.min(4f, scale)); }

    @Override public class_2396<class_2390> method_10295() { return class_2398.DUST; }
    public Vector3f color() { return color; }
    public float scale() { return scale; }
}

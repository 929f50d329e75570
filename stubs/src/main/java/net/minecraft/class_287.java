// Stand-in for Minecraft 1.20.1's class_287 (intermediary name; a buffer builder): only what the mod
// calls. Keeps the vertices it is given (position, colour, uv, light, overlay, normal) and counts them;
// nothing is uploaded.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_287 implements class_4588 {
    private boolean building;
    private class_293.class_5596 mode;
    private class_293 format;
    private final List<float[]> vertices = new ArrayList<>();
    private float[] current = new float[15];
    private int[] fixedColor;
    private long totalVertices;

    public class_287(int initialCapacity) {}

    /** Begins a batch. */
    public void method_1328(class_293.class_5596 drawMode, class_293 vertexFormat) {
        if (building) throw new IllegalStateException("Already building!");
        host.Draws.buffer();
        building = true;
        mode = drawMode;
        format = vertexFormat;
        vertices.clear();
        current = new float[15];
    }

    public boolean method_22893() { return building; }

    /** Ends the batch and hands over what was built. */
    public class_7433 method_1326() {
        if (!building) throw new IllegalStateException("Not building!");
        building = false;
        class_7433 built = new class_7433(mode, format, new ArrayList<>(vertices));
        vertices.clear();
        return built;
    }

    /** Vertices written in the current batch. */
    public int vertexCount() { return vertices.size(); }

    /** Vertices written since this builder was made. */
    public long totalVertices() { return totalVertices; }

    /**
     * Every attribute is kept whatever the format; Minecraft writes only the format's elements.
     */
    @Override public class_4588 method_22912(double x, double y, double z) {
        current[0] = (float) x; current[1] = (float) y; current[2] = (float) z;
        return this;
    }

    @Override public class_4588 method_1336(int red, int green, int blue, int alpha) {
        // A fixed colour silently replaces this one; Minecraft's builder throws when a colour is
        // given while one is fixed.
        int[] c = fixedColor != null ? fixedColor : new int[] {red, green, blue, alpha};
        current[3] = c[0]; current[4] = c[1]; current[5] = c[2]; current[6] = c[3];
        return this;
    }

    @Override public class_4588 method_22913(float u, float v) { current[7] = u; current[8] = v; return this; }
    @Override public class_4588 method_22917(int u, int v) { current[9] = u | v << 16; return this; }
    @Override public class_4588 method_22921(int u, int v) { current[10] = u | v << 16; return this; }
    @Override public class_4588 method_22914(float x, float y, float z) { current[11] = x; current[12] = y; current[13] = z; return this; }

    @Override public void method_1344() {
        if (fixedColor != null) { current[3] = fixedColor[0]; current[4] = fixedColor[1]; current[5] = fixedColor[2]; current[6] = fixedColor[3]; }
        // A partly written vertex is kept with zeros; Minecraft's builder throws unless every
        // element was written.
        vertices.add(current);
        current = new float[15];
        totalVertices++;
        host.Draws.vertex();
    }

    @Override public void method_22901(int red, int green, int blue, int alpha) { fixedColor = new int[] {red, green, blue, alpha}; }
    @Override public void method_35666() { fixedColor = null; }

    /** A finished batch: its mode, format and vertices. */
    public static class class_7433 {
        private final class_293.class_5596 mode;
        private final class_293 format;
        private final List<float[]> vertices;

        class_7433(class_293.class_5596 mode, class_293 format, List<float[]> vertices) {
            this.mode = mode;
            this.format = format;
            this.vertices = vertices;
        }

        public class_293.class_5596 mode() { return mode; }
        public class_293 format() { return format; }
        public List<float[]> vertices() { return vertices; }
        public int vertexCount() { return vertices.size(); }

        /** Releases the batch. */
        public void method_43585() { vertices.clear(); }
    }
}

// Stand-in for Minecraft 1.20.1's class_293 (intermediary name; a vertex format): only what the mod
// calls. A named list of vertex elements with their byte sizes.
package net.minecraft;

import java.util.List;

public class class_293 {
    private final String name;
    private final List<String> elements;
    private final int vertexSize;

    public class_293(String name, List<String> elements, int vertexSize) {
        this.name = name;
        this.elements = List.copyOf(elements);
        this.vertexSize = vertexSize;
    }

    public List<String> elements() { return elements; }
    public int vertexSize() { return vertexSize; }
    @Override public String toString() { return "format[" + name + "]"; }

    /** Draw modes. */
    public enum class_5596 {
        field_27382(4); // quads

        public final int field_27384;

        class_5596(int vertexCount) { this.field_27384 = vertexCount; }
    }
}

// Stand-in for Minecraft 1.20.1's class_777 (intermediary name; a baked quad): only what the mod calls.
// Four vertices (8 ints each: x, y, z as float bits, colour, u, v as float bits, light, normal), a tint
// index, a face and a sprite.
package net.minecraft;

public class class_777 {
    protected final int[] vertexData;
    protected final int colorIndex;
    protected final class_2350 face;
    protected final class_1058 sprite;
    private final boolean shade;

    public class_777(int[] vertexData, int colorIndex, class_2350 face, class_1058 sprite, boolean shade) {
        this.vertexData = vertexData;
        this.colorIndex = colorIndex;
        this.face = face;
        this.sprite = sprite;
        this.shade = shade;
    }

    public int[] method_3357() { return vertexData; }

    /** Whether the quad is tinted by the block colour. */
    public boolean method_3360() { return colorIndex != -1; }

    public int method_3359() { return colorIndex; }

    public class_2350 method_3358() { return face; }

    public class_1058 method_35788() { return sprite; }

    public boolean method_24874() { return shade; }
}

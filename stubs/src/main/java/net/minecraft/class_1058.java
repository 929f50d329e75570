// Stand-in for Minecraft 1.20.1's class_1058 (intermediary name; a sprite in an atlas): only what the
// mod calls. Its pixels and its place (u and v ranges) in the atlas.
package net.minecraft;

public class class_1058 {
    private final class_2960 atlasId;
    private final class_7764 contents;
    private final float minU, maxU, minV, maxV;

    public class_1058(class_2960 atlasId, class_7764 contents, float minU, float maxU, float minV, float maxV) {
        this.atlasId = atlasId;
        this.contents = contents;
        this.minU = minU;
        this.maxU = maxU;
        this.minV = minV;
        this.maxV = maxV;
    }

    public class_7764 method_45851() { return contents; }

    public class_2960 atlasId() { return atlasId; }

    public float method_4594() { return minU; }

    public float method_4577() { return maxU; }

    public float method_4593() { return minV; }

    public float method_4575() { return maxV; }

    /** U in the atlas for a sprite-local u in 0..16. */
    public float method_4580(float u) { return minU + (maxU - minU) * u / 16f; }

    /** V in the atlas for a sprite-local v in 0..16. */
    public float method_4570(float v) { return minV + (maxV - minV) * v / 16f; }
}

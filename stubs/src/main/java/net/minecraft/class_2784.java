// Stand-in for Minecraft 1.20.1's class_2784 (intermediary name; a level's world border): only what the mod calls.
package net.minecraft;

/** A square border around a centre. */
public class class_2784 {
    private double centerX, centerZ;
    private double size = 5.9999968E7;

    public void method_11978(double x, double z) { centerX = x; centerZ = z; }

    public void method_11969(double size) { this.size = size; }

    public double method_11965() { return size; }

    /**
     * Edges are not clamped here; Minecraft limits each to the border's maximum radius.
     */
    private double minX() { return centerX - size / 2; }
    private double maxX() { return centerX + size / 2; }
    private double minZ() { return centerZ - size / 2; }
    private double maxZ() { return centerZ + size / 2; }

    public boolean method_11952(class_2338 pos) {
        return pos.method_10263() + 1 > minX() && pos.method_10263() < maxX() && pos.method_10260() + 1 > minZ() && pos.method_10260() < maxZ();
    }

    public boolean method_11966(class_238 box) {
        return box.field_1320 > minX() && box.field_1323 < maxX() && box.field_1324 > minZ() && box.field_1321 < maxZ();
    }
}

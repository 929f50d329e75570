// Stand-in for Minecraft 1.20.1's class_1959 (intermediary name; a biome): only what the mod calls.
package net.minecraft;

public class class_1959 {
    private final float temperature;

    public class_1959(float temperature) { this.temperature = temperature; }

    public float method_48163() { return temperature; }

    /** Cold enough for snow at a position (colder higher up). */
    public boolean method_33599(class_2338 pos) {
        float t = temperature - Math.max(0, pos.method_10264() - 80) * 0.00125F;
        return t < 0.15F;
    }
}

// Stand-in for Minecraft 1.20.1's class_1306 (intermediary name; an arm, left or right): only what the mod calls.
package net.minecraft;

public enum class_1306 {
    field_6182, field_6183;

    public class_1306 method_5928() { return this == field_6182 ? field_6183 : field_6182; }
}

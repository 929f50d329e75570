// Stand-in for Minecraft 1.20.1's class_1740 (intermediary name; the armour materials): only what the mod calls.
package net.minecraft;

public enum class_1740 implements class_1741 {
    field_7892("leather"),
    field_7895("chainmail"),
    field_7889("iron"),
    field_21977("gold"),
    field_7887("diamond"),
    field_7897("turtle"),
    field_7890("netherite");

    private final String name;

    class_1740(String name) { this.name = name; }

    @Override public String method_7694() { return name; }
}

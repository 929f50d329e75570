// Stand-in for Minecraft 1.20.1's class_1834 (intermediary name; the tool materials): only what the mod calls.
package net.minecraft;

public enum class_1834 {
    field_8922(59),   // wood
    field_8927(131),  // stone
    field_8923(250),  // iron
    field_8930(1561), // diamond
    field_8929(32),   // gold
    field_22033(2031); // netherite

    /**
     * Only durability is kept; the game's materials also hold mining speed, attack damage,
     * enchantability and a repair ingredient.
     */
    final int durability;

    class_1834(int durability) { this.durability = durability; }

    public int method_8025() { return durability; }
}

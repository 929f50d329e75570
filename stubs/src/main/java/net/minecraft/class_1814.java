// Stand-in for Minecraft 1.20.1's class_1814 (intermediary name; an item's rarity): only what the mod calls.
package net.minecraft;

/**
 * Unlike the game's rarities, these carry no name colour.
 */
public enum class_1814 {
    field_8906, // common
    field_8907, // uncommon
    field_8903, // rare
    field_8904  // epic
}

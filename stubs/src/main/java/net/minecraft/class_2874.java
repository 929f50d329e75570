// Stand-in for Minecraft 1.20.1's class_2874 (intermediary name; a dimension type): only what the mod calls.
package net.minecraft;

/** comp_642: has sky light; comp_643: has a ceiling; comp_644: water evaporates (hot). */
public record class_2874(boolean comp_642, boolean comp_643, boolean comp_644) {
}

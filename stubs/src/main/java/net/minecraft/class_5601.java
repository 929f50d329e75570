// Stand-in for Minecraft 1.20.1's class_5601 (intermediary name; an entity model layer id): only what
// the mod reaches.
package net.minecraft;

public record class_5601(class_2960 id, String name) {
    @Override public String toString() { return id + "#" + name; }
}

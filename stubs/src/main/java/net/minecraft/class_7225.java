// Stand-in for Minecraft 1.20.1's class_7225 (intermediary name; read access to a registry's entries by id): only what the stand-ins need.
package net.minecraft;

public interface class_7225<T> {
    /** The entry with that id, or null. */
    T lookup(class_2960 id);
}

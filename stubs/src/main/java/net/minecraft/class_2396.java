// Stand-in for Minecraft 1.20.1's class_2396 (intermediary name; a particle type): only what the stand-ins need.
package net.minecraft;

public abstract class class_2396<T extends class_2394> {
    private final String name;

    protected class_2396(String name) { this.name = name; }

    /**
     * Gives the name passed in, while Minecraft's particle type keeps no name and does not
     * override toString.
     */
    @Override public String toString() { return name; }
}

// Stand-in for Minecraft 1.20.1's class_7417 (intermediary name; what a text piece holds): only what the stand-ins need.
package net.minecraft;

public interface class_7417 {
    /** The piece's own text, without its children. */
    String string();
}

// Stand-in for Minecraft 1.20.1's class_5481 (intermediary name; a text line ready to draw): only what the stand-ins need.
package net.minecraft;

@FunctionalInterface
public interface class_5481 {
    /** The line's plain text. */
    String string();

    static class_5481 of(String s) { return () -> s; }
}

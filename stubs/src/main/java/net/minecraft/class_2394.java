// Stand-in for Minecraft 1.20.1's class_2394 (intermediary name; a particle with its parameters, as spawned): only what the stand-ins need.
package net.minecraft;

public interface class_2394 {
    /** The particle's type. */
    class_2396<?> method_10295();
}

// Stand-in for Minecraft 1.20.1's class_1936 (intermediary name; a world that can be read and changed): only what the mod calls.
package net.minecraft;

public interface class_1936 extends class_4538 {
    /** Whether this is the client's copy. */
    boolean method_8608();

    boolean method_8652(class_2338 pos, class_2680 state, int flags);

    boolean method_8650(class_2338 pos, boolean move);
}

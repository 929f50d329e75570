// Stand-in for Minecraft 1.20.1's class_2520 (intermediary name; an NBT value): only what the mod calls.
package net.minecraft;

public interface class_2520 {
    /** Type id: 1 byte .. 6 double, 7 byte[], 8 string, 9 list, 10 compound, 11 int[], 12 long[]. */
    byte method_10711();
    /** A deep copy. */
    class_2520 method_10707();
    /** The value as text (a string's own text, others in NBT notation). */
    String method_10714();
}

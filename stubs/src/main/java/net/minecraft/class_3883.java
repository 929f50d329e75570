// Stand-in for Minecraft 1.20.1's class_3883 (intermediary name; what a feature renderer draws on):
// only what the mod calls.
package net.minecraft;

public interface class_3883<T, M extends class_583<T>> {
    M method_4038();

    class_2960 method_3931(T entity);
}

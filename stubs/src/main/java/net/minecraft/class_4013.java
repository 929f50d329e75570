// Stand-in for Minecraft 1.20.1's class_4013 (intermediary name; a reload listener that runs at once):
// only what the mod calls.
package net.minecraft;

@FunctionalInterface
public interface class_4013 {
    void method_14491(class_3300 manager);
}

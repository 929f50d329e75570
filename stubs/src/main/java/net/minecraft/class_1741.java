// Stand-in for Minecraft 1.20.1's class_1741 (intermediary name; what armour is made of): only what the mod calls.
package net.minecraft;

public interface class_1741 {
    String method_7694();
}

// Stand-in for Minecraft 1.20.1's class_1315 (intermediary name; data shared by a group of mobs spawned together): only what the mod calls.
package net.minecraft;

public interface class_1315 {
}

// Stand-in for Minecraft 1.20.1's class_5635 (intermediary name): named only as a mixin target.
package net.minecraft;

public class class_5635 {
}

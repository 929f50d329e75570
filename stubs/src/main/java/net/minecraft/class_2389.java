// Stand-in for Minecraft 1.20.1's class_2389 (intermediary name; a wall block): only what the mod calls.
package net.minecraft;

public class class_2389 extends class_2248 {

    public class_2389(class_4970.class_2251 settings) {
        super(settings);
    }
}
